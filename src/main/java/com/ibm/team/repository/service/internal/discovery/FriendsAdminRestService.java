/*
 * Admin REST endpoints that add, list and remove friend entries, handing storage to the internal
 * friends service fetched on each call. Adding checks that all five text fields are non-blank,
 * trims them, parses the root services value as a URI and builds a friend through the factory
 * before passing it on. Deleting checks and trims only the title. Checked exceptions from the
 * service and from URI parsing become TeamRepositoryException, while blank fields raise
 * IllegalArgumentException.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import org.eclipse.osgi.util.NLS;

public class FriendsAdminRestService extends AbstractService implements IFriendsAdminRestService {

	private static final String ROOT_SERVICES = "rootServices"; //$NON-NLS-1$
	private static final String OAUTH_DOMAIN = "oauthDomain"; //$NON-NLS-1$
	private static final String OAUTH_CONSUMER_SECRET = "oauthConsumerSecret"; //$NON-NLS-1$
	private static final String OAUTH_CONSUMER_KEY = "oauthConsumerKey"; //$NON-NLS-1$
	private static final String TITLE = "title"; //$NON-NLS-1$

	private IInternalFriendsService getFriendsService() {
		return getService(IInternalFriendsService.class);
	}

	@Override
	public void postNewFriend(ParmsNewFriend params) throws TeamRepositoryException {
		// Validation runs first, so the trim calls in createNewFriend never meet a null field.
		validateParams(params);
		IFriend friend = createNewFriend(params);
		try {
			getFriendsService().addNewFriend(friend);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		catch(java.net.URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private void validateParams(ParmsNewFriend params) {
		checkNullOrEmpty(OAUTH_CONSUMER_KEY, params.oauthConsumerKey);
		checkNullOrEmpty(OAUTH_CONSUMER_SECRET, params.oauthConsumerSecret);
		checkNullOrEmpty(OAUTH_DOMAIN, params.oauthDomain);
		checkNullOrEmpty(ROOT_SERVICES, params.rootServices);
		checkNullOrEmpty(TITLE, params.title);
	}

	private IFriend createNewFriend(ParmsNewFriend params) throws TeamRepositoryException {

		URI rootServicesURI;
		try {
			rootServicesURI = new URI(params.rootServices.trim());
		} catch (URISyntaxException e1) {
			throw new TeamRepositoryException(e1);
		}
		// The domain list holds just the one trimmed domain.
		IFriend friend = IFriendFactory.INSTANCE.createFriend(null, params.title.trim(),
				Collections.singletonList(params.oauthDomain.trim()), rootServicesURI, params.oauthConsumerKey.trim(),
				params.oauthConsumerSecret.trim(), false);
		return friend;
	}

	@Override
	public FriendDTO[] getFriends() throws TeamRepositoryException, IOException {
		return getFriendsService().getFriends();
	}

	/**
	 * The value is trimmed only for the length test, so callers still trim their own copy
	 * afterwards.
	 */
	private void checkNullOrEmpty(String fieldName, String value) {
		boolean error = false;
		if (value == null) {
			error = true;
		} else {
			value = value.trim();
			if (value.length() == 0) {
				error = true;
			}
		}
		if (error) {
			// fieldName is the parameter's field name, such as title, bound into the localized
			// message.
			String message = NLS.bind(Messages.getClientString("FriendsAdminRestService.EmptyFieldError"), fieldName); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteFriend(ParmsTitle params) throws IOException, TeamRepositoryException {
		checkNullOrEmpty(TITLE, params.title);
		// Trimmed the same way as on add, so a padded title like " A " is sent as "A".
		String title = params.title.trim();
		getFriendsService().removeFriend(title);
	}
}
