/*
 * Shared test helpers for comparing lists of DOM nodes, rewriting server URLs, building and
 * validating Jena RDF models, serializing them to RDF/XML request bodies, and looking up or
 * creating category types and categories over HTTP. The static fields are shared by every subclass
 * and test. The category helpers read httpclient, unmarshaller and baseUrlProj1, so those must be
 * set before any of them runs. RDF data usually starts in getDefaultModel, is filled by
 * readResourceModel, is checked by validateModel, and is written out by serializeModel or
 * createRequestEntityByRDF, which validates before it serializes.
 */
package com.ibm.rqm.xml.tests;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFErrorHandler;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.reasoner.ValidityReport;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.CategoryType;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import org.apache.abdera.model.Entry;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.w3c.dom.Node;

public abstract class AbstractJaxbHelperTest<T> {

    /**
     * JAXB unmarshaller shared by all category lookups; each feed entry's content and each fetched
     * category type body is turned into a Category or CategoryType object through it.
     */
    protected static Unmarshaller       unmarshaller;
    /**
     * HTTP client that executes every GET issued by the category helpers.
     */
    protected static ConfigAwareJRSHttpsClient httpclient;
    /**
     * Project base URL that resources such as category types and categories are appended to;
     * resolveCategoryTypeCount passes it through rename when isServerRenamed is set.
     */
    protected static String             baseUrlProj1;
    /**
     * When true, resolveCategoryTypeCount requests from rename(baseUrlProj1) instead of
     * baseUrlProj1.
     */
    protected static boolean            isServerRenamed = false;
    /**
     * HOST, PORT and CONTEXTROOT together define the URL prefix that normalizeUrls looks for and
     * rewrites.
     */
    protected static String             HOST = "localhost";
    protected static int                PORT = 9443;
    protected static String             CONTEXTROOT = "jazz";

    protected void assertNodeLists(
            List<Node> expected,
            List<Node> actual)
            throws AssertionFailedError {
        // Both lists present: compare sizes first, naming the first node's path in the message
        // when either list has content, then require each expected node to match exactly one
        // actual node.
        if ((expected != null) && (actual != null)) {
            if (expected.size() > 0) {
                Assert.assertEquals(
                        "Number of nodes named '" + AbstractJaxbHelperTest.resolveNodePath(expected.get(0)) + "' is different.",
                        expected.size(),
                        actual.size());
            } else if (actual.size() > 0) {
                Assert.assertEquals(
                        "Number of nodes named '" + AbstractJaxbHelperTest.resolveNodePath(actual.get(0)) + "' is different.",
                        expected.size(),
                        actual.size());
            } else {
                Assert.assertEquals(
                        expected.size(),
                        actual.size());
            }

            // Matching ignores order. An expected node is compared with every actual node of the
            // same name, and a failed assertNodes is swallowed so that the search can go on to the
            // next candidate.
            for (Node expectedNode : expected) {
                int foundResources = 0;
                for (Node actualNode : actual) {
                    if (expectedNode.getNodeName().equals(actualNode.getNodeName())) {
                        try {
                            assertNodes(
                                    expectedNode,
                                    actualNode);
                            foundResources++;
                        } catch (AssertionFailedError e) {
                            // Not a match; keep looking.
                        }
                    }
                }

                // Exactly one match is required. For example, two structurally equal expected
                // nodes against two equal actual nodes each match both, so foundResources becomes
                // 2 and the test fails with "2 nodes exist".
                if (foundResources == 0) {
                    Assert.fail("Node named '"
                            + AbstractJaxbHelperTest.resolveNodePath(expectedNode)
                            + "' does not exist.");
                } else if (foundResources > 1) {
                    Assert.fail(foundResources + " nodes named '"
                            + AbstractJaxbHelperTest.resolveNodePath(expectedNode)
                            + "' exist.");
                }
            }
        } else if ((expected != null) && (expected.size() > 0)) {
            Assert.assertEquals(
                    "Number of nodes named '" + AbstractJaxbHelperTest.resolveNodePath(expected.get(0)) + "' is different.",
                    expected.size(),
                    actual.size());
        } else if ((actual != null) && (actual.size() > 0)) {
            Assert.assertEquals(
                    "Number of nodes named '" + AbstractJaxbHelperTest.resolveNodePath(actual.get(0)) + "' is different.",
                    expected.size(),
                    actual.size());
        } else {
            // Both lists are null or empty, so this compares them directly, which passes only when
            // both are null or both are empty lists.
            Assert.assertEquals(
                    expected,
                    actual);
        }
    }

