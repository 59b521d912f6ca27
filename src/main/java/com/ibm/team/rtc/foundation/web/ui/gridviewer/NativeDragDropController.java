/*
 * Adds HTML5 native drag and drop to the grid viewer's DragDropController, alongside the inherited
 * mouse-driven drag. Browser drag events on the viewer node go to one of two state objects:
 * fDragDropState, a NativeDragState created on dragstart when the dragged gadget is an
 * INativeDragSource, or else fDropState, a DropState that handles data dragged in from elsewhere.
 * Both extend NativeDragDropState, which finds the drop target, asks it canDrop, and maps the
 * answer to the browser's dropEffect and the controller's visual feedback. A dragend, or a drop,
 * ends both states and nulls them.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.DataTransfer;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.dom.events.DragEventType;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DefaultDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragSource;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragable;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragSource;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.MoveEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;

/*
 * This implements an extension to DragDropController that implements HTML5 native
 * drag and drop.
 */
@SuppressWarnings("restriction")
class NativeDragDropController extends DragDropController implements IDragDropController {

	/**
	 * Compared with the lower-cased nodeName of the dragstart target, so dragging an anchor is
	 * left to the browser.
	 */
	private static final String ANCHOR = "a"; //$NON-NLS-1$
	/**
	 * CSS class put on the drag avatar for every browser but Safari, which gets the on-screen
	 * class instead.
	 */
	private static final String POSITION_OFFSCREEN = "com-ibm-team-rtc-nativeDragDropController-offscreen"; //$NON-NLS-1$
	private static final String POSITION_ONSCREEN = "com-ibm-team-rtc-nativeDragDropController-onscreen"; //$NON-NLS-1$
	/**
	 * State for drags this viewer did not start; used by the handlers whenever fDragDropState is
	 * null, and replaced with a fresh DropState on each dragenter.
	 */
	private DragDropState fDropState;
	/**
	 * Set by onMouseDown in IE when a native drag source is pressed; the next suppressed
	 * selectstart starts the drag from this node.
	 */
	private Node fIEDragDomNode = null;
	/**
	 * False until a native drag has started and been recognized, then set to true until the
	 * drag has ended.
	 */
	private boolean fIsPerformingNativeDrag = false;

	public NativeDragDropController(GridViewer gridViewer) {
		super(gridViewer);
		// Ready before any dragenter, so a dragover that arrives first still finds a state.
		fDropState = new DropState(this);
	}

	public void initialize() {
		super.initialize();
	}

