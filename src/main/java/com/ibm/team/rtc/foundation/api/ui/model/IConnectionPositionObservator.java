package com.ibm.team.rtc.foundation.api.ui.model;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Reports position changes of a connection's endpoints to registered listener functions.
 */
public interface IConnectionPositionObservator {
	public interface IPositionListener extends IJSFunction {
		/** Is called as soon as the position of endpoints of this connection changes.<br>
		 * <br>
		 * Note: In order to locate the positions access to the target model's data is required.<br>
		 */
		public void onChange();
	}
	
	/**
	 * Note: In order to locate the positions access to the target model's data is required.<br>
	 */
	public void addObservationListener(IPositionListener listener);
	/**
	 * Pass the same listener instance that was given to addObservationListener.
	 */
	public void removeObservationListener(IPositionListener listener);
}
