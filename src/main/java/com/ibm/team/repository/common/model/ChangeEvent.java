/*
 * Declares the fields of an unmanaged item that records a change: the item changed, the event's
 * author and contributors, a process area, category, title, description, priority, EventOwnerNS,
 * and the time the event happened and its expiration. Most fields come as a getter, a setter, an
 * unset method and an isSet test. The contributors are the exception, with only a getter that
 * returns a List, plus unset and isSet. The item, the people and the process area are held as
 * handles, and both times are java.sql.Timestamp values.
 */
package com.ibm.team.repository.common.model;

import java.sql.Timestamp;
import java.util.List;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;

/**
 * An event that tells of a change to an item: who made it, when, and what it was.
 */
public interface ChangeEvent extends UnmanagedItem, ChangeEventHandle, IChangeEvent {
	IItemHandle getItem();

	void setItem(IItemHandle value);

	void unsetItem();

	boolean isSetItem();

	IContributorHandle getEventAuthor();

	void setEventAuthor(IContributorHandle value);

	void unsetEventAuthor();

	boolean isSetEventAuthor();

	List<IContributorHandle> getEventContributors();

	void unsetEventContributors();

	boolean isSetEventContributors();

	IAuditableHandle getEventProcessArea();

	void setEventProcessArea(IAuditableHandle value);

	void unsetEventProcessArea();

	boolean isSetEventProcessArea();

	String getEventCategory();

	void setEventCategory(String value);

	void unsetEventCategory();

	boolean isSetEventCategory();

	String getEventTitle();

	void setEventTitle(String value);

	void unsetEventTitle();

	boolean isSetEventTitle();

	String getEventDescription();

	void setEventDescription(String value);

	void unsetEventDescription();

	boolean isSetEventDescription();

	String getEventPriority();

	void setEventPriority(String value);

	void unsetEventPriority();

	boolean isSetEventPriority();

	String getEventOwnerNS();

	void setEventOwnerNS(String value);

	void unsetEventOwnerNS();

	boolean isSetEventOwnerNS();

	Timestamp getEventTime();

	void setEventTime(Timestamp value);

	void unsetEventTime();

	boolean isSetEventTime();

	Timestamp getEventExpiration();

	void setEventExpiration(Timestamp value);

	void unsetEventExpiration();

	boolean isSetEventExpiration();

}
