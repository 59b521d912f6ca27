/*
 * Contract for a dialog part: its composite, an observable validation status and its result.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.swt.widgets.Composite;

public interface IScmTreeDialogPart {

	Composite getControl();

	IObservableValue getValidationStatus();
	
	Object getResult();

}
