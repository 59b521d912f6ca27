/*
 * Wraps an existing iteration so it can be used wherever an IIteration is expected, and adds
 * checks of where it sits in an iteration tree. Every interface method forwards unchanged to the
 * wrapped iteration, so state and identity stay with that object. The hierarchy checks compare
 * this iteration's item id with the child handles of candidate iterations. isDescendant walks down
 * from each candidate, alternating between the handle overload, which fetches each iteration
 * through the repository service, and the iteration overload, which tests direct children before
 * descending. Fetch failures surface as the unchecked RepositoryRuntimeException.
 */
package com.ibm.rqm.process.common;

import com.ibm.rqm.common.exception.RepositoryRuntimeException;
import com.ibm.rqm.common.service.enhance.IVargsEnhancedRepositoryItemService;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.Date;

/**
 *
 * {@link IIteration} that delegates to a backing iteration and adds hierarchy checks.
 *
 */
public class IterationExtension implements IIteration {

    /**
     * Receives every IIteration call and supplies the item id that the hierarchy checks match
     * against.
     */
    private final IIteration backingIteration;
    /**
     * Used only by fetch, to load full iterations from child handles while isDescendant walks the
     * tree.
     */
    private final IVargsEnhancedRepositoryItemService repoService;

    /**
     * Stores both references as given, with no null checks. A null iteration fails on the first
     * forwarded call. A null service fails only when a hierarchy check has to fetch a child.
     */
    public IterationExtension(
            final IIteration iteration,
            final IVargsEnhancedRepositoryItemService repoService) {

        this.backingIteration = iteration;
        this.repoService = repoService;
    }

    /**
     * Loads the iteration behind a handle with one repository call and casts the result. The
     * checked TeamRepositoryException is wrapped in the unchecked RepositoryRuntimeException, so
     * the varargs hierarchy methods need no throws clause.
     */
    private IIteration fetch(final IIterationHandle handle) {

        try {
            return (IIteration) this.repoService.fetchItemVargs(handle);
        } catch (TeamRepositoryException e) {
            throw new RepositoryRuntimeException(e);
        }
    }

