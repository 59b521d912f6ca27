package com.ibm.rdm.fronting.server.services.trs.internal.v10;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.jena.core.TRS;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.trs.ITrsChangeLogService;
import com.ibm.rdm.fronting.server.services.trs.ITrsLegacyBaseService;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsHelper;
import com.ibm.rdm.fronting.server.services.trs.internal.TrsLegacyController;
import com.ibm.rdm.fronting.server.services.trs.internal.model.ITrsStoredBaseModel;
import com.ibm.rdm.fronting.server.services.trs.internal.model.TrsChangeLogModel;

import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Legacy controller that follows the TRS 1.0 specification
 *
 */
public class TrsLegacy10Controller extends TrsLegacyController
{

	/**
	 * Single shared instance; the constructor is private.
	 */
	public static final TrsLegacyController INSTANCE = new TrsLegacy10Controller();
	
	protected static Log logger = LogFactory.getLog(TrsLegacy10Controller.class);
	
	private static final String TRS_VERSION_10 = "TRS 1.0";
    
	private TrsLegacy10Controller()
	{
	}

    public ITrsLegacyBaseService trsLegacyBaseService()
    {
        return TrsHelper.env().SERVICE_TrsServicesManager.trsLegacy10BaseService();
    }
    
    public ITrsChangeLogService trsChangeLogService()
    {
        return TrsHelper.env().SERVICE_TrsServicesManager.trs10ChangeLogService();
    }

    public RRCConstants.Service rmTrsService()
    {
        return RRCConstants.Service.TRS;
    }
    
    public RRCConstants.Service rmTrsBaseService()
    {
        return RRCConstants.Service.TRSBase;
    }
    
    public RRCConstants.Service rmTrsRebaseService()
    {
        return RRCConstants.Service.TRSRebase;
    }

    public RRCConstants.Service rmTrsChangeLogService()
    {
        return RRCConstants.Service.TRSChangeLogs;
    }

    public ITrsStoredBaseModel retrieveTrsBaseModel(String url)
    {
        IServiceResponse response = TrsHelper.retrieveModel(url);
        return new TrsLegacy10BaseModel(this, (Model)response.getAdapter(Model.class), response.getEtag(), url);
    }
    
    public ITrsStoredBaseModel createNewTrsBaseModel()
    {
        return new TrsLegacy10BaseModel(this);
    }

    public TrsChangeLogModel retrieveChangeLogModel(String url)
    {
        IServiceResponse response = TrsHelper.retrieveModel(url);
        return new TrsLegacy10ChangeLogModel(this, (Model) response.getAdapter(Model.class), response.getEtag(), url);
    }
    
    public TrsChangeLogModel createNewChangeLogModel()
    {
        return new TrsLegacy10ChangeLogModel(this);
    }
    
    /**
     * Builds the model representing an entire trackedResourceSet 1.0 resource, which includes the base and changeLog if
     * either exists.
     * 
     * @return a <code>Model</code> representing the entire trs 1.0 resource
     */
    public Model buildTrsModel()
    {
        // start with the basic container
        Model modelTrs = TRS.initializeTrackedResourceSetModel();
        
        // create TRS resource and a reference to the trs base (because there may not always be an actual base)
        Resource resourceTRS = modelTrs.createResource(rmTrsFrontingUrl(), TRS.trackedResourceSetType);
        // The base reference is always added, even when no base has been stored yet.
        Resource resourceBase = modelTrs.createResource(rmTrsFrontingBaseUrl());
        resourceTRS.addProperty(TRS.base, resourceBase);
        
        // retrieve change log model if there is one
        Model modelChangeLog = null;
        // Only the first change log page is read. Further pages are not merged into this model.
        String firstPageUrl = storageTrsChangeLog().getFirstPage();
        if (firstPageUrl != null)
        {
            modelChangeLog = retrieveChangeLogModel(firstPageUrl).getModel();
        }
        
        // use the stored change log if there is one, otherwise create an empty one with just RDF:nil
        Resource resourceChangeLog = null;
        if (modelChangeLog != null)
        {
            // Adding copies all change log statements into modelTrs, so the change log resource is
            // searched for there.
            modelTrs.add(modelChangeLog);
            // Only the first resource typed as a change log is used. A page without one falls back
            // to the empty change log below.
            ResIterator iteratorChangeLog = modelTrs.listResourcesWithProperty(RDF.type, TRS.changeLogType);
            if (iteratorChangeLog.hasNext())
            {
                resourceChangeLog = iteratorChangeLog.next();
            }
        }
        
        if (resourceChangeLog == null)
        {
            // An empty change log is a new blank node whose changes list is RDF nil, the empty RDF
            // list.
            resourceChangeLog = modelTrs.createResource(TRS.changeLogType);
            resourceChangeLog.addProperty(TRS.changes, RDF.nil);
        }
        resourceTRS.addProperty(TRS.changeLog, resourceChangeLog);
        
        return modelTrs;
    }
    
    /**
     * Retrieves a TRS Base Page model
     */
    public IServiceResponse retrieveTrsBasePage(RestParams params)
    {
    	return TrsHelper.retrieveModel(params);
    }
    
