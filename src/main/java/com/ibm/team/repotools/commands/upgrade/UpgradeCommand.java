/*
 * Drives an upgrade from the command line: it reads upgrade plans from a registry, picks one plan
 * by id or by new context root or runs them all, and executes each plan's steps in order. Each
 * plan run builds an execution context from plan properties and command parameters, then wraps it
 * in a recording context tied to the .upgradeResults file. The same file is read back to print
 * past results and to resume a failed run after its completed steps. The registry is started
 * before any plan lookup and stopped in a finally block.
 */
package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;
import com.ibm.team.repotools.commands.upgrade.plan.IUpgradePlanDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.IUpgradePlanStepDescriptor;
import com.ibm.team.repotools.commands.upgrade.plan.UpgradePlanRegistryReader;
import com.ibm.team.repotools.commands.upgrade.results.IExecutionResults;
import com.ibm.team.repotools.commands.upgrade.results.IStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrade command implementation used to upgrade the conf files for a new
 * version of the Team Repository build, or to upgrade to a new version of the
 * Team Repository
 * 
 */
public class UpgradeCommand extends LocalRepositoryCommand {

	/**
	 * Sentinel value that isParameterDefined and the plan selection in execute treat the same as
	 * an absent parameter.
	 */
	public static final String NONE = "<none>";
	public static final String NEW_CONTEXT_ROOT_PARAMETER = "newContextRoot"; //$NON-NLS-1$
	public static final String NEW_APPLICATION_DIR_PARAMETER = "newApplicationDir"; //$NON-NLS-1$
	public static final String OLD_CONTEXT_ROOT_PARAMETER = "oldContextRoot"; //$NON-NLS-1$
	public static final String OLD_APPLICATION_DIR_PARAMETER = "oldApplicationDir";//$NON-NLS-1$
	public static final String SHOW_LAST_RESULTS = "showLastResults";//$NON-NLS-1$
	public static final String SHOW_ALL_PLANS = "showAllPlans";//$NON-NLS-1$
	public static final String PLAN_ID_PARAMETER = "planId";//$NON-NLS-1$

	public static final String CONF_DIR = "conf";

	/**
	 * Exit codes returned by execute and executePlan; 0 means success.
	 */
	public static final int RC_ERROR = 2;
	public static final int RC_PARENT_PLAN_NOT_FOUND = 3;

	/**
	 * Relative path, so the file resolves against the process working directory; it is read by
	 * getLastRunResults and handed to RecordingUpgradeExecutionContext.
	 */
	private static final String RESULTS_FILENAME = ".upgradeResults";

	/**
	 * Lists the name and id of each completed step from the previous run; a missing results file
	 * is reported as no results rather than as an error.
	 */
	private void printLastResults() throws Exception {
		try {
			IExecutionResults results = getLastRunResults();
			// a load error has already been logged
			if (results == null) {
				return;
			}

			System.out.println();
			System.out.println("Upgrade Execution Results");
			System.out.println("-----------------------------");
			System.out.println("Completed steps:");
			for (IStep step : results.getCompletedSteps()) {
				System.out.println("  Name: " + step.getName());
				System.out.println("  Id: " + step.getId());
				System.out.println();
			}
		} catch (FileNotFoundException e) {
			System.out.println("There were no previous execution results found");// $NON-NLS-1$
		}
	}

