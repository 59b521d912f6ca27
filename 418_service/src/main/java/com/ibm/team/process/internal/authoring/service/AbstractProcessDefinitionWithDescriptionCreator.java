package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.authoring.common.utils.FileUtil;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper;
import com.ibm.team.process.service.AbstractProcessDefinitionCreator;
import com.ibm.team.process.service.IProcessDefinitionCreator;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.osgi.framework.Bundle;

/**
 * Abstract supertype for process definition creators that support
 * the inclusion of a process description in an archive file.  
 * See IProcessDefinitionCreator for more API details. 
 * 
 */
public abstract class AbstractProcessDefinitionWithDescriptionCreator extends ProcessAuthoringAbstractService implements IProcessDefinitionCreator {
	
	/**
	 * Adapts this class to AbstractProcessDefinitionCreator by forwarding each creation hook to
	 * the outer instance. The outer class already extends ProcessAuthoringAbstractService, so it
	 * cannot extend the creator base itself.
	 */
	private class ProcessDefinitionCreator extends AbstractProcessDefinitionCreator {
		
		protected String getSummary() {
			return AbstractProcessDefinitionWithDescriptionCreator.this.getSummary();
		}
		
		protected IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
			return AbstractProcessDefinitionWithDescriptionCreator.this.getProcessState(predecessorUuid,context);
		}
		
		protected IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException {
			return AbstractProcessDefinitionWithDescriptionCreator.this.getProcessSpecification(predecessorUuid,context);
		}
		
		protected String getName() {
			return AbstractProcessDefinitionWithDescriptionCreator.this.getName();
		}
		
		protected void importProcessDescription(IProcessDefinition processDefinition, ICreationContext context) throws TeamRepositoryException {
			AbstractProcessDefinitionWithDescriptionCreator.this.importProcessDescription(processDefinition, context);
		}
		
		protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context) throws TeamRepositoryException {
			AbstractProcessDefinitionWithDescriptionCreator.this.createAdditions(processDefinition, itemsToSave, context);
		}
		
		/**
		 * Package-visible bridge that lets the outer final method reach the helper through the
		 * delegate.
		 */
		IContent doCreateXMLContentFromFile(String filePath, String bundleSymbolicName, UUID predecessorUuid, IContentService contentService) throws TeamRepositoryException {
			// Keep this call unqualified. Qualifying it with
			// AbstractProcessDefinitionWithDescriptionCreator.this would forward back through the
			// delegate into this bridge and recurse without end.
			return createXMLContentFromFile(filePath, bundleSymbolicName, predecessorUuid, contentService);
		}
		
		void doFindAndCreateAllAttachments(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, String bundleSymbolicName,
				String attachmentsDir, ICreationContext context) throws TeamRepositoryException {
			// Same rule as above: an outer-qualified call here would loop through the delegate
			// forever.
			findAndCreateAllAttachments(processDefinition, itemsToSave, bundleSymbolicName, attachmentsDir, context);
		}
		
		protected String getProcessContentPath() {
			return AbstractProcessDefinitionWithDescriptionCreator.this.getProcessContentPath();
		}
		
	}
	
	/**
	 * Appended to a prefix plus a generated UUID, giving
	 * <temp>/com.ibm.team.process.authoring.deploy.<uuid>/processdescription, so concurrent
	 * deployments never share a folder.
	 */
	private static final String PROCESS_DESCRIPTION_DIR = "/processdescription"; //$NON-NLS-1$
	private static final String DEPLOY_PREFIX = "com.ibm.team.process.authoring.deploy."; //$NON-NLS-1$
	
	/**
	 * One delegate per instance. The process id set through setProcessId lives on it and is used
	 * by create.
	 */
	private ProcessDefinitionCreator delegate = new ProcessDefinitionCreator();
	
	/**
	 * Returns null when the bundle name or folder is null, or when the folder is not found in the
	 * bundle. Otherwise it copies the folder into a fresh temp directory, zips it into a temp file
	 * and returns a stream on that zip. The caller owns the stream.
	 */
	protected InputStream getProcessDescriptionArchiveStream() throws TeamRepositoryException {
		if (getProcessDescriptionFolder() != null && getBundleSymbolicName() != null) {
			String processDescriptionFolder = getProcessDescriptionFolder();
			URL fileURL = FileLocator.find(getBundleSymbolicName(), new Path(processDescriptionFolder));
			if (fileURL == null) {
				return null;
			}
			try {
				IContentService contentService = getPeerService(IContentService.class);
				File tempDir = new File(contentService.getTemporaryDirectoryPath());
				File processDescriptionTempDir = new File(tempDir, DEPLOY_PREFIX + EcoreUtil.generateUUID() + PROCESS_DESCRIPTION_DIR);
				processDescriptionTempDir.mkdirs();
				
				Bundle bundle = Platform.getBundle(getBundleSymbolicName());
				copyFilesToTempDir(bundle, processDescriptionFolder, processDescriptionTempDir);
				
				File newProcessDescriptionZipFile = File.createTempFile(DEPLOY_PREFIX, ".zip", tempDir);
				FileUtil.createZip(processDescriptionTempDir, newProcessDescriptionZipFile);
				
				return new FileInputStream(newProcessDescriptionZipFile);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	/**
	 * Copies the entries under the folder, recursing into subfolders. The pattern "*.*" only
	 * matches entry names that contain a dot. Example: for folder "/processdescription", the entry
	 * "/processdescription/img/a.png" shares 1 segment and is written as <temp>/img/a.png.
	 */
	private void copyFilesToTempDir(Bundle bundle, String processDescriptionFolder, File processDescriptionTempDir) throws IOException {
		Enumeration<URL> entries = bundle.findEntries(processDescriptionFolder, "*.*", true); //$NON-NLS-1$
		if (entries != null) {
			while (entries.hasMoreElements()) {
				URL entry = entries.nextElement();
				IPath entryPath = new Path(entry.getPath());
				int matching = entryPath.matchingFirstSegments(new Path(processDescriptionFolder));
				// Skips entries not under the folder (0 matching segments) and the folder entry
				// itself (all of its segments match).
				if (matching > 0 && matching < entryPath.segmentCount()) {
					// Only entries the file locator resolves are copied. The resolved URL is the
					// source that gets read.
					URL fileURL = FileLocator.find(getBundleSymbolicName(), new Path(entryPath.toString()));
					if (fileURL != null) {
						IPath relativePath = entryPath.removeFirstSegments(matching);
						// Nested entries get a leading separator:
						if (relativePath.segmentCount() > 1)
							relativePath = new Path("/").append(relativePath); //$NON-NLS-1$
						String relativeString = relativePath.toString();
						// Directory entries keep their trailing "/" through the Path operations
						// and are recognized by it. The "/" is stripped to form the folder name.
						boolean isDir = relativeString.endsWith("/"); //$NON-NLS-1$
						String tempFileName = null;
						if (isDir) {
							tempFileName = relativeString.substring(0, relativeString.length() - 1);
						} else {
							tempFileName = relativeString;
		
							// If the downloaded file has folderpath, the temporary target folder also needs to be
							// created before this file is put into the folder:
							if (tempFileName.lastIndexOf('/') != -1) {
								String prefix = tempFileName.substring(0, tempFileName.lastIndexOf('/'));
								if (prefix != null) {
									File subDirs = new File(processDescriptionTempDir, prefix);
									if (!subDirs.exists()) {
										subDirs.mkdirs();
									}
								}
							}
						}
						// Create here a temporary target file from source file:
						File tempFile = new File(processDescriptionTempDir, tempFileName);
						if (isDir) {
							if (!tempFile.exists()) {
								tempFile.mkdir();
							}
						} else {
							if (!tempFile.exists()) {
								tempFile.createNewFile();
							}
							// The existing or newly created file is overwritten with the entry's
							// content.
							FileUtil.transferStreams(fileURL.openStream(), new FileOutputStream(tempFile));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Override to return the name of the bundle in which a process description is located, 
	 * if any.  Defaults to null.
	 * 
	 * @return the name of the bundle in which a process description is located, if any.
	 */
	protected String getBundleSymbolicName() {
		return null;
	}
	
	/**
	 * Override to return the path to the folder in which a process description is located, 
	 * if any.  Defaults to null.
	 * 
	 * @return the path to the folder in which a process description is located, if any.
	 */
	protected String getProcessDescriptionFolder() {
		return null;
	}
	
	/**
	 * Must override and return the name of this process template.
	 * 
	 * @return the name of this process template.
	 */
	protected abstract String getName();
	
	/**
	 * Must override and return a summary description of this process template.
	 * 
	 * @return a description of this process template.
	 */
	protected abstract String getSummary();
	
	/**
	 * Must override and return the process specification for this process template.
	 * 
	 * @param predecessorUuid - the uuid that must be associated with this process template
	 * @param context - the context in which the creation is taking place
	 * 
	 * @return the process specification for this process template.
	 * @throws TeamRepositoryException
	 */
	protected abstract IContent getProcessSpecification(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException;
	
	/**
	 * Must override and return the process state for this process template.
	 * 
	 * @param predecessorUuid - the uuid that must be associated with this process template
	 * @param context - the context in which the creation is taking place
	 * 
	 * @return the process state for this process template.
	 * @throws TeamRepositoryException
	 */
	protected abstract IContent getProcessState(UUID predecessorUuid, ICreationContext context) throws TeamRepositoryException;
	
	/**
	 * Defaults to null. The value is handed to the base creator through the inner class.
	 */
	protected String getProcessContentPath() {
		return null;
	}
	
	/**
	 * @see IProcessDefinitionCreator#setProcessId(String)
	 */
	public void setProcessId(String processId) {
		// Stored on the delegate, which performs the actual creation.
		delegate.setProcessId(processId);
	}

	/**
	 * Creates a process definition and returns it.
	 * 
	 * @param context - the context in which the creation is taking place
	 * 
	 * @return the created process definition
	 * 
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition create(ICreationContext context) throws TeamRepositoryException {
		return delegate.create(context);
	}
	
	/**
	 * Creates the process definition with the given owning application key.
	 * 
	 * @param owningApplicationKey - describes the identity of an application that owns this process definition.
	 * @param context - the context in which the creation is taking place
	 * 
	 * @return the created process definition
	 * 
	 * @throws TeamRepositoryException
	 */
	public IProcessDefinition create(String owningApplicationKey, ICreationContext context) throws TeamRepositoryException {
		return delegate.create(owningApplicationKey, context);
	}

	protected void createAdditions(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, ICreationContext context)
			throws TeamRepositoryException {
	}
	
	/**
	 * Final helpers for subclasses. They run the base creator's logic through the delegate's
	 * bridge methods.
	 */
	protected final IContent createXMLContentFromFile(String filePath, String bundleSymbolicName, UUID predecessorUuid,
			IContentService contentService) throws TeamRepositoryException {
		return delegate.doCreateXMLContentFromFile(filePath, bundleSymbolicName, predecessorUuid, contentService);
	}
	
	protected final void findAndCreateAllAttachments(IProcessDefinition processDefinition, ArrayList<IProcessItem> itemsToSave, String bundleSymbolicName,
			String attachmentsDir, ICreationContext context) throws TeamRepositoryException {
		delegate.doFindAndCreateAllAttachments(processDefinition, itemsToSave, bundleSymbolicName, attachmentsDir, context);
	}
	
	/**
	 * Imports the process description from the archive returned by
	 * getProcessDescriptionArchiveStream(). If there is no archive, all existing
	 * process descriptions of the process definition are deleted.
	 * 
	 * @param processDefinition
	 * @param context
	 * @throws TeamRepositoryException
	 */
	protected void importProcessDescription(IProcessDefinition processDefinition, ICreationContext context) throws TeamRepositoryException {
		// With no archive, every process description of the definition is deleted. Otherwise the
		// archive is copied to a temp zip and imported under the definition's UUID. The helper is
		// disposed and the temp zip deleted on every path, including the early return.
		InputStream archiveStream = getProcessDescriptionArchiveStream();
	    File tempArchive = null;
		TemplateProcessDescriptionHelper helper = null;
		try {
			if (archiveStream == null) {
				// Nothing to restore:
				helper = new TemplateProcessDescriptionHelper(this);
				helper.deleteAllProcessDescriptions(processDefinition.getItemId().getUuidValue());
				return;
			}
			IContentService contentService = context.getContentService();
			File tempDir = new File(contentService.getTemporaryDirectoryPath());
			tempArchive = File.createTempFile("com.ibm.team.process.authoring.deploy.", ".zip", tempDir); //$NON-NLS-1$ //$NON-NLS-2$
			// Backup in case the delete in the finally block does not run or does not succeed.
			tempArchive.deleteOnExit();
			FileUtil.transferStreams(archiveStream, new FileOutputStream(tempArchive));
			helper = new TemplateProcessDescriptionHelper(this);
			helper.importProcessDescription(tempArchive, true, processDefinition.getItemId().getUuidValue());
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (tempArchive != null) {
				tempArchive.delete();
			}
			if (helper != null) {
				helper.dispose();
			}
		}
	}
}
