/*
 * Adds prefetch support for approvals, keywords, three kinds of requirement and templates to the
 * generic get handler. It also has helpers that turn review approvals and comments, execution
 * variables, electronic signatures and section rich text into JAXB or DOM output. A prefetch kind
 * is a string key, and three overridden hooks dispatch on it: getSelectionElements picks the
 * columns, getPredicate limits rows to the given item handles, and createInfo reads the result
 * pages into a map from item UUID to ItemInfo. Keys not handled here go to the superclass. The
 * column order in each get...SelectionElements method is the index order its matching
 * create...Info method reads, so the two must change together. getJaxbApprovals uses the Approval
 * key to resolve all approvers of one descriptor in a single query.
 */
package com.ibm.rqm.requirement.service.integration;

import com.ibm.rqm.common.IExecutionVariable;
import com.ibm.rqm.common.IExecutionVariableValue;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.deployment.model.ESignatureRecord;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.ItemInfo;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.JaxbUtils;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.keyword.common.model.query.BaseKeywordQueryModel;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionableItem;
import com.ibm.rqm.planning.common.IVersionableItemHandle;
import com.ibm.rqm.planning.common.model.query.BaseAttachmentQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCategoryQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseCustomAttributeQueryModel;
import com.ibm.rqm.planning.service.history.PlanningHistoryUtils;
import com.ibm.rqm.planning.service.integration.jaxb.ExecutionVariableJaxbUtils;
import com.ibm.rqm.process.common.service.IApprovalService;
import com.ibm.rqm.requirement.common.model.query.BaseCalmRequirementQueryModel;
import com.ibm.rqm.requirement.common.model.query.BaseExternalRequirementQueryModel;
import com.ibm.rqm.requirement.common.model.query.BaseReqProRequirementQueryModel;
import com.ibm.rqm.template.common.model.query.BaseTemplateQueryModel;
import com.ibm.rqm.xml.bind.ApprovalComment;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Esignature;
import com.ibm.rqm.xml.bind.Esignatures;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Variables;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractProcessEnableGetHandler<T> extends AbstractGetHandler<T>
{

    /*
     * Retrieve the review data
     */
    protected IWorkItem findReviewWorkItem(IItemHandle artifact, IProjectArea projectArea, IContributorHandle _resourceInProjectArea) throws TeamRepositoryException
    {
        
        /* Look-up the work-item that contains the approvals associated with this
	          Versionable.*/

        IWorkItem workItem = null;
        // The lookup is handed to the approval service obtained through getService, keyed only by
        // the artifact handle. getJaxbApprovals treats a null result as meaning there is no review
        // data.
        IApprovalService approvalSvc = (IApprovalService)getService(IApprovalService.class);
        workItem = approvalSvc.findReviewWorkItem(artifact);

        return workItem;

    }

    /**
     * This is the first prefetch hook: it picks the columns for each key. A branch returns null
     * when the model is not its expected query model type; it does not fall back to the superclass
     * in that case.
     */
    @Override
    protected ISelectionElement[] getSelectionElements(IQueryModel model, String prefetchProp) {

	   // equals is called on prefetchProp, so prefetchProp must not be null or a
	   // NullPointerException is thrown. Keys are compared case-sensitively.
	   if (prefetchProp.equals("Approval")) return getApprovalSelectionElements(model);
	   
	   if (prefetchProp.equals("Keyword")) return getKeywordSelectionElements(model);

	   if (prefetchProp.equals("CalmRequirement"))	return getCalmRequirementSelectionElements(model);
	   
	    if (prefetchProp.equals("ExternalRequirement")) return getExtRequirementSelectionElements(model);
	   
	   if (prefetchProp.equals("ReqProRequirement")) return  getReqProRequirementSelectionElements(model);
	   
	   if (prefetchProp.equals("Template")) return getTemplateSelectionElements(model);
	   
		// Keys such as Attachment, which have helpers here but no branch, reach the superclass
		// unchanged.
		return super.getSelectionElements(model, prefetchProp);
		
	} 
    
    /**
     * This is the second prefetch hook. It uses the same keys as getSelectionElements, so one key
     * chooses both the columns and the filter. Every helper called here builds a bound IN-list
     * over item ids, using the caller's query and its parameter list.
     */
    @Override
    protected IPredicate getPredicate(List<IItemHandle> handles, IQueryModel model, IDataQuery dQry, 
    		String prefetchProp, List<Object> queryParams) {
    	
    	if (prefetchProp.equals("Approval"))
    	{
    		return getApprovalPredicate(handles, dQry, model, queryParams);
    	}
    	if (prefetchProp.equals("CalmRequirement"))
    	{
    		return getCalmRequirementPredicate(handles, dQry, model, queryParams);
    	}
    	if (prefetchProp.equals("ExternalRequirement"))
    	{
    		return getExtRequirementPredicate(handles, dQry, model, queryParams);
    	}
    	if (prefetchProp.equals("ReqProRequirement"))
    	{
    		return getReqProRequirementPredicate(handles, dQry, model, queryParams);    		
    	}
    	if (prefetchProp.equals("Keyword"))
    	{
    		return getKeywordPredicate(handles, dQry, model, queryParams);
    	}
    	if (prefetchProp.equals("Template"))
    	{
    		return getTemplatePredicate(handles, dQry, model, queryParams);
    	}
    	// Unmatched keys keep the superclass predicate. This includes Template only if its branch
    	// above is removed, so keep the three dispatchers in step.
    	return super.getPredicate(handles, model, dQry, prefetchProp, queryParams);
    }    
    
    /**
     * This is the third prefetch hook: it turns the pages produced by the chosen columns and
     * predicate into per-item info. Approval rows carry approver contributor columns, so they go
     * to the inherited createContributorInfo. getJaxbApprovals later casts these results to
     * ContributorInfo.
     */
    @Override
	protected Map<UUID, ItemInfo> createInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage,
			String prefetchProp) throws TeamRepositoryException 
			{
			    if (prefetchProp.equals("Approval"))
			    {
			        return createContributorInfo(model, qrySvc, dPage);
			    }
                if (prefetchProp.equals("Keyword"))
                {
                    return createKeywordInfo(model, qrySvc, dPage);
                }
                if (prefetchProp.equals("CalmRequirement"))
                {
                    return createCalmRequirementInfo(model, qrySvc, dPage);
                }
			    if (prefetchProp.equals("ExternalRequirement"))
			    {
			        return createExtRequirementInfo(model, qrySvc, dPage);
			    }
			    if (prefetchProp.equals("ReqProRequirement"))
			    {
			        return createReqProRequirementInfo(model, qrySvc, dPage);
			    }
                if (prefetchProp.equals("Template"))
                {
                    return createTemplateInfo(model, qrySvc, dPage);
                }
			    return super.createInfo(model, qrySvc, dPage, prefetchProp);
			}	
		
    /**
     * Columns are item id, numeric id and external id, in that order. For any other model type the
     * method returns null.
     */
    protected ISelectionElement[] getAttachmentSelectionElements(IQueryModel model)
    {
        if (model instanceof BaseAttachmentQueryModel.AttachmentQueryModel)
        {
            BaseAttachmentQueryModel.AttachmentQueryModel attModel = (BaseAttachmentQueryModel.AttachmentQueryModel)model;
            return new ISelectionElement[] {
                    attModel.itemId(),
                    attModel.id(),
                    attModel.externalId()                    
            };
        }

        return null;
    }

    protected IPredicate getAttachmentPredicate(List<IItemHandle> handles,
            IDataQuery dQry,IQueryModel model, List<Object> queryParams)
    {

        if (model instanceof BaseAttachmentQueryModel.AttachmentQueryModel) {
            BaseAttachmentQueryModel.AttachmentQueryModel attModel = (BaseAttachmentQueryModel.AttachmentQueryModel) model;
            // Keeps only the attachment rows whose item id is one of the given handles.
            IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(attModel.itemId(), handles, queryParams, dQry);

            return predicate;
        }
        return null;
    }
    
    /**
     * Reads the columns in the order set by getCalmRequirementSelectionElements: item UUID at
     * index 0, link at 1 and REST-accessible flag at 2. If a later row has the same item id, it
     * replaces the earlier entry.
     */
    protected Map<UUID, ItemInfo> createCalmRequirementInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException
    {
    	Map<UUID, ItemInfo> requirementMap = new HashMap<UUID, ItemInfo>();
    	// Drains the paged result. Each pass handles the current page, stops when there is no next
    	// page, and otherwise asks the query service for the next page of 512 rows, using the page
    	// token and the next start position.
    	for (;;)
    	{
    		for (int i = 0; i < dPage.getSize(); i++)
    		{
    			IDataRow row = dPage.getRow(i);
    			UUID itemId = row.getUUID(0);
    			String calmLink = row.getString(1);
    			boolean restAccessible = row.getBoolean(2);
				
    			requirementMap.put(itemId, new AbstractGetHandler.CalmReqInfo(this, calmLink, restAccessible));
    		}
    		// An empty single page is handled: the inner loop does nothing, hasNext is false, and
    		// an empty map is returned.
    		if (dPage.hasNext() == false)
    			break;
    		
    		dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(),
    				dPage.getNextStartPosition(),
    				512);    
    	}
    	return requirementMap;
    }
    
		protected ISelectionElement[] getCalmRequirementSelectionElements(IQueryModel model)
		{
			if (model instanceof BaseCalmRequirementQueryModel.CalmRequirementQueryModel)
			{
				BaseCalmRequirementQueryModel.CalmRequirementQueryModel reqModel = (BaseCalmRequirementQueryModel.CalmRequirementQueryModel)model;
				// The order here fixes the row indexes used in createCalmRequirementInfo: 0 item
				// id, 1 link, 2 REST-accessible flag.
				return new ISelectionElement[] {
						reqModel.itemId(),
						reqModel.calmLink(),
						reqModel.restAccessible()
				};
			}

			return null;
		}
		
		protected IPredicate getCalmRequirementPredicate(List<IItemHandle> handles,
				IDataQuery dQry,IQueryModel model, List<Object> queryParams)
		{

			if (model instanceof BaseCalmRequirementQueryModel.CalmRequirementQueryModel) {
				BaseCalmRequirementQueryModel.CalmRequirementQueryModel reqModel = (BaseCalmRequirementQueryModel.CalmRequirementQueryModel) model;
				// The IN-list is on the requirement's own item id, so the handles must be
				// requirement handles.
				IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(reqModel.itemId(), handles, queryParams, dQry);

				return predicate;
			}
			return null;
		}
		
		/**
		 * Same paging loop as createCalmRequirementInfo. Each row gives the item UUID, the
		 * external UID at index 1 and the launch URL at index 2, stored as ExtReqInfo.
		 */
		protected Map<UUID, ItemInfo> createExtRequirementInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException
		{
			Map<UUID, ItemInfo> requirementMap = new HashMap<UUID, ItemInfo>();
			for (;;)
			{
				for (int i = 0; i < dPage.getSize(); i++)
				{
					IDataRow row = dPage.getRow(i);
					UUID itemId = row.getUUID(0);
					String externalId = row.getString(1);
					String launchURL = row.getString(2);
					requirementMap.put(itemId, new AbstractGetHandler.ExtReqInfo(this,externalId, launchURL));
				}
				if (dPage.hasNext() == false)
					break;
				dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(),
						dPage.getNextStartPosition(),
						512);    
			}
			return requirementMap;
		}
		
		protected IPredicate getExtRequirementPredicate(List<IItemHandle> handles,
				IDataQuery dQry,IQueryModel model, List<Object> queryParams)
		{

			if (model instanceof BaseExternalRequirementQueryModel.ExternalRequirementQueryModel) {
				BaseExternalRequirementQueryModel.ExternalRequirementQueryModel reqModel = (BaseExternalRequirementQueryModel.ExternalRequirementQueryModel) model;
				// Rows are restricted to the external requirement items named in handles.
				IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(reqModel.itemId(), handles, queryParams, dQry);

				return predicate;
			}
			return null;
		}
		  	
		 protected ISelectionElement[] getExtRequirementSelectionElements(IQueryModel model)
		 {
		     if (model instanceof BaseExternalRequirementQueryModel.ExternalRequirementQueryModel)
		     {
		         BaseExternalRequirementQueryModel.ExternalRequirementQueryModel reqModel = (BaseExternalRequirementQueryModel.ExternalRequirementQueryModel)model;
		         // The launch URL is reached through the nested requirementInfo path. It is the
		         // third column, which createExtRequirementInfo reads as index 2.
		         return new ISelectionElement[] {
		                 reqModel.itemId(),
		                 reqModel.externalUID(),
		                 reqModel.requirementInfo().launchURL()
		         };
		     }

		     return null;
		 }
		 
		/**
		 * The query returns a flat result set with one row per artifact and boolean extension,
		 * so artifacts and their extensions are collected in separate maps and merged at the end.
		 */
		protected Map<UUID, ItemInfo> createReqProRequirementInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException
		{
			// requirementMap holds one ReqProReqInfo per item, built from the first row seen for
			// it with migrated set false. attributeValMap gathers extension key/value pairs per
			// item through setCustomAttributeValueMap across every page.
			Map<UUID, ItemInfo> requirementMap = new HashMap<UUID, ItemInfo>();
			HashMap<UUID, ItemInfo> attributeValMap = new HashMap<UUID, ItemInfo>();			
		 
	    	for (;;)
	    	{
	    		
	    		for (int i = 0; i < dPage.getSize(); i++)
	    		{
	    			IDataRow row = dPage.getRow(i);
	    			UUID itemId = row.getUUID(0);
	    			
	    			// Only the first row for an item creates its info. Later rows for the same
	    			// artifact, one per boolean extension, add extension values but do not replace
	    			// the info.
	    			if (!requirementMap.containsKey(itemId))
	    			{	    				
	    				
	    				String srcId = row.getString(1);
	    				String externalUid = row.getString(2);
			
	    				requirementMap.put(itemId, new ReqProReqInfo(this,itemId,
	    						srcId, externalUid, false) );
	    			}	    			
	    			
	    			// Indexes 3 and 4 are the boolean extension key and value columns, which are
	    			// the last two in getReqProRequirementSelectionElements.
	    			String boolKey = row.getString(3); 
	    			Object boolVal = row.getBoolean(4);
	    			
	    			// Only the migrated extension is recorded. Rows whose key is null or names
	    			// another extension add nothing to attributeValMap.
	    			if (boolKey != null && "migrated".equals(boolKey))  {
	    				
	    				setCustomAttributeValueMap(attributeValMap, itemId, boolKey, boolVal);
	    				
	        			} 
	    			}
	    			

	    		// Merging waits until the last page because rows for one item may arrive on
	    		// different pages. For example, rows (A, "other", true) then (A, "migrated", true)
	    		// create A's info once with migrated false, and this block then sets it to true.
	    		if (dPage.hasNext() == false)
	    		{
	    			//consolidate the dedicated reqpro extension infos for the artifacts
	    			for(UUID uuid : attributeValMap.keySet())
					{

						CustomAttributeValuesInfo valuesInfo = (CustomAttributeValuesInfo) attributeValMap.get(uuid);
						
						// Items whose collected values are null keep the false set when the info
						// was created.
						if (valuesInfo.values != null) {
							ReqProReqInfo reqInfo = (ReqProReqInfo) requirementMap.get(uuid);
							reqInfo.migrated = (Boolean) valuesInfo.values.get("migrated");
						}
					}
	    			break;

	    		}
	    		
	    		dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(),
	    				dPage.getNextStartPosition(),
	    				512);    
	    	}
		    
		    return requirementMap;
		}
		
		protected IPredicate getReqProRequirementPredicate(List<IItemHandle> handles,
				IDataQuery dQry,IQueryModel model, List<Object> queryParams)
		{

			if (model instanceof BaseReqProRequirementQueryModel.ReqProRequirementQueryModel) {
				BaseReqProRequirementQueryModel.ReqProRequirementQueryModel reqModel = (BaseReqProRequirementQueryModel.ReqProRequirementQueryModel) model;
				// Rows are restricted to the ReqPro requirement items named in handles. An item
				// with several extensions still matches on several rows.
				IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(reqModel.itemId(), handles, queryParams, dQry);

				return predicate;
			}
			return null;
		}
		 protected ISelectionElement[] getReqProRequirementSelectionElements(IQueryModel model)
		 {
		     if (model instanceof BaseReqProRequirementQueryModel.ReqProRequirementQueryModel)
		     {
		         BaseReqProRequirementQueryModel.ReqProRequirementQueryModel reqModel = (BaseReqProRequirementQueryModel.ReqProRequirementQueryModel)model;
		         // Five columns, read by index 0 to 4 in createReqProRequirementInfo. Selecting
		         // the boolean extensions is what makes the result one row per artifact and
		         // extension.
		         return new ISelectionElement[] {
		                 reqModel.itemId(),
		                 reqModel.srcId(),
		                 reqModel.externalUID(),		                 
		                 reqModel.booleanExtensions().key(),
		                 reqModel.booleanExtensions().value()		                                      
		         };
		     }

		     return null;
		 }
		    
    /**
     * Reads item UUID, int id and external id at indexes 0, 1 and 2, matching
     * getKeywordSelectionElements. It pages in the same way as the requirement readers.
     */
    protected Map<UUID, ItemInfo> createKeywordInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException
    {
        Map<UUID, ItemInfo> kwMap = new HashMap<UUID, ItemInfo>();

        for (;;)
        {
            for (int i = 0; i < dPage.getSize(); i++)
            {
                IDataRow row = dPage.getRow(i);
                UUID itemId = row.getUUID(0);
                int id = row.getInt(1);
                String externalId = row.getString(2);

                kwMap.put(itemId, new ItemInfo(itemId, id, externalId));
            }
            if (dPage.hasNext() == false)
                break;
            dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(),
                    dPage.getNextStartPosition(),
                    512);
        }

        return kwMap;
    }

    protected ISelectionElement[] getKeywordSelectionElements(IQueryModel model)
    {
        if (model instanceof BaseKeywordQueryModel.KeywordQueryModel)
        {
            BaseKeywordQueryModel.KeywordQueryModel kwModel = (BaseKeywordQueryModel.KeywordQueryModel)model;
            // Column order item id, numeric id, external id. createKeywordInfo reads the second
            // column with getInt.
            return new ISelectionElement[] {
                    kwModel.itemId(),
                    kwModel.id(),
                    kwModel.externalId()
            };
        }

        return null;
    }

    protected IPredicate getKeywordPredicate(List<IItemHandle> handles,
            IDataQuery dQry,IQueryModel model, List<Object> queryParams)
    {

        if (model instanceof BaseKeywordQueryModel.KeywordQueryModel) {
            BaseKeywordQueryModel.KeywordQueryModel kwModel = (BaseKeywordQueryModel.KeywordQueryModel) model;
            // Rows are restricted to the keyword items whose ids are in handles.
            IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(kwModel.itemId(), handles, queryParams, dQry);

            return predicate;
        }
        return null;
    }
    
    protected ISelectionElement[] getApprovalSelectionElements(IQueryModel model)
    {
        if (model instanceof BaseWorkItemQueryModel.WorkItemQueryModel)
        {
            BaseWorkItemQueryModel.WorkItemQueryModel wiModel = (BaseWorkItemQueryModel.WorkItemQueryModel)model;
            // The path goes from the work item through its internal approvals to the approver, so
            // each row describes an approver contributor, not the work item.
            return new ISelectionElement[] {
                    wiModel.internalApprovals().approver().itemId(),
                    wiModel.internalApprovals().approver().userId(),
                    wiModel.internalApprovals().approver().name()
            };
        }

        return null;
    }
    
    protected IPredicate getApprovalPredicate(List<IItemHandle> handles,
			IDataQuery dQry,IQueryModel model, List<Object> queryParams)
	{

    	if (model instanceof BaseWorkItemQueryModel.WorkItemQueryModel) {
    		BaseWorkItemQueryModel.WorkItemQueryModel wiModel = (BaseWorkItemQueryModel.WorkItemQueryModel) model;
			// The filter is on the approver's item id, so the handles must be contributor handles,
			// as getJaxbApprovals passes them.
			IPredicate predicate =  CommonUtils.getBoundInListUUIDPredicate(wiModel.internalApprovals().approver().itemId(), handles, queryParams, dQry);

			return predicate;
		}
		return null;
	}
    
    /**
     * Needs two fetches: the versionable item, then its process area, whose project area is
     * returned. A null handle, or a PermissionDeniedException on either fetch, gives null; other
     * repository errors reach the caller.
     */
    protected IProjectAreaHandle getProjectArea(IVersionableItemHandle versionableHandle, IRepositoryItemService itemService) throws TeamRepositoryException
    {
        if (versionableHandle != null)
        {
            try
            {
                IVersionableItem versionable = (IVersionableItem)RepositoryUtils.fetchItem(itemService, versionableHandle, IRepositoryItemService.COMPLETE);
                IProcessArea processArea = (IProcessArea)RepositoryUtils.fetchItem(itemService, versionable.getProcessArea(), IRepositoryItemService.COMPLETE);
                return processArea.getProjectArea();
            }
            catch (PermissionDeniedException e)
            {
                // users without access to the project area get no project area
                return null;
            }
        }
        return null;
    }
    
    protected ISelectionElement[] getCategorySelectionElements(IQueryModel model)
    {
        if (model instanceof BaseCategoryQueryModel.ManyCategoryQueryModel)
        {
            BaseCategoryQueryModel.ManyCategoryQueryModel catModel = (BaseCategoryQueryModel.ManyCategoryQueryModel)model;
            // Seven columns in a fixed order: category item id, name, type name, type item id,
            // category archived flag, type archived flag, external id. A reader must use these
            // indexes.
            return new ISelectionElement[] {
                    catModel.itemId(),
                    catModel.name(),
                    catModel.categoryType().name(),
                    catModel.categoryType().itemId(),
                    catModel.archived(),
                    catModel.categoryType().archived(),
                    catModel.externalId()
            };
        }

        return null;
    }
    
    protected ISelectionElement[] getCustomAttributesSelectionElements(IQueryModel model)
    {
        if (model instanceof BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel)
        {
            BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel attributeModel = (BaseCustomAttributeQueryModel.ManyCustomAttributeQueryModel)model;
            // Columns are item id, identifier, name and required flag, in that order.
            return new ISelectionElement[] {
                    attributeModel.itemId(),
                    attributeModel.identifier(),
                    attributeModel.name(),
                    attributeModel.required()
            };
        }

        return null;
    }
    
    protected ISelectionElement[] getTemplateSelectionElements(IQueryModel model)
    {
        if (model instanceof BaseTemplateQueryModel.TemplateQueryModel)
        {
            BaseTemplateQueryModel.TemplateQueryModel templateModel = (BaseTemplateQueryModel.TemplateQueryModel)model;
            // Only item id and the id column are selected. createTemplateInfo reads the id column
            // as a string at index 1.
            return new ISelectionElement[] {
                    templateModel.itemId(),
                    templateModel.id()   
            };
        }

        return null;
    }

    /**
     * The template id column is text, so it is kept as the ItemInfo external id. For example, a
     * row (uuid, "tmpl1") becomes ItemInfo(uuid, -1, "tmpl1").
     */
    protected Map<UUID, ItemInfo> createTemplateInfo(IQueryModel model, IQueryService qrySvc, IDataQueryPage dPage) throws TeamRepositoryException
    {
        HashMap<UUID, ItemInfo> templateMap = new HashMap<UUID, ItemInfo>();
        for (;;)
        {
            for (int i = 0; i < dPage.getSize(); i++)
            {
                IDataRow row = dPage.getRow(i);
                UUID itemId = row.getUUID(0);                
                String id = row.getString(1);
                                                                                                                              
                // Always use -1 for the numeric id.
                templateMap.put(itemId, new ItemInfo(itemId, -1, id));
            }
            if (dPage.hasNext() == false)
                break;
            
            dPage = (IDataQueryPage)qrySvc.fetchPage(dPage.getToken(),
                    dPage.getNextStartPosition(),
                    512);    
        }
        return templateMap;
    }
    
    protected IPredicate getTemplatePredicate(List<IItemHandle> handles, IDataQuery dQry,IQueryModel model, 
            List<Object> queryParams) 
    {
        if (model instanceof BaseTemplateQueryModel.TemplateQueryModel) {
            BaseTemplateQueryModel.TemplateQueryModel templateModel = (BaseTemplateQueryModel.TemplateQueryModel) model;
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(templateModel.itemId(), handles, queryParams, dQry);
            // Archived templates are excluded on top of the id filter, so an archived template's
            // handle has no entry in the map built by createTemplateInfo.
            IPredicate predicate =  templateModel.archived()._isFalse()._and(inListPredicate);
            
            return predicate;
        }
        return null;
    }
    
    /**
     * Retrieves the Jaxb Approvals of the review work item of the artifact.
     */
    protected Approvals getJaxbApprovals(IRepositoryItemService itemService, IApprovalService approvalService, IItemHandle artifactHandle, IIntegrationServiceURI iuri, IContributorHandle artifactOwner) throws TeamRepositoryException {
        // Stays null unless there is at least one approval descriptor or one general comment.
        // Callers get null, not an empty Approvals element, when the review work item has neither.
        Approvals jaxbApprovals = null;
        
        IWorkItem workitem = this.findReviewWorkItem(artifactHandle, iuri.getProjectArea(), artifactOwner);
        if (workitem != null){
            IApprovals approvals = workitem.getApprovals();
            if (approvals != null) {
                // Each approval descriptor gets one JAXB descriptor, appended in the work item's
                // order. The list is reversed just before returning.
                for (IApprovalDescriptor approvalDescriptor: approvals.getDescriptors()) {
                    if (jaxbApprovals == null) {
                        jaxbApprovals = new Approvals();
                    }

                    Approvals.ApprovalDescriptor jaxbApprovalDescriptor = new Approvals.ApprovalDescriptor();
                    jaxbApprovals.getApprovalDescriptor().add(jaxbApprovalDescriptor);

                    // Casts to the internal ApprovalDescriptor model class to read the numeric id,
                    // and later the cumulative state date. A descriptor of another implementation
                    // would cause a ClassCastException.
                    int approvalDescriptorid = ((ApprovalDescriptor)approvalDescriptor).getId();
                    jaxbApprovalDescriptor.setId(approvalDescriptorid);
                    
                    String approvalDescriptorName = approvalDescriptor.getName();
                    if (approvalDescriptorName != null){
                        jaxbApprovalDescriptor.setName(approvalDescriptorName);
                    }

                    String type = approvalDescriptor.getTypeIdentifier();
                    if (type != null) {
                        jaxbApprovalDescriptor.setApprovalType(type);
                    }
                    
                    Timestamp date = approvalDescriptor.getDueDate();
                    if (date != null) {
                        // Each date is converted with the request's ETL-mode flag, so every
                        // timestamp in one response uses the same conversion.
                        XMLGregorianCalendar calendar = Util.getGregorianCalendar(date, iuri.isEtlMode());
                        jaxbApprovalDescriptor.setApprovalDate(calendar);
                    }
                    
                    Timestamp tsCumStateDate = ((ApprovalDescriptor)approvalDescriptor).getCumulativeStateDate();
                    if (tsCumStateDate != null) {
                    	XMLGregorianCalendar cal = Util.getGregorianCalendar(tsCumStateDate, iuri.isEtlMode());
                    	jaxbApprovalDescriptor.setApprovalStateChangedDate(cal);
                    }

                    
					// The archived flag is set only when the service gives a non-null answer;
					// otherwise the JAXB field is left unset.
					Boolean isArchive = approvalService.isArchivedApprovalGroup(workitem, approvalDescriptor);
					if (isArchive != null) {
						jaxbApprovalDescriptor.setArchived(isArchive);
					}
                    

                    /**
                     * Extract the approval owners and prefectch them, so we don't need to bring them back individualy
                     */
                    List<IApproval> approvalHandles = approvals.getContents(approvalDescriptor);
                    // Gathers every approver of this descriptor so they can be resolved in one
                    // prefetch instead of one fetch per approver.
                    List<IItemHandle> approverHandles = new ArrayList<IItemHandle>();
                    for (IApproval approval:approvalHandles){
                        approverHandles.add(approval.getApprover());
                    }
                    if ((approverHandles != null) && !approverHandles.isEmpty()){
                        // The Approval key routes through the overrides above to the approver
                        // columns, the approver IN-list and createContributorInfo. The result is a
                        // map keyed by approver item UUID.
                        Map<UUID, ItemInfo> approvalMap = prefetch(approverHandles, BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, "Approval");
                        
                        for (IApproval approval: approvalHandles) {
                            /* Assemble the Approval */
                            Approvals.ApprovalDescriptor.Approval jaxbApproval = new Approvals.ApprovalDescriptor.Approval();
                            // Each IApproval gets one JAXB approval, even when its owner cannot be
                            // resolved below.
                            jaxbApprovalDescriptor.getApproval().add(jaxbApproval);
                            
                            // Get the approval owner
                            if (approvalMap != null) {
                                // Looks up by the approver's item id. A missing entry leaves this
                                // approval without an owner but keeps its state and date.
                                ContributorInfo approverInfo = (ContributorInfo)approvalMap.get(approval.getApprover().getItemId());
                                if (approverInfo != null) {
                                    Approvals.ApprovalDescriptor.Approval.ApprovalOwner approverOwner = new Approvals.ApprovalDescriptor.Approval.ApprovalOwner();
                                    approverOwner.setContent(approverInfo.userId);
                                    URI contributorUri = JaxbUtils.getContributorUri((IServerDescriptionService)getService(IServerDescriptionService.class), approval.getApprover(), approverInfo.userId);
                                    if (contributorUri == null) {
                                        log.warn("The contributor Uri is not resolved because the approver is "+approverInfo.userId);
                                    }
                                    // When the contributor URI does not resolve, the owner keeps
                                    // the user id as content and the resource is null.
                                    approverOwner.setResource(contributorUri == null ? null : contributorUri.toString());
                                    jaxbApproval.setApprovalOwner(approverOwner);
                                }
                            }

                            /* The state */
                            String state = approval.getStateIdentifier();
                            if (state != null) {
                                jaxbApproval.setApprovalStatus(state);
                            }
                          
                            // The state date comes from the internal Approval class, so the same
                            // cast rule applies as for descriptors.
                            Timestamp tsApprovalStateDate = ((Approval)approval).getStateDate();
                            if (tsApprovalStateDate != null) {
                            	XMLGregorianCalendar cal = Util.getGregorianCalendar(tsApprovalStateDate, iuri.isEtlMode());
                            	jaxbApproval.setApprovalStateChangedDate(cal);
                            }
                        }
                    }

                    /*Get comments on the approval */
                     List<IComment> commentsOnApproval = approvalService.getCommentsOnApproval(workitem, approvalDescriptor);

                    // Comments tied to this descriptor go into the descriptor's own comment list,
                    // not the top-level one.
                    setApprovalComments(itemService, iuri,
                                        jaxbApprovalDescriptor.getApprovalComment(), commentsOnApproval);
                }
                //Get comments with no approval value
                List<IComment> generalComments = approvalService.getGeneralComments(workitem);

                // General comments alone are enough to create the Approvals element, for example
                // when there is a work item with comments but no descriptors.
                if ((jaxbApprovals == null) && ((generalComments != null) && (!generalComments.isEmpty()))) {
                    jaxbApprovals = new Approvals();
                }

                if (jaxbApprovals != null){
                    // General comments go to the top-level comment list. They are added after all
                    // descriptor comments and are not affected by the reversal below.
                    setApprovalComments(itemService, iuri, jaxbApprovals.getApprovalComment(), generalComments);
                }
            }
        }
        // list the approval descriptors in reverse order
        if (jaxbApprovals != null)
    	{
	        // Reverses only the descriptor list, so descriptors D1, D2, D3 are written as D3, D2,
	        // D1.
	        Collections.reverse(jaxbApprovals.getApprovalDescriptor());
    	}

        return jaxbApprovals;
    }

    /**
     * Appends one ApprovalComment for each IComment to the given list, in input order. Creator,
     * date and text are each filled only when available.
     */
    protected void setApprovalComments(IRepositoryItemService itemService, IIntegrationServiceURI iuri,
                                               List<ApprovalComment> listApprovalComment,
                                               List<IComment> comments) throws TeamRepositoryException {
        for (IComment comment: comments) {
            ApprovalComment approvalComment = new ApprovalComment();
            listApprovalComment.add(approvalComment);

            IContributorHandle commenterHandler = comment.getCreator();
            if (commenterHandler != null) {
                // Fetches the full contributor to get its URI and user id. If the fetch returns
                // null, the comment has no creator element.
                IContributor commentContributor = (IContributor)itemService.fetchItem(commenterHandler, null);
                if (commentContributor != null) {
                    Creator commenter = new Creator();
                    commenter.setResource(getContributorURI(commentContributor));
                    commenter.setContent(commentContributor.getUserId());
                    approvalComment.setCreator(commenter);
                }
            }

            Timestamp commentDate = comment.getCreationDate();
            if (commentDate != null) {
                XMLGregorianCalendar calendar = Util.getGregorianCalendar(commentDate, iuri.isEtlMode());
                approvalComment.setCommentDate(calendar);
            }

            Richtext richTextComment = new Richtext();
            // Both the XML and the plain form are read first; the plain text is the fallback
            // whenever no rich text node is produced.
            String commentXMLString = comment.getHTMLContent().getXMLText();
            String commentPlainString =  comment.getHTMLContent().getPlainText();
            
            //  HTML content.		
            Node richTextNode = null;
            try {
                     // Non-empty XML text is wrapped in a div in the XHTML namespace, which gives
                     // the fragment one root element and a namespace before it is parsed.
                     if ((commentXMLString != null) && (commentXMLString.length() > 0)) {

                     StringBuilder sbuilder = new StringBuilder();
                     sbuilder.append("<div xmlns=\"");
                     sbuilder.append("http://www.w3.org/1999/xhtml");
                     sbuilder.append("\">");
                     sbuilder.append(commentXMLString);
                     sbuilder.append("</div>");
                     commentXMLString = sbuilder.toString();
                     // The size limit is checked on the UTF-8 byte length of the wrapped text.
                     // Text over the limit, like empty XML text, falls back to plain text.
                     if (isWithinRichtextSizeLimit(commentXMLString.getBytes("UTF-8").length, iuri))
                     {
                    	 richTextNode = getRichTextContentNode(commentXMLString.getBytes("UTF-8"), "UTF-8");
                     }
                }
                // add the html node, otherwise fall back to the plain text
                if (richTextNode != null) {
                	richTextComment.getContent().add(richTextNode);
                } else {
                	richTextComment.getContent().add(commentPlainString);
                }	                
            	
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8, so this path exists only to satisfy the checked
                // exception. It is turned into a TeamRepositoryException for callers.
                throw new TeamRepositoryException(e);
            }

            approvalComment.setComment(richTextComment);
        }
    }

    /**
     * Starts from the variables built from variableMap. It then appends one entry for each
     * artifact execution variable whose variable is not archived, in aevList order.
     */
    protected Variables getJaxbVariableList(List<IArtifactExecutionVariable> aevList, Map<String, IVariableValue> variableMap, IRepositoryItemService itemService, IIntegrationServiceURI uri) throws TeamRepositoryException
    {
        Variables jaxbVariables = com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils.toJaxbVariables(variableMap);
        for (IArtifactExecutionVariable aev: aevList) {
        	Variables.Variable jaxbVariable = new Variables.Variable();
        	
        	// fetch the executionvariable
            ExecutionVariableInfo evInfo = (ExecutionVariableInfo)uri.getCachedItem(aev.getExecutionVariable());
            if (evInfo == null) {
            	IExecutionVariable ev = (IExecutionVariable)RepositoryUtils.fetchItem(itemService, aev.getExecutionVariable(), IRepositoryItemService.COMPLETE);
            	evInfo = new ExecutionVariableInfo(this, ev.getName(), ev.getItemId(), ev.getExternalId(), ev.isArchived());
            }
            // An archived variable is skipped entirely, including any value it has, so the output
            // may have fewer entries than aevList.
            if (evInfo.isArchived) {
            	continue;
            }
        	// The href is resolved from the variable info and the request URI with this handler's
        	// IRI prefix.
        	IIntegrationServiceURI eviri = ExecutionVariableJaxbUtils.resolveExecutionVariable(evInfo, uri, getIRIPrefix());
        	Variables.Variable.Executionvariable jaxbExecutionVariable = new Variables.Variable.Executionvariable();
        	jaxbExecutionVariable.setHref(eviri.toString());
        	jaxbVariable.setExecutionvariable(jaxbExecutionVariable);
        	jaxbVariable.setName(evInfo.name);
        	
        	// A value is optional. Without one, the entry has only the variable href and name.
        	if (aev.getExecutionVariableValue() != null) {
        		ExecutionVariableValueInfo evvInfo = (ExecutionVariableValueInfo)uri.getCachedItem(aev.getExecutionVariableValue());
        		if (evvInfo == null) {
        			IExecutionVariableValue evv = (IExecutionVariableValue)RepositoryUtils.fetchItem(itemService, aev.getExecutionVariableValue(), IRepositoryItemService.COMPLETE);
        			// The value info is given its parent variable's item id and external id, taken
        			// from evInfo, together with its own id, archived flag and modified state.
        			evvInfo = new ExecutionVariableValueInfo(this, evv.getName(), evv.getItemId(), evv.getExternalId(), evInfo.itemId, evInfo.externalId, evv.isArchived(), evv.modified());
        		}
            	IIntegrationServiceURI evviri = ExecutionVariableJaxbUtils.resolveExecutionVariableValue(evvInfo, uri, getIRIPrefix());
            	Variables.Variable.Executionvariablevalue jaxbVariableValue = new Variables.Variable.Executionvariablevalue();
            	jaxbVariableValue.setHref(evviri.toString());
            	jaxbVariable.setExecutionvariablevalue(jaxbVariableValue);
            	// The entry's value is the value's name, and its name is the variable's name.
            	jaxbVariable.setValue(evvInfo.name);
        	}
        	jaxbVariables.getVariable().add(jaxbVariable);
        }
        return jaxbVariables;
    }
    
    /**
     * Both branches return the same non-null Esignatures. An empty record list gives an element
     * with no signatures, so the element is always present.
     */
    protected final Esignatures utilGetEsignatureElements(IIntegrationServiceURI uri,
            IRepositoryItemService itemService,
            List<ESignatureRecord> sigs) throws TeamRepositoryException{
        Esignatures esigs = new Esignatures();
        List<Esignature> esigElementList = esigs.getEsignature();
        if (sigs.isEmpty() == false){
            ESignatureRecord esig = null;
            Esignature signatureElement = null;
        
            //The esignature list needs to be returned in reverse order. Starting with the most recent signature first.
            for (int i = sigs.size(); i > 0; --i){
                signatureElement = new Esignature();
                esig = sigs.get(i-1);
                // A null action, comment or reason is written as an empty string, so these child
                // elements always have text.
                signatureElement.setEsigaction(esig.getAction()==null? "": esig.getAction());
                signatureElement.setEsigcomment(esig.getComment()==null ? "":esig.getComment());
                
                // The signer's user is resolved through utilGetJazzUser, and its content and
                // resource are copied onto the signature's contributor element.
                Owner jazzUser = utilGetJazzUser(uri, itemService, esig.getSigner());
                Esignature.Esigcontributor contributor = new Esignature.Esigcontributor();
                contributor.setContent(jazzUser.getContent());
                contributor.setResource(jazzUser.getResource());
                signatureElement.setEsigcontributor(contributor);
                signatureElement.setEsigreason(esig.getReason()==null? "" : esig.getReason());
                
                XMLGregorianCalendar signTime = Util.getGregorianCalendar(esig.getSigned(), uri.isEtlMode());
                signatureElement.setEsigtime(signTime);
                
                esigElementList.add(signatureElement);
            }
            
            return esigs;
        }else{//Return an element tag to indicate its there but empty.
            return esigs;
        }
    }
    
	/**
	 * Adds at most one DOM element for the section to richtextElements. Nothing is added when the
	 * section has no content, the raw length is over the limit, or ETL mode skips it below.
	 */
	protected void addSectionRichTextElement(ISection section, List<Element> richtextElements, Class<T> pojoJavaClass,
			boolean isEtlMode, Long richtextMaxLengthOverwrite) throws TeamRepositoryException, UnsupportedEncodingException 
	{
		IContent content = section.getContent();
		if (content != null && isWithinRichtextSizeLimit(content.getRawLength(), richtextMaxLengthOverwrite)) {
			String stringContent = fromIContent(content);
			String elementName = section.getId();
			// This is the default namespace, used when no xmlns property overrides it and the id
			// checks below do not apply.
			String elementNs = "http://galbenia.net/xmlns/alm/qm/v0.1/";
			boolean fndSectionNS = false;
	
			// The first xmlns property with a non-null value sets the namespace. Later xmlns
			// properties are ignored.
			for (IPropertyEntry property : section.getProperties()) {
				if ( isXmlnsProperty( property ) ) {
					elementNs =				
					property.getValue();
					fndSectionNS = true;
					break;
				}
			}
			// support legacy data, there may not be a namespace property
			// in that case we need to check and add the default namespace if necessary
	
			// do not use default namespace if:
			// -namespace was found in properties, or
			// -section is built-in (com.ibm.rqm...id), or
			// -section is a template section (dynamicSection_sectionid), or
			// -section is a grid section (dynamicGridSection_id).
			if (fndSectionNS == false &&
					elementName.startsWith("com.ibm.rqm")==false &&
					elementName.startsWith("dynamicSection_")==false &&
					elementName.startsWith("dynamicGridSection_")==false
					) {
				// In ETL mode, a section that would need the default namespace adds nothing.
				if (isEtlMode) {
					// etl mode, should always have a namespace
					return;
				}
				// look up the class to see if a field with the same name exists
				// if same name exists, use the extension namespace 
				List<QName> elements = getSchemaElementNames(pojoJavaClass);
				// A name clash with a schema element moves the section into the extension
				// namespace. For example, a section id equal to a field name in pojoJavaClass ends
				// up there instead of the default.
				if (elements.contains(new QName(elementNs, elementName))) {
					elementNs = ALM_QM_EXTENSION_NAMESPACE;
				}
			}
	
			Element richTextElement;
			// This built-in planning section and any grid section get a grid element; every other
			// section gets a rich text element. The content is re-encoded in its own character
			// encoding for both.
			if ( elementName.equals("com.ibm.rqm.planning.editor.section.planNormativeInformative") ) {
				richTextElement = createCustomGridElement(elementName, elementNs, 
						stringContent.getBytes(content.getCharacterEncoding()), content.getCharacterEncoding());
			} else {
				if (PlanningHistoryUtils.isGridSection(section))
					richTextElement = createCustomGridElement(elementName, elementNs, 
							stringContent.getBytes(content.getCharacterEncoding()), content.getCharacterEncoding());
				else
					richTextElement = createRichTextElement(elementName, elementNs, 
							stringContent.getBytes(content.getCharacterEncoding()), content.getCharacterEncoding());			
			}
			
			// Every non-xmlns property is copied as an attribute. xmlns is left out because it
			// already sets the element's namespace.
			for (IPropertyEntry property : section.getProperties()) {
				// we already used xmlns so do not include again
				if (!isXmlnsProperty( property ) ) {
					richTextElement.setAttribute(property.getKey(), property.getValue());
				}
			}
			// Always sets the section name as a display attribute, after the copied properties, so
			// a property with the same key is overwritten.
			richTextElement.setAttribute("extensionDisplayName", section.getName());
			richtextElements.add(richTextElement);
		}
	}
	
	/**
	 * True only for the key xmlns with a non-null value. An xmlns property with a null value is
	 * treated as an ordinary property.
	 */
	private boolean isXmlnsProperty( IPropertyEntry property ) {
		if ( "xmlns".equals( property.getKey() ) && property.getValue() != null ) {
			return true;
		}
		return false;
	}
}
