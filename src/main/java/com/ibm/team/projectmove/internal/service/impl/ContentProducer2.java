/*
 * Streams the bytes of a repository content item into a caller's output stream. Callers construct
 * it with the two content services, call setValues to choose the content and whether it is
 * application managed, and then call writeTo. setValues must come before writeTo, because writeTo
 * reads the content field at once. The flag picks which service fetches the content by UUID, and
 * both routes hand the received TeamContent to a receiver that pumps its bytes into the given
 * stream.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.IInternalContentService;

import java.io.IOException;
import java.io.OutputStream;

public class ContentProducer2 {

	 private IContent content;
	 private boolean isApplicationManaged;
	
	 private IContentService contentService;
	 private IInternalContentService internalContentService;

	 public ContentProducer2(IContentService contentService2, IInternalContentService internalContentService2) {
		contentService = contentService2;
		internalContentService = internalContentService2;
		 
	 }

	 
	 /**
	  * Can be called again to reuse the same producer for another content item, since writeTo
	  * reads only these two fields.
	  */
	 public void setValues(IContent content2, boolean isApplicationManaged2) {
		content = content2;
		isApplicationManaged = isApplicationManaged2;
	 }

	 public void writeTo(final OutputStream outputStream) 
	            throws IOException {
			// The content is looked up by the UUID string of its content ID.
			String uuidstr = content.getContentId().getUuidValue();
				 
			try {
					// Application-managed content is fetched through the internal service; all
					// other content goes through the public IContentService.
					if(isApplicationManaged) {
						internalContentService.getWithReceiverApplicationManaged(uuidstr, 
							new IDirectWritingContentService.ITeamContentReceiver() {
								public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
									tc.pumpBytes(outputStream, 8192);
								}
							}); 
					} else {							
						contentService.getWithReceiver(uuidstr,  
							new IDirectWritingContentService.ITeamContentReceiver() {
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
