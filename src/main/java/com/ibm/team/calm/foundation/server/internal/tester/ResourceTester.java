/*
 * Exercises adding, removing and reverting links against a live resource for each link-typed
 * property of a registered OSLC resource version, and returns a text report of the run. run picks
 * the version and then, per property, calls assertAddAndRemove followed by assertRevert. Each step
 * builds a fresh ResourceUpdater through the HTTP service, loads only that property, changes
 * links, writes, and then rereads through assertNumberOfLinks to check the stored count. The
 * assertion helpers only log, so mismatches never stop a run. All methods write into one shared
 * writer, and run flushes it before turning the buffer into the returned string.
 */
package com.ibm.team.calm.foundation.server.internal.tester;

import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourceVersion;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescriptionRegistry;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater.LinkProperty;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

/**
 * This class detects the supported resources and properties and calls the test methods for each supported resource.
 * Finally, it returns the test results as String.
 */
public class ResourceTester  {

	/**
	 * In-memory buffer that collects the whole report; run converts it to the returned string.
	 */
	private ByteArrayOutputStream fOutputStream;
	/**
	 * Shared by log and the stack-trace printing in run, so progress lines and errors appear in
	 * call order.
	 */
	private PrintWriter fWriter;
	private final String fOslcResourceID;
	private final String fVersion;
	private final String fResourceURL;
	private final IHttpService fHttpService;

	public ResourceTester(String oslcResourceId, String version, String resourceURL, IHttpService httpService) {
		this.fOslcResourceID = oslcResourceId;
		this.fVersion = version;
		this.fResourceURL = resourceURL;
		this.fHttpService = httpService;
		fOutputStream = new ByteArrayOutputStream();
		fWriter = new PrintWriter(fOutputStream);

	}

	/**
	 * Calls all tests for the resources and properties supported by this resource URL.
	 * Returns the test results as String.
	 * @return The test results.
	 * @throws TeamRepositoryException An exception if the requested version is unknown.
	 */
	public String run() throws TeamRepositoryException{
		// The registry lookup is keyed by the OSLC resource id given to the constructor.
		OSLCResourceDescription resourceDescription = OSLCResourceDescriptionRegistry.getInstance().getResourceDescription(fOslcResourceID);
		List<ResourceVersion> resourceVersions = resourceDescription.getResourceVersions();
		ResourceVersion resourceVersion = null;
		for (ResourceVersion curr: resourceVersions) {
			// A null version accepts the first listed version; otherwise the first entry whose
			// version string equals fVersion wins.
			if (fVersion==null || fVersion.equals(curr.getVersion())) {
				resourceVersion = curr;
				break;
			}
		}
		// Nothing has been written to the report yet, so an unknown version produces only this
		// exception.
		if (resourceVersion==null) throw new TeamRepositoryException("Unknown version");
		List<ResourcePropertyDescription> resourcePropertyDescriptions =  resourceVersion.getResourcePropertyDescriptions();
		for (ResourcePropertyDescription resourcePropertyDescription : resourcePropertyDescriptions) {
			// Only link properties can be tested with add, remove and revert; every other property
			// type is skipped.
			if (resourcePropertyDescription.getType()!=PropertyType.LINK) continue;
			String propertyId = resourcePropertyDescription.getId();
			// Each property gets its own try, so an exception ends only that property's checks. If
			// assertAddAndRemove throws, assertRevert is not run for that property, but the loop
			// continues with the next one.
			try{
				assertAddAndRemove(resourceVersion, propertyId);
				assertRevert(resourceVersion, propertyId);
			} catch (Exception e) {
				// The stack trace goes into the report rather than to the console, so the caller
				// sees it in the returned string.
				e.printStackTrace(fWriter);
			}

		}
		// A PrintWriter built on a stream buffers its output internally; without this flush, the
		// last lines might be missing from the buffer.
		fWriter.flush();
		// The bytes are decoded with the platform default charset.
		return fOutputStream.toString();
	}


