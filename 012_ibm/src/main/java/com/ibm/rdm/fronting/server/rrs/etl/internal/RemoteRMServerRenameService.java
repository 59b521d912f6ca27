/*
 * Renames a server's public URI prefix in the requirement tables of the data warehouse.
 * updatePublicURI first checks whether any ODS REQUIREMENT URL starts with the old URI and stops
 * early with success if none does. Otherwise it fetches the resource groups registered under the
 * XDC id. For each group it walks every RM_DW_TABLES_WURL constant, handing that table's resolved
 * schema and column names to DataWarehouseFunctions.renamePublicURI. getXDCIds and
 * getResourceCategories give the base class fixed single-element answers. An ETLTracer records
 * each step and is dumped when an error occurs.
 */
package com.ibm.rdm.fronting.server.rrs.etl.internal;

import com.ibm.rdm.fronting.server.rrs.etl.util.ETLTracer;
import com.ibm.rdm.fronting.server.rrs.etl.util.RMUtil;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteServerRenameService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteRMServerRenameService extends AbstractRemoteServerRenameService {
	/**
	 * Symbolic schema kinds; getSchema turns each into the schema name held by the IContext passed
	 * in.
	 */
	private static enum Schemas {
		CONFIG,
		CALM,
		DW,
		ODS,
	};

	// DWTABLES WITH URL reference
	private static enum RM_DW_TABLES_WURL {
		// The constant name is the table name; the arguments give its schema and column names
		  RQRMENT_HISTORY(Schemas.CALM, 			"REQUIREMENT_HISTORY_ID", 			"URL", 		"EXTERNAL_ID", 				"SOURCE_ID"),
		  REQUIREMENT(Schemas.ODS, 				"REQUIREMENT_ID", 				"URL", 		"EXTERNAL_ID", 				"SOURCE_ID"),
		  REQUIREMENT_COLLECTION(Schemas.ODS, 			"REQUIREMENT_COLLECTION_ID", 	"URL",		"EXTERNAL_ID", 				"SOURCE_ID"), 
		  REQUIREMENT_LINK_TYPE(Schemas.ODS, 	 		"LINK_TYPE_ID", 				"URL", 		"EXTERNAL_ID", 				"SOURCE_ID");
		
		/**
		 * Column names passed unchanged to renamePublicURI; md5 holds the external-id column name,
		 * as the constants show.
		 */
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
		/**
		 * The trailing throw keeps the compiler satisfied, because a switch over an enum is not
		 * treated as exhaustive even though every Schemas constant has a case.
		 */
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
			
			}
			throw new TeamRepositoryException("Unrecognized parameter " + schema);
		}
		
		public String getPk() { return pk; }
		public String getUrl() { return url; }
		public String getMd5() {return md5;}
		public String getSrcId() { return srcId; }
	}


	/** Id of the XDC configuration */
	private static String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.rm.rm.xdc";
	
	private static String RESOURCE_CATEGORY = "RRC";

	/**
	 * One tracer per service instance; it collects records that are dumped only on the error
	 * paths.
	 */
	private ETLTracer _etlTracer;

	/** The required logger. */
	private static final Log g_logger = LogFactory
			.getLog(RemoteRMServerRenameService.class);
	
	public RemoteRMServerRenameService(){
		_etlTracer = new ETLTracer();
	}
	
	@Override
	protected String[] getXDCIds() {
		// A new one-element array is built on each call, so callers cannot alter the stored id
		// through it.
		String tracerSource = getSource("getXDCIds()");
		_etlTracer.record(tracerSource, "CALL", new Object[] { XDC_CONFIGURATION_PROPERTY_ID });
		return new String[] { XDC_CONFIGURATION_PROPERTY_ID }; // used for retrieving resource groups
	}
	
	@Override
	protected String[] getResourceCategories(){
		String tracerSource = getSource("getResourceCategories()");
		_etlTracer.record(tracerSource, "CALL", new Object[] { RESOURCE_CATEGORY });
		return new String[] { RESOURCE_CATEGORY };
	}
	
	
	@Override
	protected boolean updatePublicURI(IContext context, String oldURI, String newURI) throws TeamRepositoryException {
		String tracerSource = getSource("updatePublicURI(?,?,...)");
		_etlTracer.record(getSource("updatePublicURI(IContext context, String oldURI, String newURI)"), "CALL", new Object[] { context, oldURI, newURI });
		g_logger.info("Starting Requirements Composer update url job");
		
		
		// Starts true, so an empty resource group map, which runs no updates, still reports
		// success.
		boolean successful = true;
		_etlTracer.record(tracerSource, "Getting the datawarehouse connection");
		Connection conn = context.getDataWarehouseConnection();
		_etlTracer.record(tracerSource, "Got the datawarehouse connection", new Object[] { conn });
		
		// Nothing to do when no requirement URL starts with the old URI
		PreparedStatement rqrmtUrlLookup = null;
		ResultSet rs = null;
		try {
			_etlTracer.record(tracerSource, "Preparing requirement lookup statement", new Object[] { context.getODSSchemaName() });
			// The schema name has to be concatenated because SQL identifiers cannot be bound as
			// parameters, while the URL pattern is bound. An old URI X becomes the pattern X%,
			// which matches any URL with that prefix.
			rqrmtUrlLookup = conn.prepareStatement("SELECT REQUIREMENT_ID FROM " + context.getODSSchemaName() + ".REQUIREMENT WHERE URL LIKE ?");
			
			rqrmtUrlLookup.setString(1, oldURI+"%");
			
			_etlTracer.record(tracerSource, "Executing requirement lookup statement", new Object[] { oldURI + "%" });
			rs = rqrmtUrlLookup.executeQuery();
			// Only the existence of one row matters; an empty result returns true before resource
			// groups are read or any table is touched.
			if(!rs.next()) {
				g_logger.warn("Old url does not match any requirements");
				return true;
			}
		} catch (SQLException e) {
			_etlTracer.dump();
			g_logger.error(e);
			// SQL failures in the lookup are rethrown, unlike the update phase below; the finally
			// block closes the result set before its statement on both paths.
			throw new TeamRepositoryException(e);
		} finally {
			RMUtil.close(rs,g_logger);
			RMUtil.close(rqrmtUrlLookup,g_logger);
		}
		
		
		// Rename the public URI in every table for each resource group
		try {
			g_logger.info("Starting the update");
			
			Map<String, String> resourceGroups = context
					.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID);
			// A null map counts as a failure and is reported as false.
			if(resourceGroups == null){
				g_logger.error("Can't retrieve resource group for " + XDC_CONFIGURATION_PROPERTY_ID);
				return false;
			}

			for (String resourceId : resourceGroups.keySet()) {
				
				_etlTracer.record(tracerSource, "Updating URLs", new Object[] { resourceId });
				g_logger.info("-=URLs Update=-");
				
				// renaming public URI
				for(RM_DW_TABLES_WURL rmTable : RM_DW_TABLES_WURL.values()){
					_etlTracer.record(tracerSource, "Url update", new Object[] { rmTable.name() });
					// The first false stops all further work, but tables and groups already
					// processed keep their renamed URLs.
					successful = DataWarehouseFunctions.renamePublicURI(context, oldURI,
							newURI, rmTable.getSchema(context), rmTable.name(), rmTable.getPk(), rmTable.getUrl(), rmTable.getMd5(),
							rmTable.getSrcId(), resourceId, g_logger);
					if (!successful) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			successful = false;
			g_logger.error(e);
			_etlTracer.dump();
		}
		
		return successful;
	}
	
	/**
	 * Builds a trace label such as "RemoteRMServerRenameService::getXDCIds()"; getClass means a
	 * subclass's simple name would appear instead.
	 */
	private String getSource(String method){
		return String.format("%s::%s", getClass().getSimpleName(), method);
	}

}
