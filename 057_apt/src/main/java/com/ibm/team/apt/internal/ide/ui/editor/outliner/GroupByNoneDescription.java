/*
 * Shows an iteration plan outline with no attribute grouping: plan items sit in user-defined
 * folders and keep a user-chosen order. MyFolderTransformer builds the tree. At each refresh it
 * reads the folder structure saved in the plan's auxiliary data, recreates the folders through a
 * shared GroupFolderElementManager, and fills an ItemSortOrder that maps each entry's path string
 * to a position. MyFolderViewerSorter reads that same ItemSortOrder to sort entries in
 * MY_SORT_ORDER mode. MyFolderItemMovePolicy edits folders and item folder ids and marks the
 * auxiliary data changed. Before a save, on input change or before a refresh, the transformer
 * writes the current tree back into the auxiliary data.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanElementVisitor;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.SecondaryLocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelWriter;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModel;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineModelUpdater;
import com.ibm.team.apt.internal.ide.ui.common.structure.DefaultRootElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupFolderElementManager;
import com.ibm.team.apt.internal.ide.ui.common.structure.HierarchicalItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.PartialViewerSorter;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.SortMode;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.progress.IProgressService;

/**
 * Groups plan items into folders.
 */
public class GroupByNoneDescription extends GroupByDescription {

	/**
	 * Sort modes offered by this layout: MY_SORT_ORDER first, then the inherited defaults. The
	 * list is built once and wrapped read-only, so callers of getSortModes cannot alter the shared
	 * list.
	 */
	private static final List<SortMode> SORT_MODES;

	static {
		List<SortMode> sortModes= new ArrayList<SortMode>();

		sortModes.add(SortMode.MY_SORT_ORDER);
		sortModes.addAll(DEFAULT_SORT_MODES);

		SORT_MODES= Collections.unmodifiableList(sortModes);
	}

	public static final String ID = "NONE"; //$NON-NLS-1$

	/**
	 * Separates the segments of the path strings built by createPath and readStructure. Both must
	 * use it the same way so that stored and recomputed paths match as keys in ItemSortOrder.
	 */
	private static final char FOLDER_PATH_SEPARATOR= '/';

	/**
	 * Latest transformer created by createModelTransformer; aboutToSave asks it to write the tree
	 * back. It stays null until a transformer is created.
	 */
	private MyFolderTransformer fTransformer;
	/**
	 * Created lazily and handed to both the transformer and the move policy, so folders created
	 * through one are found by the other.
	 */
	private GroupFolderElementManager fFolderManager;
	/**
	 * Shared by transformer and sorter: the transformer fills it while reading or storing the
	 * structure, and the sorter looks positions up in it.
	 */
	private ItemSortOrder fItemSortOrder;

	/**
	 * Move policy that supports plan items as well as group folders.
	 */
	public static class MyFolderItemMovePolicy extends HierarchicalItemMovePolicy {

		/**
		 * The same manager the transformer uses, so folders created here are registered where the
		 * transformer resolves folder ids.
		 */
		final GroupFolderElementManager fFolderManager;

		public MyFolderItemMovePolicy(GroupFolderElementManager folderManager) {
			fFolderManager= folderManager;
		}

		@Override
		public void addItemAbove(OutlineEntry<?> entry, String workItemType, IRunnableContext context) throws TeamRepositoryException {
			// After the inherited insertion, the plan's auxiliary data is flagged as changed so
			// the new placement gets written out; with a null entry nothing is flagged.
			super.addItemAbove(entry, workItemType, context);
			if (entry!=null) {
				((ResolvedIterationPlan)getPlan(entry)).setAuxiliaryDataChanged();
			}
		}

		@Override
		public void addItemBelow(OutlineEntry<?> entry, String workItemType, IRunnableContext context) throws TeamRepositoryException {
			super.addItemBelow(entry, workItemType, context);
			if (entry!=null) {
				((ResolvedIterationPlan)getPlan(entry)).setAuxiliaryDataChanged();
			}
		}

