/*
 * Shows search targets in a multi-select SWT tree, building on the SearchTargetsControl base,
 * which supplies the input, the listeners and the editor-opening methods. createStructuredViewer
 * must run before the other methods, because it creates fTreeViewer and most methods use that
 * field without a null check. The tree holds entry objects. The hover tooltip and the context-menu
 * selection both swap project area, team area, contributor and component entries for the objects
 * they wrap, so hover actions and registered menu contributions work on those objects. Added
 * targets are fully expanded, and removed targets are also removed from the viewer itself.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewerTooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.MenuManagerWithDefaultAdditions;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The search targets tree control.
 */
public class SearchTargetsTreeControl extends SearchTargetsControl {

	/** A literal value which uniquely identifies search targets tree control elements. */
	public static final String CONTROL_ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsPage.SearchTargetsTreeControl"; //$NON-NLS-1$

	/** The tree viewer for the tree of search targets to search under. */
	private CustomTreeViewer fTreeViewer;

	/** The menu manager for the tree context menu. */
	private MenuManager fPopupMenu;

	/**
	 * All arguments go to the base class; fTreeViewer is not assigned here and stays null until
	 * createStructuredViewer runs.
	 */
	public SearchTargetsTreeControl(FormToolkit toolkit, Composite parentComposite, IWorkbenchPartSite parentPart,
			SearchTargetsControlInput treeInput, IOperationRunner operationRunner) {
		super(toolkit, parentComposite, parentPart, treeInput, operationRunner);
	}

	@Override
	public void createStructuredViewer(Composite viewerComposite) {
		// Create the tree and tree viewer.
		Tree tree = this.createTree(viewerComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The tree fills and grabs space both ways, asks for a preferred 150 by 150 size, and
		// spans one column and two rows of the parent grid.
		GridDataFactory.fillDefaults().grab(true, true).hint(150, 150).span(1, 2).applyTo(tree);
		fTreeViewer = new CustomTreeViewer(tree);

		// Set the provider (decorator and image cache) to manage the labels of the tree viewer
		fTreeViewer.init(new DecoratingLabelProvider(new SearchTargetsTreeLabelProvider(fTreeViewer),
				new SearchTargetsTreeLabelDecorator(fTreeViewer)));
		fTreeViewer.setContentProvider(new SearchTargetsTreeContentProvider());
		fTreeViewer.setComparator(new SearchTargetsTreeComparator());
		// The input is set only after the label provider, content provider and comparator are in
		// place, because setInput makes the viewer ask the content provider for its elements.
		fTreeViewer.setInput(getSearchTargetsControlInput());

		// Add a listener to the tree viewer.
		fTreeViewer.addSelectionChangedListener(getSelectionChangedListener());
		// The selection, open and delete-key listeners all come from the base class, which decides
		// what these events do.
		fTreeViewer.addOpenListener(getOpenListener());

		// Add a delete key listener to the tree.
		fTreeViewer.getControl().addKeyListener(getDeleteKeyListener());

		// Add a context menu to the tree control.
		this.addTreeContextMenu();

		// Expand all of the elements in the tree so all the items are visible.
		fTreeViewer.expandAll();

		// This runs after expandAll, so a restored selection anywhere in the tree already has tree
		// items; passing true also scrolls them into view.
		StructuredSelection previousSelection = getSearchTargetsControlInput().getLastSelection();
		if (previousSelection != null) {
			fTreeViewer.setSelection(previousSelection, true);
		}
	}

	@Override
	public StructuredViewer getStructuredViewer() {
		return fTreeViewer;
	}

	@Override
	public void refreshStructuredViewer(boolean updateLabels) {
		// updateLabels is ignored here; the whole tree is always refreshed from its root.
		fTreeViewer.refresh();
	}

	@Override
	public IStructuredSelection getCurrentViewerSelection() {
		// Before createStructuredViewer has run there is no viewer, so callers get null instead of
		// an empty selection.
		if (fTreeViewer != null) {
			return (IStructuredSelection) fTreeViewer.getSelection();
		}
		return null;
	}

	@Override
	public void addViewerDropSupport() {
		// Only LocalSelectionTransfer data is accepted, and the adapter built with this control
		// handles the drop for every listed operation.
		fTreeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT,
				new Transfer[] { LocalSelectionTransfer.getTransfer() }, new SearchTargetsControlDropTargetAdapter(this));
	}

