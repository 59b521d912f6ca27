package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedBufferedInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedBufferedOutputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A custom-built disk backed map. It can be used to store large amounts of data
 * without filling up memory. Objects that implement {@link HeapADT} will get
 * out of heap support (i.e. a reference to the heap will be injected by calling
 * their init method). Objects will not be updated until they have been
 * explicitly written back out to the map.
 */
public class DiskBackedHashMap<K, V> extends AbstractMap<K, V> {

    /**
     * This is the largest unsigned 32-bit value, which is also the largest masked hash. Once the
     * capacity is clamped here, no further growth is attempted.
     */
    protected static final long MAX_CAPACITY = 4294967295L;

    protected static final int DEFAULT_FORMAT_VERSION = 1;

    /**
     * A table cell is 30 bytes: a 1-byte empty marker, a 4-byte hash, an 8-byte key offset, an
     * 8-byte value offset, a 1-byte flags field and an 8-byte next offset. Linked entries use the
     * same layout without the marker, so they are 29 bytes.
     */
    protected static final long TABLE_CELL_SIZE = 1 + 4 + 8 + 8 + 1 + 8;

    /**
     * This is relative to Entry.offset, which for a table head already points past the marker
     * byte, so it works for heads and linked entries alike. For example, cell 3 starts at tablePtr
     * + 90, its entry offset is tablePtr + 91, and its next pointer is at tablePtr + 112.
     */
    protected static final long NEXT_ENTRY_OFFSET = 4 + 8 + 8 + 1;

    /**
     * Relative to Entry.offset: skip the 4-byte hash and the 8-byte key offset. The value offset
     * and the flags byte follow back to back, so setValue rewrites both in one 9-byte write.
     */
    protected static final long ENTRY_VALUE_OFFSET = 4 + 8;

    /** The format version of the current instance */
    protected static final int FORMAT_VERSION = 1;

    /*
     * The values used to deserialize a hash map or an entry according to the
     * FORMAT_VERSION
     */

    /**
     * Set in the flags byte of an entry if the key is an instance of
     * {@link HeapADT}.
     */
    protected static final int ENTRY_KEY_HEAPADT_FLAG = 1;

    /**
     * Set in the flags byte of an entry if the value is an instance of
     * {@link HeapADT}.
     */
    protected static final int ENTRY_VALUE_HEAPADT_FLAG = 2;

    /**
     * Marks the object at the offset as a key.
     */
    protected static final int KEY_FLAG = 1;

    /**
     * Interpret the value at the offset as an object that implements
     * {@link HeapADT}.
     */
    protected static final int HEAPADT_FLAG = 2;

    /** The entry set. */
    protected DiskBackedHashMap<K, V>.EntrySet entrySet;

    /** The values. */
    protected DiskBackedHashMap<K, V>.Values values;

    /** The key set. */
    protected DiskBackedHashMap<K, V>.KeySet keySet;

    /** the pointer to the hash map in the heap */
    protected long tablePtr;

    /** number of elements in the map */
    protected long size;

    /**
     * the capacity of the hash table, i.e. the number of 30-byte cells that have
     * been allocated
     */
    protected long capacity;

    /** the number of elements in the map for the next resizing */
    protected long nextResize;

    /**
     * The load factor for the map with a value between 0 and 1. The higher the
     * number the, the denser the store but the slower access to the map becomes
     * as more linked lists have to be traversed due to collisions.
     */
    protected double loadFactor;

    /** Number of HeapADT objects in this map. */
    protected long numHeapADTs;

    /** This map's version. Modified when this map is modified. */
    protected volatile int vTime;

    /** the heap that is used to store the hash map and the contained objects */
    protected BTreeHeap heap;

