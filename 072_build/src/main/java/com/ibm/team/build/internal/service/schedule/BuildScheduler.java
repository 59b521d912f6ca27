package com.ibm.team.build.internal.service.schedule;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildSchedule;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.helper.BuildScheduleHelper;
import com.ibm.team.build.internal.common.model.dto.IIncomingChangesResponse;
import com.ibm.team.build.internal.common.model.impl.BuildScheduleEntryImpl;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.ITimeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * Determines which build definitions are due according to their schedules and requests builds for them.
 */
public class BuildScheduler {

    private static String CURRENT_TIME_KEY = "currentTime";//$NON-NLS-1$

    private static String LAST_PROCESSING_TIME_KEY = "lastProcessingTime";//$NON-NLS-1$

    /**
     * Contains long values for the current time and the last processing time.
     */
    private IDistributedOperationService.IDistributedMap<String, Long> fTimes;

    /**
     * The current time at the beginning of the last scheduling cycle as obtained from the ITimeService.
     */
    private long fCurrentTime;

    /**
     * The last processing time at the beginning of the last scheduling cycle.
     */
    private long fLastProcessingTime;

    /**
     * For continuous builds, this contains the time at which each continuous build was last scheduled.
     * This is a map where the key is derived by calling UUID.getUuidValue() on the UUID of the corresponding build definition.
     */
    private IDistributedOperationService.IDistributedMap<String, Long> fLastContinuousBuildTimes;

    private final AbstractService fOriginatingService;

    public BuildScheduler(AbstractService originatingService) {
        fOriginatingService = originatingService;

        try {
            IDistributedOperationService distOpService = ((IDistributedOperationService) fOriginatingService.getService(IDistributedOperationService.class));
            String prefix = BuildScheduler.class.getName();
            fTimes = distOpService.getStringKeyedMap(prefix + ".times", new LongValueSerializer()); //$NON-NLS-1$
            fLastContinuousBuildTimes = distOpService.getStringKeyedMap(prefix + ".lastContinuousBuildTimes", new LongValueSerializer()); //$NON-NLS-1$
        } catch (TeamRepositoryException te) {
            throw new RuntimeException(te);
        }
    }

    public void destroy() {
        if (fTimes != null) {
            fTimes.destroy();
            fTimes = null;
        }
        if (fLastContinuousBuildTimes != null) {
            fLastContinuousBuildTimes.destroy();
            fLastContinuousBuildTimes = null;
        }
    }


    /**
     * Retrieves build definition data from the request service and computes the set of build definitions that
     * need to be scheduled. Then it submits build requests for the appropriate build definitions.
     * @return the build requests that were submitted, if any.
     */
    public IBuildRequest[] scheduleBuilds() {
        final Log log = getLog();

        List<IBuildRequest> scheduledRequests = new LinkedList<IBuildRequest>();
        try {
            initState();

            Map<IBuildDefinition, IBuildScheduleEntry> buildDefinitionMap = processSchedules();

            for (IBuildDefinition currentDefinition : buildDefinitionMap.keySet()) {
                try {
                    if (currentDefinition != null && shouldScheduleBuild(currentDefinition)) {
                        IBuildRequest buildRequest = requestBuild(currentDefinition, buildDefinitionMap.get(currentDefinition));
                        if (buildRequest != null)
                            scheduledRequests.add(buildRequest);
                        else
                            log.error(NLS.bind(Messages.getServerString("BuildScheduler.0"), currentDefinition.getId())); //$NON-NLS-1$
                    }
                } catch (TeamRepositoryException te) {
                    log.error(NLS.bind(Messages.getServerString("BuildScheduler.1"), currentDefinition.getId()), te); //$NON-NLS-1$
                }
            }
        } catch (TeamRepositoryException te) {
            log.error(Messages.getServerString("BuildScheduler.2"), te); //$NON-NLS-1$
        } finally {
            try {
                if (fTimes != null)
                    fTimes.put(LAST_PROCESSING_TIME_KEY, fCurrentTime);
                fLastProcessingTime = fCurrentTime;
            } catch (TeamRepositoryException te) {
                log.error(Messages.getServerString("BuildScheduler.2"), te); //$NON-NLS-1$
            }
        }

        return scheduledRequests.toArray(new IBuildRequest[scheduledRequests.size()]);
    }

