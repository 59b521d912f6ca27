package com.ibm.team.workitem.service.internal.oslc;

import java.util.List;

import com.ibm.team.calm.foundation.common.ContentType;

/**
 * A request for a resource.
 */
public interface IResourceRequest {

	/**
	 * @return the content types the client accepts, most wanted first
	 */
	List<ContentType> getRequestedContentTypes();
}
