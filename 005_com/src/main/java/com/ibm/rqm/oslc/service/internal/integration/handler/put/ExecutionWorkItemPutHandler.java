/*
 * Handles a PUT of an execution work item: it either creates a test case execution record or
 * updates the one the request URI names. unmarshal first looks up an existing record with getEWI.
 * It then copies the parsed Executionworkitem fields into a ParametersPostExecWorkItem. Along the
 * way the helper methods turn linked test plan, test case, script, test phase, configuration,
 * defect and team area references into internal ids. Blocking defects are compared with links
 * already on the record to build add and remove lists. Finally the record is posted through the
 * REST service and the HTTP status is set from whether it was new, updated or a duplicate.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.put;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.service.rest.ITestcaseExecutionRecordRestService;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IURIHandler;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractPostHandler;
import com.ibm.rqm.integration.service.ArtifactLink;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.internal.util.CategoryUtils;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.IRemoteExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryTypeRestService;
import com.ibm.rqm.planning.common.service.rest.ICategoryValueSetRestService;
import com.ibm.rqm.planning.common.service.rest.ICustomAttributeRestService;
import com.ibm.rqm.planning.common.service.rest.ITestCaseRestService;
import com.ibm.rqm.planning.common.service.rest.ITestPlanRestService;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.service.rest.ITestPhaseRestService;
import com.ibm.rqm.xml.bind.Executionworkitem;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.executionworkitem.Priority;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Turns a parsed Executionworkitem request body into one create-or-update call on the execution
 * record REST service, and writes the HTTP status on the given response.
 */
public class ExecutionWorkItemPutHandler extends AbstractPostHandler<Executionworkitem> 
{
	/**
	 * Builds the post parameters in a fixed order and posts them. An estimate or time spent of -2
	 * or lower ends the request with a 400 and nothing is saved. When the record already exists,
	 * stateID from the request is passed as the state to update.
	 */
	@Override
	protected void unmarshal(Executionworkitem jaxbEWI, IIntegrationServiceURI uri, UUID stateID, HttpServletResponse response) throws TeamRepositoryException
	{
		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class); 

		IContributorService contributorService = (IContributorService) getService(IContributorService.class);
		ITestcaseExecutionRecordRestService ewiRestService = (ITestcaseExecutionRecordRestService) getService(ITestcaseExecutionRecordRestService.class);
		IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		String id = uri.getId();
		// The configuration GET handler is fetched up front for the configuration element further
		// down. A missing handler is only logged here and does not stop the request.
		IURIHandler configurationGetHandler = integrationService.getHandler("configuration", "GET");
		if (configurationGetHandler == null)
		{
			LogUtils.error("com.ibm.rqm.execution.service", "EXEC_WI_CONFIG_URI_HANDLER_NOT_FOUND_ERROR", 
					new Object[]{id});
		}               
		
		// Starts as 200. It becomes 201 for a new record, and 303 or 409 when the post reports a
		// duplicate.
		int responseCode = 200;
		
		ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem postParams = new ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem();
		
		// Uses the same prefix rule for the id as below. A null result means no record exists for
		// this URI, so the post creates one.
		ITestcaseExecutionRecord ewi = getEWI(ewiRestService, uri);


		if (ewi == null)
		{
			postParams.newExecutionWorkItem = true;
			responseCode = 201;
		}
		else
		{
			postParams.newExecutionWorkItem = false;
			// A state id sent with the request takes precedence. Otherwise the record's current
			// state id is resolved through the repository service.
			if (stateID != null)
			{
				postParams.ewiStateId = stateID;
			}
			else
			{
				postParams.ewiStateId = CommonUtils.resolveStateId(ewi, repoService);
			}
			responseCode = 200;
		}
		
		// With prefix P built here, an id "P42" gives internal id "42". Any id without the prefix,
		// or a null id, is sent as an external id instead.
		String iriPrefix = getIRIPrefix() + getURIPrefix() + ':';

