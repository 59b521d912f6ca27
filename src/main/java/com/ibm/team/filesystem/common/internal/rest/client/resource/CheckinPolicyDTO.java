package com.ibm.team.filesystem.common.internal.rest.client.resource;

import org.eclipse.emf.ecore.EObject;

/**
 * The checkin policy data the filesystem REST client exchanges with the daemon (resource).
 */
public interface CheckinPolicyDTO extends EObject {

	public void setAutoCheckin(boolean value);

	public void setAutoCheckinDefault(boolean value);
}
