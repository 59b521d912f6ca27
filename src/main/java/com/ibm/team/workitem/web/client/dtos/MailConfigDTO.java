/*
 * Groups mail settings as memento trees for work item relationships, changes and configuration.
 */
package com.ibm.team.workitem.web.client.dtos;

public class MailConfigDTO extends ParameterDTO {

	public SimpleMementoDTO[] workItemRelationships;
	
	public SimpleMementoDTO[] workItemChanges;
	
	public SimpleMementoDTO configuration;
	
	public MailConfigDTO() {
		
	}

}
