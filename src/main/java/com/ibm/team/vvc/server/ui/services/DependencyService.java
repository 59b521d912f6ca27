/*
 * Lists the configurations a configuration depends on and works out which snapshots may be offered
 * as new dependencies. getSelectableDependencies first loads the configuration's stored dependency
 * resource and records a time-order value for each existing dependency's parent workspace. It then
 * scans every snapshot in the metadata model under read access, dropping snapshots from the same
 * space and those no newer than an existing dependency from the same parent workspace.
 * setRequestContext must run first, because both methods use the stored context.
 */
package com.ibm.team.vvc.server.ui.services;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.ui.ConfInfo;
import com.ibm.team.vvc.shared.core.models.Dependency;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

public class DependencyService implements UsesRequestContext {

    protected RequestContext context;

    @Override
    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

    public List<ConfInfo> getDependencyConfigurationInfos(String configurationUri) {
        Conf conf = MetadataModelManager.getConf(configurationUri);
        // Wraps the Conf's own dependency list, without permissions.
        return ConfInfo.wrap(this.context, conf.dependencies, false);
    }

    public List<ConfInfo> getSelectableDependencies(final String configurationUri) {
        final List<ConfInfo> res = Lists.newArrayList();
        // A null URI returns an empty list without touching the model.
        if (configurationUri == null) {
            return res;
        }

        final Conf conf = MetadataModelManager.getConf(configurationUri);

        List<String> existingDependencies = Lists.newArrayList();
        // With no dependency resource, the existing list stays empty, so no candidate is filtered
        // by time.
        String dependencyResourceUri = ((DependencyResourceService) this.context.getService(DependencyResourceService.class))
                .findDependencyResource(configurationUri);
        if (dependencyResourceUri != null) {
            existingDependencies =
                    ((Dependency) ((DependencyResourceService) this.context.getService(DependencyResourceService.class)).load(dependencyResourceUri))
                            .getDependencies();
        }

        // When two existing dependencies share a parent workspace, the later one in the list
        // overwrites the earlier time; the stored value is the last one seen, not the largest.
        final Map<Conf, BigInteger> parentWorkspaceToExistingDependencyTimeMap = Maps.newHashMap();

        for (String dep : existingDependencies) {
            Conf depConf = MetadataModelManager.getConf(dep);
            Conf parent = ExplorerUtils.getParent(dep);
            BigInteger time = (BigInteger) depConf.point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder");
            // Dependencies lacking a parent or a time order are not recorded and so never restrict
            // candidates.
            if (parent != null && time != null) {
                parentWorkspaceToExistingDependencyTimeMap.put(parent, time);
            }
        }

        MetadataModelManager.readAccess(new MetadataModelManager.Accessor() {
            @Override
            public Object access(MetadataModel metadataModel) {
                for (Conf candidate : metadataModel.getAllConfs()) {
                    // Only snapshots from a space other than the configuration's own are
                    // considered.
                    if (!ExplorerUtils.isSnapshot(candidate)) {
                        continue;
                    }
                    if (conf.space.equals(candidate.space)) {
                        continue;
                    }
                    Conf parent = ExplorerUtils.getParent(candidate.getUri());
                    if (parent != null) {
                        // For example, if an existing dependency from workspace W has time 100, a
                        // candidate from W with time 90 or 100 is skipped, one with 150 is kept,
                        // and one without a time order is kept.
                        BigInteger existingDepTime = parentWorkspaceToExistingDependencyTimeMap.get(parent);
                        if (existingDepTime != null) {
                            BigInteger time = (BigInteger) candidate.point.getDimensionsAndValues().get("http://galbenia.net/ns/vvc#timeOrder");
                            if (time != null && time.compareTo(existingDepTime) <= 0) {
                                continue;
                            }
                        }
                    }
                    // Results are collected into the captured res list inside the read access, so
                    // the accessor returns null.
                    res.add(new ConfInfo(DependencyService.this.context, candidate, false));
                }
                return null;
            }
        });

        return res;
    }
}