    /**
     * Called to decide if a build should run or not.
     * @param buildDefinition the definition of the build that potentially needs to run.
     * @return true if the build should be scheduled, or false if the build shouldn't be scheduled.
     */
    private boolean shouldScheduleBuild(IBuildDefinition buildDefinition) {
        Log log = getLog();
        try {
            // Check if this build only occurs if there are changes in the related SCM workspace.
            IBuildProperty checkIncomingProp = buildDefinition.getProperty("team.scm.preBuildScmCheck"); //$NON-NLS-1$
            if (checkIncomingProp == null || !checkIncomingProp.getValue().equals("true")) { //$NON-NLS-1$
                return true;
            }
            
            // Check if "build only if changes" is turned off.
            IBuildProperty buildIfChangesProp = buildDefinition.getProperty("team.scm.buildOnlyIfChanges"); //$NON-NLS-1$
            if (buildIfChangesProp == null || !buildIfChangesProp.getValue().equals("true")) { //$NON-NLS-1$
                return true;
            }

            // Check if there is an active workspace defined in the definition
            IBuildProperty workspaceUuidProp = buildDefinition.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
            if (workspaceUuidProp == null || workspaceUuidProp.getValue().length() <= 0) {
                return true;
            }
            
            // Get the server build service to check if the active workspace has incoming changes
            ITeamBuildScmService scmService = (ITeamBuildScmService) fOriginatingService.getService(ITeamBuildScmService.class);
            if (scmService == null) {
                return true;
            }
            IIncomingChangesResponse response = scmService.incomingChanges(buildDefinition, null);
            
            if (response.changes()) {
                // Incoming changes detected, build.
                log.debug("  Yes - workspace has some incoming changes."); //$NON-NLS-1$
            } else if (response.remoteFlowTargetSkipped()) {
                log.debug("  Yes - workspace has no local incoming changes, but has remote flow targets that cannot be checked from server."); //$NON-NLS-1$
            } else {
                // No incoming changes, do not build.
                log.debug("  No - workspace has no incoming changes."); //$NON-NLS-1$
                return false;
            }
        } catch (Exception e) {
            if (log != null) {
                log.error("Error checking for incoming changes", e); //$NON-NLS-1$
            }
            // Default is to build if we can't check for incoming changes, including active workspace is not accessible 
            return true;
        }
        return true;
    }

    /**
     * Initializes state based upon the current and last processing times.
     * The state includes values such as current time and last processing time.
     * @throws TeamRepositoryException if there was a problem.
     */
    private void initState() throws TeamRepositoryException {
        fCurrentTime = ((ITimeService) fOriginatingService.getService(ITimeService.class)).getCurrentTimeMillis();
        fTimes.put(CURRENT_TIME_KEY, fCurrentTime);

        Long lastProcessingTime = fTimes.get(LAST_PROCESSING_TIME_KEY);
        fLastProcessingTime = lastProcessingTime == null ? 0 : lastProcessingTime.longValue();
    }

    /**
     * @return the logger.
     */
    protected Log getLog() {
        return fOriginatingService.getLog();
    }

