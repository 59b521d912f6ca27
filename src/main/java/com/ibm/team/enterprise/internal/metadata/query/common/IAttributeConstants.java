/*
 * String keys that name each query attribute and the prefix it is grouped under;
 * AttributeProviderFactory passes them to the Attribute constructors.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

/**
 * This provides the attribute constants.
 */
 public interface IAttributeConstants {
	String ATTRIBUTE_ID_FILE_NAME = "fileName";
	String ATTRIBUTE_ID_FILE_PATH = "filePath";
	String ATTRIBUTE_ID_FILE_TYPE = "fileType";
	String ATTRIBUTE_ID_REPOSITORY = "repositoryId";
	String ATTRIBUTE_ID_COMPONENT = "componentId";
    String ATTRIBUTE_ID_FILE_ITEM = "fileItemId";
	String ATTRIBUTE_ID_LANGUGAE = "language"; 
	String ATTRIBUTE_ID_LOGICAL_NAME = "logicalName";
	String ATTRIBUTE_ID_EXEC_SQL = "execSQL";
	String ATTRIBUTE_ID_EXEC_CICS = "execCICS";
	/**
	 * The factory makes dependency a complex parent and the four ids that follow it its children.
	 */
	String ATTRIBUTE_ID_DEPENDENCY = "dependency";
	String ATTRIBUTE_ID_DEPENDENCY_LOGICAL_NAME = "dependencyLogicalName";
	String ATTRIBUTE_ID_DEPENDENCY_FILE_TYPE = "dependencyFileType";
	String ATTRIBUTE_ID_DEPENDENCY_REF_TYPE = "dependencyReferenceType";
	String ATTRIBUTE_ID_DEPENDENCY_PATH = "dependencyPath";
	
	String ATTRIBUTE_ID_STREAM = "streamId";
	String ATTRIBUTE_ID_STREAM_NAME = "streamName";
	String ATTRIBUTE_ID_COMPONENT_NAME = "componentName";
	
	/**
	 * In the factory, file name, file path, stream, stream name and component name use the SCM
	 * prefix, and all other attributes use the dependency prefix.
	 */
	String ATTRIBUTE_PREFIX_SCM = "prefixScm";
	String ATTRIBUTE_PREFIX_DEP = "prefixDep";
	String ATTRIBUTE_PREFIX_DEF = "prefixDef";
}
