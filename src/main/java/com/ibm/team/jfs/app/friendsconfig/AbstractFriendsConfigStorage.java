package com.ibm.team.jfs.app.friendsconfig;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the friend storages: filtering of internal friends and an entity tag, both worked out
 * from {@link #getFriends()}.
 */
public abstract class AbstractFriendsConfigStorage implements IFriendsConfigStorage {

	public List<IFriend> getFriends(boolean includeInternal) {
		List<IFriend> all = getFriends();
		if (includeInternal) {
			return all;
		}
		List<IFriend> result = new ArrayList<IFriend>(all.size());
		for (IFriend friend : all) {
			if (!friend.isInternal()) {
				result.add(friend);
			}
		}
		return result;
	}

	/**
	 * A tag that changes whenever a friend is added, removed or changed: the SHA-1 digest of the
	 * fields of all friends, in the order the storage returns them, as hex.
	 */
	public String getETag() {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		try {
			for (IFriend friend : getFriends()) {
				update(digest, friend.getId());
				update(digest, friend.getTitle());
				URI root = friend.getRootServicesLocation();
				update(digest, root == null ? null : root.toString());
				update(digest, friend.getOauthConsumerKey());
				update(digest, friend.getOauthConsumerSecret());
				update(digest, String.valueOf(friend.isInternal()));
				update(digest, String.valueOf(friend.isTrustedConsumer()));
				for (String domain : friend.getOauthDomainURIs()) {
					update(digest, domain);
				}
				digest.update((byte) 1);
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder tag = new StringBuilder();
		for (byte b : digest.digest()) {
			tag.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return tag.toString();
	}

	private static void update(MessageDigest digest, String value) throws UnsupportedEncodingException {
		if (value != null) {
			digest.update(value.getBytes("UTF-8")); //$NON-NLS-1$
		}
		digest.update((byte) 0);
	}
}
