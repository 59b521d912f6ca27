/*
 * Turns configuration and change set URIs into ConfInfo views for the UI. setRequestContext must
 * be called before any other method, because each one passes the stored context to ConfInfo or
 * uses it to look up services. getConfInfo routes a URI either through the change set service or
 * through the metadata model. The list methods select children or all configurations with
 * ExplorerUtils predicates and convert them with ConfInfo.wrap.
 */
package com.ibm.team.vvc.server.ui.services;

import com.google.common.collect.Iterables;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangeSetInfoImpl;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.ui.ConfInfo;

import java.util.List;

public class ConfigurationService implements UsesRequestContext {

    protected RequestContext context;

    @Override
    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

    public ConfInfo getConfInfo(String configurationOrChangeSetUri) {
        ChangesetService changesetService = (ChangesetService) this.context.getService(ChangesetService.class);
        // URIs under the change set service's fronting URI are treated as change sets. One with a
        // backing configuration is described from that Conf without permissions. Otherwise a
        // ChangeSetInfoImpl is loaded by the id parsed from the URI and the lighter constructor is
        // used.
        if (configurationOrChangeSetUri.startsWith(changesetService.getFrontingUri())) {
            String changeSetConfUri = changesetService.getConfUriFromChangeset(configurationOrChangeSetUri);
            if (changeSetConfUri != null) {
                Conf conf = MetadataModelManager.getConf(changeSetConfUri);
                return new ConfInfo(this.context, conf, false);
            } else {
                String changeSetId = HttpUtils.getIdFromUri(configurationOrChangeSetUri);
                ChangeSetInfoImpl changeset = new ChangeSetInfoImpl(this.context, changeSetId);
                return new ConfInfo(changeset);
            }
        } else {
            // Any other URI is looked up in the metadata model; an unknown URI yields null, and a
            // known one is described with permissions.
            Conf conf = MetadataModelManager.getConf(configurationOrChangeSetUri);
            return conf == null ? null : new ConfInfo(this.context, conf, true);
        }
    }

    public List<ConfInfo> getChildrenSnapshots(String parentWorkspace, boolean includePermissions) {
        List<Conf> children = ExplorerUtils.getChildren(parentWorkspace);
        // Iterables.filter gives a lazy view, which wrap turns into a list at once.
        return ConfInfo.wrap(this.context, Iterables.filter(children, ExplorerUtils.IsSnapshot), includePermissions);
    }

    @SuppressWarnings("unchecked")
    public List<ConfInfo> getAllSnapshots(final boolean includePermissions) {
        // The whole configuration list is filtered and converted while read access to the model is
        // held; readAccess's result is cast back to the list the accessor built, hence the
        // suppressed unchecked warning.
        return (List<ConfInfo>) MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
            @Override
            public List<ConfInfo> access(MetadataModel metadataModel) {
                return ConfInfo.wrap(context, Iterables.filter(metadataModel.getAllConfs(), ExplorerUtils.IsSnapshot), includePermissions);
            }
        });
    }

    public List<ConfInfo> getChildrenWorkspaces(String parentWorkspace, boolean includePermissions) {
        List<Conf> children = ExplorerUtils.getChildren(parentWorkspace);
        return ConfInfo.wrap(this.context, Iterables.filter(children, ExplorerUtils.IsWorkspace), includePermissions);
    }

    public List<ConfInfo> getChangeSets(String parentWorkspace, boolean includePermissions) {
        // The change set configurations come from the parent workspace's Conf and are wrapped
        // without further filtering.
        List<Conf> changeSets = ExplorerUtils.getChildrenChangesetConfigurations(MetadataModelManager.getConf(parentWorkspace));
        return ConfInfo.wrap(this.context, changeSets, includePermissions);
    }
}
