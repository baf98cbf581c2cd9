/*
 * Defines the string names the app's analytics use: service identifiers, screen names starting
 * "SCREEN: ", event names starting "EVENT: ", and labels and values for event details. The class
 * holds only public static final String fields and has no methods, so nothing here runs or keeps
 * state. MetricHelper.trackPageView sends a screen name, and trackEvent sends an event name with
 * an optional detail. Each drops null or empty input and hands the rest to
 * MetricsCloudApplication, which forwards it to its metrics agents.
 */
package com.garrobex.mobile.engadget.metrics;

/**
 * Each field is a constant expression, so classes that read one hold their own copy of its value;
 * after a change, those classes must be rebuilt before the new text is sent.
 */
public class MetricConstants {
	
	//Cloud metrics static variables
	public static final String OMNITURE_CHANNEL_ID	= "us.engadget_app";
	/**
	 * MetricHelper and MetricsCloudApplication do not read the identifiers in this group; each
	 * agent there is built from the application object alone.
	 */
	public static final String COMSCORE_ID 			= "YOUR_COMSCORE_ID";
	public static final String COMSCORE_PUBLISHER_SECRET = "YOUR_COMSCORE_PUBLISHER_SECRET";
	public static final String FLURRY_APP_KEY 			= "";
	
	//Metric log events
	public static final String kScreenSettings 				= "SCREEN: Settings";
	
	//Riverview events
	public static final String kScreenPrefix 				= "SCREEN: River: ";
	/**
	 * Like kScreenPrefix, the river event names end in ": ", so a value appended after them forms
	 * one name; for example kEventRiverLoadMore + "2" gives "EVENT: LoadMore: 2".
	 */
	public static final String kEventRiverClickArticle 		= "EVENT: ClickArticleRiver: ";
	public static final String kEventRiverClickArticleComments = "EVENT: ClickArticleComments: ";
	public static final String kEventRiverClicksRefresh 	= "EVENT: ClicksRefresh: ";
	public static final String kEventRiverFavoriteAnArticle = "EVENT: RiverFavoriteAnArticle: ";
	public static final String kEventRiverUnfavoriteAnArticle = "EVENT: RiverUnfavoriteAnArticle: ";
	public static final String kEventRiverLoadMore 			= "EVENT: LoadMore: ";
	public static final String kEventRiverScroll 			= "EVENT: ScrollRiver: ";
	
