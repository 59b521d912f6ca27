/*
 * A position range, from and till, used as a proposal's selection.
 */
package com.ibm.team.qp.cql.workitem.proposals;

public interface IMarker {
    int getFrom();

    int getTill();
}
