package com.ibm.team.repotools.commands.upgrade.plan;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import java.util.List;
import java.util.Map;

/**
 * Implemented by UpgradePlanDescriptor and, for plans with an inherit attribute, by
 * CompositeUpgradePlanDescriptor, which places the parent's steps first and lets its own context
 * properties override the parent's.
 */
public interface IUpgradePlanDescriptor {

    /**
     * Element name handed to the descriptor base for each plan.
     */
    public final static String ELEMENT = "plan"; //$NON-NLS-1$

    /**
     * A custom class for upgrading contexts that extend {@link IUpgradeExecutionContext} or create contexts from an upgrade execution context factory.
     * 
     * @return an instance to assist in executing the step, or null if none is defined or it could not be created
     */
    IUpgradeExecutionContext getExecutionContext();

    /**
     * The context properties associated with this plan
     * 
     * @return a non-null map
     * @throws UpgradeException
     */
    Map<String, String> getContextProperties() throws UpgradeException;

    /**
     * The unique id of the plan that is defined in the plugin.xml
     * @return
     */
    String getId();
    
    /**
     * The context root of the application after the element has been upgraded
     * 
     * @return the context root after an upgrade
     */
    String getNewContextRoot();

    /**
     * The context root of the application before the element has been upgraded
     * 
     * @return the current context root
     */
    String getOldContextRoot();
    
    /**
     * The upgrade steps for migration from the old context (oldContextRoot) to the new context (newContextRoot) 
     * @return
     * @throws UpgradeException
     */
    List<IUpgradePlanStepDescriptor> getSteps() throws UpgradeException;
    
    /**
     * The human readable name of the migration plan
     * @return
     */
    String getDisplayName();
    
    /**
     * A description of what this migration step is going to do
     * @return
     */
    String getDescription();
    
    /**
     * The plan id that this plan is derived from
     * 
     * @return
     */
    String getInheritId();
}
