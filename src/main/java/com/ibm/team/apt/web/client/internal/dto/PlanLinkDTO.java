/*
 * One configured plan link, with a target description and a target URI.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class PlanLinkDTO {

    public String targetDescription;

    public String targetUri;

}
