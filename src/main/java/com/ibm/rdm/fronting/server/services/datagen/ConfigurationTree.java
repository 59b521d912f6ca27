/*
 * Indexes configuration nodes by their configuration URL and links each node into its parent's
 * child list when that parent is already indexed. setRootNode records the root's URL so
 * getRootNode can find it, and addNode also points the node back to this tree. A parent must be
 * added before its children, or the child is stored but never linked.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

public class ConfigurationTree {
    private String rootConfiguration;
    private Map<String, ConfigurationTreeNode> streamMap = Maps.newConcurrentMap();

    public void setRootNode(ConfigurationTreeNode node) {
        this.rootConfiguration = node.getConfigurationUrl();
        this.streamMap.put(this.rootConfiguration, node);
    }

    public ConfigurationTreeNode getRootNode() {
        return (!Strings.isNullOrEmpty(this.rootConfiguration) && this.streamMap.containsKey(this.rootConfiguration))
                ? this.streamMap.get(this.rootConfiguration) : null;
    }

    /**
     * The guard keeps null away from the concurrent map, which rejects null keys; hasNode has no
     * such guard.
     */
    public ConfigurationTreeNode getNode(String streamUrl) {
        return (!Strings.isNullOrEmpty(streamUrl) && this.streamMap.containsKey(streamUrl))
                ? this.streamMap.get(streamUrl) : null;
    }

    public boolean hasNode(String streamUrl) {
        return this.streamMap.containsKey(streamUrl);
    }

    public void addNode(ConfigurationTreeNode node) {
        node.setTree(this);
        this.streamMap.put(node.getConfigurationUrl(), node);

        ConfigurationTreeNode parentNode = this.getNode(node.getParent());

        if (parentNode != null) {
            parentNode.addChild(node);
        }
    }
}
