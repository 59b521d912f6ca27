/*
 * A placeholder menu entry that always reports it cannot be handled and does nothing when run. It
 * shows the given label, or "<Not Applicable>" when it is built without one.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class NotApplicableAction extends AbstractAction{
    
    public static final String ID = Types.getName(NotApplicableAction.class);
    
    @Overload
    public NotApplicableAction() {
        // Passing JSConstants.VOID signals "no name". The other constructor tests for it by
        // identity (==) and then uses the default label.
        this((String) JSConstants.VOID);
    }
    
    public NotApplicableAction(java.lang.String name) {
        setName(name == JSConstants.VOID 
                ? "<Not Applicable>" //$NON-NLS-1$
                : name);
    }
    
    @Override
    public String getId() {
        return ID;
    }

    public int getStyle() {
        return 2;
    }

    @Override
    public boolean canHandle() {
        return false;
    }

    @Override
    public void handle() {
        // nothing to do
    }



}
