/*
 * Builds and holds the ordered set of activity objects that track the phases of an enterprise
 * build preprocess. A static label-to-class map lists the activity types that can be recognised.
 * getActivitiesRegistryForFullPreprocess instantiates a fixed tree of activities for a new build
 * request, adding each parent before its children. getActivitiesRegistryForResult rebuilds a flat
 * list from the activities already recorded on a build result, keeping only labels found in the
 * map. Activities reach the shared request data and the finish flag through the registry they were
 * constructed with.
 */
package com.ibm.team.enterprise.internal.build.preprocess.activity;

import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.AcceptChangesActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.ComputingImpactsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GatheringChangesInfoActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateBuildComponentsFilesActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateBuildableFilesActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateDeletedBuildFilesActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateEmptyAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateFAOperationsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateLangDefsOutsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateMacroDefsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateMandatorySubsetFileActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateSubsetFileActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GenerateUserAddedFileActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GeneratingBuildFilesMainActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.GeneratingFilesMainActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.ParserOutputsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.PerformAnalysisActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.PreProcessBuildActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.PrepareRequestActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.ProcessBuildableFilesAndOutputsActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.SimulationRegistryActivity;
import com.ibm.team.enterprise.internal.build.preprocess.activity.EnterpriseBuildPreprocessActivity.UpdateDependencyDataActivity;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Created only through its two static factories, because both constructors are private. Each
 * registry is bound either to a build request or to a preprocess request, and owns a mutable list
 * of activities.
 */
public class EnterpriseBuildPreprocessRegistry {

	/**
	 * Label-keyed catalogue shared by all instances. It stays null until
	 * getAllPreprocessingActivities first runs. Later calls return the same map instance.
	 */
	private static Map<String, Class<? extends EnterpriseBuildPreprocessActivity>> fKnownActivities = null;

	/**
	 * Activities in insertion order. In a full preprocess registry, every parent appears before
	 * its children.
	 */
	private List<EnterpriseBuildPreprocessActivity> fActivities;

	/**
	 * Set by the build-request constructor or by setRequestReport. It stays null for registries
	 * built by getActivitiesRegistryForResult until setRequestReport is called.
	 */
	private IBuildRequest fBuildRequest;
	private IEntepriseBuildPreprocessRequest fRequest;
	/**
	 * One-way flag: setFinish turns it on, and nothing in this class turns it off again.
	 */
	private boolean fFinishComputation = false;

	/**
	 * Fills the map on the first call and returns that same map on every later call, so callers
	 * share and can modify one instance. Keys come from each class's LABEL constant, and put
	 * replaces any earlier entry with an equal key. ProcessBuildableFilesAndOutputsActivity and
	 * GenerateEmptyAnalysisReport have no entry here, even though the full preprocess tree creates
	 * both. As a result, getActivitiesRegistryForResult skips any recorded activity whose label is
	 * not a key in this map.
	 */
	public static Map<String, Class<? extends EnterpriseBuildPreprocessActivity>> getAllPreprocessingActivities() {
		if (fKnownActivities == null) {
			fKnownActivities = new HashMap<String, Class<? extends EnterpriseBuildPreprocessActivity>>();

			fKnownActivities.put(PreProcessBuildActivity.LABEL, PreProcessBuildActivity.class);
			fKnownActivities.put(PrepareRequestActivity.LABEL, PrepareRequestActivity.class);
			fKnownActivities.put(AcceptChangesActivity.LABEL, AcceptChangesActivity.class);
			fKnownActivities.put(UpdateDependencyDataActivity.LABEL, UpdateDependencyDataActivity.class);
			fKnownActivities.put(GeneratingBuildFilesMainActivity.LABEL, GeneratingBuildFilesMainActivity.class);
			fKnownActivities.put(GatheringChangesInfoActivity.LABEL, GatheringChangesInfoActivity.class);
			fKnownActivities.put(ComputingImpactsActivity.LABEL, ComputingImpactsActivity.class);
			fKnownActivities.put(PerformAnalysisActivity.LABEL, PerformAnalysisActivity.class);
			fKnownActivities.put(GeneratingFilesMainActivity.LABEL, GeneratingFilesMainActivity.class);
			fKnownActivities.put(GenerateBuildableFilesActivity.LABEL, GenerateBuildableFilesActivity.class);
			fKnownActivities.put(GenerateFAOperationsActivity.LABEL, GenerateFAOperationsActivity.class);
			fKnownActivities.put(GenerateMacroDefsActivity.LABEL, GenerateMacroDefsActivity.class);
			fKnownActivities.put(GenerateBuildComponentsFilesActivity.LABEL, GenerateBuildComponentsFilesActivity.class);
			fKnownActivities.put(SimulationRegistryActivity.LABEL, SimulationRegistryActivity.class);
			fKnownActivities.put(GenerateDeletedBuildFilesActivity.LABEL, GenerateDeletedBuildFilesActivity.class);
			fKnownActivities.put(ParserOutputsActivity.LABEL, ParserOutputsActivity.class);
			fKnownActivities.put(GenerateLangDefsOutsActivity.LABEL, GenerateLangDefsOutsActivity.class);

			fKnownActivities.put(GenerateSubsetFileActivity.LABEL, GenerateSubsetFileActivity.class);
			fKnownActivities.put(GenerateMandatorySubsetFileActivity.LABEL, GenerateMandatorySubsetFileActivity.class);
			fKnownActivities.put(GenerateUserAddedFileActivity.LABEL, GenerateUserAddedFileActivity.class);
		}
		return fKnownActivities;
	}

