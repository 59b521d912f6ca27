/*
 * Shows the differences between an input's incoming and outgoing snapshots as a tree, with toolbar
 * and menu actions to filter by flow direction, expand, collapse, refresh and save a change log. A
 * new input passes through inputChanged to refreshView, which cancels pending jobs and queues a
 * repository job to compute the description and the SnapshotSyncReport. The job posts its results
 * back to the display, where the report is stored and the flow filter is forced. updateTreeInput
 * then installs a tree provider chosen by viewMode and the input type. Known folder nodes with
 * unresolved paths are counted to show a warning bar whose link lets the user pick a snapshot for
 * path resolution.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomSimpleTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SeparatorExt;
import com.ibm.team.repository.rcp.ui.internal.query.PopupLayout;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSelectionProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSelectionProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.LoggedInRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractViewWithInput;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IGlobalActionHandler;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class StructuralChangesView extends AbstractViewWithInput {

    /**
     * Chooses which tree provider updateTreeInput installs and what expandToChangeSets expands;
     * the default is replaced by the input's default mode on each non-button refresh.
     */
    public enum ViewMode {Files, Changes};
    
    private static final String NLS_SHOW_MISSING_CHANGES = Messages.StructuralChangesView_showIncomingChangesRadio;
    private static final String NLS_SHOW_ADDED_CHANGES = Messages.StructuralChangesView_showOutgoingChangesRadio;
    private static final String NLS_EXPAND_TO_CHANGE_SETS = Messages.StructuralChangesView_expandToChangeSetsAction;
    private static final String NLS_EXPAND_ALL = Messages.StructuralChangesView_expandAllAction;

    public static final String ID = "com.ibm.team.filesystem.ui.changes.views.ChangeExplorerView"; //$NON-NLS-1$

    private SimpleTreeViewer treeViewer;
    
    /**
     * Registered on both filter and viewMode, so any value written to either of them rebuilds the
     * tree through updateTreeInput.
     */
    private IChangeListener filterListener = new IChangeListener() {
			@Override
			public void changed(Object source, Object property) {
				updateTreeInput();
			}
	};

    /**
     * Tree input; null until the first background job finishes, and only assigned inside a
     * runnable posted to the display thread.
     */
    private SnapshotSyncReport currentSyncReport;

    /**
     * Mirrors the last value passed to inputChanged; null before that, which several methods check
     * for before using it.
     */
    private StructuralChangesViewInput input;

    /**
     * Current flow direction. The three radio actions write their own FlowType into it, and
     * forceMode overwrites it after each report.
     */
    private WritableValue filter = new WritableValue(FlowType.Both);
    
    private WritableValue viewMode = new WritableValue(ViewMode.Changes);
    
    private RadioAction incomingAction;
    private RadioAction outgoingAction;
    private RadioAction noFilterAction;
	private PushAction expandToChangeSetsAction;
    private PushAction collapseAllAction;
    private PushAction changeLogAction;
    private PushAction expandAllContextMenuAction;
	
    private Composite popupParent;
    
    private Composite unresolvedPathsWarning;
    
    /**
     * Number of known folder nodes whose path is null or unresolved. For example, adding two such
     * nodes gives 2, and removing one leaves 1, so the warning stays visible.
     */
    private int unresolvedCount;
    
    /**
     * Snapshot used to resolve paths. An empty id means that updateTreeInput falls back to the
     * input's outgoing snapshot. It is reset to an empty id whenever the repository changes.
     */
    private SnapshotId selectedSnapshot;

    private StructuralChangesViewLabelProvider labelProvider;

    /**
     * Runs the sync report job; cancelAll before each enqueue keeps only the newest computation
     * pending.
     */
    private LoggedInRunner loggedInRunner;

    private PushAction refreshAction;

    private Image warningImage;

    /**
     * True only while the refresh action runs refreshView, so a manual refresh keeps the user's
     * view mode instead of resetting it to the input default.
     */
    private boolean refreshActionButtonPressed = false;

    /**
     * Created once in the constructor and removed in dispose; it refreshes labels when a version
     * identifier preference changes.
     */
    private IPropertyChangeListener versionIdentifierPreferenceListener;

    /**
     * Needs a site that adapts to IContextMenuHandler and throws IllegalArgumentException
     * otherwise. The tree viewer is built with an empty tree provider first, so the menus,
     * handlers and listeners set up below have a viewer to attach to.
     */
    public StructuralChangesView(IPartSite site, StructuralChangesViewInput initialInput) {
        super(site, StructuralChangesViewInput.class, initialInput);
        loggedInRunner = new LoggedInRunner(site.getOperationRunner());
        WidgetFactoryContext context = site.getContext();
		WidgetToolkit toolkit = context.getToolkit();
		Composite parent = site.getParent();
        IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
        if (cmh == null) {
        	throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus"); //$NON-NLS-1$
        }
        IGlobalActionHandler gah = (IGlobalActionHandler) Adapters.getAdapter(site, IGlobalActionHandler.class);
        IPartSiteServices pss = (IPartSiteServices) Adapters.getAdapter(site, IPartSiteServices.class);

        popupParent = toolkit.createComposite(parent);
        Tree tree = new Tree(popupParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        CustomTreeViewer customTreeViewer = new CustomTreeViewer(tree);
        // Create the simple tree viewer now so that the handlers have something to refer to.
        this.treeViewer = new CustomSimpleTreeViewer(customTreeViewer, new ITreeProvider() {
			@Override
			public ISetWithListeners getChildren(Object element) {
				return null; // we'll set the real tree provider when the input is set
			}
		});
        TanActions.addTanActions(gah, treeViewer.getContextMenu(), pss.getPart().getSite(), treeViewer.getSelectionProvider(), IMenuOperationTarget.ALL_TYPES);
        ContextMenuHelper.addNewSubmenu(treeViewer.getContextMenu(), false);
        // The label provider reads the viewer's known elements; its conversion maps tree nodes to
        // the objects used for menus, hovers and opening.
        labelProvider = new StructuralChangesViewLabelProvider(treeViewer.getKnownElements(), site.getOperationRunner(), true);
        customTreeViewer.init(new DecoratingLabelProvider(labelProvider, new LocalSynchronizeDecorator(true)));
        treeViewer.setProgressService(site);
        // Context menu actions see converted elements.
        // StructuralChangesEquivalentChangeSetsContainerNode instances pass through unchanged, and
        // every other node is mapped through the label provider's conversion.
        ConvertingSet convertingSet = new ConvertingSet(treeViewer.getKnownElements(), new IConversion() {
        	@Override
        	public Object createAdapter(Object source) {
				if (source instanceof StructuralChangesEquivalentChangeSetsContainerNode) {
					return source;
				}
				return labelProvider.getConversion().computeResult(source);
			}
        }, true);
        cmh.registerContextMenu(treeViewer.getContextMenu(), new ConvertingSelectionProvider(treeViewer.getSelectionProvider(), convertingSet));
        // A second registration on the same menu hides OslcLinkWrapper selections whose resolved
        // target is not an IItem; all other elements pass the filter.
        cmh.registerContextMenu(treeViewer.getContextMenu(), new FilteredSelectionProvider(treeViewer.getSelectionProvider(), new IFilter() {
        	@Override
			public boolean select(Object toTest) {
        		if (toTest instanceof OslcLinkWrapper) {
        			OslcLinkWrapper wrapper = (OslcLinkWrapper)toTest;
        			return wrapper.getResolvedTarget() instanceof IItem;
        		}
        		return true;
			}
        }));
        treeViewer.setSorter(StructuralChangesViewComparator.getComparator());
        // Keeps unresolvedCount in step with the viewer: each removed unresolved folder node
        // decrements it, and each added one increments it.
        treeViewer.getKnownElements().addListener(new ISetListener<Object>() {

			@Override
			public void changed(SetDiff<Object> diff) {
				for (Iterator<Object> it = diff.getRemovals().iterator(); it.hasNext();) {
					Object object = it.next();
					if (object instanceof StructuralChangesViewFolderNode) {
						StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode)object;
						// A null path counts as unresolved, the same as a path whose isResolved is
						// false.
						if (node.getPath() == null || !node.getPath().isResolved()) {
							reportUnresolved(false);
						}
					}
				}
				for (Iterator<Object> it = diff.getAdditions().iterator(); it.hasNext();) {
					Object object = it.next();
					if (object instanceof StructuralChangesViewFolderNode) {
						StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode)object;
						if (node.getPath() == null || !node.getPath().isResolved()) {
							reportUnresolved(true);
						}
					}
				}
			}
        	
        });
        
        treeViewer.setHoverProvider(new IConversion() {
            public Object createAdapter(Object source) {
            	return labelProvider.getConversion().computeResult(source);            	
            }
        });

        if (pss != null) {
            final OpenAction openAction = new OpenAction(pss.getPage());
            // Double-click converts the last path segment, unwraps a ChangeSetLinkWrapper to its
            // item and opens the result; a null conversion does nothing. It is only installed when
            // the site offers IPartSiteServices.
            treeViewer.setDoubleClickHandler(new ITreePathRunnable() {
				@Override
				public void run(TreePath selectedObject, Shell targetShell) {
					Object newSelection = labelProvider.getConversion().computeResult(selectedObject.getLastSegment());
					if (newSelection != null) {
						if (newSelection instanceof ChangeSetLinkWrapper) {
							newSelection = ((ChangeSetLinkWrapper)newSelection).getItem();
						}
						openAction.run(newSelection, targetShell);
					}
				}
            });
        }
		
        // The tree fills the popup parent, and PopupLayout treats it as the main control while the
        // hidden warning composite is its other child.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
        unresolvedPathsWarning = createUnresolvedPathsWarning(popupParent, context);
        PopupLayout layout = new PopupLayout();
        layout.setMainControl(treeViewer.getControl());
        popupParent.setLayout(layout);

        // A manual refresh passes forceRefresh=true to the sync report computation. The flag can
        // be cleared straight after refreshView because that method reads it before it queues the
        // background job.
        refreshAction = new PushAction(ImagePool.REFRESH_ICON, Messages.StructuralChangesView_refreshAction,
                   new Runnable() {
                   	public void run() {
                   		refreshActionButtonPressed = true; 
                   		refreshView(input, Display.getCurrent(), true);
                   		refreshActionButtonPressed = false;
                   		// Runs right away, before the queued job finishes, so it only relabels the
                   		// current tree; the new report arrives later through updateTreeInput.
                   		treeViewer.refresh();
                   	}
                  });
       
		addDragSupport(treeViewer);
        
        // Sets up the radio actions
        outgoingAction = new RadioAction(ImagePool.SHOW_OUTGOING, NLS_SHOW_ADDED_CHANGES, FlowType.Outgoing, filter);
        incomingAction = new RadioAction(ImagePool.SHOW_INCOMING, NLS_SHOW_MISSING_CHANGES, FlowType.Incoming, filter);
        noFilterAction = new RadioAction(ImagePool.SHOW_INCOMING_OUTGOING, Messages.StructuralChangesView_showAllChangesRadio, FlowType.Both, filter);
        
        // Sets up the final toolbar actions
        expandToChangeSetsAction = new PushAction(ImagePool.EXPANDTOCHANGES_ICON,
                   NLS_EXPAND_TO_CHANGE_SETS,
                   new Runnable() {
                     public void run() {
                     	expandToChangeSets();
                     }
                   });

        collapseAllAction = new PushAction(ImagePool.COLLAPSEALL_ICON,
                    Messages.StructuralChangesView_collapseAllAction,
                    new Runnable() {
                      public void run() {
                      	collapseAll();
                      }
                    });
        
        // Saves a change log for the selected snapshot, current report and flow filter. The
        // operation is only queued if its prompt returns true, and nothing happens while
        // selectedSnapshot is null.
        changeLogAction = new PushAction(ImagePool.HISTORY_OF_STREAM,
                Messages.StructuralChangesView_saveChangeLog,
                new Runnable() {
                  public void run() {
                	  if (selectedSnapshot == null) return;
                  	  GenerateChangeLogRepositoryOperation operation = new GenerateChangeLogRepositoryOperation(input, selectedSnapshot, currentSyncReport, (FlowType) filter.getValue(), getControlSite().getShell());
                  	  if (operation.prompt()) {
                  		  getControlSite().getOperationRunner().enqueue(Messages.CopyChangeLogDialog_SAVE_CHANGELOG_JOB_NAME, operation);
                  	  }
                  }
                });
        // Stays disabled until a sync report has been shown; the report runnable then enables it
        // for every input except ChangeSetPortExplorationInput.
        changeLogAction.setEnabled(false);
        changeLogAction.setImage(ImagePool.CREATE_CHANGELOG);
        
        // Context-menu entry that expands the selected nodes and everything below them, see
        // expandAllContextAction.
        expandAllContextMenuAction = new PushAction(Messages.StructuralChangesView_expandChildrenAction, new Runnable() {
         @Override
         public void run() {
        	 expandAllContextAction();
         }
        });
        
        treeViewer.getContextMenu().add(new ActionExtContributionItem(expandAllContextMenuAction));
        treeViewer.getContextMenu().add(new Separator("relatedArtifactsGroup")); //$NON-NLS-1$

        // Listeners are added after all actions exist, because updateTreeInput relabels
        // expandToChangeSetsAction.
        filter.addListener(filterListener);
        viewMode.addListener(filterListener);

        site.setSelectionProvider(treeViewer.getSelectionProvider());
        // The help context depends on the input type; inputChanged sets it again for each new
        // input once popupParent exists.
        String helpID = input instanceof ChangeSetPortExplorationInput ?
        				"com.ibm.team.filesystem.ide.ui.view_changeexplorerforlinks" : //$NON-NLS-1$
                		"com.ibm.team.filesystem.ide.ui.view_changeexplorer"; //$NON-NLS-1$
        PlatformUI.getWorkbench().getHelpSystem().setHelp(popupParent, helpID);

        // Refreshes the tree whenever either version identifier preference changes, so labels pick
        // up the new setting.
        if (versionIdentifierPreferenceListener == null) {
            versionIdentifierPreferenceListener = new IPropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    String property = event.getProperty();
                    if ("pref_show_version_identifiers_change_explorer".equals(property) //$NON-NLS-1$
                            || "pref_show_version_identifiers_repository_id".equals(property)) { //$NON-NLS-1$
                        treeViewer.refresh();
                    }
                }
            };
            RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(versionIdentifierPreferenceListener);
        }
    }

	/**
	 * Drags carry the local selection with default, move, copy and link operations;
	 * StructuralChangesDragTargetAdapter handles the drag events.
	 */
	private void addDragSupport(SimpleTreeViewer viewer) {
		viewer.addDragSupport(DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK, new Transfer[] {LocalSelectionTransfer.getTransfer()}, 
                new StructuralChangesDragTargetAdapter(viewer));
	}
    
    /**
     * Called for each unresolved folder node that is added (true) or removed (false); the warning
     * is shown while the count is above zero.
     */
    protected void reportUnresolved(boolean added) {
    	if (added) {
    		unresolvedCount++;
    	} else {
    		unresolvedCount--;
    	}
    	showUnresolvedPathsWarning(unresolvedCount > 0);
	}

	/**
	 * Builds a two-column strip: a separator spanning both columns, then a warning icon and a link
	 * that starts resolvePaths. It starts hidden.
	 */
	private Composite createUnresolvedPathsWarning(Composite parent,
			WidgetFactoryContext context) {
		WidgetToolkit toolkit = context.getToolkit();

		Composite result = toolkit.createComposite(parent);
		
		warningImage = getSite().getResources().createImageWithDefault(ImagePool.WARNING_ICON);
				
		Label separator = toolkit.createLabel(result, "", SWT.SEPARATOR | SWT.HORIZONTAL);//$NON-NLS-1$
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(separator);

		Label warningLabel = toolkit.createLabel(result, "", SWT.HORIZONTAL);//$NON-NLS-1$
		warningLabel.setImage(warningImage);
		GridDataFactory.fillDefaults().indent(5,0).align(GridData.BEGINNING, GridData.CENTER).applyTo(warningLabel);
		
		Link hyperlink = new Link(result, 0);
		hyperlink.setText(Messages.StructuralChangesView_unableToResolveLink);
		hyperlink.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				resolvePaths();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.CENTER).applyTo(hyperlink);
		// Gives the link the separator's background so it matches the rest of the strip.
		hyperlink.setBackground(separator.getBackground());
		
		// The bottom margin of one default vertical spacing keeps the strip apart from the tree
		// below it.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0,0,0,LayoutConstants.getSpacing().y).generateLayout(result);
		result.setVisible(false);
		return result;
	}
	
	/**
	 * Returns early when the visibility is already correct, so repeated counts do not cause a
	 * relayout.
	 */
	public void showUnresolvedPathsWarning(boolean shouldBeVisible) {
		if (shouldBeVisible == unresolvedPathsWarning.getVisible()) {
			return;
		}
		unresolvedPathsWarning.setVisible(shouldBeVisible);
		// Marking the warning as changed before layout(false) makes the popup parent measure it
		// again and resize the tree to fit.
		popupParent.changed(new Control[] { unresolvedPathsWarning });
		popupParent.layout(false);
	}
	
	/**
	 * Expands every element that has at least one tree path starting with a selected path, which
	 * covers the selected nodes and all of their descendants. An empty selection expands nothing.
	 */
	protected void expandAllContextAction() {
		ITreeSelection treeSelection = treeViewer.getSelection();
		final TreePath[] paths = treeSelection.getPaths();
		
		treeViewer.expandMatching(new IFilter() {
			@Override
			public boolean select(Object toTest) {
				List<TreePath> testPaths = treeViewer.getPathsToElement(toTest);
				
				for (TreePath next : testPaths) {
					for (int i=0; i<paths.length;i++) {
						TreePath nextSelection = paths[i];
						// A null comparer makes startsWith compare segments with equals.
						if (next.startsWith(nextSelection, null)) {
							return true;
						}
					}
				}
				return false;
			}
		});
		
	}

	protected void collapseAll() {
		treeViewer.collapseAll();
	}

	/**
	 * In Changes mode only component and placeholder nodes are expanded, which reveals the change
	 * sets beneath them. In Files mode every node is expanded, matching the "expand all" label set
	 * by updateTreeInput.
	 */
	protected void expandToChangeSets() {
		if (viewMode.getValue().equals(ViewMode.Changes)) {
			treeViewer.expandMatching(new IFilter() {
				@Override
				public boolean select(Object toTest) {
					if (toTest instanceof StructuralChangesComponentNode || toTest instanceof StructuralChangesPlaceholderNode) {
						return true;
					}
					return false;
				}
			});
		} else {
			treeViewer.expandMatching(new IFilter() {
				@Override
				public boolean select(Object toTest) {
					return true;
				}
			});			
		}
	}

	/**
	 * Rebuilds the tree for the current report, input, filter, view mode and selected snapshot.
	 * The report is set as tree input even when there is no input. The method relies on
	 * selectedSnapshot being non-null whenever input is set, which inputChanged guarantees.
	 */
	protected void updateTreeInput() {
        treeViewer.setInput(currentSyncReport);
        if (input == null) return;
        
        List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
        
        // An empty selected snapshot means the user has not chosen a resolver, so the input's
        // outgoing snapshot is used for both path resolution and the snapshot pair.
        SnapshotId outgoingId = selectedSnapshot;
        if (outgoingId.isEmpty()) {
        	outgoingId = input.getOutgoing();
        }        
        // The resolver list puts the outgoing-side snapshot first and the incoming snapshot
        // second.
        pathResolvers.add(SnapshotPathResolver.create(outgoingId));
		pathResolvers.add(SnapshotPathResolver.create(input.getIncoming()));
        
        SnapshotPair snapshots = new SnapshotPair(input.getIncoming(), outgoingId);
        
		IPathResolver pathResolver = new FallbackPathResolver(pathResolvers, true);

		
		FlowType flowType = (FlowType) filter.getValue();
		// Only the Incoming filter uses the incoming snapshot's repository; Outgoing and Both use
		// the outgoing one.
		ITeamRepository repository = flowType == FlowType.Incoming ? input.getIncoming().getRepository() : input.getOutgoing().getRepository();
        if (viewMode.getValue().equals(ViewMode.Changes)) {
          	treeViewer.setTreeProvider(new ChangesTreeProvider(repository, flowType, snapshots, pathResolver, true, getControlSite().getOperationRunner()));
          	// Port exploration inputs get their own tree provider, and all other inputs in Changes
          	// mode use ChangesTreeProvider.
          	if (input instanceof ChangeSetPortExplorationInput) {
          		treeViewer.setTreeProvider(new ChangeSetPortExplorationTreeProvider(repository, flowType, getControlSite().getOperationRunner(), pathResolver, snapshots));
          	} else {
          		treeViewer.setTreeProvider(new ChangesTreeProvider(repository, flowType, snapshots, pathResolver, true, getControlSite().getOperationRunner()));
          	}
        	treeViewer.expandMatching(null);
        	expandToChangeSetsAction.setText(NLS_EXPAND_TO_CHANGE_SETS);
            expandToChangeSetsAction.setTooltip(LegacyActionTools.removeMnemonics(NLS_EXPAND_TO_CHANGE_SETS));
        } else {
        	// Files mode uses the structural provider, expands only placeholder nodes and relabels
        	// the expand action as "expand all", because expandToChangeSets expands every node in
        	// this mode.
        	treeViewer.setTreeProvider(new StructuralTreeProvider(repository, flowType,  getControlSite().getOperationRunner(), pathResolver, snapshots));
        	treeViewer.expandMatching(new IFilter() {
				@Override
				public boolean select(Object toTest) {
					if (toTest instanceof StructuralChangesPlaceholderNode) {
						return true;
					}
					return false;
				}
        	});
            expandToChangeSetsAction.setText(NLS_EXPAND_ALL);
            expandToChangeSetsAction.setTooltip(LegacyActionTools.removeMnemonics(NLS_EXPAND_ALL));
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public void addMenuEntries(List output) {
        output.add(new SeparatorExt());
        addCommonActions(output);
        output.add(changeLogAction);
        super.addMenuEntries(output);
    }

	@SuppressWarnings("unchecked")
    public void addCommonActions(List output) {
        output.add(refreshAction);
        output.add(new SeparatorExt());
        output.add(outgoingAction);
        output.add(incomingAction);
        output.add(noFilterAction);
        output.add(new SeparatorExt());
        output.add(collapseAllAction);
        output.add(expandToChangeSetsAction);
        output.add(new SeparatorExt());
	}

    @SuppressWarnings("unchecked")
	@Override
    public void addToolbarEntries(List output) {
    	addCommonActions(output);
        super.addToolbarEntries(output);
    }


    @Override
    protected void inputChanged(Object item) {
    	final Display display = Display.getCurrent();
        final StructuralChangesViewInput input = (StructuralChangesViewInput)item;
        this.input = input;
        // The snapshot is compared by repository reference, so an input from another repository
        // resets path resolution to an empty id. This has to happen before refreshView, because
        // setting viewMode there can trigger updateTreeInput, which reads selectedSnapshot.
        if (selectedSnapshot == null || selectedSnapshot.getRepository()!=input.getRepository()) {
        	this.selectedSnapshot = SnapshotId.createEmptyId(input.getRepository());
        }
        refreshView(input, display,false);
        if(popupParent!=null) {
        	String helpID = input instanceof ChangeSetPortExplorationInput ?
					"com.ibm.team.filesystem.ide.ui.view_changeexplorerforlinks" : //$NON-NLS-1$
					"com.ibm.team.filesystem.ide.ui.view_changeexplorer"; //$NON-NLS-1$
        	PlatformUI.getWorkbench().getHelpSystem().setHelp(popupParent, helpID);
		}
        super.inputChanged(item);
    }

	/**
	 * Uses the input field, not the item parameter, for the job; item only selects whose
	 * description is set while the job runs.
	 */
	private void refreshView(StructuralChangesViewInput item, final Display display, boolean forceRefresh) {
		final Control c = getSite().getParent();
    	if (input==null) return;
    	
    	// Writing viewMode may notify filterListener and rebuild the tree from the previous report
    	// before the new one is computed.
    	if (!refreshActionButtonPressed) { 
    		viewMode.setValue(input.getDefaultMode());
    	}
        
        final StructuralChangesViewInput newInput = input;
        // Cancels any earlier computation so that a slow, outdated job cannot overwrite the
        // results of this one.
        loggedInRunner.cancelAll();
        loggedInRunner.enqueue(input.getRepository(), Messages.StructuralChangesView_computingInputJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The 100 progress units split into 30 for the name, 60 for the sync report and 5
                // for each snapshot name.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                //Temporarily set a pending description
                SWTUtil.greedyExec(display, c, new Runnable() {
					@Override
					public void run() {
						setInputDescription(item, Messages.StructuralChangesView_pendingDescription);
					}
                });
                
                final String contentDescription = newInput.computeName(progress.newChild(30));
                //Set the real description and prepare for the sync report to be computed
                SWTUtil.greedyExec(display, c, new Runnable() {
					@Override
					public void run() {
						setInputDescription(item, contentDescription);
					}
                });
                
                // forceRefresh is true only for the refresh action and false for input changes.
                final SnapshotSyncReport syncReport = newInput.computeSyncReport(forceRefresh, progress.newChild(60));
                
                SnapshotId incomingId = newInput.getIncoming();
                SnapshotId outgoingId = newInput.getOutgoing();
            	final String incomingName = incomingId.getSnapshot(progress.newChild(5)).getName();
            	final String outgoingName = outgoingId.getSnapshot(progress.newChild(5)).getName();
                
                //Show the sync report
                SWTUtil.greedyExec(display, c, new Runnable() {
					@Override
					public void run() {
						// Runs on the display thread, so the shared report field and the actions
						// are only changed there.
						currentSyncReport = syncReport;
						if (getStructuralChangesInput() instanceof ChangeSetPortExplorationInput) {
							changeLogAction.setEnabled(false);
						} else {
							changeLogAction.setEnabled(true);
						}
						// If we do not have any incoming or outgoing changes,
						// we can update the description to let the user know
						// There are no changes 
						if (currentSyncReport.getIncoming().isEmpty() && currentSyncReport.getOutgoing().isEmpty()) {
							String description = NLS.bind(Messages.StructuralChangesView_noChangesDescription, incomingName, outgoingName);
							setInputDescription(newInput, description);
						}
						// The side that is empty decides the forced filter, so a report with no
						// changes on either side ends up as Outgoing. When both sides have
						// changes, the filter is Both, and custom stream labels are used only if
						// the two snapshot ids differ.
						if (currentSyncReport.getIncoming().isEmpty()) {
							clearCustomStreamLabels();
							forceMode(FlowType.Outgoing);
						} else if (currentSyncReport.getOutgoing().isEmpty()) {
							clearCustomStreamLabels();
							forceMode(FlowType.Incoming);
						} else {
							if (!incomingId.equals(outgoingId)) {
								setCustomStreamLabels(incomingName, outgoingName);
							} else {
								clearCustomStreamLabels();
							}
							forceMode(FlowType.Both);
						}
						// Called explicitly, because forceMode's write to the filter may not
						// trigger a rebuild when the value stays the same.
						updateTreeInput();
					}
                });
            }
        });
	}

	/**
	 * Puts the snapshot names into the radio action labels and the tree's context node labels;
	 * tooltips are the same text with mnemonics removed.
	 */
	private void setCustomStreamLabels(String incomingName, String outgoingName) {
		String incomingString = NLS.bind(Messages.StructuralChangesView_showIncomingActionDetailed, incomingName);
		incomingAction.setText(incomingString);
		incomingAction.setTooltip(LegacyActionTools.removeMnemonics(incomingString));
		String outgoingString = NLS.bind(Messages.StructuralChangesView_showOutgoingActionDetailed, outgoingName);
		outgoingAction.setText(outgoingString);
		outgoingAction.setTooltip(LegacyActionTools.removeMnemonics(outgoingString));
		labelProvider.setCustomContextLabels(NLS.bind(Messages.StructuralChangesView_incomingNodeLabel, incomingName),
											 NLS.bind(Messages.StructuralChangesView_outgoingNodeLabel, outgoingName));
	}

	/**
	 * Restores the generic radio labels and removes the label provider's custom context labels.
	 */
	private void clearCustomStreamLabels() {
		incomingAction.setText(NLS_SHOW_MISSING_CHANGES);
		incomingAction.setTooltip(NLS_SHOW_MISSING_CHANGES);
		outgoingAction.setText(NLS_SHOW_ADDED_CHANGES);
		outgoingAction.setTooltip(NLS_SHOW_ADDED_CHANGES);
		labelProvider.clearCustomContextLabels();
	}

	/**
	 * Without an input, an error message is shown. Otherwise a wizard page starts from the current
	 * selectedSnapshot, and finishing it stores the chosen snapshot and rebuilds the tree with the
	 * new resolver.
	 */
	protected void resolvePaths() {
		if (input == null) {
			MessageDialogFactory.showMessage(getControlSite().getShell(), StatusUtil.newStatus(this, Messages.StructuralChangesView_noInputResolveError));
			return;
		}
    	final PathResolverSelectionPage page = new PathResolverSelectionPage("page1", selectedSnapshot, 22); //$NON-NLS-1$
		WizardUtil.open(getControlSite().getShell(), Messages.StructuralChangesView_resolvePathsDialogTitle, page, new IRunnableWithResult<Boolean>() {
			@Override
			public Boolean run() {
				selectedSnapshot = page.getSelectedSnapshot();
				updateTreeInput();
				return true;
			}
		}, "com.ibm.team.filesystem.ide.ui.wizard_resolvepaths"); //$NON-NLS-1$
	}
	
    /**
     * Enables only the radio actions that make sense for the given direction, then sets the
     * filter. For example, Outgoing disables the incoming and show-all actions, while Both leaves
     * all three enabled.
     */
    private void forceMode(FlowType filter) {
    	this.incomingAction.setEnabled(!filter.equals(FlowType.Outgoing));
    	this.outgoingAction.setEnabled(!filter.equals(FlowType.Incoming));
    	this.noFilterAction.setEnabled(filter.equals(FlowType.Both));
    	this.filter.setValue(filter);
    }

    public StructuralChangesViewInput getStructuralChangesInput() {
        return input;
    }

	@Override
	public void dispose() {
		loggedInRunner.dispose();
        if (versionIdentifierPreferenceListener != null) {
            RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(versionIdentifierPreferenceListener);
            versionIdentifierPreferenceListener = null;
        }
        super.dispose();
	}
}
