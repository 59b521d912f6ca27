/*
 * Shows operation advice reports from the process client's advice manager, either as a tree or as
 * a flat table, with an embedded browser pane that holds the details of the single selected
 * element. Both viewers share a failure filter and a post-selection handler. A preference decides
 * which viewer sits on top of a stack layout, and a delegating selection provider points the
 * site's selection at whichever viewer is active. Detail text comes from detail provider
 * factories, loaded lazily from an extension point by operation or participant id, with a default
 * factory as the fallback. Next/previous problem navigation walks the content provider's tree
 * depth-first for report infos whose severity matches.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdviceManager;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.ide.ui.advice.DefaultDetailProviderFactory;
import com.ibm.team.process.ide.ui.advice.IDetailProviderFactory;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;

/**
 * A view showing the operation advice reports and the details of the selected report.
 */
public class TeamAdvisorView extends ViewPart implements IPropertyChangeListener {
    
    /**
     * State labels used by the PaintItem listener for operation reports drawn without an image:
     * running until the report is complete, then failed for ERROR severity and succeeded for any
     * other severity.
     */
    private static final String TEXT_SUCCEEDED = Messages.TeamAdvisorView_0;
    private static final String TEXT_FAILED = Messages.TeamAdvisorView_1;
    private static final String TEXT_RUNNING = Messages.TeamAdvisorView_2;
    
    /**
     * Child element names under each detailProviderFactories extension entry; each child's id
     * attribute maps an operation or participant id to the enclosing factory element.
     */
    private static final String TAG_OPERATION = "operation"; //$NON-NLS-1$
    private static final String TAG_PARTICIPANT = "participant"; //$NON-NLS-1$
    
    private static final String ATTR_ID = "id"; //$NON-NLS-1$
    
    /**
     * Attribute of this view's own configuration element; setImage reads the icon path from it
     * when given a null image.
     */
    private static final String ATTR_VIEW_ICON = "icon"; //$NON-NLS-1$

