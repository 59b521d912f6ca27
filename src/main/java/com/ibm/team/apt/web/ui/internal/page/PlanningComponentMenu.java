/*
 * Builds the Planning navigation menu: a welcome link, a Quick Planner link on browsers that allow
 * it, one Browse link per predefined query, Create Plan links per plan type, then Recent Plans and
 * Unsaved Plans sections. refreshMenu rebuilds everything. It runs once from postCreate and again
 * whenever the menu refresh topic or the bidi storage topic is published. Sections that need
 * server data first add a loading placeholder, then replace it at the same index when the item
 * store answers. Every link goes through doAddItemsByArgs, which records it in fMenuItems keyed by
 * href, and getSelected matches the browser URL against those keys. fRefreshToken lets late
 * callbacks detect that a newer rebuild has happened, so they skip inserting into it.
 */
package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.process.web.client.ProjectAreaContext;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.util.QuickPlannerUtil;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * Menu used for the Planning domain.
 */
public class PlanningComponentMenu extends _ComponentMenu {
	@InitializeInPrototype
	private ImageSource ITERATION_PLAN_DEFAULT_ICON_URL = ImageSource.fromBundleImage("com.ibm.team.apt.web.ui",  //$NON-NLS-1$
			"internal/page/images/iteration_plan_default.gif"); //$NON-NLS-1$

	@InitializeInPrototype
	private ImageSource QUICK_PLANNER_ICON_URL = ImageSource.fromBundleImage("com.ibm.team.apt.web.ui",  //$NON-NLS-1$
			"internal/page/images/quick-planner_obj.png"); //$NON-NLS-1$

	@InitializeInPrototype
	private ImageSource PLANNING_DOMAIN_ICON_URL = ImageSource.fromBundleImage("com.ibm.team.apt.web.ui",  //$NON-NLS-1$
			"internal/page/images/planning_domain.gif"); //$NON-NLS-1$


	/**
	 * Incremented at the start of each refreshMenu; async callbacks capture it and insert items
	 * only if it is unchanged, so results from an older rebuild never land in a newer menu.
	 */
	private int fRefreshToken = 0;
	@SuppressWarnings("unused")
	private int fFailureCount = 0;

	/**
	 * Maps each item's final href (after any debug rewrite) to its widget; a duplicate href
	 * replaces the earlier entry. It is null only after destroy, so getSelected must not be called
	 * then.
	 */
	private JSMap<MenuItem> fMenuItems;
	
	/**
	 * Handles that are destroyed together with this menu.
	 */
	private WindowContext.IDestroyableHandle[] fHandles;	

	/**
	 * Set only when a bidi base text direction is configured at postCreate, which is why destroy
	 * checks it for null.
	 */
	private dojo.SubscribeHandle fOnStorageChangeHandle;

	/**
	 * Used only to add ", maximum" to the Recent Plans header when the list length equals it
	 * exactly; this class does not truncate the list.
	 */
	private static final int MAX_RECENTLY_VIEWED_ITEMS = 5;

