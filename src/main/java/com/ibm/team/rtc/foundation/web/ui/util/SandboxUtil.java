package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.lang.DojoObject;

/**
 * The sandbox decision is a plain substring test: a URI containing the attachment path segment
 * anywhere, even in its query string, requires a sandbox.
 */
public class SandboxUtil extends DojoObject {
    /**
     * Path segment of requests for attachments.
     */
    private static final String ATTACHMENT_PATH_SEGMENT = "/com.ibm.team.workitem.Attachment/";

    /**
     * Returns whether the resource URI needs to be rendered in an iframe with the sandbox attribute set or not. Clients are encouraged to use this function to decide whether the requested resource is requested in an iframe.
     * 
     * @param resourceLinkUri
     *            URI of the resource link.
     * @return Whether the resource needs to be requested in an iframe or not.
     */
    public static boolean requiresSandbox(String resourceLinkUri) {
        // Currently only attachment URIs require a sandbox.
        if (resourceLinkUri.indexOf(ATTACHMENT_PATH_SEGMENT) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Convenience function for <code>anchorNode</code> elements. Opposed to <code>requiresSandbox</code> checks if the passed in anchor elements has an <code>href</code> attribute and if that href value needs to be rendered in an iframe with the sandbox attribute set.
     * 
     * @param anchorNode
     *            Anchor element to to check the <code>href</code> attribute.
     * @return Whether the <code>href</code> attribute of the passed in <code>anchorNode</code> is set and the value needs to be requested in an iframe with the sandbox attribute set.
     */
    public static boolean hasHrefWhichRequiresSandbox(HTMLAnchorElement anchorNode) {
        // A null href returns false here because requiresSandbox calls indexOf on its argument and
        // must not receive null.
        if (anchorNode.href != null) {
            return requiresSandbox(anchorNode.href);
        }

        return false;
    }
}
