package com.ibm.es.nuvo.crawler.adapter;

/**
 * Access Control List (ACL) entry.
 */
public final class AclEntry implements Comparable<AclEntry> {
    
    /** permission level  */
    private final int level;
    
    /** principal */
    private final String principal;
    
    private final String normalizedPrincipal;
    
    /** negative value */
    private final boolean negative;
    
    /** partial value */
    private final boolean partial;
    
    /**
     * Creates a new {@code AclEntry} instance.
     * 
     * @param lPrincipal             principal <b>notnull</b>
     * @param lNormalizedPrincipal   normalized principal
     * @param lLevel                 level of permission <b>gt0</b>
     * @param lNegative              a value that indicates that this entry is negative
     * @param lPartial               a value that indicates that this instance is partial
     */
    AclEntry(String lPrincipal, String lNormalizedPrincipal, int lLevel, boolean lNegative, boolean lPartial) {
        this.principal = lPrincipal;
        this.normalizedPrincipal = lNormalizedPrincipal;
        this.level = lLevel;
        this.negative = lNegative;
        this.partial = lPartial;
    }
    
    /**
     * Returns the principal.
     * 
     * @return principal's name
     */
    public String getPrincipal() {
        return this.principal;
    }
    
    
    /**
     * Returns the normalized principal.
     * 
     * @return normalized principal's name
     */
    public String getNormalizedPrincipal() {
        return this.normalizedPrincipal;
    }
    
    /**
     * Returns the permission level.
     * 
     * @return a level to access in a permission
     */
    public int getLevel() {
        return this.level;
    }
    
    /**
     * Returns a value that indicates whether this instance is partial.
     * 
     * @return {@code true} if this instance is partial; otherwise, {@code false}
     */
    public boolean isPartial() {
        return this.partial;
    }
    
    /**
     * Compares another entry to this instance in order to sort entries.<br />
     * Compares the permission level, negative attribute, partial attribute and principal.
     * @param left      the instance for comparison
     * @return   0              When the object for comparison is matched
     *             a negative    integer When the object for comparison is less than
     *           a positive    integer When the object for comparison is greater than
     */
    public int compareTo(AclEntry left) {
        // Acl.addEntry only creates entries with level above zero, so this subtraction cannot
        // overflow for its entries.
        if (this.level != left.level) {
            return this.level - left.level;
        }
        if (this.negative != left.negative) {
            // Non-negative entries sort before negative ones, and non-partial entries before
            // partial ones.
            return (this.negative ? 1 : -1);
        }
        if (this.partial != left.partial) {
            return (this.partial ? 1 : -1);
        }
        // The normalized principal only breaks ties between equal raw principals.
        if (this.principal.equals(left.principal)) {
            return this.normalizedPrincipal.compareTo(left.normalizedPrincipal);
        }
        
        return this.principal.compareTo(left.principal);
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, which compares all five fields. hashCode uses toString,
        // which also covers all five, so equal entries hash equally.
        return (o instanceof AclEntry) ? (this.compareTo((AclEntry) o) == 0) : false;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Principal, normalized principal, level, partial flag and negative flag.
        StringBuilder sb = new StringBuilder(16);
        // For example, "p|P|2|0|1" is principal p, normalized P, level 2, not partial, negative.
        sb.append(this.principal).append("|").append(this.normalizedPrincipal).append("|").append(this.level).append("|").append(this.partial ? 1 : 0).append("|").append(this.negative ? 1 : 0);
        
        return sb.toString();
    }
    
    /**
     * Package-private, so the negative flag is readable only inside this package, for example by
     * the ACL hash.
     */
    boolean isNegative(){
        return this.negative;
    }
}
