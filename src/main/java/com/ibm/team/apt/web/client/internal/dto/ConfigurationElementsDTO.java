/*
 * Groups ConfigurationDTO entries into six arrays by kind: styles, groupings, sortings, filters,
 * bars and columns.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ConfigurationElementsDTO {

    public ConfigurationDTO[] styles;

    public ConfigurationDTO[] groupings;

    public ConfigurationDTO[] sortings;

    public ConfigurationDTO[] filters;

    public ConfigurationDTO[] bars;

    public ConfigurationDTO[] columns;

}
