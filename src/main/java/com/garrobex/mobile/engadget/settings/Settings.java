/*
 * Lets the user pick one of four feed channels and a widget refresh interval. onCreate inflates
 * the layout, then initButtons wires the four table rows and the refresh radio group and looks up
 * the tick images. setSelectedShow then marks the current feed, and it must come after initButtons
 * because the tick views are null until then. Row taps go through onShowSelected, which stores the
 * index in the shared DataStore, logs a metrics event, saves preferences through the application
 * object and leaves the screen.
 */
package com.garrobex.mobile.engadget.settings;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableRow;

import com.garrobex.mobile.engadget.Engadget;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.data.DataStore;
import com.garrobex.mobile.engadget.splashscreen.SplashScreen;
import com.garrobex.mobile.engadget.utils.Consts;
import com.garrobex.mobile.engadget.utils.UtilityMethods;
import com.garrobex.mobile.engadget.utils.metrics.MetricsAgent;

import java.util.HashMap;
import java.util.Map;

public class Settings extends ActivityGroup implements
        OnCheckedChangeListener {
    
    private Engadget appObj;
    private DataStore dataStoreObj;
    /**
     * Index of the row currently showing a tick. -1 means none yet, so setSelectedShow has nothing
     * to clear on its first call.
     */
    private int prevSelected=-1;
    private ImageView tickViewEngadget,tickViewImobile,tickViewHd,tickViewAlt;
    Context context;
    /**
     * True on Honeycomb tablets. It decides the theming, the header visibility and how a feed
     * change returns to the main screen.
     */
    public boolean isHoneyComb;
    private RadioGroup settingsRadioGroup;
    TableRow engadgetRow, iMobileRow, hdRow, altRow;

    @Override
    protected void onStart(){
        super.onStart();
        MetricsAgent.start(this.getApplicationContext());
        appObj=(Engadget)getApplication();
        if(appObj!=null){
            // App state is "true" while this screen is started or resumed; onPause sets it to "stop".
            appObj.setAppState("true");
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        appObj=(Engadget)getApplication();
        if(appObj!=null){
            appObj.setAppState("stop");
        }
    }
    /**
     * Pairs with MetricsAgent.start in onStart so each visible session is closed.
     */
    @Override
    protected void onStop(){
        super.onStop();
        MetricsAgent.stop(this.getApplicationContext());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appObj=(Engadget)getApplication();
        isHoneyComb = UtilityMethods.isHoneycombTablet(appObj);
        dataStoreObj=appObj.dataStoreObj;
        // Phones are locked to portrait; tablets keep free rotation.
        if(!UtilityMethods.isHoneycombTablet(appObj)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The theme is applied before setContentView so the inflated views pick it up.
        if(isHoneyComb)setTheme(appObj.getCurrentTheme());
        setContentView(R.layout.settings);
        context = this;
        
        // On tablets the in-screen header bar is hidden and the settings table's top margin is
        // zeroed so it sits at the top. The cast requires the table's parent to be a FrameLayout.
        if(isHoneyComb){
            LinearLayout mBar = (LinearLayout)findViewById(R.id.headerLayout);
            mBar.setVisibility(View.GONE);
            LinearLayout table = (LinearLayout)findViewById(R.id.LinearLayout02);
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)table.getLayoutParams();
            params.topMargin = 0;
            table.setLayoutParams(params);
        }
       
        
        initButtons();

        setSelectedShow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MetricsAgent.pageview(Consts.FLURRY_SETTINGS_VIEW);
        appObj=(Engadget)getApplication();
        if(appObj!=null){
            appObj.setAppState("true");
        }
    }


    private void initButtons() {
     // Feed selection
        engadgetRow = (TableRow) findViewById(R.id.rowEngadget);
        iMobileRow = (TableRow) findViewById(R.id.rowImobile);
        hdRow = (TableRow) findViewById(R.id.rowHd);
        altRow = (TableRow) findViewById(R.id.rowAlt);
        
        // Row taps pass fixed indices 0 to 3 in on-screen order, which setSelectedShow maps back
        // to the matching tick view.
        engadgetRow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onShowSelected(v, 0);
            }
        });

        iMobileRow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onShowSelected(v, 1);
            }
        });

        hdRow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onShowSelected(v, 2);
            }
        });

        altRow.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onShowSelected(v, 3);
            }
        });
        
     // Widget refresh
        RadioGroup wGroup = (RadioGroup) findViewById(R.id.wRGroup);
        // Any change rereads all four buttons rather than using checkedId. This listener is
        // attached before the initial setChecked below, so opening the screen can also run
        // setWidgetRefresher once and save preferences.
        wGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setWidgetRefresher();
            }
        });
        
        // load appropiate tick for widget refresh
        int rTime = getWidgetRefreshTime(this);
        RadioButton wg1=(RadioButton)findViewById(R.id.wGroupOption1);
        RadioButton wg2=(RadioButton)findViewById(R.id.wGroupOption2);
        RadioButton wg3=(RadioButton)findViewById(R.id.wGroupOption3);
        RadioButton wg4=(RadioButton)findViewById(R.id.wGroupOption4);
        // Maps the stored value to a button: -1 to option 1, 5 to option 2, 20 to option 3, and
        // anything else, such as 60, to option 4.
        if(rTime == -1){
            wg1.setChecked(true);
        }else if(rTime == 5){
            wg2.setChecked(true);
        }else if(rTime == 20){
            wg3.setChecked(true);
        }else{
            wg4.setChecked(true);
        }

        // tick references
        tickViewEngadget = (ImageView) findViewById(R.id.tickEngadget);
        tickViewImobile = (ImageView) findViewById(R.id.tickImobile);
        tickViewHd = (ImageView) findViewById(R.id.tickHd);
        tickViewAlt = (ImageView) findViewById(R.id.tickAlt);
    }

    /**
     * Reads widgetRefreshTime from the private "EngadgetPref" preferences, defaulting to 5 when
     * the key is absent. A stored 0, or a failed read that leaves the initial 0, becomes 20.
     * Example: no key gives 5, which checks option 2.
     */
    private int getWidgetRefreshTime(Context context) {
        int refreshTime = 0;
        try {
            SharedPreferences appSpecificPreferences = context.getSharedPreferences("EngadgetPref",
                            Activity.MODE_PRIVATE);
            refreshTime = appSpecificPreferences.getInt("widgetRefreshTime", 5);
        } catch (Exception e) {
            
        }
        if (refreshTime == 0) {
            refreshTime = 20;
        }
        return refreshTime;
    }

    /**
     * Inverse of the mapping in initButtons: options 1 to 4 write -1, 5, 20 and 60 into the data
     * store, then setAppPreferences is called. A stored value outside these, such as 10, is shown
     * as option 4 and becomes 60 once this runs.
     */
    private void setWidgetRefresher() {
        RadioButton wg1=(RadioButton)findViewById(R.id.wGroupOption1);
        RadioButton wg2=(RadioButton)findViewById(R.id.wGroupOption2);
        RadioButton wg3=(RadioButton)findViewById(R.id.wGroupOption3);
        RadioButton button=(RadioButton)findViewById(R.id.wGroupOption4);
        if(wg1.isChecked()){
            dataStoreObj.widgetRefreshTime = -1;
        }else if(wg2.isChecked()){
            dataStoreObj.widgetRefreshTime = 5;
        }else if(wg3.isChecked()){
            dataStoreObj.widgetRefreshTime = 20;
        }else{
            dataStoreObj.widgetRefreshTime = 60;
        }
        
        appObj.setAppPreferences();
    }

    /**
     * showIndex also becomes the metrics channel label through the DataStore feed constants. If
     * none match, the label stays empty.
     */
    private void onShowSelected(View v, int showIndex) {
        
        dataStoreObj.currentFeedIndex = showIndex;
        String channel ="";
        if (dataStoreObj.currentFeedIndex==DataStore.MAIN_FEED) channel ="Engadget";
        else if (dataStoreObj.currentFeedIndex==DataStore.MOBILE_FEED) channel ="iMobile";
        else if (dataStoreObj.currentFeedIndex==DataStore.HD_FEED) channel ="HD";
        else if (dataStoreObj.currentFeedIndex==DataStore.ALT_FEED) channel ="Alt";
        Map<String, String> fArgs = new HashMap<String, String>();
        fArgs.put("Channel", channel);
        MetricsAgent.pageview(Consts.FLURRY_SETTINGS_CLICKED, fArgs);
        
        // Ticks and saved preferences are updated before navigating, so the choice is stored
        // before this activity finishes.
        setSelectedShow();
        appObj.setAppPreferences();
        // Tablets restart SplashScreen in a fresh task that clears the existing activities,
        // passing tabIndex 0. Phones switch the shared tab host back to its first tab.
        if(isHoneyComb){
            final Intent i = new Intent().setClass(this, SplashScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("tabIndex", 0);
            startActivity(i);
        }else{

        DataStore.tabViewRef.setCurrentTab(0);
        }
        finishThisActivity();

    }

    private void finishThisActivity() {
        this.finish();
    }


    /**
     * Clears the tick on the previously selected row, then sets it on the row for
     * currentFeedIndex. An index outside 0 to 3 leaves every row unticked but is still recorded in
     * prevSelected.
     */
    private void setSelectedShow() {
        if(prevSelected!=-1){
            switch(prevSelected){
            case 0: tickViewEngadget.setImageResource(0)  ;
            break;
            
            case 1: tickViewImobile.setImageResource(0) ;
            break;
            
            case 2: tickViewHd.setImageResource(0) ;
            break;
            
            case 3:tickViewAlt.setImageResource(0) ;
            break; 
            
            }
        }
        switch(dataStoreObj.currentFeedIndex){
        case 0:tickViewEngadget.setImageResource(R.drawable.settings_but_tick);
        break;
        
        case 1:tickViewImobile.setImageResource(R.drawable.settings_but_tick);
        break;
        
        case 2:tickViewHd.setImageResource(R.drawable.settings_but_tick);
        break;
        
        case 3:tickViewAlt.setImageResource(R.drawable.settings_but_tick);
        break;
        }
        prevSelected=dataStoreObj.currentFeedIndex;
    }
   

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                dataStoreObj.currentFeedIndex = checkedId;
                break;
        }
    }

    /**
     * index is treated as a radio button view id, as RadioGroup.check expects.
     */
    public void selectButton(int index){
        settingsRadioGroup.check(index);
    }
}
