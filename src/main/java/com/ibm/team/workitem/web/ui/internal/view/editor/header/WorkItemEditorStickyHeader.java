/*
 * Keeps a header element pinned at the top of the viewport, or just below a fixed navigation bar,
 * once it scrolls past that line, and puts it back in normal flow when its original spot is
 * visible again. The constructor connects window scroll and resize, a ResizeNotifier callback and
 * the "workitem/view/changed" topic to update, and owns each registration so destroying this
 * object disconnects them all. update switches between two states: not sticky, or sticky with a
 * placeholder div of the header's height inserted before it to hold its place in the layout.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.header;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.ClientRect;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.app.app;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.jdojo.util.JSUtil;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.util.Destroyables;

public class WorkItemEditorStickyHeader extends Destroyable {
    private static final String STICKY_HEADER_CLASS= "StickyHeader"; //$NON-NLS-1$
    
    private HTMLElement _node;
    /**
     * Placeholder div; it is non-null exactly while the header is in the sticky state.
     */
    private HTMLElement _fake;
    
    public WorkItemEditorStickyHeader (HTMLElement node) {
        _node= node;
        
        own(Destroyables.fromHandle(dojo.connect(BrowserEnvironment.window, EventType.SCROLL, new IEventHandler<Event>() {
            /** {@inheritDoc} */
            public void handle(Event event) {
                update();
            }
        })));
        own(Destroyables.fromHandle(dojo.connect(BrowserEnvironment.window, EventType.RESIZE, new IEventHandler<Event>() {
            /** {@inheritDoc} */
            public void handle(Event event) {
                update();
            }
        })));
    
        final String handle= ResizeNotifier.register(new ResizeNotifier.ResizeNotifierParameters(new Window.IDeferredRunnable() {
            /** {@inheritDoc} */
            public void run() {
                update();
            }
        }).browserEvents(false));
        // ResizeNotifier gives back only a handle, so unregistering it is wrapped as an owned
        // destroy callback.
        own(Destroyables.wrap(new Destroyables.IDestroyableCallback () {
            /** {@inheritDoc} */
            public void destroy () {
                ResizeNotifier.unregister(handle);
            }
        }));
        
        own(Destroyables.fromSubscribe(dojo.subscribe("workitem/view/changed", this, "update"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void update () {
        ClientRect rect= _node.getBoundingClientRect();
        
        // A zero-sized rectangle means the header is not rendered, so the layout is left alone.
        if (rect.width == 0 && rect.height == 0)
            return;
        
        // Offset the header sticks at: 0, or the navbar height when the app UI has the nav-fixed
        // class.
        double top= 0;
        
        if (JSUtil.isTruthy(app.currentApplication) && dojo.hasClass(app.currentApplication.ui.domNode, "nav-fixed"))  //$NON-NLS-1$
            top= app.currentApplication.ui._navbar.getBoundingClientRect().height;
        
        if (_fake != null) {
            ClientRect faceRect= _fake.getBoundingClientRect();
            _node.style.top= top + "px"; //$NON-NLS-1$
            _node.style.left= faceRect.left + "px"; //$NON-NLS-1$
            // When the placeholder's top is at or below the offset (say 45 against a 40px navbar),
            // the header's own slot is visible again. The placeholder is removed and the inline
            // top and width are cleared.
            if (faceRect.top >= top) {
                _node.parentNode.removeChild(_fake);
                dojo.removeClass(_node, STICKY_HEADER_CLASS);
                _fake= null;
                
                _node.style.top= "";  //$NON-NLS-1$
                _node.style.width= ""; //$NON-NLS-1$
            }
        } else {
            // The header has scrolled above the offset (say top -10 against 40), so it becomes
            // sticky.
            if (rect.top < top) {
                _fake= (HTMLElement) (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().style(new CSS2Properties.CSS2Attrs().
                        height(rect.height + "px"))); //$NON-NLS-1$
                dojo.place(_fake, _node, dojo.Position.before);
                dojo.addClass(_node, STICKY_HEADER_CLASS);
                
                // Left comes from the placeholder, which stays in the flow at the header's former
                // position.
                ClientRect faceRect= _fake.getBoundingClientRect();
                _node.style.top= top + "px"; //$NON-NLS-1$
                _node.style.left= faceRect.left + "px"; //$NON-NLS-1$
            }
        }
        
        if (_fake != null) {
            // Width follows the placeholder's client width less 20, so 800 gives 780px. It is
            // recomputed on every update, so resizes are tracked.
            _node.style.width= (_fake.clientWidth - 20) + "px"; //$NON-NLS-1$
        }
    }
}
