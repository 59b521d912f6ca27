/*
 * Rejects archive entries whose file extension is on an exclusion list, which always starts with
 * .zip, .tar and .tgz and then gets any extensions the caller supplies appended.
 */
package com.ibm.es.nuvo.crawler.util.archive;

import java.util.ArrayList;
import java.util.List;

public class ExtensionArchiveFilter implements ArchiveEntryFilter {
	private static final String COPYRIGHT =
		"Exemplar Confidential OCO Source Materials "
			+ "5724-R21 © Copyright Exemplar Inc. "
			+ " 2006, 2007. "
			+ "  All Rights Reserved."
			+ " The source code for this program is not published or otherwise "
			+ "divested of its trade secrets, irrespective of what has been "
			+ "deposited with the U.S. Copyright Office.";

	private List<String> excludedExtensionList= new ArrayList<String>();
	
	private ExtensionArchiveFilter() {
		excludedExtensionList.add(".zip");
		excludedExtensionList.add(".tar");
		excludedExtensionList.add(".tgz");
	}
	
	public ExtensionArchiveFilter(List<String> excludedExtensionList) {
		this();
		this.excludedExtensionList.addAll(excludedExtensionList);
	}
	
	public boolean accept(ArchiveEntry entry) {
		String ext= null;
		
		// Null entries and directories are always accepted.
		if (entry != null && !entry.isDirectory()) {
			int i= entry.getName().lastIndexOf(".");
			// No dot, or only a leading dot as in .profile, counts as no extension, so the entry
			// is accepted.
			if (i <= 0) {
				return true;
			}
			// The extension keeps its dot, so Backup.ZIP gives .ZIP, whose lowercase form .zip is
			// on the list and is excluded.
			ext= entry.getName().substring(i, entry.getName().length());
			if (excludedExtensionList.contains(ext.toLowerCase())){			
				return false;
			} else if(excludedExtensionList.contains(ext.toUpperCase())){
				return false;
			}
		}
		
		return true;
	}
}
