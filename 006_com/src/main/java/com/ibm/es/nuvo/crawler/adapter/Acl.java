package com.ibm.es.nuvo.crawler.adapter;

import com.ibm.es.nuvo.crawler.adapter.acl.AclNormalizer;
import com.ibm.es.nuvo.crawler.adapter.acl.AclNormalizerException;
import com.ibm.es.nuvo.crawler.util.Checksum;
import com.ibm.es.nuvo.logging.ExtendedLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Access Control List (ACL) Object.
 */
public final class Acl {
    
    private static final ExtendedLogger logger = ExtendedLogger.getLogger("com.ibm.es.nuvo." + Acl.class.getName());
    
    /**
     * Principals are hashed in chunks of this many chars. The byte buffer is twice as large
     * because each char becomes two bytes.
     */
    private static final int    DEFAULT_CHAR_BUFSIZE = 128;
    
    /**
     * ACL entries<br />
     * A collection of ACL entries is stored as a map with a key of permission level.
     */
    private final Map<Integer, List<AclEntry>> entries;
    
    /** The maximum level of the entry. */
    private int maxLevel;
    
    /**
     * The authorization domain.<br />
     * This field must not be {@code null}.
     */
    private final AclDomain domain;
    
    private AclNormalizer  normalizer;
    
    /**
     * Creates a new instance of the Acl class.
     * 
     * @param domain     authorization domain <b>notnull</b>
     * @exception NullPointerException {@code domain} is {@code null}.
     */
    public Acl(AclDomain domain) {
        if (domain == null) {
            throw new NullPointerException();
        }
        
        // Lists are keyed by level and created on first use, so no stored list is ever empty.
        this.entries = new HashMap<Integer, List<AclEntry>>();
        this.maxLevel = 0;
        
        this.domain = domain;
        this.normalizer = new AclNormalizer();
    }
    
    /**
     * Adds an entry to an ACL.<br />
     * 
     * In this method, there is no check over whether the specified principal has no ACL registered or not.
     * 
     * @param principal      name of principal <b>notnull</b>
     * @param level          level of permission <b>notzero</b>
     * @return the entry
     * @exception IllegalArgumentException   {@code level} is 0 or less.
     * @exception NullPointerException    {@code principal} is {@code null}
     */
    public AclEntry addEntry(String principal, int level) {
        // Arguments are checked before anything changes, so a rejected call leaves the ACL
        // untouched.
        if (level <= 0) {
            throw new IllegalArgumentException();
        }
        if (principal == null) {
            throw new NullPointerException();
        }
        
        // maxLevel only grows. Entries are never removed, so it stays the highest level added.
        if (this.maxLevel < level) {
            this.maxLevel = level;
        }
        
        Integer lv = level;
        List<AclEntry> list = this.entries.get(lv);
        if (list == null) {
            list = new ArrayList<AclEntry>();
            this.entries.put(lv, list);
        }
        
        String normalizedPrincipal = principal;
        // If normalization fails, the warning is logged and the raw principal is kept as the
        // normalized form, so the entry is still added.
        try {
            normalizedPrincipal = this.normalizer.normalize(principal);
        } catch (AclNormalizerException ane) {
            if (logger.isLoggable(Level.WARNING)) { 
                logger.log(Level.WARNING, ane);
            }
        }
        // Entries added here are always non-negative and non-partial.
        AclEntry entry = new AclEntry(principal, normalizedPrincipal, level, false, false);
        list.add(entry);
        
        return entry;
    }
    
    /**
     * Retrieves entries with a level value of {@code level}.<br />
     * If there are no entries, {@code null} is returned.<br />
     * If {@code level} is 0 or less, {@code IllegalArgumentException} occurs.
     * 
     * @param level      level of permission to retrieve <b>notzero</b>
     * @return           an iterator that contains entries, or {@code null}
     * @exception IllegalArgumentException   {@code level} is 0 or less.
     */
    public Iterator<AclEntry> getEntries(int level) {
        if (level <= 0) {
            throw new IllegalArgumentException();
        }
        
        Integer lv = level;
        List<AclEntry> list = this.entries.get(lv);
        if (list == null) {
            return null;
        }
        // The stored list is sorted in place. The iterator runs over a copy, so later additions do
        // not disturb it and the caller cannot change the ACL through it.
        Collections.sort(list);
        
        return new ArrayList<AclEntry>(list).iterator();
    }
    
