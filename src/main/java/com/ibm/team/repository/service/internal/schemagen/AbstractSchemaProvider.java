package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.ISchema;

import java.sql.Connection;
import java.util.Collection;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The base of a schema contribution: a plug-in that keeps tables of its own,
 * outside the item model, names them through a subclass. The database service
 * creates the schemas it returns, then lets it set them up; when a schema is
 * deleted, the provider drops what it keeps beyond the schema's mapped tables.
 */
public abstract class AbstractSchemaProvider {

	protected AbstractSchemaProvider() {
		super();
	}

	/**
	 * @return the schemas this provider contributes
	 */
	public abstract Collection<? extends ISchema> getSchemas();

	/**
	 * @return the symbolic name of the plug-in that holds the provider, or,
	 *         when the provider is not loaded from a plug-in, its class name
	 */
	public String getContributingPluginId() {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		if (bundle != null) {
			return bundle.getSymbolicName();
		}
		return getClass().getName();
	}

	/**
	 * Called once a contributed schema has been created. A provider whose
	 * schema needs more than its tables (rows, procedures, ...) overrides this;
	 * by default a schema needs nothing more.
	 *
	 * @param schema one of the schemas from {@link #getSchemas()}
	 * @param connection the connection of the transaction that created it
	 */
	public void runPostCreateSetup(ISchema schema, Connection connection) throws TeamRepositoryException {
		// a schema made of its tables alone needs no setting up
	}

	/**
	 * Called when the named schema is deleted, after its mapped tables were
	 * dropped. A provider that keeps other tables in it drops them here; by
	 * default it keeps none.
	 *
	 * @param schemaName the name of the schema
	 * @param connection the connection of the deleting transaction
	 */
	public void deleteSchemaTables(String schemaName, Connection connection) throws TeamRepositoryException {
		// no tables beyond the mapped ones
	}
}
