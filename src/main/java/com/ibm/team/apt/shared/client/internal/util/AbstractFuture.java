/*
 * Base for callback-style futures: a result or error handed to callback or errback is forwarded to
 * the registered handler, and the progress monitor is then marked done whether the handler ran,
 * was absent or threw. A handler that throws is logged and routed to the error handler. If that
 * also throws, it is only logged, and with no error handler the message goes to a browser alert.
 */
package com.ibm.team.apt.shared.client.internal.util;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.NullProgressMonitor;

public abstract class AbstractFuture<R, E> extends DojoObject implements IFuture<R, E>
{
	/**
	 * Starts as the shared NullProgressMonitor default; Future.newInstance can replace it with a
	 * caller's monitor.
	 */
	protected IProgressMonitor fProgressMonitor = NullProgressMonitor.DEFAULT;

	protected IFuture.IResultCallback<R> fCallback;

	protected IFuture.IResultCallback<E> fErrCallback;

	@Override
	public void setCallback(IFuture.IResultCallback<R> callback)
	{
		fCallback = callback;
	}

	public IFuture.IResultCallback<R> getCallback()
	{
		return fCallback;
	}

	@Override
	public void setErrCallback(IFuture.IResultCallback<E> errCallback)
	{
		fErrCallback = errCallback;
	}

	@Override
	public IFuture.IResultCallback<E> getErrCallback()
	{
		return fErrCallback;
	}

	@Override
	public void callback(R result)
	{
		try
		{
			// A missing result handler is skipped silently, unlike errback, which logs a warning.
			if (fCallback != null)
			{
				fCallback.call(result);
			}
		}
		catch (Exception e)
		{
			handleCallbackFailure(e);
		}
		finally
		{
			// Placed in finally so done is reached even when the handler throws.
			getProgressMonitor().done();
		}
	}

	@Override
	public void errback(E error)
	{
		try
		{
			if (fErrCallback != null)
			{
				fErrCallback.call(error);
			}
			else
			{
				// With no error handler the error is only logged as a warning, and the monitor is
				// still finished.
				Console.warn(NLS.bind("${0} - ERROR BUT NO ERR_CALLBACK", //$NON-NLS-1$
						Types.getName(AbstractFuture.class)));
				Console.warn(error);
			}
		}
		catch (Exception e)
		{
			handleCallbackFailure(e);
		}
		finally
		{
			getProgressMonitor().done();
		}
	}

	@SuppressWarnings("unchecked")
	private void handleCallbackFailure(Exception e)
	{
		String message = NLS.bind("${0} - FATAL ERROR - CALLBACK FAILED", //$NON-NLS-1$
				Types.getName(AbstractFuture.class));
		Console.error(message);
		Console.error(e);

		if (fErrCallback != null)
		{
			try
			{
				// The unchecked cast does no check here, so the error handler receives the
				// exception object whatever E is declared as.
				fErrCallback.call((E) e);
			}
			catch (Exception e2)
			{
				message = NLS.bind("${0} - FATAL ERROR - ERROR CALLBACK FAILED TOO", //$NON-NLS-1$
						Types.getName(AbstractFuture.class));
				Console.error(message);
				Console.error(e2);
			}
		}
		else
		{
			// With no error handler to route it to, the failure message is shown to the user as a
			// browser alert.
			BrowserEnvironment.window.alert(message);
		}
	}

	@Override
	public IProgressMonitor getProgressMonitor()
	{
		return fProgressMonitor;
	}
}
