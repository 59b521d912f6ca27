/*
 * Auditable that is its own handle and holds one IContent photo feature.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Auditable;

public interface PartyDetails extends Auditable, PartyDetailsHandle {
	IContent getPhoto();
	void setPhoto(IContent value);
	void unsetPhoto();
	boolean isSetPhoto();
}