	@Override
	public void addViewerTooltipSupport() {
		// The anonymous subclass swaps the hovered tree entry for the model object it wraps, and
		// decides whether that object may be opened from the tooltip.
		new CustomTreeViewerTooltipSupport(fTreeViewer, true, true) {

			@Override
			public Object getElement(Control control, int x, int y) {
				Object data = super.getElement(control, x, y);
				if (data instanceof SearchTargetEntry) {
					SearchTargetEntry searchTarget = (SearchTargetEntry) data;
					// Entries whose repository is logged out yield no element.
					if (!searchTarget.getRepository().loggedIn()) {
						return null;
					}
					if (searchTarget instanceof SearchTargetContributorEntry) {
						SearchTargetContributorEntry contributorEntry = (SearchTargetContributorEntry) searchTarget;
						return contributorEntry.getContributor();

					} else if (searchTarget instanceof SearchTargetProjectAreaEntry) {
						SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry) searchTarget;
						return projectAreaEntry.getProjectArea();
						
					} else if (searchTarget instanceof SearchTargetTeamAreaEntry) {
						SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry) searchTarget;
						return teamAreaEntry.getTeamArea();
						
					} else if (searchTarget instanceof SearchTargetComponentEntry) {
						SearchTargetComponentEntry componentEntry = (SearchTargetComponentEntry) searchTarget;
						return componentEntry.getWrapper();
					}
					// Any other entry type, such as a stream or snapshot entry, is passed on as
					// the entry itself.
					return searchTarget;
				}
				return null;
			}

			// openable turns false when a contributor's or process area's origin is not a team
			// repository, or when the element's repository is logged out; any other element type
			// stays openable.
			protected void hoverToolTipOpened() {
				// set openable here based on selection type
				Object element = this.getElement();
				boolean openable = true;
				if (element instanceof IContributor) {
					IContributor contributor = (IContributor) element;
					if (contributor.getOrigin() instanceof ITeamRepository) {
						ITeamRepository repo = (ITeamRepository) contributor.getOrigin();
						if (!repo.loggedIn()) {
							openable = false;
						}
					} else {
						openable = false;
					}
				} else if (element instanceof IProcessArea) {
					IProcessArea processArea = (IProcessArea) element;
					if (processArea.getOrigin() instanceof ITeamRepository) {
						ITeamRepository repo = (ITeamRepository) processArea.getOrigin();
						if (!repo.loggedIn()) {
							openable = false;
						}
					} else {
						openable = false;
					}
				} else if (element instanceof ComponentWrapper) {
					ComponentWrapper componentWrapper = (ComponentWrapper) element;
					ITeamRepository repo = componentWrapper.getRepository();
					if (!repo.loggedIn()) {
						openable = false;
					}
				}
				this.setOpenable(openable);

			}

