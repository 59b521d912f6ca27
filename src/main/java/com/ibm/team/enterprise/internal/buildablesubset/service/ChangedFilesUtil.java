/*
 * Builds an RDF/XML text listing the item IDs of changed files under a single description element
 * whose about URI ends with the given build result UUID. The string constants are fixed fragments
 * of that text, with indentation and newlines already included.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Set;

 public class ChangedFilesUtil {

	public static final String CHANGED_FILES_RESOURCE = "http://www.ibm.com/team/enterprise/build/scm/change/_buildResultUUID=";
	public static final String CHANGED_FILES_HEADER =
		  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" " 
		+ "xmlns:scm=\"http://www.ibm.com/team/enterprise/build/scm/change/\">";
	
	public static final String CHANGED_FILES_FOOTER	= "</rdf:RDF>";
	
	public static final String DESCRIPTION_OPEN_TAG = "  <rdf:Description rdf:about=\"http://www.ibm.com/team/enterprise/build/scm/change/_buildResultUUID=";
	public static final String DESCRIPTION_OPEN_TAG_END = "\">\n";
	public static final String DESCRIPTION_CLOSE_TAG = "   </rdf:Description>\n";

	public static final String CHANGED_OPEN_TAG	= "     <scm:changed rdf:parseType=\"Resource\">\n";
	public static final String CHANGED_CLOSED_TAG = "     </scm:changed>\n";
	
	public static final String CHANGED_FILE_OPEN_TAG = "         <scm:changedFileId>";
	public static final String CHANGED_FILE_CLOSED_TAG = "</scm:changedFileId>\n";

	 /**
	  * For two handles, the output is the header, one description opening tag containing the UUID,
	  * then two scm:changed blocks each holding one changedFileId with that file's UUID value,
	  * then the closing tag and the footer. An empty set produces a description with no changed
	  * blocks.
	  */
	 public static String createChangeFilesXML(Set<IVersionableHandle> fileHandles, String uuid) {
		 StringBuffer out = new StringBuffer(CHANGED_FILES_HEADER);
		 out.append(DESCRIPTION_OPEN_TAG + uuid + DESCRIPTION_OPEN_TAG_END);

		 for (IVersionableHandle fileHandle : fileHandles) {
			 // Each file gets its own scm:changed block rather than all files sharing one block.
			 out.append(CHANGED_OPEN_TAG);
			 out.append(CHANGED_FILE_OPEN_TAG + fileHandle.getItemId().getUuidValue() + CHANGED_FILE_CLOSED_TAG);
			 out.append(CHANGED_CLOSED_TAG);
		 }
		 out.append(DESCRIPTION_CLOSE_TAG);
		 out.append(CHANGED_FILES_FOOTER);
		 return out.toString();
	 }
}
