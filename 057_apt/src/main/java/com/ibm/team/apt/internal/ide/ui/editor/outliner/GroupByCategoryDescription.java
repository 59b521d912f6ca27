/*
 * Defines the "group by category" outline layout for a plan editor. It supplies a model
 * transformer that places each plan item under the chain of category groups leading to its
 * category, and a move policy for reordering items in that layout. On each refresh the transformer
 * rebuilds a map from category to ancestor path, and the grouping, tagging and marker calls then
 * read that map. Each plan item's structure values arrive as a pair: its category first, then a
 * flag saying whether the entry is the item's primary one.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.client.util.Categories;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.SecondaryLocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.CategoryElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.DefaultRootElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.HierarchicalItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.ICategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

public class GroupByCategoryDescription extends GroupByDescription {

	public static final String ID= "CATEGORIES";  //$NON-NLS-1$

	public GroupByCategoryDescription() {
		super(ID, Messages.GroupByCategoryDescription_LABEL);
	}

	@Override
	public PlanModelTransformer createModelTransformer(IAdaptable context) {
		return new CategoryGroupingTransformer();
	}

	@Override
	protected ItemMovePolicy createItemMovePolicy() {
		return new CategoryGroupingItemMovePolicy();
	}

	/**
	 * Category grouping works in two phases: onBeginRefresh fills the path tables, then the
	 * inherited refresh asks getGroups and doCalculateTags per element.
	 */
	static class CategoryGroupingTransformer extends ProgressAwarePlanModelTransformer<CategoryElement> {
		
		/**
		 * Holds, for each plan category, its path from the top-level ancestor down to the category
		 * itself; rebuilt on every refresh.
		 */
		private final ItemMap<ICategory, GroupElement[]> fGroupPaths= new ItemHashMap<ICategory, GroupElement[]>();
		/**
		 * Holds the paths of the non-archived categories only, so that archived categories appear
		 * only when an item actually uses them.
		 */
		private final List<GroupElement[]> fDefaultGroups= new ArrayList<GroupElement[]>();		

		public CategoryGroupingTransformer() {
			// The order here fixes the layout of getStructureValues(): index 0 is the category and
			// index 1 is the primary-item flag, which getCategory and isPrimaryItem rely on.
			super(Arrays.asList(new Attribute[] { PlanItem.CATEGORY, PlanItem.PRIMARY_ITEM }), CategoryElement.class);
		}

		@Override
		protected void onBeginRefresh() {
			ResolvedPlan plan= getPlan();
			// Both tables are cleared first so that categories removed from the plan since the
			// last refresh leave no stale paths.
			fGroupPaths.clear();
			fDefaultGroups.clear();
			List<ICategory> categories= new ArrayList<ICategory>(plan.getCategories().toCollection());
			Categories.sort(categories);

			// The stack always holds the ancestor chain of the current category, built from the
			// sorted list. For example, ids "a", "ab", "c" give stacks [a], [a, ab] and then [c],
			// because "c" does not start with "ab" or "a".
			Stack<CategoryElement> categoryStack= new Stack<CategoryElement>();
			for (ICategory category : categories) {
				String categoryId= category.getCategoryId().getInternalRepresentation();
				
				// need to move up in the hierarchy?
				while(!categoryStack.isEmpty() && !categoryId.startsWith(categoryStack.peek().getCategory().getCategoryId().getInternalRepresentation())) {
					categoryStack.pop();
				}
				categoryStack.push(new CategoryElement(category));
				
				GroupElement[] groupPath= new GroupElement[categoryStack.size() + 1];
				for (int i= 1; i < groupPath.length; i++) {
					groupPath[i]= categoryStack.elementAt(i - 1);
				}
				// The array runs from the outermost ancestor down to the category itself; this is
				// the path used for grouping and tag comparison.
				GroupElement[] elements= categoryStack.toArray(new GroupElement[categoryStack.size()]);
				fGroupPaths.put(category, elements);
				if (!category.isArchived()) {
					fDefaultGroups.add(elements);
				}
			}
			
			// The super call runs last because the inherited refresh calls getGroups, which needs
			// the tables filled above.
			super.onBeginRefresh();
		}

		@Override
		protected Collection<GroupElement[]> getDefaultGroups() {
			return fDefaultGroups;
		}

		@Override
		protected Collection<GroupElement[]> getGroups(List<ElementInfo> planElementPath) {
			// Only entries flagged as primary contribute a group. If no entry is primary the
			// result is empty, and several primary entries sharing a category add that category's
			// path once.
			Assert.isTrue(planElementPath.size() >= 1);
			ItemMap<ICategory, GroupElement[]> resultMap= new ItemHashMap<ICategory, GroupElement[]>();
			for (ElementInfo elementInfo : planElementPath) {
				if (isPrimaryItem(elementInfo)) {
					ICategory category= getCategory(elementInfo);
					if (!resultMap.containsKey(category)) {
						resultMap.put(category, getGroupElements(category));
					}
				}
			}
			return resultMap.values().toCollection();
		}

		@Override
		protected EntryTag[] doCalculateTags(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
			// Element 0 of the path is the element being tagged; it gets the default tags only
			// when it is primary and the group path is exactly its own category's path.
			Assert.isTrue(elementInfoPath.size() >= 1);
			ElementInfo elementInfo= elementInfoPath.get(0);
			return isPrimaryItem(elementInfo) && Arrays.equals(groupPath, getGroupElements(getCategory(elementInfo)))
						? DEFAULT_TAGS
						: NO_TAGS;
		}
		
		@Override
		public LocationMarker calculateLocationMarker(OutlineEntry<?> entry) {
			LocationMarker result= super.calculateLocationMarker(entry);

			// When the superclass gives no marker, a plan item shown without the primary location
			// tag gets a secondary marker naming the category it really belongs to.
			if (result == null) {
				if (EntryUtils.isType(entry, PlanItem.class) && !entry.hasTag(PrimaryLocationTag.INSTANCE)) {
					PlanItem planItem= (PlanItem)entry.getElement();
					result= new SecondaryLocationMarker(NLS.bind(Messages.GroupByCategoryDescription_BELONGS_TO_OTHER_CATEGORY, new Object[] { planItem.getCategory().getName() }));
					
				}
			}

			return result;
		}
		
		@Override
		public List<OutlineEntry<?>> getElementsToExpandInitially() {
			// Returns every top-level entry plus each direct child of those entries that is a
			// category group, so deeper subcategories start collapsed.
			return getViewModel().readModel(new ModelReadRunnable<List<OutlineEntry<?>>, RuntimeException>() {
				public List<OutlineEntry<?>> run(IOutlineModelReader reader) {
					// Expand top-level groups and first level category sub-groups by default 
					List<OutlineEntry<?>> rootEntries= reader.getChildren(reader.getRootEntry());
					final List<OutlineEntry<?>> result= new ArrayList<OutlineEntry<?>>(rootEntries);					
					for (OutlineEntry<?> rootEntry : rootEntries) {
						for (OutlineEntry<?> childEntry : reader.getChildren(rootEntry)) {
							if (EntryUtils.isType(childEntry, CategoryElement.class)) {
								result.add(childEntry);
							}
						}
					}
					return result;
				}
			});
		}

		private ICategory getCategory(ElementInfo elementInfo) {
			Object[] structureValues= elementInfo.getStructureValues();
			// Fails with an illegal-argument assertion unless the structure values have the
			// two-slot layout set in the constructor.
			Assert.isLegal(structureValues.length == 2 && structureValues[0] instanceof ICategory);
			return (ICategory)structureValues[0];
		}
		
		private boolean isPrimaryItem(ElementInfo elementInfo) {
			Object[] structureValues= elementInfo.getStructureValues();
			Assert.isLegal(structureValues.length == 2 && structureValues[1] instanceof Boolean);
			return ((Boolean)structureValues[1]).booleanValue();				
		}
		
		private GroupElement[] getGroupElements(ICategory category) {
			GroupElement[] groupElements= fGroupPaths.get(category);
			// A category missing from the refreshed tables, such as one not returned by the plan,
			// falls back to a one-level path holding only that category.
			if (groupElements == null) {
				groupElements= new GroupElement[] { new CategoryElement(category) };
			}
			return groupElements;
		}
		
	}

	/**
	 * This policy restricts the inherited hierarchical moves so that only an item's primary entry
	 * can move, and only within the category layout.
	 */
	static class CategoryGroupingItemMovePolicy extends HierarchicalItemMovePolicy {

		private CategoryGroupingItemMovePolicy() {
		}

		@Override
		public boolean canMoveUp(final OutlineEntry<?> entry) {
			// Only plan items that are part of their primary category can be moved (single plan item, not multiple locations).
			if (!isPlanItemInPrimaryGroup(entry)) {
				return false;
			}

			return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
				public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
					EntryNavigator n= readAccessor.getEntryNavigator(true);

					// the first plan item of a top-level category can't be moved up
					if (n.parentElement(entry) instanceof GroupElement && n.parentElement(entry, 2) == DefaultRootElement.INSTANCE) {
						if (n.isFirst(entry)) {
							return false;
						}
					}
					return true;
				}
			}).booleanValue();
		}
		
		@Override
		public boolean canMoveDown(final OutlineEntry<?> entry) {
			// Only plan items that are part of their primary category can be moved (single plan item, not multiple locations).
			if (!isPlanItemInPrimaryGroup(entry)) {
				return false;
			}
			// If the superclass already allows the move, that answer is kept; otherwise the code
			// checks whether the entry can drop into a later sibling of one of its ancestors.
			if (super.canMoveDown(entry)) {
				return true;
			}
            return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
                public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
                    EntryNavigator n= readAccessor.getEntryNavigator(true);

                    // An entry nested under another plan item is never moved down past its parent
                    // by this fallback.
                    if(EntryUtils.isType(n.parentEntry(entry), PlanItem.class)) {
                        return false;
                    }
                    // Walks up the ancestors: any ancestor that still has a following sibling lets
                    // the entry move down into it. The walk stops at a group whose parent element
                    // is null, marking the first level.
                    for(OutlineEntry<?> candidate= n.parentEntry(entry); candidate != null; candidate= n.parentEntry(candidate)) {
                        if (EntryUtils.isType(candidate, GroupElement.class)) {
                            // Reached first level entry
                            if (n.parentElement(candidate) == null) {
                                break;
                            }
                        }
                        if (!n.isLast(candidate)) {
                            return true;
                        }
                    }
                    return false;
                }
            }).booleanValue();
		}
		
	}
	
}
