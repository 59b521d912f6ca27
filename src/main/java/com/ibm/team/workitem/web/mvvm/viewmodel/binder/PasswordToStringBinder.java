/*
 * Passes password text unchanged both ways; the view direction comes from StringToStringBinder.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class PasswordToStringBinder extends StringToStringBinder {

    @Override
    public String asModelValue(String value) {
        return value;
    }

 
    
}
