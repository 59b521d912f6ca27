/*
 * Supplies the drag handle for one grid row and acts as its native drag source. createDragData
 * picks what is dragged from the view model's selection. createDragAvatar builds one avatar out of
 * each dragged entry's own drag visuals. getNativeDragData passes native data off to an optional
 * provider. The start, completion and cancel notifications do nothing here.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

import java.util.List;

public class RowDragGadget extends GridGadget implements INativeDragSource {

	private final IViewEntry<? extends IMappable> fRowEntry;
	private final INativeDragDataProvider fNativeDragDataProvider;

	public RowDragGadget(IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, INativeDragDataProvider nativeDragDataProvider) {
		super(viewer);
		fRowEntry = rowEntry;
		fNativeDragDataProvider = nativeDragDataProvider;
	}

	@Override
	protected HTMLElement doCreate() {
		// The outer container holds one inner grip element, and both are styled only through their
		// class names.
		HTMLElement result = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dragContainer"));
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dragGrip"), result);
		return result;
	}

	/**
	 * Returns null for read-only rows. Dragging a row outside the current selection first replaces
	 * the selection with just that row, so that row is dragged alone. Dragging a selected row
	 * carries the whole selection, in its ordered form.
	 */
	public IDragData createDragData() {
		ViewEntryGadget viewEntryGadget = fViewer.getViewEntryGadget(fRowEntry);
		if (viewEntryGadget.isReadOnly()) {
			return null;
		}
		IViewModel viewModel = getViewModel();
		if (!viewModel.isSelected(fRowEntry)) {
			viewModel.clearSelection();
			viewModel.setSelected(fRowEntry, true);
		}
		return new ViewEntryDragData(viewModel.getOrderedSelectedEntries(), fViewer);
	}

	public void notifyDragStart(IDragData dragData) {
	}

	public void notifyDragCompleted(IDragData dragData, IDropResponse dropResponse) {
	}

	public void notifyDragCancelled(IDragData dragData) {
	}

	public JSMap<Object> getNativeDragData(IDragData dragData) {
		assert dragData instanceof ViewEntryDragData;
		// With no provider there is no native data, and null is returned.
		return fNativeDragDataProvider != null ? fNativeDragDataProvider.getNativeDragData(dragData) : null;
	}

	public AvatarGadget createDragAvatar(IDragData dragData, dijit.Position clickPosition) {
		assert dragData instanceof ViewEntryDragData;

		DragAvatarGadget avatarGadget = new DragAvatarGadget(fViewer);

		List<IViewEntry<?>> viewEntries = ((ViewEntryDragData) dragData).getViewEntries();
		// Entries with no gadget in the viewer, or whose gadget gives no drag visuals, are
		// skipped, so the avatar may hold fewer visuals than there are dragged entries.
		for (IViewEntry<?> viewEntry : viewEntries) {
			ViewEntryGadget entryGadget = fViewer.getViewEntryGadget((IViewEntry<? extends IMappable>) viewEntry);
			if (entryGadget != null) {
				HTMLElement dragVisuals = entryGadget.createDragVisuals();
				if (dragVisuals != null) {
					avatarGadget.addVisuals(dragVisuals);
				}
			}
		}

		return avatarGadget;
	}

	private static class DragAvatarGadget extends AvatarGadget {

		/**
		 * Visuals are read only when doCreate builds the avatar element, so visuals added after
		 * that do not show.
		 */
		JSArray<HTMLElement> fVisuals = new JSArray<HTMLElement>();

		public DragAvatarGadget(GridViewer viewer) {
			super(viewer);
		}

		public void addVisuals(HTMLElement dragVisuals) {
			fVisuals.push(dragVisuals);
		}

		@Override
		protected HTMLElement doCreate() {
			HTMLElement avatar = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("avatar"));
			for (HTMLElement visual : fVisuals.toArray()) {
				avatar.appendChild(visual);
			}
			return avatar;
		}

	}

}
