package com.ibm.team.apt.shared.client.internal.model;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojo.util.TypedJSSet;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;

/**
 * Dependency graph over planning attributes, keyed by attribute id. Edges are kept in both
 * directions, and the graph must stay acyclic for layering to work.
 */
class PlanAttributeRegistry extends DojoObject {

    private final JSMap<Node> fNodeRegistry = new JSMap<Node>();

    /**
     * Create the graph structure. See {@link #hasCycle()} for more information about this
     * graph structure.
     */
    public PlanAttributeRegistry(final IPlanningAttribute<?>[] attributes) {
        // Create node entries
        for (IPlanningAttribute<?> attribute : attributes) {
            // Validate that we don't track two separate attributes with the same identifier
            // (we're good citizens that way.)
            assert !fNodeRegistry.contains(attribute.getId());
            // Duplicate ids are only asserted against. With assertions off, a later attribute
            // replaces the earlier node under the same id.
            fNodeRegistry.put(attribute.getId(), new Node(attribute));
        }

        // Build dependencies
        JSSet brokenAttributes = new JSSet();
        for (IPlanningAttribute<?> attribute : attributes) {
            Node node = fNodeRegistry.get(attribute.getId());
            // Only dependent attributes add edges. All other attributes are leaves.
            if (attribute instanceof IPlanningAttributeDependent) {
                IPlanningAttributeDependent dependent = (IPlanningAttributeDependent) attribute;
                for (IPlanningAttributeIdentifier entry : dependent.getDependentAttributes()) {
                    // Let's go through and ensure that our assumptions were followed.  If they weren't, then log a warning to the console,
                    // and fail gracefully knowing that it is probably going to result in broken pm modifiers.
                    // Check assumption # 1: Self dependency
                    if (entry.getId() == node.getIdentifier()) {
                        // A reference to itself in the dependents is not necessarily an error (e.g. collection
                        // attributes), so it is simply skipped.
                        continue;
                    }
                    // Check assumption # 2: dependent attribute described in attribute metadata, does not exist.
                    Node dependency = fNodeRegistry.get(entry.getId());
                    // A declared dependency with no registered attribute is warned about and
                    // dropped, and no edge is created. The attribute is recorded once even if
                    // several of its dependencies are missing.
                    if (dependency == null) {
                        generateBrokenDependencyWarning(attribute, entry);
                        // Right; broken.
                        brokenAttributes.add(attribute.getId());
                        continue;
                    }
                    // Assumptions are good.  Let's track this as a dependency.
                    JSArrays.push(node.fDependsOn, dependency);
                    // Both directions must always change together. Traversals towards dependencies
                    // read fDependsOn, and traversals towards dependents read fIsDependedBy.
                    JSArrays.push(dependency.fIsDependedBy, node);
                }
            }
        }

        // Crawl the dependents of every broken attribute and warn about each attribute that
        // transitively depends on a broken one.
        TypedJSSet<Node> allBrokenAttributes = new TypedJSSet<Node>();
        for (String identifier : brokenAttributes.keys()) {
            Node node = fNodeRegistry.get(identifier);
            JSArray<Node> queue = JSArray.create();
            // Nodes are marked when enqueued, so each is warned about and visited at most once
            // across all broken roots. The root itself was already warned about above.
            if (!allBrokenAttributes.contains(node)) {
                queue.push(node);
                allBrokenAttributes.add(node);
            }
            while (queue.length > 0) {
                // pop takes from the end, so the crawl runs depth first. The order does not affect
                // which nodes are reached.
                Node current = queue.pop();
                for (Node other : current.fIsDependedBy) {
                    if (!allBrokenAttributes.contains(other)) {
                        Console.warn(NLS.bind("PlanAttributeRegistry: ${0} may be broken because of dependency on ${1}", other.getIdentifier(),
                                                                                                                         current.getIdentifier()));
                        queue.push(other);
                        allBrokenAttributes.add(other);
                    }
                }
            }
        }

        // Checked only when assertions are enabled.
        assert !hasCycle();
    }

    /**
     * Helper method to log a warning message to console for broken dependencies.
     */
    private void generateBrokenDependencyWarning(IPlanningAttribute<?> attribute, IPlanningAttributeIdentifier entry) {
        Console.warn(NLS.bind("PlanAttributeRegistry: ${0} may be broken because of dependency on ${1}", attribute.getId(),
                                                                                                         (entry.getId() != null) ? entry.getId() : "null"));
    }

