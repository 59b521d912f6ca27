package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewer;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewerDragAdapter;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewerDropAdapter;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.OwnerElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.widgets.PlanElementSelectionTransfer;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.AbstractTextEditor;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GShell;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.foundation.rcp.ui.dnd.URIReferenceTransfer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Tree viewer over the plan outline widget. It keeps an active in-place text editor across
 * refresh, resort, update and remove, and keeps column and row entries expanded.
 */
public class PlanItemOutlineViewer extends PlanViewer {

	// Flag to only receive selectionChange events from the viewer
	//	when it was fired by itself
	private boolean fIsFiringSelectionEvent = false;
	
	private final IWorkbenchPartSite fSite;

	public PlanItemOutlineViewer(PlanItemOutline control, IWorkbenchPartSite site) {
		super(new PlanEditorGadgetFactory(site), control);
		// Enables JFace's element-to-item hash table, which the repeated findItem calls in refresh
		// and editor adjustment go through.
		setUseHashlookup(true);
		fSite = site;
		// Must run after fSite is assigned, because the drop adapter is created with fSite.
		hookDragAndDrop();
	}
	
	@Override
	protected void inputChanged(Object input, Object oldInput) {
		super.inputChanged(input, oldInput);
		if (input instanceof ResolvedIterationPlan && getControl() instanceof PlanItemOutline) {
			((PlanItemOutline)getControl()).setInput((ResolvedIterationPlan)input);
		}
	}
	
	@Override
	public void refresh(Object element) {
		super.refresh(element);
		if (needsRelayout())
			getOutline().relayout();
	}

	@Override
	public void refresh(Object element, boolean updateLabels) {
		super.refresh(element, updateLabels);
		if (needsRelayout())
			getOutline().relayout();
	}
	
	private boolean needsRelayout() {
		Object input = getInput();
		if (!(input instanceof IterationPlanViewModel))
			return false;
		IPlanOutlineSettings settings= ((IterationPlanViewModel)input).getOutlineSettings();
		if (settings != null && settings.isUsable())
			return settings.isTaskboardViewmode();
		return false;
	}

	@Override
	public void resort(IViewEntry<?> entry) {
		// Saves typed text before resort rebuilds items, then reattaches the editor or ends the
		// session.
		storeEditor();
    	super.resort(entry);
    	adjustEditor();
	}	
		
	@Override
	protected void internalAdd(Widget widget, Object parentElementOrTreePath, Object[] childElements) {
		super.internalAdd(widget, parentElementOrTreePath, childElements);
		//TODO: this is a hack to always expand new columns in the plan
		for (Object childElement : childElements) {
			if (childElement instanceof IViewEntry<?>) {
				if (EntryUtils.isType((IViewEntry<?>)childElement, ColumnElement.class) || EntryUtils.isType((IViewEntry<?>)childElement, RowElement.class)) {
					expandToLevel(childElement, 1);
				}
			}
		}
	}
	
	@Override
	protected void internalRefresh(Object element, boolean updateLabels) {
		// store the editor value
		storeEditor();
		IViewEntry<?> entry = null;
		super.internalRefresh(element, updateLabels);
		// A null element means a full refresh, so the root's items are checked.
		Object input = element != null ? element : getRoot();
		if (input != null) {
			Widget item = findItem(input);
			if (item instanceof OutlineItem || item instanceof Outline) {
				OutlineItem[] items = item instanceof OutlineItem ? ((OutlineItem) item).getItems() : ((Outline) item).getItems();
				for (OutlineItem child : items) {
					// Assumes every child item holds an IViewEntry as its data; anything else
					// fails the cast.
					entry = (IViewEntry<?>) child.getData();
					if (EntryUtils.isType(entry, ColumnElement.class) || EntryUtils.isType(entry, RowElement.class)) {
						//TODO: this is a hack to always expand new columns or rows in the plan and owner elements
						expandToLevel(child.getData(), AbstractTreeViewer.ALL_LEVELS);
					}
				}
			}
		}
		// adjust the editor value
		adjustEditor();
	}
	
	@Override
	protected void createChildren(Widget widget) {
		super.createChildren(widget);
		// necessary to restore expansion
		IViewEntry<?> entry = null;
		for (Item child : getChildren(widget)) {
			if (child instanceof OutlineItem) {
				entry = (IViewEntry<?>) ((OutlineItem) child).getData();
				if (EntryUtils.isType(entry, ColumnElement.class) || EntryUtils.isType(entry, RowElement.class)) {
					//TODO: this is a hack to always expand new columns or rows in the plan
					expandToLevel(child.getData(), 1);
				}
			}
		}
	}
	
	@Override
	protected void setExpanded(Item item, boolean expand) {
		if (!(item instanceof OutlineItem)) {
			super.setExpanded(item, expand);
			return;
		}
		IViewEntry<?> entry = (IViewEntry<?>) ((OutlineItem)item).getData();
		// column and row entries are never collapsed
		if (!(EntryUtils.isType(entry, ColumnElement.class) || EntryUtils.isType(entry, RowElement.class)) || expand) {
			super.setExpanded(item, expand);
		}
	}

