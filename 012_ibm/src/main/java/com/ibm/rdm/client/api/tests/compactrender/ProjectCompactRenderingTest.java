/*
 * Verifies the small and large compact renderings of a newly created project area. Both expect the
 * project's title, summary and description. The small form shows the current user as initials, and
 * the large form shows the full display name.
 */
package com.ibm.rdm.client.api.tests.compactrender;

import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.TestProperties;

import java.util.StringTokenizer;

/**
 * test compact rendering for project areas
 *
 */
@AcceptanceTest
public class ProjectCompactRenderingTest extends CompactRenderingTestCase {
	
	/**
	 * The millisecond suffix is taken once at class load, which keeps project names distinct
	 * between runs.
	 */
	private static final String TITLE = "testProjectCompactRendering" + System.currentTimeMillis();
	private static final String SUMMARY = TITLE + " summary";
	private static final String DESCRIPTION = TITLE + " description";
	private static final String TITLE2 = "testProjectCompactRendering2" + System.currentTimeMillis();
	private static final String SUMMARY2 =  TITLE2 + " summary";
	private static final String DESCRIPTION2 =  TITLE2 + " description";
	private static final String ICON = "project.gif";

	public ProjectCompactRenderingTest(String name) {
		super(name);
	}
	
	public void testProjectCompactRenderingSmall() throws Exception {
		String url = createProjectArea(TITLE);
		think();
		String initials = getInitials(TestProperties.getInstance().getUserDisplayName());
		// Wrapping the initials in > and < requires them as a whole element's text, not as a
		// substring.
		compactRenderingFixture.checkCompactRendering("project", false, ProjectServiceClient.toFrontUrl(repository, url), TITLE, ICON, new String[] {SUMMARY, DESCRIPTION, TITLE, ">" + initials + "<"});
	}

	/**
	 * Takes the upper-cased first character of each token split on spaces, tabs and periods. For
	 * example, "first m. last" gives "FML", an empty name gives "" and null returns null.
	 */
	private String getInitials(String displayName) {
		if (displayName == null)
			return null;
		StringTokenizer st = new StringTokenizer(displayName, " \t.");
		String result = "";
		while (st.hasMoreElements()) {
			String word = st.nextElement().toString();
			result += String.valueOf(word.charAt(0)).toUpperCase();
		}
		return result;
	}

	public void testProjectCompactRenderingLarge() throws Exception {
		String url = createProjectArea(TITLE2);
		think();
		compactRenderingFixture.checkCompactRendering("project", true, ProjectServiceClient.toFrontUrl(repository, url), TITLE2, ICON, new String[] {SUMMARY2, DESCRIPTION2, TITLE2, ">" + TestProperties.getInstance().getUserDisplayName() + "<"});
	}

}
