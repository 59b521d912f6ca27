package com.ibm.rational.hudson.team.internal.service;

import com.ibm.rational.connector.hudson.internal.common.HudsonConfigurationData;
import com.ibm.rational.connector.hudson.internal.common.HudsonEngineConfigurationData;
import com.ibm.rational.connector.hudson.internal.common.IHudsonConstants;
import com.ibm.rational.connector.hudson.internal.common.IHudsonService;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HudsonSyncLoopRunnable implements IHudsonConstants, IHudsonServiceConstants {

    /**
     * Every debug message is prefixed with this class name.
     */
    private static final String _class = HudsonSyncLoopRunnable.class.getName();

    //We use the sync loop scheduled task as the owner
    final private HudsonSyncLoopScheduledTask fTask;
    final private IRepositoryItemService fItemService;
    final private IInternalTeamBuildRequestService fRequestService;
    final private ITeamBuildService fBuildService;
    final private IInternalTeamBuildService fInternalBuildService;
    final private IServerQueryService fServerQueryService;
    final private IHudsonService fHudsonService;

    public HudsonSyncLoopRunnable(HudsonSyncLoopScheduledTask owner)
    {
        fTask = owner;
        // All services are looked up once from the owning task and reused on every run.
        fItemService = (IRepositoryItemService)fTask.getService(IRepositoryItemService.class);
        fRequestService = (IInternalTeamBuildRequestService)fTask.getService(IInternalTeamBuildRequestService.class);
        fServerQueryService = (IServerQueryService)fTask.getService(IServerQueryService.class);
        fBuildService = (ITeamBuildService)fTask.getService(ITeamBuildService.class);
        fInternalBuildService = (IInternalTeamBuildService)fTask.getService(IInternalTeamBuildService.class);
        fHudsonService = (IHudsonService)fTask.getService(IHudsonService.class);
    }

    /**
     * Returns true if any build on any engine was processed. Per-engine failures are caught in
     * processBuildsForEngine(), so one engine can't stop the others. A failure while querying the
     * engines is logged, and the flag gathered so far is returned.
     */
    public boolean run() {

        boolean anyProcessed = false;

        final long startTime = System.currentTimeMillis();

        try {

            // get the handles of the Hudson engines from the query
            List<IBuildEngineHandle> buildEngineHandles = getHudsonBuildEngineHandles();
            // This 1-based counter is used only in the debug message.
            int i = 1;
            for (IBuildEngineHandle engineHandle : buildEngineHandles) {
                if (getLog().isDebugEnabled()) debug(NLS.bind("Processing {0} of {1} : Build engine {2}", Integer.valueOf(i), new Object[] {Integer.valueOf(buildEngineHandles.size()), engineHandle.getItemId()}));// $NON-NLS-1$
                i++;
                if (processBuildsForEngine(engineHandle))
                    anyProcessed = true;
            }
            return anyProcessed;

        } catch (Exception e) {

            getLog().error("HudsonSyncLoopRunnable.run()", e);// $NON-NLS-1$
            return anyProcessed;

        } finally {

            if (getLog().isDebugEnabled()) debug(NLS.bind("run exit; time taken {0} ms",Long.valueOf(System.currentTimeMillis() - startTime))); //$NON-NLS-1$
        }
    }

    /**
     * The ItemNotFoundException and general catches both return the flag gathered so far, so
     * exceptions never reach run() despite the throws clause. A missing engine is skipped silently
     * and retried on a later run.
     */
    private boolean processBuildsForEngine(IBuildEngineHandle engineHandle) throws Exception {

        boolean updatesProcessed = false;
        try {

            // fetch hudson build engine
            IBuildEngine buildEngine = fetch(engineHandle);
            // The engine returned here, with its password, is the one used for all later Hudson
            // connections.
            buildEngine = HudsonService.fetchPassword(buildEngine, fItemService, fInternalBuildService);

            // verify that the engine is responsive
            if (!isEngineResponsive(buildEngine)) return false;

            // get running builds for this engine from the query
            List<IBuildResult> runningBuilds = getRunningBuilds(buildEngine);
            int i = 1;
            for (IBuildResult result : runningBuilds) {

                if (getLog().isDebugEnabled()) debug(NLS.bind("Processing running build {0} of {1} : Build result {2} for build engine {3}", Integer.valueOf(i), new Object[] {Integer.valueOf(runningBuilds.size()), result.getItemId(), buildEngine.getId()}));// $NON-NLS-1$
                i++;
                if (processBuildForEngine(result, buildEngine)) updatesProcessed = true;
            }

            return updatesProcessed;

        } catch (ItemNotFoundException e) {

            // build engine has gone away ... oh well
            // let's not disturb the caller ... carry on
            // allow fall-through to attempt to do this again later

        } catch (Exception e) {

            getLog().error("HudsonSyncLoopRunnable.processBuildsForEngine() Build engine " + engineHandle.getItemId(), e);// $NON-NLS-1$
        }

        return updatesProcessed;

    }

    /**
     * Returns false only when a probe was actually made and failed. If request processing or
     * threshold monitoring is off, the engine counts as responsive without being contacted.
     */
    private boolean isEngineResponsive(IBuildEngine buildEngine) throws TeamRepositoryException {

        // if threshold monitoring is enabled then find how long since last contact with the engine was achieved
        if (buildEngine.isRequestProcessingEnabled() && buildEngine.isThresholdMonitoringEnabled()) {

            long timeSinceLastContact = fBuildService.getTimeSinceLastContact(buildEngine);
            // The threshold is stored in minutes and converted to milliseconds. For example, 10
            // minutes becomes 600000 ms.
            long monitoringThreshold = buildEngine.getMonitoringThreshold()*60*1000;  // threshold in minutes

            // A value of -1 means no contact has been recorded. Otherwise a probe is made once
            // more than half the threshold has passed. For example, a 10-minute threshold gives a
            // probe after 300000 ms.
            if (timeSinceLastContact == -1 || timeSinceLastContact > (monitoringThreshold/2)) {
                // we need to prod hudson to find out whether it's there

                if (getLog().isDebugEnabled()) debug(NLS.bind("Testing build engine {0} ({1}) for responsiveness, time since last contact is {2}", // $NON-NLS-1$
                        buildEngine.getId(), new Object[] {buildEngine.getItemId().toString(), Long.valueOf(timeSinceLastContact)}));

                if (!testEngineConnection(buildEngine)) {

                    // engine has failed the test - not responsive, not there or Hudson not working
                    if (getLog().isDebugEnabled()) debug(NLS.bind("Build engine {0} ({1}) is not responsive",buildEngine.getId(), new Object[] {buildEngine.getItemId().toString()})); // $NON-NLS-1$
                    return false;
                }

                // update the last contact time but without triggering build request processing
                fRequestService.setLastContactTimeWithoutProcess(buildEngine, new Timestamp(System.currentTimeMillis()));
            }
        }

        // This also covers an engine that passed the probe; its last contact time has just been
        // refreshed.
        return true;
    }
                
    /**
     * Update build result for build request from build engine
     */
    private boolean processBuildForEngine(IBuildResult result, IBuildEngine buildEngine) throws Exception {

        try {

            // get the Hudson build info for the build we are looking for
            String[] hudsonBuildInfo = getHudsonBuildInfo(result);
            // Null means there is no Hudson contribution, or the contribution lacks a job name or
            // build number. Such results are skipped.
            if (hudsonBuildInfo == null) {

                if (getLog().isDebugEnabled()) debug(NLS.bind("Build result {0} was not initiated from within RTC", result.getItemId())); //$NON-NLS-1$
                return false;
            }

            String jobName = hudsonBuildInfo[0];
            String buildNumber = hudsonBuildInfo[1];

            // An empty build number means the request was passed to Hudson but its build number is
            // not known yet.
            if (buildNumber == null || buildNumber.length() == 0) {

                // we haven't found the build number yet
                // need to figure it out by looking on hudson

                IBuildDefinition buildDef = (IBuildDefinition)fItemService.fetchItem(result.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);

                // get the queue XML (if any) so that we can refer to it when matching the build parameters
                String queueXml = null;

                IBuildResultContribution[] existingContributions = fInternalBuildService.getBuildResultContributions(result, new String[]{"com.ibm.rational.connector.hudson"}); //$NON-NLS-1$
                if (existingContributions.length > 0) { // should be 1
                    IBuildResultContribution contribution = existingContributions[0];
                    queueXml = contribution.getExtendedContributionProperty("queueXML"); //$NON-NLS-1$
                }

                if (queueXml != null) {

                    if (getLog().isInfoEnabled()) debug(NLS.bind("Looking for build number of Job {0} : Build {1} Build result {2} using queueXML '{3}'",jobName,new Object[]{buildDef.getId(), result.getItemId(), queueXml}));// $NON-NLS-1$

                    // The helper returns null when the build can't be found, which terminates the
                    // result as an error. It returns "queued" while Hudson still holds the request
                    // in its queue, or otherwise the build number.
                    buildNumber = getHusdonBuildHelper().getBuildNumberFromQueue(buildEngine, jobName, queueXml, result, getLog());
                    if (buildNumber == null) return buildNotFound(result, buildNumber, buildDef.getId(), buildEngine, jobName);

                    // While queued, only the label changes and true is returned. The build number
                    // stays empty, so the next run searches again.
                    if (buildNumber.equalsIgnoreCase("queued")) {// $NON-NLS-1$
                        result = setBuildLabelAsQueued(result);
                        return true;
                    }

                    // update build result to contain the job name, build number etc and add the Hudson build link

                    if (getLog().isDebugEnabled()) debug(NLS.bind("Found build {0} of Job {1} : Build {2} Build result {3}",buildNumber,new Object[]{jobName,buildDef.getId(), result.getItemId()}));// $NON-NLS-1$

                    // The result is replaced with the saved working copy, so the later steps see
                    // the new label.
                    result = updateBuildResult(result, buildEngine, jobName, buildNumber);

                } else {

                    // attempt to search for the build number based on the build parameters

                    if (getLog().isDebugEnabled()) debug(NLS.bind("Looking for build number of Job {0} : Build {1} Build result {2}", jobName, new Object[] {buildDef.getId(), result.getItemId()}));// $NON-NLS-1$

                    HudsonConfigurationData configurationData = new HudsonConfigurationData(buildDef);

                    // use job name within build definition in case job has been renamed on Hudson
                    jobName = configurationData.getJobName();

                    // ask hudson for the set of parameters for RTC jobs
                    String jobRelPath = "/job/" + jobName + "/api/xml" + "?tree=builds[number,actions[parameters[name,value]]],queueItem[id,params]";// $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                    // A null document terminates the result as an error.
                    Document jobDoc = new HudsonConnection(buildEngine).getXMLNodes(jobRelPath);
                    if (jobDoc == null) return buildNotFound(result, buildNumber, buildDef.getId(), buildEngine, jobName);

                    buildNumber = getHusdonBuildHelper().findRTCBuild(result, jobDoc);

                    // if we couldn't locate it from the build list then it may be on the queue
                    if (buildNumber == null) {

                        if (getLog().isDebugEnabled()) debug(NLS.bind("Checking for queued builds for Job {0} : Build {1} Build result {2}",jobName,new Object[] {buildDef.getId(), result.getItemId()}));// $NON-NLS-1$
                        NodeList queuedNodes = jobDoc.getElementsByTagName("queueItem"); //$NON-NLS-1$
                        // Any queue item on the job counts; it is not matched against this result.
                        // The result then stays labelled queued and is checked again later.
                        if (queuedNodes.getLength() > 0)
                        {
                            result = setBuildLabelAsQueued(result);
                            return true;
                        }

                        // buildNumber is null here, so buildNotFound() sets the plain "not found"
                        // label.
                        return buildNotFound(result, buildNumber, buildDef.getId(), buildEngine, jobName);
                    }

                    // we found it

                    if (getLog().isInfoEnabled()) debug(NLS.bind("Found build {0} of Job {1} : Build {2} Build result {3}", buildNumber, new Object[] {jobName,buildDef.getId(), result.getItemId()}));// $NON-NLS-1$

                    // update build result to contain the job name, build number etc and add the Hudson build link

                    result = updateBuildResult(result, buildEngine, jobName, buildNumber);
                }
            }

            // now that we have the build number check on the build status

            if (getLog().isDebugEnabled()) debug(NLS.bind("Checking state of Job {0}/{1} : Build result {2}", jobName, new Object[] {buildNumber, result.getItemId()}));// $NON-NLS-1$

            // The tree parameter limits the response to the building and result fields.
            String buildRelPath = "/job/" + jobName + "/" + buildNumber + "/api/xml" + "?tree=building,result"; //$NON-NLS-1$//$NON-NLS-2$
            Document buildDoc = new HudsonConnection(buildEngine).getXMLNodes(buildRelPath, true);
            // The empty build id only shows up in the debug message.
            if (buildDoc == null) return buildNotFound(result, buildNumber, "", buildEngine, jobName); //$NON-NLS-1$

            NodeList buildList = buildDoc.getElementsByTagName("building");// $NON-NLS-1$
            Node building = buildList.item(0);
            // A response with no building element returns false without changing the result, so it
            // is retried next run.
            if (building == null) return false;

            boolean isBuilding = Boolean.parseBoolean(building.getTextContent());
            // A build that is still running is not counted as processed.
            if (isBuilding) return false;

            // now, it seems that the build is not building, so if there is a result status then get it and mark the result as complete
            NodeList resultList = buildDoc.getElementsByTagName("result");// $NON-NLS-1$
            Node resultNode = resultList.item(0);

            if (resultNode != null) {

                String resultCode = resultNode.getTextContent();

                if (getLog().isDebugEnabled()) debug(NLS.bind("Completing Job {0}/{1} : Build result {2} status is {3}",jobName,new Object[]{buildNumber, result.getItemId(), resultCode}));// $NON-NLS-1$

                BuildStatus status = getStatusFromResultCode(resultCode);
                String relPath = "/job/" + jobName + "/" + buildNumber + "/consoleText/"; //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
                // The console log is attached before the result is completed or made incomplete.
                // The label comes from the working copy that updateBuildResult() or the queued
                // path returned.
                addLogsToResult(buildEngine, result, relPath, result.getLabel(), status);

                // An aborted build is made incomplete, not complete. The OK status mapped for
                // ABORTED only reaches the console log contribution.
                if (isAborted(resultCode))
                    fRequestService.makeBuildIncompleteWithoutProcess(result, IBuildResult.PROPERTIES_COMPLETE);
                else
                    fRequestService.makeBuildCompleteWithoutProcess(result, false, status, IBuildResult.PROPERTIES_COMPLETE);

            } else {
                // The result is left in progress and will be polled again. The method still
                // returns true below.
                if (getLog().isDebugEnabled()) debug(NLS.bind("No longer building, but no result for Job {0}/{1} : Build result {2}",jobName,new Object[]{buildNumber, result.getItemId()}));// $NON-NLS-1$
            }

            // make a note that processing was done
            return true;

        } catch (ItemNotFoundException e) {

            // build result has gone away ... oh well ...
            // not unusual condition, so just catch here rather
            // than ERROR logging in root catch below
            getLog().info("Item not found in HudsonSyncLoopRunnable.processBuildForEngine()", e);// $NON-NLS-1$
            // A deleted result is expected here, so it is logged at info rather than error.
            return false;

        } catch (TeamBuildStateException e) {

            // build result in unexpected state ... oh well ...
            // not unusual condition, so just catch here rather
            // than ERROR logging in root catch below
            getLog().info("Unexpected build state in HudsonSyncLoopRunnable.processBuildForEngine()", e);// $NON-NLS-1$
            return false;

        } catch (Exception e) {

            // HttpURLConnection reports an HTTP 404 as FileNotFoundException. That case, and a
            // missing local file, return false without logging, so the build is tried again on the
            // next run.
            if (!(e instanceof FileNotFoundException)) {
                // report all exceptions to the caller
                getLog().error("HudsonSyncLoopRunnable.processBuildForEngine()", e);// $NON-NLS-1$
            }
            return false;
        }
    }

    /**
     * This method is protected and not final, so a subclass can supply a different helper.
     */
    protected HudsonBuildHelper getHusdonBuildHelper() {
        return HudsonBuildHelper.getInstance();
    }

    /**
     * Update build result contribution with the job name and build number and add link to Hudson build result
     */
    private IBuildResult updateBuildResult(IBuildResultHandle resultHandle, IBuildEngine buildEngine, String jobName, String buildNumber) throws TeamRepositoryException, URISyntaxException {

        IBuildResult result = (IBuildResult)fItemService.fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE).getWorkingCopy();
        // The label is derived from the build number alone.
        String newLabel = NLS.bind(Messages.getServerString("HudsonSyncLoopRunnable_HUDSON_BUILD_LABEL2"), buildNumber); //$NON-NLS-1$
        result.setLabel(newLabel);
        fRequestService.saveWithoutProcess(result);

        // The contribution and link are added after the label is saved, against the same working
        // copy.
        getHusdonBuildHelper().addHudsonContribution(result, jobName, buildNumber, null, fInternalBuildService);
        getHusdonBuildHelper().addLinkToResult(buildEngine, result, jobName, buildNumber, fInternalBuildService);

        return result;
    }

    private IBuildResult setBuildLabelAsQueued(IBuildResultHandle resultHandle) throws TeamRepositoryException {

        String newLabel = NLS.bind(Messages.getServerString("HudsonSyncLoopRunnable_HUDSON_BUILD_LABEL2"), Messages.getServerString("HudsonSyncLoopRunnable_QUEUED_STATE")); //$NON-NLS-1$ $NON-NLS-2$
        IBuildResult result = (IBuildResult)fItemService.fetchItem(resultHandle, IBuildResult.PROPERTIES_COMPLETE).getWorkingCopy();

        // Saves only when the label differs, so repeated polls of a queued build don't write the
        // same label again.
        if (newLabel.equals(result.getLabel()) == false) {
            result.setLabel(newLabel);
            fRequestService.saveWithoutProcess(result);
        }

        return result;
    }

    /**
     * Always returns true, so the caller counts the result as processed even when it vanished or
     * was in an unexpected state.
     */
    private boolean buildNotFound(IBuildResult result, String buildNumber, String buildId, IBuildEngine buildEngine, String jobName) throws TeamRepositoryException {

        try {

            if (getLog().isDebugEnabled()) debug(NLS.bind("Build of Job {0} not found, Terminating Build {1} Build result {2}", jobName, new Object[] {buildId, result.getItemId()}));// $NON-NLS-1$

            // TODO should we put a comment on the Build Result here?
            // TODO what state should the build be put in?  Need to indicate something is wrong.
            result = (IBuildResult)fItemService.fetchItem(result, IBuildResult.PROPERTIES_COMPLETE);
            // A working copy is needed before the status and label can be changed.
            result = (IBuildResult)result.getWorkingCopy();
            result.setStatus(BuildStatus.ERROR);

            // Chooses the label depending on whether a build number was ever found.
            if (buildNumber == null || buildNumber.length() == 0) {
                result.setLabel(Messages.getServerString("HudsonSyncLoopRunnable_BUILD_NOT_FOUND")); //$NON-NLS-1$
            } else {
                result.setLabel(NLS.bind(Messages.getServerString("HudsonSyncLoopRunnable_STARTED_BUILD_NOT_FOUND"), buildNumber)); //$NON-NLS-1$
            }

            // save without processing
            fRequestService.saveWithoutProcess(result);

            // mark build complete without processing
            fRequestService.makeBuildCompleteWithoutProcess(result, false, BuildStatus.ERROR, null);

        } catch (ItemNotFoundException e) {

            // build result has gone away ... oh well ...
            // let's not disturb the caller ... carry on

        } catch (TeamBuildStateException e) {

            // build result in unexpected state ... oh well ...
            // let's not disturb the caller ... carry on
        }

        return true;
    }

    /**
     * Ask hudson for an RTC health check
     */
    private boolean testEngineConnection(IBuildEngine buildEngine) {

        IBuildProperty[] testResults;

        if (getLog().isDebugEnabled()) debug("Enter testEngineConnection for engine: " + buildEngine.getId()); //$NON-NLS-1$

        long t = System.currentTimeMillis();
        boolean testResult = false;

        try {

            testResults = fHudsonService.internalConnectionTest(buildEngine);
            testResult = HudsonConnection.getConnectionTestResult(testResults);

        } catch (Exception e) {

            // These defaults are kept if reading the engine configuration also fails, so the log
            // message can still be built.
            String engineId = "unknown"; //$NON-NLS-1$
            String url = "unknown"; //$NON-NLS-1$
            try {
                HudsonEngineConfigurationData engineConfigData = new HudsonEngineConfigurationData(buildEngine);
                engineId = engineConfigData.getEngineId();
                url = engineConfigData.getRawURL();
            } catch (Exception e2) {
                // ignore any further exceptions from this recovery code
            }

            String message = NLS.bind("Error in HudsonSyncLoopRunnable testEngineConnection() trying to contact Hudson/Jenkins server at url {0} for build engine with id: {1}", url, engineId);

            if (e instanceof IOException) {
                // communication failures are only logged at debug level
                if (getLog().isDebugEnabled()) debug(message, e);
            } else {
                getLog().error(message, e);
            }

        } finally {

            if (getLog().isDebugEnabled()) debug(NLS.bind("Exit testEngineConnection for {0} : {1}, took {2} ms",buildEngine.getId(), new Object[]{Boolean.valueOf(testResult), Long.valueOf(System.currentTimeMillis()-t)}));//$NON-NLS-1$
        }

        return testResult;
    }


    private IBuildEngine fetch(IBuildEngineHandle engineHandle) throws TeamRepositoryException {
        return (IBuildEngine)fItemService.fetchItem(engineHandle, IBuildEngine.PROPERTIES_COMPLETE);
    }


    /**
     * Map the hudson result status into the RTC build status
     */
    private BuildStatus getStatusFromResultCode(String resultCode) {

        // ABORTED maps to OK here; isAborted() decides separately how the result is closed. Any
        // code other than these three, such as FAILURE, maps to ERROR.
        if (resultCode.equals("SUCCESS") || resultCode.equals("ABORTED"))//$NON-NLS-1$ $NON-NLS-2$
            return BuildStatus.OK;
        else if (resultCode.equals("UNSTABLE"))//$NON-NLS-1$
            return BuildStatus.WARNING;
        else
            return BuildStatus.ERROR;
    }

    private boolean isAborted(String resultCode) {
        return resultCode.equals("ABORTED");//$NON-NLS-1$
    }

    /**
     * Get the build info from the build result contribution
     */
    private String[] getHudsonBuildInfo(IBuildResultHandle resultHandle) throws TeamRepositoryException {

        IBuildResultContribution[] contributions = fInternalBuildService.getBuildResultContributions(resultHandle, new String[] { "com.ibm.rational.connector.hudson" }); //$NON-NLS-1$

        // get the last of the contributions (presumably that is the most recently added)
        if (contributions.length > 0) {
            // When there are several contributions, the last one is used.
            IBuildResultContribution contribution = (IBuildResultContribution)contributions[contributions.length-1];
            String jobName = contribution.getExtendedContributionProperty("jobName"); //$NON-NLS-1$
            String buildNumber = contribution.getExtendedContributionProperty("buildNumber"); //$NON-NLS-1$
            // Both values must be non-null. An empty build number still returns an array, which
            // the caller treats as not yet known.
            if (jobName != null && buildNumber != null)
                return new String[] { jobName,buildNumber };
        }

        return null;
    }

    /**
     *  Get the build logs from Hudson and copy to server 
     */
    private void addLogsToResult(IBuildEngine buildEngine, IBuildResult result, String relPath, String label, BuildStatus status) throws IOException, TeamRepositoryException, URISyntaxException {

        // The log contribution carries the build status and affects the primary result.
        IBuildResultContribution logs = BuildItemFactory.createBuildResultContribution();
        logs.setExtendedContributionTypeId(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID);
        logs.setStatus(status);
        logs.setLabel(NLS.bind(Messages.getServerString("HudsonSyncLoopRunnable_LABEL_CONSOLE_LOG"), label));//$NON-NLS-1$
        logs.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, Messages.getServerString("HudsonSyncLoopRunnable_HUDSON_LOG"));//$NON-NLS-1$
        logs.setImpactsPrimaryResult(true);

        IContent content = createLogContent(buildEngine, relPath);
        logs.setExtendedContributionData(content);
        fInternalBuildService.addBuildResultContributionsWithoutProcess(result, new IBuildResultContribution[]{logs}, IBuildResult.PROPERTIES_COMPLETE);
    }

    private IContent createLogContent(IBuildEngine buildEngine, String relPath) throws IOException, TeamRepositoryException, URISyntaxException {

        IContentService contentService = (IContentService)fTask.getService(IContentService.class);

        final HttpURLConnection logConn = new HudsonConnection(buildEngine).getHTTPConnection(relPath);

        // Determine encoding
        String encoding = (logConn.getContentEncoding() != null) ? logConn.getContentEncoding() : "UTF-8";//$NON-NLS-1$

        // Save the log to a temporary file
        final File tempFile = File.createTempFile("hudson-build-", ".log"); //$NON-NLS-1$//$NON-NLS-2$
        // The log is downloaded to a file because it is read twice, once for the hash and once for
        // storing.
        try {
            // Download log to the temporary file
            downloadLogFile(logConn.getInputStream(), tempFile);

            // Create the hash code
            HashCode contentHashCode = HashCode.createHashCode(new FileInputStream(tempFile));

            // Create repository content from the file
            IContent content = contentService.storeContent3("text/plain", encoding, LineDelimiter.LINE_DELIMITER_NONE, new FileInputStream(tempFile), tempFile.length(), null, contentHashCode);

            return content;

        } finally {
            // The temporary file is deleted whether storing succeeded or failed.
            tempFile.delete();
        }
    }

    private void downloadLogFile(final InputStream hudsonInputStream, File tempFile) throws IOException {

        // Download the log content to the temporary file

        final FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
        try {
            final byte[] buf = new byte[8192];
            int read;
            while ((read = hudsonInputStream.read(buf)) != -1) {
                tempOutputStream.write(buf, 0, read);
            }
        } finally {
            // Both streams are closed even if copying fails. Close errors are ignored so they
            // don't hide the copy error.
            try { hudsonInputStream.close(); } catch (IOException e) { /* ignore */ }
            try { tempOutputStream.close(); } catch (IOException e) { /* ignore */ }
        }
    }

    private List<IBuildResult> getRunningBuilds(IBuildEngine buildEngine) throws TeamRepositoryException {

        BaseBuildResultQueryModel.BuildResultQueryModel queryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);

        // Selects only IN_PROGRESS results whose build request is handled by the engine passed as
        // the query argument.
        IPredicate predicate1 = queryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        IPredicate predicate2 = queryModel.buildRequests().handler()._eq(query.newItemHandleArg());
        query.filter(predicate1._and(predicate2));

        // The oldest started builds are processed first.
        query.orderByAsc(queryModel.buildStartTime());

        IItem[] items = new QueryHelper(fServerQueryService, fItemService).queryItems(query, new Object[] { buildEngine.getItemHandle() });

        ArrayList<IBuildResult> results = new ArrayList<IBuildResult>(items.length);
        for (IItem item : items)
            results.add((IBuildResult)item);

        return results;
    }

    /*
     * Get the list of Hudson build engines
     */
    private List<IBuildEngineHandle> getHudsonBuildEngineHandles() throws TeamRepositoryException {

        List<IBuildEngineHandle> itemList = new ArrayList<IBuildEngineHandle>();
        IItemQueryResult queryResult = queryHudsonBuildEngineHandles();

        // The whole query result is drained into a list before any engine is processed.
        while (queryResult.hasNext())
            itemList.add((IBuildEngineHandle)queryResult.nextHandle());

        return itemList;
    }

    private IItemQueryResult queryHudsonBuildEngineHandles() throws TeamRepositoryException {

        BaseBuildEngineQueryModel.BuildEngineQueryModel queryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);

        // Selects engines with the Hudson configuration element that are active and whose process
        // area is not archived.
        IPredicate hudsonEngine = queryModel.configurationElements().elementId()._eq("com.ibm.rational.connector.hudson.engine"); //$NON-NLS-1$
        IPredicate active = queryModel.active()._isTrue();
        IPredicate notArchived = queryModel.processArea().archived()._isFalse();

        query.filter(hudsonEngine._and(active)._and(notArchived));

        return fServerQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
    }

    private Log getLog() {
        return fTask.getLog();
    }

    private void debug(String string) {
        getLog().debug(_class + ": " + string);
    }

    private void debug(String string, Exception e) {
        getLog().debug(_class + ": " + string, e);
    }

}
