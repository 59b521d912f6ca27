/*
 * Adds nothing beyond its constructor, which forwards both arguments unchanged; retry decisions
 * are inherited entirely from AbstractRetryAdvisor.
 */
package com.ibm.team.integration.lqe.lib.indexer.error;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

public class RetryAdvisorForTRSResource extends AbstractRetryAdvisor
{
	public RetryAdvisorForTRSResource(ITrsDescription trsDescription,
			IErrorIdProvider errorIdProvider)
	{
		super(trsDescription, errorIdProvider);		
	}
}
