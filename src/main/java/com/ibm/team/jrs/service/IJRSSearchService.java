package com.ibm.team.jrs.service;

import com.ibm.team.process.common.IProjectArea;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Search results are written to resp, not returned.
 */
public interface IJRSSearchService {

	/**
	 * Retrieve search results
	 * 
	 * @param projArea The project area
	 * @param searchstring The search terms
	 * @param req The request
	 * @param resp The response
	 * @throws IOException
	 */
	public void perform_GET(IProjectArea projArea, String searchstring, HttpServletRequest req, HttpServletResponse resp) throws IOException;
}
