package com.ibm.team.workitem.common.model;

/**
 * A state of a workflow; named by an {@link Identifier}.
 */
public interface IState {
}