    /**
     * Retrieve the complete set of planning attributes that are tracked in this
     * registry.
     * @return Non-null list of attributes.
     */
    public IPlanningAttribute<?>[] getAllAttributes() {
        IPlanningAttribute<?>[] result = JSArrays.<IPlanningAttribute<?>> create();
        for (Node node : fNodeRegistry.values()) {
            JSArrays.push(result, node.fAttribute);
        }
        return result;
    }

    /**
     * Retrieve a complete list of attributes which are listeners on the given
     * attribute identifier.
     * @return Non-null array of listeners.
     * @see #getAttribute(IPlanningAttributeIdentifier)
     */
    public IPlanningAttribute<?>[] getListeners(IPlanningAttributeIdentifier attrId) {
        IPlanningAttribute<?>[] result = JSArrays.<IPlanningAttribute<?>> create();

        // Verify that the attribute id is known to the model.
        Node node = fNodeRegistry.get(attrId.getId());
        // Unknown ids yield an empty array, not null.
        if (null == node) {
            return result;
        }

        // Go through all of our nodes and see if the node has the given id as a dependency.
        for (Node other : node.fIsDependedBy) {
            // If this is a listener, add it as a result.
            if (other.fAttribute instanceof IPlanningAttributeListener) {
                JSArrays.push(result, other.fAttribute);
            }
        }
        return result;
    }

    /**
     * Retrieve a planning attribute for a given identifier, if it is known in this registry.
     *
     * @return IPlanningAttribute associated with the identifier, or <i>null</i> if the attribute is not known.
     */
    public IPlanningAttribute<?> getAttribute(IPlanningAttributeIdentifier identifier) {
        final String key = identifier.getId();
        // The contains check keeps an unknown id from dereferencing a missing node.
        return fNodeRegistry.contains(key) ? fNodeRegistry.get(key).fAttribute : null;
    }

    /**
     * Retrieve the complete set of dependencies for a collection of attribute
     * identifiers. This will contain all attributes visited as part of the
     * dependencies, as well as those attribute identifiers that were provided
     * as input.
     * @param attributeIds Collection of attribute identifiers to induce the
     * dependencies. If a given attribute is not known to this registry, then
     * it is ignored and will not contain a member in the result set.
     * @return all dependencies of the provided input arguments, as well as the
     * input arguments themselves. This array will not contain any duplicates
     * and order is dependent on the order of provided arguments and their
     * dependencies (typically no order is specified.) The result will never be
     * <i>null</i>.
     */
    public IPlanningAttribute<?>[] getAllDependencies(IPlanningAttributeIdentifier[] attributeIds,
                                                      IAttributeFilter filter) {
        // The filter runs after the full crawl. A dependency the filter excludes still lets its
        // own dependencies into the result.
        TypedJSSet<Node> nodes = applyFilter(getNodesAndDependencies(attributeIds), filter);
        IPlanningAttribute<?>[] result = JSArrays.create();
        for (final String attrId : nodes.keys()) {
            JSArrays.push(result, fNodeRegistry.get(attrId).fAttribute);
        }
        return result;
    }

    /**
     * Computed on the first call to buildProfileForAll and returned as the same array afterwards,
     * so callers share it.
     */
    private IPlanningAttribute<?>[][] fProfileForAll = null;

    /**
     * Convenience to create an initialization profile that includes all known
     * attributes.
     *
     * @return Initialization profile.
     */
    public IPlanningAttribute<?>[][] buildProfileForAll() {
        if (fProfileForAll == null) {
            TypedJSSet<Node> allNodes = new TypedJSSet<Node>();
            for (Node node : fNodeRegistry.values()) {
                allNodes.add(node);
            }
            fProfileForAll = buildLayers(allNodes, false);
        }
        return fProfileForAll;
    }

