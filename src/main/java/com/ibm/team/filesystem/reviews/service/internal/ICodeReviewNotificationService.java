/*
 * Declares the code review notification contract: emitting notifications for a save result, and
 * checking for and sending queued messages.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.filesystem.reviews.common.ICodeReviewSaveResult;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ICodeReviewNotificationService {
	void sendQueuedMessages();
	boolean hasQueuedMessages();
	void emitNotifications(final ICodeReviewSaveResult saveResult) throws TeamRepositoryException;
	
}
