/*
 * Handles a POST whose JSON body names a sample by id and version and supplies a context map of
 * named references, each an object with uri and label. The body is checked key by key and the
 * context is turned into OSLCReference values. The matching registered definition is then run
 * through SampleExecutor. Any artifacts the run records on the context are written back as JSON in
 * the same uri/label shape, and each failure is answered with 400 Bad Request carrying a message.
 */
package com.ibm.team.calm.foundation.sample.service.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.service.ISampleSetupService;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.calm.foundation.sample.service.internal.registry.SampleDefinition;
import com.ibm.team.calm.foundation.sample.service.internal.registry.SampleDefinitionRegistry;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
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

/**
 * 
 * The Sample Setup service handles REST requests to execute sample setup.
 * 
 * The incoming Sample Context Map should be an instance of JSONObject and
 * contain a <code>sample</code> object with the keys <code>id</code>
 * indicating which sample should be created, <code>version</code> and
 * <code>context</code> defining the sample context.
 * 
 */
public class SampleSetupService extends TeamRawService implements ISampleSetupService {

    /**
     * Keys read from the request body; uri and label also name the fields of each reference
     * object, both in the request and in the response.
     */
    private final static String CONTEXT = "context";
    private final static String VERSION = "version";
    private final static String ID = "id";
    private final static String SAMPLE = "sample";
    private final static String URI_ID = "uri";
    private final static String LABEL_ID = "label";

    @Override
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        JSONObject sampleContext = null;
        // A body is read only when its length is known and positive. A request with no body, or
        // with an unknown length of -1, leaves sampleContext null and ends in the invalid-context
        // error at the bottom.
        if (req.getContentLength() > 0) {
            BufferedReader in = req.getReader();
            try {
                sampleContext = JSONObject.parse(in);
            } finally {
                // The reader is closed whether or not parsing succeeds, and a failure to close is
                // only logged so it does not replace the parse outcome.
                try {
                    in.close();
                } catch (IOException ioe) {
                    getLog().error(ioe.getMessage(), ioe);
                }
            }
        }
        if (sampleContext != null) {
            JSONObject sample;
            String sampleId;
            String sampleVersion;

            Map<String, OSLCReference> references = new HashMap<String, OSLCReference>();
            try {
                // Required keys are checked in the order sample, id, version, context.
                // failWithError always throws, so the first missing key stops validation and
                // becomes a 400 response naming that key.
                sample = (JSONObject) sampleContext.get(SAMPLE);
                if (sample == null) {
                    failWithError(SAMPLE);
                }

                sampleId = (String) sample.get(ID);
                if (sampleId == null) {
                    failWithError(ID);
                }

                sampleVersion = (String) sample.get(VERSION);
                if (sampleVersion == null) {
                    failWithError(VERSION);
                }

                JSONObject context = (JSONObject) sample.get(CONTEXT);
                if (context == null) {
                    failWithError(CONTEXT);
                }

                // Only context entries whose value is a JSON object become references, keyed by
                // the entry name. For a context {"project": {"uri": u, "label": l}, "note": "x"}
                // only project is kept, and a reference object lacking uri or label fails the
                // whole request.
                Set<Map.Entry> entries = context.entrySet();
                for (Map.Entry entry : entries) {
                    String id = (String) entry.getKey();
                    if (entry.getValue() instanceof JSONObject) {
                        JSONObject reference = (JSONObject) entry.getValue();
                        references.put(id, toReference(reference));
                    }
                }
            } catch (SampleException ex) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
                return;
            }

            // An unknown id yields null here and is reported in the else branch rather than
            // through an exception.
            SampleDefinition sampleDefinition = SampleDefinitionRegistry.getSetupDefinition(sampleId);
            if (sampleDefinition != null) {
                try {
                    IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    IContributorService contributorService = (IContributorService) getService(IContributorService.class);
                    ILocationService locationService = (ILocationService) getService(ILocationService.class);
                    // The context carries the parsed references, the requested version and the
                    // repository services the setup uses, and it collects the artifacts the setup
                    // adds.
                    SampleContextImpl contextImpl = new SampleContextImpl(references, sampleVersion, itemService,
                            contributorService, locationService);
                    // Runs synchronously with a monitor that reports nowhere, so the response is
                    // written only after the whole setup has finished.
                    SampleExecutor.executeSetup(sampleDefinition, contextImpl, new NullProgressMonitor());
                    ServletOutputStream outputStream = resp.getOutputStream();
                    Map<String, OSLCReference> addedArtifacts = contextImpl.getAddedArtifacts();
                    // When nothing was added no body is written; otherwise each added artifact
                    // becomes an entry of the form name -> {uri, label}.
                    if (!addedArtifacts.isEmpty()) {
                        JSONObject addedArtifactsJson = new JSONObject();
                        Set<Map.Entry<String, OSLCReference>> addedEntries = addedArtifacts.entrySet();
                        for (Map.Entry<String, OSLCReference> entry : addedEntries) {
                            addedArtifactsJson.put(entry.getKey(), toJson(entry.getValue()));
                        }
                        OutputStreamWriter out = new OutputStreamWriter(outputStream);
                        try {
                            addedArtifactsJson.serialize(out);
                        } finally {
                            try {
                                out.close();
                            } catch (IOException ioe) {
                                getLog().error(ioe.getMessage(), ioe);
                            }
                        }
                    }
                    resp.setStatus(HttpServletResponse.SC_OK);  
                } catch (IllegalArgumentException e) {
                    getLog().error(e.getMessage(), e);
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (SampleException e) {
                    getLog().error(e.getMessage(), e);
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (TeamRepositoryException e) {
                    getLog().error(e.getMessage(), e);
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                } catch (Exception e) {
                    getLog().error(e.getMessage(), e);
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }

            } else {
                getLog().error(NLS.bind(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_DEFINITION"), sampleId)); //$NON-NLS-1$
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        NLS.bind(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_DEFINITION"), sampleId)); //$NON-NLS-1$
            }
        } else {
            getLog().error(Messages.getClientString("SampleSetupService.INVALID_SAMPLE_CONTEXT")); //$NON-NLS-1$
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    Messages.getClientString("SampleSetupService.INVALID_SAMPLE_CONTEXT")); //$NON-NLS-1$
        }

    }

    /**
     * Builds the missing-key message with the key name and throws it, so it never returns
     * normally.
     */
    private void failWithError(String str) throws SampleException {
        throw new SampleException(NLS.bind(Messages.getClientString("SampleSetupService.ERROR_MISSING_ARTIFACT"), str)); //$NON-NLS-1$
    }

    /**
     * Converts one {uri, label} object into a reference. Both keys are required, and the uri
     * string is parsed with URI.create.
     */
    private OSLCReference toReference(JSONObject obj) throws SampleException {
        String uri = (String) obj.get(URI_ID);
        if (uri == null) {
            failWithError(URI_ID);
        }
        String label = (String) obj.get(LABEL_ID);
        if (label == null) {
            failWithError(LABEL_ID);
        }
        return new OSLCReference(URI.create(uri), label);
    }

    /**
     * Writes a reference back in the same uri/label shape that toReference reads.
     */
    private JSONObject toJson(OSLCReference reference) {
        JSONObject json = new JSONObject();
        json.put(URI_ID, reference.getResourceURI().toString());
        json.put(LABEL_ID, reference.getLabel());
        return json;
    }
}
