package com.garvevo.mobilesdk.publisher.vast;

import android.content.Context;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.publisher.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequestException;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequester;

/**
 * This GarvevoVastModelProvider class allows users to get a VAST model out of VAST XML.
 */
public class GarvevoVastModelProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoVastModelProvider.class);

    /***
     * Android context reference
     */
    private Context context;

    public GarvevoVastModelProvider(Context context) {
        this.context = context;
    }

    /**
     * This method fetches the VAST model based on the configuration provided.
     *
     * @param adConfiguration Ad configuration
     * @param optionId        bit mask used to further specify the type of desired vast
     *                        (1 pre-roll, 2 mid-roll, 4 post-roll, 8 overlay)
     * @param callback        GarvevoVastModelProviderCallback which is called when error occurred or response is returned
     */
    public void fetchVastModel(final BaseVideoConfiguration adConfiguration, int optionId, final GarvevoVastModelProviderCallback callback) {
        // Created per call and destroyed in the finally block, so it only serves URL building; the
        // background fetch uses the finished URL and not the monitors.
        DeviceMonitors deviceMonitors = new DeviceMonitors(this.context);

        String url;
        // Any exception here, including the IllegalArgumentException below, ends in
        // callback.onError on the calling thread rather than propagating to the host app.
        try {
            // refresh the device monitors
            deviceMonitors.reload(context);

            // now build the URL
            AdRequestURLFactory adRequestURLFactory = new AdRequestURLFactory();
            DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(
                    this.context, deviceMonitors.getNetworkMonitor());
            String flashPlayerVersion = DeviceCompatibilities.getFlashPlayerVersion(this.context);

            // Linear flags win over overlay: optionId 9 (1+8) builds a pre-roll linear URL, and
            // only a value with none of 1, 2 or 4 set, such as 8, builds an overlay URL.
            VastModelBitMaskFlags optionInstance = new VastModelBitMaskFlags(optionId);
            AdType linearAdType = getFirstLinearAdTypeFromConfiguration(optionInstance);
            if(linearAdType != null) {
                url = adRequestURLFactory.createLinearVideoAdURL(adConfiguration, deviceInformationProvider, linearAdType, flashPlayerVersion, optionId);
            } else if(optionInstance.hasFlag(8)) {
                url = adRequestURLFactory.createNonLinearVideoAdURL(adConfiguration, deviceInformationProvider, flashPlayerVersion);
            } else {
                throw new IllegalArgumentException("No linear or overlay ad found in provided option. " +
                        "Please check the method or SDK documentation.");
            }
            LOGGER.d("Will fetch VAST Model from URL: " + url);
            // Returns at once; success and VastRequestException are reported later from a new
            // thread, not the calling thread.
            fetchModel(adConfiguration, callback, url);
        } catch (Exception ex) { // in case there's an unexpected crash we don't want to let it crash the user app.
            LOGGER.e(ex.getMessage());
            callback.onError();
        } finally {
            deviceMonitors.destroy();
        }
    }

    /**
     * Runs the request on a new thread, so the callback must not assume the main thread; only
     * VastRequestException is mapped to onError here.
     */
    private void fetchModel(final BaseVideoConfiguration adConfiguration, final GarvevoVastModelProviderCallback callback, final String url) {
        new Thread(new SafeRunnable() {

            @Override
            public void safeRun() {
                try {
                    VastRequester vastRequester = new VastRequester();
                    VastResponse vastResponse = vastRequester.getVastResponse(url);
                    callback.onVastModelProvided(vastResponse);
                } catch (VastRequestException e) {
                    callback.onError();
                }

            }
        }).start();
    }

    /**
     * The first set flag in the order 1, 2, 4 decides, so optionId 6 (2+4) yields MID_ROLL; null
     * means no linear flag is set.
     */
    private AdType getFirstLinearAdTypeFromConfiguration(VastModelBitMaskFlags optionInstance) {
        if(optionInstance.hasFlag(1)) {
            return AdType.PRE_ROLL;
        } else if(optionInstance.hasFlag(2)) {
            return AdType.MID_ROLL;
        } else if(optionInstance.hasFlag(4)) {
            return AdType.POST_ROLL;
        } else {
            return null;
        }
    }
}
