/*
 * Sends a Jena model as the response body, serialised in the language named at construction, with
 * the given content type, status and extra headers.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.ibm.team.rtc.service.oslc.util.EmptyIterable;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.io.IOException;
import java.io.OutputStream;

public class JenaRepresentation extends AbstractRepresentation {

    private final Model model;
    private final String contentType;
    private final String lang;

    public JenaRepresentation(Model model, String contentType, String lang, int statusCode,
            Iterable<Pair<String, String>> resultHeaders) {
        super(statusCode, resultHeaders);
        this.model = model;
        this.contentType = contentType;
        this.lang = lang;
    }

    @Override
    protected String getContentType() {
        return contentType;
    }

    @Override
    protected Iterable<Pair<String, String>> getHTTPHeaders() {
        // Adds no headers of its own, so only the headers passed to the constructor are sent.
        return appendHeaders(EmptyIterable.<Pair<String, String>>create());
    }

    @Override
    protected void writeRepresentation(OutputStream out) throws IOException {
        // The OSLC/XML name selects the local OslcRDFWriter, which is given no base URI. Any other
        // name goes straight to Model.write, so it must be a language Jena accepts.
        if (OslcRDFWriter.OSLC_XML_LANG.equals(lang)) {
            RDFWriter writer = new OslcRDFWriter();
            writer.write(model, out, null);
        } else {
            model.write(out, lang);
        }
    }
}
