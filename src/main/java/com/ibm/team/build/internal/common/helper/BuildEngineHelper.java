package com.ibm.team.build.internal.common.helper;

import com.ibm.team.build.common.model.IBuildEngine;

import java.util.Arrays;

/**
 * Tells build engines apart by their kind: a BrinoNix engine, a build agent engine, a
 * Hudson/Jenkins engine, or (none of these) the Jazz build engine. An engine is of a kind when it
 * holds that kind's configuration element. Reads and sets the URL of the outside server that a
 * Hudson/Jenkins engine stands for. Also makes and recognises the dummy passwords that stand in for
 * passwords kept as secrets.
 */
public class BuildEngineHelper {

    /** Configuration element of a BrinoNix build engine. */
    private static final String BRINONIX_ENGINE_ELEMENT_ID = "com.ibm.rational.connector.brinonix.engine"; //$NON-NLS-1$

    /** Configuration element of a build agent engine. */
    private static final String BUILD_AGENT_ENGINE_ELEMENT_ID = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$

    /** Configuration element of a Hudson/Jenkins engine. */
    private static final String HUDSON_ENGINE_ELEMENT_ID = "com.ibm.rational.connector.hudson.engine"; //$NON-NLS-1$

    /** The property of the Hudson/Jenkins element that holds the URL of the Hudson/Jenkins server. */
    private static final String HUDSON_URL_PROPERTY = "com.ibm.rational.connector.hudson.url"; //$NON-NLS-1$

    /** The character a dummy password is made of. */
    private static final char DUMMY_PASSWORD_CHAR = '*';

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

    /**
     * @return the URL of the outside server of a Hudson/Jenkins engine, or <code>null</code> for an
     *         engine of another kind or one with no URL
     */
    public static String getExternalURL(IBuildEngine buildEngine) {
        if (!isHudsonEngine(buildEngine)) {
            return null;
        }
        return buildEngine.getConfigurationPropertyValue(HUDSON_ENGINE_ELEMENT_ID, HUDSON_URL_PROPERTY, null);
    }

    /**
     * Sets the URL of the outside server of a Hudson/Jenkins engine.
     */
    public static void setExternalURL(IBuildEngine buildEngine, String url) {
        buildEngine.setConfigurationProperty(HUDSON_ENGINE_ELEMENT_ID, HUDSON_URL_PROPERTY, url);
    }

    /**
     * The dummy password shown and kept in place of a password stored as a secret: one
     * {@link #DUMMY_PASSWORD_CHAR} for each character of the original, so it tells its length
     * and nothing else.
     */
    public static String getDummyPassword(String original) {
        char[] dummy = new char[original.length()];
        Arrays.fill(dummy, DUMMY_PASSWORD_CHAR);
        return new String(dummy);
    }

    /**
     * @return <code>true</code> if the password is a dummy password: not empty, and made of
     *         {@link #DUMMY_PASSWORD_CHAR} only
     */
    public static boolean isDummyPassword(String password) {
        if (password == null || password.length() == 0) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (password.charAt(i) != DUMMY_PASSWORD_CHAR) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasElement(IBuildEngine buildEngine, String elementId) {
        return buildEngine != null && buildEngine.getConfigurationElement(elementId) != null;
    }
}
