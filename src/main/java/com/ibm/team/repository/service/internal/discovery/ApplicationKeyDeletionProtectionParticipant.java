package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.service.IHybridApplicationMigrationService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.oauth.IConsumerDeletionProtectionParticipant;

/**
 * Responsible for ensuring applications keys pertaining to registered Jazz hosted applications are only managed directly.
 */
public class ApplicationKeyDeletionProtectionParticipant extends AbstractService implements IConsumerDeletionProtectionParticipant {

	/**
	 * @see IConsumerDeletionProtectionParticipant#shouldAllowConsumerDeletion(String)
	 */
	@Override
	public String shouldAllowConsumerDeletion(String consumerKey) throws TeamRepositoryException {
		// Allow the consumer to be deleted without any restrictions while transforming the JTS to an app
		IHybridApplicationMigrationService hybridMigrationService = (IHybridApplicationMigrationService) getService(IHybridApplicationMigrationService.class);
		// While the JTS is being transformed to an application, deletion is always allowed, and no
		// friend lookup is made.
		if(hybridMigrationService.isTransformingJTSToApp())
			return null;
		
		IInternalFriendsService friendsService = (IInternalFriendsService)getService(IInternalFriendsService.class);
		IFriend jazzFriend = friendsService.getFriendByHostConsumerKey(consumerKey);
		// A consumer key that is the host key of a registered friend must not be deleted here. The
		// returned message naming the key and friend title is the refusal reason; null means
		// deletion is allowed.
		if (jazzFriend != null) {
			return NLS.bind(Messages.getClientString("ApplicationKeyDeletionProtectionParticipant.CannotDelete"), consumerKey, jazzFriend.getTitle());
		}
		return null;
	}
	
}