	protected void setupEventHandlers() {
		// Shared between native and javascript drag and drop.
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, MouseEventType.MOUSE_DOWN,
				(IEventHandler) Functions.getFunction(this, "onMouseDown"))); //$NON-NLS-1$
		// Suppress selection start events on the viewer.
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, "onselectstart", (IEventHandler) Functions.getFunction(this, "stopDragEvent")));//$NON-NLS-1$//$NON-NLS-2$
		// Each handle joins fEventHandlers with the shared mouse handlers.
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, "ontouchstart", (IEventHandler) Functions.getFunction(this, "onTouchStart")));//$NON-NLS-1$//$NON-NLS-2$
		/*
		 * Special behavior for native drag and drop.
		 */
		JSArrays.push(fEventHandlers, dojo.connect(dojo.body(), "onselectstart", (IEventHandler) Functions.getFunction(this, "stopDragEvent")));//$NON-NLS-1$//$NON-NLS-2$
		// The drag handlers all listen on the viewer node, so drags starting in it and drags
		// entering it from outside use the same entry points.
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DRAG_START, (IEventHandler) Functions.getFunction(this, "onNativeDragStart")));//$NON-NLS-1$
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DRAG_ENTER, (IEventHandler) Functions.getFunction(this, "onNativeDragEnter")));//$NON-NLS-1$
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DRAG_OVER, (IEventHandler) Functions.getFunction(this, "onNativeDragOver")));//$NON-NLS-1$
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DROP, (IEventHandler) Functions.getFunction(this, "onNativeDrop")));//$NON-NLS-1$
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DRAG_END, (IEventHandler) Functions.getFunction(this, "onNativeDragEnd")));//$NON-NLS-1$
		JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, DragEventType.DRAG_LEAVE, (IEventHandler) Functions.getFunction(this, "onNativeDragLeave")));//$NON-NLS-1$

	}

	@Override
	protected void stopDragEvent(Event event) {
		// In IE, instead of only stopping the selection, the stored node's dragDrop() starts a
		// native drag; clearing it makes this happen once per mouse down.
		if (fIEDragDomNode != null) {
			dojo.stopEvent(event);
			fIEDragDomNode.dragDrop();
			fIEDragDomNode = null;
		} else {
			super.stopDragEvent(event);
		}
	}

	/**
	 * Add extensions to the gadget that add the gadget as a drag source if it is an IDragable.
	 */
	public void registerGadget(GridGadget gridObject) {
		if (gridObject instanceof IDragable) {
			// Without this attribute the browser does not fire dragstart for the gadget, so native
			// dragging never begins.
			dojo.attr(gridObject.getGadgetNode(), "draggable", "true"); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	public boolean isPerformingNativeDrag() {
		return fIsPerformingNativeDrag;
	}

	/**
	 * We override this here, but we only execute the super class version if the
	 * drag source represents a legacy source, not a native source.
	 * 
	 * @param event
	 *            The mouse event.
	 */
	protected void onMouseDown(MouseEvent event) {
		// Non-native draggables keep the legacy script drag through super; native ones are left to
		// the browser's dragstart.
		IDragable dragable = fGridViewer.getAspect((HTMLElement) event.target, IDragable.class);
		if (dragable != null && !(dragable instanceof INativeDragSource)) {
			super.onMouseDown(event);
		} else if (dragable != null && (dojo.isIE() && (dragable instanceof IDragSource)) ) {
			fIEDragDomNode = event.target;
		}
	}

	protected void onNativeDragStart(DragEvent event) {
		// Set even for anchors and non-draggable targets; only onNativeDragEnd clears it.
		fIsPerformingNativeDrag = true;
		if (event.target.nodeName.toLowerCase() != ANCHOR) {
			IDragable dragable = fGridViewer.getAspect((HTMLElement) event.target, IDragable.class);
			if (dragable != null) {
				// Check to see if we have a drag native source.
				if (dragable instanceof INativeDragSource) {
					IDragSource dragSource = (IDragSource) dragable;
					IDragData dragData = dragSource.createDragData();
					if (dragData != null) {
						// Only a native source that returns drag data gets a NativeDragState; its
						// constructor sets up the avatar and the transfer data.
						fDragDropState = new NativeDragState(this, event, dragSource, dragData);
					}
				}
				// If we didn't get a drag source to respond to, we cancel the event so that the
				// browser doesn't try to do anything with it.
				if (fDragDropState == null) {
					// Reached for a draggable gadget that yielded no state, such as a non-native
					// source or null drag data.
					dojo.stopEvent(event);
					return;
				}
			}
		}
	}

	protected void onNativeDragEnter(DragEvent event) {
		// Cancelling dragenter, like dragover below, is what lets the browser treat the viewer as
		// a place to drop.
		dojo.stopEvent(event);
		// Discards any previous drop state's remembered target and feedback on each entry.
		fDropState = new DropState(this);
	}

	protected void onNativeDragOver(DragEvent event) {
		// Auto-scroll while dragging runs only for Firefox 10 and later or Chrome.
		if (dojo.isFF >= 10 || dojo.isChrome()) {
			MoveEvent moveEvent = MoveEvent.fromDragEvent(event);
			autoScroll(moveEvent);
		}
		dojo.stopEvent(event);
		if (fDragDropState != null) {
			// The state returns itself from onDragOver; the base class would return null and end
			// the state.
			fDragDropState = ((NativeDragDropState) fDragDropState).onDragOver(event);
		} else {
			fDropState = ((NativeDragDropState) fDropState).onDragOver(event);
		}
	}

	protected void onNativeDragLeave(DragEvent event) {
		dojo.stopEvent(event);
		if (fDragDropState != null) {
			// Dragleave goes through the same onDragOver path, so the target and feedback are
			// worked out again for the leave event.
			fDragDropState = ((NativeDragDropState) fDragDropState).onDragOver(event);
		} else {
			fDropState = ((NativeDragDropState) fDropState).onDragOver(event);
		}
	}

	protected void onNativeDrop(DragEvent event) {
		dojo.stopEvent(event);
		try {
			// A drag started here drops with its source's drag data; otherwise the drop reads the
			// native transfer data.
			if (fDragDropState != null) {
				((NativeDragDropState) fDragDropState).onDrop(event);
			} else {
				((NativeDragDropState) fDropState).onDrop(event);
			}
		} finally {
			// Runs even if the drop throws, so the avatar, feedback and both states are always
			// cleared after a drop.
			onNativeDragEnd(event);
		}
	}

	protected void onNativeDragEnd(DragEvent event) {
		// Both states are ended and nulled, so later drag events see no state until dragenter or
		// dragstart makes one again.
		this.fIsPerformingNativeDrag = false;
		if (fDragDropState != null) {
			((NativeDragDropState) fDragDropState).onDragEnd(event);
			fDragDropState = null;
		}
		if (fDropState != null) {
			((NativeDragDropState) fDropState).onDragEnd(event);
			fDropState = null;
		}
	}

	@SuppressWarnings("unchecked")
	protected static abstract class NativeDragDropState extends DragDropState {

		/**
		 * Gadget last found under the drag, passed back to findGadget on the next lookup.
		 */
		protected GridGadget fLastGadget = null;
		protected IDropTarget fLastTarget = null;
		/**
		 * Target, operation, feedback and effect last applied; they start at null or 0, so the
		 * first call that has a target always updates.
		 */
		protected int fLastOperation = 0;
		protected int fLastFeedback = 0;
		protected DataTransfer.Effect fLastEffect = null;

		public NativeDragDropState(DragDropController dragDropController) {
			super(dragDropController);
		}

		public DragDropState onDragOver(DragEvent event) {
			return null;
		}

		public void onDrop(DragEvent event) {
			return;
		}

		public void onDragEnd(DragEvent event) {
			fLastGadget = null;
			// Null target and response clear any feedback still shown.
			setDropFeedback(event, null, null);
		}

		protected IDropTarget findDropTarget(DragEvent event) {
			event.getClass();
			event.getClass();
			// Looks up the gadget, then walks up to the nearest parent that is an IDropTarget;
			// null when no gadget is found.
			fLastGadget = fController.fGridViewer.findGadget(0, 0, fLastGadget);
			return (fLastGadget != null ? (IDropTarget) fController.fGridViewer.getParentGadgetOfType(fLastGadget,
					IDropTarget.class) : null);
		}

		protected void setDropFeedback(DragEvent event, IDropTarget target, IDropResponse response) {
			if (response == null) {
				// A missing response becomes operation 0 and feedback 0, which maps to the none
				// effect.
				response = new DefaultDropResponse(0, 0, null);
			}
			if (fLastEffect != null) {
				// The browser expects dropEffect on every dragover, so the last effect is set
				// again even when nothing has changed.
				event.dataTransfer.dropEffect = fLastEffect;
			}

			/*
			 * If any of the target, operation, or feedback has changed, do the update.
			 */
			if (fLastTarget == target && response.getOperation() == fLastOperation && response.getFeedback() == fLastFeedback) {
				// Do nothing, feedback already set.
			} else {
				if (response != null) {
					// Example: operation 1 gives move, 2 link, 3 copy; 0 or any other value gives
					// none.
					switch (response.getOperation()) {
					case 1:
						event.dataTransfer.dropEffect = DataTransfer.Effect.move;
						break;
					case 2:
						event.dataTransfer.dropEffect = DataTransfer.Effect.link;
						break;
					case 3:
						event.dataTransfer.dropEffect = DataTransfer.Effect.copy;
						break;
					default:
						event.dataTransfer.dropEffect = DataTransfer.Effect.none;
						break;
					}
				}
				boolean setFeedBack = false;
				if (target != null) {
					fController.setFeedback(target, response);
					setFeedBack = true;
				}
				// Feedback is removed only when moving from a target to none; moving between
				// targets just sets feedback on the new one.
				if (!setFeedBack && fLastTarget != null) {
					fController.removeFeedback();
				}
				fLastTarget = target;
				if (response != null) {
					fLastOperation = response.getOperation();
					fLastFeedback = response.getFeedback();
				}
				// Remembered so later unchanged calls can set the same effect again at the top.
				fLastEffect = event.dataTransfer.dropEffect;
			}
		}
	}

	static class NativeDragState extends NativeDragDropState {
		private final IDragSource fDragSource;
		private final IDragData fDragData;
		private AvatarGadget fAvatarGadget;

		/**
		 * Initialize the drag start for a state.
		 * 
		 * @param event
		 */
		public NativeDragState(NativeDragDropController controller, DragEvent event, IDragSource dragSource,
				IDragData dragData) {
			super(controller);
			fDragSource = dragSource;
			fDragData = dragData;
			// The source node's position is negated into pos, which createDragAvatar receives.
			dojo.Coordinates crds = dojo.position(((GridGadget) dragSource).fGadgetNode);
			event.getClass();
			event.getClass();
			dijit.Position pos = new dijit.Position(0 - crds.x, 0 - crds.y);
			fAvatarGadget = dragSource.createDragAvatar(dragData, pos);
			dijit.Position offset = fAvatarGadget.getOffset();
			// The avatar's offset is negated and used as the drag image hotspot.
			offset = new dijit.Position(-offset.x, -offset.y);
			final HTMLElement dragElement = fAvatarGadget.createGadget();

			/*
			 * The avatar is placed on screen for Safari and off screen for other browsers.
			 */
			dojo.addClass(dragElement, dojo.isSafari() ? POSITION_ONSCREEN : POSITION_OFFSCREEN);
			// The avatar goes into the viewer's DOM so the browser can render it as the drag
			// image.
			dojo.place(dragElement, controller.fGridViewer.domNode);

			event.dataTransfer.effectAllowed = DataTransfer.Effect.all;
			// IE gets no drag image from setDragImage.
			if (!dojo.isIE()) {
				event.dataTransfer.setDragImage(dragElement, offset.x, offset.y);
			}
			// With a zero delay the avatar is removed only after this dragstart handler has
			// returned.
			BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
				public void run() {
					if (dragElement.parentNode != null) {
						dragElement.parentNode.removeChild(dragElement);
					}
				}
			}, 0);

			if (dragSource instanceof INativeDragSource) {
				final INativeDragSource nativeDragSource = (INativeDragSource) dragSource;
				JSMap<Object> dataMap = nativeDragSource.getNativeDragData(dragData);
				if (dataMap != null) {
					String[] keys = dataMap.keys();
					for (String key : keys) {
						Object data = dataMap.get(key);
						event.dataTransfer.setData(key, data);
					}
				}
				else {
					// With no data map the transfer still carries one empty text entry.
					event.dataTransfer.setData("text/plain", "");
				}
				notifyDragStart(dragData, nativeDragSource);
			}
		}

		private void notifyDragStart(final IDragData dragData, final INativeDragSource nativeDragSource) {
			// IE before 10 is notified at once; other browsers are notified after dragstart
			// returns.
			if (dojo.isIE < 10) {
				nativeDragSource.notifyDragStart(dragData);
			} else {
				BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
					@Override
					public void run() {
						nativeDragSource.notifyDragStart(dragData);
					}
				}, 0);
			}
		}

		public DragDropState onDragOver(DragEvent event) {
			IDropTarget target = findDropTarget(event);
			IDropResponse response = null;
			if (target != null) {
				// canDrop receives the source's own drag data and the pointer from the drag event.
				response = target.canDrop(new DropEvent(fDragData, MoveEvent.fromDragEvent(event)));
			}
			setDropFeedback(event, target, response);
			return this;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public void onDrop(DragEvent event) {
			IDropResponse response = null;
			try {
				if (event != null) {
					IDropTarget target = findDropTarget(event);
					if (target != null) {
						response = target.canDrop(new DropEvent(fDragData, MoveEvent.fromDragEvent(event)));
						if (response != null) {
							if (response.getOperation() != 0) {
								// A response with operation 0 skips drop() yet stays non-null, so
								// the source still gets notifyDragCompleted; only a refused drop()
								// turns it into a cancel.
								if (!target.drop(response)) {
									response = null;
								}
							}
						}
					}
				}
			} finally {
				// In the finally block, so feedback is cleared and the source is told the outcome
				// even if canDrop or drop throws.
				setDropFeedback(event, null, null);
				/*
				 * Drag source still needs to know if the result was performed to the drop target.
				 */
				if (response != null) {
					fDragSource.notifyDragCompleted(fDragData, response);
				} else {
					fDragSource.notifyDragCancelled(fDragData);
				}
			}
		}

		public void onDragEnd(DragEvent event) {
			super.onDragEnd(event);
			fAvatarGadget.destroy();
			// Runs on every drag end, including the one onNativeDrop triggers after onDrop has
			// reported completion.
			fDragSource.notifyDragCancelled(fDragData);
			fAvatarGadget = null;
		}
	}

	private static class DropState extends NativeDragDropState {
		public DropState(NativeDragDropController controller) {
			super(controller);
		}

		public DragDropState onDragOver(DragEvent event) {
			IDropTarget target = findDropTarget(event);
			IDropResponse response = null;
			if (target != null) {
				// Data here comes from the browser's transfer, wrapped in NativeDragData.
				response = target.canDrop(new DropEvent(new NativeDragData(event), MoveEvent.fromDragEvent(event)));
			}
			setDropFeedback(event, target, response);
			return this;
		}

		public void onDrop(DragEvent event) {
			IDropTarget target;
			IDropResponse response = null;
			if (event != null) {
				target = findDropTarget(event);
				if (target != null) {
					response = target.canDrop(new DropEvent(new NativeDragData(event), MoveEvent.fromDragEvent(event)));
					if (response != null) {
						if (response.getOperation() != 0) {
							// Same outcome rules as a drop from this viewer, but no drag source is
							// told the result.
							if (!target.drop(response)) {
								response = null;
							}
						}
					}
				}
			}
			setDropFeedback(event, null, null);
		}
	}
}
