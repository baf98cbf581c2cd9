/*
 * Schedules uploads of .YI13N event files and deletes them once sent or when too many pile up. A
 * map from file name to state is filled from disk on the first forceRefresh and extended by
 * notifications from VNodeDataProvider. Results from Uploader move entries between Waiting,
 * InProgress, Done and Error. Each processFiles pass walks the files oldest first and fires
 * uploads while fewer than mMaxUploadCount are in flight and the network is reachable. The same
 * pass removes finished files and trims the oldest waiting files when the count exceeds
 * mMaxFileCount. The file map and the in-flight count are updated from runnables on this actor's
 * queue.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.FileToBeUploadedData;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;
import com.yahoo.uda.yi13n.internal.YI13NFileState;

import java.util.Comparator;
import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Set;

@SuppressWarnings("AccessStaticViaInstance")
public class TransferManager extends ProviderBase implements Observer.OnDataChangeObserver {
    public static final String TAG = "TransferManager";
    /**
     * Used when the configured limit is missing, unparsable or not positive.
     */
    protected static final int DEFAULT_MAX_FILE_COUNT = 1500;
    /**
     * A failed upload goes back to Waiting until its retry counter reaches this value; the next
     * failure marks the file Error.
     */
    private static final int MAX_UPLOAD_RETRY_COUNT = 6;

    protected VNodeDataProvider mVNodeDataProvider;
    protected ReachabilityDataProvider mReachabilityDataProvider;
    /**
     * Snapshot read during the last processFiles pass that had a free upload slot.
     */
    protected ReachabilityData mReachabilityData; //Keep record of the reachability data
    protected HashMap<String, YI13NFileState> mFileUploadStatusDictionary;
    /**
     * Cap on uploads in flight at once. mCurrentUploadCount rises in processFiles when an upload
     * fires and falls when Uploader reports back.
     */
    protected int mMaxUploadCount = 10;
    protected int mCurrentUploadCount = 0;
    /**
     * Set in init; processFiles relies on it to build its priority queue.
     */
    protected Comparator mComparator;
    /**
     * Guards init so the map is loaded from disk only once.
     */
    private boolean mInitialized = false;
    protected int mMaxFileCount;

    public TransferManager(String label, QueueBase queue, Properties properties,
                           Context context, VNodeDataProvider vNodeDataProvider, 
                           ReachabilityDataProvider reachabilityDataProvider) {
        super(label, queue, properties, context);
        mVNodeDataProvider = vNodeDataProvider;
        mReachabilityDataProvider = reachabilityDataProvider;
        try {
            // A non-numeric value throws and is logged. mMaxFileCount then stays 0 and falls back
            // to the default below.
            if(properties.containsKey("YI13NConfigOptionMaxFileCount")) {
                mMaxFileCount = Integer.parseInt(mProperties.get("YI13NConfigOptionMaxFileCount").toString());
            }
        } catch (Exception e) {
            Logger.e(TAG, "Max file count value not passed in correctly");
        }

        if(mMaxFileCount <= 0) {
            mMaxFileCount = DEFAULT_MAX_FILE_COUNT;
        }
    }

    @Override
    protected void forceRefresh(final Callback.ForceRefreshCallback callback) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                // init only does work on the first call, so later refreshes just rerun
                // processFiles.
                init();
                // The callback reports 0 before any files are processed.
                if(callback != null) {
                    callback.onCompleted(0);
                }
                processFiles();
            }
        });
    }

    private void init() {
        if(!mInitialized) {
            mFileUploadStatusDictionary = new HashMap<String, YI13NFileState>();
            mComparator = new Comparator<String>() {
                @Override
                public int compare(String v1, String v2) {
                    // Orders by the millisecond prefix that NetworkSerializer puts in each name,
                    // so the earliest file comes first.
                    long time1 = Long.parseLong(v1.substring(0,
                            v1.indexOf(".YI13N")));
                    long time2 = Long.parseLong(v2.substring(0,
                            v2.indexOf(".YI13N")));
                    return time1 - time2 > 0 ? 1 : -1;
                }
            };
            //sync from disk to in-memory dictionary
            syncFromDiskToDictionary();
            mInitialized = true;
        }
    }

    private void syncFromDiskToDictionary() {
        Logger.d(TAG, "Syncing from disk to in-memory dictionary");
        for (String file : mVNodeDataProvider.lsLoggingFiles()) {
            // Each file found on disk starts as Waiting with zero retry counters, whatever state
            // it had before.
            mFileUploadStatusDictionary.put(file, new YI13NFileState(file, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));
            Logger.d(TAG, "File added to the dictionary " + file);
        }
    }

    /*Go through the files and decide which one to be uploaded*/
    protected void processFiles() {
        try {
            boolean isNetworkCheckDone = false; // reachability data is refreshed at most once per pass
            Logger.d(TAG, "Process files has been called");
            if(!mFileUploadStatusDictionary.isEmpty()) {
                Set<String> fileList = mFileUploadStatusDictionary.keySet();
                // The queue copies the keys up front, so removing map entries inside the loop does
                // not disturb iteration. The isEmpty check above also matters, since a capacity of
                // 0 is rejected.
                PriorityQueue<String> pq = new PriorityQueue<String>(mFileUploadStatusDictionary.size(), mComparator);
                for (String fileName : fileList) {
                    // files retrieved from dictionary as age ascending order
                    pq.offer(fileName);
                }
                int currentFilesOnDisk = mFileUploadStatusDictionary.size();
                int potentialStaleFileCount = 0;
                if(currentFilesOnDisk - mMaxFileCount > 0) {
                    // Trims the excess plus a quarter of the limit. For example, 1600 files with a
                    // limit of 1500 gives 100 + 375 = 475, which leaves the count well below the
                    // limit.
                    potentialStaleFileCount = (currentFilesOnDisk - mMaxFileCount) + (mMaxFileCount/4);
                }
                if(potentialStaleFileCount > 0) {
                    Logger.d(TAG, "GOING TO DELETE FILES. POTENTIAL NUM :" + potentialStaleFileCount);
                }
                while(!pq.isEmpty()) {
                    String fileName = pq.poll();
                    YI13NFileState fileState = mFileUploadStatusDictionary.get(fileName);
                    Logger.d(TAG, "In the Loop file :" + fileState.getFileName() + fileState.getState());
                    switch (fileState.getState()) {
                        case Waiting:
                            // A Waiting file is uploaded only while a slot is free. Otherwise, or
                            // when the network is down, control falls through to the stale check
                            // below.
                            if (mCurrentUploadCount < mMaxUploadCount) {
                                if(!isNetworkCheckDone) {
                                    // Refreshes synchronously so getData reads the new snapshot.
                                    // This happens at most once per pass, and only when a slot is
                                    // free.
                                    mReachabilityDataProvider.forceRefreshSync();
                                    mReachabilityData = (ReachabilityData) mReachabilityDataProvider.getData();
                                    isNetworkCheckDone = true;
                                }
                                if (mReachabilityData.mIsNetworkReachable) {
                                    fireUpload(fileName);
                                    mCurrentUploadCount++;
                                    fileState.setState(YI13NFileState.State.InProgress);
                                    // A fired upload also counts toward the trim target, so fewer
                                    // old files get deleted.
                                    potentialStaleFileCount--;
                                    // Leaves the switch so a file just sent is never also deleted.
                                    break;
                                } else {
                                    //no connection at this time, we would just skip the upload.
                                    Logger.d(TAG, "No connection at this time, we would just skip the upload");
                                }
                            }
                            // Because files come out oldest first, trimming removes the oldest
                            // waiting files.
                            if (potentialStaleFileCount > 0) {
                                fileState.setState(YI13NFileState.State.Remove);
                                Logger.d(TAG, "DISK FULL. Need to delete file " + fileState.getFileName());
                                removeFile(fileState);
                                potentialStaleFileCount--;
                                PageParams pp = new PageParams();
                                pp.addPair("fileName", fileState.getFileName());
                                YI13NImpl.getInstance().logInternal("DISK FULL. Need to delete file", pp);
                            }
                            break;
                        case Done:
                            // Finished files are deleted on the pass after Uploader reports
                            // success.
                            fileState.setState(YI13NFileState.State.Remove);
                            removeFile(fileState);
                            break;
                        case Remove:
                            // Entries stay Remove when deletion failed, and the deletion is
                            // retried on later passes.
                            removeFile(fileState);
                            break;
                        // Error files are left in the map; this branch only logs them.
                        case Error:
                            Logger.e(TAG, "Encountered a file with error state : " + fileState.getFileName());
                            PageParams pp = new PageParams();
                            pp.addPair("fileName", fileState.getFileName());
                            YI13NImpl.getInstance().logInternal("File entered error state", pp);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch(Exception ex) {
            Logger.e(TAG, "Process files encountered some issues", ex);
        }
    }

    private void removeFile(YI13NFileState fileState) {
        // Each failed deletion bumps the counter. After three failures, the next call marks the
        // file Error instead of trying again.
        if(fileState.getRemoveRetryCounter() < 3) {
            boolean result = mVNodeDataProvider.removeFile(fileState.getFileName());
            if (result) {
                // The map entry is dropped only once the file is gone from disk.
                mFileUploadStatusDictionary.remove(fileState.getFileName());
            } else {
                fileState.increaseRemoveCounter();
            }
        } else {
            fileState.setState(YI13NFileState.State.Error);
        }
    }

    /*Let uploader know that it needs to upload the file*/
    protected void fireUpload(String fileName) {
        Logger.d(TAG, "File will be uploaded" + fileName);
        FileToBeUploadedData pendingFile = new FileToBeUploadedData(fileName);
        // Delivered directly on the current thread rather than through notifyObservers, so the
        // upload request goes out during the pass.
        for (Observer.OnDataChangeObserver observer : mObservers) {
            observer.onReceived(this, pendingFile);
        }
    }

    @Override
    public void onReceived(final ProviderBase sender, final DataCapsuleBase data) {
        this.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if(sender instanceof Uploader) {
                        /*The state of the upload would have changed due to a previous fire upload*/
                        Logger.d(TAG, "Received notification from uploader");
                        FileUploadStatusData dd = (FileUploadStatusData) data;
                        YI13NFileState fileState = mFileUploadStatusDictionary.get(dd.mFileName);
                        // Only status 200 counts as success. Done files are deleted by the
                        // processFiles call that follows.
                        if (dd.mStatusCode == 200) {
                            fileState.setState(YI13NFileState.State.Done);
                            mCurrentUploadCount--;
                            processFiles();
                        } else {
                            //retry more times, set to waiting
                            if(fileState.getUploadRetryCounter() < MAX_UPLOAD_RETRY_COUNT) {
                                fileState.setState(YI13NFileState.State.Waiting);
                                fileState.increaseUploadCounter();
                            } else {
                                fileState.setState(YI13NFileState.State.Error);
                                PageParams pp = new PageParams();
                                pp.addPair("fileName", Utils.isEmpty(fileState.getFileName()) ? "" : fileState.getFileName());
                                YI13NImpl.getInstance().logInternal("6 times of uploading all failed", pp);
                            }
                            // The in-flight slot is freed whether the file is retried or marked
                            // Error.
                            mCurrentUploadCount--;
                        }

                    } else if (sender instanceof VNodeDataProvider) {
                        Logger.d(TAG, "Received notification from vnode data provider");
                        VNodeData vNodeData = (VNodeData) data;
                        String fileName = vNodeData.mFileName;
                        if(fileName.endsWith(".YI13N")) {
                            //attempt to add to dictionary
                            mFileUploadStatusDictionary.put(fileName, new YI13NFileState(fileName, "TEST!!!!!", YI13NFileState.State.Waiting, 0, 0));
                            Logger.d(TAG, "File has been added to the dictionary with waiting state : " + vNodeData.mFileName);
                        }
                        // Any VNode notification triggers a pass, even for names that were not
                        // added.
                        processFiles();
                    }
                    else {
                      Logger.e(TAG, "Unknown notification received");
                    }

                } catch(Exception ex) {
                    Logger.e(TAG, "Exception happened when handling callback", ex);
                }
            }
        });
    }

    protected void setMaxUploadCount(int number) {
        mMaxUploadCount = number;
    }
}
