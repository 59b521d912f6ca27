/*
 * Remembers, for each repository URI, the UUID and user ID of the contributor last seen logged in,
 * and uses them to relate the current user to news items even after that repository logs out. The
 * single instance reads saved associations from instance-scope preferences, then attaches a
 * repository service listener and a "state" listener to every known repository, and scans them
 * once. State events funnel into update(), which records new or changed logins under fgLock and
 * calls save() to rewrite the preference node. isOwner, isModifier and getRelation resolve the
 * contributor through getCurrentContributorId and compare it with the news item's custom
 * attributes in the Feed namespace.
 */
package com.ibm.team.feed.core;

import com.ibm.team.feed.core.internal.FeedCorePlugin;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Utility methods for working with NewsItem objects
 */
public class ClientFeedUtils {

	/**
	 * Lazily created by getInstance and then returned on every later call; dispose() detaches
	 * listeners but does not clear this reference.
	 */
	private static ClientFeedUtils fgInstance = null;
	
    /**
     * Preference key, under each child node, holding the repository URI.
     */
    private static final String REPOSITORY = "repository";
    /**
     * Preference key, under each child node, holding the contributor's user ID.
     */
    private static final String USERID = "userid";
    /**
     * Name of the preference node, under the plugin's instance node, whose children are named by
     * contributor UUID.
     */
    private static final String LOGGED_IN_USERS_PREFS = "loggedInUsers";
	
    /**
     * Repository URI to contributor item UUID; written under fgLock by read, update and repository
     * removal.
     */
    private final Map<String,String> fRepoToContributorId;
    /**
     * Repository URI to contributor user ID, kept in step with fRepoToContributorId by read,
     * update and repository removal.
     */
    private final Map<String,String> fRepoToContributorUserId;
    
	/**
	 * Field initializers, including fgLock and both listeners, run before this body, so read() and
	 * initListeners() can use them even though fgLock is declared further down. read() runs first
	 * so the first update compares live logins against the saved ones and saves only on a
	 * difference.
	 */
	protected ClientFeedUtils() {
		this.fRepoToContributorId = new HashMap<String, String>();
		this.fRepoToContributorUserId = new HashMap<String, String>();
		read();
		initListeners();
	}
	
	/**
	 * The first call builds the instance, which reads preferences and registers listeners; later
	 * calls return that same object.
	 */
	public static ClientFeedUtils getInstance() {
		if (fgInstance == null) {
			fgInstance = new ClientFeedUtils();
		}
		return fgInstance;
	}
	
	/**
	 * true if the curent contributor is the owner of this change report, false otherwise
	 * @param newsItem the news item to check
	 * @return whether the current contributor owns the news item
	 */
	public boolean isOwner(NewsItem newsItem) {
		// A null contributor means no repository URL, no matching repository, or no remembered
		// login, and the item is then not owned.
		String contributor = getCurrentContributorId(newsItem); 
		if (contributor == null) return false;
		
		// The owner attribute holds a contributor UUID, compared by plain string equality.
		String userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "owner");
		if (userStr != null && contributor.equals(userStr)) return true;
		
