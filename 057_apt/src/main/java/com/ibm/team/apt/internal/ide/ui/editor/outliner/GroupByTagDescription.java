/*
 * Groups plan items in the outline by their primary tag and limits how items may be moved within
 * that grouping. GroupByTagDescription creates a TagGroupingTransformer and a
 * TagGroupingItemMovePolicy. The transformer starts with one group for untagged items and places
 * each item under the primary tags of the primary items on its element path. Only the placement
 * matching the item's own tag gets default tags. Other placements get a secondary marker saying
 * either that the item is untagged or which tag it belongs to.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.util.Tags;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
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
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.TagElement;
import com.ibm.team.repository.common.util.NLS;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

public class GroupByTagDescription extends GroupByDescription {

    public static final String ID= "TAGS";

    public GroupByTagDescription() {
        super(ID, Messages.GroupByTagDescription_LABEL);
    }

    public PlanModelTransformer createModelTransformer(IAdaptable options) {
        return new TagGroupingTransformer();
    }

    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        return new TagGroupingItemMovePolicy();
    }

    /**
     * Each element's structure values are a two-slot array: slot 0 holds the primary tag string
     * and slot 1 the primary-item flag, in the order of the attribute list given to the
     * superclass.
     */
    private static class TagGroupingTransformer extends ProgressAwarePlanModelTransformer<TagElement> {

        public TagGroupingTransformer() {
            super(Arrays.asList(PlanItem.PRIMARY_TAG, PlanItem.PRIMARY_ITEM), TagElement.class);
        }

        @Override
        protected Collection<GroupElement[]> getDefaultGroups() {
            // Before any element is seen, only the untagged group exists; groups for real tags
            // appear through getGroups.
            return Collections.singleton(new GroupElement[] { new TagElement(Tags.NO_TAGS) });
        }

        @Override
        protected Collection<GroupElement[]> getGroups(List<ElementInfo> elementInfoPath) {
            Assert.isTrue(elementInfoPath.size() >= 1);

            // Groups are deduplicated by tag string, so infos tagged x (primary), y (not primary)
            // and x (primary) give the single group [x]. The values come from a HashMap, so group
            // order does not follow path order.
            Map<String, GroupElement[]> resultMap= new HashMap<String, GroupElement[]>();
            for (ElementInfo elementInfo : elementInfoPath) {
                if (isPrimaryItem(elementInfo)) {
                    String tag= getPrimaryTag(elementInfo);
                    if (!resultMap.containsKey(tag)) {
                        resultMap.put(tag, getGroupElements(tag));
                    }
                }
            }

            return resultMap.values();
        }

        @Override
        protected EntryTag[] doCalculateTags(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
            Assert.isTrue(elementInfoPath.size() >= 1);

            // Only the first info decides: it gets DEFAULT_TAGS when it is primary and the group
            // path equals [TagElement(its tag)] element by element, and NO_TAGS otherwise.
            ElementInfo elementInfo= elementInfoPath.get(0);
            return isPrimaryItem(elementInfo)
                && Arrays.equals(groupPath, getGroupElements(getPrimaryTag(elementInfo))) ? DEFAULT_TAGS : NO_TAGS;
        }

        @Override
        public LocationMarker calculateLocationMarker(OutlineEntry<?> entry) {
            LocationMarker result = super.calculateLocationMarker(entry);
            // When the superclass gives no marker, a plan item outside its primary location gets a
            // secondary marker. An untagged item gets a fixed message; any other item gets a
            // message naming its primary tag.
            if (result == null && EntryUtils.isType(entry, PlanItem.class) && ! entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                PlanItem planItem= (PlanItem) entry.getElement();
                String message = null;
                if (Tags.NO_TAGS.equals(planItem.getPrimaryTag())) {
                    message = Messages.GroupByTagDescription_WORKITEM_IS_NOT_TAGGED;
                } else {
                    message = NLS.bind(Messages.GroupByTagDescription_BELONGS_TO_OTHER_TAG, new Object[] { planItem.getPrimaryTag() });
                }
                result = new SecondaryLocationMarker(message);
            }
            return result;
 
        }
        
        /**
         * Assert.isLegal throws an IllegalArgumentException when the structure values do not have
         * the expected two-slot shape.
         */
        private String getPrimaryTag(ElementInfo elementInfo) {
            Object[] structureValues= elementInfo.getStructureValues();
            Assert.isLegal(structureValues.length == 2 && structureValues[0] instanceof String);
            return (String) structureValues[0];
        }
        
        private GroupElement[] getGroupElements(String tag) {
            return new GroupElement[] { new TagElement(tag) };
        }
        
        private boolean isPrimaryItem(ElementInfo elementInfo) {
            Object[] structureValues= elementInfo.getStructureValues();
            Assert.isLegal(structureValues.length == 2 && structureValues[1] instanceof Boolean);
            return (Boolean) structureValues[1] ;
        }
    }
    
    /**
     * Follows the same rules as the owner grouping. Only plan items in their primary group move,
     * and when the hierarchical policy refuses, the move may still cross into a neighbouring group
     * if the parent is not at that edge.
     */
    static class TagGroupingItemMovePolicy extends HierarchicalItemMovePolicy {

        private TagGroupingItemMovePolicy() {
        }

        @Override
        public boolean canMoveUp(final OutlineEntry<?> entry) {
            if (!isPlanItemInPrimaryGroup(entry)) {
                return false;
            } else if (super.canMoveUp(entry)) {
                return true;
            } else {
                // Runs inside a model read; the entry can move up when its parent entry is not the
                // first.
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
                        // An entry nested under another plan item is refused here. Otherwise it
                        // may move down when its parent is not the last entry.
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
