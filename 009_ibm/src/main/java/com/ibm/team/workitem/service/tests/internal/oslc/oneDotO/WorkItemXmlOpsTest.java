/*
 * Checks that a work item whose summary holds a character XML 1.0 forbids can still be served as
 * well-formed XML. The test stores such a work item through the work item server and resolves its
 * absolute URL. It fetches that URL over HTTP with the XML content type and parses the response
 * body. The constructors fix that content type and the default OSLC version in the base class.
 */
package com.ibm.team.workitem.service.tests.internal.oslc.oneDotO;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.tests.internal.oslc.OslcTestBase;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestSuite;

public class WorkItemXmlOpsTest extends OslcTestBase
{

    /**
     * Creates a test suite to be run in this class
     */
    public static Test suite()
    {
        return new OslcTestSetup(new TestSuite(WorkItemXmlOpsTest.class));
    }

    public WorkItemXmlOpsTest()
    {
        // Both constructors pass the same content type and version, so only the test name differs
        // between them.
        super(ContentType.XML_APP, OSLCCoreIdentifiers.VERSION_DEFAULT);
    }

    public WorkItemXmlOpsTest(String name)
    {
        super(name, ContentType.XML_APP, OSLCCoreIdentifiers.VERSION_DEFAULT);
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    public void testInvalidXmlCharactersForXmlRepresentation() throws Exception
    {
        IWorkItem workItem = getWorkItemServer().createWorkItem2(fWorkItemType);
        // The UUID makes the summary unique; the appended 0x01 is a control character that XML 1.0
        // does not permit in content.
        workItem.setHTMLSummary(XMLString.createFromPlainText(
                UUID.generate().getUuidValue() + Character.toString(((char) 0x01))));
        getWorkItemServer().saveWorkItem2(workItem, null, null);

        // Builds the absolute URL of the saved work item from the server URL, so the request goes
        // through the HTTP interface rather than the server API.
        String location = Location.namedLocation(workItem, getJazzServerUrl()).toAbsoluteUri().toString();
        IHttpClient.IResponse response = fClient.get(location, ContentType.XML_APP.getValue());

        DocumentBuilderFactory factory = SecureDocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // There is no assertion: the test fails only if parsing throws, which happens when the
        // served body still carries the raw 0x01 or is otherwise not well-formed.
        factory.newDocumentBuilder().parse(response.getResponseStream());
    }
}
