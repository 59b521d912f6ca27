/*
 * Team area data whose devLine string TeamArea turns into a timeline handle.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class TeamAreaItemDTO extends ProcessAreaItemDTO {
    public String path;
    public String devLine;
}
