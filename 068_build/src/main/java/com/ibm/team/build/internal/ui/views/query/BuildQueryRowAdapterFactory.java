/*
 * Lets the Eclipse adapter framework turn an AdaptableBuildQueryRow into the IBuildResultRecord it
 * holds.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import org.eclipse.core.runtime.IAdapterFactory;

public class BuildQueryRowAdapterFactory implements IAdapterFactory {

    private static final Class[] fSupportedTypes = new Class[] { 
        IBuildResultRecord.class
    };
    /**
     * Returns null for any other object or requested type, which the adapter framework treats as
     * "no adapter".
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof AdaptableBuildQueryRow) {
            AdaptableBuildQueryRow row = (AdaptableBuildQueryRow)adaptableObject;
            if (adapterType == IBuildResultRecord.class)
                return row.getBuildResultRecord();
        }
        return null;
    }

    public Class[] getAdapterList() {
        return fSupportedTypes;
    }

}
