/*
 * Passes the attribute's string unchanged in both directions, with no rendering or escaping.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class WikiToStringBinder extends AttributeViewModelBinder<String, String> {

    @Override
    public String asViewValue(String attribute) {
        return attribute;
    }

    @Override
    public String asModelValue(String value) {
        return value;
    }

 
    
}