    private SashForm fSashForm;
    private StackLayout fStackLayout;
    /**
     * The viewer currently on top, either fTreeViewer or fTableViewer; updateShowTree reassigns
     * it, and selection, navigation, tooltip font and detail pane code all go through it.
     */
    private StructuredViewer fViewer;
    private TreeViewer fTreeViewer;
    private TableViewer fTableViewer;
    /**
     * Each viewer gets its own content and label provider, but because createTableViewer runs
     * after createTreeViewer these fields end up holding the table's instances, which navigation
     * uses whichever viewer is active.
     */
    private TeamAdvisorViewContentProvider fContentProvider;
    private ILabelProvider fLabelProvider;
    /**
     * Stays null when the browser could not be created; updateDetailPane then returns at once.
     */
    private Browser fDetailBrowser;
    private TeamAdvisorViewEventHandler fEventHandler;
    /**
     * The detail provider of the current single selection, registered as a location listener on
     * the browser so that navigation events in the detail pane reach it; the background detail job
     * compares against it to tell whether the selection has moved on.
     */
    private LocationListener fCurrentLocationListener;
    private IOperationAdviceManager fInput;
    /**
     * Presentation maps cache instantiated factories by id, while the extension maps hold
     * configuration elements that have not been instantiated yet; getFactory removes an element
     * from its extension map on the first attempt, so a failed creation is not retried.
     */
    private HashMap fParticipantPresentations = new HashMap(); // string -> IDetailProviderFactory
    private HashMap fParticipantDetailFactoryExtensions;     // string -> IConfigurationElement
    private HashMap fOperationPresentations = new HashMap(); // string -> IDetailProviderFactory
    private HashMap fOperationDetailFactoryExtensions;       // string -> IConfigurationElement
    private DefaultDetailProviderFactory fDefaultProviderFactory;
    private TooltipSupport fTooltipSupport;
    private TreeColumnLayout fTreeColumnLayout;
    /**
     * Filter shared by both viewers: with showFailuresOnly off it passes everything, otherwise it
     * keeps only elements of ERROR or WARNING severity; elements that are neither reports nor
     * report infos default to ERROR and are kept.
     */
    private ViewerFilter fFailureFilter = new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
			// Read on every select call, so toggling the preference takes effect on the next
			// refresh without re-adding the filter.
			boolean showFailuresOnly = store.getBoolean("showFailuresOnly"); //$NON-NLS-1$
			if (!showFailuresOnly) {
				return true;
			}
			// In the table each row is judged by its outermost operation report when there is one,
			// so a row survives when its whole operation failed or warned.
			if (viewer instanceof TableViewer) {
				IOperationReport top = getTopLevelReport(element);
				if (top != null) {
					element = top;
				}
			}
			int severity = IStatus.ERROR;
			if (element instanceof IProcessReport) {
				IProcessReport report = (IProcessReport) element;
				severity = report.getSeverity();
			} else if (element instanceof IReportInfo) {
				IReportInfo reportInfo = (IReportInfo) element;
				severity = reportInfo.getSeverity();
			}
			return severity == IStatus.ERROR || severity == IStatus.WARNING;
		}
		
		// Walks getParentReport from the element's report up to the root, e.g. info, then
		// participant report, then operation report, returning the operation report; returns null
		// when the root is not an operation report or the element carries no report.
		private IOperationReport getTopLevelReport(Object element) {
			IProcessReport top = null;
			
			IProcessReport parent = null;
			if (element instanceof IReportInfo) {
				parent = ((IReportInfo) element).getProcessReport();
			} else if (element instanceof IProcessReport) {
				parent = (IProcessReport) element;
			}
			
			// When the loop ends, top holds the last non-null report, the root of the chain.
			for (; parent != null; parent = parent.getParentReport()) {
				top = parent;
			}
			if (top instanceof IOperationReport) {
				return (IOperationReport) top;
			}
			return null;
		}
	};
    
    /**
     * fTitleImage is the last image given to setImage and is disposed with the view;
     * fOriginalTitleImage is captured at the end of createPartControl so that setImage never
     * disposes the part's starting image.
     */
    private Image fTitleImage;
    private Image fOriginalTitleImage;

    private Composite fViewerComposite;

    /**
     * Registered with the site once, so switching between tree and table only changes its delegate
     * and never re-registers with the workbench.
     */
    private DelegatingSelectionProvider fDelegatingSelectionProvider = new DelegatingSelectionProvider();

    /**
     * At most one background detail job is tracked; fBackgroundDetailsLock guards it because the
     * job clears this field from a worker thread.
     */
    private Job fBackgroundDetailsJob;

    private final Object fBackgroundDetailsLock = new Object();

    /**
     * Forwards ISelectionProvider calls to the current delegate and remembers every listener so
     * they can be attached to each new delegate.
     */
    private class DelegatingSelectionProvider implements ISelectionProvider{
        
        private ISelectionProvider fSelectionProvider;
        private ListenerList fListeners;

        public DelegatingSelectionProvider(){
            super();
            fListeners = new ListenerList();
        }

        /**
         * Copies the old delegate's selection, if any, onto the new one and adds every remembered
         * listener to it before switching, so site listeners keep receiving events after a
         * tree/table swap.
         */
        public void setSelectionProvider(ISelectionProvider provider){
            ISelection selection = null;
            if (fSelectionProvider != null){
                selection = fSelectionProvider.getSelection();
            }
            Object[] listeners = fListeners.getListeners();
            for (int i = 0; i < listeners.length; i++){
                provider.addSelectionChangedListener((ISelectionChangedListener)listeners[i]);
            }
            if (selection != null){
                provider.setSelection(selection);
            }
            fSelectionProvider = provider;
        }

        /*
         * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener){
            fListeners.add(listener);
            if (fSelectionProvider != null){
                fSelectionProvider.addSelectionChangedListener(listener);
            }
        }

        /*
         * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
         */
        public ISelection getSelection(){
            // Returns null until updateShowTree sets the first delegate.
            if (fSelectionProvider != null){
                return fSelectionProvider.getSelection();
            }
            return null;
        }

        /*
         * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener){
            fListeners.remove(listener);
            if (fSelectionProvider != null){
                fSelectionProvider.removeSelectionChangedListener(listener);
            }
        }

        /*
         * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
         */
        public void setSelection(ISelection selection){
            if (fSelectionProvider != null){
                fSelectionProvider.setSelection(selection);
            }
        }
    }

    /**
     * Creates the view's visual representation.
     * @param parent The parent composite.
     */
    public void createPartControl(Composite parent) {
    	HelpContextIds.hookHelpListener(parent, "com.ibm.team.process.ide.ui.csh_team_advisor"); //$NON-NLS-1$
        // The orientation is read from the adviceViewOrientation preference; setViewOrientation
        // stores and applies a new value.
        fSashForm = new SashForm(parent, getViewOrientation());
        fSashForm.setFont(parent.getFont());
        GridLayoutFactory.fillDefaults().applyTo(fSashForm);

        fViewerComposite = new Composite(fSashForm, SWT.NONE);
        fViewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        fViewerComposite.setFont(parent.getFont());
        fStackLayout = new StackLayout();
        fViewerComposite.setLayout(fStackLayout);
        
        // Both viewers are built up front and stacked; only the stack's top control changes
        // afterwards.
        createTreeViewer(fViewerComposite);
        createTableViewer(fViewerComposite);
        
        createToolbarActions();
        // Registered before updateShowTree, which sets the provider's delegate and needs both
        // viewers and fStackLayout to exist.
        getViewSite().setSelectionProvider(fDelegatingSelectionProvider);
        
        updateShowTree();
        ProcessIdeUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
        
        fEventHandler = new TeamAdvisorViewEventHandler(this);
        
        // Created after the viewer composite so that it becomes the sash's second pane.
        createDetailBrowser(fSashForm);
        
        // The listeners are post-selection ones, so the detail pane updates after selection
        // changes settle, including keyboard navigation.
        fTreeViewer.addFilter(fFailureFilter);
		fTreeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDetailPane();
			}
		});
		fTableViewer.addFilter(fFailureFilter);
		fTableViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateDetailPane();
            }
        });
        
        // Captured only after the view exists so that setImage can tell the initial image apart
        // from images it created.
        fOriginalTitleImage = getTitleImage();
    }

    private void createDetailBrowser(SashForm parent) {
        // If SWT cannot create a browser, an SWTError is logged and a read-only text explaining it
        // takes the pane; the message changes when the error mentions MOZILLA_FIVE_HOME, and
        // fDetailBrowser stays null.
        try {
	        fDetailBrowser = new Browser(parent, SWT.NONE);
	        fDetailBrowser.setText(""); //$NON-NLS-1$
	        fDetailBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
	        // setWeights needs one weight per sash child: the viewer composite and the browser.
	        parent.setWeights(new int []{50, 50});
        } catch (SWTError e) {
        	ProcessIdeUIPlugin.getDefault().log(e);
        	Text errorText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        	errorText.setLayoutData(new GridData(GridData.FILL_BOTH));
        	String message = Messages.TeamAdvisorView_3;
        	if (e.getMessage().indexOf("MOZILLA_FIVE_HOME") != -1) { //$NON-NLS-1$
        		message = Messages.TeamAdvisorView_4;
        	}
			errorText.setText(message);
        }
    }

    private void updateShowTree() {
         // Reads the teamAdvisor.showTree preference, raises the matching viewer, rebuilds the
         // context menu for its control, refreshes it so the filter is applied again, points the
         // delegating provider at it and gives it focus.
         boolean showTree = ProcessIdeUIPlugin.getDefault().getPreferenceStore()
                 .getBoolean("teamAdvisor.showTree"); //$NON-NLS-1$
         if (showTree) {
             fViewer = fTreeViewer;
             // The top control is the viewer's container composite, not the viewer control,
             // because the column layouts are installed on those containers.
             fStackLayout.topControl = fViewer.getControl().getParent();
         } else {
             fViewer = fTableViewer;
             fStackLayout.topControl = fViewer.getControl().getParent();
         }
         
         fViewerComposite.layout();
         
         // A new menu manager is built on every switch, so the Collapse All entry appears only
         // while the tree is active.
         createContextMenu(fViewer.getControl());
         fViewer.refresh();
         fDelegatingSelectionProvider.setSelectionProvider(fViewer);
         setFocus();
    }

    private void createTableViewer(Composite parent) {
        // A single column with weight 100 fills the width; rows are painted by the EraseItem and
        // PaintItem listeners below.
        final TableColumnLayout tableColumnLayout = new TableColumnLayout();
        Composite tableContainer = new Composite(parent, SWT.NONE);
        tableContainer.setLayout(tableColumnLayout);
        
        final Table table = new Table(tableContainer, SWT.FULL_SELECTION);
        TableColumn column = new TableColumn(table, SWT.LEFT);
		tableColumnLayout.setColumnData(column, new ColumnWeightData(100));
        // Selects a visible row when the mouse goes down anywhere within its width.
        table.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
                // A click directly on an item is handled natively; otherwise visible rows are
                // scanned from the top index, each row rectangle widened to the client area, so
                // clicking blank space to the right of a short row still selects it.
                Rectangle rect = table.getClientArea();
                Point pointTo = new Point(event.x, event.y);
                TableItem it = table.getItem(pointTo);
                if (it != null) {
                    return;
                }
                for (int i = table.getTopIndex(); i < table.getItemCount(); i++) {
                    TableItem item = table.getItem(i);
                    Rectangle rect2 = item.getBounds();
                    // don't go any further if the row is no longer visible
                    if (!rect2.intersects(rect)) {
                        // Rows are laid out in order, so once one falls outside the client area,
                        // every later row does too.
                        return;
                    }
                    
                    rect2.x = rect.x;
                    rect2.width = rect.width;
                    if (rect2.contains(pointTo)) {
                        table.setSelection(item);
                        Event e = new Event();
                        e.item = item;
                        // Table.setSelection sends no selection event, so one is fired by hand for
                        // the viewer and its listeners to react.
                        table.notifyListeners(SWT.Selection, e);
                        return;
                    }
                }
            }
        });

        table.addListener(SWT.EraseItem, new Listener() {
            public void handleEvent(Event event) {
                // The foreground is drawn by the PaintItem listener.
                event.detail &= ~SWT.FOREGROUND;
                // On Windows (other than Vista) the native selection and hot highlighting are
                // suppressed as well and the whole row width is filled with the background.
                String osName = System.getProperty("os.name"); //$NON-NLS-1$
                if ((osName != null) && osName.contains("Windows") &&  //$NON-NLS-1$
                        !osName.contains("Vista") &&  //$NON-NLS-1$
                        !osName.contains("unknown")) { //$NON-NLS-1$
                    event.detail &= ~(SWT.SELECTED | SWT.FOCUSED | SWT.HOT | SWT.FOREGROUND);

                    // The fill uses the client-area width; clipping is cleared so that the fill
                    // can reach beyond the item's own bounds.
                    GC gc = event.gc;
                    TableItem it = (TableItem) event.item;
                    Rectangle rect = table.getClientArea();
                    Rectangle paintRect = it.getBounds();
                    paintRect.x = rect.x;
                    paintRect.width = rect.width;
                    gc.setClipping((Rectangle)null);
                    gc.fillRectangle(paintRect);
                }
            }
        });
        
        // Draws the item's image and text; operation reports without an image also get their state.
        table.addListener(SWT.PaintItem, new Listener() {
            public void handleEvent(Event event) {
                // The text is centred vertically in its bounds, e.g. a text bounds height of 18
                // and a string height of 14 give an offset of 2; max with 0 keeps it from starting
                // above the row when the string is taller.
                TableItem item = (TableItem)event.item;
            	GC gc = event.gc;
            	Image image = item.getImage(0);
            	String text = item.getText(0);
        		Point extent = gc.stringExtent(text);
        		Rectangle imgBounds = item.getImageBounds(0);
				Rectangle textBounds = item.getTextBounds(0);
				int yOffset = Math.max(0, (textBounds.height - extent.y) / 2);
				int ypos = textBounds.y + yOffset;
				// Without an image the text starts at the image position, and an operation
				// report's state label follows right after it at imgBounds.x plus the text width.
				if (image == null) {
					gc.drawString(text, imgBounds.x, ypos, true);
					Object itemData = item.getData();
					if (itemData instanceof IOperationReport) {
						IOperationReport operationReport = (IOperationReport)itemData;
						String stateText = TEXT_RUNNING;
						if (operationReport.isComplete()) {
							if (operationReport.getSeverity() == IStatus.ERROR) {
								stateText = TEXT_FAILED;
							} else {
								stateText = TEXT_SUCCEEDED;
							}
						}
						// The state label is drawn in the table's font.
						gc.setFont(item.getParent().getFont());
						gc.drawString(stateText, imgBounds.x + extent.x, ypos, true);
					}
				} else {
					// An image is centred vertically inside its image bounds the same way, and the
					// text keeps its own text bounds.
					Rectangle bounds = image.getBounds();
					int tableYOffset = Math.max(0, (imgBounds.height - bounds.height) / 2);
					int imgypos = imgBounds.y + tableYOffset;
					gc.drawImage(image, imgBounds.x, imgypos);
					gc.drawString(text, textBounds.x, ypos, true);
				}
            }

        });

        // The viewer wraps the already configured table.
        fTableViewer = new TableViewer(table);
        GridData data = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(data);
        table.setFont(parent.getFont());
        table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        fLabelProvider = new TeamAdvisorViewLabelProvider(this);
        fTableViewer.setLabelProvider(fLabelProvider);
        fContentProvider = new TeamAdvisorViewContentProvider(this);
        fTableViewer.setContentProvider(fContentProvider);
        // fInput is overwritten here after createTreeViewer set it, and each viewer receives the
        // value fetched in its own create method.
        fInput = ProcessClient.getOperationAdviceManager();
        fTableViewer.setInput(fInput);
    }

	private void createTreeViewer(Composite parent) {
		// Two columns: the label column takes weight 80 and can be resized; the start-time column
		// takes weight 20 and cannot; both have a 40-pixel minimum.
		Composite treeViewerComposite = new Composite(parent, SWT.NONE);
		treeViewerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewerComposite.setFont(parent.getFont());
		fTreeColumnLayout = new TreeColumnLayout();
		treeViewerComposite.setLayout(fTreeColumnLayout);
		fTreeViewer = new TreeViewer(treeViewerComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fTreeViewer.getTree().setFont(parent.getFont());
		fTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		Tree tree = fTreeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		TreeColumn treeColumn = new TreeColumn(tree, SWT.NONE);
		fTreeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(80, 40, true));
		TreeColumn startTimeColumn = new TreeColumn(tree, SWT.NONE);
		fTreeColumnLayout.setColumnData(startTimeColumn, new ColumnWeightData(20, 40, false));
		startTimeColumn.setText(Messages.TeamAdvisorView_5);

		fLabelProvider = new TeamAdvisorViewLabelProvider(this);
		fTreeViewer.setLabelProvider(fLabelProvider);
		fContentProvider = new TeamAdvisorViewContentProvider(this);
		fTreeViewer.setContentProvider(fContentProvider);
		fInput = ProcessClient.getOperationAdviceManager();
		fTreeViewer.setInput(fInput);

		fTooltipSupport = new TooltipSupport(tree, true, false) {
			protected String getMarkup(Object input, boolean isFocus) {
				// The provider for the hovered element is stored in the static
				// AdviceHyperlinkHandler field, which dispose clears; getDetailProviderFactory
				// always returns a factory, and a null provider means no tooltip.
				AdviceHyperlinkHandler.fgMostRecentDetailProvider = getDetailProviderFactory(input).getDetailProvider(input);
				if (AdviceHyperlinkHandler.fgMostRecentDetailProvider != null) {
					// The font name passed to the provider is that of the first font data of the
					// active viewer's control.
					String font = fViewer.getControl().getFont().getFontData()[0].getName();
					return AdviceHyperlinkHandler.fgMostRecentDetailProvider.getDetailText(font);
				}
				return null;
			}
		};
		fTooltipSupport.setUseBrowser(true);
	}
    
    private void createToolbarActions() {
        IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
        // removeAll makes the toolbar hold only these actions; the named separators act as groups
        // for contributed actions.
        toolbarManager.removeAll();

        toolbarManager.add(new Separator("operationActions")); //$NON-NLS-1$
        toolbarManager.add(new NextProblemAction(this));
        toolbarManager.add(new PreviousProblemAction(this));

        toolbarManager.add(new Separator("viewActions")); //$NON-NLS-1$
        toolbarManager.add(new Separator("additions")); //$NON-NLS-1$
    }
    
    private void updateDetailPane(){
    	// Runs after each post-selection change. An empty or multiple selection blanks the page. A
    	// single element's provider supplies text synchronously; if the provider needs a long
    	// operation, a background job also fetches text with a progress monitor. The job's result
    	// replaces the pane only if the same provider is still current. A null provider shows the
    	// placeholder message.
    	if (fDetailBrowser == null){
    		return;
    	}
    	// The previous provider stops receiving browser location events before a new one is
    	// chosen.
    	if (fCurrentLocationListener != null){
    		fDetailBrowser.removeLocationListener(fCurrentLocationListener);
    		fCurrentLocationListener = null;
    	}

    	IStructuredSelection selection = (IStructuredSelection)fViewer.getSelection();
    	String text = null;
    	if (selection == null || selection.size() != 1){
    		fDetailBrowser.setText("<html><body></body></html>"); //$NON-NLS-1$
    	} else {
    		Object element = selection.getFirstElement();
    		final AdviceElementDetailProvider provider = getDetailProviderFactory(element).getDetailProvider(element);
    		if (provider != null){
    			final String font = fViewer.getControl().getFont().getFontData()[0].getName();
    			if (provider.requiresLongOp()) {
    				synchronized (fBackgroundDetailsLock) {
						// A running job is cancelled before its replacement is scheduled; anything
						// it still posts is dropped once the selection's provider has changed.
						if (fBackgroundDetailsJob != null) {
						    fBackgroundDetailsJob.cancel();
						}
						fBackgroundDetailsJob = new Job(Messages.TeamAdvisorView_7) {
							protected IStatus run(IProgressMonitor monitor) {
								// The finally block posts the result and clears the job field even
								// when getDetailText throws, in which case an empty string is
								// posted.
								String text = "";  //$NON-NLS-1$
								try {
									text = provider.getDetailText(font, monitor);
								} finally {
								    final String finalText = text;
									// Posted to the UI thread through DisplayHelper because the
									// browser may only be touched there.
									DisplayHelper.asyncExec(fDetailBrowser, new Runnable() {
										public void run() {
											// Identity check: the background text applies only
											// while this exact provider instance is still the
											// detail pane's current listener.
											if (fCurrentLocationListener == provider) {
										        setDetailText(finalText);
											}
										}
									});
									synchronized (fBackgroundDetailsLock) {
										fBackgroundDetailsJob = null;
									}
									monitor.done();
								}
								return Status.OK_STATUS; // we don't care if the text could not be fetched
							}
	
						};
						fBackgroundDetailsJob.schedule();
					}
    			}
    			// The synchronous text is shown at once; for long operations it stays until the
    			// background result arrives.
    			text = provider.getDetailText(font);
    			fCurrentLocationListener = provider;
    			fDetailBrowser.addLocationListener(fCurrentLocationListener);
    		}
    		setDetailText(text);
    	}
    }

	/**
	 * Wraps the text in an HTML document with a UTF-8 meta tag; a null text becomes the
	 * placeholder message.
	 */
	private void setDetailText(String text) {
		if (text == null){
			text = Messages.TeamAdvisorView_6;
		} 
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>"); //$NON-NLS-1$
		// The check for a body tag ignores case. A fragment such as <b>Done</b> is placed in a
		// body styled Tahoma 9pt, while text that already contains a body tag is appended
		// unchanged.
		if (text.toLowerCase().indexOf("<body") != -1){ //$NON-NLS-1$
			buffer.append(text);
		} else {
			buffer.append("<body style=\"font-family: Tahoma; font-size: 9pt;\">"); //$NON-NLS-1$
			buffer.append(text);
			buffer.append("</body>"); //$NON-NLS-1$
		}
		buffer.append("\n</html>"); //$NON-NLS-1$
		fDetailBrowser.setText(buffer.toString());
	}
	
	/**
     * Creates the context menu for the receiving control.
     */
    protected void createContextMenu(Control menuControl) {

        // setRemoveAllWhenShown makes the listener rebuild the menu on every show, with additions
        // and viewActions groups for contributions.
        MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                manager.add(new Separator("additions")); //$NON-NLS-1$
                manager.add(new Separator("viewActions")); //$NON-NLS-1$
                if (menuControl instanceof Tree) {
                    manager.add(new CollapseAllAction(TeamAdvisorView.this));
                }
            }
        });
        Menu contextMenu = menuMgr.createContextMenu(menuControl);
        menuControl.setMenu(contextMenu);
        
        // Registered against the viewer that updateShowTree has just made current, so
        // contributions see that viewer's selection.
        getSite().registerContextMenu(menuMgr, getViewer());
    }

    public StructuredViewer getViewer(){
        return fViewer;
    }
    
    public TeamAdvisorViewEventHandler getEventHandler(){
        return fEventHandler;
    }

    public void setFocus(){
        // Guards the case where no viewer has been chosen yet.
        if (fViewer != null){
            fViewer.getControl().setFocus();
        }
    }

	public void dispose() {
		super.dispose();
		// Removes the preference listener added in createPartControl, disposes the event handler
		// and the last title image, and clears the static tooltip provider so that it no longer
		// points into this view.
		ProcessIdeUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		if (fEventHandler != null){
		    fEventHandler.dispose();
		    fEventHandler = null;
		}
		if (fTitleImage != null && !fTitleImage.isDisposed()){
			fTitleImage.dispose();
		}
		AdviceHyperlinkHandler.fgMostRecentDetailProvider = null;
	}

	/*
	 * Sets the title image; falls back to the view's configured icon when null.
	 */
	public void setImage(Image image){
		// A null image is replaced by one created from the icon path configured for the view, if a
		// descriptor is found.
		if (image == null){
			String iconPath = getConfigurationElement().getAttribute(ATTR_VIEW_ICON);
			if (iconPath != null){
				ImageDescriptor desc = ProcessIdeUIPlugin.getImageDescriptor(iconPath);
				if (desc != null){
					image = desc.createImage();
				}
			}
		}
		fTitleImage = image;
		Image old = getTitleImage();
		super.setTitleImage(image);
		// The title image being replaced is disposed unless it is the one the part started with.
		if (old != fOriginalTitleImage){
			old.dispose();
		}
	}
	
	
	public void setViewOrientation(int orientation) {
		// Stores the orientation so that the next createPartControl starts with it, then applies
		// it to the live sash.
		IPreferenceStore prefStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		prefStore.setValue("adviceViewOrientation", orientation); //$NON-NLS-1$
		fSashForm.setOrientation(orientation);
	}
	
	public int getViewOrientation() {
		IPreferenceStore prefStore = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		return prefStore.getInt("adviceViewOrientation"); //$NON-NLS-1$
	}

    public void selectNextProblem(int[] severities) {
        // Starts from the first selected element or, in the tree with nothing selected, the first
        // root item. A non-info start is searched below first, then siblings after it and their
        // ancestors' later siblings. Finally the search wraps to the first match from the top.
        // Empty severities, or the table with nothing selected, do nothing.
        Object element = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
        if (element == null && fViewer instanceof TreeViewer) {
            TreeItem[] items = ((TreeViewer) fViewer).getTree().getItems();
            if (items.length > 0) {
                element = items[0].getData();
            }
        }
        if (element != null && severities.length > 0) {
            boolean success = false;
            if (!(element instanceof IReportInfo)) {
                success = descend(element, severities, 1);
            }
            if (!success) {;
                success = ascend(element, severities, 1);
                if (!success) {
                    // Wrap-around: searching from the viewer input selects the first matching
                    // element from the top.
                    descend(fViewer.getInput(), severities, 1);
                }
            }
        }
    }
    
    public void selectPreviousProblem(int[] severities) {
        // Searches backwards from the start element. If nothing earlier matches, the search jumps
        // to the last element in depth-first order, selects it if it matches, and otherwise
        // searches backwards from there, which wraps around from the end.
        Object element = ((IStructuredSelection) fViewer.getSelection()).getFirstElement();
        if (element == null && fViewer instanceof TreeViewer) {
            TreeItem[] items = ((TreeViewer) fViewer).getTree().getItems();
            if (items.length > 0) {
                element = items[0].getData();
            }
        }
        if (element != null && severities.length > 0) {
            boolean success = ascend(element, severities, -1);
            if (!success) {
                // Work our way as far down the tree as we can and try again
                Object rootChild = getBottomElement();
                if (rootChild != null) {
                    if (rootChild instanceof IReportInfo && matchesSeverities((IReportInfo) rootChild, severities)) {
                        fViewer.setSelection(new StructuredSelection(rootChild));
                    } else {;
                        ascend(rootChild, severities, -1);
                    }
                }
            }
        }
    }

    /**
     * True when the severity equals any entry; an empty array never matches.
     */
    private boolean matchesSeverities(IReportInfo rootChild, int[] severities) {
        int severity = rootChild.getSeverity();
        for (int i = 0; i < severities.length; i++){
            if (severity == severities[i]){
                return true;
            }
        }
        return false;
    }

    private Object getBottomElement() {
        // Follows the last child at each level from the input, giving the last element in
        // depth-first order, or null when the input has no children.
        Object[] children = fContentProvider.getChildren(fViewer.getInput());
        Object element = null;
        while (children.length > 0) {
            element = children[children.length - 1];
            children = fContentProvider.getChildren(element);
        }
        return element;
    }    
    
    public boolean ascend(Object element, int[] severities, int direction) {
        // direction is +1 or -1. A matching report-info parent is selected first. Otherwise the
        // element's index among the parent's children is found and the siblings beyond it in the
        // given direction are searched, then the search repeats one level up. E.g. for children a,
        // b, c, element b and direction -1, only a is searched. Returns false at the root.
        Object parent = fContentProvider.getParent(element);
        if (parent != null) {
            if (parent instanceof IReportInfo && matchesSeverities((IReportInfo) parent, severities)) {
                fViewer.setSelection(new StructuredSelection(parent));
                return true;
            }
            Object[] children = fContentProvider.getChildren(parent);
            int startIndex = direction > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            int startPos = direction > 0 ? 0 : children.length - 1;
            int endPos = direction > 0 ? children.length : -1;
            for (int i = startPos; i != endPos; i += direction) {
                if (children[i] == element) {
                    startIndex = i + direction;
                    break;
                }
            }
            for (int i = startIndex; i != endPos; i += direction) {
                if (descend(children[i], severities, direction)) {
                    return true;
                }
            }
            return ascend(parent, severities, direction);
        }
        return false;
    }

    public boolean descend(Object element, int[] severities, int direction) {
        // Pre-order depth-first search: the element itself is checked before its children, which
        // are visited first to last or last to first by direction; the first match is selected and
        // the search stops.
        if (element instanceof IReportInfo && matchesSeverities((IReportInfo)element, severities)) {
            // A match!
            fViewer.setSelection(new StructuredSelection(element));
            return true;
        } else {
            Object[] children = fContentProvider.getChildren(element);
            int startPos = direction > 0 ? 0 : children.length - 1;
            int endPos = direction > 0 ? children.length : -1;
            for (int i = startPos; i != endPos; i += direction) {
                if (descend(children[i], severities, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    public IDetailProviderFactory getDetailProviderFactory(Object element){
        // Factory extensions load lazily on first use. Report infos resolve to their process
        // report; operation reports look up by operation id and participant reports by participant
        // identifier; anything else gets the shared default factory, so the result is never null.
        if (fOperationDetailFactoryExtensions == null || fParticipantDetailFactoryExtensions == null){
            loadFactoryExtensions();
        }
        
        if (element instanceof IReportInfo){
            element = ((IReportInfo)element).getProcessReport();
        }
        IDetailProviderFactory factory = null;
        if (element instanceof IOperationReport){
            factory = getFactory(fOperationPresentations, fOperationDetailFactoryExtensions, ((IOperationReport)element).getOperationId());
        } else if (element instanceof IParticipantReport){
            factory = getFactory(fParticipantPresentations, fParticipantDetailFactoryExtensions, ((IParticipantReport)element).getParticipantIdentifier());
        }
        if (factory != null){
            return factory;
        }
        if (fDefaultProviderFactory == null){
            fDefaultProviderFactory = new DefaultDetailProviderFactory();
        }
        return fDefaultProviderFactory;
    }

    private void loadFactoryExtensions() {
        // Maps each id of an operation or participant child to its enclosing extension element,
        // which carries the class attribute; when several elements declare the same id, the last
        // one read wins.
        fOperationDetailFactoryExtensions = new HashMap();
        fParticipantDetailFactoryExtensions = new HashMap();
        
        // The extension point is looked up in this plug-in's own namespace by its bundle symbolic
        // name.
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
                ProcessIdeUIPlugin.getDefault().getBundle().getSymbolicName(), "detailProviderFactories"); //$NON-NLS-1$
        
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        for (int i = 0; i < elements.length; i++) {
            IConfigurationElement element = elements[i];
            IConfigurationElement[] children = element.getChildren(TAG_OPERATION);
            for (int j = 0; j < children.length; j++) {
                IConfigurationElement child = children[j];
                String id = child.getAttribute(ATTR_ID);
                if (id != null) {
                    fOperationDetailFactoryExtensions.put(id, element);
                }
            }
            children = element.getChildren(TAG_PARTICIPANT);
            for (int j = 0; j < children.length; j++) {
                IConfigurationElement child = children[j];
                String id = child.getAttribute(ATTR_ID);
                if (id != null) {
                    fParticipantDetailFactoryExtensions.put(id, element);
                }
            }
        }
    }

    private IDetailProviderFactory getFactory(HashMap presentationMap, HashMap extensionMap, String id){
        
        // Checks the cache, then takes the configuration element out of the pending map and
        // instantiates its class; a CoreException is logged and, since the element is gone, later
        // calls fall through to the default factory.
        IDetailProviderFactory factory = (IDetailProviderFactory)presentationMap.get(id);
        if (factory == null){
            IConfigurationElement element = (IConfigurationElement)extensionMap.remove(id);
            if (element != null){
                try {
                    factory = (IDetailProviderFactory)element.createExecutableExtension("class"); //$NON-NLS-1$
                    presentationMap.put(id, factory);
                } catch (CoreException e) {
                    ProcessIdeUIPlugin.getDefault().log(e.getStatus());
                }
            }
        }

        if (factory != null){
            return factory;
        }
        
        if (fDefaultProviderFactory == null){
            fDefaultProviderFactory = new DefaultDetailProviderFactory();
        }
        return fDefaultProviderFactory;
    }

    /* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Only the tree/table preference is handled here; showFailuresOnly is refreshed by
		// setShowFailuresOnly itself. The guard skips the switch once the view's control is
		// disposed.
		if (property.equals("teamAdvisor.showTree")) { //$NON-NLS-1$
			if (fViewer != null && !fViewer.getControl().isDisposed()) {
			    updateShowTree();
			}
		}
    }
	
	public void setShowFailuresOnly(boolean showFailuresOnly) {
		// Stores the preference and refreshes the active viewer so the filter, which reads the
		// preference on each call, is evaluated again; the other viewer is refreshed when
		// updateShowTree raises it.
		ProcessIdeUIPlugin.getDefault().getPreferenceStore()
			.setValue("showFailuresOnly", showFailuresOnly); //$NON-NLS-1$
		getViewer().refresh();
	}
	
	public boolean isShowFailuresOnly() {
		// Reads the same preference that the failure filter checks.
		return ProcessIdeUIPlugin.getDefault().getPreferenceStore()
    		.getBoolean("showFailuresOnly"); //$NON-NLS-1$
	}
    
}
