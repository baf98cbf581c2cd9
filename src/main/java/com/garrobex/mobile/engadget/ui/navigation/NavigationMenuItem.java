/*
 * Holds one navigation menu entry (an id, resource ids for title, icon and logo, and tag and sid
 * strings) and lets it travel in an Android Parcel. writeToParcel writes the six fields in a fixed
 * order, and CREATOR rebuilds the item through the Parcel constructor, which reads them back in
 * that same order.
 */
package com.garrobex.mobile.engadget.ui.navigation;

import android.os.Parcel;
import android.os.Parcelable;

public class NavigationMenuItem extends BaseNavigationMenuItem implements Parcelable {
	private int id;
	private int titleRes;
	private int iconRes;
	private int logoRes;
	private String tag;
	private String sid;
	/**
	 * Android finds this public static field by the name CREATOR when it unparcels the item, and
	 * createFromParcel hands each Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<NavigationMenuItem> CREATOR = new Parcelable.Creator<NavigationMenuItem>() {
		@Override
		public NavigationMenuItem createFromParcel(Parcel in) {
			return new NavigationMenuItem(in);
		}

		@Override
		public NavigationMenuItem[] newArray(int size) {
			return new NavigationMenuItem[size];
		}
	};

	public NavigationMenuItem(int id, int titleRes, int iconRes, int logoRes, String tag, String sid) {
		this.id = id;
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.logoRes = logoRes;
		this.tag = tag;
		this.sid = sid;
	}

	public NavigationMenuItem(Parcel in) {
		// Java evaluates arguments left to right, so the reads follow writeToParcel's order of
		// four ints then two strings; reordering either method shifts every field.
		this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString());
	}

	public int getId() {
		return id;
	}

	/**
	 * The setter is package-private, so only code in this package can change the title or icon
	 * after construction, and the class has no setter for id, logo, tag or sid.
	 */
	void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLogoRes() {
		return logoRes;
	}

	public String getTag() {
		return tag;
	}

	public String getSid() {
		return sid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(titleRes);
		dest.writeInt(iconRes);
		dest.writeInt(logoRes);
		dest.writeString(tag);
		dest.writeString(sid);
	}
}
