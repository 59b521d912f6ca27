/*
 * Shows a repository tree in which the user picks a component, folder or placeholder as a sharing
 * destination, and can add placeholder components and folders under it. A PlaceHoldersTreeProvider
 * feeds the SimpleTreeViewer, and the New Component and New Folder buttons add placeholders to
 * that provider and then select the new node. A listener on the input repository's "state"
 * attribute swaps the tree for a one-line error tree whenever the repository is not logged in. The
 * fields componentParent, component and selection are cached copies of the viewer selection,
 * refreshed by setEnabled(true) and getSelection(). Both button handlers and getTeamAreaSelection
 * read those cached fields, so they reflect the state as of the last refresh.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.views.PlaceHoldersTreeProvider;
import com.ibm.team.filesystem.ui.views.PlaceHoldersTreeProvider.PlaceHolder;
import com.ibm.team.filesystem.ui.views.PlaceHoldersTreeProvider.PlaceHolderLabelProvider;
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
import java.util.Comparator;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TeamAreaSelectionPart {

	private Composite composite;
	private PlaceHoldersTreeProvider placeHoldersProvider;
	private SimpleTreeViewer stv;
	private Button newComponent;
	private Button newFolder;
	/**
	 * When false, newFolder is never created and stays null, so every use of it is guarded by this
	 * flag.
	 */
	private boolean folderSelection;

	/**
	 * Set by setEnabled(true) only when exactly one AbstractPlaceWrapper is selected, otherwise
	 * null; a null value disables New Component and makes both button handlers return early.
	 */
	private AbstractPlaceWrapper componentParent;
	private WorkspaceComponentWrapper component;
	/**
	 * Last result of getSelection(): a WorkspaceComponentWrapper, FolderItemWrapper or
	 * PlaceHolder, or null for anything else.
	 */
	private Object selection;

	/**
	 * The exclude flags of tableData and errorTableData are always kept opposite by
	 * doUpdateErrorMessage, so exactly one of the two trees takes part in layout.
	 */
	private GridData tableData;
	private Tree errorTable;
	private GridData errorTableData;
	/**
	 * Captured on the UI thread in the constructor and read from loginListener, which repository
	 * events may call on another thread.
	 */
	private volatile Display display;

	/* Listens to changes to the input repository's state generic attribute, meaning whether they
	 * are logged in or not, to know whether to show the error tree instead of the viewer. */
	private IListener loginListener = new IListener() {
		public void handleEvents(List events) {
			// Hands the refresh to the display captured at construction, so the widget work in
			// updateRunnable runs on the UI thread.
			SWTUtil.runOnce(display, updateRunnable);
		}
	};

	/* this is the listener callback for the above state listener, just call 
	 * doUpdateErrorMessage(), but verify that the tree isn't disposed first. */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			if (stv.getControl().isDisposed()) {
				return;
			}
			doUpdateErrorMessage();
		}
	};

	public TeamAreaSelectionPart(final Composite parent, final WidgetFactoryContext dc, final AbstractRepositoryTreeProvider treeConfiguration, final boolean folderSelection, boolean hideBaselineNames) {
		this.folderSelection = folderSelection;

		// Display.getCurrent() is null off the UI thread, so the constructor must be called on the
		// UI thread or the login listener has no display to post to.
		display = Display.getCurrent();
		final WidgetToolkit toolkit = dc.getToolkit();
		final IOperationRunner runner = dc.getBackgroundOperationRunner();
		final MnemonicGenerator mnemonics = dc.getMnemonics();

		composite = toolkit.createComposite(parent);
		// Disposal goes through dispose(), which calls setInput(null) to detach loginListener from
		// the repository.
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				TeamAreaSelectionPart.this.dispose();
			}
		});
		placeHoldersProvider = new PlaceHoldersTreeProvider(treeConfiguration, runner, folderSelection);
		stv = new SimpleTreeViewer(composite, placeHoldersProvider, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		final MixedTypeLabelProvider mixedTypeLabelProvider = new MixedTypeLabelProvider();
		if (hideBaselineNames) {
			// With hideBaselineNames, workspace components get a short label provider backed by
			// the viewer's known ComponentWrapper elements instead of the generic labels.
			final ComponentShortLabelProvider componentShortLabelProvider = new ComponentShortLabelProvider((ISetWithListeners) FilteredSetWithListeners.createTypeFilter(stv.getKnownElements(), ComponentWrapper.class), runner);
			mixedTypeLabelProvider.put(WorkspaceComponentWrapper.class, componentShortLabelProvider);
		}
		mixedTypeLabelProvider.put(PlaceHoldersTreeProvider.PlaceHolder.class, new PlaceHolderLabelProvider());
		mixedTypeLabelProvider.put(Object.class, LabelProviders.create(stv.getKnownElements()));
		stv.setLabelProvider(mixedTypeLabelProvider);

		GridDataFactory tableDataFactory = GridDataFactory.defaultsFor(stv.getControl());
		tableData = tableDataFactory.create();
		stv.getControl().setLayoutData(tableData);

		// The error tree copies the viewer's style, background and font so that swapping one for
		// the other does not change the look; it holds a single message item.
		errorTable = new Tree(composite, stv.getControl().getStyle());
		TreeItem tooltip = new TreeItem(errorTable, SWT.NONE);
		tooltip.setText(Messages.TeamAreaSelectionPart_0);
		errorTable.setBackground(stv.getControl().getBackground());
		errorTable.setFont(stv.getControl().getFont());
		errorTable.setVisible(false);

		errorTableData = tableDataFactory.create();
		// Starts excluded and hidden, so the real tree shows first; doUpdateErrorMessage treats
		// errorTableData.exclude == true as meaning the real tree is showing.
		errorTableData.exclude = true;
		errorTable.setLayoutData(errorTableData);

		Composite c = new Composite(composite, SWT.NONE);
		newComponent = new Button(c, SWT.PUSH);
		newComponent.setText(mnemonics.generate(Messages.TeamAreaSelectionPart_newComponentButton));
		newComponent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (componentParent == null) {
					return;
				}

				IInputValidator inputValidator = new IInputValidator() {
					public String isValid(String newText) {
						// Only the empty string is rejected; a name made only of spaces passes.
						return newText.equals("") ? Messages.TeamAreaSelectionPart_newComponentDialogBlankNameError : null; //$NON-NLS-1$
					}
				};
				final InputDialog inputDialog = new InputDialog(TeamAreaSelectionPart.this.composite.getShell(), Messages.TeamAreaSelectionPart_newComponentDialogTitle, Messages.TeamAreaSelectionPart_newComponentDialogText, Messages.TeamAreaSelectionPart_newComponentDialogDefaultComponentName, inputValidator);

				if (inputDialog.open() == Window.OK) {
					final String name = inputDialog.getValue();
					final Display display = newComponent.getDisplay();
					final Control control = stv.getTree();
					// The placeholder is not added here directly: a background repository
					// operation is queued, and it then runs the tree update on the UI thread
					// against the tree control.
					runner.enqueue("", new RepositoryOperation() { //$NON-NLS-1$
								public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
									SWTUtil.greedyExec(display, control, new Runnable() {
										public void run() {
											// Walks up from the first selected path until its last
											// segment is componentParent; for example, a selected
											// path Repo/Comp/src with componentParent Repo ends at
											// Repo, and the new placeholder goes directly under
											// it.
											TreePath path = (TreePath) stv.getPathsInSelection(stv.getSelection()).get(0);
											while (path.getLastSegment() != componentParent) {
												path = path.getParentPath();
											}

											PlaceHolder newPlaceHolder = placeHoldersProvider.addPlaceHolder(componentParent, name);
											TreePath newPath = path.createChildPath(newPlaceHolder);
											stv.selectAndReveal(new TreeSelection(newPath));
										}
									});
								}
							});
				}
			}
		});

		if (folderSelection) {
			newFolder = new Button(c, SWT.PUSH);
			newFolder.setText(mnemonics.generate(Messages.TeamAreaSelectionPart_newFolderButton));
			newFolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (componentParent == null) {
						return;
					}

					// The new folder's parent is the current selection, which can be a component,
					// folder or placeholder.
					final Object parent = getSelection();
					// On Windows, the duplicate check below also compares names
					// case-insensitively.
					final boolean windows = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows"); //$NON-NLS-1$ //$NON-NLS-2$
					IInputValidator inputValidator = new IInputValidator() {
						public String isValid(String newText) {
							// Is the name a valid folder name in the workspace?
							final IStatus status = ResourcesPlugin.getWorkspace().validateName(newText, IResource.FOLDER);
							if (!status.isOK()) {
								return status.getMessage();
							}

							// Is the name unique in the path?
							Object[] children = stv.getKnownChildren(parent).toCollection().toArray();
							for (int i = 0; i < children.length; i++) {
								if (children[i] instanceof FolderItemWrapper) {
									FolderItemWrapper folder = ((FolderItemWrapper) children[i]);
									String existingName = folder.getName();
									if (existingName.equals(newText) || (windows && existingName.equalsIgnoreCase(newText))) {
										return NLS.bind(Messages.TeamAreaSelectionPart_fileAlreadyExistsErrorMessage, newText);
									}
								}
							}
							return null;
						}
					};
					final InputDialog inputDialog = new InputDialog(TeamAreaSelectionPart.this.composite.getShell(), Messages.TeamAreaSelectionPart_newFolderDialogTitle, Messages.TeamAreaSelectionPart_newFolderDialogText, Messages.TeamAreaSelectionPart_newFolderDialogDefaultFolderName, inputValidator);

					if (inputDialog.open() == Window.OK) {
						String name = inputDialog.getValue();
						// Unlike New Component, this runs directly on the UI thread and appends
						// the placeholder to the first selected path itself.
						PlaceHoldersTreeProvider.PlaceHolder newPlaceHolder = placeHoldersProvider.addPlaceHolder(parent, name);
						TreePath path = ((TreePath) stv.getPathsInSelection(stv.getSelection()).get(0)).createChildPath(newPlaceHolder);
						stv.selectAndReveal(new TreeSelection(path));
					}
				}
			});
		}

		Dialog.applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().generateLayout(c);
		// Two columns: the tree (with the hidden error tree in the same column) and the button
		// column.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
	}

	protected void dispose() {
		// Setting a null input removes loginListener from the current repository and shows the
		// error tree.
		setInput(null);
	}

	public Object getSelection() {
		final Object selectedObject = ((IStructuredSelection)stv.getSelection()).getFirstElement();
		// Also updates the cached selection field as a side effect; other element types map to
		// null.
		this.selection = (selectedObject instanceof WorkspaceComponentWrapper || selectedObject instanceof FolderItemWrapper || selectedObject instanceof PlaceHolder) ? selectedObject : null;
		return selection;
	}

	public List<TreePath> getTreePaths() {
		return stv.getPathsInSelection(stv.getSelection());
	}

	public <T> List<T> getSelection(Class<T> type) {
		return JFaceUtils.getSelected(stv.getSelection(), type);
	}

	public void setDoubleClickHandler(ITreePathRunnable doubleClickHandler) {
		stv.setDoubleClickHandler(doubleClickHandler);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		stv.getSelectionProvider().addSelectionChangedListener(listener);
	}

	public void setSelection(ISelection selection) {
		stv.getSelectionProvider().setSelection(selection);
	}

	public void expandMatching(IFilter filter) {
		stv.expandMatching(filter);
	}

	public void setFocus() {
		stv.getTree().setFocus();
	}

	public void setInput(ITeamRepository repository) {
		ITeamRepository oldInput = getRepository();
		// Compares by identity, so setting the same repository again does nothing and does not
		// register the listener twice.
		if (oldInput == repository)
			return;
		if (oldInput != null)
			oldInput.removeGenericListener("state", loginListener); //$NON-NLS-1$
		stv.setInput(repository);
		if (repository != null)
			repository.addGenericListener("state", loginListener); //$NON-NLS-1$
		// Refreshes right away, because no state event fires for a simple input change.
		doUpdateErrorMessage();
	}

	private ITeamRepository getRepository() {
		ITeamRepository oldInput = (ITeamRepository) stv.getInput();
		return oldInput;
	}

	/**
	 * The table will be replaced with an error message (see field errorTable)
	 * if logged out, and put back when logged in.
	 * Called in two cases: the input changes, or the user logs in/out.
	 */
	private void doUpdateErrorMessage() {
		ITeamRepository repo = getRepository();

		//Quit if we're already showing the correct table
		boolean loggedIn = repo != null && repo.loggedIn();
		// Since errorTableData.exclude is true exactly while the real tree shows, equality with
		// loggedIn means the right tree is already visible; for example, loggedIn true with
		// exclude true returns here.
		if (loggedIn == errorTableData.exclude)
			return;

		//The getLayoutData().exclude and setVisible methods both 
		//have effect, so want both.
		errorTableData.exclude = loggedIn;
		tableData.exclude = !loggedIn;
		stv.getTree().setVisible(loggedIn);
		errorTable.setVisible(!loggedIn);
		// Needed because changing the exclude flags alone does not move the widgets until the
		// composite is laid out again.
		composite.layout(true); //force relayout
	}

	public ITeamRepository getInput() {
		return (ITeamRepository) stv.getInput();
	}

	public void toggleExpandedState(TreePath path) {
		stv.toggleExpandedState(path);
	}

	public void setSorter(Comparator sorter) {
		stv.setSorter(sorter);
	}

	public void setEnabled(boolean enabled) {
		composite.setEnabled(enabled);
		stv.getControl().setEnabled(enabled);

		if (enabled) {
			// Refreshes every cached selection field before the button states are decided from
			// them.
			this.selection = getSelection();

			List<AbstractPlaceWrapper> selectedParent = getSelection(AbstractPlaceWrapper.class);
			// Exactly one match is required; zero or several selected place wrappers leave
			// componentParent null.
			componentParent = (selectedParent.size() == 1) ? selectedParent.get(0) : null;

			List<WorkspaceComponentWrapper> selectedComponent = getSelection(WorkspaceComponentWrapper.class);
			component = (selectedComponent.size() == 1) ? selectedComponent.get(0) : null;

			newComponent.setEnabled(componentParent != null);
			if (folderSelection) {
				// New Folder is enabled whenever the selection is a component, folder or
				// placeholder.
				newFolder.setEnabled(selection != null);
			}
		} else {
			newComponent.setEnabled(false);
			if (folderSelection) {
				newFolder.setEnabled(false);
			}
		}
	}

	public TeamAreaSelection getTeamAreaSelection() {
		// When the selected placeholder's provider root parent is componentParent itself, the
		// result carries only componentParent and the placeholder path; otherwise it also carries
		// the cached component and the handle of the parent folder.
		return (selection instanceof PlaceHolder && placeHoldersProvider.getRootParent() == componentParent) ? new TeamAreaSelection(componentParent, getPath()) : new TeamAreaSelection(componentParent, component, getParentFolder(), getPath());
	}

	private IFolderHandle getParentFolder() {
		// For a placeholder, the folder comes from the provider's root parent, because the
		// placeholder does not yet exist in the repository.
		return (selection instanceof PlaceHolder) ? getParentFolder(placeHoldersProvider.getRootParent()) : getParentFolder(selection);
	}

	private IFolderHandle getParentFolder(Object object) {
		if (object instanceof FolderItemWrapper) {
			FolderItemWrapper folderItem = (FolderItemWrapper) object;
			return (IFolderHandle) folderItem.getItem().toHandle();
		} else if (object instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper component = (WorkspaceComponentWrapper) object;
			return component.getComponent().getRootFolder();
		}

		// Any other value, including a null selection, throws; callers rely on the selection being
		// a folder or component here.
		throw new IllegalStateException();
	}

	private String[] getPath() {
		if (selection instanceof PlaceHolder) {
			List<String> path = new ArrayList<String>();
			// Collects the names in provider order up to and including the selected placeholder;
			// with placeholders p1, p2, p3 and p2 selected the result is [p1, p2]. If the
			// selection is not in the list, every placeholder is included.
			for (PlaceHolder placeHolder : placeHoldersProvider.getPlaceHolders()) {
				path.add(placeHolder.toString());

				if (placeHolder == selection) {
					break;
				}
			}

			return path.toArray(new String[path.size()]);
		}

		// A non-placeholder selection yields an empty path.
		return new String[0];
	}
}
