/*
 * Passes the same JSDate object between view and model in both directions, without copying.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojo.util.JSDate;

public class DateBinder extends AttributeViewModelBinder<JSDate, JSDate> {
	
	@Override
	public JSDate asViewValue(JSDate input) {
		return input;
	}
	
	@Override
	public JSDate asModelValue(JSDate value) {
		return value;
	}
}
