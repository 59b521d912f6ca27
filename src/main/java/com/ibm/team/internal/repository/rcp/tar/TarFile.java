package com.ibm.team.internal.repository.rcp.tar;

import com.ibm.team.internal.repository.rcp.dbhm.CachedDiskBackedHashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A read-only stream-based binary file based on the Tar format. Relies on a
 * {@link CachedDiskBackedHashMap} for storage.
 * 
 */
public class TarFile {
    private final RandomAccessFile file;
    private final String name;
    private final Map<String, TarEntry> entries;
    private final Object lock = new Object();
    private final CountDownLatch allDone = new CountDownLatch(1);
    /**
     * This one-element array lets the loader thread hand back its failure. It is read only after
     * allDone is released, and the latch makes the write visible.
     */
    private IOException[] exception = new IOException[1];

    /**
     * Open a TarFile for reading
     * 
     * @param f
     *            the file to open
     * @param filter
     *            optional filter for excluding entries (may be <code>null</code>)
     * @throws IOException
     */
    public TarFile(File f, EntryFilter filter) throws IOException {
        this.file = new RandomAccessFile(f, "r");
        // If anything fails after the file is opened, the handle is closed before the exception
        // propagates.
        try {
            this.name = f.getPath();
            // This runs inside the constructor, so an override must not rely on fields of a
            // subclass, which are not yet set.
            this.entries = createEntriesMap();
            // The loader uses positional channel reads over the whole file, so it never moves the
            // RandomAccessFile's file pointer.
            InputStream entriesInputStream = new RandomAccessFileInputStream(file.getChannel(), 0, file.length());
            LoadMap loader = new LoadMap(entriesInputStream, lock, entries, allDone, filter, exception);
            Thread backgroundThread = new Thread(loader, TarFile.class.getSimpleName() + '.' + LoadMap.class.getSimpleName());
            // The constructor returns while entries are still loading. Lookups wait on allDone.
            backgroundThread.start();
        } catch (IOException e) {
            file.close();
            throw e;
        } catch (RuntimeException e) {
            file.close();
            throw e;
        }
    }

    /**
     * Open a TarFile for reading
     * 
     * @param f
     *            the file to open
     * @throws IOException
     */
    public TarFile(File f) throws IOException {
        this(f, null);
    }

    /**
     * Open a TarFile for reading
     * 
     * @param name
     *            the name of the file to open
     * @throws IOException
     */
    public TarFile(String name, EntryFilter filter) throws IOException {
        this(new File(name), filter);
    }

    /**
     * Open a TarFile for reading
     * 
     * @param name
     *            the name of the file to open
     * @throws IOException
     */
    public TarFile(String name) throws IOException {
        this(new File(name));
    }

    /**
     * Creates a map for storing the entries.
     * 
     * @return the entries Map
     * @throws IOException
     */
    protected Map<String, TarEntry> createEntriesMap() throws IOException {
        // The capacity estimate is one entry per 2048 bytes of archive, with a floor of 17. A
        // 1,048,576-byte file gives 512, and a 10,000-byte file gives 17.
        return new CachedDiskBackedHashMap<String, TarEntry>(Math.max(17, file.length() / 2048));
    }

