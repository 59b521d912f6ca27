package com.ibm.team.rtc.common.service.feed;

import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 *  A filter that allows feed service clients to add predicates to the query.<br>
 *  <br>
 *  Clients use the method {@link #updateFeedPredicate(IPredicate)} to add predicates to the query.
 */
public interface IFeedPredicateUpdater {
	
	/**
	 * Takes in an existing predicate that can have more parameters added to it.
	 * 
	 * @param predicate The existing predicate.
	 * @return the new updated predicate
	 */
	public IPredicate updateFeedPredicate(IPredicate predicate);

}
