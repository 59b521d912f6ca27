/*
 * Keeps a delay value that the future's own handlers overwrite. getDelay returns the constructor's
 * value until completion, then -1 after a result and -2 after an error.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.team.apt.api.client.internal.IFuture;

public class WorkerFuture<R, E> extends Future<R, E>
{

	private int fDelay;

	public WorkerFuture(int delay)
	{
		super();
		fDelay = delay;

		setCallback(new IFuture.IResultCallback<R>()
		{

			@Override
			public void call(R result)
			{
				fDelay = -1;
			}

		});

		setErrCallback(new IFuture.IResultCallback<E>()
		{

			@Override
			public void call(E result)
			{
				fDelay = -2;
			}

		});
	}

	public int getDelay()
	{
		return fDelay;
	}

}