		/**
		 * Inserts a new folder directly after siblingEntry under the same parent, inside one model
		 * update. The parent entry's folder becomes the new folder's parent element, or null when
		 * that entry does not hold a folder.
		 */
		public void addFolderBelow(final OutlineEntry<GroupFolderElement> siblingEntry, final String name) {
			OutlineModel<?> model= siblingEntry.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					EntryNavigator n= writeAccessor.getEntryNavigator(false);
					OutlineEntry<?> parentEntry= n.parentEntry(siblingEntry);
					GroupFolderElement parent= null;
					if (parentEntry!=null && parentEntry.getElement() instanceof GroupFolderElement) {
						parent= (GroupFolderElement) parentEntry.getElement();
					}
					// Position right after the sibling, used both for the manager and for the
					// outline. Example: a sibling at index 2 gives the new folder index 3.
					int index= n.childEntries(parentEntry).indexOf(siblingEntry)+1;
					GroupFolderElement folder= fFolderManager.create(parent, UUID.generate(), name, index);
					writeAccessor.addEntry(parentEntry, folder, index);
				}
			});
		}

		/**
		 * Removes a folder with all nested folders, and re-files every plan item that sat in any
		 * of them to bugsFolder. The order matters: a read pass collects the ids and picks the
		 * entry to select while the folder is still in the tree, then the items are updated with
		 * the delta builder connected, and only then is the entry removed from the outline.
		 */
		public void deleteFolder(final OutlineEntry<GroupFolderElement> entry, GroupFolderElement bugsFolder) {
			final Set<UUID> removed= new HashSet<UUID>();
			OutlineModel<?> model= entry.getModel();
			final OutlineEntry<?> toSelect= model.readModel(new OutlineModelReader<OutlineEntry<?>>() {
				@Override
				public OutlineEntry<?> run(IOutlineModelReader readAccessor) {
					EntryNavigator n= readAccessor.getEntryNavigator(false);
					// Collect the ids of the folder and all of its sub folders
					List<OutlineEntry<?>> pending= new ArrayList<OutlineEntry<?>>();
					pending.add(entry);
					// Depth-first walk with an explicit stack. Only folder entries push their
					// children, so item entries are not collected; their items are re-filed by
					// folder id further down.
					while (!pending.isEmpty()) {
						OutlineEntry<?> current= pending.remove(pending.size()-1);
						if (current.getElement() instanceof GroupFolderElement) {
							removed.add(((GroupFolderElement) current.getElement()).getId());
							pending.addAll(n.childEntries(current));
						}
					}
					// After removal, the selection goes to the next entry, or to the parent when
					// the folder has no successor.
					OutlineEntry<?> successor= n.successorEntry(entry);
					return successor!=null ? successor : n.parentEntry(entry);
				}
			});
			ResolvedIterationPlan plan= (ResolvedIterationPlan)getPlan(entry);
			final UUID bugFolderId= bugsFolder.getId();
			try {
				// The folder id changes are made while the delta builder is connected, and the
				// finally block disconnects it even if the visitor throws.
				plan.connectDeltaBuilder();
				// Items of removed folders are moved to the bugs folder
				plan.accept(new PlanElementVisitor() {
					@Override
					protected void visitPlanItem(IterationPlanItem item) {
						if (removed.contains(item.getFolderId())) {
							item.setFolderId(bugFolderId);
						}
					}
				});
				plan.setAuxiliaryDataChanged();
			} finally {
				plan.disconnectDeltaBuilder();
			}
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					writeAccessor.removeEntry(entry);
					if (toSelect!=null) {
						writeAccessor.select(toSelect);
					}
				}
			});
			((ResolvedIterationPlan)getPlan(entry)).setAuxiliaryDataChanged();
		}

		public void renameFolder(final OutlineEntry<GroupFolderElement> toRename, String newName) {
			// The label is set on the element first; the update then only refreshes this entry so
			// the outline shows it, and the flag ensures the label is stored.
			toRename.getElement().setLabel(newName);
			toRename.getModel().updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					writeAccessor.updateEntry(toRename);
				}
			});
			((ResolvedIterationPlan)getPlan(toRename)).setAuxiliaryDataChanged();
		}

		/**
		 * Moves the given item entries into folder. Each item gets the folder's id unless it
		 * already has it, then each entry is appended at the end of the folder's children, in the
		 * collection's order.
		 */
		public void adopt(final OutlineEntry<GroupFolderElement> folder, final Collection<OutlineEntry<IterationPlanItem>> entries) {
			final GroupFolderElement gfe= folder.getElement();
			ResolvedPlan plan= getPlan(folder);
			try {
				plan.connectDeltaBuilder();
				for (OutlineEntry<IterationPlanItem> outlineEntry : entries) {
					IterationPlanItem toChange= outlineEntry.getElement();
					final UUID currentFolder= toChange.getFolderId();
					toChange.accept(new PlanElementVisitor() {
						@Override
						protected void visitPlanItem(IterationPlanItem item) {
							// The comparison uses the folder id of the adopted entry, captured
							// before the visit. Every item the visitor reaches is re-filed when
							// that entry came from a different folder.
							if (!gfe.getId().equals(currentFolder)) {
								item.setFolderId(gfe.getId());
							}
						}
					});
				}
			} finally {
				plan.disconnectDeltaBuilder();
			}
			OutlineModel<?> model= folder.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					EntryNavigator n= writeAccessor.getEntryNavigator(false);
					for (OutlineEntry<IterationPlanItem> outlineEntry : entries) {
						// The index is the folder's current child count, read again on every
						// iteration, so each entry goes to the end after the ones moved before it.
						writeAccessor.moveEntry(outlineEntry, folder, n.childEntries(folder).size());
					}
				}
			});
			((ResolvedIterationPlan)plan).setAuxiliaryDataChanged();
		}

		/**
		 * Only plan items and group elements can move, and a plan item only when it is shown in
		 * its primary group. When the inherited policy refuses, the move is still allowed if the
		 * entry directly above under the same parent is a folder. An entry without a parent entry
		 * is refused.
		 */
		@Override
		public boolean canMoveUp(final OutlineEntry<?> entry) {
			if (!(entry.getElement() instanceof PlanItem) && !(entry.getElement() instanceof GroupElement)) {
				return false;
			}
			if (entry.getElement() instanceof PlanItem && !isPlanItemInPrimaryGroup(entry)) {
				return false;
			}
			if (super.canMoveUp(entry)) {
				return true;
			}
			return entry.getModel().readModel(new OutlineModelReader<Boolean>() {
				@Override
				public Boolean run(IOutlineModelReader readAccessor) {
					EntryNavigator n= readAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					if (parent==null) {
						return Boolean.FALSE;
					}
					List<OutlineEntry<?>> siblings= n.childEntries(parent);
					int index= siblings.indexOf(entry);
					return Boolean.valueOf(index>0 && siblings.get(index-1).getElement() instanceof GroupFolderElement);
				}
			}).booleanValue();
		}

		@Override
		public void moveUp(final OutlineEntry<?> entry) {
			// Plan items use the inherited move. The auxiliary data is flagged only in
			// MY_SORT_ORDER mode, since only that mode sorts by the stored order.
			if (entry.getElement() instanceof PlanItem) {
				super.moveUp(entry);
				IPlanOutlineSettings settings= (IPlanOutlineSettings)getViewModel(entry).getOutlineSettings();
				if (settings.getSortMode()==SortMode.MY_SORT_ORDER) {
					((ResolvedIterationPlan)getPlan(entry)).setAuxiliaryDataChanged();
				}
				return;
			}
			if (!(entry.getElement() instanceof GroupFolderElement)) {
				return;
			}
			// A folder trades places with its previous sibling by moving to index-1 under the same
			// parent. Example: a folder at index 3 moves to index 2.
			OutlineModel<?> model= entry.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					EntryNavigator n= writeAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					int index= n.childEntries(parent).indexOf(entry);
					writeAccessor.moveEntry(entry, parent, index-1);
				}
			});
		}

		/**
		 * Mirror of canMoveUp. The fallback accepts the move when a next sibling exists and is a
		 * folder; the index>=0 test covers an entry not found among its parent's children.
		 */
		@Override
		public boolean canMoveDown(final OutlineEntry<?> entry) {
			if (!(entry.getElement() instanceof PlanItem) && !(entry.getElement() instanceof GroupElement)) {
				return false;
			}
			if (entry.getElement() instanceof PlanItem && !isPlanItemInPrimaryGroup(entry)) {
				return false;
			}
			if (super.canMoveDown(entry)) {
				return true;
			}
			return entry.getModel().readModel(new OutlineModelReader<Boolean>() {
				@Override
				public Boolean run(IOutlineModelReader readAccessor) {
					EntryNavigator n= readAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					if (parent==null) {
						return Boolean.FALSE;
					}
					List<OutlineEntry<?>> siblings= n.childEntries(parent);
					int index= siblings.indexOf(entry);
					return Boolean.valueOf(index>=0 && index+1<siblings.size() && siblings.get(index+1).getElement() instanceof GroupFolderElement);
				}
			}).booleanValue();
		}

		@Override
		public void moveDown(final OutlineEntry<?> entry) {
			// Same handling as moveUp: the inherited move for items, and a flag only in
			// MY_SORT_ORDER mode.
			if (entry.getElement() instanceof PlanItem) {
				super.moveDown(entry);
				IPlanOutlineSettings settings= (IPlanOutlineSettings)getViewModel(entry).getOutlineSettings();
				if (settings.getSortMode()==SortMode.MY_SORT_ORDER) {
					((ResolvedIterationPlan)getPlan(entry)).setAuxiliaryDataChanged();
				}
				return;
			}
			if (!(entry.getElement() instanceof GroupFolderElement)) {
				return;
			}
			// A folder moves one place later under the same parent. Example: index 1 becomes index
			// 2.
			OutlineModel<?> model= entry.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					EntryNavigator n= writeAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					int index= n.childEntries(parent).indexOf(entry);
					writeAccessor.moveEntry(entry, parent, index+1);
				}
			});
		}

		/**
		 * Plan items must be in their primary group; folders pass this first check. Items then
		 * rely only on the inherited rule. A folder can be indented when the sibling directly
		 * above it is a folder, which would become its new parent.
		 */
		@Override
		public boolean canIncreaseIndent(final OutlineEntry<?> entry) {
			if (!isPlanItemInPrimaryGroup(entry) && !isFolder(entry)) {
				return false;
			}
			final Object element= entry.getElement();
			if (element instanceof PlanItem && super.canIncreaseIndent(entry)) {
				return true;
			}
			if (!(element instanceof GroupFolderElement)) {
				return false;
			}
			return entry.getModel().readModel(new OutlineModelReader<Boolean>() {
				@Override
				public Boolean run(IOutlineModelReader readAccessor) {
					// A folder can be indented below a preceding sibling folder
					EntryNavigator n= readAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					if (parent==null || !(element instanceof GroupFolderElement)) {
						return Boolean.FALSE;
					}
					List<OutlineEntry<?>> siblings= n.childEntries(parent);
					int index= siblings.indexOf(entry);
					return Boolean.valueOf(index>0 && siblings.get(index-1).getElement() instanceof GroupFolderElement);
				}
			}).booleanValue();
		}

		/**
		 * Runs as one model update. Items delegate to the inherited indent; a folder becomes the
		 * last child of its previous sibling. Example: a folder at index 2 whose sibling at index
		 * 1 has 4 children is moved to index 4 of that sibling. A folder at index 0 is left
		 * unchanged.
		 */
		@Override
		public void increaseIndent(final OutlineEntry<?> entry) {
			final Object element= entry.getElement();
			OutlineModel<?> model= entry.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					if (element instanceof PlanItem) {
						MyFolderItemMovePolicy.super.increaseIndent(entry);
						return;
					}
					if (element instanceof GroupFolderElement) {
						EntryNavigator n= writeAccessor.getEntryNavigator(false);
						OutlineEntry<?> parent= n.parentEntry(entry);
						List<OutlineEntry<?>> siblings= n.childEntries(parent);
						int index= siblings.indexOf(entry);
						if (index>0) {
							OutlineEntry<?> newParent= siblings.get(index-1);
							writeAccessor.moveEntry(entry, newParent, n.childEntries(newParent).size());
						}
					}
				}
			});
		}

		/**
		 * Outdenting needs a parent. An item can move out only when its parent is another plan
		 * item, and a folder only when its parent is a folder. Items directly inside a folder and
		 * folders directly under the root therefore stay where they are.
		 */
		@Override
		public boolean canDecreaseIndent(final OutlineEntry<?> entry) {
			if (!isPlanItemInPrimaryGroup(entry) && !isFolder(entry)) {
				return false;
			}
			final Object element= entry.getElement();
			return entry.getModel().readModel(new OutlineModelReader<Boolean>() {
				@Override
				public Boolean run(IOutlineModelReader readAccessor) {
					EntryNavigator n= readAccessor.getEntryNavigator(false);
					OutlineEntry<?> parent= n.parentEntry(entry);
					if (parent==null) {
						return Boolean.FALSE;
					}
					Object parentElement= parent.getElement();
					if (element instanceof PlanItem) {
						return Boolean.valueOf(parentElement instanceof PlanItem);
					}
					return Boolean.valueOf(element instanceof GroupFolderElement && parentElement instanceof GroupFolderElement);
				}
			}).booleanValue();
		}

		/**
		 * Items delegate to the inherited outdent. A folder moves to its grandparent, directly
		 * after its old parent. Example: a parent at index 1 under the grandparent puts the folder
		 * at index 2. Without a grandparent nothing happens.
		 */
		@Override
		public void decreaseIndent(final OutlineEntry<?> entry) {
			final Object element= entry.getElement();
			OutlineModel<?> model= entry.getModel();
			model.updateModel(new OutlineModelUpdater() {
				@Override
				public void run(IOutlineModelWriter writeAccessor) {
					if (element instanceof PlanItem) {
						MyFolderItemMovePolicy.super.decreaseIndent(entry);
						return;
					}
					if (element instanceof GroupFolderElement) {
						EntryNavigator n= writeAccessor.getEntryNavigator(false);
						OutlineEntry<?> parent= n.parentEntry(entry);
						OutlineEntry<?> grandParent= parent!=null ? n.parentEntry(parent) : null;
						if (grandParent!=null) {
							int index= n.childEntries(grandParent).indexOf(parent);
							writeAccessor.moveEntry(entry, grandParent, index+1);
						}
					}
				}
			});
		}

		/**
		 * If any selected entry is a folder, the drop is allowed only onto a folder target, with
		 * the requested location unchanged; returning null rejects it. Selections without folders
		 * use the inherited validation.
		 */
		@Override
		public ItemMovePolicy.DropLocation validateDrop(final IStructuredSelection sourceSelection, final OutlineEntry<?> targetEntry, final ItemMovePolicy.DropLocation location, final DropTargetEvent event) {
			return targetEntry.getModel().readModel(new OutlineModelReader<ItemMovePolicy.DropLocation>() {
				@Override
				public ItemMovePolicy.DropLocation run(IOutlineModelReader readAccessor) {
					boolean containsFolders= false;
					for (Object selected : sourceSelection.toList()) {
						if (selected instanceof OutlineEntry && ((OutlineEntry<?>) selected).getElement() instanceof GroupFolderElement) {
							containsFolders= true;
						}
					}
					if (!containsFolders) {
						return MyFolderItemMovePolicy.super.validateDrop(sourceSelection, targetEntry, location, event);
					}
					// Folders can only be dropped relative to other folders
					return targetEntry.getElement() instanceof GroupFolderElement ? location : null;
				}
			});
		}

		@Override
		public boolean drop(IStructuredSelection sourceSelection, OutlineEntry<?> targetEntry, ItemMovePolicy.DropLocation location, DropTargetEvent event, IProgressService progressService) {
			// The flag is set only when the inherited drop reports success and the view sorts by
			// MY_SORT_ORDER; the success value is passed through.
			if (super.drop(sourceSelection, targetEntry, location, event, progressService)) {
				IPlanOutlineSettings settings= (IPlanOutlineSettings)getViewModel(targetEntry).getOutlineSettings();
				if (settings.getSortMode()==SortMode.MY_SORT_ORDER) {
					((ResolvedIterationPlan)getPlan(targetEntry)).setAuxiliaryDataChanged();
				}
				return true;
			}
			return false;
		}

		/**
		 * Determines whether the entry and its successors are plan items,
		 * folders or a mix of both.
		 */
		final ElementType getEntryType(EntryNavigator n, OutlineEntry<?> entry) {
			// The result is null while no item or folder has been seen, so a run with neither
			// returns null. Other element types are skipped. The walk stops as soon as both kinds
			// appear. Example: folder, folder, item gives Folders, Folders, then Mixed.
			ElementType result= null;
			for (; entry!=null; entry= n.successorEntry(entry)) {
				if (entry.getElement() instanceof PlanItem) {
					if (result==null) {
						result= ElementType.Items;
					} else if (result==ElementType.Folders) {
						result= ElementType.Mixed;
					}
				} else if (entry.getElement() instanceof GroupFolderElement) {
					if (result==null) {
						result= ElementType.Folders;
					} else if (result==ElementType.Items) {
						result= ElementType.Mixed;
					}
				}
				if (result==ElementType.Mixed) {
					return result;
				}
			}
			return result;
		}

		private boolean isFolder(OutlineEntry<?> entry) {
			return EntryUtils.isType(entry, GroupFolderElement.class);
		}

		/**
		 * Result values of getEntryType.
		 */
		enum ElementType {
			Items,
			Folders,
			Mixed
		}
	}


	public GroupByNoneDescription() {
		super(ID, Messages.GroupByNoneDescription_LABEL);
	}

	@Override
	public void aboutToSave() {
		if (fTransformer!=null)
			fTransformer.storeData();
		super.aboutToSave();
	}

	@Override
	public SortMode getDefaultSortMode() {
		return SortMode.MY_SORT_ORDER;
	}
	
	@Override
	public List<SortMode> getSortModes() {
		return SORT_MODES;
	}
	
	@Override
	public PlanModelTransformer createModelTransformer(IAdaptable options) {
		return fTransformer= new MyFolderTransformer(getFolderManager(), getItemSortOrder());
	}

	@Override
	protected ItemMovePolicy createItemMovePolicy() {
		return new MyFolderItemMovePolicy(getFolderManager());
	}

	@Override
	public PartialViewerSorter createSorter() {
		return new MyFolderViewerSorter(getItemSortOrder());
	}

	private GroupFolderElementManager getFolderManager() {
		if (fFolderManager==null) {
			fFolderManager= new GroupFolderElementManager();
		}
		return fFolderManager;
	}

	private ItemSortOrder getItemSortOrder() {
		if (fItemSortOrder==null) {
			fItemSortOrder= new ItemSortOrder();
		}
		return fItemSortOrder;
	}

	/**
	 * Builds the key under which an entry's position is kept: a separator followed by the folder
	 * or work item UUID for each level, from the top down, with the root contributing nothing.
	 * Example: item W in folder F gives "/F/W". The root alone leaves the buffer empty, so it gets
	 * "/".
	 */
	private static String createPath(OutlineEntry<?> e1, EntryNavigator n) {
		StringBuilder buffer= new StringBuilder();
		createPath(buffer, e1, n);
		if (buffer.length()==0)
			buffer.append(FOLDER_PATH_SEPARATOR);
		return buffer.toString();
	}

	private static void createPath(StringBuilder buffer, OutlineEntry<?> entry, EntryNavigator n) {
		// Parents are appended first through recursion, so the segments run from the top of the
		// tree down to the entry.
		final OutlineEntry<?> parent= n.parentEntry(entry);
		if (parent!=null)
			createPath(buffer, parent, n);
		final Object element= entry.getElement();
		if (element instanceof DefaultRootElement) {
			;
		}
		else if (element instanceof GroupFolderElement) {
			GroupFolderElement fold= (GroupFolderElement)element;
			buffer.append(FOLDER_PATH_SEPARATOR).append(fold.getId().getUuidValue());
		}
		else if (element instanceof PlanItem) {
			PlanItem pei= (PlanItem)element;
			buffer.append(FOLDER_PATH_SEPARATOR).append(pei.getWorkItemId().getUuidValue());
		}
		else {
			// Any other element type fails the assertion.
			Assert.isTrue(false, "Unknown element type: "+element.getClass()); //$NON-NLS-1$
		}
	}

	/**
	 * Maps path strings to positions. put gives a path the running counter and advances it;
	 * incrementIndexBy skips positions without storing a path; get returns -1 for an unknown path.
	 * A path put twice keeps only its last position.
	 */
	private static class ItemSortOrder {
		private int fIndex;
		private Map<String, Integer> fMapping= new HashMap<String, Integer>();
		/**
		 * The transformer registers itself here, so the sorter can make it store the tree through
		 * storeOrder.
		 */
		private ISortOrderStore fStore;

		public ItemSortOrder() {
		}

		public void setStore(ISortOrderStore storer) {
			fStore= storer;
		}

		public void storeOrder() {
			if (fStore!=null) {
				fStore.storeData();
			}
		}

		public void clear() {
			fMapping.clear();
			fIndex=0;
		}

		public void put(String path) {
			fMapping.put(path, fIndex);
			fIndex++;
		}

		public void incrementIndexBy(int delta) {
			fIndex+= delta;
		}

		public int get(String path) {
			Integer result= fMapping.get(path);
			if (result==null)
				return -1;
			return result.intValue();
		}
		public int getIndex() {
			return fIndex;
		}
	}
	
	private interface ISortOrderStore {
		void storeData();
	}

	/**
	 * A sorter that, in MY_SORT_ORDER mode, sorts the entries based on the
	 * item sort order recorded for their paths.
	 */
	private static class MyFolderViewerSorter extends PartialViewerSorter {

		private final ItemSortOrder fItemSortOrder;

		public MyFolderViewerSorter(ItemSortOrder itemSortOrder) {
			super(false);
			fItemSortOrder= itemSortOrder;
		}

		@Override
		public void setItemComparator(ElementComparer<?> comparator) {
			// A store is triggered only on a switch away from MY_SORT_ORDER, so the manual order
			// is written to the auxiliary data before another comparator takes over. Comparators
			// are recognised by their class, not by identity.
			ElementComparer<?> oldComparator= getItemComparator();
			if (SortMode.MY_SORT_ORDER.getComparator().getClass().isInstance(oldComparator)) {
				if (!SortMode.MY_SORT_ORDER.getComparator().getClass().isInstance(comparator)) {
					// User changes comparator from MY_SORT_ORDER to something else: store sort order.
					fItemSortOrder.storeOrder();
				}
			}
			super.setItemComparator(comparator);
		}

		@Override
		public <T> int compare(int category, OutlineEntry<T> e1, OutlineEntry<T> e2, final IOutlineModelReader readAccessor) {
			// Entries with a recorded position sort by that position. Entries without one go after
			// all recorded ones and compare equal to each other. Example: positions 4 and 7 give
			// -3, so the first comes first; an unrecorded entry against position 7 gives 1. Other
			// sort modes use the inherited comparison.
			ElementComparer<?> comparator= getItemComparator();
			if (SortMode.MY_SORT_ORDER.getComparator().getClass().isInstance(comparator)) {
				final EntryNavigator n= readAccessor.getEntryNavigator(false);
				String p1= createPath(e1, n);
				String p2= createPath(e2, n);
				int i1= fItemSortOrder.get(p1);
				int i2= fItemSortOrder.get(p2);
				if (i1==-1 && i2==-1)
					return 0;
				if (i1==-1)
					return 1;
				if (i2==-1)
					return -1;
				return i1-i2;
			}
			else {
				return super.compare(category, e1, e2, readAccessor);
			}
		}
	}

	/**
	 * Transforms the plan items into a tree structure, adding more sophisticated
	 * handling of primary plan items and supporting arbitrary group folders.
	 */
	public static class MyFolderTransformer extends ProgressAwarePlanModelTransformer<GroupFolderElement> implements ISortOrderStore {

		private GroupFolderElementManager fFolderManager;
		private ItemSortOrder fItemSortOrder;
		/**
		 * Groups built at the start of each refresh and handed out by getDefaultGroups.
		 */
		private Collection<GroupElement[]> fDefaultGroup;

		public MyFolderTransformer(GroupFolderElementManager folderManager, ItemSortOrder itemSortOrder) {
			// The structure values read by getFolderId and isPrimaryItem are expected as a UUID
			// and a Boolean, in the order of these two attributes.
			super(Arrays.asList(new Attribute[] { IterationPlanItem.FOLDER_ID, IterationPlanItem.PRIMARY_ITEM }), GroupFolderElement.class);
			fFolderManager= folderManager;
			fItemSortOrder= itemSortOrder;
			// Registering as store lets the sorter trigger storeData when the view leaves
			// MY_SORT_ORDER.
			fItemSortOrder.setStore(this);
		}

		public GroupFolderElement getBugsFolder() {
			return fFolderManager.getBugsFolder();
		}

		@Override
		public void inputChanged(PlanViewModel model, ResolvedPlan newInput) {
			// When the input is cleared while an iteration plan is still shown, the tree is stored
			// first, before the inherited handling drops the plan.
			if (newInput==null && getPlan() instanceof ResolvedIterationPlan) {
				getViewModel().readModel(new OutlineModelReader<Object>() {
					@Override
					public Object run(IOutlineModelReader readAccessor) {
						storeData(readAccessor);
						return null;
					}});
			}
			super.inputChanged(model, newInput);
		}

		@Override
		public void aboutToRefreshModel(IOutlineModelReader readAccessor) {
			// Stores the tree before a refresh rebuilds it, so moves made since the last store are
			// in the auxiliary data that onBeginRefresh reads.
			storeData(readAccessor);
		}

		public void storeData() {
			// Does nothing until both a view model and a plan are set; otherwise it stores from
			// inside a model read.
			if (getViewModel()!=null && getPlan()!=null) {
				getViewModel().readModel(new OutlineModelReader<Object>() {
					@Override
					public Object run(IOutlineModelReader readAccessor) {
						storeData(readAccessor);
						return null;
					}});
			}
		}

		/*package*/ final void storeData(IOutlineModelReader readAccessor) {
			// Replaces the myFolderData child of the auxiliary data with a fresh snapshot: a
			// structure section from the outline tree and a mapping section from the plan items.
			// The sort order is cleared and refilled during the walk, so afterwards it holds the
			// current tree in pre-order.
			ResolvedIterationPlan plan= (ResolvedIterationPlan)getPlan();
			XMLMemento root= plan.getAuxiliaryData();

			// Old children are removed first so that only one myFolderData section exists;
			// onBeginRefresh reads it with getChild.
			root.removeChildren("myFolderData");
			IMemento overview= root.createChild("myFolderData");

			fItemSortOrder.clear();
			storeStructure(overview, readAccessor.getEntryNavigator(false), readAccessor.getRootEntry());

			storeMapping(overview, plan);
		}

		private void storeStructure(IMemento memento, final EntryNavigator n, OutlineEntry<?> entry) {
			// Pre-order walk. The root opens a structure node, folders write their id and label,
			// and iteration plan items write their work item id, with children nested below their
			// node. Entries of other types add no node, so their children land in the enclosing
			// node. Every entry also takes the next sort position; the root takes position 0 under
			// "/".
			IMemento next= memento;
			if (entry.getElement() instanceof DefaultRootElement) {
				next= memento.createChild("structure");
			}
			else if (entry.getElement() instanceof GroupFolderElement) {
				GroupFolderElement element= (GroupFolderElement) entry.getElement();
				next= memento.createChild("folder");
				next.putString("itemId", element.getId().getUuidValue());
				next.putString("label", element.getLabel());
			}
			else if (entry.getElement() instanceof IterationPlanItem){
				IterationPlanItem planItem= (IterationPlanItem) entry.getElement();
				next= memento.createChild("item");
				next.putString("itemId", planItem.getWorkItemId().getUuidValue());
			}
			fItemSortOrder.put(GroupByNoneDescription.createPath(entry, n));
			List<OutlineEntry<?>> childEntries= n.childEntries(entry);
			for (OutlineEntry<?> child : childEntries) {
				storeStructure(next, n, child);
			}
		}

		private void storeMapping(IMemento memento, ResolvedPlan plan) {
			// For each progress plan item, records its work item id, whether it is top level, and
			// its folder id when it has one.
			final IMemento items= memento.createChild("mapping");
			plan.accept(new PlanElementVisitor() {
				@Override
				protected void visitPlanItem(IterationPlanItem item) {
					if (item.isProgressPlanItem()) {
						IMemento child= items.createChild("item");
						child.putString("itemId", item.getWorkItemId().getUuidValue());
						child.putBoolean("primary", item.isTopLevelPlanItem());
						if (item.getFolderId()!=null) {
							child.putString("folderId", item.getFolderId().getUuidValue());
						}
					}
				}
			});
		}

		@Override
		protected void onBeginRefresh() {
			// Rebuilds the folders and the sort order from the stored structure before the
			// inherited refresh runs. The root path "/" always takes position 0. Without stored
			// data, only the top and bugs folders are created, with 1 and 2. With stored data, the
			// folders are read from it. A missing top folder is then added at the front of the
			// groups, and a missing bugs folder at the end with Integer.MAX_VALUE-1.
			ResolvedIterationPlan plan= (ResolvedIterationPlan)getPlan();
			XMLMemento auxiliaryData= plan.getAuxiliaryData();

			IMemento folder= null;
			if (auxiliaryData.getChild("myFolderData")!=null) {
				folder= auxiliaryData.getChild("myFolderData").getChild("structure");
			}

			List<GroupElement[]> groupElements= new ArrayList<GroupElement[]>();
			fFolderManager.clear();
			fItemSortOrder.clear();
			fItemSortOrder.put(String.valueOf(FOLDER_PATH_SEPARATOR));

			if (folder==null) {
				GroupFolderElement fold= fFolderManager.createTopFolder(1);
				groupElements.add(new GroupElement[] { fold });
				fold= fFolderManager.createBugFolder(2);
				groupElements.add(new GroupElement[] { fold });
			}
			else {
				// Skips two positions after the root. Example: the counter goes from 1 to 3, so
				// the first stored folder gets 4.
				fItemSortOrder.incrementIndexBy(2);
				readStructure(folder, groupElements, null, "");
				if (fFolderManager.getTopFolder()==null) {
					GroupFolderElement fold= fFolderManager.createTopFolder(1);
					groupElements.add(0, new GroupElement[] { fold });
				}
				if (fFolderManager.getBugsFolder()==null) {
					GroupFolderElement fold= fFolderManager.createBugFolder(Integer.MAX_VALUE-1);
					groupElements.add(new GroupElement[] { fold });
				}
			}
			fDefaultGroup= groupElements;
			
			super.onBeginRefresh();
		}

		/**
		 * Recursively rebuilds folders from the stored structure and assigns sort positions in
		 * document order. A folder skips one position, is created with the current index, and its
		 * path takes that same index. An item only takes a position. Items recurse with the
		 * enclosing folder as parent but extend the path, so sub-items get paths under their item.
		 * Example: starting at 3, folder F takes 4 and its first item W takes "/F/W" at 5.
		 */
		private void readStructure(IMemento memento, List<GroupElement[]> groupElements, GroupFolderElement parent, String parentPath) {
			IMemento[] children= memento.getChildren();
			for (IMemento child : children) {
				if ("folder".equals(child.getType())) {
					fItemSortOrder.incrementIndexBy(1);
					GroupFolderElement fold= fFolderManager.create(parent, UUID.valueOf(child.getString("itemId")), child.getString("label"), fItemSortOrder.getIndex());
					groupElements.add(fold.getPath());
					String folderPath= parentPath+FOLDER_PATH_SEPARATOR+child.getString("itemId");
					fItemSortOrder.put(folderPath);

					readStructure(child, groupElements, fold, folderPath);
				}
				else if ("item".equals(child.getType())) {
					String itemPath= parentPath+FOLDER_PATH_SEPARATOR+child.getString("itemId");
					fItemSortOrder.put(itemPath);

					readStructure(child, groupElements, parent, itemPath);
				}
			}
		}

		
		
		@Override
		protected Collection<GroupElement[]> getDefaultGroups() {
			return fDefaultGroup;
		}
		
		
		@Override
		protected Collection<GroupElement[]> getGroups(List<ElementInfo> elementInfoPath) {
			List<GroupElement[]> result= new ArrayList<GroupElement[]>();
			Collection<UUID> uuids= getFolderIds(elementInfoPath);
			for (UUID uuid : uuids) {
				result.add(getGroupElements(uuid));
			}
			return result;
		}

		@Override
		protected EntryTag[] doCalculateTags(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
			// Only the first info, the element itself, is examined. DEFAULT_TAGS go to a primary
			// item shown under the group path of its own folder; copies in other folders and
			// non-primary items get NO_TAGS.
			Assert.isTrue(elementInfoPath.size() >=1);
			ElementInfo elementInfo= elementInfoPath.get(0);
			// Only primary group elements get primary location tags:
			return isPrimaryItem(elementInfo) && Arrays.equals(groupPath, getGroupElements(getFolderId(elementInfo))) ? DEFAULT_TAGS : NO_TAGS;
		}

		@Override
		public LocationMarker calculateLocationMarker(OutlineEntry<?> entry) {
			// When the inherited logic gives no marker, an iteration plan item without the primary
			// location tag gets a secondary marker naming the folder it belongs to. A missing or
			// unknown folder id names the bugs folder.
			LocationMarker result= super.calculateLocationMarker(entry);
			if (result==null) {
				if (EntryUtils.isType(entry, IterationPlanItem.class) && !entry.hasTag(PrimaryLocationTag.INSTANCE)) {
					IterationPlanItem planItem= (IterationPlanItem) entry.getElement();
					GroupFolderElement folder= getGroupFolderElement(planItem.getFolderId());
					result= new SecondaryLocationMarker(NLS.bind(Messages.GroupByNoneDescription_BELONGS_TO_OTHER_FOLDER, folder.getLabel()));
				}
			}
			return result;
		}

		private UUID getFolderId(ElementInfo elementInfo) {
			Object[] values= elementInfo.getStructureValues();
			// Structure values must be exactly [folder id, primary flag]; anything else fails as
			// illegal.
			Assert.isLegal(values.length==2 && values[0] instanceof UUID);
			return (UUID) values[0];
		}

		private GroupFolderElement getGroupFolderElement(UUID folderId) {
			// A null or unknown folder id resolves to the bugs folder.
			GroupFolderElement element= null;
			if (folderId!=null) {
				element= fFolderManager.get(folderId);
			}
			if (element==null) {
				element= fFolderManager.getBugsFolder();
			}
			return element;
		}

		private GroupElement[] getGroupElements(UUID folderId) {
			return getGroupFolderElement(folderId).getPath();
		}

		private boolean isPrimaryItem(ElementInfo elementInfo) {
			Object[] values= elementInfo.getStructureValues();
			Assert.isLegal(values.length==2 && values[1] instanceof Boolean);
			return ((Boolean)values[1]).booleanValue();
		}

		@Override
		protected boolean isElementInitiallyIncluded(PlanElement element) {
			// Beyond what the inherited rule includes, a progress plan item is included when its
			// parent is a top-level plan item. Non-progress items, and items whose parent is
			// missing or not a plan item, are excluded.
			if (super.isElementInitiallyIncluded(element)) {
				return true;
			}
			if (!(element instanceof PlanItem)) {
				return false;
			}
			PlanItem item= (PlanItem)element;
			if (!item.isProgressPlanItem()) {
				return false;
			}
			
			if ((item.getParent()==null) || !(item.getParent() instanceof PlanItem))
			    return false;
			
			return ((PlanItem) item.getParent()).isTopLevelPlanItem();
		}

		private Collection<UUID> getFolderIds(List<ElementInfo> elementInfoPath) {
			// The set drops duplicates, so a folder named twice along the info path yields one
			// group.
			Set<UUID> result= new HashSet<UUID>();
			for (ElementInfo elementInfo : elementInfoPath) {
				UUID folderId= (UUID)elementInfo.getStructureValues()[0];
				if (folderId!=null) {
					result.add(folderId);
				}
			}
			return result;
		}
	}


}
