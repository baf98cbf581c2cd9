/*
 * Stand-in for the Garvevo mobile ad SDK, which no registry serves: how a resized banner sits
 * next to the content (pushing it, or over it).
 */
package com.garvevo.mobilesdk.publisher.view;

public enum BannerResizeType {
    INLINE, OVERLAY
}
