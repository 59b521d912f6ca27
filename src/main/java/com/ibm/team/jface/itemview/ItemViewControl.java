/*
 * Builds an item view made of an optional header, a timeline strip with arrow buttons and a zoom
 * toolbar, a browser area for callers to fill, and a scrollable sidebar with quick search, scope,
 * show and exclude filters and a sort combo. The constructor only stores configuration, and create
 * must then be called to build the widgets; until then the container getters return null. Sidebar
 * actions are turned into IItemViewListener callbacks by the notify methods. When the selected
 * filter ids arrive as a NotifyingFilterSet, outside changes to that set flow back into the
 * buttons through fFilterSelectionListener, which stays registered until the parent is disposed.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.common.IEventGroup;
import com.ibm.team.foundation.rcp.core.ClientEventTypeManager;
import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.timeline.ITimelineContentProvider;
import com.ibm.team.jface.timeline.TimelineLabelProvider;
import com.ibm.team.jface.timeline.TimelineUtils;
import com.ibm.team.jface.timeline.TimelineViewer;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Embedded mode is chosen by passing a FormToolkit to create; every widget factory below branches
 * on fIsEmbedded so that toolkit styling is applied the same way throughout.
 */
public class ItemViewControl {

	private static final int TIMELINE_HEIGHT = 50; // TODO: Take font size into
													// consideration instead of
													// a hard coded value
	private static final int DEFAULT_SCROLL_BUTTON_HEIGHT = 23;
	/**
	 * Number of show or exclude filter buttons kept in the layout before the rest are folded
	 * behind a toggle; createSideBar uses the literal 5 for the same limit, so both must change
	 * together.
	 */
	private static final int MAX_FILTERS = 5;
	/**
	 * Created in create and tied to the parent, so images made through it are released when the
	 * parent is disposed.
	 */
	private ResourceManager fResourceManager;

	/**
	 * Stored as data on the toggle tool item; LESS means the extra filters are currently folded
	 * away and the next click will show them, MORE means the reverse.
	 */
	private enum Toggle {
		MORE, LESS;
	}

	/**
	 * Press-and-hold scroller: each run moves the timeline one step and reschedules itself 200 ms
	 * later, so it keeps scrolling until the mouse listener in createTimeline cancels it.
	 */
	class ScrollJob extends LoggingUIJob {

		/**
		 * True scrolls left, false scrolls right; fixed for the life of the job.
		 */
		private boolean fLeft;

		public ScrollJob(boolean left) {
			super(Messages.ItemViewControl_SCROLLER);
			fLeft = left;
		}

		@Override
		public IStatus runProtectedInUI(IProgressMonitor monitor) {
			// Once cancelled the job stops rescheduling, which ends the repeat loop.
			if (!monitor.isCanceled()) {
				if (fLeft) {
					fTimelineViewer.scrollLeft(1);
				} else {
					fTimelineViewer.scrollRight(1);
				}
				schedule(200);
			}
			return Status.OK_STATUS;
		}
	}

	private Composite fParent;
	private FormToolkit fToolkit;
	/**
	 * True when create received a non-null FormToolkit; selects toolkit-made widgets and
	 * suppresses the header container.
	 */
	private boolean fIsEmbedded;

	private Composite fHeaderContainer; // only non-null if not embedded
	private Composite fBrowserContainer;
	private Composite fSideBarContainer;

	/**
	 * Raw list of IItemViewListener; addItemViewListener keeps it free of duplicates.
	 */
	private List fItemViewListener = new ArrayList();
	private Composite fTimelineContainer;

	private TimelineViewer fTimelineViewer;
	private ITimelineContentProvider fTimelineContentProvider;
	private ItemViewUIConfigurer fConfigurer;
	private String fSelectedSorterId;
	/**
	 * May be null; read by createSideBar for the initial button states and by
	 * fFilterSelectionListener to decide the All scope button.
	 */
	private Set fSelectedFilterIds;
	private boolean fSideBarHidden;
	/**
	 * Maps each filter id to its radio or check button so outside selection changes can update it;
	 * filled only in createSideBar.
	 */
	private Map<String, Button> fFilterIdToButton = new HashMap<String, Button>();
	/**
	 * Stays null when the configurer supplies no scope filters.
	 */
	private Button fAllScopedButton;

