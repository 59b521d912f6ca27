package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Build Non Attachment Content data transfer object of the build's REST service.
 */
public interface BuildNonAttachmentContentDTO extends Virtual {
	IContent getContent();

	void setContent(IContent value);

	void unsetContent();

	boolean isSetContent();
}
