/*
 * Builds a fixed test practice library in storage from five XML templates loaded at construction,
 * filling ${...} placeholders with the URIs of resources created bottom-up. createTestResources
 * makes three practices, each with seven practice elements and their text content, then the
 * library's own text content, and last the library resource that links them. Children are created
 * first because each parent's XML needs their URIs, so ids are UUIDs chosen before creation.
 * deleteAll removes the library, the fixed-id practice and the text content URLs the query returns
 * for each.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.service.ProcessAuthoringServicePlugin;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class TestResourceCreator {


	/**
	 * These constants are regex patterns with escaped $, { and } because they are passed to
	 * String.replaceAll; this one matches the literal text "${textcontent-uri}".
	 */
	public static final String TEXT_CONTENT_URI_VAR = "\\$\\{textcontent-uri\\}";

	public static final String OWNER_URI_VAR = "\\$\\{owner-uri\\}";

	private static final String ELEMENT1_VAR = "\\$\\{element1\\}";
	private static final String ELEMENT2_VAR = "\\$\\{element2\\}";
	private static final String ELEMENT3_VAR = "\\$\\{element3\\}";
	private static final String ELEMENT4_VAR = "\\$\\{element4\\}";
	private static final String ELEMENT5_VAR = "\\$\\{element5\\}";
	private static final String ELEMENT6_VAR = "\\$\\{element6\\}";
	private static final String ELEMENT7_VAR = "\\$\\{element7\\}";

	private static final String PRACTICE1_VAR = "\\$\\{practice1\\}";
	private static final String PRACTICE2_VAR = "\\$\\{practice2\\}";
	private static final String PRACTICE3_VAR = "\\$\\{practice3\\}";

	public static final String TITLE_VAR = "\\$\\{title\\}";
	public static final String DESCRIPTION_VAR = "\\$\\{description\\}";
	public static final String ABOUT = "\\$\\{about\\}";

	String practiceTemplate;
	String practiceElementTemplate;
	String practiceLibraryTemplate;
	String textContentTemplate;
	String processDescTemplate;

	/**
	 * Passed as the security context argument of every create call made here, and always null.
	 */
	final String securityContext = null;

	private ProcessAuthoringJfsClient jfsClient;
	
	/**
	 * Fixed ids give predictable URIs, letting createTestResources detect an existing library and
	 * deleteAll find what to remove.
	 */
	public final static String TEST_LIBRARY = "test-library"; // static resource id
	public final static String TEST_PRACTICE_ID = "test-practice";

	/**
	 * Loads all five templates eagerly, so an IOException from any read stops construction before
	 * any resource is created.
	 */
	public TestResourceCreator(ProcessAuthoringJfsClient jfsClient)
			throws IOException {
		this.jfsClient = jfsClient;

		practiceTemplate = ProcessAuthoringJfsClient
				.readFile("/resources/Practice.xml");
		practiceElementTemplate = ProcessAuthoringJfsClient
				.readFile("/resources/PracticeElement.xml");
		practiceLibraryTemplate = ProcessAuthoringJfsClient
				.readFile("/resources/PracticeLibrary.xml");
		textContentTemplate = ProcessAuthoringJfsClient
				.readFile("/resources/PracticeTextContent.xml");
		processDescTemplate = ProcessAuthoringJfsClient
				.readFile("/resources/ProcessDescription.xml");
	}

	public void deleteAll() throws TeamRepositoryException {
		try {
			// URLs are deleted in list order: the library, its text content, the fixed practice,
			// then its text content; the first exception ends the loop and is rethrown as
			// TeamRepositoryException.
			List<String> urlList = new ArrayList<>();
			String testUrl = jfsClient.getPracticeLibraryStorageURL() + '/'
					+ TEST_LIBRARY;
			urlList.add(testUrl);
			urlList.addAll(QueryHelper.getAllTextContentResourceURLs(testUrl, jfsClient));
			testUrl = jfsClient.getPracticeStorageURL() + '/'
					+ TEST_PRACTICE_ID;
			urlList.add(testUrl);
			urlList.addAll(QueryHelper.getAllTextContentResourceURLs(testUrl, jfsClient));
			for (String url: urlList) {
				jfsClient.deleteResource(url);
			}
		} catch (HttpException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public void createTestResources() throws TeamRepositoryException,
			HttpException, IOException, URISyntaxException, JfsHttpException {

		String libraryId = TEST_LIBRARY;
		String libraryUri = jfsClient.getPracticeLibraryStorageURL() + '/'
				+ libraryId;

		// An existing library makes this a silent no-op; the caller cannot tell whether anything
		// was created.
		if (jfsClient.exists(libraryUri)) {
			return;
		}

		// Only the first practice uses the fixed TEST_PRACTICE_ID that deleteAll targets; the
		// other two get random UUIDs.
		String practice1Uri = createPractice(TEST_PRACTICE_ID, "Interactive Development", libraryUri);
		String practice2Uri = createPractice("Release Planning", libraryUri);
		String practice3Uri = createPractice("Risk-Value Lifecycle", libraryUri);

		String libraryContentUri = createTextContent(
				"Management Practice Library", libraryUri);

		// The library XML is filled only after its text content and all three practices exist,
		// since it embeds their URIs.
		String model = practiceLibraryTemplate.replaceAll(
				TestResourceCreator.TEXT_CONTENT_URI_VAR, libraryContentUri).replaceAll(
				TestResourceCreator.PRACTICE1_VAR, practice1Uri).replaceAll(
				TestResourceCreator.PRACTICE2_VAR, practice2Uri).replaceAll(
				TestResourceCreator.PRACTICE3_VAR, practice3Uri);

		jfsClient.doCreateResource(jfsClient.getPracticeLibraryStorageURL(),
				libraryId, securityContext, model);
	}

	private String createTextContent(String title, String ownerUri)
			throws TeamRepositoryException {

		// The id is generated client-side so the returned URI is known without reading the create
		// response.
		String contentId = EcoreUtil.generateUUID();
		String contentUri = jfsClient.getTextContentStorageURL() + '/'
				+ contentId;

		String content = textContentTemplate.replaceAll(
				TestResourceCreator.TITLE_VAR, title).replaceAll(
				TestResourceCreator.OWNER_URI_VAR, ownerUri);

		HttpResponse createResponse = jfsClient.doCreateResource(
				jfsClient.getTextContentStorageURL(), contentId,
				securityContext, content);

		jfsClient.doCheckResponse(createResponse);
		return contentUri;
	}

	/**
	 * Creates the element's text content with the element URI as owner before the element itself
	 * exists, then creates the element and waits until the text content can be found by query.
	 */
	private String createPracticeElement(String title, String ownerUri)
			throws TeamRepositoryException {
		String elementId = EcoreUtil.generateUUID();
		String elementUri = jfsClient.getPracticeElementStorageURL() + '/'
				+ elementId;

		String elementContentUri = createTextContent(title, elementUri);

		String model = practiceElementTemplate.replaceAll(
				TestResourceCreator.TEXT_CONTENT_URI_VAR, elementContentUri)
				.replaceAll(TestResourceCreator.OWNER_URI_VAR, ownerUri);

		HttpResponse createResponse = jfsClient.doCreateResource(
				jfsClient.getPracticeElementStorageURL(), elementId, securityContext,
				model);

		jfsClient.doCheckResponse(createResponse);
		jfsClient.finalizeResponse(createResponse);

		// The Last-Modified header of the new text content is read by HEAD and handed to the
		// lookup query along with "en" and -1.
		HttpResponse headResponse = jfsClient.doHeadResponse(elementContentUri);
		jfsClient.doCheckResponse(headResponse);
		String lastModified = headResponse.getFirstHeader("Last-Modified").getValue();
		jfsClient.finalizeResponse(headResponse);
		String contentUrl;
		try {
			// Re-runs the query until it returns a non-null URL, logging each attempt.
			while ((contentUrl = QueryHelper.getTextContentResourceURL(elementUri, "en", jfsClient, lastModified, -1)) == null) {
				ProcessAuthoringServicePlugin.logger.info("Waiting for text content resource to be indexed...");
			}
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		}
		ProcessAuthoringServicePlugin.logger.info("Text content resource is indexed: " + elementUri + ", " + contentUrl);
		return elementUri;
	}

	/**
	 * Generates a UUID id and delegates to the three-argument overload.
	 */
	private String createPractice(String title, String ownerUri)
			throws TeamRepositoryException {

		String practiceId = EcoreUtil.generateUUID();
		return createPractice(practiceId, title, ownerUri);
	}
	
	/**
	 * Creates seven elements owned by practiceUri before the practice exists (the last five all
	 * titled "Risk List"), then the practice text content, then the practice whose template
	 * references all of them.
	 */
	private String createPractice(String practiceId, String title, String ownerUri)
			throws TeamRepositoryException {
			
		String practiceUri = jfsClient.getPracticeStorageURL() + '/'
				+ practiceId;

		String element1Uri = createPracticeElement("Iteration Plan", practiceUri);
		String element2Uri = createPracticeElement("Work Items List",
				practiceUri);
		String element3Uri = createPracticeElement("Risk List", practiceUri);
		String element4Uri = createPracticeElement("Risk List", practiceUri);
		String element5Uri = createPracticeElement("Risk List", practiceUri);
		String element6Uri = createPracticeElement("Risk List", practiceUri);
		String element7Uri = createPracticeElement("Risk List", practiceUri);
		
		String practiceContentUri = createTextContent(title, practiceUri);

		String model = practiceTemplate.replaceAll(
				TestResourceCreator.TEXT_CONTENT_URI_VAR, practiceContentUri)
				.replaceAll(TestResourceCreator.OWNER_URI_VAR, ownerUri)
				.replaceAll(TestResourceCreator.ELEMENT1_VAR, element1Uri)
				.replaceAll(TestResourceCreator.ELEMENT2_VAR, element2Uri)
				.replaceAll(TestResourceCreator.ELEMENT3_VAR, element3Uri)
				.replaceAll(TestResourceCreator.ELEMENT4_VAR, element4Uri)
				.replaceAll(TestResourceCreator.ELEMENT5_VAR, element5Uri)
				.replaceAll(TestResourceCreator.ELEMENT6_VAR, element6Uri)
				.replaceAll(TestResourceCreator.ELEMENT7_VAR, element7Uri)
				;

		HttpResponse createResponse = jfsClient.doCreateResource(
				jfsClient.getPracticeStorageURL(), practiceId, securityContext,
				model);

		jfsClient.doCheckResponse(createResponse);

		return practiceUri;
	}

}
