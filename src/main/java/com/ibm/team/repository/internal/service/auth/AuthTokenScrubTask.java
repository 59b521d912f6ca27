/*
 * A scheduled task that deletes expired auth tokens and application credentials in three
 * query-and-delete passes. The passes cover tokens whose expiration is at or before now,
 * credentials whose expiration is at or before now, and credentials last modified before a cutoff
 * taken from the configured age. Each pass goes through scrubDb, which runs a query limited to 50
 * results, deletes every item returned, and queries again until a result comes back empty. A
 * change event records the outcome of each pass. A caught TeamRepositoryException is rethrown
 * after the event is saved, so a failure in one pass skips every later pass.
 */
package com.ibm.team.repository.internal.service.auth;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.internal.auth.model.query.BaseAppCredsQueryModel;
import com.ibm.team.repository.internal.auth.model.query.BaseJAuthTokenQueryModel;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Remove expired authTokens and appCreds.
 */
@AwareOfApplicationMigrationMode
public class AuthTokenScrubTask extends AbstractAutoScheduledTask implements IAsynchronousTask {

    protected void runTask() throws TeamRepositoryException {
        // Tokens are scrubbed first; if that throws, credential scrubbing does not run in this
        // cycle.
        scrubAuthToken();
        scrubAppCreds();
    }

    // remove all access tokens that have expired.
    private void scrubAuthToken() throws TeamRepositoryException {
        debug("Deleting persisted auth tokens via token scrubbing task");

        // construct a query to find all tokens where expiration <= now
        final BaseJAuthTokenQueryModel.JAuthTokenQueryModel alias = BaseJAuthTokenQueryModel.JAuthTokenQueryModel.ROOT;

        final IItemQuery query = IItemQuery.FACTORY.newInstance(alias);

        // The time is taken once before the scrub, so tokens that expire while it runs are left
        // for the next run.
        final Timestamp currentTime = new Timestamp(System.currentTimeMillis());

        // params
        query.filter(alias.queriableExpiration()._ltOrEq(query.newDateTimeArg())).setResultLimit(50);
        // Supplies the value for the single date-time placeholder that newDateTimeArg created in
        // the filter.
        final Object[] scrubTimeParam = new Object[] { currentTime };
        scrubDb(query, scrubTimeParam, "AuthTokenScrubTask.ExpiredEventsDeleted", //$NLS-1$
            "AuthTokenScrubTask.ScrubbingComplete", "AuthTokenScrubTask.ErrorRunningScrubber");//$NLS-1$ //$NLS-2$
    }

    // remove all application creds that have expired.
    private void scrubAppCreds() throws TeamRepositoryException {
        debug("Deleting persisted application credentials via token scrubbing task");
        // construct a query to find all application credentials where now > expiration
        final BaseAppCredsQueryModel.AppCredsQueryModel alias = BaseAppCredsQueryModel.AppCredsQueryModel.ROOT;
        // Not final, because the second credential pass builds a new query into this variable.
        IItemQuery query = IItemQuery.FACTORY.newInstance(alias);
        query.filter(alias.queriableExpiration()._ltOrEq(query.newDateTimeArg())).setResultLimit(50);

        // params
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        Object[] scrubTimeParam = new Object[] { currentTime };
        scrubDb(query, scrubTimeParam, "AppCredsScrubTask.UnauthorizedAppCredsDeleted", //$NLS-1$
            "AppCredsScrubTask.UnauthorizedAppCredsScrubbingComplete", "AppCredsScrubTask.ErrorRunningScrubber");//$NLS-1$ //$NLS-2$

        // construct a query to find all application credentials where modified is older than the default expiration
        // age (expiry age, not expiry time).
        query = IItemQuery.FACTORY.newInstance(alias);
        // This filter uses the modified time, not the expiration, so it removes credentials by
        // age.
        query.filter(alias.modified()._ltOrEq(query.newDateTimeArg())).setResultLimit(50);
        // Example: if the configured age is 86,400,000, the cutoff is one day before now, and
        // credentials modified at or before it are deleted.
        Timestamp expiryTime = new Timestamp(System.currentTimeMillis() - getDefaultAppCredsExpiration());
        scrubTimeParam = new Object [] { expiryTime };
            
        // Shares its error message key with the first credential pass.
        scrubDb(query, scrubTimeParam, "AppCredsScrubTask.ExpiredAppCredsDeleted", //$NLS-1$
            "AppCredsScrubTask.ExpiredAppCredsScrubbingComplete", "AppCredsScrubTask.ErrorRunningScrubber");//$NLS-1$ //$NLS-2$
    }

