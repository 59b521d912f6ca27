/*
 * Seeds a sample repository with four mortgage build definitions, one build agent engine and five
 * build results whose timestamps are made up. contributeArtifacts is the entry point and runs the
 * steps in order: definitions, then the engine, then results. The order matters because the engine
 * resolves the definitions from the shared ISampleContext, and each step records its new items
 * there with putArtifact. Each result is assembled through a BuildResultBuilder from resource
 * files packaged in this class's OSGi bundle under builddata/<result name>/. Optional descriptor
 * files that are absent are skipped. Start times and durations are randomized relative to the
 * current time.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal;

import static com.ibm.team.calm.foundation.sample.money.constants.EnterpriseExtensions.*;
import static com.ibm.team.calm.foundation.sample.money.constants.WorkItem.TASK_23;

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
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.enterprise.service.sample.money.legacy.internal.core.BuildResultBuilder;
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

public class EnterpriseBuildSampleContribution extends AbstractSampleContribution {

	/**
	 * Root folder inside the bundle; each result reads its resources from BASE + "/" + result name
	 * + "/".
	 */
	protected static final String BASE = "builddata"; //$NON-NLS-1$
	private static final String DOWNLOADS = "downloads"; //$NON-NLS-1$
	private static final String LOGS = "logs"; //$NON-NLS-1$
	private static final String BUILDMAPS = "buildmaps"; //$NON-NLS-1$
	private static final String BUILDREPORT = "buildreport"; //$NON-NLS-1$
	/**
	 * Each of these properties files maps a file name found in the matching subfolder to the label
	 * for that file.
	 */
	private static final String DOWNLOADS_DESCRIPTION = "downloads.properties"; //$NON-NLS-1$
	private static final String LOGS_DESCRIPTION = "logs.properties"; //$NON-NLS-1$
	private static final String BUILDMAPS_DESCRIPTION = "buildmaps.properties"; //$NON-NLS-1$
	/**
	 * Parsed as XML; every activity element in it becomes one activity on the build result.
	 */
	private static final String ACTIVITIES_DESCRIPTION = "activities.xml"; //$NON-NLS-1$

	/**
	 * Unlike the descriptors above, the report is published without checking that the bundle
	 * contains it.
	 */
	private static final String BUILDREPORT_FILENAME = "buildReport.xml";

	protected static final String COMPILATION_CONTRIBUTION_FILENAME = "compileContribution.xml"; //$NON-NLS-1$

	// general attributes of the 'activity' element:
	private static final String ACTIVITY_ELEMENT = "activity"; //$NON-NLS-1$
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	private static final String LABEL_ATTRIBUTE = "label"; //$NON-NLS-1$
	private static final String DURATION_ATTRIBUTE = "duration"; //$NON-NLS-1$
	private static final String START_TIME_ATTRIBUTE = "start"; //$NON-NLS-1$
	private static final String PARENT_ATTRIBUTE = "parent"; //$NON-NLS-1$

	/**
	 * Formats the start time into the label suffix as year, month, day, a dash, then hour and
	 * minute, placed after the "I" or "C" prefix.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMdd-HHmm"); //$NON-NLS-1$
	/**
	 * One day in milliseconds (86,400,000); the long literal keeps later multiplications by a day
	 * offset in long arithmetic.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000l;

	/**
	 * Both keys are set on the engine; directory.root is also referenced by each definition's
	 * fetch destination as ${directory.root}.
	 */
	protected static final String BUILD_AGENT_ZOS_SCRIPT_PROPERTY = "ispf.gateway.script"; //$NON-NLS-1$
	protected static final String BUILD_AGENT_DIRECTORY_ROOT_PROPERTY = "directory.root"; //$NON-NLS-1$

	/**
	 * The dev stream must already exist, and the engine artifact acts as the completion marker,
	 * because createBuildEngine puts it into the context. A second run after a success therefore
	 * does nothing.
	 */
	public void contributeArtifacts(ISampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// do we have anything to do?
		if (context.getArtifact(STREAM_MORTGAGE_DEV) == null) {
			return;
		}
		if (context.getArtifact(ENGINE_RATIONAL_BUILD_AGENT_DEV) != null) {
			// we are already done
			return;
		}
		// Definitions must come first: contributeBuildEngine resolves all four of them from the
		// context.
		contributeBuildDefinitions(context, monitor);
		contributeBuildEngine(ENGINE_RATIONAL_BUILD_AGENT_DEV, context);
		try {
			// Failures from reading bundle resources are wrapped so callers only have to handle
			// TeamRepositoryException.
			contributeBuildResults(context, monitor);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	private void contributeBuildDefinitions(ISampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Declares one unit of work; the four definition saves do not report progress
		// individually.
		monitor = SubMonitor.convert(monitor,
				Messages.EnterpriseBuildSampleContribution_1, 1);
		contributeBuildDefinition(DEFINITION_MORTGAGE_DEV, context);
		contributeBuildDefinition(DEFINITION_MORTGAGE_TEST, context);
		contributeBuildDefinition(DEFINITION_MORTGAGE_QA, context);
		contributeBuildDefinition(DEFINITION_MORTGAGE_PROD, context);
		monitor.done();
	}

	private void contributeBuildResults(ISampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException,
					IllegalArgumentException, IOException {
		// Five results, days back from now: prod -14, qa -13, test -12, dev -11, then a second dev
		// build at -8. The first four share the first prod snapshot and get prefix "I"; only the
		// later dev build uses its own snapshot, includes TASK_23 and gets prefix "C".
		monitor = SubMonitor.convert(monitor,
				Messages.EnterpriseBuildSampleContribution_2, 5);
		// build mortgage prod
		contributeBuildResult(context, RESULT_MORTGAGE_PROD_FIRST,
				DEFINITION_MORTGAGE_PROD, WORKSPACE_BUILD_MORTGAGE_PROD,
				SNAPSHOT_MORTGAGE_PROD_FIRST, null, -14, "I"); //$NON-NLS-1$
		// build mortgage qa
		contributeBuildResult(context, RESULT_MORTGAGE_QA_FIRST,
				DEFINITION_MORTGAGE_QA, WORKSPACE_BUILD_MORTGAGE_QA,
				SNAPSHOT_MORTGAGE_PROD_FIRST, null, -13, "I"); //$NON-NLS-1$
		// build mortgage test
		contributeBuildResult(context, RESULT_MORTGAGE_TEST_FIRST,
				DEFINITION_MORTGAGE_TEST, WORKSPACE_BUILD_MORTGAGE_TEST,
				SNAPSHOT_MORTGAGE_PROD_FIRST, null, -12, "I"); //$NON-NLS-1$
		// build mortgage dev
		contributeBuildResult(context, RESULT_MORTGAGE_DEV_FIRST,
				DEFINITION_MORTGAGE_DEV, WORKSPACE_BUILD_MORTGAGE_DEV,
				SNAPSHOT_MORTGAGE_PROD_FIRST, null, -11, "I"); //$NON-NLS-1$

		// build mortgage dev
		contributeBuildResult(context, RESULT_MORTGAGE_DEV_SECOND,
				DEFINITION_MORTGAGE_DEV, WORKSPACE_BUILD_MORTGAGE_DEV,
				SNAPSHOT_MORTGAGE_DEV_SECOND,
				new WorkItem[] { TASK_23 }, -8, "C"); //$NON-NLS-1$

		monitor.done();
	}

	/**
	 * Sets the engine, definition, time and label, then workspace, snapshot and OK status. Next it
	 * adds the bundled activities, downloads, logs, compile results, build maps and report, and
	 * finally persists everything with build().
	 */
	private void contributeBuildResult(ISampleContext context,
			EnterpriseExtensions result, EnterpriseExtensions definition,
			EnterpriseExtensions workspace, EnterpriseExtensions snapshot,
			WorkItem[] includedWorkItems, int daysOffset, String prefix)
					throws TeamRepositoryException, IllegalArgumentException,
					IOException {
		BuildResultBuilder builder = initBuildResult(context, result,
				ENGINE_RATIONAL_BUILD_AGENT_DEV, definition, daysOffset,
				prefix);
		builder = builder.workspace(workspace).snapshot(snapshot)
				.status(BuildStatus.OK);
		// A null array means the result links no work items.
		if (includedWorkItems != null) {
			for (WorkItem wi : includedWorkItems) {
				builder.addIncludedWorkItem(wi);
			}
		}

		// getClass() is the runtime class, so a subclass loaded from another bundle reads these
		// resources from its own bundle.
		Bundle bundle = FrameworkUtil.getBundle(getClass());

		String root = BASE + "/" + result.getName() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		builder = gatherBuildActivities(builder, bundle, root);
		builder = gatherBuildResultDownloads(builder, bundle, root);
		builder = gatherBuildResultLogs(builder, bundle, root);
		builder = gatherCompileContribution(builder, bundle, root);
		builder = gatherBuildResultBuildMaps(builder, bundle, root);
		builder = gatherBuildResultBuildReport(builder, bundle, root);

		builder.build();
	}

	/**
	 * Whatever getEntry returns is passed straight to the builder, including null when the bundle
	 * has no compileContribution.xml in this folder.
	 */
	protected BuildResultBuilder gatherCompileContribution(
			BuildResultBuilder builder, Bundle bundle, String root)
					throws TeamRepositoryException {
		return builder
				.includeCompilationResults(bundle.getEntry(root + COMPILATION_CONTRIBUTION_FILENAME));
	}

	/**
	 * Reads logs.properties if present and publishes each listed log file under a possibly renamed
	 * file name, with a label built from the value. If the file is absent, the builder is returned
	 * unchanged.
	 */
	protected BuildResultBuilder gatherBuildResultLogs(
			BuildResultBuilder builder, Bundle bundle, String root)
					throws TeamRepositoryException {
		URL logsFile = bundle.getEntry(root + LOGS_DESCRIPTION);
		if (logsFile != null) {
			Properties logs = new Properties();
			try {
				InputStream in = logsFile.openStream();
				try {
					logs.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			// Properties iterates in hash order, not file order, so the logs are published in no
			// fixed sequence.
			for (Object fileName : logs.keySet()) {
				String newFileName;
				String label;
				// Any key starting with SYSPRINT is published as SYSPRINT.log. Its value must
				// contain a '|'. For example, "A1|prog.cbl" splits at the first '|' into "A1" and
				// source "prog.cbl", and both are bound into the SYSPRINT_DESCRIPTION message.
				if (((String) fileName).startsWith("SYSPRINT")) { //$NON-NLS-1$

					newFileName = new String("SYSPRINT.log"); //$NON-NLS-1$
					String t;
					label = logs.getProperty((String) fileName);
					int index = label.indexOf("|"); //$NON-NLS-1$
					t = label.substring(0, index);
					String source = label.substring(index + 1);
					label = NLS.bind(
							Messages.getString("SYSPRINT_DESCRIPTION"), //$NON-NLS-1$
							t, new Object[] { source });

				} else if (((String) fileName).equals("build.log")) { //$NON-NLS-1$

					// The start time in milliseconds makes the name distinct per result, e.g.
					// start 1000 gives "build-1000.log".
					newFileName = new String(
							"build-" + builder.getStartTime() + ".log");//$NON-NLS-1$ //$NON-NLS-2$
					label = Messages.getString(logs
							.getProperty((String) fileName));

				} else if (((String) fileName).equals("buildComplete.log")) { //$NON-NLS-1$

					newFileName = new String("buildComplete-" //$NON-NLS-1$
							+ builder.getStartTime() + ".log");//$NON-NLS-1$
					label = Messages.getString(logs
							.getProperty((String) fileName));

				} else {

					// For every other key the name is kept, and the value is treated as a message
					// key, not as literal label text.
					newFileName = (String) fileName;
					label = Messages.getString(logs
							.getProperty((String) fileName));

				}
				// The source path uses the original key, so renaming changes only the published
				// name, not the bundle file that is read.
				builder = builder.publishLog("/" + root + LOGS + "/" + fileName, //$NON-NLS-1$ //$NON-NLS-2$
						newFileName, label);
			}
			return builder;
		}
		return builder;

	}

	/**
	 * Parses activities.xml if present and adds one activity per activity element, in document
	 * order. Any parse or configuration failure is wrapped in TeamRepositoryException.
	 */
	protected BuildResultBuilder gatherBuildActivities(
			BuildResultBuilder builder, Bundle bundle, String root)
			throws TeamRepositoryException {
		URL activitiesFile = bundle.getEntry(root + ACTIVITIES_DESCRIPTION);
		if (activitiesFile != null) {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			Document activityList;
			try {
				// do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				activityList = docBuilderFactory.newDocumentBuilder().parse(
						activitiesFile.openStream());
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
			// getElementsByTagName matches activity elements at any depth, not just children of
			// the root.
			NodeList list = activityList.getElementsByTagName(ACTIVITY_ELEMENT);
			for (int i = 0; i < list.getLength(); ++i) {
				Node node = list.item(i);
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
	 * id, duration and start must be integers; a missing one yields "" and a
	 * NumberFormatException. duration and start are parsed as int before widening to long, so
	 * values beyond int range fail too.
	 */
	private void addActivity(Element element, BuildResultBuilder builder) {
		int id = Integer.parseInt(element.getAttribute(ID_ATTRIBUTE));
		String label = element.getAttribute(LABEL_ATTRIBUTE);
		long duration = Integer.parseInt(element
				.getAttribute(DURATION_ATTRIBUTE));
		long startTime = Integer.parseInt(element
				.getAttribute(START_TIME_ATTRIBUTE));
		String parentString = element.getAttribute(PARENT_ATTRIBUTE);
		// getAttribute returns "" for a missing attribute, so an activity without a parent keeps
		// -1.
		int parent = -1;
		if (parentString != null && !parentString.equals("")) { //$NON-NLS-1$
			parent = Integer.parseInt(parentString);
		}
		// Reassigning here changes only the local variable; the caller keeps its own builder
		// reference.
		builder = builder.addActivity(id, label, duration, startTime, parent);

	}

	/**
	 * Publishes every file listed in downloads.properties under its own name. Each value is a
	 * message key for the label.
	 */
	protected BuildResultBuilder gatherBuildResultDownloads(
			BuildResultBuilder builder, Bundle bundle, String root)
					throws TeamRepositoryException {
		URL downloadsFile = bundle.getEntry(root + DOWNLOADS_DESCRIPTION);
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
				builder = builder.publishFile("/" + root + DOWNLOADS + "/" + fileName, //$NON-NLS-1$ //$NON-NLS-2$
						(String) fileName, Messages.getString(downloads
								.getProperty((String) fileName)));
			}
			return builder;
		}
		return builder;
	}

	/**
	 * Publishes every build map listed in buildmaps.properties. A value with '|' is a normal push,
	 * e.g. "L1|src.cbl" gives ld "L1" and source "src.cbl" bound into BUILD_MAP_INFO. A value
	 * without '|' is a promotion and is bound whole into BUILD_MAP_INFO_PROMOTION.
	 */
	protected BuildResultBuilder gatherBuildResultBuildMaps(
			BuildResultBuilder builder, Bundle bundle, String root)
					throws TeamRepositoryException {
		URL buildmapsFile = bundle.getEntry(root + BUILDMAPS_DESCRIPTION);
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
				String label = buildMaps.getProperty((String) fileName);
				String ld; // The label for push
				String source; // The file name for push

				if (label.contains("|")) { //$NON-NLS-1$
					// Normal push
					int index = label.indexOf("|"); //$NON-NLS-1$
					ld = label.substring(0, index);
					source = label.substring(index + 1);
					label = NLS.bind(
							Messages.getString("BUILD_MAP_INFO"), //$NON-NLS-1$
							ld, new Object[] { source });
				} else {
					// This is a promotion
					label = NLS.bind(Messages
							.getString("BUILD_MAP_INFO_PROMOTION"), label);
				}

				builder = builder
						.publishBuildMap("/" + root + BUILDMAPS + "/" + fileName, (String) fileName, label);
			}
			return builder;
		}
		return builder;
	}

	/**
	 * Always adds buildReport.xml from the buildreport subfolder, labelled from the
	 * DependencyBuildReport_FILE_LABEL message.
	 */
	protected BuildResultBuilder gatherBuildResultBuildReport(
			BuildResultBuilder builder, Bundle bundle, String root)
					throws TeamRepositoryException {
		String label = Messages.getString("DependencyBuildReport_FILE_LABEL"); //$NON-NLS-1$
		builder = builder.publishBuildReport(
				"/" + root + BUILDREPORT + "/" + BUILDREPORT_FILENAME, //$NON-NLS-1$ //$NON-NLS-2$
				BUILDREPORT_FILENAME, label);
		return builder;
	}

	/**
	 * Creates the builder with the predefined result, engine, definition, a randomized start time
	 * and duration, and a label of prefix plus formatted start.
	 */
	protected BuildResultBuilder initBuildResult(ISampleContext context,
			EnterpriseExtensions result, EnterpriseExtensions engine,
			EnterpriseExtensions definition, long daysOffset, String prefix)
					throws TeamRepositoryException {
		Calendar startTime = getCalendar(daysOffset);
		long duration = 1 * 60 * 1000;
		// The compound assignment truncates the double back to long. The result is 60,000 ms plus
		// up to 120,000 ms, so between one and three minutes.
		duration += duration * 2 * Math.random();
		String label = prefix + DATE_FORMAT.format(startTime.getTime());
		BuildResultBuilder builder = new BuildResultBuilder(context, this);
		builder = builder.predefined(result).engine(engine)
				.definition(definition).startTime(startTime.getTimeInMillis())
				.duration(duration).label(label);
		return builder;
	}

	/**
	 * Shifts now by daysOffset days, then moves back a random fraction of a day. An offset of -14
	 * lands between 14 and 15 days ago, so offsets one day apart never swap order.
	 */
	private Calendar getCalendar(long daysOffset) {
		Calendar time = Calendar.getInstance();
		long millis = System.currentTimeMillis() + daysOffset * DAY;
		millis -= DAY * Math.random();
		time.setTimeInMillis(millis);
		return time;
	}

	/**
	 * @param definition
	 * @param context
	 * @return the saved build definition
	 * @throws TeamRepositoryException
	 */
	protected IBuildDefinition contributeBuildDefinition(
			EnterpriseExtensions definition, ISampleContext context)
					throws TeamRepositoryException {
		ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
		IWorkspace workspace;
		String hlq; // high level qualifier
		IProcessArea owner;
		// Picks the workspace, high level qualifier and owning team for the definition. An unknown
		// definition falls back to the dev settings.
		switch (definition) {
		case DEFINITION_MORTGAGE_DEV:
			workspace = (IWorkspace) context
					.resolveArtifact(WORKSPACE_BUILD_MORTGAGE_DEV);
			hlq = "DEV"; //$NON-NLS-1$
			owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_BUSINESS_RECOVERY_MATTERS);
			break;
		case DEFINITION_MORTGAGE_TEST:
			workspace = (IWorkspace) context
					.resolveArtifact(WORKSPACE_BUILD_MORTGAGE_TEST);
			hlq = "TEST"; //$NON-NLS-1$
			owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_RELEASE_ENGINEERING);
			break;
		case DEFINITION_MORTGAGE_QA:
			workspace = (IWorkspace) context
					.resolveArtifact(WORKSPACE_BUILD_MORTGAGE_QA);
			hlq = "QA"; //$NON-NLS-1$
			owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_RELEASE_ENGINEERING);
			break;
		case DEFINITION_MORTGAGE_PROD:
			workspace = (IWorkspace) context
					.resolveArtifact(WORKSPACE_BUILD_MORTGAGE_PROD);
			hlq = "PROD"; //$NON-NLS-1$
			owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_RELEASE_ENGINEERING);
			break;
		default:
			workspace = (IWorkspace) context
					.resolveArtifact(WORKSPACE_BUILD_MORTGAGE_DEV);
			hlq = "DEV"; //$NON-NLS-1$
			owner = (IProcessArea) context
					.resolveArtifact((IArtifactIdentifier) Team.RTC_BUSINESS_RECOVERY_MATTERS);
		}

		IBuildDefinition buildDefinition = BuildItemFactory
				.createBuildDefinition(owner);
		// The reference is stored before saving, so contributeBuildEngine can resolve this
		// definition from the context later.
		context.putArtifact(definition,
				new OSLCReference(Location
						.itemLocation(buildDefinition, getRequestRepositoryURL())
						.toAbsoluteUri(), buildDefinition.getId()));

		buildDefinition.setIgnoreWarnings(true);

		// Avoids clashes with existing ids: if "X" is taken it tries "X.1", then "X.2", and so on
		// until the service finds no definition.
		String computedId = definition.getName();
		for (int i = 0; service.getBuildDefinition(computedId) != null;) {
			computedId = NLS.bind("{0}.{1}", definition.getName(), ++i); //$NON-NLS-1$
		}
		buildDefinition.setId(computedId);

		String templateId = "com.ibm.team.enterprise.zos.build.dependency.template"; //$NON-NLS-1$
		BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager
				.getInstance().getBuildDefinitionTemplate(templateId);
		// The properties below are set only after the configuration has been initialized from the
		// template.
		buildDefinition.initializeConfiguration(template);

		buildDefinition.setProperty(
				"team.enterprise.build.suppressBuildMapLinks", //$NON-NLS-1$
				Boolean.toString(false));
		buildDefinition.setProperty(
				"team.enterprise.build.publishoutputs", //$NON-NLS-1$
				Boolean.toString(true));
		buildDefinition.setProperty(
				"team.enterprise.build.publishoutputs.erroronly", //$NON-NLS-1$
				Boolean.toString(false));

		// For hlq "DEV" the prefix is "BUILD.DEV" and the fetch destination is
		// "${directory.root}/dev". The engine sets directory.root to "/u/build".
		buildDefinition.setProperty(
				"team.enterprise.scm.resourcePrefix", "BUILD." + hlq); //$NON-NLS-1$ //$NON-NLS-2$
		buildDefinition
				.setProperty(
						"team.enterprise.scm.fetchDestination", //$NON-NLS-1$
						"${" + BUILD_AGENT_DIRECTORY_ROOT_PROPERTY + "}/" + hlq.trim().toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		// The same workspace UUID is written under two property keys.
		buildDefinition.setProperty(
				"team.enterprise.scm.workspaceUUID", //$NON-NLS-1$
				workspace.getItemId().getUuidValue());
		buildDefinition.setProperty(
				"teamz.scm.workspaceUUID", //$NON-NLS-1$
				workspace.getItemId().getUuidValue());

		service.save(buildDefinition);
		return buildDefinition;
	}

	/**
	 * Creates and saves the engine and marks all four definitions as supported. This requires the
	 * definitions to be resolvable from the context, so contributeBuildDefinitions must have run
	 * first.
	 */
	private IBuildEngine contributeBuildEngine(EnterpriseExtensions engine,
			ISampleContext context)
					throws TeamRepositoryException, TeamBuildException {
		ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
		IBuildEngine buildEngine = createBuildEngine(engine, context, service);

		List<IBuildDefinition> supportedDefinitions = new ArrayList<IBuildDefinition>();
		supportedDefinitions.add((IBuildDefinition) context
				.resolveArtifact(DEFINITION_MORTGAGE_DEV));
		supportedDefinitions.add((IBuildDefinition) context
				.resolveArtifact(DEFINITION_MORTGAGE_TEST));
		supportedDefinitions.add((IBuildDefinition) context
				.resolveArtifact(DEFINITION_MORTGAGE_QA));
		supportedDefinitions.add((IBuildDefinition) context
				.resolveArtifact(DEFINITION_MORTGAGE_PROD));

		for (IBuildDefinition definition : supportedDefinitions) {
			buildEngine.getSupportedBuildDefinitions().add(definition);
		}

		buildEngine.setProperty(BUILD_AGENT_ZOS_SCRIPT_PROPERTY,
				"/etc/jazz/ccm/startispf.sh"); //$NON-NLS-1$
		buildEngine.setProperty(BUILD_AGENT_DIRECTORY_ROOT_PROPERTY,
				"/u/build"); //$NON-NLS-1$
		service.save(buildEngine);
		return buildEngine;
	}

	/**
	 * Builds an unsaved, active engine owned by the same team as the dev definition, with a
	 * monitoring threshold of 3, and records it in the context. Its id is made unique the same way
	 * as definition ids. The caller is responsible for saving it.
	 */
	protected IBuildEngine createBuildEngine(EnterpriseExtensions engine,
			ISampleContext context, ITeamBuildService service)
					throws TeamRepositoryException, TeamBuildException {
		IBuildEngine buildEngine = null;

		IProcessArea team = (IProcessArea) context
				.resolveArtifact((IArtifactIdentifier) Team.RTC_BUSINESS_RECOVERY_MATTERS);

		buildEngine = BuildItemFactory.createBuildEngine(team);
		context.putArtifact(engine,
				new OSLCReference(Location
						.itemLocation(buildEngine, getRequestRepositoryURL())
						.toAbsoluteUri(), buildEngine.getId()));

		String computedId = engine.getName();
		for (int i = 0; service.getBuildEngine(computedId) != null;) {
			computedId = NLS.bind("{0}.{1}", engine.getName(), ++i); //$NON-NLS-1$
		}
		buildEngine.setId(computedId);

		String templateId = "com.ibm.rational.brinonix.buildagent.engine"; //$NON-NLS-1$
		BuildEngineTemplateExtension template = BuildEngineTemplateExtensionManager
				.getInstance().getBuildEngineTemplate(templateId);
		buildEngine.initializeConfiguration(template);

		buildEngine.setActive(true);
		buildEngine.setMonitoringThreshold(3);
		return buildEngine;
	}

	/**
	 * Resolves an engine already recorded in the context, changes its active flag on a working
	 * copy and saves that copy. The engine artifact must exist, or the cast result is null.
	 */
	protected void setEngineActive(ISampleContext context,
			EnterpriseExtensions engine, boolean active)
					throws TeamRepositoryException {
		IBuildEngine buildEngine = (IBuildEngine) context
				.resolveArtifact(engine);
		buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
		buildEngine.setActive(active);
		ITeamBuildService service = (ITeamBuildService) getService(ITeamBuildService.class);
		service.save(buildEngine);
	}
}
