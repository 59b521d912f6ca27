/*
 * Gathers URL values that may need JPI mappings into one UrlPrefixSet, which callers read back
 * through getCollectedUrls. execute reads one URL column of a given table with a statement built
 * by the database provider, while executeForAuditableLinks reads link source and target URIs with
 * its own SQL. Both methods rewrite the SQL, prepare it, pass the first result column through the
 * provider's output conversion, warn on very long values and add each value to the same set.
 * Results therefore accumulate across calls on one instance.
 */
package com.ibm.team.repository.service.mapping.internal.util;

import com.ibm.team.jfs.app.util.jpimapping.UrlPrefixSet;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Helper that collects potential URL mappings from a single URL attribute.
 */
public class PotentialMappingURLCollector extends AbstractQueryableJPIMappingHelper {

	private static final JazzLog log = JazzLog.getLog(PotentialMappingURLCollector.class);

	private UrlPrefixSet urlPrefixSet;
	private IDbProvider dbProvider;
	private IJPIMappingService jpiMappingService;

	public PotentialMappingURLCollector(MediatorDependencies mediatorDependencies, Collection<String> ignorePrefixes, String urlDescription) {
		this.dbProvider = mediatorDependencies.getDbProvider();
		this.jpiMappingService = mediatorDependencies.getJPIMappingService();
		// One set serves the whole lifetime of the instance; the ignore prefixes and description
		// go straight to it.
		this.urlPrefixSet = new UrlPrefixSet(ignorePrefixes, urlDescription);
	}

	/**
	 * Returns what all earlier collection calls have added, so read it after those calls.
	 */
	public List<URLInfo> getCollectedUrls() {
		return this.urlPrefixSet.getPrefixes();
	}

