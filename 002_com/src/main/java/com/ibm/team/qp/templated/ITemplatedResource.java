package com.ibm.team.qp.templated;

import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The handler calls handlesUri, then getETag, getContentType and write, all with the same
 * normalized URI. write is skipped when the ETag request check completes the response.
 */
public interface ITemplatedResource {

	/**
	 * Write the resource contents to the output stream
	 */
	void write(String uri, HttpServletRequest request, OutputStream stream, ISessionContext sessionContext) throws HttpException, IOException;
	
	/**
	 * Distinguish between templated and static resources
	 * @return <code>true</code> if this resource handles this uri
	 */
	boolean handlesUri(String uri);
	
	/**
	 * Return an etag for the content to be written
	 */
	String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) throws HttpException;
	
	/**
	 * Return the content type of the content to be written
	 */
	String getContentType(String uri, HttpServletRequest request, ISessionContext sessionContext) throws HttpException;
}
