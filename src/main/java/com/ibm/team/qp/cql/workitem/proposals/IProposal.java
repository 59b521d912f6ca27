/*
 * Read-only view of one completion proposal, which can carry a selection range, follow-up
 * proposals and extra keyed data.
 */
package com.ibm.team.qp.cql.workitem.proposals;

import java.util.List;
import java.util.Map;

/**
 * Interface for proposal information
 */
public interface IProposal {
    String getDisplayString();

    String getText();

    String getType();

    String getIconUrl();

    IMarker getSelection();

    List<IProposal> getNext();

    Map<String, Object> getAdditionalInfo();
}
