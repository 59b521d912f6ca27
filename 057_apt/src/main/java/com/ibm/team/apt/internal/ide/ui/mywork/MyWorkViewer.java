/*
 * Shows plan entries as outline items on a My Work canvas, and adds selection handling and drag
 * and drop. When a selection mediator is present, setSelection goes through it; the package-level
 * internalSetSelection applies selections to the viewer directly. A flag set while selection
 * events are being fired makes internalSetSelection ignore selection calls made by listeners
 * during that time. Dragging exports either the local selection or work item references. Drops
 * accept only the local selection, with before/after feedback for plan items.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.GadgetFactory;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewer;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewerDragAdapter;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewerDropAdapter;
import com.ibm.team.apt.internal.ide.ui.testing.ITimelineViewerTestAccess;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Viewer for My Work Canvas.
 *
 */
public class MyWorkViewer extends PlanViewer {

	private final IWorkbenchPartSite fSite;
	/**
	 * True only while fireSelectionChanged runs; the finally block resets it even if a listener
	 * throws.
	 */
	private boolean fIsFiringSelectionEvent;
	/**
	 * May be null, in which case setSelection applies the selection to this viewer directly.
	 */
	private final ISelectionMediator fSelectionMediator;

	public MyWorkViewer(GadgetFactory gadgetFactory, MyWorkCanvas canvas, ISelectionMediator selectionMediator,
			IWorkbenchPartSite site) {
		super(gadgetFactory, canvas);
		fSelectionMediator = selectionMediator;
		fSite = site;
		// Hash lookup lets findItem locate an element's widget directly instead of searching the
		// tree.
		setUseHashlookup(true);
		hookDragAndDrop();
	}

	@Override
	public MyWorkCanvas getOutline() {
		return (MyWorkCanvas) super.getOutline();
	}

	/**
	 * Does nothing when the entry has no widget, or its widget is not an outline item.
	 */
	public void setTopItem(IViewEntry<?> first) {
		Widget findItem = findItem(first);
		if (findItem instanceof OutlineItem) {
			getOutline().setTopItem((OutlineItem) findItem);
		}
	}

	public void dispose() {
		// nothing to dispose
	}

	protected Item newItem(Widget parent, int style, int index) {
		Item result;
		if (parent instanceof Outline) {
			// Top-level items are created on the canvas, nested items under their parent item; any
			// other parent type fails the cast.
			result = new MyWorkOutlineItem((MyWorkCanvas) parent, style, index);
		} else {
			result = new MyWorkOutlineItem((MyWorkOutlineItem) parent, style, index);
		}
		return result;
	}

	@Override
	protected void fireSelectionChanged(SelectionChangedEvent event) {
		try {
			fIsFiringSelectionEvent = true;
			super.fireSelectionChanged(event);
		} finally {
			fIsFiringSelectionEvent = false;
		}
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		if (fSelectionMediator != null) {
			fSelectionMediator.setSelection(selection, reveal);
		} else {
			internalSetSelection(selection, reveal);
		}
	}

	void internalSetSelection(ISelection selection, boolean reveal) {
		// Ignoring calls while events are being fired stops a listener from setting the selection
		// again during notification.
		if (!fIsFiringSelectionEvent) {
			boolean ignoreSelection = false;
			if (selection instanceof IStructuredSelection) {
				// An empty structured selection is always applied, so it can clear the selection.
				// A non-empty one is dropped unless at least one element can be expanded to a
				// widget: two unknown elements are dropped, but if one of them is found, the whole
				// selection is applied.
				ignoreSelection = !selection.isEmpty();
				for (Object element : ((IStructuredSelection) selection).toArray()) {
					if (internalExpand(element, false) != null) {
						ignoreSelection = false;
						break;
					}
				}
			}
			if (!ignoreSelection) {
				super.setSelection(selection, reveal);
			}
		}
	}

	private void hookDragAndDrop() {
		// Items can be dragged for move or link. The local selection serves drags inside the
		// workbench, and URI references serve other targets.
		DragSource dragSource = new DragSource(getOutline(), DND.DROP_MOVE | DND.DROP_LINK);
		dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer(), URIReferenceTransfer.getInstance() });
		dragSource.addDragListener(new PlanViewerDragAdapter(this) {
			@Override
			protected Object convertToExternal(Object in) {
				// Only plan items are exported, as their work item handle; any other element is
				// converted to null.
				return in instanceof PlanItem ? ((PlanItem) in).getWorkItemHandle() : null;
			}
		});

		DropTarget dropTarget = new DropTarget(getOutline(), DND.DROP_MOVE | DND.DROP_LINK);
		// Drops accept only the local selection, so only elements dragged from a viewer in this
		// workbench can land here.
		dropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
		dropTarget.addDropListener(new PlanViewerDropAdapter(this, fSite) {
			@Override
			protected int computeLocation(DropTargetEvent event) {
				// Stays FEEDBACK_NONE when the drop is not over an item, or over an item that has
				// no content.
				int result = DND.FEEDBACK_NONE;
				if (event.item instanceof OutlineItem) {
					if (((OutlineItem) event.item).getContent() != null) {
						Outline outline = MyWorkViewer.this.getOutline();
						// Display coordinates are converted to control coordinates and then to
						// pane coordinates, so they compare with the content bounds.
						int eventY = outline.getTransformation().toPane(outline.toControl(event.x, event.y)).y;
						OutlineItem item = (OutlineItem) event.item;
						Rectangle itemBounds = item.getContent().getBounds();
						if (item.getElement() instanceof PlanItem) {
							// Splits a plan item at half its height: with y=100 and height=20,
							// eventY 105 (below 110) inserts before and eventY 115 inserts after.
							result = eventY < itemBounds.y + itemBounds.height / 2 ? DND.FEEDBACK_INSERT_BEFORE
									: DND.FEEDBACK_INSERT_AFTER;
						} else {
							result = super.computeLocation(event);
						}
					}
				}
				return result;
			}

		});
	}

	//------------------------------------------------------------------------------------
	//
	// Test Access
	//
	//------------------------------------------------------------------------------------

	public ITimelineViewerTestAccess testAccess() {
		return fTestAccess;
	}

	/**
	 * Lets tests look up the outline item that shows a given element.
	 */
	private final ITimelineViewerTestAccess fTestAccess = new ITimelineViewerTestAccess() {
		public OutlineItem findItem(Object element) {
			return (OutlineItem) MyWorkViewer.this.findItem(element);
		}
	};

}
