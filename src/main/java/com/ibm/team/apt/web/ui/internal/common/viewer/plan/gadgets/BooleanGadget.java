/*
 * Edits a boolean attribute through a checkbox placed in a label div. The DOM is built once, on
 * the first fillGadgetHTML call, and the checkbox starts from the model value. A click compares
 * the checkbox with the model and writes both the gadget and the model only when they differ.
 * Starting and stopping editing do nothing.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;

public class BooleanGadget extends EditableGadget<Boolean> {

    public static final String BOOLEAN_GADGET_CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-BooleanGadget";
    
	protected CheckBox fCheckbox;

	public BooleanGadget(AttributeGadgetParameters args) {
		super(args);
	}

	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, BOOLEAN_GADGET_CLASS_NAME);
	}

	@Override
	public void startEditing() {
		/** do nothing */
	}

	public void stopEditing() {
		/** do nothing */
	}

	public boolean isEditing() {
		return false;
	}

	@Override
	protected void fillGadgetHTML(Boolean value) {
	    // Later calls with a new value leave the existing checkbox as it is, because
	    // fLabelContainer is then already set.
	    if (fLabelContainer == null) {
	        _doFillGadgetHTML();
	    }
	}		
	
	protected void _doFillGadgetHTML() {
		fLabelContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("label"), domNode);
		CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
		params.label = fAttributeLabel;
		params.checked = JSBoolean.Boolean(_getModelValue());
		params.onClickHandler = new AbstractFormWidget.IClickHandler() {
            public boolean handleClick(MouseEvent event) {
                BooleanGadget.this.onCheckboxChange();
                return true;
            }
        };
        fCheckbox = new CheckBox(params);
		dojo.place(fCheckbox.domNode, fLabelContainer);
	}
	
	protected void onCheckboxChange() {
		Boolean modelValue = _getModelValue();
		boolean updatedValue = fCheckbox.isChecked();
		//Only update model when value changed
		if (modelValue.booleanValue() != updatedValue) {
			_setGadgetValue(updatedValue);
			_setModelValue(updatedValue);
		}
	}

	@Override
	public void initializeEventHandlers() {
	}

}
