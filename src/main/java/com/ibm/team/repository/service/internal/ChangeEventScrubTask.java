/*
 * Deletes change events in two passes and records each pass as a new public change event. runTask
 * first calls the service's scrub, stamps the start and end times in RFC 3339 form and saves a
 * summary. processMaxEntries then reads the maxEntries property, a semicolon-separated list of
 * category,max pairs. For each well-formed pair it calls scrubExcessiveEntries and saves another
 * summary. An error inside either scrub call is caught, logged and written into the summary's
 * description instead of being thrown, so the max-entries pass still runs after a failed general
 * scrub.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@AwareOfApplicationMigrationMode
public class ChangeEventScrubTask extends AbstractAutoScheduledTask implements IAsynchronousTask {

    private static String TASK_ID = "ChangeEventScrubber"; //$NON-NLS-1$

    /**
     * Evaluates to "ChangeEventScrubber.maxEntries"; the configuration validator reads the same
     * key.
     */
    public static String MAX_ENTRIES_PROPERTY = TASK_ID + ".maxEntries"; //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(ChangeEventScrubTask.class);

    public void runTask()
            throws TeamRepositoryException {
        String eventMsg = null;
        int eventsDeleted = 0;
        // Throwable is caught so that any failure becomes the summary text. createChangeEvent sits
        // outside the try, so a failure while saving would propagate and skip processMaxEntries.
        try {
            String startTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));

            eventsDeleted = getChangeEventService().scrub();

            String endTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));

            eventMsg = NLS.bind(Messages.getServerString("ChangeEventScrubTask.ScrubbingComplete"),
                    startTime, new Object[] { endTime, Integer.valueOf(eventsDeleted) });
        } catch (final Throwable t) {
            eventMsg = NLS.bind(Messages.getServerString("ChangeEventScrubTask.ErrorRunningScrubber"), t
                    .getMessage(), new Object[0]);
            logger.error(eventMsg, t);
        }
        createChangeEvent(Messages.getServerString("ChangeEventScrubTask.ExpiredEventsDeleted"), eventMsg); //$NON-NLS-1$

        processMaxEntries();
    }

    private void createChangeEvent(String title, String message)
            throws TeamRepositoryException {
        // Each summary is filed under the change event service's class name as category and owner
        // namespace. It is public, names no item and is authored by the contributor the task runs
        // as.
        IChangeEvent ce = IChangeEvent.FACTORY.newInstance(null);
        ce.setCategory(IChangeEventService.class.getName());
        ce.setDescription(message);
        ce.setOwnerNamespace(IChangeEventService.class.getName());
        ce.setTitle(title);
        ce.setItem(null);
        ce.setContextId(IContext.PUBLIC);
        ce.setAuthor(getAuthenticatedContributor());
        getChangeEventService().save(ce);
    }

    private void processMaxEntries() throws TeamRepositoryException {
        String maxValue = getStringConfigProperty(MAX_ENTRIES_PROPERTY);
        // A missing or empty property means no per-category pass at all.
        if (maxValue == null || maxValue.length() <= 0)
            return;

        // For "foo, 100;bar,5" the entries are "foo, 100" and "bar,5". After the comma split and
        // trimming, they give category "foo" with max 100 and "bar" with max 5.
        String[] entries = maxValue.split(";"); //$NON-NLS-1$
        for (String entry : entries) {
            String[] catAndMax = entry.split(","); //$NON-NLS-1$
            // Entries that do not split into exactly two parts, such as "foo" or "a,b,c", are
            // skipped without a summary.
            if (catAndMax.length == 2) {
                String category = catAndMax[0].trim();
                // Parsing sits outside the try, so a non-integer max throws NumberFormatException
                // out of runTask and stops the remaining entries.
                int max = Integer.parseInt(catAndMax[1].trim());

                String eventMsg = null;
                try {
                    String startTime = DateUtils.formatTimeRFC3339(new Timestamp(System
                            .currentTimeMillis()));

                    int numDeleted = getChangeEventService().scrubExcessiveEntries(category, max);

                    String endTime = DateUtils.formatTimeRFC3339(new Timestamp(System
                            .currentTimeMillis()));

                    eventMsg = NLS.bind(Messages
                            .getServerString("ChangeEventScrubTask.ExcessiveScrubbingComplete"), //$NON-NLS-1$
                            startTime, new Object[] { endTime, Integer.valueOf(numDeleted), category });
                } catch (final Throwable t) {
                    eventMsg = NLS.bind(Messages
                            .getServerString("ChangeEventScrubTask.ErrorScrubbingExcessive"), t //$NON-NLS-1$
                            .getMessage(), new Object[0]);
                    logger.error(eventMsg, t);
                }
                // One summary is saved per well-formed pair, whether its scrub succeeded or
                // failed.
                createChangeEvent(
                        Messages.getServerString("ChangeEventScrubTask.ExcessiveEventsDeleted"), eventMsg); //$NON-NLS-1$
            }
        }
    }

    public String getTaskId() {
        return TASK_ID;
    }

    private IChangeEventService getChangeEventService() {
        return getService(IChangeEventService.class);
    }

}
