/*
 * Extends the service's updated metadata change with an updated flag that can be set, unset and
 * queried for whether it was set.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;

public interface UpdatedMetadataChange extends ICodeReviewService.IUpdatedMetadataChange {

	public boolean isUpdated();
	public void setUpdated(boolean updated);
	public void unsetUpdated();
	public boolean isSetUpdated();
}
