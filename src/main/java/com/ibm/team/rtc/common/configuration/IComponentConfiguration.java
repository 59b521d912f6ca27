/*
 * Exposes a component id and its configuration entries, with single-entry lookup by name.
 */
package com.ibm.team.rtc.common.configuration;

import java.util.Collection;

public interface IComponentConfiguration {

    public String getComponentId();
    
    public Collection<IConfiguration> getConfigurations(); 
    
    public IConfiguration getConfiguration(String name);
}
