/*
 * Tears down Tyto's database tables by running a per-database SQL script from the bundle; it
 * declares no schemas and does no post-create setup. deleteSchemaTables turns the provider's name
 * into a script suffix and builds a TytoDataSource over the OSGi connection pool service. That
 * data source is used only to switch the caller's connection into the Tyto schema, or the single
 * schema. Statements from readNextStatement then run one at a time on that connection. An SQL
 * failure ends the teardown quietly, while an unreadable script or a failed service lookup
 * surfaces as InternalRepositoryException.
 */
package com.ibm.team.jfs.rdf.internal.tyto;

import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Path;

public class TytoSchemaProvider extends AbstractSchemaProvider {

    /**
     * The default database schema name that Tyto connections are switched into.
     */
    public static final String SCHEMA_NAME = "TYTO"; //$NON-NLS-1$

//==============================================================================================================================
//      Interface:  ISchemaProvider
//==============================================================================================================================
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.schemagen.ISchemaProvider#deleteSchemaTables(java.lang.String, java.sql.Connection)
     */
    public void deleteSchemaTables(String schema, Connection connection) throws TeamRepositoryException {
        InputStream input = null;

        try {

            IConnectionPoolService connectionPoolService = (IConnectionPoolService) OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
            // The name is lower-cased so the checks below ignore case; a name matching none of
            // them is used unchanged as the script suffix.
            String dbName = connectionPoolService.getProvider().getName().toLowerCase();
            if (dbName.equals("oracle")) {
                dbName = "oracle10";
            } else if (dbName.equals("sqlserver")) {
                dbName = "ms_sql_2005";
            } else if (dbName.startsWith("db2")) {
                dbName = "db2";
            } else if (dbName.startsWith("derby")) {
                dbName = "derby";
            }

            TytoDataSource ds = getDatasource();

            // For example, an "oracle" provider gives "resources/teardown.oracle10.sql".
            String path = String.format("resources/teardown.%s.sql", dbName);
            URL file = FileLocator.find("com.ibm.team.jfs.rdf.internal.tyto", new Path(path), null);
            // With no script for this database there is nothing to drop, so the connection is left
            // untouched; the finally block then sees a null stream.
            if (file == null)
                return;

            input = file.openStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

            String statement;
            // The schema has to be set first so unqualified table names in the script resolve to
            // it; this runs SET SCHEMA on the caller's connection rather than on a pooled one.
            ds.prepConnectionForUse(connection);
            // An SQLException from any statement jumps to the catch below, so every statement
            // after a failing one is skipped.
            while ((statement = readNextStatement(reader)) != null) {
                PreparedStatement s = connection.prepareStatement(statement);
                try {
                    s.execute();
                }
                finally {
                    s.close();
                }
            }
        } catch (SQLException e) {
            // SQL errors while tearing down are ignored
        }
        catch (IOException e) {
            throw new InternalRepositoryException(MessageFormat.format(
                "The statements used to remove the \"{0}\" schema could not be read.", //$NON-NLS-1$
                schema), e);
        }
        catch (TeamServiceRegistryException e) {
            throw new InternalRepositoryException("Error getting the connection pool", e);
        }
        finally {
            // The stream is closed on every path, including the thrown ones; a failure to close is
            // swallowed so it cannot mask an earlier exception.
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (IOException ignore) {
                // Ignore this, not essential but leaves a resource open
            }
        }
    }

    private TytoDataSource getDatasource() throws TeamRepositoryException {
        try {
            // The service is looked up again here rather than shared, so each teardown builds its
            // own data source.
            IConnectionPoolService service = (IConnectionPoolService) OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);
            TytoDataSource ds = new TytoDataSource(service);
            return ds;
        } catch (TeamServiceRegistryException exp) {
            throw new InternalRepositoryException("The Tyto Datasource could not be created", exp);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.schemagen.ISchemaProvider#getSchemas()
     */
    public Collection<? extends ISchema> getSchemas() {
        // No schemas are declared, so this provider contributes only teardown.
        return Collections.emptyList();
    }

    // Reads lines up to one ending in ';', skipping "--" comment lines; returns null at end of input.
    private String readNextStatement(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            if (line.trim().startsWith("--")) {
                continue;
            }

            // Lines are appended with no separator between them.
            builder.append(line);
            if (line.trim().endsWith(";")) {
                // Only the final ';' and the whitespace after it are removed, e.g. "DROP TABLE T;
                // " becomes "DROP TABLE T".
                return builder.toString().replaceFirst(";\\s*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Text after the last ';' is discarded here, because a statement with no terminator is
        // never returned.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.schemagen.ISchemaProvider#runPostCreateSetup(com.ibm.team.repository.service.db.provider.ISchema, java.sql.Connection)
     */
    public void runPostCreateSetup(ISchema schema, Connection connection) throws TeamRepositoryException {
    }
}
