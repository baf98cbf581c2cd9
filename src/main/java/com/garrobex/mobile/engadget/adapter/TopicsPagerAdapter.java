/*
 * Builds each page on demand from the topic at its position: a CardsFragment filtered by that
 * topic, titled with the topic's name.
 */
package com.garrobex.mobile.engadget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrobex.mobile.engadget.filter.Topic;
import com.garrobex.mobile.engadget.ui.cards.CardsFragment;

/**
 * One page per topic: the card river of the topic's articles, titled with the topic's name.
 */
public class TopicsPagerAdapter extends FragmentStatePagerAdapter {

    private final Topic[] topics;

    public TopicsPagerAdapter(FragmentManager fm, Topic[] topics) {
        super(fm);
        this.topics = topics;
    }

    @Override
    public Fragment getItem(int position) {
        return CardsFragment.newInstance(null, topics[position].getFilter(), null, false);
    }

    @Override
    public int getCount() {
        // A null array gives no pages, so getItem and getPageTitle, which index the array
        // directly, are not called then.
        return topics == null ? 0 : topics.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return topics[position].getName();
    }
}
