/*
 * Defines the editable form of a local project link: a local project area handle, a target
 * services URL and a label, each with get, set, unset and isSet in the EMF unsettable style.
 */
package com.ibm.team.calm.foundation.common.internal.rcp.dto;

import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectAreaHandle;

public interface DTO_LocalProjectLink extends ILocalProjectLink {

	/**
	 * The value is a handle object, which is why RcpPackage models this property as an EReference.
	 */
	@Override
	public IProjectAreaHandle getLocalProjectArea();

	public void setLocalProjectArea(IProjectAreaHandle localProjectArea);

	public void unsetLocalProjectArea();

	public boolean isSetLocalProjectArea();

	@Override
	public String getTargetServicesUrl();

	public void setTargetServicesUrl(String targetServicesUrl);

	public void unsetTargetServicesUrl();

	public boolean isSetTargetServicesUrl();

	@Override
	public String getLabel();

	public void setLabel(String label);

	public void unsetLabel();

	public boolean isSetLabel();
}
