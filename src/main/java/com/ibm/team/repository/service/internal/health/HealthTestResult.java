package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.common.util.NLS;

import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Encapsulation of the result of a health test.
 * <p>
 * The status of the test is one of STATUS_OK, STATUS_ERROR or STATUS_WARN.
 * <p>
 * A HealthTestResult can be detailed in a short and a long description.
 * An optional service file output string contains internal files
 * from the team server.
 * <p>
 * A HealthTestResult knows the time when it has been created.
 *
 */
public class HealthTestResult {
   public static final String STATUS_OK = "OK"; //$NON-NLS-1$
   public static final String STATUS_WARN = "WARN"; //$NON-NLS-1$
   public static final String STATUS_ERROR = "ERROR"; //$NON-NLS-1$

   private static final String EXECUTED_AT_STRING = "Test completed at {0}\n"; //$NON-NLS-1$
   private static final String OVERALL_STATUS_STRING = "Overall status:  {0}\n"; //$NON-NLS-1$

   private String status;
   private String shortStatusDescription;
   private String longStatusDescription;
   private String serviceFileOutput;
   private Date executionTime;

   /**
    * Constructs a health test result without service file output.
    * 
    * @param status must be one of HealthTestResult.STATUS_OK, HealthTestResult.STATUS_WARN or HealthTestResult.STATUS_ERROR
    * @param shortStatusDescription status as short string
    * @param longStatusDescription status as long string
    */
   public HealthTestResult(String status,String shortStatusDescription,String longStatusDescription) {
      // Uses empty service file output.
      this(status, shortStatusDescription, longStatusDescription, ""); //$NON-NLS-1$
   }

   /**
    * Constructs a health test result with service file output
    * 
    * @param status must be one of HealthTestResult.STATUS_OK, HealthTestResult.STATUS_WARN or HealthTestResult.STATUS_ERROR
    * @param shortStatusDescription status as short string
    * @param longStatusDescription status as long string
    * @param serviceFileOutput the internal files as text
    */
   public HealthTestResult(String status,String shortStatusDescription,String longStatusDescription,String serviceFileOutput) {
      // Status is compared with equals against the three constants. Any other value, including
      // null, throws.
      if (!STATUS_OK.equals(status) 
            && !STATUS_WARN.equals(status)
            && !STATUS_ERROR.equals(status)) {
         throw new IllegalArgumentException("Invalid value for status"); //$NON-NLS-1$
      }
      this.status = status;
      this.shortStatusDescription = shortStatusDescription;
      this.longStatusDescription = longStatusDescription;
      this.serviceFileOutput = serviceFileOutput;
      // The timestamp is taken when the result is built, not when it is written out.
      this.executionTime = new Date();
   }

   /**
    * @return true if this test is in state STATUS_OK
    */
   public boolean isOk() {
      return STATUS_OK.equals(status);
   }

   /**
    * @return true if this test is in state STATUS_WARN
    */
   public boolean isWarn() {
      return STATUS_WARN.equals(status);
   }

   /**
    * @return true if this test is in state STATUS_ERROR
    */
   public boolean isError() {
      return STATUS_ERROR.equals(status);
   }

   /**
    * @return the short description passed to the constructor
    */
   public String getShortStatusDescription() {
      return shortStatusDescription;
   }

   /**
    * @return the long description passed to the constructor
    */
   public String getLongStatusDescription() {
      return longStatusDescription;
   }

   /**
    * Writes the completion time, the overall status, the short and long descriptions each on its
    * own line, then the service file output as given. For example, status WARN gives the line
    * "Overall status:  WARN" with two spaces.
    */
   public void writeDetailedOutputOn(StringWriter out) {
      // The date-time format follows the default locale.
      String dateString = DateFormat.getDateTimeInstance().format(executionTime);
      out.write(NLS.bind(EXECUTED_AT_STRING, dateString));
      out.write(NLS.bind(OVERALL_STATUS_STRING, status));
      out.write(shortStatusDescription);
      out.write("\n"); //$NON-NLS-1$
      out.write(longStatusDescription);
      out.write("\n"); //$NON-NLS-1$
      out.write(serviceFileOutput);
   }
}
