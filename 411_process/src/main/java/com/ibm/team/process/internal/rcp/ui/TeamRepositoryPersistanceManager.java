/*
 * Persists the team repositories known to the repository service in the plug-in's instance-scope
 * preferences, and restores them when constructed. Construction first reads the stored entries,
 * applying each one's settings and login info, attaching the shared listener, adding the
 * repository to the service and then starting auto-login; only after that does it listen to the
 * service's repositories property. The inner listener saves the whole list after most property
 * changes, and attaches or detaches itself on repositories as they are added to or removed from
 * the service, so edits to individual repositories are saved too. dispose saves once more and
 * detaches the listener everywhere.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.PasswordUtil;
import com.ibm.team.repository.client.IDeferredSecuredLoginInfo;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.SavedPasswordNotObtainedException;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.LoginInfoElementDescriptor;
import com.ibm.team.repository.client.internal.LoginInfoExtensionReader;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Automates saving to/loading from a preference store of a given team repository provider
 * 
 */
public class TeamRepositoryPersistanceManager {

    /**
     * Child node holding one numbered child node per repository.
     */
    private static final String PREF_REPOSITORIES = "repositories"; //$NON-NLS-1$

    private RegistryListener fRegistryListener = new RegistryListener();
    
    /**
     * One instance is registered on the service and on every repository, so the same object must
     * be passed when removing it.
     */
    private class RegistryListener implements IListener {
		public void handleEvents(List events) {
			for (Iterator it = events.iterator(); it.hasNext(); ) {
				handleEvent((IPropertyChangeEvent)it.next());
			}
		}
		
		private void handleEvent(IPropertyChangeEvent event) {
		    if (shouldSave(event)) {
			    save();
		    }
		    
		    // if a repository was added to or removed from the TeamRepositoryService
		    // we need to add/remove a RegistryListener on the individual repository
		    // so that we can catch any changes to it and save them persistently
		    if (event.getProperty() == "repositories") { //$NON-NLS-1$
		        if (event.getEventType() == "com.ibm.team.repository.PropertyAdd") { //$NON-NLS-1$
		            Object newValue = event.getNewValue();
		            if (newValue instanceof ITeamRepository){
		                ITeamRepository teamRepository = (ITeamRepository) newValue;
		                // The repository itself is used as the key, which matches the removal
		                // below and the one in dispose.
		                teamRepository.addGenericListener(teamRepository, this);
		            }
		        } else if (event.getEventType() == "com.ibm.team.repository.PropertyRemove") { //$NON-NLS-1$
		            Object oldValue = event.getOldValue();
		            if (oldValue instanceof ITeamRepository){
		                ITeamRepository teamRepository = (ITeamRepository) oldValue;
		                teamRepository.removeGenericListener(teamRepository, this);
		            }
		        }
		    }
		}

        /**
         * Changes to the "state" and "error_state" properties do not trigger a save; every other
         * property does.
         */
        private boolean shouldSave(IPropertyChangeEvent event) {
            return event.getProperty() != "state" //$NON-NLS-1$
			&& event.getProperty() != "error_state"; //$NON-NLS-1$
        }
    }

    public TeamRepositoryPersistanceManager() {
        // The service listener is registered only after read, so it is not yet attached while read
        // adds the restored repositories.
        read();
        
        TeamPlatform.getTeamRepositoryService().addGenericListener("repositories", //$NON-NLS-1$
                fRegistryListener);
    }

