/*
 * Shows a message overlay over an element while something is dragged onto a drop target, and
 * forwards the drop to a delegate. Entering the target asks the delegate for a DropProposal. When
 * the delegate returns one, the overlay is sized to the proposal's element, filled with its
 * message and shown; from then on the overlay itself listens for dragover, dragleave and drop. A
 * drop goes to the delegate with the current proposal, while leaving, or in Firefox a pause in
 * dragover events, hides the overlay.
 */
package com.ibm.team.rtc.foundation.web.ui.dnd;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.dom.events.DragEventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;

public class DropController extends DojoObject {
  private final IDragDropDelegate fDelegate;
  /**
   * Every listener registered in the constructor; destroy disconnects each one.
   */
  private final JSArray<ConnectHandle> fHandles;
  private final HTMLElement fOverlay;
  /**
   * Id of the pending Firefox hide timer, -1 before any is set.
   */
  private int fDragOverTimeout;
  /**
   * Last result of the delegate's onDragEnter, possibly null; onDrop passes it back to the
   * delegate.
   */
  private DropProposal fCurrentProposal;

  /**
   * Renders the message of the delegate's drop proposal over the proposed element
   * while a drag is in progress over the drop target.
   */
  private DropController(HTMLElement dropTarget, IDragDropDelegate delegate) {
    fDelegate = delegate;
    fDragOverTimeout = -1;
    fHandles = new JSArray<ConnectHandle>();
    fOverlay = (HTMLElement) dojo.create(
      HTMLTags.DIV,
      new HTMLElement.HTMLElementAttrs().className("com-ibm-team-workitem-dndOverlay")
    );
    CSS2Properties.CSS2Attrs overlayStyle = new CSS2Properties.CSS2Attrs();
    overlayStyle.backgroundColor = "rgba(0,0,0,0.75)";
    overlayStyle.color = "#fff";
    overlayStyle.textAlign = "center";
    overlayStyle.paddingTop = "260px";
    overlayStyle.fontSize = "3em";
    overlayStyle.position = "fixed";
    overlayStyle.width = "100%";
    overlayStyle.height = "100%";
    overlayStyle.zIndex = "10000";
    dojo.style(fOverlay, overlayStyle);
    // Drop and dragover listen on the overlay, not the target, because while shown the overlay
    // sits above the proposed element.
    fHandles.push(dojo.connect(fOverlay, DragEventType.DROP, (IEventHandler) Functions.getFunction(this, "onDrop")));
    fHandles.push(dojo.connect(fOverlay, DragEventType.DRAG_OVER, (IEventHandler) Functions.getFunction(this, "onDragOver")));
    if (!dojo.isFF()) fHandles.push(dojo.connect(fOverlay, DragEventType.DRAG_LEAVE, (IEventHandler) Functions.getFunction(this, "onDragLeave")));
    fHandles.push(dojo.connect(dropTarget, DragEventType.DRAG_ENTER, (IEventHandler) Functions.getFunction(this, "onDragEnter")));
    fCurrentProposal = null;
  }

  public void destroy() {
    for (ConnectHandle h : fHandles.toArray()) {
      dojo.disconnect(h);
    }
  }

  private void hideOverlay() {
    dojo.style(fOverlay, "display", "none");
  }

  private void showOverlay() {
    dojo.style(fOverlay, "display", "block");
  }

  /**
   * Converts a pixel count to a CSS length, e.g. 12 becomes "12px".
   */
  private String px(int px) {
    return px + "px";
  }

  private void onDragEnter(DragEvent drag) {
    fCurrentProposal = fDelegate.onDragEnter(drag);
    if (fCurrentProposal != null) {
      dojo.Coordinates coords = dojo.position(fCurrentProposal.aroundElement);
      // Narrows the fixed full-screen defaults to the proposed element's box from dojo.position,
      // e.g. x 10 and y 20 give left 10px and top 20px.
      dojo.style(fOverlay, new CSS2Properties.CSS2Attrs().left(px(coords.x)).top(px(coords.y))
        .width(px(coords.w)).height(px(coords.h))
      );
      // Applied after the geometry, so a proposal's style can override it.
      if (fCurrentProposal.messageStyle != null) {
        dojo.style(fOverlay, fCurrentProposal.messageStyle);
      }
      // Position.only replaces the previous message text instead of appending to it.
      dojo.place(dojo.doc.createTextNode(fCurrentProposal.message), fOverlay, dojo.Position.only);
      dojo.place(fOverlay, fCurrentProposal.aroundElement, dojo.Position.first);
      showOverlay();
      // The event is stopped and cancelled only when a proposal exists; with none, the drag
      // proceeds as if no controller were attached.
      drag.stopPropagation();
      drag.preventDefault();
    }
  }


  private void onDrop(DragEvent drop) {
    drop.stopPropagation();
    drop.preventDefault();
    fDelegate.onDrop(drop, fCurrentProposal);
    hideOverlay();
  }

  private void onDragOver(DragEvent e) {
    // Firefox gets no dragleave listener; the overlay hides once drag-over events stop arriving
    if (dojo.isFF()) {
      BrowserEnvironment.window.clearTimeout(fDragOverTimeout);
      fDragOverTimeout = BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

        @Override
        public void run() {
          hideOverlay();
        }
      }, 1500);
    }
    e.stopPropagation();
    // Cancelling dragover is what lets the browser accept a drop on the overlay.
    e.preventDefault();
  }

  private void onDragLeave(DragEvent event) {
    hideOverlay();
  }

}
