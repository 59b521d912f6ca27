/*
 * Edits a tree of team area names, stored as nested "teamArea" mementos, for an operation-details
 * aspect. init builds a Model from the development lines of the aspect's iteration structure,
 * restoreState fills it from a memento, and saveState writes it back. createControl shows the
 * Model in a tree viewer whose buttons run the create-root, create-child and delete actions; each
 * change updates the Model, refreshes the viewer and marks the editor dirty. A root is keyed by
 * its plain name and a descendant by its slash-joined path, and these same strings serve as Model
 * keys and as tree elements.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.IDevelopmentLineProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for creating team areas.
 */
public class CreateTeamAreasAspectEditor extends OperationDetailsAspectEditor {
	/**
	 * Memento vocabulary: each team area is a "teamArea" child holding a "name" attribute, and a
	 * root may also hold a "timeline" attribute with a development line id.
	 */
	private static final String TAG_TEAM_AREA = "teamArea"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_DEVELOPMENT_LINE = "timeline"; //$NON-NLS-1$
	
	/**
	 * Created in init; restoreState, saveState, createControl and all the actions use it, so init
	 * must run before any of them.
	 */
	private Model fModel;
	private Button fCreateButton;
	private Button fCreateRootButton;
	private Button fDeleteButton;
	
	private TreeViewer fTeamAreasViewer;
	/**
	 * In-memory tree of team areas. A root is identified by its unqualified name, and any other
	 * node by its qualified path, such as "Dev/UI/Web".
	 */
	private static class Model {
		static final String SEPARATOR = "/";  //$NON-NLS-1$
		final IDevelopmentLineProxy[] fDevelopmentLines;
		/**
		 * Maps a parent's qualified name to an ArrayList of its children's qualified names. Leaves
		 * have no entry, and remove drops any list that becomes empty.
		 */
		HashMap fChildren = new HashMap();
		/**
		 * Root names in insertion order; only roots appear here, so a root has no separator in its
		 * key.
		 */
		List fRoots = new ArrayList();
		/**
		 * Maps a root name to its development line proxy; only roots can carry one.
		 */
		HashMap fRootDevLines = new HashMap();
		
		public Model(IDevelopmentLineProxy[] developmentLineProxies) {
			fDevelopmentLines = developmentLineProxies;
		}

		/**
		 * Initialize the model from the memento contents
		 * @param memento
		 */
		public void readFrom(IMemento memento) {
			// Only direct "teamArea" children of the given memento become roots; deeper levels are
			// read through createRoot and createChildren.
			IMemento[] rootMementos = memento.getChildren(TAG_TEAM_AREA);
			if (rootMementos != null) {
				for (int i = 0; i < rootMementos.length; i++) {
					IMemento rootMemento = rootMementos[i];
					if (rootMemento != null) {
						// normalize turns a missing attribute into an empty string, so the lookup
						// below is always attempted, and it stores nothing unless some proxy id
						// equals that string.
						String developmentLine = normalize(rootMemento.getString(ATTR_DEVELOPMENT_LINE));
						String teamArea = normalize(rootMemento.getString(ATTR_NAME));
						createRoot(developmentLine, teamArea, rootMemento);
					}
				}
			}
		}
		
		/**
		 * Create a root team area and associate the given development line
		 * (optional)
		 * 
		 * @param devLineId
		 * @param teamAreaName unqualified team area name
		 * @param childMemento memento for the team area
		 */
		private void createRoot(String devLineId, String teamAreaName, IMemento childMemento) {
			// A blank or missing name skips the whole subtree, children included. Roots read here
			// are appended without a duplicate check.
			if (isNotNull(teamAreaName)) {
				fRoots.add(teamAreaName);		
				if (devLineId != null) {
					IDevelopmentLineProxy devLine = findDevelopmentLine(devLineId);
					if (devLine != null) {
						fRootDevLines.put(teamAreaName, devLine);
					}
				}
				// Recursion passes the root's own name as the qualifier, so its children become
				// "root/child".
				createChildren(teamAreaName, childMemento.getChildren(TAG_TEAM_AREA));
			}
		}