		if (id != null && id.startsWith(iriPrefix))
		{
			String idString = id.substring(iriPrefix.length());
			postParams.id = idString;
		}
		else
		{
			postParams.externalId = id;
		}
		
		// Adapter that lets CategoryUtils read the term and value of a JAXB category without
		// depending on the Executionworkitem.Category class.
		CategoryUtils.JaxbCategoryHandler jaxbCategoryHandler = new CategoryUtils.JaxbCategoryHandler()
		{
			@Override
			public String getTerm(Object category)
			{
				return ((Executionworkitem.Category) category).getTerm();
			}

			@Override
			public String getValue(Object category)
			{
				return ((Executionworkitem.Category) category).getValue();
			}
		};
		
		// The JAXB category list is copied into an Object array for the adapter. The project area,
		// item type and title are passed along with the category, category type, value set, item
		// and transaction services.
		postParams.categories = CategoryUtils.processCategories(
				jaxbEWI.getCategory().toArray(new Object[jaxbEWI.getCategory().size()]), 
				jaxbCategoryHandler,
				uri.getProjectArea(), 
				ITestcaseExecutionRecord.ITEM_TYPE, 
				jaxbEWI.getTitle(), 
				log, 
				(ICategoryRestService) getService(ICategoryRestService.class),
				(ICategoryTypeRestService) getService(ICategoryTypeRestService.class), 
				(ICategoryValueSetRestService) getService(ICategoryValueSetRestService.class), 
				(IRepositoryItemService) getService(IRepositoryItemService.class),
				(ITransactionService) getService(ITransactionService.class));
		
		// The title is passed through Util.trimToSmallString before it becomes the record name.
		postParams.name = Util.trimToSmallString(jaxbEWI.getTitle());
		
		String ownerUserId = null;
		Owner owner = jaxbEWI.getOwner();
		if (owner != null)
		{
			ownerUserId = owner.getContent();
		}
		// The owner element's content is treated as a user id. A body without an owner passes null
		// to userId2ValidUserId.
		postParams.owner = userId2ValidUserId(ownerUserId, contributorService, repoService);
		postParams.summary = jaxbEWI.getDescription();
		postParams.notes = jaxbEWI.getNotes();
		postParams.frequency = jaxbEWI.getFrequency();
		postParams.legacyData = jaxbEWI.getLegacydata();
         // Only values of -2 or lower are rejected: -1 and 0 are accepted and copied. A missing
         // estimate leaves the parameter at its default.
         Long estimate = jaxbEWI.getEstimate();
         if (estimate != null)
         {
	        if (estimate.longValue() <= -2)
	        {
	             try {
	                  response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Estimate should be greater than -1");
	             } catch (IOException e) {
	                  throw new TeamRepositoryException(e);
	             }
	             // sendError has already committed the 400 response, so the method returns without
	             // posting and without the final setStatus.
	             return; // do not attempt to save
	        }
	        else
	        {
	             postParams.estimate = estimate;
	        }
         }
         // Same rule as the estimate: -5 is rejected with a 400, while -1 or 30 is copied.
         Long timeSpent = jaxbEWI.getTimeSpent();
         if (timeSpent != null)
         {
        	 if (timeSpent.longValue() <= -2)
        	 {
        		 try {
        			 response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Time Spent should be greater than -1");
        		 } catch (IOException e) {
        			 throw new TeamRepositoryException(e);
        		 }
        		 return; // do not attempt to save
        	 }
        	 else 
        	 {
        		 postParams.timeSpent = timeSpent;
        	 }
         }
		// Copied only when present, so an absent regression element leaves the parameter's default
		// value.
		Boolean isRegression = jaxbEWI.isRegression();
		if (isRegression != null)
		{
			postParams.regression = isRegression;
		}
		postParams.tags = jaxbEWI.getTags();
        
        String projectid = uri.getProjectArea().getItemId().getUuidValue();
        postParams.projectArea = projectid;
         
