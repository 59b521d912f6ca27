package com.ibm.team.process.internal.authoring.common.utils;

/**
 * Codes run from 0 to 7, with -1 for an unknown type.
 */
public class ResourceTypes {

	/**
	 * Unknown resource type
	 */
	public static final int UNKNOWN = -1;

	/**
	 * Practice library resource type
	 */
	public static final int PRACTICE_LIBRARY = 0;

	/**
	 * Practice resource type
	 */
	public static final int PRACTICE = 1;

	/**
	 * Practice element resource type
	 */
	public static final int PRACTICE_ELEMENT = 2;

	/**
	 * Process description resource type
	 */
	public static final int PROCESS_DESCRIPTION = 3;

	/**
	 * Text content resource type
	 */
	public static final int TEXT_CONTENT = 4;

	/**
	 * Attachment resource type
	 */
	public static final int ATTACHMENT = 5;

	/**
	 * Generic content resource type
	 */
	public static final int CONTENT = 6;

	/**
	 * Association resource type
	 */
	public static final int ASSOCIATION = 7;;

	/**
	 * Any value without a case, UNKNOWN included, maps to "Unknown". Except for "Content", the
	 * returned names equal the matching *_ROOT_TAG values in XmlConstants.
	 */
	public static final String getResourceTypeString(int resourceType) {

		switch (resourceType) {

		case PRACTICE_LIBRARY:
			return "PracticeLibrary"; //$NON-NLS-1$
		case PRACTICE:
			return "Practice";  //$NON-NLS-1$
		case PRACTICE_ELEMENT:
			return "PracticeElement";  //$NON-NLS-1$
		case PROCESS_DESCRIPTION:
			return "ProcessDescription";  //$NON-NLS-1$
		case TEXT_CONTENT:
			return "TextContent";  //$NON-NLS-1$
		case ATTACHMENT:
			return "Attachment";  //$NON-NLS-1$
		case CONTENT:
			return "Content";  //$NON-NLS-1$
		case ASSOCIATION:
			return "Association";  //$NON-NLS-1$
		}
		return "Unknown";  //$NON-NLS-1$
	}
}
