/*
 * Describes a saved view: id, type, name, filter, scope, URL, a personal flag, a status and a map
 * of additional filters. Each feature can be unset and tested for being set, and the map has a
 * getter but no setter.
 */
package com.ibm.team.qp.views.services.model;

import java.util.Map;

public interface ViewDescriptor {

	String getId();

	void setId(String value);

	void unsetId();

	boolean isSetId();

	ViewType getType();

	void setType(ViewType value);

	void unsetType();

	boolean isSetType();

	String getName();

	void setName(String value);

	void unsetName();

	boolean isSetName();

	String getFilter();

	void setFilter(String value);

	void unsetFilter();

	boolean isSetFilter();

	ViewScope getScope();

	void setScope(ViewScope value);

	void unsetScope();

	boolean isSetScope();

	String getUrl();

	void setUrl(String value);

	void unsetUrl();

	boolean isSetUrl();

	Map getAdditionalFilters();

	void unsetAdditionalFilters();

	boolean isSetAdditionalFilters();

	boolean isPersonal();

	void setPersonal(boolean value);

	void unsetPersonal();

	boolean isSetPersonal();

	Status getStatus();

	void setStatus(Status value);

	void unsetStatus();

	boolean isSetStatus();
}
