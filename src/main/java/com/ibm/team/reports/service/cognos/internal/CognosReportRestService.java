/*
 * Exposes Cognos report templates to the reports service: the upload method turns a report path
 * into stored descriptor content, then creates and saves a report descriptor and a query
 * descriptor that points at it. The listing method gathers the caller's private descriptors and
 * the shared ones, keeps those whose contents carry a Cognos design key, and converts them to
 * DTOs. Every repository, content and report service is looked up on demand through getService, so
 * the class keeps no state between calls. Within an upload, the report descriptor is saved before
 * the query descriptor that refers to its handle.
 */
package com.ibm.team.reports.service.cognos.internal;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.service.ReportDescriptorConflictException;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CognosReportRestService extends AbstractService
    implements ICognosReportRestService {

    /**
     * Looks up the item service on each call, used to fetch project and team areas by handle.
     */
    private IRepositoryItemService getItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    /**
     * Looks up the report service on each call, used for fetching descriptors and saving query
     * descriptors.
     */
    private IInternalReportService getReportService() {
        return (IInternalReportService) getService(IInternalReportService.class);
    }

    @Override
	public String postUploadCognosReportTemplate( ParamsUploadCognosReportTemplate params )
    	throws TeamRepositoryException {

    	//--------------------------------------------------------------------
    	// make the descriptor content
    	//--------------------------------------------------------------------
    	String descriptor = "#Cognos Report Descriptor\n" + 
    	                    "reportPath=" + params.reportPath;
    	
        // The project area UUID must parse; UUID.valueOf on a malformed string fails before any
        // validation below runs.
        IProjectAreaHandle contextHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectArea), null);
        IProjectArea projectArea = (IProjectArea) getItemService().fetchItem(contextHandle, IRepositoryItemService.COMPLETE);
        
        // A non-empty processId is resolved as a team area or project area; otherwise the fetched
        // project area itself serves as the process area.
        IProcessArea processArea=null;
        if(params.processId!=null && params.processId.length()>0){
        	processArea = getProcessArea(params.processId);
        }
        else{
        	//expected project area
        	processArea=(IProcessArea)projectArea;
        }
        
		//check the parameterName and parameterValue
        if ((null == params.parameterName) || (null == params.parameterValue)) {
        	// Missing parameter arrays become one empty-name, empty-value pair, so the query
        	// descriptor's parameter map ends up holding a single "" to "" entry.
        	params.parameterName = new String[] { new String("") };
        	params.parameterValue = new String[] { new String("") };
        }
        // Names and values are paired by index in the loop below, so arrays of unequal length are
        // rejected rather than truncated.
        if (params.parameterName.length != params.parameterValue.length) {
        	throw new IllegalArgumentException();
        }
        
        //check the id
        if ((null == params.id) || (params.id.length() == 0)) {
        	// The report id is required; the name and description may be null and are passed
        	// through as given.
        	throw new IllegalArgumentException();
        }
        
        //create a report descriptor
        IReportDescriptor reportDescriptor = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem();            
        // Data caching is switched off for every uploaded Cognos descriptor.
        reportDescriptor.setDataCachingSupport(false);
        reportDescriptor.setName(params.name);
        reportDescriptor.setId(params.id);
        reportDescriptor.setDescription(params.description);

        //set up with the contributor and sharing state
        reportDescriptor.setup(projectArea, processArea, getAuthenticatedContributor(), params.isShared);     
        
        //set descriptor contents to this report descriptor item. 
        IContent reportContent = getContent(descriptor);
        // getContent returns null when storing fails, in which case the descriptor is saved
        // without any "cognos" design content.
        if (null != reportContent) {
            // The engine name "cognos" matches the ".cognos" suffix that isCognosDescriptor looks
            // for when listing.
            reportDescriptor.setDesignContent("cognos", reportContent);
        }
        
        IReportQueryDescriptor queryDescriptor = null;
        // Create a Query Descriptor
        queryDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();            
        // Empty or null name and description are not copied, leaving the query descriptor's own
        // defaults in place.
        if (null != params.name && params.name.length() > 0) {
            queryDescriptor.setName(params.name);
        }
        if (null != params.description && params.description.length() > 0) {
            queryDescriptor.setDescription(params.description);
        }
        queryDescriptor.setReport((IReportDescriptorHandle) reportDescriptor.getItemHandle());
        // A folder UUID links the query to that folder by handle only, without fetching it; with
        // no UUID the folder is null, and sharedIfNullFolder is passed to the save call.
        if (null != params.folderUUID && params.folderUUID.length() >0) {
        	// reference the folder descriptor by its UUID
        	queryDescriptor.setFolder((IFolderDescriptorHandle)IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.folderUUID),null));
        } else {
        	queryDescriptor.setFolder(null);
        }
        Map<String,String> map = queryDescriptor.getParameters();
        // The parameter map is cleared so that only the pairs sent in this request remain; a later
        // duplicate name overwrites an earlier one.
        map.clear();
        for (int i=0; i<params.parameterName.length; ++i) {
        	map.put(params.parameterName[i], params.parameterValue[i]);
        }

        try{
			IInternalReportService internalReportService= getInternalService();			
		    // The report descriptor is saved first because the query descriptor holds its handle.
		    internalReportService.saveReportDescriptor(reportDescriptor);
		    getReportService().saveQueryDescriptor(queryDescriptor, params.sharedIfNullFolder);
		}
		catch(Exception e){
			// Conflict and cancellation exceptions are rethrown unchanged so callers can tell them
			// apart; every other exception, including other TeamRepositoryExceptions, is wrapped
			// in a new TeamRepositoryException.
			if(e instanceof ReportDescriptorConflictException){
				throw (ReportDescriptorConflictException)e;
			}
			else if(e instanceof TeamOperationCanceledException){
				throw (TeamOperationCanceledException)e;
			}
			else{
				throw new TeamRepositoryException(e);
			}
		}
		
		// The UUID of the new report descriptor is returned, not the query descriptor's.
		return reportDescriptor.getItemId().getUuidValue();
    }
    
    	
	/**
	 * Stores the descriptor text as repository content and returns the content, or null if storing
	 * throws.
	 */
	private IContent getContent(String descriptor) throws TeamRepositoryException {
		IContent c = null;
		InputStream is = null;
		is = new ByteArrayInputStream(descriptor.getBytes());
		IContentService contentService = getContentService();
		try {
			// For a ByteArrayInputStream, available() equals the full byte length here, since
			// nothing has been read yet.
			c = contentService.storeContent("application/xml", "utf-8", is, is.available());
		} catch (TeamRepositoryException e) {
		} catch (IOException e) {
		}
		return c;
	}
	
	

	private IContentService getContentService() {
		return(IContentService)getService(IContentService.class);
	}
    
	private IInternalReportService getInternalService() {
		return (IInternalReportService) getService(IInternalReportService.class);
	}

	@Override	
	public ReportDescriptorDTO[] getCognosReportDescriptors(ParamsGetCognosReportDescriptors params)
			throws TeamRepositoryException {

        // A missing owner UUID, or the literal string "null", falls back to the authenticated
        // contributor.
        IContributorHandle owner = null;
        if (params.ownerUUID != null && !params.ownerUUID.equals("null")) {
            owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.ownerUUID),null);
        } else {
            owner = getAuthenticatedContributor(); 
        }
        
        IProjectAreaHandle projectArea = null;
        // The literal string "null" is treated the same as an absent project area, leaving the
        // handle null.
        if (params.projectAreaUUID != null && !params.projectAreaUUID.equals("null")) {
        	projectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaUUID), null);
        }
		// The first fetch passes the owner with flag 4; the second passes no owner with flag 1.
		// The two results are concatenated, private first, with no removal of duplicates.
		IReportDescriptor[] privateDescriptors = getReportService().fetchReportDescriptors(owner, projectArea,null,null,null,4);
		IReportDescriptor[] sharedDescriptors = getReportService().fetchReportDescriptors(null, projectArea,null,null,null,1);
		// Capacity is the combined size of both arrays, the most the filters below can keep.
		List<ReportDescriptorDTO> dtos = new ArrayList<ReportDescriptorDTO>(privateDescriptors.length+sharedDescriptors.length);
		for (int i=0; i<privateDescriptors.length; ++i) {
			if (isCognosDescriptor(privateDescriptors[i])) {
				// DTOs are built without the engine descriptor, so no per-item engine lookup is
				// made.
				dtos.add(reportDescriptorToDTO(privateDescriptors[i],false));
			}
		}
		for (int i=0; i<sharedDescriptors.length; ++i) {
			if (isCognosDescriptor(sharedDescriptors[i])) {
				dtos.add(reportDescriptorToDTO(sharedDescriptors[i],false));
			}				
		}
		
        return dtos.toArray(new ReportDescriptorDTO[dtos.size()]);
	}
	
	
	/**
	 * Scans content keys for the design prefix followed by a dot; for example,
	 * "com.ibm.team.reports.design.cognos" leaves ".cognos", giving the extension "cognos" and a
	 * match.
	 */
	private boolean isCognosDescriptor(IReportDescriptor descriptor) {
		for(String key:descriptor.getContents().keySet()) {
			if (key.startsWith("com.ibm.team.reports.design")) {
				key = key.replaceFirst("com.ibm.team.reports.design", "").trim();
				String fileExtension = null;
				if ((key.length() != 0) && (key.startsWith(".")))   {
					fileExtension = key.substring(1);
				} else {
					// A key equal to the bare prefix, or one not continuing with a dot, is skipped
					// rather than failing the scan.
					continue;
				}
				if (fileExtension.equals("cognos")) {
					return true;
				}
			}
			
		}
		return false;
	}
	
	   /**
	    * Copies the identifying fields and sharing state; the engine descriptor is fetched only
	    * when includeEngine is true.
	    */
	   private ReportDescriptorDTO reportDescriptorToDTO(IReportDescriptor descriptor,boolean includeEngine) throws TeamRepositoryException {
	        ReportDescriptorDTO result = DtoFactory.eINSTANCE.createReportDescriptorDTO();
	        result.setReportUUID(descriptor.getItemId().getUuidValue());
	        result.setName(descriptor.getName());
	        result.setReportId(descriptor.getId());
	        result.setDescription(descriptor.getDescription());
	        result.setShared(descriptor.isShared());
	        // Assumes every descriptor has a project area; a null one would throw here.
	        result.setProjectAreaUUID(descriptor.getProjectArea().getItemId().getUuidValue());
	        if (includeEngine)  {
	        	   result.setEngine(getReportService().getReportEngineDescriptor(descriptor));     	
	        }
	        return result;
	    }
    
	   /**
	    * Tries the UUID as a team area first; if no such item exists or the result is not a team
	    * area, it fetches the same UUID as a project area.
	    */
	   private IProcessArea getProcessArea(String processAreaUUID) throws TeamRepositoryException {
		   Object foundObject=null;
	        try {
	        	ITeamAreaHandle contextHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processAreaUUID), null);
	        	foundObject= (ITeamArea) getItemService().fetchItem(contextHandle, IRepositoryItemService.COMPLETE);
	        }
	        catch (ItemNotFoundException ie) {
	            IProjectAreaHandle contextHandle2 = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processAreaUUID), null);
	        	foundObject= (IProjectArea) getItemService().fetchItem(contextHandle2, IRepositoryItemService.COMPLETE);
	        }
	        catch (ClassCastException e) {
	            IProjectAreaHandle contextHandle3 = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(processAreaUUID), null);
	        	foundObject= (IProjectArea) getItemService().fetchItem(contextHandle3, IRepositoryItemService.COMPLETE);
	        }
	        
	        // Both branches yield an IProcessArea subtype; a project-area fetch failure in the
	        // catch blocks propagates to the caller.
	        return (IProcessArea) foundObject;
		   
		}

}