	//Article view events
	public static final String kScreenArticleMainView 		= "SCREEN: Article Main View";
	/**
	 * kScreenArticleMainView is a whole screen name, while kScreenArticleView and
	 * kScreenArticleViewWebview end in ": " and take an appended value; the same holds for the
	 * comments, video and gallery screen names below.
	 */
	public static final String kScreenArticleView 			= "SCREEN: Article: ";
	public static final String kScreenArticleViewWebview 	= "SCREEN: Article View Webview: ";
	public static final String kEventAdjustFontSize 		= "EVENT: AdjustFontSize";
	/**
	 * A label for an event detail rather than an event name: passed as the detail to
	 * MetricHelper.trackEvent(event, detail) with a size such as "18" appended, it becomes the
	 * amc.interactionDetail value "Font Size changed to: 18".
	 */
	public static final String kParamAdjustFontSize 		= "Font Size changed to: ";
	public static final String kEventSwipesLeft 			= "EVENT: ArticleSwipesLeft";
	public static final String kEventSwipesRight 			= "EVENT: ArticleSwipesRight";
	public static final String kEventFavoriteArticleClicked	= "EVENT: FavoriteArticleClicked";
	public static final String kEventFavoriteArticleUnfavorited	= "EVENT: FavoriteArticleUnfavorited";
	public static final String kEventFeedback 				= "EVENT: Feedback";
	public static final String kEventClicksCardLayoutSetting 	= "EVENT: ClicksCardLayoutSetting";
	public static final String kEventClicksLicenseAgreement = "EVENT: ClicksLicenseAgreement";
	public static final String kEventClicksAuthorName 		= "EVENT: ArticleClicksAuthorName";
	public static final String kEventClicksComments 		= "EVENT: ArticleClicksComments";
	public static final String kScreenComments 				= "SCREEN: Comments: ";
	public static final String kEventClicksGallery 			= "EVENT: ArticleClicksGallery";
	public static final String kEventClicksOpenExternalLinks = "EVENT: ClicksOpenLinkExternal";
	/**
	 * Card and in-article versions of the sharing, video and podcast actions are separate strings,
	 * so each source is recorded under its own event name.
	 */
	public static final String kEventShareAnArticleFromCard 		= "EVENT: ShareAnArticleFromCard";	
	public static final String kEventShareAnArticle 		= "EVENT: ShareAnArticle"; 
	public static final String kEventPlaysVideoFromCard 	= "EVENT: PlaysVideoFromCard";
	public static final String kEventPlaysVideo 			= "EVENT: ArticlePlaysVideo";
	public static final String kScreenVideo 				= "SCREEN: Video: ";
	public static final String kEventSharesAGallery 		= "EVENT: SharesAGallery"; 
	public static final String kEventScrollsImagesInGallery = "EVENT: ScrollsImagesInGallery";
	public static final String kScreenGallery 				= "SCREEN: Gallery: ";
	public static final String kEventLoadsGalleryFromCard 	= "EVENT: LoadsGalleryFromCard";
	public static final String kEventScrollTopStories 		= "EVENT: ScrollTopStories";
	public static final String kEventLoadsLeftNav 			= "EVENT: LoadsLeftNav";
	public static final String kEventSelectsItemInLeftNav 	= "EVENT: SelectsItemInLeftNav"; 
	public static final String kEventClosesFavoritesRightNav = "EVENT: ClosesFavoritesRightNav";
	public static final String kEventOpensFavoritesRightNav = "EVENT: OpensFavoritesRightNav";
	public static final String kEventOpensNotificationsRightNav = "EVENT: OpensNotificationsRightNav";
	public static final String kEventClicksResetHelpTips 	= "EVENT: ClicksResetHelpTips";
	public static final String kEventPausesPodcast 			= "EVENT: ArticlePausesPodcast";
	public static final String kEventPausesPodcastFromCard	= "EVENT: ArticlePausesPodcastFromCard";
	public static final String kEventPlaysPodcastFromLockScreen	= "EVENT: PlaysPodcastFromLockScreen";
	public static final String kEventPausesPodcastFromLockScreen	= "EVENT: PausesPodcastFromLockScreen";
	public static final String kEventScrubsPodcastFromCard	= "EVENT: ArticleScrubsPodcastFromCard";
	public static final String kEventPlaysPodcastFromCard	= "EVENT: ArticlePlaysPodcastFromCard";
	public static final String kEventScrubsPodcast 			= "EVENT: ArticleScrubsPodcast";
	public static final String kEventPlaysPodcast 			= "EVENT: ArticlePlaysPodcast";
	public static final String kEventClickTopStory 			= "EVENT: ClickTopStory";
	public static final String kEventClicksRelatedArticleLinkGallery 	= "EVENT: ClicksRelatedArticleLinkGallery";
	public static final String kEventClicksArticleLink 		= "EVENT: ArticleClicksInArticleLink";
	public static final String kEventOpensExternalLink 		= "EVENT: ArticleOpensExternalLink";
	public static final String kEventArticleFavoriteArticle = "EVENT: ArticleFavoriteArticle";
	public static final String kEventArticleUnfavoriteArticle = "EVENT: ArticleUnfavoriteArticle";
	public static final String kEventClicksZoomImage 		= "EVENT: ArticleClicksZoomImage";
	public static final String kEventClicksBackToTop 		= "EVENT: ArticleClicksBackToTop";
	public static final String kEventClicksRelatedStories 	= "EVENT: ArticleClicksRelatedStories";
	public static final String kEventClicksRateMe 			= "EVENT: ClicksRateMe";
	public static final String kEventClicksMoreApps 		= "EVENT: ClicksMoreApps";
	/**
	 * Ends in ": " like the other labels, so appending the chosen item gives a single label: value
	 * detail string.
	 */
	public static final String kParamWhichMoreApp 			= "Selected more app: ";
	public static final String kEventClicksPrefNotifications= "EVENT: ClicksPrefNotifications";
	public static final String kEventNotificationArticleDismissedFromTray = "EVENT: NotificationArticleDismissedFromTray";
	public static final String kEventNotificationArticleReadFromTray = "EVENT: NotificationArticleReadFromTray";
	
