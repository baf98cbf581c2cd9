package com.garrobex.mobile.engadget.ui;

/**
 * The "related" tab of the article screen.
 */
public class RelatedContainerFragment extends BaseContainerFragment {
}
