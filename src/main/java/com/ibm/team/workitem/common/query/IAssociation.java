package com.ibm.team.workitem.common.query;

/**
 * One share of a stored query with a team area, project area or contributor, made by
 * {@link IAssociations#createAssociation} and added with {@link IAssociations#associate}.
 */
public interface IAssociation {
}
