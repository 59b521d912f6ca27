/*
 * Keeps the friends configuration parsed from an RDF file, whose URL comes from a configuration
 * property or a default location, and serves its public form as discovery content. getRawContent
 * parses the file into the shared friendsConfig field and returns the emitted public document as
 * text. The admin methods check the admin permission, edit that same object under its lock,
 * rewrite the file with emitPrivateDocument and reload. A file missing at activation is remembered
 * and rethrown on each load until deactivation.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Server service to load the friendsconfig.rdf, which lists the applications
 * that are friends with this one. The location of the file can be overridden
 * through a configuration property.
 */
public class FriendsService extends BaseDiscoveryService implements IFriendsService, IInternalFriendsService {
	private static final String FRIENDS_RESOURCE = "friendsconfig.rdf"; //$NON-NLS-1$
	private static final Log logger = LogFactory.getLog(FriendsService.class.getName());
	private static final String FULL_LOCATION_PROPERTY = "com.ibm.team.repository.friends.config.location"; //$NON-NLS-1$
	private FriendsConfig friendsConfig;
	/**
	 * Set only when activation found no file, and while it is set getRawContent fails without
	 * trying the file again.
	 */
	private FileNotFoundException failureException;

	@Override
	protected void deactivate() {
		super.deactivate();
		// Clearing the remembered failure lets the next activation retry the file.
		this.failureException = null;
	}

