/*
 * Wraps a list of posts passed in at construction and returns that same list reference from its
 * getter.
 */
package com.garrobex.mobile.engadget.events;

import com.garrobex.mobile.engadget.models.Post;

import java.util.List;

public class onFeaturedLoaded {

    List<Post> featuredPosts;

    public onFeaturedLoaded(List<Post> featuredPosts) {
        this.featuredPosts = featuredPosts;
    }


    public List<Post> getFeaturedPosts() {
        return this.featuredPosts;
    }
}
