package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.dom.events.DragEventType;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.IDestroyable;

/**
 * Native drag and drop implementation
 */
public class NativeDragHelper extends DojoObject implements IDestroyable {

	/**
	 * ELEMENT_* events go to the helper's own listeners and then to the global listeners.
	 * DOCUMENT_* events come from the shared window handlers and go only to the global listeners.
	 */
	public enum NativeDragHelperEvents {
		ELEMENT_DRAG_START, ELEMENT_DRAG_ENTER, ELEMENT_DRAG_LEAVE, ELEMENT_DRAG_OVER, ELEMENT_DROP, ELEMENT_DRAG_END, DOCUMENT_DRAG_ENTER, DOCUMENT_DRAG_LEAVE, DOCUMENT_DRAG_OVER
	}

	/**
	 * One instance is shared by all helpers through fgDragObject for the length of a drag, so data
	 * set by the source at drag start can be read by drop targets.
	 */
	public static class DragObject extends DojoObject {
		private NativeDragHelper dragObject;
		private NativeDragHelper dropObject;
		@SuppressWarnings("unchecked")
		private final JSMap<Object> dragData = new JSMap();
		private boolean fDidDragStartInCurrentWindow;
		private DragEvent dragEvent;

		protected DragObject() {
		}

		/**
		 * Get the element that is performing the drag action
		 */
		public IDraggable getDragObject() {
			if (dragObject == null) {
				return null;
			}
			return dragObject.fDragElement;
		}

		/**
		 * Get the element that is the drop target of the drag action
		 */
		public IDropable getDropObject() {
			if (dropObject == null) {
				return null;
			}
			return dropObject.fDropElement;
		}

		/**
		 * Get data included with the drag operation.
		 */
		public Object getData(String id) {
			return dragData.get(id);
		}

		/**
		 * Set data to be provided by the drag operation.  Data will be included 
		 * and can be retrieved with the {@link #getData(String)} method.
		 */
		public void setData(String id, Object data) {
			dragData.put(id, data);

			// The map entry is stored first, so getData still works when the native dataTransfer
			// refuses the value or the call throws.
			try {
				dragEvent.dataTransfer.setData(id, data);
			} catch (Exception ex) {
				// ignore, the data stays available through getData
			}
		}

		/**
		 * Get the native drag event object
		 */
		public DragEvent getEvent() {
			return dragEvent;
		}

		/**
		 * Does the drag action originate in the current browser window.
		 * True if the drag action originated in the current window, or can
		 * originate in another window but contain references to objects of
		 * the current window.
		 * false if the drag action originated in another window
		 */
		public boolean didDragStartInCurrentWindow() {
			return fDidDragStartInCurrentWindow;

		}
	}

	protected final IDraggable fDragElement;
	protected final IDropable fDropElement;
	protected JSArray<ConnectHandle> fEventHandlers;
	/**
	 * Shared by every helper. It is cleared when a drag is cancelled, when it ends, or when the
	 * pointer leaves the document with no source helper set.
	 */
	protected static DragObject fgDragObject;
	private static final String ANCHOR = "a";
	private static ConnectHandle fgDragStartDocumentHandle;
	private static ConnectHandle fgDragOverDocumentHandle;
	private static ConnectHandle fgDragEnterDocumentHandle;
	private static ConnectHandle fgDragLeaveDocumentHandle;
	private static ConnectHandle fgDragEndDocumentHandle;
	private static int fgUseCount = 0;
	/**
	 * Set by the window dragstart handler and cleared by the window dragend handler. Drags coming
	 * from another window leave it false.
	 */
	private static boolean fgDragStartedInWindow = false;
	private boolean fisDestroyed;

	private static ListenerCollection<Void, DragObject> fgGlobalListeners = new ListenerCollection<Void, DragObject>();

	private ListenerCollection<Boolean, DragObject> fLocalListeners = new ListenerCollection<Boolean, DragObject>();