	/**
	 * On the carbon port the arrow buttons step once per click instead of using the repeating
	 * ScrollJob.
	 */
	private static boolean fIsMac = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$

	/**
	 * Defaults: no sorter or filter preselected and the sidebar hidden.
	 */
	public ItemViewControl(ItemViewUIConfigurer configurer, ITimelineContentProvider timelineContentProvider) {
		this(configurer, timelineContentProvider, null, null, true);
	}

	public ItemViewControl(ItemViewUIConfigurer configurer, ITimelineContentProvider timelineContentProvider,
			String sorterId, Set filterIds, boolean sideBarHidden) {
		fConfigurer = configurer;
		fTimelineContentProvider = timelineContentProvider;
		fSelectedSorterId = sorterId;
		fSelectedFilterIds = filterIds;
		// fFilterSelectionListener is already set here because instance initializers run before
		// the constructor body; set changes that arrive before create are dropped by the
		// listener's null check on the sidebar.
		if (fSelectedFilterIds instanceof NotifyingFilterSet) {
			((NotifyingFilterSet) fSelectedFilterIds).addFilterSelectionChangedListener(fFilterSelectionListener);
		}
		fSideBarHidden = sideBarHidden;
	}

	public void create(Composite parent) {
		create(parent, null);
	}

	/**
	 * Builds the whole widget tree under parent, giving each child GridData. Order matters: the
	 * timeline is added to mainView before the browser container so it sits above it, and the
	 * sidebar content must exist before the scrolled composite's minimum size is computed.
	 */
	public void create(Composite parent, FormToolkit toolkit) {
		fParent = parent;
		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), fParent);
		
		fToolkit = toolkit;
		fIsEmbedded = toolkit != null;

		// Unregisters the set listener so the set no longer calls into this control once its
		// widgets are gone.
		fParent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (fSelectedFilterIds instanceof NotifyingFilterSet) {
					((NotifyingFilterSet) fSelectedFilterIds)
							.removeFilterSelectionChangeListener(fFilterSelectionListener);
				}
			}
		});

		if (!fIsEmbedded) {
			GridLayout headerLayout = new GridLayout(1, false);
			headerLayout.marginHeight = 0;
			headerLayout.marginWidth = 0;
			fHeaderContainer = createComposite(fParent, SWT.NONE);
			fHeaderContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			fHeaderContainer.setLayout(headerLayout);
		}

		// Two columns put the scrolled sidebar to the right of the main view; with the sidebar
		// hidden one column suffices. The choice is fixed here, so setSidebarHidden after create
		// does not change it.
		GridLayout contentLayout = new GridLayout(fSideBarHidden ? 1 : 2, false);
		contentLayout.marginHeight = 0;
		contentLayout.marginWidth = 0;
		contentLayout.verticalSpacing = 0;
		contentLayout.horizontalSpacing = 0;

		Composite contentContainer = createComposite(fParent, SWT.NONE);
		contentContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		contentContainer.setLayout(contentLayout);

		// Four columns: left arrow, timeline, right arrow and the zoom toolbar composite, in the
		// order createTimeline adds them.
		GridLayout timelineLayout = new GridLayout(4, false);
		timelineLayout.marginWidth = 0;
		timelineLayout.marginLeft = 5;
		timelineLayout.horizontalSpacing = 0;

		GridLayout mainViewLayout = new GridLayout(1, false);

		Composite mainView = createComposite(contentContainer, SWT.NONE);
		mainView.setLayout(mainViewLayout);
		mainView.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		fTimelineContainer = createComposite(mainView, SWT.NONE);
		fTimelineContainer.setLayout(timelineLayout);
		fTimelineContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		fTimelineContainer.setBackground(mainView.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		createTimeline();

		GridLayout browserLayout = new GridLayout(1, false);
		browserLayout.marginWidth = 0;
		browserLayout.marginHeight = 0;
		fBrowserContainer = createComposite(mainView, SWT.NONE);
		fBrowserContainer.setLayout(browserLayout);
		fBrowserContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginLeft = 1;

		// Vertical scrolling lets a long sidebar fit; the small heightHint of 64 keeps its
		// preferred height from stretching the content row, and exclude takes it out of the grid
		// entirely when hidden.
		ScrolledComposite scrollComposite = createScrolledComposite(contentContainer, SWT.V_SCROLL);

		scrollComposite.setLayout(layout);
		scrollComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		((GridData) scrollComposite.getLayoutData()).exclude = fSideBarHidden;
		((GridData) scrollComposite.getLayoutData()).heightHint = 64;
		scrollComposite.setVisible(!fSideBarHidden);

		fSideBarContainer = createComposite(scrollComposite, SWT.NONE);
		fSideBarContainer.setLayout(layout);
		fSideBarContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		((GridData) fSideBarContainer.getLayoutData()).verticalSpan = 2;
		((GridData) fSideBarContainer.getLayoutData()).exclude = fSideBarHidden;
		((GridData) fSideBarContainer.getLayoutData()).heightHint = 64;
		fSideBarContainer.setVisible(!fSideBarHidden);
		fSideBarContainer.setBackground(JazzResources.getColor("com.ibm.team.jface.itemview.SidebarColor")); //$NON-NLS-1$
		// Draws a one-pixel vertical outline along the sidebar's left edge on every repaint.
		fSideBarContainer.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				gc.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.OutlineColor")); //$NON-NLS-1$
				gc.drawLine(0, 0, 0, fSideBarContainer.getSize().y);
			}
		});
		createSideBar();

		// setMinSize must follow createSideBar so the computed size covers every section; with
		// expansion on both axes the content fills the viewport and a scrollbar appears only when
		// the viewport is smaller than that size.
		scrollComposite.setContent(fSideBarContainer);
		scrollComposite.setMinSize(fSideBarContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
	}

	/**
	 * Same branching as createComposite, except the toolkit only adapts a widget made with plain
	 * SWT.
	 */
	public ScrolledComposite createScrolledComposite(Composite parent, int style) {

		if (!fIsEmbedded) {
			ScrolledComposite c = new ScrolledComposite(parent, style);
			return c;
		}
		ScrolledComposite composite = new ScrolledComposite(parent, style);
		fToolkit.adapt(composite);
		return composite;
	}

	/**
	 * A listener already present is ignored, so each listener is called once per event.
	 */
	public void addItemViewListener(IItemViewListener listener) {
		if (!fItemViewListener.contains(listener)) {
			fItemViewListener.add(listener);
		}
	}

	public void removeItemViewListener(IItemViewListener listener) {
		fItemViewListener.remove(listener);
	}

	/**
	 * The notify methods walk the ArrayList directly in registration order, so a listener that
	 * adds or removes listeners during a callback would raise a ConcurrentModificationException.
	 */
	void notifyQuicksearched(String quicksearch) {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.quickSearched(quicksearch);
		}
	}

	void notifyQuicksearchCanceld() {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.quickSearchCanceld();
		}
	}

	void notifyExpandedAll() {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.expandedAll();
		}
	}

	void notifySideBarToggled(boolean visible) {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.sideBarToggled(visible);
		}
	}

	void notifyCollapsedAll() {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.collapsedAll();
		}
	}

	void notifySort(String id) {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.sorted(id);
		}
	}

	/**
	 * enabled is the filter state, not the button state: show filter buttons pass the inverse of
	 * their check mark.
	 */
	void notifyFiltered(String filterId, boolean enabled) {
		for (Iterator iter = fItemViewListener.iterator(); iter.hasNext();) {
			IItemViewListener listener = (IItemViewListener) iter.next();
			listener.filtered(filterId, enabled);
		}
	}

	/**
	 * Returns one pixel less than the default of 23 when ColorUtils reports theme 3.
	 */
	private int getButtonHeight() {
		int theme = ColorUtils.getCurrentTheme();
		if (theme == 3) {
			return DEFAULT_SCROLL_BUTTON_HEIGHT - 1;
		}
		return DEFAULT_SCROLL_BUTTON_HEIGHT;
	}

	/**
	 * Builds the timeline row in the column order the four-column layout expects and wires the
	 * arrow buttons.
	 */
	private void createTimeline() {

		final Button scrollLeft = new Button(fTimelineContainer, SWT.ARROW | SWT.LEFT);
		scrollLeft.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		((GridData) scrollLeft.getLayoutData()).heightHint = getButtonHeight();
		fTimelineViewer = new TimelineViewer(fTimelineContainer, SWT.NONE);
		fTimelineViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		((GridData) fTimelineViewer.getControl().getLayoutData()).heightHint = TIMELINE_HEIGHT;
		fTimelineViewer.setContentProvider(fTimelineContentProvider);
		fTimelineViewer.setLabelProvider(new TimelineLabelProvider());
		final Button scrollRight = new Button(fTimelineContainer, SWT.ARROW | SWT.RIGHT);
		scrollRight.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true));
		((GridData) scrollRight.getLayoutData()).heightHint = getButtonHeight();

		// On carbon plain selection events step the timeline one unit per click.
		if (fIsMac) {
			scrollLeft.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					fTimelineViewer.scrollLeft(1);
				}

			});

			scrollRight.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fTimelineViewer.scrollRight(1);
				}
			});

		} else {

			// Elsewhere, press and hold: MouseDown starts one ScrollJob and MouseUp or MouseExit
			// cancels it, so dragging off the button while pressed also stops scrolling. The null
			// check keeps a second MouseDown from starting a parallel job; one listener serves
			// both buttons and tells them apart by event.widget.
			Listener scrollListener = new Listener() {
				ScrollJob scrollJob;

				public void handleEvent(Event event) {
					switch (event.type) {
					case SWT.MouseDown:
						if (scrollJob == null) {
							scrollJob = new ScrollJob(event.widget == scrollLeft);
							// Marked as a system job so it is not shown in progress views.
							scrollJob.setSystem(true);
							scrollJob.schedule();
						}
						break;
					case SWT.MouseUp:
					case SWT.MouseExit:
						if (scrollJob != null) {
							scrollJob.cancel();
							scrollJob = null;
						}
						break;
					}
				}
			};
			scrollLeft.addListener(SWT.MouseDown, scrollListener);
			scrollLeft.addListener(SWT.MouseUp, scrollListener);
			scrollLeft.addListener(SWT.MouseExit, scrollListener);
			scrollRight.addListener(SWT.MouseDown, scrollListener);
			scrollRight.addListener(SWT.MouseUp, scrollListener);
			scrollRight.addListener(SWT.MouseExit, scrollListener);
		}

		// A local variable despite its f prefix; holds the zoom toolbar at the end of the row.
		Composite fTimelineControls = new Composite(fTimelineContainer, SWT.NONE);
		fTimelineControls.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
		fTimelineControls.setLayout(new FillLayout());
		((FillLayout) fTimelineControls.getLayout()).marginWidth = 5;
		fTimelineControls.setBackground(fTimelineContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		ToolBarManager timelineToolBar = new ToolBarManager(SWT.FLAT);
		timelineToolBar.add(TimelineUtils.createZoomInAction(fTimelineViewer));
		timelineToolBar.add(TimelineUtils.createZoomOutAction(fTimelineViewer));
		timelineToolBar.add(TimelineUtils.createZoomToSelectionAction(fTimelineViewer));
		timelineToolBar.add(new Separator());
		timelineToolBar.add(TimelineUtils.createResetViewAction(fTimelineViewer));
		timelineToolBar.add(TimelineUtils.createShowTodayAction(fTimelineViewer));
		timelineToolBar.createControl(fTimelineControls);
		timelineToolBar.getControl().setBackground(fTimelineContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

	}

	/**
	 * Builds the sidebar top to bottom: search box, separator, then scope, show and exclude
	 * sections and the sort combo, each only when it has entries. Button state maps to filter
	 * state differently per section, as noted below.
	 */
	private void createSideBar() {

		Color bgColor = JazzResources.getColor("com.ibm.team.jface.itemview.SidebarColor"); //$NON-NLS-1$

		Composite quickFilterContainer = createComposite(fSideBarContainer, SWT.NONE);
		quickFilterContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		quickFilterContainer.setLayout(new GridLayout(2, false));
		quickFilterContainer.setBackground(bgColor);
		((GridLayout) quickFilterContainer.getLayout()).marginTop = 5;
		// SEARCH with CANCEL asks for a native search field with its own clear icon; the listeners
		// below treat that icon and Escape the same way.
		final Text fSearchInput = new Text(quickFilterContainer, SWT.SINGLE | SWT.SEARCH | SWT.CANCEL | SWT.BORDER);
		fSearchInput.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.ItemViewControl_TYPE_FILTER_TEXT;
			}
		});
		fSearchInput.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		fSearchInput.setMessage(Messages.ItemViewControl_TYPE_FILTER_TEXT);
		// Fires on each edit; setText("") in the clear paths also raises a modify event, so
		// listeners get quickSearched with empty text just before quickSearchCanceld.
		fSearchInput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifyQuicksearched(fSearchInput.getText());
			}
		});
		fSearchInput.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// detail is CANCEL only when the native clear icon was pressed; a plain Enter is
				// ignored.
				if (e.detail == SWT.CANCEL) {
					fSearchInput.setText(""); //$NON-NLS-1$
					notifyQuicksearchCanceld();
				}
			}
		});
		fSearchInput.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					fSearchInput.setText(""); //$NON-NLS-1$
					notifyQuicksearchCanceld();
				}
			}
		});
		// Platforms without a native cancel icon drop the CANCEL bit from the style, so an
		// explicit clear button is added in the second grid column.
		if ((fSearchInput.getStyle() & SWT.CANCEL) == 0) {
			ToolBar bar = new ToolBar(quickFilterContainer, SWT.FLAT);
			bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
			bar.setBackground(bgColor);
			final ToolItem clearItem = new ToolItem(bar, SWT.PUSH);
			clearItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.CLEAR));
			clearItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fSearchInput.setText(""); //$NON-NLS-1$
					notifyQuicksearchCanceld();
				}
			});
			bar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.ItemViewControl_CLEAR_FILTER_TEXT;
				}
			});
		}

		new Label(fSideBarContainer, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL,
				GridData.BEGINNING, true, false));

		// TreeSets order entries by natural ordering, which requires filters and sorters to be
		// mutually Comparable; entries that compare equal are kept only once.
		final Set sortedTeamFilter = new TreeSet();
		final Set sortedDisplayFilter = new TreeSet();
		final Set sortedExcludeFilter = new TreeSet();
		final Set sortedSorters = new TreeSet();

		sortedSorters.addAll(fConfigurer.getSorters());
		List filters = fConfigurer.getFilters();
		// filter groups: 0 = show, 1 = exclude, 2 = scope
		for (Iterator iter = filters.iterator(); iter.hasNext();) {
			ItemViewerFilter filter = (ItemViewerFilter) iter.next();
			// Filters with any other group value get no button.
			if (filter.getGroup() == 0) {
				sortedDisplayFilter.add(filter);
			} else if (filter.getGroup() == 1) {
				sortedExcludeFilter.add(filter);
			} else if (filter.getGroup() == 2) {
				sortedTeamFilter.add(filter);
			}
		}

		// Radio buttons: All plus one per scope filter, sharing one container so SWT keeps a
		// single selection. A scope button starts selected when its id is in the selected set, and
		// All when none is.
		if (sortedTeamFilter.size() > 0) {

			Composite filterByContainer = createComposite(fSideBarContainer, SWT.NONE);
			filterByContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			filterByContainer.setLayout(new GridLayout(1, false));
			filterByContainer.setBackground(bgColor);
			createTitle(filterByContainer, Messages.ItemViewControl_SCOPE, SWT.NONE).setBackground(bgColor);
			Composite filterByButtonContainer = createComposite(filterByContainer, SWT.NONE);
			filterByButtonContainer.setLayout(new GridLayout(1, false));
			filterByButtonContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			filterByButtonContainer.setBackground(bgColor);

			fAllScopedButton = createButton(filterByButtonContainer, Messages.ItemViewControl_ALL, SWT.RADIO);
			fAllScopedButton.setBackground(bgColor);
			// Selecting All reports every scope filter as disabled; the radio losing its selection
			// also fires, with getSelection false, and its own listener sends the same disable.
			fAllScopedButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (fAllScopedButton.getSelection()) {
						for (Iterator iter = sortedTeamFilter.iterator(); iter.hasNext();) {
							final ItemViewerFilter filter = (ItemViewerFilter) iter.next();
							notifyFiltered(filter.getId(), false);
						}
					}
				}
			});

			fAllScopedButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = NLS.bind(Messages.ItemViewControl_PRE_SUFF, Messages.ItemViewControl_SCOPE,
							new Object[] { Messages.ItemViewControl_ALL });
				}
			});
			boolean selectAllFilter = true;
			for (Iterator iter = sortedTeamFilter.iterator(); iter.hasNext();) {
				final ItemViewerFilter filter = (ItemViewerFilter) iter.next();
				final Button b = createButton(filterByButtonContainer, filter.getName(), SWT.RADIO);
				b.setBackground(bgColor);
				// A null set leaves every scope button unselected.
				b.setSelection(fSelectedFilterIds != null && fSelectedFilterIds.contains(filter.getId()));
				if (b.getSelection()) {
					selectAllFilter = false;
				}
				b.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						notifyFiltered(filter.getId(), b.getSelection());
					}
				});
				b.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = NLS.bind(Messages.ItemViewControl_PRE_SUFF, Messages.ItemViewControl_SCOPE,
								new Object[] { filter.getName() });
					}
				});
				fFilterIdToButton.put(filter.getId(), b);
			}

			// Example: with selected ids {a} and scope filter a present, a's button is selected
			// and All stays off; with an empty or null set All is selected.
			if (selectAllFilter) {
				fAllScopedButton.setSelection(true);
			}

		}

		// Check marks are inverted here: a checked show button means its id is not in the selected
		// set, so the filter is off and those items are shown; unchecking enables the filter.
		if (sortedDisplayFilter.size() > 0) {

			Composite filterByContainer = createComposite(fSideBarContainer, SWT.NONE);
			filterByContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			filterByContainer.setLayout(new GridLayout(1, false));
			filterByContainer.setBackground(bgColor);
			createTitle(filterByContainer, Messages.ItemViewControl_SHOW, SWT.NONE).setBackground(bgColor);
			Composite filterByButtonContainer = createComposite(filterByContainer, SWT.NONE);
			filterByButtonContainer.setLayout(new GridLayout(1, false));
			filterByButtonContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			filterByButtonContainer.setBackground(bgColor);

			// Show filters whose id matches a client event group get that group's icon, created
			// through fResourceManager.
			Collection<IEventGroup> eventGroups = ClientEventTypeManager.getDefault().getEventGroups();
			Map<String, ImageDescriptor> filterIdToImage = new HashMap<String, ImageDescriptor>();
			for (IEventGroup group : eventGroups) {
				filterIdToImage.put(group.getId(), ImageDescriptor.createFromURL(group.getIconUrl()));
			}

			int counter = 0;

			for (Iterator iter = sortedDisplayFilter.iterator(); iter.hasNext();) {
				final ItemViewerFilter filter = (ItemViewerFilter) iter.next();
				final Button b = createButton(filterByButtonContainer, filter.getName(), SWT.CHECK);
				GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false);
				b.setLayoutData(data);
				if (filterIdToImage.containsKey(filter.getId())) {
					b.setImage(fResourceManager.createImage(filterIdToImage.get(filter.getId())));
				}
				// With a null set every show button starts checked.
				b.setSelection(fSelectedFilterIds == null || !fSelectedFilterIds.contains(filter.getId()));
				b.setBackground(bgColor);
				b.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						notifyFiltered(filter.getId(), !b.getSelection());
					}
				});
				b.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = NLS.bind(Messages.ItemViewControl_PRE_SUFF, Messages.ItemViewControl_SHOW,
								new Object[] { filter.getName() });
					}
				});
				fFilterIdToButton.put(filter.getId(), b);
				// The counter is incremented before the test, so buttons 1 to 5 stay in the layout
				// and the sixth onward are excluded; with 7 filters two are folded and the toggle
				// below is added.
				if (++counter > 5) {
					data.exclude = true;
				}
			}

			if (sortedDisplayFilter.size() > 5) {
				createToggle(filterByButtonContainer);
			}
		}

		// Unlike the show section, a checked exclude button means its filter is in the selected
		// set and enabled.
		if (sortedExcludeFilter.size() > 0) {
			Composite filterByContainer = createComposite(fSideBarContainer, SWT.NONE);
			filterByContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			filterByContainer.setLayout(new GridLayout(1, false));
			filterByContainer.setBackground(bgColor);
			createTitle(filterByContainer, Messages.ItemViewControl_EXCLUDE, SWT.NONE).setBackground(bgColor);
			Composite filterByButtonContainer = createComposite(filterByContainer, SWT.NONE);
			filterByButtonContainer.setLayout(new GridLayout(1, false));
			filterByButtonContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			filterByButtonContainer.setBackground(bgColor);

			int counter = 0;

			for (Iterator iter = sortedExcludeFilter.iterator(); iter.hasNext();) {

				final ItemViewerFilter filter = (ItemViewerFilter) iter.next();
				final Button b = createButton(filterByButtonContainer, filter.getName(), SWT.CHECK);
				GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false);
				b.setLayoutData(data);
				b.setBackground(bgColor);
				b.setSelection(fSelectedFilterIds != null && fSelectedFilterIds.contains(filter.getId()));
				b.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						notifyFiltered(filter.getId(), b.getSelection());
					}
				});
				b.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = NLS
								.bind(Messages.ItemViewControl_PRE_SUFF, Messages.ItemViewControl_EXCLUDE, new Object[] { filter
										.getName() });
					}
				});
				fFilterIdToButton.put(filter.getId(), b);
				if (++counter > 5) {
					data.exclude = true;
				}
			}

			if (sortedExcludeFilter.size() > 5) {
				createToggle(filterByButtonContainer);
			}

		}

		// The array fixes the index order, so the combo's selection index maps straight back to a
		// sorter.
		final ItemViewerSorter[] sortedSortersA = (ItemViewerSorter[]) sortedSorters.toArray(new ItemViewerSorter[sortedSorters.size()]);
		if (sortedSortersA.length > 0) {

			Composite sortByContainer = createComposite(fSideBarContainer, SWT.NONE);
			sortByContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			sortByContainer.setLayout(new GridLayout(1, false));
			sortByContainer.setBackground(bgColor);

			createTitle(sortByContainer, Messages.ItemViewControl_SORT_BY, SWT.NONE).setBackground(bgColor);
			Composite sortByComboContainer = createComposite(sortByContainer, SWT.NONE);
			sortByComboContainer.setLayout(new GridLayout(1, false));
			sortByComboContainer.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			sortByComboContainer.setBackground(bgColor);
			final Combo sortByCombo = new Combo(sortByComboContainer, SWT.READ_ONLY);
			sortByCombo.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			sortByCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					ItemViewerSorter sorter = sortedSortersA[sortByCombo.getSelectionIndex()];
					notifySort(sorter.getId());
				}

			});

			// Falls back to the first sorter when no id matches, including when fSelectedSorterId
			// is null, since equals(null) is false.
			int selectedSorter = 0;
			for (int i = 0; i < sortedSortersA.length; i++) {
				ItemViewerSorter sorter = (ItemViewerSorter) sortedSortersA[i];
				sortByCombo.add(sorter.getName());
				if (sorter.getId().equals(fSelectedSorterId)) {
					selectedSorter = i;
				}
			}
			sortByCombo.select(selectedSorter);
		}
	}

	/**
	 * Adds a More/Less tool item that flips the excluded state of every button at index
	 * MAX_FILTERS or higher in container; buttons 0 to 4 are never touched and the toolbar is
	 * skipped by the instanceof check. Example: the first click, with state LESS, un-excludes and
	 * shows buttons 5 and up, relabels to show less with an up chevron and stores MORE; the next
	 * click hides them again and stores LESS.
	 */
	private void createToggle(final Composite container) {

		final ToolBar bar = new ToolBar(container, SWT.RIGHT | SWT.FLAT);
		bar.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		bar.setBackground(container.getBackground());
		final ToolItem toggleLabel = new ToolItem(bar, SWT.PUSH);
		toggleLabel.setText(Messages.ItemViewControl_MORE);
		toggleLabel.setData(Toggle.LESS);
		toggleLabel.setImage(fResourceManager.createImage(ImagePool.CHEVRON_DN));
		toggleLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Toggle state = (Toggle) toggleLabel.getData();
				Control[] children = container.getChildren();
				for (int i = 0; i < children.length; i++) {
					Control control = children[i];
					if (control instanceof Button && i >= MAX_FILTERS) {
						((GridData) control.getLayoutData()).exclude = state != Toggle.LESS;
						control.setVisible(state == Toggle.LESS);
					}
				}
				toggleLabel.setText(state == Toggle.LESS ? Messages.ItemViewControl_SHOW_LESS : Messages.ItemViewControl_MORE);
				toggleLabel.setImage(state == Toggle.LESS ? fResourceManager.createImage(ImagePool.CHEVRON_UP)
						: fResourceManager.createImage(ImagePool.CHEVRON_DN));
				// Relayouts from the scrolled composite down so the sidebar grows or shrinks with
				// the changed rows.
				fSideBarContainer.getParent().layout(true, true);
				toggleLabel.setData(state == Toggle.LESS ? Toggle.MORE : Toggle.LESS);
			}
		});
	}

	public FormToolkit getToolkit() {
		return fToolkit;
	}

	public Composite getBrowserContainer() {
		return fBrowserContainer;
	}

	public Composite getHeaderContainer() {
		return fHeaderContainer;
	}

	public Composite getSideBarContainer() {
		return fSideBarContainer;
	}

	/**
	 * Only records the flag, which create reads, so it takes effect only when called before
	 * create.
	 */
	public void setSidebarHidden(boolean isHidden) {
		fSideBarHidden = isHidden;
	}

	/**
	 * Embedded mode delegates to the toolkit for form styling; otherwise a plain SWT button gets
	 * the text directly.
	 */
	private Button createButton(Composite parent, String text, int style) {
		if (!fIsEmbedded) {
			Button b = new Button(parent, style);
			b.setText(text);
			return b;
		}
		return fToolkit.createButton(parent, text, style);
	}

	private Composite createComposite(Composite parent, int style) {
		if (!fIsEmbedded) {
			Composite c = new Composite(parent, style);
			return c;
		}
		Composite c = fToolkit.createComposite(parent, style);
		fToolkit.adapt(c);
		return c;
	}

	/**
	 * Both branches apply the same title font and colour; the toolkit branch also copies the
	 * parent background, which the plain branch leaves to the caller.
	 */
	private Label createTitle(Composite parent, String text, int style) {
		if (!fIsEmbedded) {
			Label l = new Label(parent, style);
			l.setText(text);
			l.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
			l.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
			return l;
		}
		Label l = fToolkit.createLabel(parent, text, style);
		l.setFont(JazzResources.getFont("com.ibm.team.jface.itemview.TitleFont")); //$NON-NLS-1$
		l.setBackground(parent.getBackground());
		l.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor")); //$NON-NLS-1$
		return l;
	}

	/**
	 * Mirrors outside changes of the NotifyingFilterSet into the sidebar and re-announces them to
	 * item view listeners. Enabled ids leave show buttons unchecked and check the rest; disabled
	 * ids do the opposite. Ids without a button are neither updated nor notified.
	 */
	private NotifyingFilterSet.IFilterSelectionChangedListener fFilterSelectionListener = new NotifyingFilterSet.IFilterSelectionChangedListener() {

		@Override
		public void filterSelectionChanged(Collection enabledFilters, Collection disabledFilters) {

			// Ignores events before create or after disposal.
			if (fSideBarContainer == null || fSideBarContainer.isDisposed()) {
				return;
			}

			for (Iterator iter = enabledFilters.iterator(); iter.hasNext();) {
				final String filterid = (String) iter.next();
				final List filters = fConfigurer.getFilters();
				for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
					final ItemViewerFilter filter = (ItemViewerFilter) iterator.next();
					if (filter.getId().equals(filterid)) {
						final boolean isShowFilter = filter.getGroup() == 0;
						final Button button = fFilterIdToButton.get(filterid);
						if (button != null) {
							button.setSelection(!isShowFilter);
							notifyFiltered(filterid, true);
						}
					}
				}
			}

			for (Iterator iter = disabledFilters.iterator(); iter.hasNext();) {
				final String filterid = (String) iter.next();
				final List filters = fConfigurer.getFilters();
				for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
					final ItemViewerFilter filter = (ItemViewerFilter) iterator.next();
					if (filter.getId().equals(filterid)) {
						final boolean isShowFilter = filter.getGroup() == 0;
						final Button button = fFilterIdToButton.get(filterid);
						if (button != null) {
							button.setSelection(isShowFilter);
							notifyFiltered(filterid, false);
						}
					}
				}
			}
			// Recomputed from fSelectedFilterIds rather than from the event, so All ends up
			// selected exactly when no scope filter id is in the current set.
			boolean containsScopeFilters = false;
			final List filters = fConfigurer.getFilters();
			for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
				final ItemViewerFilter filter = (ItemViewerFilter) iterator.next();
				if (filter.getGroup() == 2 && fSelectedFilterIds.contains(filter.getId())) {
					containsScopeFilters = true;
				}
			}
			if (fAllScopedButton != null) {
				fAllScopedButton.setSelection(!containsScopeFilters);
			}
		}

	};

	public TimelineViewer getTimelineViewer() {
		return fTimelineViewer;
	}

}
