/*
 * Builds outline gadgets for the plan editor by handing GadgetFactory one creator for each kind of
 * view entry. Each creator reports the entry type it handles and builds the matching gadget for an
 * outline item. Owner, generic, folder and time groups share one pair of expand and collapse
 * images. The workbench site goes only to the plan item and row creators.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.IGadgetCreator;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PrimaryLocationTag;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.UnfilteredChildrenTag;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;

public class PlanEditorGadgetFactory extends GadgetFactory {
	
	/**
	 * Created once when the class loads and shared by every group gadget from every factory
	 * instance.
	 */
	private static final Image GROUP_EXPANDED= ImagePool.GROUP_EXPANDED.createImage();
	private static final Image GROUP_COLLAPSED= ImagePool.GROUP_COLLAPSED.createImage();

	public PlanEditorGadgetFactory(IWorkbenchPartSite site) {
		// Nine creators, one per entry class; plan items and rows receive the site, while the rest
		// need only the entry.
		super(new IGadgetCreator[] {
			new PlanItemGadgetCreator(site),
			new OwnerElementGadgetCreator(),
			new GenericElementGadgetCreator(),
			new FolderElementGadgetCreator(),
			new TimeElementGadgetCreator(),
			new OutOfOfficeItemGadgetCreator(),
			new MessageElementGadgetCreator(),
			new RowGadgetCreator(site),
			new ColumnCreator()});
	}
	
	/**
	 * Owner entries become OwnerGadget group rows using the shared group images.
	 */
	private static class OwnerElementGadgetCreator implements IGadgetCreator<OwnerElement> {
		public Class<OwnerElement> getEntryType() {
			return OwnerElement.class;
		}
	
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<OwnerElement> entry) {
			return new OwnerGadget(outlineItem, entry, GROUP_COLLAPSED, GROUP_EXPANDED);
		}
	}
	
	private static class GenericElementGadgetCreator implements IGadgetCreator<GenericElement> {
		public Class<GenericElement> getEntryType() {
			return GenericElement.class;
		}
	
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<GenericElement> entry) {
			return new GenericGadget(outlineItem, entry, GROUP_COLLAPSED, GROUP_EXPANDED);
		}
	}
	
	/**
	 * Folder entries reuse GenericGadget, so folders and generic groups look and behave alike.
	 */
	private static class FolderElementGadgetCreator implements IGadgetCreator<FolderElement> {
		public Class<FolderElement> getEntryType() {
			return FolderElement.class;
		}
	
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<FolderElement> entry) {
			return new GenericGadget(outlineItem, entry, GROUP_COLLAPSED, GROUP_EXPANDED);
		}
	}
	
	
	private static class TimeElementGadgetCreator implements IGadgetCreator<TimeElement> {
		public Class<TimeElement> getEntryType() {
			return TimeElement.class;
		}
	
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<TimeElement> entry) {
			return new TimeGadget(outlineItem, entry, GROUP_COLLAPSED, GROUP_EXPANDED);
		}
	}
	
	/**
	 * Builds plan item rows; the site is kept for the gadgets it creates.
	 */
	private static class PlanItemGadgetCreator implements IGadgetCreator<PlanItem> {
		private final IWorkbenchPartSite fSite;

		public PlanItemGadgetCreator(IWorkbenchPartSite site) {
			super();
			fSite=site;
		}

		public Class<PlanItem> getEntryType() {
			return PlanItem.class;
		}
	
		/**
		 * The flag passed on is true when the entry is not at its primary location or has the
		 * unfiltered-children tag; the colour tags come from the entry's ColorizeTag list.
		 */
		public GTreeNode<IterationPlanItemNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<PlanItem> entry) {
			List<ColorizeTag> colorTags= entry.getTags(ColorizeTag.class);
			return new PlanItemGadget(outlineItem, entry, fSite, colorTags, !entry.hasTag(PrimaryLocationTag.INSTANCE) || entry.hasTag(UnfilteredChildrenTag.INSTANCE), getLocationMarker(entry));
		}

		/**
		 * Requires the entry's model to be a PlanViewModel whose transformer is a
		 * PlanModelTransformer; the marker is computed by that transformer.
		 */
		private LocationMarker getLocationMarker(IViewEntry<PlanItem> entry) {
			PlanModelTransformer modelTransformer= (PlanModelTransformer) ((PlanViewModel)entry.getModel()).getModelTransformer();
			return modelTransformer.calculateLocationMarker(entry);
		}
	}
	
	private static class OutOfOfficeItemGadgetCreator implements IGadgetCreator<OutOfOfficeItem> {
		public Class<OutOfOfficeItem> getEntryType() {
			return OutOfOfficeItem.class;
		}
	
		/**
		 * Only the entry's element is passed on, together with a null third argument.
		 */
		public GTreeNode<OutOfOfficeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<OutOfOfficeItem> entry) {
			return new OutOfOfficeGadget(outlineItem, entry.getElement(), null);
		}
	}
	
	private static class MessageElementGadgetCreator implements IGadgetCreator<MessageElement>{
	
		public Class<MessageElement> getEntryType() {
			return MessageElement.class;
		}
	
		/**
		 * Message entries become plan editor message rows.
		 */
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem,
				IViewEntry<MessageElement> entry) {
			return new PlanEditorMessageGadget(outlineItem, entry);
		}

	}
	
	private static class RowGadgetCreator implements IGadgetCreator<RowElement> {

		private final IWorkbenchPartSite fSite;

		public RowGadgetCreator(IWorkbenchPartSite site) {
			super();
			fSite=site;
		}
		
		public Class<RowElement> getEntryType() {
			return RowElement.class;
		}
	
		/**
		 * Rows are given the site along with the outline item and entry.
		 */
		public GTreeNode<RowGadget.RowContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<RowElement> entry) {
			return new RowGadget(outlineItem, entry, fSite);
		}
		
	}
	
	private static class ColumnCreator implements IGadgetCreator<ColumnElement> {

		public Class<ColumnElement> getEntryType() {
			return ColumnElement.class;
		}

		/**
		 * Column entries become ColumnGadget nodes built from the outline item and entry alone.
		 */
		public GTreeNode<GTreeNodeContent> createGadget(ContentOutlineItem outlineItem, IViewEntry<ColumnElement> entry) {
			return new ColumnGadget(outlineItem, entry);
		}
		
	}
	
}
