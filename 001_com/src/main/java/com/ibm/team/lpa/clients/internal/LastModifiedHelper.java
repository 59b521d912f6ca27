package com.ibm.team.lpa.clients.internal;

import unnamed.HttpResponse;

public class LastModifiedHelper {

    /**
     * Static, so a single value is shared by every instance of this class.
     */
    private static String lastModified;

    public LastModifiedHelper() {
        throw new Error("Unresolved compilation problems: \n"
                + "\tThe import org.apache.http.HttpResponse cannot be resolved\n"
                + "\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * Return the last modification time of the resource.
     * 
     * @return The last modification time as a String.
     */
    public String getLastModified() {
        throw new Error("Unresolved compilation problem: \n"
                + "");
    }

    /**
     * Update the modification time from the given response.
     * 
     * @param response
     *            The HTTP response to process.
     */
    public void update(final HttpResponse response) {
        throw new Error("Unresolved compilation problem: \n"
                + "\tHttpResponse cannot be resolved to a type\n");
    }
}
