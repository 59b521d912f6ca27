/*
 * Starts and cancels data generation over REST. A POST builds a DatagenCreateTask from the
 * request, schedules it and answers 202 with the task's monitoring URI in both Location and
 * Content-Location. A DELETE compares the "tasktracker" query value with the URI of the last task
 * created and asks that task to cancel on a match, or answers 404 with a localized message
 * otherwise. The task lives in one static field, so doDelete relies on a doPost having run first
 * and can only reach the most recently posted task.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatagenService extends RMRestService {

    private static Log logger = LogFactory.getLog(DatagenService.class);
    /**
     * Shared by every instance and request of this service; each POST replaces it.
     */
    private static DatagenCreateTask createTask = null;

    public RRCConstants.Service getServiceInfo() {
        return RRCConstants.Service.Datagen;
    }

    public IServiceResponse doPost(RestParams params) {
        createTask = new DatagenCreateTask(params);
        createTask.schedule();

        // The monitoring URI is read after schedule(), and the client polls it to follow progress.
        String datagenTaskTrackerUri = createTask.getMonitoringURI().toString();
        RMRestResponse response = new RMRestResponse();
        response.setLocation(datagenTaskTrackerUri);
        response.setProperty("Content-Location", datagenTaskTrackerUri);
        response.setContentType("text/plain");
        response.setStatusCode(202); //Set 202 Accepted, instead of 200 OK.
        return response;
    }

    public IServiceResponse doDelete(RestParams params) {
        // The URI to match comes from getDatagenTaskUri, not from the getMonitoringURI value that
        // the POST returned.
        String datagenTaskTrackerUri = createTask.getDatagenTaskUri();
        String tasktracker = params.getURI().getFirstParamValue("tasktracker");

        RMRestResponse response = new RMRestResponse();
        response.setLocation(datagenTaskTrackerUri);
        response.setProperty("Content-Location", datagenTaskTrackerUri);
        response.setContentType("text/plain");

        // Requires the tasktracker parameter; the comparison is exact string equality, and only a
        // match triggers cancellation.
        if (tasktracker.equals(datagenTaskTrackerUri)) {
            // Cancellation is only requested here; the 202 tells the caller the running task has
            // not necessarily stopped yet.
            createTask.setCancel();
            response.setStatusCode(202); //Set 202 Accepted, instead of 200 OK.
            logger.info(new StringBuilder("Will cancel project generation... ").append(System.currentTimeMillis())
                    .toString());
        } else {
            logger.warn("Will not cancel project generation as the task tracker uri's do not match");
            // A body is written only in the mismatch case, carrying the localized failure text.
            response.setStream(StreamUtil.stringToUTFByteStream(String
                    .format(RRSNLS.getNLS(Messages.class).failedToCancelIncorrectTaskUri)));
            response.setStatusCode(404);
        }
        return response;
    }

}
