package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.IResponseContent;

/**
 * A resource written in one content type.
 */
public interface IResourceRepresentation {

	/**
	 * @return the content of the response
	 * @throws Exception when the resource can't be read or written
	 */
	IResponseContent render() throws Exception;
}
