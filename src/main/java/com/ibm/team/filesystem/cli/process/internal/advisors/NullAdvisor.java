/*
 * Implements the operation advisor contract with a run method that returns at once, so it adds no
 * advice of its own for any operation it is called on.
 */
package com.ibm.team.filesystem.cli.process.internal.advisors;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Advisor that has no effect.
 * 
 */
public class NullAdvisor implements IOperationAdvisor {

    /**
     * Ignores every argument: nothing is added to the info collector and the progress monitor is
     * never touched.
     */
    @Override
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector infoCollector,
            IProgressMonitor monitor) {
        // do nothing
    }

    

}
