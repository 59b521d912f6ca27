/*
 * Sets up the web.xml parser so that DTD and schema references resolve to copies shipped with the
 * servlet API rather than being fetched from the network. The constructor replaces the inherited
 * parser with a new XmlParser and finds each descriptor file as a class-path resource next to the
 * Servlet class. It then registers each file under the names a descriptor may use for it: the bare
 * file name, the full system URL and, for the DTDs, the public identifier.
 */
package com.ibm.team.server.embedded.jetty;

import java.net.URL;

import javax.servlet.Servlet;

import org.mortbay.jetty.webapp.WebXmlConfiguration;
import org.mortbay.xml.XmlParser;

/**
 * Override the XMLConfiguration for embedded
 */
public class EmbeddedXMLConfiguration extends WebXmlConfiguration {

	private static final long serialVersionUID = 1L;

	public EmbeddedXMLConfiguration() {
	    // A fresh parser is created here so the redirects below are the ones in effect for this
	    // configuration's parser.
	    _xmlParser= new XmlParser();
        // Class.getResource returns null when a file is absent from the servlet API jar; that null
        // URL is still passed to redirectEntity below.
        URL dtd22= Servlet.class.getResource("/javax/servlet/resources/web-app_2_2.dtd");
        URL dtd23= Servlet.class.getResource("/javax/servlet/resources/web-app_2_3.dtd");
        URL jsp20xsd= Servlet.class.getResource("/javax/servlet/resources/jsp_2_0.xsd");
        URL jsp21xsd= Servlet.class.getResource("/javax/servlet/resources/jsp_2_1.xsd");
        URL j2ee14xsd= Servlet.class.getResource("/javax/servlet/resources/j2ee_1_4.xsd");
        URL webapp24xsd= Servlet.class.getResource("/javax/servlet/resources/web-app_2_4.xsd");
        URL webapp25xsd= Servlet.class.getResource("/javax/servlet/resources/web-app_2_5.xsd");
        URL schemadtd= Servlet.class.getResource("/javax/servlet/resources/XMLSchema.dtd");
        URL xmlxsd= Servlet.class.getResource("/javax/servlet/resources/xml.xsd");
        URL webservice11xsd= Servlet.class.getResource("/javax/servlet/resources/j2ee_web_services_client_1_1.xsd");
        URL webservice12xsd= Servlet.class.getResource("/javax/servlet/resources/javaee_web_services_client_1_2.xsd");            
        URL datatypesdtd= Servlet.class.getResource("/javax/servlet/resources/datatypes.dtd");
        
        // The 2.2 and 2.3 DTDs are mapped by file name and public identifier; "web.dtd" is a
        // further alias for the 2.3 DTD.
        _xmlParser.redirectEntity("web-app_2_2.dtd",dtd22);
        _xmlParser.redirectEntity("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN",dtd22);
        _xmlParser.redirectEntity("web.dtd",dtd23);
        _xmlParser.redirectEntity("web-app_2_3.dtd",dtd23);
        _xmlParser.redirectEntity("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN",dtd23);

        // The XML Schema DTD is mapped under its file name, full URL and public identifier, and
        // each following schema under its file name and full URL.
        _xmlParser.redirectEntity("XMLSchema.dtd",schemadtd);
        _xmlParser.redirectEntity("http://www.w3.org/2001/XMLSchema.dtd",schemadtd);
        _xmlParser.redirectEntity("-//W3C//DTD XMLSCHEMA 200102//EN",schemadtd);
        _xmlParser.redirectEntity("jsp_2_0.xsd",jsp20xsd);
        _xmlParser.redirectEntity("http://java.sun.com/xml/ns/j2ee/jsp_2_0.xsd",jsp20xsd);
        _xmlParser.redirectEntity("jsp_2_1.xsd",jsp21xsd);
        _xmlParser.redirectEntity("http://java.sun.com/xml/ns/javaee/jsp_2_1.xsd",jsp21xsd);
        _xmlParser.redirectEntity("j2ee_1_4.xsd",j2ee14xsd);
        _xmlParser.redirectEntity("http://java.sun.com/xml/ns/j2ee/j2ee_1_4.xsd",j2ee14xsd);
        _xmlParser.redirectEntity("web-app_2_4.xsd",webapp24xsd);
        _xmlParser.redirectEntity("http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd",webapp24xsd);
        _xmlParser.redirectEntity("web-app_2_5.xsd",webapp25xsd);
        _xmlParser.redirectEntity("http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd",webapp25xsd);
        _xmlParser.redirectEntity("xml.xsd",xmlxsd);
        _xmlParser.redirectEntity("http://www.w3.org/2001/xml.xsd",xmlxsd);
        _xmlParser.redirectEntity("datatypes.dtd",datatypesdtd);
        _xmlParser.redirectEntity("http://www.w3.org/2001/datatypes.dtd",datatypesdtd);

        // Web services client schemas, each mapped under its bare file name and full URL like the
        // schemas above.
        _xmlParser.redirectEntity("j2ee_web_services_client_1_1.xsd",webservice11xsd);
        _xmlParser.redirectEntity("http://www.ibm.com/webservices/xsd/j2ee_web_services_client_1_1.xsd",webservice11xsd);
        _xmlParser.redirectEntity("javaee_web_services_client_1_2.xsd",webservice12xsd);
        _xmlParser.redirectEntity("http://www.ibm.com/webservices/xsd/javaee_web_services_client_1_2.xsd",webservice12xsd);
        
	    
	}

}
