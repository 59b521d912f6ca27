/*
 * Declares its own content field typed as FileContent, which hides the VersionableContent field
 * inherited from Versionable.
 */
package com.ibm.team.scm.web.dtos;

public class FileItem extends Versionable {
	public FileContent content;
}
