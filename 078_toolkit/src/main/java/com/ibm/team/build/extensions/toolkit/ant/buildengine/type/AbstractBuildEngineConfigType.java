package com.ibm.team.build.extensions.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.IBuildEngineConfigType;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.util.BuildEngineConfigurationProperty;

/**
 * Class that just extends the base BuildEngineConfigurationProperty class to simplify handling of displaying and
 * validating the BuildEngine property entries.
 */
public abstract class AbstractBuildEngineConfigType extends BuildEngineConfigurationProperty implements IBuildEngineConfigType {

    /**
     * Re-declared abstract so every concrete configuration type must supply its own element id.
     */
    @Override
    public abstract String getElementId();
}
