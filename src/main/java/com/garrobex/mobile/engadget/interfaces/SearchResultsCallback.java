/*
 * Reports search results as a Page list on success, or a bare failure.
 */
package com.garrobex.mobile.engadget.interfaces;

import com.garrobex.mobile.engadget.models.Page;

import java.util.List;

public interface SearchResultsCallback {
    void onSuccess(List<Page> pageList);

    void onFailure();
}
