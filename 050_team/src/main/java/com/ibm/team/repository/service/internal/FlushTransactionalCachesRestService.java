/*
 * Lets a Jazz admin flush transactional caches on chosen cluster nodes over MQTT and reports which
 * nodes acknowledged. activate subscribes to the acknowledgement topic when a broker is available
 * and marks the service usable. postFlushCaches validates the request and resolves the target node
 * IDs against the cluster members. doSend then publishes that list on the flush topic and waits up
 * to maxWait seconds on a latch, which receiveMessage counts down once per acknowledgement from a
 * pending target. The latch, target list, ack list and maxWait are instance fields shared by the
 * request thread and the MQTT callback, and they are reset after each request.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *
 * REST API for flushing transactional caches in a cluster environment.
 *
 */
public class FlushTransactionalCachesRestService extends AbstractService implements IFlushTransactionalCachesRestService, IMqttCallback {

    private static final String FLUSH_CACHES_MAX_WAIT = "FlushCaches.MaxWait";
    private static final String FLUSH_CACHES_INVALID_NODE_I_DS_FOUND = "FlushCaches.InvalidNodeIDsFound";
    private static final String UTF_8 = "UTF-8";

    /**
     * cdl is non-null only while doSend is waiting, and receiveMessage ignores acks at any other
     * time.
     */
    private CountDownLatch cdl = null;
    private ArrayList<String> targetNodes = null;
    private JazzLog logger = JazzLog.getLog(IFlushTransactionalCachesRestService.class);
    private boolean activated = false;
    private int maxWait;
    /**
     * Holds the node IDs that acknowledged during the current request, in arrival order. The list
     * is cleared in the finally block of postFlushCaches.
     */
    private ArrayList<String> acksReceived = new ArrayList<String>();


    @Override
    protected void activate() {
        super.activate();

        try {
            IMqttService mqttService = getService(IMqttService.class);
            if (mqttService.isBrokerAvailable()) {
                // The ack subscription uses QoS 2. activated stays false if the broker is
                // unavailable or subscribing throws, and then every later flush request fails.
                mqttService.subscribeTopicWithQoS("invalidateTransactionalCaches/ack", this, 2);
                activated = true;
            }
        } catch (IOException e) {
            logger.warn("Activating service", e);
        }
    }

    @Override
    protected void deactivate() {
        try {
            // Unsubscribes only if activate succeeded; activated is reset whether or not
            // unsubscribing throws.
            if (activated) {
                IMqttService mqttService = getService(IMqttService.class);
                mqttService.unsubscribeTopic("invalidateTransactionalCaches/ack");
            }
        } catch (IOException e) {
            logger.warn("Deactivating service", e);
        }

        activated = false;

        super.deactivate();
    }