		/**
		 * Create a child team area.
		 * @param parent qualified name of the parent
		 * @param unqualifiedChild unqualified name of the child
		 * @param childMemento memento for the team area
		 */
		private void createChild(String parent, String unqualifiedChild, IMemento childMemento) {
			String qualifiedChild;
			// A blank child name drops that child and its descendants.
			if (isNotNull(parent) && isNotNull(unqualifiedChild)) {
				ArrayList children = (ArrayList) fChildren.get(parent);
				if (children == null) {
					children = new ArrayList();
					fChildren.put(parent, children);
				}
				// For example, parent "Dev/UI" with child "Web" gives "Dev/UI/Web", the key under
				// which Web's own children are stored.
				qualifiedChild = parent + SEPARATOR + unqualifiedChild;
				children.add(qualifiedChild);
				createChildren(qualifiedChild, childMemento.getChildren(TAG_TEAM_AREA));
			}
		}

		/**
		 * Create children of the given team area
		 * @param parent qualified team area name
		 * @param childrenMemento children memento (nullable)
		 */
		private void createChildren(String parent, IMemento[] childrenMemento) {
			// Null arrays and null entries are skipped.
			if (childrenMemento != null) {
				for (int i = 0; i < childrenMemento.length; i++) {
					IMemento childMemento = childrenMemento[i];
					if (childMemento != null) {
						String unqualifiedName = normalize(childMemento.getString(ATTR_NAME));
						createChild(parent, unqualifiedName, childMemento);
					}
				}
			}
		}

		/**
		 * Save the model state in the given memento
		 * @param memento
		 * @return true if at least one root team area was saved, false otherwise
		 */
		public boolean saveTo(IMemento memento) {
			// Roots are written in list order. Each root carries its development line id when one
			// is associated, then its subtree nested under it.
			for(Iterator iterator = fRoots.iterator(); iterator.hasNext();) {
				String rootTeamArea = (String)iterator.next();
				IMemento teamAreaMemento = memento.createChild(TAG_TEAM_AREA);
				teamAreaMemento.putString(ATTR_NAME, rootTeamArea);
				IDevelopmentLineProxy devLine = (IDevelopmentLineProxy)fRootDevLines.get(rootTeamArea);
				if (devLine != null) {
					teamAreaMemento.putString(ATTR_DEVELOPMENT_LINE, devLine.getId());
				}				
				saveChildren(teamAreaMemento, rootTeamArea);
			}
			// The result tells the caller whether anything was written; with no roots the memento
			// gets no children and false is returned.
			if (fRoots.size() > 0) {
				return true;
			}
			return false;			
		}

		/**
		 * @param parentMemento memento of the parent
		 * @param parent qualified name of the parent
		 */
		private void saveChildren(IMemento parentMemento, String parent) {
			// Children are stored qualified but written unqualified, because nesting in the
			// memento already encodes the parent; readFrom rebuilds the qualified names.
			ArrayList children = (ArrayList) fChildren.get(parent);
			if (children != null && !children.isEmpty()) {
				for (Iterator e = children.iterator(); e.hasNext();) {
					String teamArea = (String) e.next();
					IMemento teamAreaMemento = parentMemento.createChild(TAG_TEAM_AREA);
					teamAreaMemento.putString(ATTR_NAME, getUnqualifiedName(teamArea));
					saveChildren(teamAreaMemento, teamArea);
				}
			}
		}

		/**
		 * @param qualifiedTeamArea
		 * @return true if removed, false otherwise
		 */
		public boolean remove(String qualifiedTeamArea) {
			// Descendants are cleared first so that no orphaned fChildren entries remain.
			removeChildren(qualifiedTeamArea);
			// Having no separator marks a root. For example, "Dev/UI" has qualifier "Dev", while
			// "Dev" has none.
			String parent = getQualifier(qualifiedTeamArea);
			if (parent == null) {
				// A root removal reports true whether or not the name was present, and it removes
				// only the first matching entry.
				fRoots.remove(qualifiedTeamArea);
				fRootDevLines.remove(qualifiedTeamArea);
				return true;
			} else if (parent != null) {
				ArrayList children = (ArrayList) fChildren.get(parent);
				if (children != null) {
					boolean removed = children.remove(qualifiedTeamArea);
					// Dropping the empty list keeps fChildren free of empty entries, so a leaf
					// again has no key.
					if (children.isEmpty()) {
						fChildren.remove(parent);
					}
					// Returns false when the parent's list had no entry for this child, for
					// example when a selected ancestor removed it earlier in the same delete.
					return removed;
				}
			}
			return false;
		}

