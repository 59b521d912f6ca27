/*
 * Builds FileChange objects from change summaries. Each path first lets
 * ConfigurationChangeFactory.prefetchCreateFileChange collect the item states it will need, then
 * loads them in one batch with RepoFetcher.fetchItems, then passes the fetched map to
 * ConfigurationChangeFactory.createFileChange. Prefetch and create get the same summary and
 * change, so creation finds its items in that map. The batch method groups summaries by team
 * repository, so each repository gets one change-set lookup and one fetch.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileChangeFactory {

	/**
	 * Create a FileChange from a Remote change summary.
	 * 
	 * @param summary
	 * @param shouldRefresh
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static FileChange createFromRemoteSummary(IRemoteChangeSummary summary, boolean shouldRefresh, IProgressMonitor monitor)
		throws TeamRepositoryException {
    	
       	ITeamRepository repo = summary.getActivity().getActivitySource().getModel().teamRepository();
       
       	// May be null when the summary's activity has no change set; it is passed on unchanged to
       	// both the prefetch and create steps.
       	IChange appropriateChange = getChange(summary);
   	
		Set<StateId<IItem>> toPrefetch = NewCollection.hashSet();
		ConfigurationChangeFactory.prefetchCreateFileChange(summary.getChangeSummary(), appropriateChange, toPrefetch);
		
		Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toPrefetch, monitor);
		return ConfigurationChangeFactory.createFileChange(repo, summary.getChangeSummary(), appropriateChange, fetched);
    }

	/**
	 * Finds the change for the summary's item in its activity's change set, wrapping the item in
	 * an ItemId for ChangeSetUtil.getChangeFor. Returns null when the activity has no change set.
	 */
	static IChange getChange(IRemoteChangeSummary summary) {
		IChangeSet changeSet = summary.getActivity().getChangeSet();
       	if (changeSet == null) return null;
       	
       	ItemId itemId = new ItemId(summary.getItem());
       	IChange appropriateChange = ChangeSetUtil.getChangeFor(changeSet, itemId);
		return appropriateChange;
	}
    
	/**
	 * Same prefetch, fetch and create sequence as createFromRemoteSummary, but the caller supplies
	 * the repository, summary and change directly.
	 */
	public static FileChange createFromSummary(ITeamRepository repo,
			IChangeSummary changeSummary, IChange change,
			IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		Set<StateId<IItem>> toFetch = NewCollection.hashSet();
			
		ConfigurationChangeFactory.prefetchCreateFileChange(changeSummary, change, toFetch);
			
		Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toFetch, monitor);
		return ConfigurationChangeFactory.createFileChange(repo, changeSummary, change, fetched);

	}
    
    /**
     * Create FileChanges from Remote change summaries
     * 
     * @param summaries
     * @param shouldRefresh
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static Map<IRemoteChangeSummary, FileChange> createFromRemoteSummaries(Collection<IRemoteChangeSummary> summaries, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    	// The monitor gets 100 units, and each repository takes two children of 50: one for the
    	// change-set lookup and one for the item fetch.
    	SubMonitor progress = SubMonitor.convert(monitor, 100);

    	// Summaries are bucketed by their activity source's repository because each fetch goes
    	// against a single repository.
    	Map<ITeamRepository, List<IRemoteChangeSummary>> summariesByRepo = NewCollection.hashMap();
   		for (IRemoteChangeSummary next : summaries) {
   			CollectionUtil.addToMapOfLists(summariesByRepo, next.getActivity().getActivitySource().getModel().teamRepository(), next);	
   		}
    	
       	Map<IRemoteChangeSummary, FileChange> fileChanges = NewCollection.hashMap();
 
       	
   		for (ITeamRepository repo : summariesByRepo.keySet()) {
			List<IRemoteChangeSummary> filteredSummaries = summariesByRepo.get(repo);
   		
    		// A set, so activities shared by several summaries are looked up once; for example,
    		// three summaries in two activities give two entries.
    		Set<IRemoteActivity> remoteActivities = NewCollection.hashSet();
    		for (IRemoteChangeSummary next : filteredSummaries) {
    			remoteActivities.add(next.getActivity());
    		}
    		
    		// The returned map decides which summaries are handled: a summary whose activity maps
    		// to no change set is skipped in both loops below.
    		Map<IRemoteActivity, IChangeSet> changeSets = ConfigurationChangeFactory.getChangeSets(remoteActivities, shouldRefresh, progress.newChild(50));
    		
       		Set<StateId<IItem>> toPrefetch = NewCollection.hashSet();
    		for (IRemoteChangeSummary next : filteredSummaries) {
    			IChangeSet changeSet = changeSets.get(next.getActivity());
    			if (changeSet != null) {
    				// getChange reads the change set from the summary's own activity, not from the
    				// changeSets map; the map only gates whether the summary is processed.
    				ConfigurationChangeFactory.prefetchCreateFileChange(next.getChangeSummary(), getChange(next), toPrefetch);
    			}
    		}
    		
       		// One fetch per repository, covering every summary collected in the prefetch loop
       		// above.
       		Map<StateId<IItem>, IItem> fetched = RepoFetcher.fetchItems(repo, toPrefetch, progress.newChild(50));
    		for (IRemoteChangeSummary next : filteredSummaries) {
    			IChangeSet changeSet = changeSets.get(next.getActivity());
    			if (changeSet != null) {
    				// Keyed by summary; skipped summaries are absent, so the result can hold fewer
    				// entries than the input.
    				fileChanges.put(next, ConfigurationChangeFactory.createFileChange(repo, next.getChangeSummary(), getChange(next), fetched));
    			}  	
    		}
       	}      	
       	
       	return fileChanges;
    }

}
