package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtension;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtensionManager;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.enterprise.service.sample.money.internal.core.BuildResultBuilder;
import com.ibm.team.enterprise.service.sample.money.internal.core.InternalOSLCReference;
import com.ibm.team.lpa.sample.sdk.service.AbstractSampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates {@linkplain IBuildEngine build engines} and {@linkplain IBuildDefinition build definitions}, then creates
 * {@linkplain IBuildResult build results} for each definition.
 */
@SuppressWarnings("restriction")
public class EnterpriseBuildSampleContribution extends AbstractSampleContribution {

    protected static final String BASE = "builddata"; //$NON-NLS-1$

    // Names of files and folders with the data for each build kept in a build result folder
    private static final String DOWNLOADS = "downloads"; //$NON-NLS-1$
    private static final String LOGS = "logs"; //$NON-NLS-1$
    private static final String BUILDMAPS = "buildmaps"; //$NON-NLS-1$
    private static final String BUILDREPORT = "buildreport"; //$NON-NLS-1$
    private static final String DOWNLOADS_DESCRIPTION = "downloads.properties"; //$NON-NLS-1$
    private static final String LOGS_DESCRIPTION = "logs.properties"; //$NON-NLS-1$
    private static final String BUILDMAPS_DESCRIPTION = "buildmaps.properties"; //$NON-NLS-1$
    private static final String ACTIVITIES_DESCRIPTION = "activities.xml"; //$NON-NLS-1$
    private static final String BUILDREPORT_FILENAME = "buildReport.xml"; //$NON-NLS-1$
    protected static final String COMPILATION_CONTRIBUTION_FILENAME = "compileContribution.xml"; //$NON-NLS-1$

    // Activity parser properties
    private static final String ACTIVITY_ELEMENT = "activity"; //$NON-NLS-1$
    private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$
    private static final String DURATION_ATTRIBUTE = "duration"; //$NON-NLS-1$
    private static final String START_TIME_ATTRIBUTE = "start"; //$NON-NLS-1$
    private static final String PARENT_ATTRIBUTE = "parent"; //$NON-NLS-1$

    // Formatter for build date
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmm"); //$NON-NLS-1$

    // Number of milliseconds in a day, for calculating relative dates
    private static final long DAY = 24 * 60 * 60 * 1000;

    /*
     * Build {@linkplain IBuildEngine engine} and {@linkplain IBuildDefinition definition} properties
     */

    // The command to start the ISPF gateway
    protected static final String BUILD_AGENT_ZOS_SCRIPT_PROPERTY = "ispf.gateway.script"; //$NON-NLS-1$

    // The root directory for most outputs
    protected static final String BUILD_AGENT_DIRECTORY_ROOT_PROPERTY = "directory.root"; //$NON-NLS-1$

    @Override
    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {

        /*
         * Do not create build artifacts if Mortgage Dev stream is missing
         */
        if (context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV) == null) {
            return;
        }

        /*
         * Do not create build artifacts if engine has already been created
         */
        if (context.getArtifact(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV) != null) {
            return;
        }