	/**
	 * Reports the shared RecentlyUsedPlans loaded flag; refreshMenu hands it to Await.condition to
	 * gate the recent and unsaved sections.
	 */
	private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
		public boolean evaluate() {
			return RecentlyUsedPlans.INSTANCE.fLoaded;
		}
	};

	/*
	 * Caching plan types for further reuse.
	 */
	private IUIItem[] fPlanTypes;
	/**
	 * Keeps a second refresh from issuing another plan type request while the first is still
	 * outstanding.
	 */
	private boolean fPlanTypesAreLoading;
	/**
	 * Overwritten by every refresh that finds no cached types, so the single pending callback
	 * removes the newest placeholder and inserts at its position.
	 */
	private int fPlanTypesLoadingMessageIndex;

	@Override
	public void postCreate() {
		// fHandles must exist before the first push below, and loadRecentlyUsed is started before
		// refreshMenu so the Await gate in refreshMenu has something to wait on.
		super.postCreate();
		fHandles = new WindowContext.IDestroyableHandle[0];
		
		WindowContext.DestroyableSubscribeHandle menuChangedHandle = new WindowContext.DestroyableSubscribeHandle();
		menuChangedHandle.subscribeHandle = dojo.subscribe("rtc/plans/page/menu/refresh", this, "refreshMenu");
		JSArrays.push(fHandles, menuChangedHandle);
		
		RecentlyUsedPlans.INSTANCE.loadRecentlyUsed();
		refreshMenu();
		
		if (BidiUtil.getWidgetBaseTextDir() != null) {
			fOnStorageChangeHandle = dojo.subscribe("bidiStorageChanged", this, "refreshMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Releases subscriptions first, so no refresh topic can rebuild the menu while its items
		// are being destroyed.
		for ( int i = 0; i < fHandles.length; i++) {
			fHandles[i].destroy(preserveDom);
		}
		
		if(fOnStorageChangeHandle != null)
		{
			dojo.unsubscribe(fOnStorageChangeHandle);
		}
		
		if ((fMenuItems != null)) {
			for (MenuItem menuItem : fMenuItems.values()) {
				menuItem.destroy(false);
			}
			fMenuItems = null;
		}
		super.destroy(preserveDom);
	}
	
	/**
	 * Returns the first item, in key order, whose href key occurs anywhere in the current URL, or
	 * null if none does. Search keys first lose their "&tq=..." tail, so
	 * "...com.ibm.team.apt.search...&tq=abc" still matches a page whose tq value differs.
	 */
	public MenuItem getSelected(){
		String locationHref = BrowserEnvironment.window.location.href;
		String[] keys = fMenuItems.keys();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			if(key.indexOf("com.ibm.team.apt.search") != -1)
			{
				JSRegExp exp = new JSRegExp("\\&tq=.+");
				key = JSStrings.replace(key, exp, "");
			}
			if(locationHref.indexOf(key) != -1)
			{
				MenuItem item = fMenuItems.get(keys[i]);
				return item;
			}
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private void refreshMenu() {
		// Bumping the token before tearing down invalidates every callback from the previous build
		// that is still in flight.
		fRefreshToken++;

		if ((fMenuItems != null)) {
			for (MenuItem menuItem : fMenuItems.values()) {
				menuItem.destroy(false);
			}
			fMenuItems = null;
		}
		fMenuItems = new JSMap<MenuItem>();

		clear();
		_menu._breakpoints = null;

		// Order here fixes the menu layout; the recent and unsaved sections are appended later by
		// the Await callback, below the Create Plan section.
		addWelcome();
		addQuickPlanSection();
		addQuerySection();
		addPlanCreationSection();

		Await.condition(fgLoadedCondition, "refreshMenu", new Window.IDeferredRunnable() {
			public void run() {
				JSArray<viewHistory.ViewHistoryItemParameters> recentlyUsed = getRecentlyUsedRecords();
				addRecentlyViewedSection(recentlyUsed);
				// Passing true when there are no recent plans lets the unsaved header take the
				// wrapHint that the recent header would otherwise carry.
				addDirtyPlansSection(recentlyUsed.length == 0);
				updateSelected();
			}
		});
	}

	private void addWelcome() {
		MenuItemParameters menuItem = new MenuItemParameters();
		menuItem.label = "Welcome to Plans";
		menuItem.iconClass = Sprites.cssClassName(ITERATION_PLAN_DEFAULT_ICON_URL);
		menuItem.href = PlanningUtil.getPlanWelcomeURI();
		doAddItemsByArgs(menuItem);
	}
	
	private void addDirtyPlansSection(boolean noRecentlyUsedSection) {
		// Captured so the nested store callbacks can tell whether refreshMenu ran again before
		// they returned.
		final int refreshToken = fRefreshToken;
		final IUIItemHandle<IPlanRecord>[] plans = DirtyPlans.INSTANCE.getDirtyPlans();
		final IPlanRecord[] newPlans = DirtyPlans.INSTANCE.getNewPlans();

		if (plans.length == 0 && newPlans.length == 0)
			return;

		MenuItemParameters titleItem = new MenuItemParameters();
		if ( noRecentlyUsedSection ) {
			titleItem.wrapHint = 2;
		}
		// The count covers both saved dirty plans and new unsaved ones; two dirty plus one new
		// reads "(3)".
		addTitle(NLS.bind("<b>Unsaved Plans</b> (${0})", plans.length + newPlans.length), titleItem); //$NON-NLS-1$

		final _Widget loading = addLoading();
		Future<IPlanRecord[], Object> plansLoaded = new Future<IPlanRecord[], Object>();
		// Two-step resolution: load the dirty plan records, then load their iterations in the same
		// order, so iterations[i] is the iteration of items[i].
		plansLoaded.setCallback(new IFuture.IResultCallback<IPlanRecord[]>() {
			public void call(final IPlanRecord[] items) {
				JSArray<IUIItemHandle<IIteration>> iterations = new JSArray<IUIItemHandle<IIteration>>();
				for (int i = 0; i < items.length; i++) {
					iterations.push(items[i].getIteration());
				}
				PlanningClient2.getInstance().getItemStore().withItems(iterations.toArray(), Future.newInstance(new IFuture.IResultCallback<IIteration[]>() {
					public void call(IIteration[] iterations) {
						// When current, removes the loading placeholder and inserts at its index
						// the saved dirty plans and then the new plans, the latter with an empty
						// iteration label.
						if (refreshToken == fRefreshToken) {
							int index = getMenuItemIndex(loading);
							remove(index);
							for (int i = 0; i < items.length; i++) {
								addDirtyPlanToMenu(items[i], iterations[i].getLabel(), index);
								index++;
							}
							for (int i = 0; i < newPlans.length; i++) {
								addDirtyPlanToMenu(newPlans[i], "", index);
								index++;
							}
						}
					}
				}, null, null), new Flag[0]);
			}
		});

		PlanningClient2.getInstance().getItemStore().withItems(plans, plansLoaded, new Flag[0]);
	}
	
	/**
	 * When the plan has no icon of its own but has a plan type, the type is fetched and its icon
	 * is used; the item is then added from that callback, not immediately.
	 */
	public void addDirtyPlanToMenu(final IPlanRecord plan, final String iterationLabel, final int index) {
		String iconUri = plan.getIconUri();
		if(iconUri == null && plan.getPlanType() != null) {
			PlanningClient2.getInstance().getItemStore().withItem(plan.getPlanType(), Future.newInstance(new IFuture.IResultCallback<IPlanType>() {
				public void call(IPlanType result) {
					addPlanToMenu(plan, iterationLabel, result.getIconUri(), index);
				}
			}, null, null), new Flag[0]);
		} else {
			addPlanToMenu(plan, iterationLabel, iconUri, index);
		}
	}
	
	public void addPlanToMenu(final IPlanRecord plan, String iterationLabel, String iconUri, final int index) {
		MenuItemParameters menuItem = new MenuItemParameters();
		// Prefers the name the user has edited but not saved over the stored label.
		String planName = DirtyPlans.INSTANCE.getDirtyEditedPlanNames().get(plan.getItemId());
		if (planName == null) {
			planName = plan.getLabel();
		}
		
		// for a right-to-left base text directionality, apply an explicit BIDI mark to each segment
		String textDir = BidiUtil.getWidgetBaseTextDir();
		String separator = ""; //$NON-NLS-1$
		
		// For any real direction other than "none", each segment gets an explicit direction mark
		// and a separator, so the name and the bracketed iteration render in the right order.
		if ((textDir != null) && !textDir.equals("none")) //$NON-NLS-1$
		{
			planName = BidiUtil.setSegmentBaseTextDir(planName, textDir, null);
			iterationLabel = BidiUtil.setSegmentBaseTextDir(iterationLabel, textDir, null);
			separator = BidiUtil.getSegmentSeparator();
		}				
		// Both parts are HTML-escaped inside the j-dirty span; a plan "Sprint A" in iteration "It
		// 1" shows as "* Sprint A [It 1]".
		menuItem.label = NLS.bind("<span class=\"j-dirty\">* ${0} [${1}]</span>",
				Html.escape(planName)+separator, separator + Html.escape(iterationLabel)+separator);
		
		menuItem.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(iconUri));
		// A plan never saved has no view page, so it links to the create page with its id as a
		// parameter.
		if (plan.isNew()) {
			JSMap<String> params = new JSMap<String>();
			params.put("id", plan.getItemId());
			menuItem.href = PlanningUtil.getPlanCreateURI(params);
		} else {
			menuItem.href = PlanningUtil.getPlanViewURI(plan.getItemId(), null);
		}
		doAddItemsByArgs(menuItem, index);		
	}

	@Overload
	private void doAddItemsByArgs(MenuItemParameters args) {
		// Supplies JSConstants.VOID as the index, giving addItemByArgs no position instead of a
		// numeric one.
		doAddItemsByArgs(args, (Integer) JSConstants.VOID);
	}
	
	private void doAddItemsByArgs(MenuItemParameters args, int index) {
		// In debug mode the regex, having no global flag, rewrites only the first "#":
		// ".../web#action=x" becomes ".../web?debug=true#action=x". The rewritten href is also the
		// fMenuItems key.
		if (PlanningUtil.isDebugMode()) {
			args.href = JSStrings.replace(args.href, new JSRegExp("\\#"), "?debug=true#");			
		}
		
		MenuItem menuItem = (MenuItem) addItemByArgs(args, index);
		// Suppresses the click's default action and publishes the plan-opened topic.
		menuItem.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				event.preventDefault();
				dojo.publish("rtc/plans/page/menu/plan/opened");
			}
		};
		fMenuItems.put(args.href, menuItem);

	}
	
	/**
	 * Returns recent-history entries that carry plan data and whose plan is not dirty, in history
	 * order; dirty plans are left to the Unsaved Plans section. The map lets each filtered handle
	 * be turned back into its history entry by handle value.
	 */
	private JSArray<viewHistory.ViewHistoryItemParameters> getRecentlyUsedRecords() {
		dojo.Selector<IUIItemHandle<IPlanRecord>> filter = new dojo.Selector<IUIItemHandle<IPlanRecord>>() {
			public boolean select(IUIItemHandle<IPlanRecord> element, int index, IUIItemHandle<IPlanRecord>[] array) {
				return !DirtyPlans.INSTANCE.isDirty(element);
			}
		};
		
		JSMap<viewHistory.ViewHistoryItemParameters> recentlyUsed = new JSMap<viewHistory.ViewHistoryItemParameters>();
		JSArray<UIItemHandle<IPlanRecord>> planHandles = new JSArray<UIItemHandle<IPlanRecord>>();
		for (viewHistory.ViewHistoryItemParameters item : RecentlyUsedPlans.INSTANCE.getRecentlyUsed().toArray()) {
			if (item.data != null) {
				@SuppressWarnings("unchecked")
				UIItemHandle<IPlanRecord> plan = (UIItemHandle<IPlanRecord>) UIItemHandle.<IPlanRecord> fromHandle(item.data);
				planHandles.push(plan);
				recentlyUsed.put(plan.getHandleValue(), item);
			}
		}

		IUIItemHandle<IPlanRecord>[] filteredPlans = dojo.filter(planHandles.toArray(), filter);
		JSArray<viewHistory.ViewHistoryItemParameters> filteredList = new JSArray<viewHistory.ViewHistoryItemParameters>();
		for (IUIItemHandle<IPlanRecord> plan : filteredPlans) {
			if (recentlyUsed.get(plan.getHandleValue()) != null) {
				filteredList.push(recentlyUsed.get(plan.getHandleValue()));
			}
		}

		return filteredList;
	}

	/**
	 * Draws nothing when the list is empty. Otherwise it adds a header and then puts the entries
	 * where the loading placeholder was, in list order.
	 */
	private void addRecentlyViewedSection(JSArray<viewHistory.ViewHistoryItemParameters> recentlyUsed) {
		if (recentlyUsed.length > 0) {
			MenuItemParameters titleItem = new MenuItemParameters();
			titleItem.wrapHint = 2;
			String message = "<b>Recent Plans</b> (${0})";
			if ( recentlyUsed.length == MAX_RECENTLY_VIEWED_ITEMS ) {
				message = "<b>Recent Plans</b> (${0}, maximum)";
			}
			addTitle(NLS.bind(message, recentlyUsed.length), titleItem);
			
			int refreshToken = fRefreshToken;
			_Widget loading = addLoading();
			if (refreshToken == fRefreshToken) {
				int index = getMenuItemIndex(loading);
				remove(index);
			
				for (int i=0; i<recentlyUsed.length; ++i) {
					MenuItemParameters menuItem = new MenuItemParameters();
					// With a bidi direction configured, the stored label is split and marked by
					// bidiUpdateLabel; otherwise it is shown unchanged.
					menuItem.label = BidiUtil.getWidgetBaseTextDir() == null ? recentlyUsed.get(i).label  : bidiUpdateLabel(recentlyUsed.get(i).label);
					menuItem.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(recentlyUsed.get(i).iconUri));
					menuItem.href = recentlyUsed.get(i).uri;
					doAddItemsByArgs(menuItem, index++);
				}
			}
		}
	}
	
	
	// apply an explicit BIDI mark to each segment for a right-to-left base text directionality	
	private String bidiUpdateLabel(String text) {
		// Splits the shared label template into the text between the placeholders, a span opening
		// plus "[", and the trailing "]</span>". It then finds the last of each in the label and
		// marks the plan name and iteration segments separately. Example: "Plan X <span ...>[It
		// 1]</span>" yields the segments "Plan X" and "It 1". The label must have been built from
		// this same template.
		String result = ""; //$NON-NLS-1$
		String dir = BidiUtil.getWidgetBaseTextDir();
		String template = "${0} <span class=\"com-ibm-team-apt-menu-iterationDecoration\">[${1}]</span>"; //$NON-NLS-1$
		int pos1 = template.indexOf("${0}"); //$NON-NLS-1$
		int pos2 = template.indexOf("${1}"); //$NON-NLS-1$
		String substr1 = template.substring(pos1+4, pos2);
		String substr2 = template.substring(pos2+4);
		pos2 = text.lastIndexOf(substr2);
		pos1 = text.substring(0, pos2).lastIndexOf(substr1);
		int pos3 = pos1 + substr1.length();
		result = BidiUtil.setSegmentBaseTextDir(text.substring(0, pos1), dir, null) + BidiUtil.getSegmentSeparator() + substr1 +
			BidiUtil.getSegmentSeparator() + BidiUtil.setSegmentBaseTextDir(text.substring(pos3, pos2), dir, null) +
			BidiUtil.getSegmentSeparator() + substr2;
		return result;
	}
	
	/**
	 * Adds one Browse entry per PredefinedQueries value, all with the planning domain icon,
	 * linking to its search URI.
	 */
	private void addQuerySection() {
		MenuItemParameters titleItem = new MenuItemParameters();
		addTitle("Browse", titleItem);

		for (PredefinedQueries predefQuery : PredefinedQueries.values()) {
			QueryDescriptor queryDescriptor = QueryDescriptor.newPredefinedQuery(predefQuery, null, null);
			MenuItemParameters menuItem = new MenuItemParameters();
			menuItem.label = queryDescriptor.getLabel();
			menuItem.iconClass = Sprites.cssClassName(PLANNING_DOMAIN_ICON_URL);
			menuItem.href = PlanningUtil.getSearchURI(queryDescriptor, true);
			doAddItemsByArgs(menuItem);
		}
	}
	
	private void addQuickPlanSection() {
		// the quick planner entry is offered on non-IE browsers and IE 10 or later
		if (!dojo.isIE() || dojo.isIE > 9) {
			MenuItemParameters quickPlanMenuItem = new MenuItemParameters();
			quickPlanMenuItem.label = "Quick Planner";
			quickPlanMenuItem.iconClass = Sprites.cssClassName(QUICK_PLANNER_ICON_URL);
			quickPlanMenuItem.href = QuickPlannerUtil.getUrl();
			doAddItemsByArgs(quickPlanMenuItem);
		}
	}
	
	/**
	 * Skips archived plan types. An index of -1 appends each entry; any other index inserts the
	 * entries one after another starting there, filling the loading placeholder's slot.
	 */
	private void doAddPlanCreationSection(int index) {
		for (IUIItem item : fPlanTypes) {
			if (!item.isArchived()) {
				MenuItemParameters menuItem = new MenuItemParameters();
				menuItem.label = item.getLabel();
				menuItem.iconClass = Sprites.cssClassName(ImageSource.fromIconUri(item.getIconUri()));
				PlanCreationData data = new PlanCreationData();
				data.planTypeHandle = UIItemHandle.itemHandleFor(item).getHandleValue();
				menuItem.href = PlanningUtil.getPlanCreateURI(data);
				if (index != -1) {
					doAddItemsByArgs(menuItem, index++);
				} else {
					doAddItemsByArgs(menuItem);
				}
			}
		}
	}
	
	/**
	 * Plan types are cached after the first successful load, so later refreshes build this section
	 * synchronously.
	 */
	private void addPlanCreationSection() {
		MenuItemParameters titleItem = new MenuItemParameters();
		addTitle("Create Plan", titleItem);
		
		if (fPlanTypes == null) {
			// Adds a placeholder on every uncached refresh, even when a request is already
			// pending, and records its index.
			fPlanTypesLoadingMessageIndex = getMenuItemIndex(addLoading());
			if (!fPlanTypesAreLoading) {
				fPlanTypesAreLoading = true;
				Future<IPlanType[], Object> onItems = new Future<IPlanType[], Object>();
				// On failure the placeholder is removed and the error logged; no Create Plan
				// entries appear.
				onItems.setErrCallback(new IFuture.IResultCallback<Object>() {
					public void call(Object result) {
						remove(fPlanTypesLoadingMessageIndex);
						Console.log(result);
					}
				});
				onItems.setCallback(new IFuture.IResultCallback<IPlanType[]>() {
					public void call(IPlanType[] result) {
						fPlanTypes = result;
						remove(fPlanTypesLoadingMessageIndex);
						doAddPlanCreationSection(fPlanTypesLoadingMessageIndex);
					}
				});
				IUIItemHandle<IProjectArea> projectArea = UIItemHandle.itemHandleFrom(ItemType.ProjectArea, ((ProjectAreaContext) context.get()).itemId);
				IUIItemHandle[] handles = JSArrays.create();
				// Requests the collection of plan type descriptors for the current project area,
				// identified by combining the area's item id with the PlanTypeDesc ordinal.
				JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.ItemCollection, CombinedIdentifier.of(projectArea.getItemId(), ItemType.PlanTypeDesc.ordinal())));
				PlanningClient2.getInstance().getItemStore().withItemCollections(handles, onItems);
			}
		} else {
			doAddPlanCreationSection(-1);
		}
	}

	/**
	 * Inlined as the underlying menu's _getIndexOfChild, giving the widget's position, which the
	 * loading-placeholder swaps use as their insertion index.
	 */
	@SuppressWarnings({ "unused", "restriction" })
	@Inline("this._menu._getIndexOfChild(${menuItem})")
	private native int getMenuItemIndex(_Widget menuItem);
}
