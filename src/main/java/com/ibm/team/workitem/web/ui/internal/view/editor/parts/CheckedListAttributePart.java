/*
 * Declares, in Java, a checkbox-list widget whose behaviour exists outside the shown code, so that
 * Java subclasses can call and override its members.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;

/**
 * Every member here is native and has no Java body.
 */
@Stub
public class CheckedListAttributePart extends _Widget {
    /**
     * Both fields are protected so subclasses such as EnumerationListAttributePart can read them.
     */
    protected JSArray<Object> values;
    protected PresentationDTO presentation;
    
    public native void postCreate();
    
    public native void destroy(Object preserveDom);
    
    public native void getValue_2();
    
    public native void setReadOnly(Object readOnly);
    
    public native void setValue(Object value);
    
    protected native void _handleAttributeChange(Object event);
    
    protected native Object _getSavedValue();
    
    protected native Object _getAttributeValue();
    
    protected native void _setAttributeValue(Object value, Object options);
    
    protected native String _getBoundEnumeration();
    
    protected native Object _createCheckBox(Object value, Object label, Object checked);
    
    protected native void _disposeCheckBoxes();
    
    protected native void _bindValuesToCheckBoxes(Object checkBoxes, Object values, Object selections);
    
    protected native void _setStatus(Object status);
    
    protected native void _handleChange(Object event);
    
    protected native Object _getCurrentSelections(Object checkBoxes);
    
    /**
     * EnumerationListAttributePart overrides this and _joinValues to return their argument
     * unchanged.
     */
    protected native Object _splitValues(Object value);
    
    protected native Object _joinValues(Object values);
    
    protected native void _fetchEnumeration(Object enumeration);
}
