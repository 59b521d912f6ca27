package com.ibm.rqm.datapool.common.service.rest;

import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.datapool.common.IDatapoolVariable;
import com.ibm.rqm.datapool.common.web.rest.dto.DatapoolDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Datapool REST Service interface
 */

public interface IDatapoolRestService extends ITeamModelledRestService, IPagedSearchRestService
{
	/**
	 * Constants in an interface are implicitly public static final and are inlined into compiled
	 * callers. Changing a value here means recompiling every class that uses it.
	 */
	public static final String DATAPOOL_OPERATION_ID = "com.ibm.rqm.datapool.datapool.save";   

	public static final String VALUE_NONE = "NONE";
	
	public static final String LINK_TYPE_DATAPOOL_PLAN = "com.ibm.rqm.datapool.linkType.testPlan";

	public static final String LINK_TYPE_DATAPOOL_SCRIPT = "com.ibm.rqm.datapool.linkType.executionScript";
	
	public static final String LINK_TYPE_DATAPOOL_VARIALBE_EXECUTION_ELEMENT = "com.ibm.rqm.datapool.linkType.executionElement";
	
	public IDatapool[] getDatapools(ParamsGetDatapool input) throws TeamRepositoryException;
	
	public DatapoolDTO[] getDatapoolDTOs(ParamsGetDatapool input) throws TeamRepositoryException;
	
	public IDatapool postDatapool(ParamsPostDatapool param) throws TeamRepositoryException;
	
	public DatapoolDTO[] toDTOs(IDatapool[] datapools, ParamsGetDatapool input) throws TeamRepositoryException;
	
	public void postDatapoolLink(ParamsDatapoolLink param) throws TeamRepositoryException;

	public void postDatapoolVariableLink(ParamsDatapoolLink param) throws TeamRepositoryException;
	
	public void postDatapoolVariableLink2(ParamsDatapoolLink2 param) throws TeamRepositoryException;
	
	/**
	 * This takes its own wrapper, separate from ParamsGetDatapool, and none of its three keys is
	 * marked as exclusive of the others.
	 */
	public IDatapoolVariable[] getDatapoolVaribles(ParamsGetDatapoolVarible param) throws TeamRepositoryException;	

    public String[] getVariableValues(ParamsGetVariableValue param) throws TeamRepositoryException;
    
    public void postArchiveDatapool(ParamsArchive param) throws TeamRepositoryException;
	
	public void postDeleteDataFile(ParamsDeleteFile input) throws TeamRepositoryException;
	
	public void postBulkChangeDatapool(ParamsPostBulkChangeDatapool param) throws TeamRepositoryException;
	
	/**
	 * This returns a count, not the scripts themselves.
	 */
	public int getAssociatedScripts(ParamsGetDatapoolReferences param) throws TeamRepositoryException;
	

	/**
	 * This is the query for getDatapools and getDatapoolDTOs, and toDTOs takes the same object.
	 * One instance can therefore drive both the lookup and the conversion. Booleans left unset are
	 * false.
	 */
	public static class ParamsGetDatapool implements IParameterWrapper
	{
		/**
		 * Either Data Item UUID or State UUID or Id can be specified, but not any combination
		 */
		public String itemId;
		
		public String stateId;
		
		public String id;
		
		public String name;
		
		public boolean isDataRequired;
		
		/**
		 * UUID of Script version to which datapool is linked
		 */
		public String linkedTestScriptUUID;
		
		/**
		 * State UUID of script to which datapool is linked
		 */
		public String linkedTestScriptStateUUID;
		
		public boolean includeArchived;
		
		public boolean isIterationRequired;
		
		public String processArea;
		
		/* To show row number in datapool view*/
		public boolean showRowNumber;
		
		/**
		 * UUID of variable
		 */		
		public String variableItemId;
		
		public String variableValue;
		
		public boolean isPrintCmd = false;
		
	}
	
	public static class ParamsSearchDatapool implements IParameterWrapper {
	    public String projectArea;
	    public String name;
	    public String description;
	    public boolean includeArchived = false;
	    public String policy;
	}
	
	/**
	 * The category fields here match ParamsPostBulkChangeDatapool by name and type, so keep the
	 * two classes in step. Both extend TransactionParameterWrapper, unlike the query wrappers.
	 */
	public static class ParamsPostDatapool extends TransactionParameterWrapper implements IParameterWrapper
	{
		public String name;
		
		/**
		 * An external id should be supplied on the POST if a new datapool is being created
		 * Otherwise if the call is updating an existing datapool, use "id" or "externalId", but not both
		 * 
		 * If an external id is supplied with no id, the system will attempt to look up an existing datapool using 
		 * the external id, and if found, update that datapool.
		 */
		public String externalId;
		
		public String description;
		
		public String[] variables;
		
		public String variablesJsonString;
		
		public String attachmentId;
		
		public String categories;
        
        public boolean isBulkUpdate;
        
        public UUID[] categoryTypeIds;

        public String sortableCategories;	}
	
	/**
	 * These ids are typed UUID, while most other wrappers here pass ids as String. Convert the ids
	 * before filling this class.
	 */
	public static class ParamsGetDatapoolReferences implements IParameterWrapper
	{
	    public UUID[] itemIds;
	    
	    public UUID projectArea;
	}
	
	/**
	 * Each item is identified by both a UUID and a state UUID, matching the itemId and stateId
	 * pair in ParamsGetDatapool.
	 */
	public static class ParamsDatapoolLink implements IParameterWrapper
	{
		/**
		 * uuid of Datapool
		 */
		public String dataItemUUID;
		
		/**
		 * state uuid of Datapool
		 */
		public String dataItemStateUUID;
		
		/**
		 * uuid of Execution item
		 */
		public String execItemUUID;
		
		/**
		 * state uuid of Execution item
		 */
		public String execItemStateUUID;
		
		/**
		 * VersionableItemId of script or TER
		 */
		public String scriptVersionableItemId;	
	}
	
	
	public static class ParamsDatapoolLink2 implements IParameterWrapper
	{
		/**
		 * JSONString of link
		 */		
		public String jsonString;	
	}
	
	
	public static class ParamsGetDatapoolVarible implements IParameterWrapper
	{
		public String variableItemUUID;
		public String linkedExecutionElementUUID;
		public String externalId;
	}
	
	public static class ParamsGetVariableValue implements IParameterWrapper
    {
        /**
         * UUID of datapool variable
         */
        public String variableItemId;
        public String externalId;
    }
	
	/**
	 * ParamsArchive, ParamsDeleteFile and ParamsPostBulkChangeDatapool are final, unlike the other
	 * wrappers, so they cannot be subclassed to add fields.
	 */
	public final static class ParamsArchive implements IParameterWrapper
	{
		public String processArea;
		public boolean archive; // true -->  archive it;  false --> un-archive
		public String itemId;
		public String stateId;
	}
	
	public final static class ParamsDeleteFile implements IParameterWrapper
	{
		public String processArea;
		public String dataItemUUID;
	}
	
	
	public final static class ParamsPostBulkChangeDatapool extends TransactionParameterWrapper implements IParameterWrapper
	{
		public String categories;
		
		public UUID[] categoryTypeIds;
		
		public String sortableCategories;
		
		public String[] dpItemIds;
	}
	
}