	private IEventHandler<DragEvent> onSelectStart;
	private IEventHandler<DragEvent> onNativeDragStart;
	private IEventHandler<DragEvent> onNativeDragEnter;
	private IEventHandler<DragEvent> onNativeDragOver;
	private IEventHandler<DragEvent> onDragStartDocument;
	private IEventHandler<DragEvent> onDragEndDocument;
	private IEventHandler<DragEvent> onDragEnterDocument;
	private IEventHandler<DragEvent> onDragLeaveDocument;
	private IEventHandler<DragEvent> onDragOverDocument;
	private IEventHandler<DragEvent> onNativeDragLeave;
	private IEventHandler<DragEvent> onNativeDrop;
	private IEventHandler<DragEvent> onNativeDragEnd;

	/**
	 * 
	 * @param dragOrDropObject
	 *            either an object implementing the {@link IDraggable} interface, the {@link IDropable}
	 *            interface, or both.
	 */
	public NativeDragHelper(Object dragOrDropObject) {
		fEventHandlers = new JSArray<ConnectHandle>();

		if (dragOrDropObject instanceof IDraggable) {
			fDragElement = (IDraggable) dragOrDropObject;
		} else {
			fDragElement = null;
		}

		if (dragOrDropObject instanceof IDropable) {
			fDropElement = (IDropable) dragOrDropObject;
		} else {
			fDropElement = null;
		}

		// Marks the helper as not yet counted, so setupGlobalEventHandlers increments fgUseCount
		// exactly once for it.
		fisDestroyed = true;
		setupGlobalEventHandlers();

		// A drop-only helper still passes this check, but setupDragEventHandlers does nothing
		// without a drag element.
		if (fDragElement == null || fDragElement.canDrag()) {
			setupDragEventHandlers();
		}

		setupDropEventHandlers();

	}