	@Override
	protected void activate() {
		super.activate();
		try {
			reloadContent();
		} catch (FileNotFoundException ex) {
			this.failureException = ex;
		} catch (IOException e) {
			// Any I/O error other than a missing file makes activation itself fail.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected String getRawContent() throws IOException {
		if (this.failureException != null) {
			throw this.failureException;
		}
		URL url = getFriendsConfigURL();
		// Neither the property nor the default location produced a URL.
		if (url == null) {
			String message = NLS.bind(Messages.getClientString("FriendsDiscoveryService.FileNotConfigured"), //$NON-NLS-1$
					FULL_LOCATION_PROPERTY, new Object[] { FRIENDS_RESOURCE });
			throw new FileNotFoundException(message);
		}

		InputStream friendsConfigInputStream = null;

		String resourceContents;
		try {
			friendsConfigInputStream = url.openStream();
			// getFriendsConfig and the admin methods later read the object stored in this field.
			friendsConfig = FriendsConfig.getFriendsConfig(friendsConfigInputStream);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			try {
				// The parsed config is written out as its public document and read back, so the
				// returned text is that emitted form and not the raw file bytes.
				friendsConfig.emitPublicFriendsDocument(bos);
				InputStream in = new ByteArrayInputStream(bos.toByteArray());

				resourceContents = getResourceContents(in);
			} finally {
				bos.close();
			}
		} catch (FileNotFoundException ex) {
			String message = NLS.bind(Messages.getClientString("FriendsDiscoveryService.FileNotConfigured"), //$NON-NLS-1$
					LOCATION_PROPERTY, new Object[] { FRIENDS_RESOURCE });
			logger.error(message);
			String oldMessage = ex.getMessage();
			// The new message names the property and the resource, then adds the original message
			// on a new line when there is one, and the original exception is kept as the cause.
			message = oldMessage == null ? message : message + '\n' + ex.getMessage();
			FileNotFoundException ex2 = new FileNotFoundException(message);
			ex2.initCause(ex);
			throw ex2;
		} finally {
			// The file stream is closed on every path, including a parse failure.
			if (friendsConfigInputStream != null)
				friendsConfigInputStream.close();
		}

		return resourceContents;
	}

	private URL getFriendsConfigURL() throws MalformedURLException {
		URL location = null;
		// Check the configured location first
		location = getLocationFromConfigProperty(LOCATION_PROPERTY);

		// The property wins, the default location is used only when the property yields no URL,
		// and the result can still be null.
		if (location == null) {
			location = computeDefaultLocation(FRIENDS_RESOURCE);
		}

		return location;
	}

	public FriendsConfig getFriendsConfig() throws IOException {
		// The returned object is whatever getRawContent last assigned to the field, and content
		// loading is requested first.
		getServiceContent();
		return friendsConfig;
	}

	@Override
	protected Log getLogger() {
		return logger;
	}

	public void addNewFriend(IFriend newFriend) throws IOException, TeamRepositoryException, URISyntaxException {
		getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		FriendsConfig config = getFriendsConfig();
		// Locking the config makes concurrent adds and removes on the same object change and write
		// the file one at a time.
		synchronized (config) {
			checkForDuplicates(config, newFriend);
			config.addNewFriend(newFriend);
			URL location = getFriendsConfigURL();
			// The URL path is percent-decoded into a local file path, so "%20" in a directory name
			// becomes a space.
			File file = new File(URLDecoder.decode(location.getPath(), "UTF-8")); //$NON-NLS-1$
			// Opening the stream truncates the existing file, and the whole private document, now
			// holding the new friend, is then written.
			OutputStream out = new FileOutputStream(file);
			try {
				config.emitPrivateDocument(out);
				reloadContent();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Throw error if a duplicate title or oauth domain is detected
	 * 
	 * @throws TeamRepositoryException
	 */
	private void checkForDuplicates(FriendsConfig config, IFriend newFriend) throws TeamRepositoryException {
		// Titles are compared first, so a request that clashes on both title and domain reports
		// the title.
		IFriend existing = config.getFriendMatchForTitle(newFriend.getTitle());
		if (existing != null) {
			String message = NLS.bind(Messages.getClientString("FriendsService.DuplicateTitle"), newFriend.getTitle(), new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}
		// Only the first OAuth domain is checked, and friends built by the admin REST service
		// carry exactly one.
		String oauthDomain = (String) newFriend.getOauthDomainURIs().get(0);

		existing = config.getFriendMatchForOauthDomain(oauthDomain);
		if (existing != null) {
			String message = NLS.bind(Messages.getClientString("FriendsService.DuplicateOAuthDomain"), oauthDomain, new Object[0]); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}
	}

	public String getFriendsConfigLocation() {
		return getStringConfigProperty(LOCATION_PROPERTY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.discovery.IInternalFriendsService#getFriends()
	 */
	public FriendDTO[] getFriends() throws TeamRepositoryException, IOException {
		getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		List<IFriend> friends = getFriendsConfig().getFriends();
		// An empty config yields a zero-length array, not null.
		if (friends.isEmpty()) {
			return new FriendDTO[0];
		}
		List<FriendDTO> result = new ArrayList<FriendDTO>(friends.size());
		for (IFriend friend : friends) {
			result.add(createFriendDTO(friend));
		}
		return result.toArray(new FriendDTO[result.size()]);
	}

	private FriendDTO createFriendDTO(IFriend friend) {
		FriendDTO dto = DtoFactory.eINSTANCE.createFriendDTO();
		dto.setTitle(friend.getTitle());
		// The root services URL and the first OAuth domain are copied only when present, and the
		// consumer secret is never set on the DTO.
		if (friend.getRootServicesLocation() != null) {
			dto.setRootServicesURL(friend.getRootServicesLocation().toString());
		}
		@SuppressWarnings("unchecked")
		List<String> oauthDomainURIs = friend.getOauthDomainURIs();
		if ((oauthDomainURIs != null) && !oauthDomainURIs.isEmpty()) {
			dto.setOAuthDomain((String) friend.getOauthDomainURIs().get(0));
		}
		dto.setOAuthConsumerKey(friend.getOauthConsumerKey());

		return dto;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.discovery.IInternalFriendsService#removeFriend(java.lang.String)
	 */
	public void removeFriend(String title) throws IOException, TeamRepositoryException {
		getService(IPermissionService.class).assertPermission("JazzAdmins"); //$NON-NLS-1$
		FriendsConfig config = getFriendsConfig();
		synchronized (config) {
			IFriend friend = config.getFriendMatchForTitle(title);
			// An unknown title removes nothing, yet the file is still rewritten and the content
			// reloaded.
			if (friend != null) {
				config.removeFriend(friend);
			}
			URL location = getFriendsConfigURL();
			File file = new File(URLDecoder.decode(location.getPath(), "UTF-8")); //$NON-NLS-1$
			OutputStream out = new FileOutputStream(file);
			try {
				config.emitPrivateDocument(out);
				reloadContent();
			} finally {
				out.close();
			}
		}
	}
}
