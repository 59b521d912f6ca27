package com.ibm.team.git.service.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.git.common.CommitInfo;

import java.net.URI;

import org.junit.Test;

/**
 * A commit link carries the commit data zipped and Base64 encoded in its "value" parameter; the
 * data read back from the link is the data written.
 */
public class GitResourceURLUtilTest {

	@Test
	public void commitDataReadBackFromItsLink() throws Exception {
		CommitInfo commit = new CommitInfo("AS022B931333DC", "7697b21b18d8f83756b9f20c3dedbd327940e69c",
				"Fix 42, 43: null check in the ?&= parser", "Ann Smith", "ann@example.invalid", "2014-03-01T10:20:30Z");

		String link = GitResourceURLUtil.GetCommitURL(commit);
		String value = link.substring(link.indexOf("value=") + "value=".length());
		// URL-safe: nothing in the value needs escaping
		assertTrue(value, value.matches("[A-Za-z0-9_-]+"));

		CommitInfo read = GitResourceURLUtil.GetCommitDataFromnURI(new URI("https://jazz.example.invalid/ccm/" + link));
		assertNotNull(read);
		assertEquals(commit.getRepositoryKey(), read.getRepositoryKey());
		assertEquals(commit.getCommitSha1(), read.getCommitSha1());
		assertEquals(commit.getCommitComment(), read.getCommitComment());
		assertEquals(commit.getCommitterName(), read.getCommitterName());
		assertEquals(commit.getCommitterEmail(), read.getCommitterEmail());
		assertEquals(commit.getCreationDate(), read.getCreationDate());
	}

	@Test
	public void linkWithoutValueGivesNoCommit() throws Exception {
		assertNull(GitResourceURLUtil.GetCommitDataFromnURI(new URI("https://jazz.example.invalid/ccm/commit?preview=1")));
	}
}
