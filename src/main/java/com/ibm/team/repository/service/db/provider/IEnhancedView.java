package com.ibm.team.repository.service.db.provider;

/**
 * A view that a schema provider describes with the logical name the repository knows it by,
 * beside its name in the database.
 */
public interface IEnhancedView extends IView {

	public String getLogicalName();
}
