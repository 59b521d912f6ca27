/*
 * Refuses deletion of any consumer that IOAuthProviderService reports as private, by returning a
 * localized message that names the key. For any other key it returns null.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

public class ImplicitKeyDeletionProtectionParticipant extends AbstractService implements IConsumerDeletionProtectionParticipant {

	@Override
	public String shouldAllowConsumerDeletion(String consumerKey)
			throws TeamRepositoryException {
		// The provider service is looked up on each call, not cached.
		IOAuthProviderService service = (IOAuthProviderService)getService(IOAuthProviderService.class);
		if(service.isConsumerPrivate(consumerKey)) {
			return NLS.bind(Messages.getClientString("ImplicitKeyDeletionProtectionParticipant.CannotDelete"),
					consumerKey);
		}
		return null;
	}

}
