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
import com.ibm.team.jis.lqe.http.client.RDFModelResponseHandler;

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
 * Helpers to read, write and validate Jena models. Model creation and ARQ logging setup run with
 * the system class loader as the thread context loader.
 */
public class ModelUtil {
    /**
     * getRemoteModel sends this header. RDF/XML is preferred, the Turtle variants are ranked 0.9
     * and N-Triples 0.8.
     */
    public static final String DEFAULT_RDF_ACCEPT_HEADER =
        "application/rdf+xml, text/turtle;q=0.9, application/turtle;q=0.9, application/x-turtle;q=0.9, application/n-triples;q=0.8";

    public static Model deserializeModel(byte[] bytes) throws JenaException {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes must not be null");
        }

        return deserializeModel(new ByteArrayInputStream(bytes));
    }

    public static Model deserializeModel(byte[] bytes, String lang) throws JenaException {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes must not be null");
        }

        return deserializeModel(new ByteArrayInputStream(bytes), lang);
    }

    public static Model deserializeModel(InputStream in) throws JenaException {
        return deserializeModel(in, null);
    }

    public static Model deserializeModel(InputStream in, String lang) throws JenaException {
        if (in == null) {
            throw new IllegalArgumentException("InputStream must not be null");
        }

        // Parse failures below are discarded, so the caller can get an empty or partly filled
        // model and needs validateSyntax or cleanSyntax to find bad content. A null lang makes
        // Jena use its default syntax, RDF/XML.
        Model model = createDefaultModel();

        try {
            model.read(in, null, lang);
        } catch (Throwable t) {
            // We solely rely upon validation to throw this exception
        }

        return model;
    }

    public static byte[] serializeModel(Model model) throws JenaException {
        return serializeModel(model, (String) null);
    }

    public static byte[] serializeModel(Model model, String lang) throws JenaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializeModel(model, lang, out);
        return out.toByteArray();
    }

    public static void serializeModel(Model model, OutputStream out) throws JenaException {
        serializeModel(model, null, out);
    }

    /**
     * Every namespace prefix is removed from the caller's model itself, so the model stays without
     * prefixes after this call. A null lang writes Jena's default RDF/XML.
     */
    public static void serializeModel(Model model, String lang, OutputStream out) throws JenaException {
        if (model == null) {
            throw new IllegalArgumentException("model must not be null");
        }

        if (out == null) {
            throw new IllegalArgumentException("OutputStream must not be null");
        }

        // Remove prefix mappings so that we get full URIs for every relationship
        // rather than something like
        //    lqe:Project
        // Since that may appear multiple times in the document
        // This is purely cosmetic
        // The prefixes are copied first so the map is not modified while iterating it

        for (String prefix : new HashSet<String>(model.getNsPrefixMap().keySet())) {
            model.removeNsPrefix(prefix);
        }

        model.write(out, lang);
    }

    public static void validateNamespaceUri(String uriString) throws URISyntaxException {
        URI  uri = new URI(uriString);

        // Relative references such as "foo/bar" are rejected, so a scheme is required.
        if (!uri.isAbsolute()) {
            throw new URISyntaxException(uriString, "LQE Namespaces must be absolute URIs");
        }
    }

    /**
     * Utility method to load a Jena Model over HTTP GET
     */
    public static Model getRemoteModel(String uri)
    throws URISyntaxException, ClientProtocolException, IOException {
        HttpUriRequest request = new HttpGet(new URI(uri));
        request.addHeader("Accept", DEFAULT_RDF_ACCEPT_HEADER);

        // A new client is created on each call. The handler is given the request URI and its
        // result is cast to Model.
        HttpClient httpClient = new DefaultHttpClient();
        return (Model) httpClient.execute(request, new RDFModelResponseHandler(uri), new BasicHttpContext());
    }

    /**
     * Utility method to load a Jena Model from a local classpath resource
     */
    public static Model getLocalModel(String path, String base) {
        // Use our class class loader
        InputStream in = ModelUtil.class.getResourceAsStream(path);

        // getResourceAsStream resolves a path without a leading slash relative to this class's
        // package.
        if (in == null) {
            throw new IllegalArgumentException("path not found: " + path);
        }

        Model model = ModelUtil.createDefaultModel();
        // The format is guessed from the file extension, falling back to RDF/XML when the
        // extension is unknown. base resolves relative URIs in the document.
        model.read(in, base, FileUtils.guessLang(path, FileUtils.langXML));

        return model;
    }

    /**
     * Returns the first title found in the order DCTerms title, DC title, RDFS label, or null when
     * none is present. createResource only builds a node and adds no statements to the vocabulary.
     */
    public static String getVocabularyTitle(Model vocabulary, String uri) {
        Resource nsResource = vocabulary.createResource(uri);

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
     * We need to ensure that Jena uses the correct ClassLoader for loading elements
     * rather than a ClassLoader specific to the web application.
     */
    public static Model createDefaultModel() {
        Model model = null;
        // The previous context loader is restored in finally, so the thread gets its own loader
        // back even when model creation throws.
        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            model = ModelFactory.createDefaultModel();
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }

        return model;
    }

    /**
     * We need to ensure that Jena uses the correct ClassLoader for loading elements
     * rather than a ClassLoader specific to the web application
     */
    public static void setExecutionLogging(Explain.InfoLevel infoLevel) {
        ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

        try {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            ARQ.setExecutionLogging(infoLevel);
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassloader);
        }
    }
    
    /**
     * Shared, stateless visitor. Each method forces the node's content to be parsed so that
     * invalid data surfaces as an exception, and the return values are ignored.
     */
    private static RDFVisitor NODE_VALIDATOR = new RDFVisitor () {
        // Each visitor method touches the node so that invalid content throws.
        public Object visitURI(Resource r, String uri) {
            //this causes the URI to be validated, even though we throw this return value away.
            return URI.create(uri);
        }

        public Object visitLiteral(Literal l) {
            // Literals of this datatype are not checked. Any other typed literal whose lexical
            // form does not fit its datatype throws from getValue.
            if (l.getDatatype() instanceof NonValidatingXMLLiteralType) {
                return null;
            } else {
                //In case things are lazily initialized etc
                return l.getValue();
            }
        }

        public Object visitBlank(Resource r, AnonId id) {
            return id;  //arbitrary
        }
    };

    /**
     * Throws on the first statement with an invalid subject, predicate or object. An empty model
     * passes.
     */
    public static void validateSyntax(Model model) {
        if (model == null) {
           throw new IllegalArgumentException("model == null");
        }
        StmtIterator stmts =  model.listStatements();
        while (stmts.hasNext()) {
            final Statement stmt = stmts.next();
            stmt.getSubject().visitWith(NODE_VALIDATOR);
            stmt.getPredicate().visitWith(NODE_VALIDATOR);
            stmt.getObject().visitWith(NODE_VALIDATOR);
        }
    }

    //Returns a copy of the model holding only the statements that pass validation
    public static Model cleanSyntax(Model model) {
        Model cleanModel = ModelFactory.createDefaultModel();
        if (model == null) {
           throw new IllegalArgumentException("model == null");
        }
        StmtIterator stmts =  model.listStatements();
        while (stmts.hasNext()) {
            final Statement stmt = stmts.next();
            // A statement is added only after all three of its nodes pass, so one bad node drops
            // the whole statement.
            try {
                stmt.getSubject().visitWith(NODE_VALIDATOR);
                stmt.getPredicate().visitWith(NODE_VALIDATOR);
                stmt.getObject().visitWith(NODE_VALIDATOR);
                cleanModel.add(stmt);
            } catch (Throwable t) {
                //invalid statements are skipped
            }
        }
        return cleanModel;
    }

}
