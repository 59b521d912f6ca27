package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangedFilesUtil {

	/**
	 * The same prefix appears in the rdf:about attribute of DESCRIPTION_OPEN_TAG; the build result
	 * UUID is appended to it.
	 */
	static public final String CHANGED_FILES_RESOURCE = "http://www.vendor.example/team/enterprise/build/scm/change/_buildResultUUID="; //$NON-NLS-1$
	/**
	 * Declares the rdf and scm prefixes that every element constant below relies on.
	 */
	static public final String CHANGED_FILES_HEADER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + //$NON-NLS-1$ 
			"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" " +  //$NON-NLS-1$
			"xmlns:scm=\"http://www.vendor.example/team/enterprise/build/scm/change/\">"; //$NON-NLS-1$

	static public final String CHANGED_FILES_FOOTER =
			"</rdf:RDF>"; //$NON-NLS-1$
	
	/**
	 * Ends inside the quoted attribute. The caller appends the build result UUID, then
	 * DESCRIPTION_OPEN_TAG_END to close the quote and the tag.
	 */
	static public final String DESCRIPTION_OPEN_TAG =
			"  <rdf:Description rdf:about=\"http://www.vendor.example/team/enterprise/build/scm/change/_buildResultUUID="; //$NON-NLS-1$
	
	static public final String DESCRIPTION_OPEN_TAG_END =
			"\">\n"; //$NON-NLS-1$
	
	static public final String DESCRIPTION_CLOSE_TAG =
			"   </rdf:Description>\n"; //$NON-NLS-1$

	static public final String CHANGED_OPEN_TAG =
			"     <scm:changed rdf:parseType=\"Resource\">\n"; //$NON-NLS-1$

	static public final String CHANGED_CLOSED_TAG = 
			"     </scm:changed>\n"; //$NON-NLS-1$

	static public final String CHANGED_FILE_OPEN_TAG = 
			"         <scm:changedFileId>"; //$NON-NLS-1$

	static public final String CHANGED_FILE_CLOSED_TAG = 
			"</scm:changedFileId>\n"; //$NON-NLS-1$

	static public final String CHANGED_STATE_OPEN_TAG =
			"         <scm:changedStateId>"; //$NON-NLS-1$

	static public final String CHANGED_STATE_CLOSED_TAG = 
			"</scm:changedStateId>\n"; //$NON-NLS-1$

	/**
	 * Create a xml structure of all changed files with changed state but no
	 * deleted files in this buildResult. TODO: deleted files info
	 * 
	 * @return the xml text
	 * @throws TeamRepositoryException
	 */
	public static String createChangeFilesXML(Set<String> changedFileUUIDs, Set<String> newFileUUIDs,
			Map<String, IVersionableHandle> changedFileStateIdMap, String buildResultUUID)
			throws TeamRepositoryException {
		StringBuffer out = new StringBuffer(CHANGED_FILES_HEADER);

		out.append(DESCRIPTION_OPEN_TAG + buildResultUUID + DESCRIPTION_OPEN_TAG_END);

		// Entries appear in the iteration order of the given set.
		for (String changedFileUUID : changedFileUUIDs) {

			// Files also listed as new are left out, so only files that already existed get
			// entries.
			if (!newFileUUIDs.contains(changedFileUUID)) {
				out.append(CHANGED_OPEN_TAG);
				out.append(CHANGED_FILE_OPEN_TAG + changedFileUUID + CHANGED_FILE_CLOSED_TAG);
				// Every changed, non-new UUID needs a map entry with a state id. Each entry looks
				// like <scm:changed
				// ...><scm:changedFileId>A</scm:changedFileId><scm:changedStateId>S</scm:changedStateId></scm:changed>.
				out.append(CHANGED_STATE_OPEN_TAG +
						changedFileStateIdMap.get(changedFileUUID).getStateId().getUuidValue() +
						CHANGED_STATE_CLOSED_TAG);
				out.append(CHANGED_CLOSED_TAG);
			}
		}

		out.append(DESCRIPTION_CLOSE_TAG);
		out.append(CHANGED_FILES_FOOTER);

		return out.toString();
	}
	
	/**
	 * Create a xml structure of all changed files with changed state but no
	 * deleted files in this buildResult.
	 * Every state listed for a changed file is written, not just one of
	 * them.
	 * 
	 * @return the xml text
	 * @throws TeamRepositoryException
	 */
	public static String createChangeFilesXML2(Set<String> changedFileUUIDs, Set<String> newFileUUIDs,
			Map<String, List<IVersionableHandle>> changedFileStateIdMap, String buildResultUUID)
			throws TeamRepositoryException {
		StringBuffer out = new StringBuffer(CHANGED_FILES_HEADER);

		out.append(DESCRIPTION_OPEN_TAG + buildResultUUID + DESCRIPTION_OPEN_TAG_END);

		for (String changedFileUUID : changedFileUUIDs) {

			if (!newFileUUIDs.contains(changedFileUUID)) {
				// One scm:changed block is written per state, so a file with three states appears
				// three times. An empty list writes nothing for that file.
				for (IVersionableHandle handle : changedFileStateIdMap.get(changedFileUUID)) {
					out.append(CHANGED_OPEN_TAG);
					out.append(CHANGED_FILE_OPEN_TAG + changedFileUUID + CHANGED_FILE_CLOSED_TAG);
					out.append(CHANGED_STATE_OPEN_TAG + handle.getStateId().getUuidValue() + CHANGED_STATE_CLOSED_TAG);
					out.append(CHANGED_CLOSED_TAG);
				}
			}
		}

		out.append(DESCRIPTION_CLOSE_TAG);
		out.append(CHANGED_FILES_FOOTER);

		return out.toString();
	}
}
