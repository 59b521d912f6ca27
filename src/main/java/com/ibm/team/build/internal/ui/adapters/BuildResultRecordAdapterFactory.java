package com.ibm.team.build.internal.ui.adapters;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Hands out a new BuildResultRecordActionFilter when a build result record is asked for an
 * IActionFilter; every other object or adapter type gets null.
 */
public class BuildResultRecordAdapterFactory implements IAdapterFactory {
	
    private static final Class[] fSupportedTypes= new Class[] { IActionFilter.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof IBuildResultRecord) {
        	if (adapterType == IActionFilter.class) {
        		return new BuildResultRecordActionFilter();
        	}
        }
        return null;
    }


	public Class[] getAdapterList() {
		return fSupportedTypes;
	}

}
