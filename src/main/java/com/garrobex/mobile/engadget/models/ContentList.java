package com.garrobex.mobile.engadget.models;

import java.util.ArrayList;

/**
 * One component of a list or block quote: the content blocks that make up one bullet.
 */
public class ContentList extends ArrayList<Content> {
}
