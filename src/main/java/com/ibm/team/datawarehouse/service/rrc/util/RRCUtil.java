package com.ibm.team.datawarehouse.service.rrc.util;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

/**
 * Contains constants and helpers to be used by various RRC related code.
 *
 */
public class RRCUtil {
	public static final String EMPTY_STRING = "";

	/**
	 * globally used plugin name and variations
	 */
	public static String PLUGIN_ID = "com.ibm.team.datawarehouse.service.rrc"; //$NON-NLS-1$

	public static String RRC_PROJECT_CLASSIFICATION = "RRC Project";

	/**
	 * method names used for error and status messages
	 */
	public static String METHODNAME_EXECUTE = "execute";
	public static String METHODNAME_TRANSFORM = "transformRecord";
	public static String METHODNAME_UPDATERECORD = "updateRecord";
	public static String METHODNAME_INSERTRECORD = "insertRecord";
	public static String METHODNAME_PREPARESTATEMENTS = "prepareStatements";
	public static String METHODNAME_LOADRECORDINTODW = "loadRecordIntoDW"; 
	
	public static String METHODNAME_UPDATEREQENUMRECORD = "updateReqEnumRecord";
	public static String METHODNAME_INSERTREQENUMRECORD = "insertReqEnumRecord";
	public static String METHODNAME_INSERTREQCOLLRECORD = "insertReqCollRecord";
	public static String METHODNAME_UPDATEREQCOLLRECORD = "updateReqCollRecord";	
	
	/**
	 * Helper class for version information
	 */
	public static class VersionInfo {
		private String vMajor;
		private String vMinor;
		private String appId;

		public String getvMajor() {
			return vMajor;
		}

		public void setvMajor( final String vMajor ) {
			this.vMajor = vMajor;
		}

		public String getvMinor() {
			return vMinor;
		}

		public void setvMinor( final String vMinor ) {
			this.vMinor = vMinor;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId( final String appId ) {
			this.appId = appId;
		}

		/**
		 * Returns -1 for null, blank or non-numeric text. " 40 " also gives -1, because the blank
		 * check trims but parseInt does not.
		 */
		public int getNMajor() {
			if ( RRCUtil.isNullOrEmpty( this.vMajor ) ) {
				return -1;
			}
			try {
				return Integer.parseInt( this.vMajor );
			} catch ( NumberFormatException nfe ) {
				return -1;
			}

		}

		public int getNMinor() {
			if ( RRCUtil.isNullOrEmpty( this.vMinor ) ) {
				return -1;
			}
			try {
				return Integer.parseInt( this.vMinor );
			} catch ( NumberFormatException nfe ) {
				return -1;
			}

		}
		
		public String toString() {
			// Major and minor are joined with no separator. "40" and "50" give "4050", and a null
			// minor prints "null".
			return new StringBuilder(String.valueOf(getvMajor())).append(getvMinor()).toString();
		}
	}

	/**
	 * Closes a JDBC resource (Statement, Connection or ResultSet) and ignores any exception that might ocur
	 * while closing the resource.
	 * 
	 * @param jdbcResource Resource to be closed
	 * @param logger Optional logger to use.If null then that errors are not logged.
	 * @return true if resource was successfully closed, otherwise false
	 * 
	 */
	public static boolean close( Object jdbcResource, Log logger ) {
		// Any other type, null included, is left alone and still reports true. False means only
		// that close threw.
		try {
			if ( jdbcResource instanceof ResultSet ) {
				( (ResultSet) jdbcResource ).close();
			} else if ( jdbcResource instanceof Statement ) {
				( (Statement) jdbcResource ).close();
			} else if ( jdbcResource instanceof Connection ) {
				( (Connection) jdbcResource ).close();
			}
			return true;
		} catch ( Exception ex ) {
			if ( logger != null ) {
				logger.warn( "Could not close JDBC resource", ex );
			}
		}
		return false;
	}

	/**
	 * Determines if a string is null or an empty string
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNullOrEmpty( String s ) {
		if ( s == null ) {
			return true;
		}
		// Whitespace-only text counts as empty.
		return EMPTY_STRING.equals( s.trim() );
	}

	/**
	 * Checks whether the given version is at least major version 40 with minor version 50.
	 * 
	 * @param version VersionInfo object containing major and minor version numbers
	 * @return True if the version is at least 40 / 50, false otherwise
	 */
	public static boolean versionIsAtLeast405( VersionInfo version ) {
		// 40.50 and 41.0 pass, 40.49 fails. Unparsable parts become -1 and fail.
		if ( version.getNMajor() == 40 ) {
			if ( version.getNMinor() >= 50 )
				return true;
		} else if ( version.getNMajor() > 40 ) {
			return true;
		}
		return false;
	}

