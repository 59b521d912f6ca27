package com.ibm.team.dashboard.common;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Filters viewlets by their definition, either a plug-in extension element or a process
 * configuration element; both overloads receive the owning process area or null.
 */
public interface IViewletFilter2 {

    /**
     * @param owner if the viewlet is sitting on a process area, then this is the process area; otherwise null
     * @return whether the viewlet is accepted
     */
    boolean accept(IConfigurationElement element, IProcessArea owner);

    /**
     * @param owner if the viewlet is sitting on a process area, then this is the process area; otherwise null
     * @return whether the viewlet is accepted
     */
    boolean accept(IProcessConfigurationElement element, IProcessArea owner);

}
