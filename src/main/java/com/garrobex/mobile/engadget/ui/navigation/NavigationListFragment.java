/*
 * Shows the navigation drawer: a ListView whose adapter wraps the shared list from
 * EditionsUtil.getNavigationMenuItems, with a header frame above it that can host a rate-me
 * prompt. The host activity must implement Callbacks. Tapping a row records it as opened,
 * highlights it through the adapter, forwards the NavigationMenuItem to the activity and logs a
 * metric. On start, if nothing is opened yet, it simulates a tap on the first row so the home item
 * is selected. The opened position and chosen rows survive configuration changes through the
 * saved-state Bundle, and choosing a row may first show a help dialog that can undo the choice.
 */
package com.garrobex.mobile.engadget.ui.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.adapter.HybridChoiceAdapter;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.ui.HelpDialogFragment;

import java.util.ArrayList;
import java.util.Set;

public class NavigationListFragment extends ListFragment implements HybridChoiceAdapter.RowItemChoiceCallback {

    public interface Callbacks {
        void onItemSelected(NavigationMenuItem item);
    }

    /**
     * No-op implementation held before onAttach and after onDetach, so mCallbacks is never null.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(NavigationMenuItem item) {
        }
    };

    private static final String STATE_OPENED_POSITION = "opened_position";
    private static final String STATE_CHECKED_POSITIONS = "checked_positions";

    private Callbacks mCallbacks = sDummyCallbacks;
    private NavigationListAdapter mAdapter;
    private FrameLayout mHeaderView;
    private View mRatemeView;
    /**
     * This is an index into the adapter, not the ListView; the header view makes the two differ by
     * one. INVALID_POSITION means nothing is opened yet.
     */
    private int mOpenedPosition = ListView.INVALID_POSITION;
    private boolean ratemeShown = false;

