/*
 * Creates work item attachments during setup. Fluent setters record the project area, file and
 * display name as builder values under keys qualified by this class's name. doBuild creates an
 * unsaved attachment item tied to a project area. doSave reads the whole file into memory, stores
 * it as repository content, builds the item, sets the content on its working copy and saves it
 * through the work item library. doSave requires FILE to be set, and both build paths require a
 * project area from the builder or the build context.
 */
package com.ibm.team.workitem.common.internal.setup.builders;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.internal.setup.builders.IProcessBuilderContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Attachment;
import com.ibm.team.workitem.common.internal.util.PermissionContext;
import com.ibm.team.workitem.common.model.IAttachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.NullProgressMonitor;

public class AttachmentBuilder extends AbstractArtifactBuilder<IAttachment> {

	public AttachmentBuilder(IArtifactBuilderContext buildContext) {
		super(buildContext);
	}

	/**
	 * Prefix for the key names, so a key reads as this class's full name followed by ".file",
	 * ".filename" or ".projectArea".
	 */
	private static final String P = AttachmentBuilder.class.getName() + "."; //$NON-NLS-1$

	/**
	 * Identifies the project area which owns the newly built attachment
	 */
	protected static final ValueKey<IProjectArea> PROJECT_AREA = new ValueKey<IProjectArea>(P + "projectArea"); //$NON-NLS-1$

	/**
	 * Identifies the file for the attachment
	 */
	protected static final ValueKey<File> FILE = new ValueKey<File>(P + "file"); //$NON-NLS-1$

	/**
	 * Identifies the filename for the attachment
	 */
	protected static final ValueKey<String> FILENAME = new ValueKey<String>(P + "filename"); //$NON-NLS-1$

	/**
	 * Each setter stores its value under its key and returns this, so calls can be chained.
	 */
	public AttachmentBuilder projectArea(IProjectArea projectArea) {
		setBuilderValue(PROJECT_AREA, projectArea);
		return this;
	}

	public AttachmentBuilder fileName(String fileName) {
		setBuilderValue(FILENAME, fileName);
		return this;
	}

	public AttachmentBuilder content(File content) {
		setBuilderValue(FILE, content);
		return this;
	}



	/**
	 * The cast requires the context given to the constructor to implement IProcessBuilderContext;
	 * otherwise doSave fails with ClassCastException.
	 */
	@Override
	protected IProcessBuilderContext getContext() {
		return (IProcessBuilderContext) super.getContext();
	}

	@Override
	protected IAttachment doBuild(BuildContext context) {
		// Either source is enough; the exception is thrown only when neither the builder nor the
		// build context has a project area.
		if (!isBuilderValueSet(PROJECT_AREA) && !context.isPropertySet(BuildContext.PROJECT_AREA)) {
			throw new IllegalArgumentException("Cannot build an attachment without specifying the project area"); //$NON-NLS-1$
		}

		IProjectArea projectArea = chooseValue(context, PROJECT_AREA, BuildContext.PROJECT_AREA, null);
		IProjectAreaHandle projectAreaHandle = projectArea;

		// The name comes from FILENAME, else from the file's own name, else "default file name "
		// plus a new UUID. Java evaluates the fallback before the call, so that UUID is generated
		// even when FILENAME is set.
		String filename = getBuilderValue(FILENAME, isBuilderValueSet(FILE) ? getBuilderValue(FILE).getName() : "default file name " + UUID.generate().getUuidValue()); //$NON-NLS-1$
		
		// This is a separate UUID, used as the item id.
		UUID attachmentUUID = UUID.generate();

		Attachment attachment = (Attachment) IAttachment.ITEM_TYPE.createItem();
		Attachment workingCopy = (Attachment) attachment.getWorkingCopy();
		workingCopy.setName(filename);
		workingCopy.setDescription(filename);

		// The id, working-copy flag, project area and default permissions are all set on the
		// working copy, not on the returned item.
		workingCopy.setItemId(attachmentUUID);
		workingCopy.setWorkingCopy(true);
		workingCopy.setProjectArea(projectAreaHandle);
		PermissionContext.setDefault(workingCopy);

		return attachment;
	}

	@Override
	protected IAttachment doSave(BuildContext context) throws TeamRepositoryException {
		// Checked before anything is read or stored.
		if (!isBuilderValueSet(FILE)) {
			throw new IllegalArgumentException("Cannot create an attachment without specifying the file"); //$NON-NLS-1$
		}
		
		File file = getBuilderValue(FILE);
		byte[] buffer = readFile(file);
		
		// Every file is stored as "application/unknown" with UTF-8 encoding, whatever its real
		// content.
		IContent content = getContext().storeContent("application/unknown", "UTF-8", buffer); //$NON-NLS-1$ //$NON-NLS-2$

		IAttachment attachment = doBuild(context);

		IAttachment workingCopy = (IAttachment) attachment.getWorkingCopy();
		workingCopy.setContent(content);

		// Saved with a NullProgressMonitor, so no progress or cancellation reaches the caller.
		return ((IWorkItemCommon) getContext().getLibrary(IWorkItemCommon.class)).saveAttachment(attachment, new NullProgressMonitor());
	}

	private byte[] readFile(File file) throws TeamRepositoryException {
		// The buffer is sized from the file's length at the moment of this call.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(buffer);
		} catch (FileNotFoundException e) {
			// Both the missing-file and read failures become TeamRepositoryException, carrying
			// only the original message.
			throw new TeamRepositoryException(e.getMessage());
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage());
		} finally {
			// Closing happens in finally; an IOException here is rethrown and replaces any
			// exception already leaving the try block.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e2) {
				throw new TeamRepositoryException(e2.getMessage());
			}
		}
		return buffer;
	}
}
