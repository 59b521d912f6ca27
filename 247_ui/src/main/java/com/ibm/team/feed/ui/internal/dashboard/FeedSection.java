package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.ChannelAdapter;
import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.internal.ChannelManager;
import com.ibm.team.feed.core.internal.throttle.FeedReadType;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.EditFeedAction;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.feed.ui.internal.HelpContextIds;
import com.ibm.team.feed.ui.internal.OpenFeedsAggregatedAction;
import com.ibm.team.feed.ui.internal.OpenNewsAction;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.ui.dnd.DragSupport;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.NoScrollbarsTable;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.ItemViewAdvisorManager;
import com.ibm.team.jface.internal.ItemViewUIAdvisor;
import com.ibm.team.jface.internal.dashboard.views.SectionPart;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.NotifyingFilterSet;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IColorDecorator;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public class FeedSection extends Section implements
		ISectionListener {

	private static final String EVENT_LOG_ID = "com.ibm.magnolia.rss.ui.eventSection"; //$NON-NLS-1$

	private static final String CONTEXT_ID = "com.ibm.team.feed.ui.EventLogContext"; //$NON-NLS-1$
	private static final String MARK_ALL_READ_ACTION_ID = "com.ibm.team.feed.ui.MarkAllReadEventLogAction"; //$NON-NLS-1$
	private static final String MARK_READ_ACTION_ID = "com.ibm.team.feed.ui.MarkReadEventLogAction"; //$NON-NLS-1$
	private static final String MARK_READ_AND_NEXT_UNREAD_ACTION_ID = "com.ibm.team.feed.ui.MarkReadAndSelectNextUnreadAction"; //$NON-NLS-1$
	private static final String RELOAD_ALL_ACTION_ID = "com.ibm.team.feed.ui.ReloadAllFeedsAction"; //$NON-NLS-1$

	private static final String DELETE_ACTION_ID = "org.eclipse.ui.edit.delete"; //$NON-NLS-1$

	private static final String PREF_SELECTED_CHANNELS = "PREF_SELECTED_CHANNELS"; //$NON-NLS-1$

	private static final String PREF_MARK_READ_ON_SLIDEOUT_TOOLTIP = "PREF_MARK_READ_ON_SLIDEOUT_TOOLTIP"; //$NON-NLS-1$
	private static final String PREF_MARK_READ_ON_HOVER_TOOLTIP = "PREF_MARK_READ_ON_HOVER_TOOLTIP"; //$NON-NLS-1$
	private static final String PREF_MARK_READ_ON_FOCUS_TOOLTIP = "PREF_MARK_READ_ON_FOCUS_TOOLTIP"; //$NON-NLS-1$
	private static final String PREF_MARK_READ_AFTER = "PREF_MARK_READ_AFTER"; //$NON-NLS-1$
	private static final String PREF_SORTER_ID = "PREF_SORTER_ID"; //$NON-NLS-1$
	private static final String MEMENTO_FILTERS = "MEMENTO_FILTERS"; //$NON-NLS-1$
	private static final String PREF_FILTER_ID = "PREF_FILTER_ID"; //$NON-NLS-1$

	private static final String PREF_SHOW_RELATIONSHIP = "PREF_SHOW_RELATIONSHIP"; //$NON-NLS-1$

	private String fItemLabel = Messages.FeedSection_NEWS;
	
	/**
	 * True only on the SWT "carbon" platform.
	 */
	private static boolean fgIsMac = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$

	private static final String PARAM_FEED_CATEGORY= "feedCategory"; //$NON-NLS-1$
	private static final String PARAM_ITEM_LABEL = "itemLabel"; //$NON-NLS-1$

	private NoScrollbarsTable fCustomScrollTable;

	private boolean fIsExpanded;

	private boolean fShowSubjectRelationShipIndicator;

	private INewsListener fNewsListener;
	private NewsModel fNewsModel;
	
	private SectionLabel fTeaserLabel;
	private NewsTableViewer fViewer;
	
	private INewsManagerListener fNewsManagerListener;
	
	private NewsContentProvider fContentProvider;
	
	private FeedSectionState fState;

	private StackLayout fStack;

	private Composite fEmpty;

	private Composite fContainer;

	private boolean fDisposed;

	private ChannelAdapter fChannelListener;

	private boolean fIsEventSection;

	private Action fCopyAction;

	private Action fSelectAllAction;

	private Action fDeleteAction;

	private Action fPropertiesAction;

	private Action fMarkAllReadAction;

	private Action fDisabledAction;

	private Action fMarkReadAndNextUnreadAction;

	private Action fToggleReadAction;

	private Action fReloadAllAction;

	private Clipboard fClipboard;

	private IContextService fContextService;

	private IHandlerService fHandlerService;

	/**
	 * Static, so at most one activation of the event log context is held across all instances.
	 */
	private static IContextActivation fgLastContextActivation;

	/**
	 * Static list of handler activations shared by all instances; deactivateHandlers empties it
	 * before a section activates its own handlers.
	 */
	private static List<IHandlerActivation> fgHandlerActivations = new ArrayList<IHandlerActivation>();

	/**
	 * The order matters: loadContributions creates fState, loadState fills it, and the listeners
	 * then use it. A SystemFeed category makes this an event section, with the relationship
	 * indicator on by default.
	 */
	public void init(ISectionSite sectionSite, IMemento memento) {
		super.init(sectionSite, memento);
		
		String parameterValue = sectionSite.getParameterValue(PARAM_FEED_CATEGORY);
		fIsEventSection = "com.ibm.team.feed.core.SystemFeed".equals(parameterValue); //$NON-NLS-1$
		fShowSubjectRelationShipIndicator = fIsEventSection;

		loadContributions();
		loadState(memento);
		
		registerListeners();
		
		fClipboard = new Clipboard(sectionSite.getViewSite().getShell().getDisplay());

		fContextService = (IContextService) sectionSite.getViewSite().getService(IContextService.class);
		fHandlerService = (IHandlerService) sectionSite.getViewSite().getService(IHandlerService.class);

		createActions();
	}
	
	private void createActions() {
		fCopyAction = new Action("") { //$NON-NLS-1$
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
					if (!selection.isEmpty()) {
						List<Object> list = selection.toList();
						StringBuilder textBuffer = new StringBuilder();
						StringBuilder htmlBuffer = new StringBuilder();
						// Only the most recent item of a bin is copied. Plain text gets one title
						// per line; the HTML flavour gets one link per item and skips items
						// without a link. Items without a title appear in neither.
						for (Object obj : list) {
							if (obj instanceof GenericAggregationBin) {
								obj = ((GenericAggregationBin) obj).getMostRecent();
							}
							if (obj instanceof NewsItem) {
								NewsItem newsItem = (NewsItem) obj;
								if (newsItem.getTitle() != null) {
									if (textBuffer.length() > 0)
										textBuffer.append("\n"); //$NON-NLS-1$
									textBuffer.append(XMLString.createFromXMLText(newsItem.getTitle()).getPlainText());
								}
								if (newsItem.getLink() != null && newsItem.getTitle() != null) {
									if (htmlBuffer.length() > 0)
										htmlBuffer.append("<br>"); //$NON-NLS-1$
									htmlBuffer.append("<a href=\"") //$NON-NLS-1$
											  .append(newsItem.getLink())
											  .append("\">") //$NON-NLS-1$
											  .append(XMLString.createFromXMLText(newsItem.getTitle()).getPlainText())
											  .append("</a>"); //$NON-NLS-1$
								}
							}
						}
	
						// Both flavours go on the clipboard together, so a paste target can take
						// either plain text or HTML.
						fClipboard.setContents(new Object[] { textBuffer.toString(), Utils.escapeForHTMLTransfer(htmlBuffer.toString()) },
								new Transfer[] { TextTransfer.getInstance(), HTMLTransfer.getInstance() });
					}
				}
			}
			public boolean isEnabled() {
				return true;
			}
		};

		fSelectAllAction = new Action("") { //$NON-NLS-1$
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					((Table) fViewer.getControl()).selectAll();
				}
			}
			public boolean isEnabled() {
				return true;
			}
		};

		fDeleteAction = new Action(Messages.FeedSection_DELETE) {
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					deleteSelectedNewsItems();
				}
			}
			public boolean isEnabled() {
				return true;
			}
		};
		fDeleteAction.setId(DELETE_ACTION_ID);
		fDeleteAction.setActionDefinitionId(DELETE_ACTION_ID);

		fPropertiesAction = new Action("") { //$NON-NLS-1$
			public void run() {
				onConfigure();
			}
			public boolean isEnabled() {
				return true;
			}
		};

		fMarkAllReadAction = new Action(Messages.FeedSection_MARK_ALL_READ) {
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					markAllNewsRead();
				}
			}
		};
		fMarkAllReadAction.setId(MARK_ALL_READ_ACTION_ID);
		fMarkAllReadAction.setActionDefinitionId(MARK_ALL_READ_ACTION_ID);
		
		fToggleReadAction = new Action(Messages.FeedSection_TOGGLE_READ_STATE) {
			
			public boolean isEnabled() {
				return true;
			}
			
			// read stays true only while every selected bin is fully read. The action therefore
			// marks the selection unread when all of it is read, and marks it read otherwise.
			// Every selected element must be a GenericAggregationBin. With an empty selection,
			// setRead is called with no items.
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					boolean read = true;
					
					for (Iterator<?> it = ((IStructuredSelection) fViewer.getSelection()).iterator(); read && it.hasNext();) {
						GenericAggregationBin selectedBin = (GenericAggregationBin) it.next();
						read = read && !selectedBin.containsUnread();
					}
					updateReadStateOnSelection(!read);
				}
			}
		};
		fToggleReadAction.setId(MARK_READ_ACTION_ID);
		fToggleReadAction.setActionDefinitionId(MARK_READ_ACTION_ID);

		fMarkReadAndNextUnreadAction = new Action(Messages.FeedSection_MARK_READ_SELECT_NEXT_UNREAD) {
			
			public boolean isEnabled() {
				return true;
			}
			
			// Marks the selection read first, so the search below can start at the selected row
			// itself and pass over it once it holds no unread items. With no selection the search
			// starts at the top row.
			public void run() {
				if (fViewer != null && !fViewer.getControl().isDisposed()) {
					updateReadStateOnSelection(true);
					
					Table table = fViewer.getTable();
					int selIndex = table.getSelectionIndex();
					if (selIndex < 0)
						selIndex = 0;
					
					// Searches downwards first and only then upwards, so the nearest unread row
					// below wins. If no unread row is left, the selection is cleared.
					GenericAggregationBin nextUnread = findNextUnread(table, selIndex);
					if (nextUnread == null)
						nextUnread = findPreviousUnread(table, selIndex);
					
					// Select and reveal the unread item if found
					if (nextUnread != null) {
						fViewer.setSelection(new StructuredSelection(nextUnread), true);
					} else {
						fViewer.setSelection(StructuredSelection.EMPTY);
					}
				}
			}
			
			private GenericAggregationBin findNextUnread(Table table, int index) {
				for (int i = index; i < table.getItemCount(); i++) {
					Object data = table.getItem(i).getData();
					if (data instanceof GenericAggregationBin && ((GenericAggregationBin) data).containsUnread()) {
						return (GenericAggregationBin) data;
					}
				}
				return null;
			}
			
			private GenericAggregationBin findPreviousUnread(Table table, int index) {
				// The upper bound guards the empty table, where the start index 0 is already past
				// the last row.
				for (int i = index; i >= 0 && i < table.getItemCount(); i--) {
					Object data = table.getItem(i).getData();
					if (data instanceof GenericAggregationBin && ((GenericAggregationBin) data).containsUnread()) {
						return (GenericAggregationBin) data;
					}
				}
				return null;
			}
		};
		fMarkReadAndNextUnreadAction.setId(MARK_READ_AND_NEXT_UNREAD_ACTION_ID);
		fMarkReadAndNextUnreadAction.setActionDefinitionId(MARK_READ_AND_NEXT_UNREAD_ACTION_ID);
		
		fReloadAllAction = new Action(Messages.FeedSection_RELOAD_ALL_FEEDS) {
			public void run() {
				if (fNewsModel != null) {
					fNewsModel.reloadAll(true);
				}
			}
		};
		fReloadAllAction.setId(RELOAD_ALL_ACTION_ID);
		fReloadAllAction.setActionDefinitionId(RELOAD_ALL_ACTION_ID);
		
		fDisabledAction = new Action("") { //$NON-NLS-1$
			public boolean isEnabled() {
				return false;
			}
		};
	}

	public void refreshContent() {
		if (fNewsModel != null) {
			fNewsModel.reloadAll(true);
		}
	}
	
	/**
	 * Builds an item handle from the item's syndication attributes. It returns null when an
	 * attribute is missing, the item type is unknown, no repository matches, or anything throws;
	 * an exception is logged.
	 */
	private IItemHandle getItemHandle(final NewsItem item) {
		final IItemHandle[] handle = new IItemHandle[1];
		SafeRunner.run(new ISafeRunnable() {
			public void handleException(Throwable e) {
				if (e instanceof Exception) {
					FeedUIPlugin.getDefault().log(e.getMessage(), (Exception) e);
				}
			}

			public void run() throws Exception {
				String repoUrl = item.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "repositoryURL"); //$NON-NLS-1$ //$NON-NLS-2$
				String publicRepoUrl = item.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "publicUri"); //$NON-NLS-1$ //$NON-NLS-2$
				String itemId = item.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId"); //$NON-NLS-1$ //$NON-NLS-2$
				String typeNamespace = item.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "typeNamespace"); //$NON-NLS-1$ //$NON-NLS-2$
				String typeName = item.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "typeName"); //$NON-NLS-1$ //$NON-NLS-2$

				if (repoUrl != null && itemId != null && typeNamespace != null && typeName != null) {
					IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(typeName, typeNamespace);
					if (itemType != null) {
						ITeamRepository repository = ClientURIUtils.findTeamRepository(URI.create(repoUrl));
						// The public URI is tried only when the repository URL matches no known
						// repository.
						if (repository == null && publicRepoUrl != null) {
							repository = ClientURIUtils.findTeamRepository(URI.create(publicRepoUrl));
						}
						
						if (repository != null) {
							handle[0] = itemType.createItemHandle(repository, UUID.valueOf(itemId), null);
						}
					}
				}
			}
		});
		return handle[0];
	}

	/**
	 * Mac ("carbon") gets a plain Table, other platforms a NoScrollbarsTable. The content
	 * provider, sorter and filters are in place before the model is set as input.
	 */
	public void createContent(Composite parent) {
		fStack = new StackLayout();
		parent.setLayout(fStack);
		
		fContainer = new Composite(parent, SWT.NONE);
		fContainer.setBackground(parent.getBackground());
		fContainer.setLayout(new FillLayout());
		
		if (fgIsMac) {
			Table newsTable = new Table(fContainer, SWT.MULTI | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
			fViewer = new NewsTableViewer(getSectionSite(), newsTable);
		} else {
			fCustomScrollTable = new NoScrollbarsTable(fContainer, SWT.MULTI | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
			fCustomScrollTable.getTable().setBackground(fContainer.getBackground());
			fViewer = new NewsTableViewer(getSectionSite(), fCustomScrollTable.getTable());
		}

		new DragSupport(fViewer.getControl()) {
			public ISelection getSelection() {
				return fViewer.getSelection();
			}

			protected ISelection convertSelection(ISelection selection) {
				return internalConvertSelection(selection);
			}

			protected void dragFinished(DragSourceEvent event) {
				super.dragFinished(event);
				fViewer.setBlockSlideoutOnce();
			}
		};

		hookDropSupport(fViewer.getControl());
		
		final NewsLabelProvider provider = new NewsLabelProvider();
		// An owner-drawing provider is wired through paint listeners instead of being set as the
		// label provider.
		if (provider.useCustomOwnerDraw())
			hookCustomOwnerDrawn(provider);
		else
			fViewer.setLabelProvider(provider);
		
		fContentProvider = new NewsContentProvider(getSectionSite(), fState.getChannelManager());
		fViewer.setContentProvider(fContentProvider);
		
		if (fState.getConfigurer() != null) {
			List<ItemViewerSorter> sorters = fState.getConfigurer().getSorters();
			for (Iterator<ItemViewerSorter> iter = sorters.iterator(); iter.hasNext();) {
				ItemViewerSorter sorter = iter.next();
				// The first sorter whose id matches the preferred id is used.
				if (fState.getPreferredSorterId().equals(sorter.getId())) {
					fViewer.setSorter(sorter.getViewerSorter());
					break;
				}
			}
		}
		if (fState.getConfigurer() != null) {
			List<ItemViewerFilter> filters = fState.getConfigurer().getFilters();
			for (Iterator<ItemViewerFilter> iter = filters.iterator(); iter.hasNext();) {
				ItemViewerFilter filter = iter.next();
				if (fState.getPreferredFilterIds().contains(filter.getId())) {
					fViewer.addFilter(filter.getViewerFilter());
				}
			}
		}
		fNewsModel = new NewsModel();
		fViewer.setInput(fNewsModel);
	
		getSectionSite().addSelectionProvider(fViewer);
		
		fViewer.setSelection(StructuredSelection.EMPTY);

		updateMarkReadOnOpen(fState.isEnableMarkReadOnSlideout());
		
		createContextMenu(fViewer);

		hookListeners();
		
		// Shown instead of the table when no channel is selected; this composite and its link
		// accept channel drops too.
		fEmpty = new Composite(parent, SWT.NONE);
		fEmpty.setLayout(new FillLayout());
		((FillLayout) fEmpty.getLayout()).marginHeight = 5;
		((FillLayout) fEmpty.getLayout()).marginWidth = 5;
		fEmpty.setBackground(parent.getBackground());
		hookDropSupport(fEmpty);
		
		Link link = new Link(fEmpty, SWT.LEFT);
		link.setBackground(fEmpty.getBackground());
		link.setText(NLS.bind(Messages.FeedSection_POPULATE_SECTION_CONFIGURATION_DIALOG, "config", new Object[0])); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the link whose href is "config" opens the dialog.
				if ("config".equals(e.text)) //$NON-NLS-1$
					onConfigure();
			}
		});
		hookDropSupport(link);
		
		// ensure the actions are correctly registered based on the focus
		fViewer.getTable().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				bindActions();
			}

			public void focusLost(FocusEvent e) {
				unbindActions();
			}
		});
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			// Every selected channel records a VIEW_FOCUSED use with the same timestamp; channels
			// that hold a selected item also record NEWS_FOCUSED.
			public void selectionChanged(SelectionChangedEvent event) {
				Date now = new Date();
				
				List<NewsItem> selectedNewsItems = getNewsItems(event.getSelection());

				for (Channel channel : getChannels()) {
					channel.addUsed(FeedReadType.VIEW_FOCUSED, now);
					boolean containsASelectedNewsItem = false;
					for (NewsItem newsItem : selectedNewsItems) {
						if (channel.contains(newsItem)) {
							containsASelectedNewsItem = true;
							break;
						}
					}
					if (containsASelectedNewsItem) {
						channel.addUsed(FeedReadType.NEWS_FOCUSED, now);
					}
				}
			}

			private List<NewsItem> getNewsItems(ISelection selection) {
				List<NewsItem> newsItems = new ArrayList<NewsItem>();
				
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					for (Object element : structuredSelection.toList()) {
						if (element instanceof GenericAggregationBin) {
							GenericAggregationBin bin = (GenericAggregationBin) element;
							List items = bin.getItems();
							for (Object item : items) {
								if (item instanceof NewsItem) {
									newsItems.add((NewsItem) item);
								}
							}
							
						}
					}
					
					return newsItems;
				}
				return newsItems;
			}

			// Selected URLs with no channel behind them are logged as errors and skipped.
			private Set<Channel> getChannels() {
				Set<String> channelURLs = getChannelManager().getSelectedChannelUrls();

				Set<Channel> channels = new HashSet<Channel>();
				for (String channelURL : channelURLs) {
					Channel channel = FeedManager.getDefault().getChannel(channelURL);
					if (channel != null) {
						channels.add(channel);
					}
					else {
						FeedUIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.ibm.team.feed.ui", String.format("Expected to find the channel with channel URL \"%s\" but one could not be found.", channelURL), null)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				
				return channels;
			}
		});
		
	    HelpContextIds.hookHelpListener(parent, "com.ibm.team.feed.ui.feed_section"); //$NON-NLS-1$
	}
	
	/**
	 * Turns viewer bins into objects other consumers can use: an item handle when one can be
	 * built, otherwise a URIReference to the item's link, named by its plain title. Only the most
	 * recent item of each bin counts. Duplicates are dropped, and entries that are not bins are
	 * ignored.
	 */
	private IStructuredSelection internalConvertSelection(ISelection selection) {
		IStructuredSelection structSel = (IStructuredSelection) selection;
		List<Object> convertedSel = new ArrayList<Object>(structSel.size());
		for (final Iterator<?> iter = structSel.toList().iterator(); iter.hasNext();) {
			Object entry = iter.next();
			if (entry instanceof GenericAggregationBin) {
				Object mostRecent = ((GenericAggregationBin) entry).getMostRecent();
				if (mostRecent instanceof NewsItem) {
					final NewsItem item = (NewsItem) mostRecent;
					IItemHandle handle = getItemHandle(item);
					if (handle != null && !convertedSel.contains(handle)) {
						convertedSel.add(handle);
					}
					else if (handle == null) {
						try {
							URI uri = new URI(item.getLink());
							URIReference ref = new URIReference(XMLString.createFromXMLText(item.getTitle()).getPlainText(), 
									XMLString.createFromXMLText(item.getTitle()).getPlainText(), 
									uri);
							if (!convertedSel.contains(ref))
								convertedSel.add(ref);
						} catch (URISyntaxException e) {
							// don't report invalid uris
						}		
					}
				}
			}
		}
		return new StructuredSelection(convertedSel);
	}
	
	private void hookDropSupport(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
	
		target.addDropListener(new DropTargetAdapter() {
			public void drop(DropTargetEvent event) {
			    ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			    onDrop(selection);
			}

			public void dropAccept(DropTargetEvent event) {
			}

			// A drag shows a link only when it carries at least one channel this section does not
			// show yet; anything else is refused.
			public void dragOver(DropTargetEvent event) {
				List<Channel> draggedChannels = getChannels(LocalSelectionTransfer.getTransfer().getSelection());
				if (!draggedChannels.isEmpty()) {
					boolean valid = false;
					for (Channel channel : draggedChannels) {
						if (!fState.getChannelManager().isChannelSelected(channel)) {
							valid = true;
							break;
						}
					}
					event.detail = valid ? DND.DROP_LINK : DND.DROP_NONE; 
				}
				else {
					event.detail = DND.DROP_NONE;
				}
			}
		});
	}

	/**
	 * Adds only the dropped channels that are not selected yet; other elements of the selection
	 * are ignored.
	 */
	private void onDrop(ISelection selection) {
		List<Channel> channels = getChannels(selection);
		for (Channel channel : channels) {
			if (!fState.getChannelManager().isChannelSelected(channel)) {
				fState.changeChannelSelection(channel, true);
			}
		}		
	}

	private List<Channel> getChannels(ISelection selection) {
		Object[] elements = ((IStructuredSelection) selection).toArray();
		List<Channel> channels = new ArrayList<Channel>();
		for (Object element : elements) {
			if (element instanceof Channel) {
				channels.add((Channel) element);
			}
		}
		return channels;
	}
	
	/**
	 * fMarkAllReadAction is enabled only while unread items are visible; nothing changes before
	 * createTeaser has created the label.
	 */
	private void updateMenuEnablement(int unreadItems) {
		if (fTeaserLabel != null && !fTeaserLabel.isDisposed()) {
			fMarkAllReadAction.setEnabled(unreadItems != 0);
		}
	}

	/**
	 * The composite with the configure link replaces the table whenever no channel is selected.
	 * Layout runs only when the top control actually changes.
	 */
	private void updateStackLayout() {
		if (fStack != null && fViewer != null && !fDisposed) {
			Control top = null;
			if (fState.getChannelManager().getSelectedChannelUrls().size() == 0) {
				top = fEmpty;
			}
			else {
				top = fContainer;
			}
			if (top != fStack.topControl) {
				fStack.topControl = top;
				fStack.topControl.getParent().layout();
			}
		}
	}

	private void hookListeners() {
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				updateReadStateOnSelection(selection, true);
				List<?> elements = selection.toList();
				for (Iterator<?> it = elements.iterator(); it.hasNext();) {
					GenericAggregationBin bin = (GenericAggregationBin) it.next();
					if (bin != null) {
						Object mostRecent = bin.getMostRecent();
						if (mostRecent instanceof NewsItem)
							new OpenNewsAction(getSectionSite(), (NewsItem) mostRecent).run();
					}
				}
			}
		});

		// Filter changes reach the viewer only while the section is expanded and the viewer is
		// alive; otherwise nothing is applied here.
		fState.addFilterSelectionChangedListener(new NotifyingFilterSet.IFilterSelectionChangedListener() {
			public void filterSelectionChanged(Collection enabledFilters, Collection disabledFilters) {
				if (fIsExpanded && fViewer != null && !fViewer.getControl().isDisposed()) {
					for (Iterator iter = enabledFilters.iterator(); iter.hasNext();) {
						String filterid = (String) iter.next();
						List<ItemViewerFilter> filters = fState.getConfigurer().getFilters();
						for (Iterator<ItemViewerFilter> iterator = filters.iterator(); iterator.hasNext();) {
							ItemViewerFilter filter = iterator.next();
							if (filter.getId().equals(filterid)) {
								fViewer.addFilter(filter.getViewerFilter());
							}
						}
					}
					for (Iterator iter = disabledFilters.iterator(); iter.hasNext();) {
						String filterid = (String) iter.next();
						List<ItemViewerFilter> filters = fState.getConfigurer().getFilters();
						for (Iterator<ItemViewerFilter> iterator = filters.iterator(); iterator.hasNext();) {
							ItemViewerFilter filter = iterator.next();
							if (filter.getId().equals(filterid)) {
								fViewer.removeFilter(filter.getViewerFilter());
							}
						}
					}
					updateSectionHeader();
					getSectionSite().onContentChange();
				}
			}
		});

		fState.addFeedSectionStateListener(new FeedSectionState.FeedSectionStateListener() {
			// An id that matches no sorter leaves the current sorter in place.
			public void preferredSorterIdChanged(String newState) {
				List<ItemViewerSorter> sorters = fState.getConfigurer().getSorters();
				for (ItemViewerSorter sorter : sorters) {
					if (sorter.getId().equals(newState)) {
						fViewer.setSorter(sorter.getViewerSorter());
						break;
					}
				}
			}
			
			public void channelSelectionChanged(Channel channel, boolean selected) {
				inputChanged();
			}
		});
	}
	
	private void hookCustomOwnerDrawn(final NewsLabelProvider provider) {
		// Its text is never painted, because the EraseItem handler clears SWT.FOREGROUND. The text
		// only changes when the bin's unread state changes.
		LabelProvider nooplabelProvider = new LabelProvider() {
			public String getText(Object element) {
				return Boolean.toString(((GenericAggregationBin) element).containsUnread());
			}
		};
		fViewer.setLabelProvider(nooplabelProvider);
		
		final Display display = fViewer.getControl().getDisplay();
		final Table table = (Table) fViewer.getControl();
		final Color fgGray = provider.getDateForegroundColor();
		
		final ResourceManager resources = new LocalResourceManager(JFaceResources.getResources(), table);
		
		/* variables to manage the painted item */
		final TextLayout textLayout = new TextLayout(display);

		/* text direction follows the table */
		int orientation = table.getStyle() & (SWT.RIGHT_TO_LEFT | SWT.LEFT_TO_RIGHT);
		textLayout.setOrientation(orientation);
		
		/* dispose needed resources */
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				textLayout.dispose();
				provider.dispose();
			}
		});

		// Serves MeasureItem, PaintItem and EraseItem for the owner-drawn table. Nothing is
		// measured or painted while the section is collapsed.
		Listener paintListener = new Listener() {
			public void handleEvent(Event event) {
				if (!fIsExpanded)
					return;
				
				if (event.type == SWT.EraseItem) {
					/*
					 * The foreground is drawn by the PaintItem handler; only the background is left to the table.
					 */
					event.detail &= ~SWT.FOREGROUND;
					return;
				}
				TableItem item = (TableItem) event.item;
				Object element = item.getData();
				if (element == null)
					return;
		
				Image image = provider.getImage(element);
				Image subImage = null;
				// The relation icon comes from the bin's most recent item, which is cast to
				// NewsItem, so every bin must hold NewsItems while the indicator is on.
				if (fShowSubjectRelationShipIndicator) {
					NewsItem newsItem = (NewsItem) ((GenericAggregationBin) element).getMostRecent();
					String relation = ClientFeedUtils.getInstance().getRelation(newsItem);
					subImage = JazzResources.getImageWithDefault(resources, FeedUIPlugin.getSubjectRelationShipImageDescriptor(relation));
				}
				
				String text = provider.getText(element);

				Color fgc = null;
				Color fgc2 = null;
				// Unselected rows draw the light parts in the provider's date colour. Selected
				// rows use the gc's foreground for both styles, so the whole text follows the
				// selection colours.
				if ((event.detail & SWT.SELECTED) == 0) {
					/* not selected */
					if (provider instanceof ITableColorProvider)
						fgc = ((ITableColorProvider) provider).getForeground(element, 0);
					if (fgc == null && provider instanceof IColorDecorator)
						fgc = ((IColorDecorator) provider).decorateForeground(element);
					if (fgc == null && provider instanceof IColorProvider)
						fgc = ((IColorProvider) provider).getForeground(element);
					fgc2 = fgGray;
				} else {
					/* selected */
					fgc = fgc2 = event.gc.getForeground();
				}

				Font font = null;
				if (provider instanceof ITableFontProvider)
					font = ((ITableFontProvider) provider).getFont(element, 0);
				if (font == null && provider instanceof IFontDecorator)
					font = ((IFontDecorator) provider).decorateFont(element);
				if (font == null && provider instanceof IFontProvider)
					font = ((IFontProvider) provider).getFont(element);		
				// A null font leaves the gc's default font, and the TextStyles below pick up
				// whichever font is set here.
				event.gc.setFont(font);

				TextStyle normal = new TextStyle(event.gc.getFont(), fgc, null);
				TextStyle light = new TextStyle(event.gc.getFont(), fgc2, null);

				// One layout is shared by every row, so it is rebuilt for this element before it
				// is measured or drawn.
				parse(textLayout, text, normal, light);
				Rectangle textLayoutBounds = textLayout.getBounds();
				final int GAP = 4;
				switch (event.type) {
					// The width adds the image, the relation icon, a 4-pixel gap and the text; the
					// height keeps 2 spare pixels. For a 16x16 image, a 16x16 icon and a 120x15
					// text, the width grows by 156 and the height is at least 18. The icon and the
					// gap only count when there is a main image.
					case SWT.MeasureItem: {
						if (image != null) {
							Rectangle rect = image.getBounds();
							event.height = Math.max(event.height, rect.height + 2);
							event.width += rect.width;							
							if (subImage != null) {
								Rectangle rect2 = subImage.getBounds();
								event.height = Math.max(event.height, rect2.height + 2);
								event.width += rect2.width;
							}
														
							event.width += GAP;
						}
										
						event.width += textLayoutBounds.width;
						event.height = Math.max(event.height, textLayoutBounds.height + 2);
						break;
					}
					// Places the parts in the same order and widths as MeasureItem, so the drawn
					// row fits the measured one.
					case SWT.PaintItem: 
						int x = event.x;
						if (image != null) {
							Rectangle rect = image.getBounds();
							/* center column 0 vertically */
							int offset = Math.max(0, (event.height - rect.height) / 2);
							event.gc.drawImage(image, x, event.y + offset);
							x += rect.width;
							
							if (subImage != null) {
								Rectangle rect2 = subImage.getBounds();
								/* center column 0 vertically */
								int offset2 = Math.max(0, (event.height - rect2.height) / 2);
	
								event.gc.drawImage(subImage, x, event.y + offset2);
								x += rect2.width;
							}						
							x += GAP;
	
						}
						
						/* center text vertically */
						int offset = Math.max(0, (event.height - textLayoutBounds.height) / 2);
						textLayout.draw(event.gc, x, event.y + offset);
						break;
				}
			}
		};

		table.addListener(SWT.MeasureItem, paintListener);
		table.addListener(SWT.PaintItem, paintListener);
		table.addListener(SWT.EraseItem, paintListener);
		table.getAccessible().addAccessibleListener(
				new AccessibleAdapter () {
					public void getName (AccessibleEvent e) {
						if (e.childID != ACC.CHILDID_SELF) {
							// childID is first looked up as a widget and, failing that, used as a
							// row index if it is within the table's bounds.
							TableItem item = (TableItem)display.findWidget(table, e.childID);
							if (item == null && e.childID >= 0 && e.childID < table.getItemCount()) {
								item = table.getItem(e.childID);
							}
							if (item != null && item.getData() != null) {
								e.result = provider.getText(item.getData(), false);
							}
						}
					}
				}
		);
	}
	
	/**
	 * Strips the <light> and </light> markers from text and styles what is left: characters
	 * outside the markers get normal, characters inside get light. Any other '<' is kept as a
	 * literal character. Null or empty text gives an empty layout with the normal style.
	 */
	private void parse(final TextLayout textLayout, String text, TextStyle normal, TextStyle light) {
		if (text == null || text.length() == 0 ) {
			textLayout.setText(""); //$NON-NLS-1$
			textLayout.setStyle(normal,0 ,0);
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		int l = text.length();
		int i = 0;
		while (i < l) {
			final char c = text.charAt(i);
			if (c == '<') {
				if (text.indexOf("<light>", i) == i) { //$NON-NLS-1$
					// Jumps to the last character of the marker; the i++ at the end of the loop
					// steps past it.
					i += "<light>".length() - 1; //$NON-NLS-1$
				} else if (text.indexOf("</light>", i) == i) { //$NON-NLS-1$
					i += "</light>".length() - 1; //$NON-NLS-1$
				} else {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
			i++;
		}

		// The first pass has already removed the markers, so the style offsets below refer to this
		// stripped text, not to the input.
		textLayout.setText(sb.toString());

		// current counts the characters copied to the stripped text, so it is an offset in the
		// layout; start is where the pending style run began. For "ab<light>cd</light>" the layout
		// text is "abcd", normal is set from offset 0 and light from offset 2.
		int current = 0;
		int start = 0;
		TextStyle st = normal;
		
		i = 0;
		while (i < l) {
			final char c = text.charAt(i);
			if (c == '<') {
				if (text.indexOf("<light>", i) == i) { //$NON-NLS-1$
					if (i > start) {
						textLayout.setStyle(st, start, current);
					}
					i += "<light>".length() - 1; //$NON-NLS-1$
					start = current;
					st = light;
				} else if (text.indexOf("</light>", i) == i) { //$NON-NLS-1$
					if (i > start) {
						textLayout.setStyle(st, start, current);
					}
					i += "</light>".length() - 1; //$NON-NLS-1$
					start = current;
					st = normal;
				} else {
					current++;
				}
			} else {
				current++;
			}
			i++;
		}
		
		// Closes the run that is still open when the text ends, which is the normal run if the
		// text ends outside a marker.
		if (current > start) {
			textLayout.setStyle(st, start, current);
		}
	}

	/**
	 * The menu is rebuilt on every show, and its first entry becomes the default item.
	 */
	private void createContextMenu(final NewsTableViewer viewer) {
		final MenuManager menuMgr = new MenuManager() {
			protected void update(boolean force, boolean recursive) {
				super.update(force, recursive);
				if (!viewer.getControl().isDisposed()) {
					Menu menu = getMenu();
					if (menu != null) {
						if (menu.getItemCount() > 0) {
							menu.setDefaultItem(menu.getItem(0));
						}
					}
				}
			}
		};
		menuMgr.setRemoveAllWhenShown(true);
		
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				GenericAggregationBin bin = (GenericAggregationBin) selection.getFirstElement();
				NewsItem newsItem;
				final Channel channel;
				// With no selection, the first selected channel URL supplies the channel for the
				// feed entries; with several URLs, HashSet order makes that choice arbitrary.
				if (bin == null) {
					newsItem = null;
					HashSet<String> urls = fState.getChannelManager().getSelectedChannelUrls();
					if (urls.isEmpty()) {
						channel = null;
					} else {
						channel =  FeedManager.getDefault().getChannel(urls.iterator().next());
					}
				} else {
					newsItem = (NewsItem) bin.getMostRecent();
					channel = newsItem.getChannel();
				}
				final boolean isEventFeed = channel != null ? "com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory()) : false; //$NON-NLS-1$
				
				OpenNewsAction openNewsAction = new OpenNewsAction(getSectionSite(), (IStructuredSelection) viewer.getSelection());
				menuMgr.add(openNewsAction);
				if (newsItem == null) {
					openNewsAction.setEnabled(false);
				}

				menuMgr.add(new Action() {
					public String getText() {
						return Messages.FeedSection_OPEN_FEED;
					}
					public boolean isEnabled() {
						if (channel != null) {
							return true;
						}
						return false;
					}
					public void run() {
						sectionOpened();
					}
				});
				
				menuMgr.add(new Separator());

				menuMgr.add(new Action() {
					public String getText() {
						if (channel != null)
							return Messages.FeedSection_EDIT_FEED;
						return Messages.FeedSection_EDIT;
					}
					public boolean isEnabled() {
						if (channel != null) {
							return true;
						}
						return false;
					}
					public void run() {
						IStructuredSelection sel = new StructuredSelection(channel);
						new EditFeedAction(sel, getSectionSite().getViewSite().getShell()).run(null);
					}
				});
				
				menuMgr.add(fToggleReadAction);
				
				// Uses the same rule as fToggleReadAction.run, so the label names the operation
				// that run will perform.
				boolean read = true;
				for (Iterator<?> it = selection.iterator(); read && it.hasNext();) {
					GenericAggregationBin selectedBin = (GenericAggregationBin) it.next();
					read = read && !selectedBin.containsUnread();
				}
				if (isEventFeed) {
					fToggleReadAction.setText(read ? Messages.FeedSection_MARK_EVENT_UNREAD : Messages.FeedSection_MARK_EVENT_READ);
				} else {
					fToggleReadAction.setText(read ? Messages.FeedSection_MARK_NEWS_UNREAD : Messages.FeedSection_MARK_NEWS_READ);
				}
				
				menuMgr.add(fMarkReadAndNextUnreadAction);
				
				menuMgr.add(fDeleteAction);
				
				FoundationUIUtils.contributeObjectActions(getSectionSite().getViewSite().getPart(),
						menuMgr, new ConvertingSelectionProvider(viewer) {
					protected ISelection convertFrom(ISelection viewerSelection) {
						return internalConvertSelection(viewer.getSelection());
					}
				});
				// for custom contributions
				
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getControl()));

		getSectionSite().getViewSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Fills the section menu with mark all read, reload, the relationship toggle (event sections
	 * only) and configure.
	 */
	public void createTeaser(Composite parent) {
		GridLayout grid = new GridLayout(2, false);
		grid.marginHeight = 0;
		grid.marginWidth = 1;
		grid.horizontalSpacing = 1;
		grid.marginTop = 1;
		parent.setLayout(grid);
		fTeaserLabel = new SectionLabel(parent, SWT.RIGHT);
		fTeaserLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		
		final ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), fTeaserLabel);
		fTeaserLabel.setForeground(JazzResources.getColor(resourceManager, new RGB(80, 80, 80)));
		
		// The teaser font is one point smaller than the default font.
		final Font f = JFaceResources.getDefaultFont();
		FontData[] defFont = f.getFontData();
		for (int i = 0; i < defFont.length; i++) {
			defFont[i].setHeight(defFont[i].getHeight() - 1);
		}
		fTeaserLabel.setFont(JazzResources.getFont(resourceManager, FontDescriptor.createFrom(defFont), f));
		
		Menu filterMenu = getSectionSite().getSectionMenu();

		ActionContributionItem item = new ActionContributionItem(fMarkAllReadAction);
		item.fill(filterMenu, -1);

		item = new ActionContributionItem(fReloadAllAction);
		item.fill(filterMenu, -1);

		if (fIsEventSection) {
			new MenuItem(filterMenu, SWT.SEPARATOR);
			
			final MenuItem toggleSubjectRelationship = new MenuItem(filterMenu, SWT.CHECK);
			toggleSubjectRelationship.setText(Messages.FeedSection_SHOW_RELATIONSHIP);
			toggleSubjectRelationship.setSelection(fShowSubjectRelationShipIndicator);
			toggleSubjectRelationship.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					fShowSubjectRelationShipIndicator = toggleSubjectRelationship.getSelection();
					
					fViewer.getTable().redraw();
					fViewer.getTable().update();
				}
			});
		}

		new MenuItem(filterMenu, SWT.SEPARATOR);
		
		MenuItem configMenuItem = new MenuItem(filterMenu, SWT.NONE);
		configMenuItem.setText(Messages.FeedSection_CONFIGURE);
		configMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onConfigure();
			}
		});

		updateSectionHeader();
		registerFocusHandler(parent);
	    HelpContextIds.hookHelpListener(parent.getParent(), "com.ibm.team.feed.ui.feed_section"); //$NON-NLS-1$
	}

	/**
	 * Walks up to the enclosing SectionPart and binds the actions whenever it is activated;
	 * without a SectionPart ancestor, no listener is added.
	 */
	private void registerFocusHandler(Composite candidate) {
		while (candidate != null) {
			if (candidate instanceof SectionPart) {
				candidate.addListener(SWT.Activate, new Listener() {
					public void handleEvent(Event event) {
						onSectionActivate();
					}
				});
				break;
			}
			candidate = candidate.getParent();
		}
	}

	private void onSectionActivate() {
		bindActions();
	}

	/**
	 * The context activation and the handler activations are static and shared by every
	 * FeedSection. Binding here therefore first deactivates whatever handlers any section
	 * activated last. The context is kept if it already has this CONTEXT_ID.
	 */
	private void bindActions() {
		deactivateHandlers();

		if (fgLastContextActivation != null && !fgLastContextActivation.getContextId().equals(CONTEXT_ID)) {
			deactivateContext();
		}
		if (fgLastContextActivation == null) {
			activateContext();
		}
		bindGlobalActions();
		activateHandlers();
	}
	
	/**
	 * Runs on focus loss and on dispose. It clears the global handlers, the context and the
	 * handler activations.
	 */
	private void unbindActions() {
		unbindGlobalActions();
		deactivateContext();
		deactivateHandlers();
	}
	
	private void bindGlobalActions() {
		IActionBars actions = getSectionSite().getViewSite().getActionBars();
		actions.setGlobalActionHandler(ActionFactory.COPY.getId(), fCopyAction);
		actions.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);
		actions.setGlobalActionHandler(ActionFactory.DELETE.getId(), fDeleteAction);
		actions.setGlobalActionHandler(ActionFactory.PASTE.getId(), fDisabledAction);
		actions.setGlobalActionHandler(ActionFactory.CUT.getId(), fDisabledAction);
		actions.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), fPropertiesAction);
	}
	
	private void unbindGlobalActions() {
		IActionBars actions = getSectionSite().getViewSite().getActionBars();
		actions.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
		actions.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
		actions.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
		actions.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
		actions.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
		actions.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), null);
	}

	private void activateContext() {
		fgLastContextActivation = fContextService.activateContext(CONTEXT_ID);		
	}
	
	private void deactivateContext() {
		if (fgLastContextActivation != null) {
			fContextService.deactivateContext(fgLastContextActivation);
			fgLastContextActivation = null;
		}
		
	}

	private void activateHandlers() {
		fgHandlerActivations.add(fHandlerService.activateHandler(fMarkAllReadAction.getId(), new ActionHandler(fMarkAllReadAction)));
		fgHandlerActivations.add(fHandlerService.activateHandler(fToggleReadAction.getId(), new ActionHandler(fToggleReadAction)));
		fgHandlerActivations.add(fHandlerService.activateHandler(fMarkReadAndNextUnreadAction.getId(), new ActionHandler(fMarkReadAndNextUnreadAction)));
		fgHandlerActivations.add(fHandlerService.activateHandler(fReloadAllAction.getId(), new ActionHandler(fReloadAllAction)));
	}

	private void deactivateHandlers() {
		fHandlerService.deactivateHandlers(fgHandlerActivations);
		fgHandlerActivations.clear();
	}

	/**
	 * After the dialog, the section goes busy if any selected channel is still loading, and
	 * mark-read-on-open is recomputed from fState, which the dialog edits.
	 */
	private void onConfigure() {
		Shell shell = getSectionSite().getViewSite().getShell();
		FeedSectionConfigurationDialog.show(shell, fState, getSectionSite().getName());
		HashSet<String> urls = fState.getChannelManager().getSelectedChannelUrls();
		for (Iterator<String> iter = urls.iterator(); iter.hasNext();) {
			String url = iter.next();
			Channel channel = FeedManager.getDefault().getChannel(url);
			if (channel != null && channel.isLoading()) {
				getSectionSite().setBusy(true);
				break;
			}
		}
		updateMarkReadOnOpen(fState.isEnableMarkReadOnSlideout());

	}

	/**
	 * Mark-read-on-open is turned off while a ReadItemsFilter is installed, either directly or
	 * wrapped in an ItemViewerFilter.WrappingFilter, whatever the stored preference says.
	 */
	private void updateMarkReadOnOpen(boolean enable) {
		if (fViewer != null && !fViewer.getTable().isDisposed()) {
			if (enable) {
				for (ViewerFilter filter : fViewer.getFilters()) {
					// The casts to Object keep these instanceof tests legal whatever the relation
					// of the tested types to ViewerFilter.
					if ((Object) filter instanceof ItemViewUIAdvisor.ReadItemsFilter
							|| ((Object) filter instanceof ItemViewerFilter.WrappingFilter
							&& ((ItemViewerFilter.WrappingFilter) (Object) filter).getWrapped() instanceof ItemViewUIAdvisor.ReadItemsFilter)) {
						enable = false;
						break;
					}
				}
			}
			fViewer.getSlideoutSupport().setMarkReadOnOpen(enable);
		}
	}

	/**
	 * Runs on the UI thread and blocks the calling thread until it is done. The viewer is
	 * refreshed only while the section is expanded; the header is always updated. Exceptions are
	 * logged, not thrown.
	 */
	private void inputChanged() {
	  	getSectionSite().getViewSite().getShell().getDisplay().syncExec(new Runnable() {
		  	public void run() {
				SafeRunner.run(new ISafeRunnable() {
					public void handleException(Throwable exception) {
						if (exception instanceof Exception) {
							FeedUIPlugin.getDefault().log(exception.getMessage(), (Exception) exception);					
						}
					}
		
					public void run() throws Exception {
						if (fIsExpanded) {
							fViewer.setInput(fNewsModel);
							fViewer.refresh();
							getSectionSite().onContentChange();
						}
						updateSectionHeader();
					}
				});
			}
	  	});
	}

	/**
	 * fDisposed is set first, so header updates already queued with asyncExec leave the stack
	 * layout alone. Listeners are removed before the widgets are disposed.
	 */
	public void dispose() {
		fDisposed = true;
		unregisterListeners();
		unbindActions();
		if (fCustomScrollTable != null)
			fCustomScrollTable.dispose();
		if (fViewer != null)
			fViewer.dispose();
		if (fContentProvider != null)
			fContentProvider.dispose();
		fState.getChannelManager().dispose();
		fClipboard.dispose();
	}
	
	protected ChannelManager getChannelManager() {
		return fState.getChannelManager();
	}
	
	/**
	 * Five rows high when the table has rows; with an item height of 18 that is 90, plus the
	 * horizontal scroll bar height on Mac. With no rows both sizes are -1.
	 */
	public Point getDefaultContentSize() {
		if (fViewer != null && fViewer.getTable().getItemCount() > 0) {
			Table table = fViewer.getTable();
			return new Point(-1, table.getItemHeight() * 5 + (fgIsMac ? (table.getHorizontalBar() != null ? table.getHorizontalBar().getSize().y : 0) : 0));
		}
		return new Point(-1, -1);
	}
	
	/**
	 * Two rows high; otherwise the same rules as getDefaultContentSize.
	 */
	public Point getMinimalContentSize() {
		if (fViewer != null && fViewer.getTable().getItemCount() > 0) {
			Table table = fViewer.getTable();
			return new Point(-1, table.getItemHeight() * 2 + (fgIsMac ? (table.getHorizontalBar() != null ? table.getHorizontalBar().getSize().y : 0) : 0));
		}
		return new Point(-1, -1);
	}

	/**
	 * Tall enough for every row, with the width hint passed through. With no rows both hints are
	 * returned unchanged.
	 */
	public Point getPreferredContentSize(int wHint, int hHint) {
		if (fViewer != null && fViewer.getTable().getItemCount() > 0) {
			Table table = fViewer.getTable();
			return new Point(wHint, table.getItemCount() * table.getItemHeight() + (fgIsMac ? (table.getHorizontalBar() != null ? table.getHorizontalBar().getSize().y : 0) : 0));
		}
		return new Point(wHint, hHint);
	}

	/**
	 * Without a memento, only the filters enabled by default become preferred, and the channels
	 * chosen by loadContributions stay. Otherwise each preference is applied only when present. A
	 * PREF_MARK_READ_AFTER value that is not an integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void loadState(IMemento memento) {
		if (memento == null) {
			List<ItemViewerFilter> filters = fState.getConfigurer().getFilters();
			for (ItemViewerFilter filter : filters) {
				if (filter.isEnabledByDefault())
					fState.getPreferredFilterIds().add(filter.getId());
			}
			return;
		}

		if (memento.getString(PREF_MARK_READ_ON_FOCUS_TOOLTIP) != null)
			fState.setEnableMarkReadOnFocus(Boolean.valueOf(memento.getString(PREF_MARK_READ_ON_FOCUS_TOOLTIP)));
		if (memento.getString(PREF_MARK_READ_ON_HOVER_TOOLTIP) != null)
			fState.setEnableMarkReadOnHover(Boolean.valueOf(memento.getString(PREF_MARK_READ_ON_HOVER_TOOLTIP)));
		if (memento.getString(PREF_MARK_READ_AFTER) != null)
			fState.setMarkReadAfter(Integer.valueOf(memento.getString(PREF_MARK_READ_AFTER)).intValue());
		if (memento.getString(PREF_MARK_READ_ON_SLIDEOUT_TOOLTIP) != null)
			fState.setEnableMarkReadOnSlideout(Boolean.valueOf(memento.getString(PREF_MARK_READ_ON_SLIDEOUT_TOOLTIP)));
		if (memento.getString(PREF_SORTER_ID) != null)
			fState.setPreferredSorterId(memento.getString(PREF_SORTER_ID));
		
		// Filter ids are read from the section memento, not from the memento passed in.
		IMemento[] selectedFilters = getSectionMemento().getChildren(MEMENTO_FILTERS);
		
		for (int i = 0; i < selectedFilters.length; i++) {
			IMemento childMemento = selectedFilters[i];
			fState.getPreferredFilterIds().add(childMemento.getString(PREF_FILTER_ID));
		}
		
		IMemento[] channelFilters = memento.getChildren(PREF_SELECTED_CHANNELS);
		for (int i = 0; i < channelFilters.length; i++) {
			if (channelFilters[i].getTextData() != null) {
				// A channel is found by its current URL or, failing that, by its previous URL;
				// URLs that match neither are dropped.
				Channel channel = FeedManager.getDefault().getChannel(channelFilters[i].getTextData());
				if (channel == null) {
					channel = FeedManager.getDefault().getChannelWithPreviousUrl(channelFilters[i].getTextData());
				}
				if (channel != null) {
					fState.getChannelManager().selectChannel(channel);
				}
			}
		}
		// Only event sections restore the relationship toggle; other sections keep the false value
		// set in init.
		if (fIsEventSection && memento.getString(PREF_SHOW_RELATIONSHIP) != null)
			fShowSubjectRelationShipIndicator = Boolean.valueOf(memento.getString(PREF_SHOW_RELATIONSHIP));
	}
	
	/**
	 * Writes the shapes loadState reads back: plain strings, one MEMENTO_FILTERS child per
	 * preferred filter id, and one PREF_SELECTED_CHANNELS child per selected URL holding the URL
	 * as text data.
	 */
	public void saveState(IMemento memento) {
		memento.putString(PREF_MARK_READ_ON_HOVER_TOOLTIP, Boolean.toString(fState.isEnableMarkReadOnHover()));
		memento.putString(PREF_MARK_READ_ON_SLIDEOUT_TOOLTIP, Boolean.toString(fState.isEnableMarkReadOnSlideout()));
		memento.putString(PREF_MARK_READ_AFTER, Integer.toString(fState.getMarkReadAfter()));
		memento.putString(PREF_MARK_READ_ON_FOCUS_TOOLTIP, Boolean.toString(fState.isEnableMarkReadOnFocus()));
		memento.putString(PREF_SORTER_ID, fState.getPreferredSorterId());
		
		if (fState.getPreferredFilterIds().size() > 0) {
			for (Iterator<String> iter = fState.getPreferredFilterIds().iterator(); iter.hasNext();) {
				IMemento filters = memento.createChild(MEMENTO_FILTERS);
				String filterId = iter.next();
				filters.putString(PREF_FILTER_ID, filterId);
			}
		}

		// Always explicitly write the selected channel urls.
		for (String url : fState.getChannelManager().getSelectedChannelUrls()) {
			memento.createChild(PREF_SELECTED_CHANNELS).putTextData(url);
		}
		
		memento.putString(PREF_SHOW_RELATIONSHIP, Boolean.toString(fShowSubjectRelationShipIndicator));
	}
	
	private void registerListeners() {
		getSectionSite().addSectionListener(this);
		
		fNewsManagerListener = new INewsManagerListener() {
			// URL of the last removed channel that this section showed. It is cleared after every
			// add, so only the next added channel can match it.
			private String fPreviousRemovedSelectedFeedUrl;

			public void channelAdded(ChannelEvent event) {
				Channel channel = event.getChannel();
				String previousUrl = channel.getPreviousURL();
				final SectionPart.SectionSite sectionSite = (SectionPart.SectionSite) getSectionSite();
				String category = sectionSite.getParameterValue(PARAM_FEED_CATEGORY);
				
				boolean showFeed = false;
				// A channel whose previous URL matches the one just removed is selected again, so
				// a channel re-added under a new URL stays in this section. Otherwise the category
				// must match, and SystemFeed channels go only to the section whose id is
				// EVENT_LOG_ID.
				if (previousUrl != null && previousUrl.equals(fPreviousRemovedSelectedFeedUrl)) {
					showFeed = true;
				} else if (category != null && category.equals(channel.getCategory())) {
					if ("com.ibm.team.feed.core.SystemFeed".equals(channel.getCategory())) { //$NON-NLS-1$
						if (EVENT_LOG_ID.equals(sectionSite.getId())) {
							showFeed = true;
						}
					} else {
						showFeed = true;
					}
				}
				if (showFeed) {
					fState.changeChannelSelection(event.getChannel(), true);
					getSectionSite().setBusy(channel.isLoading());
				}
				fPreviousRemovedSelectedFeedUrl = null;
			}

			// Records the URL before deselecting, because isChannelSelected is false afterwards.
			public void channelRemoved(ChannelEvent event) {
				if (event.getChannel() != null) {
					if (fState.getChannelManager().isChannelSelected(event.getChannel())) {
						fPreviousRemovedSelectedFeedUrl = event.getChannel().getUrl();
					}
					fState.changeChannelSelection(event.getChannel(), false);
				}
			}

		};
		FeedManager.getDefault().addNewsManagerListener(fNewsManagerListener);

		fNewsListener = new INewsListener() {
			public void newsReceived(NewsEvent event) {
				updateSectionHeader();
			}

			public void newsRemoved(NewsEvent event) {
				updateSectionHeader();
			}

			public void newsStateChanged(NewsEvent event) {
				updateSectionHeader();
			}

		};
		fState.getChannelManager().setNewsListener(fNewsListener);

		// The busy state follows only channels this section shows.
		fChannelListener = new ChannelAdapter() {
			public void channelStatusChanged(ChannelEvent event) {
				Channel channel = event.getChannel();
				if (fState.getChannelManager().isChannelSelected(channel)) {
					getSectionSite().setBusy(channel.isLoading());
				}
			}
		};
		FeedManager.getDefault().addChannelListener(fChannelListener);
	}
	
	private void unregisterListeners() {
		getSectionSite().removeSectionListener(this);
		
		FeedManager.getDefault().removeNewsManagerListener(fNewsManagerListener);
		FeedManager.getDefault().removeChannelListener(fChannelListener);
	}

	/**
	 * Creates fState, which loadState and registerListeners both need. Without a section memento,
	 * every channel of the section's category is selected, and a null category matches channels
	 * that have no category.
	 */
	private void loadContributions() {
		fState = new FeedSectionState(ItemViewAdvisorManager.getConfigurer());
		fState.setPreferredSorterId(fState.getConfigurer().getDefaultSorter().getId());
		
		String itemLabel = getSectionSite().getParameterValue(PARAM_ITEM_LABEL);
		if (itemLabel != null && itemLabel.length() > 0)
			fItemLabel = itemLabel;

		if (getSectionMemento() == null) {
			String category = getSectionSite().getParameterValue(PARAM_FEED_CATEGORY);
			Channel[] channels = FeedManager.getDefault().getChannels();
			
			for (int i = 0; i < channels.length; i++) {
				Channel channel = channels[i];
				if ((category == null && channel.getCategory() == null)
				        || (category != null && category.equals(channel.getCategory()))) {
					fState.getChannelManager().selectChannel(channel);
				}
			}
		}
	}

	public boolean isExpanded() {
		return fIsExpanded;
	}

	public void sectionCollapsed() {
		fIsExpanded = false;
		updateSectionHeader();
	}

	public void sectionExpanded() {
		fIsExpanded = true;
		updateSectionHeader();
	}

	/**
	 * Only the custom scroll table can show its scroll bars once; on Mac a plain table is used.
	 */
	public void sectionMaximized(boolean isContentClipped) {
		if (!fgIsMac && isContentClipped) {
			if (fCustomScrollTable != null && !fCustomScrollTable.isDisposed()) {
				fCustomScrollTable.showVerticalScrollBarsOnce();
			}
		}
	}

	public void sectionResized() {		
	}

	/**
	 * Focus goes to the table only when the table has a selection.
	 */
	public void setFocus() {		
		if (fIsExpanded) {
			if (fgIsMac && ((Table) fViewer.getControl()).getSelectionCount() > 0) {
				fViewer.getControl().setFocus();
			} else if (fCustomScrollTable != null && fCustomScrollTable.getTable().getSelectionCount() > 0) {
				fCustomScrollTable.getTable().setFocus();
			}
		}
	}
	
	/**
	 * Every item of each selected bin is deleted, plus any equal items found in the other channels
	 * this section shows.
	 */
	private void deleteSelectedNewsItems() {
		IStructuredSelection selection = (IStructuredSelection) fViewer.getSelection();
		List<NewsItem> itemsToDelete = new ArrayList<NewsItem>(selection.size());
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof GenericAggregationBin) {
				GenericAggregationBin bin = (GenericAggregationBin) obj;
				List items = bin.getItems();
				for (Object item : items) {
					if (item instanceof NewsItem) {
						itemsToDelete.add((NewsItem) item);
					}
				}
			} else if (obj instanceof NewsItem) {
				itemsToDelete.add((NewsItem) obj);
			}
		}
		
		// Search the channels visible in this section for news items matching the selected news items.
		// Add any found matching news items to the list of items to be deleted.
		// This addresses the single section with multiple feeds underlying case.
		List<NewsItem> itemsToDeleteFromOtherChannels = new ArrayList<NewsItem>(selection.size());
		HashSet channelUrls = fState.getChannelManager().getSelectedChannelUrls();
		for (Iterator iter = channelUrls.iterator(); iter.hasNext();) {
			String channelUrl = (String) iter.next();
			Channel channel =  FeedManager.getDefault().getChannel(channelUrl);
			if (channel != null) {
				NewsItem[] channelItems = channel.getItems();
				for (NewsItem item : itemsToDelete) {
					if (item.getChannel() != null && !item.getChannel().equals(channel)) {
						// If the selected news item's channel is not the channel currently being processed, do the processing.
						// Otherwise, ignore the item (i.e. don't search the channel items for the same news item, since it does not
						// need to be deleted).
						for (NewsItem channelItem : channelItems) {
							if (channelItem.equals(item)) {
								// Found a matching news item, so add it to the list of items to delete.
								itemsToDeleteFromOtherChannels.add(channelItem);
								break;
							}
						}
					}
				}
			}
		}
		itemsToDelete.addAll(itemsToDeleteFromOtherChannels);
		
		FeedManager.getDefault().deleteNewsItems(itemsToDelete.toArray(new NewsItem[itemsToDelete.size()]));
	}

	private void updateReadStateOnSelection(boolean markRead) {
		updateReadStateOnSelection((IStructuredSelection) fViewer.getSelection(), markRead);
	}
	
	private void updateReadStateOnSelection(IStructuredSelection selection, boolean markRead) {
		List<Object> itemsToUpdate = new ArrayList<Object>();
		
		if (!markRead) {
			// Marking unread: only the most recent item of each selected bin is updated
			for (Iterator<?> it = selection.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj instanceof GenericAggregationBin) {
					itemsToUpdate.add(((GenericAggregationBin) obj).getMostRecent());
				}
			}
		} else {
			// Marking read: every news item of each selected bin is updated
			for (Iterator<?> it = selection.iterator(); it.hasNext();) {
				Object obj = it.next();
				if (obj instanceof GenericAggregationBin) {
					GenericAggregationBin bin = (GenericAggregationBin) obj;
					List items = bin.getItems();
					for (Iterator iter = items.iterator(); iter.hasNext();) {
						Object element = iter.next();
						if (element instanceof NewsItem) {
							itemsToUpdate.add(element);
						}
					}
				}
			}			
		}
		FeedManager.getDefault().setRead(itemsToUpdate.toArray(new NewsItem[itemsToUpdate.size()]), markRead);
	}

	/**
	 * Uses the rows currently in the table, so only items passing the viewer filters are marked;
	 * items already read are left out of the update.
	 */
	private void markAllNewsRead() {
		List<NewsItem> itemsToMarkRead = new ArrayList<NewsItem>();
		for (TableItem item : fViewer.getTable().getItems()) {
			Object data = item.getData();
			if (data instanceof GenericAggregationBin) {
				GenericAggregationBin bin = (GenericAggregationBin) data;
				List binItems = bin.getItems();
				for (Object binItem : binItems) {
					if (binItem instanceof NewsItem && !((NewsItem) binItem).isIsRead()) {
						itemsToMarkRead.add((NewsItem) binItem);
					}
				}
			}
		}
		FeedManager.getDefault().setRead(itemsToMarkRead.toArray(new NewsItem[itemsToMarkRead.size()]), true);
	}
	
	/**
	 * The unread count is computed on the calling thread, but the label is set later on the UI
	 * thread. There, while the viewer is alive, the count of rows passing the viewer filters
	 * replaces it. Collapsed sections show the bare count, expanded ones the count with the item
	 * label, and a count of zero shows nothing.
	 */
	private void updateSectionHeader() {
		Set<String> selectedChannelUrls = fState.getChannelManager().getSelectedChannelUrls();
		final int unread = FeedManager.getDefault().countUnreadNews(new ArrayList<String>(selectedChannelUrls), true);
		if (fTeaserLabel != null && !fTeaserLabel.isDisposed() && !fTeaserLabel.getDisplay().isDisposed()) {
		  fTeaserLabel.getDisplay().asyncExec(new Runnable() {
			@SuppressWarnings("synthetic-access")
			public void run() {
			  // Checked again because the label can be disposed between scheduling and running.
			  if (!fTeaserLabel.isDisposed() && !fTeaserLabel.getDisplay().isDisposed()) {
    			  int visibleUnreadNews = unread;
			    if (fViewer != null && !fViewer.getControl().isDisposed()) {
			    	visibleUnreadNews = countVisibleUnreadNews();
			    }
				if (!fIsExpanded) {
					if (visibleUnreadNews != 0) {
						fTeaserLabel.setText(NLS.bind(Messages.FeedSection_UNREAD_COUNT, visibleUnreadNews, new Object[0]));
					}
					else {
						fTeaserLabel.setText(""); //$NON-NLS-1$
					}
					getSectionSite().layoutTeaser();
				}
				else {
					if (visibleUnreadNews != 0) {
						fTeaserLabel.setText(NLS.bind(Messages.FeedSection_UNREAD_NEWS_INDICATOR, fItemLabel, new Object[] { visibleUnreadNews }));
					}
					else {
						fTeaserLabel.setText(""); //$NON-NLS-1$
					}
					getSectionSite().layoutTeaser();
				}
				updateStackLayout();
				updateMenuEnablement(visibleUnreadNews);
			  }
			}
		  });
		}
	}

	/**
	 * Groups the items of all selected channels by link into bins, passes the bins through the
	 * viewer filters, and counts the visible bins that hold an unread item. Items sharing a link
	 * count once: two unread items with the same link plus one with another link give 2.
	 */
	private int countVisibleUnreadNews() {
		int unreadCount = 0;
		
		Set<String> channelUrls = fState.getChannelManager().getSelectedChannelUrls();
		List<NewsItem> newsItems = new ArrayList<NewsItem>();
		for (Iterator<String> iter = channelUrls.iterator(); iter.hasNext();) {
			String channelUrl = iter.next();
			Channel channel = FeedManager.getDefault().getChannel(channelUrl);
			if (channel != null) {
				newsItems.addAll(Arrays.asList(channel.getItems()));
			}
		}
		
		Map<String, GenericAggregationBin> bins = new HashMap<String, GenericAggregationBin>();
		
		for (NewsItem newsitem : newsItems) {
			// Items with a null link all share one bin, since HashMap allows a null key.
			GenericAggregationBin bin = bins.get(newsitem.getLink());
			if (bin == null) {
				bin = new GenericAggregationBin();
				bins.put(newsitem.getLink(), bin);
			}
			bin.add(newsitem);
		}
		
		Collection<GenericAggregationBin> values = bins.values();
		GenericAggregationBin[] binArray = values.toArray(new GenericAggregationBin[values.size()]);
		Object[] visibleItems = fViewer.getFilteredChildren(binArray);
		
		for (Object item : visibleItems) {
			if (item instanceof NewsItem && !((NewsItem) item).isIsRead()) {
				unreadCount++;
			} else if (item instanceof GenericAggregationBin && ((GenericAggregationBin) item).containsUnread()) {
				unreadCount++;
			}
		}
		
		return unreadCount;
	}

	/**
	 * URLs with no known channel become null entries in the array passed to
	 * OpenFeedsAggregatedAction.
	 */
	public void sectionOpened() {
		ChannelManager cm = getChannelManager();

		HashSet selectedChannelUrls = cm.getSelectedChannelUrls();
		String[] channelUrls = (String[]) selectedChannelUrls.toArray(new String[selectedChannelUrls.size()]);
		Channel[] channels = new Channel[channelUrls.length];
		for (int i = 0; i < channelUrls.length; i++) {
			channels[i] = FeedManager.getDefault().getChannel(channelUrls[i]);
		}
		ISectionSite site = getSectionSite();
		String id = ((SectionPart.SectionSite) site).getId();
		String name = site.getName();
		IWorkbenchPage page = site.getViewSite().getPage();

		OpenFeedsAggregatedAction action = new OpenFeedsAggregatedAction(id, channels, page, name, fState.getPreferredSorterId(), fState.getPreferredFilterIds());
		action.run(null);
	}
}