	protected void setupGlobalEventHandlers() {

		// Counts each live helper once. Example: two helpers give a count of 2, so destroying one
		// keeps the window handlers connected, and destroying the second brings the count to 0 and
		// disconnects them.
		if (fisDestroyed) {
			fgUseCount++;
		}

		fisDestroyed = false;

		// Window handlers are connected only once and bound to whichever helper connected them.
		// The drag-over handler is connected later, on drag start or document drag enter.
		if (fgDragStartDocumentHandle == null) {
			// Window level handlers, shared by all helpers
			fgDragStartDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_START, dojo.hitch(this, onDragStartDocument));
		}
		if (fgDragEnterDocumentHandle == null) {
			fgDragEnterDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_ENTER, dojo.hitch(this, onDragEnterDocument));
		}
		if (fgDragLeaveDocumentHandle == null) {
			fgDragLeaveDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_LEAVE, dojo.hitch(this, onDragLeaveDocument));
		}
		if (fgDragEndDocumentHandle == null) {
			fgDragEndDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_END, dojo.hitch(this, onDragEndDocument));
		}
	}

	protected void setupDragEventHandlers() {
		if (fDragElement != null) {
			HTMLElement dragHTMLElement = fDragElement.getDragHTMLElement();
			dojo.attr(dragHTMLElement, "draggable", "true");

			dojo.toggleClass(fDragElement.getDragHTMLElement(), "draggable", true);

			fEventHandlers.push(dojo.connect(dragHTMLElement, "onselectstart", dojo.hitch(this, onSelectStart)));

			fEventHandlers.push(dojo.connect(dragHTMLElement, DragEventType.DRAG_START, dojo.hitch(this, onNativeDragStart)));

			fEventHandlers.push(dojo.connect(dragHTMLElement, DragEventType.DRAG_END, dojo.hitch(this, onNativeDragEnd)));
		}
	}

	protected void setupDropEventHandlers() {
		if (fDropElement != null) {
			HTMLElement dropHTMLElement = fDropElement.getDropHTMLElement();
			fEventHandlers.push(dojo.connect(dropHTMLElement, DragEventType.DRAG_ENTER, dojo.hitch(this, onNativeDragEnter)));
			fEventHandlers.push(dojo.connect(dropHTMLElement, DragEventType.DRAG_OVER, dojo.hitch(this, onNativeDragOver)));
			fEventHandlers.push(dojo.connect(dropHTMLElement, DragEventType.DROP, dojo.hitch(this, onNativeDrop)));
			fEventHandlers.push(dojo.connect(dropHTMLElement, DragEventType.DRAG_LEAVE, dojo.hitch(this, onNativeDragLeave)));
		}
	}

	/**
	 * Register a global listener for drag events.  All registered listeners will be called
	 * whenever one of the enumerated drag and drop events occur in any drag object.
	 */
	public static ListenerCollection.IListenerHandle addGlobalListener(NativeDragHelperEvents type,
			ListenerCollection.IListener<Void, DragObject> listener) {
		return fgGlobalListeners.addListener(type.name(), listener);
	}

	/**
	 * Unregister a global listener for drag events.
	 */
	public static void removeGlobalListener(ListenerCollection.IListenerHandle handle) {
		fgGlobalListeners.removeListener(handle);
	}

	private static void callGlobalListener(NativeDragHelperEvents type, DragObject dragObject) {
		fgGlobalListeners.callListeners(type.name(), dragObject);
	}

	/**
	 * Register a listener for drag events of this helper's element.  Return false from the 
	 * ELEMENT_DRAG_START event to cancel the drag operation.
	 */
	public ListenerCollection.IListenerHandle addListener(NativeDragHelperEvents type, ListenerCollection.IListener<Boolean, DragObject> listener) {
		return fLocalListeners.addListener(type.name(), listener);
	}

	/**
	 * Unregister a listener for drag events.
	 */
	public void removeListener(ListenerCollection.IListenerHandle handle) {
		fLocalListeners.removeListener(handle);
	}

	/**
	 * Reuses the shared drag object when one exists. The window flag is refreshed on every call,
	 * and the stored event is replaced only by a non-null event.
	 */
	protected DragObject getDragObject(DragEvent event) {
		DragObject dragObject = fgDragObject;

		if (dragObject == null) {
			dragObject = new DragObject();
		}

		dragObject.fDidDragStartInCurrentWindow = fgDragStartedInWindow;

		if (event != null) {
			dragObject.dragEvent = event;
		}

		return dragObject;
	}

	/**
	 * Returns true when there are no listeners or all of them return null or true. A single false
	 * makes it false. Global listeners run afterwards either way, and their results are ignored.
	 */
	private boolean callListener(NativeDragHelperEvents type, DragObject dragObject) {
		boolean returnValue = true;
		Boolean[] results = fLocalListeners.callListeners(type.name(), dragObject);

		for (Boolean result : results) {
			if (result != null) {
				returnValue = returnValue && result;
			}
		}

		callGlobalListener(type, dragObject);

		return returnValue;
	}

	/**
	 * 
	 * @param disable
	 *            Pass true to disable all drag functionality or false to re-enable all of the
	 *            drag functionality.
	 */
    public void disableDragDrop(boolean disable) {
		// Requires a drag element, because getDragHTMLElement is called on it directly.
		dojo.attr(fDragElement.getDragHTMLElement(), "draggable", disable ? "false" : "true");

		dojo.toggleClass(fDragElement.getDragHTMLElement(), "draggable", !disable);

		if (disable) {
			// Re-enabling connects new handles rather than restoring these ones.
			for (ConnectHandle eventHandle : fEventHandlers.toArray()) {
				dojo.disconnect(eventHandle);
			}
		} else {
			setupDragEventHandlers();
			setupDropEventHandlers();
		}
	}

	/* Start Event handlers */

	/**
	 * Launch the On Select Start drag event.
	 * 
	 * @param event
	 *            The mouse event for on Select Start.
	 */
	protected boolean onSelectStart(Event event) {
		// On IE the drag is started explicitly from selectstart by calling dragDrop on the
		// element.
		if (dojo.isIE() && this.fDragElement != null) {
			dojo.stopEvent(event);
			this.fDragElement.getDragHTMLElement().dragDrop();
		}

		// return false so the text is not selected
		return false;
	}

	/**
	 * Launch the on Native Drag Start drag event.
	 * 
	 * @param event
	 *            Drag event for Native Drag Start.
	 */
	protected boolean onNativeDragStart(DragEvent event) {

		// Anchors are not handled as drag sources
		if (event.target.nodeName.toLowerCase() != NativeDragHelper.ANCHOR) {

			// The drag element can disable dragging
			if (this.fDragElement != null && this.fDragElement.canDrag()) {

				// Retrieve the drag object
				fgDragObject = getDragObject(event);
				fgDragObject.dragObject = this;

				// A false result from any ELEMENT_DRAG_START listener cancels the drag. The event
				// is stopped and the shared drag object is dropped.
				if (!callListener(NativeDragHelperEvents.ELEMENT_DRAG_START, fgDragObject)) {
					onDragStartDocument(event);

					// Shortcut for canceled drag operation
					dojo.stopEvent(event);
					fgDragObject = null;
					return true;
				}

			}
		}

		// This runs for anchors and refused drags too, so the window drag-over handler is
		// connected once any drag starts here.
		if (fgDragOverDocumentHandle == null) {
			fgDragOverDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_OVER, onDragOverDocument);
		}

		return false;
	}

	/**
	 * Launch the On Native Drag Enter drag event
	 * 
	 * @param event
	 *            Drag event for on Native Drag Enter
	 */
	protected boolean onNativeDragEnter(DragEvent event) {
		if (fDropElement != null) {
			fgDragObject = getDragObject(event);
			callListener(NativeDragHelperEvents.ELEMENT_DRAG_ENTER, fgDragObject);
		}

		return false;
	}

	/**
	 * Launch the On Native Drag Over drag event
	 * 
	 * @param event
	 *            Drag event for on Native Drag Over
	 */
	protected boolean onNativeDragOver(DragEvent event) {

		// Document drag-over listeners are notified before the element listeners are asked.
		onDragOverDocument(event);

		if (this.fDropElement != null) {
			fgDragObject = getDragObject(event);
			// Preventing the default on dragover is what lets the browser allow a drop. That
			// happens only when every listener accepts.
			if (callListener(NativeDragHelperEvents.ELEMENT_DRAG_OVER, fgDragObject)) {
				dojo.stopEvent(event);
				return true;
			}
		}

		return false;
	}

	/**
	 * Launch On Drag Start Document drag event.
	 * 
	 * @param event
	 *            Drag event for on Drag Start Document
	 */
	protected boolean onDragStartDocument(DragEvent event) {

		fgDragStartedInWindow = true;

		return false;
	}

	/**
	 * Launch On Drag End Document drag event.
	 * 
	 * @param event
	 *            Drag event for on Drag End Document
	 */
	protected boolean onDragEndDocument(DragEvent event) {

		fgDragStartedInWindow = false;

		return false;
	}

	/**
	 * On Drag Enter Document drag event.
	 * 
	 * @param event
	 *            Drag event for on Drag Enter Document
	 */
	protected boolean onDragEnterDocument(DragEvent event) {

		// Retrieve the drag object
		DragObject dragObject = getDragObject(event);
		NativeDragHelper.callGlobalListener(NativeDragHelperEvents.DOCUMENT_DRAG_ENTER, dragObject);

		if (fgDragOverDocumentHandle == null) {
			fgDragOverDocumentHandle = dojo.connect(BrowserEnvironment.window, DragEventType.DRAG_OVER, onDragOverDocument);
		}

		return false;
	}

	/**
	 * Launch On Drag Leave Document drag event.
	 * 
	 * @param event
	 *            Drag event for on Drag Leave Document
	 */
	protected boolean onDragLeaveDocument(DragEvent event) {

		// Retrieve the drag object
		DragObject dragObject = getDragObject(event);

		stopAutoScroll(event);

		callGlobalListener(NativeDragHelperEvents.DOCUMENT_DRAG_LEAVE, dragObject);

		// A drag object with no source helper came from outside this window and is discarded. One
		// started by a local element is kept.
		if (fgDragObject != null && fgDragObject.dragObject == null) {
			fgDragObject = null;
		}

		return false;
	}

	/**
	 * Launch On Drag Over Document drag event.
	 * 
	 * @param event
	 *            Drag event for on Drag Over Document
	 */
	protected boolean onDragOverDocument(DragEvent event) {
		NativeDragHelper.callGlobalListener(NativeDragHelperEvents.DOCUMENT_DRAG_OVER, fgDragObject);
		return false;
	}

	/**
	 * Stop the auto scroll after drag
	 * 
	 * @param event
	 *            The mouse event.
	 */
	protected void stopAutoScroll(MouseEvent event) {
		if (fgDragOverDocumentHandle != null) {
			// Disconnect the window drag over handler
			dojo.disconnect(fgDragOverDocumentHandle);
			fgDragOverDocumentHandle = null;
		}
	}

	/**
	 * Launch On Native Drag Leave drag event.
	 * 
	 * @param event
	 *            Drag event for on Native Drag Leave
	 */
	protected boolean onNativeDragLeave(DragEvent event) {
		if (this.fDropElement != null) {
			fgDragObject = getDragObject(event);
			// Leaving a target clears its drop reference before listeners run.
			fgDragObject.dropObject = null;
			callListener(NativeDragHelperEvents.ELEMENT_DRAG_LEAVE, fgDragObject);
		}

		return false;
	}

	/**
	 * Launch On Native Drop drag event.
	 * 
	 * @param event
	 *            Drag event for on Native Drop
	 */
	protected boolean onNativeDrop(DragEvent event) {
		// The finally block ends the drag whether the drop is accepted, refused, or this helper
		// has no drop element.
		try {
			if (this.fDropElement == null) {
				return false;
			}

			fgDragObject = getDragObject(event);
			if (!callListener(NativeDragHelperEvents.ELEMENT_DROP, fgDragObject)) {
				return false;
			}

			// The drop has been accepted, prevent the default native drop operation.
			dojo.stopEvent(event);
		} finally {
			this.onNativeDragEnd(event);
		}

		return true;
	}

	/**
	 * Launch On Native Drag End drag event.
	 * 
	 * @param event
	 *            Drag event for on Native Drag End
	 */
	protected boolean onNativeDragEnd(DragEvent event) {

		// The shared object is cleared before listeners run, so a later native dragend on the
		// source finds nothing and only stops the auto scroll.
		if (fgDragObject != null) {
			NativeDragHelper.DragObject dragObject = fgDragObject;
			fgDragObject = null;
			// ELEMENT_DRAG_END goes to the source helper's listeners, not this helper's. The
			// window flag is reset only when those listeners do not return false.
			if (dragObject.getDragObject() != null && dragObject.dragObject.callListener(NativeDragHelperEvents.ELEMENT_DRAG_END, dragObject)) {
				onDragEndDocument(event);
				return true;
			}
		}

		stopAutoScroll(event);

		return false;
	}

	/* End Event Handlers */

	@Override
	public void destroy() {
		// Repeated destroy calls decrement the count only once. Window handlers are disconnected
		// at zero, while this helper's element handlers are always disconnected.
		if (!fisDestroyed) {
			fgUseCount--;
		}

		fisDestroyed = true;

		if (fgUseCount <= 0) {
			if (fgDragStartDocumentHandle != null) {
				dojo.disconnect(fgDragStartDocumentHandle);
				fgDragStartDocumentHandle = null;
			}
			if (fgDragOverDocumentHandle != null) {
				dojo.disconnect(fgDragOverDocumentHandle);
				fgDragOverDocumentHandle = null;
			}
			if (fgDragEnterDocumentHandle != null) {
				dojo.disconnect(fgDragEnterDocumentHandle);
				fgDragEnterDocumentHandle = null;
			}
			if (fgDragLeaveDocumentHandle != null) {
				dojo.disconnect(fgDragLeaveDocumentHandle);
				fgDragLeaveDocumentHandle = null;
			}
			if (fgDragEndDocumentHandle != null) {
				dojo.disconnect(fgDragEndDocumentHandle);
				fgDragEndDocumentHandle = null;
			}
		}

		for (ConnectHandle eventHandle : fEventHandlers.toArray()) {
			dojo.disconnect(eventHandle);
		}
	}
}
