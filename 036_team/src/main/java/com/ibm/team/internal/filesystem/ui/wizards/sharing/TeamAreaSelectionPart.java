/*
 * Shows a repository tree where the user picks a component or folder as the target for sharing. It
 * can also add named placeholder entries for a new component or folder that does not exist yet.
 * The tree runs through a PlaceHoldersTreeProvider that wraps the given tree provider. While the
 * repository input is missing or logged out, an error tree takes the tree's place. When the
 * provider is an IFilteredTreeProvider, a filter field and a result-limit notice are added.
 * setEnabled(true) caches the selected place, component and element, and getTeamAreaSelection
 * later reads that cache to build its result.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.views.IFilteredTreeProvider;
import com.ibm.team.filesystem.ui.views.PlaceHoldersTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ComponentShortLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.MixedTypeLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class TeamAreaSelectionPart {
    private Composite composite;

    private AbstractRepositoryTreeProvider treeProvider;

    private IOperationRunner runner;

    /**
     * Created only when the tree provider is an IFilteredTreeProvider, so it stays null otherwise
     * and setEnabled checks for that.
     */
    private Text fFilter;
    /**
     * Built lazily on the first keystroke and then reused, so each later timerExec call hands SWT
     * the same runnable.
     */
    private Runnable timerRunnable;
    /**
     * Created only for filtered providers, alongside the filter field.
     */
    private CLabel filterStatus;

    /**
     * Replaced with a fresh instance each time the filter text is applied, so any placeholders
     * held by the old instance are left behind with it.
     */
    private PlaceHoldersTreeProvider placeHoldersProvider;
    private SimpleTreeViewer stv;
    private Button newComponent;
    private Button newFolder;

    private boolean folderSelection;

    /**
     * The single selected AbstractPlaceWrapper, captured by setEnabled(true); it is null when zero
     * or several places are selected, and both button handlers return early on null.
     */
    private AbstractPlaceWrapper componentParent;
    private WorkspaceComponentWrapper component;
    /**
     * Cache written by getSelection() and read by getTeamAreaSelection, getPath and
     * getParentFolder, so those readers see the selection as of the last getSelection() or
     * setEnabled(true) call.
     */
    private Object selection;

    /**
     * Layout data of the real tree; its exclude flag is always the opposite of
     * errorTableData.exclude, so exactly one of the two trees takes space.
     */
    private GridData tableData;
    private Tree errorTable;
    private GridData errorTableData;

    /**
     * Taken from Display.getCurrent() in the constructor, so it is only non-null if the part is
     * built on the UI thread.
     */
    private volatile Display display;
	/**
	 * This listener gets notified when the state of the repository changes (e.g. the client logs in).
	 */
	private IListener loginListener = new IListener() {
		// Repository state events do not update widgets directly; the update is routed through
		// SWTUtil.runOnce on the display captured at construction.
		public void handleEvents(List events) {
			SWTUtil.runOnce(display, updateRunnable);
		}
	};
	
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			// The listener can still fire after the part's widgets are gone, and laying out a
			// disposed composite would throw, so the update stops here.
			if (stv.getControl().isDisposed()) {
				return;
			}
			updateErrorMessage();
		}
	};
    
    /**
     * folderSelection adds the New Folder button and lets the placeholder provider offer folders;
     * hideBaselineNames swaps in the short label provider for workspace components.
     */
    public TeamAreaSelectionPart(Composite parent, WidgetFactoryContext context, AbstractRepositoryTreeProvider treeProvider, boolean folderSelection, boolean hideBaselineNames) {
        this.folderSelection = folderSelection;
        this.treeProvider = treeProvider;
        runner = context.getBackgroundOperationRunner();
        display = Display.getCurrent();

        WidgetToolkit toolkit = context.getToolkit();
        MnemonicGenerator mnemonics = context.getMnemonics();
        composite = toolkit.createComposite(parent);
        // Disposing the composite calls dispose(), which clears the input and so detaches
        // loginListener from the repository.
        composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
                dispose();
			}
        });
        toolkit.createLabel(composite, mnemonics
				.generate(Messages.PlaceSearchCriteriaPart_workspaceNameFieldLabel));
        createFilter(composite, treeProvider, toolkit);
        
        // The viewer never sees treeProvider directly; this wrapper injects placeholder children
        // next to the real ones.
        placeHoldersProvider = new PlaceHoldersTreeProvider(treeProvider, runner, folderSelection);

        stv = new SimpleTreeViewer(composite, placeHoldersProvider, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        MixedTypeLabelProvider mixedTypeLabelProvider = new MixedTypeLabelProvider();
        if (hideBaselineNames) {
            // The component label provider only sees known elements that are ComponentWrapper
            // instances, filtered from the viewer's known-element set.
            ComponentShortLabelProvider componentLabelProvider = new ComponentShortLabelProvider(FilteredSetWithListeners.createTypeFilter(stv.getKnownElements(), ComponentWrapper.class), runner);
            mixedTypeLabelProvider.put(WorkspaceComponentWrapper.class, componentLabelProvider);
        }
        mixedTypeLabelProvider.put(PlaceHoldersTreeProvider.PlaceHolder.class, new PlaceHoldersTreeProvider.PlaceHolderLabelProvider());
        // Elements not covered by the other registrations fall back to this provider built over
        // all known elements.
        mixedTypeLabelProvider.put(Object.class, LabelProviders.create(stv.getKnownElements()));
        stv.setLabelProvider(mixedTypeLabelProvider);
        GridDataFactory tableDataFactory = GridDataFactory.defaultsFor(stv.getControl());
        tableData = tableDataFactory.create();
        stv.getControl().setLayoutData(tableData);

        errorTable = new Tree(composite, stv.getControl().getStyle());
        TreeItem error = new TreeItem(errorTable, SWT.NONE);
        error.setText(Messages.TeamAreaSelectionPart_0);
        errorTable.setBackground(stv.getControl().getBackground());
        errorTable.setFont(stv.getControl().getFont());
        errorTable.setVisible(false);
        errorTableData = tableDataFactory.create();
        // Starts excluded and hidden. The first updateErrorMessage with no input then sees
        // loggedIn false, which differs from exclude true, so it swaps in the error tree.
        errorTableData.exclude = true;
        errorTable.setLayoutData(errorTableData);
        
        Composite buttons = new Composite(composite, SWT.NONE);
        
        newComponent = new Button(buttons, SWT.PUSH);
        newComponent.setText(mnemonics.generate(Messages.TeamAreaSelectionPart_newComponentButton));
        newComponent.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
                if (componentParent == null) {
                    // guard against button being fired by keyboard when disabled
                    return;
                }
                // Only the exact empty string is rejected; a name of just spaces passes this
                // check.
                InputDialog inputDialog = new InputDialog(composite.getShell(), Messages.TeamAreaSelectionPart_newComponentDialogTitle, Messages.TeamAreaSelectionPart_newComponentDialogText, Messages.TeamAreaSelectionPart_newComponentDialogDefaultComponentName, new IInputValidator() {
                    public String isValid(String newText) {
                        if (newText.equals("")) { //$NON-NLS-1$
                            return Messages.TeamAreaSelectionPart_newComponentDialogBlankNameError;
                        }
                        return null;
                    }
                });
                if (inputDialog.open() == Window.OK) {
                    final String name = inputDialog.getValue();
                    final Display display = newComponent.getDisplay();
                    final Control control = stv.getTree();
                    // The placeholder work is queued on the background runner, which posts the
                    // tree change back to the UI thread through SWTUtil.greedyExec with the
                    // captured display and tree control.
                    runner.enqueue("", new RepositoryOperation() { //$NON-NLS-1$
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                            SWTUtil.greedyExec(display, control, new Runnable() {
                                public void run() {
                                    TreePath parentPath = stv.getPathsInSelection(stv.getSelection()).get(0);
                                    // The walk stops at the segment identical to componentParent,
                                    // so componentParent must be the first selected element or one
                                    // of its ancestors. Example: selecting a folder path
                                    // [workspace, component, folder] with componentParent
                                    // workspace trims the path to [workspace].
                                    while (parentPath.getLastSegment() != componentParent) {
                                        parentPath = parentPath.getParentPath();
                                    }
                                    // The placeholder hangs directly under the place, and the new
                                    // path is its trimmed parent path plus the placeholder, which
                                    // is then selected and scrolled into view.
                                    PlaceHoldersTreeProvider.PlaceHolder placeHolder = placeHoldersProvider.addPlaceHolder(componentParent, name);
                                    TreePath path = parentPath.createChildPath(placeHolder);
                                    stv.selectAndReveal(new TreeSelection(path));
                                }
                            });
                        }});
                }
            }
        });
        
        if (folderSelection) {
            newFolder = new Button(buttons, SWT.PUSH);
            newFolder.setText(mnemonics.generate(Messages.TeamAreaSelectionPart_newFolderButton));
            newFolder.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent event) {
                    if (componentParent == null) {
                        // guard against button being fired by keyboard when disabled
                        return;
                    }
                    // The folder's parent is the selected element itself; the button is only
                    // enabled while that selection is non-null.
                    final Object parent = getSelection();
                    // Lower-casing with Locale.ENGLISH avoids locale-specific case mapping, so the
                    // check for "windows" does not depend on the user's locale.
                    final boolean windows = System.getProperty("os.name") //$NON-NLS-1$
                        .toLowerCase(Locale.ENGLISH).contains("windows"); //$NON-NLS-1$
                    InputDialog inputDialog = new InputDialog(composite.getShell(), Messages.TeamAreaSelectionPart_newFolderDialogTitle, Messages.TeamAreaSelectionPart_newFolderDialogText, Messages.TeamAreaSelectionPart_newFolderDialogDefaultFolderName, new IInputValidator() {
                        public String isValid(String newText) {
                            // Workspace name rules are checked first, so an invalid name reports
                            // that message before any duplicate check runs.
                            IStatus status = ResourcesPlugin.getWorkspace().validateName(newText, IResource.FOLDER);
                            if (!status.isOK()) {
                                return status.getMessage();
                            }
                            
                            ISetWithListeners<Object> siblings = stv.getKnownChildren(parent);
                            Collection items = siblings.toCollection();
                            for (Iterator it = items.iterator(); it.hasNext();) {
                                Object sibling = it.next();
                                if (sibling instanceof FolderItemWrapper) {
                                    FolderItemWrapper folderWrapper = (FolderItemWrapper) sibling;
                                    String name = folderWrapper.getName();
                                    // On Windows names match ignoring case: with an existing
                                    // folder "Src", typing "src" is rejected there but accepted on
                                    // other systems. Only siblings that are FolderItemWrapper are
                                    // compared.
                                    if (name.equals(newText) || (windows && name.equalsIgnoreCase(newText))) {
                                        return NLS.bind(Messages.TeamAreaSelectionPart_fileAlreadyExistsErrorMessage, newText);
                                    }
                                }
                            }
                            
                            return null;
                        }
                    });
                    if (inputDialog.open() == Window.OK) {
                        final String name = inputDialog.getValue();
                        PlaceHoldersTreeProvider.PlaceHolder placeHolder = placeHoldersProvider.addPlaceHolder(parent, name);
                        // No path walk is needed here because parent is the selected element, so
                        // the placeholder path is the first selected path plus one segment.
                        TreePath path = stv.getPathsInSelection(stv.getSelection()).get(0).createChildPath(placeHolder);
                        stv.selectAndReveal(new TreeSelection(path));
                    }
                }
            });
        }
        addStatusListener(composite, stv, treeProvider);
        // The dialog font is applied before the layouts are generated, so the computed sizes use
        // that font.
        Dialog.applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().generateLayout(buttons);
        // Two columns: the filter field and the status label each span both, and excluded controls
        // take no cell.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
    }
    
    private void createFilter(Composite parent, AbstractRepositoryTreeProvider treeProvider, WidgetToolkit toolkit) {
    	// Only create the filter if we have a filtered tree.
    	if (!(treeProvider instanceof IFilteredTreeProvider)) {
    		return;
    	}
        fFilter = toolkit.createText(parent, "");
        fFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Each edit goes through patternChanged, which delays the actual tree refresh.
        fFilter.addModifyListener(this::patternChanged);
	}

	/**
	 * The delay runnable is shared across edits. Example: typing "abc" with gaps under 500 ms
	 * should give a single refresh about 500 ms after the "c", using the text as it stands then.
	 */
	private void patternChanged(ModifyEvent event) {
        if (timerRunnable == null) {
        	timerRunnable = new Runnable() {
				public void run() {
					Text text = (Text)event.widget;
					// The timer can fire after the text field is disposed, so the refresh is
					// skipped in that case.
					if (!text.isDisposed() && placeHoldersProvider != null && stv != null) {
						((IFilteredTreeProvider)treeProvider).setFilterText(text.getText());
			            // A new placeholder provider is installed rather than reused, so the
			            // viewer rebuilds its content from the newly filtered tree provider.
			            placeHoldersProvider= new PlaceHoldersTreeProvider(treeProvider, runner, folderSelection);
			            stv.setTreeProvider(placeHoldersProvider);
					}
				}
			};
        }
        
        // Start a timer to update the tree after 500ms. We do this so if the user types quickly
        // we don't need to search for every character input.
    	event.widget.getDisplay().timerExec(500, timerRunnable);
	}

	/**
	 * Caps the filtered provider at 512 results and shows a "refine search" notice while the
	 * viewer's set has reached that cap.
	 */
	private void addStatusListener(Composite parent, SimpleTreeViewer stv, AbstractRepositoryTreeProvider treeProvider) {
		// Only create the status label if we have a filtered tree.
		if (!(treeProvider instanceof IFilteredTreeProvider)) {
			return;
		}
        filterStatus = new CLabel(parent, SWT.NONE);
        filterStatus.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));
        filterStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        filterStatus.setText(NLS.bind(Messages.PlaceSearchCriteriaPart_refineSearch, Integer.valueOf(512)));
        filterStatus.setVisible(false);
        ((GridData)filterStatus.getLayoutData()).exclude = true;
        ((IFilteredTreeProvider)treeProvider).setMaxResults(512);
        stv.addListener((e) -> {
        	if (!filterStatus.isDisposed()) {
        		// Example: 511 elements hides and excludes the notice, while 512 shows it and
        		// gives it a row; the parent is laid out again so the row appears or collapses.
        		boolean hideInfo = e.getObservableSet().size() < 512;
        		((GridData)filterStatus.getLayoutData()).exclude = hideInfo;
        		filterStatus.setVisible(!hideInfo);
        		filterStatus.getParent().layout();
        	}
        });		
	}

    /**
     * Clearing the input removes loginListener from the last repository through setInput.
     */
    protected void dispose() {
        setInput(null);
    }

    /**
     * Only workspace components, folders and placeholders count; any other element, or an empty
     * selection, caches and returns null. The cache is then read by getTeamAreaSelection.
     */
    public Object getSelection() {
        Object element = ((IStructuredSelection) stv.getSelection()).getFirstElement();
        if (element instanceof WorkspaceComponentWrapper || element instanceof FolderItemWrapper || element instanceof PlaceHoldersTreeProvider.PlaceHolder) {
            selection = element;
        } else {
            selection = null;
        }
        return selection;
    }

	public List<TreePath> getTreePaths() {
		return stv.getPathsInSelection(stv.getSelection());
	}

	public <T> List<T> getSelection(Class<T> cls) {
		return JFaceUtils.getSelected(stv.getSelection(), cls);
	}

	public void setDoubleClickHandler(ITreePathRunnable runnable) {
		stv.setDoubleClickHandler(runnable);
	}

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        stv.getSelectionProvider().addSelectionChangedListener(listener);
    }

    public void setSelection(ISelection selection) {
        stv.getSelectionProvider().setSelection(selection);
    }

	public void expandMatching(IFilter elementFilter) {
		stv.expandMatching(elementFilter);
	}
    
    public void setFocus() {
        stv.getTree().setFocus();
    }
    
    /**
     * Passing the same repository again returns at once, so loginListener is never registered
     * twice. Otherwise the listener moves from the old repository's "state" events to the new
     * one's, and the error view is refreshed.
     */
    public void setInput(ITeamRepository input) {
        ITeamRepository oldInput = getRepository();
        if (oldInput == input) {
            return;
        }
        
		if (oldInput != null)
			oldInput.removeGenericListener("state", loginListener); //$NON-NLS-1$
		stv.setInput(input);
		if (input != null)
			input.addGenericListener("state", loginListener); //$NON-NLS-1$
		updateErrorMessage();
    }
    
    private ITeamRepository getRepository() {
        ITeamRepository oldInput = (ITeamRepository) stv.getInput();
        return oldInput;
    }

    /**
     * Switches between the real tree and the error tree by repository login state. A missing
     * repository counts as logged out.
     */
    private void updateErrorMessage() {
        ITeamRepository repo= getRepository();
        boolean loggedIn= repo != null && repo.loggedIn();
        // errorTableData.exclude already equals loggedIn when the right tree is showing, so
        // repeated state events cause no relayout.
        if (loggedIn == errorTableData.exclude) {
            return;
        }
        errorTableData.exclude= loggedIn;
        tableData.exclude= !loggedIn;
        stv.getTree().setVisible(loggedIn);
        errorTable.setVisible(!loggedIn);
        composite.layout(true);
    }

    public ITeamRepository getInput() {
        return (ITeamRepository) stv.getInput();
    }

    public void toggleExpandedState(TreePath element) {
        stv.toggleExpandedState(element);
    }

    public void setSorter(Comparator comparator) {
        stv.setSorter(comparator);
    }

    /**
     * Enabling also refreshes the cached selection, place and component that the buttons and
     * getTeamAreaSelection rely on. Disabling leaves those caches as they were.
     */
    public void setEnabled(boolean enabled) {
        composite.setEnabled(enabled);
        if (fFilter != null)
        	fFilter.setEnabled(enabled);
        stv.getControl().setEnabled(enabled);
        if (enabled) {
            selection = getSelection();
            // Exactly one selected place or component is required; with two places selected,
            // componentParent becomes null and New Component is disabled.
            List<AbstractPlaceWrapper> places = getSelection(AbstractPlaceWrapper.class);
            componentParent = places.size() == 1 ? places.get(0) : null;
            List<WorkspaceComponentWrapper> components = getSelection(WorkspaceComponentWrapper.class);
            component = components.size() == 1 ? components.get(0) : null;
            newComponent.setEnabled(componentParent != null);
            if (folderSelection) {
                newFolder.setEnabled(selection != null);
            }
        } else {
            newComponent.setEnabled(false);
            if (folderSelection) {
                newFolder.setEnabled(false);
            }
        }
    }

    /**
     * A placeholder whose chain starts directly under componentParent means a new component,
     * described by the place and the placeholder names. Anything else means a target inside an
     * existing component, with its parent folder and any placeholder names below it.
     */
    public TeamAreaSelection getTeamAreaSelection() {
        if (selection instanceof PlaceHoldersTreeProvider.PlaceHolder && placeHoldersProvider.getRootParent() == componentParent) {
            return new TeamAreaSelection(componentParent, getPath());
        }
        return new TeamAreaSelection(componentParent, component, getParentFolder(), getPath());
    }
    
    /**
     * For a placeholder, the folder comes from the element its placeholder chain hangs under, not
     * from the placeholder itself.
     */
    private IFolderHandle getParentFolder() {
        if (selection instanceof PlaceHoldersTreeProvider.PlaceHolder) {
            return getParentFolder(placeHoldersProvider.getRootParent());
        } else {
            return getParentFolder(selection);
        }
    }
    
    /**
     * A folder gives its own handle and a workspace component gives its root folder; anything
     * else, including null, throws IllegalStateException. So getTeamAreaSelection needs one of
     * these selected.
     */
    private IFolderHandle getParentFolder(Object element) {
        if (element instanceof FolderItemWrapper) {
            FolderItemWrapper wrapper = (FolderItemWrapper) element;
            return (IFolderHandle) wrapper.getItem().toHandle();
        } else if (element instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) element;
            return wrapper.getComponent().getRootFolder();
        }
        throw new IllegalStateException();
    }
    
    /**
     * Collects placeholder names in the provider's order up to and including the selected one.
     * Example: placeholders "a", "b", "c" with "b" selected give ["a", "b"]. Any other selection
     * gives an empty array.
     */
    private String[] getPath() {
        if (selection instanceof PlaceHoldersTreeProvider.PlaceHolder) {
            List<String> path = new ArrayList<String>();
            for (PlaceHoldersTreeProvider.PlaceHolder placeHolder : placeHoldersProvider.getPlaceHolders()) {
                path.add(placeHolder.toString());
                if (placeHolder == selection) {
                    break;
                }
            }
            return path.toArray(new String[path.size()]);
        } else {
            return new String[0];
        }
    }
}
