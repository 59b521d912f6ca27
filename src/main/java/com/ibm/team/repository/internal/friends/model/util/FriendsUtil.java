/*
 * Copies an IFriend's settings into a new FriendDTO; the two-argument factory does the work, and
 * the one-argument form delegates to it without the consumer secret.
 */
package com.ibm.team.repository.internal.friends.model.util;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

public class FriendsUtil {

	
	public static FriendDTO createFriendDTO(IFriend friend, boolean includeSecret) {
		FriendDTO dto = DtoFactory.eINSTANCE.createFriendDTO();
		dto.setTitle(friend.getTitle());
		// The URL is only set when a location exists; otherwise that DTO field is left untouched.
		if (friend.getRootServicesLocation() != null)
			dto.setRootServicesURL(friend.getRootServicesLocation().toString());
		dto.setOAuthConsumerKey(friend.getOauthConsumerKey());
		dto.setInternal(friend.isInternal());
		dto.setId(friend.getId());
		// The consumer secret is copied only when the caller asks for it.
		if (includeSecret) {
			dto.setOAuthConsumerSecret(friend.getOauthConsumerSecret());
		}
		
		// Only IFriendEx instances carry an SCR location, so plain friends get no SCR URL.
		if (friend instanceof IFriendEx) {
			IFriendEx f = (IFriendEx)friend;
			if (f.getScrLocation() != null)
				dto.setScrURL(f.getScrLocation().toString());
		}
		
		return dto;
	}
	
	/**
	 * Creates a FriendDTO for the given IFriend.
	 * 
	 * @param friend
	 *            the friend
	 * 
	 * @return FriendDTO
	 */
	public static FriendDTO createFriendDTO(IFriend friend) {
		return createFriendDTO(friend, false);
	}
}
