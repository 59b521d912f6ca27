package com.ibm.team.repository.common.model;

/**
 * A change of a URL: the URL before and after, and whether the change was derived from
 * another.
 */
public interface URLChangeEvent extends Helper {
	String getOldURL();

	void setOldURL(String value);

	void unsetOldURL();

	boolean isSetOldURL();

	String getNewURL();

	void setNewURL(String value);

	void unsetNewURL();

	boolean isSetNewURL();

	boolean isDerived();

	void setDerived(boolean value);

	void unsetDerived();

	boolean isSetDerived();

}
