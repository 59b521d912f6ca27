package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.nodetable.NodeTupleTable;
import com.hp.hpl.jena.tdb.store.NodeId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

/**
 * <p>
 * The global configuration filter restricts the view of resource instances
 * to reflect a particular global configuration context. The configuration context data
 * is queried once in the constructor.
 * After that, the filter is reduced to a simple set of
 * node identifiers. If a node identifier is contained within the set, then that resource
 * will not be visible in the dataset as the resource does not exist within the context of
 * the given global configuration.
 * </p>
 *
 */
public class GlobalConfigQuadFilter implements Filter<Tuple<NodeId>> {
    /**
     * These predicate URIs are resolved once to NodeIds in the constructor, so the filter compares
     * ids rather than nodes.
     */
    private static final String LDP_MEMBER = "http://www.w3.org/ns/ldp#member"; //$NON-NLS-1$

    private static final String PRED_OSLC_CONFIG_COMPONENT = "http://open-services.net/ns/config#component"; //$NON-NLS-1$
    private static final String PRED_OSLC_CONFIG_COMPONENT_VERSION = "http://open-services.net/ns/config#componentVersion"; //$NON-NLS-1$

    private final NodeTable nodeTable;
    private final NodeTupleTable nodeTupleTable;
    private final Set<NodeId> filterOut;

    private final NodeId globalConfig;
    private final NodeId ldpMember;
    private final NodeId predOslcConfigComponent;
    private final NodeId predOslcConfigComponentVersion;

    /**
     * All querying happens here; the hidden set is fixed afterwards and does not track later
     * changes to the dataset. The versioned set is copied into a new HashSet, so the caller's set
     * is not modified.
     */
    public GlobalConfigQuadFilter(NodeTupleTable nodeTupleTable, String globalConfigUri, Set<NodeId> allVersionedResources) {
        this.nodeTupleTable = nodeTupleTable;
        nodeTable = nodeTupleTable.getNodeTable();

        // Convert URIs to TDB node ids to optimize query processing
        this.globalConfig = nodeTable.getNodeIdForNode(NodeFactory.createURI(globalConfigUri));
        this.ldpMember = nodeTable.getNodeIdForNode(NodeFactory.createURI(LDP_MEMBER));
        this.predOslcConfigComponent = nodeTable.getNodeIdForNode(NodeFactory.createURI(PRED_OSLC_CONFIG_COMPONENT));
        this.predOslcConfigComponentVersion = nodeTable.getNodeIdForNode(NodeFactory.createURI(PRED_OSLC_CONFIG_COMPONENT_VERSION));

        // Start with all versioned resources hidden, then reveal the members of the configuration
        this.filterOut = new HashSet<NodeId>(allVersionedResources);
        // Must run after filterOut is filled, because it only removes entries from it.
        findMembers();
    }

    /**
     * Position 0 of a quad tuple is the graph. A quad is hidden when its graph is a versioned
     * resource not revealed by the configuration.
     */
    @Override
    public boolean accept(Tuple<NodeId> item) {
        // Filter is inverted, only exclude members in the filter that should be filtered out.
        return ! filterOut.contains(item.get(0));
    }


    private void findMembers() {
        // Collect all the configurations contained within the global configuration.
        // This includes the global configuration as well as all sub-configurations.
        Set<NodeId> allConfigs = new HashSet<NodeId>(Collections.singleton(globalConfig));
        Set<NodeId> newConfigs = new HashSet<NodeId>(Collections.singleton(globalConfig));
        // Breadth-first walk over ldp:member links. Checking allConfigs stops cycles and repeated
        // expansion. Example: G→A→B→G ends after B, with allConfigs = {G, A, B}.
        while (! newConfigs.isEmpty()) {
            // Copied to an array because newConfigs is cleared and refilled during the same pass.
            NodeId[] configsToExpand = newConfigs.toArray(new NodeId[newConfigs.size()]);
            newConfigs.clear();
            for (NodeId curConfig : configsToExpand) {
                // Identify sub-configurations from the current configuration
                // curConfig ldp:member ?subConfig
                final Iterator<Tuple<NodeId>> subConfigs = nodeTupleTable.find(curConfig, curConfig, ldpMember, NodeId.NodeIdAny);

                // Append new sub-configurations
                while (subConfigs.hasNext()) {
                    // Index 3 is the object of the quad.
                    final NodeId subConfig = subConfigs.next().get(3);
                    if (! allConfigs.contains(subConfig)) {
                        newConfigs.add(subConfig);
                        allConfigs.add(subConfig);
                    }
                }
            }
        }

        // Track the component versions whose members have already been made visible.
        Set<NodeId> processedConfigItemSets = new HashSet<NodeId>();
        for (NodeId config : allConfigs) {
            // config oslc:component ?component
            // and config oslc:componentVersion ?componentVersion
            final Iterator<Tuple<NodeId>> componentIterator = nodeTupleTable.find(config, config, predOslcConfigComponent, NodeId.NodeIdAny);
            final Iterator<Tuple<NodeId>> componentVersionIterator = nodeTupleTable.find(config, config, predOslcConfigComponentVersion, NodeId.NodeIdAny);
            // A configuration lacking either a component or a component version reveals nothing.
            // Only the first value of each is used.
            if (componentIterator.hasNext() && componentVersionIterator.hasNext()) {
                final NodeId component = componentIterator.next().get(3);
                final NodeId componentVersion = componentVersionIterator.next().get(3);
                // Configurations that share a component version scan its members only once.
                if (! processedConfigItemSets.contains(componentVersion)) {
                    // Make visible all members of the component in the component version's graph
                    // component ldp:member ?n
                    final Iterator<Tuple<NodeId>> memberNodeIds = nodeTupleTable.find(componentVersion, component, ldpMember, NodeId.NodeIdAny);
                    // Members are read from the component version's graph with the component as
                    // subject.
                    while (memberNodeIds.hasNext()) {
                        filterOut.remove(memberNodeIds.next().get(3));
                    }
                    processedConfigItemSets.add(componentVersion);
                }
            }
        }
    }

}
