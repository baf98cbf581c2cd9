package com.garrobex.mobile.engadget.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Content API reply: {"posts": [...]}, each post typed by its "type" field. The list is mutable,
 * since the feed inserts its slots into it.
 */
public class PostsResponse {

    @SerializedName("posts")
    @Expose
    private List<Post> posts = new ArrayList<>();

    public List<Post> getPosts() {
        return posts;
    }
}
