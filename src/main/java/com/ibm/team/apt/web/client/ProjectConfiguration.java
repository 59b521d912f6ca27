/*
 * Holds a project area's planning configuration, which is filled in asynchronously.
 * getInitializationFuture returns a future whose callback sorts the loaded items by type into the
 * process nature, default work environment and general configuration. It then derives the duration
 * configuration from the work days, marks the object loaded and signals the caller's future.
 * Before that callback runs, the item getters return null and progress mode stays TimeSpent.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.internal.IComplexityAttribute;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.planning.ProgressMode;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.rm.IContributorWorkEnvironment;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.items.planning.DurationConfiguration;
import com.ibm.team.apt.web.client.internal.items.planning.GeneralConfiguration;

public class ProjectConfiguration extends DojoObject implements IProjectConfiguration {
	/**
	 * Set only at the end of the initialization callback, after every field is assigned, so true
	 * means the getters hold loaded values.
	 */
	private boolean fIsLoaded = false;

	private IProcessNature fProcessNature;

	private IDurationConfiguration fDurationConfiguration;

	private GeneralConfiguration fGeneralConfiguration;

	private IContributorWorkEnvironment fDefaultWorkEnvironment;
	
	/**
	 * Default kept until a general configuration item arrives and its progress mode string is
	 * parsed.
	 */
	private ProgressMode fProgressMode = ProgressMode.TimeSpent;

	private final IUIItemHandle<IProjectArea> fProjectArea;

	ProjectConfiguration(IUIItemHandle<IProjectArea> projectArea) {
		fProjectArea = projectArea;
	}

	public IUIItemHandle<IProjectArea> getProjectArea() {
		return fProjectArea;
	}

	public boolean isLoaded() {
		return fIsLoaded;
	}

	public IProcessNature getProcessNature() {
		return fProcessNature;
	}

	@Override
	public IDurationConfiguration getDurationConfiguration() {
		return fDurationConfiguration;
	}

	@Override
	public IContributorWorkEnvironment getDefaultWorkEnvironment() {
		return fDefaultWorkEnvironment;
	}
	
	public ProgressMode getProgressMode() {
		return fProgressMode;
	}
	
	/**
	 * @return <code>true</code> if Plan has read license
	 */
	public boolean hasReadLicense() {
		// Requires that initialization delivered a GeneralConfiguration; the same holds for the
		// two delegating methods below.
		return this.fGeneralConfiguration.hasReadLicense();
	}
	
	/**
	 * @return read license message
	 */
	public String getReadLicenseMessage() {
		return this.fGeneralConfiguration.getReadLicenseMessage();
	}
	
	/**
	 * @return the complexity attribute
	 */
	public IComplexityAttribute getComplexityAttribute() {
		return this.fGeneralConfiguration.getComplexityAttribute();
	}

	/**
	 * The returned future is the one the loader completes with items. Errors go straight to the
	 * caller's error callback, while success reaches the caller, with null, only after all fields
	 * are set.
	 */
	public Future<IUIItem[], Object> getInitializationFuture(final IFuture<Void, Object> future) {
		Future<IUIItem[], Object> result = new Future<IUIItem[], Object>();
		result.setErrCallback(future.getErrCallback());
		result.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
			@Override
			public void call(IUIItem[] result) {
				// Items are matched by type; items of other types are ignored, and a later item of
				// the same type overwrites an earlier one.
				for (IUIItem item : result) {
					if (item instanceof IProcessNature) {
						fProcessNature = (IProcessNature) item;
					} else if (item instanceof IContributorWorkEnvironment) {
						fDefaultWorkEnvironment = (IContributorWorkEnvironment) item;
					} else if (item instanceof GeneralConfiguration) {
						fGeneralConfiguration = (GeneralConfiguration) item;
						fProgressMode = ProgressMode.fromString(fGeneralConfiguration.getProgressMode());
					}
				}
				// Runs after the loop so it sees the work environment whatever the item order; it
				// reads that field without a null check, so a work environment item must be among
				// the results.
				computeDurationConfiguration();
				fIsLoaded = true;

				future.callback(null);
			}
		});
		return result;
	}

	/**
	 * Counts the days with positive working time as days per week and keeps the longest such day
	 * as working time per day. For example, five days of value 8 and two days of 0 give 5 days per
	 * week and a per-day value of 8. If all days are 0, both values are 0.
	 */
	private void computeDurationConfiguration() {
		long workingTimePerDay = 0;
		int daysPerWeek = 0;
		for (IWorkDayDefinition workDay : fDefaultWorkEnvironment.getWorkDayDefinitions()) {
			if (workDay.getWorkingTime() > 0) {
				daysPerWeek++;
				workingTimePerDay = JSMath.max(workingTimePerDay, workDay.getWorkingTime());
			}
		}
		// Falls back to the Mixed output format name when no general configuration was loaded.
		fDurationConfiguration = new DurationConfiguration(workingTimePerDay, daysPerWeek, fGeneralConfiguration != null
				? fGeneralConfiguration.getDurationOutputFormat()
				: IDurationConfiguration.OutputFormat.Mixed.name());
	}
}