    /**
     * Creates a new, empty disk backed hash map with the specified initial
     * capacity and load factor.
     * 
     * @param initialCapacity the initial capacity of the hash map.
     * @param loadFactor the load factor of the hash map
     */
    public DiskBackedHashMap(long initialCapacity, double loadFactor) {
        try {
            // Both fields must be set before init, which derives the threshold and table size from
            // them.
            this.loadFactor = loadFactor;
            this.capacity = initialCapacity;
            init();
        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    /**
     * Creates a new, empty disk backed hash map with the specified initial
     * capacity and the default load factor (0.75).
     * 
     * @param initialCapacity the initial capacity of the hash map.
     */
    public DiskBackedHashMap(long initialCapacity) {
        this(initialCapacity, 0.75);
    }

    /**
     * Constructs a new, empty disk backed hash map with a default capacity and
     * load factor (0.75).
     */
    public DiskBackedHashMap() {
        this(17, 0.75);
    }

    /**
     * Constructs a new disk backed hash map with the same mappings as the
     * specified <tt>Map</tt>. The disk backed hash map is created with a load
     * factor of 0.75 and a capacity determined by the size of the specified
     * collection
     * 
     * @param t the map whose mappings are to be placed in this map.
     * @throws NullPointerException if the specified map is null.
     */

    public DiskBackedHashMap(Map<? extends K, ? extends V> t) {
        // For example, a 100-entry source gives capacity 201 and a resize threshold of 150.
        this(Math.max(2 * t.size() + 1, 17));
        putAll(t);
    }

    /**
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        if (this.entrySet == null) {
            this.entrySet = new EntrySet();
        }
        return this.entrySet;
    }

    /**
     * @see java.util.Map#values()
     */
    @Override
    public Collection<V> values() {
        if (this.values == null) {
            this.values = new Values();
        }
        return this.values;
    }

    /**
     * @see java.util.Map#keySet()
     */
    @Override
    public Set<K> keySet() {
        if (this.keySet == null) {
            this.keySet = new KeySet();
        }
        return this.keySet;
    }

    /**
     * @see java.util.Map#size()
     */
    @Override
    public int size() {
        return (int)this.size;
    }

    /**
     * @see java.util.Map#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        if (this.size == 0) {
            return true;
        }
        return false;
    }

    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key) {
        try {
            Entry entry = this.getEntry(key).entry;
            if (entry != null) {
                return true;
            }
            return false;
        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    /**
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public V get(Object key) {
        try {
            Entry entry = this.getEntry(key).entry;
            if (entry == null) {
                return null;
            }
            return entry.getValue();

        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    /**
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public V put(K key, V value) {
        try {
            // The resize has to run before getEntry. A rehash moves entries and frees linked
            // blocks, so a predecessor found earlier would point at stale storage.
            this.resizeIfNeeded(this.size + 1);
            this.vTime++;
            EntryResult current = this.getEntry(key);
            Entry currentEntry = current.entry;
            if (currentEntry != null) {
                // vTime was already bumped, so replacing a value also invalidates open iterators.
                return currentEntry.setValue(value);

            }
            this.putNew(key, value, current.predecessor);
            return null;
        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    /**
     * Writes the key and value blobs, calls add() on HeapADTs, and links a new entry. The caller
     * must have run getEntry after the last resize.
     */
    protected Entry putNew(K key, V value, Entry predecessor) throws IOException {
        long keyOffset = this.writeObject(key, KEY_FLAG);
        if (key instanceof HeapADT) {
            ((HeapADT)key).add();
            this.numHeapADTs += 1;
        }
        long valueOffset = this.writeObject(value, 0);
        if (value instanceof HeapADT) {
            ((HeapADT)value).add();
            this.numHeapADTs += 1;
        }
        long hashCode = this.hashCode(key);
        boolean isKeyHeapADT = key instanceof HeapADT;
        boolean isValueHeapADT = value instanceof HeapADT;
        Entry newEntry;
        // A null predecessor means the cell is empty, so the entry becomes the table head.
        if (predecessor == null) {
            newEntry = this.createTableEntry(hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT);
        } else {
            newEntry =
                this.createLinkedEntry(hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT, predecessor);
        }
        this.size += 1;
        return newEntry;
    }

    /**
     * @see java.util.Map#putAll(java.util.Map)
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        try {
            // The map grows once up front, so the puts below do not trigger intermediate rehashes.
            resizeIfNeeded(this.size + t.size());
            super.putAll(t);
        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public V remove(Object key) {
        try {
            Entry e = this.getEntry(key).entry;
            if (e == null) {
                return null;
            }
            V oldValue = e.getValue();
            this.removeEntry(e);
            this.vTime++;
            return oldValue;
        } catch (IOException ex) {
            throw new DBHMException(ex);
        }
    }

    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        try {
            if (this.size != 0) {
                this.vTime++;
                // When HeapADT objects are present, each entry is removed one by one so that every
                // one of them gets delete(). Otherwise the heap is simply reset.
                if (this.numHeapADTs != 0) {

                    Iterator<Map.Entry<K, V>> i = this.entrySet().iterator();
                    while (i.hasNext()) {
                        i.next();
                        i.remove();
                    }
                } else {
                    // init keeps the current capacity, so a grown map stays large after clear. The
                    // size and HeapADT count start again at 0.
                    this.init();
                }
            }
        } catch (IOException e) {
            throw new DBHMException(e);
        }
    }

    protected void initHeap() throws IOException {
        if (this.heap == null) {
            this.heap = this.newBTreeHeap();
        } else {
            this.heap.clear();
        }
    }

    protected BTreeHeap newBTreeHeap() throws IOException {
        return new TemporaryBTreeHeap();
    }

    protected void initTablePtr() throws IOException {
        this.size = 0;
        this.numHeapADTs = 0;
        // For example, the default capacity of 17 needs 510 bytes.
        this.tablePtr = this.heap.allocate(TABLE_CELL_SIZE * this.capacity);
        this.initTable(this.tablePtr, this.capacity);
    }

    protected void init() throws IOException {
        this.nextResize = (long)(this.capacity * this.loadFactor);
        this.initHeap();
        this.initTablePtr();
    }

    protected void removeEntry(Entry entry) throws IOException {
        // delete() is called on the deserialized key and value before any storage is released,
        // because both are read back from the heap here.
        if (entry.keyIsHeapADT) {
            ((HeapADT)entry.getKey()).delete();
            this.numHeapADTs -= 1;
        }
        if (entry.valueIsHeapADT) {
            ((HeapADT)entry.getValue()).delete();
            this.numHeapADTs -= 1;
        }
        // A prevEntryOffset of -1 marks the entry stored inside a table cell. It does not mean the
        // chain has only one entry.
        if (entry.prevEntryOffset == -1) {
            this.removeTableEntry(entry);
        } else {
            this.removeLinkedEntry(entry);
        }
    }

    /**
     * Adds a first entry to the hash map, that is it tries to add an entry at
     * the table entry depending on the hashCode of the key
     */
    protected Entry createTableEntry(long hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
        boolean isValueHeapADT) throws IOException {

        long offset = this.tablePtr + (hashCode % this.capacity) * TABLE_CELL_SIZE;

        // offset + 1 skips the marker. writeEntry writes the marker back as false.
        return this.createNewEntry(offset + 1, (int)hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
            -1, -1);
    }

    /**
     * Adds a linked entry, e.g. if a hash collision occurs. The parameter
     * predecessor is the last entry in the list to which we want to add a new
     * entry.
     */
    protected Entry createLinkedEntry(long hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
        boolean isValueHeapADT, Entry predecessor) throws IOException {
        // create the new entry
        long newEntryOffset = this.heap.allocate(TABLE_CELL_SIZE - 1);
        // point predecessor to new Entry
        predecessor.setNextEntryOffset(newEntryOffset);
        // Linked entries have no marker byte, hence the 29-byte block. The new entry becomes the
        // chain tail with next -1 and keeps its predecessor's offset in memory.
        return this.createNewEntry(newEntryOffset, (int)hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
            -1, predecessor.offset);
    }

    protected Entry addEntryToTable(long tablePtr, long capacity, long hashCode, long keyOffset, boolean isKeyHeapADT,
        long valueOffset, boolean isValueHeapADT) throws IOException {

        Entry newEntry;
        // The new entry is spliced in directly after the cell's head and takes over the head's old
        // next pointer. This way no chain walk is needed during a rehash.
        long offset = tablePtr + (hashCode % capacity) * TABLE_CELL_SIZE;
        Entry currentEntry = this.getTableEntry(offset, tablePtr);

        if (currentEntry == null) {
            // the offset points to a free spot in the hash table
            newEntry =
                this.createNewEntry(offset + 1, (int)hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
                    -1, -1);
        } else {
            // the offset points to a parent entry in the table
            // add a new entry at the end of currently existing chain of
            // entries (or linked entries)
            long entryOffset = this.heap.allocate(TABLE_CELL_SIZE - 1);
            // write next entry offset to current entry
            long nextEntryOffset = currentEntry.nextEntryOffset;
            currentEntry.setNextEntryOffset(entryOffset);

            Entry nextEntry = getCachedEntry(nextEntryOffset);
            if (nextEntry != null) {
                nextEntry.setPrevEntryOffset(entryOffset);
            }
            newEntry =
                this.createNewEntry(entryOffset, (int)hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
                    nextEntryOffset, currentEntry.offset);
        }
        return newEntry;
    }

    /**
     * entryOffset is an Entry.offset, not a cell start, and 8 bytes are written at +21.
     */
    protected void writeNextEntryOffset(long entryOffset, long nextEntryOffset) throws IOException {
        // write the next entry pointer of the entry stored at entryOffset
        DataOutputStream dataOut = new DataOutputStream(this.heap.getOutputStream(entryOffset + NEXT_ENTRY_OFFSET));
        dataOut.writeLong(nextEntryOffset);
        dataOut.flush();
    }

    /** Writes this entry to disk */
    protected void writeEntry(Entry entry) throws IOException {

        long writeOffset = entry.offset;
        // Table heads carry an extra marker byte in front of Entry.offset, and it is written as
        // false.
        if (entry.prevEntryOffset == -1) {
            // there is an additional marker byte in front of a table entry
            writeOffset = writeOffset - 1;
        }
        DataOutputStream dataOut =
            new DataOutputStream(new UnsynchronizedBufferedOutputStream(this.heap.getOutputStream((writeOffset))));
        if (entry.prevEntryOffset == -1) {
            // write the additional byte
            dataOut.writeBoolean(false);
        }
        dataOut.writeInt(entry.hashCode);
        dataOut.writeLong(entry.keyOffset);
        dataOut.writeLong(entry.valueOffset);
        int flags = 0;
        if (entry.keyIsHeapADT) {
            flags = ENTRY_KEY_HEAPADT_FLAG;
        }
        if (entry.valueIsHeapADT) {
            flags |= ENTRY_VALUE_HEAPADT_FLAG;
        }
        dataOut.writeByte(flags);
        dataOut.writeLong(entry.nextEntryOffset);
        dataOut.flush();
    }

    protected Object readObject(long offset, int flags) throws IOException, ClassNotFoundException {
        return readObject(new UnsynchronizedBufferedInputStream(this.heap.getInputStream(offset)), flags);
    }

    protected Object readObject(InputStream in, int flags) throws IOException, ClassNotFoundException {
        // Every blob is written with its own ObjectOutputStream header, so each read needs a fresh
        // ObjectInputStream.
        Object o = new ObjectInputStream(in).readObject();
        if ((flags & HEAPADT_FLAG) != 0) {
            // The object returned by init replaces the deserialized one.
            o = ((HeapADT)o).init(this.heap);
        }
        return o;
    }

    protected long writeObject(Object o, int flags) throws IOException {

        // The object is serialized into memory first, because its size must be known before heap
        // space can be allocated.
        UnsynchronizedByteArrayOutputStream out = new UnsynchronizedByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(out);
        objOut.writeObject(o);
        objOut.flush();
        long offset = this.heap.allocate(out.size());
        out.writeTo(this.heap.getOutputStream(offset));
        return offset;
    }

    /**
     * flags is not consulted; every blob is freed the same way.
     */
    protected void freeObject(long offset, int flags) throws IOException {
        this.heap.free(offset);
    }

    /** Resizes the array to hold expectedNewSize. */
    protected void resizeIfNeeded(long expectedNewSize) throws IOException {

        if (expectedNewSize < this.nextResize) {
            return;
        }
        // double the capacity of the array
        long newCapacity = this.capacity;
        // Capacity grows as 2n+1 until the threshold is strictly above the expected size. For
        // example, with capacity 17 and load factor 0.75 the threshold is 12. The put that would
        // make the size 12 grows the table to 35, with a new threshold of 26.
        while ((long)(newCapacity * this.loadFactor) <= expectedNewSize) {
            newCapacity = 2 * newCapacity + 1;
        }
        if (newCapacity >= MAX_CAPACITY) {
            newCapacity = MAX_CAPACITY;
            this.nextResize = Long.MAX_VALUE;
        } else {
            this.nextResize = (long)(newCapacity * this.loadFactor);
        }

        long newTable = this.heap.allocate(TABLE_CELL_SIZE * newCapacity);
        this.initTable(newTable, newCapacity);
        Entry prevEntry = null;

        /*
         * Iterate over the existing table moving each entry to the new table.
         * This approach has the advantage that we only need to constantly store
         * two entries at a time in memory.
         */
        Iterator<Map.Entry<K, V>> i = this.entrySet().iterator();
        while (i.hasNext()) {
            Entry entry = (Entry)i.next();
            // Each entry is moved only after the iterator has read the following one. Because of
            // that, the old block freed by the move is never one the iterator still has to read.
            if (prevEntry != null) {
                boolean isTableEntry = (prevEntry.prevEntryOffset == -1);
                long origOffset = prevEntry.offset;
                // Entries store the hash as an int. Masking restores the unsigned value that
                // getEntry uses, so each entry lands in the same cell a later lookup computes.
                this.addEntryToTable(newTable, newCapacity, prevEntry.hashCode & 0xFFFFFFFFL, prevEntry.keyOffset,
                    prevEntry.keyIsHeapADT, prevEntry.valueOffset, prevEntry.valueIsHeapADT);
                // Table heads live inside the old table and are released with it below. Only
                // linked entries own a separate block. Key and value blobs are reused by offset
                // and never rewritten.
                if (!isTableEntry) {
                    this.heap.free(origOffset);
                }
            }
            prevEntry = entry;
        }
        // add last entry
        if (prevEntry != null) {
            boolean isTableEntry = (prevEntry.prevEntryOffset == -1);
            long origOffset = prevEntry.offset;
            this.addEntryToTable(newTable, newCapacity, prevEntry.hashCode & 0xFFFFFFFFL, prevEntry.keyOffset,
                prevEntry.keyIsHeapADT, prevEntry.valueOffset, prevEntry.valueIsHeapADT);
            if (!isTableEntry) {
                this.heap.free(origOffset);
            }
        }
        this.heap.free(this.tablePtr);

        // tablePtr and capacity are switched only after the copy. The iterator used above reads
        // these outer fields and must keep walking the old table until it is exhausted.
        this.tablePtr = newTable;
        this.capacity = newCapacity;
    }

    /**
     * Initialize the new table by writing empty entries to disk so that they can
     * be recognized when reading from the table.
     */
    protected void initTable(long offset, long capacity) throws IOException {
        DataOutputStream dataOut =
            new DataOutputStream(new UnsynchronizedBufferedOutputStream(this.heap.getOutputStream(offset)));

        for (long i = 0; i < capacity; i += 1) {
            dataOut.writeBoolean(true); // marks the cell as empty
            dataOut.writeInt(0); // hash code
            dataOut.writeLong(-1); // key offset
            dataOut.writeLong(-1); // value offset
            // since keyOffset is -1 the following flags should never be
            // accessed
            dataOut.writeByte(0); // flags
            dataOut.writeLong(-1); // next Entry offset
        }
        dataOut.flush();
    }

    protected EntryResult getEntry(Object key) throws IOException {
        long longHashCode = this.hashCode(key);
        long offset = this.tablePtr + ((longHashCode % this.capacity) * TABLE_CELL_SIZE);
        int intHashCode = (int)longHashCode;
        boolean isHeapADT = key instanceof HeapADT;
        Entry entry = this.getTableEntry(offset, this.tablePtr);
        Entry predecessor = null;
        while (entry != null) {
            // The hash and the HeapADT flag are compared before the stored key is deserialized, so
            // most non-matches cost no read. A HeapADT key never matches a non-HeapADT key.
            if (intHashCode == entry.hashCode && isHeapADT == entry.keyIsHeapADT && this.equal(key, entry.getKey())) {
                return new EntryResult(predecessor, entry);
            }
            predecessor = entry;
            entry = this.getEntry(entry.nextEntryOffset, entry.offset);
        }
        // With no match, predecessor is the chain tail. It is null only when the cell is empty.
        return new EntryResult(predecessor, null);
    }

    /**
     * This always returns null here, so every cache-update branch is skipped unless a subclass
     * overrides this method.
     */
    protected Entry getCachedEntry(long offset) {
        return null;
    }

    protected Entry getTableEntry(long offset, long tableOffset) throws IOException {
        DataInputStream dataIn =
            new DataInputStream(new UnsynchronizedBufferedInputStream(this.heap.getInputStream(offset)));
        // check the byte
        if (dataIn.readBoolean()) {
            return null;
        }
        int hashCode = dataIn.readInt();
        long keyOffset = dataIn.readLong();
        long valueOffset = dataIn.readLong();
        byte flags = dataIn.readByte();
        boolean isKeyHeapADT = (flags & ENTRY_KEY_HEAPADT_FLAG) != 0;
        boolean isValueHeapADT = (flags & ENTRY_VALUE_HEAPADT_FLAG) != 0;
        long nextEntryOffset = dataIn.readLong();
        return this.createEntry(offset + 1, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
            nextEntryOffset, -1);
    }

    protected Entry getEntry(long offset, long prevEntryOffset) throws IOException {
        if (offset == -1) {
            return null;
        }
        DataInputStream dataIn =
            new DataInputStream(new UnsynchronizedBufferedInputStream(this.heap.getInputStream(offset)));
        int hashCode = dataIn.readInt();
        long keyOffset = dataIn.readLong();
        long valueOffset = dataIn.readLong();
        byte flags = dataIn.readByte();
        boolean isKeyHeapADT = (flags & ENTRY_KEY_HEAPADT_FLAG) != 0;
        boolean isValueHeapADT = (flags & ENTRY_VALUE_HEAPADT_FLAG) != 0;
        long nextEntryOffset = dataIn.readLong();
        return this.createEntry(offset, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT, nextEntryOffset,
            prevEntryOffset);
    }

    protected long hashCode(Object o) {
        if (o == null) {
            // Null keys get a fixed value inside the same unsigned range, so they occupy a cell
            // like any other key.
            return 3314609711L;
        }
        // The mask keeps the value non-negative so % capacity is a valid cell index. For example,
        // a hashCode of -1 becomes 4294967295, which maps to cell 0 when the capacity is 17.
        // Unmasked, it would give -1 and an offset before the table.
        return o.hashCode() & 0xFFFFFFFFL;
    }

    protected boolean equal(Object o1, Object o2) {
        if (o1 == o2 || (o1 != null && o1.equals(o2))) {
            return true;
        }
        return false;
    }

    protected void removeTableEntry(Entry entry) throws IOException {

        if (entry.nextEntryOffset == -1) {
            // Only the marker is flipped. The rest of the cell is left as it was, which is
            // harmless because every reader checks the marker first.
            DataOutputStream dataOut = new DataOutputStream(this.heap.getOutputStream(entry.offset - 1));
            dataOut.writeBoolean(true);
            dataOut.flush();
        } else {
            // copy data from next entry into the table
            Entry nextEntry = this.getEntry(entry.nextEntryOffset, entry.offset);
            // set the previous pointer to -1 when writing to disk
            nextEntry.setPrevEntryOffset(entry.prevEntryOffset);
            // setOffset rewrites the successor into the head cell with marker false. That works
            // only because its prevEntryOffset was set to -1 just above, and writeEntry picks the
            // marker layout from that field.
            nextEntry.setOffset(entry.offset);
            if (nextEntry.nextEntryOffset != -1) {
                // has been cached
                Entry nextNextEntry = getCachedEntry(nextEntry.nextEntryOffset);
                if (nextNextEntry != null) {
                    nextNextEntry.setPrevEntryOffset(entry.offset);
                }
            }
            // The successor's old 29-byte block is now a duplicate of the head cell and is
            // released.
            this.heap.free(entry.nextEntryOffset);
        }
        // The blobs are freed only after the entry has been unlinked. getKey and getValue read
        // from these offsets, so freeing earlier would break removeEntry.
        this.freeObject(entry.keyOffset, KEY_FLAG);
        this.freeObject(entry.valueOffset, 0);
        this.size -= 1;
    }

    /**
     * Unlinks an entry that is not a table head. Its predecessor may be a head, and
     * writeNextEntryOffset still hits the right byte because the head's offset already skips the
     * marker.
     */
    protected void removeLinkedEntry(Entry entry) throws IOException {
        Entry cached = getCachedEntry(entry.prevEntryOffset);
        if (cached != null) {
            cached.setNextEntryOffset(entry.nextEntryOffset);
        } else {
            // write the next entry offset of the previous entry to disk
            // no additional stream is needed since the actual offset does not
            // change when writing the object out to disk
            this.writeNextEntryOffset(entry.prevEntryOffset, entry.nextEntryOffset);
        }

        if (entry.nextEntryOffset != -1) {
            cached = getCachedEntry(entry.nextEntryOffset);
            if (cached != null) {
                cached.setPrevEntryOffset(entry.prevEntryOffset);
            }
        }

        this.heap.free(entry.offset);
        this.freeObject(entry.keyOffset, KEY_FLAG);
        this.freeObject(entry.valueOffset, 0);
        this.size -= 1;
    }

    protected Entry createEntry(long offset, int hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
        boolean isValueHeapADT, long nextEntryOffset, long prevEntryOffset) {
        return new Entry(offset, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT, nextEntryOffset,
            prevEntryOffset);
    }

    protected Entry createNewEntry(long offset, int hashCode, long keyOffset, boolean isKeyHeapADT, long valueOffset,
        boolean isValueHeapADT, long nextEntryOffset, long prevEntryOffset) throws IOException {
        Entry entry =
            this.createEntry(offset, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT, nextEntryOffset,
                prevEntryOffset);
        this.writeEntry(entry);
        return entry;
    }

    /** Returns the entry iterator for this hash map. */
    protected EntryIterator newEntryIterator() {
        return new EntryIterator();
    }

    /**
     * Iterates over the entries of a hash map. NOTE: the entries' getKey() and
     * getValue() methods will return actual references to those objects that
     * were read from disk, just as the normal HashMap returns actual references
     * to the objects that are stored in memory. As a consequence, these objects
     * have to be updated IN THE ORDER that the iterator has returned them since
     * updating one object may throw the iteration count of the iterator off.
     * That means if you modify obj1 and obj2 which are in different table
     * entries it may not always work correctly to modify obj2 after modifying
     * obj1.
     */
    protected class EntryIterator implements Iterator<Map.Entry<K, V>> {

        /** number of entries that have been seen sofar */
        protected long entriesSeen = 0;

        /*
         * position of the current table entry if currEntry points to an entry
         * that is also part of the hash table otherwise the table entry
         * position of the corresponding entry
         */
        protected long tableEntry = -1;

        /** actual entry, also null at the beginning */
        protected Entry currentEntry;
        /** returns true if <tt>remove()</tt> was called and not resetted */
        private boolean removed = true;
        /** pointer for fast sequential reading */
        DataInputStream dataIn;
        /**
         * the time to compare against in order to determine comodifications of
         * the underlying map
         */
        private int expectedVTime;

        /** initializes the iterator at the beginning of the table */
        public EntryIterator() {
            // initialize the stream for sequential reading
            this.dataIn = this.getTableInputStream(tablePtr);
            // Any vTime change after this point makes next() and remove() throw.
            this.expectedVTime = DiskBackedHashMap.this.vTime;
        }

        protected DataInputStream getTableInputStream(long offset) {
            return new DataInputStream(
                new UnsynchronizedBufferedInputStream(DiskBackedHashMap.this.heap.getInputStream(offset)));

        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // The end is detected by count, not by scanning. Any mismatch between size and the
            // table shows up as the IllegalStateException thrown in findNextTableEntry.
            if ((this.entriesSeen < size)) {
                return true;
            }
            return false;
        }

        /**
         * @see java.util.Iterator#next()
         */
        public Entry next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            if (DiskBackedHashMap.this.vTime != this.expectedVTime) {
                throw new ConcurrentModificationException();
            }

            try {
                // Follows the current chain first and falls back to the table scan once the chain
                // ends.
                if (this.currentEntry != null && this.currentEntry.nextEntryOffset != -1) {
                    this.findNextEntry();
                } else {
                    this.findNextTableEntry();
                }
            } catch (IOException e) {
                throw new DBHMException(e);
            }

            this.removed = false;
            return this.currentEntry;
        }

        protected void findNextTableEntry() throws IOException {
            // we want the next one
            this.tableEntry += 1;
            if (this.tableEntry >= capacity) {
                throw new IllegalStateException();
            }
            long offset = tablePtr + this.tableEntry * TABLE_CELL_SIZE;
            Entry entry = null;
            while ((this.tableEntry < capacity)) {
                entry = getCachedEntry(offset + 1);
                if (entry != null) {
                    break;
                }
                // The marker has been consumed, so an empty cell is skipped by its remaining 29
                // bytes. A short skip reopens the stream at the next cell.
                if (this.dataIn.readBoolean()) {
                    offset += TABLE_CELL_SIZE;
                    if ((this.dataIn.skipBytes((int)TABLE_CELL_SIZE - 1) != TABLE_CELL_SIZE - 1)) {
                        this.dataIn = getTableInputStream(offset);
                    }
                    this.tableEntry += 1;
                } else {
                    break;
                }
            }

            if (this.tableEntry >= capacity) {
                throw new IllegalStateException();
            }
            // Reading the 29 bytes after the marker leaves the stream at the start of the next
            // cell.
            if (entry == null) {
                int hashCode = this.dataIn.readInt();
                long keyOffset = this.dataIn.readLong();
                long valueOffset = this.dataIn.readLong();
                byte flags = this.dataIn.readByte();
                boolean isKeyHeapADT = (flags & ENTRY_KEY_HEAPADT_FLAG) != 0;
                boolean isValueHeapADT = (flags & ENTRY_VALUE_HEAPADT_FLAG) != 0;
                long nextEntryOffset = this.dataIn.readLong();
                entry =
                    createEntry(offset + 1, hashCode, keyOffset, isKeyHeapADT, valueOffset, isValueHeapADT,
                        nextEntryOffset, -1);
                // the stream is now at the beginning of the next cell
            } else {
                // skip the remaining bytes of this cell
                if ((this.dataIn.skipBytes((int)TABLE_CELL_SIZE) != TABLE_CELL_SIZE)) {
                    // In the cached case the marker was never read, so the whole 30-byte cell is
                    // skipped.
                    this.dataIn = getTableInputStream(offset + TABLE_CELL_SIZE);
                }
            }
            this.currentEntry = entry;
            this.entriesSeen += 1;
        }

        protected void findNextEntry() throws IOException {
            this.currentEntry = getEntry(this.currentEntry.nextEntryOffset, this.currentEntry.offset);
            this.entriesSeen += 1;
        }

        /**
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            if (this.removed) {
                throw new IllegalStateException();
            }
            if (DiskBackedHashMap.this.vTime != this.expectedVTime) {
                throw new ConcurrentModificationException();
            }

            try {
                removeEntry(this.currentEntry);
                // After removing a head, the cell may now hold its former successor. The stream is
                // reopened at the same cell and tableEntry is stepped back, so the next call to
                // next() rescans that cell. For a linked entry, the offset is replaced by the
                // predecessor's offset, so the following getEntry records the correct predecessor.
                if (this.currentEntry.prevEntryOffset == -1) {
                    this.dataIn = getTableInputStream(tablePtr + (this.tableEntry * TABLE_CELL_SIZE));
                    this.tableEntry -= 1;
                    this.currentEntry = null;
                } else {
                    // allows for jumping to the next entry
                    this.currentEntry.offset = this.currentEntry.prevEntryOffset;
                }
            } catch (IOException e) {
                throw new DBHMException(e);
            }
            // size has just dropped by one, so entriesSeen follows to keep hasNext() accurate.
            this.entriesSeen -= 1;
            this.removed = true;
            this.expectedVTime = DiskBackedHashMap.this.vTime;
        }
    }

    protected class Entry implements Map.Entry<K, V> {
        /** place in the heap where this entry is stored */
        protected long offset;

        /** hash code of this entry's key */
        protected int hashCode;

        /** place in the heap where this entries key is stored */
        protected long keyOffset;

        /** place in the heap where this entries value is stored. */
        protected long valueOffset;

        /**
         * place in the heap where the next entry is stored. -1 if this is the
         * last entry in the list.
         */
        protected long nextEntryOffset;

        /**
         * place in the heap where the prev entry is stored. NOTE: -1 means this
         * is the first item in the table itself NOT that it is the only item in
         * the list. The only item is also referred to by the table but in that
         * case the table would have a positive offset.
         */
        protected long prevEntryOffset;

        /**
         * True if the key object implements {@link HeapADT} interface; false
         * otherwise.
         **/
        protected boolean keyIsHeapADT;

        /**
         * True if the value object implements {@link HeapADT} interface; false
         * otherwise.
         **/
        protected boolean valueIsHeapADT;

        public Entry(long offset, int hashCode, long keyOffset, boolean keyIsHeapADT, long valueOffset,
            boolean valueIsHeapADT, long nextEntryOffset, long prevEntryOffset) {
            // This rejects an entry whose next pointer is itself, which would make chain walks
            // loop. Both values being -1 is allowed.
            if (offset == nextEntryOffset && offset != -1) {
                throw new IllegalArgumentException();
            }
            this.offset = offset;
            this.hashCode = hashCode;
            this.keyOffset = keyOffset;
            this.keyIsHeapADT = keyIsHeapADT;
            this.valueOffset = valueOffset;
            this.valueIsHeapADT = valueIsHeapADT;
            this.nextEntryOffset = nextEntryOffset;
            this.prevEntryOffset = prevEntryOffset;
        }

        /**
         * @see java.util.Map.Entry#getValue()
         */
        @SuppressWarnings("unchecked")
        public V getValue() {
            try {
                V o = (V)DiskBackedHashMap.this.readObject(this.valueOffset, this.valueIsHeapADT ? HEAPADT_FLAG : 0);
                return o;
            } catch (IOException e) {
                throw new DBHMException(e);
            } catch (ClassNotFoundException e) {
                throw new DBHMException(e);
            }
        }

        /**
         * @see java.util.Map.Entry#getKey()
         */
        @SuppressWarnings("unchecked")
        public K getKey() {
            try {
                K o = (K)DiskBackedHashMap.this.readObject(this.keyOffset, this.keyIsHeapADT
                    ? (KEY_FLAG | HEAPADT_FLAG)
                    : KEY_FLAG);
                return o;
            } catch (IOException e) {
                throw new DBHMException(e);
            } catch (ClassNotFoundException e) {
                throw new DBHMException(e);
            }
        }

        /**
         * @see java.util.Map.Entry#setValue(java.lang.Object)
         */
        public V setValue(V value) {
            try {
                return setValue(value, true);
            } catch (IOException e) {
                throw new DBHMException(e);
            }
        }

        @SuppressWarnings("unchecked")
        protected V setValue(V value, boolean notifyADT) throws IOException {
            // The old value is deserialized both to return it and to call delete() on it when it
            // is a HeapADT.
            V previousValue = this.getValue();

            // delete() and add() run only when the reference changes, so reputting the same
            // HeapADT leaves its count unchanged.
            if (notifyADT && this.valueIsHeapADT && (previousValue != value)) {
                ((HeapADT)previousValue).delete();
                DiskBackedHashMap.this.numHeapADTs -= 1;
            }
            DiskBackedHashMap.this.freeObject(this.valueOffset, 0);
            // A new blob is always allocated, even when the value is the same reference.
            this.valueOffset = DiskBackedHashMap.this.writeObject(value, 0);

            // Value offset and flags are built in a byte array and written in one go at offset +
            // 12. The key flag is preserved, while the value flag follows the new value's type.
            OutputStream out = DiskBackedHashMap.this.heap.getOutputStream(this.offset + ENTRY_VALUE_OFFSET);
            UnsynchronizedByteArrayOutputStream bOut = new UnsynchronizedByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bOut);
            dataOut.writeLong(this.valueOffset);
            byte flags = 0;
            if (this.keyIsHeapADT) {
                flags = ENTRY_KEY_HEAPADT_FLAG;
            }
            if (value instanceof HeapADT) {
                this.valueIsHeapADT = true;
                // update the value in the heap (only call add() on the heapADT
                // if it is different from the previous value
                if (notifyADT && (previousValue != value)) {
                    ((HeapADT)value).add();
                    DiskBackedHashMap.this.numHeapADTs += 1;
                }
                flags |= ENTRY_VALUE_HEAPADT_FLAG;
            } else {
                this.valueIsHeapADT = false;
            }
            dataOut.writeByte(flags);
            dataOut.flush();
            bOut.writeTo(out);
            return previousValue;
        }

        /**
         * @see java.util.Map.Entry#equals(Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            if (obj instanceof DiskBackedHashMap.Entry) {
                DiskBackedHashMap.Entry other = (DiskBackedHashMap.Entry)obj;
                if (other.sameMap(DiskBackedHashMap.this)) {
                    // Two entries of this map are equal exactly when they share a key blob, which
                    // avoids deserializing anything.
                    if (other.keyOffset == this.keyOffset) {
                        return true;
                    }
                    return false;
                }
            }
            Map.Entry other = (Map.Entry)obj;

            if (equal(getKey(), other.getKey()) && equal(getValue(), other.getValue())) {
                return true;
            }

            return false;
        }

        /**
         * NOTE: In order to improve the hashCode and equals methods one could
         * store the map used to create the entry in the entry
         */
        protected boolean sameMap(DiskBackedHashMap<?, ?> other) {
            if (DiskBackedHashMap.this == other) {
                return true;
            }
            return false;
        }

        /**
         * Writes the offset of the next entry if a next entry is present or -1
         * otherwise.
         */
        protected void setNextEntryOffset(long nextEntryOffset) throws IOException {
            // The next pointer is written through to the heap immediately.
            this.nextEntryOffset = nextEntryOffset;
            DiskBackedHashMap.this.writeNextEntryOffset(this.offset, nextEntryOffset);
        }

        /**
         * Set the previous entries offset in memory so that the it can be
         * quickly retrieved when an entry is removed.
         */
        protected void setPrevEntryOffset(long prevEntryOffset) {
            // Previous pointers are not part of the on-disk record. They exist only in memory and
            // are rebuilt as chains are walked.
            this.prevEntryOffset = prevEntryOffset;
        }

        protected void setOffset(long offset) throws IOException {
            this.offset = offset;
            // write entry to disk
            DiskBackedHashMap.this.writeEntry(this);
        }

        /**
         * @see java.util.Map.Entry#hashCode()
         */
        @Override
        public int hashCode() {
            // Key and value are each deserialized twice here.
            return (getKey() == null ? 0 : getKey().hashCode()) ^ (getValue() == null ? 0 : getValue().hashCode());
        }
    }

