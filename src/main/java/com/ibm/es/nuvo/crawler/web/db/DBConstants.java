package com.ibm.es.nuvo.crawler.web.db;

/**
 * S_SQLEC_DUPLICATE_UNIQUE_KEY and S_ROBOTS_TXT_TRUNCATED share the value 30000, so compare each
 * only where its meaning applies.
 */
public interface DBConstants {
  
  /**
   *  When executed query failed by foreign key exception or primary/unique key exception, this number will be set to SQLException error code.
   */
  public static final int S_SQLEC_DUPLICATE_UNIQUE_KEY=30000;
  /**
   *  When executed query failed by missing database, this number will be set to SQLException error code.
   */
  public static final int S_SQLEC_CS_DATABASE_NOT_FOUND=40000;
  /**
   *  When executed query failed by ShutDown error, this number will be set to SQLException error code.
   */
  public static final int S_SQLEC_CS_DATABASE_SHUT_DOWN=45000;
  /**
   *  When executed query failed by ShutDown error, this number will be set to SQLException error code.
   */
  public static final int S_SQLEC_CS_SYSTEM_SHUT_DOWN=50000;
  /**
   *  max number of characters to save in a robot.txt
   */
  public static final int S_DDL_MAX_ROBOTS_TXT_LENGTH = 8192;
  
  /**
   * a magic number to tell to manually fetch head of robots.txt
   */
  public static final int S_ROBOTS_TXT_TRUNCATED = 30000;
  
  /**
   * name of the URL batch table
   */
  public static final String ADDURL_TABLE = "ADDURLRDS";
  
  /**
   * name of the temporary URL batch table
   */
  public static final String TMP_URL_TABLE = "TMPADDURLRDS";
  
  /**
   * name of the Archive data table
   */
  public static final String ARCHIVE_ENTRY_TABLE = "ARCHIVEDATA";
}
