package com.ibm.team.scm.common.dto;

import java.util.Date;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

/**
 * What a consolidated report tells of one of its change sets.
 */
public interface IConsolidatedChangeSetInfo {

	UUID getItemId();

	IContributorHandle getAuthor();

	String getComment();

	Date getLastChangeDate();

	boolean isActive();
}