    /**
     * Processes all the schedule entries for all build definitions to figure out which builds should be scheduled.
     * @return a map of build definition to schedule entries indicating which builds need to run.
     * @throws TeamRepositoryException if there was a problem.
     */
    protected Map<IBuildDefinition, IBuildScheduleEntry> processSchedules() throws TeamRepositoryException {
        Map<IBuildDefinition, IBuildScheduleEntry> buildsToSchedule = new HashMap<IBuildDefinition, IBuildScheduleEntry>();

        // Get the active build definitions from the request service.
        IBuildDefinition[] buildDefinitions = getRequestService().getActiveBuildDefinitions(IBuildDefinition.PROPERTIES_COMPLETE);

        final TimeZone defaultTimeZone = TimeZone.getDefault();

        for (IBuildDefinition buildDefinition : buildDefinitions) {
            IBuildSchedule schedule = buildDefinition.getBuildSchedule();

            if (schedule.isScheduleEnabled()) {
                for (IBuildScheduleEntry entry : schedule
                        .getBuildScheduleEntries()) {
                    if (processScheduleEntry(buildDefinition, entry, defaultTimeZone)) {
                        buildsToSchedule.put(buildDefinition, entry);
                        break;
                    }
                }
            }
        }
        return buildsToSchedule;
    }

    /**
     * Determine whether the specified schedule entry should cause the specified build definition to be scheduled.
     * @param buildDefinition the build definition with the specified schedule entry.
     * @param entry the schedule entry.
     * @param defaultTimeZone the default time zone that the server is running in.
     * @return true if the build definition should be scheduled based on the input, or false otherwise.
     * @throws TeamRepositoryException if there was a problem.
     */
    private boolean processScheduleEntry(IBuildDefinition buildDefinition, IBuildScheduleEntry entry, TimeZone defaultTimeZone) throws TeamRepositoryException {
    	final TimeZone timeZone = BuildScheduleHelper.getTimeZone(entry, defaultTimeZone);
    	final IBuildScheduleEntry tzRelativeEntry = toTimeZoneRelativeEntry(entry, timeZone);
    	
        Calendar calendar = getCalendar(tzRelativeEntry, timeZone);
        if (shouldBuildToday(tzRelativeEntry, calendar)) {
            long lastBuildTime = getLastContinuousBuildTime(buildDefinition);
            if (isContinuousBuildDue(buildDefinition, tzRelativeEntry, lastBuildTime)) {
                setLastContinuousBuildTime(buildDefinition, lastBuildTime, System.currentTimeMillis());
                return true;
            } else if (isTimeBasedBuildDue(tzRelativeEntry, calendar)) {
                return true;
            }
        }
        return false;
    }

    private IBuildScheduleEntry toTimeZoneRelativeEntry(IBuildScheduleEntry repoEntry, TimeZone timeZone) {
        return ((BuildScheduleEntryImpl) repoEntry).convertTimeZone(BuildScheduleHelper.TZ_GMT, timeZone);
    }

    /**
     * Continuous builds start only if the last build for the specified definition was scheduled at least <code>buildInterval</code> minutes ago.
     */
    private boolean isContinuousBuildDue(IBuildDefinition buildDefinition, IBuildScheduleEntry entry, long lastBuildTime) {
        if (entry.getBuildInterval() > 0 && getCurrentTime() - lastBuildTime >= getBuildInterval(entry)) {
            return true;
        }
        return false;
    }

    /**
     * Time-based builds occur at a time specified by the hour and minute when the corresponding build definition is configured.
     */
    private boolean isTimeBasedBuildDue(IBuildScheduleEntry entry, Calendar calendar) {
        if (entry.getBuildInterval() > 0) {
            return false;
        }

        if (getLastProcessingTime() == 0) {
            // No earlier processing cycle to compare against.
            return false;
        }

        long scheduledTime = calendar.getTimeInMillis();
        // If the build time is after the time of the last processing cycle
        // and if the build time is before or equal to the current cycle's time,
        // then the build request is due to run.
        return getLastProcessingTime() < scheduledTime && scheduledTime <= getCurrentTime();
    }

    private long getBuildInterval(IBuildScheduleEntry entry) {
        return (entry.getBuildInterval() * 60 * 1000);
    }

