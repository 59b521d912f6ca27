package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.Node;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Static helpers that give this server node its id and name and read node entries back from the
 * configuration key-value store. The id is kept under lqe.node.id in the servlet context and the
 * file configuration. The name is kept only in the store.
 */
public class NodeUtil {

    public final static Log logger = LogFactory.getLog(NodeUtil.class);
    
    /**
     * Clears the node id from the file configuration and returns it if it exists 
     * or returns null otherwise.
     * @param sc servlet context (not null)
     * @return nodeId from the file config if it exists, null otherwise
     * @throws ConfigurationException
     */
    private static String updateNodeIdInFileConfig(ServletContext sc) throws ConfigurationException {
        
        if (sc == null) {
            throw new IllegalArgumentException("Servlet context can not be null");
        }
    
        // This is the file configuration held in the servlet context, not the one the callers
        // build through LQEFileConfigurationBuilder.
        final FileConfiguration fileConfig = 
                (FileConfiguration) sc.getAttribute("lqe.fileconfig");
        if (fileConfig == null) {
            throw new IllegalStateException("Failed to find the fileConfig in the servlet context.");
        }
        
        /*
         *  Retrieve the node id from the file config if it exists.
         */
        if (fileConfig.containsKey("lqe.node.id")) {
            final String id = fileConfig.getString("lqe.node.id");
               
            /*
             * clear the id from the file config.
             */
            fileConfig.clearProperty("lqe.node.id");
            // The removal is saved at once, so a second call finds no id and returns null.
            fileConfig.save();
           
            return id;
        }
        
        return null;
    }
    
    public static void restoreNodeId(ServletContext sc, String nodeId) throws ConfigurationException {
        if (sc == null) {
            throw new IllegalArgumentException("Servlet context can not be null");
        }

        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId context can not be null or empty");
        }

        /*
         * First retrieve the LQE file configuration reader.
         */ 
        final FileConfiguration fileConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(
            sc.getContextPath(), "lqe.node.id", true);
        if (fileConfig == null) {
            throw new IllegalStateException("Failed to find the file, " + "lqe.node.id");
        }
   
        /*
         * Clears the previous node id from the file configuration if it exists and then restores
         * the node id into the servlet context and file configuration.
         */
        updateNodeIdInFileConfig(sc);

        // The old id returned above is discarded. The given id replaces it in the servlet context
        // and in the built configuration.
        sc.setAttribute("lqe.node.id", nodeId);

        // we also clear the node name so that it is determined again
        fileConfig.setProperty("lqe.node.id", nodeId);
        fileConfig.clearProperty("lqe.node.name");

