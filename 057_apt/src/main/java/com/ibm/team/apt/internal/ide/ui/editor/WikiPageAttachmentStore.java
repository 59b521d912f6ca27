/*
 * Caches image attachments of wiki pages as local files in the plugin's configuration area and
 * tells listeners when a download finishes. A caller hands an attachment to
 * registerWikiPageAttachment. If its content type is an image type and no file exists yet at its
 * derived path, a background job copies the repository content into that file and then notifies
 * every registered listener from the job. The path is built from the attachment's item UUID and
 * its name, and the same path is used by isDownloaded, getFileUri and the job. One shared instance
 * is reached through getInstance.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.IContentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class WikiPageAttachmentStore {
	
	public static interface IWikiPageAttachmentResolveListener {
		  void wikiPageAttachmentResolved(IWikiPageAttachment newAttachment);
	}
	

	/**
	 * Downloads the content of one attachment; as a system job with long priority it is hidden
	 * from the user's job list and runs behind shorter jobs.
	 */
	private class WikiPageContentResolver extends FoundationJob {

		private final IWikiPageAttachment fAttachment;

		public WikiPageContentResolver(IWikiPageAttachment attachment) {
			super(Messages.WikiPageAttachmentStore_JOB_PAGE_ATTACHEMENT_RESOLVER);
			Assert.isNotNull(attachment);
			fAttachment = attachment;
			setSystem(true);
			setPriority(Job.LONG);
		}

		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			IContentManager contentManager = PlanningClientPlugin.getTeamRepository(fAttachment).contentManager();
			File localFile = new File(getFilePath(fAttachment).toOSString());
			OutputStream outStream = new FileOutputStream(localFile);
			// The stream is closed in finally even when retrieval throws; in that case the method
			// exits before the listeners are notified.
			try {
				contentManager.retrieveContent(fAttachment.getContent(), outStream, monitor);
			}
			finally {
				outStream.close();
			}
			
			// Listeners are notified only after the stream is closed, so a listener that opens the
			// file sees the full content.
			fireWikiPageAttachmentResolved(fAttachment);				
			return Status.OK_STATUS;
		}

	}

	/**
	 * Identity mode compares listeners with ==, so adding the same instance twice stores it once.
	 */
	private ListenerList fListener = new ListenerList(ListenerList.IDENTITY);

	private WikiPageAttachmentStore() {
	}
	
	public void addWikiPageAttachmentListener(IWikiPageAttachmentResolveListener l) {
		fListener.add(l);
	}
	
	public void removeWikiPageAttachmentListener(IWikiPageAttachmentResolveListener l) {
		fListener.remove(l);
	}

	protected void fireWikiPageAttachmentResolved(IWikiPageAttachment newAttachment) {
		// getListeners returns a snapshot, so a listener that removes itself during notification
		// does not disturb this loop.
		for (Object l : fListener.getListeners()) {
			((IWikiPageAttachmentResolveListener)l).wikiPageAttachmentResolved(newAttachment);
		}
	}

	/**
	 * Non-image attachments and attachments whose file already exists are skipped without firing
	 * any event, so callers must check isDownloaded themselves to show cached files.
	 */
	public void registerWikiPageAttachment(IWikiPageAttachment newAttachment) {
		if (shouldDownload(newAttachment) && !isDownloaded(newAttachment)) {
			new WikiPageContentResolver(newAttachment).schedule();
		}
	}
	
	private static WikiPageAttachmentStore fInstance;


	/**
	 * Synchronized lazy creation, so concurrent first calls all get the same instance.
	 */
	public static synchronized WikiPageAttachmentStore getInstance() {
		if (fInstance == null) {
			fInstance = new WikiPageAttachmentStore();
		}
		return fInstance;
	}

	public static URI getFileUri(IWikiPageAttachment attachment) {
		IPath path = getFilePath(attachment);
		return new File(path.toOSString()).toURI();
	}
	
	/**
	 * Exact membership test of the content type string against the set of image types.
	 */
	public static boolean shouldDownload(IWikiPageAttachment attachment) {
		String type = attachment.getContent().getContentType();
		return Attachments.IMAGE_CONTENT_TYPES.contains(type);
	}


	public static boolean isDownloaded(IWikiPageAttachment attachment) {
		File file = new File(getFilePath(attachment).toOSString());
		return file.exists();
	}
	
	private static IPath getFilePath(IWikiPageAttachment attachment) {
		// Example: an attachment with UUID value <uuid> and name "img/a.png" maps to
		// "<uuid>_img_a.png" inside the plugin's configuration area.
		StringBuilder appendix = new StringBuilder();
		appendix.append(attachment.getItemId().getUuidValue());
		appendix.append('_');
		appendix.append(toFileNameSegment(attachment.getName()));
		return JazzResources.getFilePathFromConfigArea(PlanningUIPlugin.getPluginId(), appendix.toString());
	}

	private static String toFileNameSegment(String name) {
		// A null name is returned as null, and StringBuilder.append then writes the text "null"
		// into the path.
		if (name == null) {
			return null;
		}
		// Both separators are replaced, so a name cannot add directory levels under the
		// configuration area.
		return name.replace('/', '_').replace('\\', '_');
	}
}
