/*
 * Represents one repository component, addressed by a JzLocation, as a WVCM resource. It resolves
 * the location to an IComponentHandle through the inherited item-handle lookup. It then fetches
 * the full or partial component item to read its name, root folder or initial baseline, and builds
 * JzRepoBaseline proxies for the initial, latest or exact-named baselines. Root folder handles go
 * into a static map keyed by location and shared by every instance until clearCache replaces it.
 * WVCM property reads and writes for root version, display name and the interop clone value are
 * handled here, and all other properties go to the superclass.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.rational.wvcm.ri.impl.ComponentImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.VersionHistory;
import javax.wvcm.WvcmException;

public class JzRepoComponent extends JzRepoResource {


    /**
     * map of component loc to root folder handle
     */
    private static Map<JzLocation, IFolderHandle> rootFoldersMap;
        
    static {
        // Runs when the class is initialized so that the static map exists before any
        // getRootFolderHandle call; otherwise its containsKey would hit a null map.
        clearCache();
    }

    /**
     * Resource Factory
     * 
     * @param provider
     * @param childLoc a location for a component
     */
    public JzRepoComponent(JzProvider provider, Location childLoc) {
        super(provider, childLoc);
    }
    
    
    /**
     * Returns null instead of throwing when the location is not a URI location or cannot be
     * resolved to a handle. getComponentItemHandle reports the same case as NOT_FOUND.
     */
    public static JzRepoComponent lookup(JzProvider provider, JzLocation compLoc, SrvcFeedback feedback) throws WvcmException {
        JzRepoComponent result = null;
        if( compLoc.isUriLocation()) {            
            IComponentHandle cH = lookupComponentItemHandle(provider, compLoc, feedback);        
            if( cH != null) {
                // create also records cH on the new resource, so the proxy carries the handle it
                // was resolved from.
                result = create(cH, provider);
            }
        }
        return result;
    }
    
    /**
     * @param feedback 
     * @return the component item, or null if it cannot be found
     * @throws WvcmException
     */
    public IComponent lookupComponentItem(SrvcFeedback feedback) throws WvcmException {
        IComponent result = null;
        JzProvider provider = provider();
        IItemHandle compH = lookupItemHandle();
        if( compH != null) {
            // A missing item is logged and yields null. Any other repository failure is wrapped as
            // a WvcmException and thrown.
            try {
                result = (IComponent) provider.getRepo().itemManager().fetchCompleteItem(compH, 0, JzProvider.getMonitor(feedback, 100));
            } catch (ItemNotFoundException e) {
                logIgnoredExceptionAsNotAlwaysVisible("JzRepoComponent.lookupComponentItem", e, null);
            } catch (TeamRepositoryException e) {
                throw JzProvider.wrapException(e);
            }
        }
        return result;
    }
    
    /**
     * Unlike lookupComponentItem, a missing component is not turned into null here. It surfaces as
     * a wrapped WvcmException.
     */
    public IComponent getComponentItem(SrvcFeedback feedback) throws WvcmException {
        IComponent result = null;
        JzProvider provider = provider();
        try {
            result = (IComponent) provider.getRepo().itemManager().fetchCompleteItem(
                    getItemHandle(feedback),
                    0, JzProvider.getMonitor(feedback, 100));
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        } 
        return result;      
    }
    
    public static IComponentHandle lookupComponentItemHandle(JzProvider provider, JzLocation compLoc, SrvcFeedback feedback) throws WvcmException {        
        // Relies on the inherited location-to-handle lookup and only narrows its result. The
        // result is null when the location does not resolve.
        IComponentHandle result = (IComponentHandle)lookupItemHandle(provider, compLoc);        
        return result;
    }
    
    /**
     * Resolves this resource's own location and throws NOT_FOUND rather than returning null.
     */
    protected IComponentHandle getItemHandleByURI(SrvcFeedback feedback) throws WvcmException {
        return getComponentItemHandle(provider(), location(), feedback);
    }
    
    public static IComponentHandle getComponentItemHandle(JzProvider provider, JzLocation compLoc, SrvcFeedback feedback) throws WvcmException {
        IComponentHandle result = lookupComponentItemHandle(provider, compLoc, feedback);
        if(result == null) {
            // The message embeds compLoc.toString(), so the failing location appears in the error.
            throw new WvcmException(NLS.bind(Messages.JzRepoComponent_ERROR_COULD_NOT_GET_COMPONENT_GIVEN_LOC, compLoc.toString()),
                    WvcmException.ReasonCode.NOT_FOUND);
        }
        return result;
    }
    
    // #############################################  Caching ############################################
    
    /**
     * clear the cache
     */
    public static void  clearCache() {
        // Replaces the map instead of clearing it. Every component loses its cached root folder,
        // because the map is static and keyed only by location.
        rootFoldersMap = new HashMap<JzLocation, IFolderHandle>();        
    }

    
    public IFolderHandle getRootFolderHandle(SrvcFeedback feedback) throws WvcmException {        
        JzLocation myLoc = location();
        // A cache hit returns with no repository call.
        if (rootFoldersMap.containsKey(myLoc))
            return rootFoldersMap.get(myLoc);
        
        JzProvider provider = provider();
        try {
            // Fetches only ROOT_FOLDER_PROPERTY, which is the one property read from the partial
            // item below.
            IComponent comp = (IComponent) provider.getRepo().itemManager().fetchPartialItem(getComponentItemHandle(feedback), 
                    0, Collections.singletonList(IComponent.ROOT_FOLDER_PROPERTY), JzProvider.getMonitor(feedback, 100));
            IFolderHandle rootFolder = comp.getRootFolder();
            // Stored only after a successful fetch, so a failed fetch is not cached and the next
            // call tries again.
            rootFoldersMap.put(myLoc, rootFolder);
            return rootFolder;
        } catch (TeamRepositoryException e) {
           throw JzProvider.wrapException(e);
        }
    }

    
    /** Gets the value of the given property for this component.
     */
    @Override
    public Object getThisProperty(final PropertyNameList.PropertyName<?> propertyName, final SrvcResource configuration, final SrvcFeedback feedback) throws WvcmException {
        // ROOT_VERSION maps to the initial baseline and DISPLAY_NAME to the component name, which
        // is fetched from the repository on each read.
        if (propertyName.equals(VersionHistory.ROOT_VERSION)) {
            return getRootVersion(feedback);
        } else if (propertyName.equals(Resource.DISPLAY_NAME)) {
            return getName(feedback);
        }
        return super.getThisProperty(propertyName, configuration, feedback);
    }

    @Override
    public void setPropertyFromClient(PropertyNameList.PropertyName<?> propertyName, Object value, final boolean initialize, SrvcFeedback feedback) throws WvcmException {
        if (propertyName.equals(InteropCore.PN_CLONE)) {
            // The value is cast to String, so a value of any other type fails with
            // ClassCastException before anything is stored.
            storeInteropCloneValue((String) value, feedback);
        } else {
            super.setPropertyFromClient(propertyName, value, initialize, feedback);
        }
    }


    @Override
    public void removePropertyFromClient(PropertyNameList.PropertyName<?> propertyName, SrvcFeedback feedback) throws WvcmException {
        if (propertyName.equals(InteropCore.PN_CLONE)) {
            // Mirrors setPropertyFromClient: only the interop clone property is removed here.
            removeInteropCloneValue(feedback);
        } else {
            super.removePropertyFromClient(propertyName, feedback);
        }
    }


    public JzRepoBaseline getRootVersion(SrvcFeedback f) throws WvcmException {
        // The root version is the component's initial baseline, not its latest one.
        return JzRepoBaseline.create(this, getInitialBaselineHandle(f));    
    }

    // ###################################################  creating childs
     /**
     * create a baseline if needed 
     * @param ws
     * @param identOK 
     * @param optionalName 
     * @param feedback
     * @throws WvcmException
     */
    public void createBaselineIfNeeded(JzRepoWorkspace ws, boolean identOK, String optionalName, SrvcFeedback feedback) throws WvcmException {
        // Works from the component-level location, and the new baseline's location is built under
        // it.
        JzLocation myLoc = location().getComponentLocation();
        IBaselineHandle oldBLH = null;
        // When identOK is false, the workspace's current basis baseline for this component is
        // passed on as oldBLH. When it is true, null is passed.
        if( !identOK) {
            oldBLH = lookupLatestBaselineHandle(ws.getConnection(feedback), feedback);
        }
        IBaselineHandle blH = ws.createBaselineIfNeeded(ws.getComponent(myLoc, null), optionalName, oldBLH,feedback);
        // Only a non-null handle returned by the workspace leads to a creation log entry.
        if (blH != null) {
            JzLocation blLoc = myLoc.createBaselineLoc(getCurrentStateDisplayName(blH));
            logCreation("Baseline", blLoc);        //$NON-NLS-1$
        }
    }
    
    
    
    /**
     * @param connection
     * @param feedback
     * @return the latest baseline of this component in the connection
     * @throws WvcmException if there is no baseline
     */
    public JzRepoBaseline getLatestBaseline(IWorkspaceConnection connection, SrvcFeedback feedback) throws WvcmException {
        JzRepoBaseline result = lookupLatestBaseline(connection, feedback);
        if( result == null) {
            // A component with no basis baseline is reported as FORBIDDEN, not NOT_FOUND.
            throw new WvcmException(NLS.bind(Messages.JzRepoComponent_ERROR_NO_BL_FOR_COMP, location().toString()),
                    WvcmException.ReasonCode.FORBIDDEN);
        }
        return result;
    }
    
    
    /**
     * Accepts any flow node connection. "Latest" here means the component's basis in that
     * connection, and null is returned when there is none.
     */
    public JzRepoBaseline lookupLatestBaseline(IFlowNodeConnection wsConn, SrvcFeedback feedback) throws WvcmException {
        IBaselineHandle latestBaselineHandle = lookupLatestBaselineHandle(wsConn, feedback);
        JzRepoBaseline result = null;
        if(latestBaselineHandle != null) {
            result = createBaselineProxy(latestBaselineHandle);        
        }
        return result;

    }

    
    public JzRepoBaseline createBaselineProxy(IBaselineHandle latestBaselineHandle) throws WvcmException {
        JzLocation compLoc = location().getComponentLocation();
        String blPath = getCurrentStateDisplayName(latestBaselineHandle);
        // The baseline location is the component location extended by the baseline's current
        // display name.
        JzLocation blLoc = compLoc.createBaselineLoc(blPath);
        logDebug("latest baseline: " + blPath); //$NON-NLS-1$
        
        // The proxy is built from the location alone, and no baseline handle is attached to it
        // here.
        JzRepoBaseline result = new JzRepoBaseline(provider(), blLoc);
        return result;

    }
    
    private IBaselineHandle lookupLatestBaselineHandle(IFlowNodeConnection conn, SrvcFeedback feedback) throws WvcmException {
        try {
            // Resolving the component handle can throw NOT_FOUND before the connection is queried.
            return conn.getComponentInfo(getComponentItemHandle(feedback)).basis();
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Instance form of the static resolver, applied to this resource's own location.
     */
    public IComponentHandle getComponentItemHandle(SrvcFeedback feedback) throws WvcmException {
        return getComponentItemHandle(provider(), location(), feedback);
    }

    
    /**
     * @return the name display property 
     * @throws WvcmException
     */
    public String getName(SrvcFeedback feedback) throws WvcmException {
        // The complete item is fetched on every call, because the name is not cached.
        IComponent myItem = getComponentItem(feedback);
        String result = myItem.getName();
        return result;
    }
    
    public static JzRepoComponent create(IComponentHandle myHandle, JzProvider provider) {
        // The location comes from the handle's current-state display name, so the handle alone is
        // enough to address the component.
        JzLocation myLoc = createComponentLocation(myHandle);
        JzRepoComponent result = new JzRepoComponent(provider, myLoc);
        result.setItemHandle(myHandle);
        return result;
    }
    
    public String getResourceIdentifier(SrvcFeedback feedback) throws WvcmException {
        // The identifier is rebuilt from the resolved handle. Two resources addressed differently
        // therefore compare equal when they resolve to the same component location.
        String result = createComponentLocation(getComponentItemHandle(feedback)).string();
        return result;
    }
    
    
    // ###################################################  utilities
    /**
     * @param myHandle
     * @return the component location for the handle
     */
    public static JzLocation createComponentLocation(IComponentHandle myHandle) {
        String displayName = getCurrentStateDisplayName(myHandle);
        JzLocation myLoc = JzLocation.createComponentUriLocation(displayName);
        return myLoc;
    }
    
    
    @Override
    public Class<?> get_proxyClass() {
        return ComponentImpl.class;
    }
    

    
    /**
     * lookup component name from a location
     * @param compLoc
     * @return the name, or null if the display name has no "name:" prefix
     */
    public static String lookupComponentNameStringLoc(JzLocation compLoc) {
        String result = null;
        String displayName = compLoc.getDisplayName();
        // For example, "name:Core" yields "Core", while "Core" without the prefix yields null.
        if( displayName.startsWith("name:")){
            result = displayName.substring("name:".length());
        }
        return result;         
    }    


    
    /** Determines whether both components have the same resource identifier.
     */
    public boolean isSameObject(JzRepoComponent rhs, SrvcFeedback feedback) throws WvcmException {
        // Resolves both components, so either side can throw NOT_FOUND instead of returning false.
        return getResourceIdentifier(feedback).equals(rhs.getResourceIdentifier(feedback));
    }

    
    /**
     * find the baselines of this component with the given exact name
     * @param displayName
     * @param all
     * @param feedback 
     * @return
     * @throws WvcmException
     */
    public List<SrvcResource> doFindNamedBaselines(String displayName, boolean all, SrvcFeedback feedback) throws WvcmException {
        JzProvider p = provider();
   
        // Handle resolution gets a nested share of 10 of the feedback, and the search is
        // restricted to this component's baselines.
        IBaselineSearchCriteria crit = IBaselineSearchCriteria.FACTORY.newInstance().setComponentRequired(getComponentItemHandle(feedback.nest(10)));
        // Exact-name matching, so a partial name finds nothing.
        crit.setExactName(displayName);
        try {
            // Integer.MAX_VALUE puts no practical limit on how many handles are returned.
            List<IBaselineHandle> baselines = SCMPlatform.getWorkspaceManager(p.getRepo()).findBaselines(crit, Integer.MAX_VALUE, JzProvider.getMonitor(feedback, 100));
            List<SrvcResource> results = new ArrayList<SrvcResource>(baselines.size());
            for (IBaselineHandle handle : baselines) {
                // Each handle becomes a baseline proxy, in the order the search returned them.
                results.add(JzRepoBaseline.create(this, handle));
            }
            return results;
        } catch (TeamRepositoryException e) {
            throw JzProvider.wrapException(e);
        }
        
    } 

    /**
     * @return the initial baseline of this component
     * @throws WvcmException
     */
    public IBaselineHandle getInitialBaselineHandle(SrvcFeedback f) throws WvcmException {
        // A nested share of 20 of the feedback is used for the full fetch, and any failure is
        // thrown as a wrapped exception.
        IComponent comp = getComponentItem(f.nest(20));
        return comp.getInitialBaseline();
    }
    
    

}
