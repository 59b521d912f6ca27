/*
 * Retrieves a Links resource with an HTTP GET and unmarshals its XML body through the data-binding
 * factory. One static handler holding no state is shared by all instances. It accepts only status
 * 200 with a body and turns any other outcome into an HttpInternalServerErrorException, which
 * getLinks wraps once more with its own message.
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

public class LinkClient {

	/**
	 * Holds no fields, so one static instance serves every call. A fresh binding context is
	 * created for each response.
	 */
	protected static ResponseHandler<Links> _linksHandler = new ResponseHandler<Links>() {

		@Override
		public Links handleResponse(final HttpResponse response)
				throws ClientProtocolException, IOException {

			Links links = null;

			int scode = response.getStatusLine().getStatusCode();

			switch (scode) {
			case HttpStatus.SC_OK: {

				HttpEntity entity = response.getEntity();

				if (entity == null) {

					throw new HttpInternalServerErrorException(
							HttpResponseUtil.toErrorString(response));

				} else {

					DataBindingContext dataBindingContext = BindingFactory.createBindingContext(BindingFactory.BINDING_CONTEXT_URLBASE);
					
					links = (Links) dataBindingContext.createFactory(
							Links.class).createFromXML(entity.getContent());
				}

				break;

			}
			// Only 200 is accepted: a 304, or any 2xx code other than 200, also lands here and
			// throws.
			default: {

				throw new HttpInternalServerErrorException(
						HttpResponseUtil.toErrorString(response));
			}

			}

			return links;
		}

	};
	
	public LinkClient(){}
	
	public Links getLinks(String linksUrl, final HttpContext context) throws IOException{
	
		Links links = null;
		
		try{
			
			JfsGet get = new JfsGet(linksUrl, context);
			
			links = get.execute(_linksHandler); 
			
		} catch (Exception e){
			
			// Because of this wrapping, the caller sees a nested exception even for status errors
			// the handler has already reported.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString("LinkClient.UnexpectedError"), e.toString()), e);
		}

		return links;
	}

}
