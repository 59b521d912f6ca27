/*
 * Input bean for creating or updating a server message, carrying level, description, subtype, and
 * start and end dates serialized as ISO-8601 strings. ServerMessageService copies every field and
 * treats null dates as unset and a null subtype as none.
 */
package com.ibm.team.repository.service.servermsg.dto;

import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filters.DateFilter;
import com.ibm.team.repository.service.servermsg.ServerMessageLevel;

import java.util.Date;

public class CreateServerMessage {
	
	private ServerMessageLevel level;
	private String description, subType;
	private Date startDate, endDate;
	
	public CreateServerMessage() {}
	
	/**
	 * Any argument may be null. On update, a null clears the stored value; on create, a null start
	 * means the message never becomes active.
	 */
	public CreateServerMessage(ServerMessageLevel level, String description, String subType, Date startDate, Date endDate) {
		this.level = level;
		this.description = description;
		this.subType = subType;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public ServerMessageLevel getLevel() {
		return level;
	}

	public void setLevel(ServerMessageLevel level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@BeanProperty(filter=DateFilter.ISO8601DTZ.class)
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
