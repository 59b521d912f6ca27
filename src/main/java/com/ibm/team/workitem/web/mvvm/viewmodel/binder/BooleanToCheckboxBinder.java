/*
 * Passes Boolean values unchanged between the checkbox view and the model, in both directions.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

public class BooleanToCheckboxBinder extends AttributeViewModelBinder<Boolean, Boolean>{
	
	@Override
	public Boolean asViewValue(Boolean input) {
		return input;
	}
	
	@Override
	public Boolean asModelValue(Boolean value) {
		return value;
	}
}