    /**
     * Applies the supplied change log entries, in reverse list order, to the supplied set of members and returns the
     * last cutoff event processed. This method modifies the supplied members set to ensure it is up to date after the
     * changes are applied.
     * 
     * @param changeLogEntries the change log entry <code>Resource</code>s to be applied.
     * @param members a <code>Set</code> of member URLs representing the current or baseline set
     * @return the last cutoff event processed, or null if there were no entries.
     */
    protected String applyChangesToBaseMembers(List<Resource> changeLogEntries, Set<String> members)
    {
    	String cutoffEvent = null;
    	// Walks from the end of the list to the start. For entries [e3, e2, e1] it applies e1, e2,
    	// e3 and returns e3, the event of the first element. An entry applied later for the same
    	// URL overrides an earlier one.
    	for (ListIterator<Resource> i = changeLogEntries.listIterator(changeLogEntries.size()); i.hasPrevious();)
    	{
    		Resource resourceEntry = i.previous();
		    Trs10ChangeLogEntry entry = Trs10ChangeLogEntry.unpack(resourceEntry);
		    // Capture the most recent cutoffEvent
		    cutoffEvent = entry.getCutoffEvent();
	    	if (entry.isCreation())
	    	{
	    		members.add(entry.getResourceUrl());
	    	}
	    	else if (entry.isDeletion())
	    	{
	    		members.remove(entry.getResourceUrl());
	    	}
    	}
    	return cutoffEvent;
    }
    
    
	/**
	 * Collects new list of base members.
	 */
	protected void collectBaseMembers(List<String> members)
	{
		// A null project area list leaves members unchanged.
		TrsHelper.Environment trsEnv = TrsHelper.env();
		List<IJAFProjectArea> listProjectAreas = trsEnv.SERVICE_ProjectAreaService.getProjectAreas();

		if (listProjectAreas != null)
		{
			// Query for all resource members in all project areas
			String sFieldName_Resource = "resource";
			QueryParams queryParams = new QueryParams();
			queryParams.setPreauthorizedUser();
			String sQuery = TrsHelper.buildAllResourcesQuery(sFieldName_Resource, null, null, true, false, true, null);
			queryParams.setQuery(sQuery);
			// Timeouts are switched off for these queries, so a large project area is not cut
			// short.
			queryParams.setEnableQueryTimeout("false");
			queryParams.setQueryTimeout(-1L);

			// The same QueryParams is reused, with project context and configuration overwritten
			// for every area.
			for (IJAFProjectArea projectArea : listProjectAreas)
			{
				if (!projectArea.isArchived())
				{
					queryParams.setProjectContext(projectArea.getUrl());
					queryParams.setConfigurationUri(trsEnv.getDefaultProjectConfiguration(projectArea.getUrl()));
					IServiceResponse response = IQueryService.QUERY.execute(queryParams);
					QueryResults results = (QueryResults) response.getAdapter(QueryResults.class);
					for (Result result : results.getResults())
					{
						members.add(result.getBindingByName(sFieldName_Resource).getUri());
					}
				}
			}
		}
	}
	
	protected String getTrsVersion()
	{
		return TRS_VERSION_10;
	}

	
	/**
	 * Reads only the type and the changed resource, so entries need no TRS.order property here.
	 */
	private static final class Trs10ChangeLogEntry
	{
	    private final String sCutoffEvent, sTrsType, sResourceUrl;

	    /**
	     * Unpacks a change log entry from the supplied resource. The supplied resource must have the following
	     * properties:
	     * <ul>
	     * <li><code>RDF.type</code>
	     * <li><code>TRS.changed</code>
	     * </ul>
	     * 
	     * @param resourceEntry a <code>Resource</code> containing the details of a change log entry, which are not null
	     * @return a new <code>Trs10ChangeLogEntry</code> with all details filled out, never <code>null</code>
	     */
	    protected static Trs10ChangeLogEntry unpack(Resource resourceEntry)
	    {
	        // The entry's own URI is its cutoff event. A blank-node entry would yield null.
	        String cutoffEvent = resourceEntry.getURI();
	        // getRequiredProperty throws when the property is missing, which ends the caller's
	        // loop.
	        String type = resourceEntry.getRequiredProperty(RDF.type).getResource().getURI();
	        String resourceUrl = resourceEntry.getRequiredProperty(TRS.changed).getResource().getURI();

	        return new Trs10ChangeLogEntry(cutoffEvent, type, resourceUrl);
	    }

	    /**
	     * Constructs a new <code>Trs10ChangeLogEntry</code> with the supplied details.
	     * 
	     * @param sCutoffEvent
	     * @param sTrsType
	     * @param sResourceUrl
	     */
	    private Trs10ChangeLogEntry(String sCutoffEvent, String sTrsType, String sResourceUrl)
	    {
	        this.sCutoffEvent = sCutoffEvent;
	        this.sTrsType = sTrsType;
	        this.sResourceUrl = sResourceUrl;
	    }

	    protected String getCutoffEvent()
	    {
	        return sCutoffEvent;
	    }

	    protected String getResourceUrl()
	    {
	        return sResourceUrl;
	    }

	    protected boolean isCreation()
	    {
	        // Types other than creation and deletion match neither check and leave the member set
	        // unchanged.
	        return TRS.EventType.CREATION.getURI().equals(sTrsType);
	    }

	    public boolean isDeletion()
	    {
	        return TRS.EventType.DELETION.getURI().equals(sTrsType);
	    }
	}
}
