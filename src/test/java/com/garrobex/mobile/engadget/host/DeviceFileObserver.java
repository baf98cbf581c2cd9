package com.garrobex.mobile.engadget.host;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The host's part: Android's FileObserver, whose Robolectric stand-in reports file creation, change and deletion but
 * never CLOSE_WRITE. Like the kernel's inotify, this also reports CLOSE_WRITE once a file of a watched folder that
 * was written to is no longer open for writing in this process (as /proc/self/fd and fdinfo tell). Events reach
 * onEvent on the observer's own thread, with the file's name within the folder, as on a device.
 */
@Implements(FileObserver.class)
public class DeviceFileObserver {

    @RealObject
    private FileObserver realObserver;
    private List<File> folders;
    private int mask;
    private WatchService watcher;

    @Implementation
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        this.folders = files;
        this.mask = mask;
    }

    @Implementation
    protected synchronized void startWatching() throws IOException {
        if (watcher != null) {
            return;
        }
        watcher = FileSystems.getDefault().newWatchService();
        for (File folder : folders) {
            if (folder.isDirectory()) {
                folder.toPath().register(watcher, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE);
            }
        }
        final WatchService service = watcher;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                watch(service);
            }
        }, "FileObserver");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected synchronized void stopWatching() throws IOException {
        if (watcher != null) {
            watcher.close();
            watcher = null;
        }
    }

    private void watch(WatchService service) {
        Set<Path> written = new LinkedHashSet<>();
        try {
            while (true) {
                WatchKey key = service.poll(written.isEmpty() ? 1000 : 20, TimeUnit.MILLISECONDS);
                if (key != null) {
                    for (WatchEvent<?> event : key.pollEvents()) {
                        if (event.context() == null) {
                            continue;
                        }
                        Path file = ((Path) key.watchable()).resolve((Path) event.context());
                        if (event.kind() == ENTRY_DELETE) {
                            written.remove(file);
                            send(FileObserver.DELETE, file);
                        } else {
                            written.add(file);
                            send(event.kind() == ENTRY_CREATE ? FileObserver.CREATE : FileObserver.MODIFY, file);
                        }
                    }
                    key.reset();
                    // one write reaches here as a burst of events: the file is looked at once they stop
                    continue;
                }
                for (Iterator<Path> it = written.iterator(); it.hasNext(); ) {
                    Path file = it.next();
                    if (!openForWriting(file)) {
                        it.remove();
                        send(FileObserver.CLOSE_WRITE, file);
                    }
                }
            }
        } catch (InterruptedException | ClosedWatchServiceException e) {
            // stopped
        }
    }

    private void send(int event, Path file) {
        if ((mask & event) != 0) {
            realObserver.onEvent(event, file.getFileName().toString());
        }
    }

    /** Whether a descriptor of this process has the file open with write access (flags O_WRONLY or O_RDWR). */
    private static boolean openForWriting(Path file) {
        Path fds = Paths.get("/proc/self/fd");
        if (!Files.isDirectory(fds)) {
            return false;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(fds)) {
            for (Path fd : entries) {
                try {
                    if (!Files.readSymbolicLink(fd).equals(file.toAbsolutePath())) {
                        continue;
                    }
                    for (String line : Files.readAllLines(Paths.get("/proc/self/fdinfo", fd.getFileName().toString()),
                            StandardCharsets.UTF_8)) {
                        if (line.startsWith("flags:") && (Integer.parseInt(line.substring(6).trim(), 8) & 3) != 0) {
                            return true;
                        }
                    }
                } catch (IOException e) {
                    // closed meanwhile
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
