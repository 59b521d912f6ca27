/*
 * Handles a POST whose JSON body names a registered sample and supplies its artifact references,
 * runs that sample through SampleExecutor with a SampleContextImpl, and replies with the
 * references the contributions added. Validation and setup failures are logged and returned as
 * HTTP 400 with the exception message. The request is checked first, then services are fetched,
 * then the sample runs, and only after that is the reply body written.
 */
package com.ibm.team.lpa.sample.sdk.service.internal;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.sample.sdk.service.ISampleSetupService;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.lpa.sample.sdk.service.internal.registry.SampleDefinition;
import com.ibm.team.lpa.sample.sdk.service.internal.registry.SampleDefinitionRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.IOSLCReference;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.NullProgressMonitor;

public class SampleSetupService extends TeamRawService implements ISampleSetupService {

    /**
     * Expected body: {"sample":{"id":..,"version":..,"iteration":n,"context":{"<artifact
     * id>":{"uri":..,"label":..}}}}; these constants are the keys read from it.
     */
    private static final String CONTEXT = "context";
    private static final String VERSION = "version";
    private static final String ITERATION = "iteration";
    private static final String ID = "id";
    private static final String SAMPLE = "sample";
    /**
     * The uri and label keys are shared by toReference and toJson, so an entry in the reply has
     * the same shape as an entry in a request's context.
     */
    private static final String URI_ID = "uri";
    private static final String LABEL_ID = "label";

