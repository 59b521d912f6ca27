/*
 * Icon descriptors shared by the query UI. Each is loaded through MetadataUIPlugin from a path
 * inside the plugin when the interface is first initialized. The _PATH constants repeat some of
 * those paths as plain strings, for code that needs a path rather than a descriptor.
 */
package com.ibm.team.enterprise.metadata.ui.query;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ImagePool {

	public static final ImageDescriptor CLEAR_SECTION_ICON = MetadataUIPlugin.getImageDescriptor("icons/elcl16/rem_all_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor REMOVE_CONDITION_ICON = MetadataUIPlugin.getImageDescriptor("icons/elcl16/rem_co.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ADD_CONDITION_ICON = MetadataUIPlugin.getImageDescriptor("icons/elcl16/add_cond.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUERY_RESULT = MetadataUIPlugin.getImageDescriptor("icons/view16/search_result.gif"); //$NON-NLS-1$
	public static final ImageDescriptor QUERY_OBJECT = MetadataUIPlugin.getImageDescriptor("icons/obj16/source_code_data_query_obj.gif"); //$NON-NLS-1$
	/**
	 * Must stay equal to the path used for QUERY_OBJECT above, so that both refer to the same
	 * icon.
	 */
	public static final String QUERY_OBJECT_PATH = "icons/obj16/source_code_data_query_obj.gif"; //$NON-NLS-1$
	public static final ImageDescriptor SHARED_QUERIES = MetadataUIPlugin.getImageDescriptor("icons/obj16/shared_queries.gif"); //$NON-NLS-1$
	public static final String SHARED_QUERIES_PATH = "icons/obj16/shared_queries.gif"; //$NON-NLS-1$
	public static final ImageDescriptor SOURCE_CODE_DATA_NODE = MetadataUIPlugin.getImageDescriptor("icons/obj16/source_code_data_obj.gif"); //$NON-NLS-1$
	public static final String SOURCE_CODE_DATA_NODE_PATH = "icons/obj16/source_code_data_obj.gif"; //$NON-NLS-1$

}