    /**
     * Returns the Tar entry with the specified name, or null if not found
     * 
     * @param name
     *            the name of the entry
     * @return the TarEntry, or null if not found
     */
    public TarEntry getEntry(String name) throws IOException {
        // The interrupt flag is cleared so await does not fail at once. It is restored in the
        // finally block.
        boolean interrupted = Thread.interrupted();
        try {
            while (true) {
                TarEntry entry = getEntryFromMap(name);
                if (entry != null) {
                    return entry;
                }
                try {
                    // The wait runs in one-second steps, rechecking the map each time. An entry
                    // loaded partway through is returned without waiting for the whole archive.
                    if (allDone.await(1, TimeUnit.SECONDS)) {
                        entry = getEntryFromMap(name);
                        // A load failure surfaces only when the name was not found. An entry found
                        // before the failure is still returned.
                        if (entry == null && exception[0] != null) {
                            throw exception[0];
                        }
                        return entry;
                    }
                } catch (InterruptedException e) {
                    // ignore
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private TarEntry getEntryFromMap(String name) {
        // The loader thread puts into the map concurrently, so every access goes through the same
        // lock.
        synchronized (lock) {
            return entries.get(name);
        }
    }

    /**
     * InputStream for reading data from entry
     * 
     * @param te
     *            the entry
     * @return the InputStream for reading the contents of this entry
     */
    public InputStream getInputStream(TarEntry te) throws IOException {
        return getInputStream(te.getName());
    }

    /**
     * InputStream for reading data from entry
     * 
     * @param name
     *            the name of the entry
     * @return the InputStream for reading the contents of this entry
     */
    public InputStream getInputStream(String name) throws IOException {
        TarEntry te = getEntry(name);
        // Both unknown names and entries without content yield null.
        if (te == null || !TarInputStream.hasContent(te)) {
            // No contents
            return null;
        }
        // Return a stream for reading from the TarEntry
        return new RandomAccessFileInputStream(file.getChannel(), te.getOffset(), te.getOffset() + te.getSize());
    }

    /**
     * Returns the name of the file.
     * 
     * @return the name of the TarFile.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number of TarEntry records in this TarFile.
     * 
     * @return the number of entries in this TarFile.
     */
    public int size() {
        boolean interrupted = Thread.interrupted();
        try {
            // Force loading of map to complete
            while (true) {
                try {
                    // This waits with no timeout. If loading failed, the count of entries loaded
                    // before the failure is returned and nothing is thrown.
                    allDone.await();
                    break;
                } catch (InterruptedException e) {
                    // ignore
                    interrupted = true;
                }
            }
            synchronized (lock) {
                return entries.size();
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Close our RandomAccessFile
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        // Closing does not wait for the loader thread or stop it.
        file.close();
    }

    /**
     * Allows selective skipping of entries
     */
    public interface EntryFilter {
        
        /**
         * @param entry  entry that we are about to load
         * @return       <code>true</code> if the entry should be ignored
         */
        boolean skipEntry(TarEntry entry);
    }
    
    /**
     * Class for loading the entries into TarFile's entries map because it may involve IO that could
     * take a while. At the end, run() stores any IOException encountered in the shared exception
     * array and then releases allDone to indicate that loading is complete.
     */
    private static class LoadMap implements Runnable {
        private final InputStream      entriesInputStream;
        private final Object                        lock;
        private final Map<String, TarEntry>         entries;
        private final CountDownLatch                allDone;
        private final EntryFilter                   filter;
        private final IOException[]                 exception;
        
        public LoadMap(InputStream entriesInputStream, Object lock, Map<String,
                       TarEntry> entries, CountDownLatch allDone, EntryFilter filter,
                       IOException[] exception) {
            this.entriesInputStream = entriesInputStream;
            this.lock               = lock;
            this.entries            = entries;
            this.allDone            = allDone;
            this.exception          = exception;
            // A null filter becomes one that keeps every entry.
            if (filter != null) {
                this.filter = filter;
            } else {
                this.filter = new EntryFilter() {
                    public boolean skipEntry(TarEntry entry) {
                        return false;
                    }
                };
            }
        }

        public void run() {
            try {
                loadMap();
            } catch (IOException ex) {
                // The exception is stored before the finally block counts down, so waiters see it
                // once allDone opens.
                exception[0] = ex;
                return;
            } finally {
                allDone.countDown();
            }
        }

        private void loadMap() throws IOException {
            try {
                TarInputStream in = new TarInputStream(entriesInputStream);
                while (true) {
                    TarEntry en = in.getNextEntry();
                    if (en == null) {
                        break;
                    }
                    // Skipped entries never enter the map, so getEntry returns null for them.
                    if (filter.skipEntry(en)) {
                        continue;
                    }
                    // Use the entry name as the hash key
                    String name = en.getName();
                    // Update the entries map
                    synchronized (lock) {
                        // A later entry with the same name replaces the earlier one.
                        entries.put(name, en);
                    }
                }
            } finally {
                // Only the range stream is closed here. The shared RandomAccessFile stays open.
                entriesInputStream.close();
            }
        }       
    }
    
    /**
     * An InputStream which reads a range of a FileChannel.
     */
    private static class RandomAccessFileInputStream extends InputStream {
        private final FileChannel channel;
        private long offset;
        private final long maxOffset;
        private boolean closed;
        /**
         * This buffer is reused by every single-byte read, so one stream must not be read from
         * several threads.
         */
        private final byte[] ONE_BYTE_BUF = new byte[1];

        /**
         * Create a RandomAccessFileInputStream for reading
         * 
         * @param fc           the file channel
         * @param startOffset  the starting offset in the file
         * @param maxOffset    the offset in the file at which reading stops
         */
        public RandomAccessFileInputStream(FileChannel fc, long startOffset, long maxOffset) {
            // An empty range, where start equals max, is allowed and reads as end of stream.
            if (startOffset < 0 || maxOffset < 0 || startOffset > maxOffset) {
                throw new IllegalArgumentException();
            }
            this.channel = fc;
            this.offset = startOffset;
            this.maxOffset = maxOffset;
        }

        public int read() throws IOException {
            checkClosed();
            if (offset >= maxOffset) {
                return -1;
            }
            try {
                int bytesRead;
                ByteBuffer buf = ByteBuffer.wrap(ONE_BYTE_BUF);
                do {
                    bytesRead = channel.read(buf, offset);
                } while (bytesRead == 0);
                if (bytesRead == -1) {
                    return -1;
                }
            } catch (InterruptedIOException e) {
                // Before rethrowing, the offset is advanced by the bytes reported as transferred,
                // so it stays consistent with what was consumed.
                int bytesTransferred = e.bytesTransferred;
                offset += bytesTransferred;
                throw e;
            }
            ++offset;
            return ONE_BYTE_BUF[0] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            checkClosed();
            if (offset >= maxOffset) {
                return -1;
            }
            int bytesRead;
            try {
                // The length is capped at the bytes left in the range. With 100 bytes left and len
                // 4096, 100 bytes are requested. The cast cannot overflow because the result is at
                // most len.
                ByteBuffer buf = ByteBuffer.wrap(b, off, (int)Math.min(len, maxOffset - offset));
                bytesRead = channel.read(buf, offset);
                if (bytesRead == -1) {
                    return -1;
                }
                offset += bytesRead;
            } catch (InterruptedIOException e) {
                int bytesTransferred = e.bytesTransferred;
                offset += bytesTransferred;
                throw e;
            }
            return bytesRead;
        }

        public int available() throws IOException {
            checkClosed();
            // The count is clamped to the int range for ranges beyond 2 GB.
            return (int)Math.min(Integer.MAX_VALUE, maxOffset - offset);
        }

        public void close() throws IOException {
            // The channel belongs to TarFile and is not closed here.
            closed = true;
        }
        
        public long skip(long n) throws IOException {
            checkClosed();
            if (n <= 0) {
                return 0;
            }
            // The skip never passes maxOffset and performs no I/O.
            long skipped = Math.min(n, maxOffset - offset);
            offset += skipped;
            return skipped;
        }
        
        /**
         * Throws an IOException if <code>close()</code> has been called.
         * 
         * @throws IOException if <code>close()</code> has been called.
         */
        private void checkClosed() throws IOException {
            if (closed) {
                throw new IOException("The stream has been closed");
            }
        }
    }
}
