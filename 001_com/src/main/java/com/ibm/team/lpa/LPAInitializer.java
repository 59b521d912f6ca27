/*
 * Application lifecycle hook. init builds an LPA, creates its applications collection from a
 * configured class name, then starts an event dispatcher and queues an LPAInitialized event on it.
 * destroy finishes the dispatcher of the LPA found in the context.
 */
package com.ibm.team.lpa;

import com.ibm.team.lpa.collections.IApplications;
import com.ibm.team.lpa.events.Event;
import com.ibm.team.lpa.events.EventDispatcher;
import com.ibm.team.lpa.resources.IApplication;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.IAppInitializer;
import unnamed.IAppStaticContext;
import unnamed.InitializationException;
import unnamed.Log;
import unnamed.LogFactory;

public class LPAInitializer implements IAppInitializer {

	private static final long serialVersionUID = 1L;
	protected static Log logger = LogFactory.getLog(LPAInitializer.class);

	protected class LPAInitialized extends Event {
		protected LPAInitialized(final IApplication _app) {
			super(_app);
		}
	}

	public void init(final HttpParams config, final IAppStaticContext builtinContext) throws InitializationException, IOException {
		// create LPA
		final LPA lpa = new LPA(config, builtinContext);

		try {
			// The class named by the APPLICATIONS_CLASS document parameter is loaded with the
			// LPA's class loader and created through its no-argument constructor; any failure
			// aborts init with an InitializationException.
			lpa._applications = (IApplications) Class.forName(
			(String) config.getDocumentParameter(Constants.APPLICATIONS_CLASS), true, 
			lpa.getClass().getClassLoader()).newInstance();
		} catch (Throwable e) {
			throw new InitializationException(Messages.LPAInitializer_InstantiateColllectionsFailed(), e);
		}

		lpa._eventDispatcher = new EventDispatcher();
		lpa._eventDispatcher.start();
		// The dispatcher is started before the event is queued.
		lpa._eventDispatcher.queueEvent(new LPAInitialized(lpa));
	}

	public void destroy(final HttpParams params, final HttpContext context) {
		final LPA lpa = LPA.getInstance(context);

		// The null check and the reset make repeated destroy calls finish the dispatcher only
		// once.
		if (lpa._eventDispatcher != null) {
			lpa._eventDispatcher.finish();
			lpa._eventDispatcher = null;
		}
	}
}
