package com.ibm.team.jfs.app.friendsconfig.internal;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The one maker of friends. The friends it makes cannot be changed (a change is a new friend made
 * from the old one's values) and can be serialized, so that they may be kept in maps shared
 * across a cluster.
 */
public final class FriendFactory implements IFriendFactory, IFriendFactoryEx {

	public static final FriendFactory INSTANCE = new FriendFactory();

	public static final FriendFactory FACTORY = INSTANCE;

	private FriendFactory() {
	}

	public IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			String oauthConsumerKey, String oauthConsumerSecret, boolean internal) {
		return createFriend(id, title, oauthDomains, rootServicesLocation, oauthConsumerKey, oauthConsumerSecret,
				internal, false);
	}

	public IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			String oauthConsumerKey, String oauthConsumerSecret, boolean internal, boolean trustedConsumer) {
		return createFriend(id, title, oauthDomains, rootServicesLocation, null, oauthConsumerKey,
				oauthConsumerSecret, internal, null, trustedConsumer);
	}

	public IFriend createFriend(String id, String title, List<String> oauthDomains, URI rootServicesLocation,
			URI scrLocation, String oauthConsumerKey, String oauthConsumerSecret, boolean internal,
			String hostConsumerKey, boolean trustedConsumer) {
		return new Friend(id == null ? UUID.randomUUID().toString() : id, title, oauthDomains,
				rootServicesLocation, scrLocation, oauthConsumerKey, oauthConsumerSecret, internal, hostConsumerKey,
				trustedConsumer);
	}

	private static final class Friend implements IFriendEx, Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final String title;
		private final List<String> oauthDomains;
		private final URI rootServicesLocation;
		private final URI scrLocation;
		private final String oauthConsumerKey;
		private final String oauthConsumerSecret;
		private final boolean internal;
		private final String hostConsumerKey;
		private final boolean trustedConsumer;

		Friend(String id, String title, List<String> oauthDomains, URI rootServicesLocation, URI scrLocation,
				String oauthConsumerKey, String oauthConsumerSecret, boolean internal, String hostConsumerKey,
				boolean trustedConsumer) {
			this.id = id;
			this.title = title;
			List<String> domains = new ArrayList<String>();
			if (oauthDomains != null) {
				for (String domain : oauthDomains) {
					if (domain != null && domain.trim().length() != 0) {
						domains.add(domain.trim());
					}
				}
			}
			this.oauthDomains = Collections.unmodifiableList(domains);
			this.rootServicesLocation = rootServicesLocation;
			this.scrLocation = scrLocation;
			this.oauthConsumerKey = oauthConsumerKey;
			this.oauthConsumerSecret = oauthConsumerSecret;
			this.internal = internal;
			this.hostConsumerKey = hostConsumerKey;
			this.trustedConsumer = trustedConsumer;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public URI getRootServicesLocation() {
			return rootServicesLocation;
		}

		public String getOauthConsumerKey() {
			return oauthConsumerKey;
		}

		public String getOauthConsumerSecret() {
			return oauthConsumerSecret;
		}

		public boolean isInternal() {
			return internal;
		}

		public boolean isTrustedConsumer() {
			return trustedConsumer;
		}

		public List<String> getOauthDomainURIs() {
			return oauthDomains;
		}

		public List<String> getOAuthDomainUris() {
			List<String> result = new ArrayList<String>(oauthDomains.size());
			for (String domain : oauthDomains) {
				result.add(domain.endsWith("/") ? domain : domain + '/'); //$NON-NLS-1$
			}
			return result;
		}

		public URI getScrLocation() {
			return scrLocation;
		}

		public String getHostConsumerKey() {
			return hostConsumerKey;
		}

		@Override
		public String toString() {
			return title + " (" + id + ", " + rootServicesLocation + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
