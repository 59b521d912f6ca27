/*
 * Holds the element and attribute names of the manifest XML: ManifestReader matches SAX element
 * names and reads attribute values by them, and ManifestWriter emits the same names, so a change
 * here changes reading and writing at once.
 */
package com.ibm.team.enterprise.automation.manifest;

@SuppressWarnings("nls")
public interface IManifestXMLConstants {

	/**
	 * The reader matches this element name ignoring case, unlike the other element names here, and
	 * each match starts a new Manifest.
	 */
	String MANIFEST_ELEMENT_NAME                                   = "manifest";         //$NON-NLS-1$
	String MANIFEST_ELEMENT_TYPE_ATTRIBUTE_NAME                    = "type";             //$NON-NLS-1$

	/**
	 * Inside these three sections the reader adds containers to the matching manifest list and
	 * forgets that list at their end tag; the writer emits a section only when its list is
	 * non-empty, after the ungrouped containers.
	 */
	String CREATED_ELEMENT_NAME                                    = "created";          //$NON-NLS-1$
	String DELETED_ELEMENT_NAME                                    = "deleted";          //$NON-NLS-1$
	String UPDATED_ELEMENT_NAME                                    = "updated";          //$NON-NLS-1$

	/**
	 * A container outside the three sections goes to the main list; each resource is attached to
	 * the last container added to the current list.
	 */
	String CONTAINER_ELEMENT_NAME                                  = "container";        //$NON-NLS-1$
	String CONTAINER_ELEMENT_NAME_ATTRIBUTE_NAME                   = "name";             //$NON-NLS-1$
	String CONTAINER_ELEMENT_TYPE_ATTRIBUTE_NAME                   = "type";             //$NON-NLS-1$
	String CONTAINER_ELEMENT_CHANGE_TYPE_ATTRIBUTE_NAME            = "changeType";       //$NON-NLS-1$

	String RESOURCE_ELEMENT_NAME                                   = "resource";         //$NON-NLS-1$
	String RESOURCE_ELEMENT_NAME_ATTRIBUTE_NAME                    = "name";             //$NON-NLS-1$
	String RESOURCE_ELEMENT_TYPE_ATTRIBUTE_NAME                    = "type";             //$NON-NLS-1$
	String RESOURCE_ELEMENT_CREATION_TIMESTAMP_NAME                = "creationTimestamp"; //$NON-NLS-1$
	String RESOURCE_ELEMENT_LAST_MODIFIED_TIMESTAMP_NAME           = "lastModifiedTimestamp"; //$NON-NLS-1$
	String RESOURCE_ELEMENT_IBMI_TYPE                              = "IBMiType";         //$NON-NLS-1$
	String RESOURCE_ELEMENT_IBMI_ATTRIBUTE                         = "IBMiAttribute";    //$NON-NLS-1$
	String RESOURCE_ELEMENT_SIZE                                   = "size";             //$NON-NLS-1$
	String RESOURCE_ELEMENT_TAG                                    = "tag";              //$NON-NLS-1$
	String RESOURCE_ELEMENT_PACKAGE_DEFINITION_UUID_NAME           = "packageDefinitionUUID";   //$NON-NLS-1$
	String RESOURCE_ELEMENT_PACKAGE_RESULT_UUID_NAME               = "packageResultUUID";       //$NON-NLS-1$
	String RESOURCE_ELEMENT_PACKAGE_DEFINITION_ID_NAME             = "packageDefinitionId";     //$NON-NLS-1$
	String RESOURCE_ELEMENT_PACKAGE_NAME                           = "packageName";      //$NON-NLS-1$
	String RESOURCE_ELEMENT_PACKAGE_RESULT_LABEL_NAME              = "packageResultLabel";   //$NON-NLS-1$
	/**
	 * Also read and written as container attributes; the writer emits them for a container only
	 * when its type is exactly "sequential", but for a resource whenever set.
	 */
	String RESOURCE_ELEMENT_WORKITEM_ID_NAME                       = "workItemId";            //$NON-NLS-1$
	String RESOURCE_ELEMENT_WORKITEM_UUID_NAME                     = "workItemUUID";          //$NON-NLS-1$
	String RESOURCE_ELEMENT_ROLLBACK_WORKITEM_ID_NAME              = "rollbackWorkItemId";    //$NON-NLS-1$
	String RESOURCE_ELEMENT_ROLLBACK_WORKITEM_UUID_NAME            = "rollbackWorkItemUUID";  //$NON-NLS-1$
	String RESOURCE_ELEMENT_LANGUAGE_DEFINITION_NAME               = "languageDefinitionName"; //$NON-NLS-1$
	String RESOURCE_ELEMENT_LANGUAGE_DEFINITION_UUID_NAME          = "languageDefinitionUUID"; //$NON-NLS-1$
	/**
	 * The writer omits deployType when it is null or empty; the reader ignores empty values for
	 * every optional attribute.
	 */
	String RESOURCE_ELEMENT_DEPLOY_TYPE                            = "deployType";       //$NON-NLS-1$
	/**
	 * Read and written on both containers and resources.
	 */
	String RESOURCE_ELEMENT_MISSING_NAME                           = "missing";

}
