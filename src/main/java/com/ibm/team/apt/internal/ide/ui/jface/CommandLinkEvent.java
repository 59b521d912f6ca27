/*
 * Event whose source is a CommandListViewer and which carries one element object, returned
 * unchanged by getElement.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

import java.util.EventObject;

public class CommandLinkEvent extends EventObject {

    private static final long serialVersionUID = -3007463889318616871L;

    private Object fElement;

    public CommandLinkEvent(CommandListViewer source, Object element) {
        super(source);
        fElement = element;
    }

    public Object getElement() {
        return fElement;
    }
}
