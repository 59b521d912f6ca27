/*
 * Returns a client message for the first failed check on an attachment path, or null when the path
 * passes every check.
 */
package com.ibm.team.process.internal.authoring.service.utils;

public class Validation {
    public static String validateAttachmentPath(String attachmentPath) {
        if ((attachmentPath == null) || (attachmentPath.length() == 0)) {
            return Messages.getClientString("Validation.0"); //$NON-NLS-1$
        }
        if (attachmentPath.indexOf('\\') != -1) {
            return Messages.getClientString("Validation.1"); //$NON-NLS-1$
        }
        // Indexing is safe here because null and empty paths already returned.
        if (attachmentPath.charAt(0) == '/') {
            return Messages.getClientString("Validation.2");            }
        return null;
    }
}
