/*
 * Runs pointer-driven drag-and-drop and resize gestures for a grid viewer. Permanent listeners on
 * the viewer root catch mouse-down and touch-start. When the pressed element has an IDragable
 * aspect, temporary document-level move and release listeners are connected and a state object
 * takes over. InitialState waits until the pointer travels more than a few pixels, then becomes a
 * DragState (target lookup, feedback, drop and notification) or a ResizeState (live resize and
 * commit), or ends the gesture. The controller owns the shared avatar, the insert-feedback bars
 * and the auto-scroll timer, and onDragEnd removes the per-gesture listeners and the avatar when a
 * gesture ends.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.dom.events.TouchEvent;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DefaultDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragSource;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragable;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IFeedBackableDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeDragable;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.MoveEvent;

/**
 * Controls drag and drop operations within a viewer.
 *
 */
class DragDropController extends DojoObject implements IDragDropController {

    /**
     * CSS classes put on the document body and viewer root to mark the gesture: the two operation
     * classes during a drag, and one of the four resize classes for the whole resize.
     */
    private static final String OPERATION_NONE = "com-ibm-team-rtc-gridViewer-dndDisabled"; //$NON-NLS-1$
    private static final String OPERATION_MOVE = "com-ibm-team-rtc-gridViewer-dndOk"; //$NON-NLS-1$
    private static final String RESIZE_HORIZONTAL = "com-ibm-team-rtc-gridViewer-dndResizeHorizontal";  //$NON-NLS-1$
    private static final String RESIZE_VERTICAL = "com-ibm-team-rtc-gridViewer-dndResizeVertical"; //$NON-NLS-1$
    private static final String RESIZE_MOVE = "com-ibm-team-rtc-gridViewer-dndResizeMove";  //$NON-NLS-1$
    private static final String RESIZE_PAN = "com-ibm-team-rtc-gridViewer-dndResizePan"; //$NON-NLS-1$
    private static final int INSERT_FEEDBACK = 30;
    private static final int INSERT_FEEDBACK_HORIZONTAL = 6;

    protected final GridViewer fGridViewer;
    /**
     * Connections made once by setupEventHandlers and disconnected in dispose; the per-gesture
     * document listeners are kept separately in the two handles below.
     */
    protected ConnectHandle[] fEventHandlers = new ConnectHandle[0];

    /**
     * Non-null only between a press on a draggable element and the end of that gesture; onDragEnd
     * disconnects and clears both.
     */
    private ConnectHandle fMoveEventHandle;
    private ConnectHandle fReleaseEventHandle;

    /**
     * Current gesture state; null means no press is being tracked, which isInDragOperation and
     * stopDragEvent rely on.
     */
    protected DragDropState fDragDropState;

    /**
     * Insert-indicator bars created once in initialize inside the viewer root and shown or hidden
     * by toggling the visible class, so each move repositions them instead of recreating them.
     */
    private HTMLElement fVerticalInsertFeedbackNode;
    private HTMLElement fHorizontalInsertFeedbackNode;

    public DragDropController(GridViewer gridViewer) {
        fGridViewer = gridViewer;
    }

