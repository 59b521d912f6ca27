/*
 * Builds a checkbox input with a matching label inside the widget node and keeps its own copy of
 * the checked state. The constructor stores the parameters, and postCreate builds the elements and
 * wires a click listener that refreshes the stored state before calling the optional handler.
 * focus, setEnabled and setChecked work on those elements, so setEnabled and setChecked need
 * postCreate to have run.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;

public class CheckBox extends AbstractFormWidget {

    public static class CheckBoxParameters extends _WidgetParameters {
        public String label;
        public boolean checked;
        public IClickHandler onClickHandler;

        public CheckBoxParameters() {
        }

        public CheckBoxParameters(String label, boolean checked, IClickHandler onClickHandler) {
            this.label = label;
            this.checked = checked;
            this.onClickHandler = onClickHandler;
        }
    }

    private final String fLabel;
    /**
     * Mirrors the input's checked property; isChecked reads this copy, not the DOM.
     */
    private boolean fIsChecked;
    protected IClickHandler fOnClickHandler;

    private HTMLInputElement fCheckBoxInput;
    private HTMLElement fCheckBoxLabel;

    public CheckBox(CheckBoxParameters params) {
        this.fLabel = params.label;
        this.fIsChecked = params.checked;
        this.fOnClickHandler = params.onClickHandler;
    }

    @Override
    public void postCreate() {
        super.postCreate();

        dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-CheckBox");
        dojo.style(domNode, "margin-top", "3px");

        // Deriving the input id from the widget id ties each input to its widget: id "cb1" gives
        // "cb1__input_label". The label's for attribute points there, so clicking the label
        // toggles the box.
        String reference = this.id + "__input_label";

        this.fCheckBoxInput = (HTMLInputElement) dojo.create(HTMLTags.INPUT, new HTMLInputElement.HTMLInputElementAttrs().type("checkbox").id(reference).className("checkbox-input"), domNode);
        this.fCheckBoxInput.checked = this.fIsChecked;

        this.fCheckBoxLabel = (HTMLElement) dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className("checkbox-label"), domNode);
        this.fCheckBoxLabel.setAttribute("for", reference);
        dojo.place(dojo.doc.createTextNode(this.fLabel), this.fCheckBoxLabel);

        // Passing the connection to own releases it when the widget is destroyed.
        this.own(new ConnectHandle[] { this.connect(this.fCheckBoxInput, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent e) {
                // The state is copied before the handler runs, so a handler calling isChecked sees
                // the new value; the handler's boolean result is ignored.
                CheckBox.this.fIsChecked = CheckBox.this.fCheckBoxInput.checked;
                if (CheckBox.this.fOnClickHandler != null) {
                    CheckBox.this.fOnClickHandler.handleClick(e);
                }
            }
        }) });
    }

    public void focus() {
        // Before postCreate there is no input, so focus does nothing.
        if (this.fCheckBoxInput != null) {
            this.fCheckBoxInput.focus();
        }
    }

    public boolean isChecked() {
        return this.fIsChecked;
    }

    public void setEnabled(boolean enabled) {
        this.fCheckBoxInput.disabled = !enabled;
        dojo.toggleClass(this.fCheckBoxLabel, "disabled", !enabled);
    }

    public void setChecked(boolean checked) {
        // Setting checked from code fires no click event, so the stored copy is updated here too.
        this.fCheckBoxInput.checked = checked;
        this.fIsChecked = checked;
    }
}
