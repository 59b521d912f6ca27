/*
 * Exposes one model type over HTTP by turning requests into calls on the CRUD service given to the
 * constructor. GET loads a resource by short name, serializes it to RDF and adds dcterms creator
 * and created statements. POST and update parse an RDF/JSON or RDF/XML body, strip those same
 * generated statements, and load the rest into a pojo before creating or updating it. Delete and
 * update copy the request's conditional headers onto the loaded object first, and most operations
 * then write ETag, Last-Modified and Location to the response.
 */
package com.ibm.team.vvc.server.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.rdf.model.impl.StatementImpl;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.ServerObject;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ModelInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Fronting service exposing an AbstractModel type over HTTP, backed by an
 * AbstractModelCrudService.
 * 
 * @param <T> The model type.
 */
public abstract class AbstractModelFrontService<T extends AbstractModel> implements FrontingService, UsesRequestContext {
	protected static final ServerLog LOG = ServerLog.getLog(AbstractModelFrontService.class);
	
	protected RequestContext context;
	/**
	 * Used only by getCrudService to look up the CRUD service in the request context.
	 */
	protected Class<? extends AbstractModelCrudService<T>> crudServiceClass;
	
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}
	
	public AbstractModelFrontService(Class<? extends AbstractModelCrudService<T>> crudServiceClass) {
		this.crudServiceClass = crudServiceClass;
	}
	
	/**
	 * Resolved once and then reused; a later setRequestContext call does not change which service
	 * instance this front service talks to.
	 */
	private AbstractModelCrudService<T> crudService;
	
	@SuppressWarnings("unchecked")
	protected AbstractModelCrudService<T> getCrudService() {
		
		// With no request context set, the system context is stored here and kept for later calls,
		// so the response and request header methods also read from it.
		if(context == null) {
			context = RequestContext.SYSTEM_CONTEXT;
		}
		if(crudService == null) {
			crudService = (AbstractModelCrudService<T>) context.getService(crudServiceClass);
		}
		
		return crudService;
	}
	
	public String getFrontingName() {
		return getCrudService().getFrontingName();
	}
	
	public boolean includeInRootServices() {
		return true;
	}
	
	/**
	 * Return the model for the resource.
	 */
	public Model doGet(String resourceName) {
		// getFromId builds the fronting URI from the short name and goes through get, so the read
		// access check applies unless the BYPASS_SECURITY_CHECK property is true; only the first
		// result is used.
		List<T> objects = getCrudService().getFromId(resourceName);
		
		if(objects != null && objects.size() > 0) {
			T object = objects.get(0);
			addResponseHeaders(object);
			Model result = object.serialize();

			// The creator and created statements are attached to the fronting URI rather than
			// being part of the serialized object; extractRdf strips them again from incoming
			// bodies, so a client can send back what it received.
			if(object.getCreator() != null) {
				result.add(new StatementImpl(new ResourceImpl(getCrudService().getFrontingUri(resourceName)), 
						result.createProperty("http://purl.org/dc/terms/creator"), 
						new ResourceImpl(object.getCreator())));
			}

			if(object.getCreated() != null) {
				// Wrapping the date in a Calendar makes Jena create a typed xsd:dateTime literal
				// instead of a plain string.
				Calendar created = new GregorianCalendar();
				created.setTime(object.getCreated());
				result.add(new StatementImpl(new ResourceImpl(getCrudService().getFrontingUri(resourceName)), 
						result.createProperty("http://purl.org/dc/terms/created"), 
						result.createTypedLiteral(created)));
			}

			return result;
		}
		return null;
	}

	/**
	 * Return the model for the resource as an RDF/JSON entity, or null if the
	 * resource was not found.
	 */
	public HttpEntity doGetJson(String resourceName) {
		Model model = doGet(resourceName);
	   try {
		   // A null model from doGet means the resource was not found, and the caller gets a null
		   // entity rather than an empty document.
		   if(model == null)
			   return null;
			else 
				return new RdfJsonEntity(model, null, "application/json", null);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}

	/**
	 * Remove the generated properties dcterms:creator and dcterms:created
	 * from the model.
	 * 
	 * @param model The model to remove the generated properties from.
	 */
	private void removeGeneratedProperties(Model model) {
		// Matching statements are collected first and removed afterwards, so the model is not
		// changed while its iterators are still open.
		List<Statement> toRemove = new ArrayList<Statement>(2);
		StmtIterator stmtIt = model.listStatements((Resource)null, (Property) model.createProperty("http://purl.org/dc/terms/creator"), (RDFNode) null);

		while(stmtIt.hasNext()) {
			toRemove.add(stmtIt.nextStatement());
		}

		stmtIt = model.listStatements((Resource)null, (Property) model.createProperty("http://purl.org/dc/terms/created"), (RDFNode) null);
		while(stmtIt.hasNext()) {
			toRemove.add(stmtIt.nextStatement());
		}

		model.remove(toRemove);
	}
	
	/**
	 * Create the object. RDF initialization data can be sent either as JSON or XML.
	 */
	protected void doPost(HttpRequest request, HttpResponse response, String securityContext) {
		Model rdf = extractRdf(request); 

		AbstractModelCrudService<T> service = getCrudService();
		// The empty pojo comes from the model class's no-argument constructor, and
		// RdfSerializer.load fills it from the request RDF.
		T requestedObj = service.createEmptyPojo();

	
		RdfSerializer.load(requestedObj, rdf);
		
		// This create overload runs the listener notifications and lifetime metrics before writing
		// to the database.
		service.create(securityContext, requestedObj);
		addResponseHeaders(requestedObj);
		// The status is set to 201 only after create returns; a failure in create throws before
		// any status is set here.
		response.setStatusCode(201);
	}
	
	/**
	 * Delete the object.
	 * 
	 * @param resourceName The fronting name.
	 */
	public void doDelete(String resourceName) {
		AbstractModelCrudService<T> service = getCrudService();
		List<T> objects = service.getFromId(resourceName);
		
		if(objects != null && objects.size() > 0) {
			T object = objects.get(0);
			// The conditional headers are attached before the delete so that they travel with the
			// object into the delete call.
			addRequestHeaders(object);
			service.delete(object);
			addResponseHeaders(object);
		}
	}
	
	/**
	 * Update. 
	 * 
	 * @param resourceName The fronting name.
	 */
	public void doUpdate(String resourceName) {
		doUpdate(resourceName, null);
	}
	
	/**
	 * Update. 
	 * 
	 * @param resourceName The fronting name.
	 */
	public void doUpdate(String resourceName, String securityContext) {
		Model rdf = extractRdf(context.getRequest());
		doUpdate(rdf, resourceName, securityContext);
	}

	/**
	 * Update the resources using a supplied model.
	 * 
	 * @param rdf The RDF model which will be used to update the resource
	 * @param resourceName The fronting (short) name 
	 */
	public void doUpdate(Model rdf, String resourceName, String securityContext) {
		AbstractModelCrudService<T> service = getCrudService();
		List<T> objects = service.getFromId(resourceName);
		
		if(objects != null && objects.size() > 0) {
			T object = objects.get(0);
			// The request RDF is loaded onto the stored object rather than onto a fresh pojo.
			RdfSerializer.load(object, rdf);
			addRequestHeaders(object);
			
			// A public security context passed in is replaced by the object's own context before
			// the update, so the update keeps the object in the context it already has.
			if(SecurityService.isPublicContext(securityContext)) {
				securityContext = object.getSecurityContext();
			}
			
			// preUpdate is a hook that does nothing by default; subclasses can change the object
			// here before it is saved.
			preUpdate(securityContext, object);
			service.update(securityContext, object);
			addResponseHeaders(object);
		}
	}

	protected void preUpdate(String securityContext, T object) {
	}

	/**
	 * The HEAD method is identical to GET except that the server MUST NOT
	 * return a message-body in the response.
	 * 
	 * If there was an error then a {@link ServerRuntimeException} will be thrown with the error.
	 * 
	 * @param resourceName is the short name of the resource
	 */
	public void doHead(String resourceName) {
		String resourceUri = getCrudService().getFrontingUri(resourceName);
		
		preHead(resourceUri);
		
		// getInfo reads only metadata; a null result becomes a 404 error, so HEAD on a missing
		// resource throws instead of returning quietly.
		ModelInfo info = getCrudService().getInfo(resourceUri);
		
		if(info == null)
			throw new ServerRuntimeException(404, "Resource not found");
		
		addHeadResponseHeaders(resourceUri, info);
	}
	
	protected void preHead(String resourceUri) {
		
	}
	
	protected void addHeadResponseHeaders(String uri, ModelInfo info) {
		if(info.etag != null)
			context.getResponse().addHeader("ETag", info.etag);
		
		if(info.modified != null)
			context.getResponse().addHeader("Last-Modified", DateUtils.formatDate(info.modified));
		// Location is always set to the fronting URI, even when no ETag or modification date
		// exists.
		context.getResponse().addHeader("Location", uri);
	}
	
	/**
	 * Extract the RDF data from the request.
	 * 
	 * @param request
	 *            The request.
	 * @return The RDF model.
	 */
	@SuppressWarnings("resource")
	protected Model extractRdf(HttpRequest request) {
		Header contentTypeHeader = request.getFirstHeader("Content-Type");
		String contentType = null;

		if (contentTypeHeader != null) {
			// A content type is taken only when the header parses to exactly one media range; a
			// missing header or several ranges leave it null and lead to the exception at the end.
			MediaRange[] range = MediaRange.parse(contentTypeHeader.getValue());
			if (range != null && range.length == 1)
				contentType = range[0].getType();
		}

		// Both JSON media types go down the same path, and the parsed body must be a JSON object;
		// an array or any other value is rejected.
		if ("application/rdf+json".equals(contentType) || "text/rdf+json".equals(contentType)) {
				Object json = ConverterUtil.toJson(request);

				if (json instanceof JSONObject) {
					Model result = ConverterUtil.toRdf((JSONObject) json);
					if (result != null) {
						removeGeneratedProperties(result);
					}
					return result;
				} else {
					throw new ServerRuntimeException("Unrecognized contents.");
				}
		} else if ("application/rdf+xml".equals(contentType)) {
			Model result = ConverterUtil.toRdf(request);
			if (result != null) {
				removeGeneratedProperties(result);
			} 
			return result;
		} else {
			// This branch is taken for any other or missing content type, including a header that
			// could not be reduced to one media range.
			throw new ServerRuntimeException("Content Type should be either application/rdf+json; application/rdf+json; or application/rdf+xml.");
		}
	}
	
	protected void addResponseHeaders(T object) {
		HttpResponse response = context.getResponse();

		if (response != null) {
			String eTag = object.getETag();
			if (eTag != null) {
				response.addHeader("ETag", eTag);
			}
			Date lastModified = object.getModified();
			if (lastModified != null) {
				// This uses an explicit date pattern, while the HEAD path calls formatDate with
				// its default format.
				response.addHeader("Last-Modified", DateUtils.formatDate(lastModified, "EEE, dd MMM yyyy HH:mm:ss zzz"));
			}
			if(object.getUri() != null) {
				response.addHeader("Location", object.getUri());
			}
		}
	}

	/**
	 * Only the five conditional headers are forwarded, and only the first occurrence of each; when
	 * none are present, an empty array is still set on the object.
	 */
	private void addRequestHeaders(ServerObject object) {
		HttpRequest request = context.getRequest();

		if (request != null) {
			List<Header> headers = new ArrayList<Header>();				

			// If-Match
			Header ifMatch = request.getFirstHeader("If-Match");
			if(ifMatch != null) {
				headers.add(ifMatch);
			}

			// If-None-Match
			Header ifNoneMatch = request.getFirstHeader("If-None-Match");
			if(ifNoneMatch != null) {
				headers.add(ifNoneMatch);
			}

			// If-Modified-Since
			Header ifModifiedSince = request.getFirstHeader("If-Modified-Since");
			if(ifModifiedSince != null) {
				headers.add(ifModifiedSince);
			}

			// If-Unmodified-Since
			Header ifUnModifiedSince = request.getFirstHeader("If-Unmodified-Since");
			if(ifUnModifiedSince != null) {
				headers.add(ifUnModifiedSince);
			}

			// If-Range
			Header ifRange = request.getFirstHeader("If-Range");
			if(ifRange != null) {
				headers.add(ifRange);
			}
			object.setHeadersForRequest(headers.toArray(new Header[headers.size()]));
		}
	}
}