    /**
     * Builds a slash-separated path by walking from the node up through its parents and prepending
     * each local name. Ancestors whose local name is null or blank, such as the document node, are
     * skipped. For an element b inside a inside the document, the result is "a/b".
     */
    private static String resolveNodePath(Node node) {
        StringBuilder nodePath = new StringBuilder();
        for (Node parentNode = node; parentNode != null; parentNode = parentNode.getParentNode()) {
            String parentNodeLocalName = parentNode.getLocalName();
            if ((parentNodeLocalName != null) && !parentNodeLocalName.trim().isEmpty()) {
                // A separator is added only once a name is already present, so the path never
                // starts or ends with '/'.
                if (nodePath.length() > 0) {
                    nodePath.insert(
                            0,
                            '/');
                }

                nodePath.insert(
                        0,
                        parentNodeLocalName);
            }
        }

        return nodePath.toString();
    }

    protected static String normalizeUrls(String xml) {
        return xml.replaceAll(
                "https://" + HOST + '/' + CONTEXTROOT,
                "https://" + HOST + (PORT > -1 ? ":" + PORT : "") + "/" + CONTEXTROOT);
    }

    /**
     * Upper-cases the characters at even indexes and keeps the others as they are. For example,
     * "application/rdf+xml" becomes "ApPlIcAtIoN/RdF+XmL", while "2.0" is unchanged because digits
     * and dots have no case.
     */
    protected static String mixCase(String string) {
        StringBuilder mixCaseString = new StringBuilder(string.length());
        for (int counter = 0; counter < string.length(); counter++) {
            char character = string.charAt(counter);
            if (counter % 2 == 0) {
                mixCaseString.append(Character.toUpperCase(character));
            } else {
                mixCaseString.append(character);
            }
        }

        return mixCaseString.toString();
    }


    /**
     * Asserts that the model has exactly one root resource and returns it. The resourceType
     * argument is not consulted.
     */
    protected Resource getRootResource(Model model, String resourceType) throws Exception {
        List<Resource> rootResources = getRootResources(model);
        Assert.assertEquals(1, rootResources.size());
        Resource rootResource = rootResources.get(0);
        Assert.assertNotNull(rootResource);
        return rootResource;
    }

    /**
     * Determines and returns the root resources of the model, that is the subjects
     * that are never the object of a non-reification statement.
     *
     * @param model  the model.
     *
     * @return a non-empty list of the root resources of the model.
     *
     * @throws Exception When an unexpected error occurs.
     */
    protected List<Resource> getRootResources(Model model) throws Exception {
        // Two passes over the filtered statements: the first collects every resource that appears
        // as an object, and the second keeps subjects never seen in that set, without duplicates.
        List<Resource> rootResources = new ArrayList<Resource>();
        Filter<Statement> filter = new Filter<Statement>() {

            /** {@inheritDoc} */
            @Override
            public boolean accept(Statement statement) {
                Property predicate = statement.getPredicate();

                // Only non-reified statements with a resource object count. Statements whose
                // predicate is rdf:subject, rdf:predicate or rdf:object are excluded, so
                // reification triples do not hide the resource they describe from being a root.
                return (!statement.isReified() &&
                        statement.getObject().isResource() &&
                        !RDF.subject.equals(predicate) &&
                        !RDF.predicate.equals(predicate) &&
                        !RDF.object.equals(predicate));
            }
        };

        List<Resource> objects = new ArrayList<Resource>();
        for (ExtendedIterator<Statement> statementIterator = model.listStatements().filterKeep(filter);
                statementIterator.hasNext();) {
            Resource resource = statementIterator.next().getObject().asResource();
            // List membership checks keep each resource once but cost a linear scan each, so the
            // work grows quadratically with model size.
            if (!objects.contains(resource)) {
                objects.add(resource);
            }
        }

        for (ExtendedIterator<Statement> statementIterator = model.listStatements().filterKeep(filter);
                statementIterator.hasNext();) {
            Resource subject = statementIterator.next().getSubject();
            if (!objects.contains(subject) && !rootResources.contains(subject)) {
                rootResources.add(subject);
            }
        }

        // A model in which every subject is also some object, for example a cycle, has no root,
        // and this fails the test.
        Assert.assertFalse(rootResources.isEmpty());
        return rootResources;
    }

