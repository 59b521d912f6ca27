package com.ibm.team.rtc.common.configuration;

/**
 * Provide plug-ins access to the server side configuration information
 *
 */
public interface IComponentConfigurationService {

    /**
     * Looks up the configuration data of one component by its id.
     */
    IComponentConfiguration getConfiguration(String componentID);
    
    IComponentConfiguration[] getAllConfigurations();
}
