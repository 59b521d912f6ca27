/*
 * Makes links inside the editable area followable. Once the editor is ready, two DOM handlers are
 * connected to the editable node. The mousedown handler cancels the default action on anchors, and
 * the click handler follows the anchor's href. On WebKit, Firefox and IE 9 or later the click is
 * replayed on a hidden temporary anchor; other browsers open the href in a new window. Both
 * connections are removed when the editor fires instanceDestroyed.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.fenmevo.stubs.CKEditorEvent;
import com.fenmevo.stubs.Event;
import com.fenmevo.stubs.EventInfo;
import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.plugins.RichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public class ClickableLinksEditorFeature extends RichTextEditorFeature implements IRichTextEditorFeature{
    
    @Override
    public void init(final EditorProxy editor) {
        editor.on(CKEditorEvent.instanceReady, new Event.IEventListenerFunction() {
            public void handleEvent(final EventInfo $evt) {
                // The handle is kept so the instanceDestroyed listener below can disconnect it.
                final ConnectHandle mouseDownHandle = dojo.connect(
                        editor.editable().$,
                        MouseEventType.MOUSE_DOWN,
                        new IEventHandler<MouseEvent>(){
                            @Override
                            public void handle(MouseEvent $evt) {
                                // Only a target whose lowercased nodeName is "a" with a non-null
                                // href is handled; a click on an element nested inside an anchor
                                // reports that inner element as target and is left alone.
                                HTMLAnchorElement targetNode = (HTMLAnchorElement)$evt.target;
                                if (targetNode.nodeName.toLowerCase().equals("a") && (targetNode.href != null)) {
                                    // prevent text selection if there is a link
                                    dojo.stopEvent($evt);
                                }
                            }
                });
                final ConnectHandle clickHandle = dojo.connect(
                        editor.editable().$,
                        MouseEventType.CLICK, 
                        new IEventHandler<MouseEvent>(){
                            @Override
                            public void handle(MouseEvent $evt) {
                                HTMLAnchorElement targetNode = (HTMLAnchorElement)$evt.target;
                                if (targetNode.nodeName.toLowerCase().equals("a") && (targetNode.href != null)) {
                                    // Follow the link by dispatching the click to a hidden dummy link,
                                    // or by opening a new window in older browsers.
                                    if (dojo.isWebKit()) {
                                        // Each branch stops the event first, cancelling its
                                        // default action and propagation, before replaying it on
                                        // the dummy anchor.
                                        dojo.stopEvent($evt);
                                        _dummyDispatch($evt, targetNode);
                                    } else if (dojo.isFF()) {
                                        dojo.stopEvent($evt);
                                        _dummyDispatch($evt, targetNode);
                                    } else if (dojo.isIE >= 9) {
                                        dojo.stopEvent($evt);
                                        _dummyDispatch($evt, targetNode);
                                    } else {
                                        dojo.stopEvent($evt);
                                        // The second argument is the window name: the anchor's
                                        // innerHTML outside IE, "_blank" in IE.
                                        BrowserEnvironment.window.open(
                                                targetNode.href, 
                                                !dojo.isIE() ? targetNode.innerHTML : "_blank");
                                    }                               
                                }
                            }
                });
                // Registered inside the instanceReady listener because both handles exist only
                // from that point on.
                editor.on(CKEditorEvent.instanceDestroyed, new Event.IEventListenerFunction() {
                    public void handleEvent(final EventInfo $evt) {
                        dojo.disconnect(clickHandle);
                        dojo.disconnect(mouseDownHandle);
                    }
                });
            }
        });
    }
    
    /**
     * Follows targetNode.href by creating a hidden anchor with the same href, placed 10000px off
     * screen so it cannot show or shift the layout. The anchor is appended to the body, receives a
     * synthetic mouse event of the original event's type, and is removed again.
     */
    private void _dummyDispatch(MouseEvent $evt, HTMLAnchorElement targetNode) {
        HTMLAnchorElement dummy = dojo.<HTMLAnchorElement>create(
                HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs()
                .href(targetNode.href)
                .style(new CSS2Properties.CSS2Attrs()
                        .visibility("hidden")
                        .position("absolute")
                        .top("-10000px")
                        .left("-10000px")));
        dojo.body().appendChild(dummy);
        MouseEvent clickEvent = (MouseEvent)dojo.doc.createEvent("MouseEvent");
        // The synthetic event neither bubbles nor can be cancelled; detail, screen and client
        // coordinates and the button are 0 and every modifier key is false, with only view and
        // relatedTarget copied from the original.
        clickEvent.initMouseEvent(
                $evt.type, false, false, $evt.view, 0, 0, 0, 0, 0, 
                false, false, false, false, 0, $evt.relatedTarget);
        dummy.dispatchEvent(clickEvent);
        // dispatchEvent runs the handlers synchronously, so the anchor can be taken out of the
        // body right after it.
        dummy.parentNode.removeChild(dummy);
    }

}
