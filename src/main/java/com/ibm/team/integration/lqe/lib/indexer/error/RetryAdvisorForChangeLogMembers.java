/*
 * Adds no behaviour of its own: its constructor just forwards both arguments, leaving every retry
 * decision to AbstractRetryAdvisor.
 */
package com.ibm.team.integration.lqe.lib.indexer.error;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

public class RetryAdvisorForChangeLogMembers extends AbstractRetryAdvisor
{
	public RetryAdvisorForChangeLogMembers(ITrsDescription trsDescription,
			IErrorIdProvider errorIdProvider)
	{
		super(trsDescription, errorIdProvider);		
	}
}
