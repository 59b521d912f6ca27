/*
 * Checks that a comment attached to a freshly created artifact renders compactly with its text,
 * its addressee, the rich-text icon and the owning artifact's identifier and title. setUp resolves
 * the repository user's JFS URL and display name into static fields. The test uses the URL to
 * address the comment and the display name as expected output.
 */
package com.ibm.rdm.client.api.tests.compactrender;

import com.ibm.rdm.client.api.tests.AcceptanceTest;

/**
 * test compact rendering for a comment on an artifact
 *
 */	@AcceptanceTest
public class CommentsCompactRenderingTest extends CompactRenderingTestCase {
	
	private static final String TITLE = "A fragment in a subelement of a resource";

	private static final String TEXT = "Reference a fragment or sub-element of a resource (e.g. a paragraph in a textual resource or an element in a structured resource)";

	/**
	 * Static but reassigned in each setUp, so every test method sees the current user.
	 */
	private static String DIRECTED_TO;
	private static String DIRECTED_TO_NAME;

	private static final String LOCATION_ID = "_gRTG4efxEd2rGbkiqBFy3Q";

	private static final String PRIORITY = "Low";

	private static final String IS_RESOLVED = "false";

	private static final String REVIEW_ID = "someReviewId";

	private static final String ICON = "comment.gif";

	private static final String RICHTEXT_ICON = "richtext.gif";

	public CommentsCompactRenderingTest(String name) {
		super(name);
	}
	
	public void setUp() throws Exception {
		super.setUp();
		DIRECTED_TO = getJFSUserUrl(repository, repository.getUserName());
		DIRECTED_TO_NAME = getUserDisplayNameForJFSUserUrl(repository, DIRECTED_TO);
	}
	
	public void testCommentCompactRendering() throws Exception {
		String artifactUrl = compactRenderingFixture.createArtifact("a1");
		String artifactLabel = compactRenderingFixture.getArtifactIdentifier(artifactUrl);
		String artifactTitle = compactRenderingFixture.getArtifactTitle(artifactUrl);
		String commentUrl = compactRenderingFixture.createCommentForResource(artifactUrl, TITLE, TEXT, DIRECTED_TO, LOCATION_ID, PRIORITY, IS_RESOLVED, REVIEW_ID);
		think();
		// The addressee is expected as its display name, not as the URL the comment was created
		// with.
		compactRenderingFixture.checkCompactRendering("comment", false, commentUrl, TITLE, ICON,  new String[] {TEXT, DIRECTED_TO_NAME, RICHTEXT_ICON, artifactLabel, artifactTitle});
	}

}
