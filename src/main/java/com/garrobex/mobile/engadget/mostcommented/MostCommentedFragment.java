/*
 * Shows the five most-commented stories as colored bars whose width grows with their comment
 * count. Setup gathers the views of five fixed boxes into parallel lists indexed by rank, starts
 * an AsyncFragmentParse and shows a progress dialog. The task later sets data and calls update,
 * which fills each box. openArticle opens a story's URL using the index stored in a view's tag.
 */
package com.garrobex.mobile.engadget.mostcommented;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;

import java.util.ArrayList;
import java.util.List;

public class MostCommentedFragment extends Fragment {

	public List<CommentStoryData> data;
	private View mainView;
	private List<RelativeLayout> boxes;
	private List<TextView> commentNumList, descList;
	private List<ImageView> imgList;
	private List<Integer> colors;
	private int viewW, maxComments;
	public static final String MOST_COMMENTED_NOT_AVAILABLE = "Most Commented Article is temporarily unavailable.";
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, so recreating the view returns the same tree
		// with its boxes already filled.
		if (mainView == null)
			mainView = inflater.inflate(R.layout.mostcommented,
					container, false);

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The width is read again in update, after layout has run.
		viewW = getView().getWidth();

		commentNumList = new ArrayList<TextView>();
		descList = new ArrayList<TextView>();
		imgList = new ArrayList<ImageView>();

		colors = new ArrayList<Integer>();
		colors.add(R.color.red2);
		colors.add(R.color.orange);
		colors.add(R.color.yellow);
		colors.add(R.color.green);
		colors.add(R.color.blue);

		boxes = new ArrayList<RelativeLayout>();
		boxes.add((RelativeLayout) mainView.findViewById(R.id.spot1));
		boxes.add((RelativeLayout) mainView.findViewById(R.id.spot2));
		boxes.add((RelativeLayout) mainView.findViewById(R.id.spot3));
		boxes.add((RelativeLayout) mainView.findViewById(R.id.spot4));
		boxes.add((RelativeLayout) mainView.findViewById(R.id.spot5));

		// Views are added in box order, so index i in every list refers to spot i+1 and to colors
		// entry i.
		for (RelativeLayout container : boxes) {
			addViewsToList(container);

		}

		new AsyncFragmentParse(this).execute();
		
		// The dialog is shown after execute, but onPostExecute runs later on this same thread, so
		// dialog is already set when update dismisses it.
		dialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
	}

	public void addViewsToList(View parent) {
		commentNumList.add((TextView) parent.findViewById(R.id.comment_num));
		descList.add((TextView) parent.findViewById(R.id.text));
		imgList.add((ImageView) parent.findViewById(R.id.img));
	}

	/**
	 * Maps a comment count to a bar width. The count's ratio to the top count is blended halfway
	 * toward 1, scaled to the view width minus 50, and given a floor of half the width plus 80.
	 * With viewW 500 and a top count of 200, 100 comments gives (0.5+0.25)*450 = 337, which is
	 * above the floor of 330. 20 comments gives 247, which is raised to 330.
	 */
	public int getBoxWidth(int comments) {
		float temp = (float) comments / maxComments;
		int width = (int) ((temp + (1 - temp) * .5) * (viewW - 50));
		if (width <= (viewW / 2 + 80)) {
			width = viewW / 2 + 80;
		}
		return width;
	}

	public void update() {

		dialog.dismiss();
		if (data == null)
			return;
		viewW = mainView.getWidth();
		// The first entry is taken as the largest count, and the loop reads indices 0 to 4, so
		// data is expected to hold at least five entries in descending order.
		maxComments = data.get(0).getComments();
		for (int i = 0; i < 5; ++i) {
			CommentStoryData currentData = data.get(i);

			commentNumList.get(i).setText(
					String.valueOf(currentData.getComments()));
			// Any count other than 999 is drawn at size 12; 999 keeps the size set in the layout.
			if (currentData.getComments() != 999)
				commentNumList.get(i).setTextSize(12);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) descList.get(i)
					.getLayoutParams();
			// Each lower rank loses another 20 pixels, so rank index 2 is 40 pixels narrower than
			// its computed width.
			params1.width = getBoxWidth(currentData.getComments()) - i * 20;
			descList.get(i).setMinimumWidth(300);
			descList.get(i).setLayoutParams(params1);
			descList.get(i).setText(currentData.getTitle());
			// The tag holds the data index that openArticle reads back.
			descList.get(i).setTag(i);
			descList.get(i).setBackgroundDrawable(
					createStateList(colors.get(i)));
			imgList.get(i).setVisibility(View.VISIBLE);
		}

	}

	public Drawable createStateList(int c) {
		int[] pressed_state_selected = { android.R.attr.state_pressed };
		int[] state_selected = { android.R.attr.state_enabled };
		int color = getResources().getColor(c);
		// darker pressed color: clear the top bit of each RGB channel, keep alpha
		int colr = color & ~0x808080;
		// For example, color 0xFFFF8000 masked with 0xFF7F7F7F gives 0xFF7F0000.
		ColorDrawable cd = new ColorDrawable(colr);

		StateListDrawable stateListDrawable = new StateListDrawable();
		// Pressed is added first because the drawable uses the first matching state, and a pressed
		// view is also enabled.
		stateListDrawable.addState(pressed_state_selected, cd);
		stateListDrawable
				.addState(state_selected, this.getResources().getDrawable(c));
		return stateListDrawable;
	}

	public void openArticle(View v) {
		// Uses the index tag set in update to pick the story whose URL is opened.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data
				.get((Integer) v.getTag()).getUrl()));
		startActivity(browserIntent);
	}

}
