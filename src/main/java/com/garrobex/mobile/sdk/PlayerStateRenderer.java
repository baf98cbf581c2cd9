/*
 * Observes player state and, on each change, maps the Properties into view models that are
 * rendered on the player view, on the ad and content controls, and on the ad and content video
 * renderers. Two instances of every view model are kept and used in turn, so each render call gets
 * a different object from the one passed on the previous update. Video callbacks from the
 * renderers go through VideoCallbackForwarders to the content and ad PlaybackListeners.
 */
package com.garrobex.mobile.sdk;

import android.support.annotation.NonNull;

import com.garrobex.mobile.sdk.controls.AdControls;
import com.garrobex.mobile.sdk.controls.ContentControls;
import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.renderer.VideoRenderer;
import com.garrobex.mobile.sdk.renderer.viewmodel.VideoVM;

public class PlayerStateRenderer implements PlayerStateObserver {
    @NonNull
    private final PlayerView2.ViewState[] adStates = {new PlayerView2.ViewState(), new PlayerView2.ViewState()};
    @NonNull
    private final VideoVM[] adVideoVms = {new VideoVM(), new VideoVM()};
    @NonNull
    private final VideoVM[] contentVideoVms = {new VideoVM(), new VideoVM()};
    @NonNull
    private final AdControls.ViewModel[] adControlVms = {new AdControls.ViewModel(), new AdControls.ViewModel()};
    @NonNull
    private final ContentControls.ViewModel[] contentControlVms = {new ContentControls.ViewModel(), new ContentControls.ViewModel()};
    @NonNull
    private final PlayerView2 playerView;

    @NonNull
    private final AdControls adControls;
    @NonNull
    private final ContentControls contentControls;
    @NonNull
    private final VideoRenderer adVideoRenderer;
    @NonNull
    private final VideoCallbackForwarder adListener;
    @NonNull
    private final VideoCallbackForwarder contentListener;

    /**
     * Which of the two view-model instances was filled on the latest update; it starts at 0, so
     * the first update uses index 1.
     */
    private int bufferIndex;

    public PlayerStateRenderer(@NonNull PlayerView2 playerView,
                               @NonNull PlaybackListener contentListener,
                               @NonNull PlaybackListener adListener) {
        this.playerView = playerView;
        // The ad controls, content controls and ad renderer are fetched once here, while the
        // content video renderer is fetched from the view on every update.
        adControls = playerView.getAdControls();
        contentControls = playerView.getContentControls();
        adVideoRenderer = playerView.getAdVideoRenderer();
        this.adListener = new VideoCallbackForwarder(adListener);
        this.contentListener = new VideoCallbackForwarder(contentListener);
    }

    @Override
    public void onPlayerStateChanged(@NonNull Properties properties) {
        // Alternates between two sets of view models on every update
        bufferIndex = 1 - bufferIndex;

        // The view state is rendered first, then both sets of controls, then the two video
        // renderers, all filled from the same properties.
        ViewStateMapper.fillViewState(properties, adStates[bufferIndex]);
        playerView.render(adStates[bufferIndex]);

        ViewStateMapper.fillAdControls(properties, adControlVms[bufferIndex]);
        adControls.render(adControlVms[bufferIndex]);

        ViewStateMapper.fillContentControls(properties, contentControlVms[bufferIndex]);
        contentControls.render(contentControlVms[bufferIndex]);

        // Both video mappers receive a forwarder, so each renderer reports playback events to its
        // own listener.
        VideoStateMapper.fillAdVideo(properties, adVideoVms[bufferIndex], adListener);
        adVideoRenderer.render(adVideoVms[bufferIndex]);

        VideoStateMapper.fillContentVideo(properties, contentVideoVms[bufferIndex], contentListener);
        playerView.getContentVideoRenderer().render(contentVideoVms[bufferIndex]);
    }
}
