/*
 * Runs the home-screen article widget. onUpdate binds each widget's flipper to a remote adapter
 * served by WidgetService and points its buttons at broadcasts that return to this provider.
 * onReceive handles those broadcasts, and it uses partial updates so that the adapter binding set
 * in onUpdate stays in place. One static worker thread and one content observer are shared by
 * every provider instance, and the observer makes every widget reload its stories when the article
 * table changes. onEnabled adds a periodic sync, and onDisabled removes it.
 */
package com.garrobex.mobile.engadget.appwidget;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.RemoteViews;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.engadget.EngadgetApplication;
import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.contentprovider.ArticleTableColumns;
import com.garrobex.mobile.engadget.contentsyncadapter.SyncHelper;
import com.garrobex.mobile.engadget.metrics.MetricHelper;
import com.garrobex.mobile.engadget.ui.EngadgetActivity;

@TargetApi(12)
public class WidgetProvider extends AppWidgetProvider{

    private static final String TAG = WidgetProvider.class.getSimpleName();

    /**
     * These are static because the system can create a new provider instance for each broadcast.
     * The thread and handler are created once per process and reused by later instances.
     */
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;
    /**
     * This is held statically so that onDisabled, which may run on another instance, unregisters
     * the same observer that onEnabled registered.
     */
    private static WidgetDataProviderObserver sDataObserver;

    /**
     * This is per instance and not kept between broadcasts, so each method reloads it from the
     * application before use.
     */
    private Account mAccount;

    /**
     * These are actions for broadcasts that the widget's own PendingIntents send back to this
     * provider. onReceive matches them by exact string.
     */
    public final static String HOME_ACTION = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.HOME";
    public final static String REFRESH_ACTION = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.REFRESH";
	public final static String PREV_ACTION = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.PREV";
	public final static String NEXT_ACTION = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.NEXT";
	public final static String OPEN_ARTICLE_ACTION = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.OPEN_ARTICLE_URL";
	public final static String ARTICLE_LINK = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.ARTICLE_LINK";

	/**
	 * These two actions come from outside this class. IMAGE_FETCHED resets the widgets to their
	 * first story, and WIDGET_ERROR hides one widget's stories behind the error message.
	 */
	public final static String IMAGE_FETCHED = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.IMAGE_FETCHED";
	public final static String WIDGET_ERROR = "com.garrobex.mobile.engadget.appwidget.WidgetProvider.WIDGET_ERROR";
	
    /**
     * The null check starts the worker thread only once. The Handler on its looper is where the
     * content observer's onChange runs, which keeps that work off the main thread.
     */
    public WidgetProvider() {
        super();
        if (sWorkerThread == null) {
            sWorkerThread = new HandlerThread("WidgetProvider-worker");
            sWorkerThread.start();
            sWorkerQueue = new Handler(sWorkerThread.getLooper());
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        ContentResolver r = context.getContentResolver();
        // Registered until onDisabled; the null check stops duplicate observers when onEnabled
        // runs again. Passing true also reports changes to individual article URIs below
        // CONTENT_URI.
        if (sDataObserver == null) {
            final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            final ComponentName cn = new ComponentName(context, WidgetProvider.class);
            sDataObserver = new WidgetDataProviderObserver(mgr, cn, sWorkerQueue);
            r.registerContentObserver(ArticleTableColumns.CONTENT_URI, true, sDataObserver);
        }
        
        mAccount = EngadgetApplication.getSyncAccount();
	    // The periodic sync, with interval 3600, is added each time onEnabled runs. onDisabled
	    // removes it when the last widget goes.
	    SyncHelper.addPeriodicSync(mAccount, 3600L);

	    MetricHelper.trackEvent("EVENT: WidgetLaunched", "4x2 Image Widget");        
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (sDataObserver != null) {
            context.getContentResolver().unregisterContentObserver(sDataObserver);
            // Clearing the field lets a later onEnabled register a fresh observer.
            sDataObserver = null;
        }
        
	    mAccount = EngadgetApplication.getSyncAccount();
	    SyncHelper.removePeriodicSync(mAccount);

	    MetricHelper.trackEvent("EVENT: WidgetRemoved", "4x2 Image Widget");        
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {    
        //loop through each widget and update them
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The service side reads this flag, and this provider always passes false.
            intent.putExtra("com.garrobex.mobile.engadget.appwidget.IS_TEXT_ONLY_WIDGET", false);
            // Extras are ignored when intents are compared, so the intent's own URI form is stored
            // as its data. This makes the intent differ for each widget id, and the system then
            // binds a separate factory per widget instead of sharing one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
            // The collection intent is bound only here. Later partial updates leave this binding
            // in place.
            rv.setRemoteAdapter(appWidgetIds[i], R.id.article_view_flipper, intent);

            Intent onClickIntent = new Intent(context, WidgetProvider.class);
            onClickIntent.setAction(OPEN_ARTICLE_ACTION);
            onClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Collection items can't hold their own PendingIntent, so the flipper gets this
            // template instead. Each item's fill-in intent adds the article link that
            // OPEN_ARTICLE_ACTION reads. The request code is always 0, so the per-widget data URI
            // is what keeps one PendingIntent per widget.
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,
                    onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.article_view_flipper, onClickPendingIntent);

            Intent homeIntent = new Intent(context, WidgetProvider.class);
            homeIntent.setAction(HOME_ACTION);
            homeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // The request code is the widget id, so each widget gets its own home, next, prev and
            // refresh PendingIntents. For example, widgets 5 and 9 get separate NEXT intents.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
            PendingIntent homePendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], homeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.logo, homePendingIntent);