    /**
     * Returns true if the specified schedule entry builds on the calendar's day of the week.
     */
    private boolean shouldBuildToday(IBuildScheduleEntry entry, Calendar calendar) {
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        switch (today) {
        case Calendar.FRIDAY: return entry.isBuildOnFriday();
        case Calendar.MONDAY: return entry.isBuildOnMonday();
        case Calendar.SATURDAY: return entry.isBuildOnSaturday();
        case Calendar.SUNDAY: return entry.isBuildOnSunday();
        case Calendar.THURSDAY: return entry.isBuildOnThursday();
        case Calendar.TUESDAY: return entry.isBuildOnTuesday();
        case Calendar.WEDNESDAY: return entry.isBuildOnWednesday();
        default: return false;
        }
    }

    private Calendar getCalendar(IBuildScheduleEntry entry, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(getCurrentTime());
        if (entry.getBuildInterval() <= 0) {
            calendar.set(Calendar.HOUR_OF_DAY, entry.getBuildHour());
            calendar.set(Calendar.MINUTE, entry.getBuildMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    /** 
     * Request the specified build definition to be built, with the extra build properties contributed
     * by the build schedule.  
     * @param buildDefinition  The build definition to be built
     * @param buildScheduleEntry  The build schedule to be run 
     * @return the build request 
     */
    protected IBuildRequest requestBuild(final IBuildDefinition buildDefinition, final IBuildScheduleEntry buildScheduleEntry)
            throws IllegalArgumentException, TeamRepositoryException {

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();

        params.setBuildDefinition(buildDefinition);
        params.getNewOrModifiedBuildProperties().addAll(createExtraBuildProperties(buildScheduleEntry));
        params.setAllowDuplicateRequests(false);

        // Ask the TeamBuildRequestService to schedule the build without calling process().
        IInternalTeamBuildRequestService internalTeamBuildRequestService = (IInternalTeamBuildRequestService) fOriginatingService
                .getService(IInternalTeamBuildRequestService.class);

        return internalTeamBuildRequestService.requestBuildWithoutProcess(params);
    }

    protected List<IBuildProperty> createExtraBuildProperties() {
        List<IBuildProperty> properties = new ArrayList<IBuildProperty>();
        IBuildProperty property = BuildItemFactory.createBuildProperty();
        property.setName("scheduledBuild"); //$NON-NLS-1$
        property.setValue("true");
        properties.add(property);
        return properties;
    }   
    
    /**
     * Return a list of the extra build properties, including those of the specified schedule entry.
     */
    protected List<IBuildProperty> createExtraBuildProperties(final IBuildScheduleEntry buildScheduleEntry) {
        List<IBuildProperty> properties = new ArrayList<IBuildProperty>();
        
        List<IBuildProperty> basicProperties = createExtraBuildProperties();        
        List<IBuildProperty> schedulePropertyList = buildScheduleEntry.getBuildScheduleProperties();
        
        properties.addAll(basicProperties);
        properties.addAll(schedulePropertyList);
        
        return properties;
    }
    
    protected ITeamBuildRequestService getRequestService() {
        return (ITeamBuildRequestService) fOriginatingService.getService(ITeamBuildRequestService.class);
    }

    /**
     * @return the current time
     */
    protected long getCurrentTime() {
        return fCurrentTime;
    }

    /**
     * @return the time of the last processing cycle.
     */
    protected long getLastProcessingTime() {
        return fLastProcessingTime;
    }

    /**
     * Get the most recent time that a continuous build for the specified build definition was scheduled.
     */
    protected long getLastContinuousBuildTime(IBuildDefinition buildDefinition) throws TeamRepositoryException {
        Long lastBuildTime = fLastContinuousBuildTimes.get(buildDefinition.getItemId().getUuidValue());
        return lastBuildTime == null ? 0 : lastBuildTime;
    }

    protected void setLastContinuousBuildTime(IBuildDefinition buildDefinition, long oldValue, long newValue) throws TeamRepositoryException {
        fLastContinuousBuildTimes.replace(buildDefinition.getItemId().getUuidValue(), oldValue == 0 ? null : oldValue, newValue);
    }
}