	private void log(String str) {
		fWriter.println(str);
	}

	/**
	 * Loads the resource, adds a link to the property Id, stores it, counts the links and 
	 * removes the link again. This test is done for each property.
	 * @param resourceVersion
	 * @param propertyId
	 * @throws UnsupportedVersionException
	 * @throws TeamRepositoryException
	 */
	private void assertAddAndRemove(ResourceVersion resourceVersion, String propertyId) throws UnsupportedVersionException, TeamRepositoryException {
		log(MessageFormat.format("Testing add and remove for property {0}.",propertyId));
		// The current millisecond makes the target URL and comment differ from those of runs made
		// at other times; for example, 1000 gives a URL ending in "artifact1000" and the comment
		// "Artifact 1000".
		String postFix = String.valueOf(System.currentTimeMillis());
		String linkTargetURL = new StringBuilder().append("https://otherserver.com:9443/ccm/artifact").append(postFix).toString();
		String linkTargetComment = new StringBuilder().append("Artifact ").append(postFix).toString();

		ResourceUpdater resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		
		log(MessageFormat.format("1. Loading resource {0} as {1} for property {2}.",fResourceURL, fOslcResourceID, propertyId));
		
		// Only the property under test is loaded, so getLinks reflects just that property.
		resourceUpdater.load(new String[]{propertyId});
		List<LinkProperty> linkProperties = resourceUpdater.getLinks(propertyId);
		
		// The baseline count for every later check; with 3 existing links, the checks expect 4
		// after the add and 3 after the remove.
		int existingLinkCount = linkProperties.size();
		log(MessageFormat.format("1. {0} existing links detected.",existingLinkCount));
		resourceUpdater.addLink(propertyId, linkTargetURL, linkTargetComment);
		log(MessageFormat.format("2. Adding link to {0} and save.",linkTargetURL));
		resourceUpdater.write();
		// The count is reread through a new updater, so it reflects what the server stored rather
		// than this updater's own state.
		linkProperties = assertNumberOfLinks("FAILURE: Wrong number of links after add", existingLinkCount+1, resourceVersion, fResourceURL, propertyId);
		
		// assert link added
		LinkProperty resultProperty =  findLink(linkProperties, linkTargetURL);
		if (resultProperty==null) {
			assertNotNull("FAILURE: Added link not found", resultProperty);
		} else {
			assertEquals("FAILURE: Added link has wrong property id", propertyId, resultProperty.getPropertyId());
			assertEquals("FAILURE: Added link has wrong resource URL", linkTargetURL, resultProperty.getLinkUri());
			assertEquals("FAILURE: Added link has wrong link comment", linkTargetComment, resultProperty.getLinkComment());
		}
		
		log(MessageFormat.format("3. Removing link to {0} and save.",linkTargetURL));
		// The same updater that wrote the add now writes the removal, relying on the state it
		// loaded and then changed.
		resourceUpdater.removeLink(propertyId, linkTargetURL);
		resourceUpdater.write();
		
		assertNumberOfLinks("FAILURE: Wrong number of links after remove", existingLinkCount, resourceVersion, fResourceURL, propertyId);
		log(MessageFormat.format("Finished: Testing add and remove for property {0}.",propertyId));
	}

	/**
	 * Returns the first link whose URI equals the target, or null when none matches, including for
	 * an empty list.
	 */
	private LinkProperty findLink(List<LinkProperty> linkProperties,
			String linkTargetURL) {
		for (LinkProperty linkProperty : linkProperties) {
			if (linkProperty.getLinkUri().equals(linkTargetURL))
				return linkProperty;
		}
		return null;
	}

