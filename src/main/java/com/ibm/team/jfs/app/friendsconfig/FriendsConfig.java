package com.ibm.team.jfs.app.friendsconfig;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends of this server: the other servers and applications it trusts, kept in a
 * {@link IFriendsConfigStorage} and written as an RDF/XML friends document, which holds the OAuth
 * consumer keys and secrets.
 * <p>
 * The config last created through one of the static getFriendsConfig(..) factories is the current
 * one, returned by {@link #getFriendsConfig()}; there is none until a config is created.
 */
public class FriendsConfig {

	/** Namespace of the friends terms of this application framework. */
	public static final String JFS_NS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$

	/** Namespace of the discovery terms. */
	public static final String DISCOVERY_NS = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"; //$NON-NLS-1$

	public static final Resource FRIEND_TYPE = ResourceFactory.createResource(JFS_NS + "Friend"); //$NON-NLS-1$
	public static final Property ID_PREDICATE = DCTerms.identifier;
	public static final Property DC_TITLE_PREDICATE = DCTerms.title;
	public static final Property ROOT_SERVICE_PREDICATE = ResourceFactory.createProperty(DISCOVERY_NS, "rootServices"); //$NON-NLS-1$
	public static final Property CONSUMER_KEY_PREDICATE = ResourceFactory.createProperty(JFS_NS, "oauthConsumerKey"); //$NON-NLS-1$
	public static final Property CONSUMER_SECRET_PREDICATE = ResourceFactory.createProperty(JFS_NS, "oauthConsumerSecret"); //$NON-NLS-1$
	public static final Property OAUTH_DOMAIN_PREDICATE = ResourceFactory.createProperty(JFS_NS, "oauthDomain"); //$NON-NLS-1$
	public static final Property INTERNAL_PREDICATE = ResourceFactory.createProperty(JFS_NS, "internal"); //$NON-NLS-1$
	public static final Property TRUSTED_CONSUMER_PREDICATE = ResourceFactory.createProperty(JFS_NS, "trustedConsumer"); //$NON-NLS-1$
	public static final Property SCR_LOCATION_PREDICATE = ResourceFactory.createProperty(JFS_NS, "scrLocation"); //$NON-NLS-1$
	public static final Property HOST_CONSUMER_KEY_PREDICATE = ResourceFactory.createProperty(JFS_NS, "hostConsumerKey"); //$NON-NLS-1$

	private static final String RDF_XML = "RDF/XML"; //$NON-NLS-1$

	private static volatile FriendsConfig current;

	/** The configs read through {@link #getFriendsConfig(InputStream, String)}, by shared name. */
	private static final Map<String, FriendsConfig> shared = new HashMap<String, FriendsConfig>();

	private volatile IFriendsConfigStorage storage;

	private volatile Runnable updateNotification;

	public FriendsConfig(IFriendsConfigStorage storage) {
		this.storage = storage;
	}

	/**
	 * @return the current config, or null when none has been created
	 */
	public static FriendsConfig getFriendsConfig() {
		return current;
	}

	/**
	 * Makes a config over the given storage the current one.
	 */
	public static FriendsConfig getFriendsConfig(IFriendsConfigStorage storage) {
		FriendsConfig config = new FriendsConfig(storage);
		current = config;
		return config;
	}

	/**
	 * Reads a friends document (RDF/XML) into a config held in memory and makes it the current one.
	 * The stream is not closed.
	 */
	public static FriendsConfig getFriendsConfig(InputStream friendsDocument) {
		return getFriendsConfig(new InMemoryFriendsConfigStorage(friendsDocument));
	}

	/**
	 * Reads a friends document (RDF/XML) into the config shared under the given name and makes it
	 * the current one. When a config of that name exists already, its friends are replaced by those
	 * read and it is returned, so that all holders of it see the new friends; its update
	 * notification stays. The stream is not closed.
	 */
	public static FriendsConfig getFriendsConfig(InputStream friendsDocument, String sharedValueName) {
		IFriendsConfigStorage storage = new InMemoryFriendsConfigStorage(friendsDocument);
		FriendsConfig config;
		synchronized (shared) {
			config = shared.get(sharedValueName);
			if (config == null) {
				config = new FriendsConfig(storage);
				shared.put(sharedValueName, config);
			} else {
				config.setStorage(storage);
			}
		}
		current = config;
		return config;
	}

	protected IFriendsConfigStorage getStorage() {
		return storage;
	}

	protected void setStorage(IFriendsConfigStorage storage) {
		this.storage = storage;
	}

	/**
	 * @param notification run after each change of the friends (add, update, remove), or null
	 */
	public void setUpdateNotification(Runnable notification) {
		this.updateNotification = notification;
	}

	/** @return the friends that are not internal */
	public List<IFriend> getFriends() {
		return getFriends(false);
	}

	/** @return the friends, the internal ones only when includeInternal is true */
	public List<IFriend> getFriends(boolean includeInternal) {
		return storage.getFriends(includeInternal);
	}

	/** @return the friend of that id, internal ones included, or null */
	public IFriend getFriendById(String id) {
		if (id == null) {
			return null;
		}
		for (IFriend friend : getFriends(true)) {
			if (id.equals(friend.getId())) {
				return friend;
			}
		}
		return null;
	}

	/** @return the friend of that title, internal ones included, or null */
	public IFriend getFriendMatchForTitle(String title) {
		if (title == null) {
			return null;
		}
		for (IFriend friend : getFriends(true)) {
			if (title.equals(friend.getTitle())) {
				return friend;
			}
		}
		return null;
	}

	/** @return the friend whose root services document is at that location, or null */
	public IFriend getFriendMatchForRootServicesLocation(URI rootServicesLocation) {
		if (rootServicesLocation == null) {
			return null;
		}
		URI wanted = rootServicesLocation.normalize();
		for (IFriend friend : getFriends(true)) {
			URI location = friend.getRootServicesLocation();
			if (location != null && wanted.equals(location.normalize())) {
				return friend;
			}
		}
		return null;
	}

	/** @see #getFriendMatchForOauthDomain(String) */
	public IFriend getFriendMatchForOauthDomain(URI url) {
		return url == null ? null : getFriendMatchForOauthDomain(url.toString());
	}

	/**
	 * The friend one of whose OAuth domains holds the given URL: the URL is the domain itself or
	 * lies under it. Where domains of several friends hold it, the friend of the longest one.
	 *
	 * @return that friend, internal ones included, or null
	 */
	public IFriend getFriendMatchForOauthDomain(String url) {
		if (url == null) {
			return null;
		}
		String withSlash = url.endsWith("/") ? url : url + '/'; //$NON-NLS-1$
		IFriend match = null;
		int matchLength = -1;
		for (IFriend friend : getFriends(true)) {
			for (String domain : friend.getOAuthDomainUris()) {
				if ((url.startsWith(domain) || withSlash.equals(domain)) && domain.length() > matchLength) {
					match = friend;
					matchLength = domain.length();
				}
			}
		}
		return match;
	}

	public void addNewFriend(IFriend newFriend) {
		storage.addNewFriend(newFriend);
		notifyUpdate();
	}

	/** Replaces the friend of the same id by the given one. */
	public void applyUpdatesToFriend(IFriend updatedFriend) {
		storage.applyUpdatesToFriend(updatedFriend);
		notifyUpdate();
	}

	public void removeFriend(IFriend friend) {
		storage.removeFriend(friend);
		notifyUpdate();
	}

	private void notifyUpdate() {
		Runnable notification = updateNotification;
		if (notification != null) {
			notification.run();
		}
	}

	/**
	 * Writes all friends, internal ones included, with their consumer keys and secrets: the
	 * document that {@link #getFriendsConfig(InputStream)} reads back.
	 */
	public void emitPrivateDocument(OutputStream out) throws IOException {
		Model model = ModelFactory.createDefaultModel();
		try {
			model.setNsPrefix("rdf", RDF.getURI()); //$NON-NLS-1$
			model.setNsPrefix("dcterms", DCTerms.NS); //$NON-NLS-1$
			model.setNsPrefix("jfs", JFS_NS); //$NON-NLS-1$
			model.setNsPrefix("jd", DISCOVERY_NS); //$NON-NLS-1$
			for (IFriend friend : getFriends(true)) {
				Resource subject = model.createResource();
				subject.addProperty(RDF.type, FRIEND_TYPE);
				addLiteral(subject, ID_PREDICATE, friend.getId());
				addLiteral(subject, DC_TITLE_PREDICATE, friend.getTitle());
				if (friend.getRootServicesLocation() != null) {
					subject.addProperty(ROOT_SERVICE_PREDICATE,
							model.createResource(friend.getRootServicesLocation().toString()));
				}
				for (String domain : friend.getOauthDomainURIs()) {
					addLiteral(subject, OAUTH_DOMAIN_PREDICATE, domain);
				}
				subject.addProperty(INTERNAL_PREDICATE, Boolean.toString(friend.isInternal()));
				subject.addProperty(TRUSTED_CONSUMER_PREDICATE, Boolean.toString(friend.isTrustedConsumer()));
				addLiteral(subject, CONSUMER_KEY_PREDICATE, friend.getOauthConsumerKey());
				addLiteral(subject, CONSUMER_SECRET_PREDICATE, friend.getOauthConsumerSecret());
				if (friend instanceof IFriendEx) {
					IFriendEx friendEx = (IFriendEx) friend;
					if (friendEx.getScrLocation() != null) {
						subject.addProperty(SCR_LOCATION_PREDICATE,
								model.createResource(friendEx.getScrLocation().toString()));
					}
					addLiteral(subject, HOST_CONSUMER_KEY_PREDICATE, friendEx.getHostConsumerKey());
				}
			}
			model.write(out, RDF_XML);
			out.flush();
		} finally {
			model.close();
		}
	}

	private static void addLiteral(Resource subject, Property predicate, String value) {
		if (value != null) {
			subject.addProperty(predicate, value);
		}
	}
}
