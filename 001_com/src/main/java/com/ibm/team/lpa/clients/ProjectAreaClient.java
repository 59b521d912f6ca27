/*
 * Reads project areas over HTTP, either as a ProjectAreas collection or as a single ProjectArea.
 * Each getter issues a GET through JfsGet and passes the response to a static handler. That
 * handler accepts only status 200 with a body and unmarshals the XML into the matching type.
 * getProjectArea also rejects a null or empty URL before sending anything. Any exception during a
 * request is rethrown as HttpInternalServerErrorException with the message under
 * ProjectAreaClient.UnexpectedError.
 */
package com.ibm.team.lpa.clients;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.eclipse.osgi.util.NLS;

import unnamed.BindingFactory;
import unnamed.DataBindingContext;
import unnamed.HttpContext;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpResponse;
import unnamed.HttpResponseUtil;
import unnamed.JfsGet;

public class ProjectAreaClient {

	private static final String NLS_INVALID_URI = "ProjectAreaClient.InvalidUri"; //$NLS-1$
	private static final String NLS_UNEXPECTED_ERROR = "ProjectAreaClient.UnexpectedError";//$NLS-1$
	
	/**
	 * Handler for the collection. Neither handler holds state, and both are shared by all
	 * instances.
	 */
	protected static ResponseHandler<ProjectAreas> _projectAreasHandler = new ResponseHandler<ProjectAreas>() {

		@Override
		public ProjectAreas handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			ProjectAreas projectAreas = null;

			int scode = response.getStatusLine().getStatusCode();

			switch (scode) {
			case HttpStatus.SC_OK: {

				HttpEntity entity = response.getEntity();

				if (entity == null) {

					throw new HttpInternalServerErrorException(
							HttpResponseUtil.toErrorString(response));

				} else {

					// A new binding context is created for every response rather than cached.
					DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
					
					projectAreas = (ProjectAreas) dataBindingContext.createFactory(
							ProjectAreas.class).createFromXML(entity.getContent());
				}

				break;

			}
			// A 304, or any other code but 200, throws here with the response's error string.
			default: {

				throw new HttpInternalServerErrorException(
						HttpResponseUtil.toErrorString(response));
			}

			}

			return projectAreas;
		}

	};
	
	/**
	 * Follows the same rule as the collection handler but unmarshals a single ProjectArea.
	 */
	protected static ResponseHandler<ProjectArea> _projectAreaHandler = new ResponseHandler<ProjectArea>() {

		@Override
		public ProjectArea handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			ProjectArea projectArea = null;

			int scode = response.getStatusLine().getStatusCode();

			switch (scode) {
			case HttpStatus.SC_OK: {

				HttpEntity entity = response.getEntity();

				if (entity == null) {

					throw new HttpInternalServerErrorException(
							HttpResponseUtil.toErrorString(response));

				} else {

					DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
					
					projectArea = (ProjectArea) dataBindingContext.createFactory(
							ProjectArea.class).createFromXML(entity.getContent());
				}

				break;

			}
			default: {
				
				throw new HttpInternalServerErrorException(
						HttpResponseUtil.toErrorString(response));
			}

			}

			return projectArea;
		}

	};
	
	public ProjectAreaClient(){}
	
	/**
	 * Unlike getProjectArea, this method does not check the URL first. A null or empty URL goes
	 * straight to JfsGet, and any exception that results is wrapped.
	 */
	public ProjectAreas getProjectAreas(String projectAreasUrl, final HttpContext context) throws IOException{
	
		ProjectAreas projectAreas = null;
		
		try{
			
			JfsGet get = new JfsGet(projectAreasUrl, context);
			
			projectAreas = get.execute(_projectAreasHandler); 
			
		} catch (Exception e){
			
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString(NLS_UNEXPECTED_ERROR), e.toString()), e);
		}

		return projectAreas;
	}
	
	public ProjectArea getProjectArea(String projectAreaUrl, final HttpContext context) throws IOException{
		
		ProjectArea projectArea = null;
		
		// The check sits outside the try, so this error reaches the caller with the InvalidUri
		// message instead of being wrapped as an unexpected error.
		if (projectAreaUrl == null || projectAreaUrl.length() == 0)
		{
			throw new HttpInternalServerErrorException(Messages.getString(NLS_INVALID_URI));
		}
		
		try{
			
			JfsGet get = new JfsGet(projectAreaUrl, context);
			
			projectArea = get.execute(_projectAreaHandler); 
			
		} catch (Exception e){
			
			// The handler's exception is wrapped again, so the status text appears inside the
			// cause's message.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString(NLS_UNEXPECTED_ERROR), e.toString()), e);
		}

		return projectArea;
	}

}
