/*
 * Model node for a baseline group. It holds a baseline, its ancestor and the activity source it
 * belongs to, plus activity and child lists. The shared query runs a BaselineGroupOperation over a
 * batch of such elements. Marking dirty goes through the mutator of the source's
 * ComponentSyncContext. The repository is looked up from the stored URI and UUID on each call
 * rather than held.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.BaselineGroupOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineGroupNode implements IMutate,IBaselineGroup{
        
        public final IBaseline baseline;
        public final IBaseline ancestor;
        /**
         * The source's model must be a ComponentSyncContext, because getModelMutator casts to it.
         */
        final IActivitySource source;
        private final String repositoryURI;
        private final UUID repositoryUUID;
        
        /**
         * Volatile, so a list reference written on one thread is seen by readers on others; the
         * list's contents get no such guarantee.
         */
        public volatile List  activities = new ArrayList();
        /**
         * One-slot array whose slot 0 stays null until something assigns it.
         */
        public List[] children = new List[1];
        
        /**
         * resolve is a request flag set through setResolve; isResolved has no setter and is
         * written directly as a public field.
         */
        public volatile boolean resolve, isResolved;
        public volatile int id;
    
        public BaselineGroupNode(IBaseline baseline,  IBaseline ancestor,IActivitySource activitySource,String repositoryURI, UUID repositoryUUID){
            this.baseline = baseline;
            this.ancestor = ancestor;
            this.source = activitySource;
            this.repositoryURI=repositoryURI;
           this.repositoryUUID=repositoryUUID;
        }
        /**
         * One instance is shared by all nodes. Each call builds a fresh BaselineGroupOperation
         * with a null argument, registers the whole element batch against the context, then runs
         * it under the monitor.
         */
        static final IQuery QUERY = new IQuery() {
            @Override
            public void computeItemsAndChildren(List elements, IQueryContext agent, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
                BaselineGroupOperation operation = new BaselineGroupOperation(null);
                operation.computeItemsAndChildren(elements, agent);
                operation.run(monitor);
            }
        };
        @Override
        public IQuery getQuery() {
            return QUERY;
        }
    
        @Override
        public IModelMutator getModelMutator() {
            // Throws ClassCastException if the source's model is any other kind of context.
            ComponentSyncContext context = (ComponentSyncContext) source.getModel();
            return context.mutator;
        }
        
        @Override
        public void markDirty() {
            getModelMutator().markDirty(this);
        }
        @Override
        public List[] getChildren() {
            return children;
        }
    
        @Override
        public List getItems() {
            // The node has no items of its own, and the returned list is immutable.
            return Collections.EMPTY_LIST;
        }
        
        @Override
        public void clean(IItemCache cache, IProgressMonitor monitor) {
        }

        @Override
        public List getActivities() {
            return activities;
        }

        @Override
        public IActivitySource getActivitySource() {
            return source;
        }

        public boolean getResolve() {
            return resolve;
        }
        public boolean isResolved() {
            return isResolved;
        }
        public IBaseline getBaseline() {
            return baseline;
        }
        public IBaseline getAncestor() {
            return ancestor;
        }

        public void setResolve(boolean resolve) {
            this.resolve = resolve;
        }

        @Override
        public ITeamRepository getRepository() {
            // Resolved anew on every call from the URI and UUID given at construction.
            return RepositoryUtils.getTeamRepository(repositoryURI, repositoryUUID);
        }
    
    }