    /**
     * Rewrites the stored list from scratch: repository i goes to child node "i", so the indexes
     * run 0 to n-1 with no gaps, which read relies on because it stops at the first missing index.
     * Aliases are stored the same way as aliasRepositoryURIs0, aliasRepositoryURIs1 and so on.
     * Write failures are logged, not thrown, and the method shares the instance lock with read.
     */
    private synchronized void save() {
        Preferences serverPrefs = getPreferencesFor(PREF_REPOSITORIES);
        if (serverPrefs == null)
            return;

        try {
            // Removing the node clears entries for repositories that are gone, and the node is
            // then fetched again because a removed preferences node cannot be used further.
            serverPrefs.removeNode();
            
            serverPrefs = getPreferencesFor(PREF_REPOSITORIES);

            ITeamRepository[] servers = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            for (int i = 0; i < servers.length; i++) {
                ITeamRepository repo = servers[i];
                Preferences prefs = serverPrefs.node(i + ""); //$NON-NLS-1$
                prefs.put("uri", repo.getRepositoryURI()); //$NON-NLS-1$
                // Null names and user ids are stored as empty strings; the id is written only when
                // present.
                prefs.put("name", ensureNotNull(repo.getName())); //$NON-NLS-1$
                UUID id = repo.getId();
                if (id != null)
                    prefs.put("id", id.getUuidValue()); //$NON-NLS-1$
                Collection aliasRepositoryURIs = repo.getAliasRepositoryURIs();
                int index = 0;
                for (Iterator j = aliasRepositoryURIs.iterator(); j.hasNext();) {
                    prefs.put("aliasRepositoryURIs"+index, (String) j.next()); //$NON-NLS-1$
                    index++;
                }
                prefs.putBoolean("autoLogin", repo.getAutoLogin()); //$NON-NLS-1$
                prefs.putBoolean("savePassword", repo.getSavePassword()); //$NON-NLS-1$
                prefs.put("userId", ensureNotNull(repo.getUserId())); //$NON-NLS-1$
                prefs.putInt("timeout", repo.getConnectionTimeout()); //$NON-NLS-1$
                if (repo.getLoginInfo() != null) {
                	prefs.put("authentication-id", repo.getLoginInfo().getId()); //$NON-NLS-1$
                	
                	// get saved properties from the login info
					Properties properties = repo.getLoginInfo().getLoginProperties();
					// Login properties go into the same node as uri, name and the other fixed
					// keys, so they share one key space.
					addPropertiesToPreferences(properties, prefs);
				}
            }
            
            // Writes the rebuilt tree to the backing store.
            serverPrefs.flush();
        } catch(BackingStoreException e) {
            ProcessRCPUIPlugin.getDefault().log(Messages.TeamRepositoryPersistanceManager_0, e);
        }
    }

    /**
     * Restores repositories from nodes "0", "1" and so on, up to the first missing index. An entry
     * without a uri is skipped but does not end the loop. The lock covers only reading and
     * registration; auto-login for repositories with autoLogin set runs after the lock is
     * released. Any exception stops the remaining entries and is logged, while repositories
     * already restored stay registered and are still logged in automatically.
     */
    private void read() {
        List toAutoLogin = new ArrayList();
        
        synchronized (this) {
            Preferences serverPrefs = getPreferencesFor(PREF_REPOSITORIES);
            if (serverPrefs == null)
                return;

            try {
                for (int i = 0; true; i++) {
                    String key = Integer.toString(i);
                    if (!serverPrefs.nodeExists(key)) {
                        break;
                    }
                    Preferences prefs = serverPrefs.node(key);
                    String uri = prefs.get("uri", null); //$NON-NLS-1$
                    if (uri != null) { // abandon incomplete registrations
                        ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
                        teamRepository.setAutoLogin(prefs.getBoolean("autoLogin", false)); //$NON-NLS-1$
                        teamRepository.setSavePassword(prefs.getBoolean("savePassword", false)); //$NON-NLS-1$
                        // An absent name falls back to a message, and a blank stored name becomes
                        // null through ensureNotEmpty; the user id below is handled the same way.
                        teamRepository.setName(ensureNotEmpty(prefs.get("name", Messages.TeamRepositoryPersistanceManager_1))); //$NON-NLS-1$
                        String id = prefs.get("id", null); //$NON-NLS-1$
                        if (id != null)
                            teamRepository.setId(UUID.valueOf(id));
                        for (int j = 0;; j++) {
                            String aliasRepoURI = prefs.get("aliasRepositoryURIs" + j, null); //$NON-NLS-1$
                            if (aliasRepoURI == null) {
                                break;
                            }
                            teamRepository.addAliasRepositoryURI(aliasRepoURI);
                        }
                        teamRepository.setUserId(ensureNotEmpty(prefs.get("userId", Messages.TeamRepositoryPersistanceManager_2))); //$NON-NLS-1$
                        // Falls back to a timeout of 60 when the entry has none.
                        teamRepository.setConnectionTimeout(prefs.getInt("timeout", 60)); //$NON-NLS-1$
                        ILoginInfo2 loginInfo = teamRepository.getLoginInfo();

                        // When the repository has no login info, the default descriptor supplies
                        // an implementation and a fallback id. A stored authentication-id, or that
                        // default id when none is stored, then selects a descriptor whose
                        // implementation replaces it; if that id has no descriptor, the default
                        // implementation is kept.
                        if(loginInfo == null) {
                            String defaultAuthId = null;
                            LoginInfoElementDescriptor defaultDescriptor = LoginInfoExtensionReader.INSTANCE.getDefaultDescriptor();
                            if(defaultDescriptor != null) {
                                loginInfo = defaultDescriptor.createImplementation();
                                defaultAuthId = loginInfo.getId();
                            }
                            String authid = prefs.get("authentication-id", defaultAuthId); //$NON-NLS-1$
                            if(authid != null) {
                                LoginInfoElementDescriptor descriptor = LoginInfoExtensionReader.INSTANCE.getDescriptor(authid);
                                if(descriptor != null) {
                                    loginInfo = descriptor.createImplementation();
                                }
                            }
                        }
                        
                        if (loginInfo != null) {
                        	// Every key in the node, including uri, name and the other fixed keys,
                        	// becomes a login property, because save wrote them all to the same
                        	// node.
                        	Properties properties = convertPreferencesToProperties(prefs);
                        	loginInfo.setLoginProperties(properties);
							
							if (loginInfo instanceof IDeferredSecuredLoginInfo) {
								// attach a callback to the login info that populates password when
								// available about to do a repository login
								((IDeferredSecuredLoginInfo) loginInfo).setSecuredLoginPropertiesCallback(new DeferredSecureLoginPropertiesCallback(
										teamRepository));
							} else {
								// we need to check if a password has been saved
								// to the secure storage and set it on the repo
								PasswordUtil.populateSavedPassword(teamRepository, loginInfo);
							}
							
							teamRepository.setLoginInfo(loginInfo);
                        }
                        
                        if (teamRepository.getAutoLogin())
                            toAutoLogin.add(teamRepository);
                        
                        // The listener is attached after all setters above have run, so restoring
                        // these settings does not itself trigger a save through this repository.
                        teamRepository.addGenericListener(teamRepository, fRegistryListener);
                        TeamPlatform.getTeamRepositoryService().addTeamRepository(teamRepository);
                    }
                }
            } catch (Exception e) {
                ProcessRCPUIPlugin.getDefault().log(Messages.TeamRepositoryPersistanceManager_3, e);
            }
        }
        
        if (toAutoLogin.size() > 0)
            LoginAction.runHeadless(toAutoLogin);    
    }
    