    @Override
    public String postFlushCaches(IFlushTransactionalCachesRestService.ParmsFlushCaches args) throws TeamRepositoryException {
        getService(IPermissionService.class).assertJazzAdmins();

        // Needs both a working subscription and cluster membership; if either is missing, the
        // request fails with IllegalStateException.
        if (activated && getService(IDistributedOperationService.class).isInCluster()) {
            // Invalid arguments come back as a message string instead of an exception.
            // validateArgs also stores the parsed maxWait in the field that doSend reads.
            String msg = validateArgs(args);
            if (msg != null) {
                return msg;
            }

            try {
                Set<String> unrecognizedNodes = new HashSet<String>();

                IClusterMemberService clusterMemberService = getService(IClusterMemberService.class);
                IClusterMemberData[] cmds = clusterMemberService.getClusterMembers();
                targetNodes = new ArrayList<String>();
                // Only the exact value "*" selects every member. Any other value is split on
                // commas into node IDs, which are matched exactly with no trimming.
                if (args.nodeIDs.equals("*")) {
                    // Flush all nodes
                    for (IClusterMemberData cmd : cmds) {
                        targetNodes.add(cmd.getNodeID());
                    }
                } else {
                    // Verify that the nodes specified are actually in the cluster
                    for (String nodeId : args.nodeIDs.split(",")) {
                        boolean foundIt = false;
                        for (IClusterMemberData cmd : cmds) {
                            // The contains check keeps a node from being targeted twice. As a
                            // result, a repeated ID in the list finds no match and is added to the
                            // unrecognized set.
                            if (cmd.getNodeID().equals(nodeId) && !targetNodes.contains(nodeId)) {
                                foundIt = true;
                                targetNodes.add(nodeId);
                                break;
                            }
                        }
                        if (!foundIt) {
                            unrecognizedNodes.add(nodeId);
                        }
                    }
                }

                // The flush is sent only if at least one ID matched. If none did, the reply just
                // lists the requested IDs as invalid.
                if (!targetNodes.isEmpty()) {
                    doSend();
                    // The reply lists the acks that arrived by the time doSend returned, or the
                    // None text if none did, whether or not every target answered.
                    msg = NLS.bind(
                            Messages.getClientString("FlushCaches.Success"),
                            clusterMemberService.getNodesCount(),
                            new Object[] {
                                    args.nodeIDs.equals("*") ? Messages.getClientString("FlushCaches.All") : args.nodeIDs,
                                    acksReceived.isEmpty() ? Messages.getClientString("FlushCaches.None") : acksReceived });

                    // Unknown IDs are added to the success message after a <br> break rather than
                    // failing the request.
                    if (!unrecognizedNodes.isEmpty()) {
                        msg += "<br>";
                        msg += NLS.bind(
                                Messages.getClientString(FLUSH_CACHES_INVALID_NODE_I_DS_FOUND),
                                unrecognizedNodes.toString(),
                                new Object[0]);
                    }
                } else {
                    msg = NLS.bind(
                            Messages.getClientString(FLUSH_CACHES_INVALID_NODE_I_DS_FOUND),
                            args.nodeIDs,
                            new Object[0]);
                }
            } catch (TeamRepositoryException | DistributedOperationException | IOException e) {
                msg = NLS.bind(
                        Messages.getClientString("FlushCaches.Failed"),
                        e.getMessage(),
                        new Object[] {
                                String.valueOf(targetNodes),
                        });
                logger.error(msg, e);
            } finally {
                // Runs on every path, so the next request starts with no leftover acks or targets.
                acksReceived.clear();
                targetNodes = null;
            }
        } else {
            throw new IllegalStateException("MQTT Broker is not available");
        }

        return msg;
    }

    private String validateArgs(IFlushTransactionalCachesRestService.ParmsFlushCaches args) {
        // maxWait must be an integer from 1 to 10 seconds. Blank, non-numeric and out-of-range
        // values all give the same message.
        if (args.maxWait.trim().length() == 0) {
            return Messages.getClientString(FLUSH_CACHES_MAX_WAIT);
        }
        try {
            maxWait = Integer.parseInt(args.maxWait);
            if (maxWait <= 0 || maxWait > 10) {
                return Messages.getClientString(FLUSH_CACHES_MAX_WAIT);
            }
        } catch (NumberFormatException e) {
            return Messages.getClientString(FLUSH_CACHES_MAX_WAIT);
        }
        if (args.nodeIDs.trim().length() == 0) {
            return Messages.getClientString("FlushCaches.NodeIds");
        }
        return null;
    }

    private boolean doSend() throws TeamRepositoryException, IOException {
        try {
            IMqttService mqttService = getService(IMqttService.class);

            // The latch starts at the number of targets and each matching ack takes one off. await
            // is true only if all targets answer within maxWait seconds: with 3 targets and 2
            // acks, it returns false after the timeout.
            cdl = new CountDownLatch(targetNodes.size());

            // The payload is the list's toString, e.g. "[node1, node2]", encoded as UTF-8 and sent
            // with QoS 2.
            mqttService.publishMessageWithQoS("invalidateTransactionalCaches/flush", targetNodes.toString().getBytes(UTF_8), null, 2);

            return cdl.await(maxWait, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            throw new TeamRepositoryException("Unable to complete request", e);
        } finally {
            // Clearing the latch after the wait makes receiveMessage ignore acks that arrive late.
            cdl = null;
        }
    }

    @Override
    public boolean shouldGetOwnMessages() {
        return true;
    }

    @Override
    public synchronized void receiveMessage(String topic, byte[] message) {
        if (cdl != null) {
            try {
                String nodeId = new String(message, UTF_8);
                if (targetNodes.remove(nodeId)) {
                    cdl.countDown();
                    acksReceived.add(nodeId);
                }
            } catch (UnsupportedEncodingException e) {
                // Should never happen
            }
        }
    }

    @Override
    public void receiveResetMessage(String topic) {
    }
}
