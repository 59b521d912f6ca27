/*
 * Supplies a new BuildDefinitionQueryNodeActionFilter when a build definition status record is
 * asked for an IActionFilter, so enablement expressions can test its attributes; any other object
 * or adapter type gets null.
 */
package com.ibm.team.build.internal.ui.adapters;

import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

public class BuildDefinitionQueryNodeAdapterFactory implements IAdapterFactory {
	
    private static final Class[] fSupportedTypes= new Class[] { IActionFilter.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof IBuildDefinitionStatusRecord) {
        	if (adapterType == IActionFilter.class) {
        		return new BuildDefinitionQueryNodeActionFilter();
        	}
        }
        return null;
    }


	public Class[] getAdapterList() {
		return fSupportedTypes;
	}

}