    /**
     * predecessor is the entry visited just before entry, or the chain tail when entry is null. It
     * is null when entry is the head or the cell is empty.
     */
    protected class EntryResult {
        protected Entry entry;
        protected Entry predecessor;

        public EntryResult(Entry predecessor, Entry entry) {
            this.predecessor = predecessor;
            this.entry = entry;
        }
    }

    protected class ValueIterator implements Iterator<V> {
        protected EntryIterator it;

        protected ValueIterator() {
            this.it = newEntryIterator();
        }

        public boolean hasNext() {
            return this.it.hasNext();
        }

        public V next() {
            return this.it.next().getValue();
        }

        public void remove() {
            this.it.remove();
        }
    }

    protected class KeyIterator implements Iterator<K> {
        protected EntryIterator it;

        protected KeyIterator() {
            this.it = newEntryIterator();
        }

        public boolean hasNext() {
            return this.it.hasNext();
        }

        public K next() {
            return this.it.next().getKey();
        }

        public void remove() {
            this.it.remove();
        }
    }

    /** @see java.util.Map#values() */
    protected class Values extends AbstractCollection<V> {
        /** @see java.util.Collection#size() */
        @Override
        public int size() {
            return (int)DiskBackedHashMap.this.size;
        }

        /** @see java.util.Collection#iterator() */
        @Override
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        public boolean isEmpty() {
            if (DiskBackedHashMap.this.size == 0) {
                return true;
            }
            return false;
        }

