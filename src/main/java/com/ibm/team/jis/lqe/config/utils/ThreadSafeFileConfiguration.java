/*
 * Wraps a FileConfiguration so several threads can share it, with each method forwarding to the
 * wrapped object while holding one fair ReentrantReadWriteLock. Queries, including typed getters
 * and file metadata getters, take the shared read lock and can run together. Changes to properties
 * or file settings, and loading, reloading and saving, take the exclusive write lock and wait for
 * all readers. Each lock is released in a finally block, so exceptions from the wrapped call reach
 * the caller without leaving it held. The lock covers only the forwarded call itself; iterators,
 * lists and subsets it returns are read by the caller after release.
 */
package com.ibm.team.jis.lqe.config.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.reloading.ReloadingStrategy;

public class ThreadSafeFileConfiguration implements FileConfiguration {

    /**
     * Set once by the constructor and never replaced; every method forwards to it.
     */
    private FileConfiguration _wrapped = null;
    /**
     * Fair mode: waiting threads get the lock roughly in arrival order, so a queued writer is not
     * starved by a steady stream of readers, and new readers wait behind it.
     */
    private ReadWriteLock _lock = new ReentrantReadWriteLock(true);

    /**
     * Rejects null at construction so no forwarded call can hit a null target. loadConfig in the
     * builder passes a freshly parsed PropertiesConfiguration.
     */
    public ThreadSafeFileConfiguration(final FileConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        _wrapped = config;
    }

