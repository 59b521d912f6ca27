package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;

/**
 * Scrub background task for clearing out old change events.
 *
 */
public class ChangeEventScrubTask extends AbstractAutoScheduledTask implements IAsynchronousTask {

  /**
   * Constant for the change log scrubbing task type
   */
  private static String TASK_ID = "ChangeEventScrubber"; //$NON-NLS-1$

  /**
   * Scrubs expired change events and records the outcome as a new change event.
   */
  @Override
  public void runTask() throws TeamRepositoryException {
    int eventsDeleted = 0;
    String eventMsg = null;
    try {
      // The timestamps cover only the scrub call and are formatted as RFC 3339 for the message.
      String startTime =
        DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));
      eventsDeleted =
        getChangeEventService().scrub();
      String endTime =
        DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));
      eventMsg =
          NLS.bind(Messages.getServerString("ChangeEventScrubTask.ScrubbingComplete"), new Object[] { //$NON-NLS-1$
              startTime, endTime,
              eventsDeleted });
    } catch (Throwable ex) {
      eventMsg =
          NLS.bind(Messages.getServerString("ChangeEventScrubTask.ErrorRunningScrubber"), new Object[] { ex //$NON-NLS-1$
                  .getMessage() });
    }
    // create a new change event to indicate what was done
    IChangeEvent ce = IChangeEvent.FACTORY.newInstance(null);
    ce.setCategory(IChangeEventService.class.getName());
    ce.setDescription(eventMsg);
    ce.setOwnerNamespace(IChangeEventService.class.getName());
    ce.setTitle(Messages.getServerString("ChangeEventScrubTask.ExpiredEventsDeleted")); //$NON-NLS-1$
    ce.setItem(ce);
    // The event is authored by the contributor the task runs as.
    ce.setAuthor(getAuthenticatedContributor());
    getChangeEventService().save(ce);
  }

 /**
  * Get the task id.
  */
  @Override
  public String getTaskId() {
    return TASK_ID;
  }

  /*
   * Get the change event service
   */
  private IChangeEventService getChangeEventService() {
    return getService(IChangeEventService.class);
  }
}
