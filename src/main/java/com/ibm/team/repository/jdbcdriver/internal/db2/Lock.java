package com.ibm.team.repository.jdbcdriver.internal.db2;

import com.ibm.team.repository.common.util.NLS;

/**
 * Describes a lock by numeric type, mode and escalation codes plus the table and schema it applies
 * to. Codes are kept raw and only turned into names when printed.
 */
public class Lock {
  private String table;
  private String schema;
  private int type;
  private int escalation;
  private int mode;

  /**
   * Construct a lock
   * 
   * @param table name of table
   * @param schema database schema
   * @param lockType lock type
   * @param lockEscalation Lock Escalation
   * @param lockMode Lock Mode
   */
  public Lock(String table, String schema, int lockType, int lockEscalation, int lockMode) {
    this.table = table;
    this.schema = schema;
    this.type = lockType;
    this.mode = lockMode;
    this.escalation = lockEscalation;
  }

  /**
   * Maps the numeric lock type to a readable name.
   */
  private String getTypeName() {
    // Codes outside 1 to 23 fall to the default rather than failing, so new lock types still print
    // with their number.
    switch( type ) {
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

  private String getTypeString() {
    // Pairs the name with the raw code, so type 2 reads "Table row lock(2)" and an unmapped 99
    // reads "Unknown lock(99)".
    return NLS.bind("{0}({1})", new Object[] {getTypeName(), type}); //$NON-NLS-1$
  }

  /**
   * Maps the numeric lock mode to a readable name.
   */
  private String getModeName() {
    // Mode 0 is a valid "None". Any value outside 0 to 12 falls to "Unknown".
    switch( mode ) {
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
    default:
      return "Unknown"; //$NON-NLS-1$
    }
  }

  private String getModeString() {
    return NLS.bind("{0}({1})", new Object[] {getModeName(), mode}); //$NON-NLS-1$
  }

  @Override
  public String toString() {
    String modeString = getModeString();
    String typeString = getTypeString();
    // Arguments fill the message placeholders in the order type, schema, table, mode, escalation.
    // Escalation is passed as the bare number with no name mapping.
    return NLS.bind(Messages.getServerString("_NoId.Lock.LockDetails"), //$NON-NLS-1$
        new Object[] {typeString, schema, table, modeString, escalation}); 
  }
}
