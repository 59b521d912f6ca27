package com.ibm.team.repository.service.compatibility.resolution;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This service is used to store and retrieve the items associated with specific URIs
 * as well as the etag values of those URIs.
 * 
 * It may not be used at the JTS.
 */
public interface IURIMappingService {

  /**
   * Gets the etag that was registered for this uri.
   * 
   * It may not be used at the JTS.   
   * 
   * @param uri
   * @return The etag value or {@code null} if there is no etag mapped for the given uri
   * @throws TeamRepositoryException
   */
  public String getETagForURI(String uri) throws TeamRepositoryException;

  /**
   * Get the item handle that was registered for this uri.
   * 
   * It may not be used at the JTS.  
   * 
   * @param uri
   *      The uri to look up
   * @return
   * 		The item handle mapped to the uri, or {@code null} if no item handle is mapped to the uri.
   * @throws TeamRepositoryException
   */
  public IItemHandle getItemHandleForURI(String uri) throws TeamRepositoryException;

  /**
   * Register a mapping between the given uri, item handle and etag.
   * If a mapping for the uri already exists, the registration of the new mapping will overwrite the existing one.
   * 
   * It may not be used at the JTS.   
   * 
   * @param uri
   *          the uri to map to the item handle. It must not be {@code null}
   * @param itemHandle
   *          the handle for the item to be mapped to the {@code uri}. It must not be {@code null}
   * @param etag
   *          the etag to be mapped to the {@code uri}.
   * @throws TeamRepositoryException
   */
  public void registerOrUpdateMapping(String uri, IItemHandle itemHandle, String etag) throws TeamRepositoryException;

  /**
   * Remove the uri mapping stored for this item handle
   * 
   * It may not be used at the JTS.   
   * 
   * @param itemHandle
   *          The item handle whose mapping will be removed.
   * @throws TeamRepositoryException
   *          <ul>
   *            <li>if no mapping has been stored for the {@code itemHandle}</li>
   *            <li>if there are several mappings registered for the same {@code itemHandle}</li>
   *            <li>if an error occurred while executing the query for the item handle</li>
   *          </ul>
   */
  public void unregisterMappingForItemHandle(IItemHandle itemHandle) throws TeamRepositoryException;

  /**
   * Updates the etag value stored for the given uri. 
   *  
   * It may not be used at the JTS.   
   *  
   * @param uri
   * 			Must not be {@code null}
   * @param etag
   * 
   * @throws TeamRepositoryException
   */
  public void updateETag(String uri, String etag) throws TeamRepositoryException;

  /**
   * Get the uri that was registered for this item handle
   * 
   * It may not be used at the JTS.
   *   
   * @param itemHandle
   *      The item handle to look up.
   * @return
   * 		The uri mapped to the item handle, or {@code null} if there is no uri mapped to the item handle
   * @throws TeamRepositoryException
   */
  public String getURIForItemHandle(IItemHandle itemHandle) throws TeamRepositoryException;
  
  /**
   * Delete all the mappings stored.
   * 
   * @throws TeamRepositoryException
   */
  public void deleteAllMappings() throws TeamRepositoryException;
}
