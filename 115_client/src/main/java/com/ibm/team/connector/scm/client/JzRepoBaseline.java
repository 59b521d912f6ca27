/*
 * Represents one repository baseline or one snapshot as a WVCM baseline resource, chosen by the
 * kind of its location. getThisProperty dispatches each property request to the component, the
 * version list, the name or the sub-baselines, and passes every other property to the superclass.
 * Most reads open a baseline connection through the workspace manager and use that connection's
 * configuration to resolve versions, folder children and version histories. Static factories build
 * instances from handles or locations, look them up with NOT_FOUND turned into null, and search
 * snapshots by process area and exact name.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.BaselineImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Baseline;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.VersionSet;
import javax.wvcm.WvcmException;

public class JzRepoBaseline  extends JzRepoResource {

    public JzRepoBaseline(JzProvider provider, JzLocation loc) {
        super(provider, loc);
    }

    // instance
    
    public Class<?> get_proxyClass() {
        return BaselineImpl.class;
    }

    /**
     * For VERSION_NAME and DISPLAY_NAME, a snapshot location takes the name from the fetched
     * snapshot item, whose handle getSnapshot casts to IBaselineSetHandle. Any other kind takes it
     * from the baseline connection, whose handle getConnection casts to IBaselineHandle.
     */
    protected Object getThisProperty(PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback) throws WvcmException {
        if (propertyName.equals(Baseline.VERSION_HISTORY)) {
            return getComponent(feedback);
        } else if (propertyName.equals(Baseline.VERSION_LIST)) {
            return getVersionList(feedback);
        } else if (propertyName.equals(Version.VERSION_NAME) || propertyName.equals(Resource.DISPLAY_NAME)) {
            return JzLocation.Kind.Snapshot.equals(location().kind())
                ? (getSnapshot(feedback).getName())
                : (getConnection(feedback).getName())
            ;
        } else if (propertyName.equals(Baseline.SUB_BASELINE_LIST)) {
            return getSubBaselineList(feedback);
        } else {
            return super.getThisProperty(propertyName, configuration, feedback);
        }
    }

    /**
     * Each baseline in the snapshot yields one JzRepoBaseline, in the snapshot's order and placed
     * under the location of its own component.
     */
    public List<JzRepoBaseline> getSubBaselineList(SrvcFeedback feedback) throws WvcmException {
    	// only snapshots have sub-baselines; any other kind yields null
    	if (JzLocation.Kind.Snapshot.equals(location().kind())) {
	        JzProvider p = provider();
	        IBaselineSet snapshot = getSnapshot(feedback);
	        List<IBaselineHandle> subs = snapshot.getBaselines();
	        IWorkspaceManager workspaceManager = getWorkspaceManager();
	        List<JzRepoBaseline> results = new ArrayList<JzRepoBaseline>(subs.size());
	        try {
	            for (IBaselineHandle h : subs) {
	                // The connection is opened only to read the baseline's component, which
	                // decides the location the resulting baseline gets through create.
	                IBaselineConnection conn = workspaceManager.getBaselineConnection(h, JzProvider.getMonitor(feedback, 20));
	                JzRepoComponent jrComp = JzRepoComponent.create(conn.getComponent(), p);
	                results.add(create(jrComp, h));
	            }
	            return results;
	        } catch (TeamRepositoryException e) {
	            throw JzProvider.wrapException(e);
	        }
    	} else {
    		return null;
    	}
    }
    
    /**
     * The item handle is resolved under a nested feedback for the first 50 percent, and the
     * complete snapshot item is fetched with the rest up to 100.
     */
    public IBaselineSet getSnapshot(SrvcFeedback feedback) throws WvcmException {
        IBaselineSetHandle h = (IBaselineSetHandle) getItemHandle(feedback.nest(50));
        IBaselineSet snapshot = (IBaselineSet)JzProvider.fetchCompleteItem(h, provider().getRepo(), JzProvider.getMonitor(feedback, 100));
        return snapshot;
    }
    
    public IConfiguration getConfiguration(SrvcFeedback feedback) throws WvcmException {
        return getConnection(feedback).configuration();
    }
    
    /**
     * Fills the list through the static getVersionList overload, passing this baseline's component
     * and the configuration of its baseline connection.
     */
    private List<JzRepoVersion> getVersionList(SrvcFeedback feedback) throws WvcmException {
        JzRepoComponent comp = getComponent(feedback);
        List<JzRepoVersion> result = new ArrayList<JzRepoVersion>();
        getVersionList(provider(), comp, getConfiguration(feedback), result, feedback);
        return result;
    }


    /**
     * Return a list of compare report(s) between this version set (the "target"),
     * and another ("source") version set as compared with respect to each of the
     * specified CompareFlag(s). 
     * @param otherVersionSet
     * @param flags array of CompareFlag ending methods indicating the compares to be done
     */
    public List<SrvcResource.SrvcCompareReport> doCompareReport(
        SrvcResource otherVersionSet, VersionSet.CompareFlag[] flags, SrvcFeedback feedback)
        throws WvcmException 
    {
        IBaselineConnection thisConn = getConnection(feedback);
        IConnection otherConnection;
        // A baseline argument supplies its baseline connection; any other argument is handled as a
        // stream and supplies its refreshed connection.
        if (otherVersionSet instanceof JzRepoBaseline) {
        	otherConnection = ((JzRepoBaseline)otherVersionSet).getConnection(feedback);
        } else {
        	otherConnection = ((JzRepoStream)otherVersionSet).getRefreshedConnection(feedback);
        }
        logDebug(String.format("comparing this BL: %s with other VersionSet: %s", location().string(), otherVersionSet.location().string()));
        
        // The first component list holds only this baseline's component and the second is empty,
        // so the report covers that single component.
        List<IComponentHandle> nullCHL = Collections.emptyList();
        
        return computeWvcmCompareReport(thisConn, otherConnection, 
        		Collections.singletonList(thisConn.getComponent()), nullCHL, flags, feedback);
    }
    
    /**
     * Asks the workspace manager for a baseline connection on each call, and maps repository
     * failures to WvcmException through wrapException.
     */
    public IBaselineConnection getConnection(SrvcFeedback feedback) throws WvcmException {
        IBaselineHandle blH = (IBaselineHandle) getItemHandle(feedback);
        IWorkspaceManager workspaceManager = getWorkspaceManager();
        try {
            IBaselineConnection result = workspaceManager.getBaselineConnection(blH,
                JzProvider.getMonitor(feedback, 100));
            return result;
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    /**
     * A snapshot location is confirmed by fetching the complete item, storing its handle on
     * success and returning null when the fetch yields null. Any other kind is confirmed by
     * opening a baseline connection. A WvcmException with reason NOT_FOUND is logged and gives
     * null; every other reason propagates to the caller.
     */
    public static JzRepoBaseline lookup(JzProvider provider, JzLocation location, SrvcFeedback feedback) throws WvcmException {
        JzRepoBaseline result = new JzRepoBaseline(provider, location);
        try {
        	JzLocation.Kind k = location.kind();
        	if (JzLocation.Kind.Snapshot.equals(k)) {
	        	IItemHandle h = getItemHandle(provider, location);
	            IItem snapshot = JzProvider.fetchCompleteItem(h, provider.getRepo(), JzProvider.getMonitor(feedback, 100));
	            if (snapshot == null) {
	                result = null;
	            } else {
	                result.setItemHandle(h);
	            }
        	} else {
        		// this will load the baseline connection.
        		result.getConnection(feedback);
        	}
        } catch (WvcmException e) {
            if (!WvcmException.ReasonCode.NOT_FOUND.equals(e.getReasonCode())) {
                throw e;
            }
            provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoBaseline.lookup", e);
            result = null;
        }
        return result;
    }
    
    protected SrvcResource locateByHistory(SrvcResource genericVersionHistory, SrvcFeedback feedback) throws WvcmException {
        // Version histories are expected to come from this
        // Resource.. by asking it to find the Version of the
        // given history it contains
        return ((JzRepoVersionHistory)genericVersionHistory).lookupVersion(getConnection(feedback).configuration(), feedback);
    }
    
    /**
     * The child map is copied into a new HashMap so its values can be typed as SrvcResource; the
     * caller gets its own map holding the same entries.
     */
    public Map<String,SrvcResource> getFolderVersionChildMap(SrvcResource folderVersion, SrvcFeedback feedback) throws WvcmException {
        Map<String, JzRepoResource> childMap = ((JzRepoFolderItem)folderVersion).childMap(true, getConnection(feedback).configuration(), feedback);
        Map<String, SrvcResource> results = new HashMap<String, SrvcResource>(childMap);
        return results;
    }

    public List<SrvcResource> getFolderVersionChildList(SrvcResource folderVersion, SrvcFeedback feedback) throws WvcmException {
        return ((JzRepoFolderItem)folderVersion).childList(getConnection(feedback).configuration(), feedback);
    }
    
    // static 
    
    public static JzRepoBaseline create(JzProvider provider, JzLocation loc, IBaselineHandle myItemHandle) {
        JzRepoBaseline result = new JzRepoBaseline(provider, loc);
        result.setItemHandle(myItemHandle);
        return result;
    }

    /**
     * The location comes from the component's location plus the handle's current display name, and
     * the provider is taken from the component.
     */
    public static JzRepoBaseline create(JzRepoComponent comp, IBaselineHandle myItemHandle) 
    throws WvcmException 
    {
    	JzLocation resultLoc = createBaselineLocation(comp, myItemHandle);
        return create(comp.provider(), resultLoc, myItemHandle);
    }
    
    /**
     * Create the self location for a Baseline under the given component with the given item handle
     * @param comp the owning component. 
     * 
     * @param myItemHandle the handle to the (possibly new) RTC baseline to be created
     */
    public static JzLocation createBaselineLocation(JzRepoComponent comp, IBaselineHandle myItemHandle) 
    throws WvcmException 
    {
    	String displayName = JzRepoResource.getCurrentStateDisplayName(myItemHandle);
    	JzLocation resultLoc = comp.location().createBaselineLoc(displayName); // -> comp/<baseline-name> 
    	return resultLoc;
    }    

    /**
     * Only a snapshot location built from the handle's current display name is set here; the
     * handle itself is not stored on the result.
     */
    public static JzRepoBaseline createSnapshot(JzProvider p, IBaselineSetHandle h) 
    throws WvcmException 
    {
        JzLocation myLoc = JzLocation.createSnapshotLocation(getCurrentStateDisplayName(h));
        return new JzRepoBaseline(p, myLoc);
    }
    
    /**
     * Searches snapshots in the provider's process area. When the query's DISPLAY_NAME is a String
     * it becomes an exact-name filter; otherwise every snapshot of the area matches. The result
     * count is capped at Integer.MAX_VALUE, and each handle becomes a snapshot resource in the
     * order returned.
     */
    public static List<SrvcResource> doFindSnapshots(JzProvider p, Baseline query, boolean all, SrvcFeedback feedback) throws WvcmException {
        IProcessArea area = p.getProcessArea(feedback.nest(10));
        IBaselineSetSearchCriteria crit = IBaselineSetSearchCriteria.FACTORY.newInstance()
            .setProcessArea(area)
            ;
        Object value = query.lookupProperty(Resource.DISPLAY_NAME);
        if (value instanceof String) {
            crit.setExactName(((String)value));
        }
        try {
            List<IBaselineSetHandle> sets = SCMPlatform.getWorkspaceManager(p.getRepo()).findBaselineSets(
                crit, 
                Integer.MAX_VALUE, 
                JzProvider.getMonitor(feedback, 100)
            );
            List<SrvcResource> results = new ArrayList<SrvcResource>(sets.size());
            for (IBaselineSetHandle handle : sets) {
                results.add(createSnapshot(p, handle));
            }
            return results;
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
	}
	
	/**
	 * The component is resolved through the provider from the component part of this baseline's
	 * location, not from the repository baseline item.
	 */
	public JzRepoComponent getComponent(SrvcFeedback feedback) throws WvcmException {
		return (JzRepoComponent)provider().get(location().getComponentLocation(), feedback);
	}
	
}
