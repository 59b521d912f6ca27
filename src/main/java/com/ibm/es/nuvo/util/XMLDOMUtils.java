package com.ibm.es.nuvo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This class is a collection of utility methods to perform various actions
 * against XML documents using the W3C DOM model.<p>
 * 
 *
 */
public class XMLDOMUtils {

	/**
	 * Copyright info.
	 */
	private static final String copyright =
		"Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
	
    /**
     * Lazily created DOM builder factory shared by this class.
     */
    private static DocumentBuilderFactory NonValidatingDOMBuilderFactory = null;
    /**
     * Applies a feature to the shared factory, doing nothing if the factory has not been created
     * yet. A parser that lacks the feature is left as it is.
     */
    private static void setFeature(String feature,boolean value) 
    {
      if ( null == NonValidatingDOMBuilderFactory )
      {
        return;
      }

      try
      {
        NonValidatingDOMBuilderFactory.setFeature(feature,value);
      }
      catch ( ParserConfigurationException e )
      {
        // feature not supported by this parser; ignore
      }
    }

    private synchronized static DocumentBuilderFactory getNonValidatingDOMFactory()
    	throws ParserConfigurationException
    {
      // Synchronized so the factory is created and configured only once. All features are set
      // before it is returned, since builders take the factory's settings when they are created.
      if ( null == NonValidatingDOMBuilderFactory )
      {
        NonValidatingDOMBuilderFactory = DocumentBuilderFactory.newInstance();

        // Where the parser supports them, these turn off loading of external DTDs, validation and
        // resolution of external entities.
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        setFeature("http://xml.org/sax/features/validation",false);
        // do not resolve external entities
        setFeature("http://xml.org/sax/features/external-general-entities",false);
        setFeature("http://xml.org/sax/features/external-parameter-entities",false);

      }

      return NonValidatingDOMBuilderFactory;
    }

    /**
     * Read the XML document from the specified stream.
     * The client is responsible for closing the stream.
     * @param is Opened input stream
     * @return Text structure of the document
     * @throws ParserConfigurationException an error in parsing configuration encountered
     * @throws SAXException an error in reading the document encountered
     * @throws IOException an I/O error encountered
     */
    public static Document readAsNonValidatingDOM(InputStream is) throws ParserConfigurationException, SAXException, IOException
    {
      Document xmlDoc = null;
      DocumentBuilder builder = getNonValidatingDOMFactory().newDocumentBuilder();
      xmlDoc = builder.parse(is);
      return xmlDoc;
    }

    /**
     * Read the XML document from the specified file.
     * @param xmlFile The file describing the document
     * @return Text structure of the document
     * @throws ParserConfigurationException an error in parsing configuration encountered
     * @throws SAXException an error in reading the document encountered
     * @throws IOException an I/O error encountered
     */
    public static Document readAsNonValidatingDOM(File xmlFile) throws ParserConfigurationException, SAXException, IOException
    {
      FileInputStream fis = new FileInputStream(xmlFile);
      Document doc = null;

      // The stream is closed in finally, whether or not parsing succeeds.
      try
      {
        doc = readAsNonValidatingDOM(fis);
      }
      finally
      {
          fis.close();
      }

      return doc;
    }

