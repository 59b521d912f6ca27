/*
 * Represents one link as three strings: a relation name, a target href and a content type, each
 * with get, set, unset and isSet accessors.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * Represent links
 *
 * @jsbindclass *
 * @generate
 */
public interface JrsLink extends Helper {
	String getRel();
	void setRel(String value);
	void unsetRel();
	boolean isSetRel();

	String getHref();
	void setHref(String value);
	void unsetHref();
	boolean isSetHref();

	String getContentType();
	void setContentType(String value);
	void unsetContentType();
	boolean isSetContentType();
}
