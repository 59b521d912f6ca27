package com.ibm.es.nuvo.logging;

import com.ibm.es.nuvo.common.InvalidArgumentException;
import com.ibm.es.nuvo.common.Message;

import java.util.Date;
import java.util.Objects;
import java.util.logging.LogRecord;

/**
 * This class represents an query entry in the query log file.
 *
 */
public class LoggedQuery
{
  private static final String copyright =
    "IBM Confidential OCO Source Materials 5724-R21 © Copyright IBM Corp.  2006, 2007.   All Rights"
    + " Reserved. The source code for this program is not published or otherwise divested of its trade"
    + " secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

  /** Key and arguments for the query log entry.*/
  public static final String Key = "S0001I.QUERY_LOG";
  public static final String Key2 = "S0096I.CLICKED_RESULTS_LOG";

  // Current Key
  private String currentKey = "";

  /** The query string.*/
  private String queryText = null;
  /** The query executor.*/
  private String executor = null;
  /** The IP address of the client.*/
  private String clientIP = null;
  /** The userID of the client.*/
  private String userID = null;
  /** The locale str being used by the client.*/
  private String locale = null;

  /** The number of results returned by the query.*/
  private int resultsCount = 0;
  /** The start position of the query results.*/
  private int resultStart = 0;
  /** The ID of the collection on which the query executed.*/
  private String collectionID = null;

  /** The amount of time the query took to execute, in milliseconds.*/
  private long msQueryResponseTime = 0;
  /** The time in milliseconds of when the query executor received the query.*/
  private long timeStamp = 0;
  /** If this query is to support click through track*/
  private String clickThroughTracking = "0"; // false
  /** session ID of the client.*/
  private String sessionId = "";

  /** The document being clicked on.*/
  private String clickedResult = null;
  /** The document title being clicked on.*/
  private String resultTitle = null;
  /** The character set*/
  private String charset = null;
  /** The mime type of the result*/
  private String mimeType = null;
  /** Id of the document*/
  private String spaceId = null;

  // Log record
  private LogRecord logRecord = null;

  /**
   * Creates a new query log entry.
   *
   * @param queryText         The query to log.
   * @param executor          The executor of the query.
   * @param clientIP			  The IP address of the client.
   * @param locale			  The locale used by the client.
   * @param resultsCount      The number of results retrieved by the query.
   * @param resultStart       The start position in the query of the retrieved results.
   * @param collectionID      The collection that was searched.
   * @param msQueryResponseTime The amount of time the query took to execute, in milliseconds.
   */
  public LoggedQuery(String queryText, String executor, String clientIP, String locale, int resultsCount, int resultStart, String collectionID, long msQueryResponseTime)
  {
    // Stamps the entry with the current time, sets click-through tracking to "0", and sets the
    // session and user IDs to "".
    this(queryText, executor, clientIP, locale, resultsCount, resultStart, collectionID, msQueryResponseTime, new Date().getTime(),
         "0", "", "");
  }

  /**
   * Creates a new query log entry.
   *
   * @param queryText         The query to log.
   * @param executor          The executor of the query.
   * @param clientIP			  The IP address of the client.
   * @param locale			  The locale used by the client.
   * @param resultsCount      The number of results retrieved by the query.
   * @param resultStart       The start position in the query of the retrieved results.
   * @param collectionID      The collection that was searched.
   * @param msQueryResponseTime The amount of time the query took to execute, in milliseconds.
   * @param clickThroughTracking If this query is to support click through track
   */
  public LoggedQuery(String queryText, String executor, String clientIP, String locale, int resultsCount, int resultStart, String collectionID, long msQueryResponseTime,
                     String clickThroughTracking, String sessionId, String userID)
  {
    this(queryText, executor, clientIP, locale, resultsCount, resultStart, collectionID, msQueryResponseTime, new Date().getTime(), clickThroughTracking, sessionId, userID);
  }

