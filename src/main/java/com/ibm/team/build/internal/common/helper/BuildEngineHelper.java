package com.ibm.team.build.internal.common.helper;

import com.ibm.team.build.common.model.IBuildEngine;

/**
 * Tells build engines apart by their kind: a BrinoNix engine, a build agent engine, a
 * Hudson/Jenkins engine, or (none of these) the Jazz build engine. An engine is of a kind when it
 * holds that kind's configuration element.
 */
public class BuildEngineHelper {

    /** Configuration element of a BrinoNix build engine. */
    private static final String BRINONIX_ENGINE_ELEMENT_ID = "com.ibm.rational.connector.brinonix.engine"; //$NON-NLS-1$

    /** Configuration element of a build agent engine. */
    private static final String BUILD_AGENT_ENGINE_ELEMENT_ID = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$

    /** Configuration element of a Hudson/Jenkins engine. */
    private static final String HUDSON_ENGINE_ELEMENT_ID = "com.ibm.rational.connector.hudson.engine"; //$NON-NLS-1$

    private BuildEngineHelper() {
    }

    /**
     * @return <code>true</code> if the engine is a BrinoNix engine; <code>false</code> for none
     */
    public static boolean isBrinoNixEngine(IBuildEngine buildEngine) {
        return hasElement(buildEngine, BRINONIX_ENGINE_ELEMENT_ID);
    }

    /**
     * @return <code>true</code> if the engine is a build agent engine; <code>false</code> for none
     */
    public static boolean isBuildAgentEngine(IBuildEngine buildEngine) {
        return hasElement(buildEngine, BUILD_AGENT_ENGINE_ELEMENT_ID);
    }

    /**
     * @return <code>true</code> if the engine is a Hudson/Jenkins engine; <code>false</code> for none
     */
    public static boolean isHudsonEngine(IBuildEngine buildEngine) {
        return hasElement(buildEngine, HUDSON_ENGINE_ELEMENT_ID);
    }

    private static boolean hasElement(IBuildEngine buildEngine, String elementId) {
        return buildEngine != null && buildEngine.getConfigurationElement(elementId) != null;
    }
}
