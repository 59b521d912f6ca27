package com.ibm.team.jis.lqe.util;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFVisitor;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.mgt.Explain;
import com.hp.hpl.jena.util.FileUtils;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.lqe.lib.dataset.util.NonValidatingXMLLiteralType;
import com.ibm.team.integration.lqe.lib.httpclient.rdf.RDFModelResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Utilities for reading and writing Jena models
 */
public class ModelUtil {

	/**
	 * Accept header preferring RDF/XML over the Turtle and N-Triples formats.
	 */
	public static final String DEFAULT_RDF_ACCEPT_HEADER = "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9" +
			", application/x-turtle;q=0.9, application/n-triples;q=0.8";

	/**
	 * @param bytes data to deserialize
	 * @return a model with file being parsed
	 * @throws JenaException
	 */
	public static Model deserializeModel(final byte[] bytes) throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null");
		}

		return deserializeModel(new ByteArrayInputStream(bytes));
	}

	/**
	 *
	 * @param bytes data to deserialize
	 * @param lang Jena language name to use for parsing, or null for RDF/XML
	 * @return a model with file being parsed
	 * @throws JenaException
	 */
	public static Model deserializeModel(final byte[] bytes, String lang) throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null");
		}

		return deserializeModel(new ByteArrayInputStream(bytes), lang);
	}

	/**
	 * @param in data to deserialize
	 * @return a model with file being parsed
	 * @throws JenaException
	 */
	public static Model deserializeModel(final InputStream in) throws JenaException {
		return deserializeModel(in, null);
	}

	/**
	 * @param in data to deserialize
	 * @param lang Jena language name to use for parsing, or null for RDF/XML
	 * @return a model with file being parsed
	 * @throws JenaException
	 */
	public static Model deserializeModel(final InputStream in, String lang) throws JenaException {
		if (in == null) {
			throw new IllegalArgumentException("InputStream must not be null");
		}

		// The catch takes any Throwable, including Errors. Malformed input therefore never raises
		// JenaException from here, and a caller cannot tell bad input from an empty document.
		final Model model = createDefaultModel();
		try {
			// Read RDF/XML by default
			model.read(in, null, lang);
		} catch (Throwable e) {
			// parse errors are ignored; whatever was read so far is returned
		}

		return model;
	}


	/**
	 * @param model to be serialized
	 * @return a byte array where the model is serialized
	 * @throws JenaException
	 */
	public static byte[] serializeModel(final Model model) throws JenaException {
		return serializeModel(model, (String)null);
	}

	/**
	 * @param model to be serialized
	 * @param lang The content type to serialize, or null for the default RDF/XML
	 * @return a byte array where the model is serialized
	 * @throws JenaException
	 */
	public static byte[] serializeModel(final Model model, String lang) throws JenaException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializeModel(model, lang, out);
		return out.toByteArray();
	}

	/**
	 * @param model model to be serialized
	 * @param out
	 * @throws JenaException
	 */
	public static void serializeModel(final Model model, final OutputStream out) throws JenaException {
		serializeModel(model, null, out);
	}

	/**
	 * @param model model to be serialized
	 * @param lang The content type to serialize (null for default/RDF-XML)
	 * @param out
	 * @throws JenaException
	 */
	public static void serializeModel(final Model model, final String lang, final OutputStream out) throws JenaException {
		if (model == null) {
			throw new IllegalArgumentException("model must not be null");
		}
		if (out == null) {
			throw new IllegalArgumentException("OutputStream must not be null");
		}

		// The prefix map is copied first because removing entries while iterating the live key set
		// is not allowed. This strips every prefix from the caller's model permanently, not only
		// from the output.
		for (String prefix : new HashSet<String>(model.getNsPrefixMap().keySet())) {
			model.removeNsPrefix(prefix);
		}
		model.write(out, lang);
	}
	
	 /**
     * Checks validity of a String that will be used as namespace URI
     * @param uriString the String
     * @throws URISyntaxException if the String cannot be used as an absolute URI
     */
    public static void validateNamespaceUri(String uriString) throws URISyntaxException{
    	final URI uri = new URI(uriString);
    	if (!uri.isAbsolute())
    		throw new URISyntaxException(uriString, "LQE Namespaces must be absolute URIs");
    }
    
    /**
	 * @param uri the URI from where to get the model
	 * @return The returned model
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static Model getRemoteModel(final String uri) throws URISyntaxException, ClientProtocolException, IOException{
		// The URI is parsed before any request is made, so a malformed string fails with
		// URISyntaxException without network access. Each call builds a new client.
		final HttpUriRequest request = new HttpGet(new URI(uri));
		request.addHeader("Accept", ModelUtil.DEFAULT_RDF_ACCEPT_HEADER);
		final HttpClient httpClient = new DefaultHttpClient();

    	final Model resultsModel = httpClient.execute(request, new RDFModelResponseHandler(uri), new BasicHttpContext());
    	
    	return resultsModel;
	}

	
	/**
	 * @param path the path of a classpath resource from where to load the model
	 * @param base the base URI used when reading the model
	 * @return The returned model
	 */

	public static Model getLocalModel(final String path, final String base){
		// The path is resolved relative to this class's package unless it starts with '/'. A
		// missing resource is reported here rather than as a failure inside read.
		final InputStream in = ModelUtil.class.getResourceAsStream(path);
		if(in == null) {
			throw new IllegalArgumentException("path not found: " + path);
		}
		final Model model = createDefaultModel();
		// The language is guessed from the file extension, with RDF/XML as the fallback. For
		// example, "vocab.ttl" is read as Turtle and an unknown extension as RDF/XML.
		model.read(in, base, FileUtils.guessLang(path, FileUtils.langXML));
		return model;
	}
	
	/**
	 * @param vocabulary the model from where to search the title
	 * @param uri the URI of the subject for which the title is to be searched
	 * @return String with the title
	 */
	public static String getVocabularyTitle(Model vocabulary, String uri) {
		// createResource adds no statements. Titles are tried in order: dcterms:title, then
		// dc:title, then rdfs:label. The result is null if none is present; with several values,
		// any one may be returned. getString throws if the value is not a literal.
		Resource nsResource = vocabulary.createResource(uri);
		String result = null;
		if(nsResource.hasProperty(DCTerms.title)){
			result = nsResource.getProperty(DCTerms.title).getString();
		} else if (nsResource.hasProperty(DC.title)){
			result = nsResource.getProperty(DC.title).getString();
		} else if(nsResource.hasProperty(RDFS.label)){
			result = nsResource.getProperty(RDFS.label).getString();
		}
		return result;
	}

	/**
	 * Creates a Model with default configuration parameters using the system classloader.
	 * @return the Model
	 */
	public static Model createDefaultModel() {
		Model model = null;
		// Jena runs with the system class loader as context loader during model creation. The
		// finally block restores the caller's loader even if creation throws.
		ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
			model = ModelFactory.createDefaultModel();
		} finally {
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}
		return model;
	}

	public static void setExecutionLogging(Explain.InfoLevel iL) {
		ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try {
			// This uses the same class-loader swap and restore as createDefaultModel.
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
			ARQ.setExecutionLogging(iL);
		} finally {
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}
	}
	
	/**
	 * An RDFVisitor used to verify basic validity of Nodes and Literals.
	 * Invalid values surface as exceptions; literals of the non-validating XML literal type are not checked.
	 */
	private static RDFVisitor NODE_VALIDATOR = new RDFVisitor() {
		// Return values are ignored; validation works only through exceptions. A malformed URI
		// makes URI.create throw IllegalArgumentException, and an ill-typed literal throws from
		// getValue. Blank nodes always pass.
		@Override
		public Object visitURI(Resource r, String uri) { 
			return URI.create(uri);
		}
		@Override
		public Object visitLiteral(Literal l) {
			if (l.getDatatype() instanceof NonValidatingXMLLiteralType) {
				return null;
			}
			return l.getValue();
		}
		@Override
		public Object visitBlank(Resource r, AnonId id) {
			return id;
		}
	};
	
	/**
	 * Iterates the given {@link Model} and validates the syntax in the subject, predicate
	 * and object of each contained statement.
	 * 
	 * <b>Note:</b> Literals of the non-validating XML literal type are not checked.
	 * 
	 * @param model the model to validate. must not be <code>null</code>
	 * @throws IllegalArgumentException if model is <code>null</code>
	 */
	public static void validateSyntax(final Model model) {
		if (model == null) {
			throw new IllegalArgumentException("model == null");
		}
		// The first invalid statement stops the loop and its exception propagates. Statements
		// before it are not reported.
		final StmtIterator stmts = model.listStatements();
		while (stmts.hasNext()) {
			final Statement stmt = stmts.next();
			stmt.getSubject().visitWith(NODE_VALIDATOR);
			stmt.getPredicate().visitWith(NODE_VALIDATOR);
			stmt.getObject().visitWith(NODE_VALIDATOR);
		}
	}
	
	/**
	 * Iterates the given {@link Model} and removes all broken syntax for URIs and literals.
	 * 
	 * @param model the model to clean in case of broken syntax. must not be <code>null</code>
	 * @throws IllegalArgumentException if model is <code>null</code>
	 * @return a new clean model without broken triples
	 */
	public static Model cleanSyntax(final Model model) {
		// The input model is left unchanged. Any statement with an invalid subject, predicate or
		// object is dropped whole, and namespace prefixes are not carried over.
		Model cleanModel = ModelFactory.createDefaultModel();
		if (model == null) {
			throw new IllegalArgumentException("model == null");
		}
		final StmtIterator stmts = model.listStatements();
		while (stmts.hasNext()) {
			final Statement stmt = stmts.next();
			try {
				stmt.getSubject().visitWith(NODE_VALIDATOR);
				stmt.getPredicate().visitWith(NODE_VALIDATOR);
				stmt.getObject().visitWith(NODE_VALIDATOR);
				// A statement is added only after all three parts have passed.
				cleanModel.add(stmt);
			} catch (Throwable e) {
				// do not copy statement
			}
		}
		return cleanModel;
	}
}
