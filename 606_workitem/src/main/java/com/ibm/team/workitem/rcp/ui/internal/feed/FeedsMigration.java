/*
 * Runs one-time feed migrations for each repository. Each handler in fMigrationHandlers keeps a
 * set of repository URIs it has already handled; readPrefs loads these sets from instance-scope
 * preferences and storePrefs writes them back when stop is called. start schedules a background
 * system job that loads those sets, calls migrate for every logged-in, error-free repository not
 * yet in a handler's set, and puts fListener on the state and error_state events of the other
 * repositories. When such a repository later reaches that state, the listener detaches itself and
 * schedules a job for the handlers still missing it. stop joins the start job before saving.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class FeedsMigration {
    
    /**
     * Base name of each handler's preference node; readPrefs and storePrefs append the handler's
     * migration id to it.
     */
    private static final String PREFS_ID = "migrated_repositories"; //$NON-NLS-1$
    /**
     * Key under that node holding how many repo<i> child nodes were written.
     */
    private static final String REPOCOUNT = "repocount"; //$NON-NLS-1$
    private static final String REPO = "repo"; //$NON-NLS-1$
    private static final String REPOURL = "repourl"; //$NON-NLS-1$

    /**
     * Sorted by ascending migration id in both constructors; start and stop return immediately
     * while it is empty.
     */
    private AbstractFeedMigrationHandler[] fMigrationHandlers = new AbstractFeedMigrationHandler[0];
    /**
     * System property that, when it parses as true after trimming, turns migration off for both
     * start and stop.
     */
    private static final String DISABLE_MIGRATION = "com.ibm.feeds.disableMigration"; //$NON-NLS-1$
	/**
	 * Channels passed to every handler; when null, migrate fetches them from FeedManager on first
	 * use and keeps them.
	 */
	private Channel[] fChannels;
	/**
	 * One shared instance is added for two event kinds on each repository that could not be
	 * migrated yet, so it is removed from both together.
	 */
	protected IListener fListener;
	/**
	 * Refers to the start job only until its run ends, so join never waits on a job that has
	 * already completed.
	 */
	private Job fJob;
	/**
	 * Recorded by start from the system property so that stop also skips saving.
	 */
	private boolean fIsDisabled;
    
    /**
     * Uses the given channels for every migration instead of asking FeedManager for them.
     */
    public FeedsMigration(Channel[] channels) {

    	// sort migration handlers 
    	Arrays.sort(fMigrationHandlers, new Comparator<AbstractFeedMigrationHandler>()
		{
			public int compare(AbstractFeedMigrationHandler o1, AbstractFeedMigrationHandler o2)
			{
				return o1.getMigrationId() - o2.getMigrationId();
			}
		});

		// Each event source is cast to a repository; once it is logged in with error state 0, the
		// listener removes itself from both event kinds before scheduling, so a later state change
		// does not start a second job for it.
		this.fListener = new IListener()
    	{
			public void handleEvents(List events)
			{
				for (Iterator iterator = events.iterator(); iterator.hasNext();)
				{
					IEvent event = (IEvent) iterator.next();
					
					final ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
					
					if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0)
					{
						teamRepository.removeGenericListener("state", fListener); //$NON-NLS-1$
						teamRepository.removeGenericListener("error_state", fListener); //$NON-NLS-1$

						Job job = new FoundationJob(Messages.FeedsMigration_MIGRATING_FEEDS)
						{
							@Override
							protected IStatus runProtected(IProgressMonitor monitor)
							{
								for(AbstractFeedMigrationHandler handler : fMigrationHandlers)
								{
								    // migrate adds the URI to the set before the handler runs, so
								    // a handler that has already run for this repository is
								    // skipped here.
								    if (!handler.getMigratedRepositories().contains(teamRepository.getRepositoryURI()))
								    {
								        migrate(handler, teamRepository);
								    }
								}

								return Status.OK_STATUS;
							}
						};
						
						// A system job is not shown to the user as an ordinary progress job.
						job.setSystem(true);
						job.schedule();
					}
				}
			}
		};
		
		this.fChannels = channels;
	}

	/**
	 * Same setup as the other constructor but leaves fChannels null, so migrate loads the channels
	 * from FeedManager the first time it runs.
	 */
	public FeedsMigration() {

    	// sort migration handlers 
    	Arrays.sort(fMigrationHandlers, new Comparator<AbstractFeedMigrationHandler>()
		{
			public int compare(AbstractFeedMigrationHandler o1, AbstractFeedMigrationHandler o2)
			{
				return o1.getMigrationId() - o2.getMigrationId();
			}
		});

		this.fListener = new IListener()
    	{
			public void handleEvents(List events)
			{
				for (Iterator iterator = events.iterator(); iterator.hasNext();)
				{
					IEvent event = (IEvent) iterator.next();
					
					final ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
					
					if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0)
					{
						teamRepository.removeGenericListener("state", fListener); //$NON-NLS-1$
						teamRepository.removeGenericListener("error_state", fListener); //$NON-NLS-1$

						Job job = new FoundationJob(Messages.FeedsMigration_MIGRATING_FEEDS)
						{
							@Override
							protected IStatus runProtected(IProgressMonitor monitor)
							{
								for(AbstractFeedMigrationHandler handler : fMigrationHandlers)
								{
								    if (!handler.getMigratedRepositories().contains(teamRepository.getRepositoryURI()))
								    {
								        migrate(handler, teamRepository);
								    }
								}

								return Status.OK_STATUS;
							}
						};

						job.setSystem(true);
						job.schedule();
					}
				}
			}
		};
	}

    /**
     * Called before stop; returns without scheduling anything when migration is disabled or there
     * are no handlers.
     */
    public void start() {  	
    	String property = System.getProperty(DISABLE_MIGRATION);
    	
    	// An unset or empty property leaves migration on; parseBoolean gives true only for "true"
    	// in any case, so " TRUE " disables migration while "yes" does not.
    	if (property != null && property.length() > 0)
    	{
    		fIsDisabled = Boolean.parseBoolean(property.trim());
    		if (fIsDisabled)
    		{
    			return;
    		}
    	}
    	    	
    	if (fMigrationHandlers.length == 0)
    	{
    		// make no sense to continue when no handlers exist
    		return;
    	}
		fJob = new FoundationJob(Messages.FeedsMigration_MIGRATING_FEEDS)
        {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor)
            {
                // Must run first: readPrefs gives each handler a new set, and the checks below and
                // in the listeners read those sets.
                readPrefs();
                final ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
                // From here on, repositories that the service adds are recorded as migrated in
                // every handler without being migrated.
                TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(new ITeamRepositoryService.IRepositoryServiceListener()
                {
                    
                    // Detaches fListener from a repository that leaves the service, so it can no
                    // longer schedule a migration job.
                    public void removedRepository(ITeamRepository repository)
                    {
                        repository.removeGenericListener("state", fListener); //$NON-NLS-1$
                        repository.removeGenericListener("error_state", fListener); //$NON-NLS-1$
                    }
                    
                    public void addedRepository(ITeamRepository repository)
                    {
                       for (AbstractFeedMigrationHandler handler : fMigrationHandlers)
                        {
                            handler.getMigratedRepositories().add(repository.getRepositoryURI());
                        } 
                    }
                });

                // Handler-major loop: every repository is checked for the lowest-id handler before
                // the next handler is tried.
                for (AbstractFeedMigrationHandler handler : fMigrationHandlers)
                {

                    for(ITeamRepository teamRepository: teamRepositories)
                    {
                        if (!handler.getMigratedRepositories().contains(teamRepository.getRepositoryURI()))
                        {
                            // A repository that is not ready gets fListener; when it fires, it
                            // runs every handler still missing this URI, not only the current one.
                            if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0)
                            {
                                migrate(handler, teamRepository);
                            }
                            else
                            {
                                teamRepository.addGenericListener("state", fListener); //$NON-NLS-1$
                                teamRepository.addGenericListener("error_state", fListener); //$NON-NLS-1$
                            }
                        }
                    }
                }

                // Reached only when the body above returns normally; clearing the field tells join
                // there is nothing left to wait for.
                fJob = null;
                
                return Status.OK_STATUS;
            }
        };
        
        fJob.setSystem(true);
        fJob.schedule();
    }

    /**
     * Saves each handler's set after the start job ends; a BackingStoreException is logged and not
     * rethrown.
     */
    public void stop() {
    	if (fIsDisabled)
    	{
    		return;
    	}

    	if (fMigrationHandlers.length == 0)
    	{
    		// make no sense to continue when no handlers exist
    		return;
    	}
    	
    	// Joining first makes the saved sets include every repository the start job migrated.
    	join();
		try
		{
			storePrefs();
		}
		catch (BackingStoreException e)
		{
			WorkItemRCPUIPlugin.getDefault().log(Messages.FeedsMigration_ERROR_STORING_MIGRATION_STATE, e);
		}
    }

	/**
	 * If the start job is still referenced, blocks until it finishes; an interrupt just ends the
	 * wait and the method returns.
	 */
	public void join()
	{
        if (fJob != null)
        {
            try
            {
                fJob.join();
            }
            catch (InterruptedException e)
            {
             // continue
            }
        }
	}
		
	private void migrate(AbstractFeedMigrationHandler handler, ITeamRepository teamRepository)
	{
		// Loaded once and reused, so all handlers and repositories in this session get the same
		// channel array.
		if (fChannels == null)
		{
			fChannels = FeedManager.getDefault().getChannels();
		}
		
		// mark as migrated, so we know that migration has been tried
	    handler.getMigratedRepositories().add(teamRepository.getRepositoryURI());
		// If this throws, the URI is already in the set, so this handler is not offered the
		// repository again.
		handler.migrate(teamRepository, fChannels);
	}
    
	/**
	 * Gives every handler a new set and fills it from child nodes repo0 through repo<count-1>,
	 * skipping any child without a repourl value; with no saved count the set stays empty.
	 */
	private void readPrefs()
	{
	    for (AbstractFeedMigrationHandler handler: fMigrationHandlers)
	    {
	        // Id 0 maps to no suffix: id 0 reads node migrated_repositories and id 3 reads
	        // migrated_repositories3.
	        String migrationId = handler.getMigrationId()==0 ? "" : Integer.toString(handler.getMigrationId()); //$NON-NLS-1$
	        Set<String> migratedRepositories = new HashSet<String>();
	        // The set is attached before reading, so the handler holds it even when nothing is
	        // stored.
	        handler.setMigratedRepositories(migratedRepositories);
	        final Preferences serverPrefs = new InstanceScope().getNode("com.ibm.team.workitem.rcp.ui").node(PREFS_ID+ migrationId); //$NON-NLS-1$
	        if (serverPrefs == null)
	        {
	            return;
	        }

	        int count = serverPrefs.getInt(REPOCOUNT, 0);

	        for (int i = 0; i < count; i++)
	        {
	            Preferences prefs = serverPrefs.node(REPO + i);

	            String url = prefs.get(REPOURL, null);

	            if (url != null)
	            {
	                migratedRepositories.add(url);
	            }
	        }
	    }

	}
    
	/**
	 * Rewrites each handler's node from scratch; a set of two URIs becomes repocount 2 with
	 * children repo0 and repo1, in the set's iteration order.
	 */
	private void storePrefs() throws BackingStoreException
	{
	    for (AbstractFeedMigrationHandler handler: fMigrationHandlers)
	    {
	        String migrationId = handler.getMigrationId()==0 ? "" : Integer.toString(handler.getMigrationId()); //$NON-NLS-1$
	        Preferences serverPrefs = new InstanceScope().getNode("com.ibm.team.workitem.rcp.ui").node(PREFS_ID+ migrationId); //$NON-NLS-1$
	        if (serverPrefs == null)
	        {
	            return;
	        }

	        // Removing the node drops repo<i> children left from an earlier, larger count.
	        serverPrefs.removeNode();
	        // A removed Preferences node can no longer be used, so a fresh node is fetched by the
	        // same path.
	        serverPrefs = new InstanceScope().getNode("com.ibm.team.workitem.rcp.ui").node(PREFS_ID+ migrationId); //$NON-NLS-1$
	        serverPrefs.putInt(REPOCOUNT, handler.getMigratedRepositories().size());
	        int i = 0;
	        for (String repoUrl: handler.getMigratedRepositories())
	        {
	            Preferences prefs = serverPrefs.node(REPO + i++);
	            prefs.put(REPOURL, repoUrl);
	        }

	        // A flush failure throws out of the loop, so handlers after this one are not saved in
	        // that call.
	        serverPrefs.flush();
	    }
	}

}
