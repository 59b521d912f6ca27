/*
 * Tree node that carries an optional process area handle along with the label and repository it
 * passes to ScmAllDomainNode.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public class ScmQueryItemsNode extends ScmAllDomainNode {
    private final IProcessAreaHandle fProcessAreaHandle;
    
    public ScmQueryItemsNode(String label, ITeamRepository repo, IProcessAreaHandle processAreaHandle) {
        super(label, repo);
        fProcessAreaHandle = processAreaHandle;
    }
    
    /**
     * Without a process area, getProcessArea returns null.
     */
    public ScmQueryItemsNode(String label, ITeamRepository repo) {
        super(label, repo);
        fProcessAreaHandle = null;
    }
    
    public IProcessAreaHandle getProcessArea() {
        return fProcessAreaHandle;
    }
}
