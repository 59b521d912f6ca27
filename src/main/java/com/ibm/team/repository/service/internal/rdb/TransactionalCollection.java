/*
 * Keeps a set as an immutable chain of nodes: a StaticCollection snapshot at the root and
 * AddedElement or RemoveElement nodes, each pointing at the node it was built from. contains walks
 * from the newest node toward the snapshot and stops at the first node that decides the answer.
 * elements copies the snapshot and replays each node's change on that copy. mergeValues gathers
 * the change nodes of several chains and replays them onto an existing value to make a fresh
 * snapshot. The nested serializer writes a node as a type byte, its id, its length-prefixed base
 * and its element data, recursing down the chain.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class TransactionalCollection<E> implements Serializable {
    
    private static final long serialVersionUID = -3502812325455878009L;

    /**
     * Converts a chain to bytes and back. Each node's base is serialized in full and embedded with
     * a length prefix, so the output grows with chain length and decoding recurses once per node
     * until a NULL-tagged base is reached.
     */
    public static class TransactionalCollectionSerializer<T> 
          implements IDistributedMap.CompositeSerializer<TransactionalCollection<T>, byte[]> {
        
        /**
         * Type tags written as the first byte of each encoded node; NULL marks an absent node,
         * which is how the null base of a StaticCollection is encoded.
         */
        private static final byte NULL = 0;
        private static final byte STATIC = 1;
        private static final byte ADDED = 2;
        private static final byte REMOVED = 3;
        
        /**
         * Set by the one-argument constructor or by setComponentSerializers; the no-argument
         * constructor leaves it null, so one of those must run before any element is read or
         * written.
         */
        private IDistributedMap.Serializer<T, byte[]> elementSerializer;
        
        public TransactionalCollectionSerializer() { }
        
        @SuppressWarnings("unchecked")
        public TransactionalCollectionSerializer(
              IDistributedMap.Serializer<T, byte[]> elemSerializer) 
        {
            this.elementSerializer = elemSerializer;
        }
        
        @SuppressWarnings("unchecked")
        public TransactionalCollection<T> deserialize(byte[] bytes) 
                       throws DistributedOperationException 
        {
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            try {
                try {
                    DataInputStream dInput = new DataInputStream(input);
                    try {
                        // The tag decides what follows: id and base always come next, then either
                        // a count and elements for STATIC or a single element for ADDED and
                        // REMOVED.
                        byte type = dInput.readByte();
                        if (type == NULL) {
                            return null;
                        }
                        String id = dInput.readUTF();
                        // A STATIC node still carries an encoded base, which is the single NULL
                        // byte, so it is read here and left unused to keep the stream aligned.
                        TransactionalCollection<T> base = 
                            deserializeBase(dInput);
                        if (type == STATIC) {
                            // For a snapshot {a, b} the bytes after the base are the count 2
                            // followed by two length-prefixed elements.
                            int numElements = dInput.readInt();
                            Set<T> elems = new HashSet<T>(numElements);
                            for (int i = 0; i < numElements; i++) {
                                elems.add(deserializeElem(dInput));
                            }
                            return new StaticCollection<T>(elems, id);
                        } else if (type == ADDED) {
                            T elem = deserializeElem(dInput);
                            return new AddedElement<T>(elem, base, id);
                        } else if (type == REMOVED) {
                            T elem = deserializeElem(dInput);
                            return new RemoveElement<T>(elem, base, id);
                        }
                        // Reached for any tag other than the four constants, that is for bytes
                        // that serialize did not produce.
                        throw new DistributedOperationException(
                                "This should never happen: "
                              + "wrong type of TransactionalCollection subclass");
                    } finally {
                        dInput.close();
                    }
                } finally {
                    input.close();
                }
            } catch (IOException exp) {
                // Short reads found by deserializeElem or deserializeBase also arrive here as
                // IOException and are rethrown wrapped.
                throw new DistributedOperationException(
                        "This should never happen because we are working with "
                      + "a ByteArrayInputStream.", exp);
            }
        }
        /**
         * Reads an int length, then that many bytes, and hands them to the element serializer; a
         * negative length yields null, and a single read returning fewer bytes than the prefix
         * raises an IOException.
         */
        private T deserializeElem(DataInputStream dInput) 
              throws IOException, DistributedOperationException {
            int elemLength = dInput.readInt();
            T value;
            if (elemLength < 0) {
                value = null;
            } else {
                byte[] valueBytes = new byte[elemLength];
                int numRead = dInput.read(valueBytes);
                if (numRead != elemLength) {
                    throw new IOException("Too few bytes read");
                }
                value = elementSerializer.deserialize(valueBytes);
            }
            return value;
        }
        /**
         * Reads a length-prefixed nested node and decodes it with deserialize, so every base down
         * the chain is rebuilt before the node that refers to it.
         */
        private TransactionalCollection<T> deserializeBase(
              DataInputStream dInput) 
              throws IOException, DistributedOperationException {
            int baseLength = dInput.readInt();
            TransactionalCollection<T> base;
            if (baseLength < 0) {
                base = null;
            } else {
                byte[] valueBytes = new byte[baseLength];
                int numRead = dInput.read(valueBytes);
                if (numRead != baseLength) {
                    throw new IOException("Too few bytes read");
                }
                base = deserialize(valueBytes);
            }
            return base;
        }
        public byte[] serialize(TransactionalCollection<T> value)
                      throws DistributedOperationException 
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                try {
                    DataOutputStream dOutput = new DataOutputStream(output);
                    try {
                        // A null value writes only the NULL tag, with no id or body; serializeBase
                        // relies on this to encode a missing base.
                        if (value == null) {
                            dOutput.writeByte(NULL);
                        } else if (value instanceof StaticCollection) {
                            dOutput.writeByte(STATIC);
                            dOutput.writeUTF(value.id);
                            // For a snapshot the base is null, so this writes the length 1
                            // followed by the single NULL tag byte.
                            serializeBase(value.base, dOutput);
                            Set<T> elems = ((StaticCollection<T>)value).elements();
                            dOutput.writeInt(elems.size());
                            for (T elem : elems) {
                                serializeElem(elem, dOutput);
                            }
                        } else if (value instanceof AddedElement) {
                            dOutput.writeByte(ADDED);
                            dOutput.writeUTF(value.id);
                            serializeBase(value.base, dOutput);
                            serializeElem(((AddedElement<T>)value).ele, dOutput);
                        } else if (value instanceof RemoveElement) {
                            dOutput.writeByte(REMOVED);
                            dOutput.writeUTF(value.id);
                            serializeBase(value.base, dOutput);
                            serializeElem(((RemoveElement<T>)value).ele, dOutput);
                        } else {
                            throw new DistributedOperationException(
                                    "This should never happen: "
                                  + "wrong type of TransactionalCollection subclass");
                        }
                    } finally {
                        dOutput.close();
                    }
                } finally {
                    output.close();
                }
            } catch (IOException exp) {
                throw new DistributedOperationException(
                        "This should never happen because we are working with "
                      + "a ByteArrayOutputStream.", exp);
            }
            // The buffer is read after the streams are closed; closing a ByteArrayOutputStream
            // keeps its contents.
            return output.toByteArray();
        }
        /**
         * Writes the encoded length and then the bytes, the layout deserializeElem reads back.
         */
        private void serializeElem(T elem, DataOutputStream dOutput) 
              throws DistributedOperationException, IOException {
            byte[] elemBytes = elementSerializer.serialize(elem);
            dOutput.writeInt(elemBytes.length);
            dOutput.write(elemBytes);
        }
        private void serializeBase(
              TransactionalCollection<T> base, DataOutputStream dOutput) 
              throws DistributedOperationException, IOException {
            // Recursion ends at a null base, which serialize encodes as one byte.
            byte[] baseBytes = serialize(base); 
            dOutput.writeInt(baseBytes.length);
            dOutput.write(baseBytes);
        }
        /**
         * Exposes the element serializer as the only component; setComponentSerializers expects a
         * list of the same one-entry shape.
         */
        public List<IDistributedMap.Serializer<?, byte[]>> getComponentSerializers() {
            List<IDistributedMap.Serializer<?, byte[]>> s = 
                new ArrayList<IDistributedMap.Serializer<?,byte[]>>();
            s.add(elementSerializer);
            return s;
        }
        @SuppressWarnings("unchecked")
        public void setComponentSerializers(
              List<IDistributedMap.Serializer<?, byte[]>> wrappedSerializers) {
            // Exactly one serializer is accepted, matching getComponentSerializers; the cast to
            // the element type below is unchecked.
            if (wrappedSerializers.size() != 1) {
                throw new IllegalArgumentException(
                      "Wrong number of component serializers:" 
                      + wrappedSerializers.size());
            }
            elementSerializer = 
                (IDistributedMap.Serializer<T, byte[]>) wrappedSerializers.get(0);
        }
    }

    
    /**
     * Records one addition on top of base; the base node is not changed.
     */
    static class AddedElement<E> extends TransactionalCollection<E> {
        private static final long serialVersionUID = 168818363758658833L;
        
        private final E ele;
        
        protected AddedElement(E ele, TransactionalCollection<E> base, 
                               String id) {
            super(base, id);
            // A non-null element is required because contains calls equals on it.
            if (ele == null) { 
                throw new IllegalArgumentException("ele cannot be null"); 
            }
            this.ele = ele;
        }
        public AddedElement(E ele, TransactionalCollection<E> base) {
            this(ele, base, null);
        }
        @Override
        public boolean contains(E element) {
            // The newest node decides: if this node added the element the answer is true without
            // consulting older nodes.
            if (ele.equals(element)) { return true; }
            return super.contains(element);
        }
        @Override
        public void applyModification(Collection<E> elements) {
            // Changes the caller's collection in place; elements() and mergeValues pass a copy, so
            // no snapshot is altered.
            elements.add(ele);
        }
        @Override
        protected boolean isModification() {
            return true;
        }
    }
    
    /**
     * Records one removal on top of base; the base node is not changed.
     */
    static class RemoveElement<E> extends TransactionalCollection<E> {
        private static final long serialVersionUID = -6080820544466816052L;
        
        private final E ele;

        protected RemoveElement(E ele, TransactionalCollection<E> base,
                                String id) 
        {
            super(base, id);
            if (ele == null) { 
                throw new IllegalArgumentException("ele cannot be null"); 
            }
            this.ele = ele;
        }
        public RemoveElement(E ele, TransactionalCollection<E> base) {
            this(ele, base, null);
        }
        @Override
        public boolean contains(E element) {
            // An element removed here reads as absent even if an older node has it; for a snapshot
            // {a}, remove(a) then add(a) gives true, while add(a) then remove(a) gives false.
            if (ele.equals(element)) { return false; }
            return super.contains(element);
        }
        @Override
        protected boolean isModification() {
            return true;
        }
        @Override
        protected void applyModification(Collection<E> elements) {
            elements.remove(ele);
        }
    }
    
    /**
     * Root of a chain: holds the full element set and has no base, so it overrides contains and
     * elements instead of delegating.
     */
    static class StaticCollection<E> extends TransactionalCollection<E> {
        private static final long serialVersionUID = -7462038306828917529L;
        
        private final Set<E> elements;

        protected StaticCollection(Collection elements, String id) {
            super(null, id);
            // Copying into a HashSet also drops duplicates from the given collection.
            this.elements = new HashSet<E>(elements); //Defensive copy
        }
        public StaticCollection(Collection elements) {
            this(elements, null);
        }
        @Override
        public boolean contains(E ele) {
            // Reads are synchronized on the node; the set is never changed after construction.
            synchronized (this) {
                return elements.contains(ele);  //Assumes there's a sensible .equals
            }
        }
        @Override
        public Set<E> elements() {
            synchronized (this) {
                // A fresh copy lets elements() and mergeValues apply changes to it without
                // touching the snapshot.
                return new HashSet<E>(this.elements); //Defensive copy
            }
        }
    }
    
    /**
     * Starting point for a chain; the given collection is copied, so later changes to it are not
     * seen.
     */
    public static <E> TransactionalCollection<E> newCollection(Collection<E> collection) {
        return new StaticCollection<E>(collection);
    }
    
    /**
     * Merges new values into the existing value.
     * Where there is an existing value, the modifications found in the new values
     * are applied to a copy of its elements. 
     * Where there is no existing value, a single new value is taken as the definitive
     * state; with any other number of new values nothing is merged.
     * 
     * @param existingValue - the existing state of the collection
     * @param newValues - the newly update values
     * @return the final merged value - which is a Base with 0 modifications, or null
     */
    @SuppressWarnings("unchecked")
    static <V> TransactionalCollection<V> mergeValues(TransactionalCollection<V> existingValue,
                                                      List<TransactionalCollection<V>> newValues) {
        if (existingValue == null) {
            // we have nothing to do the modifications against
            if (newValues.size() == 1) {
                // The single value's chain is flattened through elements(), so its changes are
                // baked into a new snapshot with a newly generated id.
                return TransactionalCollection.newCollection(newValues.get(0).elements());
            } else {
                // we don't have anywhere to apply changes to.
                return null;
            }
        } else {
            // The stack replays nodes in reverse order of collection: within a chain the oldest
            // change runs first, and the last chain in newValues is replayed before earlier ones.
            // For existing {x} and newValues [s.add(y), s.remove(y)], remove(y) is popped first
            // and add(y) second, giving {x, y}.
            Stack<TransactionalCollection<V>> modifications = new Stack<TransactionalCollection<V>>();

            for (TransactionalCollection<V> value : newValues) {
                // collect the chain of modifications down to the first non-modification
                TransactionalCollection<V> tempBase = value;
                // Stops at the first node that is not a change, so that root's own elements are
                // ignored and the changes land on existingValue's elements instead.
                while (null != tempBase && tempBase.isModification()) {
                    modifications.add(tempBase);
                    tempBase = tempBase.base;
                }
            }
            Collection<V> elements = existingValue.elements();
            while (!modifications.isEmpty()) {
                TransactionalCollection<V> mod = modifications.pop();
                mod.applyModification(elements);
            }
            // The result is a new snapshot with its own generated id, no base and no pending
            // changes.
            return new StaticCollection<V>(elements);
        }

    }
    
    /**
     * The node this one was derived from; with a null base the inherited contains and elements
     * throw, so only StaticCollection, which overrides both, works without one.
     */
    private final TransactionalCollection<E> base;
    private final String id;

    
    protected TransactionalCollection(TransactionalCollection<E> base, 
                                      String id) {
        this.base = base;
        // Deserialization passes the stored id, so only freshly built nodes get a new UUID and
        // identity survives a round trip.
        if (id == null) {
            id = UUID.generate().toString();
        }
        this.id = id;
    }
    /**
     * Returns a new node and leaves this one unchanged; a null element is rejected by the
     * AddedElement constructor.
     */
    public TransactionalCollection add(E ele) {
        return new AddedElement<E>(ele, this);
    }
    public TransactionalCollection remove(E ele) {
        return new RemoveElement<E>(ele, this);
    }
    public boolean contains(E ele) {
        if (base == null) {
            throw new IllegalStateException(
                    "Must implement contains() or have a non-null base");
        }
        return base.contains(ele);
    }
    /**
     * Rebuilds the set recursively: the snapshot's copy travels up the chain and each node applies
     * its change, oldest first. For {a} then add(b) then remove(a), the copy goes {a}, {a, b},
     * {b}.
     */
    public Collection<E> elements() {
        if (base == null) {
            throw new IllegalStateException(
                    "Must implement elements() or have a non-null base");
        }
        Collection<E> elements = base.elements();
        applyModification(elements);
        return elements;
    }
    /**
     * Only AddedElement and RemoveElement override this; mergeValues checks isModification before
     * calling it.
     */
    protected void applyModification(Collection<E> elements) {
        throw new UnsupportedOperationException(
                "Only list modifications can make modifications");
    }
    protected boolean isModification() {
        return false;
    }

    /**
     * Only the id is hashed, matching equals, which compares class and id and ignores elements and
     * base.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TransactionalCollection other = (TransactionalCollection) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