    /**
     * The outer loop ends only because each deleted item no longer matches the filter, so every
     * re-query returns the next batch of up to 50. totalDeleted counts only deletes that
     * completed.
     */
    private void scrubDb(final IItemQuery query, final Object[] scrubTimeParam, final String eventTitleCat, final String eventMsgCat, final String errMsgCat)
        throws TeamRepositoryException {
        debug("Start database scrub");
        final IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        int totalDeleted = 0;
        String eventMsg = null;
        String startTime = null;
        String endTime = null;
        TeamRepositoryException exception = null;

        // Times are formatted as RFC 3339 text for the event message.
        startTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));
        debug("Start time for application credentials deletion: %s.", startTime);
        try {
            while (true) {
                IItemQueryResult aResult = queryService.queryItems(query, scrubTimeParam);
                try {
                    boolean hasMore = aResult.hasNext();
                    // An empty first result means nothing is left; the finally block still closes
                    // the result.
                    if (!hasMore) {
                        break;
                    }
                    while (hasMore) {
                        itemService.deleteItem(aResult.nextHandle());
                        totalDeleted++;
                        hasMore = aResult.hasNext();
                    }
                }
                finally {
                    // Closing in finally releases the result even when deleteItem throws partway
                    // through a batch.
                    aResult.close();
                }
            }
            endTime = DateUtils.formatTimeRFC3339(new Timestamp(System.currentTimeMillis()));

            // The caller's key selects a localized template, which is filled with the start time,
            // end time and deleted count.
            eventMsg = NLS.bind(Messages.getServerString(eventMsgCat), startTime, new Object[] { endTime, totalDeleted });
            debug("End time for application credentials deletion: %s. Deleted %d credentials", endTime, totalDeleted);
        }
        catch (TeamRepositoryException e) {
            // Only TeamRepositoryException is caught. Other exceptions skip the change event and
            // propagate at once.
            debug("Exception thrown while scrubbing application credentials. Message: %s", e.getMessage());
            eventMsg = NLS.bind(Messages.getServerString(errMsgCat), e.getMessage(), new Object[] {});
            exception = e;
        }
        // record that the change happened.
        final IChangeEvent ce = IChangeEvent.FACTORY.newInstance(null);
        // The event is saved after success and after failure alike. If saving throws, that
        // exception propagates in place of any caught one.
        ce.setCategory(AuthTokenScrubTask.class.getSimpleName());
        ce.setDescription(eventMsg);
        ce.setOwnerNamespace(AuthTokenScrubTask.class.getName());
        ce.setTitle(Messages.getServerString(eventTitleCat));
        ce.setItem(null);
        // Recorded in the public context with no item attached.
        ce.setContextId(IContext.PUBLIC);
        ce.setAuthor(getAuthenticatedContributor());
        getChangeEventService().save(ce);

        // if an exception is caught, throw it so that the infrastructure knows the task failed.
        if (exception != null) {
            // Rethrown only after the event is saved, so a failed pass still leaves a record.
            throw exception;
        }
    }

    @Override
    public String getTaskId() {
        // The fixed identifier under which the scheduling infrastructure knows this task.
        return TASK_ID;
    }

    // properties.

    private IChangeEventService getChangeEventService() {
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    // support methods

    // Retrieve the default AppCred expiration age from the auth configuration properties service.
    private long getDefaultAppCredsExpiration() {
        // The configuration service is looked up on every call, so the current setting is used in
        // each run.
        final IAuthConfigurationProperties service = (IAuthConfigurationProperties) getService(IAuthConfigurationProperties.class);
        return service.getDefaultAppCredsExpirationAge();
    }

    // Log messages

    protected void debug(final String message, final Object... args) {
        // A null message is ignored, and formatting happens only when the level is enabled.
        if (message == null) {
            return;
        }

        if (getLogger().isDebugEnabled()) {
            getLogger().debug(String.format(message, args));
        }
    }

    protected void info(final String message, final Object... args) {
        // Same guard as debug, at info level.
        if (message == null) {
            return;
        }

        if (getLogger().isInfoEnabled()) {
            getLogger().info(String.format(message, args));
        }
    }

    protected void warn(final String message, final Object... args) {
        // Same guard as debug, at warn level.
        if (message == null) {
            return;
        }

        if (getLogger().isWarnEnabled()) {
            getLogger().warn(String.format(message, args));
        }
    }

    private Log getLogger() {
        return _logger;
    }

    private static final Log _logger = LogFactory.getLog(AuthTokenScrubTask.class);

    private static final String TASK_ID = "AuthTokenScrubber";//$NON-NLS-1$

}
