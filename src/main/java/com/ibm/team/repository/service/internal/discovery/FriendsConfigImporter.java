package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;

public class FriendsConfigImporter {

	private final static Log logger = LogFactory.getLog(FriendsConfigImporter.class.getName());
	private final FriendsConfig targetConfig;

	public FriendsConfigImporter(FriendsConfig targetConfig) {
		if (targetConfig==null){
			throw new IllegalArgumentException("The targetConfig cannot be null.");
		}
		this.targetConfig=targetConfig;
	}

	/**
	 * Leaves targetConfig null. importFromURL needs a target config, so only getFriendsFromURL
	 * fits this constructor.
	 */
	public FriendsConfigImporter() {
		this.targetConfig=null;
	}

	/**
	 * Merges the file's friends into targetConfig. Returns those added or replacing an entry, or
	 * null when fileURL is null. Friends skipped as already present are left out of the result.
	 */
	public List<IFriend> importFromURL(URL fileURL) throws TeamRepositoryException {
		if (fileURL==null){
			return null;
		} else {
			logger.debug(NLS.bind(Messages.getClientString("FriendsConfigImporter.ImportingFile"), fileURL.toExternalForm())); //$NON-NLS-1$
			InputStream friendsConfigInputStream = this.getFriendsConfigInputStream(fileURL);
			List<IFriend> friendsToBeImported = new ArrayList<IFriend>(1);
			try {
				InMemoryFriendsConfigStorage oldStorage = 
						new InMemoryFriendsConfigStorage(friendsConfigInputStream);
				final List<IFriend> friends = oldStorage.getFriends(true);
				for (IFriend friendOld : friends) {
					friendOld = FriendUtils.changeTitle(friendOld,UriUtil.decode(friendOld.getTitle())); // decode the title as it is saved encoded in the friends file
					if (friendOld.isInternal()){
						// if the old Friend is an OSLC consumer then mirror OAuth keys in service consumer registration
						// URI (scrUrl)
						final URI scrURI = friendOld.getRootServicesLocation().resolve("scr");   //$NON-NLS-1$
						String hostKey = friendOld.getOauthConsumerKey();
						friendOld = FriendUtils.changeSCRandHostKey(friendOld, scrURI, hostKey);
						friendOld = FriendUtils.changeID(friendOld, friendOld.getOauthConsumerKey());
					}
					// The rootservices match decides between adding and merging. Id and title
					// clashes are resolved only for locations not yet known.
					final IFriend existingFriend = this.targetConfig.getFriendMatchForRootServicesLocation(friendOld.getRootServicesLocation());
					if (existingFriend==null){
						// we have to check for dupes for no duplicate IDs or Titles, but only when no friend
						// matches the rootservices location
						if (friendOld.getId()!=null){
							final IFriend dupeFriend = this.targetConfig.getFriendById(friendOld.getId());
							if (dupeFriend!=null){
								// A clashing id is replaced by a random UUID instead of being
								// rejected; the log shows the new id.
								friendOld = FriendUtils.changeID(friendOld, UUID.randomUUID().toString());
								logger.info(NLS.bind(Messages.getClientString("FriendsConfigImporter.DuplicateFriendIdFound"),  //$NON-NLS-1$
										friendOld.getId(), fileURL.toExternalForm()));
							}
						}
						if (friendOld.getTitle()!=null){
							{
								final IFriend dupeFriend = this.targetConfig.getFriendMatchForTitle(friendOld.getTitle());
								if (dupeFriend!=null){
									// A clashing title gets a number suffix, e.g. "Foo" becomes
									// "Foo 1".
									final String newTitle = generateUniqueTitle(friendOld);
									friendOld = FriendUtils.changeTitle(friendOld, newTitle );
									logger.info(NLS.bind(Messages.getClientString("FriendsConfigImporter.DuplicateFriendTitleFound"),  //$NON-NLS-1$
											friendOld.getId(), fileURL.toExternalForm(), newTitle));
								}
							}
						}
						// we can use this friend as no other match was found
						this.trackFriendsImported(friendsToBeImported, friendOld);
						this.targetConfig.addNewFriend(friendOld);
					} else {
						// if existing Friend and new Friend are both internal keep the existing registration;
						// if only the new one is internal replace the existing Friend with it
						if (friendOld.isInternal()){
							// When both are internal nothing changes, unless the consumer keys
							// differ. That throws and stops the import, and friends added earlier
							// in the loop stay added.
							if (existingFriend.isInternal()){
								// we have already registered this
								if (!friendOld.getOauthConsumerKey().equals(existingFriend.getOauthConsumerKey())){
									// the consumer keys of both registrations must match
									String errorMessage = NLS.bind(
											Messages.getClientString("FriendsConfigImporter.ErrorImportingConflictingApplicationRegistration"), friendOld.getRootServicesLocation(),  //$NON-NLS-1$
											friendOld.getOauthConsumerKey(), existingFriend.getOauthConsumerKey());
									throw new TeamRepositoryException(errorMessage);
								}
							} else {
								// there is a application that we already have registered as a consumer that now also registered itself internally
								// delete the old registered consumer
								this.targetConfig.removeFriend(existingFriend);
								// now import the "new" application
								this.targetConfig.addNewFriend(friendOld);
								this.trackFriendsImported(friendsToBeImported, friendOld);
							}
						} else {
							// A non-internal duplicate is only logged; it is neither added nor
							// returned.
							logger.info(NLS.bind(Messages.getClientString("FriendsConfigImporter.DuplicateFriendFound"),  //$NON-NLS-1$
									friendOld.getRootServicesLocation(),fileURL.toExternalForm(),
									friendOld.getOauthConsumerKey()
									)); 
						}
					}
				}
			} finally{
				// A close failure is only logged, so it cannot hide the result or an exception
				// already thrown.
				try { friendsConfigInputStream.close(); } catch (IOException e){ logger.warn(NLS.bind(
						Messages.getClientString("FriendsConfigImporter.FailedToCloseFriendFile"),fileURL.toExternalForm()),e);}  //$NON-NLS-1$
			}
			return friendsToBeImported;
		}
	}
	/**
	 * Collects the titles of every friend in targetConfig, including any added earlier in this
	 * import.
	 */
	private String generateUniqueTitle(IFriend friendOld) {
		final List<IFriend> friends = this.targetConfig.getFriends();
		List<String> existingTitles = new ArrayList<String>(friends.size());
		for (IFriend iFriend : friends) {
			existingTitles.add(iFriend.getTitle());
		}
		return FriendUtils.generateUniqueTitle(friendOld.getTitle(), existingTitles.toArray(new String[existingTitles.size()]));
	}
		
