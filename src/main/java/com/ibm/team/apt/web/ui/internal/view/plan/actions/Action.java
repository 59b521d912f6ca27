/*
 * Declares the abstract base for plan view commands that serve both as an IAction and as a toolbar
 * item. Subclasses must supply the id, name, canHandle and handle, while style, icon URL and
 * checked state are native with no Java body.
 */
package com.ibm.team.apt.web.ui.internal.view.plan.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;

@Stub
public abstract class Action extends DojoObject implements IAction, IToolBarItem {
    public native int getStyle();
    
    @Override
    public abstract String getId();

    @Override
    public native String getIconUrl();
    
    @Override
    public abstract String getName();
    
    public native boolean isChecked();
    
    @Override
    public abstract boolean canHandle();
    
    @Override
    public abstract void handle();
}
