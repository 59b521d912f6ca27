/*
 * Defines the RDF terms used to describe background service status and the staged production of
 * HTTP responses for groups of requests, all under one namespace URI. Most terms come in three
 * forms: a local name, a full URI made by appending that name to uri, and a Jena Property or
 * Resource created from the URI. The string forms are compile-time constants, while the Property
 * and Resource objects are built when their interface is first initialized. State and MBStage hold
 * plain string values rather than URIs.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class DMBackgroundService {

    /**
     * Namespace URI that prefixes every URI constant below; changing it changes all of them,
     * including the Property and Resource objects built from those URIs.
     */
    static final public String uri = "http://galbenia.net/xmlns/rmps/status/1.0/";

    /**
     * Short prefix for the namespace; nothing in this class binds it to uri, so any prefix mapping
     * has to pair them itself.
     */
    static final public String prefix = "rmpsStatus";

    /**
     * Name of an HTTP header, kept as a plain string; unlike the terms below, it is not built from
     * uri.
     */
    static final public String X_IBM_RMPS_BULK_BG_SESSION =   "X-ibm-rmps-bulk-bg-session";

    /**
     * Each URI is uri plus the same local name spelled out again in StatusPropertyName, but the
     * two interfaces are written separately, so renaming a term means editing both; for example,
     * state resolves to uri followed by "state".
     */
    public interface StatusPropertyUri{
        static final public String canceller =  uri + "canceller";
        static final public String currentTime = uri + "currentTime";
        static final public String dropCause = uri + "dropCause";
        static final public String exception = uri + "exception";
        static final public String position = uri + "position";
        static final public String requester = uri + "requester";
        static final public String requestId = uri + "requestId";
        static final public String requestTime = uri + "requestTime";
        static final public String serviceKey = uri + "serviceKey";
        static final public String startTime = uri + "startTime";
        static final public String state = uri + "state";
        static final public String statusCode = uri + "statusCode";
        static final public String stopTime = uri + "stopTime";
        static final public String syncKey = uri + "syncKey";
    }


    /**
     * Local names without the namespace, each equal to the last segment of the matching
     * StatusPropertyUri entry.
     */
    public interface StatusPropertyName{
        static final public String canceller = "canceller";
        static final public String currentTime = "currentTime";
        static final public String dropCause = "dropCause";
        static final public String exception = "exception";
        static final public String position = "position";
        static final public String requester = "requester";
        static final public String requestId = "requestId";
        static final public String requestTime ="requestTime";
        static final public String serviceKey ="serviceKey";
        static final public String startTime = "startTime";
        static final public String state = "state";
        static final public String statusCode = "statusCode";
        static final public String stopTime = "stopTime";
        static final public String syncKey ="syncKey";

    }

    /**
     * Property objects built from the StatusPropertyUri strings on first access to this interface,
     * so each carries exactly the URI listed there.
     */
    public interface StatusProperty {

        static final public Property canceller = ResourceFactory.createProperty(StatusPropertyUri.canceller);
        static final public Property currentTime = ResourceFactory.createProperty(StatusPropertyUri.currentTime);
        static final public Property dropCause = ResourceFactory.createProperty(StatusPropertyUri.dropCause);
        static final public Property exception = ResourceFactory.createProperty(StatusPropertyUri.exception);
        static final public Property position = ResourceFactory.createProperty(StatusPropertyUri.position);
        static final public Property requester = ResourceFactory.createProperty(StatusPropertyUri.requester);
        static final public Property requestId = ResourceFactory.createProperty(StatusPropertyUri.requestId);
        static final public Property requestTime =ResourceFactory.createProperty(StatusPropertyUri.requestTime);
        static final public Property serviceKey =  ResourceFactory.createProperty(StatusPropertyUri.serviceKey);
        static final public Property startTime =  ResourceFactory.createProperty(StatusPropertyUri.startTime);
        static final public Property state =  ResourceFactory.createProperty(StatusPropertyUri.state);
        static final public Property statusCode =  ResourceFactory.createProperty(StatusPropertyUri.statusCode);
        static final public Property stopTime =ResourceFactory.createProperty(StatusPropertyUri.stopTime);
        static final public Property syncKey = ResourceFactory.createProperty(StatusPropertyUri.syncKey);

    }

    /**
     * Stage identifiers as plain camelCase strings, not URIs; nothing derives them from uri or
     * from other constants, so each value is exactly the literal written here and may differ from
     * its constant name in spelling.
     */
    public interface MBStage{
        static final public String PRODUCING_RESPONSES_FOR_ADD_TO_FOLDER_REQUESTS = "producingResponsesForAddToFolderRequests";
        static final public String PRODUCING_RESPONSES_FOR_CHECK_LOCK_STATUS_REQUESTS = "producingResponsesForCheckLockStatusRequests";
        static final public String PRODUCING_RESPONSES_FOR_DELETE_REQUESTS = "producingResponsesForDeleteRequests";
        static final public String PRODUCING_RESPONSES_FOR_GET_REQUESTS = "producingResponsesForGetRequests";
        static final public String PRODUCING_RESPONSES_FOR_HEAD_REQUESTS = "producingResponsesForHeadRequests";
        static final public String PRODUCING_RESPONSES_FOR_LOCK_REQUESTS = "producingResponsesForLockRequests";
        static final public String PRODUCING_RESPONSES_FOR_POST_REQUESTS = "producingResponsesForPostRequests";
        static final public String PRODUCING_RESPONSES_FOR_GENERATE_URI_REQUESTS = "producingResponsesForGenerateUriRequests";
        static final public String PRODUCING_RESPONSES_FOR_PUT_REQUESTS = "producingResponsesForPutRequests";
        static final public String PRODUCING_RESPONSES_FOR_REMOVE_FROM_FOLDER_REQUESTS = "producingResponsesForRemoveFromFolderRequests";
        static final public String PRODUCING_RESPONSES_FOR_UNLOCK_REQUESTS = "producingResponsesForUnlLockRequests";
        static final public String GROUPPING_REQUESTS = "grouppingRequests";
    }

    /**
     * Built from MBResourceName, so a local name changed there carries into the URI automatically;
     * HttpHeader becomes uri followed by "HttpHeader".
     */
    public interface MBResourceUri{
        static final public String HttpHeader = uri + MBResourceName.HttpHeader;
        static final public String  HttpResponse = uri + MBResourceName.HttpResponse;
    }
    /**
     * Local names of the two resource types; they start with a capital letter, unlike the property
     * names.
     */
    public interface MBResourceName{
        static final public String  HttpHeader = "HttpHeader";
        static final public String  HttpResponse = "HttpResponse";
    }

    /**
     * Jena resources, not properties, for the two types, created from MBResourceUri when this
     * interface is first initialized.
     */
    public interface MBResource{
        static final public Resource HttpHeader = ResourceFactory.createResource(MBResourceUri.HttpHeader);
        static final public Resource HttpResponse = ResourceFactory.createResource(MBResourceUri.HttpResponse);
    }

    /**
     * No modifiers are written, but interface fields are implicitly public, static and final, so
     * these are as visible and as fixed as the others.
     */
    public interface MBPropertyName{

        static final String headerName = "headerName";
        static final String headerValue = "headerValue";
        static final String httpResponse = "httpResponse";
        static final String httpResponseContent = "httpResponseContent";
        static final String httpResponseHeader = "httpResponseHeader";
        static final String httpStatusLine = "httpStatusLine";
        static final String numberOfCreatedResources = "numberOfCreatedResources";
        static final String numberOfDeletedResources = "numberOfDeletedResources";
        static final String numberOfModifiedResources = "numberOfModifiedResources";
        static final String numberOfProcessedResources = "numberOfProcessedResources";
        static final String numberOfStages = "numberOfStages";
        static final String remainingRequestsToProcess =  "remainingRequestsToProcess";
        static final String remainingResourcesToProcess = "remainingResourcesToProcess";
        static final String remainingStagesToComplete = "remainingStagesToComplete";
        static final String stage = "stage";
    }

    /**
     * Each URI is uri plus the matching MBPropertyName entry, e.g. stage gives uri followed by
     * "stage"; unlike the status terms, the names are referenced rather than repeated, so names
     * and URIs cannot drift apart.
     */
    public interface MBPropertyUri{

        static final String headerName = uri + MBPropertyName.headerName;
        static final String headerValue = uri + MBPropertyName.headerValue;
        static final String httpResponse =  uri + MBPropertyName.httpResponse;
        static final String httpResponseContent = uri + MBPropertyName.httpResponseContent;
        static final String httpResponseHeader = uri + MBPropertyName.httpResponseHeader;
        static final String httpStatusLine = uri + MBPropertyName.httpStatusLine;
        static final String numberOfCreatedResources = uri + MBPropertyName.numberOfCreatedResources;
        static final String numberOfDeletedResources = uri + MBPropertyName.numberOfDeletedResources;
        static final String numberOfModifiedResources = uri + MBPropertyName.numberOfModifiedResources;
        static final String numberOfProcessedResources = uri + MBPropertyName.numberOfProcessedResources;
        static final String numberOfStages = uri + MBPropertyName.numberOfStages;
        static final String remainingRequestsToProcess =  uri + MBPropertyName.remainingRequestsToProcess;
        static final String remainingResourcesToProcess = uri + MBPropertyName.remainingResourcesToProcess ;
        static final String remainingStagesToComplete =  uri + MBPropertyName.remainingStagesToComplete ;
        static final String stage =  uri + MBPropertyName.stage;

    }

    /**
     * Property objects for the MBPropertyUri strings, created by one ResourceFactory call per
     * entry when this interface is first accessed.
     */
    public interface MBProperty{

        static final public Property headerName =  ResourceFactory.createProperty(MBPropertyUri.headerName);
        static final public Property headerValue =  ResourceFactory.createProperty(MBPropertyUri.headerValue );
        static final public Property httpResponse = ResourceFactory.createProperty(MBPropertyUri.httpResponse );
        static final public Property httpResponseContent =  ResourceFactory.createProperty(MBPropertyUri.httpResponseContent);
        static final public Property httpResponseHeader =  ResourceFactory.createProperty(MBPropertyUri.httpResponseHeader);
        static final public Property httpStatusLine =  ResourceFactory.createProperty(MBPropertyUri.httpStatusLine);
        static final public Property numberOfCreatedResources =  ResourceFactory.createProperty(MBPropertyUri.numberOfCreatedResources);
        static final public Property numberOfDeletedResources =  ResourceFactory.createProperty(MBPropertyUri.numberOfDeletedResources);
        static final public Property numberOfModifiedResources =   ResourceFactory.createProperty(MBPropertyUri.numberOfModifiedResources);
        static final public Property numberOfProcessedResources =   ResourceFactory.createProperty(MBPropertyUri.numberOfProcessedResources);
        static final public Property numberOfStages =  ResourceFactory.createProperty(MBPropertyUri.numberOfStages);
        static final public Property remainingRequestsToProcess = ResourceFactory.createProperty(MBPropertyUri.remainingRequestsToProcess);
        static final public Property remainingResourcesToProcess = ResourceFactory.createProperty(MBPropertyUri.remainingResourcesToProcess);
        static final public Property remainingStagesToComplete =  ResourceFactory.createProperty(MBPropertyUri.remainingStagesToComplete);
        static final public Property stage = ResourceFactory.createProperty(MBPropertyUri.stage);
    }




    /**
     * Status values as short strings, not URIs; a value can differ from its constant name, as
     * COMPLETED_WITH_WARNING is "warning", so compare against these constants rather than retyping
     * the names.
     */
    public interface State {
        static final public String COMPLETED = "completed";
        static final public String COMPLETED_WITH_WARNING = "warning";
        static final public String IN_PROGRESS = "inProgress";
        static final public String PENDING = "pending";
        static final public String DROPPED = "dropped";
        static final public String CANCELING = "canceling";
        static final public String CANCELED = "canceled";
        static final public String ERROR = "error";
        static final public String UNKNOWN = "unknown";
    }
}
