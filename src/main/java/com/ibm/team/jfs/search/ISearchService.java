package com.ibm.team.jfs.search;

import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Perform lucene style query over resources
 * <p>
 * 
 * @jfs.service description="Perform lucene style query over resources"
 */
public interface ISearchService extends ITeamRestService {

	/**
	 * Perform a search query over resources
	 * 
	 * @param uri
	 *            Absolute URI of the resource being requested
	 * @param request
	 *            The HttpServletRequest object
	 * @param response
	 *            The HttpServletResponse object
	 * @throws IOException
	 * @jfs.resource description="Search for resources"
	 */
	public void perform_GET(String uri,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException;

	/**
	 * Perform a search query over resources
	 * 
	 * @param uri
	 *            Absolute URI of the resource being requested
	 * @param request
	 *            The HttpServletRequest object
	 * @param response
	 *            The HttpServletResponse object
	 * @throws IOException
	 * @jfs.resource description="Search for resources"
	 */
	public void perform_POST(String uri,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException;
}
