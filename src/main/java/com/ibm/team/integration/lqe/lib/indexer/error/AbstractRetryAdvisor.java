/*
 * Decides whether a failure is retryable. The error-id provider turns a Throwable into an integer
 * id, which is compared with the description's retryable ids; a match yields RetryParams built
 * from the description's settings.
 */
package com.ibm.team.integration.lqe.lib.indexer.error;

import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;

public abstract class AbstractRetryAdvisor implements IRetryOnErrorAdvisor
{

	protected ITrsDescription _trsDescription;
	protected IErrorIdProvider _errorIdProvider; 
	
	public AbstractRetryAdvisor(ITrsDescription trsDescription, IErrorIdProvider errorIdProvider)
	{
		super();

		if (trsDescription == null)
			throw new IllegalArgumentException("argument trsDescription must not be null");
			
		if (errorIdProvider == null)
			throw new IllegalArgumentException("argument errorHelper must not be null");
		
		_trsDescription = trsDescription;
		_errorIdProvider = errorIdProvider;
	}

	@Override
	public IRetryParams getRetryParams(Throwable th)
	{
		// Example: with retryables {408, 500, 503}, an id of 503 returns new RetryParams, while
		// 404 or a null list returns null.
		int id = _errorIdProvider.toErrorId(th);
		
		int[] retryables = _trsDescription.getRetryableErrorTypes();
		
		if (retryables != null)
		{
			for (int retryable : retryables)
			{
				if (id == retryable)
					return new RetryParams(_trsDescription.getRetryParams());
			}
			
			return null;
		}
		
		return null;
	}
}