        /*
         * Each of the artifacts created by this contributor are linked to the extension they represent, so that
         * subsequent runs of the sample do not attempt to recreate artifacts.
         */
        contributeBuildDefinitions(context, monitor);
        contributeBuildEngine(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV, context);
        try {
            contributeBuildResults(context, monitor);
        } catch ( IllegalArgumentException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch ( IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Creates and saves the four Mortgage definitions, each linked in the context under its own
     * extension.
     */
    private void contributeBuildDefinitions(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {

        monitor = SubMonitor.convert(monitor, Messages.EnterpriseBuildSampleContribution_1, 1);
        contributeBuildDefinition(EnterpriseExtensions.DEFINITION_MORTGAGE_DEV, context);
        contributeBuildDefinition(EnterpriseExtensions.DEFINITION_MORTGAGE_TEST, context);
        contributeBuildDefinition(EnterpriseExtensions.DEFINITION_MORTGAGE_QA, context);
        contributeBuildDefinition(EnterpriseExtensions.DEFINITION_MORTGAGE_PROD, context);
        monitor.done();
    }

    private void contributeBuildResults(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException, IllegalArgumentException, IOException {

        monitor = SubMonitor.convert(monitor, Messages.EnterpriseBuildSampleContribution_2, 5);
        // Offsets run from -14 to -8, so the results are dated oldest first: prod, then QA, test
        // and dev, and the second dev build last. All four first builds share the first prod
        // snapshot.
        contributeBuildResult(context, EnterpriseExtensions.RESULT_MORTGAGE_PROD_FIRST, EnterpriseExtensions.DEFINITION_MORTGAGE_PROD,
                        EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_PROD, EnterpriseExtensions.SNAPSHOT_MORTGAGE_PROD_FIRST, null, -14, "I"); //$NON-NLS-1$
        contributeBuildResult(context, EnterpriseExtensions.RESULT_MORTGAGE_QA_FIRST, EnterpriseExtensions.DEFINITION_MORTGAGE_QA,
                        EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_QA, EnterpriseExtensions.SNAPSHOT_MORTGAGE_PROD_FIRST, null, -13, "I"); //$NON-NLS-1$
        contributeBuildResult(context, EnterpriseExtensions.RESULT_MORTGAGE_TEST_FIRST, EnterpriseExtensions.DEFINITION_MORTGAGE_TEST,
                        EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_TEST, EnterpriseExtensions.SNAPSHOT_MORTGAGE_PROD_FIRST, null, -12, "I"); //$NON-NLS-1$
        contributeBuildResult(context, EnterpriseExtensions.RESULT_MORTGAGE_DEV_FIRST, EnterpriseExtensions.DEFINITION_MORTGAGE_DEV,
                        EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_DEV, EnterpriseExtensions.SNAPSHOT_MORTGAGE_PROD_FIRST, null, -11, "I"); //$NON-NLS-1$
        // Only this result lists an included work item, and only it uses the "C" label prefix.
        contributeBuildResult(context, EnterpriseExtensions.RESULT_MORTGAGE_DEV_SECOND, EnterpriseExtensions.DEFINITION_MORTGAGE_DEV,
                        EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_DEV, EnterpriseExtensions.SNAPSHOT_MORTGAGE_DEV_SECOND, new WorkItem[] { WorkItem.TASK_23},
                        -8, "C"); //$NON-NLS-1$
        monitor.done();
    }

    /**
     * Builds and saves one OK result. It is dated daysOffset days from now, labelled with prefix,
     * and filled from the bundle folder named after the result.
     */
    private void contributeBuildResult(ISampleContext context, EnterpriseExtensions result, EnterpriseExtensions definition, EnterpriseExtensions workspace,
                    EnterpriseExtensions snapshot, WorkItem[] includedWorkItems, int daysOffset, String prefix) throws TeamRepositoryException, IllegalArgumentException, IOException {

        // The builder must be initialised first: the log names built later read its start time.
        BuildResultBuilder builder = initBuildResult(context, result, EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV, definition, daysOffset, prefix);

        // Complete the build result as specified and save
        builder = builder.workspace(workspace).snapshot(snapshot).status(BuildStatus.OK);

        // A null array means the result has no included work items.
        if (includedWorkItems != null) {
            for (WorkItem wi : includedWorkItems) {
                builder.addIncludedWorkItem(wi);
            }
        }
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // For example, a result named R gives "builddata/R/". Bundle lookups use this relative
        // form. Published paths prepend "/", as in "/builddata/R/logs/build.log".
        String root = new StringBuilder(BASE).append('/').append(result.getName()).append('/').toString();

        // Gather the build artifacts to create
        builder = gatherBuildActivities(builder, bundle, root);
        builder = gatherBuildResultDownloads(builder, bundle, root);
        builder = gatherBuildResultLogs(builder, bundle, root);
        builder = gatherCompileContribution(builder, bundle, root);
        builder = gatherBuildResultBuildMaps(builder, bundle, root);
        builder = gatherBuildResultBuildReport(builder, bundle, root);
        // Save the build results
        builder.build();
    }

    /**
     * Set compilation information associated with the build result.
     * @param builder builder for the build result
     * @param bundle the file system source
     * @param root the root path for the associated files for this artifact
     * @return the same builder instance, for chaining
     * @throws TeamRepositoryException if there is a problem recording compilation information
     */
    protected BuildResultBuilder gatherCompileContribution(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {

        // Bundle.getEntry returns null when the file is absent. That null is passed on as is, with
        // no check here.
        return builder.includeCompilationResults(bundle.getEntry(new StringBuilder(root).append(COMPILATION_CONTRIBUTION_FILENAME).toString()));
    }

    /**
     * Gather any build logs associated with an {@link IBuildResult} and add them to the provided builder.
     *
     * @param builder
     *            the builder for this result
     * @param bundle
     *            the bundle containing the sample files
     * @param root
     *            the base of the path for the build logs
     * @return the builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder gatherBuildResultLogs(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {
        // Load the properties for this build, if any
        URL logsFile = bundle.getEntry(new StringBuilder(root).append(LOGS_DESCRIPTION).toString());
        // With no logs.properties for this result, the builder is returned unchanged.
        if (logsFile != null) {
            Properties logs = new Properties();
            try {
                // The stream is closed even when loading fails. Read errors surface as
                // TeamRepositoryException.
                InputStream in = logsFile.openStream();
                try {
                    logs.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            // Properties is a Hashtable, so keys come out in hash order, not file order. Logs are
            // published in that order.
            for (Object fileName : logs.keySet()) {
                String newFileName;
                String label;
                // Every key starting with SYSPRINT is published under the same name, SYSPRINT.log.
                // The source path below still uses the original key, so the contents stay
                // distinct.
                if (((String) fileName).startsWith("SYSPRINT")) { //$NON-NLS-1$
                    newFileName = new String("SYSPRINT.log"); //$NON-NLS-1$
                    label = logs.getProperty((String)fileName);
                    // A SYSPRINT value must contain '|'. Without it, indexOf returns -1 and
                    // substring(0, -1) throws StringIndexOutOfBoundsException. That exception is
                    // not caught by contributeArtifacts. For "A|B", t is "A" and source is "B".
                    int index = label.indexOf("|"); //$NON-NLS-1$
                    String t = label.substring(0, index);
                    String source = label.substring(index + 1);
                    label = NLS.bind(Messages.getString("SYSPRINT_DESCRIPTION"), t, new Object[] {source}); //$NON-NLS-1$
                } else if(((String) fileName).equals("build.log")) { //$NON-NLS-1$
                    // The name embeds the start time in milliseconds, giving "build-<millis>.log".
                    // This depends on initBuildResult having set the start time before this method
                    // runs.
                    newFileName = new String("build-" + builder.getStartTime() + ".log"); //$NON-NLS-1$ //$NON-NLS-2$
                    // The property value is a message key, not display text. It is looked up
                    // through Messages.
                    label = Messages.getString(logs.getProperty((String) fileName));
                } else if(((String) fileName).equals("buildComplete.log")) { //$NON-NLS-1$
                	newFileName = new String("buildComplete-" + builder.getStartTime() + ".log"); //$NON-NLS-1$ //$NON-NLS-2$
                	label = Messages.getString(logs.getProperty((String) fileName));
                }else {
                    newFileName = (String)fileName;
                    label = Messages.getString(logs.getProperty((String) fileName));
                }
                builder = builder.publishLog(new StringBuilder("/").append(root).append(LOGS) //$NON-NLS-1$
                             .append("/").append(fileName).toString(), newFileName, label); //$NON-NLS-1$
            }
            return builder;
        }
        return builder;
    }

    /**
     * Gather any build activities associated with an {@link IBuildResult} and add them to the provided builder.
     *
     * @param builder
     *            the builder for this result
     * @param bundle
     *            the bundle containing the sample files
     * @param root
     *            the base of the path for the build activities
     * @return the builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder gatherBuildActivities(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {
        // Load the activities description for this build, if any
        URL activitiesFile = bundle.getEntry(new StringBuilder(root).append(ACTIVITIES_DESCRIPTION).toString());
        if (activitiesFile != null) {

            // Load the activities
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            Document activityList;
            try {
                // Do not resolve external entities
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                docBuilderFactory.setExpandEntityReferences(false);
                activityList = docBuilderFactory.newDocumentBuilder().parse(activitiesFile.openStream());
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }

            // Get the records of individual activities
            NodeList list = activityList.getElementsByTagName(ACTIVITY_ELEMENT);

            // Add the activities to the build result
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // Only element nodes are passed on, because addActivity casts to Element.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    addActivity(element, builder);
                }
            }

            return builder;
        }
        return builder;
    }

    /**
     * Create an activity corresponding to the parsed XML data, and add it to the builder.
     * @param element from the XML document
     * @param builder the build result builder
     */
    private void addActivity(Element element, BuildResultBuilder builder) {
        // getAttribute returns an empty string for a missing attribute, so id, duration and start
        // are required. A missing or non-numeric value throws NumberFormatException, which
        // contributeArtifacts rewraps as a TeamRepositoryException.
        int id = Integer.parseInt(element.getAttribute(ID_ATTRIBUTE));
        String label = element.getAttribute(LABEL_ATTRIBUTE);
        // Duration and start are parsed as int and then widened, so values outside the int range
        // fail even though the builder takes longs.
        long duration = Integer.parseInt(element.getAttribute(DURATION_ATTRIBUTE));
        long startTime = Integer.parseInt(element.getAttribute(START_TIME_ATTRIBUTE));
        String parentString = element.getAttribute(PARENT_ATTRIBUTE);
        // -1 marks a top-level activity. It is used whenever the parent attribute is absent or
        // empty.
        int parent = -1;
        if (parentString != null && !parentString.equals("")) { //$NON-NLS-1$
            parent = Integer.parseInt(parentString);
        }
        // The caller keeps its own reference, so the activity has to be recorded on this builder
        // instance itself. The reassignment is not seen outside this method.
        builder = builder.addActivity(id, label, duration, startTime, parent);
    }

    /**
     * Gather any downloads associated with an {@link IBuildResult} and add them to the provided builder.
     *
     * @param builder
     *            the builder for this result
     * @param bundle
     *            the bundle containing the sample files
     * @param root
     *            the base of the path for the downloads
     * @return the builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder gatherBuildResultDownloads(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {

        // Load the properties for this build, if any
        URL downloadsFile = bundle.getEntry(new StringBuilder(root).append(DOWNLOADS_DESCRIPTION).toString());
        // With no downloads.properties, nothing is published.
        if (downloadsFile != null) {
            Properties downloads = new Properties();
            try {
                InputStream in = downloadsFile.openStream();
                try {
                    downloads.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            for (Object fileName : downloads.keySet()) {
                // Each download keeps its file name. Its label is the message looked up from the
                // property value.
                builder = builder.publishFile(new StringBuilder("/").append(root).append(DOWNLOADS) //$NON-NLS-1$
                             .append("/").append(fileName).toString(), (String)fileName, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                             Messages.getString(downloads.getProperty((String)fileName)));
            }
            return builder;
        }
        return builder;
    }

    /**
     * Gather any build maps associated with an {@link IBuildResult} and add them to the provided builder.
     *
     * @param builder
     *            the builder for this result
     * @param bundle
     *            the bundle containing the sample files
     * @param root
     *            the base of the path for the build maps
     * @return the builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder gatherBuildResultBuildMaps(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {

        // Load the properties for this build, if any
        URL buildmapsFile = bundle.getEntry(new StringBuilder(root).append(BUILDMAPS_DESCRIPTION).toString());
        // With no buildmaps.properties, nothing is published.
        if (buildmapsFile != null) {
            Properties buildMaps = new Properties();
            try {
                InputStream in = buildmapsFile.openStream();
                try {
                    buildMaps.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            for (Object fileName : buildMaps.keySet()) {

                // Get the description, which may be a bare LD id or include a
                // file source
                String label = buildMaps.getProperty((String) fileName);

                // A value of "ld|source" becomes BUILD_MAP_INFO with both parts. A value without
                // '|' is treated as a bare id and becomes BUILD_MAP_INFO_PROMOTION.
                if (label.contains("|")) { //$NON-NLS-1$
                    int index = label.indexOf("|"); //$NON-NLS-1$
                    String ld = label.substring(0, index);
                    String source = label.substring(index + 1);
                    label = NLS.bind(Messages.getString("BUILD_MAP_INFO"), ld, new Object[] { source }); //$NON-NLS-1$
                } else {
                    label = NLS.bind(Messages.getString("BUILD_MAP_INFO_PROMOTION"), label, new Object[0]); //$NON-NLS-1$
                }

                builder = builder.publishBuildMap(new StringBuilder("/").append(root).append(BUILDMAPS) //$NON-NLS-1$
                             .append("/").append(fileName).toString(), (String)fileName, label); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            }
            return builder;
        }
        return builder;
    }

    /**
     * Gather any Build Report associated with an {@link IBuildResult} and add it to the provided builder.
     *
     * @param builder
     *            the builder for this result
     * @param bundle
     *            the bundle containing the sample files
     * @param root
     *            the base of the path for the build reports
     * @return the builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder gatherBuildResultBuildReport(BuildResultBuilder builder, Bundle bundle,
                    String root) throws TeamRepositoryException {

        String label = Messages.getString("DependencyBuildReport_FILE_LABEL"); //$NON-NLS-1$
        // Unlike the other gather methods, this one does not look the file up in the bundle. Every
        // result gets a build report entry at "/<root>buildreport/buildReport.xml".
        builder = builder.publishBuildReport(new StringBuilder("/").append(root).append(BUILDREPORT) //$NON-NLS-1$
                     .append("/").append(BUILDREPORT_FILENAME).toString(), BUILDREPORT_FILENAME, //$NON-NLS-1$ //$NON-NLS-2$
                      label);

        return builder;
    }

    /**
     * Prepare a builder to construct a new {@link IBuildResult}.
     *
     * @param context
     *            the context, used for resolving and linking artifacts
     * @param result
     *            the result to initialize
     * @param engine
     *            the engine enum to use
     * @param definition
     *            the definition enum to use
     * @param daysOffset
     *            the offset in days from now to add to the created build's start time
     * @param prefix
     *            the prefix to add to the build result label
     * @return an initialized builder
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected BuildResultBuilder initBuildResult(ISampleContext context, EnterpriseExtensions result, EnterpriseExtensions engine, EnterpriseExtensions definition, long daysOffset, String prefix) throws TeamRepositoryException {

        Calendar startTime = getCalendar(daysOffset);
        // The duration is at least 60000 ms and less than 180000 ms. For a random value of 0.5 it
        // is 60000 + 60000 = 120000, which is two minutes.
        long duration = 60000; // start with one minute, add up to two
        duration += duration * 2 * Math.random();
        // The label is the prefix followed by the start time formatted as yyyyMMdd-HHmm, such as
        // "I" plus 13 characters.
        String label = prefix + DATE_FORMAT.format(startTime.getTime());
        BuildResultBuilder builder = new BuildResultBuilder(context, this);
        builder = builder.predefined(result).engine(engine).definition(definition).startTime(startTime.getTimeInMillis()).duration(duration).label(label);
        return builder;
    }

    /**
     * Return a calendar date a few days offset from now, moving a random time in the last 24 hours.
     *
     * @param daysOffset
     *            the offset in days from now
     * @return the calendar set to the computed time
     */
    private Calendar getCalendar(long daysOffset) {
        Calendar time = Calendar.getInstance();
        // DAY is 86,400,000 and fits in an int, so its own product does not overflow. Here it is
        // multiplied as a long by daysOffset.
        long millis = System.currentTimeMillis() + (daysOffset * DAY);
        // Subtracting up to one day puts the result in the range (now + offset - 1 day, now +
        // offset]. With offset -14, it falls between 15 and 14 days ago.
        millis = (long) (millis - (DAY) * Math.random());
        time.setTimeInMillis(millis);
        return time;
    }

    /**
     * Create artifacts for an {@link IBuildDefinition} and link them to the provided {@link EnterpriseExtensions}.
     *
     * @param definition
     *            the definition to contribute
     * @param context
     *            the context to resolve and link artifacts against
     * @return the new definition
     * @throws TeamRepositoryException
     *             if an error occurs
     */
    protected IBuildDefinition contributeBuildDefinition(EnterpriseExtensions definition, ISampleContext context) throws TeamRepositoryException {

        ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);

        IWorkspace workspace;
        String hlq;
        IProcessArea owner;

        switch (definition) {
        case DEFINITION_MORTGAGE_DEV:
            workspace = (IWorkspace) context.resolveArtifact(EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_DEV);
            hlq = "DEV"; //$NON-NLS-1$
            owner = (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
            break;
        case DEFINITION_MORTGAGE_TEST:
            workspace = (IWorkspace) context.resolveArtifact(EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_TEST);
            hlq = "TEST"; //$NON-NLS-1$
            owner = (IProcessArea) context.resolveArtifact(Team.RTC_RELEASE_ENGINEERING);
            break;
        case DEFINITION_MORTGAGE_QA:
            workspace = (IWorkspace) context.resolveArtifact(EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_QA);
            hlq = "QA"; //$NON-NLS-1$
            owner = (IProcessArea) context.resolveArtifact(Team.RTC_RELEASE_ENGINEERING);
            break;
        case DEFINITION_MORTGAGE_PROD:
            workspace = (IWorkspace) context.resolveArtifact(EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_PROD);
            hlq = "PROD"; //$NON-NLS-1$
            owner = (IProcessArea) context.resolveArtifact(Team.RTC_RELEASE_ENGINEERING);
            break;
        // Any other definition falls back to the dev workspace, qualifier and owner.
        default:
            workspace = (IWorkspace) context.resolveArtifact(EnterpriseExtensions.WORKSPACE_BUILD_MORTGAGE_DEV);
            hlq = "DEV"; //$NON-NLS-1$
            owner = (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
            break;
        }

        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);
        // The context link is recorded before the id is set and before the definition is saved.
        context.putArtifact(definition, new InternalOSLCReference(Location.itemLocation(buildDefinition, getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));

        buildDefinition.setIgnoreWarnings(true);

        String computedId = definition.getName();

        int i = 0;
        // This keeps the id unique on the server by trying the name, then "name.1", "name.2" and
        // so on, until no definition has that id.
        while (service.getBuildDefinition(computedId) != null) {
            computedId = NLS.bind("{0}.{1}", definition.getName(), ++i); //$NON-NLS-1$
        }
        buildDefinition.setId(computedId);

        String templateId = "com.ibm.team.enterprise.zos.build.dependency.template"; //$NON-NLS-1$

        BuildDefinitionTemplateExtension template =  BuildDefinitionTemplateExtensionManager.getInstance().getBuildDefinitionTemplate(templateId);
        buildDefinition.initializeConfiguration(template);

        // Set the build definition properties
        buildDefinition.setProperty("team.enterprise.build.suppressBuildMapLinks", Boolean.toString(false)); //$NON-NLS-1$
        buildDefinition.setProperty("team.enterprise.build.publishoutputs", Boolean.toString(true)); //$NON-NLS-1$
        buildDefinition.setProperty("team.enterprise.build.publishoutputs.erroronly", Boolean.toString(false)); //$NON-NLS-1$
        // For the TEST definition, this gives "BUILD.TEST" here and "${directory.root}/test"
        // below. The variable names the engine property set in contributeBuildEngine.
        buildDefinition.setProperty("team.enterprise.scm.resourcePrefix", new StringBuilder("BUILD.").append(hlq).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        buildDefinition.setProperty("team.enterprise.scm.fetchDestination", //$NON-NLS-1$
                        new StringBuilder("${").append(BUILD_AGENT_DIRECTORY_ROOT_PROPERTY).append("}/").append(hlq.trim().toLowerCase()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
        // The same workspace UUID is stored under both property names.
        buildDefinition.setProperty("team.enterprise.scm.workspaceUUID", workspace.getItemId().getUuidValue()); //$NON-NLS-1$
        buildDefinition.setProperty("teamz.scm.workspaceUUID", workspace.getItemId().getUuidValue()); //$NON-NLS-1$

        // The definition exists on the server only after this save.
        service.save(buildDefinition);

        return buildDefinition;
    }

    /**
     * Create artifacts for an {@link IBuildEngine} and link them to the provided {@link EnterpriseExtensions}.
     *
     * @param engine
     *            the engine to contribute
     * @param context
     *            the context to resolve and link artifacts against
     * @return the new engine
     * @throws TeamRepositoryException
     *             if an error occurs
     * @throws TeamBuildException
     *             if an error occurs
     */
    private IBuildEngine contributeBuildEngine(EnterpriseExtensions engine, ISampleContext context) throws TeamRepositoryException, TeamBuildException {

        ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);

        IBuildEngine buildEngine = createBuildEngine(engine, context, service);

        List<IBuildDefinition> supportedDefinitions = new ArrayList<IBuildDefinition>();
        supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(EnterpriseExtensions.DEFINITION_MORTGAGE_DEV));
        supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(EnterpriseExtensions.DEFINITION_MORTGAGE_TEST));
        supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(EnterpriseExtensions.DEFINITION_MORTGAGE_QA));
        supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(EnterpriseExtensions.DEFINITION_MORTGAGE_PROD));
        // The engine supports exactly the four definitions contributed earlier. Resolving them
        // requires contributeBuildDefinitions to have run first.
        for (IBuildDefinition definition : supportedDefinitions) {
            buildEngine.getSupportedBuildDefinitions().add(definition);
        }

        buildEngine.setProperty(BUILD_AGENT_ZOS_SCRIPT_PROPERTY, "/etc/jazz/ccm/startispf.sh"); //$NON-NLS-1$
        buildEngine.setProperty(BUILD_AGENT_DIRECTORY_ROOT_PROPERTY, "/u/build"); //$NON-NLS-1$
        // The engine is saved only after its supported definitions and properties are set.
        // createBuildEngine returns it unsaved.
        service.save(buildEngine);

        return buildEngine;
    }

    /**
     * Create the Rational Build Agent engine.
     * @param engine
     *            the engine to create
     * @param context
     *            the context to resolve and link artifacts against
     * @param service
     *            the build service used to check for existing engine ids
     * @return the new, unsaved engine
     * @throws TeamRepositoryException
     *             if an error occurs
     * @throws TeamBuildException
     *             if an error occurs
     */
    protected IBuildEngine createBuildEngine(EnterpriseExtensions engine,
                    ISampleContext context, ITeamBuildService service) throws TeamRepositoryException,
                    TeamBuildException {
        IBuildEngine buildEngine = null;
        IProcessArea team = (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
        // The engine is owned by the same team that owns the dev definition.
        buildEngine = BuildItemFactory.createBuildEngine(team);

        // The engine is linked in the context before its id is set. It is not saved here.
        context.putArtifact(engine, new InternalOSLCReference(Location.itemLocation(buildEngine, getRequestRepositoryURL()).toAbsoluteUri(), buildEngine.getId()));

        String computedId = engine.getName();

        int i = 0;
        // The engine id gets the same numbered-suffix rule as definitions, such as "name.1" when
        // "name" is taken.
        while (service.getBuildEngine(computedId) != null) {
            computedId = NLS.bind("{0}.{1}", engine.getName(), ++i); //$NON-NLS-1$
        }
        buildEngine.setId(computedId);

        String templateId = "com.ibm.rational.brinonix.buildagent.engine"; //$NON-NLS-1$
        BuildEngineTemplateExtension template = BuildEngineTemplateExtensionManager.getInstance().getBuildEngineTemplate(templateId);
        buildEngine.initializeConfiguration(template);

        buildEngine.setActive(true);
        buildEngine.setMonitoringThreshold(3);

        return buildEngine;
    }

    /**
     * Resolves an engine already linked in the context, changes its active flag and saves it. The
     * engine must exist in the context.
     */
    protected void setEngineActive(ISampleContext context, EnterpriseExtensions engine, boolean active) throws TeamRepositoryException {

        IBuildEngine buildEngine = (IBuildEngine) context.resolveArtifact(engine);
        // The change is made on a working copy, and that copy is what gets saved.
        buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
        buildEngine.setActive(active);
        ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);
        service.save(buildEngine);
    }


}
