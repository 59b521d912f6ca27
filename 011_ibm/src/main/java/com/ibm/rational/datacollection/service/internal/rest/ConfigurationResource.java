/*
 * Exposes the data-warehouse connection settings and the ETL tuning settings for reading and
 * writing over REST. The get handler reads each value from the server configuration, turns unset
 * ones into empty strings and sends a blank placeholder in place of the password. The post handler
 * refuses to run while a job is running. Otherwise it splits the request JSON into database
 * properties, written at once, and ETL properties, written on a background thread that then
 * reloads the configuration and column mappings. Because the placeholder is blank, posting back
 * what get returned keeps the stored password.
 */
package com.ibm.rational.datacollection.service.internal.rest;

import com.ibm.rational.datacollection.common.error.internal.HttpServletErrHandler;
import com.ibm.rational.datacollection.common.exception.GeneralException;
import com.ibm.rational.datacollection.common.internal.IDataCollectionService;
import com.ibm.rational.datacollection.etl.utils.JDBCUtil;
import com.ibm.rational.datacollection.service.exception.ServiceException;
import com.ibm.rational.datacollection.service.internal.DataCollectionService;
import com.ibm.rational.datacollection.service.internal.util.Config;
import com.ibm.rational.datacollection.service.internal.util.DataCollectionClient;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.ServerConfiguration;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ConfigurationResource extends AbstractStorageResource {
    private static Logger logger = Logger.getLogger(ConfigurationResource.class.getName());
    
    public String getResourceName() {
        return "configuration";
    }
    
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, IDataCollectionService context) throws TeamRepositoryException {
        try {
            // Checked before anything is read or written, so a rejected request leaves every
            // setting unchanged.
            if (Config.getInstance().isJobRunning()) {
                ServiceException se = new ServiceException("AbstractStorageResource_ERROR_JOB_RUNNING");
                HttpServletErrHandler.handleException(request, response, se, 403, logger, true);
                return;
            }
            
            // Read before any update so that a blank or unchanged password in the request can be
            // compared against it and fall back to it.
            String oldPassword = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.datawarehouse", "db.jdbc.password");
            
            String props = getRequestData(request, "UTF-8");
            JSONObject jsonProps = (JSONObject) JSONObject.parse(new StringReader(props));
            JSONObject dwProps = new JSONObject();
            String newPassword = (String) jsonProps.get("db.jdbc.password");
            // A blank value, such as the placeholder of spaces sent by get, trims to length zero
            // and falls back to the stored password.
            if (newPassword == null || newPassword.trim().length() == 0)
                newPassword = oldPassword;
            // The password is put in the update only when it is non-empty and differs from the
            // stored one, so an unchanged password is not rewritten.
            if (newPassword != null && newPassword.length() > 0 && !newPassword.equals(oldPassword))
                dwProps.put("db.jdbc.password",  newPassword);
            dwProps.put("db.jdbc.location",  jsonProps.get("db.jdbc.location"));
            dwProps.put("db.vendor",  jsonProps.get("db.vendor"));
            Config.updateConfigurationProperties("com.ibm.team.datawarehouse.service.internal.RemoteDatabaseService", dwProps);
            
            Map<String, String> dccProps = new HashMap<String, String>();
            // The Object cast selects String.valueOf(Object), so a number such as 4 becomes "4"
            // and a key missing from the request becomes the text "null".
            dccProps.put("etl.thread.size", String.valueOf((Object)jsonProps.get("etl.thread.size")));
            dccProps.put("etl.jdbc.connection.size", String.valueOf((Object)jsonProps.get("etl.jdbc.connection.size")));
            dccProps.put("etl.storage.size", String.valueOf((Object)jsonProps.get("etl.storage.size")));
            dccProps.put("etl.connection.retrytimes", String.valueOf((Object)jsonProps.get("etl.connection.retrytimes")));
            dccProps.put("etl.connection.timeout", String.valueOf((Object)jsonProps.get("etl.connection.timeout")));
            dccProps.put("etl.queue.wait.timeout", String.valueOf((Object)jsonProps.get("etl.queue.wait.timeout")));
            dccProps.put("etl.db2db.sql.batch.size", String.valueOf((Object)jsonProps.get("etl.db2db.sql.batch.size")));
            dccProps.put("etl.jdbc.connection.timeout", String.valueOf((Object)jsonProps.get("etl.jdbc.connection.timeout")));
            dccProps.put("etl.admin.email", String.valueOf((Object)jsonProps.get("etl.admin.email")));
            
            // The order matters: the properties are stored first, then the configuration is
            // fetched again, and only then are column mappings rebuilt from the refreshed database
            // type and connection string.
            Runnable updateProperties = new Runnable() {

                @Override
                public void run() {
                    try {
                        Config.updateConfigurationProperties(DataCollectionService.class.getName(), dccProps);
                        Config.fetchConfiguration();
                        JDBCUtil.setColumnMappings(Config.getDbType(), Config.getConnectionString());
                    } catch (Exception e) {
                        // Errors are ignored.
                    }
                }
                
            };
            
            // The thread is started without waiting, so the response below is sent before the ETL
            // properties are stored, and any failure inside run never reaches the client.
            new Thread(updateProperties).start();
            
            // Status 200 only means the database properties were stored and the background update
            // was started.
            response.setStatus(HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            // Covers parsing failures as well, such as a body that is not a JSON object and so
            // fails the cast.
            HttpServletErrHandler.handleException(request, response, e, logger, true);
        }
    }
    
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IDataCollectionService context) throws TeamRepositoryException, GeneralException {        
        try {
           new DataCollectionClient(request, response, context);
           // Database settings are read from the datawarehouse namespace and ETL settings from the
           // datacollection namespace.
           String location = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.datawarehouse", "db.jdbc.location");
           String dbVendor = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.datawarehouse", "db.vendor");
           Integer threadSize = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.thread.size");
           Integer connectionSize = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.jdbc.connection.size");
           Integer storageSize = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.storage.size");
           Integer connectionRetrytimes = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.connection.retrytimes");
           Integer connectionTimeout = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.connection.timeout");
           Long queueWaitTimeout = ServerConfiguration.INSTANCE.getLongConfigProperty("com.ibm.rational.datacollection", "etl.queue.wait.timeout");
           Integer sqlBatchSize = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.db2db.sql.batch.size");
           Integer jdbcConnectionTimeout = ServerConfiguration.INSTANCE.getIntegerConfigProperty("com.ibm.rational.datacollection", "etl.jdbc.connection.timeout");
           String adminEmail = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.rational.datacollection", "etl.admin.email");
           
           JSONObject jsonProps = new JSONObject();
           // The start index is 5 to 9 in a 15-character string of spaces, so the result is 6 to
           // 10 spaces; for example, 7 gives 8 spaces. The stored password is never returned.
           jsonProps.put("db.jdbc.password",  "               ".substring((int)ThreadLocalRandom.current().nextInt(5, 10)));
           jsonProps.put("db.jdbc.location", location != null ? location : "");
           jsonProps.put("db.vendor", dbVendor != null ? dbVendor : "");
           // An unset value becomes an empty string, so each ETL field in the JSON holds either a
           // number or "".
           jsonProps.put("etl.thread.size", threadSize != null ? (Object) threadSize : (Object) "");
           jsonProps.put("etl.jdbc.connection.size", connectionSize != null ? (Object) connectionSize : (Object) "");
           jsonProps.put("etl.storage.size", storageSize != null ? (Object) storageSize : (Object) "");
           jsonProps.put("etl.connection.retrytimes", connectionRetrytimes != null ? (Object) connectionRetrytimes : (Object) "");
           jsonProps.put("etl.connection.timeout", connectionTimeout != null ? (Object) connectionTimeout : (Object) "");
           // Read as a Long while the other ETL sizes and timeouts are read as Integer.
           jsonProps.put("etl.queue.wait.timeout", queueWaitTimeout != null ? (Object) queueWaitTimeout : (Object) "");
           jsonProps.put("etl.db2db.sql.batch.size", sqlBatchSize != null ? (Object) sqlBatchSize : (Object) "");
           jsonProps.put("etl.jdbc.connection.timeout", jdbcConnectionTimeout != null ? (Object) jdbcConnectionTimeout : (Object) "");
           jsonProps.put("etl.admin.email", adminEmail != null ? (Object) adminEmail : (Object) "");
          
           response.setStatus(HttpURLConnection.HTTP_OK);
           writeJsonResponse(response, jsonProps);
        } catch (Exception e) {
            // Unlike post, which writes the error to the response through the handler, get wraps
            // any failure in a ServiceException and throws it to the caller.
            ServiceException se = new ServiceException(e);
           throw se;
        }
        
    }    
}
