/*
 * Plain holder pairing an ImageView with a TextView, with no behaviour.
 */
package com.garrobex.mobile.engadget.gallery;

import android.widget.ImageView;
import android.widget.TextView;

class GViewHolder {
	ImageView logo;
	TextView title;
}
