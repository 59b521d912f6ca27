package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Interface providing access to InteropService
 */
public interface InteropGateway {
  /**
   * Returns type information as an untyped array; the element layout depends on the
   * implementation.
   */
  public Object[] getSupportedTypeInfo(String typeName) throws InteropException;
  
  /**
   * Connect to the repository
   * 
   * @param repositoryName
   *          The name of the ClearQuest repository
   * @param userID
   *          The repository userID
   * @param password
   *          The repository password
   * @throws InteropException
   */
  void connectToRepository(String repositoryName, String userID, String password) throws InteropException;
  
  /**
   * Returns the connection as a plain Object, so callers must cast it to the type the
   * implementation uses.
   */
  Object getConnection(String databaseId, boolean isReadOnly) throws InteropException;

  /**
   * Connect to the repository using an already existing repository connection.
   * 
   * @param repCon
   *          Connection to use for repository access.
   * @throws InteropException
   */
  void connectToRepositoryLocal(InteropConnectionInfo repCon) throws InteropException;

  /**
   * Create a new artifact
   * 
   * @param externalTypeAreaName
   *          The name of the policy area for the artifact type
   * @param attributeNameValueMap
   *          Map of attribute name/value pairs for the new artifact
   * @param attachmentFieldName
   *          Used to check if the changed artifact is not a CQ attachment
   * 
   * @return Map of attribute name/value pairs for the new artifact
   * @throws InteropException
   * @throws ERException
   */
  Map<String, ?> create(String externalTypeAreaName, Map<String, Object> attributeNameValueMap, //
      List<String> attachmentFieldName, String changeOperationIdValue, String existingParentURIValue,
      String externalRepositoryURI) throws InteropException, ERException;

  /**
   * Update a record.
   * 
   * @param externalURIValue
   * @param attributeNameValueMap
   * @param attachmentFieldName
   * @param attach true if update is being requested by Attachment flow
   * @return map of fields and values of updated record
   * @throws InteropException, ERException
   */
  Map<String, ?> update(String externalURIValue, Map<String, Object> attributeNameValueMap, List<String> attachmentFieldName, //
      String changeOperationIdValue, String existingParentURIValue, String externalRepositoryURIValue, //
      Boolean attach) throws InteropException, ERException;
  
  
  /**
   * Same as the update above, but without the flag that marks a request from the attachment flow.
   */
  Map<String, ?> update(String externalURIValue, Map<String, Object> attributeNameValueMap, List<String> attachmentFieldName, //
      String changeOperationIdValue, String existingParentURIValue, String externalRepositoryURIValue) throws InteropException,
      ERException;
  
  /**
   * Retrieve a record
   * 
   * @param externalURIValue
   * @param requestedProperties
   * @return map of fields and values of retrieved record
   * @throws InteropException, ERException
   */
  Map<String, ?> retrieve(String externalURIValue, Collection<String> requestedProperties, //
      String existingParentURIValue, String changeOperationIdValue) throws InteropException, ERException;

  /**
   * Retrieve a record by a field value
   * 
   * @param externalTypeName
   * @param requestedProperties
   * @param propertyName
   * @param propertyValue
   * @param changeOperationIdValue
   * @return map of fields and values of retrieved record
   * @throws InteropException, ERException
   */
  Map<String, ?> retrieveByUniqueProperty(String externalTypeName, Collection<String> requestedProperties,
      String propertyName, String propertyValue, String changeOperationIdValue) throws InteropException, ERException;

  /**
   * Delete a record
   * 
   * @param externalTypeName
   * @param externalURIValue
   * @param changeOperationIdValue
   * @throws InteropException
   */
  void delete(String externalTypeName, String externalURIValue, String changeOperationIdValue) throws InteropException;

  /**
   * upload content for binary content (e.g. CQ Attachments)
   * 
   * @param theInputValue
   * @param theInteropLocation
   * @param requestedProperties
   * @param externalRepositoryURI
   * @param theLinkUri
   * @throws InteropException, ERException
   */
  String storeContent(String theInputValue, String theInteropLocation, Map<String, Object> requestedProperties,
                      String externalRepositoryURI, String theLinkUri) throws InteropException, ERException;
  

  /**
   * Kept for existing callers. The five-argument storeContent adds the link URI and is the form to
   * use.
   */
  @Deprecated
  String storeContent(String theInputValue, String theInteropLocation, Map<String, Object> requestedProperties,
      String externalRepositoryURI) throws InteropException, ERException;

  /**
   * Suspend synchronization while applying updates to local database
   * 
   * @param repositoryID
   * @param repositoryCategory
   * @throws InteropException
   */
  void suspendSynchronization(String repositoryID, String repositoryCategory) throws InteropException;

  /**
   * Resume synchronization
   * 
   * @param repositoryID
   * @param repositoryCategory
   * @throws InteropException
   */
  void resumeSynchronization(String repositoryID, String repositoryCategory) throws InteropException;

  /**
   * Returns the credentials as one string; any structure inside it depends on the implementation.
   */
  String getJazzServerCredentials() throws InteropException;

  
 /**
  * Returns string key/value pairs for the given object id, used when building OSLC links.
  */
 Map<String, String> getInfoToCreateOslcLinks(String theObjectId) throws InteropException;
  /**
   * Adds the OSLC link to a record of the named type, identified by the parent database id.
   */
  void addOslcLinkToCqRecord(String theObjectTypeName, String theParentDBId, String theOslcLink) throws InteropException;
  
}
