package com.ibm.rqm.xml.tests;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;

/**
 * Abstract test for the JAXB resources of a provider's REST API, covering nested property selection, owner handling
 * and OSLC API round trips.
 */
public abstract class AbstractJaxbHelperTest<T> {
	
	/**
	 * When <code>true</code>, tests also run if the provider reports the tested feature as unsupported.
	 */
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

	/**
	 * Shared by all tests; these static fields must be set before any test runs, since the tests
	 * use them without null checks.
	 */
	static protected Unmarshaller unmarshaller;
	static protected ConfigAwareJRSHttpsClient httpclient;
	
	static protected String baseUrlProj1;

	/**
	 * Tests the selection of nested properties through the <code>fields</code> query parameter.
	 * 
	 * @throws Exception
	 *             If the test fails or a request or property lookup throws an exception
	 */
	@Test
	public void testNestedProperties() throws Exception {
		// Runs when any one of these holds, unlike the other tests, which need every feature they
		// use.
		if (supportsPut() || supportsNestedPropertiesSelection() || FAIL_IF_NOT_IMPLEMENTED) {
			// determine id to use when PUTing the resource for this test
			String id = generateId();
			
			// create resource for this test
			T local = getFirstJaxbResource();
			PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
			RequestEntity requestEntity = createRequestEntity(local);
			putMethod.setRequestEntity(requestEntity);
			int responseCode = httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
			
			// adjust id if SEE OTHER status is returned
			if (responseCode == HttpStatus.SC_SEE_OTHER) {
				// On 303 the server chose another location, so the id is taken from the
				// Content-Location header; a 303 without that header makes getResponseHeader
				// return null and this line throws.
				id = resolveResourceIdFromResourceUrl(putMethod.getResponseHeader("Content-Location").getValue()); //$NON-NLS-1$
			}
			
			// retrieve without nested properties
			GetMethod getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
			
			// make sure no nested property is retrieved
			appendQueryString(getMethod, "fields=" //$NON-NLS-1$
					+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/*", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// strictFields=true, so the response holds only the selected fields and can be
			// compared byte for byte with later retrievals.
			appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
			httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod, HttpStatus.SC_OK);
			String expectedResourceXml = getMethod.getResponseBodyAsString();

			// retrieve with all nested properties
			Set<NestedSelectPropertyHelper> helpers = getNestedSelectPropertyHelpers();
			NestedSelectPropertyHelper[] helperArray = helpers.toArray(new NestedSelectPropertyHelper[helpers.size()]);
			StringBuilder propertyBuffer = new StringBuilder();
			StringBuilder propertyWildcardBuffer = new StringBuilder();
			StringBuilder resourcePathBuffer = new StringBuilder();
			StringBuilder resourcePathWildcardBuffer = new StringBuilder();
			StringBuilder nestedPropertiesBuffer = new StringBuilder();
			List<NestedSelectPropertyHelper> checkedHelpers = new ArrayList<NestedSelectPropertyHelper>(helpers.size());
			// The five buffers grow with each pass, so pass k queries helpers 0 through k
			// together, in the set's iteration order, not each helper alone.
			for (int index = 0; index < helperArray.length; index++) {
				NestedSelectPropertyHelper helper = helperArray[index];
				checkedHelpers.add(helper);
				// The '|' separator goes before every entry except the first, so each buffer stays
				// a valid alternation list inside "(*|...)".
				if (index != 0) {
					propertyBuffer.append("|"); //$NON-NLS-1$
					propertyWildcardBuffer.append("|"); //$NON-NLS-1$
					resourcePathBuffer.append("|"); //$NON-NLS-1$
					resourcePathWildcardBuffer.append("|"); //$NON-NLS-1$
					nestedPropertiesBuffer.append("|"); //$NON-NLS-1$
				}
				propertyBuffer.append(helper.getPropertyTagText());
				propertyWildcardBuffer.append("/*"); //$NON-NLS-1$
				String resourcePath = helper.getResourcePath();
				// Drops the path's final character, so every resource path must be non-empty; a
				// path of length 6 contributes its first 5 characters to this list.
				resourcePathBuffer.append(resourcePath.substring(0, resourcePath.length() - 1));
				resourcePathWildcardBuffer.append(resourcePath).append("*"); //$NON-NLS-1$
				nestedPropertiesBuffer.append(helper.getNestedPropsSelectionExpression());
				
				
				// 1. retrieve using a '|'-list of property tag texts; the result must equal the one without nested properties

				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
				appendQueryString(getMethod, "fields=" //$NON-NLS-1$
						+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/(*|" + propertyBuffer.toString() + ")", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);
				
				String actualResourceXml = getMethod.getResponseBodyAsString();
				Assert.assertEquals(expectedResourceXml, actualResourceXml);

				//////////////////////////////////////////////////////////////////

				// 2. retrieve using a '|'-list of "/*" wildcards, one per property

				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
				appendQueryString(getMethod, "fields=" //$NON-NLS-1$
						+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/(*|" + propertyWildcardBuffer.toString() + ")", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);
				
				actualResourceXml = getMethod.getResponseBodyAsString();
				Assert.assertEquals(expectedResourceXml, actualResourceXml);

				///////////////////////////////////////////////////////////////////

				// 3. retrieve using a '|'-list of resource paths without their trailing character

				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
				appendQueryString(getMethod, "fields=" //$NON-NLS-1$
						+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/(*|" + resourcePathBuffer.toString() + ")", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);
				
				actualResourceXml = getMethod.getResponseBodyAsString();
				Assert.assertEquals(expectedResourceXml, actualResourceXml);

				///////////////////////////////////////////////////////////

				// 4. retrieve using a '|'-list of resource path wildcards; nested properties must be included

				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
				appendQueryString(getMethod, "fields=" //$NON-NLS-1$
						+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/(*|" + resourcePathWildcardBuffer.toString() + ")", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
				appendQueryString(getMethod, "oslclinks=true");
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);

				actualResourceXml = getMethod.getResponseBodyAsString();
				Assert.assertFalse("The XML including nested properties should be different than the one that excludes nested properties.", //$NON-NLS-1$ 
						expectedResourceXml.equals(actualResourceXml));
				// Kept so that step 5 of the same pass can compare its output against this
				// wildcard result.
				String expectedAllNestedPropsXML = actualResourceXml;
				T actualResource = (T)unmarshaller.unmarshal(XMLParsers.getSAXSource(actualResourceXml));

				// Checks every helper added so far, matching what the accumulated selection asked
				// for.
				for (NestedSelectPropertyHelper checkedHelper : checkedHelpers) {
					String nestedPropertyName = checkedHelper.getPropertyTag().getTag();
					Object nestedProperty = getProperty(actualResource, nestedPropertyName);
					Assert.assertNotNull(nestedProperty);

					// determine whether nested property is a single valued property or a multi-valued property list
					boolean isListProperty = false;
					// A List marks a multi-valued property; anything else is treated as a single
					// nested resource.
					if (nestedProperty instanceof List) {
						isListProperty = true;
					}
					
					String nestedResourceName = checkedHelper.getResourceName();
					if (isListProperty) {
						List<?> nestedPropertyList = (List<?>)nestedProperty;
						Assert.assertTrue(nestedPropertyList.size() > 0);
						List<?> nestedResourceList = getListProperty(actualResource, nestedResourceName);
						Assert.assertNotNull(nestedResourceList);
						// The nested property list, the resource's own list and the locally sent
						// list must all have the same length.
						Assert.assertEquals(nestedResourceList.size(), nestedPropertyList.size());
						List<?> localNestedResourceList = getListProperty(local, nestedResourceName);
						Assert.assertNotNull(localNestedResourceList);
						Assert.assertEquals(localNestedResourceList.size(), nestedPropertyList.size());
					} else {
						// compare actualResource.nestedProperty.nestedResource[about] attribute
						// and actualResource.nestedResource[href] attribute
						String nestedResourceTagName = checkedHelper.getResourceTag().getTag();
						Object nestedResource = getProperty(nestedProperty, nestedResourceTagName);
						// The nested copy is identified by its "about" attribute, while the plain
						// reference carries the same value as "href".
						String actualIdentifier = getStringProperty(nestedResource, "about"); //$NON-NLS-1$
						Assert.assertNotNull(actualIdentifier);
						Assert.assertTrue(actualIdentifier.length() > 0);

						nestedResource = getProperty(actualResource, nestedResourceName);
						String expectedIdentifier = getStringProperty(nestedResource, "href"); //$NON-NLS-1$
						Assert.assertNotNull(expectedIdentifier);
						Assert.assertEquals(expectedIdentifier, actualIdentifier);

						// resolve local identifier
						nestedResource = getProperty(local, nestedResourceName);
						expectedIdentifier = getStringProperty(nestedResource, "href"); //$NON-NLS-1$
						// The local resource holds only an href, so its id is extracted and the
						// helper resolves that resource's identifier from the server.
						String resourceId = resolveResourceIdFromResourceUrl(expectedIdentifier);
						expectedIdentifier = checkedHelper.resolveResourceStringProperty(baseUrlProj1, resourceId, "identifier", true); //$NON-NLS-1$
						
						Assert.assertNotNull(expectedIdentifier);
						Assert.assertEquals(expectedIdentifier, actualIdentifier);
					}
				}
				
				// 5. repeat previous retrieval with a '|'-list of nested properties selection expressions

				getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
				appendQueryString(getMethod, "fields=" //$NON-NLS-1$
						+ URLEncoder.encode("feed/entry/content/" + getResourceName() + "/(*|" + nestedPropertiesBuffer.toString() + ")", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				appendQueryString(getMethod, "strictFields=true"); //$NON-NLS-1$
				appendQueryString(getMethod, "oslclinks=true");
				httpclient.executeMethod(getMethod);
				checkStatusCode(getMethod, HttpStatus.SC_OK);

				actualResourceXml = getMethod.getResponseBodyAsString();
				Assert.assertEquals(expectedAllNestedPropsXML, actualResourceXml);
			}
		}
	}
	
	/**
	 * Tests the owner property. A resource without owner is created; the retrieved resource must carry the owner
	 * given by {@link #getUnassignedOwnerName()}, or no owner if that returns <code>null</code>.
	 * 
	 * @throws Exception
	 *             that may be thrown while retrieving the string property from the JAXB object etc.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void testOwnerProperty() throws Exception {
		// Skips unless both owner and PUT are supported, or FAIL_IF_NOT_IMPLEMENTED forces the
		// run.
		if (!supportsOwner() || !supportsPut()) {
			if (!FAIL_IF_NOT_IMPLEMENTED) {
				return;
			}
		}
		
		// determine id to use when PUTing the resource for this test
		String externalId = generateId();
		
		// create resource for this test
		T localResource = getFirstJaxbResource();

		// remove owner
		removeOwner(localResource);
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), externalId);
		RequestEntity requestEntity = createRequestEntity(localResource);
		putMethod.setRequestEntity(requestEntity);
		int responseCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
		
		// use the returned location if SEE OTHER status is returned
		GetMethod getMethod = null;
		if (responseCode == HttpStatus.SC_SEE_OTHER) {
			// Here the Content-Location value is used directly as the URL, not reduced to an id.
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue()); //$NON-NLS-1$
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1), externalId);
		}
		
		// retrieve again to verify the owner
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpStatus.SC_OK);
		T remoteResource = (T)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		Owner owner = (Owner) getProperty(remoteResource, "owner"); //$NON-NLS-1$
		String unassignedOwner = getUnassignedOwnerName();
		// A null unassigned owner name means the server must leave the owner absent; otherwise it
		// must fill in that name.
		if (unassignedOwner != null) {
			Assert.assertNotNull(owner);
			Assert.assertEquals(unassignedOwner, owner.getContent());
		} else {
			Assert.assertNull(owner);
		}
	}		
	
	/**
	 * Tests whether a round trip with the OSLC API can be run using this test.
	 * 
	 * @throws Exception
	 *             if the test fails; this may indicate both an error on the provider and in this test client
	 */
	@Test
	public void testAPIRoundTrip() throws Exception {
		if (!supportsOslc() || !supportsPut()) { // skip unless OSLC API and PUT are supported
			if (!FAIL_IF_NOT_IMPLEMENTED) {
				return;
			}
		}
		
		// create resource for this test
		String id = generateId();
		PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
		T local = getFirstJaxbResource();
		RequestEntity requestEntity = createRequestEntity(local);
		put.setRequestEntity(requestEntity);
		int responseCode = httpclient.executeMethod(put);
		checkStatusCode(put, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
		
		// use the returned location if SEE OTHER status is returned
		String restURL;
		GetMethod get;
		if (responseCode == HttpStatus.SC_SEE_OTHER) {
			restURL = put.getResponseHeader("Content-Location").getValue(); //$NON-NLS-1$
			get = new GetMethod(restURL);
		} else {
			// Must point to the same resource as the 303 branch, because the final check re-reads
			// restURL.
			restURL = getResourceUrl(baseUrlProj1) + '/' + id;
			get = getGetMethod(restURL);
		}

		// Retrieve individual resource
		appendQueryString(get, "oslclinks=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		T remote = (T)unmarshaller.unmarshal(get.getResponseBodyAsStream());

		String identifier = getStringProperty(remote, "identifier");
		Assert.assertNotNull(identifier);
		String title = getStringProperty(remote, "title");
		Assert.assertNotNull(title);
		
		// Retrieve individual resource as RDF
		get = getGetMethod(identifier);
		prepareOSLCHTTPCallHeaders(get);
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		// The request URI serves as base URI when the RDF is parsed.
		Model model = readResourceModel(get.getResponseBodyAsStream(), get.getURI().toString(), null, true);
		
		// Check title
		Resource resource = model.getResource(identifier);
		Property titleProperty = model.createProperty("http://purl.org/dc/terms/", "title"); //$NON-NLS-1$ //$NON-NLS-2$
		String actualTitle = getLiteralObject(model, resource, titleProperty).getString();
		Assert.assertEquals(title, actualTitle);
		
		// Change title value
		String newTitleValue = "junit title_" + getUniqueString(); //$NON-NLS-1$
		updateObject(model, resource, titleProperty, newTitleValue);
		
		// Update changes
		put = getPutMethod(identifier);
		prepareOSLCHTTPCallHeaders(put);
		// Set after prepareOSLCHTTPCallHeaders because setRequestHeader replaces any earlier
		// Content-Type.
		put.setRequestHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
		put.setRequestEntity(createRequestEntityByRDF(model));
		httpclient.executeMethod(put);
		checkStatusCode(put, HttpStatus.SC_OK);
		
		// Retrieve individual resource as RDF
		get = getGetMethod(identifier);
		prepareOSLCHTTPCallHeaders(get);
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		Model updatedModel = readResourceModel(get.getResponseBodyAsStream(), get.getURI().toString(), null, true);
		
		// Check title
		Resource updatedResource = updatedModel.getResource(identifier);
		actualTitle = getLiteralObject(updatedModel, updatedResource, titleProperty).getString();
		Assert.assertEquals(newTitleValue, actualTitle);
				
		// Check individual resource update
		get = getGetMethod(restURL);
		appendQueryString(get, "oslclinks=true");
		httpclient.executeMethod(get);
		checkStatusCode(get, HttpStatus.SC_OK);
		remote = (T)unmarshaller.unmarshal(get.getResponseBodyAsStream());

		actualTitle = getStringProperty(remote, "title");
		Assert.assertEquals(newTitleValue, actualTitle);
	}
		
	/**
	 * Passes a null object, which matches any object of subject and predicate.
	 */
	protected void updateObject(Model model, Resource subject, Property predicate, Object newTypedLiteralValue) throws Exception {
		updateObject(model, subject, predicate, null, newTypedLiteralValue);
	}

	protected void updateObject(Model model, Resource subject, Property predicate, RDFNode object, Object newTypedLiteralValue) throws Exception {
		updateObject(model, getStatement(model, subject, predicate, object), newTypedLiteralValue);
	}

	protected void updateObject(Model model, Statement statement, Object newTypedLiteralValue) throws Exception {
		// changeObject swaps the object of this statement in the model; the literal's datatype is
		// inferred from the Java class of the value.
		statement.changeObject(model.createTypedLiteral(newTypedLiteralValue));
	}
	
	protected Literal getLiteralObject(Model model, Resource subject, Property predicate) throws Exception {
		return getLiteralObject(model, subject, predicate, null);
	}

	protected Literal getLiteralObject(Model model, Resource subject, Property predicate, RDFNode object) throws Exception {
		return getStatement(model, subject, predicate, object).getLiteral();
	}

	/**
	 * Requires exactly one matching statement, so a property with several values fails here rather
	 * than picking one at random.
	 */
	protected Statement getStatement(Model model, Resource subject, Property predicate, RDFNode object) throws Exception {
		List<Statement> statements = listStatements(model, subject, predicate, object);
		Assert.assertEquals(generateErrorMessage(subject, predicate, object, statements.size()), 1, statements.size());
		Statement statement = statements.get(0);
		Assert.assertNotNull(statement);
		return statement;
	}

	protected List<Statement> listStatements(Model model, Resource subject, Property predicate, RDFNode object) throws Exception {
		// A null subject, predicate or object acts as a wildcard in the lookup.
		List<Statement> statements = model.listStatements(subject, predicate, object).toList();
		// An empty result fails here with a count of 0 before the single-statement check in
		// getStatement runs.
		Assert.assertFalse(generateErrorMessage(subject, predicate, object), statements.isEmpty());
		return statements;
	}

	protected String generateErrorMessage(Resource subject, Property predicate, RDFNode object) {
		return generateErrorMessage(subject, predicate, object, 0);
	}
	
	/**
	 * Null parts are left out and commas appear only between present parts, giving for example
	 * "Model contains 2 statements (subject = 's', predicate = 'p')."
	 */
	protected String generateErrorMessage(Resource subject, Property predicate, RDFNode object, int statementCount) {
		StringBuilder errorMessage = new StringBuilder();
		errorMessage.append("Model contains "); //$NON-NLS-1$
		errorMessage.append(statementCount);
		errorMessage.append(" statements ("); //$NON-NLS-1$
		if (subject != null) {
			errorMessage.append("subject = '"); //$NON-NLS-1$
			errorMessage.append(subject.toString());
			errorMessage.append("'"); //$NON-NLS-1$
		}
		if (predicate != null) {
			if (subject != null) {
				errorMessage.append(", "); //$NON-NLS-1$
			}
			errorMessage.append("predicate = '"); //$NON-NLS-1$
			errorMessage.append(predicate.toString());
			errorMessage.append("'"); //$NON-NLS-1$
		}
		if (object != null) {
			if (subject != null || predicate != null) {
				errorMessage.append(", "); //$NON-NLS-1$
			}
			errorMessage.append("object = '"); //$NON-NLS-1$
			errorMessage.append(object.toString());
			errorMessage.append("'"); //$NON-NLS-1$
		}
		errorMessage.append(")."); //$NON-NLS-1$
		return errorMessage.toString();
	}

}
