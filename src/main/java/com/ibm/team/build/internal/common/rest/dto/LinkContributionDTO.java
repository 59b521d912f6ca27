package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The Link Contribution data transfer object of the build's REST service.
 */
public interface LinkContributionDTO extends Virtual {
	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	String getLinkUri();

	void setLinkUri(String value);

	void unsetLinkUri();

	boolean isSetLinkUri();

	String getComponentName();

	void setComponentName(String value);

	void unsetComponentName();

	boolean isSetComponentName();

	String getBuildResultItemId();

	void setBuildResultItemId(String value);

	void unsetBuildResultItemId();

	boolean isSetBuildResultItemId();

	String getInternalId();

	void setInternalId(String value);

	void unsetInternalId();

	boolean isSetInternalId();
}
