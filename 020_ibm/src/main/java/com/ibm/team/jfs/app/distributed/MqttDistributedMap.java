/*
 * Keeps a full in-memory copy of a key/value map on each node and keeps the copies in step by
 * publishing every local change over MQTT. Local writes update the InMemoryMap first, then
 * publishChange sends a change message to topic + "/change"; receiveMessage applies such messages
 * from other nodes to the same InMemoryMap. At construction, when a broker is available, the node
 * subscribes to all subtopics, asks peers for their content with a sendFullMap message and blocks
 * up to TIMEOUT_MS for a fullMap reply, which deserialize loads. Reads never touch the network.
 */
package com.ibm.team.jfs.app.distributed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Set;

public class MqttDistributedMap<K, V> implements IMqttCallback, IDistributedMap<K, V, DistributedOperationException> {

    private static final String UTF_8 = "UTF-8";
    private static final String SEND_FULL_MAP = "sendFullMap"; //$NON-NLS-1$
    private static final String FULL_MAP = "fullMap"; //$NON-NLS-1$
    /**
     * Body of the sendFullMap request; receiveMessage acts only on the topic, so the content is
     * never read.
     */
    private static final byte[] PLACEHOLDER_MSG = "a".getBytes(); //$NON-NLS-1$
    private static int TIMEOUT_MS = 10000;

    private InMemoryMap<K, V> memoryMap = new InMemoryMap<K, V>();

    private String mqttTopic;
    private IMqttService mqtt;
    private Serializer<K, String> kSerializer;
    private Serializer<V, byte[]> vSerializer;
    /**
     * Non-null only from the constructor's wait until the first fullMap reply; receiveMessage uses
     * it to apply that single snapshot and to wake the waiting constructor.
     */
    private InMemorySignal initSignal;

