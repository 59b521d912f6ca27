/*
 * Helpers for a process area's bundled process content. A file-protocol content URL from the
 * area's working copy names a zip attachment by its path and a start page by its query.
 * loadContent downloads that attachment into the plug-in state area under processContent/<area
 * name>/ and expands it there. computeProcessContentURL turns the same URL into a file URI inside
 * that expanded directory. A <area name>.txt file beside the directory records the content id last
 * expanded, so a new download happens only when the attachment's content id changes. The remaining
 * helpers test for a processContent.zip attachment, build web admin URLs for description editing,
 * and open a URL in a workbench browser.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.client.workingcopies.ProcessAreaWorkingCopy;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class ProcessContentUtil {

	/**
	 * Attachment file name that needShowStaticContent looks for, either as the whole attachment
	 * path or as its last segment.
	 */
	public static final String PROCESS_CONTENT_ZIP_NAME = "processContent.zip"; //$NON-NLS-1$

	/**
	 * Returns null for an empty, malformed or non-file URL, or for one without a query. Otherwise
	 * the query is resolved against the area's local content directory: a query of index.html for
	 * area A gives the URI of <state>/processContent/A/index.html. The file is not checked for
	 * existence, so loadContent has to have run for the URI to point at anything.
	 */
	public static String computeProcessContentURL(IProcessAreaWorkingCopy processAreaWorkingCopy) {

		ProcessAreaWorkingCopy areaWorkingCopy = (ProcessAreaWorkingCopy) processAreaWorkingCopy;
		String contentURL = areaWorkingCopy.computeProcessContentURLValue();

		if (contentURL == null || contentURL.trim().length() == 0) {
			return null;
		}
		URL url;
		try {
			url = new URL(contentURL);
		} catch (MalformedURLException e) {
			return null;
		}

		String protocol = url.getProtocol();
		if (!"file".equalsIgnoreCase(protocol)) { //$NON-NLS-1$
			// we don't support other protocols for local files
			return null;
		}

		String query = url.getQuery();
		if (query == null || query.trim().length() == 0) {
			// malformed URL
			return null;
		}

		// the query is the path to the file inside the file system. To get
		// there, we take the area name, create a directory with it, and expand our
		// zip file in there.

		File processContentLocation = new File(ProcessIdeUIPlugin.getDefault()
				.getStateLocation().toFile(), "processContent"); //$NON-NLS-1$
		// The directory is keyed by the area's current name, the same layout loadContent writes
		// into.
		File localContentDir = new File(processContentLocation, processAreaWorkingCopy.getName().get());
		File localContentFile = new File(localContentDir, query);

		String toolUrl = localContentFile.toURI().toString();
		return toolUrl;
	}

	/**
	 * Downloads and expands the attachment the content URL points to, if its content changed since
	 * the last expansion. Progress is split into 1000 units: 50 for locating the attachment and
	 * 950 for the download. Cancellation between steps throws OperationCanceledException. An empty
	 * URL, a non-file protocol, no matching attachment or no content each end the call without
	 * touching the disk.
	 */
	public static void loadContent(IProcessAreaWorkingCopy processAreaWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException, IOException {

		monitor.beginTask(Messages.ProcessContentUtil_3, 1000);

		ProcessAreaWorkingCopy areaWorkingCopy = (ProcessAreaWorkingCopy) processAreaWorkingCopy;
		String contentURL = areaWorkingCopy.computeProcessContentURLValue();

		if (contentURL == null || contentURL.trim().length() == 0) {
			return;
		}
		// Unlike computeProcessContentURL, a malformed value here escapes as
		// MalformedURLException, which is an IOException.
		URL url = new URL(contentURL);

		String protocol = url.getProtocol();
		if (!"file".equalsIgnoreCase(protocol)) { //$NON-NLS-1$
			// we don't support other protocols for local files
			return;
		}

		IProcessAttachmentsWorkingCopy processAttachments = processAreaWorkingCopy.getProcessAttachments();
		// The attachment path is compared with the URL path both with and
		// without its leading "/".

		IProcessAttachmentHandle attachment = null;
		String path = url.getPath();
		if (path != null && path.length() > 0) {
			// shortPath stays null when path has no leading slash; equals(null) is false, so only
			// the exact comparison can then match. For example, path /processContent.zip matches
			// an attachment stored as processContent.zip through shortPath.
			String shortPath = null;
			if (path.startsWith("/")) { //$NON-NLS-1$
				// strip the leading "/"
				shortPath = path.substring(1);
			}
			IProcessAttachmentHandle []attachments = processAttachments.getAttachments();
			// The loop does not stop on a match, so when several attachments match, the last one
			// wins.
			for (int i=0; i<attachments.length; i++) {
				IProcessAttachmentHandle attachmentHandle = attachments[i];
				String string = processAttachments.getPath(attachmentHandle);
				if (string.equals(path) || string.equals(shortPath)) {
					attachment = attachmentHandle;
				}
			}
		}

		monitor.worked(50);

		if (attachment == null) {
			return;
		}

		String processAreaName = processAreaWorkingCopy.getName().get();

		// the attachment is expanded into a directory named after the area

		File processContentLocation = new File(ProcessIdeUIPlugin.getDefault()
				.getStateLocation().toFile(), "processContent"); //$NON-NLS-1$
		File localContentDir = new File(processContentLocation, processAreaName);

		IContent content = processAttachments.getContent(attachment);
		if (content == null) {
			return;
		}

		// Sits beside the area directory and holds the content id of the last completed expansion.
		File cachedContentFile = new File(processContentLocation, processAreaName + ".txt"); //$NON-NLS-1$
		if (contentNeedsUpdate(cachedContentFile, content)) {

			// The id file is removed before the old directory is wiped. An update that fails or is
			// cancelled part way therefore leaves no id behind, and the next call downloads again.
			cachedContentFile.delete();
			if (!processContentLocation.exists()) {
				processContentLocation.mkdir();
				checkMonitor(monitor);
			}

			// clean directory, in case something was removed from the attachment
			delete(localContentDir);
			checkMonitor(monitor);
			
			// Temporary download target named after the area; the finally block removes it whether
			// the download and unzip succeed or not.
			File archive = new File(processContentLocation.getAbsolutePath(), processAreaName + ".zip"); //$NON-NLS-1$
			if (archive.exists()) {
				// this is just to get rid of a leftover, it shouldn't happen under
				// normal circumstances
				archive.delete();
				checkMonitor(monitor);
			}

			// make sure we delete it after we're done
			try {
				archive.createNewFile();
				FileOutputStream stream = new FileOutputStream(archive);

				// The repository that owns the underlying process area serves the content bytes,
				// and the download gets 950 of the 1000 progress units.
				ITeamRepository repo = (ITeamRepository) processAreaWorkingCopy.getUnderlyingProcessArea().getOrigin();
				repo.contentManager().retrieveContent(content, stream, new SubProgressMonitor(monitor, 950));

				unzip(archive, localContentDir);
				checkMonitor(monitor);

				// Reached only after unzip returns, so an id is recorded only for a fully expanded
				// archive.
				setCachedContentId(cachedContentFile, content);

			} finally {
				archive.delete();
				checkMonitor(monitor);
			}
		}
	}

	/**
	 * True when any attachment path is processContent.zip or ends in /processContent.zip. For
	 * example, docs/processContent.zip matches but myprocessContent.zip does not; a null working
	 * copy gives false.
	 */
	public static boolean needShowStaticContent(IProcessContainerWorkingCopy processContainerWorkingCopy) {
		if(processContainerWorkingCopy != null) {
			IProcessAttachmentsWorkingCopy attachmentWorkingCopy = processContainerWorkingCopy.getProcessAttachments();
			IProcessAttachmentHandle [] handles = processContainerWorkingCopy.getProcessAttachments().getAttachments();
			for (IProcessAttachmentHandle handle : handles) {
				String path = attachmentWorkingCopy.getPath(handle);
				if(path.equals(PROCESS_CONTENT_ZIP_NAME) || path.endsWith("/" + PROCESS_CONTENT_ZIP_NAME)) { //$NON-NLS-1$
					// Found
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Turns a cancel request into OperationCanceledException, which unwinds loadContent; the
	 * finally block there still deletes the temporary archive.
	 */
	private static void checkMonitor(IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Writes the content's UUID as the file's whole text, replacing what was there. An IOException
	 * is only logged, so a failed write leaves no matching id and the next loadContent downloads
	 * again.
	 */
	private static void setCachedContentId (File cachedContentFile, IContent content) {
		try {
			if (!cachedContentFile.exists()) {
				cachedContentFile.createNewFile();
			}

			if (cachedContentFile.exists()) {
				FileWriter writer = new FileWriter(cachedContentFile);
				writer.write(content.getContentId().getUuidValue());
				writer.close();
			}
		} catch (IOException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
	}

	/**
	 * A missing or unreadable id file, or a first line that differs from the content's UUID, means
	 * the archive must be fetched again.
	 */
	private static boolean contentNeedsUpdate(File cachedContentFile, IContent content) {
		String cachedContentId = getCachedContentId (cachedContentFile);
		if (cachedContentId != null) {
			return !cachedContentId.equals(content.getContentId().getUuidValue());
		}
		return true;
	}

	private static String getCachedContentId(File cachedContentFile) {
		String contentId = null;
		if (cachedContentFile.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(cachedContentFile));
				// Only the first line is read; an empty file yields null, which contentNeedsUpdate
				// treats as stale.
				contentId = reader.readLine();
			} catch (FileNotFoundException e) {
				// if the file was deleted on us meanwhile
			} catch (IOException e) {
				// if reading the file fails
			} catch (IndexOutOfBoundsException e){
				// if the content in the file is empty or not a
				// correct contentId
			}
			finally {
				if (reader != null){
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return contentId;
	}

	/**
	 * Works depth-first, deleting children before their parent, because File.delete fails on a
	 * non-empty directory. listFiles returns null for plain files and missing paths, which ends
	 * the recursion. Failures are ignored, and a missing directory is a no-op.
	 */
	private static void delete(File file) {
		File children[] = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Expands each file and directory entry of the zip under destination, creating missing parent
	 * directories, since an archive need not list them.
	 */
	private static void unzip(File zipFileLocation, File destination) throws IOException {

		destination.mkdirs();
		// The trailing separator makes the prefix test below reject siblings, such as A2 when
		// destination is A. For example, entry ../B/x under processContent/A resolves to
		// processContent/B/x and is skipped.
		String destinationPath = destination.getCanonicalPath() + File.separator;

		ZipFile zip = new ZipFile(zipFileLocation);
		try {
			Enumeration e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry current = (ZipEntry)e.nextElement();

				File entryFile = new File(destination, current.getName());

				// skip entries that would end up outside the destination
				if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
					continue;
				}

				if (current.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// don't overwrite files
					if (!entryFile.exists()) {
						// An existing file is kept, so when a zip holds the same name twice the
						// first entry wins. loadContent wipes the directory beforehand, so files
						// from an older archive do not survive an update.
						entryFile.getParentFile().mkdirs();

						FileOutputStream output = new FileOutputStream(entryFile);
						InputStream input = zip.getInputStream(current);

						// transferStreams closes both streams, so each entry's file handle is
						// released before the next entry is read.
						transferStreams(input,output);
					}
				}
			}

		} finally {
			zip.close();
		}
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes source and destination. Errors
	 * from close are swallowed, while a read or write error still propagates after both are
	 * closed.
	 */
	private static void transferStreams(InputStream source, OutputStream destination) throws IOException {
		byte[] buffer = new byte[8192];
		int bytesRead;

		try {
			while ((bytesRead = source.read(buffer)) != -1) {
				destination.write(buffer, 0, bytesRead);
			}
		} finally {
			try {
				source.close();
			} catch (IOException e) {
			} finally {
				try {
					destination.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Builds a web admin URL from the repository's public root. A process definition gets the
	 * template description action with its item id. A team area gets the team area editor plus its
	 * project area's id and the description tab. Any other container falls through to the project
	 * area editor with the description tab.
	 */
	public static String getDescriptionEditorUrl(IProcessContainer processContainer) {
		String itemID = processContainer.getItemId().getUuidValue();
		ITeamRepository teamRepository = (ITeamRepository) processContainer.getOrigin();
		StringBuffer urlRootBuf = new StringBuffer(teamRepository.publicUriRoot());
		if (processContainer instanceof IProcessDefinition) {
			return urlRootBuf.append("/admin#action=com.ibm.team.process.templateAction&actionId=com.ibm.team.process.authoring.manageTemplateDescription&itemId=") //$NON-NLS-1$
					.append(itemID).toString();
		}
		if (processContainer instanceof ITeamArea) {
			String projectAreaItemID = ((IProcessArea)processContainer).getProjectArea().getItemId().getUuidValue();
			return urlRootBuf.append("/admin#action=com.ibm.team.process.editTeamArea&itemId=") //$NON-NLS-1$
					.append(itemID).append("&projectAreaItemId=") //$NON-NLS-1$
					.append(projectAreaItemID).append("&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor").toString(); //$NON-NLS-1$
		}
		// IProjectArea
		return urlRootBuf.append("/admin#action=com.ibm.team.process.editProjectArea&itemId=") //$NON-NLS-1$
				.append(itemID).append("&tabId=com.ibm.team.process.authoring.jfs.web.ProcessDescriptionEditor").toString(); //$NON-NLS-1$
	}

	public static String getDescriptionEditorText() {
		return Messages.ProcessContentUtil_0;
	}

	/**
	 * Opens url in a workbench browser created with a fixed id. A malformed URL, or a browser that
	 * cannot be created, is logged and nothing opens.
	 */
	public static void openBrowser(String url) {
		IWorkbenchBrowserSupport support;
		try {
			support = PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = support.createBrowser("org.eclipse.ui.browser");  //$NON-NLS-1$
			browser.openURL(new URL(url));
		} catch (PartInitException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		} catch (MalformedURLException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
	}
}
