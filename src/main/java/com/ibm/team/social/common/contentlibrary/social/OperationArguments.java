package com.ibm.team.social.common.contentlibrary.social;

/**
 * Contains all the possible arguments that are required to perform create and delete operations
 */
public class OperationArguments {
	/**
	 * (Optional): The path to the entry. Can represent a BOM or disk path
	 */
	public String path;
	/** (Required) The social site LIST_ID constant (association with KIND)
	 */
	public String listId;
	/** (Optional) The entry ID to delete
	 */
	public String entryId;
}
