/*
 * Base for display nodes that carry a fixed name and repository; subclasses can read or change
 * both protected fields, and neither is checked for null.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.repository.client.ITeamRepository;

/**
 * An abstract named node belonging to a repository.
 */
public abstract class ScmAllDomainNode {

    protected String name;
    protected ITeamRepository repo;
    
    public ScmAllDomainNode(String name, ITeamRepository repo) {
        this.name = name;
        this.repo = repo;
    }
    
    public ITeamRepository getRepository() {
        return repo;
    }
    
    public String getName() {
        return name;
    }
}
