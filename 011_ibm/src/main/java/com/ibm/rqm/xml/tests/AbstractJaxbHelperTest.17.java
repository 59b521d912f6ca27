/*
 * Base class for JUnit tests that round-trip one JAXB-bound resource type against a server over
 * HTTP, with T as that resource's bound class. Each test builds a local resource, PUTs it under a
 * project URL, then reads it back through the resource URL, the project feed or the cross-project
 * feed, and compares the result with assertResourceEquals. The category hooks throw
 * UnsupportedOperationException until a subclass overrides them. The field-selection tests reduce
 * returned XML to a sorted, duplicate-free list of FullTagName values and compare those lists
 * across several "fields" expressions. The static client, unmarshaller and base URLs are shared by
 * every subclass and must be assigned before any test runs.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.Executionvariable;
import com.ibm.rqm.xml.bind.Executionvariablevalue;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.abdera.model.Entry;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The unchecked suppression covers the (T) casts applied to the results of unmarshaller.unmarshal
 * in the tests below.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractJaxbHelperTest<T> {
    // needed by categories tests
    protected String createCategory(String baseUrl, String categoryTypeUrl, String title) throws Exception {
        // reuse existing category (if applies)
        String categoryIdentifier = resolveCategoryIdentifier(baseUrl, categoryTypeUrl, title);
        // A null lookup result means no category with this title and type was found, so a new one
        // is built and PUT; otherwise the found identifier is returned and nothing is created, so
        // repeated calls with the same title do not add duplicates.
        if (categoryIdentifier == null) {
            Category.CategoryType categoryType = new Category.CategoryType();
            categoryType.setHref(categoryTypeUrl);
            
            Category category = new Category();
            category.setCategoryType(categoryType);
            category.setTitle(title);
            
            // The PUT target is baseUrl followed directly by the category resource name, so
            // baseUrl must already end with whatever separator that name expects; the returned
            // string is whatever putResource reports for the new category.
            return putResource(new StringBuilder(String.valueOf(baseUrl)).append(CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME).toString(), category);
        }
        
        return categoryIdentifier;
    }

    // needed by execution variable tests (providing default values for variables)
    protected String createExecutionVariable(String baseUrl, String defaultValueUrl, String title) throws Exception {
        Executionvariable executionVariable = new Executionvariable();
        // The default value is optional: a null defaultValueUrl leaves the variable without one,
        // and only the title is set.
        if (defaultValueUrl != null) {
            Executionvariable.DefaultValue defaultValue = new Executionvariable.DefaultValue();
            defaultValue.setHref(defaultValueUrl);
            executionVariable.setDefaultValue(defaultValue);
        }
        executionVariable.setTitle(title);
        
        // Same URL pattern as for categories: baseUrl plus the execution variable resource name.
        return putResource(new StringBuilder(String.valueOf(baseUrl)).append(ExecutionVariableJaxbHelperTest.EXECUTION_VARIABLE_RESOURCE_NAME).toString(), executionVariable);
    }
    
    // needed by execution variable value tests (providing execution variable values)
    protected String createExecutionVariableValue(String baseUrl, String executionVariableUrl, String title) throws Exception {
        // The value refers to its execution variable only by href, so executionVariableUrl should
        // point to a variable that already exists, for example one returned by
        // createExecutionVariable.
        Executionvariablevalue.Executionvariable executionVariable = new Executionvariablevalue.Executionvariable();
        executionVariable.setHref(executionVariableUrl);
        
        Executionvariablevalue executionVariableValue = new Executionvariablevalue();
        executionVariableValue.setExecutionvariable(executionVariable);
        executionVariableValue.setTitle(title);
        
        return putResource(new StringBuilder(String.valueOf(baseUrl)).append(ExecutionVariableValueJaxbHelperTest.EXECUTION_VARIABLE_VALUE_RESOURCE_NAME).toString(), 
        		executionVariableValue);
    }


    // These category hooks all fail by default through throwUnsupportedOperationException, so the
    // return statements after it are never reached; a subclass whose resource supports categories
    // has to override every hook that testArchiveCategories uses.
    protected String getCategoryTypeScope() {
    	throwUnsupportedOperationException("getCategoryTypeScope");
        return null;
    }
    
    protected boolean addCategory(T resource, String term, String value) throws Exception {
        throwUnsupportedOperationException("addCategory");
        return false;
    }
    
    protected List<Category> resolveCategories(T resource) throws Exception {
    	throwUnsupportedOperationException("resolveCategories");
    	return null;
    }
    
    protected void clearAllCategories(T resource) throws Exception {
    	throwUnsupportedOperationException("clearAllCategories");
    }
    
    protected void makeAllCategoriesUnique(T resource) throws Exception {
        throwUnsupportedOperationException("makeAllCategoriesUnique");
    }
    
    // The message depends on supportsCategories: if the type supports categories, the subclass
    // forgot an override and the message names the class and method; if not, it names the resource
    // type as lacking categories.
    private void throwUnsupportedOperationException(String methodName) throws UnsupportedOperationException {
        String message = null;
        if (supportsCategories()) {
            message = new StringBuilder("Class '")
                    .append(getClass().getSimpleName())
                    .append("' must override method '").append(methodName).append("'").toString();
        }
        else {
            message = new StringBuilder("Resource type '")
                    .append(getResourceName())
                    .append("' does NOT support categories").toString();
        }

        throw new UnsupportedOperationException(message);
    }
    
    @Test
    public void testArchiveCategories() throws Exception {
        // When PUT or categories are unsupported, the test passes silently unless
        // FAIL_IF_NOT_IMPLEMENTED is true; with the flag set it runs anyway, and the default hooks
        // then throw.
        if (!supportsCategories() || !supportsPut()) {
            if (!FAIL_IF_NOT_IMPLEMENTED) {
                return;
            }
        }
        
        // get local resource 
        T localResource = getFirstJaxbResource();
        // Called on the local copy before it is serialized, so the PUT body carries whatever
        // categories the subclass sets here, and those are the ones resolved and deleted
        // afterwards.
        makeAllCategoriesUnique(localResource);
        
        // create resource
        String localResourceId = generateId();
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), localResourceId);
        putMethod.setRequestEntity(createRequestEntity(localResource));

        int responseCode = httpclient.executeMethod(putMethod);
        // Both 201 and 303 are accepted; on 303 the stored resource lives at the Content-Location
        // header value rather than at the URI the PUT was sent to.
        checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });
        String resourceLocation = putMethod.getURI().toString();
        if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            resourceLocation = putMethod.getResponseHeader("Content-Location").getValue();
        }

        // delete resource categories
        List<Category> categories = resolveCategories(localResource);
        Assert.assertNotNull(categories);
        // The test needs at least one category on the resource; with none there would be nothing
        // to delete and the archive check would prove nothing.
        Assert.assertFalse(categories.isEmpty());
        
        // Each category is deleted by its own identifier, and each delete must succeed before the
        // next one is sent.
        for (Category category : categories) {
            DeleteMethod deleteMethod = getDeleteMethod(category.getIdentifier());
            httpclient.executeMethod(deleteMethod);
            checkStatusCode(deleteMethod);
        }

        // first loop: remove only the category
        // second loop: also remove the category type
        for (int counter = 0; counter < 2; counter++) {
            if (counter == 1) {
                // clean up remaining category types
                for (Category category : categories) {
                    DeleteMethod deleteMethod = getDeleteMethod(category.getCategoryType().getHref());
                    httpclient.executeMethod(deleteMethod);
                    checkStatusCode(deleteMethod);
                }
            }
            
            // retrieve previously created resource from the cross-project feed
            GetMethod getMethod = getGetMethod(getFeedUrl(baseUrlCrossProj));
            // The cross-project feed must contain exactly one entry with this identifier: none
            // means the resource vanished with its categories, and more than one means duplicates.
            String localResourceIdentifier = resolveResourceId(baseUrlProj1, localResourceId);
            List<Entry> entries = new ArrayList<Entry>();
            findEntries(entries, new String[] { localResourceIdentifier }, getMethod, true);
            Assert.assertEquals(1, entries.size());

            // retrieve previously created resource from the original feed
            getMethod = getGetMethod(getFeedUrl(baseUrlProj1));
            Entry entry = findEntry(localResourceIdentifier, getMethod);
            Assert.assertNotNull(entry);

            // retrieve previously created resource from the 'Content-Location' response header value
            getMethod = new GetMethod(resourceLocation);
            httpclient.executeMethod(getMethod);
            checkStatusCode(getMethod);
            T remoteResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

            // assert resource equality
            clearAllCategories(localResource);
            assertResourceEquals(localResource, remoteResource);
        }
    }

    @Test
    public void testFeedRequestFieldsSelection() throws Exception {
        // Only PUT support is required here; categories play no part in field selection.
        if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
            return;
        }
        
        String resourceId = generateId();
        T localResource = getFirstJaxbResource();
        
        // create resource
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), resourceId);
        putMethod.setRequestEntity(createRequestEntity(localResource));

        int responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

        // Resource id derivation: on 303 the id is parsed out of the Content-Location URL; on 201
        // with that header its value is used as the id as is; without the header the generated id
        // stays.
        Header contentLocationHeader = putMethod.getResponseHeader("Content-Location");
        if (contentLocationHeader != null) {
            if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                resourceId = resolveResourceIdFromResourceUrl(contentLocationHeader.getValue());
            }
            else {
                resourceId = contentLocationHeader.getValue();
            }
        }
        // The feed entry identifier is derived from the project URL and the possibly replaced
        // resource id, and it is used to pick the entry in each feed query below.
        String feedResourceId = resolveResourceId(baseUrlProj1, resourceId);
        
        // retrieve resource XML
        GetMethod getMethod = null;
        // After a 303 the resource is read from its Content-Location; otherwise the GET URL is
        // built from the project resource URL and the id.
        if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            getMethod = getResourceGetMethod(putMethod.getResponseHeader("Content-Location").getValue());
        }
        else {
            getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        }
        // These flags ask for the full, unabbreviated representation, so the expected XML holds
        // every property the selection queries can return.
        appendQueryString(getMethod, "abbreviate=false&nosteps=false&richtext=true&calmlinks=true&includeTestPlanPhases=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        String expectedResourceXml = getMethod.getResponseBodyAsString();
        T expectedResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(expectedResourceXml));
        assertResourceEquals(localResource, expectedResource);
        
        // Baseline list of properties against which every selection below is compared.
        List<FullTagName> expectedResourceProperties = resolveResourceProperties(expectedResourceXml);
        
        // test * expression
        getMethod = getResourceGetMethod(getFeedUrl(baseUrlProj1));
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/*").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        Entry entry = findEntry(feedResourceId, getMethod);
        Assert.assertNotNull(entry);
        String actualResourceXml = entry.getContent();
        T actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);

        List<FullTagName> actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        // Builds a pipe-separated alternation of all properties, prefixed where getPrefix knows
        // the namespace; for example a namespace mapped to prefix p1 with tag title, plus one with
        // no prefix and tag state, gives "p1:title|state".
        StringBuilder actualResourcePropertyExpression = new StringBuilder();
        for (FullTagName actualResourceProperty : actualResourceProperties) {
            if (actualResourcePropertyExpression.length() > 0) {
                actualResourcePropertyExpression.append("|");
            }
            
            String namespacePrefix = getPrefix(actualResourceProperty.getNamespace());
            if (namespacePrefix != null) {
                actualResourcePropertyExpression.append(namespacePrefix);
                actualResourcePropertyExpression.append(":");
            }
            actualResourcePropertyExpression.append(actualResourceProperty.getTag());
        }
        
        // test qualified expression
        getMethod = getResourceGetMethod(getFeedUrl(baseUrlProj1));
        // The qualified form wraps that alternation in parentheses, as
        // feed/entry/content/<resource name>/(p1:title|state), and must select the same properties
        // as "*".
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/(").append(actualResourcePropertyExpression.toString()).append(")").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        entry = findEntry(feedResourceId, getMethod);
        Assert.assertNotNull(entry);
        actualResourceXml = entry.getContent();
        actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);
        
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        // Rebuilt from bare tags only, so the next query checks that unprefixed names select the
        // same properties.
        actualResourcePropertyExpression = new StringBuilder();
        for (FullTagName actualResourceProperty : actualResourceProperties) {
            if (actualResourcePropertyExpression.length() > 0) {
                actualResourcePropertyExpression.append("|");
            }
            actualResourcePropertyExpression.append(actualResourceProperty.getTag());
        }
        
        // test unqualified expression
        getMethod = getResourceGetMethod(getFeedUrl(baseUrlProj1));
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/(").append(actualResourcePropertyExpression.toString()).append(")").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        entry = findEntry(feedResourceId, getMethod);
        Assert.assertNotNull(entry);
        actualResourceXml = entry.getContent();
        actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);
        
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        // test invalid expression
        getMethod = getResourceGetMethod(getFeedUrl(baseUrlProj1));
        // A property name that matches nothing must still produce an entry with non-empty content,
        // but that content must hold no child elements.
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/").append("INVALID_PROPERTY").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        entry = findEntry(feedResourceId, getMethod);
        Assert.assertNotNull(entry);
        actualResourceXml = entry.getContent();
        Assert.assertNotNull(actualResourceXml);
        Assert.assertFalse(actualResourceXml.trim().isEmpty());
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        // On failure the message includes the returned XML so the unexpected elements can be seen.
        Assert.assertTrue(new StringBuilder("The following ").append(getResourceName()).append(" resource XML contains selection properties: ").append(actualResourceXml).toString(), actualResourceProperties.isEmpty());
    }
    
    // Same selection checks as the feed test, but each query targets the resource URL directly and
    // also requires the raw XML to equal the full representation string for string, which is
    // stricter than the feed test's object and property-list comparisons.
    @Test
    public void testResourceRequestFieldsSelection() throws Exception {
        if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
            return;
        }
        
        String resourceId = generateId();
        T localResource = getFirstJaxbResource();
        
        // create resource
        PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), resourceId);
        putMethod.setRequestEntity(createRequestEntity(localResource));

        int responseCode = httpclient.executeMethod(putMethod);
        checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

        // Unlike the feed test, a Content-Location header on a 201 response is ignored here; only
        // a 303 replaces the generated id.
        if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            resourceId = resolveResourceIdFromResourceUrl(putMethod.getResponseHeader("Content-Location").getValue());
        }
        
        // retrieve resource XML
        GetMethod getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        appendQueryString(getMethod, "abbreviate=false&nosteps=false&richtext=true&calmlinks=true&includeTestPlanPhases=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        String expectedResourceXml = getMethod.getResponseBodyAsString();
        T expectedResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(expectedResourceXml));
        assertResourceEquals(localResource, expectedResource);
        
        List<FullTagName> expectedResourceProperties = resolveResourceProperties(expectedResourceXml);
        
        // test * expression
        getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/*").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        String actualResourceXml = getMethod.getResponseBodyAsString();
        // The byte-for-byte string equality holds only if the server serializes a full selection
        // exactly like the unfiltered request made with the flags above.
        Assert.assertEquals(expectedResourceXml, actualResourceXml);
        T actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);

        List<FullTagName> actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        StringBuilder actualResourcePropertyExpression = new StringBuilder();
        for (FullTagName actualResourceProperty : actualResourceProperties) {
            if (actualResourcePropertyExpression.length() > 0) {
                actualResourcePropertyExpression.append("|");
            }
            
            String namespacePrefix = getPrefix(actualResourceProperty.getNamespace());
            if (namespacePrefix != null) {
                actualResourcePropertyExpression.append(namespacePrefix);
                actualResourcePropertyExpression.append(":");
            }
            actualResourcePropertyExpression.append(actualResourceProperty.getTag());
        }

        // test qualified expression
        getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/(").append(actualResourcePropertyExpression.toString()).append(")").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        actualResourceXml = getMethod.getResponseBodyAsString();
        Assert.assertEquals(expectedResourceXml, actualResourceXml);
        actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);
        
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        actualResourcePropertyExpression = new StringBuilder();
        for (FullTagName actualResourceProperty : actualResourceProperties) {
            if (actualResourcePropertyExpression.length() > 0) {
                actualResourcePropertyExpression.append("|");
            }
            actualResourcePropertyExpression.append(actualResourceProperty.getTag());
        }
        
        // test unqualified expression
        getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/(").append(actualResourcePropertyExpression.toString()).append(")").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        actualResourceXml = getMethod.getResponseBodyAsString();
        Assert.assertEquals(expectedResourceXml, actualResourceXml);
        actualResource = (T) unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));
        assertResourceEquals(expectedResource, actualResource);
        
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertEquals(expectedResourceProperties.toString(), actualResourceProperties.toString());
        
        // test invalid expression
        getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
        // An unknown property on the resource URL must still return 200 with a non-empty body that
        // has no child elements.
        appendQueryString(getMethod, "fields=" + URLEncoder.encode(new StringBuilder("feed/entry/content/").append(getResourceName()).append("/").append("INVALID_PROPERTY").toString(), "UTF-8"));
        appendQueryString(getMethod, "strictFields=true");
        httpclient.executeMethod(getMethod);
        checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);
        actualResourceXml = getMethod.getResponseBodyAsString();
        Assert.assertNotNull(actualResourceXml);
        Assert.assertFalse(actualResourceXml.trim().isEmpty());
        actualResourceProperties = resolveResourceProperties(actualResourceXml);
        Assert.assertTrue(new StringBuilder("The following ").append(getResourceName()).append(" resource XML contains selection properties: ").append(actualResourceXml).toString(), actualResourceProperties.isEmpty());
    }

    // Returns each distinct namespace and local-name pair found below the root element, sorted;
    // null or blank XML gives an empty list, which the invalid-expression checks depend on.
    private List<FullTagName> resolveResourceProperties(String resourceXml) throws Exception {
        List<FullTagName> resourceProperties = new ArrayList<FullTagName>();
        
        if (resourceXml == null || resourceXml.trim().isEmpty()) {
            return resourceProperties;
        }

        // The XML is parsed from its UTF-8 bytes; if the builder is not namespace-aware, DOM
        // reports a null local name, which the local-name assertions below would catch.
        Document document = XMLParsers.createDocumentBuilder().parse(new ByteArrayInputStream(resourceXml.getBytes("UTF-8")));
        // getElementsByTagName("*") on the root yields every descendant element in document order,
        // not only direct children, and excludes the root itself, so nested elements count as
        // properties too.
        NodeList childElements = document.getDocumentElement().getElementsByTagName("*");
        for (int childElementIndex = 0; childElementIndex < childElements.getLength(); childElementIndex++) {
            Node childElement = childElements.item(childElementIndex);
            String localName = childElement.getLocalName();
            String namespaceUri = childElement.getNamespaceURI();

            // An element with a null or blank namespace takes the namespace of the first entry in
            // getXmlAnyElements whose tag equals its local name; with no match it stays without
            // one and fails the assertions below.
            if (namespaceUri == null || namespaceUri.trim().isEmpty()) {
                // elements without a namespace take the namespace of the matching xs:any element
                for (FullTagName xmlAnyElement : getXmlAnyElements()) {
                    if (xmlAnyElement.tag.equals(localName)) {
                        namespaceUri = xmlAnyElement.namespace;
                        break;
                    }
                }
            }

            // Not-null is checked before not-blank so trim is never called on a null namespace.
            Assert.assertNotNull(new StringBuilder("Element '").append(childElement.toString()).append("' is missing a namespace.").toString(), namespaceUri);
            Assert.assertFalse(new StringBuilder("Element '").append(childElement.toString()).append("' is missing a namespace.").toString(), namespaceUri.trim().isEmpty());

            Assert.assertNotNull(new StringBuilder("Element '").append(childElement.toString()).append("' is missing a local name.").toString(), localName);
            Assert.assertFalse(new StringBuilder("Element '").append(childElement.toString()).append("' is missing a local name.").toString(), localName.trim().isEmpty());


            FullTagName fullTagName = new FullTagName(namespaceUri, localName);
            // contains relies on FullTagName.equals, so an element that occurs several times, such
            // as repeated steps, is listed once.
            if (!resourceProperties.contains(fullTagName)) {
                resourceProperties.add(fullTagName);
            }
        }
        
        if (!resourceProperties.isEmpty()) {
            // Sorting by the "namespace:tag" string makes the list independent of element order,
            // so two responses with the same properties in different orders compare equal; for
            // example "ns2:b" and "ns1:z" sort to "ns1:z", "ns2:b".
            Collections.sort(resourceProperties);
        }
        
        return resourceProperties;
    }
    
    // Identity of a property: namespace URI plus local tag; equality, hashing, ordering and
    // printing all derive from these two fields.
    protected static class FullTagName implements Comparable<FullTagName> {
        private String namespace;
        private String tag;

        public FullTagName(String ns, String tag) {
            this.namespace = ns;
            this.tag = tag;
        }
        
        public String getNamespace() {
            return namespace;
        }
        
        public String getTag() {
            return tag;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FullTagName) {
                FullTagName compObj = (FullTagName)obj;
                // Two names are equal only when both namespace and tag match exactly, compared
                // case-sensitively.
                if (compObj.namespace.equals(this.namespace) && compObj.tag.equals(this.tag)) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        
        @Override
        public int hashCode() {
            // Hashing the "namespace:tag" string keeps hashCode consistent with equals, since
            // equal fields give equal strings.
            return this.toString().hashCode();
        }
        
        @Override
        public String toString() {
            // String.valueOf prints a null namespace as "null"; the tests compare lists through
            // these strings.
            return new StringBuilder(String.valueOf(namespace)).append(':').append(tag).toString();
        }

        @Override
        public int compareTo(FullTagName fullTagName) {
            // Ordering is plain string order of "namespace:tag", so names group by namespace first
            // and then by tag within it.
            return toString().compareTo(fullTagName.toString());
        }
    }

    // When true, tests run even for unsupported operations and fail instead of returning early.
    protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;
    // Shared by all subclasses because they are static; each must be assigned before any test
    // runs, and the tests use them without null checks.
    protected static Unmarshaller unmarshaller = null;
    protected static ConfigAwareJRSHttpsClient httpclient;
    // Project URL under which resources are created and read, and from which the project feed URL
    // is derived.
    protected static String baseUrlProj1 = null; 
    // Base URL whose feed aggregates across projects, used to confirm the archived resource still
    // appears exactly once.
    protected static String baseUrlCrossProj = null;
}
