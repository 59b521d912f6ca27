/*
 * Checks how a module is stored depending on the "modules.split.enabled" server property: as one
 * versioned module resource, or split into a module resource plus a module system resource (MSR).
 * Each test sets the property, creates a module and PUTs updates as a second user. It then
 * compares revision counts, the RDF of each HEAD revision, the merged module returned by GET,
 * response headers and the describe query against expectations. Expectations are
 * ExpectedAttributes subclasses holding PropertyDef entries read from a revision's Jena resource.
 * The isSplitEnabled field must match the server setting before expectations are built, because it
 * decides which properties each resource must or must not carry.
 */
package com.ibm.rdm.client.api.tests.modules;

import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.VVCFixture;
import com.ibm.rdm.client.api.tests.fixture.VvcRevisionsFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.UriExpectation;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingFixture;
import com.ibm.rdm.client.api.tests.views.model.ViewTestModel;
import com.ibm.rdm.fronting.server.common.history.VvcRevision;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.AssertionFailedError;

/**
 * Test sets the modules.split.enabled server property as appropriate and tests the models and the http GET and describe on the modules.
 */
public class ModuleSplitResourceVerificationTest extends ModuleServiceTestCase {

	/**
	 * Reads version history for one concept URI; it is rebuilt for each test in setUp, and
	 * getVersionsFor returns the results of its latest fetch.
	 */
	VvcRevisionsFixture vvcRevFixture;
	private VVCFixture vvc;

	public ModuleSplitResourceVerificationTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		vvcRevFixture = new VvcRevisionsFixture(repository, m.getProject(1), this);
		vvc = new VVCFixture(this);
	}

	/**
	 * Local copy of the server flag, passed into every expectation object. It defaults to true, so
	 * a test that never calls setSplitEnabled, such as testModuleResourceFlagIsSet, builds
	 * expectations for a split module.
	 */
	private boolean isSplitEnabled = true;
	
	/**
	 * Keeps the local flag and the server property in step; call it before creating or reading a
	 * module so expectations match how the server stores it.
	 */
	private void setSplitEnabled(boolean flag) {
		isSplitEnabled = flag;
		setServerProp("modules.split.enabled", flag ? "true" : "false");
	}
	
	@SuppressWarnings("deprecation")
	public void testModuleResourceDescribeOnUnsplitModule() throws Exception {
		// Both expectation objects get a null resource, so no values are known; testDescribe then
		// only requires each property to appear exactly once in the describe result.
		setSplitEnabled(false);
		Module m1 = modules.createModuleMinimalInTestModel(m.getProject(1), m.getNextModuleId());

		String uri = m1.getUrl();

		DescribeResult dr = QueryServiceClient.describeResource(uri, repository, new RestMethodObject(getCurrentConfiguration()));
		new ModuleAttributes(null, uri, isSplitEnabled).testDescribe(dr);
		new ModuleSystemResourceAttributes(null, uri, isSplitEnabled).testDescribe(dr);
	}

	@SuppressWarnings("deprecation")
	public void testModuleResourceDescribeOnSplitModule() throws Exception {
		// With split on, the MSR expectation also holds isSplitModuleSystemResource with the fixed
		// value "true", so describe must return that triple with that value.
		setSplitEnabled(true);
		Module m1 = modules.createModuleMinimalInTestModel(m.getProject(1), m.getNextModuleId());

		String uri = m1.getUrl();

		DescribeResult dr = QueryServiceClient.describeResource(uri, repository, new RestMethodObject(getCurrentConfiguration()));
		new ModuleAttributes(null, uri, isSplitEnabled).testDescribe(dr);
		new ModuleSystemResourceAttributes(null, uri, isSplitEnabled).testDescribe(dr);
	}

	public void testModuleResourceSplitOnCRUD_simulateUpgrade() throws Exception {
		setSplitEnabled(false);

		// create Module without module system resource
		Module m1 = modules.createModuleMinimalInTestModel(m.getProject(1), m.getNextModuleId());

		ModuleResourceUris m1Uris = ModuleResourceUris.fromConceptUri(m1.getUrl());
		List<VvcRevision> m1VersionUris = getVersionsFor(m1Uris.getConceptUri());
		// Created while split was off, so exactly one module revision exists.
		assertVvcRevisionCount("Module", 1, m1VersionUris);

		VvcRevision moduleVersion = m1VersionUris.get(0);
		// With isSplitEnabled false, the ModuleAttributes constructor asserts that the module
		// revision itself carries the MSR properties.
		getAndVerifyAttributesFromModuleVersion(m1Uris, moduleVersion);

		List<VvcRevision> msrVersionUris = getVersionsFor(m1Uris.getSystemResourceUri());
		// An unsplit module has no MSR revisions yet.
		assertVvcRevisionCount("MSR", 0, msrVersionUris);

		setSplitEnabled(true);
		// force the module upgrade by getting the module
		modules.getModule(m1Uris.getConceptUri(), m1.getId());
		// The ETag comes from the GET that performed the upgrade. After the following PUT the
		// module is expected to have 2 revisions and the MSR 1.
		String m1Etag = modules.getETag();

		// simulate other users against the same unsplit module.
		doPutAndVerify(m1, m1Uris, 2, 1, m1Etag);

	}

	public void testModuleResourceSplitOnCRUD_userChangeset() throws Exception {

		enableConfigurations(m.getProject(1));
		setSplitEnabled(true);

		// The changeset is based on previousVvcConfigUri; once it is made current, every later
		// read and write in this test uses it through getCurrentConfiguration.
		String changesetConfigurationUrl = createChangeset(repository, previousVvcConfigUri, makeChangeSetName(), m.getProject(1));
		setCurrentConfiguration(changesetConfigurationUrl);

		// create module
		Module m1 = modules.createModuleMinimalInTestModel(m.getProject(1), m.getNextModuleId());

		ModuleResourceUris m1Uris = ModuleResourceUris.fromConceptUri(m1.getUrl());

		// Each iteration GETs the module first so that every PUT carries the ETag of the latest
		// read.
		for (int update = 0; update < 4; update++) {
			modules.getModule(m1Uris.getConceptUri(), m1.getId());

			doPut(m1, modules.getETag());
		}
		verifyCounts(m1, m1Uris, 2, 2);	// 2 revisions for module and msr HEAD and HEAD~1 for pre-existing Module old stream. No additional revisions for the 4 puts
		
		verifyDeleteModule(m1Uris);
	}

	public void testModuleResourceSplitOnCRUD() throws Exception {
		// With 3 updates, the loop expects revision counts of 1 then 2, 2 then 3, and 3 then 4 for
		// both the module and the MSR.
		doTestModuleResourceSplitOnCRUD(false, 3);
	}

	public void testModuleResourceFlagFalse() throws Exception {
		// with the split disabled, the split verification is expected to fail
		try{
			// With isSplitEnabled false and assumeSplitFlagAlreadySet true, getAndVerify asserts
			// one MSR revision, which an unsplit module does not have (as the upgrade test asserts
			// 0). That junit assertion throws AssertionFailedError, which ends the test here.
			setSplitEnabled(false);		
			doTestModuleResourceSplitOnCRUD(true, 1);
		}catch (AssertionFailedError e) {
			return; //should get this exception.
		}
		// Reached only if the whole split verification passed while the flag was off.
		fail("Should have failed an assert");
	}

	public void testModuleResourceFlagIsSet() throws Exception {
		// relies on the split server property already being enabled
		doTestModuleResourceSplitOnCRUD(true, 1);
	}

	public void testModuleImportFromRTF() throws Exception{
		// Test if we can import modules from RTF with the split enabled.
		moduleImportFromRTF(null);
	}
	
	public void testModuleImportFromRTFInChangeset() throws Exception{
		// Test if we can import modules from RTF into a changeset with the split enabled.
		enableConfigurations(m.getProject(1));
		String parentConfig = getCurrentConfiguration(m.getProject(1));
		// The changeset is branched from the configuration currently in use for project 1.
		String changesetConfigurationUrl = createChangeset(repository, parentConfig, makeChangeSetName(), m.getProject(1));
		setCurrentConfiguration(changesetConfigurationUrl);
		moduleImportFromRTF(changesetConfigurationUrl);
	}
	
	@SuppressWarnings("deprecation")
	private void moduleImportFromRTF(String changeset) throws Exception{
		// Asserts nothing itself; the test passes if parsing and persisting the file completes
		// without an exception while split is on.
		setSplitEnabled(true);
		RequirementsParsingFixture parsingFixture = new RequirementsParsingFixture(this, m.getProject(1), 10);
		parsingFixture.parseAndPersistFiles(parsingFixture.defaultParserConfiguration, new String[] {"data/reqParsing/simple.rtf"}, null, null);
	}

	/**
	 * For update i (starting at 0), the counts before the PUT must be i+1 and after it i+2, for
	 * both the module and the MSR. The created date must stay the same and the MSR must leave the
	 * configuration on delete.
	 */
	private void doTestModuleResourceSplitOnCRUD(boolean assumeSplitFlagAlreadySet, int updates) throws Exception {
		if (!assumeSplitFlagAlreadySet)
			setSplitEnabled(true);

		// create module
		Module m1 = modules.createModuleMinimalInTestModel(m.getProject(1), m.getNextModuleId());

		// Captured before any PUT so it can be compared after all updates.
		String createdDateBeforeUpdates = m1.getAttribute(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.CreatedOn)).getAttrValue();

		ModuleResourceUris m1Uris = ModuleResourceUris.fromConceptUri(m1.getUrl());

		String etag = null;
		for (int i = 0; i < updates; i++) {
			// Passing false runs the full verification; the returned ETag belongs to the module
			// GET inside getAndVerify.
			etag = getAndVerify(m1, m1Uris, i + 1, false);
			doPutAndVerify(m1, m1Uris, i + 2, i + 2, etag);
		}

		// Re-read by URL alone to get the stored CreatedOn after all updates.
		m1 = modules.getModule(m1.getUrl(), null);
		String createdDateAfterUpdates = m1.getAttribute(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.CreatedOn)).getAttrValue();
		assertEquals("Module Created Date should not change after updates.", createdDateBeforeUpdates, createdDateAfterUpdates);

		verifyDeleteModule(m1Uris);
	}

	/**
	 * The MSR version URL in the current configuration must equal its own base URI as parsed by
	 * URIUtil.
	 */
	private void verifyDeleteModule(ModuleResourceUris m1Uris) throws Exception {
		String mrsVersionForCurrentConfig = vvc.getVersion(repository, getCurrentConfiguration(), m1Uris.getSystemResourceUri());
		String expectedMsrVersion = URIUtil.parse(mrsVersionForCurrentConfig).getBaseUri().toString();
		assertEquals(expectedMsrVersion, mrsVersionForCurrentConfig);

		modules.deleteModule(m1Uris.getConceptUri(), new UriExpectation(m1Uris.getConceptUri()));

		// Deleting the module through its concept URI must also remove the MSR from the
		// configuration, so no version is returned.
		mrsVersionForCurrentConfig = vvc.getVersion(repository, getCurrentConfiguration(), m1Uris.getSystemResourceUri());
		assertNull("Should be no version for MSR after Module Delete.", mrsVersionForCurrentConfig);
	}

	/**
	 * Unless in changeset mode, builds expectations from the HEAD revisions of both resources
	 * before the GET. It then checks them against the merged module, the GET's response headers
	 * and describe. In changeset mode it only GETs and returns the ETag.
	 */
	private String getAndVerify(Module m1, ModuleResourceUris m1Uris, int expectedVersionCountBeforePUT, boolean isChangeset) throws Exception {
		ModuleAttributes expectedModuleAttrs = null;
		ModuleSystemResourceAttributes expectedModuleSystemAttrs = null;

		if (!isChangeset) {
			List<VvcRevision> m1VersionUris = getVersionsFor(m1Uris.getConceptUri());
			assertVvcRevisionCount("Module", expectedVersionCountBeforePUT, m1VersionUris);

			// The HEAD revision is the one with no successor.
			VvcRevision moduleVersion = getHEADRevisionFromList(m1VersionUris);
			expectedModuleAttrs = getAndVerifyAttributesFromModuleVersion(m1Uris, moduleVersion);

			List<VvcRevision> msrVersionUris = getVersionsFor(m1Uris.getSystemResourceUri());
			assertVvcRevisionCount("MSR", expectedVersionCountBeforePUT, msrVersionUris);

			VvcRevision msrVersion = getHEADRevisionFromList(msrVersionUris);
			expectedModuleSystemAttrs = getAttributesFromModuleSystemVersion(m1Uris, msrVersion);
		}

		Module logicalModule = modules.getModule(m1Uris.getConceptUri(), m1.getId());
		if (!isChangeset) {
			verifyMergedAttributes(expectedModuleAttrs, expectedModuleSystemAttrs, logicalModule);

			// Headers are read right after the module GET above, so they belong to that response.
			Map<String, String> hdrs = modules.getRmo().getResponseHeaderAttributes();

			expectedModuleSystemAttrs.testHeaders(hdrs);

			verifyModuleDescribe(m1Uris, expectedModuleAttrs, expectedModuleSystemAttrs);
		}

		return modules.getETag();
	}

	/**
	 * Asserts revision counts for both resources, then checks the HEAD revisions' values against
	 * response headers, the merged GET result and describe.
	 */
	private void verifyCounts(Module m1, ModuleResourceUris m1Uris, int expectedModuleConceptVersionCount, int expectedModuleSystemVersionCount)
			throws Exception {

		// Taken before any request in this method; its headers are checked both before and after
		// the module GET below.
		RestMethodObject rmo = modules.getRmo();
		List<VvcRevision> m1VersionUris = getVersionsFor(m1Uris.getConceptUri());
		List<VvcRevision> msrVersionUris = getVersionsFor(m1Uris.getSystemResourceUri());

		// The message includes both list sizes so a failure shows the module and MSR counts
		// together.
		assertVvcRevisionCount("Module:" + m1VersionUris.size() + "/" + msrVersionUris.size(), expectedModuleConceptVersionCount, m1VersionUris);

		VvcRevision moduleVersion = getHEADRevisionFromList(m1VersionUris);
		ModuleAttributes expectedModuleAttrs = getAndVerifyAttributesFromModuleVersion(m1Uris, moduleVersion);

		assertVvcRevisionCount("MSR:" + m1VersionUris.size() + "/" + msrVersionUris.size(), expectedModuleSystemVersionCount, msrVersionUris);

		VvcRevision msrVersion = getHEADRevisionFromList(msrVersionUris);
		ModuleSystemResourceAttributes expectedModuleSystemAttrs = getAttributesFromModuleSystemVersion(m1Uris, msrVersion);
		expectedModuleSystemAttrs.testHeaders(rmo.getResponseHeaderAttributes());

		Module logicalModule = modules.getModule(m1Uris.getConceptUri(), m1.getId());

		expectedModuleSystemAttrs.testHeaders(rmo.getResponseHeaderAttributes());
		verifyMergedAttributes(expectedModuleAttrs, expectedModuleSystemAttrs, logicalModule);
		verifyModuleDescribe(m1Uris, expectedModuleAttrs, expectedModuleSystemAttrs);
	}

	/**
	 * The timestamped title makes every PUT change a value. System attributes are stripped before
	 * sending, and the PUT runs as TestUser2.
	 */
	private void doPut(Module m1, String m1Etag) throws Exception {
		String updatedTitle = "UPDATE_" + System.currentTimeMillis();
		m1.getAttribute(m.getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty.Title)).setAttrValue(updatedTitle);

		modules.removeSystemAttributes(m.getProject(1), m1);
		try {
			switchToUser(ViewTestModel.TestUser2.getUserId(), ViewTestModel.TestUser2.getUserId());
			modules.putModule(m1, m1Etag);
			think();
		} finally {
			// Restores the default user even when the PUT fails, so later requests are not made as
			// TestUser2.
			switchToDefaultUser();
		}
	}

	private void doPutAndVerify(Module m1, ModuleResourceUris m1Uris, int expectedModuleConceptVersionCountAfterPUT, int expectedModuleSystemVersionCountAfterPUT, String m1Etag) throws Exception {
		doPut(m1, m1Etag);
		verifyCounts(m1, m1Uris, expectedModuleConceptVersionCountAfterPUT, expectedModuleSystemVersionCountAfterPUT);
	}

	/**
	 * Returns null for a null list or when every revision has a successor; if several lack one,
	 * the first in list order wins.
	 */
	private VvcRevision getHEADRevisionFromList(List<VvcRevision> revs) {
		if (revs == null)
			return null;
		for (VvcRevision rev : revs)
			if (rev.getSuccessor() == null)
				return rev;

		return null;
	}

	/**
	 * Describe is tried at most twice. If the first try fails and the retry passes, an
	 * AssertionError carrying the first message is still thrown, so any delay is reported. A
	 * second failure is rethrown as is.
	 */
	private void verifyModuleDescribe(ModuleResourceUris m1Uris, ModuleAttributes expectedModuleAttrs, ModuleSystemResourceAttributes expectedModuleSystemAttrs)
			throws InterruptedException {
		// Retry the describe once after a short delay.
		AssertionError initialTryFailure = null;
		for (int i = 0; i < 2; i++) {
			DescribeResult dr = QueryServiceClient.describeResource(m1Uris.getConceptUri(), repository, new RestMethodObject(getCurrentConfiguration()));

			try {

				// MSR values are checked before module values, so an MSR mismatch is the one
				// reported.
				expectedModuleSystemAttrs.testDescribe(dr);
				expectedModuleAttrs.testDescribe(dr);
				if (initialTryFailure != null)
					throw new AssertionError("Initial verifyModuleDescribe failed, 1sec delay and retry passed\r\n" + initialTryFailure.getMessage());
				return;
			} catch (AssertionError e) {
				if (i > 0)
					throw e;
				initialTryFailure = e;
				// One-second pause before the single retry.
				Thread.sleep(1000);
			}

		}
	}

	/**
	 * Both expectation sets are checked against the same merged module, which must expose the
	 * module and the MSR values together.
	 */
	private void verifyMergedAttributes(ModuleAttributes expectedModuleAttrs, ModuleSystemResourceAttributes expectedModuleSystemAttrs, Module logicalModule) {
		expectedModuleAttrs.compareTo(logicalModule);
		expectedModuleSystemAttrs.compareTo(logicalModule);
	}

	private ModuleSystemResourceAttributes getAttributesFromModuleSystemVersion(ModuleResourceUris m1Uris, VvcRevision msrVersion) throws Exception {
		// Properties are read from the resource named by the module concept URI inside the MSR
		// revision's model.
		Model msrModel = getExplicitVersionResource(msrVersion.getRevisionUrl());
		Resource moduleSystemVersionRes = msrModel.getResource(m1Uris.getConceptUri());

		return new ModuleSystemResourceAttributes(moduleSystemVersionRes, msrVersion.getRevisionUrl(), isSplitEnabled);
	}

	private ModuleAttributes getAndVerifyAttributesFromModuleVersion(ModuleResourceUris m1Uris, VvcRevision moduleVersion) throws Exception {
		// The verification happens in the ModuleAttributes constructor. PropertyDef asserts each
		// module property is present, and testProperties asserts the MSR properties are present
		// only when split is off.
		Model moduleModel = getExplicitVersionResource(moduleVersion.getRevisionUrl());
		Resource moduleVersionRes = moduleModel.getResource(m1Uris.getConceptUri());

		return new ModuleAttributes(moduleVersionRes, m1Uris.getConceptUri(), isSplitEnabled);
	}

	private List<VvcRevision> getVersionsFor(String conceptUri) throws Exception {
		// The query runs in the current configuration, so in a changeset it returns the
		// changeset's history.
		vvcRevFixture.fetchVersionHistory(getCurrentConfiguration(), null, false, null, null, null, conceptUri);
		List<VvcRevision> m1RevisionUris = vvcRevFixture.getResults().getResults();
		return m1RevisionUris;
	}

	private List<VvcRevision> getRevisionsFor(String conceptUri) throws Exception {
		vvcRevFixture.fetchVersionHistory(getCurrentConfiguration(), null, null, null, null, null, conceptUri);
		List<VvcRevision> m1RevisionUris = vvcRevFixture.getResults().getResults();
		return m1RevisionUris;
	}

	/**
	 * Fetches the RDF of one explicit revision. It POSTs an empty body to the repository debug
	 * URL, which is given the revision URI and method=GET as query parameters.
	 */
	private Model getExplicitVersionResource(String versionUri) throws Exception {
		// Encoding keeps any '?' or '&' in the revision URI from breaking the debug query string.
		String encodedUri = URLEncoder.encode(versionUri, "UTF-8");
		String debugUri = String.format("%s?uri=%s&method=GET&poster=true&jtsDirect=true", repository.getDebugUrl(), encodedUri);

		RRCRestClient client = new RRCRestClient(true);
		Map<String, String> headers = Maps.newHashMap();
		
		RestResponse r = client.performPost(requirementsRepository, debugUri, new ByteArrayInputStream(new byte[0]), "", headers);
		// Create Jena RRMModel out of rdf xml response.
		Model m = RRMModel.initialiseRRMModel();
		m.read(r.getStream(), "");

		return m;
	}

	/**
	 * A negative expectedCount turns the check off. On a mismatch, the failure message lists every
	 * revision URL found.
	 */
	private void assertVvcRevisionCount(String what, int expectedCount, List<VvcRevision> revisions) {
		if (expectedCount >= 0 && revisions.size() != expectedCount) {
			StringBuilder sb = new StringBuilder();
			sb.append("Unexpected number of ").append(what).append(" revisions. Found:\n");
			for (VvcRevision rev : revisions) {
				sb.append(rev.getRevisionUrl()).append('\n');
			}
			assertEquals(sb.toString(), expectedCount, revisions.size());
		}
	}

	/**
	 * One expected property: its Jena property, an optional response header name and the expected
	 * value. A null expected value means only presence is checked.
	 */
	private static class PropertyDef {
		private final Property property;
		private final String propertyName;
		private final String expectedValue;
		private final String headerName;

		@Override
		public String toString() {
			return new StringBuilder().append("   Property(").append(propertyName).append(")\t").append("expected(\"").append(expectedValue).append("\")\r\n").toString();
		}

		/**
		 * Fails both when a required property is missing and when a forbidden one is present.
		 */
		public void expectHasProperty(Resource res, boolean hasProperty) {
			if (hasProperty != res.hasProperty(property))
				fail(String.format("Expected property(%s) to %sbe present", propertyName, hasProperty ? "" : "not "));
		}

		/**
		 * Passes when res is null, so expectations built without a resource skip the presence
		 * check. It runs inside the constructor chain before the value is read.
		 */
		private static Property test(Property property, Resource res) {
			assertTrue("Property " + property.getLocalName() + " should be present", (res == null || res.hasProperty(property)));
			return property;
		}

		/**
		 * A null resource gives a null expected value. Otherwise isUri takes the URI of the object
		 * resource and false takes the literal's string.
		 */
		public PropertyDef(Property property, String headerName, boolean isUri, Resource res) {
			this(property, headerName, isUri,
					(res == null) ? null : (isUri) ? res.getPropertyResourceValue(test(property, res)).getURI() : res.getProperty(test(property, res)).getString());
		}

		/**
		 * Used directly for values that are fixed rather than read from a revision, such as the
		 * split flag's "true".
		 */
		private PropertyDef(Property property, String headerName, boolean isUri, String expected) {
			this.property = property;
			this.propertyName = property.getLocalName();
			this.headerName = headerName;
			this.expectedValue = expected;
		}

		/**
		 * A null expected value skips the check. Otherwise the values must match exactly, or the
		 * actual value must end in "Z" and the expected value must start with the actual value
		 * minus that "Z".
		 */
		private void testValue(String actualValue) {
			if (expectedValue == null)
				return;

			boolean ok = expectedValue.equals(actualValue);

			if (!ok)
				ok = (actualValue.endsWith("Z") && expectedValue.startsWith(actualValue.substring(0, actualValue.length() - 1)));

			if (!ok)
				fail(String.format("property(%s) expected(%s) but found(%s)", propertyName, expectedValue, actualValue));

		}

		/**
		 * Header values must match exactly, with none of the "Z" tolerance of testValue;
		 * properties without a header name are skipped.
		 */
		public void testHeader(Map<String, String> hdrs) {

			if (expectedValue == null || headerName == null)
				return;

			if (!expectedValue.equals(hdrs.get(headerName)))
				fail(String.format("header(%s) expected(%s) but found(%s)", headerName, expectedValue, hdrs.get(headerName)));

		}

		/**
		 * Describe entries are looked up by the property's local name, and exactly one must exist
		 * before its value is tested.
		 */
		public void testDescribe(DescribeResult dr) {
			DescribeEntry[] describeEntries = dr.getDescribeEntries(propertyName);
			int count = describeEntries.length;
			if (count != 1)
				fail(String.format("Expected exactly one %s triple, found %d", propertyName, count));

			testValue(describeEntries[0].getValue());
		}

	}

	/**
	 * this class is used to peice together the properties that we can test back with the getModule request and eRTC header requests. e.g Title, Description, Created
	 * Date (from header).
	 */
	private static class ExpectedAttributes {
		public final String uri;
		public final String name;
		public final boolean isSplitEnabled;
		protected static final Property ArtifactFormat = RRMType.WellKnownAttributeDefinition.ArtifactFormat.asProperty();

		/**
		 * Maps each tested Jena property to the test-model artifact property used to read it from
		 * a merged module. isSplitModuleSystemResource has no entry.
		 */
		private static final Map<Property, ArtifactProperty> lut = new HashMap<Property, ArtifactProperty>();
		static {
			lut.put(DCTerms.identifier, ArtifactProperty.Identifier);
			lut.put(ArtifactFormat, ArtifactProperty.ArtifactFormat);
			lut.put(DCTerms.title, ArtifactProperty.Title);
			lut.put(DCTerms.description, ArtifactProperty.Description);
			lut.put(DCTerms.creator, ArtifactProperty.Creator);
			lut.put(DCTerms.contributor, ArtifactProperty.Contributor);
			lut.put(DCTerms.created, ArtifactProperty.CreatedOn);
			lut.put(DCTerms.modified, ArtifactProperty.ModifiedOn);
		}

		/**
		 * Filled by the subclass constructors.
		 */
		public List<PropertyDef> defs = new ArrayList<ModuleSplitResourceVerificationTest.PropertyDef>();

		public ExpectedAttributes(String name, String uri, boolean isSplitEnabled) {
			this.uri = uri;
			this.isSplitEnabled = isSplitEnabled;
			this.name = name;
		}

		@Override
		public String toString() {
			String s = new StringBuilder().append("ExpectedAttributes(").append(name).append(", ").append(uri).append(", split=").append(isSplitEnabled).append("){\r\n").toString();
			for (PropertyDef pd : defs)
				s += pd.toString();
			return s += "}";
		}

		/**
		 * Properties missing from lut are skipped. Among the defs the subclasses add, only
		 * isSplitModuleSystemResource is missing, so at most one is skipped, and every other def
		 * must have its value tested.
		 */
		public void compareTo(Module logicalModule) {
			int skipped = 0;
			int hits = 0;
			try {
				for (PropertyDef pd : defs) {
					ArtifactProperty ap = lut.get(pd.property);
					if (ap == null) {
						skipped++;
						continue;
					}

					String value = logicalModule.getAttribute(m.getAttrDef(ap)).getAttrValue();
					hits++;
					pd.testValue(value);
				}

				assertTrue("Should only be up to one skipped property", (skipped <= 1));
				assertEquals("Didn't find all properties to test values of", defs.size(), skipped + hits);
			} catch (AssertionError e) {
				// Rethrows with the expectations and the module dumped, so the failure shows both
				// sides.
				throw new AssertionError(String.format("%s\r\n%s\r\n%s", e.getMessage(), this.toString(), logicalModule.toString()));
			}
		}

		public void testDescribe(DescribeResult dr) {
			try {
				for (PropertyDef pd : defs)
					pd.testDescribe(dr);
			} catch (AssertionError e) {
				// Adds the full describe result to the failure message.
				throw new AssertionError(String.format("%s\r\n%s\r\n%s", e.getMessage(), this.toString(), dr.toString()));
			}
		}

		public void testHeaders(Map<String, String> hdrs) {
			try {
				for (PropertyDef p : defs)
					p.testHeader(hdrs);
			} catch (AssertionError e) {
				throw new AssertionError(String.format("%s\r\n%s\r\n%s", e.getMessage(), this.toString(), hdrs.toString()));
			}
		}

		/**
		 * Checks that every def's property is present (present true) or absent (present false) on
		 * res. A failure message lists every statement of res.
		 */
		public void testProperties(Resource res, boolean present) {
			try {
				for (PropertyDef p : defs)
					p.expectHasProperty(res, present);
			} catch (AssertionError e) {
				StringBuilder sb = new StringBuilder(e.getMessage());
				sb.append("\r\n").append(this.toString()).append("\r\nResource: {\r\n");
				StmtIterator it = res.listProperties();
				while (it.hasNext()) {
					Statement st = it.next();
					sb.append("   ");
					Resource s = st.getSubject();
					Property p = st.getPredicate();
					RDFNode o = st.getObject();
					if (s != null)
						sb.append(s.toString());
					if (p != null)
						sb.append(";\t").append(p.toString());
					if (o != null)
						sb.append(";\t").append(o.toString());
					sb.append("\r\n");
				}

				sb.append("}");

				throw new AssertionError(sb.toString());
			}
		}

	}

	/**
	 * Expected properties of the module resource. When split is enabled, the module resource must not carry the module system resource properties.
	 */
	private static class ModuleAttributes extends ExpectedAttributes {
		/**
		 * Reads identifier, format, title and description from res when one is given.
		 */
		public ModuleAttributes(Resource res, String uri, boolean isSplitEnabled) {
			super("Module", uri, isSplitEnabled);
			defs.add(new PropertyDef(DCTerms.identifier, null, false, res));
			defs.add(new PropertyDef(ArtifactFormat, null, true, res));
			defs.add(new PropertyDef(DCTerms.title, null, false, res));
			defs.add(new PropertyDef(DCTerms.description, null, false, res));

			if (res != null) {
				// Built with a null resource, so its constructor does not build ModuleAttributes
				// in turn and the two constructors do not recurse. The MSR properties must be on
				// the module revision only when split is off.
				ModuleSystemResourceAttributes msrAttrs = new ModuleSystemResourceAttributes(null, uri, isSplitEnabled);
				msrAttrs.testProperties(res, (!isSplitEnabled));
			}
		}
	}

	/**
	 * Expected properties of the module system resource. When split is enabled, the module system resource must not carry the module properties.
	 */
	private static class ModuleSystemResourceAttributes extends ExpectedAttributes {

		/**
		 * Creator, contributor, created and modified are also expected in the X-Jazz-Creator,
		 * X-Last-Modified-User, X-Jazz-Created and X-Last-Modified-XSD headers.
		 */
		public ModuleSystemResourceAttributes(Resource res, String uri, boolean isSplitEnabled) {
			super("MSR", uri, isSplitEnabled);
			defs.add(new PropertyDef(DCTerms.creator, "X-Jazz-Creator", true, res));
			defs.add(new PropertyDef(DCTerms.contributor, "X-Last-Modified-User", true, res));
			defs.add(new PropertyDef(DCTerms.created, "X-Jazz-Created", false, res));
			defs.add(new PropertyDef(DCTerms.modified, "X-Last-Modified-XSD", false, res));
			// The split marker has the fixed value "true" and no header. compareTo skips it, but
			// describe must return it, and in split mode the module revision must not carry it.
			if (isSplitEnabled)
				defs.add(new PropertyDef(RRMModules.isSplitModuleSystemResource, null, true, "true"));

			if (res != null) {
				// Built with a null resource to avoid recursing back; in split mode the MSR
				// revision must hold none of the module properties.
				ModuleAttributes moduleAttrs = new ModuleAttributes(null, uri, isSplitEnabled);
				moduleAttrs.testProperties(res, (!isSplitEnabled));
			}
		}
	}

}
