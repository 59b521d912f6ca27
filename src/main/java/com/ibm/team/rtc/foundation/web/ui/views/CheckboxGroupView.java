/*
 * Renders a group of checkboxes whose options come from the model's valueSet and whose checked
 * state mirrors the model's value, and reports user clicks as the indices of the checked boxes.
 * postCreate binds four model properties: readOnly and retrieving toggle CSS classes and
 * enablement, value re-checks the existing buttons, and valueSet tears down and rebuilds every
 * button. Each button is a DecoratedRadioButton in checkbox mode, kept in _checkboxButtons in the
 * same order as its DOM placement, so array indices match on-screen positions. Clicks reach the
 * outside only through onChange, which carries the list of checked indices.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;

public class CheckboxGroupView extends View {
	/**
	 * Bundles the bindables the view listens to; value holds the checked subset of valueSet, and
	 * buttons are matched to it with RadioViewElement.indexIn.
	 */
	public static class CheckboxGroupViewModel extends View.ViewModel{
		public final IBindable<RadioViewElement[]> value;
		public final IBindable<RadioViewElement[]> valueSet;
		public final IBindable<Boolean> readOnly;
		public final IBindable<Boolean> retrieving;
		public CheckboxGroupViewModel(IBindable<RadioViewElement[]> value,IBindable<RadioViewElement[]> valueSet,IBindable<Boolean> readOnly,IBindable<IStatus> status,IBindable<Boolean> retrieving){
			super(status);
			this.value = value;
			this.readOnly = readOnly;
			this.valueSet = valueSet;
			this.retrieving = retrieving;
		}
	};

	public static class CheckboxGroupViewParams extends View.ViewParams{
		public CheckboxGroupViewParams(CheckboxGroupViewModel viewModel){
			super(viewModel);
		}
	};
	@InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui","views/templates/RadioGroupView.html");
	protected Class<Messages> _messages = Messages.class;
	
	//
	// Private fields
	//
	
	private HTMLElement _radiogroup;
	/**
	 * Buttons in display order; index i here is the index reported through onChange. On every
	 * reset the array is replaced by a fresh one rather than cleared.
	 */
	private DecoratedRadioButton[] _checkboxButtons;
	
	//
	// Public fields
	//
	
	public final EventSource<Integer[]> onChange = new EventSource<Integer[]>();

	public CheckboxGroupView(CheckboxGroupViewParams params, HTMLElement refNode) {
		super(params, refNode);
		// Starts empty so that handlers which run before the first valueSet loop over nothing.
		_checkboxButtons = JSArrays.<DecoratedRadioButton>create();
	}

	//
	// Inheritance
	//
	
	@Override
	public void postCreate() {
		super.postCreate();
		own(
			Bindings.bindWithHandler(_model().readOnly, new Bindings.IHandler<Boolean>() {
				public void handle(Boolean isReadOnly) {
					dojo.toggleClass(domNode, "DynamicReadOnly", isReadOnly);
					// Only buttons that exist now are updated; buttons built later take their
					// enablement from the valueSet handler.
					for(DecoratedRadioButton radioButton : _checkboxButtons) {
						radioButton.setEnabled(!isReadOnly);
					}
				}
			})
		);
		own(	
			Bindings.bindWithHandler(_model().retrieving, new Bindings.IHandler<Boolean>() {
				public void handle(Boolean isRetrieving) 
				{ dojo.toggleClass(domNode, "ValueSetPending", isRetrieving); }
			})
		);
		own(
			Bindings.bindWithHandler(_model().value, new Bindings.IHandler<RadioViewElement[]>() {
				public void handle(RadioViewElement[] values) {
					for(DecoratedRadioButton button : _checkboxButtons) {
						// A button is checked when its element appears in values; elements of
						// values with no matching button are ignored.
						button.setChecked(button.getInput().indexIn(values) != -1);
					}
				}
			})
		);
		own(
			Bindings.bindWithHandler(_model().valueSet, new Bindings.IHandler<RadioViewElement[]>() {
				public void handle(RadioViewElement[] valueSet) {
					// Order matters: old buttons are destroyed first, so the length passed below
					// starts at 0 and grows by one per element, appending each new button after
					// the previous one.
					_resetValues();
					RadioViewElement[] values = _model().value.getValue(); //TODO handle errors?
					for(RadioViewElement value : valueSet) {
						_createRadioButton(value, _checkboxButtons.length);
					}
					// readOnly and value are read here directly because their own handlers only
					// touched the buttons that existed when they last fired, not the ones just
					// created.
					boolean isEnabled = !_model().readOnly.getValue();
					for(DecoratedRadioButton radioButton : _checkboxButtons) {
						radioButton.setChecked(radioButton.getInput().indexIn(values) != -1);
						radioButton.setEnabled(isEnabled);
					}
				}
			})
		);
	}

	//
	// Private
	//
	
    private void _createRadioButton (RadioViewElement value, int radioIndex) {
    	DecoratedRadioButton radioButton = new DecoratedRadioButton(new DecoratedRadioButton.RadioButtonParameters()
	    	.input(value)
	    	.type(DecoratedRadioButton.RadioType.CHECKBOX)
	    	.radioClickedCallback(new CallBacks.INoArgsCallback(){
				public void invokeCallback() {
					// Scans every button at click time instead of tracking the clicked one, so the
					// event carries the full selection; e.g. with boxes 0 and 2 of three checked,
					// it fires [0, 2].
					Integer[] checked = JSArrays.create();
			    	int index = 0;
					while(index < _checkboxButtons.length){
						if(_checkboxButtons[index].isChecked()){
							JSArrays.push(checked, index);
						}
						index++;
					}
					onChange.fire(checked);
				}
	    	})
    	, null);
    	// Index 0 goes first inside the group element; any other index goes right after the button
    	// before it, which keeps DOM order equal to array order.
    	if (radioIndex == 0) {
    		dojo.place(radioButton.domNode, _radiogroup, dojo.Position.first);
    	} else {
    		dojo.place(radioButton.domNode, _checkboxButtons[radioIndex - 1].domNode, dojo.Position.after);
    	}
    	// Inserts at radioIndex without removing anything; when radioIndex equals the length, this
    	// is an append.
    	JSArrays.splice(_checkboxButtons, radioIndex, 0, radioButton);
    }

	private void _resetValues(){
		for(DecoratedRadioButton radioButton: _checkboxButtons){
			// destroy(false) also removes each button's DOM node, so a rebuild leaves no stale
			// inputs behind.
			radioButton.destroy(false);
		}
		_checkboxButtons = JSArrays.<DecoratedRadioButton>create();
	}
	
	@Override
	protected CheckboxGroupViewModel _model() {
		return (CheckboxGroupViewModel)super._model();
	}
	
	public void destroy(boolean preserveDom) {
		// Buttons are destroyed before the superclass teardown runs.
		_resetValues();
		super.destroy(preserveDom);
	}
}
