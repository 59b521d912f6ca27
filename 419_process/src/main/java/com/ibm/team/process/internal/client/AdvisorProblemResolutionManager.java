/*
 * Finds the contributed resolutions that may fix an advisor problem. A lazily created singleton
 * owns a registry reader for the advisorProblemResolutions extension point. The reader groups
 * AdvisorProblemResolution wrappers by their problemType attribute and updates those groups as
 * extensions are added or removed. getResolutions offers resolutions only for operations that were
 * not run and only for two severity values. It keeps the resolutions whose mayBeApplicable returns
 * true.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IAdvisorProblemResolution;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class AdvisorProblemResolutionManager {
	private static AdvisorProblemResolutionManager fgManager;

	private static class ProblemResolutionRegistry extends
			ExtensionRegistryReader<Object> {
		/**
		 * Maps a problem type id to its wrappers. A list is created on the first contribution for
		 * an id and can later become empty, but it is never removed from the map.
		 */
		private Map<String, List> fContributedResolutions;

		private static final String ATTR_PROBLEM_TYPE = "problemType"; //$NON-NLS-1$

		public ProblemResolutionRegistry() {
			super("com.ibm.team.process.client", "advisorProblemResolutions"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Initializes the resolutions map.
		 */
		protected void initialize() {
			fContributedResolutions = new HashMap<String, List>();
			// The map is created before super.initialize, so that handleExtensionAdded has a map
			// to fill if initialization reports extensions.
			super.initialize();
		}

		protected synchronized Object handleExtensionAdded(
				IConfigurationElement element) {
			String problemId = element.getAttribute(ATTR_PROBLEM_TYPE);
			// Elements without a problemType are ignored, and no per-element data is returned to
			// the reader.
			if (problemId != null) {

				List list = fContributedResolutions.get(problemId);
				if (list == null) {
					list = new ArrayList();
					fContributedResolutions.put(problemId, list);
				}
				AdvisorProblemResolution newValue = new AdvisorProblemResolution(
						element);
				list.add(newValue);
			}
			return null;
		}

		protected synchronized void handleExtensionRemoved(
				IConfigurationElement element, Object oldData) throws Exception {
			String problemId = element.getAttribute(ATTR_PROBLEM_TYPE);
			if (problemId == null) {
				return;
			}
			List list = fContributedResolutions.get(problemId);
			if (list != null) {
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					AdvisorProblemResolution currcontribution = (AdvisorProblemResolution) iterator
							.next();
					// Matches by configuration element, so every wrapper built from the removed
					// element is dropped, including duplicates.
					if (currcontribution.getConfigurationElement().equals(
							element)) {
						iterator.remove();
					}
				}
			}
		}

		public List getProblemResolution(String problemId) {
			// The extension point is read on the first request.
			start();
			// Reads under the same lock as the add and remove handlers; it returns the live list
			// held in the map, or null for an unknown id.
			synchronized (this) {
				return fContributedResolutions.get(problemId);
			}
		}
	}

	public static AdvisorProblemResolutionManager getDefault() {
		// Created on the first call and reused afterwards.
		if (fgManager == null)
			fgManager = new AdvisorProblemResolutionManager();
		return fgManager;
	}

	private ProblemResolutionRegistry fResolutionRegistry = new ProblemResolutionRegistry();

	private AdvisorProblemResolutionManager() {

	}

	public IAdvisorProblemResolution[] getResolutions(
			IAdvisorInfo problemAdvice) {

		// Offer a possible resolution only if the operation was not run
		IProcessReport parentReport = problemAdvice.getProcessReport();
		IOperationReport operationReport;

		// Advice on a participant report is judged by that participant's enclosing operation
		// report; any other report must be an operation report or the cast fails.
		if (parentReport instanceof IParticipantReport) {
			operationReport = ((IParticipantReport) parentReport)
					.getOperationReport();
		} else {
			operationReport = (IOperationReport) parentReport;
		}

		List resolutions = new ArrayList();
		int severity = problemAdvice.getSeverity();
		// Example: advice with severity 4 on an operation whose wasRun is false gets resolutions;
		// the same advice after the operation ran, or advice with any severity other than 4 or 2,
		// yields an empty array.
		if (!operationReport.wasRun()
				&& (severity == 4 || severity == 2)) {

			List problemResolutions = fResolutionRegistry
					.getProblemResolution(problemAdvice.getIdentifier());
			if (problemResolutions != null) {
				for (final Iterator iter = problemResolutions
						.listIterator(); iter.hasNext();) {
					IAdvisorProblemResolution resolution = (IAdvisorProblemResolution) iter
							.next();
					// mayBeApplicable may create the delegate; a resolution whose delegate cannot
					// be created is left out.
					if (resolution.mayBeApplicable(problemAdvice)) {
						resolutions.add(resolution);
					}
				}
			}
		}
		// Never null; when nothing matches, the result is an empty array.
		return (IAdvisorProblemResolution[]) resolutions
				.toArray(new IAdvisorProblemResolution[resolutions.size()]);

	}
}
