package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * For a hybrid application, this exports only internal friends. On import into JTS, it merges them
 * with the friends already stored.
 */
public class FriendsMigrationHandler40 extends AbstractMigrationHandler {
	
	@Override
	protected void initializeMapping() {
	}
	
	@Override
	public IStatus preExport() {
	    
		// Only hybrid applications are checked before export.
		if (!isHybridApplication())
			return createOKStatus();

        try {
            IInternalFriendsService friendService = getInternalFriendsService();
            FriendsConfig friendsConfig = friendService.getFriendsConfig();
            List<IFriend> friends = friendsConfig.getFriends();
            int numberOfRegisteredApps = 0;
            for (IFriend friend : friends) {
                if (friend.isInternal()) {
                    numberOfRegisteredApps++;
                }
            }

            // Exactly one internal friend must exist. Zero, more than one, or a failure while
            // reading the friends each return an error status instead of throwing.
            if (numberOfRegisteredApps == 0) {
                String message = Messages.getServerString("FriendsMigrationHandler40.ZeroRegisteredApps"); //$NON-NLS-1$
                return createErrorStatus(message);
            } else if (numberOfRegisteredApps > 1) {
                String message = Messages.getServerString("FriendsMigrationHandler40.MoreThanOneRegisteredApps"); //$NON-NLS-1$
                return createErrorStatus(message);
            }
            
        } catch (Exception e) {
            String message = Messages.getServerString("FriendsMigrationHandler40.ErrorRetrievingFriends"); //$NON-NLS-1$
            return createErrorStatus(message, e);
        }
	        
	    return createOKStatus();
    }
	
	private IStatus createErrorStatus(String message) {
	    // Both error statuses report under the same plug-in id.
	    return new Status(IStatus.ERROR, "com.ibm.team.jts.discovery", message); //$NON-NLS-1$
	}
	
	private IStatus createErrorStatus(String message, Throwable throwable) {
	    return new Status(IStatus.ERROR, "com.ibm.team.jts.discovery", message, throwable); //$NON-NLS-1$
	}

	@Override
	public boolean shouldExportItemState(IItem itemState, boolean isCurrentItem) throws TeamRepositoryException {

		// Return true when not migrating a hybrid app.
		if (!isHybridApplication()) {
			return true;
		}

		// A null item is not exported.
		if (itemState == null)
		{
		    return false;
		}
		
		// When migrating a hybrid app, all items which are not of type Friend are exported.
		// Of the Friend items, only "internal" ones are exported.
		if (!isFriendType(itemState)) {
			return true;
		}
		
		// An item of type Friend is read as a Friend here, to get its internal flag.
		Friend entry = (Friend) itemState;
		return entry.isInternal();
	}

    private boolean isFriendType(IItem itemState) {
        return itemState.getItemType().equals(Friend.ITEM_TYPE);
    }

	@Override
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
		// A null item passes through as null.
		if (item == null)
			return null;
		
		// Default handling applies outside a hybrid import into JTS, while tables are being
		// created, and for items that are not friends.
		if (!isHybridApplicationDataImportedIntoJTS())
			return super.preSave(item, isCurrent, unknownProperties, preserveRootId);

		if (isCreateTables())
			return super.preSave(item, isCurrent, unknownProperties, preserveRootId);

		if (!isFriendType(item)) {
			return super.preSave(item, isCurrent, unknownProperties, preserveRootId);
		}
		
		Friend friend = (Friend) item;
        
		// Only internal friends are imported.
		if (!friend.isInternal())
			return null;

		FriendsConfig friendsConfig = getInternalFriendsService().getFriendsConfig();
		IFriend friendInDB = friendsConfig.getFriendById(friend.getId());

		// If adding the friend to the db would result in a ID conflict, make sure the friend uses a unique item id.
		if (friendInDB != null)
		    friend.setId(UUID.randomUUID().toString());

		// URI.create throws IllegalArgumentException when the stored location is malformed.
		URI rootServicesLocation = URI.create(friend.getRootServicesLocation());
		// Check for friend with the same rootServicesLocation
		friendInDB = friendsConfig.getFriendMatchForRootServicesLocation(rootServicesLocation);
		
		// A non-internal friend with the same rootServicesLocation is removed and replaced by the imported one.
		if (friendInDB != null) {
		    // An internal match must have the same consumer key.
		    if (friendInDB.isInternal()) {
                if (friend.getConsumerKey().equals(friendInDB.getOauthConsumerKey())) {
                    // Need to store application Id and name of the registered application
                    updateRegisteredApplicationInfo(friendInDB.getId(), friendInDB.getTitle());
                    return null;
                } else {
                    String message = NLS.bind(Messages.getClientString("FriendsConfigImporter.ErrorImportingConflictingApplicationRegistration"), //$NON-NLS-1$
                            friend.getRootServicesLocation(),
                            friend.getConsumerKey(), friendInDB.getOauthConsumerKey());
                    throw new TeamRepositoryException(message);
                }
		    } else {
	            // A non-internal friend at the same location is replaced by the imported one.
	            friendsConfig.removeFriend(friendInDB);
		    }
		}
		
		// Need to store application Id and name of the registered application
		updateRegisteredApplicationInfo(friend.getId(), friend.getTitle());
		return friend;
	}

    private void updateRegisteredApplicationInfo(String id, String title) {
        // A missing title falls back to the id.
        if (title == null) {
            title = id;
        }
        IApplicationMigrationHelperService migrationHelperService = getApplicationMigrationHelperService();
        migrationHelperService.setIdOfApplicationMigrated(id);
        migrationHelperService.setNameOfApplicationMigrated(title);
    }

    private IApplicationMigrationHelperService getApplicationMigrationHelperService() {
        return (IApplicationMigrationHelperService) getService(IApplicationMigrationHelperService.class);
    }

    private IInternalFriendsService getInternalFriendsService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }
	
}
