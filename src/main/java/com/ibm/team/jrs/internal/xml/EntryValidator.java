package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jrs.service.internal.JRSException;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Ensure the root element is <code>entry</code>. In other words,
 * throws a <code>SAXException -&gt; 400 (Bad Request)</code> error, if it isn't.
 * 
 */
public class EntryValidator extends StreamingXmlProcessor {

    /**
     * Set after the first element. reset clears it, so one instance can check several documents.
     */
    private boolean processedRootElement = false;

    public EntryValidator() throws Exception {
        super();
    }

    @Override
    public void reset(OutputStream outputStream, String characterEncoding) throws Exception {
        super.reset(outputStream, characterEncoding);
        this.processedRootElement = false;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        // first, ensure the root element is an entry element
        if (!this.processedRootElement && !"entry".equals(localName)) {
            throw new SAXException(new JRSException(HttpServletResponse.SC_BAD_REQUEST));
        }
        // Goes straight to the serializer, so the base class's startElement handling is not run.
        serializer.startElement(uri, localName, name, attributes);
        if (!this.processedRootElement) {
            this.processedRootElement = true;
        }
    }

    @Override
    protected void processContentActions() throws SAXException {
    }


}
