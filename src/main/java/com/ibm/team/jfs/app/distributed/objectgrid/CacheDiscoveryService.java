/*
 * Finds a catalog server for a cluster by UDP multicast on port 1901, using a socket that joins
 * the group in the constructor. A client calls getCatalogURL, which sends a request and waits for
 * a matching advertisement. A host that runs the catalog calls start instead. That launches a
 * thread that answers requests while its local state is not STOPPED. setLocalCatalogState also
 * broadcasts each state change unprompted. Every packet holds a marker string, a type int and the
 * cluster id. Advertisements also carry a state ordinal.
 */
package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.objectgrid.internal.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheDiscoveryService {

    public enum CatalogState {
        STARTING, STARTED, STOPPED
    };

    private static final Log log = LogFactory.getLog(CacheDiscoveryService.class);

    /**
     * Written first in every packet; any packet that starts with a different string is ignored by
     * both readers.
     */
    private static final String packetMarker = "c71f1a23-9898-4e42-8dc9-f901fb05e189";

    private static final int PACKET_TYPE_REQUEST = 1;
    private static final int PACKET_TYPE_ADVERTIZE = 2;

    /**
     * getCatalogURL waits this long for a first STARTING or STARTED advertisement.
     */
    private static final long DISCOVERY_TIMEOUT = 1 * 1000L; // 1 second
    /**
     * After a STARTING advertisement, getCatalogURL waits up to this long for STARTED.
     */
    private static final long CATALOG_STARTUP_TIMEOUT = 5 * 60 * 1000L; // 5 minutes

    private final MulticastSocket socket;
    private final InetAddress multicastAddress;
    private final int multicastPort = 1901;
    private final String clusterId;
    /**
     * Volatile because stop clears it from another thread while the listener loop reads it on each
     * pass.
     */
    private volatile Thread thread;
    private CatalogState localCatalogState = CatalogState.STOPPED;

    public CacheDiscoveryService(String clusterId, InetAddress multicastAddress) throws IOException {
        this.clusterId = clusterId;
        this.multicastAddress = multicastAddress;
        this.socket = new MulticastSocket(multicastPort);
        socket.joinGroup(multicastAddress);
    }

    /**
     * Sends the new state at once, so a peer waiting in waitForCatalogState sees it without
     * sending a request. A send failure is only logged.
     */
    public void setLocalCatalogState(CatalogState catalogState) {
        this.localCatalogState = catalogState;
        try {
            sendCatalogStateAdvertizement();
        } catch (IOException exp) {
            log.warn(Messages.getServerString("CacheDiscoveryService.0"), exp); //$NON-NLS-1$
        }
    }

    public void start() {
        Thread newThread = new Thread(new Runnable() {
            public void run() {
                // The loop ends once stop clears the field, or once a later start call replaces it
                // with a newer thread.
                while (Thread.currentThread().equals(thread)) {
                    try {
                        processDiscoveryRequest();
                    } catch (IOException e) {
                        log.info(Messages.getServerString("CacheDiscoveryService.1"), e); //$NON-NLS-1$
                    }
                }
            }
        });
        thread = newThread;
        thread.start();
    }

    public String getCatalogURL() throws IOException {
        log.info(Messages.getServerString("CacheDiscoveryService.2")); //$NON-NLS-1$
        socket.send(createCacheDiscoverRequest());
        DatagramPacket advertizePacket = new DatagramPacket(new byte[1000], 1000);
        {
            log.info(MessageFormat.format(Messages.getServerString("CacheDiscoveryService.3"), DISCOVERY_TIMEOUT)); //$NON-NLS-1$
            // For example, if STARTING arrives within 1 second, a second wait of up to 5 minutes
            // follows. If STARTED arrives first, the second wait is skipped.
            CatalogState state = waitForCatalogState(advertizePacket, DISCOVERY_TIMEOUT,
                    CatalogState.STARTING, CatalogState.STARTED);
            if (CatalogState.STARTING.equals(state)) {
                log.info(MessageFormat.format(Messages.getServerString("CacheDiscoveryService.4"), CATALOG_STARTUP_TIMEOUT)); //$NON-NLS-1$
                state = waitForCatalogState(advertizePacket, CATALOG_STARTUP_TIMEOUT,
                        CatalogState.STARTED);
            }
            if (CatalogState.STARTED.equals(state)) {
                InetAddress address = advertizePacket.getAddress();
                // The URL pairs the sender address of the last packet received into
                // advertizePacket with the fixed port 2809; only the IP comes from the packet.
                String catalogURL = address.getHostAddress() + ":2809";

                log.info(MessageFormat.format(Messages.getServerString("CacheDiscoveryService.5"), catalogURL)); //$NON-NLS-1$
                return catalogURL;
            }
        }
        // Reached when no advertisement arrives within 1 second, or when STARTING is seen but
        // STARTED does not follow within 5 minutes.
        return null;
    }

    protected void processDiscoveryRequest() throws IOException {
        DatagramPacket advertizePacket = new DatagramPacket(new byte[1000], 1000);
        try {
            // waitForCatalogState leaves its last timeout set on the shared socket, so this
            // receive can time out; that case is caught and ignored below.
            socket.receive(advertizePacket);
            ByteArrayInputStream input = new ByteArrayInputStream(advertizePacket.getData());
            try {
                DataInputStream dInput = new DataInputStream(input);
                try {
                    String header = dInput.readUTF();
                    if (!packetMarker.equals(header)) {
                        return;
                    }
                    int type = dInput.readInt();
                    if (type != PACKET_TYPE_REQUEST) {
                        return;
                    }
                    String clusterId = dInput.readUTF();
                    if (!this.clusterId.equals(clusterId)) {
                        return;
                    }
                    // Cluster Matches and is not stopped - must be the catalog, send a state advertizement
                    if (!CatalogState.STOPPED.equals(localCatalogState))
                        sendCatalogStateAdvertizement();
                } finally {
                    dInput.close();
                }
            } finally {
                input.close();
            }
        } catch (SocketTimeoutException e) {
            // Ignore
        }
    }

    private void sendCatalogStateAdvertizement() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            DataOutputStream dOutput = new DataOutputStream(output);
            try {
                dOutput.writeUTF(packetMarker);
                dOutput.writeInt(PACKET_TYPE_ADVERTIZE);
                dOutput.writeUTF(clusterId);
                // The state is sent as its ordinal and decoded by ordinal in getCatalogState.
                // Reordering the CatalogState constants therefore changes the values on the wire.
                dOutput.writeInt(localCatalogState.ordinal());
            } finally {
                dOutput.close();
            }
        } finally {
            output.close();
        }
        byte bytes[] = output.toByteArray();
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, multicastAddress,
                multicastPort);
        socket.send(packet);

    }

    private CatalogState waitForCatalogState(DatagramPacket packet, long maxWait,
            CatalogState... allowedStates) throws IOException {
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < maxWait) {
            long timeLeft = maxWait - (System.currentTimeMillis() - startTime);
            // The timeout shrinks as the wait goes on. For example, with maxWait 1000, an unwanted
            // packet arriving after 300 ms leaves about 700 ms for the next receive.
            socket.setSoTimeout((int) timeLeft);
            try {
                socket.receive(packet);
                CatalogState state = getCatalogState(packet);
                // Foreign, malformed-type, other-cluster or disallowed-state packets are skipped,
                // and the wait continues with the remaining time.
                if (state == null || !isAllowed(state, allowedStates))
                    continue;
                return state;
            } catch (SocketTimeoutException e) {
                // Continue
            }
        }
        return null;
    }

    private static boolean isAllowed(CatalogState state, CatalogState[] allowedStates) {
        for (CatalogState allowed : allowedStates) {
            if (allowed == state)
                return true;
        }
        return false;
    }

    private CatalogState getCatalogState(DatagramPacket advertizePacket) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(advertizePacket.getData());
        try {
            DataInputStream dInput = new DataInputStream(input);
            try {
                String header = dInput.readUTF();
                if (!packetMarker.equals(header)) {
                    return null;
                }
                int type = dInput.readInt();
                if (type != PACKET_TYPE_ADVERTIZE) {
                    return null;
                }
                String clusterId = dInput.readUTF();
                if (!this.clusterId.equals(clusterId)) {
                    return null;
                }
                int catalogState = dInput.readInt();
                // An ordinal that matches no constant falls through to the null return below.
                for (CatalogState state : CatalogState.values()) {
                    if (state.ordinal() == catalogState)
                        return state;
                }
            } finally {
                dInput.close();
            }
        } finally {
            input.close();
        }
        return null;
    }

    private DatagramPacket createCacheDiscoverRequest() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            DataOutputStream dOutput = new DataOutputStream(output);
            try {
                dOutput.writeUTF(packetMarker);
                dOutput.writeInt(PACKET_TYPE_REQUEST);
                dOutput.writeUTF(clusterId);
            } finally {
                dOutput.close();
            }
        } finally {
            output.close();
        }
        byte bytes[] = output.toByteArray();
        return new DatagramPacket(bytes, bytes.length, multicastAddress, multicastPort);
    }

    public void stop() {
        // The field is cleared before the socket is closed. The listener's blocked receive then
        // fails, that failure is logged, and the loop check sees the thread is no longer current
        // and exits.
        thread = null;
        socket.close();
    }

}
