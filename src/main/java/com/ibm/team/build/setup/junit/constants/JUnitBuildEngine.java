/*
 * Names the JUnit build engine as a predefined setup artifact. Its single constant uses "junit" as
 * both id and name, which the setup code uses to find and register the engine.
 */
package com.ibm.team.build.setup.junit.constants;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;

public enum JUnitBuildEngine implements IPredefinedArtifact<IBuildEngine> {
    JUnit("junit"); //$NON-NLS-1$

    private final String fId;

    private JUnitBuildEngine(String name) {
        this.fId = name;
    }
    
    public String getId() {
        return this.fId;
    }

    public String getName() {
        return this.fId;
    }

    public Class<IBuildEngine> getResolvedType() {
        return IBuildEngine.class;
    }

    /**
     * An engine counts as this artifact when its id equals "junit"; no other field is compared.
     */
    public boolean isInstance(IBuildEngine item) {
        return item.getId().equals(this.fId);
    }
}
