package com.ibm.team.serversplit.common.service;

import com.ibm.juno.core.annotation.Remoteable;
import com.ibm.team.repository.common.UUID;

@Remoteable
public interface IServerSplitRedirectionService {
	
	/**
     * Return a target URL for any given local URL that still exists in the old source server.
     * <p>
     * e.g. http://oldhost:9443/jazz/resource/itemOid/com.ibm.team.workitem.WorkItem/914 --> http://newhost:9443<br />
     * If no redirection necessary, get the path of the incoming local URL and return it.
     *
     * @param url the url to use for resolution
     * @return the resolved target URL.
     */
    String retrieveNewTargetURLByURL(String url); 
    
    /**
     * Return a target URL for any given project name that still exists in the old source server.
     * <p>
     * e.g. http://oldhost:9443/ccm/ --> http://internalhost:9080 <br/>
     * If no redirection necessary, return http://oldhost:9443/
     *  
     * @param projectName project name to use for resolution
     * @return the resolved target URL.
     */
    String retrieveNewTargetURLByProjectName(String projectName);
    
    /**
     * Return a target URL for any given project UUID that still exists in the old source server.
     * <p>
     * e.g. http://oldhost:9443/ccm/ --> http://internalhost:9080 <br/>
     * If no redirection necessary, return http://oldhost:9443/
     *  
     * @param projectUUID project UUID to use for resolution
     * @return the resolved target URL.
     */
    String retrieveNewTargetURLByProjectUUID(UUID projectUUID);
    
    /**
     * Return a target URL for any given item UUID that still exists in the old source server.
     * <p>
     * e.g. http://oldhost:9443/jazz/resource/itemOid/com.ibm.team.workitem.WorkItem/[item UUID] --> http://newhost:9443 <br/>
     * If no redirection necessary, return http://oldhost:9443/
     * 
     * @param itemUUID item UUID to use for resolution
     * @return the resolved target URL.
     */
    String retrieveNewTargetURLByItemUUID(UUID itemUUID);
    
    /**
     * Return a target URL for any given item namespace ID and item ID for the item that still exists in the old source server.
     * <p>
     * e.g. http://oldhost:9443/jazz/resource/itemOid/com.ibm.team.workitem.WorkItem/914 --> http://newhost:9443<br />
     * If no redirection necessary, return http://oldhost:9443/
     * 
     * @param namespace item namespace ID to use for resolution
     * @param itemId item ID to use for resolution
     * @return the resolved target URL.
     */
    String retrieveNewTargetURLByItemTypeAndId(String namespace, String itemId);

}
