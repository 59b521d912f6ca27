/*
 * Identity binder for string attributes in both directions; PasswordToStringBinder extends it.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class StringToStringBinder extends AttributeViewModelBinder<String, String> {

    @Override
    public String asViewValue(String attribute) {
        return attribute;
    }

    @Override
    public String asModelValue(String value) {
        return value;
    }

 
    
}