    /**
     * {@inheritDoc}
     */
    public void perform_POST(String uri, final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        JSONObject sampleContext = null;
        // A body with unknown length makes getContentLength return -1, so it is never parsed and
        // ends in the invalid-context reply below.
        if (request.getContentLength() > 0) {
            BufferedReader requestInputStream = request.getReader();
            try {
                sampleContext = JSONObject.parse(requestInputStream);
            } finally {
                // A failure to close the reader is only logged, so a body that was already parsed
                // is still processed.
                try {
                    requestInputStream.close();
                } catch (IOException e) {
                    getLog().error(e.getMessage(), e);
                }
            }
        }
        // Null here means an empty or absent body; it ends in the invalid sample context reply at
        // the end of the method.
        if (sampleContext != null) {
            Map<String, IOSLCReference> references = new HashMap<String, IOSLCReference>();
            String sampleId;
            String sampleVersion;
            // Initialised only because failWithError always throws, which the compiler cannot see;
            // validation never continues past a missing field.
            int sampleIteration = 0;
            JSONObject sample = null;
            try {
                // get the sample
                sample = (JSONObject) sampleContext.get(SAMPLE);
                // Each failWithError below throws a SampleException naming the missing or invalid
                // key, and the catch after the validation block turns it into a 400.
                if (sample == null)
                    failWithError(SAMPLE);

                // get the sample information
                sampleId = (String) sample.get(ID);
                if (sampleId == null)
                    failWithError(ID);
                // Further down, the version must also parse as a float of at least 6.01: "6.0" is
                // rejected, while "6.01" and "7" pass.
                sampleVersion = (String) sample.get(VERSION);
                if (sampleVersion == null)
                    failWithError(VERSION);
                Object iterationObj = sample.get(ITERATION);
                // Only a value whose runtime class is exactly Long counts, so a string iteration
                // is rejected just like a missing one.
                if (iterationObj != null && iterationObj.getClass().getName().equals("java.lang.Long")) {
                    sampleIteration = ((Long) iterationObj).intValue();
                    // The iteration must be at least 1; for example 0 or -3 is rejected even
                    // though it is a valid Long.
                    if (sampleIteration < 1)
                        failWithError(ITERATION);
                } else
                    failWithError(ITERATION);

                // check the version
                if (Float.valueOf(sampleVersion) < 6.01f)
                    failWithError(VERSION);

                // get the sample model export
                JSONObject context = (JSONObject) sample.get(CONTEXT);
                if (context == null)
                    failWithError(CONTEXT);

                // Each context entry maps an artifact identifier id to a reference object.
                Set<Map.Entry> entries = context.entrySet();
                for (Map.Entry entry : entries) {
                    String id = (String) entry.getKey();
                    // Entries whose value is not a JSON object are skipped silently, while an
                    // object that lacks uri or label fails the whole request through toReference.
                    if (entry.getValue() instanceof JSONObject) {
                        JSONObject reference = (JSONObject) entry.getValue();
                        references.put(id, toReference(reference));
                    }
                }
            } catch (SampleException e) {
                // Returns before any sample lookup, so no contribution runs on an invalid request.
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                return;
            }

            // An id with no registered definition is logged and answered with 400 in the else
            // branch below.
            SampleDefinition sampleDefinition = SampleDefinitionRegistry.getSetupDefinition(sampleId);
            if (sampleDefinition != null) {
                try {
                    // get the services ahead of time, to throw early
                    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    IContributorService contributorService = (IContributorService) getService(IContributorService.class);
                    ILocationService locationService = (ILocationService) getService(ILocationService.class);

                    // The context is built from the validated request data and lives only for this
                    // request.
                    SampleContextImpl contextImpl = new SampleContextImpl(references, sampleVersion, sampleIteration,
                            itemService, contributorService, locationService);
                    // Progress is not reported anywhere; the executor still marks this monitor
                    // done.
                    SampleExecutor.executeSetup(sampleDefinition, contextImpl, new NullProgressMonitor());

                    // create a map of the added artifacts and send it back in
                    // the response
                    ServletOutputStream outputStream = response.getOutputStream();
                    // Holds only references put by contributions, not the ones sent in the
                    // request.
                    Map<String, IOSLCReference> addedArtifacts = contextImpl.getAddedArtifacts();
                    JSONObject addedArtifactsJson = new JSONObject();
                    // With no added artifacts the reply is the empty object {}.
                    if (!addedArtifacts.isEmpty()) {
                        Set<Map.Entry<String, IOSLCReference>> addedEntries = addedArtifacts.entrySet();
                        for (Map.Entry<String, IOSLCReference> entry : addedEntries) {
                            // For example, an added "plan" entry becomes
                            // "plan":{"uri":"...","label":"..."}.
                            addedArtifactsJson.put(entry.getKey(), toJson(entry.getValue()));
                        }
                    }

                    OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                    try {
                        addedArtifactsJson.serialize(writer);
                    } finally {
                        try {
                            // Closing the writer also closes the servlet output stream, so nothing
                            // more can be written to the body after this point.
                            writer.close();
                        } catch (IOException e) {
                            getLog().error(e.getMessage(), e);
                        }
                    }

                    String domainArrayName = contextImpl.getDomainName() + "_artifacts_status";
                    JSONObject domainStatus = (JSONObject) sample.get(domainArrayName);
                    JSONArray createStatus = null;
                    JSONArray linkStatus = null;

                    if (domainStatus != null) {
                        createStatus = (JSONArray) domainStatus.get("create");
                        linkStatus = (JSONArray) domainStatus.get("link");
                    } else {
                        createStatus = new JSONArray();
                        linkStatus = new JSONArray();
                        domainStatus = new JSONObject();
                    }

                    // Each list gets the value from the context: null if the status was never set,
                    // "ok" for success, or the failure message.
                    createStatus.add(contextImpl.getCreateStatus());
                    linkStatus.add(contextImpl.getLinkStatus());

                    domainStatus.put("create", createStatus);
                    domainStatus.put("link", linkStatus);

                    sample.put(domainArrayName, domainStatus);
                    // set the response status
                    response.setStatus(HttpServletResponse.SC_OK);
                } catch (IllegalArgumentException e) {
                    // The catches keep SampleException before TeamRepositoryException because it
                    // is a subclass; in the other order the later catch would be unreachable and
                    // would not compile.
                    getLog().error(e.getMessage(), e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (SampleException e) {
                    getLog().error(e.getMessage(), e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (TeamRepositoryException e) {
                    getLog().error(e.getMessage(), e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (Exception e) {
                    // Any other runtime failure, such as a ClassCastException from the casts
                    // above, also becomes a 400 with its message.
                    getLog().error(e.getMessage(), e);
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }
            } else {
                // The same bound message goes to the log and to the client.
                getLog().error(
                        NLS.bind(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_DEFINITION"), sampleId));
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        NLS.bind(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_DEFINITION"), sampleId));
            }

        } else {
            getLog().error(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_CONTEXT"));
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    Messages.getClientString("SampleSetupService.INVALID_SAMPLE_CONTEXT"));
        }
    }

    /**
     * Always throws, so callers can treat the call as the end of their path; the message names the
     * offending key.
     */
    private void failWithError(String identifier) throws SampleException {
        throw new SampleException(NLS.bind(Messages.getClientString("SampleSetupService.ERROR_MISSING_ARTIFACT"),
                identifier));
    }

    /**
     * Both uri and label are required; a missing one throws a SampleException naming that key.
     */
    private IOSLCReference toReference(JSONObject obj) throws SampleException {
        final String uri = (String) obj.get(URI_ID);
        if (uri == null)
            failWithError(URI_ID);

        final String label = (String) obj.get(LABEL_ID);
        if (label == null)
            failWithError(LABEL_ID);

        // The returned reference captures both values once, so later changes to the JSON object do
        // not affect it.
        return new IOSLCReference() {

            private final String fLabel;
            private final URI fURI;

            {
                fLabel = label;
                // The URI is parsed once, when the reference is built, rather than on every
                // getResourceURI call.
                fURI = URI.create(uri);
            }

            public URI getResourceURI() {
                return fURI;
            }

            public String getLabel() {
                return fLabel;
            }
        };
    }

    /**
     * Inverse of toReference: writes the URI as a string under the same uri and label keys.
     */
    private JSONObject toJson(IOSLCReference reference) {
        JSONObject json = new JSONObject();
        json.put(URI_ID, reference.getResourceURI().toString());
        json.put(LABEL_ID, reference.getLabel());
        return json;
    }
}
