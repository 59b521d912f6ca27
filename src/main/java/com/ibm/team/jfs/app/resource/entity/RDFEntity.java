package com.ibm.team.jfs.app.resource.entity;

import com.hp.hpl.jena.rdf.arp.JenaReader;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.impl.RDFDefaultErrorHandler;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.http.error.HttpUnsupportedMediaTypeException;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.util.EntityUtils;

/**
 * An <code>HttpEntity</code> implementation that contains RDF content
 * and provides helper methods for interacting with the RDF content via
 * a Jena model.
 */
public class RDFEntity extends HttpEntityWrapper
{
	//
	// Constants
	//
	
	/**
	 * The default content type in the absence of a custom setting.
	 */
	public static final String DEFAULT_CONTENT_TYPE = "application/rdf+xml"; //$NON-NLS-1$
	
	/**
	 * The default character set used for the wrapped entity's content
	 * in the absence of a custom setting.
	 */
	public static final String DEFAULT_CONTENT_CHARSET = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * The array of supported character sets
	 */
	public static final String[] SUPPORTED_CONTENT_CHARSETS = new String[] {
		"UTF-8" //$NON-NLS-1$
	};
	
	/**
	 * Array of supported content types
	 */
	public static final String[] SUPPORTED_CONTENT_TYPES = new String[] {
		"application/rdf+xml", //$NON-NLS-1$
		"application/ntriples", //$NON-NLS-1$
		"application/x-turtle", //$NON-NLS-1$
		"text/turtle", //$NON-NLS-1$
		"text/n3" //$NON-NLS-1$
	};
	
	/**
	 * Map of mime types to Jena reader/writer format names
	 */
	protected static final HashMap<String, String> contentTypes = new HashMap<String, String>();
	static {
		// Both createRDFEntity and getModel look keys up by exact string. A newly supported type
		// therefore needs an entry here as well as in SUPPORTED_CONTENT_TYPES and
		// SUPPORTED_MEDIA_RANGES. Several media types may share one Jena language, as both Turtle
		// types do.
		contentTypes.put("application/rdf+xml", "RDF/XML"); //$NON-NLS-1$ //$NON-NLS-2$
		contentTypes.put("application/ntriples", "N-TRIPLE"); //$NON-NLS-1$ //$NON-NLS-2$
		contentTypes.put("application/x-turtle", "TURTLE"); //$NON-NLS-1$ //$NON-NLS-2$
		contentTypes.put("text/turtle", "TURTLE"); //$NON-NLS-1$ //$NON-NLS-2$
		contentTypes.put("text/n3", "N3"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * The list of supported media ranges
	 */
	public static final ArrayList<MediaRange> SUPPORTED_MEDIA_RANGES = new ArrayList<MediaRange>();
	static {
		// default media type first
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/rdf+xml", null, 0.9f, null)); //$NON-NLS-1$
		// Every range has the same quality of 0.9, so none is weighted above another.
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/ntriples", null, 0.9f, null)); //$NON-NLS-1$
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/x-turtle", null, 0.9f, null)); //$NON-NLS-1$
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("text/turtle", null, 0.9f, null)); //$NON-NLS-1$
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("text/n3", null, 0.9f, null)); //$NON-NLS-1$
	}
	
	/**
	 * The content-type suffix that sets the RDF entity's charset to UTF-8.
	 */
	private static final String CHARSET_SUFFIX = ";charset=UTF-8"; //$NON-NLS-1$

	
	/**
	 * Jena readers properties, can be null.
	 */
	private Map<String, Object> rdfReaderProperties;
	
	/**
	 * Constructs an RDFEntity by wrapping the specified entity.
	 * 
	 * @param wrapped the entity to wrap
	 * 
	 * @throws IOException when the wrapped entity does not meet the
	 *         RDFEntity requirements:
	 *         <ul>
	 *            <li>it's Content-Type must be supported by RDFEntity</li>
	 *            <li>it's character set, if specified, must be supported by RDFEntity</li>
	 *         </ul>
	 * @throws IllegalArgumentException when the wrapped argument is null
	 */
	public RDFEntity(HttpEntity wrapped) throws IOException
	{
		// A non-repeatable entity is copied into memory by BufferedHttpEntity, so its content can
		// be read more than once, for example by each getModel call. A repeatable entity is
		// wrapped as is. Null is passed through without wrapping, so the superclass constructor
		// rejects it with IllegalArgumentException.
		super(
			// ensure entity is always be buffered
			wrapped == null ? null 
				           : wrapped.isRepeatable() ? wrapped
				        	                        : new BufferedHttpEntity(wrapped)
		);
		
		// A missing charset parameter is accepted. A charset that is present must be UTF-8,
		// compared ignoring case: "utf-8" passes, while "ISO-8859-1" fails with IOException.
		String charset = EntityUtils.getContentCharSet(wrapped);
		if (charset != null && ! DEFAULT_CONTENT_CHARSET.equalsIgnoreCase(charset)) {
			throw new IOException(MessageFormat.format("RDFEntity charset must be {0}", DEFAULT_CONTENT_CHARSET)); //$NON-NLS-1$
		}
		
		validateContentType(getContentType().getValue());
	}
	
