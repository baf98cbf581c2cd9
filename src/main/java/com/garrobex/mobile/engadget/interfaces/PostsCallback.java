/*
 * Reports the outcome of loading posts: a list on success, nothing on failure.
 */
package com.garrobex.mobile.engadget.interfaces;

import com.garrobex.mobile.engadget.models.Post;

import java.util.List;

public interface PostsCallback {
    void onSuccess(List<Post> posts);

    void onFailure();
}
