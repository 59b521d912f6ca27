package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.FriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.net.URI;
import java.util.Arrays;

public class FriendUtils {

	public static IFriend changeTitle(IFriend friendOld, String title) {
		return changeValues(friendOld, friendOld.getId(),title);
	}

	public static IFriend changeID(IFriend friendOld, String id) {
		return changeValues(friendOld, id, friendOld.getTitle());
	}

	/**
	 * Can't change these values in-place as they are immutable, so we must create a copy 
	 * of this object with the updated values.
	 * 
	 * @param scrLocationJpi
	 * @param hostKeyToStore
	 */
	public static IFriend changeSCRandHostKey(IFriend friendOld, URI scrLocationJpi, String hostKeyToStore) {
		// Every other field is copied from friendOld; only the SCR location and host consumer key
		// change.
		return FriendFactory.FACTORY.createFriend(friendOld.getId(),
				friendOld.getTitle(),
				friendOld.getOauthDomainURIs(), 
				friendOld.getRootServicesLocation(),
				scrLocationJpi, 
				friendOld.getOauthConsumerKey(), 
				friendOld.getOauthConsumerSecret(), 
				friendOld.isInternal(), 
				hostKeyToStore,
				friendOld.isTrustedConsumer());   
	}

	private static IFriend changeValues(IFriend friendOld, String newId, String newTitle) {
		// Only IFriendEx exposes the SCR location and host key. Other friends go through the
		// shorter factory overload, so those two values are not carried over.
		if (friendOld instanceof IFriendEx){
			IFriendEx friend = (IFriendEx)friendOld;
			return FriendFactory.FACTORY.createFriend(newId,
					newTitle,
					friend.getOauthDomainURIs(), 
					friend.getRootServicesLocation(),
					friend.getScrLocation(), 
					friend.getOauthConsumerKey(), 
					friend.getOauthConsumerSecret(), 
					friend.isInternal(), 
					friend.getHostConsumerKey(),
					friend.isTrustedConsumer());   
		}
		return FriendFactory.FACTORY.createFriend(newId,
				newTitle,
				friendOld.getOauthDomainURIs(), 
				friendOld.getRootServicesLocation(),
				friendOld.getOauthConsumerKey(), 
				friendOld.getOauthConsumerSecret(),
				friendOld.isInternal(), 
				friendOld.isTrustedConsumer());
	}

	/**
	 * 
	 * To ensure unique titles we change titles of the form title to {title} 1 etc.  This method generates the next
	 * number from this form.
	 * @param title
	 */
	public static String generateUniqueTitle(String title,
			String... existingTitles) {
		// Numbering starts at 1 even when the bare title is unused. With "Foo 1" and "Foo 2"
		// present, "Foo" becomes "Foo 3". A gap is reused: with only "Foo 2" present it becomes
		// "Foo 1".
		int nextNum=1;
		// Sorts the caller's array in place, because binarySearch needs sorted input.
		Arrays.sort(existingTitles);
		while (Arrays.binarySearch(existingTitles,title+" "+nextNum)>=0){
			nextNum++;
		}
		return title+" "+nextNum;
	}

	public static void checkForDuplicates(FriendsConfig friendsConfig,
			IFriend newFriend) throws TeamRepositoryException {
		// check whether the remote service is a duplicate (based on the rootservices URI)
		URI rootServiceURI = newFriend.getRootServicesLocation();
		IFriend existingFriendWithTheSameRootServiceURI = null;
		// The rootservices check runs only when a location is set. The title check below always
		// runs.
		if (rootServiceURI != null) {
			existingFriendWithTheSameRootServiceURI = friendsConfig
					.getFriendMatchForRootServicesLocation(rootServiceURI);
			if (existingFriendWithTheSameRootServiceURI != null) {
				String errorMessage = NLS
						.bind(
								Messages
										.getClientString("FriendsService.DuplicateRootServices"), rootServiceURI); //$NON-NLS-1$
				throw new TeamRepositoryException(errorMessage);
			}
		}
		// check whether the remote service is a duplicate by its title 
		existingFriendWithTheSameRootServiceURI = friendsConfig.getFriendMatchForTitle(newFriend.getTitle());
		if (existingFriendWithTheSameRootServiceURI != null) {
			String errorMessage = NLS.bind(Messages.getClientString("FriendsService.DuplicateTitle"), 
					newFriend.getTitle());
			throw new TeamRepositoryException(errorMessage);
		}
	}	
}
