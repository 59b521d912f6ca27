/*
 * Passes a URL-encoded query to parseInputQuery and expects it to throw InvalidQuerySyntax.
 */
package com.ibm.team.jfs.app.query;

import org.junit.Test;

public class QueryHelperTest {

	@Test(expected = InvalidQuerySyntax.class)
	public void parseInputQueryReportsABadTermAsThisPackagesSyntaxError() {
		new QueryHelper().parseInputQuery("dc%3Atitle%20~%20%22x%22");
	}
}
