package com.ibm.team.repository.common.transport;

import java.io.IOException;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A content service that can hand a content straight to a receiver (which writes it where it is
 * wanted) instead of returning it.
 */
public interface IDirectWritingContentService extends ITeamContentService {

	/**
	 * Takes a content from a content service.
	 */
	public interface ITeamContentReceiver {

		/**
		 * Takes the content; it is open only during the call.
		 */
		void receiveContent(TeamContent content) throws IOException, InternalRepositoryException;
	}

	/**
	 * Finds the content of that id and hands it to the receiver.
	 */
	void getWithReceiver(String id, ITeamContentReceiver receiver) throws IOException, TeamRepositoryException;
}
