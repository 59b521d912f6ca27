package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * This exception is thrown in the event that we detect a mapping skew, that is, the
 * version of an item does not match that of the stream.
 *
 */
public class VersionSkewException extends TeamRepositoryException {
	private static final long serialVersionUID = 8836167727488890207L;
	private final List<UUID> skewedItemIds;
  /**
   * Keeps the given list by reference. null is accepted and returned unchanged by
   * getSkewedItemIds.
   */
  public VersionSkewException(List<UUID> ids) {
    super("Version skew exception detected");
    skewedItemIds = ids;
  }
  public List<UUID> getSkewedItemIds() {
    return skewedItemIds;
  }
}
