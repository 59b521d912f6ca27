/*
 * A single configuration entry that exposes a name and a string value.
 */
package com.ibm.team.rtc.common.configuration;

public interface IConfiguration {

    String getName();
    
    String getValue();
}