  /**
   * Creates a new query log entry.
   *
   * @param queryText         The query to log.
   * @param executor          The executor of the query.
   * @param clientIP          The IP address of the client.
   * @param locale            The locale used by the client.
   * @param resultsCount      The number of results retrieved by the query.
   * @param resultStart       The start position in the query of the retrieved results.
   * @param collectionID      The collection that was searched.
   * @param msQueryResponseTime The amount of time the query took to execute, in milliseconds.
   * @param timeStamp         The time in milliseconds of when the query executor received the query.
   * @param clickThroughTracking If this query is to support click through track
   */
  public LoggedQuery(String queryText, String executor, String clientIP, String locale, int resultsCount, int resultStart, String collectionID, long msQueryResponseTime, long timeStamp,
                     String clickThroughTracking, String sessionId, String userID)
  {
    this.queryText = queryText;
    this.executor = executor;
    this.clientIP = clientIP;
    this.locale = locale;
    this.resultsCount = resultsCount;
    this.resultStart = resultStart;
    this.collectionID = collectionID;
    this.msQueryResponseTime = msQueryResponseTime;
    this.timeStamp = timeStamp;
    this.clickThroughTracking = clickThroughTracking;
    this.sessionId = sessionId;
    this.userID = userID;

    // Key makes this a query record. That decides the layout toMessage() writes and makes
    // isQueryRecord() true.
    currentKey = Key;
  }

/**
 * Create a new clicked Result log entry.
 *
 * @param sessionId   user session id
 * @param queryText   query to log.
 * @param executor    The executor of the query.
 * @param clickedResult document being clicked on.
 * @param resultTitle document title being clicked on.
 * @param charset
 * @param mimeType
 * @param spaceId
 * @param collectionID
 */
  public LoggedQuery(String sessionId, String queryText, String executor, String clickedResult, String resultTitle, String charset, String mimeType, String spaceId, String collectionID)
  {
    // The parameter order here (charset, mimeType, spaceId, collectionID) differs from the logged
    // order (collectionID, spaceId, charset, mimeType). Callers must follow this order, not the
    // one in toMessage().
    this(sessionId, queryText, executor, clickedResult, resultTitle, charset, mimeType, spaceId, collectionID, new Date().getTime());
  }

/**
 * Create a new clicked Result log entry.
 *
 * @param sessionId   user session id
 * @param queryText   query to log.
 * @param executor    The executor of the query.
 * @param clickedResult document being clicked on.
 * @param resultTitle document title being clicked on.
 * @param charset
 * @param mimeType
 * @param spaceId
 * @param collectionID
 * @param timeStamp         The time in milliseconds of when the query executor received the query.
 */
 public LoggedQuery(String sessionId, String queryText, String executor, String clickedResult, String resultTitle, String charset, String mimeType, String spaceId, String collectionID, long timeStamp)
 {
   this.sessionId = sessionId;
   this.queryText = queryText;
   this.executor = executor;
   this.clickedResult = clickedResult;
   this.resultTitle = resultTitle;
   this.timeStamp = timeStamp;
   this.charset = charset;
   this.mimeType = mimeType;
   this.spaceId = spaceId;
   this.collectionID = collectionID;

   // Key2 makes this a clicked-result record, written with the Key2 argument layout.
   currentKey = Key2;   
 }

/**
 * parse log record
 *
 * @param msg associated log message
 * @param logRec log record containing query log data
 */
  public void parseLogRecordArgumets_2(Message msg,LogRecord logRec )
  {
      currentKey = Key2;

      // The first five arguments are required. Fewer than five throws
      // ArrayIndexOutOfBoundsException, and a null in any of the first four throws
      // NullPointerException from toString(). The positions must match the Key2 order that
      // toMessage() writes.
      Object [] args = msg.getArguments();

      sessionId          = ( args[0] instanceof String ) ? (String) args[0] : args[0].toString();
      queryText          = ( args[1] instanceof String ) ? (String) args[1] : args[1].toString();
      executor           = ( args[2] instanceof String ) ? (String) args[2] : args[2].toString();
      clickedResult      = ( args[3] instanceof String ) ? (String) args[3] : args[3].toString();
      // A timestamp that is not a Long, null included, falls back to the time stored in the log
      // record.
      timeStamp          = ( args[4] instanceof Long )   ? ((Long)args[4]).longValue() : logRec.getMillis();


      // A missing title becomes "". Missing later fields keep their current values, which are null
      // for an entry built from a LogRecord.
      if (args.length > 5)
      {
        resultTitle       = ( args[5] instanceof String ) ? (String) args[5] : args[5].toString();
      }
      else
      {
        resultTitle = "";
      }

      if (args.length > 6)
      {
        collectionID       = ( args[6] instanceof String ) ? (String) args[6] : args[6].toString();
      }

      if (args.length > 7)
      {
        spaceId       = ( args[7] instanceof String ) ? (String) args[7] : args[7].toString();
      }

      if (args.length > 8)
      {
        charset       = ( args[8] instanceof String ) ? (String) args[8] : args[8].toString();
      }

      if (args.length > 9)
      {
        mimeType       = ( args[9] instanceof String ) ? (String) args[9] : args[9].toString();
      }

      logRecord = logRec;

  }//parseLogRecordArgumets_2()

/**
 * parse log record
 *
 * @param msg associated log message
 * @param logRec log record containing query log data
 */
  public void parseLogRecordArgumets(Message msg,LogRecord logRec )
  {
      currentKey = Key;
      
      // Seven arguments, indices 0 to 6, are required. A null in a String position throws
      // NullPointerException, while indices 4 and 5 fall back to 0. The positions must match the
      // Key order that toMessage() writes.
      Object [] args = msg.getArguments();
      
      queryText          = ( args[0] instanceof String ) ? (String) args[0] : args[0].toString();
      executor           = ( args[1] instanceof String ) ? (String) args[1] : args[1].toString();
      clientIP           = ( args[2] instanceof String ) ? (String) args[2] : args[2].toString();
      locale             = ( args[3] instanceof String ) ? (String) args[3] : args[3].toString();
      // Only a Long argument is read. Any other type, Integer included, leaves the count at 0, and
      // a Long above the int range is cut down by intValue().
      resultsCount       = ( args[4] instanceof Long )   ? ((Long)args[4]).intValue() : 0;
      resultStart        = ( args[5] instanceof Long )   ? ((Long)args[5]).intValue() : 0;
      collectionID       = ( args[6] instanceof String ) ? (String) args[6] : args[6].toString();
      
      // Trailing arguments are read only when present, so shorter records still parse. Absent ones
      // keep their field defaults: response time 0, tracking "0", session "" and user null.
      if (args.length >= 8)
      {
        msQueryResponseTime = ( args[7] instanceof Long )   ? ((Long)args[7]).longValue() : 0;
      }
      
      // With fewer than nine arguments, timeStamp keeps its default 0 rather than the record time.
      // The record's millis are used only when a ninth argument exists but is not a Long.
      if (args.length >= 9)
      {
        timeStamp           = ( args[8] instanceof Long )   ? ((Long)args[8]).longValue() : logRec.getMillis();
      }
      if (args.length >= 10)
        {
          clickThroughTracking = ( args[9] instanceof String )  ? (String) args[9] : args[9].toString();
        }

        if (args.length >= 11)
        {
          sessionId            = ( args[10] instanceof String ) ? (String) args[10] : args[10].toString();
        }

        if (args.length >= 12)
        {
          userID            = ( args[11] instanceof String ) ? (String) args[11] : args[11].toString();
        }
              
      logRecord = logRec;
  }//parseLogRecordArgumets()
  