	/**
	 * Loads the resource, adds two links, stores them, counts the links and reverts the changes again.
	 * After this the resource gets loaded, adds links again, counts the links and reverts or removes the added links.
	 * This test is done for each property.
	 * @param resourceVersion
	 * @param propertyId
	 * @throws Exception
	 */
	private void assertRevert(ResourceVersion resourceVersion, String propertyId) throws Exception {
		log(MessageFormat.format("Testing revert for property {0}.",propertyId));
		long now = System.currentTimeMillis();
		String postFix = String.valueOf(now);
		String linkTarget1URL = new StringBuilder().append("https://otherserver.com:9443/ccm/artifact").append(postFix).toString();
		String linkTarget1Comment = new StringBuilder().append("Artifact ").append(postFix).toString();
		// The second target uses now+1, so the two URLs always differ; for example, now=1000 gives
		// "artifact1000" and "artifact1001".
		String postFix2 = String.valueOf(now+1);
		String linkTarget2URL = new StringBuilder().append("https://otherserver.com:9443/ccm/artifact").append(postFix2).toString();
		String linkTarget2Comment = new StringBuilder().append("Artifact ").append(postFix2).toString();
		ResourceUpdater resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		
		log(MessageFormat.format("Loading resource {0} as {1} for property {2}.",fResourceURL, fOslcResourceID, propertyId));
		
		resourceUpdater.load(new String[]{propertyId});
		List<LinkProperty> linkProperties = resourceUpdater.getLinks(propertyId);
		
		int existingLinkCount = linkProperties.size();
		log(MessageFormat.format("{0} existing links detected.",existingLinkCount));
		resourceUpdater.addLink(propertyId, linkTarget1URL, linkTarget1Comment);
		resourceUpdater.addLink(propertyId, linkTarget2URL, linkTarget2Comment);
		log(MessageFormat.format("Adding links to {0} and {1} and save.",linkTarget1URL,linkTarget2URL));
		resourceUpdater.write();
		
		// Both links were written in one write, so the count must rise by exactly 2.
		assertNumberOfLinks("FAILURE: Wrong number of links after add", existingLinkCount+2, resourceVersion, fResourceURL, propertyId);
		log(MessageFormat.format("Revert changes.",linkTarget1URL,linkTarget2URL));
		// Revert is called on the updater that did the write, and the next check expects the
		// stored count to return to the baseline.
		resourceUpdater.revert();
		assertNumberOfLinks("FAILURE: Wrong number of links after revert", existingLinkCount, resourceVersion, fResourceURL, propertyId);
		
		// A new updater starts from the reverted state, so the following add and write stand
		// alone, leaving existingLinkCount + 1 stored.
		resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		resourceUpdater.load(new String[]{propertyId});
		resourceUpdater.addLink(propertyId, linkTarget1URL, linkTarget1Comment);
		log(MessageFormat.format("Adding link to {0} and save.",linkTarget1URL));
		resourceUpdater.write();
		
		
		// This updater's loaded state already contains link 1, so reverting its later write of
		// link 2 is expected to leave baseline + 1, not the baseline.
		resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		resourceUpdater.load(new String[]{propertyId});
		// Checked through this updater's own load rather than assertNumberOfLinks, confirming that
		// the load sees link 1.
		assertEquals("FAILURE: Wrong number of links after load", existingLinkCount + 1, resourceUpdater.getLinks(propertyId).size());
		resourceUpdater.addLink(propertyId, linkTarget2URL, linkTarget2Comment);
		log(MessageFormat.format("Adding link to {0} and save.",linkTarget2URL));
		resourceUpdater.write();
		assertNumberOfLinks("FAILURE: Wrong number of links after add", existingLinkCount+2, resourceVersion, fResourceURL, propertyId);
		log(MessageFormat.format("Revert adding link to {0}.",linkTarget2URL));
		resourceUpdater.revert();
		assertNumberOfLinks("FAILURE: Wrong number of links after revert", existingLinkCount + 1, resourceVersion, fResourceURL, propertyId);
		
		// This stage tests that reverting a removal restores the link: the count is expected to
		// drop to the baseline after the write and return to baseline + 1 after the revert.
		resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		resourceUpdater.load(new String[]{propertyId});
		assertEquals("FAILURE: Wrong number of links after load", existingLinkCount + 1, resourceUpdater.getLinks(propertyId).size());
		log(MessageFormat.format("Removing link to {0}.",linkTarget1URL));
		resourceUpdater.removeLink(propertyId, linkTarget1URL);
		resourceUpdater.write();
		assertNumberOfLinks("FAILURE: Wrong number of links after remove", existingLinkCount + 0 , resourceVersion, fResourceURL, propertyId);
		log(MessageFormat.format("Revert removing link to {0}.",linkTarget1URL));
		resourceUpdater.revert();
		assertNumberOfLinks("FAILURE: Wrong number of links after revert", existingLinkCount + 1 , resourceVersion, fResourceURL, propertyId);
		// The final cleanup removes link 1 with no count check, so on success the property ends
		// with the same number of links it started with.
		resourceUpdater = resourceVersion.createResourceUpdater(fResourceURL, fHttpService.getHttpClient(true));
		resourceUpdater.load(new String[]{propertyId});
		resourceUpdater.removeLink(propertyId, linkTarget1URL);
		resourceUpdater.write();
		log(MessageFormat.format("Finished: Testing revert for property {0}.",propertyId));
	}