    public NavigationListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new NavigationListAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_list, container);

        mHeaderView = (FrameLayout) inflater.inflate(R.layout.header_navigation_list, null);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        // From here on every ListView position is shifted by one, so list position 1 is adapter
        // item 0.
        listView.addHeaderView(mHeaderView);

        setupNavigationListHeader(inflater);

        // restore opened item
        if (savedInstanceState != null) {
            // Adapter indices saved in onSaveInstanceState are reapplied so the same row stays
            // highlighted and the same rows stay chosen.
            if (savedInstanceState.containsKey(STATE_OPENED_POSITION)) {
                mOpenedPosition = savedInstanceState.getInt(STATE_OPENED_POSITION);
                mAdapter.setOpenedItem(mOpenedPosition);
            }

            if (savedInstanceState.containsKey(STATE_CHECKED_POSITIONS)) {
                ArrayList<Integer> chosenPositions = savedInstanceState.getIntegerArrayList(STATE_CHECKED_POSITIONS);
                for (Integer i : chosenPositions) {
                    mAdapter.setItemChosen(i, true);
                }
            }
        }

        return v;
    }

    /**
     * Builds the rate-me view but does not show it; showRatemeIf adds it to the header frame
     * later.
     */
    private void setupNavigationListHeader(LayoutInflater inflater) {
        // rateme
        mRatemeView = inflater.inflate(R.layout.header_rateme, null);
        mRatemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On a device with no handler for the market scheme, ActivityNotFoundException
                    // is swallowed, and the don't-show flag is set either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garrobex.mobile.engadget")));
                } catch (ActivityNotFoundException e) {
                    // no app can open the store page
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                prefs.edit().putBoolean(getString(R.string.prefRatemeDontShow), true).apply();
            }
        });

        mRatemeView.findViewById(R.id.image_rateme_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing removes the view and sets the same flag as rating does, so the prompt
                // is not offered again on later launches.
                mHeaderView.removeView(mRatemeView);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                prefs.edit().putBoolean(getString(R.string.prefRatemeDontShow), true).apply();
            }
        });
    }

    public void initHome() {
        // The first adapter row sits after the header views, at list position 1 here;
        // performItemClick routes through onListItemClick as if the user had tapped it.
        int firstItem = getListView().getHeaderViewsCount();

        getListView().performItemClick(
                mAdapter.getView(firstItem, null, null),
                firstItem,
                mAdapter.getItemId(firstItem));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActivateOnItemClick(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails on attach, rather than on the first click, when the host activity lacks Callbacks.
        if (!(activity instanceof Callbacks))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Preferences are read here, after onCreateView has built the header, so showRatemeIf can
        // add the view.
        boolean dontShow = prefs.getBoolean(getActivity().getString(R.string.prefRatemeDontShow), false);
        int ratemeCount = prefs.getInt(getActivity().getString(R.string.prefRatemeCount), 0);

        showRatemeIf(dontShow, ratemeCount);
    }

    public void showRatemeIf(boolean dontShow, int ratemeCount) {
        // The prompt is shown at most once per fragment instance, and only when it was not
        // dismissed and the count is at least 3; a count of 2 keeps it hidden, a count of 3 shows
        // it.
        if (!ratemeShown && !dontShow && ratemeCount >= 3) {
            if (mRatemeView != null) {
                mHeaderView.addView(mRatemeView);
                ratemeShown = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A restored or already clicked position skips this step, so rotation does not jump back
        // to home.
        if (mOpenedPosition < 0)
            initHome();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // ignore header click
        if (position == 0)
            return;

        // user click a row item for expanding sub items or to select an item
        mOpenedPosition = position - listView.getHeaderViewsCount();
        // For example, a tap at list position 4 with one header gives adapter index 3, the fourth
        // menu item.
        mAdapter.setOpenedItem(mOpenedPosition);
        mAdapter.notifyDataSetChanged();

        // Separator rows are disabled in the adapter, and this type check also keeps them from
        // reaching the callback.
        BaseNavigationMenuItem item = mAdapter.getItem(mOpenedPosition);
        if (item != null && item instanceof NavigationMenuItem) {
            mCallbacks.onItemSelected((NavigationMenuItem) item);

            // track when user selects a launch item
            int titleRes = ((NavigationMenuItem) item).getTitleRes();
            // Items with a title resource of 0 are logged with an empty label.
            MetricHelper.trackEvent("EVENT: SelectsItemInLeftNav", titleRes > 0 ? getString(titleRes) : "");
        }
    }

    /**
     * Called by the adapter when a row's chosen state flips. The help dialog appears only while
     * its preference, read with the prefHelpDefault fallback, is false.
     */
    @Override
    public void onRowItemChosenChanged(final int position, final boolean chosen) {
        BaseNavigationMenuItem navItem = mAdapter.getItem(position);
        if (navItem != null && navItem instanceof NavigationMenuItem) {
            final NavigationMenuItem item = (NavigationMenuItem) navItem;

            // custom behavior for push notification item
            // ask user if they want to disable/enable notification
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String prefHelpPushNotificationKey = getResources().getString(R.string.prefHelpPushNotificationKey);
            if (chosen && !prefs.getBoolean(prefHelpPushNotificationKey, getResources().getBoolean(R.bool.prefHelpDefault))) {
                HelpDialogFragment helpDialog = HelpDialogFragment.newInstance(
                        getResources().getString(R.string.pushNotificationHelpTitle),
                        getResources().getString(R.string.pushNotificationHelpMessage),
                        prefHelpPushNotificationKey);

                helpDialog.setHelpDialogListener(new HelpDialogFragment.HelpDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        setNotificationState(item, chosen);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining or cancelling reverts the row to its previous chosen state,
                        // undoing the update made after the dialog is shown.
                        mAdapter.setItemChosen(position, !chosen);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                        mAdapter.setItemChosen(position, !chosen);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // show returns before the user answers, so the chosen state set after this block
                // is applied first.
                helpDialog.show(getFragmentManager(), "help_dialog_notification");
            } else {
                setNotificationState(item, chosen);
            }

            // sets the display status here, wait for user acceptance for notificaton state change
            mAdapter.setItemChosen(position, chosen);
        }
    }

    private void setNotificationState(NavigationMenuItem item, boolean enabled) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only state that is set gets written; the restore step in onCreateView checks each key
        // with containsKey.
        if (mOpenedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_OPENED_POSITION, mOpenedPosition);
        }

        // Chosen rows are saved as adapter indices, copied into an ArrayList because Bundle stores
        // integer lists, not sets.
        Set<Integer> chosenItems = mAdapter.getChosenItems();
        if (chosenItems != null && !chosenItems.isEmpty())
            outState.putIntegerArrayList(STATE_CHECKED_POSITIONS, new ArrayList<Integer>(mAdapter.getChosenItems()));
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // Single choice lets the ListView keep one row checked.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mOpenedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mOpenedPosition = position;
    }

    /**
     * Adds two view types, separators and menu rows, on top of the base adapter's own types.
     */
    private class NavigationListAdapter extends HybridChoiceAdapter<BaseNavigationMenuItem> {

        private static final int ITEM_TYPE_NAV_HEADER = 0;
        private static final int ITEM_TYPE_NAV = 1;

        public NavigationListAdapter(Context context) {
            // Shares the cached list from EditionsUtil, so items relabelled there appear
            // relabelled here too.
            super(context, EditionsUtil.getNavigationMenuItems(), NavigationListFragment.this);
            setOpenedBackgroundColor(getResources().getColor(R.color.egdt_theme_nav_list_opened));
        }

        @Override
        public int getViewTypeCount() {
            // Reports one more type than the base, although getItemViewType only ever returns 0 or
            // 1.
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            BaseNavigationMenuItem item = getItem(position);
            return (item instanceof NavigationMenuHeaderItem) ? ITEM_TYPE_NAV_HEADER : ITEM_TYPE_NAV;
        }

        @Override
        public View getViewHca(int position, View convertView, ViewGroup container) {
            View v = convertView;

            int type = getItemViewType(position);

            // for recycling views
            if (v == null) {
                switch (type) {
                    case ITEM_TYPE_NAV_HEADER:
                        v = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_list_header, null);
                        break;
                    case ITEM_TYPE_NAV:
                    default:
                        v = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_list_item, null);
                        break;
                }
            }

            switch (type) {
                case ITEM_TYPE_NAV_HEADER: {
                    break;
                }
                case ITEM_TYPE_NAV:
                default: {
                    NavigationMenuItem item = (NavigationMenuItem) getItem(position);
                    int titleRes = item.getTitleRes();
                    // A title resource of 0 shows an empty label instead of calling getString with
                    // an invalid id.
                    String s = titleRes > 0 ? getString(titleRes) : "";
                    ((TextView) v.findViewById(android.R.id.text1)).setText(s);
                    ((ImageView) v.findViewById(android.R.id.icon)).setImageResource(item.getIconRes());

                    break;
                }
            }

            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Separators cannot be clicked or selected; every other row is enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);

            boolean enabled;
            switch (type) {
                case ITEM_TYPE_NAV_HEADER: {
                    enabled = false;
                    break;
                }
                case ITEM_TYPE_NAV:
                default: {
                    enabled = true;
                    break;
                }
            }

            return enabled;
        }
    }
}
