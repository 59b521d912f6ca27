/*
 * Registers event receivers as persisted event logs, and runs a background job that finds new
 * receivers on its own. The nested job fetches the rootservices document of each registered JTS
 * application, reads an event receiver URI from it through an XPath-bound interface, and passes
 * that URI to addEventReceiver. It then reschedules itself every ten minutes unless it was
 * cancelled. Registration asks EventLogService whether a log exists for the URL, then either
 * creates a log or adds a restriction for a new conf space. Registration, removal, rescheduling
 * and cancelling all lock the class object, and setRequestContext must run before the context is
 * used.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupService;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction;

import java.lang.reflect.UndeclaredThrowableException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ScopeEventRegistrationService implements UsesRequestContext, SetupService, SingletonService {
  private RequestContext context;
  /**
   * Set by onInit and null before that, which is why stopAutoRegistrationJob checks for null.
   */
  private CheckJtsApplicationsJob job;

  private static class CheckJtsApplicationsJob extends Job {
    /**
     * Given in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final int CHECK_DELAY = 10 * 60 * 1000; // 10 minutes

    public CheckJtsApplicationsJob() {
      super("Check JTS for new applications' eventReceivers.");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected IStatus run(IProgressMonitor monitor) {
      // The nested job is static and holds no reference to the service, so it works from the
      // system context and looks the service up through it.
      RequestContext context = RequestContext.SYSTEM_CONTEXT;
      JfsHttpService httpService = context.getHttpService();
      // With no registered applications the loop is skipped, but the job still reschedules itself
      // below.
      String[] applications = context.getConfigService().getRegisteredJtsApplications();
      if (applications != null) {
        for (String appRoot : applications) {
          HttpResponse response = null;
          try {
            String rootServicesUri = UrlUtils.appendSegmentToUrl(appRoot, "rootservices");
            // A failure for one application is caught by the soft-error handlers below, so the
            // loop goes on to the next application.
            response = httpService.getResource(rootServicesUri, "application/rdf+xml",
                JfsHttpService.Options.NO_CONVERSION, new Header[0]);
            RootServicesForEventReceiver eventReceiver = ConverterUtil.toXmlToJava(response,
                RootServicesForEventReceiver.class);
            // A document that yields no binding skips the application; the finally block still
            // runs for it.
            if (eventReceiver == null) {
              continue;
            }
            String receiverUri = eventReceiver.getEventReceiverUri();
            if (receiverUri != null) {
              ScopeEventRegistrationService registrationService = (ScopeEventRegistrationService) context
                  .getService(ScopeEventRegistrationService.class);
              // A null restriction registers the whole receiver, so a URL that already has a log
              // returns false and nothing changes.
              registrationService.addEventReceiver(receiverUri, (ScopeEventRestriction) null);
            }
          } catch (ServerRuntimeException e) {
            // soft error
          } catch (UndeclaredThrowableException e) {
            // soft error
          } finally {
            // Runs on every path, including the continue above, so each fetched response is
            // released before the next request.
            httpService.cleanup(response);
          }
        }
      }
      // Holding the same lock as stopAutoRegistrationJob means a cancel lands either before this
      // check, so no reschedule happens, or after the schedule, so the waiting job is removed.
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
    @XPathLocation(path = "vvc:eventReceiver/@rdf:resource")
    String getEventReceiverUri();
  }

  /**
   * Registers a non-global receiver; the return value follows the private overload.
   */
  public boolean addEventReceiver(String eventReceiverUrl, ScopeEventRestriction restriction) {
    return addEventReceiver(eventReceiverUrl, restriction, false);
  }

  /**
   * Adds a new global configuration receiver. A global configuration receiver automatically
   * listens for all global configuration events.
   * 
   * @return True if a global configuration receiver was added.
   */
  public boolean addGlobalConfigurationEventReceiver(String eventReceiverUrl) {
    return addEventReceiver(eventReceiverUrl, null, true);
  }

  /**
   * Example: the first call for URL U with a restriction on space S creates a log holding S and
   * returns true. Repeating that call finds both the log and the (U, S) entry, so it returns
   * false. A call with space T adds T to the existing log and returns true. isGlobal takes effect
   * only when a log is created.
   */
  private boolean addEventReceiver(String eventReceiverUrl, ScopeEventRestriction restriction,
      boolean isGlobal) {
    EventLogService scopeEventLogService = (EventLogService) context.getService(EventLogService.class);
    // The check and the create share one lock, so two concurrent registrations of the same URL
    // cannot both see null and create two logs.
    synchronized (ScopeEventRegistrationService.class) {
      String logUri = scopeEventLogService.getLogUri(eventReceiverUrl);
      if (logUri == null) {
        ScopeEventLog eventLog = new ScopeEventLog();
        eventLog.setGlobalConfigurationListener(isGlobal);
        eventLog.setEventReceiverUrl(eventReceiverUrl);
        if (restriction != null) {
          eventLog.getRestrictions().add(restriction);
        }
        scopeEventLogService.create(eventLog);
        return true;
      } else if (restriction != null
          && scopeEventLogService.getLogUri(eventReceiverUrl, restriction.confSpace) == null) {
        scopeEventLogService.insertRestriction(restriction, logUri);
        return true;
      }
      return false;
    }
  }

  public void removeEventReceiver(String eventReceiverUrl, String space) {
    // Taking the class lock keeps a removal from interleaving with the check-then-insert in
    // addEventReceiver.
    synchronized (ScopeEventRegistrationService.class) {
      EventLogService eventLogService = (EventLogService) context.getService(EventLogService.class);
      eventLogService.removeEventReceiver(eventReceiverUrl, space);
    }
  }

  public void onSetup() {
    onInit();
  }

  public void onInit() {
    // Each call creates and schedules a fresh job and overwrites the field, so
    // stopAutoRegistrationJob cancels only the job created last.
    job = new CheckJtsApplicationsJob();
    // Scheduled with no delay, so the first check runs as soon as the job manager allows.
    job.schedule();
  }

  public void setRequestContext(RequestContext context) {
    this.context = context;
  }

  public void stopAutoRegistrationJob() {
    synchronized (ScopeEventRegistrationService.class) {
      if (job != null) {
        // Cancelling a waiting job removes it; a running job sees the cancelled monitor in run and
        // does not reschedule.
        job.cancel();
      }
    }
  }

}
