package com.ibm.team.jfs.app.http.entity.multipart;

import org.apache.http.HttpResponse;

/**
 * One part of a bulk response (multipart/http, msgtype=response), as
 * {@link MultiResponseEntityParser} reads it.
 */
public interface IResponsePartDescriptor {

	/**
	 * @return the Content-ID of the part, that of the request part it answers; null when the part
	 *         has none
	 */
	String getContentID();

	/**
	 * @return the HTTP response the part holds, with its status line, headers and entity (the
	 *         part's body, read into memory)
	 */
	HttpResponse getResponse();
}
