/*
 * Holds one configuration in a ConfigurationTree. The configuration URL, identifier, depth and
 * parent URL are fixed at construction, while child nodes, baseline URLs and change set URLs are
 * appended later. ConfigurationTree.addNode appends children in the order it is called, so
 * getFirstChild returns the earliest one added. The getters return the live internal lists, so
 * callers that change them change the node.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.collect.Lists;

import java.util.List;

public class ConfigurationTreeNode {

    private String configurationUrl;
    private String parent;
    private String identifier;
    private List<ConfigurationTreeNode> children;
    private List<String> baselines;
    private List<String> changesets;
    /**
     * Supplied by the caller and not computed from the parent's depth.
     */
    private int depth;
    private String sibling;
    /**
     * Set only through addNode; a node given only to setRootNode keeps this null.
     */
    private ConfigurationTree tree;

    public ConfigurationTreeNode(String configUrl, String id, int depth, String parentUrl) {
        this.configurationUrl = configUrl;
        this.identifier = id;
        this.depth = depth;
        this.parent = parentUrl;
        this.children = Lists.newArrayList();
        this.baselines = Lists.newArrayList();
        this.changesets = Lists.newArrayList();
    }

    public void addChild(ConfigurationTreeNode childNode) {
        this.children.add(childNode);
    }

    public void addBaseline(String baselineUrl) {
        this.baselines.add(baselineUrl);
    }

    public void addChangeSet(String changesetUrl) {
        this.changesets.add(changesetUrl);
    }

    public void setTree(ConfigurationTree tree) {
        this.tree = tree;
    }

    public void setSibling(String siblingUrl) {
        this.sibling = siblingUrl;
    }

    public String getConfigurationUrl() {
        return this.configurationUrl;
    }

    public String getParent() {
        return this.parent;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public List<ConfigurationTreeNode> getChildren() {
        return this.children;
    }

    /**
     * Returns null for a node with no children instead of throwing.
     */
    public ConfigurationTreeNode getFirstChild() {
        if (this.hasChildren()) {
            return this.children.get(0);
        } else {
            return null;
        }
    }

    public List<String> getBaselines() {
        return this.baselines;
    }

    public List<String> getChangesets() {
        return this.changesets;
    }

    public String getSibling() {
        return this.sibling;
    }

    public int getDepth() {
        return this.depth;
    }

    public boolean hasChildren() {
        return !this.children.isEmpty();
    }

}
