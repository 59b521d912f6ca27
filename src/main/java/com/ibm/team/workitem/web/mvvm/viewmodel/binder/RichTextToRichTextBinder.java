/*
 * Identity binder for rich text: the same XMLString reference passes between model and view in
 * both directions, with no copy made.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.team.rtc.foundation.web.text.XMLString;

public class RichTextToRichTextBinder extends AttributeViewModelBinder<XMLString, XMLString> {

    @Override
    public XMLString asViewValue(XMLString attribute) {
        return attribute;
    }

    @Override
    public XMLString asModelValue(XMLString value) {
        return value;
    }
    
}