  /**
   * Parses {@link LoggedQuery} object from the query log record.
   * 
   * @param logRecord - the record form the query log.
   * @throws InvalidArgumentException if the record key is neither a query nor a clicked result key.
   */
  public LoggedQuery(LogRecord logRecord) throws InvalidArgumentException
  {
    // The message key picks the parser. Any other key throws InvalidArgumentException carrying
    // that key.
    Message msg = new Message(logRecord);
    
    if (msg.getKey().equals(Key))
    {
      parseLogRecordArgumets(msg, logRecord);
    }
    else if (msg.getKey().equals(Key2))
    {
      parseLogRecordArgumets_2(msg, logRecord);
    }
    else
    {
      throw new InvalidArgumentException("message_key", msg.getKey());
    }
              
  }

  public String getQueryText()
  {
    return queryText;
  }

  public String getExecutor()
  {
    return executor;
  }

  public String getClientIP()
  {
    return clientIP;
  }
  public String getUserID()
  {
      // A null user ID reads as "". This happens for clicked-result entries and for records parsed
      // with fewer than twelve arguments.
      if (userID != null)
      return userID;
      else
      return "";
  }
  public String getLocaleString()
  {
    return locale;
  }

  public int getResultsCount()
  {
    return resultsCount;
  }

  public int getResultsStart()
  {
    return resultStart;
  }

  public String getCollectionID()
  {
    return collectionID;
  }

  public long getQueryResponseTime()
  {
    return msQueryResponseTime;
  }

  public long getTimeStamp()
  {
    return timeStamp;
  }

  public String getClickThroughTracking(){
    return this.clickThroughTracking;
  }
  
  public String getSessionId()
  {
    return sessionId;

  }// getSessionId()

