/*
 * Creates the outline gadgets for My Work entries by giving the shared gadget factory one creator
 * per element kind. Plan items, group elements, message elements and out-of-office items each have
 * a creator that reports its element class through getEntryType and builds the matching gadget.
 * The plan item creator can be replaced by the caller, and the other three are fixed.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.IGadgetCreator;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

import org.eclipse.ui.IWorkbenchPartSite;

public class MyWorkGadgetFactory extends GadgetFactory {

    /**
     * Uses the default plan item creator, which needs the part site for the gadgets it builds.
     */
    public MyWorkGadgetFactory(IWorkbenchPartSite site) {
        this(new PlanItemGadgetCreator(site));
    }

    /**
     * The four creators are passed to the superclass in this order, with the given plan item
     * creator first.
     */
    public MyWorkGadgetFactory(IGadgetCreator<PlanItem> planItemCreator) {
        super(
            new IGadgetCreator[] {
                planItemCreator,
                new GroupElementGadgetCreator(),
                new MessageElementGadgetCreator(),
                new OutOfOfficeItemGadgetCreator()
            }
        );
    }

    /**
     * Builds a group gadget from the whole view entry rather than from its element alone.
     */
    private static class GroupElementGadgetCreator implements IGadgetCreator<GroupElement> {
        
        @Override
        public Class<GroupElement> getEntryType() {
            return GroupElement.class;
        }

        @Override
        public GTreeNode<GTreeNodeContent> createGadget(
            ContentOutlineItem outlineItem, 
            IViewEntry<GroupElement> entry) {
            
            return new MyWorkGroupGadget(outlineItem, entry);
        }
        
    }

    /**
     * Builds plan item gadgets that carry the entry's colorize tags and the part site.
     */
    private static class PlanItemGadgetCreator implements IGadgetCreator<PlanItem> {

        private final IWorkbenchPartSite fSite;

        public PlanItemGadgetCreator(IWorkbenchPartSite site) {
            fSite = site;
        }

        @Override
        public Class<PlanItem> getEntryType() {
            return PlanItem.class;
        }

        @Override
        public GTreeNode<MyWorkItemNodeContent> createGadget(
            ContentOutlineItem outlineItem, 
            IViewEntry<PlanItem> entry) {
            
            // Collects the colorize tags attached to the entry so the gadget can use them.
            List<ColorizeTag> colorTags = entry.getTags(ColorizeTag.class);
            MyWorkItemGadget planItemGadget = new MyWorkItemGadget(outlineItem, entry, fSite, colorTags);
            // The content needs the gadget when it is created, so the gadget is built first and
            // the content is attached to it afterwards with setContent.
            MyWorkItemNodeContent gadgetContent = new MyWorkItemNodeContent(planItemGadget, (PlanItem)entry.getElement());
            planItemGadget.setContent(gadgetContent);
            return planItemGadget;
        }
    }

    /**
     * Builds an out-of-office gadget from the entry's element only.
     */
    private static class OutOfOfficeItemGadgetCreator implements IGadgetCreator<OutOfOfficeItem> {

        @Override
        public Class<OutOfOfficeItem> getEntryType() {
            return OutOfOfficeItem.class;
        }

        @Override
        public GTreeNode<MyWorkOutOfOfficeNodeContent> createGadget(ContentOutlineItem outlineItem,
                IViewEntry<OutOfOfficeItem> entry) {
            
            return new MyWorkOutOfOfficeGadget(outlineItem, entry.getElement());
        }

    }
    
    /**
     * Builds a message gadget from the entry's element only.
     */
    private static class MessageElementGadgetCreator implements IGadgetCreator<MessageElement> {

        @Override
        public Class<MessageElement> getEntryType() {
            return MessageElement.class;
        }

        @Override
        public GTreeNode<GTreeNodeContent> createGadget(
                ContentOutlineItem outlineItem, 
                IViewEntry<MessageElement> entry) {
            return new MyWorkMessageGadget(outlineItem, entry.getElement());
        }
        
    }
        
}
