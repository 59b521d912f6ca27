/*
 * Contract for a request check selected by URI pattern; validate returns whether the request
 * passes and also receives the response.
 */
package com.ibm.team.repository.service.rdf.api.services;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRestValidator {
	
	boolean validate(String url, HttpServletRequest request, HttpServletResponse response) throws IOException;
	
	public boolean matchesUriPattern(String uriPattern);


}
