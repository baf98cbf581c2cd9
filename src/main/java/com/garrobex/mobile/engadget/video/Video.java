package com.garrobex.mobile.engadget.video;

/**
 * The phone "Videos" tab of Tabs3. It is the video grid of VideoTablet (channel header, all /
 * featured / show videos, paging), which runs as a plain activity inside the tab host.
 */
public class Video extends VideoTablet {
}