	//Selection of autostart from home screen
	public static final String kScreenAppLaunch 			= "SCREEN: App Launch";
	public static final String kEventSelectsUKEdition 		= "EVENT: SelectsUKEdition";
	
	//Selection of edition during startup and in left nav only
	public static final String kEventSelectsUSEdition 		= "EVENT: SelectsUSEdition";
	
	//U.K. edition setting
	public static final String kEventSelectsUKAsDefaultContentOnStartUp = "EVENT: SelectsUKAsDefaultContentOnStartUp";
	/**
	 * The UK default-content setting has one event for turning it on and another for turning it
	 * off, rather than one event with an ON or OFF detail.
	 */
	public static final String kEventTurnsOffUKAsDefaultContentOnStartUp 	= "EVENT: TurnsOffUKAsDefaultContentOnStartUp";
	
	//Widget events
	public static final String kEventWidgetLaunched = "EVENT: WidgetLaunched";
	public static final String kEventWidgetRemoved = "EVENT: WidgetRemoved";
	public static final String kEventWidgetRefreshed = "EVENT: WidgetRefreshed";
	public static final String kEventWidgetArticleClick = "EVENT: WidgetArticleClick";
	public static final String kEventWidgetError ="EVENT: WidgetError";
	public static final String kEventWidgetSwiped = "EVENT: WidgetSwiped";
	//Daydream events
	public static final String kEventDaydreamLaunched = "EVENT: DaydreamLaunched";
	public static final String kEventDaydreamArticleClicked = "EVENT: DaydreamArticleClicked";
	public static final String kEventDaydreamSwiped = "EVENT: DaydreamSwiped";
	//Widget parameters
	public static final String kParamWidget_4X1 = "4x1 Text Widget";
	public static final String kParamWidget_4X2 = "4x2 Image Widget";
	/**
	 * The forward, backward and error texts begin with a space, so appended to a widget name they
	 * read as one phrase: kParamWidget_4X1 + kParamWidgetForward gives "4x1 Text Widget Clicked
	 * Forward".
	 */
	public static final String kParamWidgetForward = " Clicked Forward";
	public static final String kParamWidgetBackward = " Clicked Backward";
	public static final String kParamWidgetErrorMessage =" Unable to load content";
	//Notification events
	public static final String kEventNewPostNotificationOpened = "EVENT: NewPostNotificationOpened";
	public static final String kEventNewPostNotificationDismissed = "EVENT: NewPostNotificationDismissed";
	
	public static final String kEventSubmitsTip = "EVENT: SubmitsTip";
	public static final String kEventNotificationSettingsOpen = "EVENT: NotificationSettingsOpen";
	
	/****************************************************
	 * 				PARAMETERS
	 ****************************************************/
	public static final String kParamEvent 			= "Event: ";
	/**
	 * The labels below end in ": " or " : " and are joined with a value; for example
	 * kParamAutoDownload + kParamOn gives "Auto Download : ON", keeping the space before the colon
	 * as written.
	 */
	public static final String kParamDefault 		= "Default";
	public static final String kParamLanguage 		= "Selected Language: ";
	public static final String kParamAutoDownload 	= "Auto Download : ";
	public static final String kParamArticleID 		= "Selected Article : ";
	public static final String kParamTopStories 	= "Show top stories : ";
	public static final String kParamOn 			= "ON";
	public static final String kParamOFF 			= "OFF";
	public static final String kParamTopic 			= "Topic: ";
	public static final String kParamUp 			= "UP";
	public static final String kParamDown 			= "DOWN";
	/**
	 * These two values carry no label text, so any caller that wants a label: value detail must
	 * add the label itself.
	 */
	public static final String kOpenLinkExternal 	= "External";
	public static final String kOpenLinkinApp 		= "inApp";
	
}
