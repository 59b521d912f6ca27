/*
 * Keeps one lazily created registry that maps project area item ids to configurations, creating a
 * ProjectConfiguration on the first request for an id and returning that same cached object on
 * every later request.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class ProjectConfigurationRegistry extends DojoObject {

    private static ProjectConfigurationRegistry _instance;

    private JSMap<IProjectConfiguration> _projectConfigurations= new JSMap<IProjectConfiguration>();

    private ProjectConfigurationRegistry() {
        super();
    }

    public static ProjectConfigurationRegistry getInstance() {
        if(_instance==null) {
            _instance= new ProjectConfigurationRegistry();
        }
        return _instance;
    }

    public IProjectConfiguration getConfiguration(String projectAreaItemId) {
        IProjectConfiguration configuration= _projectConfigurations.get(projectAreaItemId);
        // An id not yet in the map gets a new configuration that is stored, so this method does
        // not return null.
        if(configuration==null) {
            configuration= new ProjectConfiguration(projectAreaItemId);
            _projectConfigurations.put(projectAreaItemId, configuration);
        }
        return configuration;
    }
}
