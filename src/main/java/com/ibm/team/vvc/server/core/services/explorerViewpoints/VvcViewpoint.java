package com.ibm.team.vvc.server.core.services.explorerViewpoints;

import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.util.Tree;

import java.util.Collection;
import java.util.List;

/**
 * VvcViewpoint defines a main view and optionally a set of filters to be applied and a set of
 * configurations to be used as root configurations
 * 
 */
public interface VvcViewpoint
{
    /**
     * setup is used to provide the root configurations
     */
    public void setup( Collection<Conf> rootConfigs );

    public void setupGlobalConfigurations( Collection<String> globalConfigurations );

    public String getViewpointName();

    public Collection<Tree<Conf>> getView();

    /**
     * Builds the tree rooted at one configuration. getView calls it once for each configuration
     * left after filtering.
     */
    public Tree<Conf> buildTreeView( Conf conf );

    /**
     * The JSON covers each tree root and its direct children only.
     */
    public String getViewAsJson();

    /**
     * Register the explorer filters
     * 
     * @param filters the filters to set up
     */
    public void setupFilters( List<VvcExplorerFilter> filters );

    public Collection<Conf> applyFilters( Collection<Conf> configurations );
}
