/*
 * Static helpers that build REST URLs and change events for synchronizing process items between
 * servers. createSynchronizationChangeEvent fetches the complete item and asks createURL for its
 * address. createURL uses findTopLevelItem to resolve the item's top-level owner, recursing
 * through development lines and process containers and checking caller-supplied items via findItem
 * before fetching. It then joins base/process-synchronization/<top segment>/<top id>, plus /<item
 * segment>/<item id> for other items, with addSegments. Segment names come from index-matched
 * arrays in SynchronizationConstants, and the class keeps no state.
 */
package com.ibm.team.process.internal.service.synchronization.utils;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.internal.service.synchronization.SynchronizationConstants;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITimeService;

import java.sql.Timestamp;

import org.eclipse.osgi.util.NLS;

public class SynchronizationUtils {

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private SynchronizationUtils() {
    }

    /**
     * This server is the Jazz Team Server when no Jazz Team Server URL is configured.
     */
    public static boolean isThisJazzTeamServer(IServiceContext context)  {
        String  jtsURL = getConfiguredJazzTeamServerURL(context);
        
        // A null URL and an empty URL both count as unconfigured, and either one makes this server
        // the Jazz Team Server.
        if (jtsURL != null && jtsURL.length() != 0)
            return false;
        
        return true;
    }
    
    public static String getConfiguredJazzTeamServerURL(IServiceContext context) {
        String jtsURL = null;
        return jtsURL;
    }

