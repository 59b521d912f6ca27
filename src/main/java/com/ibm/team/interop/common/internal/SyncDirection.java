/*
 * Typed EMF enumerator for the direction of a sync pass, with exactly three fixed instances and
 * lookups by literal, by name or by integer value.
 */
package com.ibm.team.interop.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class SyncDirection extends AbstractEnumerator {

  public static final int NONE = 0;
  public static final int INCOMING = 1;
  public static final int OUTGOING = 2;

  public static final SyncDirection NONE_LITERAL = new SyncDirection(NONE, "NONE", "NONE");
  public static final SyncDirection INCOMING_LITERAL = new SyncDirection(INCOMING, "INCOMING", "INCOMING");
  public static final SyncDirection OUTGOING_LITERAL = new SyncDirection(OUTGOING, "OUTGOING", "OUTGOING");
  /**
   * The array order matches the int codes 0 to 2, so VALUES.get(i) has value i; the public list is
   * an unmodifiable view.
   */
  private static final SyncDirection[] VALUES_ARRAY = new SyncDirection[] { NONE_LITERAL, INCOMING_LITERAL, OUTGOING_LITERAL, };
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

  /**
   * Compares each literal through toString and returns null when none matches, including for null
   * input; the match is case-sensitive, so "incoming" yields null.
   */
  public static SyncDirection get(String literal) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      SyncDirection result = VALUES_ARRAY[i];
      if (result.toString().equals(literal)) {
        return result;
      }
    }
    return null;
  }

  public static SyncDirection getByName(String name) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
      SyncDirection result = VALUES_ARRAY[i];
      if (result.getName().equals(name)) {
        return result;
      }
    }
    return null;
  }

  /**
   * Example: get(2) returns OUTGOING_LITERAL, while get(3) or get(-1) falls through the switch and
   * returns null.
   */
  public static SyncDirection get(int value) {
    switch (value) {
    case NONE:
      return NONE_LITERAL;
    case INCOMING:
      return INCOMING_LITERAL;
    case OUTGOING:
      return OUTGOING_LITERAL;
    }
    return null;
  }

  private SyncDirection(int value, String name, String literal) {
    super(value, name, literal);
  }

}
