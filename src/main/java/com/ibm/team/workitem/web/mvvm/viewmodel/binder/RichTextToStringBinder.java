/*
 * Shows a rich-text attribute as its raw XML text in a string view, and parses edited text back
 * into an XMLString.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.text.XMLString;

public class RichTextToStringBinder extends AttributeViewModelBinder<String, XMLString> {

    @Override
    public String asViewValue(XMLString attribute) {
        return attribute.getXMLText();
    }

    @Override
    public XMLString asModelValue(String value) {
        return XMLString.createFromXMLText(value);
    }

 
    
}