	/**
	 * Reloads the links of the resource for the property and checks that the size is equal to expectedLinkCount.
	 * @param message Custom assertion message
	 * @param expectedLinkCount Expected number of links after the reload.
	 * @param resourceVersion The resource version
	 * @param resourceURL The resource URL for which the links should be loaded.
	 * @param propertyId The property ID of the link property.
	 * @return The loaded links of the link property.
	 * @throws UnsupportedVersionException
	 * @throws TeamRepositoryException
	 */
	protected List<LinkProperty> assertNumberOfLinks(String message, int expectedLinkCount,
			ResourceVersion resourceVersion, String resourceURL, String propertyId)
					throws UnsupportedVersionException, TeamRepositoryException {
		// A fresh updater on every call keeps the check independent of whatever updater the caller
		// used to write.
		ResourceUpdater resourceUpdater = resourceVersion.createResourceUpdater(resourceURL, fHttpService.getHttpClient(true));
		resourceUpdater.load(new String[]{propertyId});
		List<LinkProperty> linkProperties = resourceUpdater.getLinks(propertyId);
		assertEquals(message, expectedLinkCount, linkProperties.size());
		return linkProperties;
	}

	/**
	 * Like every helper below, this one reports through fail and never throws, so the calling test
	 * continues after a mismatch.
	 */
	protected void assertNotNull(String message, Object object) {
		if (object==null) fail(message);
	}

	protected void assertEquals(String message, int expected, int actual) {
		// MessageFormat formats numbers using locale rules; for example, "M", 3 and 4 give "M: 3
		// expected , is 4", and large counts may gain grouping separators.
		if (expected!=actual) fail(MessageFormat.format("{0}: {1} expected , is {2}", message, expected, actual));
	}
	/**
	 * Two nulls count as equal. A null expected with a non-null actual fails, because equals is
	 * only called on a non-null expected.
	 */
	protected void assertEquals(String message, Object expected, Object actual) {
		if (expected==null && actual==null)
			return;
		if (expected!=null && expected.equals(actual))
			return;
		failNotEquals(message, expected, actual);
	}

	protected void failNotEquals(String message, Object expected, Object actual) {
		fail(format(message, expected, actual));
	}

	/**
	 * A null message becomes an empty prefix; otherwise the message is followed by a space, giving
	 * for example "X  expected:<a>, is <b>".
	 */
	protected String format(String message, Object expected, Object actual) {
		String formatted= "";
		if (message != null)
			formatted= message+" ";
		return MessageFormat.format("{0} expected:<{1}>, is <{2}>", formatted, expected, actual);
	}

	/**
	 * Failure is only a line in the report; no exception is thrown.
	 */
	protected void fail(String message) {
		log(message);
	}

}
