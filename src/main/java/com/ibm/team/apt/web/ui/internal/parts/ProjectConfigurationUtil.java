/*
 * Caches one ProjectConfigurationUtil per project area and hands out that area's
 * ProjectConfiguration to callers through futures. If the configuration is already loaded, the
 * caller's future completes at once. Otherwise the first caller starts one fetch, and later
 * callers are chained onto its future instead of fetching again. When the fetch ends, the chain
 * receives either the held configuration or the error.
 */
package com.ibm.team.apt.web.ui.internal.parts;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.ProjectConfiguration;

public class ProjectConfigurationUtil extends DojoObject {
	
	/**
	 * Keyed by the handle's value string; this code never removes entries.
	 */
	private static final JSMap<ProjectConfigurationUtil> fgInstances = new JSMap<ProjectConfigurationUtil>();
	
	private final ProjectConfiguration fProjectConfiguration;
	/**
	 * Set by the first caller that finds the configuration unloaded; later callers extend this
	 * chain.
	 */
	private IFuture<ProjectConfiguration, Object> fWaitingFutures;
	
	public static ProjectConfigurationUtil getInstance(IUIItemHandle<IProjectArea> projectArea) {
		String key = projectArea.getHandleValue();
		ProjectConfigurationUtil result = fgInstances.get(key);
		if (result == null) { 
			result = new ProjectConfigurationUtil(projectArea);
			fgInstances.put(key, result);
		}
		return result;
	}
	
	private ProjectConfigurationUtil(IUIItemHandle<IProjectArea> projectArea) {
		// The configuration object is taken up front and may still be unloaded, which
		// withProjectConfiguration checks on each call.
		fProjectConfiguration = (ProjectConfiguration) PlanningClient2.getInstance().getProjectConfiguration(projectArea);
	}
	
	public void withProjectConfiguration(com.ibm.team.apt.api.client.internal.IFuture<ProjectConfiguration, Object> future) {
		if (fProjectConfiguration.isLoaded()) {
			future.callback(fProjectConfiguration);
		} else {
			// a fetch is already running: queue behind it
			if (fWaitingFutures != null) {
				fWaitingFutures = fWaitingFutures.chain(future);				
			} else {
				fWaitingFutures = future;
				IFuture<Void, Object> onProjectConfiguration = new Future<Void, Object>();
				onProjectConfiguration.setErrCallback(new IFuture.IResultCallback<Object>() {
					@Override
					public void /*IResultCallback.*/ call(Object error) {
						fWaitingFutures.errback(error);
					}
				});
				onProjectConfiguration.setCallback(new IFuture.IResultCallback<Void>() {
					@Override
					public void /*IResultCallback.*/ call(Void result) {
						fWaitingFutures.callback(fProjectConfiguration);
					}
				});
				// The fetch's callback carries no value, so waiting futures receive the instance
				// already held in fProjectConfiguration.
				PlanningClient2.getInstance().fetchProjectConfiguration(fProjectConfiguration.getProjectArea(), false, onProjectConfiguration);
			}
		}
	}
}
