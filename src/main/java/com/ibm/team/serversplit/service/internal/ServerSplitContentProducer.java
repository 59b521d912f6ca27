/*
 * Reads one repository content item by its content id, either handing back an InputStream or
 * copying its bytes into a caller's OutputStream. setValues must run before either method, since
 * both dereference the stored content and read the flag. The flag picks the internal service's
 * application-managed lookup or the plain content service lookup, and each path delivers the
 * TeamContent to an anonymous receiver callback. A TeamRepositoryException is printed and
 * swallowed, so callers see no error.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.IInternalContentService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServerSplitContentProducer {

	private IContent content;
	private boolean isApplicationManaged;
	/**
	 * Filled by the receiver callback in getContentStream and kept between calls, so after a
	 * swallowed failure the method returns whatever an earlier call left here, or null.
	 */
	private InputStream in;
	private IContentService contentService = null;
	private IInternalContentService internalContentService = null;

	public ServerSplitContentProducer(IContentService contentService, IInternalContentService internalContentService) {
		this.contentService = contentService;
		this.internalContentService = internalContentService;
	}

	/**
	 * Replaces the content and lookup mode for later calls, so one producer can be reused for
	 * several items.
	 */
	public void setValues(IContent content, boolean isApplicationManaged) {
		this.content = content;
		this.isApplicationManaged = isApplicationManaged;
	}

	public InputStream getContentStream() throws IOException {
		String contentId = content.getContentId().getUuidValue();
		try {
			if (isApplicationManaged) {
				internalContentService.getWithReceiverApplicationManaged(contentId, new IDirectWritingContentService.ITeamContentReceiver() {
					public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
						in = tc.getInputStream();
					}
				});

			} else {
				contentService.getWithReceiver(contentId, new IDirectWritingContentService.ITeamContentReceiver() {
					public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
						in = tc.getInputStream();
					}
				});
			}
		} catch (TeamRepositoryException teamRepoException) {
			teamRepoException.printStackTrace();
		}

		return in;
	}

	/**
	 * The copy runs inside the receiver callback, and this method never closes the caller's
	 * stream.
	 */
	public void writeTo(OutputStream outputStream) throws IOException {
		String contentId = content.getContentId().getUuidValue();
		try {
			if (isApplicationManaged) {
				internalContentService.getWithReceiverApplicationManaged(contentId, new IDirectWritingContentService.ITeamContentReceiver() {
					public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {

						tc.pumpBytes(outputStream, 8192);
					}
				});
			} else {
				contentService.getWithReceiver(contentId, new IDirectWritingContentService.ITeamContentReceiver() {
					public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
						tc.pumpBytes(outputStream, 8192);
					}
				});
			}
		} catch (TeamRepositoryException teamRepoException) {
			teamRepoException.printStackTrace();
		}
	}
}
