/*
 * Static helpers that move attachment data between the upload service, the reference model and the
 * attachment widget. An upload reply becomes an AttachmentReference, and a reference becomes a
 * widget view model with label, size text, icon class and an optional thumbnail. The upload
 * request address is built from the work item's project, target and category. A separate helper
 * mirrors attachment insertions and removals between two WorkItemReferences in both directions,
 * for as long as the returned handle is not destroyed.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.ui.iconfonts.IconFonts;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentWidget;
import com.ibm.team.workitem.api.common.IAttachment;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.Attachment;
import com.ibm.team.workitem.web.model.Category;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.AttachmentReference;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.Messages;

public class AttachmentsUtil extends DojoObject {

	private static final String UPLOAD_SERVICE_URI = "com.ibm.team.workitem.service.internal.rest.IAttachmentRestService/";

	/**
	 * Byte limit for thumbnails: 512 * 1000 = 512,000, which is 500 KB in the 1024-based units of
	 * _getAttachmentSize.
	 */
	public static final int THUMBNAIL_PREVIEW_LIMIT = 512 * 1000;

	@Overload
	public static AttachmentWidget.AttachmentViewModel fromAttachmentReference(AttachmentReference t) {
		// Passes undefined, so the two-argument form falls back to a freshly created
		// WorkItemReferences.
		return fromAttachmentReference(t, (WorkItemReferences) JSConstants.VOID);
	}

	public static AttachmentWidget.AttachmentViewModel fromAttachmentReference(AttachmentReference t, WorkItemReferences workItemReferences) {
		workItemReferences = workItemReferences != null ? workItemReferences : new WorkItemReferences();
		IAttachment attachment = t.getAttachment();
		// A URL set on the reference, as fromUploadResponse does, takes priority over the stored
		// attachment's location.
		String url = t.getUrl() != null ? t.getUrl() : attachment.getLocation().locationUri; 

		final AttachmentWidget.AttachmentViewModel result = new AttachmentWidget.AttachmentViewModel()
			.label(new Bindable<String>(NLS.bind(Messages.AttachmentPresentation_ATTACHMENT_LABEL, new Object[]{attachment.getId(), attachment.getLabel()})))
			.info(new Bindable<String>(NLS.bind(Messages.AttachmentPresentation_ATTACHMENT_INFO, attachment.getCreator().getLabel(), _getAttachmentSize(attachment.getContentLength()))))
			.url(new Bindable<String>(url));
		// The icon is chosen from the content type first and only then from the file name.
		result.previewIconClass = new Bindable<String>(_getPreviewIconClass(attachment.getLabel(), attachment.getContentType()));
		
		//Only use thumbnails for images below this size to preserve bandwidth and memory
		if((attachment.getContentType().indexOf("image") != -1) 
				&& attachment.getContentLength() < THUMBNAIL_PREVIEW_LIMIT)
			result.thumbnailUrl = new Bindable<String>(url);
		
		// A reference that matches an added reference is shown as finished: progress 100 and done
		// true. The double cast through Object treats the same object as a NewAttachmentViewModel.
		boolean isAdded = attachmentAdded(t, workItemReferences);
		if(isAdded) {
			((AttachmentWidget.NewAttachmentViewModel)(Object) result)
				.uploadProgress(new Bindable<Double>(100d))
				.uploadDone(new Bindable<Boolean>(true));
		}
		return result;
	}

	/**
	 * Linear scan of the added attachment references, matching by sameDetailsAs rather than by
	 * identity; returns false when none match or the list is empty.
	 */
	public static boolean attachmentAdded(AttachmentReference reference, WorkItemReferences workItemReferences) {
		for(IReference added : workItemReferences.getAddedReferences(WorkItemEndpoints.ATTACHMENT))
			if(reference.sameDetailsAs(added))
				return true;
		return false;
	}
	
	/**
	 * Registers two listeners, one mirroring A into B and one mirroring B into A. The returned
	 * Destroyable owns both, so destroying it stops the mirroring in both directions.
	 */
	public static IDestroyable bindWorkItemReferences(WorkItemReferences referencesA, WorkItemReferences referencesB) {
		Destroyable result = new Destroyable();
		
		IBindableList<IReference> referencesListA = referencesA.getReferences(WorkItemEndpoints.ATTACHMENT);
		WorkItemReferences referencesListB = referencesB;
		result.own(_bind(referencesListA, referencesListB));
		
		referencesListA = referencesB.getReferences(WorkItemEndpoints.ATTACHMENT);
		referencesListB = referencesA;
		result.own(_bind(referencesListA, referencesListB));
		
		return result;
	}
	
	private static IDestroyable _bind(
			IBindableList<IReference> source,
			final WorkItemReferences target) {
		// Changes to the source references are mirrored into the target
		return source.onListChanged().addListener(new CallBacks.ICallback<IBindableList.ChangeEvent<IReference>>() {
			// Inserts and removals are replayed element by element on the target; MODIFY events
			// are ignored.
			public void invokeCallback(IBindableList.ChangeEvent<IReference> t) {
				switch(t.type){
					case INSERT:
						for(IReference a : (IReference[]) t.elements)
							target.add(WorkItemEndpoints.ATTACHMENT, a);
						break;
					case REMOVE:
						for(IReference a : (IReference[]) t.elements)
							target.remove(WorkItemEndpoints.ATTACHMENT, a);
						break;
					case MODIFY:
						break;
				}
			}
		});
	}

	/**
	 * Integer division truncates: 1023 gives "1023 B", 1536 gives "1 KB", and 5,000,000 gives "4
	 * MB" (5,000,000 / 1024 = 4882, and 4882 / 1024 = 4).
	 */
	private static String _getAttachmentSize(int contentLength) {
		return contentLength < 1024 ? NLS.bind("${0} B", contentLength) :
			contentLength < 1024 * 1024 ? NLS.bind("${0} KB", contentLength / 1024) :
				NLS.bind("${0} MB", contentLength / 1024 / 1024);
	}

	/**
	 * The tests are case-sensitive substring matches checked in order, so the first match wins.
	 * "backup.tar.pdf" contains ".tar" and gets the zipped icon, and "REPORT.PDF" gets the generic
	 * one. Both .doc/.odt and .pdf map to the presentation icon.
	 */
	private static String _getPreviewIconClass(String attachmentName, String contentType) {
		if(contentType.indexOf("image") != -1) { //$NON-NLS-1$
			return IconFonts.IMAGE_FILE;
		} else if(attachmentName.indexOf(".zip") != -1 || attachmentName.indexOf(".gz") != -1 || attachmentName.indexOf(".tar") != -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return IconFonts.ZIPPED_FILE;
		} else if(attachmentName.indexOf(".doc") != -1 || attachmentName.indexOf(".odt") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
			return IconFonts.PRESENTATION_FILE;
		} else if(attachmentName.indexOf(".xls") != -1 || attachmentName.indexOf(".csv") != -1 || attachmentName.indexOf(".ods") != -1) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return IconFonts.SPREADSHEET_FILE;
		} else if(attachmentName.indexOf(".pdf") != -1) { //$NON-NLS-1$
			return IconFonts.PRESENTATION_FILE;
		} else if(attachmentName.indexOf(".ogg") != -1 || attachmentName.indexOf(".mp4") != -1 ||  //$NON-NLS-1$ //$NON-NLS-2$ 
				attachmentName.indexOf(".webm") != -1 || attachmentName.indexOf(".mov") != -1 ||   //$NON-NLS-1$ //$NON-NLS-2$
				attachmentName.indexOf(".avi") != -1) { //$NON-NLS-1$
			return IconFonts.VIDEO_FILE;
		} else {
			return IconFonts.GENERIC_FILE;
		}
	}
	
	/**
	 * Shape of the upload service reply handed to the converter. A set error takes precedence over
	 * files. Each native method takes a field value and returns the object, so calls can be
	 * chained.
	 */
	public static class UploadResponse {
		public UploadFileResponse[] files;
		public String error;
		public native UploadResponse files(UploadFileResponse[] files); 
		public native UploadResponse error(String error);
	}

	/**
	 * One uploaded file as reported by the server; fromUploadResponse copies its id, uuid, size,
	 * type, name and url into the new reference.
	 */
	public static class UploadFileResponse {
		public int id;
		public String uuid;
		public String url;
		public String name;
		public int size;
		public String type;
		public native UploadFileResponse id(int id);
		public native UploadFileResponse uuid(String uuid);
		public native UploadFileResponse url(String url);
		public native UploadFileResponse name(String name);
		public native UploadFileResponse size(int size);
		public native UploadFileResponse type(String type);
	}
	

	/**
	 * Result shape: service prefix + upload path + "?projectId=P&multiple=true", then "&target=T"
	 * only when the target iteration is not null, then "&category=C" in every case.
	 */
	public static String uploadUrl(WorkItemWorkingCopy workItem) {
		String result = new StringBuilder(String.valueOf(TeamServerClient._getServicePrefix()))
			.append(UPLOAD_SERVICE_URI)
			.append("?projectId=").append(workItem.getProjectAreaItemId()) //$NON-NLS-1$
			.append("&multiple=true") //$NON-NLS-1$
			.toString();
		
		Iteration target = (Iteration) workItem.getValue("target"); //$NON-NLS-1$
		if(!target.isNull()) {
			result += "&target=" + target.getItemId(); //$NON-NLS-1$
		}
		Category category = (Category) workItem.getValue("category"); //$NON-NLS-1$
		result += "&category=" + category.getItemId(); //$NON-NLS-1$
		
		return result;
	}
	
	public static AttachmentReference fromUploadResponse(UploadResponse uploadResponse) {
		// A non-null error string is rethrown as it is, before the file list is looked at.
		if(uploadResponse.error != null) {
			throw new JavaScriptException(uploadResponse.error);
		}
		// Exactly one file is accepted; a missing list, zero files or several files all raise the
		// generic upload error.
		if(uploadResponse.files == null || uploadResponse.files.length != 1) {
			throw new JavaScriptException(Messages.AttachmentPresentation_UPLOAD_ERROR);
		}
		final UploadFileResponse response = uploadResponse.files[0];
		// The new attachment is credited to the signed-in contributor, not to a creator taken from
		// the reply.
		AttachmentReference attachmentReference = new AttachmentReference(
			(Attachment) new Attachment.AttachmentBuilder(response.uuid)
				.id(response.id)
				.creator(Contributor.getAuthenticatedContributor())
				.contentLength(response.size)
				.contentType(response.type)
				.label(response.name)
				.build());
		
		// comment
		attachmentReference.setComment(response.name);

		// url
		attachmentReference.setUrl(response.url);

		// reference icon url
		attachmentReference.setIconUrl(
				WorkItemEndpoints.ATTACHMENT.getIcon().toUri());
		
		// The URL set above is what fromAttachmentReference later uses for the link and, for small
		// images, the thumbnail.
		return attachmentReference;
	}
}
