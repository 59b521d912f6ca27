/*
 * Backs a resource with a Jena RDF model and one subject node, and gives subclasses typed property
 * getters and setters on that node. Each constructor fills model from a different source: a
 * storage resource, an HTTP request, a servlet request or an HTTP response. Parsed RDF passes
 * through getModel, and the subject is then created either with an empty URI or through
 * createResource with a supplied URI. When convertContentForServerRename returns true, URIs read
 * in are mapped with ServerRenameUtil in the TO_URL direction. getStorageEntity maps them TO_JPI
 * before serializing. Subclasses supply getResourceType, which types each subject node created
 * here.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.ServerRenameUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public abstract class AbstractRdfResource extends AbstractResource {

	private static final String MISSING_RDF_CONTENT = "Missing RDF content";
	/**
	 * Holds the statements of this resource. It stays null only where a constructor allows it, as
	 * the HttpResponse constructors do for a 200 response without a body.
	 */
	protected Model model;
	/**
	 * Subject node that every property accessor below reads and writes.
	 */
	protected Resource resource;
	
	/**
	 * Maps uri to its public form when conversion is on, then creates the node in model with the
	 * type from getResourceType. The empty-URI constructors bypass this mapping.
	 */
	private Resource createResource(Model model, String uri) {
		if (convertContentForServerRename()) {
			ServerRenameUtil util = new ServerRenameUtil();
			uri = util.getPublicUri(uri);
		}
		return model.createResource(uri, getResourceType());
	}

	/**
	 * Subclasses override this to return false, which keeps URIs unchanged both on read and in
	 * createResource.
	 */
	protected boolean convertContentForServerRename() {
		return true;
	}

	/**
	 * Starts an empty model for a resource built in code, with a subject whose URI is the empty
	 * string.
	 */
	public AbstractRdfResource(String resourceName) {
		super(resourceName);
		model = ModelFactory.createDefaultModel();
		resource = model.createResource("", getResourceType());
	}

	/**
	 * Same as the name-only constructor, but the subject takes the supplied URI, mapped by
	 * createResource.
	 */
	public AbstractRdfResource(String resourceName, String uri) {
		super(resourceName);
		model = ModelFactory.createDefaultModel();
		resource = createResource(model, uri);
	}

	/**
	 * Parses stored content with no base URI. Without content, model stays null and the
	 * IOException below is thrown.
	 */
	public AbstractRdfResource(IResource storageResource) throws HttpException,
			IOException, JfsException {
		super(storageResource);
		if (hasContent()) {
			try { // Format: RDF/XML, RDF/XML-ABBREV, RDF/N-TRIPLE, Turtle or N3 (default is RDF/XML)
				model = ModelFactory.createDefaultModel();
				model.read(storageResource.getContent(), null);
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model != null) {
				model = getModel(model);
			}
			resource = model.createResource("", getResourceType());
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}

	/**
	 * Parses with uri as the base, so relative URIs in the stored content resolve against it. The
	 * subject then comes from createResource with the same uri.
	 */
	public AbstractRdfResource(String uri, IResource storageResource) throws HttpException, IOException, JfsException {
		super(storageResource);
		if (hasContent()) {
			try { // Format: RDF/XML, RDF/XML-ABBREV, RDF/N-TRIPLE, Turtle or N3
					// (default is RDF/XML)
				model = ModelFactory.createDefaultModel();
				model.read(storageResource.getContent(), uri);
				model = getModel(model);
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model != null) {
				resource = createResource(model, uri);
			}
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}

	/**
	 * Tries RDF first and falls back to JSON. The JSON model skips getModel, so its URIs get no
	 * TO_URL mapping.
	 */
	public AbstractRdfResource(String resourceName, HttpRequest request)
			throws HttpException, IOException {
		super(resourceName, request);
		if (hasContent()) {
			try {
				model = getModel(RDFEntity.getModel(request));
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model == null) {
				model = JSONEntity.getModel(request);
			}
			if (model != null) {
				resource = model.createResource("", getResourceType());
			}
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}

	public AbstractRdfResource(String resourceName, HttpServletRequest request)
			throws HttpException, IOException {
		super(resourceName, request);
		if (hasContent()) {
			// Reads the servlet body once into a string and wraps it in a StringEntity. This lets
			// the RDF attempt and the JSON fallback both parse the same text.
			String requestData = RequestUtil.getRequestData(request, getContentEncoding());
			HttpEntity requestEntity = new StringEntity(requestData, getContentEncoding());
			try {
				RDFEntity entity = new RDFEntity(requestEntity);
				model = getModel(entity.getModel());
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model == null) {
				JSONEntity entity = new JSONEntity(requestEntity);
				model = entity.getModel();
			}
			if (model != null) {
				resource = model.createResource("", getResourceType());
			}
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}

	public AbstractRdfResource(String resourceName, String uri,
			HttpRequest request) throws HttpException, IOException {
		super(resourceName, request);
		if (hasContent()) {
			try {
				// getRDFEntity may return null; that leaves model null and sends control to the
				// JSON fallback.
				RDFEntity entity = RDFEntity.getRDFEntity(request);
				if (entity != null) {
					model = getModel(entity.getModel(uri));
				}
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model == null) {
				model = JSONEntity.getModel(request);
			}
			if (model != null) {
				resource = createResource(model, uri);
			}
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}

	public AbstractRdfResource(String resourceName, String uri,
			HttpServletRequest request) throws HttpException, IOException {
		super(resourceName, request);
		if (hasContent()) {
			String requestData = RequestUtil.getRequestData(request, getContentEncoding());
			HttpEntity requestEntity = new StringEntity(requestData, getContentEncoding());
			try {
				RDFEntity entity = new RDFEntity(requestEntity);
				model = getModel(entity.getModel(uri));
			} catch (Exception e) {
				// Ignore (will fail if content is JSON)
			}
			if (model == null) {
				JSONEntity entity = new JSONEntity(requestEntity);
				model = entity.getModel();
			}
			if (model != null) {
				resource = createResource(model, uri);
			}
		}
		if (model == null)
			throw new IOException(MISSING_RDF_CONTENT);
	}
	
	/**
	 * Responses get no JSON fallback: content that does not parse as RDF ends in IOException.
	 */
	public AbstractRdfResource(String resourceName, HttpResponse response) throws HttpException, IOException {
		super(resourceName, response);
		if (hasContent()) {
			model = getModel(RDFEntity.getModel(response));
			if (model == null)
				throw new IOException(MISSING_RDF_CONTENT);
			resource = model.createResource("", getResourceType());
		} else {
			// A response without a body is accepted only with status 200. Model and resource then
			// stay null, so the property accessors would fail on that object.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(MISSING_RDF_CONTENT);
		}
	}

	public AbstractRdfResource(String resourceName, String uri, HttpResponse response) throws HttpException, IOException {
		super(resourceName, response);
		if (hasContent()) {
			RDFEntity entity = RDFEntity.getRDFEntity(response);
			if (entity != null) {
				model = getModel(entity.getModel(uri));
			} else {
				model = null;
			}
			if (model == null)
				throw new IOException(MISSING_RDF_CONTENT);
			resource = createResource(model, uri);
		} else {
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(MISSING_RDF_CONTENT);
		}
	}

	/**
	 * Type given to each subject node created here. Constructors call it, so a subclass
	 * implementation must not depend on its own instance fields, which are not yet initialized at
	 * that point.
	 */
	public abstract Resource getResourceType();

	/**
	 * Maps the model's URIs in the TO_JPI direction and serializes the model against baseUri.
	 * AbstractResource.setContent calls this with a null base.
	 */
	@Override
	public HttpEntity getStorageEntity(String baseUri)
			throws IOException {
		ServerRenameUtil util = new ServerRenameUtil();
		util.convertModel(model, IRdfJPIMappingService.MappingDirection.TO_JPI);
		return RDFEntity.createRDFEntity(model, baseUri);
	}

	/**
	 * Keeps a single value: an existing statement has its object replaced in place; otherwise one
	 * statement is added.
	 */
	public void setStringProperty(Property property, String value) {
		Statement statement = resource.getProperty(property);
		if (statement == null)
			resource.addProperty(property, value);
		else
			statement.changeObject(value);
	}

	/**
	 * Returns the literal's lexical form, or null when the property is absent; the property's
	 * object is expected to be a literal.
	 */
	public String getStringProperty(Property property) {
		Statement statement = resource.getProperty(property);
		return (statement == null ? null : statement.getLiteral().getLexicalForm());
	}
	
	/**
	 * Like setStringProperty, but the object is a resource node for value rather than a literal.
	 */
	public void setUriProperty(Property property, String value) {
		Statement statement = resource.getProperty(property);
		Resource r = model.createResource(value);
		if (statement == null)
			resource.addProperty(property, r);
		else
			statement.changeObject(r);
	}

	/**
	 * The cast requires the object to be a resource; a literal there raises ClassCastException.
	 */
	public String getUriProperty(Property property) {
		Statement statement = resource.getProperty(property);
		return (statement == null ? null : ((Resource) statement.getObject()).getURI());
	}

	/**
	 * Adds another value even when the property already has one, so a property can hold many URIs,
	 * read back by getUriProperties.
	 */
	public void addUriProperty(Property property, String value) {
		Resource r = model.createResource(value);
		resource.addProperty(property, r);
	}

	/**
	 * Collects the object URI of every statement for the property; returns an empty list when
	 * there are none.
	 */
	public List<String> getUriProperties(Property property) {
		List<String> values = new ArrayList<String>();
		StmtIterator iterator = resource.listProperties(property);
		while (iterator.hasNext()) {
			Statement statement = iterator.next();
			values.add(((Resource) statement.getObject()).getURI());
		}
		return values;
	}
	
	/**
	 * Stores the Calendar as a typed literal, which Jena types as xsd:dateTime, replacing any
	 * earlier value.
	 */
	public void setDateProperty(Property property, Calendar calendar) {
		Literal date = ResourceFactory.createTypedLiteral(calendar);
		Statement statement = resource.getProperty(property);
		if (statement == null)
			resource.addProperty(property, date);
		else
			statement.changeObject(date);
	}

	/**
	 * Returns the lexical string of the typed literal, not a Calendar; null when the property is
	 * absent.
	 */
	public String getDateProperty(Property property) {
		Statement statement = resource.getProperty(property);
		return (statement == null ? null : statement.getLiteral().getLexicalForm());
	}
	
	/**
	 * Applies the TO_URL mapping when conversion is on and returns the same model object, so
	 * callers can assign the result back to model.
	 */
	private Model getModel(Model model) throws IOException {
		if (convertContentForServerRename()) {
			ServerRenameUtil util = new ServerRenameUtil();
			util.convertModel(model, IRdfJPIMappingService.MappingDirection.TO_URL);
		}
		return model;
	}
}
