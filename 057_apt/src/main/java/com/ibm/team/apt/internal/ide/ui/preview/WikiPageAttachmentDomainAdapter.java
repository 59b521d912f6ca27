/*
 * Describes a wiki page attachment in a preview as HTML lines for name, creator, content type and
 * size, followed by an inline image when the attachment is an image already stored locally.
 * convertToDomainObject accepts a bare attachment as is and unwraps a ResolvedWikiPageAttachment
 * to its attachment. generateContentAsHTML works on that result but still checks the original
 * input for the predefined flag.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.Attachments;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.SizeUnit;
import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.ide.ui.editor.WikiPageAttachmentStore;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

public class WikiPageAttachmentDomainAdapter extends DomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof IWikiPageAttachment) {
			return object;
		}
		if (object instanceof ResolvedWikiPageAttachment) {
			ResolvedWikiPageAttachment resolved = (ResolvedWikiPageAttachment) object;
			return resolved.getAttachment();
		}
		return null;
	}

	@Override
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		return Messages.WikiPageAttachmentDomainAdapter_JOB_INFO;
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		// Unsupported inputs convert to null and produce no output.
		IWikiPageAttachment attachment = (IWikiPageAttachment) convertToDomainObject(input);
		if (attachment == null) {
			return;
		}

		Html.append(body, Messages.WikiPageAttachmentDomainAdapter_CONTENT_NAME);
		// The name is escaped before it is inserted into the HTML.
		Html.append(body, XMLStrings.escape(attachment.getName()));
		Html.BR.open(body);
		
		IContributor creator = null;
		// A failed creator fetch drops the whole created-by line, while the rest of the preview
		// still renders.
		try {
			creator = resolve(attachment.getCreator(), IContributor.NAME_PROPERTY);
			Html.append(body, Messages.WikiPageAttachmentDomainAdapter_CONTENT_CREATED_BY);
			// The predefined flag exists only on the resolved wrapper, so a bare attachment always
			// shows the creator's name; the creator is fetched in both cases.
			if (input instanceof ResolvedWikiPageAttachment && ((ResolvedWikiPageAttachment) input).isPredefined()) {
				Html.append(body, Messages.WikiPageAttachmentDomainAdapter_PREDEFINED_CREATOR);
			} else {
				Html.append(body, XMLStrings.escape(creator.getName()));
			}
			Html.BR.open(body);
		} catch (TeamRepositoryException ignore) {
		}

		Html.append(body, Messages.WikiPageAttachmentDomainAdapter_CONTENT_TYPE);
		Html.append(body, XMLStrings.escape(attachment.getContent().getContentType()));
		Html.BR.open(body);

		// SizeUnit.find picks a unit for the raw byte count and convert expresses the count in
		// that unit, so the size message gets the converted whole number and the unit as its two
		// arguments.
		long size = attachment.getContent().getRawLength();
		SizeUnit unit = SizeUnit.find(size);
		long fileSize = SizeUnit.convert(size, SizeUnit.BYTE, unit);
		Html.append(body, Messages.WikiPageAttachmentDomainAdapter_CONTENT_SIZE);
		String sizeDetails = MessageFormat.format(
				Messages.WikiPageAttachmentDomainAdapter_CONTENT_SIZE_VALUE_UNIT, 
				fileSize, unit);
		Html.append(body, sizeDetails);
		Html.BR.open(body);

		String contentType = attachment.getContent().getContentType();
		// The image is shown only for listed image content types that have a downloaded local
		// copy, and its source points at that local file.
		if (Attachments.IMAGE_CONTENT_TYPES.contains(contentType) && WikiPageAttachmentStore.isDownloaded(attachment)) {
			URI fileUri = WikiPageAttachmentStore.getFileUri(attachment);
			Html.IMG.open(body, new Html.Attribute("src", fileUri.toString())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Fetches a partial item from the handle's repository holding only the named properties. The
	 * first hint is required and the varargs add more. Because the cast is unchecked, the caller's
	 * target type must match the fetched item.
	 */
	private <T extends IItem> T resolve(IItemHandle handle, String hint, String... hints) throws TeamRepositoryException {
		IItemManager itemManager = PlanningClientPlugin.getTeamRepository(handle).itemManager();
		List<String> allHints = new ArrayList<String>(1 + hints.length);
		allHints.add(hint);
		allHints.addAll(Arrays.asList(hints));
		
		@SuppressWarnings("unchecked")
		T item = (T) itemManager.fetchPartialItem(handle, 0, allHints, new NullProgressMonitor());
		return item;
	}

}