	/**
	 * Unmarshals the results file through BindingFactory. A missing file is rethrown so that
	 * callers can treat it as a first run, while any other load failure is logged and turned into
	 * null.
	 */
	private IExecutionResults getLastRunResults() throws FileNotFoundException {
		try {
			BindingFactory bf = new BindingFactory();
			File resultsFile = new File(RESULTS_FILENAME);
			return (IExecutionResults) bf.createBinding(IExecutionResults.class,
					new FileInputStream(resultsFile));
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (Exception ex) {
			logError(
					"Error occured loading the last run upgrade execution results.",
					ex);
		}
		return null;
	}

	@Override
	public int execute() throws Exception {

		// Checked before the registry is started, so showing past results needs no plans at all.
		boolean showLastResults = getBooleanParameter(SHOW_LAST_RESULTS);
		if (showLastResults) {
			printLastResults();
			return 0;
		}

		UpgradePlanRegistryReader registry = new UpgradePlanRegistryReader();

		int rc = 0;
		try {
			// start precedes every registry query; the finally block calls stop even on the early
			// returns below.
			registry.start();

			List<IUpgradePlanDescriptor> planDescs = registry.getDescriptors();

			if (planDescs.size() <= 0) {
				System.out.println("No upgrade plans were found.");
				return rc;
			}

			boolean showAllPlans = getBooleanParameter(SHOW_ALL_PLANS);
			if (showAllPlans) {
				printAllPlans(planDescs);
				return 0;

			} else {

				// if the plan id parameter is set, then only run that one plan
				String planId = getParameter(PLAN_ID_PARAMETER);
				// A plan id takes priority over newContextRoot; an unknown id returns RC_ERROR
				// without running any plan.
				if (planId != null && !planId.equals(NONE)) {
					IUpgradePlanDescriptor planDesc = registry
							.getPlanById(planId);
					if (planDesc == null) {
						String message = NLS.bind(Messages.getClientString(
								"UpgradeCommand.noPlanWithId"), planId,
								new Object[0]);
						System.out.println(message);
						return RC_ERROR;
					}

					rc = executePlan(planDesc);
					return rc;
				}

				String contextRoot = getParameter(NEW_CONTEXT_ROOT_PARAMETER);
				if (contextRoot == null || contextRoot.equals(NONE)) {
					// Execute in order of descriptor discovery
					for (IUpgradePlanDescriptor desc : planDescs) {
						rc = executePlan(desc);
					}
					return rc;
				} else {
					IUpgradePlanDescriptor planDesc = registry
							.getPlanByContextRoot(contextRoot);
					if (planDesc != null) {
						rc = executePlan(planDesc);
						return rc;
					}

					// No plan matches the context root, so the message is printed and control
					// falls through to return RC_ERROR after the registry is stopped.
					String message = NLS.bind(Messages.getClientString(
							"UpgradeCommand.noPlanWithContextRoot"),
							contextRoot, new Object[0]);
					System.out.println(message);
				}
			}

		} catch (ParentUpgradePlanNotFoundException ex) {
			handleInitializationException(ex);
			return RC_PARENT_PLAN_NOT_FOUND;
		} finally {
			registry.stop();
		}
		return RC_ERROR;
	}

	/**
	 * Initialize the execution context using the command line arguments and any
	 * context properties defined by the execution plan.
	 * 
	 * @param desc
	 * @return
	 * @throws UpgradeException
	 */
	private IUpgradeExecutionContext initializeExecutionContext(
			IUpgradePlanDescriptor desc) throws UpgradeException {

		// The plan may supply its own context; otherwise a default UpgradeExecutionContext is
		// used.
		IUpgradeExecutionContext context = desc.getExecutionContext();
		if (context == null) {
			context = new UpgradeExecutionContext();
		}

		Map<String, String> contextProperties = desc.getContextProperties();
		if (contextProperties != null) {
			for (Map.Entry<String, String> entry : contextProperties.entrySet()) {
				logInfo(String
						.format("Adding custom property: %s, value: %s to the execution context",
								entry.getKey(), entry.getValue()));
				context.addProperty(entry.getKey(), entry.getValue());
			}
		}

		// Every command parameter is copied into the context's argument map, which
		// RepotoolsUpgradeStep later filters by its own parameter names.
		Map<String, String> parameters = context.getCommandLineArguments();

		for (IParameters.IParameter parameter : getAllParameters()) {
			parameters.put(parameter.getName(), parameter.getValue());
		}

		// The old application dir has no fallback and is stored exactly as passed.
		String oldAppDir = getParameter(OLD_APPLICATION_DIR_PARAMETER);
		context.addProperty(
				"old.application.dir", //$NON-NLS-1$
				oldAppDir);

		String oldContextRoot = getParameter(OLD_CONTEXT_ROOT_PARAMETER);
		if (!isParameterDefined(oldContextRoot)) {
			oldContextRoot = desc.getOldContextRoot();
		}
		context.addProperty(
				"old.application.context.root", //$NON-NLS-1$
				oldContextRoot);

		String newContextRoot = getParameter(NEW_CONTEXT_ROOT_PARAMETER);
		if (!isParameterDefined(newContextRoot)) {
			newContextRoot = desc.getNewContextRoot();
		}
		context.addProperty(
				"new.application.context.root", //$NON-NLS-1$
				newContextRoot);

		String newAppDir = getParameter(NEW_APPLICATION_DIR_PARAMETER);
		if (!isParameterDefined(newAppDir)) {
			// Without newApplicationDir, the new installation is taken to be the JVM's working
			// directory.
			newAppDir = System.getProperty("user.dir"); //$NON-NLS-1$
		}
		context.addProperty(
				"new.application.dir", //$NON-NLS-1$
				newAppDir);

		// Conf dirs are appDir/conf/contextRoot; for example, appDir /opt/app with context root
		// ccm gives /opt/app/conf/ccm, and the tsp property becomes
		// /opt/app/conf/ccm/teamserver.properties.
		String oldAppConfDir = oldAppDir + File.separator + CONF_DIR
				+ File.separator + oldContextRoot;
		String newAppConfDir = newAppDir + File.separator + CONF_DIR
				+ File.separator + newContextRoot;

		context.addProperty(
				"new.application.conf.dir", //$NON-NLS-1$
				newAppConfDir);

		context.addProperty(
				"old.application.conf.dir", //$NON-NLS-1$
				oldAppConfDir);

		context.addProperty(
				"old.application.tsp", //$NON-NLS-1$
				oldAppConfDir + File.separator
						+ "teamserver.properties" //$NON-NLS-1$
		);

		context.addProperty(
				"new.application.tsp", //$NON-NLS-1$
				newAppConfDir + File.separator
						+ "teamserver.properties" //$NON-NLS-1$
		);

		// The wrapper gets the same results file that getLastRunResults reads, linking one run's
		// outcome to the next run's resume point.
		File resultsFile = new File(RESULTS_FILENAME);
		return new RecordingUpgradeExecutionContext(context, resultsFile);
	}

	/**
	 * Compare the saved list of completed results with the list of step ids
	 * from the execution plan. If any step in the list of completed steps does
	 * not exist in the plan of steps, then we could not resume since it may not
	 * be the same plan. Otherwise, resume from the next step.
	 * 
	 * @param planSteps
	 * @param previousResults
	 * @return
	 */
	private int findResumePoint(List<IUpgradePlanStepDescriptor> planSteps,
			IExecutionResults previousResults) {

		// Example: plan steps A, B, C, D with completed A, B returns 2, so execution restarts at
		// C; completed A, X returns 0 because X is not in the plan.
		List<IStep> completedSteps = previousResults.getCompletedSteps();

		if (completedSteps.isEmpty()) {
			return 0;
		}

		// Only the keys matter; the map serves as a set of plan step ids.
		Map<String, String> planStepMap = new HashMap<String, String>();
		for (IUpgradePlanStepDescriptor planDesc : planSteps) {
			planStepMap.put(planDesc.getId(), planDesc.getId());
		}

		int stepCnt;
		for (stepCnt = 0; stepCnt < completedSteps.size(); stepCnt++) {
			IStep completedStep = completedSteps.get(stepCnt);
			if (!planStepMap.containsKey(completedStep.getId())) {
				return 0;
			}
		}

		// All completed ids matched, so the resume index equals the number of completed steps.
		return stepCnt;
	}

	/**
	 * Execute the upgrade plan
	 * 
	 * @param desc
	 * 
	 * @throws UpgradeException
	 */
	private int executePlan(IUpgradePlanDescriptor desc)
			throws UpgradeException {

		// Context setup and initialize run outside the try block, so their UpgradeException
		// propagates to execute rather than becoming a return code.
		IUpgradeExecutionContext context = initializeExecutionContext(desc);
		int rc = 0;
		context.initialize();
		IUpgradeProgressMonitor monitor = context.getProgressMonitor();

		try {
			List<IUpgradePlanStepDescriptor> steps = desc.getSteps();

			int startPoint = 0;

			try {
				IExecutionResults previousResults = getLastRunResults();
				if (previousResults != null) {
					int status = previousResults.getStatusCode();
					// Only a previous run with a non-zero status is resumed; after a successful
					// run, the plan restarts from its first step.
					if (status != 0) {
						startPoint = findResumePoint(steps, previousResults);
					}
				}
			} catch (FileNotFoundException ex) {
				// Don't log the error if the file is not found, since that error
				// is acceptable
			} catch (Exception ex) {
				logError(
						"Could not recover last run results.  Starting execution from the first step.",
						ex);
			}

			// The resume message appears only for an index inside the plan; if the index equals
			// the step count, the loop below runs no steps.
			if ((startPoint > 0) && (startPoint < steps.size())) {
				IUpgradePlanStepDescriptor planStep = steps.get(startPoint);
				monitor.message("Resuming from last failed execution step: "
						+ planStep.getDisplayName());
			}

			monitor.setupAboutToStart(desc.getId(), desc.getDisplayName());

			for (int i = startPoint; i < steps.size(); i++) {
				IUpgradePlanStepDescriptor stepDesc = steps.get(i);
				IUpgradeStep step = stepDesc.getUpgradeStep();
				try {
					// shouldEnable decides against the current context; disabled steps are
					// reported to the monitor and skipped.
					if (stepDesc.shouldEnable(context)) {
						step.execute(context);
					} else {
						monitor.stepDisabled(step);
					}
				} catch (UpgradeException e) {
					monitor.message("Error: " + e.getMessage());
					// A terminating error aborts the remaining steps and reaches the outer catch;
					// other step errors are logged and the loop moves on to the next step.
					if (e.shouldTerminateUpgrade()) {
						monitor.message("Terminating upgrade."
								+ "  Please check the log for more info.");
						throw e;
					}
					String message = "Error occurred executing step \"{0}\"";
					logError(MessageFormat.format(message,
							step.getDisplayName()), e);
				}
			}
		} catch (Exception ex) {
			// Any exception leaving the step loop, including a rethrown UpgradeException, becomes
			// a return code instead of propagating.
			rc = determineStatusCode(ex);
		} finally {
			// The monitor receives the final code and the context is torn down whether the steps
			// succeeded or failed.
			monitor.setupFinished(rc);
			context.tearDown();
		}

		return rc;
	}

	/**
	 * Separates a missing parent plan (3) from all other failures (2).
	 */
	private int determineStatusCode(Exception e) {
		if (e instanceof ParentUpgradePlanNotFoundException) {
			return RC_PARENT_PLAN_NOT_FOUND;
		}

		return RC_ERROR;
	}

	private void printAllPlans(List<IUpgradePlanDescriptor> planDescs)
			throws Exception {

		System.out.println(String.format("Discovered %s upgrade plan(s)",
				planDescs.size()));

		for (IUpgradePlanDescriptor desc : planDescs) {
			printPlan(desc);
		}
	}

	/**
	 * Prints the plan header first; if loading its steps fails, the error is printed and the step
	 * list is left out.
	 */
	private void printPlan(IUpgradePlanDescriptor planDesc) {
		System.out.println();
		System.out.println("Upgrade Plan : " + planDesc.getDisplayName());
		System.out.println("--------------------------------");

		String parent = planDesc.getInheritId();
		if (parent != null) {
			System.out.println("  ParentId: " + parent);
		}
		System.out.println("  Id: " + planDesc.getId());

		System.out.println("  Steps:");
		List<IUpgradePlanStepDescriptor> steps = null;

		try {
			steps = planDesc.getSteps();
		} catch (Exception ex) {
			System.out
					.println("Error occurred fetching the steps for plan.  Error: "
							+ ex.getMessage());
		}

		if (steps == null) {
			return;
		}

		// Steps are numbered from 1 for display.
		for (int i = 0; i < steps.size(); i++) {
			IUpgradePlanStepDescriptor step = steps.get(i);
			System.out.println("    Step" + (i + 1) + ": "
					+ step.getDisplayName());
		}
	}

	private void handleInitializationException(UpgradeException ex) {
		System.out
				.println(NLS.bind(Messages.getClientString(
						"UpgradeCommand.errorDuringInitialization"),
						ex.getMessage(), new Object[0]));

	}

	private boolean isParameterDefined(String parmValue) {
		if (parmValue == null || parmValue.length() <= 0) {
			return false;
		}

		if (parmValue.equals(NONE)) {
			return false;
		}
		return true;
	}
}