            Intent nextIntent = new Intent(context, WidgetProvider.class);
            nextIntent.setAction(NEXT_ACTION);
            nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], nextIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);

            Intent prevIntent = new Intent(context, WidgetProvider.class);
            prevIntent.setAction(PREV_ACTION);
            prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], prevIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.prev_btn, prevPendingIntent);

            Intent refreshIntent = new Intent(context, WidgetProvider.class);
            refreshIntent.setAction(REFRESH_ACTION);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

            // This is a full update: it replaces the widget's whole layout, including the adapter
            // and click wiring.
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent){
    	String action = intent.getAction();
        Logger.i(TAG, ">> Action : "+action);

        // These are independent ifs rather than else-ifs, so each matching branch runs and control
        // then reaches super.onReceive, which dispatches the standard widget broadcasts such as
        // onUpdate. The one exception is REFRESH_ACTION, which returns early while a sync is
        // running.
        if (action.equals(HOME_ACTION)) {
        	Intent engadgetIntent = new Intent(context, EngadgetActivity.class);
        	// NEW_TASK is needed to start an activity from a broadcast receiver's Context, and
        	// CLEAR_TOP reuses an existing instance of the activity.
        	engadgetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			context.startActivity(engadgetIntent);
        }

        // After a sync, every widget returns to the first article, in place of an error shown
        // before, and the refresh button comes back.
        if (action.equals("com.garrobex.mobile.engadget.appwidget.SYNC_COMPLETED")){
        	showFirstChild(context);
	    	hideLoadingView(context);
        }

        if (action.equals(IMAGE_FETCHED)){
        	// The reset to the first story applies to every widget, not only the one named in the
        	// intent.
        	showFirstChild(context);
	    	refreshImages(context, intent);
        }

        //default action of the next button.
        if (action.equals(NEXT_ACTION)) {

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // A fresh RemoteViews that carries only showNext advances the flipper without
            // rebuilding the widget. The widget id comes from the extra that onUpdate put on this
            // button's PendingIntent.
            rv.showNext(R.id.article_view_flipper);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);

            MetricHelper.trackEvent("EVENT: WidgetSwiped", " Clicked Forward");
        }
        //action of the prev button.
        if (action.equals(PREV_ACTION)) {

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // This mirrors the next button and moves the flipper back one story in the named
            // widget.
            rv.showPrevious(R.id.article_view_flipper);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);

            MetricHelper.trackEvent("EVENT: WidgetSwiped", " Clicked Backward");
        }
        if (action.equals(OPEN_ARTICLE_ACTION)) {

			// The link arrives through the fill-in intent, which is merged into the template set
			// in onUpdate, under the factory's extra key. It is passed to the activity as
			// EXTRA_ARTICLE_GUID.
			String url = intent.getStringExtra(WidgetRemoteViewsFactory.EXTRA_ARTICLE_LINK);
        	MetricHelper.trackEvent("EVENT: WidgetArticleClick");
			Intent articleViewIntent = new Intent(context, EngadgetActivity.class);
            // CLEAR_TASK with NEW_TASK starts the activity on a fresh task, so the article opens
            // over an empty back stack.
            articleViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			articleViewIntent.putExtra("EXTRA_ARTICLE_GUID", url);
			context.startActivity(articleViewIntent);
        }
    	if (action.equals(REFRESH_ACTION)){
			// The spinner is shown before the sync check, so a tap during a running sync still
			// shows progress. The early return then skips both the new request and
			// super.onReceive, and SYNC_COMPLETED later hides the spinner on every widget.
			showLoadingView(context, intent);

			if (isSyncInProgress()) 
				return;
			
			// The intent is not null here, so startSync shows the loading view for this widget
			// once more before requesting the sync.
			startSync(context, intent);
	    	MetricHelper.trackEvent("EVENT: WidgetRefreshed");
    	}

    	// An error that arrives while a sync is active or pending is dropped, and the stories stay
    	// visible until that sync completes.
    	if (action.equals(WIDGET_ERROR) && !isSyncInProgress()){
    		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    		// INVISIBLE hides the flipper but keeps its space in the layout, unlike GONE.
    		rv.setViewVisibility(R.id.article_view_flipper, View.INVISIBLE);
    		rv.setViewVisibility(R.id.error_message, View.VISIBLE);
	    	MetricHelper.trackEvent("EVENT: WidgetError", " Unable to load content");
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);
    	}

        super.onReceive(context, intent);
    }

    /**
     * This affects only the widget named in the intent, while hideLoadingView resets every widget
     * of this provider.
     */
    void showLoadingView(Context ctx, Intent intent)
    {
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
    	rv.setViewVisibility(R.id.progress, View.VISIBLE);
    	rv.setViewVisibility(R.id.refresh, View.GONE);
		AppWidgetManager.getInstance(ctx).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);
    }
	
    void hideLoadingView(Context ctx)
    {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName cn = new ComponentName(ctx, WidgetProvider.class);
        // This gives the ids of every placed widget of this provider, so one sync completion
        // restores all of them.
        int [] appWidgetIds = mgr.getAppWidgetIds(cn);
        if (appWidgetIds != null)
        {
            //loop through each widget and update them
            for (int i = 0; i < appWidgetIds.length; i++) 
            {
        		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
            	// Only the spinner and refresh button change. The visibility of other views stays
            	// as it was.
            	rv.setViewVisibility(R.id.progress, View.INVISIBLE);
            	rv.setViewVisibility(R.id.refresh, View.VISIBLE);
        		AppWidgetManager.getInstance(ctx).partiallyUpdateAppWidget(appWidgetIds[i], rv);
            }
        }
    }

    void showFirstChild(Context ctx) 
    {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName cn = new ComponentName(ctx, WidgetProvider.class);
        int [] appWidgetIds = mgr.getAppWidgetIds(cn);
        if (appWidgetIds != null)
        {
            //loop through each widget and update them
            for (int i = 0; i < appWidgetIds.length; i++) 
            {
        		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
        		// This calls ViewFlipper.setDisplayedChild(0) by name, which selects the first
        		// story.
        		rv.setInt(R.id.article_view_flipper, "setDisplayedChild", 0);
        		// the stories come back in place of an earlier error
        		rv.setViewVisibility(R.id.article_view_flipper, View.VISIBLE);
        		rv.setViewVisibility(R.id.error_message, View.GONE);
        		AppWidgetManager.getInstance(ctx).partiallyUpdateAppWidget(appWidgetIds[i], rv);
            }
        }
    }
    
	void refreshImages(Context ctx, Intent intent)
	{
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
        AppWidgetManager.getInstance(ctx).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);		
	}

    /**
     * The result is true when a sync for the articles provider authority is running or queued for
     * the sync account. Any exception leaves it false, so a failed check lets a refresh go ahead.
     */
    boolean isSyncInProgress() 
    {
        boolean result = false;
        mAccount = EngadgetApplication.getSyncAccount(); // each broadcast gets a new instance, whose mAccount is unset
        try 
        {
            result = ContentResolver.isSyncActive(mAccount, "com.garrobex.mobile.engadget.articles.provider") || ContentResolver.isSyncPending(mAccount, "com.garrobex.mobile.engadget.articles.provider");
        } 
        catch (Exception ex) {}
        return result;
    }


    /**
     * Callers pass a null intent to skip the loading view. Exceptions from the request are logged
     * and not thrown, so onReceive can still reach super.onReceive.
     */
    void startSync(Context ctx, Intent intent)
    {
        Logger.v(">> startSync()");
        try 
        {
            if (intent != null)
            	showLoadingView(ctx, intent);
            
            mAccount = EngadgetApplication.getSyncAccount();
            SyncHelper.requestInitialSync(mAccount);
        } 
        catch (Exception ex) 
        {
            Logger.e(TAG, ex.getLocalizedMessage(), ex);
        }
    }
    
    /**
     * This keeps the manager and component captured in onEnabled, so onChange can find the widget
     * ids without a Context. Its callbacks run on the worker handler passed to the constructor.
     */
    class WidgetDataProviderObserver extends ContentObserver {
        private AppWidgetManager mAppWidgetManager;
        private ComponentName mComponentName;

        WidgetDataProviderObserver(AppWidgetManager mgr, ComponentName cn, Handler h) {
            super(h);
            mAppWidgetManager = mgr;
            mComponentName = cn;
        }

        /**
         * The ids are looked up at change time, so widgets added after registration are included.
         * Notifying the flipper's view id makes each widget's factory reload its data.
         */
        @Override
        public void onChange(boolean selfChange) {
            // The data has changed, so notify the widget that the collection view needs to be updated.
            mAppWidgetManager.notifyAppWidgetViewDataChanged(
                    mAppWidgetManager.getAppWidgetIds(mComponentName), R.id.article_view_flipper);
        }
    }    
}
