/*
 * Base for strategies that fetch bugs from a Bugzilla server. It holds the configuration and one
 * operations object, and subclasses add only how bug ids are found. getXML downloads one bug's
 * report text. getAttachments downloads each described attachment and renames it so names stay
 * distinct within the bug. Any IOException in either method is rethrown as a BugzillaException.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.http.BugzillaOperations;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Abstract class for retrieving the bugs from the Bugzilla source. The clear text form is then
 * parsed in the importer.
 * 
 */
public abstract class BugzillaRetrieval implements IBugRetrievalStrategy {
	
	protected BugzillaOperations fOperations;
	protected BugzillaConfiguration fConfiguration;
	
	public BugzillaRetrieval(BugzillaConfiguration conf) {
		this.fConfiguration= conf;
		fOperations= new BugzillaOperations();
	}
	
	public String getXML(String id) throws BugzillaException {		
		try {
			String xml= fOperations.downloadReportData(new NullProgressMonitor(), fConfiguration, id);
			return xml;
		} catch (IOException e) {
			throw new BugzillaException(Messages.Messages_EXCEPTION_CONTACTING_BUGZILLA, e);
		}
	}
	
	public AttachmentData[] getAttachments(String id, List<AttachmentDescription> attachmentInfo) throws BugzillaException {
		List<AttachmentData> attachmentsContents= new ArrayList<>();
		HashSet<String> fileNames= new HashSet<String>();
		for (AttachmentDescription desc : attachmentInfo) {
			try {
				AttachmentData att= fOperations.getAttachment(new NullProgressMonitor(), fConfiguration, desc);
				String fileName= att.getString("0"); //$NON-NLS-1$
				
				// file names should be unique in a bugs context...
				if (fileName == null || fileName.trim().length() == 0) {
					// A blank or missing name falls back to a localized placeholder, which is then
					// deduplicated like any other name.
					fileName= Messages.BugzillaRetrieval_UNNAMED_ATTACHMENT;
				}
				fileName= fileName.trim();
				if (fileNames.contains(fileName.toLowerCase())) {
					String name, extension;
					int extensionPos= fileName.lastIndexOf(".");
					if (extensionPos > 0) {
						name= fileName.substring(0, extensionPos);
						extension= fileName.substring(extensionPos);
					} else {
						name= fileName;
						extension= "";
					}
					// Names are compared lowercased. Example: with "a.txt" taken, a second "A.TXT"
					// splits at the last dot into "A" and ".TXT" and becomes "A (2).TXT", and the
					// counter keeps rising until the lowercased name is free. A leading dot as in
					// ".cfg" is not treated as an extension, which gives ".cfg (2)".
					int incNumber= 2;
					while (fileNames.contains(fileName.toLowerCase())) {
						fileName= name + " (" + (incNumber++) + ")" + extension; //$NON-NLS-1$
					}
				}
				fileNames.add(fileName.toLowerCase());
				att.set("0", fileName); //$NON-NLS-1$
				
				attachmentsContents.add(att);
			} catch (IOException e) {
				throw new BugzillaException(IStatus.ERROR, Messages.Messages_EXCEPTION_CONTACTING_BUGZILLA, e);
			}
		}
		return attachmentsContents.toArray(new AttachmentData[attachmentsContents.size()]);
	}
}
