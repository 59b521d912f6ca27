// Stand-in for the XML binding of the XHTML 1.0 vocabulary (org.w3._1999.xhtml; no registry serves it): its div element.
package org.w3._1999.xhtml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * The XHTML div element: mixed content (text and any child elements, kept as DOM elements) and its
 * attributes, so that a div read from a document is written back as it came.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "content" })
@XmlRootElement(name = "div", namespace = "http://www.w3.org/1999/xhtml")
public class Div {

	@XmlMixed
	@XmlAnyElement(lax = true)
	protected List<Object> content;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

}
