/*
 * Displays one slideshow entry: its single media item in a RecyclerView, a title, an HTML caption
 * with clickable links, and a credit line. newInstance stores the SlideshowItem as a Parcelable
 * under ITEM, and onCreate reads it back into mItem. onCreateView dereferences mItem, so the
 * fragment depends on being created through newInstance.
 */
package com.garrobex.mobile.engadget.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapters.ContentAdapter;
import com.garrobex.mobile.engadget.models.Content;
import com.garrobex.mobile.engadget.models.SlideshowItem;
import com.garrobex.mobile.engadget.utils.EngadgetUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideshowItemFragment extends Fragment {

    /**
     * The argument key shared by newInstance and onCreate.
     */
    private static final String ITEM = "item";

    private SlideshowItem mItem;
    private ContentAdapter contentAdapter;

    private RecyclerView content_recycler;
    private LinearLayoutManager mLayoutManager;
    private TextView title;
    private TextView caption;
    private TextView credit;

    /**
     * Passing the item as an argument means the framework restores it when it recreates the
     * fragment.
     */
    public static SlideshowItemFragment newInstance(SlideshowItem item) {
        SlideshowItemFragment fragment = new SlideshowItemFragment();
        Bundle b = new Bundle();
        b.putParcelable(ITEM, item);
        fragment.setArguments(b);
        return fragment;
    }

    public SlideshowItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mItem is set only when arguments exist; otherwise it stays null.
            mItem = getArguments().getParcelable(ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_slideshow_item, container, false);

        content_recycler = (RecyclerView) v.findViewById(R.id.media_recycler);
        title = (TextView) v.findViewById(R.id.title);
        caption = (TextView) v.findViewById(R.id.caption);
        credit = (TextView) v.findViewById(R.id.image_credit);

        // ContentAdapter takes a list, so the single media item is wrapped in a one-element list.
        List<Content> media = new ArrayList<>();
        media.add(mItem.getMedia());

        mLayoutManager = new LinearLayoutManager(getActivity());
        contentAdapter = new ContentAdapter(getActivity(), media, true);
        content_recycler.setLayoutManager(mLayoutManager);
        content_recycler.setAdapter(contentAdapter);
        // With nested scrolling off, the recycler does not take part in the parent's scrolling.
        content_recycler.setNestedScrollingEnabled(false);

        title.setText(mItem.getTitle());
        // The caption is converted from HTML, and LinkMovementMethod makes its links respond to
        // taps. Those links are drawn in the slate color.
        caption.setText(EngadgetUtils.fromHtml(mItem.getCaption()));
        caption.setMovementMethod(LinkMovementMethod.getInstance());
        caption.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.slate));
        credit.setText("Image Credit: " + mItem.getCredit());

        return v;
    }
}