    /**
     * Test this IIteration is the child of the input candidates.
     *
     * @param candidates to test this iteration against
     * @return <code>true</code> if this IIteration is the child of the input candidates
     */
    public boolean isChild(final IIteration... candidates) {

        // Checks one level only, so an iteration two levels below a candidate is not found here;
        // isDescendant adds the recursion for that. An empty candidates array gives false, and the
        // first matching child ends the search.
        for (final IIteration parent : candidates) {
            for (final IIterationHandle child : parent.getChildren()) {
                // The match is by item id alone, so a handle that refers to another state of the
                // same iteration still counts.
                if (this.hasSameItemId(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Test this IIteration is the descendant of the input candidates.
     *
     * @param candidates to test this iteration against
     * @return <code>true</code> if this IIteration is a descendant of the input candidates
     */
    public boolean isDescendant(final IIterationHandle... candidates) {

        // Each candidate handle costs one repository fetch. Fetches happen lazily, so once an
        // earlier candidate matches, later ones are not fetched. A failed fetch throws
        // RepositoryRuntimeException out of the whole check.
        for (final IIterationHandle candidate : candidates) {
            // The fetched IIteration selects the iteration overload. That overload passes its
            // children's handles back here, so the two overloads recurse into each other one tree
            // level at a time.
            if (this.isDescendant(this.fetch(candidate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test this IIteration is the descendant of the input candidates.
     *
     * @param candidates
     * @return <code>true</code> if this IIteration is a descendant of the input candidates
     */
    public boolean isDescendant(final IIteration... candidates) {

        // Searches depth first. For each candidate, its direct children are tested first without
        // any fetch; only if none matches are the child handles fetched and searched. Example:
        // candidate A has children B and C, and this iteration is D, a child of C. isChild(A)
        // fails. B is then fetched and, having no children, yields false. C is then fetched and
        // isChild(C) finds D, so the result is true. The recursion stops at iterations whose
        // children array is empty.
        for (final IIteration candidate : candidates) {
            // recursively search for the path through descendants
            if (this.isChild(candidate) || this.isDescendant(candidate.getChildren())) {
                return true;
            }
        }
        // Reached for an empty array, or when no branch below any candidate holds this iteration's
        // item id.
        return false;
    }

    /**
     * Compare two {@link IItemHandle} has the same item id.
     *
     * @param otherHandle to be compared
     *
     * @return <code>true</code> if both {@link IItemHandle} has the same item id
     */
    private boolean hasSameItemId(final IItemHandle otherHandle) {

        // The comparison goes through the backing iteration, so identity for the hierarchy checks
        // is its item id rather than this wrapper's object identity.
        return this.backingIteration.sameItemId(otherHandle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNewItem() {

        return this.backingIteration.isNewItem();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {

        return this.backingIteration.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(final String name) {

        this.backingIteration.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDescription getDescription() {

        return this.backingIteration.getDescription();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {

        return this.backingIteration.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getProcessItemType() {

        return this.backingIteration.getProcessItemType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(final String identifier) {

        this.backingIteration.setId(identifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {

        return this.backingIteration.getLabel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyName(final String propertyId) {

        return this.backingIteration.getPropertyName(propertyId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IIterationHandle[] getChildren() {

        // Returns the backing iteration's array as received, with no copy made in this class.
        // isChild reads this same array when a wrapper is passed as a candidate.
        return this.backingIteration.getChildren();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChildren(final IIterationHandle[] children) {

        // Child list changes, like those from insertChildAfter, addChild and removeChild, go
        // straight to the backing iteration. Later isChild and isDescendant calls that use this
        // object as a candidate therefore see the new children.
        this.backingIteration.setChildren(children);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void insertChildAfter(final IIterationHandle child, final IIterationHandle anchor) {

        this.backingIteration.insertChildAfter(child, anchor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasHistory() {

        return this.backingIteration.hasHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addChild(final IIterationHandle child) {

        this.backingIteration.addChild(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IContributorHandle getModifiedBy() {

        return this.backingIteration.getModifiedBy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeChild(final IIterationHandle child) {

        this.backingIteration.removeChild(child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getItemId() {

        return this.backingIteration.getItemId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date modified() {

        return this.backingIteration.modified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStateId() {

        return this.backingIteration.hasStateId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IIterationHandle getParent() {

        // The parent handle comes from the backing iteration. The hierarchy checks in this class
        // never read it and instead search downward from the candidates.
        return this.backingIteration.getParent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IAuditableHandle getPredecessorState() {

        return this.backingIteration.getPredecessorState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParent(final IIterationHandle parent) {

        this.backingIteration.setParent(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isComplete() {

        return this.backingIteration.isComplete();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getStateId() {

        return this.backingIteration.getStateId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IAuditableHandle getMergePredecessorState() {

        return this.backingIteration.getMergePredecessorState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDevelopmentLineHandle getDevelopmentLine() {

        return this.backingIteration.getDevelopmentLine();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPropertySet(final String propertyName) {

        return this.backingIteration.isPropertySet(propertyName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean sameStateId(final IItemHandle other) {

        return this.backingIteration.sameStateId(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDevelopmentLine(final IDevelopmentLineHandle developmentLine) {

        this.backingIteration.setDevelopmentLine(developmentLine);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isWorkingCopy() {

        return this.backingIteration.isWorkingCopy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isArchived() {

        return this.backingIteration.isArchived();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItemType getItemType() {

        return this.backingIteration.getItemType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getStartDate() {

        return this.backingIteration.getStartDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getOrigin() {

        return this.backingIteration.getOrigin();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStartDate(final Date startDate) {

        this.backingIteration.setStartDate(startDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItem getWorkingCopy() {

        return this.backingIteration.getWorkingCopy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getEndDate() {

        return this.backingIteration.getEndDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEndDate(final Date endDate) {

        this.backingIteration.setEndDate(endDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isImmutable() {

        return this.backingIteration.isImmutable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasDeliverable() {

        return this.backingIteration.hasDeliverable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void makeImmutable() {

        // Immutability belongs to the backing iteration, so whether the forwarded setters still
        // succeed afterwards is decided there.
        this.backingIteration.makeImmutable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHasDeliverable(final boolean flag) {

        this.backingIteration.setHasDeliverable(flag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRedactedCopy() {

        return this.backingIteration.isRedactedCopy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IIterationTypeHandle getIterationType() {

        return this.backingIteration.getIterationType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIterationType(final IIterationTypeHandle iterationType) {

        this.backingIteration.setIterationType(iterationType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void protect() {

        this.backingIteration.protect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItem getRedactedCopy() {

        return this.backingIteration.getRedactedCopy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean sameItemId(final IItemHandle other) {

        // This is the same comparison that hasSameItemId uses, so it agrees with the hierarchy
        // checks on what counts as the same iteration.
        return this.backingIteration.sameItemId(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItemHandle getItemHandle() {

        return this.backingIteration.getItemHandle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasFullState() {

        return this.backingIteration.hasFullState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItemHandle getStateHandle() {

        return this.backingIteration.getStateHandle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getContextId() {

        return this.backingIteration.getContextId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IItem getFullState() {

        return this.backingIteration.getFullState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContextId(final UUID contextId) {

        this.backingIteration.setContextId(contextId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestedStateId(final UUID requestedState) {

        this.backingIteration.setRequestedStateId(requestedState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuditable() {

        return this.backingIteration.isAuditable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getRequestedStateId() {

        return this.backingIteration.getRequestedStateId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUnmanaged() {

        return this.backingIteration.isUnmanaged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestedModified(final Timestamp requestedModified) {

        this.backingIteration.setRequestedModified(requestedModified);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSimple() {

        return this.backingIteration.isSimple();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getRequestedModified() {

        return this.backingIteration.getRequestedModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConfigurationAware() {

        return this.backingIteration.isConfigurationAware();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdapter(final Class adapter) {

        // Adapter lookup is answered by the backing iteration with the requested class passed
        // through unchanged.
        return this.backingIteration.getAdapter(adapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {

        // Equality is decided entirely by the backing iteration's equals, with obj passed on as
        // given.
        return this.backingIteration.equals(obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long size() {

        return this.backingIteration.size();
    }
}