	/**
	 * Save the changes in the TextGadget
	 */
	private void storeEditor() {
		PlanItemOutline planOutline = getPlanOutline();
		AbstractTextEditor editor = planOutline.getCurrentTextEditor();
		if (editor != null && editor.isActive()) {
			editor.storeData();
		}
	}	

	/**
	 * If the AbstractTextEditor is still active, 
	 * then update the Text with the content
	 * from the AbstractTextEditor if there is an EntryItem 
	 * otherwise stop editing session.
	 */
	private void adjustEditor() {
		PlanItemOutline planOutline = getPlanOutline();
		AbstractTextEditor editor = planOutline.getCurrentTextEditor();
		if (editor != null && editor.isActive()) {
			IViewEntry<?> entry = editor.getEntry();
			// No item means the entry is no longer shown, so the session stops. An item of another
			// type cancels it instead.
			Widget widget = findItem(entry);
			if (widget != null) {
				if (widget instanceof PlanItemOutlineItem)
					planOutline.adjustTextEditor((PlanItemOutlineItem)widget);
				else
					planOutline.cancelEditSession();
			} else {
				planOutline.stopEditSession();
			}
		}

		@SuppressWarnings("unchecked")
    ITreeContentProvider cp = (ITreeContentProvider) getContentProvider();
		if (null != cp) {
			// Repaints the whole control when the input yields no top-level elements.
			if (cp.getElements(this.getInput()).length == 0)
				getControl().redraw();
		}
	}
	
	@Override
	protected void internalRemove(Object parent, Object[] elements) {
	  // Stops the editor while its item still exists, before super removes it. The same order
	  // applies to the overload below.
	  stopEditSession(elements);
	  super.internalRemove(parent, elements);
	}
	
	@Override
	protected void internalRemove(final Object[] elementsOrPaths) {
		stopEditSession(elementsOrPaths);
		super.internalRemove(elementsOrPaths);
	}

	private PlanItemOutline getPlanOutline() {
		return (PlanItemOutline)getOutline();
	}

	protected Item newItem(Widget parent, int style, int index) {
		PlanItemOutlineItem result;
		if (parent instanceof Outline) {
			result = new PlanItemOutlineItem((PlanItemOutline) parent, style, index);
		} else { 
			OutlineItem parentItem = (OutlineItem) parent;
			result = new PlanItemOutlineItem(parentItem, style, index);
			// Only the first child added to an already laid-out parent triggers a redraw of that
			// parent.
			if (parentItem.isLayouted() && parentItem.getItemCount() == 1) {
				parentItem.getOutline().redraw(parentItem, false);
			}
		}
		return result;
	}

	/**
	 * After an object moves into a new container, all contained
	 * object needs to be rebuilt. however for widget this is done for 'move', while
	 * editors add a double click listener. we need to transfer this to the new
	 * object.
	 * This is a hack, we somehow should keep the editor alive...
	 */
	@Override
	protected void internalUpdate(Widget widget, Object element, String[] properties) {
		if (widget instanceof PlanItemOutlineItem) {
			// Edit mode has to be read before super.internalUpdate, because the update can replace
			// the item's content gadget. Afterwards ownership moves to the new gadget, so the
			// session continues.
			boolean inEditMode = false;
			PlanItemOutline planOutline = getPlanOutline();
			PlanItemOutlineItem outlineItem = (PlanItemOutlineItem)widget; 
			AbstractTextEditor editor = planOutline.getCurrentTextEditor();
				if (editor != null && editor.isActive()) {
					GShell content = outlineItem.getContent();
					inEditMode = content instanceof PlanItemGadget && editor.isOwner((PlanItemGadget)content);
				}
			super.internalUpdate(widget, element, properties);
			GShell newContent = outlineItem.getContent();
			if (inEditMode && newContent instanceof PlanItemGadget) {
					editor.transferOwnership((PlanItemGadget)newContent);
			}
		} else {
			super.internalUpdate(widget, element, properties);
		}
	}

	@Override
	public boolean isExpandable(Object elementOrTreePath) {
		//TODO: this is a hack to always support to expand Columns and Rows
		if (elementOrTreePath instanceof IViewEntry<?>) {
			Object element = ((IViewEntry<?>)elementOrTreePath).getElement();
			if (element instanceof RowElement || element instanceof ColumnElement) { 
				return true;
			}
		}
	        if (!super.isExpandable(elementOrTreePath))
	        	return false;
	    //TODO: this is a hack to determine if an element can be expanded or not. change if necessary
		Object[] filteredChildren = getFilteredChildren(elementOrTreePath);
        if (filteredChildren.length > 0) {
            return true;
        }
		return false;
	}
	
