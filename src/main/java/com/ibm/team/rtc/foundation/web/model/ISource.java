/*
 * Read side of a binding: getValue returns the value, and onChanged carries an event with no
 * payload.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.team.rtc.foundation.web.EventSource;

public interface ISource<T> {

	EventSource<Void> onChanged();

	T getValue();

}
