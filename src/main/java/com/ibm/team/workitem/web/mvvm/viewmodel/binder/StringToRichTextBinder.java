/*
 * Presents a string attribute as rich text by treating the string as XML text, and turns the
 * edited XMLString back into its XML text.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.text.XMLString;

public class StringToRichTextBinder extends AttributeViewModelBinder<XMLString, String> {

    @Override
    public XMLString asViewValue(String attribute) {
        return XMLString.createFromXMLText(attribute);
    }

    @Override
    public String asModelValue(XMLString value) {
        return value.getXMLText();
    }
    
}
