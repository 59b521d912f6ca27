/*
 * Shared base for the RRC ETL jobs. It holds run settings and the CALM and ODS schema names read
 * from the warehouse service, and supplies helpers for row counts, statistics thresholds, tracing
 * and version checks. The tracer and version info are created lazily when none was supplied, so
 * subclasses may call their getters at any time.
 */
package com.ibm.team.datawarehouse.service.rrc.internal.etlbuild;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.rrc.IRRCODSETLBuild;
import com.ibm.team.datawarehouse.service.rrc.RRCETLMetrics;
import com.ibm.team.datawarehouse.service.rrc.util.ETLTracer;
import com.ibm.team.datawarehouse.service.rrc.util.RRCUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class RRCJobETL implements IRRCODSETLBuild {

  public static final String EMPTY_STRING = "";
  public static final String opStats = "Updating RRC tables statistics";
  public static final int MIN_FOR_STATS = 200;

  protected String calmSchemaName = null;
  protected String odsSchemaName = null;

  protected RRCETLMetrics metrics = null;
  private boolean filterETLRows = true;
  protected IInternalDataWarehouseService dwHelperService;
  protected long failureThreshold = 0;
  private ETLTracer _tracer = null;
  
  private RRCUtil.VersionInfo rmVersionInfo = null;
  
  public RRCJobETL (IInternalDataWarehouseService dwHelperService, int failureThreshold, RRCETLMetrics metrics, 
      boolean filterETLRows, ETLTracer tracer, RRCUtil.VersionInfo vInfo)
      throws TeamRepositoryException {

    this.metrics = metrics;
    this.filterETLRows = filterETLRows;
    this.dwHelperService = dwHelperService;
    this.failureThreshold = failureThreshold;
    this._tracer = tracer;
    this.calmSchemaName = dwHelperService.getCalmSchema();
    this.odsSchemaName = dwHelperService.getOdsSchema();
    
    this.rmVersionInfo = vInfo;
  }
  
 
  /**
   * @param stmt a COUNT query on a table
   * @return number of rows in the table, using an existing PreparedStatement
   * 
   * @throws SQLException
   */
  public static int getRowsCount(PreparedStatement stmt) throws SQLException {
    // Reads only the first column of the first row, so the statement must be a single-row query
    // such as COUNT(*); it is re-executed on each call, so one prepared statement can be reused.
    int result = 0;
    ResultSet rs = stmt.executeQuery();
    rs.next();
    result = rs.getInt(1);
    return result;
  }

  
  /**
   * @param start - initial threshold before statistics update
   * @param currentCount - pre-insertion table count
   * @param inserted - rows inserted this run
   * 
   * @return true if the current count crosses a threshold for statistics update
   */
  public static boolean shouldUpdateStats(int start, long currentCount, long inserted) {
    // First band: true when this run takes the count from below start to start or above, for
    // example 150 existing plus 60 inserted reaches 200.
    if (currentCount < start && start <= (currentCount + inserted)) {
      return true;
    }
    int min = start;
    // Later bands grow by 20 percent with truncation: 200 to 240, 240 to 288, 288 to 345, and so
    // on. A count strictly inside a band triggers once count plus inserted reaches the band's top;
    // for 250 existing and 40 inserted, the 240 to 288 band matches, since 290 is at least 288.
    int max = (int) ((double) min * 1.2);
    if (min < currentCount && currentCount < max && (currentCount + inserted) >= max) {
      return true;
    } else {
      do {
        min = max;
        max = (int) ((double) min * 1.2);
        if (min < currentCount && currentCount < max && (currentCount + inserted) >= max) {
          return true;
        }
      } while (max < 2100000000);
    }
    return false;
  }

  @Override
  public boolean filterRowsON() {
    return filterETLRows;
  }
  
  public ETLTracer getTracer() {
    if (this._tracer == null) this._tracer = new ETLTracer();
    return this._tracer;
  }
  
  protected String getSource(String method) {
    return String.format("%s::%s", getClass().getSimpleName(), method);
  }
  
  protected RRCUtil.VersionInfo getRMVersionInfo() {
    if (this.rmVersionInfo == null) {
      this.rmVersionInfo = new RRCUtil.VersionInfo();
    }
    return this.rmVersionInfo;
  }
  /*
   * True for major version 40 with minor version 20 or higher, or any later major version.
   */
  protected boolean versionIsAtLeast402or403() {
    RRCUtil.VersionInfo version = getRMVersionInfo();
    if (version.getNMajor() == 40) {
      if (version.getNMinor() >= 20) {
        return true;
      }
    } else if (version.getNMajor() > 40) {
      return true;
    }
    return false;
  }
}
