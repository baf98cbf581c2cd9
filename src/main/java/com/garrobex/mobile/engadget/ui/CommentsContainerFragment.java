package com.garrobex.mobile.engadget.ui;

/**
 * The "comments" tab of the article screen.
 */
public class CommentsContainerFragment extends BaseContainerFragment {
}
