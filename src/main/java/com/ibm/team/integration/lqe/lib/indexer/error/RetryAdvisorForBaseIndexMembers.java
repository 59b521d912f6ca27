/*
 * Adds no behaviour of its own; the constructor only forwards both arguments, so retry decisions
 * are exactly those of AbstractRetryAdvisor.
 */
package com.ibm.team.integration.lqe.lib.indexer.error;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

public class RetryAdvisorForBaseIndexMembers extends AbstractRetryAdvisor 
{
	public RetryAdvisorForBaseIndexMembers(ITrsDescription trsDescription,
			IErrorIdProvider errorIdProvider)
	{
		super(trsDescription, errorIdProvider);		
	}
}
