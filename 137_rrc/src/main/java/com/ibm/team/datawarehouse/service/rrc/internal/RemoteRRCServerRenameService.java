/*
 * Handles the RRC side of a public URI rename in the data warehouse. It names its XDC id and
 * resource category, and it runs only when the server description service reports a JTS or
 * standalone server. updatePublicURI first checks for any ODS REQUIREMENT row whose URL starts
 * with the old URI, and returns true at once if there is none. Otherwise, for each resource group
 * key, it rewrites the four tables listed in RM_DW_TABLES_WURL through
 * DataWarehouseFunctions.renamePublicURI. A per-instance ETLTracer records each step and is dumped
 * when an exception is caught.
 */
package com.ibm.team.datawarehouse.service.rrc.internal;

import com.ibm.team.datawarehouse.service.etl.AbstractRemoteServerRenameService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteRRCServerRenameService extends AbstractRemoteServerRenameService {
	
	/**
	 * Symbolic schemas that getSchema turns into real schema names through the IContext at call
	 * time, so nothing is fixed when the class loads.
	 */
	private static enum Schemas {
		CONFIG, CALM, DW, ODS;
	}
	
	/**
	 * List of DataWarehouse tables which need to have their urls updated
	 *
	 */
	private static enum RM_DW_TABLES_WURL {
		/**
		 * Each constant's own name is passed as the table name, so renaming a constant changes
		 * which table is updated; the arguments are the schema, key column, URL column, the column
		 * passed as md5, and the source id column.
		 */
		RQRMENT_HISTORY(Schemas.CALM, "REQUIREMENT_HISTORY_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		REQUIREMENT(Schemas.ODS, "REQUIREMENT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		REQUIREMENT_COLLECTION(Schemas.ODS, "REQUIREMENT_COLLECTION_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		REQUIREMENT_LINK_TYPE(Schemas.ODS, "LINK_TYPE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		private Schemas schema;
		private String pk;
		private String url;
		private String md5;
		private String srcId;
		
		private RM_DW_TABLES_WURL(Schemas schema, String pk, String url, String md5, String srcId) {
			this.schema = schema;
			this.pk = pk;
			this.url = url;
			this.md5 = md5;
			this.srcId = srcId;
		}
		
		@SuppressWarnings("synthetic-access")
		public String getSchema(IContext context) throws TeamRepositoryException {
			switch (schema) {
			case CONFIG:
				return context.getConfigSchemaName();
			case CALM:
				return context.getCALMSchemaName();
			case DW:
				return context.getDWSchemaName();
			case ODS:
				return context.getODSSchemaName();
			default:
				// Only reachable if a Schemas constant is added without a matching case above.
				throw new TeamRepositoryException("Unrecognized parameter " + schema); //$NON-NLS-1$
			}
		}

		public String getPk() {
			return pk;
		}

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}

		public String getSrcId() {
			return srcId;
		}
		
		
	}
	
	/**
	 * Serves both as the only XDC id returned and as the key for context.getResourceGroups during
	 * the update.
	 */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.rrc.rrc.xdc"; //$NON-NLS-1$
	private static String RESOURCE_CATEGORY = "RRC"; //$NON-NLS-1$
	private ETLTracer _etlTracer = new ETLTracer();
	private static final Log g_logger = LogFactory.getLog(RemoteRRCServerRenameService.class);

	@Override
	protected String[] getXDCIds() {
		_etlTracer.record(getSource("getXDCIds()"), "CALL", XDC_CONFIGURATION_PROPERTY_ID);
		return new String[] {XDC_CONFIGURATION_PROPERTY_ID};
	}
	
	@Override
	protected String[] getResourceCategories() {
		_etlTracer.record(getSource("getResourceCategories()"), "CALL", RESOURCE_CATEGORY);
		return new String[] {RESOURCE_CATEGORY}; 
	}

	public boolean jtsOnly() {
		return true;
	}
	
	public boolean canRun() {
		/**
		 * Only allow the rename service to run on a JTS or a standalone server.
		 */
		String tracerSource = getSource("canRun()");
		_etlTracer.record(tracerSource, "CALL");
		IServerDescriptionService service = getServerDescriptionService();
		
		if (service == null) {
			_etlTracer.record(tracerSource, "Null description service");
			g_logger.error("No server description service!");
			return false;
		}
		
		// False on any other server kind, so the rename does not run there; a null service also
		// gives false, see above.
		boolean canRun = service.isThisJazzTeamServer() || service.isThisStandalone();
		
		if (!canRun) {
			_etlTracer.record(tracerSource, "Cannot run");
			g_logger.warn("Can't run");
		}
		
		return canRun;
	}

	private IServerDescriptionService getServerDescriptionService() {
		_etlTracer.record(getSource("getServerDescriptionService()"), "CALL");
		return (IServerDescriptionService)getService(IServerDescriptionService.class);
	}

	/**
	 * Updates the Public URI of RRC attributes in the DW database
	 * @return true if the contribution committed OK.
	 */
	@Override
	protected boolean updatePublicURI(IContext context, String oldURI, String newURI) throws TeamRepositoryException {
		// Short label for the step records; the initial CALL record uses the full signature
		// instead.
		String tracerSource = getSource("updatePublicURI(?,?,...)"); //$NON-NLS-1$
		_etlTracer.record(getSource("updatePublicURI(IContext context, String oldURI, String newURI)"), "CALL", context, oldURI, newURI);
		
		g_logger.info("Starting Requirements Composer update url job");
		
		boolean successful = true;
		
		/**
		 * First check if the basic URL matches any requirements, if it does then 
		 * the update will happen.
		 */
		_etlTracer.record(tracerSource, "Getting the datawarehouse connection");
		Connection conn = context.getDataWarehouseConnection();

		_etlTracer.record(tracerSource, "Got the datawarehouse connection", conn);
		PreparedStatement rqrmtUrlLookup = null;
		ResultSet rs = null;
		try {
			_etlTracer.record(tracerSource, "Preparing requirement lookup statement", context.getODSSchemaName());
			rqrmtUrlLookup = conn.prepareStatement(new StringBuilder("SELECT REQUIREMENT_ID FROM ").append(context.getODSSchemaName()). //$NON-NLS-1$
									append(".REQUIREMENT WHERE URL LIKE ?").toString()); //$NON-NLS-1$
			rqrmtUrlLookup.setString(1, new StringBuilder(String.valueOf(oldURI)).append("%").toString()); //$NON-NLS-1$
			
			_etlTracer.record(tracerSource, "Executing requirement lookup statement", new StringBuilder(String.valueOf(oldURI)).append("%").toString());
			rs = rqrmtUrlLookup.executeQuery();
			
			// No matching requirement means nothing to rename, so the method reports success
			// without touching any table; the finally block still closes the result set and
			// statement.
			if (!rs.next()) {
				g_logger.warn("Old url does not match any requirements"); //$NON-NLS-1$
				return true;
			}
		} catch (SQLException e) {
			_etlTracer.dump();
			g_logger.error(e);
			throw new TeamRepositoryException(e);
		} finally {
			RRCUtil.close(rs, g_logger);
			RRCUtil.close(rqrmtUrlLookup, g_logger);
		}
		try {
			g_logger.info("Starting the update"); //$NON-NLS-1$
			// Get the RM resources to update
			Map<String,String> resourceGroups = context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID);
			if (resourceGroups != null) {
				for (String resourceId : resourceGroups.keySet()) {
					_etlTracer.record(tracerSource, "Updating URLs", resourceId);
					g_logger.info("-=URLs Update=-"); //$NON-NLS-1$
					for (RM_DW_TABLES_WURL rmTable : RM_DW_TABLES_WURL.values()) {
						_etlTracer.record(tracerSource, "Url update", rmTable.name());
						// successful is overwritten for each table, and the first false returns at
						// once, so later tables and resource ids are not processed.
						successful = DataWarehouseFunctions.renamePublicURI(context, oldURI, newURI, rmTable.getSchema(context), rmTable.name(),
								rmTable.getPk(), rmTable.getUrl(), rmTable.getMd5(), rmTable.getSrcId(), resourceId, g_logger);
						if (!successful) {
							return false;
						}
					}
				}
			} else {
				// Without resource groups no table is updated and the method returns false.
				successful = false;
				g_logger.error("Can't retrieve resource group for " + XDC_CONFIGURATION_PROPERTY_ID);
			}
		} catch (Exception e) {
			successful = false;
			g_logger.error(e);
			_etlTracer.dump();
		}
			
		
		return successful;
	}
	
	/**
	 * Builds tracer labels such as "RemoteRRCServerRenameService::canRun()"; getClass() means a
	 * subclass's name would appear instead.
	 */
	private String getSource(String method) {
		return String.format("%s::%s", getClass().getSimpleName(), method);
	}
}
