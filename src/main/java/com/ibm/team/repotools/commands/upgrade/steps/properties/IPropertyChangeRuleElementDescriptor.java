package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IEnablementStrategy;

/**
 * A rule attached to a property change, supplying the strategy that decides whether the change is
 * enabled.
 */
public interface IPropertyChangeRuleElementDescriptor {
	 public static final String ELEMENT = "rule"; //$NON-NLS-1$
	 
	 /**
	  * A descriptor of the enablement strategy to use when determining whether a 
	  * particular PropertiesFileMigrationStep contribution is enabled
	  * 
	  * @return The strategy descriptor
	  */
	 IEnablementStrategy getEnablementStrategy();
}
