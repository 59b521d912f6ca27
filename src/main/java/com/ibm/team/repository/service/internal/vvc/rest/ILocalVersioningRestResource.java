/*
 * Defines what each local versioning resource offers DefaultLocalVersioningRestService. It has
 * GET, POST and PUT handlers, and for POST and PUT the request body arrives already read as text.
 * It also has helpers to parse a configuration bean from a request and to write configuration or
 * change set data to a response.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ILocalVersioningRestResource {
	public LocalVersioningRestResourceBeans.ConfigurationBean getRequestConfigurationData(HttpServletRequest request) throws ParseException,
			IOException;

	public void serializeConfigurationData(HttpServletResponse response, Object cb, String projectArea)
			throws SerializeException;
	
	public void serializeChangeSetData(HttpServletResponse response, Object cb, String projectArea)
			throws SerializeException;
	
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException;
	
	public void perform_POST(String uri, HttpServletRequest request, String requestEntity, HttpServletResponse response)
			throws IOException;

	public void perform_PUT(String uri, HttpServletRequest request, String requestEntity, HttpServletResponse response) throws IOException;

}