	/**
	 * Soft deletes the link types, requirements, requirement collections and requirement types
	 * of this data source, so a full load can start fresh
	 * 
	 * @param dwConn Connection to the Data warehouse ODS database
	 * @param vInfo Version info regarding RM server (already retrieved)
	 * @throws SQLException
	 * @throws TeamRepositoryException 
	 */
	public static void cleanupForFullLoad( final Connection dwConn, final IInternalDataWarehouseService dwHelperService, final String datasourceId, final ETLTracer tracer, VersionInfo vInfo ) throws SQLException, TeamRepositoryException {
		// vInfo must be non-null, since its toString is part of the trace label.
		String tracerSource = new StringBuilder(Class.class.getSimpleName()).append("::cleanupForFullLoad(?,?,").append(datasourceId).append(",?,").append(vInfo.toString()).append(")").toString();
		// Each step is recorded before it runs. If an update throws, a later dump marks that step
		// as the Suspect event.
		tracer.record( tracerSource, ETLTracer.EVCALL );
		// Rows are flagged ISSOFTDELETED = 1 rather than removed, and only rows with this
		// SOURCE_ID are touched. Nothing is committed here, so persistence follows the
		// connection's auto-commit setting.
		PreparedStatement cleanupPs;

		// link types
		tracer.record( tracerSource, "Soft deleting link types" );
		StringBuilder delLinkTypes = new StringBuilder( "UPDATE " );
		delLinkTypes.append( dwHelperService.getOdsSchema() )
		.append( ".REQUIREMENT_LINK_TYPE SET ISSOFTDELETED = 1 WHERE SOURCE_ID = ?" );
		cleanupPs = dwConn.prepareStatement( delLinkTypes.toString() );
		cleanupPs.setString( 1, datasourceId );
		cleanupPs.execute();
		cleanupPs.close();

		// requirements
		tracer.record( tracerSource, "Soft deleting requirements" );
		StringBuilder delReqs = new StringBuilder( "UPDATE " );
		delReqs.append( dwHelperService.getOdsSchema() ).append( ".REQUIREMENT " ).append( "SET ISSOFTDELETED = 1 WHERE " ).append( "SOURCE_ID = ?" );
		cleanupPs = dwConn.prepareStatement( delReqs.toString() );
		cleanupPs.setString( 1, datasourceId );
		cleanupPs.execute();
		cleanupPs.close();
		
		// delete requirement collections
		tracer.record( tracerSource, "Soft deleting requirement collections" );
		StringBuilder delColls = new StringBuilder( "UPDATE " );
		delColls.append( dwHelperService.getOdsSchema() ).append( ".REQUIREMENT_COLLECTION " ).append( "SET ISSOFTDELETED = 1 WHERE " ).append( "SOURCE_ID = ?" );
		cleanupPs = dwConn.prepareStatement( delColls.toString() );
		cleanupPs.setString( 1, datasourceId );
		cleanupPs.execute();
		cleanupPs.close();
		
		// requirement types of the projects that have requirements from this data source
		tracer.record( tracerSource, "Soft deleting requirement types" );
		// The requirement-type update writes to the CALM schema but selects projects through ODS
		// PROJECT and REQUIREMENT. Soft-deleted requirements still match the join, so this step
		// finds the same projects whether it runs before or after the requirement update.
		StringBuilder delAttrs = new StringBuilder( "UPDATE " );
		delAttrs.append( dwHelperService.getCalmSchema() ).append( ".RQRMENT_TYPE " ).append( "SET ISSOFTDELETED = 1 " ).append( " WHERE PROJECT_ID IN " ).append( "(SELECT DISTINCT P.PROJECT_ID FROM " ).append( dwHelperService.getOdsSchema() ).append( ".PROJECT P " ).append( "JOIN " ).append( dwHelperService.getOdsSchema() ).append( ".REQUIREMENT R ON " ).append( "P.PROJECT_ID = R.PROJECT_ID WHERE R.SOURCE_ID = ?)" );
		cleanupPs = dwConn.prepareStatement( delAttrs.toString() );
		cleanupPs.setString( 1, datasourceId );
		cleanupPs.execute();
		cleanupPs.close();
	}
}
