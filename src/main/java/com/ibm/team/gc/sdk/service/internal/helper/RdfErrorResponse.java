package com.ibm.team.gc.sdk.service.internal.helper;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.error.ReportFactory;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class RdfErrorResponse extends AbstractErrorResponse {
	private Model model;
	
	protected RdfErrorResponse() {
	}
	
	/**
	 * Creates the error response from a server response.
	 * @param httpResponse response from server 
	 * @throws IllegalArgumentException that wraps IOException, UnsupportedEncodingException, 
	 * 		or IllegalStateException
	 */
	public RdfErrorResponse(HttpResponse httpResponse) throws IllegalArgumentException {
		if (httpResponse != null) {
			HttpEntity entity = httpResponse.getEntity();
			Header contentType = httpResponse.getFirstHeader("Content-Type");
			
			if (entity != null && contentType != null &&
					contentType.getValue().contains("application/rdf+xml")) {
				model = ModelFactory.createDefaultModel();
				try {
					model.read(entity.getContent(), /* base URI*/ null, /* Lang*/ null);
					errorReport = ReportFactory.createErrorReportFrom(model);
				} catch (IllegalStateException ise) {
					throw new IllegalArgumentException(ise);
				} catch (IOException ioex) {
					throw new IllegalArgumentException(ioex);
				}
				return;
			}
		}
		// throw IllegalArgumentException if httpResponse is null or does not have 
		//  an entity or if the entity is not of this type.
		throw new IllegalArgumentException("HttpResponse does not contain an entity" +
				" with a valid error response.");
	}

	/**
	 * Get internal model that represents the response.
	 * @return response
	 */
	public Model getModel() {
		return model;
	}
	
}
