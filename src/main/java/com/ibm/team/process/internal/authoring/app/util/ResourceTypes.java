package com.ibm.team.process.internal.authoring.app.util;

/**
 * Integer codes for resource kinds. UNKNOWN (-1) is the only value outside the contiguous range 0
 * to 7.
 */
public class ResourceTypes {
	/**
	 * Unknown resource type
	 */
	public static final int UNKNOWN = -1;
	/**
	 * Resource type for practice libraries
	 */
	public static final int PRACTICE_LIBRARY = 0;
	/**
	 * Resource type for practices
	 */
	public static final int PRACTICE = 1;
	/**
	 * Resource type for generic practice elements
	 */
	public static final int PRACTICE_ELEMENT = 2;
	/**
	 * Resource type for process description documents
	 */
	public static final int PROCESS_DESCRIPTION = 3;
	/**
	 * Resource type for plain text resources
	 */
	public static final int TEXT_CONTENT = 4;
	/**
	 * Resource type for attachment files
	 */
	public static final int ATTACHMENT = 5;
	/**
	 * Resource type for general content resources
	 */
	public static final int CONTENT = 6;
	/**
	 * Resource type for associations between resources
	 */
	public static final int ASSOCIATION = 7;
	
	/**
	 * Returns human readable String version of resource type.
	 * @param resourceType one of the resource types defined in {@link ResourceTypes}
	 * @return the type name, or "Unknown" for any other value
	 */
	public static final String getResourceTypeString(int resourceType) {
		// The default also covers UNKNOWN and any unlisted value. The returned names are fixed
		// identifiers and are not translated.
		String s = "Unknown"; //$NON-NLS-1$

		switch (resourceType) {
		case PRACTICE_LIBRARY:
			s = "PracticeLibrary"; //$NON-NLS-1$
			break;
		case PRACTICE:
			s = "Practice"; //$NON-NLS-1$
			break;
		case PRACTICE_ELEMENT: 
			s = "PracticeElement"; //$NON-NLS-1$
			break;
		case PROCESS_DESCRIPTION:
			s = "ProcessDescription"; //$NON-NLS-1$
			break;
		case TEXT_CONTENT:
			s = "TextContent"; //$NON-NLS-1$
			break;
		case ATTACHMENT: 
			s = "Attachment"; //$NON-NLS-1$
			break;
		case CONTENT: 
			s = "Content"; //$NON-NLS-1$
			break;				
		case ASSOCIATION:
			s = "Association"; //$NON-NLS-1$
			break;
		}
		return s;
	}
}