         // The priority text from the body is converted into a project-specific key by the
         // priority configuration service, scoped by the project area UUID.
         Priority priority = jaxbEWI.getPriority();
		if (priority != null)
		{
			IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService) getService(IArtifactPriorityConfigRestService.class);
			postParams.executionPriority = JaxbUtils.computePriorityKey(priority.getContent(), projectid, pSvc);
		}	
		
		Integer weight = jaxbEWI.getWeight();
		if (weight != null)
		{
			postParams.weight = weight;
		}
		
		// defectIds collects the numeric ids of the work items the body lists as blocking defects,
		// in the order they appear.
		IItemHandle configurationHandle = null;
        List<Integer> defectIds = new ArrayList<Integer>();
        // An IntegrationServiceURIException from any link resolution in this block is logged by
        // the outer catch. The remaining link steps are then skipped, but the post still goes
        // ahead with the parameters set so far.
        try
        {
        	Executionworkitem.Testplan testplan = jaxbEWI.getTestplan();
    		if (testplan != null)
    		{
    			// resolveTarget cuts the href to start at "testplan" before mapping. An href
    			// without that word becomes "" and maps to null.
    			postParams.testPlanItemId = this.mapTestPlanID2UUID(uri, resolveTarget(testplan.getHref(), "testplan"));

    		}
    		
    		// The test case link is applied only when creating a record. On an update the testcase
    		// element is ignored.
    		if (postParams.newExecutionWorkItem)
    		{
    			Executionworkitem.Testcase testcase = jaxbEWI.getTestcase();
    			if (testcase != null)
    			{
    				postParams.testCase = mapTestCaseID2UUID(uri, resolveTarget(testcase.getHref(), "testcase"));

    			}
    		}
			
			// Look for remote script as priority
        	Executionworkitem.Remotescript remotescript = jaxbEWI.getRemotescript();
    		// A remote script takes priority. The manual test script below is consulted only when
    		// this step leaves defaultScript null.
    		if (remotescript != null)
    		{
    			IURIHandler remotescriptGetHandler = integrationService.getHandler("remotescript", "GET");
    			IIntegrationServiceURI scriptUri = uri.resolveHref(remotescript.getHref());
    			IItemHandle itemHandle = remotescriptGetHandler.getItem(scriptUri);
    			// false selects the remote script item type if the script state has to be fetched
    			// at a snapshot version.
    			String scriptId = mapScriptID2InternalID(itemHandle, false);
    			postParams.defaultScript = isSet(scriptId) ? scriptId : null;
    		}
    		
    		// Otherwise check for manual script
            if (postParams.defaultScript == null)
            {
			
            	Executionworkitem.Testscript testscript = jaxbEWI.getTestscript();
    			if (testscript != null)
    			{
    				IURIHandler testscriptGetHandler = integrationService.getHandler("testscript", "GET");
        			IIntegrationServiceURI scriptUri = uri.resolveHref(testscript.getHref());
        			IItemHandle itemHandle = testscriptGetHandler.getItem(scriptUri);
        			String scriptId = mapScriptID2InternalID(itemHandle, true);
        			postParams.defaultScript = isSet(scriptId) ? scriptId : null;
    			}
            }
    
    		// A failure while building the custom attribute JSON is only logged. The record is
    		// then saved without custom attributes.
    		try
    		{
    			postParams.customAttributesJson = JaxbUtils.getCustomAttributeJSON((ICustomAttributeRestService) getService(ICustomAttributeRestService.class),
    					uri.getProjectArea(), ItemScope.TESTCASE_EXECUTIONRECORD_LITERAL, jaxbEWI.getCustomAttributes());
    		}
    		catch (Exception e)
    		{
    			log.warn("Error creating custom attributes for execution work item " + postParams.name, e);
    		}
    		
    		Executionworkitem.Testphase testphase = jaxbEWI.getTestphase();
    		if (testphase != null)
    		{
    			postParams.testPhase = this.mapTestPhase2UUID(uri, resolveTarget(testphase.getHref(), "testphase"));
    		}
    		
    		Executionworkitem.Configuration configuration = jaxbEWI.getConfiguration();
    		if (configuration != null)
    		{
    			String ewiConfigurationHref = configuration.getHref();
    			IIntegrationServiceURI configUri = uri.resolveHref(ewiConfigurationHref);
    			uri.sameProjectArea(configUri);
    			configurationHandle = configurationGetHandler.getItem(configUri);
    			
    			// Without a matching configuration only a warning is logged, and testConfig stays
    			// unset.
    			if (configurationHandle != null)
    			{
    				postParams.testConfig = configurationHandle.getItemId().getUuidValue();
    			}
    			else
    			{
    				if (ewiConfigurationHref != null)
    				{
    					log.warn("no target configuration found for link " + ewiConfigurationHref + " from execution work item " + id);
    				}
    				else
    				{
    					log.warn("no target configuration defined");
    				}
    			}
    		}
    		
    		// Each defect has its own try, so one unresolvable href is logged and the loop moves
    		// on to the next defect.
    		for( Executionworkitem.Blockingdefects ewiBlockingDefect : jaxbEWI.getBlockingdefects())
    		{
    			try
    			{
    				String ewiDefectHref = ewiBlockingDefect.getHref();
    				IIntegrationServiceURI defectUri = uri.resolveHref(ewiDefectHref);
    				// if this is a cq defect, then use proxy find defectid
    				if (ewiDefectHref.startsWith("blockingdefect/CQ"))
    				{
    					String defectid = ewiDefectHref.substring("blockingdefect" .length()+1);
    					// escape the id so it matches the proxy URI
    					defectid = defectid.replaceAll("@" , "%40");
    					defectid = defectid.replaceAll(":" , "%3A");
    					defectid = defectid.replaceAll("/" , "%2F");
    					com.ibm.team.interop.common.service.IInteropService sIrvc = (com.ibm.team.interop.common.service.IInteropService) getService(com.ibm.team.interop.common.service.IInteropService.class);
    					if (sIrvc != null)
    					{
    						getLog().trace("got service and defectid: " +defectid);

    						// When a proxy exists, the work item it targets is fetched and its
    						// numeric id is recorded. No interop service or no proxy means the
    						// defect is skipped.
    						IExternalProxy proxy = sIrvc.findProxybyUri(defectid);
    						
    						
    						if (proxy!=null)
    						{
    							IItemHandle handle = sIrvc.getTargetItem(proxy);
    							com.ibm.team.workitem.common.model.IWorkItem wi = (IWorkItem) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class), handle, null);
    							if (wi != null)
    							{
    								defectIds.add(Integer.valueOf(wi.getId()));
    							}
    						
    						}
    						else
    						{
    							// no link between the cq defect and a work item
    							continue;
    						}
    					}
    					else
    					{
    						// skip this defect (to do, we should report a warning)
    						continue;
    					}
    				}
    				else
    				{
    					// Other defect hrefs must carry a numeric internal id, such as "123". A
    					// non-numeric id is logged and skipped, and an empty id is ignored.
    					String defectId = defectUri.getInternalId();
    					if (isSet(defectId))
    					{
    						try
    						{
    							defectIds.add(Integer.valueOf(defectId));
    						}
    						catch (NumberFormatException e)
    						{
    							LogUtils.error("com.ibm.rqm.execution.service", "EXEC_WI_DEFECT_ID_NOT_NUMERIC_ERROR", new Object[]{defectId});
    						}
    					}
    				}
    			}
    			catch (IntegrationServiceURIException e)
    			{
    				
    				LogUtils.warning("com.ibm.rqm.execution.service", "EXEC_WI_INVALID_URI_LINK_ERROR", new Object[]{e});
    			}
    		}
        }
        catch( IntegrationServiceURIException e)
        {
        	LogUtils.error("com.ibm.rqm.execution.service", "EXEC_WI_INVALID_URI_LINK_ERROR", e);
        }
    	// Existing blocking defect links on the record are diffed against the requested ids.
    	// Example: requested {5,7} with existing links {7,9} gives add {5} and remove {9}. For a
    	// new record nothing is removed and every requested id is added.
    	if (defectIds != null)
    	{
    		List<Integer> removeDefectIds = new ArrayList<Integer>();
    		if (ewi != null)
    		{
    			ILinkService linkService = (ILinkService) getService(ILinkService.class);
    			List<ILink> foundLinks = findLinksTo("com.ibm.rqm.execution.linktype.ewiblockingdefect", ewi.getItemId().getUuidValue(), linkService);
    			Iterator<ILink> iterator = foundLinks.iterator();
    	        while (iterator.hasNext())
    	        {
    	        	com.ibm.team.links.common.ILink foundLink = (com.ibm.team.links.common.ILink) iterator.next();
    	           
    	            com.ibm.team.links.common.IReference ref = foundLink.getSourceRef();
    	            IItemHandle itemHandle = (IItemHandle) ref.resolve();
    	            // Only link sources that resolve to work items are compared. A fetched item
    	            // that cannot be cast to IWorkItem is logged and skipped.
    	            if ((itemHandle != null) && (itemHandle.getItemType() == IWorkItem.ITEM_TYPE)) {
    	                try {
    	                    IWorkItem defectResolved = (IWorkItem) RepositoryUtils.fetchItem((IRepositoryItemService) getService(IRepositoryItemService.class), itemHandle, com.ibm.team.workitem.common.model.IWorkItem.SMALL_PROFILE.getPropertiesArray());
    	                    Integer defectId = Integer.valueOf(defectResolved.getId());
    	                    if (!defectIds.contains(defectId))
    	                    {
    	                        removeDefectIds.add(defectId);
    	                    }
	                        else
	                        {
	                        	// Removing the Integer object, not an index, drops an already
	                        	// linked defect from the add list so it is not linked twice.
	                        	defectIds.remove(defectId);
	                        }
    	                }
    	                catch (ClassCastException cce)
    	                {
    	                    log.warn("skipping work item link", cce);
    	                }
    	            }
    	        }
    		} // end if ewi != null
    		
    		postParams.addDefectIds = ((Integer[])defectIds.toArray(new Integer[defectIds.size()]));
    		postParams.removeDefectIds = ((Integer[])removeDefectIds.toArray(new Integer[removeDefectIds.size()]));
    	} // end if defectIds != null
    	
    	// A team area given in the body wins. Otherwise an existing record whose process area is a
    	// team area keeps that team area.
    	if (jaxbEWI.getTeamArea() != null)
    	{
    		String href = jaxbEWI.getTeamArea().getUrl();
    		ITeamAreaHandle teamAreaHandle = getTeamArea(href, uri.getProjectAreaHandle(), repoService);
			if (teamAreaHandle != null)
    		{
    			postParams.teamArea = teamAreaHandle.getItemId().getUuidValue();
    		}
    		else
    		{
    			log.warn("no teamarea found for link " + href + " from execution work item " + postParams.name);
    		}
    	}
    	else if ((ewi != null) && ewi.getProcessArea().getItemType() == ITeamArea.ITEM_TYPE)
    	{
    		postParams.teamArea = ewi.getProcessArea().getItemId().getUuidValue();
    	}
		// postWorkItemEx returns the saved record. A DuplicateResourceException carrying the
		// existing record redirects with 303 to that record's prefixed id. Without an item it
		// leaves 409.
		try
		{
			ewi = ewiRestService.postWorkItemEx(postParams);
		}
		catch (DuplicateResourceException e)
		{
			// Duplicate
			try {
			     ITestcaseExecutionRecord ter= (ITestcaseExecutionRecord) e.getItem();
			     if (ter!=null){
	      			    IIntegrationServiceURI otherLocation = uri.resolve("executionworkitem", iriPrefix+ter.getId());
				        responseCode = 303;
	                    response.sendRedirect(otherLocation.toString());
	              } else responseCode = 409;
                   } catch (IOException e1) {
                   throw new TeamRepositoryException(e1);
              }
		} catch (TeamRepositoryException tre)
		{
			throw tre;
		}
		
		// Set the response code based on whether this was a dup or not
		response.setStatus(responseCode);

	}

	
	/**
	 * Looks up a record by the request id, using the internal id when the id has the IRI prefix
	 * and the external id otherwise. REST failures are printed and treated as not found. Null is
	 * returned for no result, a null first entry or an empty id; otherwise the first match is
	 * returned.
	 */
	protected ITestcaseExecutionRecord getEWI(ITestcaseExecutionRecordRestService service, IIntegrationServiceURI iuri) throws TeamRepositoryException
	{
		ITestcaseExecutionRecord[] ewis = null;
		
		ITestcaseExecutionRecordRestService.ParametersGetExecWorkItem getParams = new ITestcaseExecutionRecordRestService.ParametersGetExecWorkItem();

		String projectid = iuri.getProjectArea().getItemId().getUuidValue();
		getParams.projectArea = projectid;
		String sId = iuri.getId();
		
		String iriPrefix = getIRIPrefix() + getURIPrefix() + ':';

		if (sId.startsWith(iriPrefix))
		{
			getParams.id = sId.substring(iriPrefix.length());
		}
		else
		{
			getParams.externalId = sId;
		}
		
		try
		{
			ewis = service.getWorkItem(getParams);
		}
			catch (TeamRepositoryException e)
		{
			e.printStackTrace();
		}
		if (ewis == null || ewis.length == 0 || ewis[0] == null || !isSet(sId))
		{
			return null;
		}
		return ewis[0];
	}

	/**
	 * Builds an ArtifactLink with relation "testphase" and resolves it against the request URI.
	 * The phase is then queried by internal id when present, otherwise by external id. A failed
	 * resolve or query is logged and gives null; otherwise the first phase's UUID is returned.
	 */
	public String mapTestPhase2UUID(IIntegrationServiceURI iuri, String linkId)throws TeamRepositoryException
	{
		ITestPhaseRestService.ParamsGetTestPhases params = new ITestPhaseRestService.ParamsGetTestPhases();

		ArtifactLink link = new ArtifactLink();
		link.setLinkTargetURI(linkId);
		link.setRelation("testphase");

		// Starts as an empty array so the length check below still works when resolve or the query
		// throws.
		ITestPhase[] testPhases = {};
		
		try {
			// the resolve may throw an exception if the link is not found ,etc..
			IIntegrationServiceURI linkUri = iuri.resolve(link);

			String projectId = iuri.getProjectArea().getItemId().getUuidValue();
			params.processArea = projectId;
			
			if (linkUri.hasInternalId())
			{
				params.id = linkUri.getInternalId();
			}
			else
			{
				params.externalId = linkUri.getId();
			}
		
			ITestPhaseRestService testPhaseRestService = (ITestPhaseRestService) getService(ITestPhaseRestService.class);
			testPhases = testPhaseRestService.getTestPhases(params);

		} catch (TeamRepositoryException e) {		
				log.warn("cannot find test phase with id = " + linkId, e);
	}
	
	if (testPhases.length > 0 && testPhases[0] != null) {
		return testPhases[0].getItemId().getUuidValue();
	} else {
		return null;
	}
	
	}
	
	/**
	 * Maps a versioned script handle to the script's numeric id as a decimal string, such as "17",
	 * or null for a null handle. When the handle carries no full state, a snapshot version is
	 * fetched at its version state id, using the manual or remote item type chosen by isManual. A
	 * non-snapshot version fetches the current script item.
	 */
	protected String mapScriptID2InternalID(IItemHandle versionedExecutionScriptHandle, boolean isManual) throws TeamRepositoryException
	{
		if (versionedExecutionScriptHandle == null){
			return null;
		}
		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IVersionedExecutionScript vScript = (IVersionedExecutionScript) com.ibm.rqm.common.service.util.RepositoryUtils.fetchItem(itemSvc, versionedExecutionScriptHandle);
		IExecutionScriptHandle scriptH = vScript.getExecutionScript();
		IExecutionScript script = (IExecutionScript) scriptH.getFullState();
		if (script == null)
		{
			// Not great, but we have to resolve the state by fetching by handle
			if (vScript.isSnapshot())
			{
				IAuditableHandle scriptHandle = null;
				if (isManual)
				{
					scriptHandle = (IAuditableHandle)IManualExecutionScript.ITEM_TYPE.createItemHandle(scriptH.getItemId(),vScript.getVersionStateId());
				}
				else
				{
					scriptHandle = (IAuditableHandle)IRemoteExecutionScript.ITEM_TYPE.createItemHandle(scriptH.getItemId(),vScript.getVersionStateId());	
				}
				script = (IExecutionScript) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchState(scriptHandle, null);
			}
			else 
			{
				script = (IExecutionScript) RepositoryUtils.fetchItem((IRepositoryItemService)getService(IRepositoryItemService.class), scriptH, null);
			}
		}

		// we return the script's internal id as a string
		return Integer.valueOf(script.getId()).toString();
	}

	/**
	 * Only null and "" count as unset; a string of spaces counts as set.
	 */
	@Override
	protected boolean isSet(String attribute)
	{
		if ((attribute == null) || (attribute.length() == 0))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * After stripProjectAlias, "testcase/" + IRI prefix + "testcase:12" queries by internal id
	 * "12", while "testcase/ABC" queries by external id "ABC". Any other form returns null. A
	 * failed query is logged, and the first versionable match's UUID is returned.
	 */
	protected String mapTestCaseID2UUID(IIntegrationServiceURI iuri, String linkId) throws TeamRepositoryException
	{
		ITestCaseRestService testCaseRestService = (ITestCaseRestService) getService(ITestCaseRestService.class);
		ITestCaseRestService.ParamsGetTestCases getParams = new ITestCaseRestService.ParamsGetTestCases();
		
		IProjectArea projectArea = iuri.getProjectArea();
		getParams.processArea = projectArea.getItemId().getUuidValue();
				
		String linkPrefix = "testcase/" + getIRIPrefix() + "testcase" + ':';
		linkId = stripProjectAlias(iuri, linkId);
		if (linkId.startsWith(linkPrefix))
		{
			getParams.id = linkId.substring(linkPrefix.length());
		}
		else
		{
			linkPrefix = "testcase/";
			if (linkId.startsWith(linkPrefix))
			{
				getParams.externalId = linkId.substring(linkPrefix.length());
			}
			else
			{
				return null;
			}
		}
		
		IVersionedTestCase[] testCases = null;
		
		try {
			testCases = testCaseRestService.getTestCasesAsVersionable(getParams);
		} catch (TeamRepositoryException e) {		
					log.warn("cannot find test case with id = " + linkId, e);
		}

		if (testCases != null && testCases.length > 0) {
			return testCases[0].getItemId().getUuidValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Same mapping as for test cases with "testplan" in place of "testcase": prefixed ids query by
	 * internal id, other "testplan/" paths by external id, and anything else gives null.
	 */
	private String mapTestPlanID2UUID(IIntegrationServiceURI iuri, String linkId)
			throws TeamRepositoryException {

		ITestPlanRestService testPlanRestService = (ITestPlanRestService) getService(ITestPlanRestService.class);
		ITestPlanRestService.ParamsGetTestPlan getParams = new ITestPlanRestService.ParamsGetTestPlan();

		IProjectArea projectArea = iuri.getProjectArea();
		getParams.processArea = projectArea.getItemId().getUuidValue();

		String linkPrefix = "testplan/" + getIRIPrefix() + "testplan" + ':';
		linkId = stripProjectAlias(iuri, linkId);

		if (linkId.startsWith(linkPrefix)) {
			getParams.id = linkId.substring(linkPrefix.length());
		} else {
			linkPrefix = "testplan/";
			if (linkId.startsWith(linkPrefix)) {
				getParams.externalId = linkId.substring(linkPrefix.length());
			} else {
				return null;
			}
		}

		IVersionedTestPlan[] testPlans = null;

		try {
			testPlans = testPlanRestService.getTestPlansAsVersionable(getParams);
		} catch (TeamRepositoryException e) {
			log.warn("cannot find test plan with id = " + linkId, e);
		}

		if (testPlans != null && testPlans.length > 0) {
			return testPlans[0].getItemId().getUuidValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Only for RESOURCES requests, cuts everything up to and including the last occurrence of the
	 * project area name plus one following character. Example: name "Proj" and
	 * "x/Proj/testcase/T1" give index 2, and 2+4+1=7 leaves "testcase/T1". Other request types
	 * return linkId unchanged.
	 */
	protected String stripProjectAlias(IIntegrationServiceURI iuri, String linkId) throws TeamRepositoryException
	{
		if (iuri.getRequestType() == IIntegrationServiceURI.RequestType.RESOURCES)
		{
			String projectAreaName = iuri.getProjectArea().getName();
			int nameIndex = linkId.lastIndexOf(projectAreaName);
			if (nameIndex != -1)
			{
				linkId = linkId.substring(nameIndex + projectAreaName.length() + 1);
			}
		}
		return linkId;
	}
	
	/**
	 * Returns the href from the first occurrence of the resource word onward, e.g.
	 * "a/b/testplan/X" with "testplan" gives "testplan/X". A null href, or one without the word,
	 * gives "".
	 */
	private String resolveTarget(String configHref, String resource) {
			
		if (configHref != null && configHref.indexOf(resource) != -1 )		
		{
			return configHref.substring(configHref.indexOf(resource));		
		}
		return "";
	}

	/**
	 * Builds a reference to the target item using the item type of the link type's target end
	 * point, with a null state id. It then asks the link service for auditable links of that type
	 * pointing at it. The asserts run only when assertions are enabled. The returned list is
	 * fixed-size because it is backed by the array.
	 */
	protected List<ILink> findLinksTo(String linkTypeId, String targetItemId, ILinkService linkService) throws TeamRepositoryException {
    assert (linkTypeId != null);
    assert (targetItemId != null);

    com.ibm.team.links.common.registry.ILinkType linkType = com.ibm.team.links.common.registry.ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);

    com.ibm.team.links.common.registry.IEndPointDescriptor linkTargetDesc = linkType.getTargetEndPointDescriptor();
    com.ibm.team.repository.common.IItemType targetType = linkTargetDesc.getReferencedItemType();

    com.ibm.team.repository.common.UUID targetId = com.ibm.team.repository.common.UUID.valueOf(targetItemId);

    IItemHandle targetHandle = targetType.createItemHandle(targetId, null);
    com.ibm.team.links.common.IReference target = com.ibm.team.links.common.factory.IReferenceFactory.INSTANCE.createReferenceToItem(targetHandle);

    com.ibm.team.links.common.ILink[] links =  (com.ibm.team.links.common.ILink[]) linkService.findAuditableLinksByNamesByTarget(
        new String[] { linkTypeId }, target);

    List<ILink> list = Arrays.asList(links);
    return list;
    }

    /**
     * Reports the execution record item type as the item type this handler works with.
     */
    public IItemType getItemType()
    {
        return ITestcaseExecutionRecord.ITEM_TYPE;
    }
}
