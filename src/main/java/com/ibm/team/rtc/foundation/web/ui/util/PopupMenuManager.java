/*
 * The manager tracks one open popup widget, its anchor element and a body click listener. Each
 * show closes the previous popup, wraps the caller's cancel, close and execute callbacks so they
 * also close the menu, and opens the new popup. The fIsClosing flag keeps closeMenu from
 * re-entering itself.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ScopeVariable;

/**
 * The responsibility of this class is to helps us displaying only one popup menu at the same time
 * by closing all previously opened menus to display this new one
 * 
 */
public class PopupMenuManager extends DojoObject
{
    /**
     * Returned by show; it remembers which widget it opened so that a stale handle cannot close a
     * newer popup.
     */
    public static class PopupHandle extends DojoObject
    {
        private final _Widget fThisWidget;

        private final PopupMenuManager fOuter;

        protected PopupHandle(PopupMenuManager outer)
        {
            super();
            this.fOuter = outer;
            // Must be constructed after fPopupWidget is set for the new popup, as show does.
            this.fThisWidget = outer.fPopupWidget;
        }

        public void close()
        {
            // Closes only if this handle's widget is still the current popup; otherwise another
            // show has already replaced it.
            if (this.fThisWidget == this.fOuter.fPopupWidget)
            {
                this.fOuter.closeMenu();
            }
        }

        public boolean isClosed()
        {
            if (this.fThisWidget != this.fOuter.fPopupWidget)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Shared instance, so all callers share the one-popup-at-a-time rule.
     */
    public static final PopupMenuManager INSTANCE = new PopupMenuManager();

    protected ConnectHandle fMenuCloseListener;

    protected _Widget fPopupWidget;

    protected HTMLElement fAround;
    
    /**
     * Reentrancy guard for closeMenu.
     */
    private boolean fIsClosing;

    protected PopupMenuManager()
    {
        this.fIsClosing = false;
    }

    public PopupHandle show(final popup.PopupArgs args)
    {
        // Closing first disconnects the previous body listener and popup before their fields are
        // overwritten below.
        closeMenu();

        // A click outside both the popup and its anchor counts as a cancel. args.onCancel is read
        // when the click happens, by which time it is the wrapper set below, so the caller's
        // cancel runs and then the menu closes.
        this.fMenuCloseListener = dojo.connect(dojo.body(), MouseEventType.CLICK, new IEventHandler<MouseEvent>()
        {
            public void handle(MouseEvent event)
            {
                if (!dojo.isDescendant((Element)event.target, PopupMenuManager.this.fPopupWidget.domNode)
                    && !dojo.isDescendant((Element)event.target, PopupMenuManager.this.fAround))
                {
                    args.onCancel.run();
                }
            }
        });

        // Captures the caller's original callbacks before they are replaced, so the wrappers call
        // those originals and not themselves.
        final ScopeVariable<popup.IPopupCallback> onCancel = new ScopeVariable<popup.IPopupCallback>(args.onCancel);
        final ScopeVariable<popup.IPopupCallback> onExecute = new ScopeVariable<popup.IPopupCallback>(args.onExecute);
        final ScopeVariable<popup.IPopupCallback> onClose = new ScopeVariable<popup.IPopupCallback>(args.onClose);

        // Each wrapper runs the caller's callback if one was given, then closes the menu.
        args.onCancel(new popup.IPopupCallback()
        {
            public void run()
            {
            	if(onCancel.value != null) {
            		onCancel.value.run();
            	}
                PopupMenuManager.this.closeMenu();
            }
        });

        args.onClose(new popup.IPopupCallback()
        {
            public void run()
            {
            	if(onClose.value != null) {
            		onClose.value.run();
            	}
                PopupMenuManager.this.closeMenu();
            }
        });

        args.onExecute(new popup.IPopupCallback()
        {
            public void run()
            {
            	if(onExecute.value != null) {
            		onExecute.value.run();
            	}
                PopupMenuManager.this.closeMenu();
            }
        });

        // Anchor stored for the outside-click test above.
        this.fAround = args.around;
        
        this.fPopupWidget = args.popup;

        // Opened only after the wrappers are installed, so the popup receives the wrapped
        // callbacks.
        popup.open(args);
        
        return new PopupHandle(this);
    }

    public void close()
    {
        closeMenu();
    }

    protected  
    void closeMenu()
    {

        // A nested call, for example the wrapped onClose calling closeMenu while popup.close is
        // running, returns immediately instead of recursing.
        if(this.fIsClosing == true)
        {
        	//no op
        	return;
        }
        this.fIsClosing = true;
        try
        {
        	if (this.fMenuCloseListener != null)
	        {
	            dojo.disconnect(this.fMenuCloseListener);
	            this.fMenuCloseListener = null;
	        }
	
	        if (this.fPopupWidget != null)
	        {
	            popup.close(this.fPopupWidget);
	            this.fPopupWidget = null;
	        }
        }finally{
        this.fIsClosing = false;
        }
    }

}