		/**
		 * Remove children from the model contents
		 * @param teamArea qualified team area name
		 */
		private void removeChildren(String teamArea) {
			// Removes the entry and recurses on each child's qualified name, clearing the whole
			// subtree. Example: removing "A" clears "A", then "A/B", then "A/B/C".
			ArrayList children = (ArrayList) fChildren.remove(teamArea);
			if (children != null) {
				for (Iterator e = children.iterator(); e.hasNext();) {
					removeChildren((String) e.next());
				}
			}
		}

		/**
		 * @param parent qualified name of the parent (null for roots)
		 * @param unqualifiedTeamArea unqualified name of the team area
		 * @return true if already exists in the model, false otherwise
		 */
		public boolean exists(String parent, String unqualifiedTeamArea) {
			// The name is compared as given, untrimmed, against root names or against the
			// qualified child names of the parent.
			if (isNotNull(unqualifiedTeamArea)) {
				if (parent == null) {
					return fRoots.contains(unqualifiedTeamArea);
				} else {
					ArrayList children = (ArrayList) fChildren.get(parent);
					if (children != null) {
						return children.contains(parent + SEPARATOR + unqualifiedTeamArea);
					}
				}
			}
			return false;
		}
		
		/**
		 * Creates a root team area
		 * @param devLineId development line to associate (if any)
		 * @param teamArea unqualified team area name
		 * @return the new root team area, or null if none was created
		 */
		public String createRoot(String devLineId, String teamArea) {
			// ArrayList.add always returns true, so only the blank-name test can reject; this path
			// does not check for duplicates, which the dialog's validator does before calling.
			if (isNotNull(teamArea) && fRoots.add(teamArea)) {
				// An id that matches no proxy creates the root with no development line.
				IDevelopmentLineProxy line = findDevelopmentLine(devLineId);
				if (line != null) {
					fRootDevLines.put(teamArea, line);
				}
				return teamArea;
			}
			return null;
		}
		
		/**
		 * Creates a child team area of the given parent
		 * @param parent qualified team area name of the parent
		 * @param unqualifiedTeamArea unqualified team area child
		 * @return qualified name of the new child
		 */
		public String createChild(String parent, String unqualifiedTeamArea) {
			if (isNotNull(parent) && isNotNull(unqualifiedTeamArea)) {
				ArrayList children = (ArrayList) fChildren.get(parent);
				if (children == null) {
					children = new ArrayList();
					fChildren.put(parent, children);
				}
				// The returned qualified name is the tree element the caller selects afterwards.
				String qualifiedTeamArea = parent + SEPARATOR + unqualifiedTeamArea;
				children.add(qualifiedTeamArea);
				return qualifiedTeamArea;
			}
			return null;
		}
		
		/**
		 * @param child qualified name of the child
		 * @return parent (qualified name) of the given team area
		 */
		public Object findParent(Object child) {
			// Non-string elements, such as the Model input itself, have no parent.
			if (child instanceof String) {
				return getQualifier((String)child);
			}
			return null;
		}
		
