/*
 * Value that pairs a source author id with a contributor user id, optionally backed by a resolved
 * contributor, and reads and writes it as one text line. A contributor id equal to the author id
 * means the author maps to itself, so write omits it and createFrom fills it in. For example, "a1
 * , c1" parses to author a1 and contributor c1, and writing that gives "a1,c1".
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.common.IContributor;

import java.io.PrintStream;

import org.eclipse.core.runtime.Assert;

public class Author2ContributorMapping  {

	private final String authorId;
	private String contributorId; 
	private IContributor contributor;

	public Author2ContributorMapping(String author, IContributor contributor) {
		// Without a contributor, the contributor id defaults to the author id.
		this(author, contributor == null ? author : contributor.getUserId());
		this.contributor = contributor;
	}

	public Author2ContributorMapping(String authorId, String contributorId) {
		Assert.isNotNull(authorId);
		Assert.isNotNull(contributorId);
		
		this.authorId = authorId;
		this.contributorId = contributorId;
	}
	
	public String getAuthorId() {
		return authorId;
	}

	public String getContributorId() {
		return contributorId;
	}

	public void setContributor(IContributor contributor) {
		if (contributor == null) {
			this.contributor = null;
			contributorId = authorId;
		} else {
			this.contributor = contributor;
			this.contributorId = contributor.getUserId();
		}
	}
	
	public IContributor getContributor() {
		return contributor;
	}

	public void write(PrintStream out) {
		out.print(authorId);
		if (!contributorId.equals(authorId)) {
			out.print(","); //$NON-NLS-1$
			out.print(contributorId);
		}
		out.println();
	}

	/**
	 * A blank line yields null. Only the first comma splits, so "a,b,c" gives author a and
	 * contributor "b,c".
	 */
	public static Author2ContributorMapping createFrom(String line) {
		line = line.trim();
		if (line.length() > 0) {
			int index = line.indexOf(',');
			String authorId, contributorId;
			if (index == -1) {
				authorId = line;
				contributorId = line;
			} else {
				authorId = line.substring(0, index).trim();
				contributorId = line.substring(index+1).trim();
			}
			
			return new Author2ContributorMapping(authorId, contributorId);
		} else {
			return null;
		}
	}

	/**
	 * A changed id drops the resolved contributor so the two never disagree; setting the same id
	 * keeps it.
	 */
	public void setContributorId(String contributorId) {
		if (!this.contributorId.equals(contributorId)) {
			this.contributorId = contributorId;
			contributor = null;
		}
	}
	
	
}