		return false;
	}

	/**
	 * true if the current contributor made the change this news item reports, false otherwise
	 * @param newsItem the news item to check
	 * @return whether the current contributor modified the item
	 */
	public boolean isModifier(NewsItem newsItem) {
		// Same resolution as isOwner but against the modifier attribute; the null check
		// short-circuits before equals is called.
		String contributor = getCurrentContributorId(newsItem);
		return contributor != null && contributor.equals(newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "modifier"));
	}

	/**
	 * gets the current contributor's relation to this newsItem
	 * could be 'creator', 'owner', 'modifier', 'consumer', 'subscriber', or 'unknown'
	 * @param newsItem the news item to check
	 * @return the relation this contributor had to the newsItem passed in
	 */
	public String getRelation(NewsItem newsItem) {
		// Checks run in a fixed order and the first match wins, so a contributor listed as both
		// creator and owner gets "creator".
		String contributor = getCurrentContributorId(newsItem); 
		if (contributor == null) return "unknown";
		
		String userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "creator");
		if (userStr != null && contributor.equals(userStr)) return "creator";
		
		userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "owner");
		if (userStr != null && contributor.equals(userStr)) return "owner";
		
		userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "modifier");
		if (userStr != null && contributor.equals(userStr)) return "modifier";
		
		// Subscribers are stored as subscriber_0 up to subscriber_{n-1}; for subscriber_count "2"
		// the loop reads subscriber_0 and subscriber_1. A non-numeric count makes Integer.parseInt
		// throw NumberFormatException to the caller, and missing indexed entries are skipped.
		String subscriberCountStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "subscriber_count");
		if (subscriberCountStr != null) {
			int subcriberCount = Integer.parseInt(subscriberCountStr);
			for (int i = 0; i < subcriberCount; i++) {
				userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "subscriber_" + i);
				if (userStr != null && contributor.equals(userStr)) return "subscriber";
			}
		}
		
		// Consumers use the same indexed layout as subscribers; without a consumer_count, or when
		// no consumer matches, the result is "unknown".
		String consumerCountStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "consumer_count");
		if (consumerCountStr != null) {
			int consumerCount = Integer.parseInt(consumerCountStr);
			for (int i = 0; i < consumerCount; i++) {
				userStr = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "consumer_" + i);
				if (userStr != null && contributor.equals(userStr)) return "consumer";
			}
		}
		else {
			return "unknown";
		}
		return "unknown";
	}

    /**
     * Keeps the state listener attached to repositories as they come and go; removal also drops
     * that repository's remembered contributor from both maps, while the preference store changes
     * only at the next save().
     */
    ITeamRepositoryService.IRepositoryServiceListener fRepositoryServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repository) {
			repository.addGenericListener("state", fStateListener);
		}

		public void removedRepository(ITeamRepository repository) {
			repository.removeGenericListener("state", fStateListener);
			synchronized (fgLock) {
				// Removal takes fgLock because read, update and save change or iterate the same
				// maps under it.
				fRepoToContributorId.remove(repository.getRepositoryURI());
				fRepoToContributorUserId.remove(repository.getRepositoryURI());
			}
		}
    };
	
    private final IListener fStateListener = new IListener() {
        // Gathers the repositories that sent events in this batch into a set, so a repository
        // reporting several state changes is checked once by update().
        public void handleEvents(List events) {
            //figure out which ones were open/closed, and update accordingly
            Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                IEvent event = (IEvent) iterator.next();
                // Events whose source is not a repository are ignored.
                if (event.getEventSource() instanceof ITeamRepository) {
                    repositories.add((ITeamRepository) event.getEventSource());
                }
            }
            update(repositories.toArray(new ITeamRepository[repositories.size()]));
        }
    };
	
	private final Object fgLock = new Object();
    
    /**
     * Stops listening for new repositories, then for each known repository detaches the state
     * listener and clears its map entries through removedRepository. The logged-in ones are passed
     * to update(), which finds no remembered entry for them, records them again and saves, so when
     * at least one is logged in the stored associations are rewritten to just those repositories.
     */
    public void dispose() {
    	TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryServiceListener);
        
    	//now remove the listeners from the repositories
        Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
        ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repo : teamRepositories) {
            fRepositoryServiceListener.removedRepository(repo);
            if (repo.loggedIn()) {
                repositories.add(repo);
            }
        }
        update(repositories.toArray(new ITeamRepository[repositories.size()]));
    }
    	
	public String getCurrentContributorId(NewsItem newsItem) {
		
		//figure out the repository
		String repositoryURL = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "repositoryURL");
		// The repository comes from the item's repositoryURL attribute in the syndication
		// namespace; without it no contributor can be resolved.
		if (repositoryURL == null) return null;
		
		ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURL, 4);
		if (teamRepository == null) return null;
		
		// A live login wins; otherwise the UUID remembered from an earlier login is returned, or
		// null if this repository URI was never recorded.
		if (teamRepository.loggedIn()) {
			return teamRepository.loggedInContributor().getItemId().getUuidValue();
		}
		else {
			// HACK support previous logins

			return fRepoToContributorId.get(teamRepository.getRepositoryURI());
		}
	}
	
    /**
     * Mirrors getCurrentContributorId but takes the repository URL directly and answers with the
     * user ID instead of the item UUID.
     */
    public String getCurrentContributorUserId(String repositoryURL) {
    	ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURL, 4);
		if (teamRepository == null) return null;

        if (teamRepository.loggedIn()) {
            return teamRepository.loggedInContributor().getUserId();
        }
        else {
            // HACK support previous logins

            return fRepoToContributorUserId.get(teamRepository.getRepositoryURI());
        }
    }
    
    /**
     * Loads the layout written by save(): each child of loggedInUsers is named by a contributor
     * UUID and holds the repository URI and, when known, the user ID.
     */
    private void read() {
        synchronized (fgLock) {
            Preferences prefs = new InstanceScope().getNode("com.ibm.team.feed.core");
            prefs = prefs.node(LOGGED_IN_USERS_PREFS);
            if (prefs == null) return;
            
            try {
                for (String uuid : prefs.childrenNames()) {
                    Preferences child = prefs.node(uuid);
                    String repo = child.get(REPOSITORY, null);
                    if (uuid != null) {
                        fRepoToContributorId.put(repo, uuid);
                    }
                    String userid = child.get(USERID, null);
                    if (userid != null) {
                        fRepoToContributorUserId.put(repo, userid);
                    }
                }
            } catch (BackingStoreException e) {
                // On a BackingStoreException the error is logged and the maps keep whatever was
                // loaded before the failure.
                FeedCorePlugin.getDefault().log("Error while initializing ClientFeedUtils", e);
            }
        }        
    }
    
    /**
     * Rewrites storage from the maps: the whole loggedInUsers node is removed, recreated, refilled
     * and flushed, so entries absent from the maps disappear from the store.
     */
    private void save() {
        synchronized (fgLock) {
            Preferences prefs = new InstanceScope().getNode("com.ibm.team.feed.core");
            prefs = prefs.node(LOGGED_IN_USERS_PREFS);
            if (prefs == null) return;
            
            try {
                prefs.removeNode();
                
                // A removed Preferences node can no longer be used, so a fresh node is fetched by
                // path before writing.
                prefs = new InstanceScope().getNode("com.ibm.team.feed.core");
                prefs = prefs.node(LOGGED_IN_USERS_PREFS);
                for (Map.Entry<String,String> entry : fRepoToContributorId.entrySet()) {
                    String repo = entry.getKey();
                    String uuid = entry.getValue();
                    // Entries with a null repository or UUID are not written, and the user ID is
                    // added only when one is known for that repository.
                    if (repo != null && uuid != null) {
                        Preferences child = prefs.node(uuid);
                        child.put(REPOSITORY, repo);
                        String userid = fRepoToContributorUserId.get(repo);
                        if (userid != null) {
                            child.put(USERID, userid);
                        }
                    }
                }
                // Flush pushes the rebuilt node to the backing store; a failure here or in
                // removeNode is logged, not rethrown.
                prefs.flush();
            } catch (BackingStoreException e) {
                FeedCorePlugin.getDefault().log("Error saving repo to contributor association", e);
            }
        }        
    }
    
    /**
     * Registers for new repositories first, then attaches the state listener to each existing one,
     * and finally runs update() over all of them so users already logged in are recorded without
     * waiting for a state event.
     */
    private void initListeners() {
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryServiceListener);

        for (ITeamRepository repository : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
            repository.addGenericListener("state", fStateListener);
        }
        update(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
    }
    
    
    /**
     * Update the map of repositories that are logged in.
     * @param repositories the repositories to check
     */
    private void update(ITeamRepository[] repositories) {
        // A repository is recorded only when logged in and its remembered UUID is missing or
        // different; e.g. remembered UUID X but now logged in as Y, both maps switch to Y's values
        // and changed becomes true. Logged-out repositories keep their entries, which lets the
        // getters answer after logout.
        boolean changed = false;
        synchronized(fgLock) {
            //remember the contributor of each logged in repository and save if anything changed
        	for (ITeamRepository repository : repositories) {
                String userId = fRepoToContributorId.get(repository.getRepositoryURI());
                if (repository.loggedIn() && (userId == null || !userId.equals(repository.loggedInContributor().getItemId().getUuidValue()))) {
                    fRepoToContributorId.put(repository.getRepositoryURI(), repository.loggedInContributor().getItemId().getUuidValue());
                    fRepoToContributorUserId.put(repository.getRepositoryURI(), repository.loggedInContributor().getUserId());
                    changed = true;
                }
            }
        }
        // save() runs after the lock is released and takes fgLock itself; nothing is written when
        // no repository changed.
        if (changed) {
            save();
        }
    }
}
