package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;

import java.util.Iterator;
import java.util.List;

/**
 * Defines the operations a strategy must support for retrieving information from Bugzilla.
 * The technical means for retrieving the information are handled differently,
 * e.g. from a Bugzilla server or from a ZIP file. 
 * 
 */
public interface IBugRetrievalStrategy {
		
	/**
	 * Return the clear text XML of the bug as returned by the respective strategy.
	 * @param id
	 * @return The clear text XML as a string.
	 * @throws BugzillaException
	 */
	String getXML(String id) throws BugzillaException;

	/**
	 * Return the attachments of a bug.
	 * @param bugId the bug the attachments are defined for
	 * @param attachmentInfo attachment information as part of the bug information.
	 * @return An array of attachment data.
	 * @throws BugzillaException
	 */
	AttachmentData[] getAttachments(String bugId, List<AttachmentDescription> attachmentInfo) throws BugzillaException;

	/**
	 * Return the number of bugs to retrieve. This is a rough number, since it does not count
	 * for bugs of wrong products or missing from the source.
	 * Mainly used for reporting the progress to the user.
	 */
	int getNumberOfBugs();

	/**
	 * Return an iterator over all IDs that are available in that form from the 
	 * retrieval strategy.
	 * @throws BugzillaException
	 */
	Iterator<String> getIterator() throws BugzillaException;

	
}
