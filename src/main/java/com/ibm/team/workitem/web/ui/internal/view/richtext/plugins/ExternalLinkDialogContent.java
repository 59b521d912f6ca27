/*
 * A dialog body widget for entering a link URL and its display text. The constructor stores the
 * starting values, with null replaced by an empty string. postCreate copies them into the
 * template's input fields and startup puts focus on the URL field. getResult reads the fields'
 * current values back as a Link, so it depends on those fields having been created.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;

public class ExternalLinkDialogContent extends _Widget implements _Templated {
    
    
    public static class ExternalLinkDialogContentParameters extends _WidgetParameters {
        public String url;
        public String text;
        
        public native ExternalLinkDialogContentParameters url(String url);
        public native ExternalLinkDialogContentParameters text(String text);
    }
    
    /**
     * Resolved once and kept on the prototype, so every instance loads the same template.
     */
    @InitializeInPrototype
    private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/richtext/plugins/templates/ExternalLinkDialogContent.html");
    private String _urlValue;
    private String _textValue;

    private HTMLInputElement _urlField;
    private HTMLInputElement _textField;
    
    @SuppressWarnings("unused")
    private final Class<?> _messages = Messages.class;

    /**
     * The values are only stored here because the input fields do not exist until the template is
     * built; postCreate applies them.
     */
    public ExternalLinkDialogContent(ExternalLinkDialogContentParameters $params) {
        _urlValue = $params.url != null ? $params.url : "";
        _textValue = $params.text != null ? $params.text : "";
    }
    
    @Override
    public void postCreate() {
        super.postCreate();
        _urlField.value = _urlValue;
        _textField.value = _textValue;
    }

    @Override
    public void startup() {
        super.startup();
        _urlField.focus();
    }
    
    public Link getResult() {
        return new Link(_urlField.value, _textField.value);
    }
    
    /**
     * Pair of URL and text read from the fields at the moment getResult is called; either may be
     * an empty string.
     */
    public static class Link {
        public final String url;
        public final String text;
        
        public Link(String url, String text) {
            this.url = url;
            this.text = text;
        }
    }
}
