/*
 * Abstract JUnit base for OSLC 2.0 work item integration tests that pins every client call to the
 * 2.0 protocol version and wraps the inherited fClient for catalog lookup, creation, reads,
 * updates, deletes, queries and comments. The catalog and service provider are fetched lazily and
 * cached per test, and the provider is always located through the catalog, so the creation and
 * query URL getters all go through that chain. Work items created here have their locations added
 * to the inherited delete list. The rest is assertion helpers for property values, property
 * presence, attribute shapes and allowed values. A static flag shared with the suite setup decides
 * whether each test's tearDown cleans WorkItemPropertyMock.
 */
package com.ibm.team.workitem.service.tests.internal.oslc.twoDotO;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.tests.internal.oslc.AllIntegrationTests;
import com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.AbstractWorkItemResourceMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.AttributeShapeMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.ResourceShapeMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemCatalogMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemPropertyMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemPropertyValueMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemQueryResultMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemResourceMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemServiceProviderMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemShapeMock;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.util.OslcTestClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;

import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class TestBase extends OslcTestBase {
	static protected final NullProgressMonitor MONITOR = new NullProgressMonitor();
	
	/**
	 * Suite-level decorator: initializes WorkItemPropertyMock once around the wrapped tests and
	 * raises fgRunInSetUp so that per-test tearDown leaves the cleanup to this class.
	 */
	public static class TwoDotOTestSetup extends OslcTestSetup {

		public TwoDotOTestSetup(Test test) {
			super(test);
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase.OslcTestSetup#setUp()
		 */
		@Override
		protected void setUp() throws Exception {
			super.setUp();
			// Set after the inherited setup has succeeded; from here on each test's tearDown skips
			// WorkItemPropertyMock.clean().
			TestBase.fgRunInSetUp = true;
			WorkItemPropertyMock.initialize();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase.OslcTestSetup#tearDown()
		 */
		@Override
		protected void tearDown() throws Exception {
			// Dont clean up if we running as suite.
			if (!AllIntegrationTests.isRunInSuite())
				WorkItemPropertyMock.clean();
			// Lowered before the inherited tearDown, so the flag is true only while the wrapped
			// tests run.
			TestBase.fgRunInSetUp = false;
			super.tearDown();
		}
		
	}
	
	/**
	 * Static so that TwoDotOTestSetup and all test instances see the same value; it is true only
	 * between the suite setup's setUp and tearDown.
	 */
	private static boolean fgRunInSetUp = false;
	/**
	 * All four constructors pass TWO_DOT_OH_VERSION; those without a content type use RDF.
	 */
	protected TestBase() {
		super(ContentType.RDF, OslcTestClient.TWO_DOT_OH_VERSION);
	}
	protected TestBase(ContentType contentType) {
		super(contentType, OslcTestClient.TWO_DOT_OH_VERSION);
	}
	protected TestBase(String name) {
		super(name, ContentType.RDF, OslcTestClient.TWO_DOT_OH_VERSION);
	}
	protected TestBase(String name, ContentType contentType) {
		super(name, contentType, OslcTestClient.TWO_DOT_OH_VERSION);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Initialized for each test as well, so a test run without TwoDotOTestSetup still has
		// WorkItemPropertyMock initialized.
		WorkItemPropertyMock.initialize();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// Under the suite setup the mock state is kept across tests and cleaned once by the suite
		// instead.
		if (!fgRunInSetUp)
			WorkItemPropertyMock.clean();
		// Clearing the caches makes the next test fetch its own catalog and service provider.
		fCatalog = null;
		fServiceProvider = null;
	}
	
	/**
	 * Lazily filled by getCatalog and getServiceProvider and reset in tearDown.
	 */
	private WorkItemCatalogMock fCatalog;
	private WorkItemServiceProviderMock fServiceProvider;
	
	/**
	 * Fetches the catalog through fClient only when none is cached or reload is true; a reload
	 * does not reset the cached service provider.
	 */
	protected WorkItemCatalogMock getCatalog(boolean reload) throws Exception{
		if(fCatalog == null || reload)
			fCatalog = fClient.getCatalog();
			
			return fCatalog;
	}
	
	protected WorkItemServiceProviderMock getServiceProvider() throws Exception{
		if(fServiceProvider == null){
		    // Uses the cached catalog if present; the provider URL is looked up for the shared
		    // project area.
		    String serviceProvider = getCatalog(false).getServiceProviderForContext(fgProjectArea);
			// The failure message carries only the hash code of the project area's item id.
			assertNotNull("OSLC Work items catalog does not have this service provider " + fgProjectArea.getItemId().hashCode(),
					serviceProvider);
			fServiceProvider = fClient.getServiceProvider(serviceProvider);
		}
			
		return fServiceProvider;
	}
	
	/**
	 * The next four getters read the default creation factory or default query capability of the
	 * cached service provider.
	 */
	protected String getDefaultWorkItemCreationUrl() throws Exception{
		return getServiceProvider().getDefaultWorkItemCreationFactory().getCreationUrl();
	}
	protected String getWorkItemQueryUrl() throws Exception{
		return getServiceProvider().getDefaultQueryCapabilityResource().getQueryBaseUrl();
	}
	
	protected String getCreationShapeForDefaultUsage() throws Exception{
		return getServiceProvider().getDefaultWorkItemCreationFactory().getShapeUrl();
	}
	protected String getQueryShapeReference() throws Exception{
		return getServiceProvider().getDefaultQueryCapabilityResource().getShapeUrl();
	}
	
	/**
	 * Returns the created resource's location after adding it to the inherited delete list;
	 * nothing is read back.
	 */
	protected String createWorkItem(String factoryUrl, AbstractWorkItemResourceMock newResource) throws Exception {
		String loc = fClient.createWorkItem(factoryUrl, newResource);
		addWorkItemToDeleteList(loc);
		return loc;
	}
	
	/**
	 * Same as createWorkItem, then reads the new item back in the content type it was posted with
	 * and with no selected properties.
	 */
	protected WorkItemResourceMock createAndGetWorkItem(String factoryUrl, AbstractWorkItemResourceMock newResource) throws Exception {
		String loc = fClient.createWorkItem(factoryUrl, newResource);
		addWorkItemToDeleteList(loc);
		return getWorkItem(loc, newResource.getContentType());
	}
	
	/**
	 * With no selectProperties the varargs array is empty; the result is cast, so the client must
	 * return a WorkItemResourceMock.
	 */
	public WorkItemResourceMock getWorkItem(String workItemUrl, String acceptType, WorkItemPropertyMock... selectProperties) throws Exception {
		return (WorkItemResourceMock) fClient.getWorkItem(workItemUrl, acceptType, selectProperties);
	}
	
	public WorkItemShapeMock getWorkItemShape(String workItemShapeUrl) throws Exception{
		return (WorkItemShapeMock) fClient.getResourceShape(workItemShapeUrl, fContentType.getValue());
	}

	public WorkItemResourceMock updateWorkItem(AbstractWorkItemResourceMock workitem, boolean usePropertiesParam) throws Exception {
		return (WorkItemResourceMock) fClient.updateWorkItem(workitem, usePropertiesParam);
	}
	
	public WorkItemResourceMock updatePartialWorkItem(AbstractWorkItemResourceMock workitem, boolean usePropertiesParam) throws Exception {
		return (WorkItemResourceMock) fClient.updatePartialWorkItem(workitem, usePropertiesParam);
	}
	
	/**
	 * The location is removed from the delete list only after the delete call returns; if the
	 * delete throws, it stays listed.
	 */
	public void deleteWorkItem(AbstractWorkItemResourceMock workitem) throws Exception{
		fClient.delete(workitem.getLocation(), fContentType.getValue());
		removeWorkItemFromDeleteList(workitem.getLocation());
	}
	
	/**
	 * Uses the content type the test was constructed with.
	 */
	public WorkItemQueryResultMock runQuery(String queryUrl, OslcTestClient.OSLCWorkItemQueryRequestParams params) throws Exception {
		return runQuery(queryUrl, params, fContentType);
	}
	
	public WorkItemQueryResultMock runQuery(String queryUrl, OslcTestClient.OSLCWorkItemQueryRequestParams params, ContentType contentType) throws Exception {
		// fForceRedirection comes from the inherited base and is passed through unchanged.
		return (WorkItemQueryResultMock) fClient.runQuery(queryUrl, params, contentType.getValue(),  fForceRedirection);
	}
	
	/**
	 * Posts the comment body to its collection URL with the 2.0 OSLC-Core-Version header and an
	 * Accept header equal to the comment's own content type; the response is not examined.
	 */
	public void createComment(WorkItemResourceMock.OSLCTwoDotOhCommentResource comment) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.addHeader("OSLC-Core-Version", OslcTestClient.TWO_DOT_OH_VERSION.getIdentifier());
		headers.addHeader("Accept", comment.getContentType());
		fClient.doPost(comment.getCollectionUrl(), comment.getContent(), comment.getContentType(), headers);
	}
	
	protected WorkItemResourceMock createWorkItemWithSummary(String summary) throws Exception {
		// Creates and saves the item through the server API rather than an OSLC creation factory,
		// then reads it back over OSLC.
		IWorkItem workItem = getWorkItemServer().createWorkItem2(fWorkItemType);
		workItem.setHTMLSummary(XMLString.createFromPlainText(summary));
		getWorkItemServer().saveWorkItem2(workItem, null, null);
		// The OSLC URL is the item's named location resolved against the Jazz server URL; it is
		// added to the delete list before the read so a failing read still leaves it listed.
		String location = Location.namedLocation(workItem, getJazzServerUrl()).toAbsoluteUri().toString();
		addWorkItemToDeleteList(location);
		return (WorkItemResourceMock) fClient.getWorkItem(location, fContentType.getValue(), new WorkItemPropertyMock[0]);
	}
	
	protected WorkItemResourceMock createWorkItemWithCategory(ICategoryHandle category) throws Exception {
		// Appending Math.random() to the test name, for example "testX" giving "testX0.731...",
		// makes summaries differ between calls.
		WorkItemResourceMock newWorkItem = createSomeWorkItemWithOutSave(getName() + Math.random());
		newWorkItem.setCategory(category);
		String location = createWorkItem(getDefaultWorkItemCreationUrl(), newWorkItem);
		return (WorkItemResourceMock) fClient.getWorkItem(location, newWorkItem.getContentType(), new WorkItemPropertyMock[0]);
	}
	
	protected WorkItemResourceMock createWorkItemWithOwner(IContributorHandle owner) throws Exception {
		WorkItemResourceMock newWorkItem = createSomeWorkItemWithOutSave(getName() + Math.random());
		// The owner is sent as the contributor's URL, not as the handle.
		newWorkItem.setOwner(getContributorURL(owner));
		String location = createWorkItem(getDefaultWorkItemCreationUrl(), newWorkItem);
		return (WorkItemResourceMock) fClient.getWorkItem(location, newWorkItem.getContentType(), new WorkItemPropertyMock[0]);
	}
	
	/**
	 * Builds the resource in memory only; nothing is sent to the server.
	 */
	protected WorkItemResourceMock createSomeWorkItemWithOutSave(String summary) throws Exception {
		WorkItemResourceMock workitem = new WorkItemResourceMock(fClient, fContentType.getValue(), getJazzServerUrl());
		workitem.setSummary(summary);
		return workitem;
	}
	
	protected void assertPropertyValueEquals(WorkItemPropertyValueMock<?> expectedValue, WorkItemPropertyValueMock<?> actualValue) throws Exception {
		// Compares the two raw property values with equals.
		Assert.assertEquals(expectedValue.getPropertyValue(), actualValue.getPropertyValue());
	}
	
	protected void assertPropertyValueNotEquals(WorkItemPropertyValueMock<?> expectedValue, WorkItemPropertyValueMock<?> actualValue) throws Exception {
		Assert.assertNotSame(expectedValue.getPropertyValue(), actualValue.getPropertyValue());
	}
	
	protected void assertPropertyValueExists(WorkItemPropertyValueMock<?> expectedValue, Collection<WorkItemPropertyValueMock<?>> values) throws Exception {
		// The cast to Object selects the Object overload below instead of recursing into this
		// method.
		assertPropertyValueExists((Object) expectedValue.getPropertyValue(), values);
	}
	
	protected void assertPropertyValueNotExists(WorkItemPropertyValueMock<?> expectedValue, Collection<WorkItemPropertyValueMock<?>> values) throws Exception {
		assertPropertyValueNotExists((Object) expectedValue.getPropertyValue(), values);
	}
	
	/**
	 * Linear scan that calls equals on each element's property value, so every element must have a
	 * non-null value; the scan stops at the first match.
	 */
	protected void assertPropertyValueExists(Object expectedValue, Collection<WorkItemPropertyValueMock<?>> values) throws Exception {
		WorkItemPropertyValueMock<?> actualValue = null;
		for(WorkItemPropertyValueMock<?> value : values){
			if(value.getPropertyValue().equals(expectedValue)){
				actualValue = value;
				break;
			}
		}
		// Fails only if no element matched.
		Assert.assertNotNull("Expected Value '"+ expectedValue+"'does not exist in the list of values.", actualValue);
	}
	
	protected void assertPropertyValueNotExists(Object expectedValue, Collection<WorkItemPropertyValueMock<?>> values) throws Exception {
		WorkItemPropertyValueMock<?> actualValue = null;
		for(WorkItemPropertyValueMock<?> value : values){
			if(value.getPropertyValue().equals(expectedValue)){
				actualValue = value;
				break;
			}
		}
		Assert.assertNull("Expected Value '"+ expectedValue+"'should not exists in the list of values.", actualValue);
	}
	
	/**
	 * Sizes must match, then each expected value must be found somewhere in actualValues; order is
	 * ignored, and expected [a, a] against actual [a, b] passes because only the expected side is
	 * scanned.
	 */
	protected void assertPropertyValueEquals(Collection<WorkItemPropertyValueMock<?>> expectedValues, Collection<WorkItemPropertyValueMock<?>> actualValues) throws Exception {
		assertEquals(expectedValues.size(), actualValues.size());
		for(WorkItemPropertyValueMock<?> expected: expectedValues){
			assertPropertyValueExists(expected, actualValues);
		}
	}
	
	protected void assertPropertyValueEquals(String expectedValue, WorkItemPropertyValueMock<?> actualValue) throws Exception {
		// The null check comes first so a missing value fails as an assertion rather than as a
		// NullPointerException.
		Assert.assertNotNull(actualValue);
		Assert.assertEquals(expectedValue, actualValue.getPropertyValue());
	}
	
	protected void assertPropertyValueNotEquals(String expectedValue, WorkItemPropertyValueMock<?> actualValue) throws Exception {
		Assert.assertNotSame(expectedValue, actualValue.getPropertyValue());
	}
	
	protected CustomNamespaceContext getDefaultNSContext(){
		return OslcTestClient.getDefaultNamespaceContext(OslcTestClient.TWO_DOT_OH_VERSION);
	}
	
	/**
	 * Produces the prefixed form of the property's name from the 2.0 namespace context; used in
	 * failure messages.
	 */
	protected String qualify(WorkItemPropertyMock property) {
		return getDefaultNSContext().qualify(property.getProperty());
	}
	
	/**
	 * Asserts that a work item carries exactly the given properties: every property known to
	 * WorkItemPropertyMock is checked, and those in the expected set must be present while all
	 * others must be absent.
	 */
	protected void assertForOnlyExistenseOfProperties(WorkItemResourceMock workitem, WorkItemPropertyMock... expected) throws Exception {
		Collection<WorkItemPropertyMock> expectedProperties = new ArrayList<WorkItemPropertyMock>();
		for(WorkItemPropertyMock prop : expected){
			// A wildcard entry stands for all properties it maps to in getWildCardProperties(),
			// which are added instead of the wildcard itself.
			if(prop.isWildCard())
				expectedProperties.addAll((Collection) WorkItemPropertyMock.getWildCardProperties().get(prop));
			else{
				// A child property implies its parent, so the parent is expected as well.
				if(prop.getParent() != null)
					expectedProperties.add(prop.getParent());
				expectedProperties.add(prop);
			}
		}
		
		for(WorkItemPropertyMock property : WorkItemPropertyMock.getAllWorkItemProperties().values()){
			// rdf:type must always be present, whatever was passed in.
			if(RDFIdentifiers.TYPE.equals(property.getProperty())){
				assertForPropertyExistense(workitem, property);
				continue;
			}
			boolean found = false;
			// The loop does not stop at a match; found only records whether any expected entry
			// equals the property.
			Iterator<WorkItemPropertyMock> iterator = expectedProperties.iterator();
			while(iterator.hasNext()){
				WorkItemPropertyMock prop = iterator.next();
				if(property.equals(prop)){
					found = true;
				}
					
			}
			if(found)
				assertForPropertyExistense(workitem, property);
			else
				assertForPropertyNonExistense(workitem, property);
		}
	}
	
	/**
	 * Presence rules: a top-level collection must be non-null and non-empty, a top-level single
	 * value non-null; a child property is looked up inside its parent's CompositeValue, once per
	 * element when the parent is a collection.
	 */
	private void assertForPropertyExistense(WorkItemResourceMock workitem, WorkItemPropertyMock property) throws Exception {
		WorkItemPropertyMock parentProperty = property.getParent();
		if(parentProperty == null) {
			if(property.getAttributeDescriptor().isCollection()){
				Collection<WorkItemPropertyValueMock<?>> values = workitem.<WorkItemPropertyValueMock<?>>getCollectionValue(property);
				assertTrue("Value of the property -" +qualify(property)+" cannot be null and empty", values != null && !values.isEmpty());
			}
			else
				assertNotNull("Value of the property -" +qualify(property)+" cannot be null", workitem.getValue(property));
		}else{
			if(parentProperty.getAttributeDescriptor().isCollection()){
	            Collection<WorkItemPropertyValueMock<?>> values = workitem.getCollectionValue(parentProperty);
	            assertNotNull("Value of the property -" +qualify(parentProperty)+" cannot be null", values);
	            // An empty parent collection passes, since the loop then checks nothing.
	            for(WorkItemPropertyValueMock<?> value: values)
	            	assertNotNull("Value of the property -" +qualify(property)+" cannot be null",
	            			((WorkItemPropertyValueMock.CompositeValue) value).getValues().get(property));
	        }else
	            assertNotNull("Value of the property -" +qualify(property)+" cannot be null",
	            		((WorkItemPropertyValueMock.CompositeValue)workitem.getValue(parentProperty)).getValues().get(property));
		}

	}
	
	/**
	 * Mirrors assertForPropertyExistense: a top-level collection must be null or empty and a
	 * single value null; for a child, a null or empty parent collection or a null parent value
	 * passes, otherwise every composite must lack the child.
	 */
	private void assertForPropertyNonExistense(WorkItemResourceMock workitem, WorkItemPropertyMock property) throws Exception {
		WorkItemPropertyMock parentProperty = property.getParent();
		if(parentProperty == null) {
			if(property.getAttributeDescriptor().isCollection()){
				Collection<WorkItemPropertyValueMock<?>> values = workitem.<WorkItemPropertyValueMock<?>>getCollectionValue(property);
				assertTrue("Value of the property -" +qualify(property)+" should be null or empty", values == null || values.isEmpty());
			}
			else
				assertNull("Value of the property -" +qualify(property)+" should be null", workitem.getValue(property));
		}else{
			if(parentProperty.getAttributeDescriptor().isCollection()){
	            Collection<WorkItemPropertyValueMock<?>> values = workitem.getCollectionValue(parentProperty);
	            if(values != null && values.size() > 0){
		            for(WorkItemPropertyValueMock<?> value: values)
		            	assertNull("Value of the property -" +qualify(property)+" should be null",
		            			((WorkItemPropertyValueMock.CompositeValue) value).getValues().get(property));
	            }
	        }else{
	        	WorkItemPropertyValueMock<?> value = workitem.getValue(parentProperty);
	        	if(value != null)
	        		assertNull("Value of the property -" +qualify(property)+" should be null",
		            		((WorkItemPropertyValueMock.CompositeValue)value).getValues().get(property));
	        }
		}

	}

	/**
	 * The title is only required to be non-empty, not compared; the range comparison ignores
	 * order.
	 */
	protected void validateAttributeShape(AttributeShapeMock expected, AttributeShapeMock actual) throws Exception {
		assertNotNull(actual);
		assertTrue(actual.getTitle() != null && actual.getTitle().length() > 0);
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getDefinition(), actual.getDefinition());
		assertEquals(expected.getOccurence(), actual.getOccurence());
		assertEquals(expected.getRepresentation(), actual.getRepresentation());
		assertEquals(expected.getValueType(), actual.getValueType());
		assertEquals(expected.getMemberProperty(), actual.getMemberProperty());
		assertAttributeRangeValues(expected.getRange(),actual.getRange());
		if(actual.getAllowedValuesResource() != null){
			// Both sides come from the actual shape's allowed-values link: the values parsed with
			// the shape are compared with those parsed from a fresh fetch of that location in the
			// test's content type.
			AttributeShapeMock.AllowedValuesResource expectedAllowedValuesResource = actual.getAllowedValuesResource();
			String content = fClient.getContent(expectedAllowedValuesResource.getLocation(), fContentType.getValue());
			AttributeShapeMock.AllowedValuesResource actualAllowedValuesResource = new AttributeShapeMock.AllowedValuesResource(
					expectedAllowedValuesResource.getLocation(), content, fContentType.getValue());
			validateAllowedValuesResource(expectedAllowedValuesResource, actualAllowedValuesResource);
		}
	}
	
	protected void assertValueShapeIsWorkItemShape(AttributeShapeMock attributeShape) throws Exception {
		assertNotNull(attributeShape.getValueShape());
		// The value shape URL is fetched and must parse to a WorkItemShapeMock; the failure
		// message shows the shape's describes value.
		ResourceShapeMock valueShapeResource = fClient.getResourceShape(attributeShape.getValueShape(), fContentType.getValue());
		assertNotNull(valueShapeResource);
		assertTrue(valueShapeResource.getDescribesFor().toString(), (Object) valueShapeResource instanceof WorkItemShapeMock);
	}

	/**
	 * A null expected array requires a null actual array; otherwise lengths must match and each
	 * expected value must appear in actual, in any order, so expected {a, b} against actual {b, a}
	 * passes.
	 */
	protected void validateAllowedValuesResource(AttributeShapeMock.AllowedValuesResource expected, AttributeShapeMock.AllowedValuesResource actual) throws Exception {
		String[] expectedAllowedValues = expected.getAllowedValues();
		String[] actualAllowedValues = actual.getAllowedValues();
		if(expectedAllowedValues == null){
			assertNull(actualAllowedValues);
			return;
		}else{
			assertNotNull(actualAllowedValues);
		}
		assertEquals(expectedAllowedValues.length, actualAllowedValues.length);
		for(String expectedValue: expectedAllowedValues){
			boolean found = false;
			// The !found condition ends the inner scan at the first match.
			for(int i=0; i<actualAllowedValues.length && !found; i++)
				found = expectedValue.equals(actualAllowedValues[i]);
			assertTrue("Expected allowed value '"+expectedValue+"' is not found.", found);
		}
	}
	
	/**
	 * A null expected range accepts a null or empty actual array; otherwise lengths must match and
	 * each expected entry must appear in actual, in any order.
	 */
	private void assertAttributeRangeValues(String[] expected, String[] actual) {
		if(expected == null){
			assertTrue(actual == null || actual.length == 0);
			return;
		}	
		else if(expected != null){
			assertNotNull(actual);
		}
		assertEquals(expected.length, actual.length);
		for(String expectedRange: expected){
			boolean found = false;
			for(String actualRange: actual){
				found = expectedRange.equals(actualRange);
				if(found)
					break;
			}
			assertTrue("Expected Range value - "+expectedRange+" was not found", found);
		}
					
	}
	
	/**
	 * Maps an OSLC resource to the server-side work item; if the resource lacks an identifier it
	 * is re-read with only IDENTIFIER selected.
	 */
	protected IWorkItem getWorkItem(WorkItemResourceMock workItemResource) throws Exception{
		if(workItemResource.getIdentifier() == null){
			workItemResource = getWorkItem(workItemResource.getLocation(), workItemResource.getContentType(),
					WorkItemPropertyMock.IDENTIFIER);
		}
		// The raw identifier must parse as an int, otherwise Integer.parseInt throws
		// NumberFormatException; the item is then loaded with the full profile.
		String id = workItemResource.getIdentifier().getRawValue();
		IWorkItem workItem = ((IWorkItemServer) getService(IWorkItemServer.class))
				.findWorkItemById(Integer.parseInt(id), ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE), null);
		return workItem;
	}
	
}
