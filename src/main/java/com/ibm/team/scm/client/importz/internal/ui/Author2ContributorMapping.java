package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.common.IContributor;

import java.io.PrintStream;

import org.eclipse.core.runtime.Assert;

/**
 * Maps a source author id to a contributor user id. contributorId defaults to authorId and is
 * never null after construction.
 */
public class Author2ContributorMapping {

	private final String authorId;
	private String contributorId;
	private IContributor contributor;

	public Author2ContributorMapping(String author, IContributor contributor) {
		// A null contributor maps the author to itself.
		this(author,(contributor==null) ? author : contributor.getUserId());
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
			this.contributorId = authorId;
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
		// Identity mappings are written as the author alone. For example, a1→a1 writes "a1" and
		// a1→c1 writes "a1,c1", and createFrom reads both forms back.
		if (!contributorId.equals(authorId)) {
			out.print(","); //$NON-NLS-1$
			out.print(contributorId);
		}
		out.println();
	}

	/**
	 * Creates a new Author2ContributorMapping from a line of text.
	 * Line of text is expected to have format: author name [,contributor name]
	 * If a separate contributor name is not specified, the author name is used as the contributor name.
	 * Any leading or trailing whitespace is trimmed.
	 * Returns null if line is blank (zero length, after trimming whitespace)
	 */
	public static Author2ContributorMapping createFrom(String line) {
		String author, contributor;
		line = line.trim();
		if (line.length() > 0) {
			// Only the first comma splits, so " a1, c1,x " gives author "a1" and contributor
			// "c1,x".
			int index = line.indexOf(',');
			if (index == -1) {
				author = line;
				contributor = line;
			} else {
				author = line.substring(0,index).trim();
				contributor = line.substring(index+1).trim();
			}

			// Input such as ",c1" gives an empty author id, because only null is rejected.
			return new Author2ContributorMapping(author,contributor);
		}
		return null;
	}

    public void setContributorId(String contributorId) {
        // The cached contributor is cleared only when the id really changes, so it never disagrees
        // with contributorId.
        if (!this.contributorId.equals(contributorId)) {
            this.contributorId = contributorId;
            this.contributor = null;
        }
    }

}
