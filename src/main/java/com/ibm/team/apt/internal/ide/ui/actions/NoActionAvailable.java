/*
 * Action created disabled, carrying only the text passed in.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import org.eclipse.jface.action.Action;

public class NoActionAvailable extends Action {

    public NoActionAvailable(final String text) {
        setEnabled(false);
        setText(text);
    }

}
