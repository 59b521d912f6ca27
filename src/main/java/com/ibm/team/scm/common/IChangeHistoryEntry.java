package com.ibm.team.scm.common;

/**
 * An entry of a change history, as its recent lists give them; the entries that add a change set
 * are {@link IChangeHistoryEntryChange}s.
 */
public interface IChangeHistoryEntry {
}
