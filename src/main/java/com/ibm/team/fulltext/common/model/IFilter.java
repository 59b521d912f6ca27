package com.ibm.team.fulltext.common.model;

import java.util.Set;

/**
 * A caller's filter on search hits: the index hands it the document ids of hits not yet
 * tested, and keeps only the hits whose ids it returns.
 */
public interface IFilter {
	/**
	 * @param documentIds the ids (the index's <code>_docId</code> values) of the hits to test
	 * @return the ids among them whose hits are kept
	 */
	public Set<String> filter(Set<String> documentIds);
}
