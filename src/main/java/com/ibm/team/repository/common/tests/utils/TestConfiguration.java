package com.ibm.team.repository.common.tests.utils;

public class TestConfiguration {

    /**
     * Indicate whether the tests are being run as part of integration tests.
     * Tests may disable tests if run against the integration build.
     */
    public static boolean isIntegrationBuild() {
        // Only "true", in any case, enables it. An unset property means false.
        String property = System.getProperty("com.ibm.team.repository.integrationBuild", "false");
        return Boolean.TRUE.toString().equalsIgnoreCase(property);
    }

    /**
     * Check whether OIDC support is turned on in the target Jazz setup
     */
    public static boolean isOidcEnabled() {
        // Boolean.getBoolean reads the system property too. It is true only for "true", in any
        // case.
        return Boolean.getBoolean("com.ibm.team.repository.oidc.enabled");
    }

    /**
     * Return the OIDC authoization server URL
     */
    public static String authServerUrl() {
        // Null when the property is unset.
        return System.getProperty("com.ibm.team.repository.servlet.sso_as");
    }
}
