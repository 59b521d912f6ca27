package com.ibm.team.workitem.web.mvvm.viewmodel;

import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;

/**
 * Converts between a view value V and a model value M, and validates view values before they are
 * converted to the model.
 */
public interface IViewModelBinder<V,M> {

	/**
	 * Check the validity of the input value. Returns an IStatus which resolves to one of the following:
	 * - OK_STATUS: The value is a valid value for the underlying attribute type. indicating the IViewModelBinder can set the model value successfully
	 */
	
	IStatus isViewValid (V value);
	/**
	 * Gets a view value for the text view
	 */
	V asViewValue(M value);
	/**
	 * Gets this model value from the text view value
	 */
	M asModelValue(V value);
	
	/**
	 * Provides a list of the values that can be selected by this view.
	 * By default, this should return the input model.
	 */
	IList<M> filterValues(IList<M> input);
}
