/*
 * Shows a resolved personal plan's items in a canvas-based outline viewer for a dashboard section.
 * It adds quick-query filtering and colorizing, sort and group-by-color menus, a details or news
 * slideout, and a selection bridge that speaks in work item handles. onInit derives the group
 * mode, settings proxy, sorter, view model and action group, then registers quick-query
 * participants and colorizers with the personal plan service. createContent relies on those fields
 * to build the information bar, canvas, viewer, context menu, slideout and tooltips.
 * onInputChanged feeds each new plan to the view model, and onDispose undoes the registrations
 * made in onInit.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.PlanOpenListener;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelContentProvider;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeConfiguration;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizerEvent;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.IColorizerConfigListener;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.IQuickQueryEntryFinder;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryBar;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryColorizer;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryEntryFilter;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.QuickQueryEntryFinder;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.SortMode;
import com.ibm.team.apt.internal.ide.ui.quickquery.QuickQueryParser;
import com.ibm.team.apt.internal.ide.ui.widgets.InformationBar;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IGObject;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineColumn;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.feed.core.NewsContextProvider;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.INavigatorContent;
import com.ibm.team.jface.tooltip.NavigatorContentAdapter;
import com.ibm.team.jface.tooltip.SlideoutSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;

public abstract class AbstractPlanItemViewerSection extends AbstractPlanSection implements IAdaptable {

	/**
	 * Memento keys for the chosen sort mode key and the group-by-color flag; onInit reads them and
	 * saveState writes them.
	 */
	private static final String SORT_MODE_KEY = "sortMode"; //$NON-NLS-1$
	private static final String GROUP_BY_COLOR_KEY = "groupByColor"; //$NON-NLS-1$

	/**
	 * One colorizer per colorize configuration known to the personal plan service, kept in step by
	 * fColorizerListener; removeColorizer drops entries.
	 */
	private Map<ColorizeConfiguration, QuickQueryColorizer> fColorizers = new HashMap<ColorizeConfiguration, QuickQueryColorizer>();
	/**
	 * When true, the sorter gets a ColorTagComparer as its tag comparator; restored from the
	 * memento and toggled by the check item in createTeaser.
	 */
	private boolean fGroupByColor;

	private MyWorkCanvas fCanvas;
	private MyWorkViewer fViewer;
	private MyWorkViewModel fViewModel;
	
	/**
	 * Message, type and link listener are cached so that a message set before createContent builds
	 * the information bar can be replayed onto it.
	 */
	private String fCurrentMessage;
	private int fCurrentMessageType;
	private InformationBar.IInformationBarListener fCurrentInformationBarLinkHandler;
	private InformationBar fInformationBar;
	
	private GroupByDescription fGroupMode;
	private IMyWorkSettings fSettings;
	/**
	 * Key of the sort mode last chosen or restored; null means getSortMode falls back to the group
	 * mode's default.
	 */
	private String fLastSortMode;
	
	/**
	 * The filter narrows entries and refreshes header counts, the colorizer serves the typed
	 * colorize expression, and the finder steps between matches; all are created in onInit.
	 */
	private QuickQueryEntryFilter fQuickQueryFilter;
	private QuickQueryColorizer fQuickQueryColorizer;
	private QuickQueryEntryFinder fQuickQueryEntryFinder;
	
	private PartialViewerSorter fViewerSorter;
	private PlanModelTransformer fPlanModelTransformer;
	private MyWorkActionGroup fActionGroup;
	
	/**
	 * Mirrors added, removed and changed colorize configurations into fColorizers; registered at
	 * the end of onInit and removed first in onDispose.
	 */
	private IColorizerConfigListener fColorizerListener = new IColorizerConfigListener() {
		public void configChanged(ColorizerEvent event) {
			ColorizeConfiguration config = event.getConfig();
			switch (event.getEventType()) {
			case Added:
				addColorizer(config);
				break;
			case Removed:
				removeColorizer(config);
				break;
			case Changed:
				updateColorizer(config);
				break;
			}
		}
	};
	
	/**
	 * Requested slideout content; None means closed. Read by the slideout's content conversion and
	 * by the key interceptor.
	 */
	private static enum SlideoutMode { None, Details, News };
	private SlideoutSupport fSlideout;
	private SlideoutMode fSlideoutMode = SlideoutMode.None;
	
	/**
	 * Set by hookSlideoutSupport; onDispose removes it from the canvas only when it was set.
	 */
	private MyWorkCanvas.InterceptingKeyListener fNavigationInterceptionListener;
	/**
	 * Created eagerly so onInit can bind it to the view model's selection provider and
	 * createContent can register it with the section site.
	 */
	private WorkItemSelectionProvider fWorkItemSelectionProvider = new WorkItemSelectionProvider();

	public AbstractPlanItemViewerSection(String contextId) {
		super(contextId);
	}
	
	/**
	 * Allows access to the quick query entry finder that allows moving from
	 * matched entry to matched entry in the currently active view.
	 * 
	 * @return	The entry finder.
	 */
	public IQuickQueryEntryFinder getEntryFinder() {
		return fQuickQueryEntryFinder;
	}

	/**
	 * Opens the details slideout.
	 * 
	 * @param showDetails true to show the slideout
	 */
	public void showDetails(boolean showDetails) {
		// Passing false sets the mode to None, which closes whichever slideout is open, news
		// included.
		updateSlideout(showDetails ? SlideoutMode.Details : SlideoutMode.None);
	}
	
	/**
	 * Returns whether the details slideout is currently visible.
	 * 
	 * @return <code>true</code> if the details slideout is currently visible, <code>false</code> otherwise
	 */
	public boolean isShowDetails() {
		if (fSlideoutMode == SlideoutMode.Details) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the news slideout.
	 * 
	 * @param showRecentNews true to show the slideout
	 */
	public void showRecentNews(boolean showRecentNews) {
		// Passing false also closes a details slideout, because the mode becomes None either way.
		updateSlideout(showRecentNews ? SlideoutMode.News : SlideoutMode.None);
	}
	
	/**
	 * Returns whether the news slideout is currenlty visible.
	 * 
	 * @return <code>true</code> if the recent news slideout is currently visible, <code>false</code> otherwise
	 */
	public boolean isShowRecentNews() {
		if (fSlideoutMode == SlideoutMode.News) {
			return true;
		}
		
		return false;
	}

	protected IMyWorkSettings getSettings() {
		return fSettings;
	}
	
	protected GroupByDescription getGroupMode() {
		return fGroupMode;
	}
	
	public MyWorkViewModel getViewModel() {
		return fViewModel;
	}
	
	protected MyWorkCanvas getCanvas() {
		return fCanvas;
	}

	protected MyWorkViewer getViewer() {
		return fViewer;
	}
	
	protected PlanModelTransformer getPlanModelTransformer() {
		return fPlanModelTransformer;
	}
	
	/**
	 * The transformer is stored even when no view model exists yet; onInit applies the stored one
	 * when it creates the model, so this may be called before or after onInit.
	 */
	protected void setPlanModeTransformer(PlanModelTransformer transformer) {
		// Remember the given transformer
		fPlanModelTransformer = transformer;
		
		// Apply the transformer to the view model
		if (fViewModel != null) {
			fViewModel.setModelTransformer(fPlanModelTransformer);
		}
	}
	
	/**
	 * Returns whether one or more filters are currently active on the section.
	 * This is a convenience method for section implementations to introspect.
	 * 
	 * @return	True if a filter is active, false otherwise.
	 */
	protected boolean isQuickFilterActive() {
		// Needs onInit to have run, since the filter is null before then.
		return fQuickQueryFilter.isInstalled();
	}
	
	protected abstract GroupByDescription createGroupByDescription();
	
	/**
	 * Only one link listener is attached at a time. The previous one is detached before the new
	 * one is added, so repeated calls don't stack listeners. When the bar doesn't exist yet, the
	 * values are only cached for createContent.
	 */
	protected void setInformationMessage(String message, int type, InformationBar.IInformationBarListener linkListener) {
		if (fCurrentInformationBarLinkHandler != null) {
			if (fInformationBar != null) {
				fInformationBar.removeLinkListener(fCurrentInformationBarLinkHandler);
			}
			fCurrentInformationBarLinkHandler = null;
		}
		if (linkListener != null) {
			fCurrentInformationBarLinkHandler = linkListener;
			if (fInformationBar != null) {
				fInformationBar.addLinkListener(linkListener);
			}
		}
		fCurrentMessage = message;
		fCurrentMessageType = type;
		if (fInformationBar != null) {
			fInformationBar.setMessage(message, type);
		}
	}
	
	/**
	 * Detaches the current link listener and resets the cached message and type to null and 0, so
	 * createContent replays nothing.
	 */
	protected void clearInformationMessage() {
		if (fCurrentInformationBarLinkHandler != null) {
			if (fInformationBar != null) {
				fInformationBar.removeLinkListener(fCurrentInformationBarLinkHandler);
			}
			fCurrentInformationBarLinkHandler = null;
		}
		fCurrentMessage = null;
		fCurrentMessageType = 0;
		if (fInformationBar != null) {
			fInformationBar.setMessage(null, 0);
		}
	}

	protected abstract void onInitializePlan();
	
	/**
	 * Each call builds a new factory; createContent calls it once for the viewer.
	 */
	protected GadgetFactory getGadgetFactory() {
		return new MyWorkGadgetFactory(getSectionSite().getViewSite());
	}
	
	/**
	 * Can be overridden to perform additional counting and state calculation, as the
	 * new model is being rebuilt by the quick filter hook. This will be called at the
	 * end of the rebuild event.
	 */
	protected void doSetPostFilterState() {
		// NOOP by default.
	}
	
	/**
	 * TimeSpansMode comes from the settings proxy, so this needs onInit to have run. Every other
	 * type is resolved through the platform adapter manager.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (TimeSpansMode.class.equals(adapter)) {
			return getSettings().getTimeSpansMode();
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	@Override
	public Action getAction(String id) {
		// fActionGroup is null before onInit and after onDispose.
		return fActionGroup.getAction(id);
	}
	
	@Override
	protected void onInit(IMemento memento) {
		if (memento != null) {
			fLastSortMode = memento.getString(SORT_MODE_KEY);
			// Boolean.valueOf yields true only for "true" ignoring case; a missing key gives null
			// and so false.
			fGroupByColor = Boolean.valueOf(memento.getString(GROUP_BY_COLOR_KEY));
		}
		fGroupMode = createGroupByDescription();
		fSettings = new MyWorkSettingsProxy(getPersonalPlanService().getSettings(), fGroupMode);
		setPlanModeTransformer(fGroupMode.createModelTransformer(this));
		
		fViewerSorter = fGroupMode.createSorter();
		fViewerSorter.setItemComparator(getSortMode().getComparator());
		// A null tag comparator means items are not grouped by color.
		fViewerSorter.setTagComparator(fGroupByColor ? new ColorTagComparer() : null);
		
		getPersonalPlanService().registerPlanViewer(this);
		
		fViewModel = new MyWorkViewModel(fSettings);
		fViewModel.setModelTransformer(fPlanModelTransformer);
		fViewModel.setSorter(fViewerSorter);
		fActionGroup = new MyWorkActionGroup(getSectionSite().getViewSite(), getViewModel(), this);
		
		// The reverse call in onDispose detaches the provider from the same view model selection
		// provider.
		fWorkItemSelectionProvider.sourceChanged(null, fViewModel.getSelectionProvider());
		
		/*
		 * Create the quick query hook to our context and register it. This instance will be installed/uninstalled if the user
		 * types a filter expression.
		 */
		QuickQueryBar quickQueryBar = getPersonalPlanService().getQuickQueryBar();
		fQuickQueryEntryFinder = new QuickQueryEntryFinder(fViewModel);
		fQuickQueryEntryFinder.setEnabled(true);
		// After each filter rebuild, the header counts are refreshed first and then the subclass
		// hook runs.
		fQuickQueryFilter = new QuickQueryEntryFilter(fViewModel) {
			@Override
			protected void updateFilterCounts() {
				updateSectionHeader();
				doSetPostFilterState();
			}
		};
		quickQueryBar.registerParticipant(fQuickQueryFilter);
		
		/*
		 * Create the quick query colorize registry, and register it. This participant will be installed/uninstalled if the user
		 * types in a colorize expression.
		 */
		fQuickQueryColorizer = new QuickQueryColorizer(fViewModel);
		// The typed-expression colorizer gets a fixed priority of -1 and yellow, while configured
		// colorizers take both from their configuration in updateColorizer.
		fQuickQueryColorizer.setPriority(-1);
		fQuickQueryColorizer.setLabel(Messages.AbstractPlanItemViewerSection_LABEL_QUICK_COLORIZE);
		fQuickQueryColorizer.setEnabled(true);
		fQuickQueryColorizer.setColor(new RGB(255, 255, 0));
		quickQueryBar.registerParticipant(fQuickQueryColorizer);
		
		/*
		 * Initialize the beginning set of colorizers.
		 */
		List<ColorizeConfiguration> colorizeConfigurations = getPersonalPlanService().getColorizeConfigurations();
		// Existing configurations are added before the listener is registered, so later events
		// only describe changes.
		for (ColorizeConfiguration configuration : colorizeConfigurations) {
			addColorizer(configuration);
		}
		getPersonalPlanService().addColorizeConfigListener(fColorizerListener);
	}
	
	@Override
	protected void onInputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
		
		if (newInput != null) {
			initializeView();
		}
		else if (oldInput != null && !isDisposed()) {
			fViewModel.setInput(null);
		}
		
		if (fActionGroup != null) {
			fActionGroup.inputChanged(oldInput, newInput);
		}
		
		updateSectionHeader();
	}
	
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		
		memento.putString(SORT_MODE_KEY, fLastSortMode);
		memento.putString(GROUP_BY_COLOR_KEY, Boolean.toString(fGroupByColor));
	}
	
	@Override
	protected void onDispose() {
		fWorkItemSelectionProvider.sourceChanged(fViewModel.getSelectionProvider(), null);
		
		getPersonalPlanService().removeColorizeConfigListener(fColorizerListener);
		for (ColorizeConfiguration configuration : new ArrayList<ColorizeConfiguration>(fColorizers.keySet())) {
			removeColorizer(configuration);
		}
		
		getPersonalPlanService().unregisterPlanViewer(this);
		QuickQueryBar quickQueryBar = getPersonalPlanService().getQuickQueryBar();
		
		quickQueryBar.unregisterParticipant(fQuickQueryFilter);
		quickQueryBar.unregisterParticipant(fQuickQueryColorizer);
		
		if (fSlideout != null) {
			fSlideout.dispose();
			fSlideout = null;
		}
		
		if (fNavigationInterceptionListener != null) {
			fCanvas.removeInterceptingKeyListener(fNavigationInterceptionListener);
		}
		
		if (fViewer != null) {
			fViewer.dispose();
			fViewer = null;
		}
		
		if (fActionGroup != null) {
			fActionGroup.dispose();
			fActionGroup = null;
		}
	}
	
	public void createContent(Composite parent) {
		// Zero margins and spacing: the information bar sits on top and the canvas below takes the
		// remaining space.
		GridLayoutFactory.swtDefaults().margins(0, 0).spacing(0, 0).applyTo(parent);
		
		fInformationBar = new InformationBar(parent, SWT.BORDER);
		fInformationBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Replays a message and link listener that were set before the bar existed.
		if (fCurrentMessage != null) {
			fInformationBar.setMessage(fCurrentMessage, fCurrentMessageType);
		}
		if (fCurrentInformationBarLinkHandler != null) {
			fInformationBar.addLinkListener(fCurrentInformationBarLinkHandler);
		}
		
		fCanvas = new MyWorkCanvas(parent, SWT.NONE, fSettings);
		// Three columns: the marker column is as wide as the resources say, the summary column is
		// a fixed 4 pixels, and the id column is sized below.
		OutlineColumn c = new OutlineColumn(fCanvas, "xxx.internal.problem.marker"); //$NON-NLS-1$
		MyWorkResources resources = fCanvas.getTimelineResources();
		c.setWidth(resources.getMarkerColumnWidth());

		c = new OutlineColumn(fCanvas, "xxx.internal.problem.summary"); //$NON-NLS-1$
		c.setWidth(4);
		
		// numberWidth becomes the widest single digit 0 to 9 in the normal font; for example,
		// digits up to 7 pixels wide give an id column of 14 pixels. The GC holds a native
		// resource, so it is disposed in finally.
		int numberWidth = 0;
		Font normalFont = resources.getTextFonts().getNormalFont();
		GC gc = new GC(normalFont.getDevice());
		try {
			gc.setFont(normalFont);
			for (int i = 0; i < 10; i++) {
				numberWidth = Math.max(numberWidth, gc.textExtent(Integer.toString(i)).x);
			}
		} finally {
			gc.dispose();
		}
		c = new OutlineColumn(fCanvas, "xxx.internal.problem.id"); //$NON-NLS-1$
		c.setWidth(numberWidth * 2);
				
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fCanvas);
		
		// The viewer shares the personal plan service's selection mediator and site.
		fViewer = new MyWorkViewer(getGadgetFactory(), fCanvas, getPersonalPlanService().getSelectionMediator(), getPersonalPlanService().getSite());

		fViewer.setContentProvider(new OutlineModelContentProvider());
		fViewer.setComparator(new OutlineModelViewerSorter());
		fViewer.addOpenListener(new PlanOpenListener(getSectionSite().getViewSite().getPage()));

		// Hook selection events
		getSectionSite().addSelectionProvider(fWorkItemSelectionProvider);

		// The view model gets its viewer only now, after the canvas and viewer exist. The context
		// menu and slideout need both, so they are hooked after this.
		fViewModel.setViewer(fViewer);
		hookContextMenu();
		hookSlideoutSupport(getSectionSite());
		// Tooltips resolve the object under the pointer. A plan item yields its work item handle
		// only when drawn as a GLink, and markers pass through as they are. Bounds are converted
		// to viewport coordinates, with an empty rectangle when nothing is under the pointer.
		new TooltipSupport(fCanvas, true, false) {
			@Override
			public Object getElement(Control control, int x, int y) {
				IGObject graphicalObject = fCanvas.getGObjectUnder(x, y);
				if (graphicalObject == null)
					return null;

				Object element = graphicalObject.getElement();

				// source objects are GLinks
				if (element instanceof PlanItem && graphicalObject instanceof GLink)
					return ((PlanItem) element).getWorkItemHandle();
				else if (element instanceof IMarker)
					return element;

				return null;
			}

			@Override
			public Rectangle getElementBounds(Control control, int x, int y) {
				IGObject graphicalObject = fCanvas.getGObjectUnder(x, y);
				if (graphicalObject != null)
					return Rectangles.create(fCanvas.getTransformation().toViewPort(graphicalObject.getBounds()));
				else
					return new Rectangle(0, 0, 0, 0);
			}
		};
	}
	
	@Override
	public void createTeaser(Composite parent) {
		super.createTeaser(parent);
		
		final Menu sectionMenu = getSectionSite().getSectionMenu();
		SortMode currentSortMode = getSortMode();
		List<SortMode> sortModes = fGroupMode.getSortModes();
		if (sortModes.size() > 0) {
			MenuItem sortMenuItem = new MenuItem(sectionMenu, SWT.CASCADE);
			sortMenuItem.setText(getSortMenuLabel());
			Menu sortMenu = new Menu(sortMenuItem);
			sortMenuItem.setMenu(sortMenu);
			for (final SortMode sortMode : sortModes) {
				MenuItem showFilterMenu = new MenuItem(sortMenu,  SWT.RADIO);
				showFilterMenu.setSelection(sortMode.equals(currentSortMode));
				showFilterMenu.setText(sortMode.getLabel());
				showFilterMenu.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						fLastSortMode = sortMode.getKey();
						fViewerSorter.setItemComparator(sortMode.getComparator());
						fViewModel.refreshSortOrder();
					}
				});
			}
		}
		if (hasGroupByColorMenuItem()) {
			// Hidden when a subclass overrides hasGroupByColorMenuItem to return false; toggling
			// swaps the tag comparator and re-sorts.
			final MenuItem groupByColorMenuItem = new MenuItem(sectionMenu, SWT.CHECK);
			groupByColorMenuItem.setText(Messages.AbstractPlanItemViewerSection_LABEL_GROUP_BY_COLOR);
			groupByColorMenuItem.setSelection(fGroupByColor);
			groupByColorMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fGroupByColor = groupByColorMenuItem.getSelection();
					fViewerSorter.setTagComparator(fGroupByColor ? new ColorTagComparer() : null);
					fViewModel.refreshSortOrder();
				}
			});
		}
	}

	protected boolean hasGroupByColorMenuItem() {
		return true;
	}

	protected String getSortMenuLabel() {
		return Messages.AbstractPlanItemViewerSection_LABEL_SORT_BY; 
	}

	/**
	 * Used for the initial comparator and the menu's radio state. With no stored key, or when the
	 * key lookup gives null, the group mode's default applies, as after a first start with no
	 * memento.
	 */
	protected SortMode getSortMode() {
		SortMode result = null;
		if (fLastSortMode != null) {
			result = SortMode.getSortMode(fLastSortMode);
		}
		if (result == null) {
			result = fGroupMode.getDefaultSortMode();
		}
		return result;
	}

	public void setFocus() {
		if (fCanvas != null && !fCanvas.isDisposed()) {
			fCanvas.setFocus();
		}
	}
	
	/**
	 * Bridges the view model's entry selection to work item handles outward, and handles back to
	 * plan elements inward. The converted selection is cached until the next selection change or
	 * setSelection.
	 */
	private class WorkItemSelectionProvider implements ISelectionProvider, ISelectionChangedListener {
		
		private IStructuredSelection fCachedSelection = null;
		private final ListenerList fSelectionListeners = new ListenerList();
		
		/**
		 * Moves this listener from the old source to the new one; either may be null, as in onInit
		 * and onDispose.
		 */
		public void sourceChanged(ISelectionProvider oldProvider, ISelectionProvider newProvider) {
			if (oldProvider != null) {
				oldProvider.removeSelectionChangedListener(this);
			}
			
			if (newProvider != null) {
				newProvider.addSelectionChangedListener(this);
			}
		}
		
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fSelectionListeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fSelectionListeners.remove(listener);
		}

		public ISelection getSelection() {
			
			if (fCachedSelection == null) {
				fCachedSelection = getWorkItemSelection();
			}
			
			return fCachedSelection;
		}
		
		/**
		 * Non-structured selections only clear the cache. Of a structured selection, only work
		 * item handles with a plan item in the current plan are selected; all other objects are
		 * dropped.
		 */
		public void setSelection(ISelection selection) {
			
			if (fViewModel == null) return;
			
			fCachedSelection = null;
			
			if (selection instanceof IStructuredSelection) {
				
				ResolvedPersonalPlan plan = getPlan();
				
				Object[] selectedObjects = ((IStructuredSelection) selection).toArray();
				List<PlanElement> toSelect = new ArrayList<PlanElement>();
				for (int i = 0, length = selectedObjects.length; i < length; i++) {
					Object selectedObject = selectedObjects[i];
					if (selectedObject instanceof IWorkItemHandle) {
						PlanElement planItem = plan.getPlanItem((IWorkItemHandle) selectedObject);
						if (planItem != null) {
							toSelect.add(planItem);
						}
					}
				}
				
				fViewModel.setSelectedElements(toSelect);
			}
		}
		
		/**
		 * Conversion is skipped when nobody listens. Each listener runs inside SafeRunnable, and
		 * its exception is logged, so one failing listener doesn't stop the rest.
		 */
		public void selectionChanged(final SelectionChangedEvent viewerEvent) {
			
			fCachedSelection = null;
			
			final Object[] listeners = fSelectionListeners.getListeners();
			if (listeners.length > 0) {
				IStructuredSelection newSelection = getWorkItemSelection();
				final SelectionChangedEvent modelEvent = new SelectionChangedEvent(this, newSelection);
				for (int i = 0, length = listeners.length; i < length; i++) {
					final Object listener = listeners[i];
					SafeRunnable.run(new ISafeRunnable() {
						public void run() throws Exception {
							((ISelectionChangedListener) listener).selectionChanged(modelEvent);
						}
						
						public void handleException(Throwable exception) {
							PlanningUIPlugin.log(exception);
						}
					});
				}
			}
		}
		
		/**
		 * Only entries whose element is a PlanItem contribute, so selecting other rows gives an
		 * empty selection; with no view model the result is empty as well.
		 */
		private IStructuredSelection getWorkItemSelection() {
			
			if (fViewModel == null) {
				return StructuredSelection.EMPTY;
			}
			
			Collection<IViewEntry<?>> selectedEntries = fViewModel.getSelectedEntries();
			List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>(selectedEntries.size());
			for (IViewEntry<?> entry : selectedEntries) {
				if (entry.getElement() instanceof PlanItem) {
					workItems.add(((PlanItem) entry.getElement()).getWorkItemHandle());
				}
			}
			
			return new StructuredSelection(workItems.toArray());
		}
		
	};
	
	/**
	 * Needs fCanvas and fViewer, so createContent calls it after building both.
	 */
	public void hookSlideoutSupport(ISectionSite sectionSite) {
		
		fSlideout = new SlideoutSupport(fCanvas, fViewer, MyWorkViewer.class.getName(), true) {

			// HTML wrapper styled with the MarkupUtil font, used to show placeholder messages in
			// the slideout.
			private final String EMPTY_MESSAGE_TEMPLATE_START = new StringBuilder()
			.append("<html><head>\n") //$NON-NLS-1$
			.append("<style type=\"text/css\"> .{ ").append(MarkupUtil.getFont()).append(" } </style>").append("\n</head><body>\n") //$NON-NLS-1$ //$NON-NLS-2$   //$NON-NLS-3$ //$NON-NLS-4$  
			.append("<div>").toString(); //$NON-NLS-1$ 
			private final String EMPTY_MESSAGE_TEMPLATE_END = "</div>\n</body></html>\n"; //$NON-NLS-1$
			
			@Override
			protected INavigatorContent convertSelectionToNavigatorContent(ISelection selection) {
				
				if (fSlideoutMode == SlideoutMode.None) {
					return null;
				}
				
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				if (structuredSelection.size() == 1) {
					Object node = structuredSelection.getFirstElement();
				
					if (node instanceof IViewEntry && EntryUtils.isType((IViewEntry<?>) node, PlanItem.class)) {
						
						switch (fSlideoutMode) {
						case Details:
							return new NavigatorContentAdapter(Arrays.asList(new IWorkItemHandle[] { ((PlanItem) ((IViewEntry<?>) node).getElement()).getWorkItemHandle() }));
						case News:
							// The news list is copied before it is searched and handed to the
							// adapter.
							List<NewsItem> newsItems = new ArrayList<NewsItem>(((PlanItem) ((IViewEntry<?>) node).getElement()).getNewsItems());
							if (!newsItems.isEmpty()) {
								// Display the first unread news item, or the last one if all are read
								NewsItem firstToDisplay = newsItems.get(newsItems.size() - 1);
								for (NewsItem newsItem: newsItems) {
									if (!newsItem.isIsRead()) {
										firstToDisplay = newsItem;
										break;
									}
								}
								return new NavigatorContentAdapter(newsItems, firstToDisplay);
							}
						}
					}
				}
				
				String message = Messages.AbstractPlanItemViewerSection_MSG_NO_CONTENT;
				switch (fSlideoutMode) {
				case Details:
					message = Messages.AbstractPlanItemViewerSection_MSG_NO_DETAILS;
					break;
				case News:
					message = Messages.AbstractPlanItemViewerSection_MSG_NO_NEWS;
					break;
				}
				
				return new NavigatorContentAdapter(Arrays.asList(new String[] { EMPTY_MESSAGE_TEMPLATE_START + message + EMPTY_MESSAGE_TEMPLATE_END }));
			}
			
			@Override
			protected void openRequested(Object element) {
				if (element instanceof NewsItem) {
					NewsItem newsItem = (NewsItem) element;

					String link = newsItem.getLink();
					if (link == null || link.length() == 0) {
						return;
					}
					
					IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(newsItem);
					if (adapter != null) {
						adapter.markAsRead(newsItem, 0);
					}
					try {
						Hyperlinks.openHyperlink(new URI(link), new NewsContextProvider(newsItem, sectionSite.getViewSite().getPage()), newsItem.getTitle());
					} catch (URISyntaxException e) {
						IViewSite viewSite = sectionSite.getViewSite();
						Shell shell = viewSite != null ? viewSite.getShell() : null;
						String msg = Messages.AbstractPlanItemViewerSection_FAILURE_NEWS_DETAILS;
						ErrorDialog.openError(shell, Messages.AbstractPlanItemViewerSection_FAILURE_NEWS, msg, new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), -1, msg, e));
					}
				} else if (element instanceof IWorkItem) {
					WorkItemUI.open(getSectionSite().getViewSite().getPage(), element);
				} 
			}

			@Override
			protected void slideoutCloseRequested() {
				fSlideoutMode = SlideoutMode.None;
				super.slideoutCloseRequested();
			}
		};
		
		// Acts only in News mode. Space with no modifiers marks all selected plan items read if
		// any is unread, and otherwise marks them all unread; for example, two selected with one
		// unread leaves both read. Returning true consumes space and the left and right arrows,
		// and other keys pass through.
		fNavigationInterceptionListener= new MyWorkCanvas.InterceptingKeyListener() {
			@Override
			public boolean keyPressed(KeyEvent e) {
				if (fSlideoutMode == SlideoutMode.News) {
					if (e.stateMask == 0 && e.keyCode == ' ') {
						Collection<?> elements = fViewModel.getSelectedElements();
						boolean continsUnread = false;
						for (Object element: elements) {
							continsUnread |= (element instanceof PlanItem) && !((PlanItem) element).isMarkedRead();
						}
						for (Object element: elements) {
							if (element instanceof PlanItem) {
								if (continsUnread) {
									((PlanItem) element).markRead();
								} else {
									((PlanItem) element).markUnread();
								}
							}
						}
						return true;
					} else if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_LEFT) {
						// Consume arrow keys while showing news
						return true; 
					}
				}
				return false;
			}
		};
		fCanvas.addInterceptingKeyListener(fNavigationInterceptionListener);
	}
	
	/**
	 * The new colorizer works on the view model and takes its settings from updateColorizer; a
	 * config already present is mapped to the new colorizer.
	 */
	protected void addColorizer(ColorizeConfiguration config) {
		QuickQueryColorizer colorizer = new QuickQueryColorizer(fViewModel);
		fColorizers.put(config, colorizer);
		updateColorizer(config);
	}
	
	/**
	 * Updates are suspended while expression, color, enabled state and priority are set, so they
	 * take effect together. The finally block resumes updates even if parsing throws. Without a
	 * parser nothing is applied, and config must already be in fColorizers.
	 */
	protected void updateColorizer(ColorizeConfiguration config) {
		QuickQueryParser quickQueryParser = getPersonalPlanService().getQuickQueryParser();
		if (quickQueryParser != null) {
			QuickQueryColorizer colorizer = fColorizers.get(config);
			colorizer.allowUpdates(false);
			try {
				colorizer.setExpression(quickQueryParser.getExpression(config.getExpression()));
				colorizer.setColor(config.getColor());
				colorizer.setEnabled(config.isEnabled());
				colorizer.setPriority(config.getPriority());
			} finally {
				colorizer.allowUpdates(true);
			}
		}
	}
	
	/**
	 * Disabling stops the colorizer's effect on the view model once it leaves the map; config must
	 * be present in the map.
	 */
	protected void removeColorizer(ColorizeConfiguration config) {
		QuickQueryColorizer colorizer = fColorizers.remove(config);
		colorizer.setEnabled(false);
	}
	
	
	/**
	 * Skipped before onInit or when no plan is resolved. syncExec runs onInitializePlan on the
	 * display thread and waits for it to finish.
	 */
	private void initializeView() {
		
		if (fViewModel == null || getPlan() == null) return;
		
		fViewModel.setInput(getPlan());
		getSectionSite().getViewSite().getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				onInitializePlan();
			}
		});
	}
	
	/**
	 * The mode is recorded even before the slideout exists, since content conversion reads it
	 * later. A switch to None closes the slideout, and so does a switch between two different
	 * visible modes; any visible mode then shows it. Details to News closes and reopens, while
	 * Details to Details only shows.
	 */
	private void updateSlideout(SlideoutMode mode) {
		SlideoutMode oldMode = fSlideoutMode;
		fSlideoutMode = mode;
		if (fSlideout == null)
			return;
		if (fSlideoutMode == SlideoutMode.None || (oldMode != SlideoutMode.None && oldMode != fSlideoutMode)) {
			fSlideout.closeSlideout();
		}
		if (fSlideoutMode != SlideoutMode.None) {
			fSlideout.showSlideout();
		}
		
	}
	
	/**
	 * removeAllWhenShown rebuilds the menu on each show. The named separators give the action
	 * group and other contributions their group ids. The menu is registered with the work item
	 * provider, so contributions see work item handles.
	 */
	private void hookContextMenu() {
		IViewSite viewSite = getSectionSite().getViewSite();
		MenuManager contextMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		contextMenuMgr.setRemoveAllWhenShown(true);
		contextMenuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Separator("group.open")); //$NON-NLS-1$
				manager.add(new Separator("group.schedule")); //$NON-NLS-1$
				manager.add(new Separator("group.edit")); //$NON-NLS-1$
				fActionGroup.fillContextMenu(manager);
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});

		viewSite.registerContextMenu(contextMenuMgr, fWorkItemSelectionProvider);
		final Menu menu = contextMenuMgr.createContextMenu(fCanvas);
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// On each show, the item for the open-work-item action becomes the menu's default
				// item, or none when it isn't found.
				menu.setDefaultItem(findItemForAction(menu, "com.ibm.team.apt.actions.myWork.openWorkItem")); //$NON-NLS-1$
			}
			
			// Looks only at top-level items whose data is an action contribution with a matching
			// id.
			private MenuItem findItemForAction(Menu menu, String id) {
				MenuItem[] items = menu.getItems();
				for (int i = 0, length = items.length; i < length; i++) {
					MenuItem item = items[i];
					if (item.getData() instanceof ActionContributionItem) {
						ActionContributionItem contributionItem = (ActionContributionItem) item.getData();
						if (id.equals(contributionItem.getId())) {
							return item;
						}
					}
				}
				return null;
			}
		});
		fCanvas.setMenu(menu);
	}
}