    public static String createPostUrl(String baseServerURL, IProcessItem processItem)  {
        String URL = addSegment(baseServerURL, "process-synchronization"); //$NON-NLS-1$
            
        if (processItem.getItemType() == IProcessDefinition.ITEM_TYPE) {
            URL = addSegment(URL, "process-definition"); //$NON-NLS-1$
        } else if (processItem.getItemType() == IProjectArea.ITEM_TYPE) {
            URL = addSegment(URL, "project-area"); //$NON-NLS-1$
        } else {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("SynchronizationUtils.0"), processItem.getItemType().getName())); //$NON-NLS-1$
        }
        
        return URL;
    }
    
    public static String addSegments(String baseUrl, String[] segments) {
        String URL = baseUrl;
        
        for (String segment : segments) {
            if (URL.charAt(URL.length() -1) != "/".charAt(0)) //$NON-NLS-1$
                URL += "/"; //$NON-NLS-1$
            URL += segment;
        }
        return URL;
    }
    
    public static String addSegment(String baseUrl, String segment)  {
        return addSegments(baseUrl, new String[]{segment});
    }
    
    /**
     * Returns the media type of a content header, without any parameters.
     */
    public static String getMediaType(String contentHeader) {
        // Everything before the first semicolon is returned untrimmed. "text/json; charset=utf-8"
        // yields "text/json", but "text/json ;x" keeps the trailing space.
        if (contentHeader.contains(";")) { //$NON-NLS-1$
            return contentHeader.substring(0, contentHeader.indexOf(';'));
        } else {
            return contentHeader;
        }
    }
    
    /**
     * Creates a change event for the given item
     */
    public static IChangeEvent createSynchronizationChangeEvent(SynchronizationConstants.Method method, IServiceContext context, IProcessItemHandle processItemHandle, Boolean recursively) throws TeamRepositoryException 
    {
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        changeEvent.setCategory("com.ibm.team.process.internal.service.synchronization.ProcessSynchronizer"); //$NON-NLS-1$
        changeEvent.setContextId(IContext.PUBLIC);
        // The timestamp comes from the peer ITimeService rather than the local clock.
        changeEvent.setTime(new Timestamp(context.getPeerService(ITimeService.class).getCurrentTimeMillis()));
        // Delete events carry no etag; every other method records the handle's state id as the
        // etag.
        if (method != SynchronizationConstants.Method.DELETE) {
            changeEvent.setStringExtension("com.ibm.process.synchronization.process.item.etag", processItemHandle.getStateId().getUuidValue()); //$NON-NLS-1$
        }
        changeEvent.setStringExtension("com.ibm.process.synchronization.process.item.method", method.name()); //$NON-NLS-1$
        
        IRepositoryItemService itemService = context.getPeerService(IRepositoryItemService.class);
        // The complete item is fetched even for deletes, because createURL needs its type and
        // parent references to locate the top-level item.
        IProcessItem processItem = (IProcessItem) itemService.fetchItem(processItemHandle, IRepositoryItemService.COMPLETE);
        
        String  url = createURL(context.getTeamRepositoryURL(), processItem, itemService);
        
        changeEvent.setStringExtension("com.ibm.process.synchronization.process.item.url", url); //$NON-NLS-1$
        // The recursive flag is recorded only for deletes, and only when the caller passed a
        // non-null value.
        if (method == SynchronizationConstants.Method.DELETE && recursively != null) {
            changeEvent.setStringExtension("com.ibm.process.synchronization.process.item.recursively", recursively.toString()); //$NON-NLS-1$
        }
        return changeEvent;
    }
    
    /**
     * No preloaded items are supplied, so every parent lookup is fetched from the repository.
     */
    public static IProcessItemHandle findTopLevelItem(IProcessItem processItem, IRepositoryItemService itemService ) throws TeamRepositoryException {
        return findTopLevelItem(processItem, null, itemService);
    }

    /**
     * Project areas and process definitions are their own top level. A saved team area is its own
     * top level, while an unsaved one resolves to its project area. Development lines, iteration
     * types, read access lists and project links resolve to their project area. Iterations and
     * attachments recurse through their parent, so an iteration goes to its development line and
     * then to the project area. Unhandled types return null.
     */
    public static IProcessItemHandle findTopLevelItem(IProcessItem processItem, IProcessItem[] processItems, IRepositoryItemService itemService ) throws TeamRepositoryException {
        IProcessItemHandle topLevelItem = null;

        if (processItem.getItemType() == IProjectArea.ITEM_TYPE) 
        {
            topLevelItem = processItem;
        }
        else if (processItem.getItemType() == ITeamArea.ITEM_TYPE) 
        {
            ITeamArea teamArea = (ITeamArea)processItem;
            if (teamArea.isNewItem())
                topLevelItem = teamArea.getProjectArea();
            else
                topLevelItem = teamArea;
        }
        else if (processItem.getItemType() == IProcessDefinition.ITEM_TYPE) 
        {
            topLevelItem = processItem;
        }
        else if (processItem.getItemType() == IDevelopmentLine.ITEM_TYPE) {
            IDevelopmentLine developmentLine = (IDevelopmentLine)processItem;
            topLevelItem = developmentLine.getProjectArea();
        }
        else if (processItem.getItemType() == IIteration.ITEM_TYPE) {
            IIteration iteration = (IIteration)processItem;
            IDevelopmentLineHandle developmentLineHandle = iteration.getDevelopmentLine();
            // A development line already in the supplied array is used before fetching, which
            // skips a repository call and picks up the caller's in-memory copy.
            IDevelopmentLine developmentLine = (IDevelopmentLine) SynchronizationUtils.findItem(developmentLineHandle, processItems);
            if(null == developmentLine){
                developmentLine = (IDevelopmentLine)itemService.fetchItem(developmentLineHandle, IRepositoryItemService.COMPLETE);
            }
            topLevelItem = findTopLevelItem(developmentLine, processItems, itemService) ;
        }
        else if (processItem.getItemType() == IIterationType.ITEM_TYPE) {
            IIterationType iterationType = (IIterationType)processItem;
            topLevelItem = iterationType.getProjectArea();
        }
        else if (processItem.getItemType() == IProcessAttachment.ITEM_TYPE) {
            IProcessAttachment processAttachment = (IProcessAttachment)processItem;
            IProcessContainerHandle containerHandle = processAttachment.getProcessContainer();
            // The container may be a project or team area, and the recursive call resolves it by
            // the team-area and project-area rules above.
            IProcessContainer container = (IProcessContainer) SynchronizationUtils.findItem(containerHandle, processItems);
            if(null == container){
                container = (IProcessContainer)itemService.fetchItem(containerHandle, IRepositoryItemService.COMPLETE);
            }
            topLevelItem = findTopLevelItem(container, processItems, itemService);
        }
        else if (processItem instanceof IReadAccessList) {
            IReadAccessList readAccessList = (IReadAccessList)processItem;
            topLevelItem = readAccessList.getProjectArea();
        }
        else if (processItem instanceof IProjectLink) {
            IProjectLink readAccessList = (IProjectLink)processItem;
            topLevelItem = readAccessList.getProjectArea();
        }
        return topLevelItem;
    }
    
    /**
     * The search is linear by item id, and the first match wins when ids repeat. It returns null
     * when the array is null or holds no match.
     */
    public static IProcessItem findItem(IProcessItemHandle handle, IProcessItem[] fullItems) {
        if (fullItems != null) {
            for (int i = 0; i < fullItems.length; i++) {
                IProcessItem processItem = fullItems[i];
                if (handle.sameItemId(processItem)) {
                    return processItem;
                }
            }
            return null;
        }
        return null;
    }
    
    public static String createURL(String repoURL, IProcessItem processItem, IRepositoryItemService itemService) throws TeamRepositoryException {
        IProcessItemHandle topLevelItemHandle = findTopLevelItem(processItem, itemService);
        String topLevelSegmentName = getURLSegmentName(topLevelItemHandle);
        String url = addSegments(repoURL,  new String []{"process-synchronization", topLevelSegmentName, topLevelItemHandle.getItemId().getUuidValue()}); //$NON-NLS-1$
        // Being top level here is decided by TOP_LEVEL_ITEM_TYPES, independently of
        // findTopLevelItem's branches. Only items outside that list get their own segment and id
        // appended.
        if (! isTopLevelItem(processItem)) {
            String itemSegmentName = getURLSegmentName(processItem);
            url = addSegments(url, new String []{ itemSegmentName, processItem.getItemId().getUuidValue()});
        }
        return url;
    }

    /**
     * Types are compared by identity against each entry of TOP_LEVEL_ITEM_TYPES.
     */
    private static boolean isTopLevelItem(IProcessItemHandle processItemHandle) {  
        for (int i = 0; i < SynchronizationConstants.TOP_LEVEL_ITEM_TYPES.length; i++) {
            if (processItemHandle.getItemType() == SynchronizationConstants.TOP_LEVEL_ITEM_TYPES[i])
                return true;
        }
        return false;
    }
    
    /**
     * ITEM_TYPES and ITEM_SEGMENTS are read at the same index, so the two arrays must stay
     * aligned. The first matching type wins, and a type that is not listed yields null.
     */
    private static String getURLSegmentName(IItemHandle itemHandle) {
        for (int i = 0; i < SynchronizationConstants.ITEM_TYPES.length; i++) {
            if (itemHandle.getItemType() == SynchronizationConstants.ITEM_TYPES[i])
                return SynchronizationConstants.ITEM_SEGMENTS[i];
        }
        return null;
    }
}
