package com.ibm.team.integration.lqe.lib.dataset.util;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Locale;

/*
 * Utilities relating to Jena models
 *
 */
public class ModelUtil {

	// Default Accept header for RDF requests, preferring RDF/XML, then Turtle, then N-Triples
	public final static String DEFAULT_RDF_ACCEPT_HEADER =
			"application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8,application/ld+json"; //$NON-NLS-1$

	/**
	 * Deserializes an {@link Model} from the given serialized form using the
	 * default serialization format.
	 *
	 * @param bytes
	 *            the serialized form
	 * @return the deserialized {@link Model}
	 */
	public static Model deserializeModel(byte[] bytes) throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null"); //$NON-NLS-1$
		}

		return deserializeModel(new ByteArrayInputStream(bytes));
	}

	/**
	 * Deserializes an {@link Model} from the given serialized form.
	 *
	 * @param bytes
	 *            the serialized form
	 * @param lang
	 * 			  RDF syntax to use
	 * @return the deserialized {@link Model}
	 */
	public static Model deserializeModel(byte[] bytes, String lang)
			throws JenaException {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes must not be null"); //$NON-NLS-1$
		}

		return deserializeModel(new ByteArrayInputStream(bytes), lang);
	}

	/**
	 * Deserializes an {@link Model} from the given InputStream using the
	 * default serialization format.
	 *
	 * @param in
	 *            The input stream to deserialize
	 * @return the deserialized {@link Model}
	 */
	public static Model deserializeModel(InputStream in) throws JenaException {
		// A null lang makes Jena read RDF/XML.
		return deserializeModel(in, null);
	}

	/**
	 * Deserializes an {@link Model} from the given InputStream.
	 *
	 * @param in
	 *            The input stream to deserialize
	 * @param lang
	 *            The  RDF syntax to use
	 * @return the deserialized {@link Model}
	 */
	public static Model deserializeModel(InputStream in, String lang)
			throws JenaException {
		if (in == null) {
			throw new IllegalArgumentException("InputStream must not be null"); //$NON-NLS-1$
		}

		Model model = createDefaultModel();
		// Any Throwable, including Errors, is swallowed. The caller cannot tell an incomplete
		// parse from a complete one.
		try {
			model.read(in, null, lang);
		} catch(Throwable t) {
			// On any parse error, stop reading and return the partial model
		}
		return model;
	}

	/**
	 * Serializes an {@link Model} in the default serialization format.
	 *
	 * @param model
	 *            the model to serialize
	 * @return
	 * 			  the serialized form of the model
	 * @throws JenaException
	 */
	public static byte[] serializeModel(Model model) throws JenaException {
		// The cast picks the (Model, String) overload. A bare null would be ambiguous with (Model,
		// OutputStream).
		return serializeModel(model, (String) null);
	}

	/**
	 * Serializes an {@link Model} in the given serialization format.
	 *
	 * @param model
	 *            the model to serialize
	 * @param lang
	 * 			  the RDF syntax to use
	 * @return
	 * 			  the serialized form of the model
	 * @throws JenaException
	 */
	public static byte[] serializeModel(Model model, String lang)
			throws JenaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializeModel(model, lang, out);
		return out.toByteArray();
	}

	/**
	 * Serializes an {@link Model} onto the given OutputStream
	 *
	 * @param model
	 *            the model to serialize, must be non-null
	 * @param out
	 *            the output stream with the serialized form of the model,
	 *              must be non-null
	 * @throws JenaException
	 */
	public static void serializeModel(Model model, OutputStream out)
			throws JenaException {
		serializeModel(model, null, out);
	}

	/**
	 * Serializes an {@link Model} onto the given OutputStream
	 *
	 * @param model
	 *            the model to serialize, must be non-null
	 * @param lang
	 * 			  the RDF syntax to use
	 * @param out
	 *            the output stream with the serialized form of the model,
	 *              must be non-null
	 * @throws JenaException
	 */
	public static void serializeModel(Model model, String lang, OutputStream out)
			throws JenaException {
		if (model == null) {
			throw new IllegalArgumentException("model must not be null"); //$NON-NLS-1$
		}
		if (out == null) {
			throw new IllegalArgumentException("OutputStream must not be null"); //$NON-NLS-1$
		}

		// FIXME Do we need/want to remove all namespace prefixes?
		for (String prefix : new HashSet<>(model.getNsPrefixMap().keySet())) {
			model.removeNsPrefix(prefix);
		}

		model.write(out, lang);
	}

	/**
	 * Creates a {@link Model} from the resource at the given path and using
	 * the given {@code baseUri} for resolving relative URIs.
	 *
	 * @param path
	 *            the absolute path to the file from which to create the model
	 * @param baseUri
	 *            the base URI to use for resolving relative URIs in the resource
	 * @return the constructed {@link Model}
	 */
	public static Model getLocalModel(String path, String baseUri) {
		// Resolved against ModelUtil's package unless the path starts with "/".
		InputStream in = ModelUtil.class.getResourceAsStream(path);
		if (in == null) {
			throw new IllegalArgumentException("path not found: " + path); //$NON-NLS-1$
		}

		Model model = createDefaultModel();
		// The syntax is guessed from the file extension, with RDF/XML as the fallback.
		model.read(in, baseUri, FileUtils.guessLang(path, "RDF/XML")); //$NON-NLS-1$
		return model;
	}

	/**
	 * Returns the most preferred of the property with the given {@code predicate} of
	 * the given resource.
	 *
	 * @param resource
	 *            the resource to find the property with the given {@code predicate}
	 * @param predicate
	 *            the predicate or property with which to filter
	 * @param lang
	 *            the language preference
	 * @return the most preferred value for the given {@code predicate} of the
	 *         resource or {@code null} if no such property exists
	 */
	public static String getProperty(Resource resource, Property predicate, String lang) {
		// Returns the first literal in iteration order that has no language tag or whose tag
		// starts with lang. An untagged literal can therefore win over a matching tagged one. lang
		// "en" matches "en-GB".
		String title = null;
		StmtIterator props = resource.listProperties(predicate);
		while (props.hasNext()) {
			RDFNode prop = props.next().getObject();
			if (prop != null && prop.asLiteral() != null) {
				String lit_language = prop.asLiteral().getLanguage();
				if (lit_language != null) {
					if ( lit_language.isEmpty() || lit_language.startsWith(lang)) {
						title = prop.asLiteral().getString();
						break;
					}
				}
			}
		}
		return title;
	}

	/**
	 * Returns the title of the namespace with the given {@code uri} using the
	 * default locale.
	 *
	 * @param vocabulary
	 *            the vocabulary model to use for the definition of the namespace
	 * @param uri
	 *            the namespace for which to get the title
	 * @return the title for the given {@code uri} from the the
	 *         {@code vocabulary} or {@code null} if no such title was provided by the model
	 */
	public static String getVocabularyTitle(Model vocabulary, String uri) {
		return getVocabularyTitle(vocabulary, uri, Locale.getDefault());
	}

	/**
	 * Returns the title of the namespace with the given {@code uri} using the
	 * given locale.
	 *
	 * @param vocabulary
	 *            the vocabulary model to use for the definition of the namespace
	 * @param uri
	 *            the namespace for which to get the title
	 * @param locale
	 *            the locale is which to check for properties
	 * @return the title for the given {@code uri} for the given
	 *         {@code locale} from the {@code vocabulary} or
	 *         {@code null} if no such title was provided by the model
	 */
	public static String getVocabularyTitle(Model vocabulary, String uri, Locale locale) {
		if (vocabulary == null) {
			throw new IllegalArgumentException("vocabulary must not be null"); //$NON-NLS-1$
		}
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}

		// For example "en" for en_US.
		String lang = locale.getLanguage();

		Resource nsResource = vocabulary.createResource(uri);

		String title = null;

		//FIXME:  Add preferred label vs. label support?  dcterms:title probably is the best label
		//We should just do languages properly for this/
		if (nsResource.hasProperty(DCTerms.title)) {
			title = getProperty(nsResource, DCTerms.title, lang);
		} else if (nsResource.hasProperty(DC.title)) {
			title = getProperty(nsResource, DC.title, lang);
		} else if (nsResource.hasProperty(RDFS.label)) {
			title = getProperty(nsResource, RDFS.label, lang);
		}

		if (title != null) {
			title = title.trim();
			// A blank title falls back to the URI itself; a missing title stays null.
			if (title.equals("")) { //$NON-NLS-1$
				title = uri;
			}
		}
		return title;
	}

	public static Model createDefaultModel() {
		Model model = null;
		// Jena is created with the system class loader as context loader. The finally block
		// restores the thread's loader even if creation throws.
		ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(
			                   ClassLoader.getSystemClassLoader());
			model = ModelFactory.createDefaultModel();
		}
		finally {
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}
		return model;
	}

	public static void setExecutionLogging(Explain.InfoLevel infoLevel) {
		ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

		try {
			Thread.currentThread().setContextClassLoader(
					ClassLoader.getSystemClassLoader());
			// Same loader swap as in createDefaultModel, restored even if the call throws.
			ARQ.setExecutionLogging(infoLevel);
		}
		finally {
			Thread.currentThread().setContextClassLoader(ctxClassloader);
		}
	}

	/*
	 * Visitor that throws if a node's URI or literal value cannot be parsed.
	 */
	private static RDFVisitor NODE_VALIDATOR = new RDFVisitor() {
			@Override
			public Object visitURI(Resource r, String uri){
				return URI.create(uri);
			}

			@Override
			public Object visitLiteral(Literal l) {
				//validate it parses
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
	 * Throws at the first node that fails and leaves the model unchanged.
	 */
	public static void validateSyntax(Model model) {
		if (model == null) {
			throw new IllegalArgumentException ("model == null"); //$NON-NLS-1$
		}
		StmtIterator stmts = model.listStatements();
		while (stmts.hasNext()) {
			Statement stmt = stmts.next();
			stmt.getSubject().visitWith(NODE_VALIDATOR);
			stmt.getPredicate().visitWith(NODE_VALIDATOR);
			stmt.getObject().visitWith(NODE_VALIDATOR);
		}

	}

	/**
	 * Returns a new model holding only statements whose three nodes all pass. Failing statements
	 * are dropped without notice, and the input model is not changed.
	 */
	public static Model cleanSyntax(Model model) {
		Model cleanModel = ModelFactory.createDefaultModel();
		if (model == null) {
			throw new IllegalArgumentException ("model == null"); //$NON-NLS-1$
		}
		StmtIterator stmts = model.listStatements();
		while (stmts.hasNext()) {
			Statement stmt = stmts.next();
			try {
				stmt.getSubject().visitWith(NODE_VALIDATOR);
				stmt.getPredicate().visitWith(NODE_VALIDATOR);
				stmt.getObject().visitWith(NODE_VALIDATOR);
				cleanModel.add(stmt);
			} catch (Throwable t) {
				//dropping statement
			}
		}
		return cleanModel;
	}
}
