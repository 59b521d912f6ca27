/*
 * Registers and lists compare providers through the CompareProviderList endpoint. register stamps
 * the list with a URI under the application URL and hands it to the inherited create, while
 * getProviders reads the providers path below the fronting name and parses the JSON response into
 * CompareProvider objects.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.models.internal.JsonUtils;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;

import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.type.TypeReference;

public class CompareProviderClient extends AbstractVvcClient<CompareProviderList> {

    public CompareProviderClient(IRequestExecutor executor) {
        super(executor, CompareProviderList.class);
    }

    /**
     * The caller's list is changed in place: its URI is overwritten with the application URL plus
     * vvcCompareProvider before creation.
     */
    public void register(CompareProviderList compareProviderList) {
        if (compareProviderList == null) {
            throw new IllegalArgumentException("compareProviderList is null");
        }

        compareProviderList.setUri(UrlUtils.appendSegmentToUrl(executor.getAppUrl(), "vvcCompareProvider"));
        create(compareProviderList);
    }

    public List<CompareProvider> getProviders() {
        String uri = UrlUtils.appendSegmentToUrl(getFrontingName(), "providers");
        return doGet(uri, true, "application/json", new ResponseHandler<List<CompareProvider>>() {
            public List<CompareProvider> handle(HttpRequest request, HttpResponse response) {
                // Non-OK responses are rejected by insistOk before parsing, and any parsing
                // failure is rethrown wrapped in VvcRuntimeException.
                HttpUtils.insistOk(request, response);
                try {
                    return JsonUtils.readValue(response, new TypeReference<List<CompareProvider>>() {
                    });
                } catch (Exception e) {
                    throw VvcRuntimeException.wrap(e);
                }
            }
        });
    }

}