	public List<IFriend> getFriendsFromURL(URL fileURL) throws TeamRepositoryException {
		if (fileURL==null){
			return null;
		} else {
			InputStream friendsConfigInputStream = this.getFriendsConfigInputStream(fileURL);
			try {
				InMemoryFriendsConfigStorage oldStorage = 
						new InMemoryFriendsConfigStorage(friendsConfigInputStream);
				// Reads without touching any target config. Titles come back as stored, without
				// the decoding done in importFromURL.
				final List<IFriend> friends = oldStorage.getFriends(true);
				return friends;
			} finally{
				try { friendsConfigInputStream.close(); } catch (IOException e){ 
					logger.warn(NLS.bind(
						Messages.getClientString("FriendsConfigImporter.FailedToCloseFriendFile"),fileURL.toExternalForm()),e);  //$NON-NLS-1$
				}
			}
		}
	}
	private InputStream getFriendsConfigInputStream(URL fileURL) throws TeamRepositoryException {
		try{
			// An open failure is rethrown as TeamRepositoryException naming the URL.
			InputStream friendsConfigInputStream = fileURL.openStream();
			return friendsConfigInputStream;
		} catch(IOException e){
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("FriendsConfigImporter.ErrorOpeningFriendsFile"), //$NON-NLS-1$
					fileURL.toExternalForm()), e);
		}
	}

	private void trackFriendsImported(List<IFriend> friendsImported, IFriend friend) {
		friendsImported.add(friend);
	}
}