    protected Model readResourceModel(InputStream inputStream,
            String resourceLocation,
            String serializationLanguage,
            boolean includeNamespaces)
            throws Exception {
        // The resolved public URL is passed to Jena as the base URI, so relative URIs in the
        // stream are resolved against it.
        String publicUrl = resolvePublicUrl(resourceLocation);

        Model model = getDefaultModel(includeNamespaces);
        model.read(
                inputStream,
                publicUrl,
                serializationLanguage);
        // Every model that is read is checked for RDFS consistency before it is returned, so an
        // inconsistent payload fails the test here.
        validateModel(model);
        return model;
    }

    /**
     * Creates an empty in-memory Jena model. When includeNamespaces is true, it registers prefixes
     * that a writer can use when serializing; when false, the model starts with none of these
     * mappings.
     */
    protected Model getDefaultModel(boolean includeNamespaces) throws Exception {
        Model defaultModel = ModelFactory.createDefaultModel();
        if (includeNamespaces) {
            // Common namespace prefixes.

            // DCTERMS
            defaultModel.setNsPrefix(
                    "dcterms",
                    "http://purl.org/dc/terms/");
            // OSLC_QM
            defaultModel.setNsPrefix(
                    "oslc_qm",
                    "http://open-services.net/ns/qm#");
            // OSLC
            defaultModel.setNsPrefix(
                    "oslc",
                    "http://open-services.net/ns/core#");
            // RDF
            defaultModel.setNsPrefix(
                    "rdf",
                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
            // RDFS
            defaultModel.setNsPrefix(
                    "rdfs",
                    "http://www.w3.org/2000/01/rdf-schema#");
            // CALM
            defaultModel.setNsPrefix(
                    "calm",
                    "http://galbenia.net/xmlns/prod/jazz/calm/1.0/");
            // FOAF
            defaultModel.setNsPrefix(
                    "foaf",
                    "http://xmlns.com/foaf/0.1/");
            // RQM_QM
            defaultModel.setNsPrefix(
                    "rqm_qm",
                    "http://galbenia.net/ns/qm/rqm#");
            
            defaultModel.setNsPrefix(
                    "unknown",
                    "http://http://galbenia.net/xmlns/alm/unknown/");
            
            // BasicProfile
            defaultModel.setNsPrefix(
                    "bp",
                    "http://open-services.net/ns/basicProfile#");
        }

        return defaultModel;
    }

    /**
     * Maps a namespace URI to a fixed prefix by exact string comparison. Several distinct URIs
     * share one prefix, for example both oslc_cm URIs or both jproc URIs. Any URI not listed,
     * including null, ends in an IllegalArgumentException.
     */
    protected static String getPrefix(String namespaceUri) {
        if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespaceUri)) {
            return "rdf";
        } else if ("http://purl.org/dc/terms/".equals(namespaceUri)) {
            return "dcterms";
        } else if ("http://open-services.net/ns/core#".equals(namespaceUri)) {
            return "oslc";
        } else if ("http://open-services.net/xmlns/discovery/1.0/".equals(namespaceUri)) {
            return "oslc_disc";
        } else if ("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/".equals(namespaceUri)) {
            return "oslc_disc";
        } else if ("http://open-services.net/ns/cm#".equals(namespaceUri)) {
            return "oslc_cm";
        } else if ("http://open-services.net/xmlns/cm/1.0/".equals(namespaceUri)) {
            return "oslc_cm";
        } else if ("http://open-services.net/ns/qm#".equals(namespaceUri)) {
            return "oslc_qm";
        } else if ("http://open-services.net/xmlns/qm/1.0/".equals(namespaceUri)) {
            return "oslc_qm";
        } else if ("http://open-services.net/ns/rm#".equals(namespaceUri)) {
            return "oslc_rm";
        } else if ("http://open-services.net/xmlns/rm/1.0/".equals(namespaceUri)) {
            return "oslc_rm";
        } else if ("http://xmlns.com/foaf/0.1/".equals(namespaceUri)) {
            return "foaf";
        } else if ("http://galbenia.net/ns/qm/rqm#".equals(namespaceUri)) {
            return "rqm_qm";
        } else if ("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/".equals(namespaceUri)) {
            return "jfs";
        } else if ("http://galbenia.net/xmlns/prod/jazz/calm/1.0/".equals(namespaceUri)) {
            return "calm";
        } else if ("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/".equals(namespaceUri)) {
            return "jpres";
        } else if ("http://galbenia.net/xmlns/prod/jazz/process/1.0/".equals(namespaceUri)) {
            return "jproc";
        } else if ("http://www.w3.org/XML/1998/namespace".equals(namespaceUri)) {
            return "xml";
        } else if ("http://purl.org/dc/elements/1.1/".equals(namespaceUri)) {
            return "dc";
        } else if ("http://galbenia.net/ns/acp#".equals(namespaceUri)) {
            return "acp";
        } else if ("http://open-services.net/ns/basicProfile#".equals(namespaceUri)) {
            return "bp";
        } else if ("http://www.w3.org/2000/xmlns/".equals(namespaceUri)) {
            return "xmlns";
        } else if ("http://galbenia.net/xmlns/alm/v0.1/".equals(namespaceUri)) {
            // ALM
            return "alm";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/executionresult/v0.1".equals(namespaceUri)) {
            // ALM
            return "executionresult";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/tsl/v0.1/".equals(namespaceUri)) {
            // ALM
            return "testsuitelog";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/testscript/v0.1/".equals(namespaceUri)) {
            // ALM
            return "testscript";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/executionworkitem/v0.1".equals(namespaceUri)) {
            // ALM
            return "executionworkitem";
        } else if ("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1".equals(namespaceUri)) {
            // ALM
            return "tasks";
        } else if ("http://galbenia.net/xmlns/alm/qm/qmadapter/v0.1".equals(namespaceUri)) {
            // ALM
            return "adapter";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/".equals(namespaceUri)) {
            // ALM
            return "qm";
        } else if ("http://schema.ibm.com/rqm/2007#".equals(namespaceUri)) {
            // RQM
            return "rqm";
        } else if ("http://galbenia.net/xmlns/prod/jazz/process/0.6/".equals(namespaceUri)) {
            return "jproc";

        } else if ("http://www.w3.org/1999/xhtml".equals(namespaceUri)) {
            return "xhtml";
        } else if ("http://galbenia.net/xmlns/alm/qm/v0.1/#extension".equals(namespaceUri)) {
            return "ext";
        } else if ("http://my.name.space".equals(namespaceUri)) {
            return "my";
        }

