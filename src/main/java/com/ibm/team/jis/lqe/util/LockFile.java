package com.ibm.team.jis.lqe.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Use nio FileLock API to obtain a shared lock. 
 */
public class LockFile {

    // File to lock
    protected final File _lockfile;
    /**
     * RandomAccessFile mode: "r" fails when the file is missing, "rw" creates it. The shared lock
     * needs a readable channel.
     */
    protected final String _mode;
    protected RandomAccessFile _file;
    protected FileChannel _channel;
    protected FileLock _lock;
    
    /**
     * @param mode as defined by java.io.RandomAccessFile
     */
    public LockFile(File lockfile, String mode) {
        if (lockfile==null) {
            throw new IllegalArgumentException("lockfile must not be null");
        }
        if (mode==null) {
            throw new IllegalArgumentException("mode must not be null");
        }
        
        _lockfile = lockfile;
        _mode = mode;
    }
    
    /** @return The lockfile */
    public File getFile() {
        return _lockfile;
    }
    
    /** @return True if file is locked */
    public synchronized boolean isLocked() {
        // isValid turns false once the lock is released or its channel closed.
        return _lock != null && _lock.isValid();
    }
    
    /** @return True if locked as a shared lock */
    public synchronized boolean isShared() {
        return isLocked() ? _lock.isShared() : false;
    }

    /** @return True if locked as an exclusive lock */
    public synchronized boolean isExclusive() {
        return isLocked() ? !_lock.isShared() : false;
    }
    
    /** @return True if the lock file exists. Note the file may or may not be locked. */
    public synchronized boolean exists() {
        return getFile().exists();
    }
    
    /** 
     * Obtain a shared lock on the specified file.
     * @return true if lock obtained, otherwise false.
     * @throws IOException 
     */
    public synchronized boolean lock() throws IOException {
        // A still-valid lock is reused without reopening the file.
        if (isLocked()) {
            return true;
        }
        // Ensure resources from a previous invocation are cleaned up.
        unlock(false); 
        // Obtain a lock
        _file = new RandomAccessFile(_lockfile, _mode);
        _channel = _file.getChannel();
        // The range 0..Long.MAX_VALUE covers the file however it grows. tryLock returns null when
        // another process holds a conflicting lock, so lock returns false. The file and channel
        // stay open until unlock.
        _lock = _channel.tryLock(0L,Long.MAX_VALUE,true); // shared lock
        return isLocked();
    }
    
    /**
     * Release the lock and any resources
     * @param delete if true then delete the lock file.
     */
    public synchronized void unlock(boolean delete) {
        // If file blows up then channel is already closed.
        if (_file!=null) {
            try {
                // Closing the file also closes its channel, which releases the lock. The later
                // release and close may then throw, and those errors are ignored.
                _file.close();
            } catch (Exception e) {
                // ignore
            } finally {
                // Nulled in finally so a later unlock or lock never closes it twice.
                _file = null;
            }
        }
        // List all release and close operations to make sure each happens.
        if (_lock!=null) {
            try {
                _lock.release();
            } catch (Exception e) {
                //ignore                
            } finally {
                _lock = null;
            }
        }
        if (_channel!=null) {
            try {
                _channel.close();
            } catch (Exception e) {
                // ignore
            } finally {
                _channel = null;
            }
        }        
        if (delete) {
            // Runs after every handle is closed. Its boolean result is not checked.
            _lockfile.delete();
        }
    }

}
