/*
 * Public-field record of a contributor's ids, name, email, URIs and archived flag.
 */
package com.ibm.team.workitem.web.client.dtos;

public class ContributorDTO extends ParameterDTO {
	public String itemId;
	public String userId;
	public String name;
	public String emailAddress;
	public String locationUri;
	public String webUri;
	public boolean archived;
}
