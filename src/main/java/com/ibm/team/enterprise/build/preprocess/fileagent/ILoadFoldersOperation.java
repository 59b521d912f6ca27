package com.ibm.team.enterprise.build.preprocess.fileagent;

/**
 * The helper interface of LoadFolders operation node.
 */
public interface ILoadFoldersOperation {
	
	/**
	 * Add a folder to be loaded.
	 * 
	 * @param componentName the name of the RTC component
	 * @param folderPath the folder path relative to the RTC component root
	 * @param rootMember the name of the source root under 'parent' folder
	 */
	public void addFolder(String componentName, String folderPath, String rootMember);
	
}