        public boolean contains(Object o) {
            // containsValue walks every entry and deserializes each value.
            return containsValue(o);
        }

        @Override
        public void clear() {
            DiskBackedHashMap.this.clear();
        }
    }

    /** @see java.util.Map#keySet() */
    protected class KeySet extends AbstractSet<K> {
        /** @see java.util.Set#size() */
        @Override
        public int size() {
            return (int)DiskBackedHashMap.this.size;
        }

        /** @see java.util.Set#iterator() */
        @Override
        public Iterator<K> iterator() {
            return new KeyIterator();
        }

        public boolean removeAll(Collection c) {
            boolean modified = false;
            Iterator i = c.iterator();
            while (i.hasNext()) {
                modified |= remove(i.next());
            }
            return modified;
        }

        public boolean isEmpty() {
            if (DiskBackedHashMap.this.size == 0) {
                return true;
            }
            return false;
        }

        @Override
        public boolean contains(Object o) {
            return containsKey(o);
        }

        @Override
        public boolean remove(Object o) {
            try {
                Entry entry = getEntry(o).entry;
                if (entry == null) {
                    return false;
                }
                // This bumps vTime, so any open iterator over the map will throw afterwards.
                removeEntry(entry);
                // changes detected outside..
                DiskBackedHashMap.this.vTime++;
            } catch (IOException e) {
                throw new DBHMException(e);
            }
            return true;
        }

