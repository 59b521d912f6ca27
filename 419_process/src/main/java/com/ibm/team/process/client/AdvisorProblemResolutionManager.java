/*
 * Collects advisor problem resolutions contributed through the advisorProblemResolutions extension
 * point and offers the ones that fit a given advisor problem. A singleton manager, created on
 * first use, owns a nested registry reader. The reader groups resolutions into lists keyed by each
 * contribution's problemType attribute as extensions are added, and drops them by configuration
 * element when extensions are removed. getResolutions finds the operation report behind a problem,
 * and only for unrun operations with error or warning severity asks the registry for the problem
 * identifier's list, keeping entries whose mayBeApplicable accepts the problem.
 */
package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.internal.client.AdvisorProblemResolution;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class AdvisorProblemResolutionManager {
    private static class ProblemResolutionRegistry extends ExtensionRegistryReader<Object> {
        private static final String ATTR_PROBLEM_TYPE = "problemType"; //$NON-NLS-1$

        /**
         * Keyed by problemType; each list holds the resolutions in the order their extensions were
         * added, and several contributions may share one type.
         */
        private Map<String, List> fContributedResolutions;

        public ProblemResolutionRegistry() {
            super("com.ibm.team.process.client", "advisorProblemResolutions"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        protected void initialize() {
            // The map is created before super.initialize() so it already exists if extensions are
            // reported while the base reader initializes.
            fContributedResolutions= new HashMap<String, List>();
            super.initialize();
        }

        @Override
        protected synchronized Object handleExtensionAdded(IConfigurationElement element) {
            // Elements without a problemType attribute are skipped, and null is returned as the
            // descriptor in every case.
            String problemType=  element.getAttribute(ATTR_PROBLEM_TYPE);
            if (problemType != null) {
                List list= fContributedResolutions.get(problemType);
                if (list == null) {
                    list= new ArrayList();
                    fContributedResolutions.put(problemType, list);
                }
                IAdvisorProblemResolution resolution= new AdvisorProblemResolution(element);
                list.add(resolution);
            }
            return null;
        }

        @Override
        protected synchronized void handleExtensionRemoved(IConfigurationElement element, Object descriptor) throws Exception {
            String problemType=  element.getAttribute(ATTR_PROBLEM_TYPE);
            if (problemType != null) {
                List list= fContributedResolutions.get(problemType);
                if (list != null) {
					// Removes every resolution built from an equal element, so a type whose last
					// resolution goes keeps an empty list in the map.
					for (Iterator iterator= list.iterator(); iterator.hasNext();) {
						AdvisorProblemResolution resolution= (AdvisorProblemResolution) iterator.next();
						if (resolution.getConfigurationElement().equals(element)) {
							iterator.remove();
						}
					}
					return;
                }
            }
        }

        public List getProblemResolution(String problemType) {
            // start() runs before the lookup so the registry is read on first use; callers get the
            // stored list itself, or null for an unknown type.
            start();
            synchronized (this) {
                return fContributedResolutions.get(problemType);
            }
        }
    }

    public static AdvisorProblemResolutionManager getDefault() {
        if (fgManager == null) {
            fgManager= new AdvisorProblemResolutionManager();
        }
        return fgManager;
    }

    private static AdvisorProblemResolutionManager fgManager;

    private ProblemResolutionRegistry fResolutionRegistry;

    private AdvisorProblemResolutionManager() {
        fResolutionRegistry= new ProblemResolutionRegistry();
    }

    /**
     * Returns the contributed resolutions that may apply to the given problem.
     * Resolutions are only offered for errors and warnings of operations that were not run.
     */
    public IAdvisorProblemResolution[] getResolutions(IAdvisorInfo problem) {

        IProcessReport parentReport= problem.getProcessReport();
        IOperationReport operationReport;
        // Problems from a participant report are resolved against its enclosing operation report;
        // any other report must itself be an operation report or the cast fails.
        if (parentReport instanceof IParticipantReport) {
            operationReport = ((IParticipantReport)parentReport).getOperationReport();
        } else {
            operationReport= (IOperationReport) parentReport;
        }

        List resolutions= new ArrayList();

        int severity= problem.getSeverity();
        // 4 = error, 2 = warning
        if (!operationReport.wasRun() &&
                (severity == 4 || severity == 2)) {
            // For example, a severity 4 problem on an unrun operation looks up its identifier,
            // while the same problem on an operation that ran yields an empty array.
            List l=  fResolutionRegistry.getProblemResolution(problem.getIdentifier());
            if (l != null) {
                for (Iterator iter= l.listIterator(); iter.hasNext();) {
                    IAdvisorProblemResolution resolution= (IAdvisorProblemResolution) iter.next();
                    if (resolution.mayBeApplicable(problem)) {
                        resolutions.add(resolution);
                    }
                }
            }
        }
        // The result is never null; no match gives a zero-length array.
        return (IAdvisorProblemResolution[])resolutions.toArray(new IAdvisorProblemResolution[resolutions.size()]);
    }
}
