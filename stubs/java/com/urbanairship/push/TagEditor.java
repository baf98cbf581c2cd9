/*
 * Stand-in for the Urban Airship SDK, which no registry serves: an edit of the channel's tags,
 * stored by apply (clear first, then add).
 */
package com.urbanairship.push;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {

    private final PushManager mPushManager;
    private final Set<String> mToAdd = new HashSet<>();
    private boolean mClear;

    TagEditor(PushManager pushManager) {
        mPushManager = pushManager;
    }

    public TagEditor clear() {
        mClear = true;
        return this;
    }

    public TagEditor addTags(@NonNull Set<String> tags) {
        mToAdd.addAll(tags);
        return this;
    }

    public void apply() {
        Set<String> tags = mClear ? new HashSet<String>() : mPushManager.getTags();
        tags.addAll(mToAdd);
        mPushManager.setTags(tags);
    }
}
