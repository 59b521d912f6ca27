package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Task that adds an attachment to a work item
 */
public class WorkItemAddAttachment extends WorkItemUtils {

	/**
	 * The attachment is always stored under this name and description, even when the uploaded
	 * content is a generated text file.
	 */
	private static final String NAME = "smallzipfile.zip";
	private static final String DESCRIPTION = NAME + " added as attachment to test functionality";
	private static String filePath = null;
	private InputStream inputStream = null;
	private IAttachment attachment = null;
	private IWorkItemReferences references = null;
	private IItemReference reference = null;

	public WorkItemAddAttachment() {
		// Do Nothing
	}

	protected String run(final String args[]) throws Exception {		

		// When true, the update runs inside Utils.runImport. Otherwise doOperation runs directly
		// on this thread.
		Boolean suppressEvents = baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
		
		if (suppressEvents) {
			// Optimized Write Run
			final WorkItemAddAttachment finalObj = this;

			try {
				Utils.runImport(new Runnable() {

					@Override
					public void run() {
						// Runnable.run cannot throw checked exceptions, so a failure is logged
						// here and rethrown wrapped in a RuntimeException.
						try {
							finalObj.doOperation(args);
						} catch (Exception e) {
							SharedLogWriter.output("WorkItemAddAttachment inner exception");
							SharedLogWriter.outputStackTrace(e);
							throw new RuntimeException(e);
						}
					}

				});
			} catch (RuntimeException e) {
				throw e;
			}

		} else {	
			// Old way, Manually do the work item update, this will send events
			return doOperation(args);
		}
		// The runImport path always returns null, matching what doOperation returns.
		return null;

	}

	private String doOperation(String args[]) throws Exception {

		String attachmentFilename = null;

		// Task properties
		Integer attachmentSize = baseUserState.getInteger("PARM_WORKITEM_ATTACHMENT_SIZE");	

		// Set the path to the attachment file
		// If attachment size set to 0 then use zip attachment in artifact directory of the build, otherwise create tmp attachment file of that size
		
		filePath = Configuration.getString("PATH_BUILD_ANT_DATA") + "/data/artifacts/" + NAME;	
		filePath = FileSystemUtils.fileSeps(filePath);

		// Only a positive size creates a generated file, named
		// "Attachment_<userID>_<dateStamp>.txt" in the output directory. Zero or a negative size
		// keeps the zip from the build artifacts directory.
		if (attachmentSize > 0) {

			// Create attachment file
			String tempDir = Configuration.getPath("PATH_OUTPUT_DIR");
			attachmentFilename = su.fn(tempDir, "Attachment_" + baseUserState.userID + "_" + su.dateStamp() + ".txt");			
			FileSystemUtils.writeFile(attachmentFilename, FileUtils.getSentenceRandomContentsString(attachmentSize));
			filePath = attachmentFilename;
		}

		try {
			// Get work item
			connectWorkItem();

			// Create the attachment
			inputStream = new FileInputStream(new File(filePath));
			attachment = userState.wiService.createAttachment(userState.projectArea, NAME, DESCRIPTION, "application/unknown", "us-ascii", inputStream, m_monitor);

			// Add the attachment to the work item
			references = userState.wc.getReferences();
			reference = WorkItemLinkTypes.createAttachmentReference(attachment);
			references.add(WorkItemEndPoints.ATTACHMENT, reference);

			saveWorkItem("Appended an attachment to work item: " + userState.workItem.getId());		
		} finally {		
			// attachmentFilename is set only for a generated file, so the zip artifact is never
			// deleted. The generated file is removed whether or not the upload and save succeed.
			if (attachmentFilename != null) {
				File attachmentFile = new File(attachmentFilename);
				attachmentFile.delete();			
			}
		}

		return null;
	}


}
