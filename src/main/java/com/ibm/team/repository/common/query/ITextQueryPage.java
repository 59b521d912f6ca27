package com.ibm.team.repository.common.query;

import java.util.List;

/**
 * A page of the results of a text query: the items found, with their scores.
 */
public interface ITextQueryPage extends IQueryPage {

	/**
	 * @return the results on this page (IScored)
	 */
	List getScoredHandles();
}