    /**
     * Retrieves all entries (all entries of all levels of permission).<br />
     * If there are no entries, an empty iterator is returned.
     * 
     * @return an iterator that contains entries <b>notnull</b>
     */
    public Iterator<AclEntry> getEntries() {
        List<AclEntry> work = new ArrayList<AclEntry>();
        for (List<AclEntry> list : this.entries.values()) {
            if (list != null) {
                work.addAll(list);
            }
        }
        // The order is AclEntry.compareTo: level, then negative, then partial, then principal.
        Collections.sort(work);
        
        return new ArrayList<AclEntry>(work).iterator();
    }
    
    /**
     * Returns the maximum level in the entries.<br />
     * 
     * If there are no entries, the return value is 0.
     * 
     * @return maximum level
     */
    public int getMaxLevel() {
        return this.maxLevel;
    }
    
    /**
     * Returns a hash value that represents an ACL.<br />
     * A hash value is based on all entries that are described in an ACL.
     * 
     * @param isACLNormalized  whether the normalized principals are hashed
     * @return a hash value that represents an ACL
     */
    public long getAclHash(boolean isACLNormalized) {
        List<AclEntry> work = new ArrayList<AclEntry>();
        for (List<AclEntry> list : this.entries.values()) {
            if (list != null) {
                work.addAll(list);
            }
        }
        // Sorting makes the hash independent of insertion order and of HashMap iteration order.
        // Duplicate entries are each hashed.
        Collections.sort(work);
        
        Checksum checksum = new Checksum();
        
        char[] charBuf = new char[DEFAULT_CHAR_BUFSIZE];
        byte[] byteBuf = new byte[2 * charBuf.length];
        for (AclEntry entry : work) {
            String principal = entry.getPrincipal();
            if(isACLNormalized) {
              principal = entry.getNormalizedPrincipal();
            }
            int length = principal.length();
            
            int start = 0;
            int remain = length;
            while (remain > 0) {
                // Chunks are at most 128 chars. For example, a 300-char principal is hashed as
                // 128, 128 and 44 chars.
                int actual = (remain > charBuf.length) ? charBuf.length : remain;
            
                principal.getChars(start, start + actual, charBuf, 0);
                
                int index = 0;
                for (int i = 0; i < actual; i++) {
                    // Each char is written high byte first. For example, 'A' (0x0041) becomes
                    // 0x00, 0x41.
                    byteBuf[index++] = (byte) ((charBuf[i] >>> 8) & 0x00FF);
                    byteBuf[index++] = (byte) ((charBuf[i] >>> 0) & 0x00FF);
                }
                checksum.update(byteBuf, 0, index);
            
                remain -= actual;
                start += actual;
            }
            
            int level = entry.getLevel();
            for (int i = 0; i < 4; i++) {
                // The level is written as four bytes, high byte first. For example, 258 becomes 00
                // 00 01 02.
                byteBuf[i] = (byte) ((level >>> (8 * (3 - i))) & 0x000000FF);
            }
            checksum.update(byteBuf, 0, 4);
            
            // The negative flag is part of the hash. The partial flag is not.
            checksum.update(entry.isNegative());
        }
        return checksum.getValue();
    }
    
    /**
     * Returns the authorization domain identifier.
     * 
     * @return authorization domain identifier
     * @exception NullPointerException {@code domain} is {@code null}
     */
    public String getDomianID() {
        if (this.domain == null) {
            throw new NullPointerException();
        }
        String result = this.domain.getDomainId();
        return result;
    }
    
    /**
     * Set Normalizer
     * @param lNormalizer
     */
    public void setNormalizer(AclNormalizer lNormalizer){
        // Null is ignored, and the current normalizer stays.
        if(lNormalizer != null){
            this.normalizer = lNormalizer;
        }        
    }
    
    /**
     * 
     * Overwritten method 
     * 
     */
    @Override
    public Acl clone(){
        // The copy shares the same domain and normalizer instances. Entries are re-added through
        // addEntry, so normalized principals and maxLevel are recomputed, and every copied entry
        // is non-negative and non-partial.
        Acl another = new Acl(this.domain);
        another.setNormalizer(this.normalizer);
        Iterator<AclEntry> iter = this.getEntries();
        while(iter.hasNext()){
            AclEntry entry = iter.next();
            another.addEntry(entry.getPrincipal(), entry.getLevel());
        }
        return another;
    }
}
