/*
 * Typed EMF enumerator for the outcome of a proxy's last sync, with seven fixed instances from
 * UNINITIALIZED to CYCLE and lookups by literal, by name or by integer code.
 */
package com.ibm.team.interop.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class SyncStatus extends AbstractEnumerator {

  public static final int UNINITIALIZED = 0;
  public static final int OK = 1;
  public static final int PENDING = 2;
  public static final int OUTGOING_ERROR = 3;
  public static final int INCOMING_ERROR = 4;
  public static final int CONFLICT = 5;
  public static final int CYCLE = 6;

  public static final SyncStatus UNINITIALIZED_LITERAL = new SyncStatus(UNINITIALIZED, "UNINITIALIZED", "UNINITIALIZED");
  public static final SyncStatus OK_LITERAL = new SyncStatus(OK, "OK", "OK");
  public static final SyncStatus PENDING_LITERAL = new SyncStatus(PENDING, "PENDING", "PENDING");
  public static final SyncStatus OUTGOING_ERROR_LITERAL = new SyncStatus(OUTGOING_ERROR, "OUTGOING_ERROR", "OUTGOING_ERROR");
  public static final SyncStatus INCOMING_ERROR_LITERAL = new SyncStatus(INCOMING_ERROR, "INCOMING_ERROR", "INCOMING_ERROR");
  public static final SyncStatus CONFLICT_LITERAL = new SyncStatus(CONFLICT, "CONFLICT", "CONFLICT");
  public static final SyncStatus CYCLE_LITERAL = new SyncStatus(CYCLE, "CYCLE", "CYCLE");
  /**
   * Listed in code order 0 through 6, so VALUES.get(i) has value i; VALUES wraps this private
   * array in an unmodifiable view.
   */
  private static final SyncStatus[] VALUES_ARRAY = new SyncStatus[] { UNINITIALIZED_LITERAL, OK_LITERAL, PENDING_LITERAL, OUTGOING_ERROR_LITERAL,
    INCOMING_ERROR_LITERAL, CONFLICT_LITERAL, CYCLE_LITERAL, };
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Scans all seven literals through toString; a miss, a differently cased string or null returns
   * null rather than throwing.
   */
  public static SyncStatus get(String literal) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      SyncStatus result = VALUES_ARRAY[i];
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Every instance's name equals its literal, so this returns the same result as get(String).
   */
  public static SyncStatus getByName(String name) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      SyncStatus result = VALUES_ARRAY[i];
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Example: get(3) gives OUTGOING_ERROR_LITERAL, but any code outside 0 to 6, such as 7, returns
   * null, so a caller decoding a stored int must handle null.
   */
  public static SyncStatus get(int value) {
    switch (value) {
    case UNINITIALIZED:
      return UNINITIALIZED_LITERAL;
    case OK:
      return OK_LITERAL;
    case PENDING:
      return PENDING_LITERAL;
    case OUTGOING_ERROR:
      return OUTGOING_ERROR_LITERAL;
    case INCOMING_ERROR:
      return INCOMING_ERROR_LITERAL;
    case CONFLICT:
      return CONFLICT_LITERAL;
    case CYCLE:
      return CYCLE_LITERAL;
    }
    return null;
  }

  /**
   * The constructor is private, so these seven constants are the only instances and can be
   * compared with ==.
   */
  private SyncStatus(int value, String name, String literal) {
    super(value, name, literal);
  }

}