    /**
     * In commons-configuration, adding to an existing key keeps the old value and adds the new one
     * alongside it, unlike setProperty.
     */
    public void addProperty(String key, Object value) {
        _lock.writeLock().lock();
        try {
            _wrapped.addProperty(key, value);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Removes every property; readers blocked meanwhile see either the full or the empty
     * configuration, never a partial clear.
     */
    public void clear() {
        _lock.writeLock().lock();
        try {
            _wrapped.clear();
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void clearProperty(String key) {
        _lock.writeLock().lock();
        try {
            _wrapped.clearProperty(key);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Read lock: any number of containsKey and getter calls may run at once, but none overlaps a
     * write.
     */
    public boolean containsKey(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.containsKey(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * No conversion happens here; the wrapped object parses the stored text into a BigDecimal.
     */
    public BigDecimal getBigDecimal(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBigDecimal(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBigDecimal(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public BigInteger getBigInteger(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBigInteger(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public BigInteger getBigInteger(String key, BigInteger defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBigInteger(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * A primitive result has no null to report a missing key with, so the wrapped object decides
     * what happens then; whatever it throws passes through after finally unlocks.
     */
    public boolean getBoolean(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBoolean(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * The overloads taking a default pass it through untouched, so getBoolean("flag", false)
     * yields false when flag is absent.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBoolean(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * The boxed overload can take a null default, so its result may be null for a missing key.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getBoolean(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Any range check or parse error for the stored text comes from the wrapped object; this
     * method adds none.
     */
    public byte getByte(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getByte(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public byte getByte(String key, byte defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getByte(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Byte getByte(String key, Byte defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getByte(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public double getDouble(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getDouble(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public double getDouble(String key, double defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getDouble(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Double getDouble(String key, Double defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getDouble(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Float and double parsing follow the wrapped object's rules; this wrapper adds only locking.
     */
    public float getFloat(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getFloat(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public float getFloat(String key, float defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getFloat(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Float getFloat(String key, Float defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getFloat(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * getInt("port") with no such key gets no default from this class; the wrapped object's
     * missing-key behaviour, such as throwing NoSuchElementException, reaches the caller with the
     * lock released.
     */
    public int getInt(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getInt(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public int getInt(String key, int defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getInt(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

	public Integer getInteger(String key, Integer defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getInteger(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Iterator getKeys() {
        _lock.readLock().lock();
        try {
            return _wrapped.getKeys();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Iterator getKeys(String prefix) {
        _lock.readLock().lock();
        try {
            return _wrapped.getKeys(prefix);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Returns whatever list the wrapped object builds; no copy is made here.
     */
    public List getList(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getList(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public List getList(String key, List defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getList(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public long getLong(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getLong(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public long getLong(String key, long defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getLong(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Long getLong(String key, Long defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getLong(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * The wrapped object turns the key's values into a java.util.Properties, and that parsing
     * happens while the read lock is held.
     */
    public Properties getProperties(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getProperties(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Object getProperty(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getProperty(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public short getShort(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getShort(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public short getShort(String key, short defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getShort(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public Short getShort(String key, Short defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getShort(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public String getString(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getString(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * The default is returned only when the wrapped lookup finds no value for the key.
     */
    public String getString(String key, String defaultValue) {
        _lock.readLock().lock();
        try {
            return _wrapped.getString(key, defaultValue);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Each element of a multi-valued key becomes one array entry, and the wrapped object does the
     * splitting before the read lock is released.
     */
    public String[] getStringArray(String key) {
        _lock.readLock().lock();
        try {
            return _wrapped.getStringArray(key);
        } finally {
            _lock.readLock().unlock();
        }
    }

    public boolean isEmpty() {
        _lock.readLock().lock();
        try {
            return _wrapped.isEmpty();
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Replaces any existing values for key under the write lock, so concurrent readers see the old
     * or the new value, not a mix.
     */
    public void setProperty(String key, Object value) {
        _lock.writeLock().lock();
        try {
            _wrapped.setProperty(key, value);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * The subset is a view built by the wrapped object; later reads through it do not take this
     * lock.
     */
    public Configuration subset(String prefix) {
        _lock.readLock().lock();
        try {
            return _wrapped.subset(prefix);
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * File metadata getters take the read lock like property reads, so they never observe a
     * half-applied setFile or setBasePath.
     */
    public String getBasePath() {
        _lock.readLock().lock();
        try {
            return _wrapped.getBasePath();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public String getEncoding() {
        _lock.readLock().lock();
        try {
            return _wrapped.getEncoding();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public File getFile() {
        _lock.readLock().lock();
        try {
            return _wrapped.getFile();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public String getFileName() {
        _lock.readLock().lock();
        try {
            return _wrapped.getFileName();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public ReloadingStrategy getReloadingStrategy() {
        _lock.readLock().lock();
        try {
            return _wrapped.getReloadingStrategy();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public URL getURL() {
        _lock.readLock().lock();
        try {
            return _wrapped.getURL();
        } finally {
            _lock.readLock().unlock();
        }
    }

    public boolean isAutoSave() {
        _lock.readLock().lock();
        try {
            return _wrapped.isAutoSave();
        } finally {
            _lock.readLock().unlock();
        }
    }

    /**
     * Every load variant takes the write lock, so no getter can run while properties are being
     * read in from the source.
     */
    public void load() throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load();
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void load(String fileName) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(fileName);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void load(File file) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(file);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void load(URL url) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(url);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Stream and reader overloads use the caller's stream; this class neither opens nor closes it.
     */
    public void load(InputStream in) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(in);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void load(Reader in) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(in);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * The encoding is passed through, and a null encoding is left for the wrapped object to
     * handle.
     */
    public void load(InputStream in, String encoding) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.load(in, encoding);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Takes the write lock because reloading may replace the in-memory properties; unlike load, it
     * declares no checked exception.
     */
    public void reload() {
        _lock.writeLock().lock();
        try {
            _wrapped.reload();
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Saving holds the write lock for the whole write, so readers wait on file I/O; a slow target
     * delays every getter until it finishes.
     */
    public void save() throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save();
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void save(String fileName) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(fileName);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void save(File file) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(file);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void save(URL url) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(url);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * As with loading, the caller owns the stream and closes it.
     */
    public void save(OutputStream out) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(out);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void save(Writer out) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(out);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void save(OutputStream out, String encoding) throws ConfigurationException {
        _lock.writeLock().lock();
        try {
            _wrapped.save(out, encoding);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * When auto-save is on, commons-configuration writes the file after each change, so
     * setProperty and similar calls then hold the write lock for the file write too.
     */
    public void setAutoSave(boolean autoSave) {
        _lock.writeLock().lock();
        try {
            _wrapped.setAutoSave(autoSave);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * Base path and file name together choose the file that load() and save() without arguments
     * use, so they are changed under the write lock.
     */
    public void setBasePath(String basePath) {
        _lock.writeLock().lock();
        try {
            _wrapped.setBasePath(basePath);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void setEncoding(String encoding) {
        _lock.writeLock().lock();
        try {
            _wrapped.setEncoding(encoding);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * setFile, setFileName and setURL each retarget the file; the write lock keeps a concurrent
     * save() from seeing the location mid-change.
     */
    public void setFile(File file) {
        _lock.writeLock().lock();
        try {
            _wrapped.setFile(file);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void setFileName(String fileName) {
        _lock.writeLock().lock();
        try {
            _wrapped.setFileName(fileName);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    /**
     * The strategy decides when the wrapped object reloads; installing it is a write like any
     * other setter.
     */
    public void setReloadingStrategy(ReloadingStrategy strategy) {
        _lock.writeLock().lock();
        try {
            _wrapped.setReloadingStrategy(strategy);
        } finally {
            _lock.writeLock().unlock();
        }
    }

    public void setURL(URL url) {
        _lock.writeLock().lock();
        try {
            _wrapped.setURL(url);
        } finally {
            _lock.writeLock().unlock();
        }
    }

}
