/*
 * Resolves elements of type K to wrappers for their owning contributor, team area or project area,
 * as a SlowFunction driven by the given operation runner. Subclasses supply one locator per
 * element through getContributor, or, when shouldBatch returns true, a whole map through
 * getContributors. doFetch then fetches every located item in a single ItemFetcher call and wraps
 * each result with fromOwner. Elements without a locator get no entry in the result.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProjectAreaWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamAreaWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

public abstract class ContributorFunction<K> extends SlowFunction<K, AbstractWrapper> {

    public ContributorFunction(ISetWithListeners domain, IOperationRunner runner) {
        // Display.getCurrent returns null off the UI thread, so the display passed on is null
        // unless this constructor runs on the display thread.
        super(domain, runner, Display.getCurrent(), true);
    }

    protected abstract ItemLocator getContributor(K element) throws TeamRepositoryException;
    
    /**
     * The default batch lookup returns no locators, so a subclass that makes shouldBatch return
     * true without overriding this gets an empty result from doFetch.
     */
    protected Map<K, ItemLocator<IAuditable>> getContributors(Collection<K> elements, IProgressMonitor monitor) throws TeamRepositoryException {
        return Collections.emptyMap();
    }
    
    protected boolean shouldBatch() {
        return false;
    }

    protected String getOperationName() {
        return Messages.ContributorFunction_operationName;
    }

    @Override
    protected ContributorWrapper getDefaultValue() {
        return null;
    }

    protected Map<K, AbstractWrapper> doFetch(Collection<K> toFetch, IProgressMonitor reporter)
            throws OperationFailedException {
        // Work is 2 units per element. In the batched path, 1 unit goes to getContributors and
        // size units to fetching; for example, 4 elements give 8 units, of which 1 plus 4 are
        // used.
        SubMonitor rep = SubMonitor.convert(reporter, toFetch.size() * 2);
        
        Map<K, ItemLocator<IAuditable>> contributorMap = new HashMap();
        Collection<ItemLocator<IAuditable>> contributorHandles = NewCollection.arrayList();
        try {
            if (shouldBatch()) {
                contributorMap = getContributors(toFetch, rep.newChild(1));
                contributorHandles  = contributorMap.values();
            } else {
                for (K next : toFetch) {
                    // A null locator means the element gets no entry in either collection and is
                    // left out of the result.
                    ItemLocator locator = getContributor(next);
                    if (locator != null) {
                        contributorHandles.add(locator);
                        contributorMap.put(next, locator);
                    }
                }
            }
            
            // Every collected locator is fetched at once, and the results are keyed by locator so
            // each element can find its item below.
            Map<ItemLocator<IAuditable>, IAuditable> contributors = ItemFetcher.fetchCurrents(contributorHandles, false, rep.newChild(toFetch.size()));
            Map<K, AbstractWrapper> result = NewCollection.hashMap();
            for (K next : toFetch) {
                ItemLocator locator = contributorMap.get(next);
                if (locator != null) {
                    IAuditable contributor = contributors.get(locator);
                    // fromOwner yields null for an item that was not fetched or is not a
                    // recognised type, so such an element maps to a null value rather than being
                    // left out.
                    AbstractWrapper wrapper = fromOwner(contributor, locator.getRepository());
                    result.put(next, wrapper);
                }
            }
            return result;
        } catch (TeamRepositoryException e) {
            // Repository failures from either the lookup or the fetch surface as an
            // OperationFailedException carrying a status built from this function.
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }

    }

    /**
     * Wraps an auditable according to its runtime type. Anything other than a contributor, team
     * area or project area, including null, yields null.
     */
    public static AbstractWrapper fromOwner(IAuditable contributor, ITeamRepository repo) {
        if (contributor instanceof IContributor) {
            return new ContributorWrapper(repo, (IContributor)contributor);
        } else if (contributor instanceof ITeamArea) {
            return new TeamAreaWrapper(repo, (ITeamArea)contributor);
        } else if (contributor instanceof IProjectArea) {
            return new ProjectAreaWrapper(repo, (IProjectArea)contributor);
        } else {
            return null;
        }
    }
}
