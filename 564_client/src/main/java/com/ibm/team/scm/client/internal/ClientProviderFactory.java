/*
 * Supplies item, link, SCM and process providers for a single team repository, creating each one
 * on first request from the repository given to the constructor and returning the same instance
 * afterward. The process provider can be replaced through its setter, and later gets return the
 * replacement. The capabilities object is created once with the factory and is returned unchanged.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.providers.ClientCapabilities;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.common.providers.LinkProvider;
import com.ibm.team.scm.common.providers.ProcessProvider;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.common.providers.ScmProvider;

public class ClientProviderFactory implements ProviderFactory {

    public ClientProviderFactory(ITeamRepository repo) {
        this.repo = repo;
    }

    public ItemProvider getItemProvider() {
        if (itemProvider == null) {
            itemProvider = new RepositoryItemProvider(repo);
        }
        return itemProvider;
    }

    public LinkProvider getLinkProvider() {
        if (linkProvider == null) {
            linkProvider = new RepositoryLinkProvider(repo);
        }
        return linkProvider;
    }

    public ScmProvider getScmProvider() {
        if (scmProvider == null) {
            scmProvider = new ScmClientProvider(repo); 
        }
        return scmProvider;
    }
    
    public ProcessProvider getProcessProvider() {
        if (processProvider == null) {
            processProvider = new ProcessClientProvider(repo);
        }
        return processProvider;
    }

    /**
     * Setting null makes the next getProcessProvider build a new ProcessClientProvider.
     */
    public void setProcessProvider(ProcessProvider processProvider) {
        this.processProvider = processProvider;
    }

    public ClientCapabilities getClientVersion() {
        return client;
    }

    private final ClientCapabilities client = new ClientCapabilities();
    private final ITeamRepository repo;
    private ItemProvider itemProvider;
    private LinkProvider linkProvider;
    /**
     * Typed as the concrete class, although getScmProvider returns it as ScmProvider.
     */
    private ScmClientProvider scmProvider;
    private ProcessProvider processProvider;
}
