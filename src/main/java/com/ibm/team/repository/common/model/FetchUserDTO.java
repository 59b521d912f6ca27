package com.ibm.team.repository.common.model;

import java.util.List;

/**
 * A user fetched from an external user registry, and which of its properties may not be
 * changed.
 */
public interface FetchUserDTO extends Virtual {
	ExternalUser getExternaluser();

	void setExternaluser(ExternalUser value);

	void unsetExternaluser();

	boolean isSetExternaluser();

	List<String> getReadOnlyProperties();

	void unsetReadOnlyProperties();

	boolean isSetReadOnlyProperties();

}