    /**
     * Retrieve the fringe of attributes, which is to say those of the given
     * attributes that have no dependencies among the given attributes.
     * @param attributeIds Collection of attribute identifiers. Must be unique and
     * non-<i>null</i>. Likewise, they should be identifiers managed by this
     * registry.
     * @return Fringe of attributes that have no outstanding dependencies.
     * @see IPlanningAttributeDependent#getDependentAttributes()
     */
    public IPlanningAttribute<?>[] fringeFor(final IPlanningAttributeIdentifier[] attributeIds) {
        TypedJSSet<Node> requestedNodes = new TypedJSSet<Node>();
        for (IPlanningAttributeIdentifier attr : attributeIds) {
            requestedNodes.add(fNodeRegistry.get(attr.getId()));
        }
        // Only the first layer is built: the requested attributes with no dependency among the
        // requested set. Every identifier must be registered, as documented above.
        return buildLayers(requestedNodes, true)[0];
    }

    /**
     * For a given attribute identifier, verify that the attribute's declared
     * dependencies are tracked properly. In the event that the attribute is not
     * known to this registry, or the attribute is not an
     * {@link IPlanningAttributeDependent}, then this method does nothing.
     * @param attributeId String identifier for an attribute.
     * @see IPlanningAttribute#getId()
     */
    public void updateDependenciesForAttribute(String attributeId) {

        Node node = fNodeRegistry.get(attributeId);
        if (node == null) {
            return;
        }

        final IPlanningAttribute<?> referenceAttribute = node.fAttribute;
        if (!(referenceAttribute instanceof IPlanningAttributeDependent)) {
            return;
        }

        // Reconciles stored edges with the attribute's current declaration. For example, with
        // stored {B, C} and declared {C, D}: C is kept, D is added, and B is left in the set and
        // removed below.
        IPlanningAttributeIdentifier[] newDependencies = ((IPlanningAttributeDependent) referenceAttribute).getDependentAttributes();
        JSSet existingDependencies = new JSSet();

        for (Node dependency : node.fDependsOn) {
            existingDependencies.add(dependency.getIdentifier());
        }

        // Let's crawl through our new dependencies.
        for (IPlanningAttributeIdentifier newDependency : newDependencies) {

            // Is this dependency being tracked, or is it NEW?
            if (existingDependencies.contains(newDependency.getId())) {
                // The dependency is being tracked properly; remove it so other
                // dependencies can be managed accordingly.
                existingDependencies.remove(newDependency.getId());

            } else {
                // Since this is a NEW dependency, we now need to add it to our
                // graph data structures, and track this dependency relationship.

                // Fetch the node for the identifier.
                Node other = fNodeRegistry.get(newDependency.getId());
                // Unknown dependencies are warned about and left untracked, just as in the
                // constructor.
                if (other == null) {
                    generateBrokenDependencyWarning(referenceAttribute, newDependency);

                    // Ok; broken. Nothing to do since we don't track the
                    // dependency.
                    continue;
                }

                // Node was recognized; track the dependency relationships.
                JSArrays.push(other.fIsDependedBy, node);
                JSArrays.push(node.fDependsOn, other);
            }
        }

        // Any remaining attributes in the existing set was not present in the
        // new model. Remove them from tracking.
        for (String toBeRemoved : existingDependencies.keys()) {
            Node other = fNodeRegistry.get(toBeRemoved);
            // Only nodes still in the registry have a reverse edge to remove.
            if (other != null) {
                removeNode(other.fIsDependedBy, referenceAttribute.getId());
            }
            removeNode(node.fDependsOn, toBeRemoved);
        }

        // Checked only when assertions are enabled. The new edges stay in place either way.
        assert !hasCycle();
    }

    ////////// Helper classes.

    /**
     * Representation of a tracked {@link IPlanningAttribute} as well as the
     * dependencies of this attribute. The primary identifier of this node will
     * be {@link IPlanningAttribute#getId()}.
     */
    private static class Node extends DojoObject implements IMappable {

        private final IPlanningAttribute<?> fAttribute;

        /**
         * Attributes that this attribute depends upon. After construction it
         * should only ever be updated with
         * {@link PlanAttributeRegistry#updateDependenciesForAttribute(String)}
         */
        private final Node[] fDependsOn;

        /**
         * Attributes that depend on this attribute. This array
         * will be updated when modifications to the registry are made.
         */
        private final Node[] fIsDependedBy;

