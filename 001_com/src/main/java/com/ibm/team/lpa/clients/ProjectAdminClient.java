/*
 * Fetches a ProjectAdmins document with an HTTP GET and unmarshals its XML body. The shared static
 * handler accepts only status 200 with a body, and anything else throws
 * HttpInternalServerErrorException. getMembers wraps every exception again with the message under
 * ProjectAdminClient.UnexpectedError and returns the admins collection for the URL.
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

public class ProjectAdminClient {

	
	private static final String NLS_UNEXPECTED_ERROR = "ProjectAdminClient.UnexpectedError";//$NLS-1$
	
	/**
	 * Holds no fields, so one static instance serves all calls. A binding context is created for
	 * each response.
	 */
	protected static ResponseHandler<ProjectAdmins> _adminsHandler = new ResponseHandler<ProjectAdmins>() {

		@Override
		public ProjectAdmins handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			ProjectAdmins admins = null;

			int scode = response.getStatusLine().getStatusCode();

			switch (scode) {
			case HttpStatus.SC_OK: {

				HttpEntity entity = response.getEntity();

				if (entity == null) {

					throw new HttpInternalServerErrorException(
							HttpResponseUtil.toErrorString(response));

				} else {

					DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
					
					admins = (ProjectAdmins) dataBindingContext.createFactory(
							ProjectAdmins.class).createFromXML(entity.getContent());
				}

				break;

			}
			// Any status other than 200 throws, so a caller never receives null for an error
			// reply.
			default: {

				throw new HttpInternalServerErrorException(
						HttpResponseUtil.toErrorString(response));
			}

			}

			return admins;
		}

	};
	
	public ProjectAdminClient(){}
	
	public ProjectAdmins getMembers(String adminsUrl, final HttpContext context) throws IOException{
	
		ProjectAdmins admins = null;
		
		try{
			
			JfsGet get = new JfsGet(adminsUrl, context);
			
			admins = get.execute(_adminsHandler); 
			
		} catch (Exception e){
			
			// The cause's text is bound into the message and the cause is kept, so the original
			// status error stays reachable.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString(NLS_UNEXPECTED_ERROR), e.toString()), e);
		}

		return admins;
	}

}
