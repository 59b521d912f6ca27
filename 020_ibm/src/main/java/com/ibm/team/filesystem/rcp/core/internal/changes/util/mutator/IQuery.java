package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.CompareToNode;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This query interface is used to compute what children of a node must exist
 * in a tree for a particular match
 */
public interface IQuery {


    /**
     * Computes the items and children of the given parents
     * @param parents  The dirty nodes to compute
     * @param context  The context
     * @param monitor
     */
    public void computeItemsAndChildren(List<CompareToNode> parents, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException;

}
