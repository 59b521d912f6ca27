/*
 * Passes the tags attribute's string unchanged in both directions, with no splitting or
 * normalization.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class StringToTagsBinder extends AttributeViewModelBinder<String, String> {

    @Override
    public String asViewValue(String attribute) {
        return attribute;
    }

    @Override
    public String asModelValue(String value) {
        return value;
    }

 
    
}