        Node(final IPlanningAttribute<?> attribute) {
            fAttribute = attribute;
            // The arrays are final but mutated in place. Other nodes hold references to the same
            // Node objects, not copies.
            fDependsOn = (Node[]) JSArrays.create();
            fIsDependedBy = (Node[]) JSArrays.create();
        }

        /**
         * Typed sets and maps key nodes by this identifier. That is why their keys() are iterated
         * as strings and mapped back through fNodeRegistry.
         */
        @Override
        public String getIdentifier() {
            return fAttribute.getId();
        }
    }

    public static interface IAttributeFilter extends IJSFunction {
        public boolean include(IPlanningAttribute<?> attribute);
    }

    //################################
    ////  Graph Operation utilities  \\
    //################################

    /**
     * Utility method to remove a node from a collection of nodes.
     *
     * @param nodeList Array of nodes. This can be considered in/out parameter.
     * @param id Node identifier id of the node to remove.
     */
    private void removeNode(final Node[] nodeList, final String id) {
        for (int index = 0 ; index < nodeList.length ; index++) {
            // Removes only the first match, then returns, so the index shift caused by splice
            // never matters.
            if (nodeList[index].getIdentifier().equals(id)) {
                JSArrays.splice(nodeList, index, 1);
                return;
            }
        }
    }

    /**
     * Helper method to crawl the graph and retrieve all dependencies of the given attribute identifiers.
     */
    private TypedJSSet<Node> getNodesAndDependencies(final IPlanningAttributeIdentifier[] attributeIds) {
        TypedJSSet<Node> visited = new TypedJSSet<Node>();
        JSArray<Node> queue = JSArray.create();

        // Enqueue the attributes we were provided.
        for (IPlanningAttributeIdentifier identifier : attributeIds) {
            Node node = fNodeRegistry.get(identifier.getId());
            if (node == null) {
                // Unknown ids are logged and skipped rather than failing the whole request.
                Console.error(NLS.bind("PlanAttributeRegistry: Ignoring '${0}' in init profile creation.", identifier.getId()));

            } else if (!visited.contains(node)) {
                // Marking on enqueue ensures that duplicate inputs and shared dependencies are
                // pushed only once.
                queue.push(node);
                visited.add(node);
            }
        }

        // Crawl the graph to retrieve the complete set of dependencies and
        // attributes referenced by the input.
        while (queue.length > 0) {
            final Node current = queue.pop();

            for (Node other : current.fDependsOn) {
                if (!visited.contains(other)) {
                    queue.push(other);
                    visited.add(other);
                }
            }
        }

        return visited;
    }

