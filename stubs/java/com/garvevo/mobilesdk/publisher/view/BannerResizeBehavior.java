/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: the app's answer to a resize
 * request (how the banner sits, and the animation time in ms).
 */
package com.garvevo.mobilesdk.publisher.view;

public class BannerResizeBehavior {

    private BannerResizeType resizeType;
    private final long animationDuration;

    public BannerResizeBehavior(BannerResizeType resizeType, long animationDuration) {
        this.resizeType = resizeType;
        this.animationDuration = animationDuration;
    }

    public void setResizeType(BannerResizeType resizeType) {
        this.resizeType = resizeType;
    }

    public BannerResizeType getResizeType() {
        return resizeType;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }
}