    /**
     * Copies every key of the node into a Properties object. A null node, or a failure while
     * listing the keys, yields an empty Properties object.
     */
    private Properties convertPreferencesToProperties(Preferences prefs) {
    	Properties properties = new Properties();
    	if (prefs != null) {
			try {
				String[] keys = prefs.keys();
				for (String key : keys) {
					String value = prefs.get(key, null);
					properties.setProperty(key, value);
				}
			} catch (BackingStoreException e) {
				// ignore
			}
		}
		return properties;
	}

    /**
     * Null arguments are ignored; each key is cast to String and copied with its string value.
     */
    private void addPropertiesToPreferences(Properties properties, Preferences preferences) {
    	if (properties == null || preferences == null) {
			return;
		}
		Set keys = properties.keySet();
		for (Object k : keys) {
			preferences.put((String)k, properties.getProperty((String)k));
		}
	}

    
	/**
	 * Turns an empty or whitespace-only string into null (for example "  " becomes null) and
	 * returns any other value, including null, unchanged.
	 */
	private String ensureNotEmpty(String value) {
        return (value == null || value.trim().length() > 0) ? value : null;
    }

	/**
	 * Looks the node up afresh from the instance scope on each call, which save needs after
	 * removeNode.
	 */
	private Preferences getPreferencesFor(String pref) {
		Preferences instanceLevelPluginPreferences = new InstanceScope().getNode("com.ibm.team.process.rcp.ui"); //$NON-NLS-1$
        Preferences serverPrefs = instanceLevelPluginPreferences.node(pref);
		return serverPrefs;
	}
    
    private String ensureNotNull(String value) {
        return (value == null) ? "" : value; //$NON-NLS-1$
    }

    /**
     * Saves before detaching, so the final state is written while the repositories are still
     * listed by the service.
     */
    public void dispose() {
        save();
        TeamPlatform.getTeamRepositoryService().removeGenericListener("repositories", fRegistryListener); //$NON-NLS-1$
        ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i=0; i<teamRepositories.length; i++) {
            ITeamRepository teamRepository = teamRepositories[i];
            teamRepository.removeGenericListener(teamRepository, fRegistryListener);
        }
    }
    
    /**
     * Defers the saved-password lookup until the login info asks for its secured properties, then
     * fills it in for the repository given at construction.
     */
    class DeferredSecureLoginPropertiesCallback implements 
				com.ibm.team.repository.client.IDeferredSecuredLoginInfo.ISecuredLoginPropertiesCallback {

        private ITeamRepository repo = null;
    	
    	/**
    	 * Creates a new DeferredSecureLoginPropertiesCallback object with the repository to fetch
    	 * 
    	 * @param repo
    	 */
		public DeferredSecureLoginPropertiesCallback(ITeamRepository repo) {
			super();
			this.repo = repo;
		}

		public void fetchSecuredLoginProperties(ILoginInfo2 loginInfo)
				throws SavedPasswordNotObtainedException {
			PasswordUtil.populateSavedPassword(repo, loginInfo);
		}
    }
}
