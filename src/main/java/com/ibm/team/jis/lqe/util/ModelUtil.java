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
 * Static helpers for reading, writing, fetching and checking Jena models. Models are created
 * through createDefaultModel so that its context-classloader swap applies, except in cleanSyntax.
 */
public class ModelUtil {

	/**
	 * Sent as the Accept header by getRemoteModel. RDF/XML is preferred at the implied weight 1,
	 * the Turtle types at 0.9 and N-Triples at 0.8.
	 */
	public static final String DEFAULT_RDF_ACCEPT_HEADER = "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8";
	
	/**
	 * Deserialize model from a byte array
	 * @param bytes the input bytes
	 * @return the deserialized model
	 * @throws JenaException failure to build the model
	 */
	static public Model deserializeModel(byte[] bytes) throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null");
		}

		return deserializeModel(new ByteArrayInputStream(bytes));
	}
	
	/**
	 * Deserialize model from a byte array
	 * @param bytes the input bytes
	 * @param lang the language in which the serialized model is represented
	 *        (see {@link Model#read(InputStream, String, String)})
	 * @return the deserialized model
	 * @throws JenaException failure to build the model
	 */
	static public Model deserializeModel(byte[] bytes, String lang) throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null");
		}

		return deserializeModel(new ByteArrayInputStream(bytes), lang);
	}
	
	/**
	 * Deserialize model from an input stream (assumes translation
	 *        from RDF/XML by content-type or default)
	 *         (see {@link Model#read(InputStream, String, String)})
	 * @param in the input stream
	 * @return the deserialized model
	 * @throws JenaException failure to build the model
	 */
	static public Model deserializeModel(InputStream in) throws JenaException {
		return deserializeModel(in, null);
	}	
	
	/**
	 * Deserialize model from an input stream 
	 * @param in the input stream
	 * @param lang the language in which the serialized model is represented
	 *        (see {@link Model#read(InputStream, String, String)})
	 * @return the deserialized model
	 * @throws JenaException failure to build the model
	 */
	static public Model deserializeModel(InputStream in, String lang) throws JenaException {
		
		if (in == null) {
			throw new IllegalArgumentException("InputStream must not be null");
		}

		final Model model = ModelUtil.createDefaultModel();
		try {
			// A null lang means RDF/XML. Any failure, a JenaException included, is swallowed. The
			// caller then gets the model as it stands after the error, possibly empty, and no
			// exception.
			model.read(in, null, lang);
		} catch (final Throwable e) {
			// ignore for now
		}
		
		return model;
	}
	
	/**
	 * Serialize model to byte array (assumes translation
	 *        from RDF/XML by content-type or default)
	 *         (see {@link Model#read(InputStream, String, String)})
	 * @param model the model to serialize
	 * @return the serialized model
	 * @throws JenaException failure to serialize the model
	 */
	static public byte[] serializeModel(Model model) throws JenaException {
		return serializeModel(model, (String)null);
	}
	
	/**
	 * Serialize model to byte array
	 * @param model the model to serialize
	 * @param lang the language in which the serialized model is represented
	 *        (see {@link Model#write(java.io.OutputStream, String)})
	 * @return the serialized model
	 * @throws JenaException failure to serialize the model
	 */
	static public byte[] serializeModel(Model model, String lang) throws JenaException {

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		serializeModel(model, lang, out);
		
		return out.toByteArray();
	}
	
	/**
	 * Serialize model to an output stream (assumes translation
	 *        from RDF/XML by content-type or default)
	 *         (see {@link Model#read(InputStream, String, String)})
	 * @param model the model to serialize
	 * @param out the output stream
	 * @throws JenaException failure to serialize the model
	 */
	static public void serializeModel(Model model, OutputStream out) throws JenaException {
		serializeModel(model, null, out);
	}
	
	
	/**
	 * Serialize model to an output stream
	 * @param model the model to serialize
	 * @param lang the language in which the serialized model shall be represented
	 *        (see {@link Model#write(java.io.OutputStream, String)})
	 * @param out the output stream
	 * @throws JenaException failure to serialize the model
	 */
	static public void serializeModel(Model model, String lang, OutputStream out) throws JenaException {
		if (model == null) {
			throw new IllegalArgumentException("model must not be null");
		}

		if (out == null) {
			throw new IllegalArgumentException("OutputStream must not be null");
		}

		// copy the prefixes since they are removed while iterating
		for (final String prefix : new HashSet<String>(model.getNsPrefixMap().keySet())) {
			// This changes the caller's model, so its prefixes stay removed after the call
			// returns.
			model.removeNsPrefix(prefix);
		}
		
		// A null lang writes Jena's default, RDF/XML.
		model.write(out, lang);
	}

	/**
	 * Validates whether a Namespace URI is valid with respect to LQE
	 * @param uriString a namespaces URI string
	 * @throws URISyntaxException the given uri string is invalid
	 */
	public static void validateNamespaceUri(String uriString) throws URISyntaxException {
		// A null string makes the URI constructor throw NullPointerException, not
		// URISyntaxException. A relative reference such as "vocab#" parses but is rejected below.
		// Only the presence of a scheme is checked.
		final URI uri = new URI(uriString);
		if (! uri.isAbsolute()) {
			throw new URISyntaxException(uriString, "LQE Namespaces must be absolute URIs");
		}
	}
	
	public static Model getRemoteModel(String uri) throws URISyntaxException, ClientProtocolException, IOException {
		// A malformed string fails here with URISyntaxException before any connection is made.
		final HttpUriRequest request = new HttpGet(new URI(uri));
		request.addHeader("Accept", DEFAULT_RDF_ACCEPT_HEADER);
		
		final HttpClient httpClient = new DefaultHttpClient();
		// A new client is made per call. The response handler turns the body into the returned
		// model, and the cast relies on it yielding a Model.
		return (Model) httpClient.execute(request, new RDFModelResponseHandler(uri), new BasicHttpContext());
	}

	/**
	 * gets a vocabulary from a file or resource
	 * @param path the path relative to the class for which the file shall be obtained
	 * @param base the base path or URI to apply
	 * @return the returned model
	 */
	public static Model getLocalModel(String path, String base) {

		// This is a class-relative lookup. A path without a leading slash resolves inside this
		// class's package, and one with a leading slash resolves from the classpath root.
		final InputStream in = ModelUtil.class.getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("path not found: " + path);
		}
		
		final Model model = createDefaultModel();
		// The syntax is guessed from the file extension, falling back to RDF/XML. Unlike in
		// deserializeModel, parse errors propagate here.
		model.read(in, base, FileUtils.guessLang(path, "RDF/XML"));
		
		return model;
	}
	
	/**
	 * guesses the title of the vocabulary given the vocabulary model
	 * @param vocabulary the vocabulary model
	 * @param uri the namespace URI that identifies the vocabulary
	 * @return the vocabulary name
	 */
	public static String getVocabularyTitle(Model vocabulary, String uri) {
	
		// createResource only wraps the URI and adds no statements, so the vocabulary is left
		// unchanged.
		final com.hp.hpl.jena.rdf.model.Resource nsResource = vocabulary.createResource(uri);
		// The order is dcterms:title, then dc:title, then rdfs:label, with null when none is
		// present. If a property has several values, getProperty returns any one of them.
		if (nsResource.hasProperty(DCTerms.title)) {
			return nsResource.getProperty(DCTerms.title).getString();
		}
		if (nsResource.hasProperty(DC.title)) {
			return nsResource.getProperty(DC.title).getString();
		}
		if (nsResource.hasProperty(RDFS.label)) {
			return nsResource.getProperty(RDFS.label).getString();
		}
		
		return null;
	}
	
	/**
	 * Create an in-memory model using the default implementation
	 * @return the model
	 */
	public static Model createDefaultModel() {

	    Model model = null;

	    final ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
        try {
            /*
             * Jena uses the context classloader to load the
             * graphMaker implementation, so temporarily substituting system 
             * classloader, in case the jenakv jar is in the WEB-INF/lib.
             */
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

            model = ModelFactory.createDefaultModel();
        } finally {
            // The loader is restored in finally, so the thread gets its own loader back even when
            // model creation throws.
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }

        return model;
	}

    public static void setExecutionLogging(Explain.InfoLevel infoLevel) {

        final ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
        try {
            /*
             * temporarily substituting system classloader
             * for the context classloader, as in createDefaultModel().
             */
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

            // This must run while the system loader is installed. The finally block restores the
            // caller's loader whatever ARQ throws.
            ARQ.setExecutionLogging(infoLevel);
            
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }
    }
    
    /**
     * validator for object nodes (literals, subjects, etc)
     */
    private static RDFVisitor NODE_VALIDATOR = new RDFVisitor() {

        // Validation works by exception, and callers discard the return values. URI.create throws
        // IllegalArgumentException for a string that is not a legal URI, which marks the node
        // invalid.
        public Object visitURI(com.hp.hpl.jena.rdf.model.Resource r, String uri) {
            return URI.create(uri);
        }

        // getValue parses the lexical form against the literal's datatype and throws for an
        // ill-typed value, such as "abc" typed as xsd:int.
        public Object visitLiteral(Literal l) {
            
            // note that the non-validating XMLLiteral type does not validate the entry
            return (l.getDatatype() instanceof NonValidatingXMLLiteralType) ? null : l.getValue();
        }

        @Override
        public Object visitBlank(com.hp.hpl.jena.rdf.model.Resource r, AnonId id) {
            return id; // always valid
        }
    };

    public static void validateSyntax(Model model) {

        if (model == null) {
            throw new IllegalArgumentException("model == null");
        }

        final StmtIterator stmts = model.listStatements();
        while (stmts.hasNext()) {
            final Statement stmt = stmts.next();
            
            // This stops at the first invalid node by letting the visitor's exception propagate.
            // The model is only read.
            stmt.getSubject().visitWith(NODE_VALIDATOR);
            stmt.getPredicate().visitWith(NODE_VALIDATOR);
            stmt.getObject().visitWith(NODE_VALIDATOR);
        }
    }

    /**
     * filters out statements whose nodes fail validation.
     * 
     * @param model the input model (not modified)
     * @return the new (filtered) model
     */
    public static Model cleanSyntax(Model model) {

        // This model is built through ModelFactory directly, so unlike createDefaultModel no
        // context-classloader swap happens here.
        final Model cleanModel = ModelFactory.createDefaultModel();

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

                // This is reached only when subject, predicate and object all pass. A statement
                // with any failing node is dropped whole.
                cleanModel.add(stmt);
            } catch (final Throwable t) {
                // ignore invalid statements
            }
        }

        // Namespace prefixes of the input are not carried over to this model.
        return cleanModel;
    }
}