	/**
	 * Checks that the specified contentType is one of RDFEntity's
	 * supported types.
	 * 
	 * @param contentType the content-type to validate
	 * 
	 * @throws IOException when the specified content-type is not supported
	 */
	public static void validateContentType(String contentType) throws IOException
	{
		if (! isValidContentType(contentType)) {
			throw new HttpUnsupportedMediaTypeException(MessageFormat.format("Unsupported RDFEntity Content-Type: {0}", contentType)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns true if contentType is one of RDFEntity's supported types.
	 * 
	 * @param contentType the content-type to validate
	 * @return boolean true if the specified content-type is valid
	 */
	public static boolean isValidContentType(String contentType)
	{
		// Returns at the first match. The order of SUPPORTED_CONTENT_TYPES changes only how soon a
		// match is found, not the result.
		for(String supportedContentType : SUPPORTED_CONTENT_TYPES) {
			if (HttpParseUtil.isMimeTypeMatchesContentType(contentType, supportedContentType, null)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Creates an entity that contains the model's RDF content as
	 * RDF/XML.
	 * 
	 * @return an entity that contains the model's RDF content as RDF/XML
	 * @throws IOException
	 */
	public static RDFEntity createRDFEntity(Model model, String baseUri) throws IOException
	{
		return createRDFEntity(model, baseUri, null, null);
	}
	
	/**
	 * Creates an entity that contains the model's RDF content serialized
	 * in the specified contentType.
	 * 
	 * @param contentType the content type for the new entity
	 * @return an entity that contains the model's RDF content as the type specified by contentType
	 * @throws IOException
	 */
	public static RDFEntity createRDFEntity(Model model, String baseUri, String contentType) throws IOException
	{
		return createRDFEntity(model, baseUri, contentType, null);
	}
	
	/**
	 * Creates an entity that contains the model's RDF content serialized
	 * in the specified contentType.
	 * 
	 * @param contentType the content type for the new entity
	 * @param rdfWriterProperties properties set on the Jena RDFWriter used to serialize the output 
	 *        stream. The type of these properties is Map<String, Object> and the value of each
	 *        entry must be of the proper type for the Jena RDFWriter property it is setting.
	 * @return an entity that contains the model's RDF content as the type specified by contentType
	 * @throws IOException
	 */
	public static RDFEntity createRDFEntity(Model model, String baseUri, String contentType, Map<String, Object> rdfWriterProperties) throws IOException
	{
		if (model == null) {
			throw new IllegalArgumentException("Model argument 'model' must not be null"); //$NON-NLS-1$
		}
		// A null type means RDF/XML and skips validation. Any other value must be supported before
		// it is used as a key into contentTypes.
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		} else {
		    validateContentType(contentType);
		}
		
		// Lookup Jena language code for specified mime type.
		// The charset of the created entity is set to UTF-8.
 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The lookup uses the given string exactly, so pass the type without parameters. This
		// method appends the charset itself.
		RDFWriter writer = model.getWriter(contentTypes.get(contentType));
		// Caller properties replace the default below entirely. allowBadURIs is set only when no
		// map is given, and only for RDF/XML.
		if (rdfWriterProperties != null) {
			for(Map.Entry<String, Object> entry : rdfWriterProperties.entrySet()) {
				writer.setProperty(entry.getKey(), entry.getValue());
			}
		} else if (contentType.equals(DEFAULT_CONTENT_TYPE)) {
			// the model may contain predicates and objects with invalid URIs
			// creating this entity using default properties should not fail
			writer.setProperty("allowBadURIs", Boolean.TRUE); //$NON-NLS-1$
		}
		// The whole model is serialized into memory here. The resulting entity is repeatable and
		// has a known length, so the constructor does not buffer it again.
		writer.write(model, baos, baseUri);
		
		ByteArrayEntity entity = new ByteArrayEntity(baos.toByteArray());
		
		// Specified type with suffixed UTF-8 charset.
		entity.setContentType(contentType + CHARSET_SUFFIX);
		
		// For example, "text/turtle" becomes "text/turtle;charset=UTF-8". The constructor then
		// checks both the charset and the type again.
		return new RDFEntity(entity);
	}
	
	/**
	 * Returns an RDFEntity wrapper around the entity of the specified
	 * message.
	 * 
	 * @param message the message to get the entity from
	 * @return null if message.getEntity() is null
	 * @throws IOException
	 */
	public static RDFEntity getRDFEntity(HttpMessage message) throws IOException
	{
		if (message == null) {
			throw new IllegalArgumentException("HttpMessage argument 'message' must not be null"); //$NON-NLS-1$
		}
		
		// A request that is not an HttpEntityEnclosingRequest, any other message type, or a
		// message whose entity is null yields null rather than an exception.
		if (message instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) message).getEntity();
			if (entity != null) {
				return new RDFEntity(entity);
			}
		} else if (message instanceof HttpResponse) {
			HttpEntity entity = ((HttpResponse) message).getEntity();
			if (entity != null) {
				return new RDFEntity(entity);
			}
		}
		return null;
	}
	
	/**
	 * Returns an RDFEntity wrapper around the entity of the specified
	 * response.
	 * 
	 * @param response the response to get the entity from
	 * @return null if response.getEntity() is null
	 * @throws IOException
	 */
	public static RDFEntity getRDFEntity(HttpResponse response) throws IOException
	{
		if (response == null) {
			throw new IllegalArgumentException("HttpResponse argument 'response' must not be null"); //$NON-NLS-1$
		}
		
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			return new RDFEntity(entity);
		}
		
		return null;
	}
	
	/**
	 * Returns an RDFEntity wrapper around the entity of the specified
	 * request.
	 * 
	 * @param request the request to get the entity from
	 * @return null if the request has no entity
	 * @throws IOException
	 */
	public static RDFEntity getRDFEntity(HttpRequest request) throws IOException
	{
		if (request == null) {
			throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); //$NON-NLS-1$
		}
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();
			if (entity != null) {
				return new RDFEntity(entity);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a Jena model from the entity in the specified message.
	 * 
	 * @param message the message to get the entity from
	 * @return the decoded model or null if message.getEntity() is null
	 * @throws IOException
	 */
	public static Model getModel(HttpMessage message) throws IOException
	{
		RDFEntity entity = getRDFEntity(message);
		return (entity == null) ? null : entity.getModel();
	}
	
	/**
	 * Returns a Jena model from the entity in the specified response.
	 * 
	 * @param response the response to get the entity from
	 * @return the decoded model or null if response.getEntity() is null
	 * @throws IOException
	 */
	public static Model getModel(HttpResponse response) throws IOException
	{
		RDFEntity entity = getRDFEntity(response);
		return (entity == null) ? null : entity.getModel();
	}
	
	/**
     * Returns a Jena model from the entity in the HttpRequest.
     * 
     * @param request the request to get the entity from
     * @return the decoded model or null if the request has no entity
     * @throws IOException
     */
    public static Model getModel(HttpRequest request) throws IOException
    {
        RDFEntity entity = getRDFEntity(request);
        return (entity == null) ? null : entity.getModel();
    }

    /**
	 * Returns the RDF model from the wrapped HttpEntity.
	 * @throws IOException 
	 */
	public Model getModel() throws IOException
	{
		// Uses an empty base URI. Unless reader properties have been set, the JenaReader warning
		// about resolving against an empty base is suppressed.
		return getModel("");
	}

	
	/**
	 * Returns the RDF model from the wrapped HttpEntity.
	 * @throws IOException 
	 */
	public Model getModel(String baseUri) throws IOException
	{
		// Each call parses the content again into a new model. This works repeatedly because the
		// constructor ensured the wrapped entity is repeatable.
		InputStream is = getContent();
		if (is != null) {
			// Get a model.
			Model model = ModelUtil.createDefaultModel();
			
			// Only the type of the first parsed range selects the Jena language.
			MediaRange[] range = MediaRange.parse(getContentType().getValue());
			String contentType = DEFAULT_CONTENT_TYPE;
			if (range.length > 0)
			    contentType = range[0].getType();
			else
			    throw new IllegalStateException("Wrapped entity has no content-type"); //$NON-NLS-1$

			String language = contentTypes.get(contentType);
			RDFReader reader = model.getReader(language);
			reader.setErrorHandler(new RDFDefaultErrorHandler());
			
			// Caller properties replace the default, so the empty-base warning is suppressed only
			// when no map has been set.
			if (rdfReaderProperties != null) {
				for(Map.Entry<String, Object> entry : rdfReaderProperties.entrySet()) {
					reader.setProperty(entry.getKey(), entry.getValue());
				}
			} else if (reader instanceof JenaReader) {
				// avoid a warning from Jena
				reader.setProperty("WARN_RESOLVING_URI_AGAINST_EMPTY_BASE", "EM_IGNORE"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			try {
				reader.read(model, is, baseUri);
			} catch (RuntimeException e) {
				// Jena reports parse errors as unchecked exceptions. They are wrapped so callers
				// handle a single checked IOException, with the original kept as its cause.
				throw new IOException(e);
			}
			
			// Return the model.
			return model;
		}
		
		// Reached only when getContent() returns null.
		return null;
	}

	/**
	 * The map is stored as given, not copied, and applies to every later getModel call. Null
	 * restores the default reader setup.
	 */
	public void setRdfReaderProperties(Map<String, Object> properties){
		this.rdfReaderProperties = properties;
	}
}
