/*
 * Contract for applying one change descriptor to the old and new properties; the constants are the
 * template names that DefaultPropertyChangeHandler replaces inside ${...} in configured values.
 */
package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;

import java.util.Properties;

public interface IPropertyChangeHandler {

    public final static String OLD_PROPERTY_VALUE_ID = "old.property.value"; //$NON-NLS-1$
    public final static String NEW_PROPERTY_VALUE_ID = "new.property.value"; //$NON-NLS-1$

	public abstract void process(IPropertyChangeElementDescriptor desc,
			Properties oldProps,
			Properties newProps,
			IUpgradeExecutionContext context);

}
