package com.ibm.team.jfs.sdk.search;

/**
 * Collects text query results. 
 * {@link ITextQueryService#execute(ITextQuery, ITextCollector)}
 */
public interface ITextCollector {
	/**
	 * 
	 * Callback method which receives text query results {@link ITextResult}
	 * For each ITextResult, {@link ITextCollector#acceptResult(ITextResult) } is invoked immediately after the result is collected. {@link ITextQueryService#execute(ITextQuery, ITextCollector) }, waits
	 * for acceptResult to return before it requests the next result to get collected.
	 * 
	 * @param result - Attributes of a result.
	 * @return true, if more results are needed, false otherwise. 
	 */
	 public boolean acceptResult(ITextResult result);
}
