/*
 * Helper object for an event with an optional name, date and id.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.Helper;

import java.util.Date;
import java.util.List;

public interface CEvent extends Helper {
	String getName();
	void setName(String name);
	void unsetName();
	boolean isSetName();

	Date getDate();
	void setDate(Date date);
	void unsetDate();
	boolean isSetDate();

	String getEventId();
	void setEventId(String eventId);
	void unsetEventId();
	boolean isSetEventId();

	/**
	 * The people and ratings lists are raw List types with no setter, so only get, unset and isSet
	 * are offered.
	 */
	List getPeople();
	void unsetPeople();
	boolean isSetPeople();
	
	List getRatings();
	void unsetRatings();
	boolean isSetRatings();

}
