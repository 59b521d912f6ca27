/*
 * Builds a three-column SWT area where the user maps SVN repository folders to components: a
 * repository folder tree on the left, a button column in the middle, and a tree of mapped
 * component roots on the right. One SimpleSVN2ComponentPathMapping is the shared model. The right
 * tree uses it as input, and the left tree's content provider hides folders already mapped as
 * roots. The add, remove, rename and load handlers change the mapping, then call refresh and
 * updateEnablements so both trees and the buttons follow the new state. Branch and tag selections
 * are turned into full branch or tag paths when added, and into trunk paths when looked up in the
 * repository tree. Construct the area with a repository structure, optionally initialize the
 * mapping, then call createArea before using getControl.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNBranchOrTag;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SVNProjectRepository;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryFolder;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryStructure;
import com.ibm.team.scm.client.importz.svn.internal.SVNRepositoryTree;
import com.ibm.team.scm.client.importz.svn.internal.SimpleSVN2ComponentPathMapping;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the user interface for allowing the user to map a set
 * of SVN repository folders to components and projects.
 * A <tt>SVNFolder2ProjectMappingArea</tt> provides a UI
 * for adding/removing these mappings in a component mapping object.
 */
public class SVNFolder2ProjectMappingArea {
	
	/**
	 * Left tree showing the repository structure; its selection drives the add buttons and is
	 * re-read on each updateEnablements.
	 */
	private TreeViewer folderTree;
	/**
	 * Right tree whose input is componentMapping; its elements are ComponentRootFolder wrappers
	 * that ComponentTreeContentProvider builds anew on each refresh.
	 */
	private TreeViewer componentTree;
	/**
	 * The button fields are null until createButtonPane runs, so updateEnablements must not be
	 * called before createArea.
	 */
	private Button removeAllButton;
	private Button removeButton;
	private Button addButton;
	private Button saveButton;
	private Button loadButton;
	private Button addProjectsButton;
	private Button setNameButton;
	/**
	 * Repository model read by both trees, both content providers and the project search; it is
	 * fixed for the life of this area.
	 */
	private final SVNRepositoryStructure repositoryRoot;
	/**
	 * The mapping being edited. It starts as a new mapping and may be replaced by
	 * initializeComponentMapping. The component tree keeps whichever object is current when
	 * createComponentTree runs.
	 */
	private SimpleSVN2ComponentPathMapping componentMapping = new SimpleSVN2ComponentPathMapping();
	private Composite composite;
	
	/**
	 * Stores the structure only; no widgets exist until createArea is called.
	 */
	public SVNFolder2ProjectMappingArea(SVNRepositoryStructure repositoryRoot) {
		super();
		this.repositoryRoot = repositoryRoot;
	}

	/**
	 * Set the initial component mapping to the given mapping object.
	 * Only <tt>ISVN2ComponentPathMapping</tt> objects of type
	 * <tt>SimpleSVN2ComponentPathMapping</tt> can be use as initial value.
	 * 
	 * @param previousMapping
	 */
	public void initializeComponentMapping(ISVN2ComponentPathMapping previousMapping) {
		// Any other implementation is ignored and the current mapping is kept. Call this before
		// createArea, because the component tree takes the mapping object as its input there and a
		// later replacement would not reach the tree.
		if (previousMapping instanceof SimpleSVN2ComponentPathMapping) {
			this.componentMapping = (SimpleSVN2ComponentPathMapping) previousMapping;
		}
	}
	
	/**
	 * Shortcut used by the component content provider and by the child name check.
	 */
	SVNRepositoryTree getRepositoryTree() {
		return repositoryRoot.getTree();
	}

	/**
	 * Create the UI widgets for this area in the given parent.
	 * @param parent The parent composite.
	 */
	public void createArea(Composite parent) {
		// Three columns, so the folder tree, the button pane and the component tree are laid out
		// left to right in creation order.
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createRepositoryFoldersTree(composite);
		createButtonPane(composite);
		createComponentTree(composite);
		// Runs last because it reads both trees and every button, which only exist after the three
		// create calls.
		updateEnablements();
	}
	
