/*
 * Defines the contract each editor field follows: create builds its row element, then value, set
 * and changed state are read.
 */
package com.ibm.team.apt.web.ui.internal.editor.fields;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.IJSFunction;

public interface IField<T> {
	
	public T getValue();
	
	public boolean isSet();
	
	public boolean isChanged();
	
	public HTMLElement create();
	
	public interface IFieldChanged extends IJSFunction {
		public void fieldChanged();
	}
}
