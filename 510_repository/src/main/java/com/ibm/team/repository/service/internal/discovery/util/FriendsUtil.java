/*
 * Converts between friend entries and their transfer objects in both directions: createFriendDTO
 * copies a friend's fields into a new DTO, and createFriend builds a remote-flagged friend from a
 * DTO through the extended factory. Extra fields (SCR URL, host consumer key, remote flag) are
 * read only when the friend implements IFriendEx.
 */
package com.ibm.team.repository.service.internal.discovery.util;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.net.URI;

public class FriendsUtil {

	public static FriendDTO createFriendDTO(IFriend friend,
			boolean isAdminContext) {
		FriendDTO friendDTO = DtoFactory.eINSTANCE.createFriendDTO();
		friendDTO.setTitle(friend.getTitle());
		if (friend.getRootServicesLocation()!=null) {
			friendDTO.setRootServicesURL(friend.getRootServicesLocation().toString());
		}
		friendDTO.setOAuthConsumerKey(friend.getOauthConsumerKey());
		// The OAuth consumer secret is copied only in admin context; otherwise that DTO field is
		// left unset.
		if (isAdminContext){
			friendDTO.setOAuthConsumerSecret(friend.getOauthConsumerSecret());
		}
		friendDTO.setInternal(friend.isInternal());
				
		friendDTO.setTrusted(friend.isTrustedConsumer());
		// Defaults to false and is overwritten only for IFriendEx instances below.
		friendDTO.setRemote(false);
		
		friendDTO.setId(friend.getId());
		friendDTO.getOAuthDomainUris().addAll(friend.getOAuthDomainUris());
		if (friend instanceof IFriendEx){
			IFriendEx friendex = (IFriendEx)friend;
			if (friendex.getScrLocation()!=null){
				friendDTO.setScrURL(friendex.getScrLocation().toString());
			}
			if (friendex.getHostConsumerKey()!=null){
				friendDTO.setHostConsumerKey(friendex.getHostConsumerKey());
			}
			friendDTO.setRemote(friendex.isRemote());
		}
		return friendDTO;
	}

	/**
	 * Non-admin variant, so the consumer secret is not copied.
	 */
	public static FriendDTO createFriendDTO(IFriend friend) {
		return createFriendDTO(friend, false);
	}

	/**
	 * Returns an IFriend based on the given FriendDTO
	 */
	public static IFriend createFriend(final FriendDTO dto, final boolean remote) {
		// Null URL strings become null URIs, while a non-null string that is not a valid URI makes
		// URI.create throw IllegalArgumentException; the cast assumes the factory returns an
		// IFriendEx.
		IFriendEx ifriendEx = (IFriendEx) IFriendFactoryEx.FACTORY.createFriend(
				dto.getId(), dto.getTitle(), dto.getOAuthDomainUris(), dto
				.getRootServicesURL() == null ? null : URI.create(dto
						.getRootServicesURL()), dto.getScrURL() == null ? null
								: URI.create(dto.getScrURL()), dto.getOAuthConsumerKey(), dto
								.getOAuthConsumerSecret(), dto.isInternal(),dto.getHostConsumerKey(),
								dto.isTrusted());
		ifriendEx.setRemote(remote);
		return ifriendEx;
	}
}
