package com.ibm.team.performance.rtc.tasks.base;

import com.ibm.team.performance.rpp.base.config.RPElab;

/**
 * Per-machine settings. The constructor and overrides read these static fields, so a change
 * affects only instances created afterwards.
 */
public class RTCLocalConfiguration extends RTCConfiguration {  
    // Properties which may need to change for each machine
    public static String project = "com.ibm.team.performance.rtc.tasks.base";
    public static String propertiesFile = "rpp.properties";
    public static String labFile = "machineLab.xml";
    public static String version = "3.0.1_GA";
    // Enables use of the RPElab configuration
    public static Boolean enableRPElab = true;

    public RTCLocalConfiguration() throws Exception {

        setPropertiesAccess(project, propertiesFile, labFile);

    }

    /**
     * postProcessing appends the version set here to ROOT_BUNDLE_DIR, unless BUNDLE_VERSION is
     * later set to something else.
     */
    @Override
    public void overrideDefaults() throws Exception {
        // @formatter:off
        // version used to map to relative path - can be overridden
        setString("BUNDLE_VERSION",version);

        // The following code is generic to every application that uses the RPElab
        if (enableRPElab) {
            RPElab.initCommonConfig();
        }
        // @formatter:on
    }

    @Override
    public void defineMachines() throws Exception {
        // With RPElab disabled, no machines are defined here.
        if (enableRPElab) {
            RPElab.defineMachines();
        }
    }

}
