package com.ibm.rqm.common.service;

import com.ibm.rqm.common.service.rest.IOption;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;

import java.util.List;
import java.util.Map;

public interface IOptionService {

	/******************************************************************
	 * Get a Map<String, IOption>. The map has key as String option name and value as 
	 * the option.
	 * 
	 ******************************************************************/
	 Map<String, IOption> getByMultipleAttributes(IProjectAreaHandle projectArea, IContributorHandle user, List<String> optionNames, boolean global) throws TeamRepositoryException;
	
	/******************************************************************
	 * Get option by specific attributes
	 * 
	 ******************************************************************/
	IOption getByAttributes(IProjectAreaHandle projArea, IContributorHandle user, String optionName, boolean isglobal) throws TeamRepositoryException;
	
	
	/******************************************************************
	  *	Save the given option to the given account
	  ******************************************************************/
	IOption saveOption(boolean isGlobal, IProjectAreaHandle projArea, ItemHandle accountHandle, IContributorHandle user, String optionName, String optionValue) throws TeamOperationCanceledException, TeamRepositoryException;

	/******************************************************************
	  *	Save the given global option to the account
	  ******************************************************************/
	IOption saveGlobalOption(ItemHandle accountHandle, String optionName, String optionValue) throws TeamRepositoryException;
}
