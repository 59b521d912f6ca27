/*
 * A resolution configuration item whose equals uses ConfigurationItem's comparison only when the
 * other object is also a Resolution.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.team.workitem.api.common.IResolution;

public class Resolution extends ConfigurationItem implements IResolution {

    public Resolution(String identifier, String label) {
        super(identifier, label);
    }

    @Override
    public boolean equals(Object o) {
        if(o!=null && (o instanceof Resolution)) {
            return super.equals(o);
        }
        return false;
    }
}