			// Each supported type is handed to the matching base-class editor opener, and other
			// types are ignored. IProjectArea is tested before ITeamArea, so each process area
			// goes to exactly one editor.
			protected void openRequested(Object element) {
				if (element instanceof IContributor) {
					IContributor contributor = (IContributor) element;
					openContributorEditor(contributor);
				} else if (element instanceof IProjectArea) {
					IProjectArea processArea = (IProjectArea) element;
					openProjectAreaEditor(processArea);
				} else if (element instanceof ITeamArea) {
					ITeamArea teamArea = (ITeamArea) element;
					openTeamAreaEditor(teamArea);
				} else if (element instanceof ComponentWrapper) {
					ComponentWrapper component = (ComponentWrapper) element;
					openComponentEditor(component);
				} else if (element instanceof BaselineWrapper) {
					BaselineWrapper baseline = (BaselineWrapper) element;
					openBaselineEditor(baseline);
				}
			}
		};
	}

	public boolean requiresRecursiveRemoval() {
		return true;
	}

	@Override
	public void handleSearchTargetsAdded(Set<SearchTargetEntry> searchTargets) {
		super.handleSearchTargetsAdded(searchTargets);

		// For added targets, fully expand them so owners or repositories below can be
		// noticed by the user.
		for (SearchTargetEntry entry : searchTargets) {
			// Example: adding a project area entry with team areas and contributors under it opens
			// every level below that entry, not just its first children.
			fTreeViewer.expandToLevel(entry, TreeViewer.ALL_LEVELS);
		}
	}

	@Override
	public void handleSearchTargetsRemoved(Set<SearchTargetEntry> searchTargets) {
		super.handleSearchTargetsRemoved(searchTargets);

		// After the base class has handled the change, the entries are removed from the viewer
		// directly instead of waiting for a full refresh.
		fTreeViewer.remove(searchTargets.toArray());
	}

	/**
	 * Add a context menu to the tree.
	 */
	private void addTreeContextMenu() {
		// The standard groups and the New submenu are added first, so the expand and collapse
		// actions appended below come after them.
		fPopupMenu = new MenuManagerWithDefaultAdditions();
		ContextMenuHelper.buildStandardContextMenuGroups(fPopupMenu);

		ContextMenuHelper.addNewSubmenu(fPopupMenu, false);

		// The menu is attached to the tree control. The MenuDetect listener then makes it visible
		// each time a menu is requested on the tree.
		fPopupMenu.createContextMenu(fTreeViewer.getControl());
		// Show the context menu when a menu is requested on the tree.
		fTreeViewer.getTree().addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				fPopupMenu.getMenu().setVisible(true);
			}
		});

		// Both push actions run on the viewer and use the guarded helpers below.
		PushAction expandAllContextMenuAction = new PushAction(
				Messages.SearchTargetsTreeControl_ExpandAllButtonText, new Runnable() {
					public void run() {
						expandAllContextAction();
					}
				});
		fPopupMenu.add(new ActionExtContributionItem(expandAllContextMenuAction));

		PushAction collapseAllContextMenuAction = new PushAction(
				Messages.SearchTargetsTreeControl_CollapseAllButtonText, new Runnable() {
					public void run() {
						collapseAllContextAction();
					}
				});
		fPopupMenu.add(new ActionExtContributionItem(collapseAllContextMenuAction));

		// Menu contributions see the converted selection, holding project areas, team areas,
		// contributors and component wrappers, and never the raw tree entries.
		ConvertingSelectionProvider selectionProvider = new ConvertingSelectionProvider(fTreeViewer) {
			protected ISelection convertFrom(ISelection viewerSelection) {
				return convertTreeSelectionForContextMenus((IStructuredSelection) viewerSelection);
			}
		};
		// Registering under CONTROL_ID with the part site lets extensions contribute to this menu
		// against that converted selection.
		getParentPartSite().registerContextMenu(CONTROL_ID, fPopupMenu, selectionProvider);
	}

	private void expandAllContextAction() {
		// Without this guard the actions would fail if they ran before the viewer exists.
		if (fTreeViewer != null) {
			fTreeViewer.expandAll();
		}
	}

	private void collapseAllContextAction() {
		if (fTreeViewer != null) {
			fTreeViewer.collapseAll();
		}
	}

	/**
	 * Converts the selection from a search targets tree control to a structured selection which will
	 * operate well with the tree context menu actions.
	 */
	private IStructuredSelection convertTreeSelectionForContextMenus(IStructuredSelection viewerSelection) {
		// Order is kept and each element maps to one output element. Example: the selection
		// [projectAreaEntry, streamEntry] becomes [its IProjectArea, streamEntry].
		List<Object> selection = new ArrayList<Object>();
		for (Iterator i = viewerSelection.iterator(); i.hasNext();) {
			// Replace tree entries with the objects they stand for.
			Object next = i.next();
			if (next instanceof SearchTargetProjectAreaEntry) {
				SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry) next;
				selection.add(projectAreaEntry.getProjectArea());

			} else if (next instanceof SearchTargetTeamAreaEntry) {
				SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry) next;
				selection.add(teamAreaEntry.getTeamArea());

			} else if (next instanceof SearchTargetContributorEntry) {
				SearchTargetContributorEntry contributorEntry = (SearchTargetContributorEntry) next;
				selection.add(contributorEntry.getContributor());

			} else if (next instanceof SearchTargetComponentEntry) {
				SearchTargetComponentEntry componentEntry = (SearchTargetComponentEntry) next;
				selection.add(componentEntry.getWrapper());

			} else {
				selection.add(next);
			}
		}
		return new StructuredSelection(selection);
	}
}