	/**
	 * Null until createArea has run.
	 */
	public Composite getControl() {
		return composite;
	}

	
	/**
	 * Builds the left tree with a label above it; the 300 pixel hints set its preferred size
	 * inside the fill-and-grab layout.
	 */
	private void createRepositoryFoldersTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(composite, SWT.NONE);
		label.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_3);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		folderTree = new TreeViewer(composite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 300;
		data.heightHint = 300;
		folderTree.getTree().setLayoutData(data);
		folderTree.setContentProvider(new SVNFolder2ProjectMappingPage.SVNRepositoryContentProvider(repositoryRoot) {
			// Returns the given children minus those that are already component roots. The filter
			// is evaluated against the mapping as it stands, so a refresh after an add or remove
			// shows the change.
			protected SVNRepositoryFolder[] filterChildren(Collection<SVNRepositoryFolder> children) {
				// Filter out folders that are already component roots
				List<SVNRepositoryFolder> result = new ArrayList<SVNRepositoryFolder>(children.size());
				for (Iterator<SVNRepositoryFolder> iterator = children.iterator(); iterator.hasNext();) {
					SVNRepositoryFolder folder = iterator.next();
					String path = folder.getPath();
					if (!isComponentRootPath(path)) {
						result.add(folder);
					}
				}
				return result.toArray(new SVNRepositoryFolder[result.size()]);
			}
			// When getRootPath finds no root for the path, the mapping's own hasPathMatching
			// decides. Otherwise each mapped path is compared through the repository structure's
			// isCorrespondingFolders, and the first match makes the folder a component root. The
			// loop is linear in the number of mapped paths and runs for every child listed.
			private boolean isComponentRootPath(String path) {
				String rootPath = SVNProjectRepository.getRootPath(path);
				if (rootPath == null) {
					return componentMapping.hasPathMatching(path);
				}
				Collection<String> paths = componentMapping.getPaths();
				for (Iterator<String> iterator = paths.iterator(); iterator.hasNext();) {
					String componentRoot = iterator.next();
					if (SVNFolder2ProjectMappingArea.this.repositoryRoot.isCorrespondingFolders(componentRoot, path)) {
						return true;
					}
				}
				return false;
			}
		});
		folderTree.setLabelProvider(new SVNFolder2ProjectMappingPage.FolderLabelProvider());
		// The default comparator sorts entries by their label text.
		folderTree.setComparator(new ViewerComparator());
		folderTree.setInput(repositoryRoot);
		// Any selection change re-evaluates every button, since the add and add-projects buttons
		// depend on this tree.
		folderTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablements();
			}
		});
	}

	/**
	 * Provides the component roots of a component mapping and
	 * the repository folders below them.
	 */
	public class ComponentTreeContentProvider implements ITreeContentProvider {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The mapping passed as input is handled like any other parent, so the top-level
			// elements are its component roots.
			return getChildren(inputElement);
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			// No parent lookup is offered; every element returns null.
			return null;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// A root expands to the children of the repository folder it wraps.
			if (parentElement instanceof SVNFolder2ProjectMappingPage.ComponentRootFolder) {
				SVNFolder2ProjectMappingPage.ComponentRootFolder root = (SVNFolder2ProjectMappingPage.ComponentRootFolder)parentElement;
				return getChildren(root.getFolder());
			}
			if (parentElement instanceof SVNRepositoryFolder) {
				SVNRepositoryFolder folder = (SVNRepositoryFolder)parentElement;
				// The variable has the static type SVNRepositoryFolder, so this call binds to the
				// private overload below instead of recursing into this method.
				return getChildren(folder);
			}
			if (parentElement instanceof SimpleSVN2ComponentPathMapping) {
				SimpleSVN2ComponentPathMapping mapping = (SimpleSVN2ComponentPathMapping)parentElement;
				// Each target name becomes one root, found through the path mapped to that name.
				Collection<String> names = mapping.getTargetNames();
				List<SVNFolder2ProjectMappingPage.ComponentRootFolder> roots = new ArrayList<SVNFolder2ProjectMappingPage.ComponentRootFolder>();
				for (String name : names) {
					String path = mapping.getPathForName(name);
					// If the path lies in a branch or tag, it is converted with getTrunkPath
					// before the tree lookup, and the branch or tag is passed into the
					// ComponentRootFolder.
					SVNBranchOrTag bot = getBranchOrTag(path);
					if (bot != null) {
						path = bot.getTrunkPath(path);
					}
					SVNRepositoryFolder folder = repositoryRoot.getTree().getFolder(path);
					// A name whose folder is not found in the tree is left out of the view but
					// stays in the mapping.
					if (folder != null) {
						roots.add(new SVNFolder2ProjectMappingPage.ComponentRootFolder(name, folder, bot));
					}
				}
				return roots.toArray();
			}
			// Any other element type, null included, has no children.
			return new Object[0];
		}
		private SVNBranchOrTag getBranchOrTag(String path) {
			return repositoryRoot.getBranchOrTag(path);
		}
		/**
		 * Copies the tree's child collection into an array for the viewer.
		 */
		private SVNRepositoryFolder[] getChildren(SVNRepositoryFolder folder) {
			Collection<SVNRepositoryFolder> children = getRepositoryTree().getChildren(folder);
			return children.toArray(new SVNRepositoryFolder[children.size()]);
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			// Builds the full child array to answer, so for a mapping or a root this repeats the
			// lookup work of getChildren.
			if (getChildren(element).length > 0) 
				return true;
			return false;
		}	
	}

	/**
	 * Builds the right tree; its input is the mapping object current at this moment.
	 */
	private void createComponentTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(composite, SWT.NONE);
		label.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_4);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		componentTree = new TreeViewer(composite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 300;
		data.heightHint = 300;
		componentTree.getTree().setLayoutData(data);
		componentTree.setContentProvider(new ComponentTreeContentProvider());
		componentTree.setLabelProvider(new SVNFolder2ProjectMappingPage.FolderLabelProvider());
		componentTree.setComparator(new ViewerComparator());
		// The input is the mapping itself, which getElements turns into ComponentRootFolder
		// elements.
		componentTree.setInput(componentMapping);
		componentTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablements();
			}
		});
	}
	
	/**
	 * Creates the middle column of buttons from top to bottom: add projects; then add, remove and
	 * remove all; then rename; then save and load, with separators between the groups. Each action
	 * runs on the UI thread, and the ones that change the mapping finish with refresh and
	 * updateEnablements.
	 */
	private void createButtonPane(Composite composite) {
		Composite buttons = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		// spacer
		new Label(buttons, SWT.NONE);
		addProjectsButton = new Button(buttons, SWT.PUSH);
		addProjectsButton.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_5);
		addProjectsButton.setToolTipText(SVNImportMessages.SVNFolder2ProjectMappingPage_6);
		addProjectsButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		addProjectsButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// BusyIndicator runs the action synchronously on the UI thread and shows a busy
				// cursor while it runs.
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						addProjects();
					}
				});
			}
		});
		Label separator = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		addButton = new Button(buttons, SWT.PUSH);
		addButton.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_9);
		addButton.setToolTipText(SVNImportMessages.SVNFolder2ProjectMappingPage_10);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		addButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						// addFolders does no validation of its own; it relies on this button being
						// enabled only when isValidFoldersSelected(false) holds.
						addFolders();
					}
				});
			}
		});
		removeButton = new Button(buttons, SWT.PUSH);
		removeButton.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_11);
		removeButton.setToolTipText(SVNImportMessages.SVNFolder2ProjectMappingPage_12);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		removeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						removeFolders();
					}
				});
			}
		});
		removeAllButton = new Button(buttons, SWT.PUSH);
		removeAllButton.setText(SVNImportMessages.SVNFolder2ProjectMappingPage_13);
		removeAllButton.setToolTipText(SVNImportMessages.SVNFolder2ProjectMappingPage_14);
		removeAllButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		removeAllButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						// Clears every mapping, then refreshes so the folders that were roots show
						// again in the left tree.
						componentMapping.clear();
						refresh();
						updateEnablements();
					}
				});
			}
		});
		Label separator2 = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		setNameButton = new Button(buttons, SWT.PUSH);
		setNameButton.setText(SVNImportMessages.SVNFolder2ProjectMappingArea_1);
		setNameButton.setToolTipText(SVNImportMessages.SVNFolder2ProjectMappingArea_2);
		setNameButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		setNameButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						// Rename, refresh and re-enable run in this order, so the right tree shows
						// the new name and the button states match the new elements.
						setSelectedFolderName();
						refresh();
						updateEnablements();
					}
				});
			}
		});
		Label separator3 = new Label(buttons, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator3.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText(SVNImportMessages.SVNComponentArea_28);
		saveButton.setToolTipText(SVNImportMessages.SVNComponentArea_29);
		saveButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		saveButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// Saving changes nothing that is shown, so neither the trees nor the buttons are
				// refreshed.
				savePaths();
			}	
		});
		loadButton = new Button(buttons, SWT.PUSH);
		loadButton.setText(SVNImportMessages.SVNComponentArea_30);
		loadButton.setToolTipText(SVNImportMessages.SVNComponentArea_31);
		loadButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		loadButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// The file dialog and the load run before the busy indicator. Refresh and
				// updateEnablements run even when the dialog was cancelled or the load failed.
				loadPaths();
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						refresh();
						updateEnablements();
					}
				});
			}
		});
	}

	/**
	 * Remove needs only component roots selected. Remove all and save need a non-empty mapping.
	 * Add needs a valid selection of plain folders. Add projects accepts an empty selection, or
	 * valid folders including branches and tags. Rename needs exactly one root selected.
	 */
	protected void updateEnablements() {
		removeButton.setEnabled(isComponentRootsSelected());
		removeAllButton.setEnabled(!componentMapping.isEmpty());
		addButton.setEnabled(isValidFoldersSelected(false));
		addProjectsButton.setEnabled(isValidAddProjectsSelection());
		saveButton.setEnabled(!componentMapping.isEmpty());
		setNameButton.setEnabled(getSelectedComponentRoot() != null);
	}

	/**
	 * Both trees refresh, because the mapping sets the right tree's roots and the left tree's
	 * filter.
	 */
	protected void refresh() {
		componentTree.refresh();
		folderTree.refresh();
	}
	
	/**
	 * Collects candidate project folder paths, then adds each acceptable one to the mapping. With
	 * an empty selection, every Eclipse project found in the whole tree is a candidate. Otherwise
	 * each selected folder is searched with findEclipseProjects, and a selected branch or tag is
	 * searched from its trunk folder. Results under a branch or tag are turned into full paths
	 * with getFullBranchOrTagPath.
	 */
	private void addProjects() {
		ISelection selection = folderTree.getSelection();
		List<String> paths = new ArrayList<String>();
		if (selection.isEmpty()) {
			Collection<SVNRepositoryFolder> folders = repositoryRoot.getTree().findEclipseProjects();
			for (Iterator<SVNRepositoryFolder> iterator = folders.iterator(); iterator.hasNext();) {
				SVNRepositoryFolder folder = iterator.next();
				paths.add(folder.getPath());
			}
		} else if (selection instanceof ITreeSelection) {
			ITreeSelection ts = (ITreeSelection) selection;
			TreePath[] treePaths = ts.getPaths();
			for (int i = 0; i < treePaths.length; i++) {
				TreePath treePath = treePaths[i];
				Object element = treePath.getLastSegment();
				// Resolved from the whole tree path, so folders below a branch or tag node are
				// added under that branch or tag rather than under trunk.
				SVNBranchOrTag bot = SVNFolder2ProjectMappingPage.getBranchOrTag(treePath);
				if (element instanceof SVNRepositoryFolder) {
					SVNRepositoryFolder folder = (SVNRepositoryFolder)element;
					List<SVNRepositoryFolder> result = new ArrayList<SVNRepositoryFolder>();
					repositoryRoot.getTree().findEclipseProjects(folder.getPath(), result, false);
					for (Iterator<SVNRepositoryFolder> it = result.iterator(); it.hasNext();) {
						SVNRepositoryFolder repositoryFolder = it.next();
						if (bot == null) {
							paths.add(repositoryFolder.getPath());
						} else {
							paths.add(bot.getFullBranchOrTagPath(repositoryFolder.getPath()));
						}
					}
				}
				if (element instanceof SVNBranchOrTag) {
					// The branch or tag node itself is searched from the trunk folder that its
					// target path maps to.
					bot = (SVNBranchOrTag)element;
					String trunkPath = bot.getTrunkPath(bot.getTargetPath());
					SVNRepositoryFolder folder = repositoryRoot.getTree().getFolder(trunkPath);
					List<SVNRepositoryFolder> result = new ArrayList<SVNRepositoryFolder>();
					repositoryRoot.getTree().findEclipseProjects(folder.getPath(), result, false);
					for (Iterator<SVNRepositoryFolder> it = result.iterator(); it.hasNext();) {
						SVNRepositoryFolder repositoryFolder = it.next();
						paths.add(bot.getFullBranchOrTagPath(repositoryFolder.getPath()));
					}
				}
			}
		}
		// When no project is found, an information dialog is shown and the mapping is left
		// untouched.
		if (paths.isEmpty()) {
			MessageDialog.openInformation(
					getShell(), 
					SVNImportMessages.SVNFolder2ProjectMappingPage_7, 
					SVNImportMessages.SVNFolder2ProjectMappingPage_8);
			return;
		}
		// A path is added only if the mapping accepts it and no mapped project has the same base
		// name. Each check is made against the mapping at that point in the loop, after the
		// earlier paths of this call were added.
		for (Iterator<String> iterator = paths.iterator(); iterator.hasNext();) {
			String path = iterator.next();
			if (componentMapping.isValidPath(path) 
					&& !componentMapping.hasProjectNamed(PathUtils.getBaseName(path))) {
				componentMapping.add(path);
			}
		}
		refresh();
		updateEnablements();
	}
	
	/**
	 * Only valid after createArea, since it reads the area composite.
	 */
	private Shell getShell() {
		return composite.getShell();
	}

	/**
	 * Adds each selected folder path as given, full branch or tag paths included, with no further
	 * checks here.
	 */
	private void addFolders() {
		String[] paths = getPathsToAdd(folderTree.getSelection());
		for (int i = 0; i < paths.length; i++) {
			componentMapping.add(paths[i]);
		}
		refresh();
		updateEnablements();
	}
	
	/**
	 * Removes by target name, so a renamed root is removed under its current name.
	 */
	private void removeFolders() {
		SVNFolder2ProjectMappingPage.ComponentRootFolder[] folders = getComponentRoots(componentTree.getSelection());
		for (int i = 0; i < folders.length; i++) {
			SVNFolder2ProjectMappingPage.ComponentRootFolder componentRootFolder = folders[i];
			componentMapping.remove(componentRootFolder.getTargetName());
		}
		refresh();
		updateEnablements();
	}

	/**
	 * Opens a file chooser; a cancelled dialog returns null and nothing happens. The reader is
	 * closed in the finally block on every path, and a failure while closing is ignored. A read
	 * error is reported through JFaceUtils.showError with a message bound to the file name.
	 */
	protected void loadPaths() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		String fileName = dialog.open();
		if (fileName != null) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(fileName));
				componentMapping.load(in);
			} catch (IOException e) {
				JFaceUtils.showError(null, NLS.bind(SVNImportMessages.SVNComponentArea_32, fileName), e);
				return;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}					
		}
	}
	
	/**
	 * Writes the mapping to the chosen file; cancelling does nothing. The IOException catch covers
	 * the FileNotFoundException that the FileOutputStream constructor throws when the file cannot
	 * be opened. The stream is closed in finally.
	 */
	protected void savePaths() {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		String fileName = dialog.open();
		if (fileName != null) {
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(fileName));
				componentMapping.write(out);
			} catch (IOException e) {
				JFaceUtils.showError(null, NLS.bind(SVNImportMessages.SVNComponentArea_33, fileName), e);
				return;
			} finally {
				if (out!=null) {
					out.close();
				}
			}
		}		
	}

	
	/**
	 * Only selected SVNRepositoryFolder elements produce paths; a selected branch or tag node is
	 * skipped here. Folders under a branch or tag get that branch or tag's full path, and other
	 * folders get their plain path. A selection that is not a tree selection gives an empty array.
	 */
	protected String[] getPathsToAdd(ISelection selection) {
		List<String> result = new ArrayList<String>();
		if (selection instanceof ITreeSelection) {
			ITreeSelection ts = (ITreeSelection) selection;
			TreePath[] paths = ts.getPaths();
			for (int i = 0; i < paths.length; i++) {
				TreePath treePath = paths[i];
				Object lastSegment = treePath.getLastSegment();
				if (lastSegment instanceof SVNRepositoryFolder) {
					SVNRepositoryFolder folder = (SVNRepositoryFolder)lastSegment;
					SVNBranchOrTag bot = SVNFolder2ProjectMappingPage.getBranchOrTag(treePath);
					if (bot == null) {
						result.add(folder.getPath());
					} else {
						result.add(bot.getFullBranchOrTagPath(folder.getPath()));
					}
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Casts each selected element, so callers check isComponentRootsSelected first; removeButton
	 * enablement and getSelectedComponentRoot both depend on that check.
	 */
	protected SVNFolder2ProjectMappingPage.ComponentRootFolder[] getComponentRoots(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			List<SVNFolder2ProjectMappingPage.ComponentRootFolder> result = new ArrayList<SVNFolder2ProjectMappingPage.ComponentRootFolder>();
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
				SVNFolder2ProjectMappingPage.ComponentRootFolder folder = (SVNFolder2ProjectMappingPage.ComponentRootFolder) iterator.next();
				result.add(folder);
			}
			return result.toArray(new SVNFolder2ProjectMappingPage.ComponentRootFolder[result.size()]);
		}
		return new SVNFolder2ProjectMappingPage.ComponentRootFolder[0];
	}	

	/**
	 * True when the selection is non-empty and every element is a ComponentRootFolder; a
	 * repository folder selected under a root makes it false. For a selection that is not
	 * structured, only non-emptiness is tested.
	 */
	private boolean isComponentRootsSelected() {
		ISelection componentSelection = componentTree.getSelection();
		if (componentSelection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) componentSelection;
			for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
				Object next = iterator.next();
				if (!(next instanceof SVNFolder2ProjectMappingPage.ComponentRootFolder)) {
					return false;
				}
			}
			return !componentSelection.isEmpty();
		}
		return !componentSelection.isEmpty();
	}

	/**
	 * Returns the root only when exactly one is selected; two selected roots give null, which
	 * disables rename.
	 */
	private SVNFolder2ProjectMappingPage.ComponentRootFolder getSelectedComponentRoot() {
		if (isComponentRootsSelected()) {
			SVNFolder2ProjectMappingPage.ComponentRootFolder[] componentRoots = getComponentRoots(componentTree.getSelection());
			if (componentRoots.length == 1) {
				return componentRoots[0];
			}
		}
		return null;
	}

	private void setSelectedFolderName() {
		SVNFolder2ProjectMappingPage.ComponentRootFolder root = getSelectedComponentRoot();
		if (root == null) return;
		NameDialog dialog = new NameDialog(getShell(), 
				SVNImportMessages.SVNFolder2ProjectMappingArea_3, 
				SVNImportMessages.SVNFolder2ProjectMappingArea_4, 
				root, componentMapping);
		int result = dialog.open();
		if (result == Window.OK) {
			String name = dialog.getName();
			// On OK, the old name is removed first and the same path is added again under the new
			// name, so the mapping never holds the path under both names. Cancel leaves the
			// mapping unchanged.
			componentMapping.remove(root.getTargetName());
			root.setTargetName(name);
			componentMapping.add(name, root.getPath());
		}
	}

	/**
	 * With allowBranchesAndTags false, any element that is not a folder fails at once. The
	 * remaining folders, with branch or tag nodes mapped to their trunk folders, must not nest
	 * inside each other. Each must also be a valid mapping path and must not share its name with
	 * an already mapped project. An empty selection passes every check and yields true.
	 */
	private boolean isValidFoldersSelected(boolean allowBranchesAndTags) {
		ISelection selection = folderTree.getSelection();
		if (!allowBranchesAndTags && selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
				Object next = iterator.next();
				if (!(next instanceof SVNRepositoryFolder)) {
					return false;
				}
			}
		}
		SVNRepositoryFolder[] folders = getFolders(selection);
		if (hasOverlap(folders)) return false;
		for (int i = 0; i < folders.length; i++) {
			SVNRepositoryFolder folder = folders[i];
			if (!componentMapping.isValidPath(folder.getPath())) return false;
			if (componentMapping.hasProjectNamed(folder.getName()))
				return false;
		}
		return true;
	}

	/**
	 * Compares every ordered pair of distinct array entries by identity and tests the parent
	 * relation both ways; three folders give six pairs.
	 */
	private boolean hasOverlap(SVNRepositoryFolder[] folders) {
		for (int i = 0; i < folders.length; i++) {
			SVNRepositoryFolder folder1 = folders[i];
			for (int j = 0; j < folders.length; j++) {				
				SVNRepositoryFolder folder2 = folders[j];
				if (folder1 != folder2 
						&& (PathUtils.isParentFolder(folder1.getPath(), folder2.getPath())
						|| PathUtils.isParentFolder(folder2.getPath(), folder1.getPath())))
					return true;
			}
		}
		return false;
	}


	/**
	 * This method will include branch folders that are
	 * selected in the list (the trunk folders of those branches
	 * will be included.
	 * @param selection
	 * @return
	 */
	protected SVNRepositoryFolder[] getFolders(ISelection selection) {
		// Branch or tag nodes contribute the trunk folder found for their target path; other
		// elements are skipped.
		if (selection instanceof IStructuredSelection) {
			List<SVNRepositoryFolder> result = new ArrayList<SVNRepositoryFolder>();
			IStructuredSelection ss = (IStructuredSelection) selection;
			for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
				Object next = iterator.next();
				if (next instanceof SVNRepositoryFolder) {
					SVNRepositoryFolder folder = (SVNRepositoryFolder) next;
					result.add(folder);
				} else if (next instanceof SVNBranchOrTag) {
					SVNBranchOrTag bot = (SVNBranchOrTag) next;
					result.add(repositoryRoot.getTree().getFolder(bot.getTrunkPath(bot.getTargetPath())));
				}
			}
			return result.toArray(new SVNRepositoryFolder[result.size()]);
		}
		return new SVNRepositoryFolder[0];
	}

	/**
	 * An empty selection is valid because addProjects then searches the whole tree.
	 */
	private boolean isValidAddProjectsSelection() {
		if (folderTree.getSelection().isEmpty()) return true;
		if (isValidFoldersSelected(true)) return true;
		return false;
	}

	/**
	 * Check to make sure none of the children of the given folders
	 * conflict with a name in the component mapping.
	 * @param folders
	 * @return <code>true</code> if the parent is valid
	 */
	protected boolean checkForNamingConflictsForChildren(SVNRepositoryFolder[] folders) {
		// Looks only at direct children. The first child whose name is already a mapped project
		// name opens an error dialog naming it, and the method returns false.
		for (int i = 0; i < folders.length; i++) {
			SVNRepositoryFolder folder = folders[i];
			Collection<SVNRepositoryFolder> children = getRepositoryTree().getChildren(folder);
			for (Iterator<SVNRepositoryFolder> it = children.iterator(); it.hasNext();) {
				SVNRepositoryFolder child = it.next();
				if (componentMapping.hasProjectNamed(child.getName())) {
					MessageDialog.openError(getShell(), 
							SVNImportMessages.SVNFolder2ProjectMappingPage_15, 
							NLS.bind(SVNImportMessages.SVNFolder2ProjectMappingPage_16, child.getName()));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the mapping field itself, so later edits in this area show through the returned
	 * reference.
	 */
	public ISVN2ComponentPathMapping getComponentMapping() {
		return componentMapping;
	}

	/**
	 * Delegates validation to the mapping.
	 */
	public IStatus validateState() {
		return getComponentMapping().validateState();
	}


}