	/**
	 * Returns null for a label that is not registered, including a null label, since HashMap
	 * accepts a null key. Callers must check the result, as getActivitiesRegistryForResult does.
	 */
	public static Class<? extends EnterpriseBuildPreprocessActivity> getKnownActivityTypeByLabel(String activityLabel) {
		return getAllPreprocessingActivities().get(activityLabel);
	}

	/**
	 * Builds the activity tree for a full preprocess. Each activity is created reflectively
	 * through its constructor that takes a registry, then linked to a parent with
	 * setParentActivity and appended to the list. The top-level PreProcessBuildActivity parents
	 * three fixed steps, one analysis branch and the file-generation group. The shape of the
	 * analysis branch depends on a build property.
	 */
	public static EnterpriseBuildPreprocessRegistry getActivitiesRegistryForFullPreprocess(IBuildRequest buildRequest)
			throws TeamRepositoryException {
		EnterpriseBuildPreprocessRegistry registry = new EnterpriseBuildPreprocessRegistry(buildRequest);

		try {
			// The root activity is added first and gets no parent. Every other activity created
			// here hangs from this root, directly or through one of the two main grouping
			// activities.
			EnterpriseBuildPreprocessActivity preprocessActivity = PreProcessBuildActivity.class.getDeclaredConstructor(
					EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			registry.fActivities.add(preprocessActivity);

			EnterpriseBuildPreprocessActivity prepareRequestActivity = PrepareRequestActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			prepareRequestActivity.setParentActivity(preprocessActivity);
			registry.fActivities.add(prepareRequestActivity);

			EnterpriseBuildPreprocessActivity acceptChangesActivity = AcceptChangesActivity.class.getDeclaredConstructor(
					EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			acceptChangesActivity.setParentActivity(preprocessActivity);
			registry.fActivities.add(acceptChangesActivity);

			EnterpriseBuildPreprocessActivity updateDependencyDataActivity = UpdateDependencyDataActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			updateDependencyDataActivity.setParentActivity(preprocessActivity);
			registry.fActivities.add(updateDependencyDataActivity);

			// The property defaults to false when it is not set, which selects the full analysis
			// branch. Worked count with the property false: 4 fixed activities, plus 5 in the
			// analysis branch, plus 12 in the file-generation group, gives 21 entries. With the
			// property true, the branch is replaced by a single empty-report activity, giving 4 +
			// 1 + 12 = 17.
			boolean isSkipFullAnalysisAfterPromotion = EnterpriseBuildUtils.getBuildPropertyBooleanValue(buildRequest,
					"team.enterprise.build.skipFullAnalysisAfterPromotion", false);
			if (!isSkipFullAnalysisAfterPromotion) {
				// Grouping parent for the change-gathering, impact, analysis and output-processing
				// steps created just below.
				EnterpriseBuildPreprocessActivity generatingBuildFilesMainActivity = GeneratingBuildFilesMainActivity.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				generatingBuildFilesMainActivity.setParentActivity(preprocessActivity);
				registry.fActivities.add(generatingBuildFilesMainActivity);

				EnterpriseBuildPreprocessActivity gatheringChangesInfoActivity = GatheringChangesInfoActivity.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				gatheringChangesInfoActivity.setParentActivity(generatingBuildFilesMainActivity);
				registry.fActivities.add(gatheringChangesInfoActivity);

				EnterpriseBuildPreprocessActivity computingImpactsActivity = ComputingImpactsActivity.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				computingImpactsActivity.setParentActivity(generatingBuildFilesMainActivity);
				registry.fActivities.add(computingImpactsActivity);

				EnterpriseBuildPreprocessActivity perfomAnalysisActivity = PerformAnalysisActivity.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				perfomAnalysisActivity.setParentActivity(generatingBuildFilesMainActivity);
				registry.fActivities.add(perfomAnalysisActivity);

				// This is the last child under generatingBuildFilesMainActivity, and it is the
				// only one in that group that receives setKillParentActivityOnFinish.
				ProcessBuildableFilesAndOutputsActivity processBuildableFilesAndOutputsActivity = ProcessBuildableFilesAndOutputsActivity.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				processBuildableFilesAndOutputsActivity.setParentActivity(generatingBuildFilesMainActivity);
				processBuildableFilesAndOutputsActivity.setKillParentActivityOnFinish();
				registry.fActivities.add(processBuildableFilesAndOutputsActivity);
			} else {
				// The empty-report activity hangs directly off the root. It does not call
				// setKillParentActivityOnFinish, because there is no intermediate grouping
				// activity in this branch.
				GenerateEmptyAnalysisReport generateEmptyAnalysisReport = GenerateEmptyAnalysisReport.class
						.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
				generateEmptyAnalysisReport.setParentActivity(preprocessActivity);
				registry.fActivities.add(generateEmptyAnalysisReport);
			}
			// The file-generation group is created in both branches, after the analysis part. It
			// parents the eleven generation steps that follow.
			EnterpriseBuildPreprocessActivity generatingFilesMainActivity = GeneratingFilesMainActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generatingFilesMainActivity.setParentActivity(preprocessActivity);
			registry.fActivities.add(generatingFilesMainActivity);

			EnterpriseBuildPreprocessActivity generateBuildableFilesActivity = GenerateBuildableFilesActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateBuildableFilesActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateBuildableFilesActivity);

			EnterpriseBuildPreprocessActivity generateFAOperationsActivity = GenerateFAOperationsActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateFAOperationsActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateFAOperationsActivity);

			EnterpriseBuildPreprocessActivity generateMacroDefsActivity = GenerateMacroDefsActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateMacroDefsActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateMacroDefsActivity);

			EnterpriseBuildPreprocessActivity generateBuildComponentsFilesActivity = GenerateBuildComponentsFilesActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateBuildComponentsFilesActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateBuildComponentsFilesActivity);

			EnterpriseBuildPreprocessActivity generateSimulationFileActivity = SimulationRegistryActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateSimulationFileActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateSimulationFileActivity);

			EnterpriseBuildPreprocessActivity generateSubsetFileActivity = GenerateSubsetFileActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateSubsetFileActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateSubsetFileActivity);

			EnterpriseBuildPreprocessActivity generateMandatorySubsetFileActivity = GenerateMandatorySubsetFileActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateMandatorySubsetFileActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateMandatorySubsetFileActivity);

			EnterpriseBuildPreprocessActivity generateUserAddedFileActivity = GenerateUserAddedFileActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateUserAddedFileActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateUserAddedFileActivity);

			EnterpriseBuildPreprocessActivity generateDeletedBuildFilesActivity = GenerateDeletedBuildFilesActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateDeletedBuildFilesActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(generateDeletedBuildFilesActivity);

			EnterpriseBuildPreprocessActivity parserOutputsActivity = ParserOutputsActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			parserOutputsActivity.setParentActivity(generatingFilesMainActivity);
			registry.fActivities.add(parserOutputsActivity);

			// This is the last of the eleven children of generatingFilesMainActivity, and, as in
			// the analysis group, only the last child gets setKillParentActivityOnFinish.
			EnterpriseBuildPreprocessActivity generateLangDefsOutsActivity = GenerateLangDefsOutsActivity.class
					.getDeclaredConstructor(EnterpriseBuildPreprocessRegistry.class).newInstance(registry);
			generateLangDefsOutsActivity.setParentActivity(generatingFilesMainActivity);
			generateLangDefsOutsActivity.setKillParentActivityOnFinish();
			registry.fActivities.add(generateLangDefsOutsActivity);

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from a reflective call is reported with the _0 message.
			// Every other reflection failure below uses _1. In all of these cases the half-filled
			// registry is dropped, because it is never returned.
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_0, e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (InstantiationException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (SecurityException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (InvocationTargetException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (NoSuchMethodException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		}

		return registry;
	}

	/**
	 * Rebuilds a registry from the activities already stored on an existing build result. It uses
	 * the preprocess-request constructor, so getBuildRequest returns null until setRequestReport
	 * is called. The order of the list follows the order of the array returned by buildService. An
	 * empty array yields an empty list.
	 */
	public static EnterpriseBuildPreprocessRegistry getActivitiesRegistryForResult(
			IEntepriseBuildPreprocessRequest report, String parentActivityId, IBuildResultHandle resultHandle, ITeamBuildService buildService)
			throws TeamRepositoryException {
		EnterpriseBuildPreprocessRegistry registry = new EnterpriseBuildPreprocessRegistry(report);

		try {
			// TeamRepositoryException from the service is not caught by the handlers below, so it
			// propagates to the caller as-is.
			IBuildActivity[] activities = buildService.getBuildActivities(resultHandle);
			for (IBuildActivity buildActivity : activities) {
				// Labels with no registered class are silently skipped. For example, if three
				// recorded activities have labels A, B and C and only A and C are registered, the
				// list ends up with two entries.
				Class<? extends EnterpriseBuildPreprocessActivity> preProcActivityType = getKnownActivityTypeByLabel(buildActivity.getLabel());
				if (preProcActivityType != null) {
					// This path uses the constructor that takes a String label rather than the one
					// that takes a registry, so these activities are not handed this registry.
					// Every matched activity class must declare such a constructor; otherwise
					// NoSuchMethodException is wrapped and rethrown.
					EnterpriseBuildPreprocessActivity activity = preProcActivityType.getDeclaredConstructor(String.class).newInstance(
							buildActivity.getLabel());
					// Every rebuilt activity gets the same parent id. The parent-child tree built
					// by getActivitiesRegistryForFullPreprocess is therefore not restored here.
					activity.setParentActivityId(parentActivityId);
					registry.fActivities.add(activity);
				}
			}

		} catch (IllegalArgumentException e) {
			// Same mapping of exceptions to messages as in getActivitiesRegistryForFullPreprocess:
			// _0 for IllegalArgumentException and _1 for the other reflection failures.
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_0, e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (InstantiationException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (SecurityException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (InvocationTargetException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		} catch (NoSuchMethodException e) {
			throw new TeamRepositoryException(Messages.EnterpriseBuildPreprocessRegistry_1, e);
		}

		return registry;
	}

	/**
	 * Leaves fRequest null. Used only by the full preprocess factory.
	 */
	private EnterpriseBuildPreprocessRegistry(IBuildRequest buildRequest) {
		this.fBuildRequest = buildRequest;
		this.fActivities = new ArrayList<EnterpriseBuildPreprocessActivity>();
	}

	/**
	 * Leaves fBuildRequest null. Used only by the result-based factory.
	 */
	private EnterpriseBuildPreprocessRegistry(IEntepriseBuildPreprocessRequest request) {
		this.fRequest = request;
		this.fActivities = new ArrayList<EnterpriseBuildPreprocessActivity>();
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter what the registry
	 * holds.
	 */
	public List<EnterpriseBuildPreprocessActivity> getActivities() {
		return fActivities;
	}

	public IBuildRequest getBuildRequest() {
		return fBuildRequest;
	}

	void setBuildRequest(IBuildRequest fBuildRequest) {
		this.fBuildRequest = fBuildRequest;
	}

	public IEntepriseBuildPreprocessRequest getRequestReport() {
		return fRequest;
	}

	/**
	 * Also derives the build request from the given report, which keeps the two fields consistent.
	 * A null argument throws NullPointerException at the getBuildRequest call, after fRequest has
	 * already been set to null.
	 */
	void setRequestReport(IEntepriseBuildPreprocessRequest fRequest) {
		this.fRequest = fRequest;
		this.fBuildRequest = fRequest.getBuildRequest();
	}

	/**
	 * Package-private so that activities in this package can ask the whole computation to stop.
	 * Once set, isToFinishComputation keeps returning true for the life of this registry.
	 */
	void setFinish() {
		fFinishComputation = true;
	}

	boolean isToFinishComputation() {
		return fFinishComputation;
	}

}
