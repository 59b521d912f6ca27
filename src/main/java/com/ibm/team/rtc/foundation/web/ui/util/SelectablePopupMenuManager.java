/*
 * A popup manager in which choosing an item does not close the menu. show follows the base class:
 * close any previous popup, listen for outside clicks, wrap the callbacks and open the popup. The
 * difference is that the execute wrapper runs only the caller's callback, while cancel, close, an
 * outside click or close() still close the menu.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.ScopeVariable;

public class SelectablePopupMenuManager extends PopupMenuManager
{
    /**
     * Separate singleton with its own popup state, so it does not close menus shown through
     * PopupMenuManager.INSTANCE.
     */
    public static final SelectablePopupMenuManager INSTANCE = new SelectablePopupMenuManager();

    private SelectablePopupMenuManager()
    {

    }

    @Override
    public PopupHandle show(final popup.PopupArgs args)
    {

        closeMenu();

        // Outside-click test as in the base class; it calls the cancel wrapper installed below,
        // which closes the menu.
        this.fMenuCloseListener = dojo.connect(dojo.body(), MouseEventType.CLICK, new IEventHandler<MouseEvent>()
        {
            public void handle(MouseEvent event)
            {
                if (!dojo.isDescendant((Element)event.target, SelectablePopupMenuManager.this.fPopupWidget.domNode)
                    && !dojo.isDescendant((Element)event.target, SelectablePopupMenuManager.this.fAround))
                {
                    args.onCancel.run();
                }
            }
        });

        // The originals are saved before the setters below replace them.
        final ScopeVariable<popup.IPopupCallback> onCancel = new ScopeVariable<popup.IPopupCallback>(args.onCancel);
        final ScopeVariable<popup.IPopupCallback> onExecute = new ScopeVariable<popup.IPopupCallback>(args.onExecute);
        final ScopeVariable<popup.IPopupCallback> onClose = new ScopeVariable<popup.IPopupCallback>(args.onClose);

        args.onCancel(new popup.IPopupCallback()
        {
            public void run()
            {
                if (onCancel.value != null)
                {
                    onCancel.value.run();
                }

                SelectablePopupMenuManager.this.closeMenu();
            }
        });

        args.onClose(new popup.IPopupCallback()
        {
            public void run()
            {
                if (onClose.value != null)
                {
                    onClose.value.run();
                }

                SelectablePopupMenuManager.this.closeMenu();
            }
        });

        // Unlike the base class, execution leaves the popup open and the body listener connected.
        args.onExecute(new popup.IPopupCallback()
        {
            public void run()
            {
                if (onExecute.value != null)
                {
                    onExecute.value.run();
                }

                // do not close.

            }
        });

        this.fAround = args.around;

        this.fPopupWidget = args.popup;

        popup.open(args);

        return new PopupHandle(this);
    }

    @Override
    public void close()
    {
        closeMenu();
    }
}
