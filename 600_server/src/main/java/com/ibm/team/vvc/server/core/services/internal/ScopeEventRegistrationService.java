/*
 * Keeps the registered event receivers in step with registered applications and with explicit
 * requests. addEventReceiver and removeEventReceiver create or delete the ScopeEventLog for a
 * receiver URL through ScopeEventLogService. Both hold the class lock, so an existence check and
 * the change that follows do not interleave between callers. CheckJtsApplicationsJob reads each
 * registered application's root services document, registers the event receiver URI it advertises
 * and reschedules itself every ten minutes until stopAutoRegistrationJob cancels it. onSetup and
 * onInit both start that job.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;

import java.lang.reflect.UndeclaredThrowableException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ScopeEventRegistrationService implements UsesRequestContext, SetupService, SingletonService {

	/**
	 * Polls the applications listed by the config service; read failures are caught per
	 * application, so one failing application does not stop the others.
	 */
	private static class CheckJtsApplicationsJob extends Job {

		private static final int CHECK_DELAY = 10 * 60 * 1000 /* 10 minutes *
														                 * 60
														                 * seconds * 1000 milliseconds */;

		public CheckJtsApplicationsJob() {
			super("Check JTS for new applications' eventReceivers.");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			RequestContext context = RequestContext.SYSTEM_CONTEXT;
			JfsHttpService httpService = context.getHttpService();

			String[] applications = context.getConfigService().getRegisteredJtsApplications();
			if (applications != null) {
				for (String appRoot : applications) {
					HttpResponse response = null;
					try {
						// The root services document is requested at the rootservices segment
						// appended to the application root, as RDF/XML without conversion.
						String rootServicesUri = UrlUtils.appendSegmentToUrl(appRoot, "rootservices"); //$NON-NLS-1$
						response = httpService.getResource(rootServicesUri, "application/rdf+xml", //$NON-NLS-1$
								JfsHttpService.Options.NO_CONVERSION);

						// Binds the response to RootServicesForEventReceiver; a null result or a
						// missing eventReceiver attribute registers nothing.
						RootServicesForEventReceiver eventReceiver = ConverterUtil.toXmlToJava(response,
								RootServicesForEventReceiver.class);
						if (eventReceiver != null) {
							String receiverUri = eventReceiver.getEventReceiverUri();
							if (receiverUri != null) {
								((ScopeEventRegistrationService) context
										.getService(ScopeEventRegistrationService.class)).addEventReceiver(receiverUri);
							}
						}
					} catch (ServerRuntimeException e) {
						// skip applications whose root services cannot be read
					} catch (UndeclaredThrowableException e) {
						// application does not implement root services correctly
					} finally {
						httpService.cleanup(response);
					}
				}
			}

			// Holding the class lock pairs with stopAutoRegistrationJob, so a cancel cannot fall
			// between the cancel check and the reschedule; a cancelled run returns without
			// scheduling another.
			synchronized (ScopeEventRegistrationService.class) {
				if (!monitor.isCanceled()) {
					schedule(CHECK_DELAY);
				}
			}
			return Status.OK_STATUS;
		}

	}

	@Namespaces({ @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"),
			@Namespace(prefix = "vvc", uri = "http://galbenia.net/ns/vvc#") })
	private static interface RootServicesForEventReceiver {

		// Reads the rdf:resource attribute of the vvc:eventReceiver element from the root services
		// RDF.
		@XPathLocation(path = "vvc:eventReceiver/@rdf:resource")
		String getEventReceiverUri();

	}

	/**
	 * Replaced on each onInit call; stopAutoRegistrationJob cancels only the job held here.
	 */
	private CheckJtsApplicationsJob job;

	private RequestContext context;

	/**
	 * Adds the given URL to the list of URLs that are notified whenever something version-relevant is updated. If the
	 * URL is already registered, nothing is done.
	 * 
	 * @param eventReceiverUrl
	 *            the event receiver
	 */
	public void addEventReceiver(String eventReceiverUrl) {
		ScopeEventLogService scopeEventLogService = (ScopeEventLogService) context
				.getService(ScopeEventLogService.class);
		synchronized (ScopeEventRegistrationService.class) {
			// An already stored URL means nothing is created, so repeated registrations, including
			// those from the polling job every ten minutes, leave a single log.
			if (!scopeEventLogService.doesExist(eventReceiverUrl)) {
				ScopeEventLog scopeEventLog = new ScopeEventLog();
				scopeEventLog.setEventReceiverUrl(eventReceiverUrl);
				scopeEventLogService.create(null, scopeEventLog);
			}
		}
	}

	/**
	 * Removes the given URL from the list of URLs that are notified whenever something version-relevant is updated. If
	 * the URL is not registered, an exception is thrown.
	 * 
	 * @param eventReceiverUrl
	 *            the event receiver
	 * @throws ServerRuntimeException
	 *             with an {@link HttpNotFoundException} attached, if the event receiver is not registered
	 */
	public void removeEventReceiver(String eventReceiverUrl) {
		ScopeEventLogService scopeEventLogService = (ScopeEventLogService) context
				.getService(ScopeEventLogService.class);
		synchronized (ScopeEventRegistrationService.class) {
			// The URL goes to the query as given, without the lower-casing and slash trimming used
			// for X-No-Scope-Callback matching.
			Query query = Query.of(Queries.getScopeEventLogFromReceiver, "$eventReceiverUrl", eventReceiverUrl); //$NON-NLS-1$
			String scopeEventLog = context.getQueryService().queryForSingleOptionalValue(query, "scopeEventLog", //$NON-NLS-1$
					new QOption[0]);

			if (scopeEventLog == null) {
				throw new ServerRuntimeException(new HttpNotFoundException("An event receiver with the URL " //$NON-NLS-1$
						+ eventReceiverUrl + " is not registered."));
			}

			// Deleting the log also discards any undelivered events still stored for that
			// receiver.
			scopeEventLogService.delete(scopeEventLog);
		}
	}

	@Override
	public void onSetup() {
		onInit();
	}

	@Override
	public void onInit() {
		job = new CheckJtsApplicationsJob();
		job.schedule();
	}

	/**
	 * Must be set before addEventReceiver or removeEventReceiver is called; the polling job does
	 * not use this field and resolves the service through the system context.
	 */
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	public void stopAutoRegistrationJob() {
		synchronized (ScopeEventRegistrationService.class) {
			if (job != null)
				job.cancel();
		}
	}
}
