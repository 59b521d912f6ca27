/*
 * Callback receiving the changed source, which property changed, and optional extra data.
 */
package com.ibm.team.rtc.foundation.api.ui.actions;

public interface IPropertyListener<S, P> {
	public void onPropertyChange(S source, P property, Object data);
}