    @Override
    public void initialize() {
        setupEventHandlers();

        // Add the drop feedback node
        fVerticalInsertFeedbackNode = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
                .className("dropFeedback insertVertical"), fGridViewer.domNode); //$NON-NLS-1$
        dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
                .className("fill"), fVerticalInsertFeedbackNode); //$NON-NLS-1$

        fHorizontalInsertFeedbackNode = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
                .className("dropFeedback insertHorizontal"), fGridViewer.domNode); //$NON-NLS-1$
        dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
                .className("fill"), fHorizontalInsertFeedbackNode); //$NON-NLS-1$
    }

    @Override
    public void registerGadget(GridGadget gadget) {
    }

    @Override
    public void dispose() {
        // Nulling the array after disconnecting makes a second dispose call do nothing.
        if (fEventHandlers != null) {
            for (ConnectHandle handle : fEventHandlers) {
                dojo.disconnect(handle);
            }
            fEventHandlers = null;
        }
    }

    @Override
    public boolean isInDragOperation() {
        // True from the press on a draggable until release, including before the movement
        // threshold is crossed.
        if (fDragDropState != null) {
            return true;
        }
        return false;
    }

    protected void setupEventHandlers() {
        // Note: the onMove and onRelease events are connected when the drag starts
        JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, MouseEventType.MOUSE_DOWN, (IEventHandler<MouseEvent>)Functions.getFunction(this, "onMouseDown"))); //$NON-NLS-1$
        // Selection and native drag starts are only cancelled while a gesture is active (see
        // stopDragEvent), so ordinary text selection still works when idle.
        JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, "onselectstart", (IEventHandler<Event>)Functions.getFunction(this, "stopDragEvent"))); //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, "ontouchstart", (IEventHandler<TouchEvent>) Functions.getFunction(this, "onTouchStart")));
        JSArrays.push(fEventHandlers, dojo.connect(dojo.body(), "onselectstart", (IEventHandler<Event>)Functions.getFunction(this, "stopDragEvent"))); //$NON-NLS-1$ //$NON-NLS-2$

        // Need to cancel the default ondragstart event causing the browser's default drag behaviour
        JSArrays.push(fEventHandlers, dojo.connect(fGridViewer.domNode, "ondragstart", (IEventHandler<Event>)Functions.getFunction(this, "stopDragEvent"))); //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fEventHandlers, dojo.connect(dojo.body(), "ondragstart", (IEventHandler<Event>)Functions.getFunction(this, "stopDragEvent"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Cancels the event only while a state is held; otherwise the browser's default handling goes
     * through.
     */
    protected void stopDragEvent(Event event) {
        if (fDragDropState != null) {
            dojo.stopEvent(event);
        }
    }

    protected void onMouseDown(MouseEvent event) {
        assert (fDragDropState == null);
        assert (fMoveEventHandle == null && fReleaseEventHandle == null);

        // Only elements that resolve to an IDragable aspect start a gesture; presses elsewhere are
        // left untouched and no document listener is added.
        IDragable dragSource = fGridViewer.getAspect((HTMLElement)event.target, IDragable.class);
        if (dragSource != null) {
            // Move and release are listened to on the document, not the viewer, so the gesture
            // keeps being tracked after the pointer leaves the viewer.
            fMoveEventHandle = dojo.connect(dojo.doc, MouseEventType.MOUSE_MOVE, (IEventHandler<MouseEvent>)Functions.getFunction(this, "onMouseMove")); //$NON-NLS-1$
            fReleaseEventHandle = dojo.connect(dojo.doc, MouseEventType.MOUSE_UP, (IEventHandler<MouseEvent>)Functions.getFunction(this, "onMouseRelease")); //$NON-NLS-1$
            // The press position becomes the origin for the movement threshold in InitialState.
            fDragDropState = new InitialState(this, MoveEvent.fromMouseEvent(event), dragSource);

            // Stop the default mouse down behavior
            dojo.stopEvent(event);
        }
    }

    protected void onMouseMove(MouseEvent event) {
        try {
            // Clears the auto-scroll timer started by the previous move, so at most one timer runs
            // and it uses the newest pointer position.
            stopAutoScroll(event);
            final MoveEvent screenLocation = MoveEvent.fromMouseEvent(event);
            // On the browsers matched here, a 50 ms interval keeps calling autoScroll with this
            // move's position until the next move or the release clears it; on other browsers no
            // auto-scroll runs.
            if (dojo.isIE() || dojo.isSafari() || dojo.isFF < 10) {
                // Periodically auto-scroll while the pointer is near the viewport edge
                fIntervalHandler = BrowserEnvironment.window.setInterval(new Window.IDeferredRunnable() {
                    @Override
                    public void run() {
                        autoScroll(screenLocation);
                    }
                }, fIntervalMilliseconds);
            }
            // The avatar follows the pointer before the state runs; a DragState created on this
            // move positions its own new avatar from the same location.
            updateAvatarPosition(screenLocation);
            // Only notify the controller of a drag end if the state ends the drag
            if (fDragDropState != null) {
                // A state returns itself to continue, a new state to switch mode, or null to end
                // the gesture.
                fDragDropState = fDragDropState.onMove(screenLocation);
            }

        }finally {
            // Runs even if a state throws; a null state here means the gesture ended on this move,
            // so document listeners and the avatar are released.
            if (fDragDropState == null) {
                onDragEnd();
            }
        }
    }

    protected void onMouseRelease(MouseEvent event) {
        // Auto-scroll stops first so the timer cannot scroll the page after the drop.
        stopAutoScroll(event);
        try {
            if (fDragDropState != null) {
                // InitialState ignores release, so a press that never passed the threshold ends
                // with no drop, resize or notification.
                fDragDropState.onRelease(MoveEvent.fromMouseEvent(event));
            }
        } finally {
            // The state is cleared and cleanup runs in finally, so a throwing drop or resize still
            // leaves the controller idle for the next press.
            fDragDropState = null;
            onDragEnd();
        }
    }

    protected void onTouchStart(TouchEvent event) {
        assert (fDragDropState == null);
        assert (fMoveEventHandle == null && fReleaseEventHandle == null);
        //Drag operation can only be performed with one touch
        if(event.touches.length != 1)
            return;
        IDragable dragSource = fGridViewer.getAspect((HTMLElement)event.target, IDragable.class);
        if (dragSource != null) {
            event.preventDefault(); //Prevent simulation of native events
            fMoveEventHandle = dojo.connect(dojo.doc, "ontouchmove", (IEventHandler<TouchEvent>) Functions.getFunction(this, "onTouchMove")); //$NON-NLS-1$
            fReleaseEventHandle = dojo.connect(dojo.doc, "ontouchend", (IEventHandler<TouchEvent>) Functions.getFunction(this, "onTouchEnd")); //$NON-NLS-1$
            fDragDropState = new InitialState(this, MoveEvent.fromTouch(event), dragSource);

            // Stop the default mouse down behavior
            dojo.stopEvent(event);
        }
    }

    protected void onTouchMove(TouchEvent event) {
        try {
            //Drag operation can only be perform with one touch
            if(event.touches.length != 1)
                return;
            MoveEvent screenLocation = MoveEvent.fromTouch(event);
            
            updateAvatarPosition(screenLocation);
            
            // Only notify the controller of a drag end if the state ends the drag
            if (fDragDropState != null) {
                event.preventDefault(); //Prevent highlight
                fDragDropState = fDragDropState.onMove(screenLocation);
            }
        } finally {
            if (fDragDropState == null) {
                onDragEnd();
            }
        }
    }

    protected void onTouchEnd(TouchEvent event) {
        try {
            // Drop only works if the viewer is in drag operation and there are no remaining touches
            if (fDragDropState == null || event.touches.length != 0) {
                return;
            }
            event.preventDefault(); //Prevent simulation of native events
            // No position is read from the end event; each state falls back to the location it
            // last recorded in onMove, and DragState passes null on to onDragEnd if it has none,
            // which ends as cancelled.
            fDragDropState.onRelease(null);
            fDragDropState = null;
        } finally {
            // Runs on every exit, including the early return, disconnecting the touch listeners
            // and destroying the avatar.
            onDragEnd();
        }
    }


    /**
     * Shared teardown for all gesture paths; each step checks for null, so calling it when already
     * idle does nothing. It does not touch fDragDropState; callers clear that themselves.
     */
    private void onDragEnd() {
        // Clean up the handlers
        if (fMoveEventHandle != null) {
            dojo.disconnect(fMoveEventHandle);
            fMoveEventHandle = null;
        }
        if (fReleaseEventHandle != null) {
            dojo.disconnect(fReleaseEventHandle);
            fReleaseEventHandle = null;
        }

        if (fAvatarGadget != null) {
            fAvatarGadget.destroy();
            fAvatarGadget = null;
        }
    }

    /**
     * When the pointer is within 32 px of a viewport edge, each timer tick scrolls the window 16
     * px toward that edge.
     */
    private static final int TRIGGER_AUTOSCROLL = 32;
    private static final int AUTOSCROLL_OFFSET = 16;
    private int fIntervalHandler = 0;
    private int fIntervalMilliseconds = 50;
    private dijit.ViewportDescription fViewPort;
    /**
     * Each axis is worked out on its own from the client position and the current viewport size.
     * Example: with viewport width 1000, clientX 980 exceeds 968 so dx is 16; clientX 10 is below
     * 32 so dx is -16; clientX 500 gives 0. Both axes can be nonzero near a corner, scrolling
     * diagonally.
     */
    protected void autoScroll(MoveEvent event){
        int dx = 0, dy = 0;
        fViewPort = dijit.getViewport();
        int trigger = TRIGGER_AUTOSCROLL;
        int offset = AUTOSCROLL_OFFSET;
        if(event.clientX < trigger){
            dx = -offset;
        }
        else if (event.clientX > (fViewPort.w -trigger)){
            dx = offset;
        }

        if(event.clientY < trigger){
            dy = -offset;
        }
        else if (event.clientY >(fViewPort.h - trigger)){
            dy = offset;
        }
        // When dx and dy are both 0, scrollBy moves nothing.
        Window w = BrowserEnvironment.window;
        w.scrollBy(dx, dy);
    }

    /**
     * An interval id of 0 means no timer is running, so repeated calls do nothing.
     */
    protected void stopAutoScroll(MouseEvent event){
        if(fIntervalHandler != 0){
            Window w = BrowserEnvironment.window;
            w.clearInterval(fIntervalHandler);
            fIntervalHandler = 0;
        }
    }

    /**
     * Gadget that currently shows hover or insert feedback, kept so removeFeedback can undo it on
     * the next change.
     */
    private IDropTarget fLastTarget;
    /**
     * Always clears the previous feedback first, so only one target is decorated at a time. Gadget
     * decoration is drawn only for an operation other than 0, while an IFeedBackableDropTarget
     * receives every response, including refusals.
     */
    protected void setFeedback(IDropTarget dropTarget, IDropResponse dropResponse) {
        removeFeedback();
        if (dropTarget == null) {
            return;
        }

        if (dropResponse.getOperation() != 0) {
            if(dropTarget instanceof GridGadget){            
               setFeedbackOnGadget((GridGadget)dropTarget,dropResponse.getFeedback());
            }
        }

        if(dropTarget instanceof IFeedBackableDropTarget) {
            ((IFeedBackableDropTarget) dropTarget).setFeedBack(dropResponse);
        }
        fLastTarget = dropTarget;
    }

    /**
     * Reads feedback as bit flags. Any of 2, 4, 8 or 16 draws an insert bar. Flag 2 or 4 selects
     * the horizontal bar, at the gadget's top edge for 2 and its bottom edge otherwise. Without
     * those flags the vertical bar is used, at the left edge for 8 and the right edge otherwise.
     * Flag 1 adds the dropHover class and can combine with either bar.
     */
    private void setFeedbackOnGadget(GridGadget gadget, int feedback){
        HTMLElement gadgetNode = gadget.getGadgetNode();

        // Add the specific drop feedback
        if ((feedback & 0x1e) != 0) {
            if ((feedback & 6) != 0) {
                dojo.Coordinates c = dojo.position(gadgetNode, false);
                com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs styleOptions = new CSS2Properties.CSS2Attrs();
                // Example: a gadget at y 100 with height 20 gives top 96px with flag 2 and 116px
                // otherwise; the bar starts 4 px left of the gadget and is as wide as it.
                styleOptions.top = new StringBuilder().append(c.y + (((feedback & 2) != 0) ? 0 : c.h) - 4).append("px").toString(); //$NON-NLS-1$
                styleOptions.left = new StringBuilder().append(c.x - 4).append("px").toString(); //$NON-NLS-1$
                styleOptions.width = new StringBuilder().append(c.w).append("px").toString(); //$NON-NLS-1$
                dojo.style(fHorizontalInsertFeedbackNode, styleOptions);
                dojo.addClass(fHorizontalInsertFeedbackNode, "visible"); //$NON-NLS-1$
            } else {
                dojo.Coordinates c = dojo.position(gadgetNode, false);
                com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs styleOptions = new CSS2Properties.CSS2Attrs();
                styleOptions.top = new StringBuilder().append(c.y - 5).append("px").toString(); //$NON-NLS-1$
                // Example: a gadget at x 50 with width 80 gives left 46px with flag 8 and 127px
                // otherwise; the bar starts 5 px above the gadget and is one pixel taller than it.
                styleOptions.left = new StringBuilder().append(c.x + (((feedback & 8) != 0) ? 0 : c.w + 1) - 4).append("px").toString(); //$NON-NLS-1$
                styleOptions.height = new StringBuilder().append(c.h + 1).append("px").toString(); //$NON-NLS-1$
                dojo.style(fVerticalInsertFeedbackNode, styleOptions);
                dojo.addClass(fVerticalInsertFeedbackNode, "visible"); //$NON-NLS-1$
            }
        }

        // Add the hover feedback
        if ((feedback & 1) != 0) {
            dojo.addClass(gadgetNode, "dropHover"); //$NON-NLS-1$
        }
    }

    protected void removeFeedback() {
        dojo.removeClass(fHorizontalInsertFeedbackNode, "visible"); //$NON-NLS-1$
        dojo.removeClass(fVerticalInsertFeedbackNode, "visible"); //$NON-NLS-1$
        // The hover class and the removeFeedBack callback are undone only for a GridGadget target
        // whose node still exists; other targets are just forgotten.
        if (fLastTarget != null && (fLastTarget instanceof GridGadget) && ((GridGadget)fLastTarget).getGadgetNode() != null) {
            dojo.removeClass(((GridGadget)fLastTarget).getGadgetNode(), "dropHover"); //$NON-NLS-1$
            if(fLastTarget instanceof IFeedBackableDropTarget){
                ((IFeedBackableDropTarget)fLastTarget).removeFeedBack();
            }
        }
        fLastTarget = null;
    }

    private AvatarGadget fAvatarGadget;
    /**
     * The source may return no avatar, and the drag then proceeds without one. The avatar is
     * positioned before it is placed in the viewer root, so it first appears at the pointer.
     */
    protected void createDragAvatar(IDragSource dragSource, IDragData dragData, MoveEvent location) {
        fAvatarGadget = dragSource.createDragAvatar(dragData, null);
        if (fAvatarGadget != null) {
            HTMLElement avatarElement = fAvatarGadget.createGadget();
            updateAvatarPosition(location);
            dojo.place(avatarElement, fGridViewer.domNode);
        }
    }

    private void updateAvatarPosition(MoveEvent screenLocation) {
        if (fAvatarGadget != null) {
            dijit.Position offset = fAvatarGadget.getOffset();
            // Example: a pointer at clientX 200 with avatar offset x 10 puts the avatar's left at
            // 210px; the vertical position is worked out the same way.
            int x = screenLocation.clientX + offset.x;
            int y = screenLocation.clientY + offset.y;
            dojo.style(fAvatarGadget.getGadgetNode(), new CSS2Properties.CSS2Attrs().top(new StringBuilder().append(y).append("px").toString()).left(new StringBuilder().append(x).append("px").toString())); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * The resize avatar shares fAvatarGadget with the drag avatar, so updateAvatarPosition moves
     * it with the pointer and onDragEnd destroys it.
     */
    protected void createResizeAvatar(IResizeDragable resizeDragable, IResizeData resizeData) {
        fAvatarGadget = resizeDragable.createResizeAvatar(resizeData);
        if (fAvatarGadget != null) {
            dojo.place(fAvatarGadget.createGadget(), fGridViewer.domNode);
        }
    }

    /**
     * Base state: by default a move keeps the current state and a release does nothing.
     */
    protected static abstract class DragDropState extends DojoObject {

        protected final DragDropController fController;

        public DragDropState(DragDropController controller) {
            fController = controller;
        }

        public DragDropState onMove(MoveEvent location) {
            return this;
        }

        public void onRelease(MoveEvent location) {
        }
    }

    protected static class InitialState extends DragDropState {
        /**
         * Movement of more than 4 px on either axis decides the gesture. Example: after a press at
         * (100, 100), a move to (104, 103) stays in this state, while a move to (105, 100) picks
         * the mode.
         */
        private static final int THRESHOLD = 4;
        private final IDragable fDragable;
        private HTMLElement fTarget;

        private final int fStartX;
        private final int fStartY;

        public InitialState(DragDropController controller, MoveEvent location, IDragable dragSource) {
            super(controller);
            fStartX = location.clientX;
            fStartY = location.clientY;
            fTarget = location.target;
            fDragable = dragSource;
        }

        @Override
        public DragDropState onMove(MoveEvent location) {
            if ((JSMath.abs(location.clientX - fStartX) > THRESHOLD) ||
                (JSMath.abs(location.clientY - fStartY) > THRESHOLD)) {
                //Gadget can be moved or resized
                if (fDragable instanceof IDragSource) {
                    // Dragging is tried first: a dragable that is both kinds becomes a resize only
                    // if it yields no drag data.
                    IDragSource dragSource = (IDragSource)fDragable;
                    IDragData dragData = dragSource.createDragData();
                    if (dragData != null) {
                        return new DragState(fController, dragSource, dragData, location);
                    }
                }
                if (fDragable instanceof IResizeDragable) {
                    IResizeDragable resizeDraggable = (IResizeDragable)fDragable;
                    // The resize starts from the original press position and element, not from the
                    // current pointer position.
                    IResizeData resizeData = resizeDraggable.startResize(fTarget, fStartX, fStartY);
                    if (resizeData != null && resizeData.getResizeType() != IResizeData.ResizeType.None) {
                        return new ResizeState(fController, (IResizeDragable)fDragable, resizeData);
                    }
                }
                // Neither mode accepted the gesture, so returning null makes the controller end
                // it.
                return null;
            }
            return this; // Drag state persists unchanged
        }
    }

    protected static class DragState extends DragDropState {
        private final IDragSource fDragSource;
        private final IDragData fDragData;

        /**
         * Change-detection fields: setDropFeedback updates classes and feedback only when the
         * target, operation or feedback differs from these.
         */
        private GridGadget fLastGadget = null;
        private IDropTarget fLastTarget = null;
        private int fLastOperation = 0;
        private int fLastFeedback = 0;

        private MoveEvent fLastLocation;

        public DragState(DragDropController controller, IDragSource dragSource, IDragData dragData, MoveEvent location) {
            super(controller);
            fDragSource = dragSource;
            fDragData = dragData;
            // The body keeps the OPERATION_NONE class for the whole drag and loses it in
            // onDragEnd.
            dojo.addClass(dojo.body(), OPERATION_NONE);
            fController.createDragAvatar(dragSource, dragData, location);
        }

        @Override
        public DragDropState onMove(MoveEvent location) {
            fLastLocation = location;
            location.stopEvent();
            IDropResponse dropResponse = null;
            IDropTarget dropTarget = findDropTarget(location);
            if (dropTarget != null) {
                // canDrop is asked again on every move so the feedback matches the current
                // position; with no target the response stays null, which setDropFeedback treats
                // as no operation.
                dropResponse = dropTarget.canDrop(new DropEvent(fDragData, location));
            }
            setDropFeedback(dropTarget, dropResponse);
            return this;
        }

        @Override
        public void onRelease(MoveEvent location) {
            // A null location, as sent on touch end, falls back to the last move position.
            onDragEnd(location != null ? location : fLastLocation);
        }

        /**
         * Looks up the target again at the release point instead of reusing the last move's
         * answer, and drops only when the operation is nonzero. The finally sends exactly one
         * notification, completed or cancelled, and removes the body class even if findDropTarget,
         * canDrop or drop throws.
         */
        public void onDragEnd(MoveEvent event) {
            IDropResponse dropResponse = null;

            try {
                if (event != null) {
                    IDropTarget dropTarget = findDropTarget(event);

                    if (dropTarget != null) {
                        dropResponse = dropTarget.canDrop(new DropEvent(fDragData, event));
                        // A response with operation 0 is not dropped but is still non-null, so the
                        // source gets the completed notification with that response rather than
                        // the cancelled one.
                        if (dropResponse != null && dropResponse.getOperation() != 0) {
                            if (!dropTarget.drop(dropResponse)) {
                                // The drop failed, so treat this as a 'drop none'. This ensures that the 'cancelled' notification is sent to the drag source.
                                dropResponse = null;
                            }
                        }
                    }
                }
                // Clearing with a null target removes the operation class from the viewer root
                // and, if the last feedback was nonzero, the controller's feedback.
                setDropFeedback(null, null);
            }
            finally {
                if (dropResponse != null) {
                    fDragSource.notifyDragCompleted(fDragData, dropResponse);
                } else {
                    fDragSource.notifyDragCancelled(fDragData);
                }
                dojo.removeClass(dojo.body(), OPERATION_NONE);
            }
        }

        private IDropTarget findDropTarget(MoveEvent event) {
            // The previous hit gadget is passed back to findGadget. The drop target is then the
            // enclosing gadget of type IDropTarget, so hovering over a child can resolve to its
            // container.
            fLastGadget = fController.fGridViewer.findGadget(event.clientX, event.clientY, fLastGadget);
            return (fLastGadget != null) ? fController.fGridViewer.getParentGadgetOfType(fLastGadget, IDropTarget.class) : null;
        }

        private void setDropFeedback(IDropTarget dropTarget, IDropResponse dropResponse) {
            if (dropResponse == null) {
                // Replaces a missing response with a DefaultDropResponse so the comparisons and
                // class choice below never read from null.
                dropResponse = new DefaultDropResponse(0, 0, null);
            }
            if ((fLastTarget != dropTarget) || (dropResponse.getOperation() != fLastOperation) || (dropResponse.getFeedback() != fLastFeedback)) {
                boolean feedbackSet = false;

                if(fLastTarget != null){
                    // Removes the class that was added for the previous target, chosen from the
                    // operation recorded at that time.
                    dojo.removeClass(fController.fGridViewer.domNode,(fLastOperation == 0) ? OPERATION_NONE : OPERATION_MOVE);
                }

                if (dropTarget != null) {
                    dojo.addClass(fController.fGridViewer.domNode,(dropResponse.getOperation() == 0) ? OPERATION_NONE : OPERATION_MOVE);

                    // Set the new feedback
                    fController.setFeedback(dropTarget, dropResponse);
                    feedbackSet = true;
                }

                // Covers moving off every target: no new feedback was set, so the old feedback is
                // removed explicitly.
                if(!feedbackSet && fLastTarget != null && fLastFeedback != 0) {
                    fController.removeFeedback();
                }

                fLastTarget = dropTarget;
                fLastOperation = dropResponse.getOperation();
                fLastFeedback = dropResponse.getFeedback();
            }
        }
    }

    protected static class ResizeState extends DragDropState {
        private final IResizeDragable fResizeDragable;
        private final IResizeData fResizeData;
        private String fResizeStyle;

        private MoveEvent fLastLocation;

        public ResizeState(DragDropController controller, IResizeDragable resizeDragable, IResizeData resizeData) {
            super(controller);
            fResizeDragable = resizeDragable;
            fResizeData = resizeData;
            fResizeStyle = ""; //$NON-NLS-1$
            // Maps the resize type to the body class for this gesture; an unmatched type leaves
            // the empty string.
            if (fResizeData.getResizeType() == IResizeData.ResizeType.Horizontal) {
                fResizeStyle = RESIZE_HORIZONTAL;
            } else if (fResizeData.getResizeType() == IResizeData.ResizeType.Vertical) {
                fResizeStyle = RESIZE_VERTICAL;
            } else if (fResizeData.getResizeType() == IResizeData.ResizeType.Move) {
                fResizeStyle = RESIZE_MOVE;
            } else if (fResizeData.getResizeType() == IResizeData.ResizeType.Pan) {
                fResizeStyle = RESIZE_PAN;
            }
            dojo.addClass(dojo.body(), fResizeStyle);
            fController.createResizeAvatar(resizeDragable, resizeData);
        }

        @Override
        public DragDropState onMove(MoveEvent location) {
            fLastLocation = location;
            location.stopEvent();
            // The dragable receives raw client coordinates on every move and handles the live
            // resize itself.
            fResizeDragable.onResizeDrag(fResizeData, location.clientX, location.clientY);
            return this;
        }

        @Override
        public void onRelease(MoveEvent location) {
            // A touch end passes null, so the last recorded move position is used to commit.
            if (location == null) {
                location = fLastLocation;
            }
            // doResize commits the change, and the body class is removed only after it returns.
            fResizeDragable.doResize(fResizeData, location.clientX, location.clientY);
            dojo.removeClass(dojo.body(), fResizeStyle);
        }
    }
}
