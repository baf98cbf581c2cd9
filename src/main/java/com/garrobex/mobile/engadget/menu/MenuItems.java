/*
 * Builds the options menu from five flags and dispatches selections by item id. Both methods share
 * the ids 1 to 5, so changing the ids on one side means changing the other. A selection either
 * sends a tip mail through a chooser or starts one of three activities.
 */
package com.garrobex.mobile.engadget.menu;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.info.Info;
import com.garrobex.mobile.engadget.searchengine.SearchArticle;
import com.garrobex.mobile.engadget.settings.Settings;

public class MenuItems {
	
	/**
	 * Create menu buttons
	 */
	public static void createMenuItems(Menu menu, Boolean tipUs, Boolean saved, Boolean settings, Boolean info, Boolean srch) {
        // Each flag is a Boolean that is unboxed here, so passing null throws
        // NullPointerException. All items use order 0, so they appear in the order they are added.
        if(tipUs) {
	        menu.add(0, 1, 0, R.string.menu_item_01).setIcon(R.drawable.icn_menu_tipus);
        }
        if(saved) {
	        menu.add(0, 2, 0, R.string.menu_item_02).setIcon(R.drawable.icn_menu_saved);
        }
        if(settings) {
	        menu.add(0, 3, 0, R.string.menu_item_03).setIcon(R.drawable.icn_menu_settings);
        }
        if(info) {
	        menu.add(0, 4, 0, R.string.menu_item_04).setIcon(R.drawable.icn_menu_info);
        }
        if(srch) {

	        menu.add(0, 5, 0, R.string.menu_item_05).setIcon(R.drawable.icn_menu_srch);
        }
	}
	
	/**
	 * Handle the selection of the menu
	 */
	public static Boolean onSelectMenuItem(MenuItem item, Context context) {
        // Starts true so every listed id reports the event as handled; only the default branch
        // clears it.
        boolean didSomething = true;
        
        switch (item.getItemId()) {
	        case 1: {
				// Prefills the body and subject with prompts for the user, and the rfc822 type
				// limits the chooser to mail apps.
				final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Name:");
				sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enter Subject...");
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
						"tips@mail.example"
				});
				sendIntent.setType("message/rfc822");
				context.startActivity(Intent.createChooser(sendIntent, "Tip Us"));
				break;
	        }
	
	        case 2: {
				break;
	        }
	
	        case 3: {
	                final Intent intent = new Intent(context, Settings.class);
					context.startActivity(intent);
					break;
	        }
	
	        case 4: {
				final Intent intent = new Intent(context, Info.class);
				context.startActivity(intent);
				break;
	        }
	
	        case 5: {
        		final Intent intent = new Intent(context, SearchArticle.class);
				context.startActivity(intent);
				break;
        	}
	
	        // Unknown ids return false so the caller can let other handlers process the item.
	        default:
	                didSomething = false;
        }
        
        return didSomething;
	}
}
