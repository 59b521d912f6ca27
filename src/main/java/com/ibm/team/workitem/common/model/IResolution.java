package com.ibm.team.workitem.common.model;

/**
 * A resolution of a workflow; named by an {@link Identifier}.
 */
public interface IResolution {
}