        throw new IllegalArgumentException("invalid namespace name space URI: " + namespaceUri);
    }

    /**
     * Wraps the model in an RDFS inference model and validates it. All reports are joined, one per
     * line after "Invalid model:", into a single assertion failure. The model passed in is not
     * modified.
     */
    protected void validateModel(Model model) throws Exception {
        InfModel infmodel = ModelFactory.createRDFSModel(model);
        ValidityReport validityReport = infmodel.validate();
        if (!validityReport.isClean()) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Invalid model:");
            for (Iterator<ValidityReport.Report> reports = validityReport.getReports(); reports.hasNext();) {
                errorMessage.append('\n');
                errorMessage.append(reports.next().toString());
            }

            Assert.fail(errorMessage.toString());
            return;
        }
    }

    /**
     * Sets Accept and OSLC-Core-Version only when the request does not already carry them, so
     * headers set by a caller are preserved. The default values are sent in mixed case through
     * mixCase.
     */
    protected void prepareOSLCHTTPCallHeaders(HttpMethod method) throws Exception {
        // OSLC REQUEST HEADERS.
        Header header = method.getRequestHeader("Accept");
        String acceptHeader = header == null ? null : header.getValue();
        if (acceptHeader == null) {
            acceptHeader = AbstractJaxbHelperTest.mixCase("application/rdf+xml");
            method.setRequestHeader(
                    "Accept",
                    acceptHeader);
        }

        header = method.getRequestHeader("OSLC-Core-Version");
        String coreVersionHeader = header == null ? null : header.getValue();
        if (coreVersionHeader == null) {
            coreVersionHeader = AbstractJaxbHelperTest.mixCase("2.0");
            method.setRequestHeader(
                    "OSLC-Core-Version",
                    coreVersionHeader);
        }
    }

    /**
     * Validation runs before serialization, so an invalid model fails the test instead of being
     * sent. The body is declared as application/rdf+xml with UTF-8 encoding.
     */
    protected RequestEntity createRequestEntityByRDF(Model model) throws Exception {
        validateModel(model);

        return new StringRequestEntity(
                serializeModel(model),
                "application/rdf+xml",
                "UTF-8");
    }

    /**
     * Uses Jena's default RDF/XML writer.
     */
    protected String serializeModel(Model model) throws Exception {
        return serializeModel(
                model,
                RdfXmlSerializer.JENA_RDF_XML);
    }

    /**
     * Selects a writer by serializer kind and writes into an in-memory buffer with a null base
     * URI. Any exception reported to the error handler during writing is rethrown afterwards
     * instead of being lost.
     */
    protected String serializeModel(Model model, RdfXmlSerializer rdfXmlSerializer)
            throws Exception {
        StringWriter modelBuffer = new StringWriter();
        RdfExceptionHandler rdfExceptionHandler = new RdfExceptionHandler();
        final RDFWriter rdfWriter;

        if (rdfXmlSerializer == RdfXmlSerializer.JENA_RDF_XML) {
            rdfWriter = model.getWriter();
        } else if (rdfXmlSerializer == RdfXmlSerializer.JENA_ABBREVIATED_RDF_XML) {
            rdfWriter = model.getWriter("RDF/XML-ABBREV");
        } else {
            rdfWriter = null;
        }

        // The handler must be attached before write so that problems reported during serialization
        // are captured.
        rdfWriter.setErrorHandler(rdfExceptionHandler);
        rdfWriter.write(
                model,
                modelBuffer,
                null);
        // The handler keeps only the most recent report. A warning therefore makes this method
        // throw just as an error does.
        Exception exception = rdfExceptionHandler.getException();
        if (exception != null) {
            throw exception;
        }

        return modelBuffer.toString();
    }

    /**
     * RDFErrorHandler that stores instead of throwing. Each callback overwrites the field, so
     * after several reports only the last exception remains.
     */
    private static class RdfExceptionHandler implements RDFErrorHandler {

        private Exception exception = null;


        public Exception getException() {
            return exception;
        }

        public void warning(Exception exception) {
            this.exception = exception;
        }

        public void error(Exception exception) {
            this.exception = exception;
        }

        public void fatalError(Exception exception) {
            this.exception = exception;
        }

    }


    /**
     * Returns the scope with the fewest category types. TestCase is the starting candidate, then
     * nine other scopes are checked in array order. Because the comparison is strict, ties keep
     * the earlier scope: with TestCase 3, TestPlan 1 and Datapool 1 the result is TestPlan. Each
     * scope costs one full GET of the category type feed, so ten requests are made.
     */
    protected static String resolveCategoryTypeScope() throws Exception {
        String currentCategoryTypeScope = "TestCase";
        int currentCategoryTypeCount = resolveCategoryTypeCount(currentCategoryTypeScope);
        String[] categoryTypeScopes = { "TestPlan", "ManualExecutionScript", "TestSuite", "Datapool", "Keyword", "TestcaseExecutionRecord", "TestSuiteExecutionRecord", "ExecutionResult", "ExecutionResultGroup" };
        for (int categoryTypeScopeIndex = 0; categoryTypeScopeIndex < categoryTypeScopes.length; categoryTypeScopeIndex++) {
            String categoryTypeScope = categoryTypeScopes[categoryTypeScopeIndex];
            int categoryTypeCount = resolveCategoryTypeCount(categoryTypeScope);
            if (categoryTypeCount < currentCategoryTypeCount) {
                currentCategoryTypeScope = categoryTypeScope;
                currentCategoryTypeCount = categoryTypeCount;
            }
        }

        return currentCategoryTypeScope;
    }

    /**
     * Fetches the whole category type feed with abbreviate=false and counts the entries whose
     * scope equals the argument exactly. It returns 0 when none match.
     */
    protected static int resolveCategoryTypeCount(String categoryTypeScope) throws Exception {
        GetMethod getMethod = new GetMethod((isServerRenamed ? rename(baseUrlProj1) : baseUrlProj1) + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
        appendQueryString(
                getMethod,
                "abbreviate=false");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        List<Entry> entries = getEntries(getMethod);
        int categoryTypeCount = 0;
        for (Entry entry : entries) {
            CategoryType categoryType =
                    (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
            if (categoryType.getScope().equals(categoryTypeScope)) {
                categoryTypeCount++;
            }
        }

        return categoryTypeCount;
    }

    /**
     * Scans the category type feed under baseUrl and returns the identifier of the first type
     * whose scope and title both match exactly, or null when none does. Unlike
     * resolveCategoryTypeCount, it uses the given baseUrl without renaming.
     */
    protected static String resolveCategoryTypeIdentifier(String baseUrl,
            String categoryTypeScope,
            String categoryTypeName) throws Exception {
        GetMethod getMethod = new GetMethod(baseUrl + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
        appendQueryString(
                getMethod,
                "abbreviate=false");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        for (Entry entry : getEntries(getMethod)) {
            CategoryType categoryType =
                    (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
            if (categoryType.getScope().equals(categoryTypeScope) &&
                    categoryType.getTitle().equals(categoryTypeName)) {
                return categoryType.getIdentifier();
            }
        }

        return null;
    }

    /**
     * The fields query limits the feed to categories titled categoryName. Among those, the first
     * whose category type href equals categoryTypeUrl character for character supplies the
     * returned identifier. Null means no such category was listed.
     */
    protected String resolveCategoryIdentifier(String baseUrl,
            String categoryTypeUrl,
            String categoryName)
            throws Exception {
        GetMethod getMethod = getGetMethod(baseUrl + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME);
        appendQueryString(
                getMethod,
                "fields=" +
                        URLEncoder.encode(
                                "feed/entry/content/" + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME + "[" + "title='" + categoryName + "']" + "/*",
                                "UTF-8"));
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        List<Entry> entries = getEntries(getMethod);
        for (Entry entry : entries) {
            Category category =
                    (Category) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
            if (category.getCategoryType().getHref().equals(categoryTypeUrl)) {
                return category.getIdentifier();
            }
        }

        return null;
    }

    /**
     * Finds a category in the first project by title, then confirms its type by fetching each
     * candidate's category type through its href and comparing title and scope. This costs one
     * extra GET per candidate and stops at the first match.
     */
    protected Category resolveCategory(String categoryTypeName,
            String categoryTypeScope,
            String categoryName) throws Exception {
        GetMethod getMethod = getGetMethod(baseUrlProj1 + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME);
        appendQueryString(
                getMethod,
                "fields=" +
                        URLEncoder.encode(
                                "feed/entry/content/" +
                                        CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME +
                                        "[" +
                                        "title='" +
                                        categoryName +
                                        "']" +
                                        "/*",
                                "UTF-8"));
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod);
        List<Entry> entries = getEntries(getMethod);
        for (Entry entry : entries) {
            Category category =
                    (Category) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
            // The method variable is reused for the per-entry category type request; the feed
            // entries were already read into the list above, so the loop does not depend on the
            // first request.
            getMethod = getGetMethod(category.getCategoryType().getHref());
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            CategoryType categoryType =
                    (CategoryType) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
            if (categoryType.getTitle().equals(categoryTypeName) &&
                    categoryType.getScope().equals(categoryTypeScope)) {
                return category;
            }
        }

        // Reached only when no candidate matches. Assert.fail throws, so the null after it is
        // returned only if fail does not throw.
        Assert.fail("Could not resolve category '" +
                categoryName +
                "' of type '" +
                categoryTypeName +
                "' and scope '" +
                categoryTypeScope +
                "'.");
        return null;
    }


    /**
     * Looks up an existing category type with this scope and title under baseUrl and creates one
     * through putResource only when none exists. Repeated calls therefore return the existing
     * identifier instead of creating duplicates.
     */
    protected String createCategoryType(String baseUrl,
            String scope,
            String title,
            String stream) throws Exception {
        String categoryTypeIdentifier = resolveCategoryTypeIdentifier(
                baseUrl,
                scope,
                title);

        if (categoryTypeIdentifier == null) {
            CategoryType categoryType = new CategoryType();
            categoryType.setScope(scope);
            categoryType.setTitle(title);
            categoryTypeIdentifier = putResource(
                    baseUrl + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME,
                    categoryType,
                    stream);
        }

        return categoryTypeIdentifier;
    }

    /**
     * Same as the four-argument form, passing null for stream.
     */
    protected String createCategoryType(String baseUrl,
            String scope,
            String title)
            throws Exception {
        return createCategoryType(
                baseUrl,
                scope,
                title,
                null);
    }


    /**
     * Chooses the Jena writer in serializeModel: JENA_RDF_XML uses the model's default writer, and
     * JENA_ABBREVIATED_RDF_XML uses "RDF/XML-ABBREV".
     */
    public enum RdfXmlSerializer {
        JENA_RDF_XML,
        JENA_ABBREVIATED_RDF_XML
    }


}