  public String getClickedResult()
  {
    return clickedResult;

  }

  public String getResultTitle()
  {
    return resultTitle;
  }

  public String getCharset()
  {
    return charset;
  }

  public String getSpaceId()
  {
    return spaceId;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public LogRecord getLogRecord()
  {
    return logRecord;
  }



  /**
   * Converts the log entry to a displayable message.
   *
   * @return The log entry represented as a message.
   */
  public Message toMessage()
  {
    // The argument order below must stay in step with the indices read by the two parse methods,
    // or a written entry parses back into the wrong fields.
    Message msg = new Message(currentKey);
    
    // Every constructor sets currentKey to Key or Key2, so exactly one of these two branches runs.
    if (msg.getKey().equals(Key))
    {
      msg.addArgument(queryText);
      msg.addArgument(executor);
      msg.addArgument(clientIP);
      msg.addArgument(locale);
      msg.addArgument(resultsCount);
      msg.addArgument(resultStart);
      msg.addArgument(collectionID);
      msg.addArgument(msQueryResponseTime);
      msg.addArgument(timeStamp);			
      msg.addArgument(this.clickThroughTracking);
      msg.addArgument(sessionId);
      msg.addArgument(userID);
    }

    if (msg.getKey().equals(Key2))
    {
      msg.addArgument(sessionId);
      msg.addArgument(queryText);
      msg.addArgument(executor);
      msg.addArgument(clickedResult);
      msg.addArgument(timeStamp);
      msg.addArgument(resultTitle);
      msg.addArgument(collectionID);
      msg.addArgument(spaceId);
      msg.addArgument(charset);
      msg.addArgument(mimeType);
    }
    
    return msg;
  }


  /** Two entries are equal when all their logged fields are equal.*/
  @Override
  public boolean equals(Object toCompare)
  {
    // clickedResult, resultTitle and currentKey take no part in the comparison.
    if(!(toCompare instanceof LoggedQuery))
    {
      return false;
    }

    LoggedQuery object = (LoggedQuery)toCompare;

    return Objects.equals(queryText, object.queryText) &&
           Objects.equals(executor, object.executor) &&
           Objects.equals(clientIP, object.clientIP) &&
           Objects.equals(locale, object.locale) &&
           resultsCount == object.resultsCount &&
           resultStart == object.resultStart &&
           Objects.equals(collectionID, object.collectionID) &&
           msQueryResponseTime == object.msQueryResponseTime &&
           timeStamp == object.timeStamp &&
           Objects.equals(clickThroughTracking, object.clickThroughTracking) &&
           Objects.equals(sessionId, object.sessionId) &&
           Objects.equals(userID, object.userID) &&
           Objects.equals(spaceId, object.spaceId) &&
           Objects.equals(charset, object.charset) &&
           Objects.equals(mimeType, object.mimeType);
           
  }

  @Override
  public int hashCode()
  {
    // toString() joins exactly the fields that equals() compares, so equal entries give the same
    // string and the same hash. Null fields appear as "null" in both.
    return toString().hashCode();
  }

  @Override
  public String toString()
  {
    // Fields are comma-joined in a fixed order, for example "q,exec,ip,en_US,10,0,c1,35,...".
    StringBuilder builder = new StringBuilder(queryText);
    builder.append(',');
    builder.append(executor);
    builder.append(',');    
    builder.append(clientIP);
    builder.append(',');
    builder.append(locale);
    builder.append(',');
    builder.append(resultsCount);
    builder.append(',');
    builder.append(resultStart);
    builder.append(',');
    builder.append(collectionID);
    builder.append(',');
    builder.append(msQueryResponseTime);
    builder.append(',');
    builder.append(timeStamp);
    builder.append(',');    
    builder.append(clickThroughTracking);
    builder.append(',');    
    builder.append(sessionId);
    builder.append(',');    
    builder.append(userID);
    builder.append(',');     
    builder.append(spaceId);
    builder.append(',');
    builder.append(charset);    
    builder.append(',');    
    builder.append(mimeType);    
    
    System.out.println (" +++ LogQuery::toString () :"  + builder.toString());

    return builder.toString();
  }
 
  /** Returns True is the log record is a query log*/
  public boolean isQueryRecord()
  {
    return currentKey.equals(Key);
  }// isQueryRecord()

  /** Returns true if the record is the clicked history record*/
  public boolean isClickedResultRecord()
  {
    return currentKey.equals(Key2);
  }//isClickedResultRecord()

}
