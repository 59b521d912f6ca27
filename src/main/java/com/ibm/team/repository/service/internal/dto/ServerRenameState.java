/*
 * Defines four server rename states as EMF enumerator constants, each with an int value, a name
 * and a literal spelled alike, plus lookups by int, literal or name that return the shared
 * constant or null. It repeats the first three values of the progress states but is a separate
 * type, so the two cannot be swapped where one is expected.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ServerRenameState  extends AbstractEnumerator {

  public static final int NOT_STARTED = 0;
  public static final int IN_PROGRESS = 1;
  public static final int COMPLETED = 2;
  /**
   * VALIDATION is numbered 3 and listed last, so the array index still equals each value.
   */
  public static final int VALIDATION = 3;
  public static final ServerRenameState NOT_STARTED_LITERAL = new ServerRenameState(NOT_STARTED, "NOT_STARTED", "NOT_STARTED");
  public static final ServerRenameState IN_PROGRESS_LITERAL = new ServerRenameState(IN_PROGRESS, "IN_PROGRESS", "IN_PROGRESS");
  public static final ServerRenameState COMPLETED_LITERAL = new ServerRenameState(COMPLETED, "COMPLETED", "COMPLETED");
  public static final ServerRenameState VALIDATION_LITERAL = new ServerRenameState(VALIDATION, "VALIDATION", "VALIDATION");
  /**
   * Declared after all four literals, since static fields initialize in textual order.
   */
  private static final ServerRenameState[] VALUES_ARRAY = new ServerRenameState[] { NOT_STARTED_LITERAL, IN_PROGRESS_LITERAL, COMPLETED_LITERAL, VALIDATION_LITERAL, };
  public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    public static ServerRenameState get(String literal) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
        ServerRenameState result = VALUES_ARRAY[i];
        if (result.toString().equals(literal)) {
            return result;
        }
    }
    return null;
    }

    public static ServerRenameState getByName(String name) {
    for (int i = 0; i < VALUES_ARRAY.length; ++i) {
        ServerRenameState result = VALUES_ARRAY[i];
        if (result.getName().equals(name)) {
            return result;
        }
    }
    return null;
    }

    public static ServerRenameState get(int value) {
    switch (value) {
        case NOT_STARTED: return NOT_STARTED_LITERAL;
        case IN_PROGRESS: return IN_PROGRESS_LITERAL;
        case COMPLETED: return COMPLETED_LITERAL;
        case VALIDATION: return VALIDATION_LITERAL;
    }
    // Reached for any int outside 0 to 3, for example -1 or 4.
    return null;  
    }

  private ServerRenameState(int value, String name, String literal) {
  super(value, name, literal);
  }



} //ServerRenameState
