package com.ibm.team.repotools.commands.upgrade.steps.properties;

import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * Applies property change descriptors, grouped by the property key they target, to an old and a
 * target properties set.
 */
public class DefaultPropertiesFileMigrationHandler implements IPropertiesFileMigrationHandler {

    final Map<String, List<IPropertyChangeElementDescriptor>> changeDescsMap;
	
	public DefaultPropertiesFileMigrationHandler(Map<String, List<IPropertyChangeElementDescriptor>> changeDescriptors) {
		this.changeDescsMap = changeDescriptors;
	}
	
	/**
	 * Runs in two passes. The first handles keys present in the old file. The second handles
	 * descriptors whose keys the old file lacks.
	 */
	public void process(Properties oldProps, Properties newProps, IUpgradeExecutionContext context) throws UpgradeException {

		moveSourcePropsToTargetProps(oldProps, newProps, context);
		
		// Only keys absent from the old file remain here, because the first pass removed every key
		// it met.
		Set<Entry<String, List<IPropertyChangeElementDescriptor>>> entries= changeDescsMap.entrySet();
		for( Entry<String, List<IPropertyChangeElementDescriptor>> entry : entries){
			List<IPropertyChangeElementDescriptor> changeList = entry.getValue();
			for (IPropertyChangeElementDescriptor desc : changeList) {
				if(desc.shouldEnable(context)){
				    IPropertyChangeHandler changeHandler = desc.getHandler();
                    changeHandler.process(desc, oldProps, newProps, context);
				}
			}
		}
	}

	/**
	 * Given source and target properties, loop through all of the properties in the
	 * source and move them to the target.  Also check if any handlers should be enabled
	 * and call them.
	 * 
	 * @param sourceProps
	 * @param targetProps
	 * @param context
	 */
    private void moveSourcePropsToTargetProps(Properties sourceProps, Properties targetProps, IUpgradeExecutionContext context) {
		for (Object key : sourceProps.keySet()) {
		    boolean handled = false;
		    // Removing the list, rather than just reading it, keeps the second pass from running
		    // the same descriptors again. This changes the map passed to the constructor.
		    List<IPropertyChangeElementDescriptor> descList = changeDescsMap.remove(key);
		    //Ok so there are handlers so call them
		    if(descList != null)
		    {
		        for(IPropertyChangeElementDescriptor desc : descList){
		            if(desc.shouldEnable(context)){
		                handled = true;
		                IPropertyChangeHandler handler = desc.getHandler();
		                handler.process(desc, sourceProps, targetProps, context);
		            }
		        }
		    }
            
		    //There are no handlers or handlers were defined but not enabled so just copy it over
		    if(!handled)
		        targetProps.put(key, sourceProps.get(key));
		}
    }
}
