package com.ibm.team.repository.rcp.ui.internal.query;

import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * A model that does not take in changes on its own once it is shown: it marks itself dirty when
 * it would change, and takes in the changes when the user confirms the update.
 */
public interface ILazyUpdatable {

	/**
	 * @return a Boolean value, true while there are changes that have not been taken in
	 */
	public IObservableValue getDirtyFlag();

	/**
	 * Takes in the changes that made the model dirty.
	 */
	public void confirmUpdate();
}
