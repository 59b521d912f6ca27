package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.client.BuildCache;
import com.ibm.team.build.extensions.client.BuildCacheElementItem;
import com.ibm.team.build.extensions.client.IBuildCacheElementItem;
import com.ibm.team.build.extensions.client.IBuildCacheTask;
import com.ibm.team.build.extensions.common.IBuildCacheType;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.AntTools;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;

/**
 * Creates a build cache for a build definition.
 * <p>
 * See the documentation for the type for more information:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.build.extensions.toolkit.ant.utilities.type.BuildCacheTypeType}</li>
 * </ul>
 * 
 */

public class BuildCacheCreateTask extends AbstractExtensionsTeamTask implements IBuildCacheTask {

    /**
     * Map of element IDs to element handlers.
     */
    private Map<String,IBuildCacheElementItem> buildCacheElementItemMap;

    /**
     * Map of element IDs to lists of build cache types.
     */
    private Map<String,List<IBuildCacheType>> buildCacheTypeMap;

    /**
     * Initialize and setup. Initializes the component maps.
     * 
     * @throws BuildException
     *             If an exception is thrown while initializing.
     */
    public void init() {
        // Unlike the clear and delete tasks, this task puts no defaults into the repository
        // address, user ID or password.
        super.init();

        // Builds the element handlers and, from them, one list of cache types per element ID. The
        // add method relies on this map.
        try {
            BuildCacheElementItem item = BuildCacheElementItem.getInstance(dbg);
            buildCacheElementItemMap = item.getElementMap();
            String pluginName = AntTools.getTaskTypePrefix(this);
            buildCacheTypeMap = AntTools.getBuildCacheTypeMap(this, pluginName, buildCacheElementItemMap);
        } catch (Exception e) {
            // Any failure here, checked or unchecked, becomes an Ant BuildException, so the task
            // fails during init without debug setup.
            throw new BuildException(e);
        }

        if (dbg.isFlow()) {
            Debug.setup(dbg, new String[] { simpleName });
        }
    }

    /**
     * Processing.
     * 
     * @throws TeamRepositoryException
     *             If an exception occurs accessing the repository.
     */
    protected void doProcess() throws TeamRepositoryException {
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName });
        }

        for (String elementId : buildCacheElementItemMap.keySet()) {
            // Each element ID in the handler map is expected to have a list in the type map. An
            // empty list means nothing is created for that element.
            for (IBuildCacheType type : buildCacheTypeMap.get(elementId)) {
                // Caches are created per type in the order the types were added, each through its
                // element's handler.
                buildCacheElementItemMap.get(elementId).create(this, type, dbg);
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.extensions.client.IBuildCacheTask#getTeamRepository()
     */
    public final ITeamRepository getTeamRepository() throws TeamRepositoryException {
        return super.getTeamRepository();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.extensions.client.IBuildCacheTask#getTeamRepository(java.lang.String)
     */
    public final ITeamRepository getTeamRepository(String repositoryAddress) throws TeamRepositoryException {
        // Looks the repository up by address through the base task's repository manager.
        return super.getRepositoryManager().getRepository(repositoryAddress, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.extensions.client.IBuildCacheTask#getTeamRepositoryUuid(java.lang.String)
     */
    public final UUID getTeamRepositoryUuid(String repositoryAddress) {
        // Answered from the shared BuildCache instance without contacting a repository.
        return BuildCache.getInstance().getRepo(repositoryAddress);
    }

    /**
     * Add a specification of the type of build cache to be used.
     * 
     * @param buildCacheType
     *            The build cache types type used to build the build cache types map.
     * @throws TeamRepositoryException
     *             If an exception occurs while handling the type.
     */
    public void add(IBuildCacheType buildCacheType) throws TeamRepositoryException {

        /*
         * Data gathered by an instance of the type will be logged on the task's instance of the debugger.
         */
        buildCacheType.setDebugger(dbg);
        // The element ID must already be a key that init created, so add only works after init.
        buildCacheTypeMap.get(buildCacheType.getElementId()).add(buildCacheType);
    }
}
