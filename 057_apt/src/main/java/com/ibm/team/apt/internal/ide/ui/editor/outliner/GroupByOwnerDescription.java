/*
 * Groups plan items in the outline by owner and limits how items may be moved within that
 * grouping. GroupByOwnerDescription hands out an OwnerGroupingTransformer and an
 * OwnerGroupingItemMovePolicy. The transformer builds one group per non-archived team member plus
 * one for the null owner, and places each item under the owners of the primary items on its
 * element path. It tags only the placement that matches the item's own owner and marks the other
 * placements with a secondary marker naming the real owner. It also keeps a progress-mode settings
 * listener attached to whichever view model is current, so inputChanged has to run whenever the
 * model changes.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.SecondaryLocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryNavigator;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.IOutlineModelReader;
import com.ibm.team.apt.internal.ide.ui.common.model.ModelReadRunnable;
import com.ibm.team.apt.internal.ide.ui.common.model.OutlineEntry;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.HierarchicalItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElementProgressUpdater;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.ProgressModeSettingListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

public class GroupByOwnerDescription extends GroupByDescription {

    public static final String ID= "OWNER";

    public GroupByOwnerDescription() {
        super(ID, Messages.GroupByOwnerDescription_LABEL);
    }

    public PlanModelTransformer createModelTransformer(IAdaptable options) {
        return new OwnerGroupingTransformer();
    }

    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        return new OwnerGroupingItemMovePolicy();
    }

    /**
     * Each element's structure values are a two-slot array: slot 0 holds the owner and slot 1 the
     * primary-item flag, in the order of the attribute list given to the superclass. The private
     * helpers assert this shape before they read either slot.
     */
    static class OwnerGroupingTransformer extends ProgressAwarePlanModelTransformer<OwnerElement> {

        /**
         * Created once per transformer and moved between view models by inputChanged, so a
         * replaced model does not keep this listener.
         */
        private ProgressModeSettingListener fSettingsListener;

        public OwnerGroupingTransformer() {
            super(Arrays.asList(PlanItem.OWNER, PlanItem.PRIMARY_ITEM));
            // The progress updater is handed this transformer and is set in the constructor,
            // before any input arrives.
            setProgressUpdater(new OwnerElementProgressUpdater(this));
            fSettingsListener= new ProgressModeSettingListener(this);
        }

        @Override
        public void inputChanged(PlanViewModel newModel, ResolvedPlan newInput) {
            // Read before the superclass call so the listener comes off the model that was current
            // until now. A null on either side, as on first input or when the input is cleared,
            // just skips that half.
            PlanViewModel oldModel= getViewModel();
            if (oldModel != null) {
                ((IPlanOutlineSettings) oldModel.getOutlineSettings()).removeSettingsChangeListener(fSettingsListener);
            }
            if (newModel != null) {
                ((IPlanOutlineSettings) newModel.getOutlineSettings()).addSettingsChangeListener(fSettingsListener);
            }
            super.inputChanged(newModel, newInput);
        }

        @Override
        protected Collection<GroupElement[]> getDefaultGroups() {
            // The cast is unchecked, so this grouping expects an iteration plan; any other
            // ResolvedPlan fails here with a ClassCastException.
            ResolvedIterationPlan plan= (ResolvedIterationPlan) getPlan();
            ItemCollection<IContributor> owners= plan.getTeamMembers(); 
            List<GroupElement[]> result = new ArrayList<GroupElement[]>(owners.size());
            // Archived members get no default group. For example, with members A, B and archived C
            // the result is [A], [B], then the null-owner group: three single-element paths.
            for (IContributor owner : owners) {
                if (!owner.isArchived()) {
                    result.add(new OwnerElement[] {new OwnerElement(plan, owner)});
                }
            }
            // The null-owner group is always appended last, so unassigned items have a group even
            // when the team is empty.
            result.add(new OwnerElement[] {new OwnerElement(plan, getPlan().getNullOwner())});
            return result;
        }

        @Override
        protected Collection<GroupElement[]> getGroups(List<ElementInfo> elementInfoPath) {
            // An empty path is treated as a caller error, not as a case that yields no groups.
            Assert.isTrue(elementInfoPath.size() >= 1);
            
            ItemMap<IContributor, GroupElement[]> resultMap= new ItemHashMap<IContributor, GroupElement[]>();
            // Every primary entry on the path adds its owner's group, deduplicated by owner. Infos
            // owned by A (primary), B (not primary) and A (primary) give the single group [A]; if
            // no info is primary, the collection is empty.
            for (ElementInfo elementInfo : elementInfoPath) {
                if (isPrimaryItem(elementInfo)) {
                    IContributor owner= getOwner(elementInfo);
                    if (!resultMap.containsKey(owner)) {
                        resultMap.put(owner, getGroupElements(owner));
                    }
                }
            }
            
            return resultMap.values().toCollection();
        }

        @Override
        protected EntryTag[] doCalculateTags(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
            Assert.isTrue(elementInfoPath.size() >= 1);

            // Only the first info decides. It gets DEFAULT_TAGS just in the group whose path
            // equals, element by element via equals, a freshly built [OwnerElement(plan, owner)]
            // for its own owner; every other placement gets NO_TAGS.
            ElementInfo elementInfo= elementInfoPath.get(0);
            return isPrimaryItem(elementInfo) && Arrays.equals(groupPath, getGroupElements(getOwner(elementInfo))) ? DEFAULT_TAGS
                    : NO_TAGS;
        }

        @Override
        public LocationMarker calculateLocationMarker(OutlineEntry<?> entry) {
            LocationMarker result = super.calculateLocationMarker(entry);
            // This fallback applies to plan items shown outside their primary location when the
            // superclass gives no marker. The marker text names the item's actual owner.
            if (result == null && EntryUtils.isType(entry, PlanItem.class) && !entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                PlanItem planItem= (PlanItem) entry.getElement();
                result = new SecondaryLocationMarker(NLS.bind(
                        Messages.GroupByOwnerDescription_BELONGS_TO_OTHER_OWNER, new Object[] { planItem.getOwner().getName() }));
            }
            return result;
        }
        
        /**
         * Assert.isLegal throws an IllegalArgumentException if the values do not match the
         * two-slot shape, so a mismatch with the attribute list fails loudly here.
         */
        private IContributor getOwner(ElementInfo elementInfo) {
            Object[] structureValues= elementInfo.getStructureValues();
            Assert.isLegal(structureValues.length == 2 && structureValues[0] instanceof IContributor);
            return (IContributor) structureValues[0];
        }
        
        /**
         * Builds a new one-element path on each call, so comparisons against it depend on
         * OwnerElement equality, not identity.
         */
        private GroupElement[] getGroupElements(IContributor owner) {
            return new GroupElement[] { new OwnerElement(getPlan(), owner) };
        }
        
        private boolean isPrimaryItem(ElementInfo elementInfo) {
            Object[] structureValues= elementInfo.getStructureValues();
            Assert.isLegal(structureValues.length == 2 && structureValues[1] instanceof Boolean);
            // Unboxing cannot fail, because the instanceof check above rules out null.
            return (Boolean) structureValues[1] ;
        }

        private IPlanOutlineSettings getSettings() {
            return (IPlanOutlineSettings) getViewModel().getOutlineSettings();
        }
    }
    
    /**
     * Only plan items in their primary group may move. When the hierarchical policy refuses, a
     * move is still allowed across the parent entry's boundary as long as the parent has a
     * neighbour in that direction.
     */
    static class OwnerGroupingItemMovePolicy extends HierarchicalItemMovePolicy {

        private OwnerGroupingItemMovePolicy() {
        }

        @Override
        public boolean canMoveUp(final OutlineEntry<?> entry) {
            if (!isPlanItemInPrimaryGroup(entry)) {
                return false;
            } else if (super.canMoveUp(entry)) {
                return true;
            } else {
                // Runs inside a model read. An entry at the top edge of its group can still move
                // up when its parent is not the first entry, for example the top item of the
                // second owner group.
                return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
                    public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
                        EntryNavigator n = readAccessor.getEntryNavigator(true);
                        return !n.isFirst(n.parentEntry(entry));
                    }
                });
            }
        }

        @Override
        public boolean canMoveDown(final OutlineEntry<?> entry) {
            if (!isPlanItemInPrimaryGroup(entry)) {
                return false;
            } else if (super.canMoveDown(entry)) {
                return true;
            } else {
                return entry.getModel().readModel(new ModelReadRunnable<Boolean, RuntimeException>() {
                    public Boolean run(IOutlineModelReader readAccessor) throws RuntimeException {
                        EntryNavigator n = readAccessor.getEntryNavigator(true);
                        // If the parent is itself a plan item, the entry is nested in an item
                        // hierarchy and is refused here. Otherwise it may move down unless the
                        // parent is the last entry.
                        if (EntryUtils.isType(n.parentEntry(entry), PlanItem.class)) {
                            return false;
                        } else {
                            return !n.isLast(n.parentEntry(entry));
                        }
                    }
                });
            }
        }
    }
}