    private TypedJSSet<Node> applyFilter(final TypedJSSet<Node> nodes, IAttributeFilter filter) {
        if (filter == null) {
            // A null filter returns the input set itself, not a copy.
            return nodes;
        }

        TypedJSSet<Node> result = new TypedJSSet<Node>();
        for (String identifier : nodes.keys()) {
            Node node = fNodeRegistry.get(identifier);
            if (filter.include(node.fAttribute)) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * For the provided collection of nodes, split them into layers of
     * dependencies such that each layer's dependencies reside in earlier
     * layers.
     *
     * <p>
     * <i>Example</i> A &larr;&larr; B &larr;&larr; C denotes A depends on B, B
     * depends on C.
     * </p>
     *
     * <pre>
     *		 input   =>   layer0   layer1   layer2
     * 	(2)  A0    ==>    A0
     * 	     |               \
     *   (1)  B1    ==>         B1
     *   	   |                 |
     *   (0)  C2    ==>         C2
     * </pre>
     *
     * This does not verify that the provided collection of attributes does not
     * reference nodes not present in this collection. Thus, if the provided
     * attributes are missing dependencies, then an array containing
     * <code>[ nodes ]</code> will be returned.
     *
     * @return Initialization profile, which is to say an array containing
     * arrays of dependencies. In other words, the array is composed of layers,
     * each layer being a set of attributes. The non-<i>null</i> result
     * structure is ordered such that dependencies are always ahead.
     */
    private IPlanningAttribute<?>[][] buildLayers(final TypedJSSet<Node> includedNodes, final boolean stopAtFirstLevel) {
        // Record the number of outstanding dependencies in our analysis set.
        TypedJSMap<Node,Integer> dependenciesCount = new TypedJSMap<Node,Integer>();
        for (String identifier : includedNodes.keys()) {
            Node node = fNodeRegistry.get(identifier);
            int cnt = 0;
            for (Node other : node.fDependsOn) {
                // Dependencies outside the included set are not counted, so they are treated as
                // already satisfied.
                if (includedNodes.contains(other)) {
                    cnt++;
                }
            }
            dependenciesCount.put(node, cnt);
        }

        //
        // Solve for dependency layers
        //
        IPlanningAttribute<?>[][] result = JSArrays.create();
        int remainingNodes = includedNodes.keys().length;
        for (; remainingNodes > 0;) {

            // Etch the next layer. Layers are defined as 0 dependencies.
            Node[] chosen = JSArrays.create();
            // All zero-count nodes are collected before any count is decremented. A node freed
            // during this pass therefore lands in the next layer, not this one.
            for (final String identifier : dependenciesCount.keys()) {
                if (dependenciesCount.get(identifier) == 0) {
                    JSArrays.push(chosen, fNodeRegistry.get(identifier));
                }
            }

            // Remove chosen elements from input set and update remaining
            // dependencies.
            for (Node node : chosen) {
                // Drop chosen elements from our potentially remaining dependencies.
                dependenciesCount.remove(node);

                for (Node other : node.fIsDependedBy) {
                    // Dependents outside the included set have no count entry and must be skipped.
                    if (includedNodes.contains(other)) {
                        dependenciesCount.put(other, dependenciesCount.get(other) - 1);
                    }
                }
            }

            // Carve out the new IPlanningAttribute layer
            IPlanningAttribute<?>[] level = JSArrays.create();
            for (Node node : chosen) {
                JSArrays.push(level, node.fAttribute);
            }
            JSArrays.push(result, level);
            // The loop ends when every included node has been placed in some layer.
            remainingNodes -= chosen.length;

            // Bail early if that's all the information the user wants.
            if (stopAtFirstLevel) {
                break;
            }
        }

        return result;
    }

    //###############################################
    //// Cycle Detection for Dependency Analysis  \\
    //###############################################

    /**
     * Dependency analysis over the graph requires that it has no cycles. This
     * performs a depth first traversal starting from every node that has not
     * been examined yet; a cycle exists when a node depends on a node that is
     * already on the current traversal path.
     *
     * @return <code>true</code> if a cycle is detected, <code>false</code> otherwise.
     */
    private boolean hasCycle() {
        // Iterate over all nodes; if any one of them has cycles, then the
        // graph has a cycle.
        TypedJSMap<Node, Boolean> memoizer = new TypedJSMap<Node, Boolean>();

        for (final Node node : fNodeRegistry.values()) {
            // Nodes already explored from an earlier start have a cached result and are not walked
            // again.
            if (memoizer.contains(node)) {
                continue;
            }
            // Each start gets a fresh path set. The memoizer is shared, so the whole check visits
            // each node once.
            if (nodeHasCycle(node, new TypedJSSet<Node>(), memoizer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth first helper for {@link #hasCycle()}.
     *
     * @param current Node which is currently being visited.
     * @param visitPath Nodes on the current path of the traversal.
     * @param memoizer Cached cycle results per node.
     */
    private boolean nodeHasCycle(final Node current, final TypedJSSet<Node> visitPath, final TypedJSMap<Node, Boolean> memoizer) {
        if (! memoizer.contains(current)) {
            boolean currentHasCycle = false;

            // Add a the current node to the visit stack.
            visitPath.add(current);

            // Recur with the nodes that the currentNode depends on.
            for (int i = 0; ! currentHasCycle && i < current.fDependsOn.length; i++) {
                Node other = current.fDependsOn[i];

                // If the dependency is already in the visit path, then this container
                // contains a cycle.
                if (visitPath.contains(other)) {
                    currentHasCycle = true;

                // Queue up other elements to be recursively visited, while maintaining
                // the visit path.
                } else {
                    currentHasCycle |= nodeHasCycle(other, visitPath, memoizer);
                }
            }

            // Pop the current node off the visit path and cache the result.
            visitPath.remove(current);
            // Caching after removal from the path ensures that later walks reuse the result
            // without re-entering this node.
            memoizer.put(current, currentHasCycle);
        }

        return memoizer.get(current);
    }
}