    public MqttDistributedMap(IMqttService mqtt, String topic, int qos, Serializer<K, String> kSerializer,
            Serializer<V, byte[]> vSerializer) throws IOException {
        this.mqtt = mqtt;
        this.mqttTopic = topic;
        this.kSerializer = kSerializer;
        this.vSerializer = vSerializer;

        // With no service or no broker the map works purely locally and no initial sync is
        // attempted.
        if (mqtt != null && mqtt.isBrokerAvailable()) {
            // this may throw an exception if the broker is not available
            mqtt.subscribeTopicWithQoS(topic + "/+", this, qos); //$NON-NLS-1$
            // trigger initialization on one of the nodes
            mqtt.publishMessageWithQoS(topic + '/' + SEND_FULL_MAP, PLACEHOLDER_MSG, null, qos);

            initSignal = new InMemorySignal();
            try {
                // Blocks construction until receiveMessage triggers the signal or 10000 ms pass;
                // an interrupt is only printed, so the constructor still returns normally.
                initSignal.waitFor(TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public V putIfAbsent(K key, V value) throws DistributedOperationException {
        // Check and write are two separate local steps; when the key exists, the current local
        // value is returned and nothing is published.
        if (!containsKey(key)) {
            return put(key, value);
        } else {
            return get(key);
        }
    }

    @Override
    public V put(K key, V value) throws DistributedOperationException {
        try {
            // The local map is updated before publishing, so if publishing fails the local copy
            // already holds the new value while the exception is wrapped.
            memoryMap.put(key, value);
            publishChange(key, value);
            return value;
        } catch (Exception e) {
            throw new DistributedOperationException(e);
        }

    }

    @Override
    public boolean remove(K key, V value) throws DistributedOperationException {
        try {
            boolean result = memoryMap.remove(key, value);
            // Only a successful conditional removal is broadcast; a change message without a value
            // tells peers to remove the key.
            if (result) {
                publishChange(key, null);
            }
            return result;
        } catch (Exception e) {
            throw new DistributedOperationException(e);
        }
    }

    @Override
    public V remove(K key) throws DistributedOperationException {
        try {
            V value = memoryMap.remove(key);
            // Publishes the removal whether or not the key was present locally.
            publishChange(key, null);
            return value;

        } catch (Exception e) {
            throw new DistributedOperationException(e);
        }
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) throws DistributedOperationException {
        boolean result;
        try {
            result = memoryMap.replace(key, oldValue, newValue);
        } catch (DistributedOperationException e) {
            throw new DistributedOperationException(e);
        }

        if (result) {
            try {
                // Peers receive only the new value and apply it with put, not the old-value
                // condition.
                publishChange(key, newValue);
            } catch (Exception e) {
                throw new DistributedOperationException(e);
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        // The local copy is cleared first, so it is gone even when unsubscribing fails; an
        // IOException is only printed.
        memoryMap.destroy();

        try {
            if (mqtt != null && mqtt.isBrokerAvailable()) {
                mqtt.unsubscribeTopic(mqttTopic);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public V get(K key) throws DistributedOperationException {
        try {
            return memoryMap.get(key);
        } catch (DistributedOperationException e) {
            throw new DistributedOperationException(e);
        }
    }

    @Override
    public boolean allowsGetKeys() throws DistributedOperationException {
        return memoryMap.allowsGetKeys();
    }

    @Override
    public Set<K> getKeys() throws DistributedOperationException, UnsupportedOperationException {
        return memoryMap.getKeys();
    }

    @Override
    public boolean containsKey(K key) throws DistributedOperationException, UnsupportedOperationException {
        return memoryMap.containsKey(key);
    }

    /**
     * Message layout: a 4-byte length and the UTF-8 key bytes, then for a non-null value a 4-byte
     * length and the value bytes. E.g. key "ab" with a 3-byte value gives 4+2+4+3 = 13 bytes; a
     * null value ends after 6 bytes, which receivers read as removal. Sent with QoS 1 whatever qos
     * the constructor got.
     */
    private void publishChange(K key, V value) throws UnsupportedEncodingException, IOException,
            DistributedOperationException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        byte[] keyBytes = kSerializer.serialize(key).getBytes(Charset.forName(UTF_8));
        out.writeInt(keyBytes.length);
        out.write(keyBytes);

        if (value != null) {
            byte[] valueBytes = vSerializer.serialize(value);
            out.writeInt(valueBytes.length);
            out.write(valueBytes);
        }

        mqtt.publishMessageWithQoS(mqttTopic + "/change", baos.toByteArray(), null, 1); //$NON-NLS-1$
    }

    @Override
    public boolean shouldGetOwnMessages() {
        return false;
    }

    @Override
    public void receiveMessage(String topic, byte[] message) {

        // TODO add synchronization in case there are multiple incoming message
        // handlers

        if (topic.endsWith(SEND_FULL_MAP)) {
            try {
                mqtt.publishMessageWithQoS(mqttTopic + '/' + FULL_MAP, serialize(), null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Only the first snapshot after construction is applied; once initSignal is cleared, later
        // fullMap messages are ignored. A snapshot that fails to parse is printed and the signal
        // is still triggered so the constructor stops waiting.
        if (topic.endsWith(FULL_MAP)) {
            if (initSignal != null) {
                try {
                    deserialize(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initSignal.trigger();
                initSignal = null;
            }
            return;
        }

        // Any other topic is read as a change message in publishChange's layout.
        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream in = new DataInputStream(bais);

        try {

            // read and deserialize the key
            byte[] keyBytes = readBlock(in);
            K key = kSerializer.deserialize(new String(keyBytes, Charset.forName(UTF_8)));

            // Bytes left after the key mean a value follows; none means the key was removed.
            if (in.available() > 0) {
                // read and deserialize the value
                byte[] valueBytes = readBlock(in);
                V value = vSerializer.deserialize(valueBytes);

                // put the key and value into this map
                memoryMap.put(key, value);
            } else {
                // no value submitted, so the key was removed
                memoryMap.remove(key);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DistributedOperationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveResetMessage(String topic) {
    }

    /**
     * Writes every pair as consecutive length-prefixed key and value blocks, the change-message
     * layout repeated with no count in front; an empty map gives an empty array.
     */
    private byte[] serialize() throws DistributedOperationException, IOException,
            UnsupportedOperationException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        Set<K> keys = getKeys();
        for (K key : keys) {
            byte[] keyBytes = kSerializer.serialize(key).getBytes(Charset.forName(UTF_8));
            out.writeInt(keyBytes.length);
            out.write(keyBytes);

            V value = get(key);
            byte[] valueBytes = vSerializer.serialize(value);
            out.writeInt(valueBytes.length);
            out.write(valueBytes);
        }

        return baos.toByteArray();
    }

    private void deserialize(byte[] message) throws UnsupportedOperationException, IOException,
            DistributedOperationException {
        // Clears all local entries before loading, so the snapshot replaces rather than merges the
        // content.
        Set<K> keys = getKeys();
        for (K key : keys) {
            memoryMap.remove(key);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(message);
        DataInputStream in = new DataInputStream(bais);

        // Reads pairs until the input ends; each key must be followed by a value block, or
        // readBlock throws.
        while (in.available() > 0) {
            // read and deserialize the key
            byte[] keyBytes = readBlock(in);
            K key = kSerializer.deserialize(new String(keyBytes, Charset.forName(UTF_8)));

            // read and deserialize the value
            byte[] valueBytes = readBlock(in);
            V value = vSerializer.deserialize(valueBytes);

            // put the key and value into this map
            memoryMap.put(key, value);
        }
    }

    /**
     * Reads one length-prefixed block, rejecting negative lengths or lengths beyond the remaining
     * bytes. E.g. length 5 with 3 bytes left throws IOException instead of reading past the end.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid block length: " + length); //$NON-NLS-1$
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes, 0, length);
        return bytes;
    }

}
