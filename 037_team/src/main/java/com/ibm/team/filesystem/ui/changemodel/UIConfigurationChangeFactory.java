/*
 * Builds combined change descriptions and configuration changes from change sets that may come
 * from several repositories or namespaces. Each public method splits its input by namespace or
 * repository, asks a per-repository factory for a partial result, and merges the parts into one
 * value. createDescriptionForWrappers turns wrappers into item locators and then delegates to
 * createDescriptionForChangeSets. Progress is divided in proportion to how many change sets each
 * group holds.
 */
package com.ibm.team.filesystem.ui.changemodel;

import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.changemodel.ChangeDescription;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class UIConfigurationChangeFactory {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private UIConfigurationChangeFactory() {
    }

    /**
     * Returns the change description for the passed-in change sets.
     * 
     * @param changeSets
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public static ChangeDescription createDescriptionForChangeSets(List<ItemLocator<IChangeSet>> changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // One unit of work per change set, so each namespace group's child monitor below gets as
        // many units as the group has changes; for example, groups of 3 and 1 out of 4 take 75%
        // and 25% of the progress.
        SubMonitor progress = SubMonitor.convert(monitor, changeSets.size());
        
        // Break up the changes containing a mix of namespaces into their individual namespaces
        Map<ItemNamespace, List<ItemId<IChangeSet>>> grouped = ItemLocator.groupByNamespace(changeSets);
        // Starts empty and is replaced by the result of each merge; with no change sets the loop
        // does nothing and this empty description is returned.
        ChangeDescription description = new ChangeDescription();
        
        for (ItemNamespace next : grouped.keySet()) {
        	List<ItemId<IChangeSet>> changes = grouped.get(next);
        	description = description.merge(ConfigurationChangeFactory.getDescriptionForHandles(next.getRepository(), changes,
        			progress.newChild(changes.size())));
        }
        return description;
    }
    
    /**
	 * Builds a configuration change from multiple change sets
	 * across different repositories, grouping them by repository.
	 */
    public static ConfigurationChange createChangeForChangeSets(List<? extends ChangeSetWrapper> changeSets, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<ITeamRepository,List<ChangeSetWrapper>> groupedByRepository = new HashMap<ITeamRepository,List<ChangeSetWrapper>>();
		for (ChangeSetWrapper next : changeSets) {
			CollectionUtil.addToMapOfLists(groupedByRepository, next.getRepository(), next);	
		}
		
		List<ConfigurationChange> changes = NewCollection.arrayList();
		// All 100 units go to the loop, rescaled to one unit per change set so each repository
		// group gets a share matching its size.
		SubMonitor loopProgress = progress.newChild(100).setWorkRemaining(changeSets.size());
		for (Map.Entry<ITeamRepository, List<ChangeSetWrapper>> next : groupedByRepository.entrySet()) {
			// Each group's share is rescaled to 100 so the factory call receives the whole of it.
			SubMonitor iterationProgress = loopProgress.newChild(next.getValue().size()).setWorkRemaining(100);
			List<ChangeSetWrapper> nextChangeSets = next.getValue();
			ITeamRepository repository = next.getKey();
			changes.add(ClientConfigurationChangeFactory.createChange(repository, ChangeSetWrapper.getChangeSets(nextChangeSets), iterationProgress.newChild(100)));
		}
		
		
		return ConfigurationChange.merge(changes);
		
	}    

	/**
	 * Returns the change description for the passed-in change sets wrapped with their workspace contexts.
	 * 
	 * @param changeSetsWithContext
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
    public static ChangeDescription createDescriptionForWrappers(List<? extends ChangeSetWrapper> changeSetsWithContext,
            IProgressMonitor monitor) throws TeamRepositoryException {
        List<ItemLocator<IChangeSet>> changeSetLocators = new ArrayList<ItemLocator<IChangeSet>>();
        for (ChangeSetWrapper next : changeSetsWithContext) {
            // Each wrapper's repository and change set become one locator, so the namespace
            // grouping downstream splits the sets by repository.
            changeSetLocators.add(ItemLocator.create(next.getRepository(), next.getChangeSet()));
        }

        ChangeDescription description = createDescriptionForChangeSets(changeSetLocators, monitor);
        return description;

    }
}
