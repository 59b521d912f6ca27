package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.model.Virtual;

/**
 * The File Contribution data transfer object of the build's REST service.
 */
public interface FileContributionDTO extends Virtual {
	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	String getStatus();

	void setStatus(String value);

	void unsetStatus();

	boolean isSetStatus();

	String getContentUri();

	void setContentUri(String value);

	void unsetContentUri();

	boolean isSetContentUri();

	String getContentId();

	void setContentId(String value);

	void unsetContentId();

	boolean isSetContentId();

	String getComponentName();

	void setComponentName(String value);

	void unsetComponentName();

	boolean isSetComponentName();

	String getFilename();

	void setFilename(String value);

	void unsetFilename();

	boolean isSetFilename();

	String getLinkUri();

	void setLinkUri(String value);

	void unsetLinkUri();

	boolean isSetLinkUri();

	String getContributionType();

	void setContributionType(String value);

	void unsetContributionType();

	boolean isSetContributionType();

	String getBuildResultItemId();

	void setBuildResultItemId(String value);

	void unsetBuildResultItemId();

	boolean isSetBuildResultItemId();

	String getInternalId();

	void setInternalId(String value);

	void unsetInternalId();

	boolean isSetInternalId();
}
