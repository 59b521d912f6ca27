/*
 * Builds an HTTP 302 response that sends the client to a given URI. The response carries a
 * Location header with the URI and a small UTF-8 HTML page whose body is a localized message built
 * from the target. create starts with an empty list of extra headers, so Location is the only
 * header this class adds.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.hp.hpl.jena.util.FileUtils;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.util.Collection;

import javax.servlet.http.HttpServletResponse;

public final class RedirectRepresentation extends AbstractRepresentation {

    private final URI redirectUri;

    public static IOslcRepresentation create(URI redirectUri) {
        // The list is created empty, and create keeps no reference to it, so no extra headers are
        // added through it.
        Collection<Pair<String, String>> additionalHeaders = Factories.<Pair<String, String>>arrayList();
        return new RedirectRepresentation(redirectUri, additionalHeaders);
    }

    private RedirectRepresentation(URI redirectUri, Iterable<Pair<String, String>> additionalHeaders) {
        // Status is always 302 Found.
        super(HttpServletResponse.SC_FOUND, additionalHeaders);
        this.redirectUri = redirectUri;
    }

    @Override
    protected String getContentType() {
        // The charset suffix matches the UTF-8 writer that writeRepresentation uses.
        return ContentType.HTML.getMimeType() + "; charset=utf-8"; //$NON-NLS-1$
    }

    @Override
    protected Iterable<Pair<String, String>> getHTTPHeaders() {
        Collection<Pair<String, String>> redirectHeaders = Factories.<Pair<String, String>>arrayList();
        redirectHeaders.add(Pair.create("Location", redirectUri.toString())); //$NON-NLS-1$
        return appendHeaders(redirectHeaders);
    }

    @Override
    protected void writeRepresentation(OutputStream out) throws IOException {
        StringBuilder display = new StringBuilder();
        display.append("<!DOCTYPE html>"); //$NON-NLS-1$
        display.append("<html>"); //$NON-NLS-1$
        display.append("<body>"); //$NON-NLS-1$
        // The URI is passed twice, filling the message's first two placeholders with the same
        // value.
        display.append(NLS.bind(Messages.RedirectRepresentation_REDIRECTING, redirectUri, redirectUri));
        display.append("</body>"); //$NON-NLS-1$
        display.append("</html>"); //$NON-NLS-1$
        // The flush is needed because AbstractRepresentation reads the byte buffer as soon as this
        // method returns. The writer is not closed, so out is left open.
        Writer writer = FileUtils.asUTF8(out);
        writer.write(display.toString());
        writer.flush();
    }
}
