/*
 * Wiki reference detector that maps attachment names to local files. A downloaded attachment maps
 * to its file; otherwise the attachment is registered for download and maps to a pending image.
 * The detector keeps its attachment list in step with the page by listening for attachment
 * additions and removals, reloading the full list each time. The repository URI and project area
 * of the page go to the base detector when it is constructed.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.IResolvedWikiPageListener;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAdapter;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.transformer.WikiPageAttachmentReferenceDetector;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Assert;

public class ClientReferenceDetector extends WikiPageAttachmentReferenceDetector {
	private final ResolvedWikiPage fPage;
	/**
	 * Both events replace the whole attachment set from the page rather than applying the single
	 * added or removed attachment.
	 */
	private IResolvedWikiPageListener fListener = new ResolvedWikiPageAdapter() {
		public void attachmentAdded(ResolvedWikiPageAttachment attachment) {
			setAttachments(Attachments.getAttachments(fPage.getAttachments()));
		}
		public void attachmentRemoved(ResolvedWikiPageAttachment attachment) {
			setAttachments(Attachments.getAttachments(fPage.getAttachments()));
		}
	};

	/**
	 * File URI of the in-progress image, computed once when the class loads.
	 */
	private static final URI IMG_PENDING;
	static {
		URL imageKitUrl = JazzResources.createURL(ImagePool.IN_PROGRESS);
		String file = imageKitUrl.getFile();
		IMG_PENDING = new File(file).toURI();
	}

	public ClientReferenceDetector(ResolvedWikiPage page) {
		// repositoryUri is static because it must run inside the super call, before any field is
		// assigned.
		super(repositoryUri(page), page.getProjectArea(), false);

		fPage = page;
		setAttachments(Attachments.getAttachments(page.getAttachments()));
		
		// set up listeners
		page.addListener(fListener);
	}

	private static URI repositoryUri(ResolvedWikiPage page) {
		ITeamRepository repository = PlanningClientPlugin.getTeamRepository(page.getWikiPage());
		try {
			return new URI(repository.getRepositoryURI());
		} catch (URISyntaxException e) {
			// An unparsable repository URI fails the assertion; the return exists only to satisfy
			// the compiler.
			Assert.isTrue(false, e.getMessage());
			return null;	// not reached
		}
	}

	public IItemReferenceDetector.Reference detect(String text) {
		// The base result is kept as the answer when the text names no downloadable attachment.
		IItemReferenceDetector.Reference uri = super.detect(text);
		// The lookup uses the exact text as the key into the attachment map.
		IWikiPageAttachment attachment = (IWikiPageAttachment) fAttachmentsMap.get(text);
		if (attachment != null && WikiPageAttachmentStore.shouldDownload(attachment)) {
			if (WikiPageAttachmentStore.isDownloaded(attachment)) {
				return new IItemReferenceDetector.Reference(WikiPageAttachmentStore.getFileUri(attachment));
			}
			// If the attachment is not yet on disk, it is registered with the store and the
			// pending image is returned, carrying the attachment's UUID.
			WikiPageAttachmentStore.getInstance().registerWikiPageAttachment(attachment);
			IItemReferenceDetector.Reference link = new IItemReferenceDetector.Reference(IMG_PENDING, attachment.getItemId().getUuidValue());
			return link;
		}
		return uri;
	}
}
