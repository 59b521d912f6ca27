package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;

import java.util.List;

/**
 * Descriptors that share a key are applied in the order they were registered.
 */
public interface IPropertyChangeElementDescriptor {
	 public static final String ELEMENT = "propertyChange"; //$NON-NLS-1$

	 List<IPropertyChangeRuleElementDescriptor> getRuleDescriptors();

	 /**
	  * The key that will have the type applied to it.
	  * @return
	  */
	 String getKey();
	 
	 /**
	  * The new value that should be used.
	  * @return
	  */
	 String getNewPropertyValue();
	 
	 /**
	  * The new key that should be used.  This value can only be applied
	  * with a type of <code>ChangeType.Modify</code>
	  * 
	  * @return
	  */
	 String getNewKeyValue();
	 
	 /**
	  * Specifies if the property identified by the Key should be added, ignored, or modified
	  * @return
	  */
	 String getType();
	 
	 /**
	  * A handler or delegate to deal with non-trival property transformations
	  * @return
	  */
	 IPropertyChangeHandler getHandler();
	 
	 /**
	  * Checked before every handler call. If no descriptor for a key in the old file is enabled,
	  * that key is copied unchanged.
	  */
	 boolean shouldEnable(IUpgradeExecutionContext context);
}
