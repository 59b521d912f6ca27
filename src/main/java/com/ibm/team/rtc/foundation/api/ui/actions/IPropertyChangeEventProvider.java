/*
 * Registers and unregisters listeners notified of changes to properties P on a source S.
 */
package com.ibm.team.rtc.foundation.api.ui.actions;

public interface IPropertyChangeEventProvider<S, P> {
	public void addPropertyListener(IPropertyListener<? super S, ? super P> listener);
	public void removePropertyListener(IPropertyListener<? super S, ? super P> listener);
}
