package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.JenaUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.protocol.HTTP;

/**
 * This filter does some content type header negotiation
 * 
 * NOTE: As of now, this filter should be placed before any services annotation filters, 
 * and after the method selection filter.
 */
public class ContentNegotiationFilter implements Filter {

	/**
	 * Used when neither the method nor its class has a Produces annotation.
	 */
	private static final String[] DEFAULT_CONTENT_TYPES = { "text/plain" };

	/**
	 * Content-Type is set before the rest of the chain runs, so the service can read or replace
	 * it. It is read back afterwards to choose how to serialize the result.
	 */
	public Object doFilter(RequestContext context, RestMethodCall methodCall, FilterChain chain) {
		HttpResponse response = context.getResponse();
		HttpRequest requestMessage = context.getRequest();
		//This filter is basically an afterthought to the method selection filter... so assume the method will be present
		Method method = methodCall.getRestMethod().getMethod();

		ContentMatch match = getContentType(requestMessage, method, getProduces(method));
		if (match != null) {
			//found a suitable content type
			response.setHeader(HTTP.CONTENT_TYPE, HttpUtils.removeCRLF(match.getContentType()));
		}
		
		Object returnValue = chain.doFilter(context, methodCall);
		
		String contentType = null;
		Header contentHeader = response.getFirstHeader(HTTP.CONTENT_TYPE);
		if (contentHeader != null) {
			contentType = contentHeader.getValue();
		}
		
		HttpEntity entity = null;
		// A Jena model writes its own response. No entity or Last-Modified header is set here.
		if (returnValue instanceof Model) {
			//Detect Jena style requests
			//TODO: better Jena support
			JenaUtils.produceJenaModelResponse(context, (Model)returnValue);
			//NOTE: this will result in entity being null, will anyone care?
			return returnValue;
		} else if (returnValue instanceof HttpEntity) {
			entity = (HttpEntity)returnValue;
		} else if (returnValue instanceof String) {
			try {
				entity = new NStringEntity(returnValue.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new ServerRuntimeException(e);
			}
		} else if ("application/json".equals(contentType) || "text/json".equals(contentType)) {
			if (returnValue instanceof IJSONSerializable) {
				try {
					entity = JSONEntity.createJSONEntity((IJSONSerializable)returnValue, contentType);
				} catch (IOException e) {
					throw new ServerRuntimeException("Unable to convert return value into " + contentType);
				}
			} else {
				//NOTE: whenever possible, we should be passing back IJSONSerializable, however there are some places
				//where we can just pass a generic java type
				entity = HttpUtils.genJSONEntity(returnValue);
			}
		}
		//Setup the entity in as best a possible fashion
		if (entity instanceof AbstractHttpEntity) {
			AbstractHttpEntity sentity = (AbstractHttpEntity)entity;
			// A content type already set on the entity is kept.
			if (sentity.getContentType() == null) {
				sentity.setContentType(contentType);
			}
			if (response.getFirstHeader(HTTP.CONTENT_LEN) == null) {
				//set the content length as well
				response.setHeader(HTTP.CONTENT_LEN, String.valueOf(sentity.getContentLength()));
			}
		}
		if (entity != null) {
			//TODO: Should we force this in the hopes of the client doing a conditional GET?
			if (!response.containsHeader("Last-Modified")) {
				response.setHeader("Last-Modified", DateFormatterUtil.formatTimeRFC822(new Date()));
			}
			response.setEntity(entity);
		}
		return returnValue;
	}
	
	/**
	 * Check if there is an appropriate content type to be produced back to the user
	 * 
	 * <p>
	 * The first content type the service produces is used as the default.
	 * </p>
	 * 
	 * @param requestMessage the request of the given service
	 * @param method the method we want to try to match a content type for
	 * @param producesAnnotation the produces annotation attached to the method
	 * 
	 * @return null if no match, otherwise the content type to return the entity as
	 */
	static ContentMatch getContentType(HttpRequest requestMessage, Method method, Produces producesAnnotation) {
		// The Produces list must not be empty, because entry 0 is the default type.
		String[] serviceAcceptedContentTypes = ContentNegotiationFilter.DEFAULT_CONTENT_TYPES;
		if (producesAnnotation != null) {
			serviceAcceptedContentTypes = producesAnnotation.value();
		}
		return getContentType(requestMessage.getFirstHeader("Accept"), serviceAcceptedContentTypes[0], 
				serviceAcceptedContentTypes);
	}
	
	/**
	 * Check if there is an appropriate content type to be produced back to the user
	 * 
	 * @param requestAcceptHeader the Accept header of the request
	 * @param defaultContentType the content type to return if there is no Accept header
	 * or if the request accepts any type
	 * @param serviceAcceptedContentTypes what the service supports (as loaded from the <code>Produces</code> annotation)
	 * 
	 * @return null if no match, otherwise the content type to return the entity as
	 */
	private static ContentMatch getContentType(Header requestAcceptHeader, String defaultContentType,
			String[] serviceAcceptedContentTypes) {
		// Accept elements are checked in header order and q-values are ignored, so the first
		// element that matches wins. Accept "text/html, application/json" with produces
		// {"text/plain", "application/json"} gives an exact "application/json".
		if (requestAcceptHeader != null) {
			HeaderElement[] acceptHeaderElements = requestAcceptHeader.getElements();

			boolean foundAny = false;
			for (HeaderElement acceptHeaderElement : acceptHeaderElements) {
				//See if there is a match in which we could use
				String httpAcceptableType = acceptHeaderElement.getName().trim();
				if ("*/*".equals(httpAcceptableType)) {
					foundAny = true;
				}
				for (String serviceAcceptedContentType : serviceAcceptedContentTypes) {
					//check for wildcard matches
					if (serviceAcceptedContentType.endsWith("*")
							&& !"*/*".equals(serviceAcceptedContentType)) {
						String type = serviceAcceptedContentType.substring(0, serviceAcceptedContentType.length() - 1);
						if (httpAcceptableType.startsWith(type)) {
							return new ContentMatch(httpAcceptableType, false);
						}
					}
					//check for a direct match
					if (httpAcceptableType.equals(serviceAcceptedContentType)) {
						//direct match, exit early
						return new ContentMatch(httpAcceptableType, true);
					}
				}
			}
			if (foundAny) {
				//return the default content type
				return new ContentMatch(defaultContentType, false);
			} else {
				// Null means the method cannot satisfy the Accept header. The selector drops such
				// methods, and the filter leaves Content-Type unset.
				return null;
			}
		} else {
			//if they didn't set the accept header, we will assume they want whatever we give back
			return new ContentMatch(defaultContentType, false);
		}
	}
	
	/**
	 * An annotation on the method overrides one on its declaring class.
	 */
	static final Produces getProduces(Method method) {
		Produces producesAnnotation = method.getAnnotation(Produces.class);
		if (producesAnnotation == null) {
			producesAnnotation = method.getDeclaringClass().getAnnotation(Produces.class);
		}
		return producesAnnotation;
	}
	
	/**
	 * isExact is true only when an Accept entry equals a produced type exactly.
	 */
	static class ContentMatch {
		String contentType;
		boolean isExact;
		
		public ContentMatch(String type, boolean exact){
			this.contentType = type;
			this.isExact = exact;
		}
		
		public String getContentType() {
			return this.contentType;
		}
		
		public boolean isExact() {
			return this.isExact;
		}
	}

}
