/*
 * Declares a toolbar manager whose every method is native, so the Java class supplies only
 * signatures, two empty constructors and two protected fields. Every parameter and return value is
 * typed Object, so the compiler checks none of the arguments passed in.
 */
package com.ibm.team.apt.web.ui.internal.view.plan.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class ToolBarManager extends DojoObject {
    
    public ToolBarManager(Object styles) {}
    
    public ToolBarManager() {}
    
    public native void add(Object action);

    
    public native void create(Object parent);
    
    public native Object update();
    
    public native void fillToolBar(Object toolBar);
    
    public native void fillMenu(Object menu);

    public native void onMenuOpen(Object menu, Object event);

    public native void onMenuClose();

    public native void onExecute(Object action);

    public native Object getAction(Object id);
    
    private native Object __widgetForAction(Object action, Object parent);
    
    protected native void _openMenu(Object menu, Object event);
    
    protected native void _createDropDownMenu(Object menu, Object parent);
    
    private native void __menuCloseListener(Object menu);

    protected native void _closeMenu(Object menu);
    
    private native Object __update(Object action);

    private native void __fillMenu(Object menu, Object parent);

    
    //properties
    protected Object _actions;
    /**
     * Both _actions and _styles are typed Object, leaving their contents unchecked at compile
     * time, and no Java statement in this class assigns either one.
     */
    protected Object _styles;
}
