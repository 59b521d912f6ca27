package com.ibm.team.workitem.service.process.internal.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCConfigurations;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationsDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowsDTO;

/**
 * This is the {@link ITeamModelledRestService} extension for the REST API for configuring work item configurations.
 */
public interface IWorkItemConfigRestService extends ITeamModelledRestService
{
    /**
     * Class to wrap parameters for use with {@link IWorkItemConfigRestService#getWorkItemTypes(ParmsGetConfig)} 
     */
    public static final class ParmsGetConfig implements IParameterWrapper
    {

        /**
         * Item id of the project area whose configuration is read, passed as a string. Every
         * getter that takes ParmsGetConfig uses only this field.
         */
        public String projectAreaItemId;

        /**
         * Default constructor
         */
        public ParmsGetConfig()
        {

        }
    }
    
    /**
     * Class to wrap parameters for use with {@link IWorkItemConfigRestService#getProcessAttachments(ParmsGetProcessAttachmentsConfig)} 
     */
    public static final class ParmsGetProcessAttachmentsConfig implements IParameterWrapper
    {

        /**
         * The same project area id as in ParmsGetConfig; only the attachments query uses this
         * wrapper, because it also needs a prefix.
         */
        public String projectAreaItemId;
        public String prefix;

        /**
         * Default constructor
         */
        public ParmsGetProcessAttachmentsConfig()
        {

        }
    }

    /**
     * Query for retrieving a {@link WorkItemTypesDTO} object graph
     * @return The {@link WorkItemTypesDTO} object graph if it was found
     * @throws TeamRepositoryException
     */
    public WorkItemTypesDTO getWorkItemTypes(ParmsGetConfig params) throws TeamRepositoryException;

    /**
     * Query for retrieving an {@link AttributeTypesDTO} object graph
     * @return The {@link AttributeTypesDTO} object graph if it was found
     * @throws TeamRepositoryException
     */
    public AttributeTypesDTO getAttributeTypes(ParmsGetConfig params) throws TeamRepositoryException;
    
    /**
     * Query for retrieving a {@link ProcessAttachmentsDTO} object graph
     * @return The {@link ProcessAttachmentsDTO} object
     * @throws TeamRepositoryException
     */
    public ProcessAttachmentsDTO getProcessAttachments(ParmsGetProcessAttachmentsConfig params) throws TeamRepositoryException;
    
    /**
     * Query for retrieving a {@link PresentationsDTO} object graph
     * @return The {@link PresentationsDTO} object graph if it was found
     * @throws TeamRepositoryException
     */
    public PresentationsDTO getPresentations(ParmsGetConfig params) throws TeamRepositoryException;

    /**
     * Query for retrieving a {@link WorkflowsDTO} object graph
     * @return The {@link WorkflowsDTO} object graph if it was found
     * @throws TeamRepositoryException
     */
    public WorkflowsDTO getWorkflows(ParmsGetConfig params) throws TeamRepositoryException;

    /**
     * Query for retrieving an {@link OSLCConfigurations} object graph
     * @return The {@link OSLCConfigurations} object graph if it was found
     * @throws TeamRepositoryException
     */
    public OSLCConfigurations getOSLCConfigurations(ParmsGetConfig params) throws TeamRepositoryException;

    /**
     * Class to wrap parameters for use with
     * {@link IWorkItemConfigRestService#postWorkItemConfigurations(ParmsPostWorkItemConfig)}
     * 
     */
    public static final class ParmsPostWorkItemConfig implements IParameterWrapper
    {

        /**
         * The project area id selects where the configuration is set. Each configuration part
         * below travels as its own string field, so parts can be supplied independently within one
         * call to postWorkItemConfigurations.
         */
        public String projectAreaItemId;
        public String stateId;
        public String types;
        public String enumerations;
        public String oslc;
        public String workflows;
        public String presentations;

        /**
         * Default constructor
         */
        public ParmsPostWorkItemConfig()
        {

        }
    }

    /**
     * Set all the work item configuration parts for the specified project area
     * @param delimiterParams the project area and the configuration parts to be set
     * @throws TeamRepositoryException
     */
    public void postWorkItemConfigurations(ParmsPostWorkItemConfig delimiterParams) throws TeamRepositoryException;

    /**
     * Class to wrap parameters for use with
     * {@link IWorkItemConfigRestService#getProviderDescriptions(ParmsGetProviderDescriptions)} 
     */
    public static final class ParmsGetProviderDescriptions implements IParameterWrapper
    {
        /**
         * Default constructor
         */
        public ParmsGetProviderDescriptions()
        {

        }
    }
    
    /**
     * Class to wrap parameters for use with
     * {@link IWorkItemConfigRestService#getProcessScriptsEnabled(ParmsGetProcessScriptsEnabled)} 
     */
    public static final class ParmsGetProcessScriptsEnabled implements IParameterWrapper
    {
        /**
         * Default constructor
         */
        public ParmsGetProcessScriptsEnabled()
        {

        }
    }
    
    /**
     * Method to retrieve a collection of provider descriptions
     * @return An array of {@link ProviderDescriptionDTO} objects
     * @throws TeamRepositoryException
     */
    public ProviderDescriptionDTO[] getProviderDescriptions(ParmsGetProviderDescriptions dummyParms) throws TeamRepositoryException;
    
    /**
     * Method to retrieve whether process scripts are enabled or not.
     * @return true - process scripts are enabled; false - not enabled.
     * @throws TeamRepositoryException
     */
    public boolean getProcessScriptsEnabled(ParmsGetProcessScriptsEnabled dummyParms) throws TeamRepositoryException;
    
}
