/*
 * Declares the marker item's contract on top of SimpleItem and MarkerHandle: nine attributes
 * (label, icon URI, URI, application, data, type, user, project and a timestamp), each with a
 * getter, a setter, an unset method and an isSet check. The isSet check lets a caller tell whether
 * a value was explicitly given, apart from reading the value itself.
 */
package com.ibm.team.dashboard.service.markers;

import com.ibm.team.repository.common.model.SimpleItem;

import java.sql.Timestamp;

public interface Marker extends SimpleItem, MarkerHandle {
	String getLabel();
	void setLabel(String value);
	void unsetLabel();
	boolean isSetLabel();

	String getIconUri();
	void setIconUri(String value);
	void unsetIconUri();
	boolean isSetIconUri();

	String getUri();
	void setUri(String value);
	void unsetUri();
	boolean isSetUri();

	String getApplication();
	void setApplication(String value);
	void unsetApplication();
	boolean isSetApplication();

	String getData();
	void setData(String value);
	void unsetData();
	boolean isSetData();

	String getType();
	void setType(String value);
	void unsetType();
	boolean isSetType();

	String getUser();
	void setUser(String value);
	void unsetUser();
	boolean isSetUser();

	String getProject();
	void setProject(String value);
	void unsetProject();
	boolean isSetProject();

	Timestamp getTimestamp();
	void setTimestamp(Timestamp value);
	void unsetTimestamp();
	boolean isSetTimestamp();

}
