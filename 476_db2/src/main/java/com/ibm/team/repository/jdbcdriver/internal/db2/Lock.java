/*
 * Holds one lock description (table, schema, integer type, escalation and mode) and renders it as
 * a readable line. toString joins getTypeString and getModeString, each of which pairs a name
 * found by a switch with the raw number; for example, type 2 and mode 5 become "Table row lock(2)"
 * and "Exclusive(5)". Numbers outside the switch ranges fall back to an "Unknown" label instead of
 * failing. No setters exist, so the fields stay as constructed.
 */
package com.ibm.team.repository.jdbcdriver.internal.db2;

import com.ibm.team.repository.common.util.NLS;

public class Lock {
    
    private String table;
    private String schema;
    /**
     * Only values 1 to 23 have names in getTypeName.
     */
    private int type;
    /**
     * Printed as the raw number; unlike type and mode, it gets no name lookup.
     */
    private int escalation;
    /**
     * Only values 0 to 12 have names in getModeName.
     */
    private int mode;
    
    /**
     * Escalation comes before mode in the parameter list, and both are ints, so swapped arguments
     * still compile but mislabel the output.
     */
    public Lock(String table, String schema, int type, int escalation, int mode) {
        this.table = table;
        this.schema = schema;
        this.type = type;
        this.mode = mode;
        this.escalation = escalation;
    }
    
    /**
     * Any type outside 1 to 23, including 0 and negatives, reaches the default and yields "Unknown
     * lock".
     */
    private String getTypeName() {
        switch(type) {
            case 1:
                return "Table lock"; //$NON-NLS-1$
            case 2:
                return "Table row lock"; //$NON-NLS-1$
            case 3:
                return "Internal lock"; //$NON-NLS-1$
            case 4:
                return "Tablespace lock"; //$NON-NLS-1$
            case 5:
                return "End of table lock"; //$NON-NLS-1$
            case 6:
                return "Key value lock"; //$NON-NLS-1$
            case 7:
                return "Internal lock on the sysboot table"; //$NON-NLS-1$
            case 8:
                return "Internal Plan lock"; //$NON-NLS-1$
            case 9:
                return "Internal Variation lock"; //$NON-NLS-1$
            case 10:
                return "Internal Sequence lock"; //$NON-NLS-1$
            case 11:
                return "Bufferpool lock"; //$NON-NLS-1$
            case 12:
                return "Internal Long/Lob lock"; //$NON-NLS-1$
            case 13:
                return "Internal Catalog Cache lock"; //$NON-NLS-1$
            case 14:
                return "Internal Online Backup lock"; //$NON-NLS-1$
            case 15:
                return "Internal Object Table lock"; //$NON-NLS-1$
            case 16:
                return "Internal Table Alter lock"; //$NON-NLS-1$
            case 17:
                return "Internal DMS Sequence lock"; //$NON-NLS-1$
            case 18:
                return "Inplace reorg lock"; //$NON-NLS-1$
            case 19:
                return "Block lock"; //$NON-NLS-1$
            case 20:
                return "Table partition lock"; //$NON-NLS-1$
            case 21:
                return "Autoresize lock"; //$NON-NLS-1$
            case 22:
                return "Automatic storage lock"; //$NON-NLS-1$
            case 23:
                return "XML Path lock"; //$NON-NLS-1$
            default:
                return "Unknown lock"; //$NON-NLS-1$
        }
    }
    
    /**
     * Keeps the raw number beside the name so unknown values stay identifiable, e.g. type 99 gives
     * "Unknown lock(99)".
     */
    private String getTypeString() {
        return NLS.bind("{0}({1})", new Object[]{getTypeName(), type}); //$NON-NLS-1$
    }
    
    /**
     * Unlike getTypeName, this switch has no default; an unmatched mode falls out of it to the
     * "Unknown" return below.
     */
    private String getModeName() {
        switch(mode) {
            case 0:
                return "None"; //$NON-NLS-1$
            case 1:
                return "Intention Share"; //$NON-NLS-1$
            case 2:
                return "Intention Exclusive"; //$NON-NLS-1$
            case 3:
                return "Share"; //$NON-NLS-1$
            case 4:
                return "Share with Intention Exclusive"; //$NON-NLS-1$
            case 5:
                return "Exclusive"; //$NON-NLS-1$
            case 6:
                return "Intent None (For Dirty Read)"; //$NON-NLS-1$
            case 7:
                return "Super Exclusive"; //$NON-NLS-1$
            case 8:
                return "Update"; //$NON-NLS-1$
            case 9:
                return "Next-key Share"; //$NON-NLS-1$
            case 10:
                return "Next-key Exclusive"; //$NON-NLS-1$
            case 11:
                return "Weak Exclusive"; //$NON-NLS-1$
            case 12:
                return "Next-key Weak Exclusive"; //$NON-NLS-1$
        }
        return "Unknown"; //$NON-NLS-1$
    }
    
    private String getModeString() {
        return NLS.bind("{0}({1})", new Object[]{getModeName(), mode}); //$NON-NLS-1$
    }
    
    /**
     * Schema is printed before table; e.g. type 2, mode 5, escalation 0, schema S and table T give
     * "Table row lock(2) on S.T (mode=Exclusive(5)) (escalation=0)".
     */
    @Override
    public String toString() {
        String modeString = getModeString();
        String typeString = getTypeString();
        return NLS.bind("{0} on {1}.{2} (mode={3}) (escalation={4})", new Object[]{typeString, schema, table, modeString, escalation}); //$NON-NLS-1$
    }
}