        fileConfig.save();
    }
    
    /**
     * Searches the file configuration for a node id.  If it exists the node id is used.
     * Otherwise the value is looked up in the servlet context's file configuration.  If not found
     * there a random node id is used.  The node id is finally placed in the servlet context
     * and the file configuration.
     * @param sc (not null)
     * @throws KeyValueStoreException
     * @throws JSONException
     * @throws KeyAlreadyExistsException
     * @throws ConfigurationException
     */
    public static void setupNodeId(ServletContext sc) throws ConfigurationException, KeyValueStoreException, 
            JSONException, KeyAlreadyExistsException {

        if (sc == null) {
            throw new IllegalArgumentException("Servlet context can not be null");
        }
        
        
        /*
         * First retrieve the LQE file configuration reader.
         */ 
        final FileConfiguration fileConfig = LQEFileConfigurationBuilder.buildLQEConfiguration(
            sc.getContextPath(), "lqe.node.id", true);
        if (fileConfig == null) {
            throw new IllegalStateException("Failed to find the file, " + "lqe.node.id");
        }
        
        /*
         * Then retrieve the configuration KV store to save node metadata
         */
        final IKeyValueStore<ConfigStoreId> configKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        if (configKVStore == null) {
            throw new IllegalStateException("configKVStore can not be null");
        }
   
        // Taking the id also clears it from the servlet-context configuration, so it can be used
        // only once.
        String nodeId = updateNodeIdInFileConfig(sc);

        /*
         *  Retrieve the node id from the file config if it exists.
         */
        if (fileConfig.containsKey("lqe.node.id")) {
            // A value in the built configuration wins over the one just taken from the
            // servlet-context configuration.
            nodeId = fileConfig.getString("lqe.node.id");
            logger.debug("Using node id, " + nodeId);
        }

        /*
         * Use a random node id if the nodeId value has not been read from the file configuration.
         */
        if (nodeId == null || nodeId.isEmpty()) {
            // This is reached when neither configuration holds an id, or the id found is empty.
            nodeId = UUID.randomUUID().toString();
            logger.debug("Using default node id, " + nodeId);
        }
        
        /*
         * Put the id into the servlet context.
         */
        sc.setAttribute("lqe.node.id", nodeId);
        
        String name = null;
        
        /*
         *  Then retrieve the node name from the file config if it exists.
         */
        if (fileConfig.containsKey("lqe.node.name")) {
            name = fileConfig.getString("lqe.node.name");
            logger.debug("Using node name, " + name);
        }
        
        /*
         * Use the default node name if the name value has not been read from the file configuration.
         */
        if (name == null || name.isEmpty()) {
            try {
                name = InetAddress.getLocalHost().getHostName();

                // find all used node names 
                final Set<String> existingNames = new HashSet<String>();
                // This collects the names of all stored nodes, including this node's own entry if
                // it already exists. A JSONException here is not caught below and leaves
                // setupNodeId before anything is stored.
                for (final INode n : getNodesFromStorage(configKVStore).values()) {
                    existingNames.add(n.getName());
                }

                // does our node name conflict with an existing name?
                if (existingNames.contains(name)) {

                    // then find the first increment which is not used
                    int i=1;
                    // This finds the first free suffix. Host "srv" with "srv" and "srv-1" already
                    // taken yields "srv-2".
                    while (existingNames.contains(String.format("%s-%d", name, i))) {
                        i++;
                    }

                    name = String.format("%s-%d", name, i);
                }

            } catch (final UnknownHostException e) {
                // handled below
            }

            if (name == null || name.isEmpty()) {
                // This is reached when the host name lookup failed or gave an empty name.
                name = nodeId;
            }
        }
        
        try {
            /*
             * Generate the key and check to see if it has already been created in the config data store.
             */
            final NodeKey nodeKey = new NodeKey(nodeId);
            final String key = nodeKey.toString();
            try {
                // The store signals absence by throwing KeyNotFoundException, unlike the reader
                // used in getNodeName, which returns null. An existing entry keeps its stored
                // name, and the name computed above then goes unused.
                configKVStore.get(key);
                logger.debug("Node entry exists with key, " + key);
            } 
            catch (KeyNotFoundException e) {
                /*
                 * If the key has not been created then we need to create it and save the node name.
                 */
                final Node node = new Node(name);
                configKVStore.add(nodeKey.toString(), node.toBytes());
                logger.debug("Added new node entry with key, " + key);
            }
        }
        catch (KeyValueStoreException e) {
            // Each store failure is logged with a localized message and rethrown, so the id is not
            // written to the file configuration.
            logger.error(Messages.getServerString("NodeUtil.error.db"), e);
            throw e;
        }
        catch (JSONException e) {
            logger.error(Messages.getServerString("NodeUtil.error.json"), e);
            throw e;
        }
        catch (KeyAlreadyExistsException e) {
           logger.error(Messages.getServerString("NodeUtil.error.create"), e);
           throw e;
        }
        
        /*
         * Save the node id into the file configuration.
         */
        fileConfig.setProperty("lqe.node.id", nodeId);
        // clear the node name from the file config.
        fileConfig.clearProperty("lqe.node.name");
        // Only the id persists in the file. The name is cleared, so a name set there is used for
        // one startup and afterwards lives only in the store entry.
        fileConfig.save();
    }
    
    /**
     * Looks up the unique node name from the KV store for a given node id.
     * If the node id does not exist, then the node id is also used as the name.
     * @param lqeConfigReader (not null)
     * @param nodeId (not null or empty)
     * @return name of the node
     */
    public static String getNodeName(IKVStoreReader<ConfigStoreId> lqeConfigReader, String nodeId) {
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }
        
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }
        
        final NodeKey nodeKey = new NodeKey(nodeId);
        final KeyValuePair kvp = lqeConfigReader.get(nodeKey.toString());
        try {
            // This method never returns null. A missing or undecodable entry falls back to the
            // node id itself.
            if (kvp == null) {
                return nodeId;
            }
        
            return new Node(kvp.value).getName();
        } catch (final JSONException e) {
            logger.error("An internal error occured while deserializing node metadata for node id, " + nodeId, e);
            return nodeId;
        }
    }
    
    /**
     * Returns the collection of nodes from the KV store.
     * @param lqeConfigReader (not null)
     * @return map of node ids to nodes
     * @throws JSONException 
     */
    public static Map< /* nodeId */String, INode > getNodes(IKVStoreReader<ConfigStoreId> lqeConfigReader) 
            throws JSONException {
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }
                
        final Map<String, INode> nodes = new HashMap<String, INode>();
        // Every matched entry is decoded, and one undecodable value aborts the whole call with a
        // JSONException.
        final List<KeyValuePair> kvps = lqeConfigReader.find("node%");
        for (final KeyValuePair kvp : kvps) {
            final NodeKey nodeKey = NodeKey.fromKey(kvp.key);
            final INode node = new Node(kvp.value);
            nodes.put(nodeKey.getNodeId(), node);
        }

        return nodes;
    }

    /**
     * Returns the metadata for a node from the KV store.
     * @param lqeConfigReader (not null)
     * @param nodeId (not null or empty)
     * @return the node from the KV store or null if the entry does not exist.
     * @throws JSONException
     */
    public static INode getNode(IKVStoreReader<ConfigStoreId> lqeConfigReader, String nodeId)
        throws JSONException {
        if (lqeConfigReader == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }

        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }

        final KeyValuePair kvp = lqeConfigReader.get(new NodeKey(nodeId).toString());
        if (kvp == null) {
            return null;
        }

        return new Node(kvp.value);
    }


    /**
     * Returns the collection of nodes from the KV store.
     * @param lqeConfigStore (not null)
     * @return map of node ids to nodes
     * @throws JSONException 
     */
    public static Map< /* nodeId */String, INode > getNodesFromStorage(
        IKeyValueStore<ConfigStoreId> lqeConfigStore) 
        throws JSONException, KeyValueStoreException {
        if (lqeConfigStore == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }

        final Map<String, INode> nodes = new HashMap<String, INode>();
        // The decoding is the same as in getNodes, but reads go through the store, whose find
        // takes two further arguments, passed as null here.
        final List<KeyValuePair> kvps = lqeConfigStore.find("node%", null, null);
        for (final KeyValuePair kvp : kvps) {
            final NodeKey nodeKey = NodeKey.fromKey(kvp.key);
            final INode node = new Node(kvp.value);
            nodes.put(nodeKey.getNodeId(), node);
        }

        return nodes;
    }
    
    /**
     * Sorts node ids alphabetically by their node names
     *  (use node id to sort ids with duplicate names)
     * @param nodes a map of node ids and nodes
     * @return an array of node ids sorted by their names (using node id to sort duplicate names)
     */
    public static String[] getSortedNodeIds(final Map<String, INode> nodes) {

        // sort the nodes by name
        String[] ids = nodes.keySet().toArray(new String[nodes.size()]);
        // Every id must map to a node with a non-null name, or the comparator throws
        // NullPointerException. The order is case-sensitive String order, so "Zed" precedes "app".
        // Ids a→"web", b→"app", c→"app" sort as b, c, a.
        Arrays.sort(ids, new Comparator<String>() {
            public int compare(String s1, String s2) {

                final INode node1 = nodes.get(s1);
                final INode node2 = nodes.get(s2);

                if (node1.getName().equals(node2.getName())) {
                    return s1.compareTo(s2); // use node id to sort ids with duplicate names
                }

                return node1.getName().compareTo(node2.getName());
            }});

        return ids;
    }
    
    /**
     * Returns array of nodes sorted by name as json objects, each containing the node id
     * and the node name
     * @param lqeConfigStore (not null)
     * @return json array of the nodes
     * @throws JSONException 
     * @throws IOException 
     */
    public static JSONArray getNodesAsJson(IKeyValueStore<ConfigStoreId> lqeConfigStore) 
        throws JSONException, IOException {
        if (lqeConfigStore == null) {
            throw new IllegalArgumentException("lqeConfigReader can not be null");
        }

        // get list of nodes
        final Map<String, INode> nodes = getNodesFromStorage(lqeConfigStore);

        // sort them by name
        final String[] nodeIds = getSortedNodeIds(nodes);
        
        final JSONArray allNodesJson = new JSONArray();
        
        for (final String nodeId: nodeIds) {
            final JSONObject nodeStatusJson = new JSONObject();
            nodeStatusJson.put("nodeId", nodeId);
            // Entries follow the sorted ids, so the array is ordered by name and then by id.
            nodeStatusJson.put("nodeName", nodes.get(nodeId).getName());
            allNodesJson.add(nodeStatusJson);
        }
        
        return allNodesJson;
    }
}