        @Override
        public void clear() {
            DiskBackedHashMap.this.clear();
        }
    }

    /** @see java.util.Map#entrySet() */
    protected class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        /** @see java.util.Set#size() */
        @Override
        public int size() {
            return (int)DiskBackedHashMap.this.size;
        }

        /** @see java.util.Set#iterator() */
        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return newEntryIterator();
        }

        public boolean removeAll(Collection c) {
            boolean modified = false;
            Iterator i = c.iterator();
            while (i.hasNext()) {
                modified |= remove(i.next());
            }
            return modified;
        }

        public boolean isEmpty() {
            if (DiskBackedHashMap.this.size == 0) {
                return true;
            }
            return false;
        }

        /** @see java.util.Set#contains(java.lang.Object) */
        @SuppressWarnings("unchecked")
        @Override
        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            try {
                Map.Entry<?, ?> e1 = (Map.Entry)o;
                Entry e2 = getEntry(e1.getKey()).entry;
                // The entry is located by key first, so only one value is deserialized.
                if (e2 != null && equal(e1.getValue(), e2.getValue())) {
                    return true;
                }
                return false;
            } catch (IOException e) {
                throw new DBHMException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean remove(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            try {
                Map.Entry<?, ?> e1 = (Map.Entry)o;
                Entry e2 = getEntry(e1.getKey()).entry;
                if (e2 != null && equal(e1.getValue(), e2.getValue())) {
                    removeEntry(e2);
                    // changes detected outside..
                    DiskBackedHashMap.this.vTime++;
                    return true;
                }
            } catch (IOException e) {
                throw new DBHMException(e);
            }
            return false;
        }

        @Override
        public void clear() {
            DiskBackedHashMap.this.clear();
        }

    }
}
