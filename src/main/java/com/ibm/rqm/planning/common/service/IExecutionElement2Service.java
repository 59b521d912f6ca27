package com.ibm.rqm.planning.common.service;

import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * Service for execution elements, the steps of a versioned execution script.
 * createExecutionElement2 and updateExecutionElement only change the element in memory, and save
 * or saveAndUpdateLookup store it. updateExecutionElement mostly treats a null argument as "leave
 * unchanged". getExecutionElement2 returns the element's current state. getExecutionElement2State
 * returns the exact state recorded in the helper, which may be older.
 */
public interface IExecutionElement2Service extends ITestArtifactCommon{
	
    /**
     * Validates execution variables, sets the type id, returns created step.
     * 
     * @param vscriptHandle
     * @param typeId
     * @param strContent
     * @return
     * @throws TeamRepositoryException 
     */
	IExecutionElement2 createExecutionElement2(IVersionedExecutionScriptHandle vscriptHandle, String typeId, String summary, String strContent, String expectedResult, 
            String comment, String compare, UUID keywordItemId, UUID[] attachments, IProjectAreaHandle projectArea) throws TeamRepositoryException;

    /**
     * Similar to save, makes sure to save it under its current component, even if the preference is the default one.
     * 
     * @param workingCopy
     * @return
     * @throws TeamRepositoryException
     */
    IExecutionElement2 save(IExecutionElement2 workingCopy) throws TeamRepositoryException;

    /**
     * Specifically for the combination save/update script step lookup
     * 
     * @param workingCopy
     * @return
     * @throws TeamRepositoryException
     */
    IExecutionElement2 saveAndUpdateLookup(IExecutionElement2 workingCopy, boolean createNewLookupEntry) throws TeamRepositoryException;
    
    /**
     * fetch an execution element2 by its item id
     * @param itemId
     * @return
     */
    IExecutionElement2 fetchExecutionElement2ByItemId(UUID itemId) throws TeamRepositoryException;

    /**
     * Common method to updated an ExecutionElement 
     * @param vscriptHandle
     * @param element
     * @param strContent
     * @param expectedResult
     * @param comment
     * @param compare
     * @param keywordItemId
     * @param attachments
     * @param customAttributeJson
     * @return
     * @throws TeamRepositoryException
     */
    public IExecutionElement2 updateExecutionElement(IVersionedExecutionScriptHandle vscriptHandle, IExecutionElement2 element, String strContent, String expectedResult,
            String comment, String compare, String keywordItemId, UUID[] attachments, String customAttributeJson) throws TeamRepositoryException;

    /**
     * Answers if a script has a keyword step.
     */
    boolean doesScriptHaveKeywordStep(IVersionedExecutionScriptHandle vScriptH, boolean includeArchived) throws TeamRepositoryException;

    /**
     * Given a script, return an array of keywords associated with that script as their steps
     * @param vScriptH
     * @param includeArchived
     * @return
     * @throws TeamRepositoryException 
     */
    IKeyword[] getKeywordsForScriptSteps(IVersionedExecutionScriptHandle vScriptH, boolean includeArchived) throws TeamRepositoryException;

    /**
     * Returns the execution element based on its item handle mentioned in the helper
     * @param elem2helper
     * @return
     * @throws TeamRepositoryException 
     */
    IExecutionElement2 getExecutionElement2(IExecutionElement2Helper elem2helper) throws TeamRepositoryException;

    /**
     * Returns the execution element based on its item state handle mentioned in the helper
     * @param elem2helper
     * @return
     * @throws TeamRepositoryException 
     */
    IExecutionElement2 getExecutionElement2State(IExecutionElement2Helper elem2helper) throws TeamRepositoryException;
}