	private void hookDragAndDrop() {
		// Drags offer move and link. LocalSelectionTransfer carries the selection within the
		// process, and URIReferenceTransfer carries the converted external objects.
		DragSource dragSource = new DragSource(getOutline(), DND.DROP_MOVE |  DND.DROP_LINK);
		dragSource.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer(), URIReferenceTransfer.getInstance() });
		dragSource.addDragListener(new PlanViewerDragAdapter(this) {
			protected Object convertToExternal(Object in) {
				// Progress plan items and any other element have no external form and map to null.
				if (in instanceof PlanItem && ! ((PlanItem)in).isProgressPlanItem()) {
					return ((PlanItem)in).getWorkItemHandle();
				} else if (in instanceof OwnerElement) {
					return ((OwnerElement)in).getOwner();
				} else {
					return null;
				}
			}
		});

		DropTarget dropTarget = new DropTarget(getOutline(), DND.DROP_MOVE |  DND.DROP_LINK);
		dropTarget.setTransfer(new Transfer[] { PlanElementSelectionTransfer.getTransfer(), LocalSelectionTransfer.getTransfer() });
		dropTarget.addDropListener(new PlanViewerDropAdapter(this, fSite));
	}

	@Override
	protected void fireSelectionChanged(SelectionChangedEvent event) {
		try {
			// While listeners run, setSelection calls are ignored, so a listener echoing the
			// selection back cannot re-enter. The finally block clears the flag even if a listener
			// throws.
			this.fIsFiringSelectionEvent = true;
			super.fireSelectionChanged(event);
		} finally {
			this.fIsFiringSelectionEvent = false;
		}
	}
	
	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		if (! this.fIsFiringSelectionEvent)
			super.setSelection(selection, reveal);
	}
	
	/**
	 * Tries to start an edit session on the
	 * given entry. If this succeeds, an AbstractTextEditor will be active
	 * on this entry and {@link #setTextEditorFullSelection()} can be
	 * called to select all text.
	 */
	public boolean startEditSession(IViewEntry<? extends PlanElement> element) {
		// The selection may be ignored while a selection event is firing, or may not land on the
		// element; the check below catches both cases.
		setSelection(new StructuredSelection(element), true);
		
		// check if setSelection selected the correct element
		OutlineItem item = getOutline().getLastSelectedItem();
		// Uses the viewer's equals, which honours an element comparer if one is set.
		if (!equals(element, item.getData()))
			return false;
		GShell gShell = item.getContent();
		if (!(gShell instanceof PlanItemGadget))
			return false;
		// Only entries shown by a PlanItemGadget can be edited; the session edits its summary.
		getOutline().startEditSession(((PlanItemGadget)gShell).getSummary());
		return true;
	}
	
	public void setTextEditorFullSelection() {
		getOutline().setTextEditorFullSelection();
	}
	
	/**
	 * Stops an active edit session. Does nothing if there is
	 * is no active AbstractTextEditor.
	 */
	public void stopEditSession() {
		PlanItemOutline planOutline= getPlanOutline();
		AbstractTextEditor editor= planOutline.getCurrentTextEditor();
		if (editor != null && editor.isActive()) {
			planOutline.stopEditSession();
		}
	}
	
	private void stopEditSession(Object[] elementsOrPaths) {
		PlanItemOutline planOutline= getPlanOutline();
		AbstractTextEditor editor= planOutline.getCurrentTextEditor();
		if (editor != null && editor.isActive()) {
			IViewEntry<?> entry= editor.getEntry();
			if (contains(elementsOrPaths, entry)) {
				planOutline.stopEditSession();
			}
		}
	}
	
	private boolean contains(Object[] elementsOrPaths, IViewEntry<?> entry) {
	  for (Object object : elementsOrPaths) {
      // Identity comparison: an equal but distinct entry, or a tree path, does not match, and the
      // session keeps running.
      if (object == entry)
        return true;
    }
	  return false;
	}
	  
	/**
	 * Cuts the text in the currently active text editor.
	 */
	public void cutText() {
		StyledText textWidget= getTextWidget();
		if (textWidget == null)
			return;
		textWidget.cut();
	}

	/**
	 * Copies the text in the currently active text editor.
	 */
	public void copyText() {
		StyledText textWidget= getTextWidget();
		if (textWidget == null)
			return;
		textWidget.copy();
	}
		
	/**
	 * Pastes the text in the currently active text editor.
	 */
	public void pasteText() {
		StyledText textWidget= getTextWidget();
		if (textWidget == null)
			return;
		textWidget.paste();
	}

	/**
	 * Returns the currently active StyledText or null.
	 */
	private StyledText getTextWidget() {
		AbstractTextEditor editor= getOutline().getCurrentTextEditor();
		if (editor == null || !editor.isActive())
			return null;
		StyledText textWidget= editor.getControl();
		// A disposed widget counts as no active editor, so cut, copy and paste do nothing.
		if (textWidget == null || textWidget.isDisposed())
			return null;
		return textWidget;
	}

}
