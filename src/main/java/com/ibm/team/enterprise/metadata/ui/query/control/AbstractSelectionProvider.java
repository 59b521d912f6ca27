package com.ibm.team.enterprise.metadata.ui.query.control;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Base of the query editor's condition controls as selection providers. A control reports each
 * change of its values through {@link #notifySelectionChanged(ISelection)}; the provider keeps
 * that selection as its current one and passes it on to the registered listeners. Each control
 * sets its own values in {@link #setSelection(ISelection)}.
 */
public abstract class AbstractSelectionProvider extends com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSelectionProvider {

	/**
	 * The selection last reported by the control: empty until the control reports one.
	 */
	private ISelection fSelection = StructuredSelection.EMPTY;

	public ISelection getSelection() {
		return fSelection;
	}

	/**
	 * Makes the given selection the current one and tells every listener about it.
	 * 
	 * @param selection the control's new selection; null stands for the empty selection
	 */
	protected void notifySelectionChanged(ISelection selection) {
		fSelection = selection != null ? selection : StructuredSelection.EMPTY;
		fireSelectionChangedEvent(fSelection);
	}
}
