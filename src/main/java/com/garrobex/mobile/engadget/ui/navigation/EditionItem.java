/*
 * Holds one edition's fixed settings (string and drawable resource ids, a feed string and its
 * ordered menu items) and makes them Parcelable so an edition can travel in a Parcel or Bundle.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them. The
 * nested NavigationMenuItem array is written with writeParcelableArray and rebuilt through
 * toNavMenuItems.
 */
package com.garrobex.mobile.engadget.ui.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class EditionItem implements Parcelable {
    private int id;
    private int nameRes;
    private int navMenuTitleRes;
    private int navMenuIconRes;
    private int logoRes;
    private String dlFeed;
    private NavigationMenuItem[] navMenuItems;

    public EditionItem(int id, int nameRes, int navMenuTitleRes, int navMenuIconRes, int logoRes, String dlFeed, NavigationMenuItem[] navMenuItems) {
        super();
        this.id = id;
        this.nameRes = nameRes;
        this.navMenuTitleRes = navMenuTitleRes;
        this.navMenuIconRes = navMenuIconRes;
        this.logoRes = logoRes;
        this.dlFeed = dlFeed;
        this.navMenuItems = navMenuItems;
    }

    /**
     * Arguments are evaluated left to right, so the five ints are read as id, nameRes,
     * navMenuTitleRes, navMenuIconRes and logoRes; any change to writeToParcel's order must be
     * mirrored here.
     */
    public EditionItem(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readString(), toNavMenuItems(in.readParcelableArray(NavigationMenuItem.class.getClassLoader())));
    }

    // readParcelableArray returns a Parcelable[], which cannot be cast directly to the subtype array
    private static NavigationMenuItem[] toNavMenuItems(Parcelable[] parcelables) {
        if (parcelables == null)
            return null;
        // Arrays.copyOf with a target array class builds a fresh NavigationMenuItem[]; an element
        // of any other type would throw ArrayStoreException.
        return Arrays.copyOf(parcelables, parcelables.length, NavigationMenuItem[].class);
    }

    public int getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getNavMenuTitleRes() {
        return navMenuTitleRes;
    }

    public int getNavMenuIconRes() {
        return navMenuIconRes;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public String getDlFeed() {
        return dlFeed;
    }

    public NavigationMenuItem[] getNavMenuItems() {
        return navMenuItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(nameRes);
        dest.writeInt(navMenuTitleRes);
        dest.writeInt(navMenuIconRes);
        dest.writeInt(logoRes);
        dest.writeString(dlFeed);
        // Each item decides its own parcel format; flags are passed through unchanged.
        dest.writeParcelableArray(navMenuItems, flags);
    }

    public static final Parcelable.Creator<EditionItem> CREATOR
            = new Parcelable.Creator<EditionItem>() {
        public EditionItem createFromParcel(Parcel in) {
            return new EditionItem(in);
        }

        public EditionItem[] newArray(int size) {
            return new EditionItem[size];
        }
    };
}