    /**
     * Writes the specified XML document to an output stream.
     * The client is responsible for closing the stream.
     * @param xmlDoc The doc object to be saved
     * @param os The target stream
     * @throws TransformerException If there is an exception transforming the doc
     */
    public static void writeDOM(Document xmlDoc, OutputStream os) throws TransformerException
    {
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();

      DocumentType docType = xmlDoc.getDoctype();

      if ( null != docType )
      {
        // Carries the source DOCTYPE's public and system ids into the output, so the written file
        // keeps its DOCTYPE.
        transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,docType.getPublicId());
        transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,docType.getSystemId());
      }

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Sets the indent width to 4 spaces. Being a namespaced property, it does not make
      // setOutputProperty throw on transformers that don't know it.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

      DOMSource source = new DOMSource(xmlDoc);
      StreamResult result = new StreamResult(os);
      transformer.transform(source, result);
    }

    /**
     * Writes the specified XML document to a file.
     * @param xmlDoc The doc object to be saved
     * @param targetFile The file describing the target
     * @throws FileNotFoundException If the file cannot be found
     * @throws TransformerException If there is an exception transforming the doc
     */
    public static void writeDOM(Document xmlDoc, File targetFile) throws FileNotFoundException, TransformerException
    {
      // Passing false truncates an existing file instead of appending to it.
      FileOutputStream fos = new FileOutputStream(targetFile,false);
      try
      {
        writeDOM(xmlDoc,fos);
      }
      finally
      {
        // An error while closing is dropped, so only errors from the write itself reach the
        // caller.
        try { fos.close(); }
        catch ( IOException e ) {}
      }
    }


	/**
	 * Gets all elements matching the provided xPath within an XML DOM
	 * 
	 * @param xmlDoc The Document to search
	 * @param xPath The xPath string to match, e.g. "Trans/Status/Code"
	 * @return A Vector of all the matching elements
	 */
	public static Vector<Element> getAllNodes(Document xmlDoc, String xPath) {
		
		Vector<Element> foundElements = new Vector<Element>();
		
		// xPath must name at least one element. A null or empty path gives no names, and
		// lastElement() then throws.
		Vector<String> elementNames = getElementNamesFromXPath(xPath);
		int desiredDepth = elementNames.size();
		Node tempNode = null;
				
		// Candidates are all elements with the last name, anywhere in the document. Depth and
		// ancestor names narrow them down below.
		NodeList nodeList = xmlDoc.getElementsByTagName(elementNames.lastElement());
		
		for(int i = 0;i < nodeList.getLength();i++) {
			tempNode = nodeList.item(i);

			if(tempNode instanceof Element) {
				
				// The path must start at the root element. For "Trans/Status/Code" a match must be
				// at depth 3, the root being depth 1.
				if(desiredDepth == countDepth(tempNode)) {
					
					Node tempNode2 = tempNode;
					boolean namesEqual = true;
					// Walks up from the candidate while stepping backwards through the names, so
					// each ancestor must carry the name for its own level.
					int currentDepth = desiredDepth - 1;
					
					//At this point, we know we have a match for the end element name & the correct depth
					//But we need to check if the other elements in the desired xPath exist in this branch 
					
					while((!(tempNode2 instanceof Document)) && (namesEqual)) {
						if(tempNode2 instanceof Element) {
							Element tempElement = (Element)tempNode2;
							
							namesEqual = elementNames.get(currentDepth).equals(tempElement.getTagName());
						}
						else {
							namesEqual = false;
						}
						
						tempNode2 = tempNode2.getParentNode();
						
						currentDepth--;
					}
					
					if(namesEqual) {
						foundElements.add((Element)tempNode);
					}
				}
			}
		}
		
		return foundElements;	
	}
	
	/**
	 * Gets all elements matching the provided xPath & elementValue within an XML DOM
	 * 
	 * @param xmlDoc The Document to search
	 * @param xPath The xPath string to match, e.g. "Data/DocumentInfo/DocumentID"
	 * @param elementValue string that the desired xPath string must contain
	 * @return A Vector of all the matching elements
	 */
	public static Vector<Element> getAllNodes(Document xmlDoc, String xPath,String elementValue) {
		
		//Get all the Elements matching the first part of the query
		Vector<Element> elements = getAllNodes(xmlDoc,xPath); 
		
		//If the text hasn't been specified, return the results of the first query
		if(elementValue == null) {
			return elements;
		}
		
		//Filter out the Elements that do not match the text query
		for(int i = elements.size() - 1;i >= 0;i--) {
			// The loop runs backwards so that removing an entry does not shift the ones still to
			// be checked.
			Element e = elements.get(i);
			
			// getTextContent joins the text of all descendants, so an element with child elements
			// matches only against that combined text.
			if(!elementValue.equals(e.getTextContent())) {
				elements.remove(i);
			}
		}
		
		return elements;
	}
	
	/**
	 * Gets all elements matching the provided xPath & textValue within an XML DOM.
	 * Also gets all elements matching the provided filterXPath & filterElementValue
	 * and filters the results of the first query 
	 * 
	 * @param xmlDoc The Document to search
	 * @param xPath The xPath string of the elements to find, e.g. 
	 * "Transaction/Status/Code"
	 * @param elementValue The string that the Element of the xPath parameter 
	 * should contain
	 * @param filterXPath The xPath string to filter on, e.g. "Transaction/Status"
	 * Based on this xPath, branches (subtrees) will be filtered from the result
	 * set, if they don't contain an element whose path matches this parameter 
	 * @param filterElementValue The string that the Element of the filterxPath
	 *  parameter should contain
	 * @return A Vector of all the matching elements
	 */
	public static Vector<Element> getAllNodes(Document xmlDoc, String xPath, String elementValue,String filterXPath, String filterElementValue) {
		
		//Get all the Elements matching the first part of the query
		Vector<Element> elements = getAllNodes(xmlDoc,xPath,elementValue); 
				
		//If the filterXPath string hasn't been specified, return the results of the first query
		if((filterXPath == null) || (filterElementValue == null) || (filterXPath.length() <= 0)) {
			// The filter applies only when filterXPath is non-empty and filterElementValue is
			// given. Otherwise the first query's result stands.
			return elements;
		}
		
		//Perform the second query to get the elements of the specified filter 
		Vector<Element> relatedElements = getAllNodes(xmlDoc,filterXPath,filterElementValue);
		
		//Now filter the desired elements from the first query based on the second query
		for(int i = elements.size() - 1;i >= 0;i--) {
			
			Element e = elements.get(i);
			boolean keepElement = false;
			
			// An element is kept as soon as one filter match is judged to be on its branch, and
			// dropped if none is.
			for(int j = relatedElements.size() - 1;(j >= 0) && (!keepElement);j--) {
				Element relatedElem = relatedElements.get(j);
				
				keepElement = XMLDOMUtils.areNodesFromSameBranch(e,relatedElem);
			}
			
			if(!keepElement) {
				elements.remove(i);
			}
		}
		
		return elements;
	}
	
	/**
	 * Gets the depth of the XML node in the DOM.
	 * The document node is depth 0, its root element depth 1
	 * 
	 * @param node element to find the depth of
	 * @return number of steps from the node up to the document node
	 */
	public static int countDepth(Node node) {
		// The node must be attached to a Document. Otherwise the walk reaches a null parent and
		// fails.
		int currentDepth = 0;
		
		Node tempNode = null;
		tempNode = node;
		
		// Each step up counts one, so the root element gives 1 and its children give 2.
		while(!(tempNode instanceof Document)) {
			tempNode = tempNode.getParentNode();
			currentDepth++;
		}

		return currentDepth;
	}
	
	/**
	 * Gets full pathname of the specified node as a string
	 * 
	 * @param node to search for
	 * @return String of full path of the search.
	 * Example :: "/Data/DocumentInfo/DocumentType".
	 */
	public static String getFullName(Node node) {
		StringBuilder sb = new StringBuilder(100);
		Node tempNode = null;
		tempNode = node;
		
		while(!(tempNode instanceof Document)) {
			// Names are prepended while walking up, so the result reads root first, e.g.
			// "/Data/DocumentInfo".
			sb.insert(0,tempNode.getNodeName());
			sb.insert(0,"/");
			
			tempNode = tempNode.getParentNode();
		}
		
		return sb.toString();
	}
	
	/**
	 * Converts the xpath string into a vector of all the elements 
	 * 
	 * @param xPath String containing the path to the desired element 
	 * in delimited format. Example :: "/Data/DocumentInfo/DocumentType"
	 * @return vector of all elements in the path
	 */
	public static Vector<String> getElementNamesFromXPath(String xPath) {
		Vector<String> names = new Vector<String>();
		
		if(xPath != null) {
			if(xPath.length() > 0) {
				// StringTokenizer skips empty tokens, so "/Data//Info/" gives [Data, Info]. A null
				// or empty path gives an empty vector.
				StringTokenizer st = new StringTokenizer(xPath,"/");
				
				while(st.hasMoreTokens()) {
					String s = st.nextToken();
					names.add(s);
				}
			}
		}
		
		return names;
	}
	
	/**
	 * Sets the text value and the attributes in the specified element
	 * 
	 * @param node The element which contains the data
	 * @param textValue The value that will overwrite the old text
	 * @param attributes Attributes to set on the element
	 */
	public static void setNodeValueTo(Element node,String textValue,HashMap<String,String> attributes) {
		
		if(textValue != null) {
			// setTextContent replaces all children of the element, child elements included, with a
			// single text node.
			node.setTextContent(textValue);
		}
		
		if((attributes != null) && (attributes.size() > 0)) {
			Map.Entry<String,String> entry;
			
			Iterator<Map.Entry<String,String>> iter2 = attributes.entrySet().iterator();
			
			while(iter2.hasNext()) {
				entry = iter2.next();
				// Existing attributes with the same name are overwritten, and other attributes are
				// left untouched.
				node.setAttribute(entry.getKey(),entry.getValue());
			}
		}
	}
	
	/**
	 * Determines if two XML DOM nodes come from the same branch of the 
	 * DOM tree
	 * 
	 * @param e1 First DOM node
	 * @param e2 Second DOM node
	 */
	public static boolean areNodesFromSameBranch(Element e1, Element e2) {
		// Both lists run from the outermost element down to the element itself and are compared
		// position by position.
		boolean sameBranch = true;
		boolean keepGoing = true;
		
		Vector<Element> parentList1 = XMLDOMUtils.getParentList(e1);
		Vector<Element> parentList2 = XMLDOMUtils.getParentList(e2);
		
		for(int count = 0;(keepGoing) && (sameBranch) && (count < parentList1.size()) && (count < parentList2.size());count++) {
			Element parent1 = parentList1.get(count);
			Element parent2 = parentList2.get(count);
			
			// At the first position where the nodes differ, the branches count as different only
			// if those two elements share a tag name. If their names differ, or one list runs out
			// first, the result is true.
			if(parent1 != parent2) {
				keepGoing = false;
				
				if(parent1.getTagName().equals(parent2.getTagName())) {
					sameBranch = false;
				}
			}
		}
		
		return sameBranch;
	}
	
	/**
	 * Gets all parent DOM Nodes of the given DOM Node
	 * 
	 * @param e element whose parents are collected
	 * @return vector of parents, outermost first, ending with the element itself
	 */
	public static Vector<Element> getParentList(Element e) {
		Vector<Element> parentList = new Vector<Element>();
		
		parentList.add(e);
		
		Node tempNode = e.getParentNode();
		
		// Stops at the Document, at a missing parent, or at the first parent that is not an
		// Element. Ancestors beyond that point are not listed.
		while((tempNode != null) && (!(tempNode instanceof Document))) {
			if(tempNode instanceof Element) {
				parentList.add(0,(Element)tempNode);
				tempNode = tempNode.getParentNode();
			}
			else {
				tempNode = null;
			}
		}
		
		return parentList;
	}
	
	/**
	 * Filters Element list according to the given attribute name and optional value.
	 * If the attrValue parameter is null, as long as the attribute is present in the
	 * Element, the element is returned.
	 * 
	 * @param attrName Name of attribute to filter on
	 * @param attrValue Optional value of attribute to filter on
	 */
	public static void filterListByAttribute(Vector<Element> elements,String attrName,String attrValue) {
	
		if(attrName != null) {
			// Walks backwards so removals do not shift unchecked entries. A null attrName leaves
			// the list unchanged.
			for(int i = elements.size() - 1;i>= 0;i--) {
				Element e = elements.get(i);
				
				boolean keepElement = true;
				
				// With a null attrValue the attribute only has to be present; otherwise its value
				// must match exactly.
				if(e.hasAttribute(attrName)) {
					if(attrValue != null) {
						if(!(attrValue.equals(e.getAttribute(attrName)))) {
							keepElement = false;
						}
					}
				}
				else {
					keepElement = false;
				}
				
				if(!keepElement) {
					elements.remove(i);
				}
			}
		}
	}
	
	public static Element getElement(String path,Document document) {
		// Asks for at most one match and returns the first in document order, or null if there is
		// none.
		Element[] elements = getElements(path,document,1);
		Element element = null;
		
		if((null != elements) && (0 != elements.length)) {
			element = elements[0];			
		}
		
		return element;
	}
	
	public static Element[] getElements(String path,Document document,int count) {
		ArrayList<Element> retElements = new ArrayList<Element>();
		
		if(null == path) {
			return null;
		}
		
		// The leading slash is dropped, since split would otherwise yield an empty first name.
		if(path.startsWith("/")) {
		    path = path.substring(1);
		}
		
		String[] values = path.split("/");
		
		if(values == null) {
			return null;
		}
		
		// The walk begins at the document's first child and steps past non-element siblings, such
		// as comments before the root.
		Node curNode = document.getFirstChild();
		
		int i = 0;
        Stack<Node> parentStack = new Stack<Node>();
        	        
        while((i < values.length) && (curNode != null)) {
        	if(curNode instanceof Element) {
        		// A segment may carry an attribute test. For example, "b@id=2" gives name "b",
        		// attribute "id" and required value "2".
        		String[] elementAttribute = values[i].split("@");
        		
        	    if(curNode.getNodeName().equals(elementAttribute[0])) {
        	    	String attributeToFind = null;
        	    	String attributeToFindValue = null;
        	    	
        	    	if(elementAttribute.length > 1) {
        	    		String[] splits = elementAttribute[1].split("=");
        	    		
        	    		attributeToFind = splits[0];
        	    		attributeToFindValue = splits[1];
        	    	}
        	    	
        	    	if(null != attributeToFind) {
                    	NamedNodeMap attributes = curNode.getAttributes();
                    	Node namedAttribute = attributes.getNamedItem(attributeToFind);
                    	
                    	// An element whose attribute is missing or different is skipped without
                    	// descending into it.
                    	if((null == namedAttribute) || (!namedAttribute.getNodeValue().equals(attributeToFindValue))) {
                    		curNode = curNode.getNextSibling();                    		
                    		continue;
                    	}
                	}
                	
        	    	// Matching the last segment collects the element and moves on to its siblings.
        	    	// A count of 0 or less never equals the list size, so in that case every match
        	    	// is collected.
        	    	if((i == (values.length - 1)) && (curNode instanceof Element)) {
        	    		retElements.add((Element)curNode);
        	    		
        	    		if(retElements.size() == count) {
        	    			break;
        	    		}
        	    	}
        	    	else {
        	    	    // Matching an inner segment descends. The parent is saved so the walk can
        	    	    // return to its next sibling, and i advances to the next segment.
        	    	    parentStack.push(curNode);
        	    	    
        	    	    curNode = curNode.getFirstChild();

        	    	    i++;

        	    	    continue;
        	    	} 
        	    }
        	}
    		curNode = curNode.getNextSibling();

    		// When a level's siblings run out, the walk climbs back one level and resumes after
    		// the saved parent.
    		if((null == curNode) && (parentStack.size() > 0)) {
        	    i--;

        	    curNode = parentStack.pop().getNextSibling();
        	}
	    }

	    // Returns null, not an empty array, when nothing matched.
	    if(retElements.size() > 0) {
			Element[] elements = new Element[retElements.size()];
			
	    	return retElements.toArray(elements);
	    }
	    
		return null;
	}

}