		/**
		 * Find a development line proxy by its id
		 * @param devLineId
		 * @return Found development line proxy or null
		 */
		private IDevelopmentLineProxy findDevelopmentLine(String devLineId) {
			// A linear search comparing each proxy id with equals; the first match wins.
			if (devLineId != null) {
				for (int i = 0; i < fDevelopmentLines.length; i++) {
					IDevelopmentLineProxy proxy = fDevelopmentLines[i];
					if (proxy.getId().equals(devLineId)) {
						return proxy;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Text after the last separator, for example "A/B/C" gives "C"; a name without a separator is
	 * returned unchanged.
	 */
	private static String getUnqualifiedName(String qualifiedName) {
		int lastIndexOf = qualifiedName.lastIndexOf(Model.SEPARATOR);
		if (lastIndexOf > -1) {
			return qualifiedName.substring(lastIndexOf + 1);
		}
		return qualifiedName;
	}

	/**
	 * Text before the last separator, for example "A/B/C" gives "A/B"; a root name gives null.
	 */
	private static String getQualifier(String qualifiedName) {
		int lastIndexOf = qualifiedName.lastIndexOf(Model.SEPARATOR);
		if (lastIndexOf > -1) {
			return qualifiedName.substring(0, lastIndexOf);
		}
		return null;
	}

	/**
	 * True only for a non-null string with at least one non-whitespace character.
	 */
	private static boolean isNotNull(String string) {
		if (string != null && string.trim().length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Maps null to the empty string and trims anything else, so later code never receives null
	 * names.
	 */
	private static String normalize(String string) {
		return string == null ? "" : string.trim();		 //$NON-NLS-1$
	}
	
	/**
	 * Serves the Model as the tree input; every other element is a qualified name looked up in
	 * fModel.
	 */
	private class TeamAreasContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object element) {
			return getChildren(element);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getChildren(Object parentElement) {
			// The viewer's input is the Model, so top-level elements are the roots.
			if (parentElement instanceof Model) {
				return ((Model)parentElement).fRoots.toArray();
			}
			// Leaves have no entry, so they fall through to an empty array.
			ArrayList children = (ArrayList) fModel.fChildren.get(parentElement);
			if (children != null) {
				return children.toArray();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return fModel.findParent(element);
		}

		/**
		 * An empty list counts as no children, though remove already drops such lists.
		 */
		public boolean hasChildren(Object element) {
			ArrayList children = (ArrayList) fModel.fChildren.get(element);
			if (children != null && !children.isEmpty()) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Labels show the last path segment, with a root's development line name added, and every team
	 * area gets the same icon.
	 */
	private class TeamAreasLabelProvider extends LabelProvider {
		
		/* Image cache */
		private ResourceManager fResourceManager;
		
		public TeamAreasLabelProvider() {
			fResourceManager = new LocalResourceManager(JFaceResources
					.getResources());
		}
		
		@Override
		public String getText(Object element) {			
			if (element instanceof String) {
				// LabelProvider.getText returns the string itself, so this shows only the last
				// path segment.
				String name = super.getText(getUnqualifiedName((String)element));
				// if the root is associated with a development line, append the development line name
				IDevelopmentLineProxy devLine = (IDevelopmentLineProxy) fModel.fRootDevLines.get(element);
				if (devLine != null) {
					name = NLS.bind(Messages.CreateTeamAreasAspectEditor_10, name, devLine.getName());
				}
				// Trims the label; the tree's ViewerComparator sorts on this text.
				return normalize(name);
			}
			return super.getText(element);
		}
		
		@Override
		public Image getImage(Object element) {
			// Only string elements have a descriptor; anything else falls back to the default
			// image.
			ImageDescriptor imageDesc = getImageDescriptor(element);
			if (imageDesc != null) {
				// Reuses an image this manager already holds, so each repaint does not allocate it
				// again; the manager owns the image and frees it in dispose.
				Image image = (Image) fResourceManager.find(imageDesc);
				if (image == null) {
					image = fResourceManager.createImageWithDefault(imageDesc);
				}
				return image;
			}
			return super.getImage(element);
		}
		
		private ImageDescriptor getImageDescriptor(Object element) {
			if (element instanceof String) {
				return ImagePool.TEAM_AREA_NOT_CUSTOMIZED;
			}
			return null;
		}
		

		@Override
		public void dispose() {
			// Nulling the field makes a repeated dispose call do nothing.
			if (fResourceManager != null) {
				fResourceManager.dispose();
				fResourceManager = null;
			}
			super.dispose();
		}


	}
	
	
	private class DeleteTeamAreaAction extends Action {
		public DeleteTeamAreaAction() {
			setText(Messages.CreateTeamAreasAspectEditor_0);
			setToolTipText(Messages.CreateTeamAreasAspectEditor_1);
		}

		@Override
		public void run() {
			// Removes every selected team area; removing a parent removes its whole subtree too.
			ISelection selection = fTeamAreasViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				for (Iterator e = ss.iterator(); e.hasNext();) {
					Object selected = e.next();
					// Dirty and refresh happen only for elements that were actually removed, so a
					// descendant whose ancestor went earlier in the loop leaves the state alone.
					if (selected instanceof String && fModel.remove((String)selected)) {
						setDirty();
						fTeamAreasViewer.refresh();
					}
				}
			}
		}
	}

	private class CreateRootTeamAreaAction extends Action {
		public CreateRootTeamAreaAction() {
			setText(Messages.CreateTeamAreasAspectEditor_11);
			setToolTipText(Messages.CreateTeamAreasAspectEditor_12);
		}

		@Override
		public void run() {
			// The validator runs on each keystroke; a non-null result keeps OK disabled.
			CreateRootTeamAreaDialog dialog = new CreateRootTeamAreaDialog(fTeamAreasViewer.getControl().getShell(), fModel.fDevelopmentLines, new IInputValidator() {
				@Override
				public String isValid(String newText) {
					// The empty-string result rejects an empty name without showing a message.
					if (newText.length() == 0) {
						return ""; //$NON-NLS-1$
					}
					// A separator would make the name read as a path, so it is rejected.
					if (newText.indexOf(Model.SEPARATOR) > -1) {
						return Messages.CreateTeamAreasAspectEditor_7;
					}
					// Compared untrimmed; a whitespace-only name passes here, but createRoot then
					// returns null and nothing changes.
					if (fModel.exists(null, newText)) {
						return Messages.CreateTeamAreasAspectEditor_8;
					}
					return null;
				}
			});
			if (dialog.open() == Dialog.OK) {
				// The development line chosen in the dialog is passed on, and the Model stores it
				// only if its id matches a known proxy.
				String root = fModel.createRoot(dialog.getDevelopmentLine(), dialog.getName());
				if (root != null) {
					fTeamAreasViewer.refresh();
					// Selecting the new root also reveals it and, through the selection listener,
					// enables Create and Delete.
					fTeamAreasViewer.setSelection(new StructuredSelection(root), true);				
					setDirty();
				}
			}
		}
	}

	private class CreateTeamAreaAction extends Action {
		public CreateTeamAreaAction() {
			setText(Messages.CreateTeamAreasAspectEditor_2);
			setToolTipText(Messages.CreateTeamAreasAspectEditor_3);
		}

		@Override
		public void run() {
			// The first selected element becomes the parent; with nothing selected the action does
			// nothing.
			ISelection selection = fTeamAreasViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection) selection;
				
				String parent = null;
				Object selectedElement = ss.getFirstElement();
				if (selectedElement instanceof String) {
					parent = (String) selectedElement;
				}
				// A final copy lets the anonymous validator use the parent when checking for a
				// sibling with the same name.
				final String qualifier = parent;
				if (parent != null) {
					InputDialog dialog = new InputDialog(
							fTeamAreasViewer.getControl().getShell(),
							Messages.CreateTeamAreasAspectEditor_4,
							Messages.CreateTeamAreasAspectEditor_5,
							Messages.CreateTeamAreasAspectEditor_6,
							new IInputValidator() {
								@Override
								public String isValid(String newText) {
									if (newText.length() == 0) {
										return ""; //$NON-NLS-1$
									}
									if (newText.indexOf(Model.SEPARATOR) > -1) {
										return Messages.CreateTeamAreasAspectEditor_7;
									}
									if (fModel.exists(qualifier,newText)) {
										return Messages.CreateTeamAreasAspectEditor_8;
									}
									return null;
								}
							});
					// The same rules apply as for roots: no empty name, no separator, no sibling
					// duplicate.
					if (dialog.open() == Dialog.OK) {
						String child  = fModel.createChild(parent, dialog.getValue());
						if (child != null) {
							// Only the parent's subtree is refreshed, then the new child is
							// selected and revealed.
							fTeamAreasViewer.refresh(selectedElement);
							fTeamAreasViewer.setSelection(new StructuredSelection(child), true);				
							setDirty();
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Needs fModel from init, because the viewer input is set to it.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		// Setup page 
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(1).applyTo(parent);
		
		// Setup the page header
		Label heading = toolkit.createLabel(parent, Messages.CreateTeamAreasAspectEditor_9);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());
		Label description = toolkit.createLabel(parent, Messages.CreateTeamAreasAspectEditor_13, SWT.WRAP);
		// A width hint of thirty spacing units gives the wrapping description a bounded preferred
		// width instead of its full single-line text width.
		int w = LayoutConstants.getSpacing().x * 30;
		GridDataFactory.fillDefaults().grab(true, false).hint(w,-1).applyTo(description);
		heading.setFont(getBoldFont());
		
		// Create a body composite to hold the UI sections
		Composite body = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(body);
		
		// SWT.MULTI lets Delete act on several team areas at once.
		final Tree treeControl = toolkit.createTree(body, SWT.MULTI | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeControl);
		fTeamAreasViewer = new TreeViewer(treeControl);
		// New nodes and restored trees appear fully expanded.
		fTeamAreasViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		// The default ViewerComparator sorts siblings by label text, not by insertion order.
		fTeamAreasViewer.setComparator(new ViewerComparator());
		fTeamAreasViewer.setContentProvider(new TeamAreasContentProvider());
		fTeamAreasViewer.setLabelProvider(new TeamAreasLabelProvider());
		
		// The buttons toggled here are assigned further down in this method.
		fTeamAreasViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection.isEmpty()) {
					fCreateButton.setEnabled(false);
					fDeleteButton.setEnabled(false);
				} else {
					IStructuredSelection ss = (IStructuredSelection)selection;
					// Only a single selection turns Create on, because the new child's parent is a
					// single element; Delete accepts any non-empty selection.
					if (ss.size() == 1) {
						fCreateButton.setEnabled(true);
					}
					fDeleteButton.setEnabled(true);
				}
			}
		});
		
		// Set after both providers, since the viewer asks them for roots as soon as it has input.
		fTeamAreasViewer.setInput(fModel);
		
		// Create actions
		final Action createTeamAreaAction = new CreateTeamAreaAction();
		final Action createRootTeamAreaAction = new CreateRootTeamAreaAction();
		final Action deleteTeamAreaAction = new DeleteTeamAreaAction();
		
		// Create right side buttons
		Composite toolbar = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).grab(false, true).applyTo(toolbar);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(toolbar);
		fCreateButton = toolkit.createButton(toolbar, createTeamAreaAction.getText(), SWT.FLAT);
		fCreateButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						createTeamAreaAction.run();
					}
				});
		fCreateButton.setToolTipText(createTeamAreaAction.getToolTipText());
		// Create and Delete start disabled because nothing is selected yet; Create Root needs no
		// selection and stays enabled.
		fCreateButton.setEnabled(false);
		
		fCreateRootButton = toolkit.createButton(toolbar, createRootTeamAreaAction.getText(), SWT.FLAT);
		fCreateRootButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateRootButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						createRootTeamAreaAction.run();
					}
				});
		fCreateRootButton.setToolTipText(createRootTeamAreaAction.getToolTipText());

		fDeleteButton = toolkit.createButton(toolbar, deleteTeamAreaAction.getText(), SWT.FLAT);
		fDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fDeleteButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						deleteTeamAreaAction.run();
					}
				});
		fDeleteButton.setToolTipText(deleteTeamAreaAction.getToolTipText());
		fDeleteButton.setEnabled(false);
		
	}

	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	public void dispose() {
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// The cast requires the aspect to be an AbstractProcessAspect; its development lines are
		// the only ones a root can be linked to.
		AbstractProcessAspect aspect = (AbstractProcessAspect) inputAspect;
		IIterationStructureProxy iterationStructureProxy = aspect.getIterationStructure();
		IDevelopmentLineProxy[] developmentLineProxies = iterationStructureProxy.getDevelopmentLines();
		fModel = new Model(developmentLineProxies);
	}
	
	/**
	 * Adds to the existing Model, so a second call would add the same roots again.
	 */
	public void restoreState(IMemento memento) {
		fModel.readFrom(memento);
	}

	/**
	 * Returns the Model's result: true only when at least one root was written.
	 */
	public boolean saveState(IMemento memento) {
		return fModel.saveTo(memento);
	}

}
