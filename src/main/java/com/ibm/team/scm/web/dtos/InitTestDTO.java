/*
 * Carries item ids for the workspace, stream, two snapshots, component, resource, change sets and
 * contributor. Also holds the resource path, file and folder names, and a flag on deleting file
 * content.
 */
package com.ibm.team.scm.web.dtos;

public class InitTestDTO {
	public String workspaceItemId;	
	public String streamItemId;
	public String snapshotItemId;
	public String snapshot2ItemId;
	public String componentItemId;
	public String resourcePath;
	public String resourceItemType;
	public String resourceStateId;
	public String resourceItemId;
	public String changeSetItemId;
	public String firstChangeSetItemId;
	public String lastChangeSetItemId;
	public String filename;
	public String fileOwnerId;
	public String foldername;
	public boolean deleteFileContent;
	public String contributorItemId;
}
