/*
 * Plan page subtype that carries a plugin id and a widget id.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ContributedPageDTO extends PlanPageDTO {

    public String pluginId;

    public String widgetId;

}
