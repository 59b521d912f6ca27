/*
 * Wraps a team service context in an object whose toString renders the context's fields as
 * readable text. The text is built on each toString call from the context's current values, so
 * passing the wrapper to a logger costs nothing unless the message is actually formatted.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

public class ServiceContextStringAdaptor {
    /**
     * Each entry renders as a tab, the label, a colon and space, the value, then a newline.
     */
    private static final String nvpFormat = "\t%s: %s\n"; //$NON-NLS-1$
    
    /**
     * The context is captured by the anonymous object. A null context is allowed and prints as
     * "null".
     */
    public static Object getInstance(final TeamServiceContext tsc) {
        return new Object(){
            public String toString() {
                if (tsc == null) return "null"; //$NON-NLS-1$
                StringBuilder buf = new StringBuilder();
                buf.append("TeamServiceContext state\n"); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Content encoding", tsc.getContentEncoding())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Contributor record UUID", tsc.getContributorRecordUUID())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Original Contributor Record UUID", tsc.getOriginalContributorRecordUUID())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Contributor UUID", tsc.getContributorUUID())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Original Contributor UUID", tsc.getOriginalContributorUUID())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Request method", tsc.getMethod())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Repository URL", tsc.getRepositoryURL())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Request Repository URL", tsc.getRequestRepositoryURL())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Local server URL", tsc.getLocalServerURL())); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "UserId", tsc.getUserid())); //$NON-NLS-1$
                // Boolean flags are converted to strings explicitly before formatting.
                buf.append(String.format(nvpFormat, "Is executing in method", Boolean.toString(tsc.executingInMethod()))); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Is Impersonating User", Boolean.toString(tsc.isImpersonatingUser()))); //$NON-NLS-1$
                buf.append(String.format(nvpFormat, "Is Functional User", Boolean.toString(tsc.isAuthenticatedAsFunctionalUser()))); //$NON-NLS-1$
                IConfiguration config = tsc.getConfiguration();
                // The Configuration line appears only when a configuration is set. It shows the
                // configuration's name, or "[ UUID: ... ]" with the item id when the name is null.
                if (config != null) {
                    String configString = config.getName();
                    if (configString == null) {
                        configString = "[ UUID: "  + config.getItemId().getUuidValue() + " ]";  //$NON-NLS-2$ //$NON-NLS-1$
                    }
                    buf.append(String.format(nvpFormat, "Configuration", configString)); //$NON-NLS-1$
                }
                return buf.toString();
            }
        };
    }
}
