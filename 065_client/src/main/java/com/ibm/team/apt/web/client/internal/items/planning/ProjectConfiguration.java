/*
 * Holds the project-wide planning configuration in one shared instance that a loader fills in once
 * through a callback. getInitializationFuture returns a Future whose callback sorts the loaded
 * items by type into the process nature, default work environment and general configuration. It
 * then derives the duration configuration, marks the instance loaded and completes the caller's
 * future. Until that callback has run, the getters return null or the TimeSpent default. The two
 * license methods need a general configuration to have been delivered.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.shared.client.internal.util.Future;

public class ProjectConfiguration extends DojoObject implements IProjectConfiguration {
	
	/**
	 * The singleton instance.
	 */
	private static final ProjectConfiguration INSTANCE = new ProjectConfiguration();

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return The singleton instance of this class.
	 */
	public static ProjectConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * Set only after every loaded item has been stored and the duration configuration computed, so
	 * true means all getters reflect the load.
	 */
	private boolean fIsLoaded = false;
	
	private IProcessNature fProcessNature;
	private IDurationConfiguration fDurationConfiguration;
	private GeneralConfiguration fGeneralConfiguration;
	private IContributorWorkEnvironment fDefaultWorkEnvironment;
	/**
	 * Stays TimeSpent unless a GeneralConfiguration item arrives during loading.
	 */
	private ProgressMode fProgressMode = ProgressMode.TimeSpent;
	
	/**
	 * Private, so getInstance is the only way to reach the configuration.
	 */
	private ProjectConfiguration() {
		super();
	}

	public boolean isLoaded() {
		return fIsLoaded;
	}
	
	public IProcessNature getProcessNature() {
		return fProcessNature;
	}
	
	public IDurationConfiguration getDurationConfiguration() {
		return fDurationConfiguration;
	}

	public IContributorWorkEnvironment getDefaultWorkEnvironment() {
		return fDefaultWorkEnvironment;
	}
	
	public ProgressMode getProgressMode() {
		return fProgressMode;
	}
	
	public boolean hasReadLicense() {
		return fGeneralConfiguration.hasReadLicense();
	}
	
	public String getReadLicenseMessage() {
		return fGeneralConfiguration.getReadLicenseMessage();
	}
	
	public Future<IUIItem[], Object> getInitializationFuture(final IFuture<Void, Object> future) {
		Future<IUIItem[], Object> result = new Future<IUIItem[], Object>();
		// Load errors bypass the callback below and go straight to the caller's error handler.
		result.setErrCallback(future.getErrCallback());
		result.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
			public void call(IUIItem[] result) {
				// Items of any other type are ignored, and if a type arrives twice the later item
				// replaces the earlier one.
				for (IUIItem item : result) {
					if (item instanceof IProcessNature) {
						fProcessNature = (IProcessNature)item;
					} else if (item instanceof IContributorWorkEnvironment) {
						fDefaultWorkEnvironment = (IContributorWorkEnvironment)item;
					} else if (item instanceof GeneralConfiguration) {
						fGeneralConfiguration = (GeneralConfiguration)item;
						fProgressMode = ProgressMode.fromString(fGeneralConfiguration.getProgressMode());
					}
				}
				// Runs after the loop so it sees the final work environment and general
				// configuration.
				computeDurationConfiguration();
				fIsLoaded = true;
				// The caller is told last, with null, because only completion matters to it.
				future.callback(null);
			}
		});
		return result;
	}
	
	/**
	 * Counts the days with positive working time as the days per week and takes the longest such
	 * day as the working time per day. For example, five days of 480, one of 240 and one of 0 give
	 * 6 days and 480.
	 */
	private void computeDurationConfiguration() {
		long workingTimePerDay = 0;
		int daysPerWeek = 0;
		for (IWorkDayDefinition workDay : this.fDefaultWorkEnvironment.getWorkDayDefinitions()) {
			if (workDay.getWorkingTime() > 0) {
				daysPerWeek++;
				workingTimePerDay = JSMath.max(workingTimePerDay, workDay.getWorkingTime());
			}
		}
		// Without a general configuration, the output format falls back to the name of Mixed.
		this.fDurationConfiguration = new DurationConfiguration(workingTimePerDay, daysPerWeek, fGeneralConfiguration != null ? fGeneralConfiguration.getDurationOutputFormat() : IDurationConfiguration.OutputFormat.Mixed.name());
	}
}