	public void execute(Connection connection, MediatorDependencies mediatorDependencies, String tableQualifiedName,
			String urlColumn) throws TeamRepositoryException {
		log.debug(String.format("Retrieving potential URLs from %s.%s", tableQualifiedName, urlColumn)); //$NON-NLS-1$

		// Whether mappings already exist is passed in, so the provider's statement can depend on
		// it.
		String sql = this.dbProvider.getStatementForPotentialJPIs(tableQualifiedName, urlColumn,
				this.jpiMappingService.hasMappings());

		// Rewritten before preparing, the same step the auditable-link query needs for its braced
		// names.
		sql = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
		PreparedStatement ps;
		try {
			// Preparing has its own try so that ps is surely assigned before the try whose finally
			// closes it.
			ps = connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw TeamRepositoryExceptionHelper.wrapInternalException(sql, e);
		}
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			while (rs.next()) {
				String jpi = this.dbProvider.convertOutputStringData(rs.getString(1));
				// Values over 900 characters only trigger a warning; they are still added below.
				if (jpi.length() > 900) {
					log.warnMsg("PotentialMappingURLCollector.longUrlDetected", new Object[] { tableQualifiedName, urlColumn, jpi }); //$NON-NLS-1$
				}
				this.urlPrefixSet.addUrl(jpi, "normalLink"); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Any failure while reading, checked or not, is wrapped together with the SQL text.
			throw new InternalRepositoryException(sql, e); //$JL-EXC$
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

    public void executeForAuditableLinks(Connection connection, MediatorDependencies mediatorDependencies)
            throws TeamRepositoryException {
        // The patterns and the excluded link name go through the provider's input conversion to
        // match stored data. Because LIKE treats 'http%' as a prefix, it also matches https
        // values.
        String http = this.dbProvider.convertInputStringData("http%"); //$NON-NLS-1$
        String ftp = this.dbProvider.convertInputStringData("ftp%"); //$NON-NLS-1$
        String textualReference = this.dbProvider
                .convertInputStringData("com.ibm.team.workitem.linktype.textualReference"); //$NON-NLS-1$

        log.debug("Retrieving potential URLs from LINKS.AUDITABLE_LINKS"); //$NON-NLS-1$
        String sql = null;
        // There are three query shapes. With mappings and URL hashes, link URIs are joined to
        // JPI_SHA1 and the truncated URL is filtered. With mappings but no hashes, they are joined
        // to JPI and the full URL is filtered. Without mappings, the URIs themselves are read. The
        // mapping shapes return the mapped URL, not the stored URI.
        if (this.jpiMappingService.hasMappings()) {
            if (dbProvider.needsUrlHashes()) {
                sql = ("select {B.URL} " //$NON-NLS-1$
                        + "\tfrom {LINKS.AuditableLink A}, {REPOSITORY.QUERYABLE_JPI_MAPPING B}" //$NON-NLS-1$
                        + "\twhere {A.sourceRef.uri}={B.JPI_SHA1} and ({B.URL_TRUN} like ? or {B.URL_TRUN} like ?) " //$NON-NLS-1$
                        + "\tand {A.name} <> ?" //$NON-NLS-1$
                        + " union all " //$NON-NLS-1$
                        + "select {D.URL} " //$NON-NLS-1$
                        + "\tfrom {LINKS.AuditableLink C}, {REPOSITORY.QUERYABLE_JPI_MAPPING D} " //$NON-NLS-1$
                        + "\twhere {C.targetRef.uri}={D.JPI_SHA1}" //$NON-NLS-1$
                        + "\tand ({D.URL_TRUN} like ? or {D.URL_TRUN} like ?) " //$NON-NLS-1$
                        + "\tand {C.name} <> ? "); //$NON-NLS-1$
            } else {
                sql = ("select {B.URL} " //$NON-NLS-1$
	    				+"\tfrom {LINKS.AuditableLink A}, {REPOSITORY.QUERYABLE_JPI_MAPPING B}" //$NON-NLS-1$
	    				+"\twhere {A.sourceRef.uri}={B.JPI} and ({B.URL} like ? or {B.URL} like ?) " //$NON-NLS-1$
	    				+"\tand {A.name} <> ?" //$NON-NLS-1$
                        + " union all " //$NON-NLS-1$
	    				+"select {D.URL} " //$NON-NLS-1$
	    				+"\tfrom {LINKS.AuditableLink C}, {REPOSITORY.QUERYABLE_JPI_MAPPING D} " //$NON-NLS-1$
	    				+"\twhere {C.targetRef.uri}={D.JPI}" //$NON-NLS-1$
	    				+"\tand ({D.URL} like ? or {D.URL} like ?) " //$NON-NLS-1$
	    				+"\tand {C.name} <> ? "); //$NON-NLS-1$
            }
        } else {
            // Each shape is two selects joined by union all, which keeps duplicates. Each select
            // has three placeholders in the same order.
            sql = ("select {A.targetRef.uri} " //$NON-NLS-1$
    				+"\tfrom {LINKS.AuditableLink A}" //$NON-NLS-1$
    				+"\twhere ({A.targetRef.uri} like ? or {A.targetRef.uri} like ?) " //$NON-NLS-1$
    				+"\tand {A.name} <> ?" //$NON-NLS-1$
                    + " union all " //$NON-NLS-1$
    			    +"select {B.sourceRef.uri} " //$NON-NLS-1$
    			    +"\tfrom {LINKS.AuditableLink B} " //$NON-NLS-1$
    			    +"\twhere ({B.sourceRef.uri} like ? or {B.sourceRef.uri} like ?) "  //$NON-NLS-1$
    			    +"\tand {B.name} <> ? "); //$NON-NLS-1$
        }
        sql = mediatorDependencies.getQueryRewriter().rewriteQuery(sql);
        PreparedStatement ps;
        try {
            ps = connection.prepareStatement(sql);
            // Parameters 1 to 3 serve the first select and 4 to 6 the second, each as prefix,
            // prefix, excluded link name, so one binding fits every shape.
            ps.setString(1, http);
            ps.setString(2, ftp);
            ps.setString(3, textualReference);
            ps.setString(4, http);
            ps.setString(5, ftp);
            ps.setString(6, textualReference);
        } catch (SQLException e) {
            throw TeamRepositoryExceptionHelper.wrapInternalException(sql, e);
        }
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            while (rs.next()) {
                String jpi = this.dbProvider.convertOutputStringData(rs.getString(1));
                if (jpi.length() > 900) {
                    log.warnMsg("PotentialMappingURLCollector.longUrlDetected", //$NON-NLS-1$
                            new Object[] { "LINKS.AUDITABLE_LINK", "SOURCE_REF_URI/TARGET_REF_URL", jpi }); //$NON-NLS-1$//$NON-NLS-2$
                }
                // Tagged as auditable-link data, unlike the normalLink tag used by execute.
                this.urlPrefixSet.addUrl(jpi, "auditableLink"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            throw new InternalRepositoryException(sql, e); // $JL-EXC$
        } finally {
            // Closed in finally, result set before statement, whether or not reading failed.
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
    }

	/**
	 * The collector only reads; it never rewrites URLs to hashes.
	 */
	public boolean isHelperForHashURLs() throws TeamRepositoryException {
		return false;
	}
}
