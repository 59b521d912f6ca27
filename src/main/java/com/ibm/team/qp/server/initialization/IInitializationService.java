package com.ibm.team.qp.server.initialization;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * API that provides initialization information back to the client.
 * The service has two flavors an initialization data call getInitializationData() and the endpoint
 * needs to access its ETag value.
 * 
 * (The endpoint and etag calls are provided in case the service wants to provide caching information
 * that may be harder to implement by just servicing the data.)
 */
public interface IInitializationService {

    /**
     * Return the etag value for this service.
     * 
     * @param serviceId The id of the service that is invoking this call (in case you
     * have the same data conversion running in multiple paths and the paths are aliased.)
     * @param request The request that made it through the servlet filter to get here.  This may be
     * helpful if you want to customize your service based on information provided in the HTTP
     * request.
     * @param context The user's login context.
     * @return An etag value (ideally based on the contents of the data and valid characters
     * for an etag)
     */
    String getETag(String serviceId, HttpServletRequest request, ISessionContext context);

    /**
     * Class holding onto the result of computation of whatever information is needed.
     */
    public static class Data {
        /**
         * The fields are final but the JSONObject stays mutable, so addError can still append to
         * value after construction.
         */
        public final String name;
        /**
         * If value has an "error" property, it must be a JSONArray, or
         * InitializationDataUtil.addError rejects the object.
         */
        public final JSONObject value;
        /**
         * No null checks here; either argument may be null.
         */
        public Data(String name, JSONObject value) {
            this.name = name;
            this.value = value;
        }
    }
    
    /**
     * Return an initialization data object for the service.
     * @param serviceId The id of the service that is invoking this call
     * @param request The request that made it through the servlet filter to get here.
     * @param context The user's login context.
     * 
     * @return Returns an object of the form:
     * 
     * { "name" : "MyInitializationService", "value" : <JSONObject> }
     * 
     * The name is a string identifying the data and the value is an opaque object likely
     * containing your information.
     * 
     * Besides the intrinsic value there is a special additional property called "error".
     * This is an array that contains strings (and there is a utility routine to add these things.)
     */
    Data getInitializationData(String serviceId, HttpServletRequest request, ISessionContext context);

}
