package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.ReportableArtifact;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.TestCase;
import org.apache.abdera.model.Feed;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for tests that compare JAXB-bound resources with the resources
 * returned by the server.
 */
public abstract class AbstractJaxbHelperTest<T>
{
   /**
    * Namespace and tag name of an element.
    */
   protected static class FullTagName implements Comparable<FullTagName>
   {
      /**
       * equals, hashCode, toString and compareTo all key on both fields, so two instances that
       * differ only in namespace are distinct set members.
       */
      private String namespace;
   	  private String tag;
   	  
   	  	/**
   	  	 * Create a new instance of FullTagName
   	  	 * 
   	  	 * @param ns the namespace of the XML tag.
   	  	 * @param tag the name of the XML tag.
   	  	 */
   	  public FullTagName(String ns, String tag)
   	  {
   		  this.namespace = ns;
   		  this.tag = tag;
   	  }
   	  
   	  /**
   	   * Return the namespace of the XML tag.
   	   * 
   	   * @return the namespace of the XML tag.
   	   */
   	  public String getNamespace()
   	  {
   		  return namespace;
   	  }
   	  
   	  /**
   	   * Return the name of the XML tag.
   	   * 
   	   * @return the name of the XML tag.
   	   */
   	  public String getTag()
   	  {
   		  return tag;
   	  }
   	  
   	  /*
   	   * (non-Javadoc)
   	   * @see java.lang.Object#equals(java.lang.Object)
   	   */
   	  public boolean equals(Object obj)
   	  {
   		  if (obj instanceof FullTagName)
   		  {
   			  FullTagName compObj = (FullTagName) obj;
   			  
   			  // Equal namespace and tag give equal toString output, so hashCode and compareTo
   			  // agree with this test.
   			  if (compObj.namespace.equals(namespace) && compObj.tag.equals(tag))
   			  {
   				  return true;
   			  }
   			  else
   			  {
   				  return false;
   			  }
   		  }
   		  else
   		  {
   			  return false;
   		  }
   	  }
   	  
   	  /*
   	   * (non-Javadoc)
   	   * @see java.lang.Object#hashCode()
   	   */
   	  public int hashCode()
   	  {
   		  // Use the hash code of the string representation.
   		  return toString().hashCode();
   	  }
   	  
   	  /*
   	   * (non-Javadoc)
   	   * @see java.lang.Object#toString()
   	   */
   	  public String toString()
   	  {
   		  // Tags are uniquely identified by the string representation:
   		  // namespace:tag
   		  return new StringBuilder(String.valueOf(namespace)).append(':').append(tag).toString();
   	  }
   	  
   	  /*
   	   * (non-Javadoc)
   	   * @see java.lang.Comparable#compareTo(java.lang.Object)
   	   */
   	  public int compareTo(FullTagName fullTagName)
   	  {
   		  // Return the result of comparing the string representation.
   		  return toString().compareTo(fullTagName.toString());
   	  }
   }

   /**
    * Regular expression to remove the outer div tag (in case of rich text).
    */
   protected static final Pattern DIV_TAGS_PATTERN = Pattern.compile("<div[^>]*>(.*)</div[^>]*>", Pattern.DOTALL);
   
   /**
    * The generic object Marshaller for JAXB.
    */
   protected static Marshaller marshaller;
   
   /**
    * HTTP client.
    */
   protected static ConfigAwareJRSHttpsClient httpclient;
   
   /**
    * Base URL of the first project.
    */
   protected static String baseUrlProj1;
   
   /**
    * Alias of the first project area.
    */
   protected static String PROJECT1 = "pa1+%28Quality+Management%29";
   
   /**
    * Alias of the second project area.
    */
   protected static String PROJECT2 = "pa2+%28Quality+Management%29";
   
   /**
	 * Assert that two resources are equal.
	 * 
	 * @param local the local resource.
	 * @param remote the remote resource.
	 * @param compProperties set of properties to compare (if <code>null</code>, the default comparison properties are used).
	   */
	  protected void assertResourceEquals(T local, T remote, Set<FullTagName> compProperties) throws AssertionFailedError
	  {
		  String error = null;
		  // This also covers both being null, which counts as equal.
		  if (local == remote)
		  {
			  // Both are null or the same object.
		  }
		  else if (local == null || remote == null)
		  {
			  // The message has no prefix and follows the JUnit form "expected:<...> but
			  // was:<...>".
			  error = format(local, remote);
		  }
		  else
		  {
			  // Compare a local resource with a remote resource.
			  try
			  {
				  // Project area:
				  // The remote project area must be one of the known projects.
				  // Before converting the resource to XML, the project area
				  // is removed from both resources.
				  if (remote instanceof ReportableArtifact)
				  {
					  // This changes the caller's objects: after the call, both resources have no
					  // project area.
					  ReportableArtifact reportableArtifact = (ReportableArtifact) remote;
					  ReportableArtifact.ProjectArea projectArea = reportableArtifact.getProjectArea();
					  if (projectArea != null)
					  {
						  assertContains(projectArea.getAlias(), PROJECT1, PROJECT2);
						  reportableArtifact.setProjectArea(null);
						  
						  // Only checked when the remote has a project area; local must then be a
						  // ReportableArtifact or the cast below would fail.
						  Assert.assertTrue(local instanceof ReportableArtifact);
						  ((ReportableArtifact) local).setProjectArea(null);
					  }
				  }
				  
				  // XML any elements:
				  // Their number and names are checked explicitly.
				  if (supportsXmlAnyElement())
				  {
					  // Ensure that any elements are present.
					  List<?> actualXmlAnyElements = getListProperty(remote, "any");
					  Assert.assertNotNull(actualXmlAnyElements);
					  
					  // Number and names must match the values specified in the resource.
					  Set<FullTagName> expectedXmlAnyElements = getXmlAnyElements();
					  // An empty expected set means the remote must carry no any elements at all.
					  if (!expectedXmlAnyElements.isEmpty())
					  {
						  Assert.assertEquals("Number of XML any elements is different.", expectedXmlAnyElements.size(), actualXmlAnyElements.size());
						  
						  for (FullTagName expectedXmlAnyElement : expectedXmlAnyElements)
						  {
							  int foundResources = 0;
							  
							  // Check if the any element with the specified name is present.
							  for (Object actualXmlAnyElement : actualXmlAnyElements)
							  {
								  Assert.assertTrue(actualXmlAnyElement instanceof Element);
								  
								  // Matches on local name only, so the expected namespace plays no
								  // part here.
								  if (expectedXmlAnyElement.tag.equals(((Element) actualXmlAnyElement).getLocalName()))
								  {
									  foundResources++;
								  }
							  }
							  
							  // Together with the size check, each expected name must occur
							  // exactly once.
							  if (foundResources == 0)
							  {
								  Assert.fail(new StringBuilder("XML any element named '").append(expectedXmlAnyElement.tag).append("' does not exist.").toString());
							  }
							  else if (foundResources > 1)
							  {
								  Assert.fail(new StringBuilder(String.valueOf(foundResources)).append(" XML any elements named '").append(expectedXmlAnyElement.tag).append("' exist.").toString());
							  }
						  }
					  }
					  else
					  {
						  Assert.assertTrue(actualXmlAnyElements.isEmpty());
					  }
				  }
				  
                  // Now convert the resources into xml for easier comparison.
                  DocumentBuilder docBuilder = XMLParsers.createDocumentBuilder(false);
                  // Marshalling happens after the project area is cleared, so it never shows up in
                  // the XML that gets compared.
                  Document localDoc = docBuilder.newDocument();
                  Document remoteDoc = docBuilder.newDocument();
                  
                  marshaller.marshal(local, localDoc);
                  marshaller.marshal(remote, remoteDoc);
				  
				  // Reassigning the parameter only affects this call, not the caller's set.
				  if (compProperties == null)
				  {
					  compProperties = getComparisonProperties();
				  }
				  
				  Element localRoot = localDoc.getDocumentElement();
				  Element remoteRoot = remoteDoc.getDocumentElement();
				  
				  // Compare all properties in the XML representation
				  // against the values from the remote resource.
				  for (FullTagName property : compProperties)
				  {
					  String ns = property.getNamespace();
					  String name = property.getTag();
					  // getElementsByTagNameNS searches all descendants, so a nested element with
					  // the same name would also be found.
					  NodeList expectedElements = localRoot.getElementsByTagNameNS(ns, name);
					  // Ignore nodes that are not immediate children.
					  List<Node> expectedNodes = new ArrayList<Node>(expectedElements.getLength());
					  for (int expectedIndex = 0; expectedIndex < expectedElements.getLength(); expectedIndex++)
					  {
						  Node expectedElement = expectedElements.item(expectedIndex);
						  // Parent identity keeps only direct children of the root, so both sides
						  // compare the same level.
						  if (expectedElement.getParentNode() == localRoot)
						  {
							  expectedNodes.add(expectedElement);
						  }
					  }
					  
					  NodeList actualElements = remoteRoot.getElementsByTagNameNS(ns, name);
					  // Ignore nodes that are not immediate children.
					  List<Node> actualNodes = new ArrayList<Node>(actualElements.getLength());
					  for (int actualIndex = 0; actualIndex < actualElements.getLength(); actualIndex++)
					  {
						  Node actualElement = actualElements.item(actualIndex);
						  if (actualElement.getParentNode() == remoteRoot)
						  {
							  actualNodes.add(actualElement);
						  }
					  }
					  
					  // Compare the node lists for each property.
					  assertNodeLists(expectedNodes, actualNodes);
				  }
			  }
			  catch (AssertionFailedError error_)
			  {
				  // Display the local and remote representation.
				  try
				  {
					  StringWriter localXml = new StringWriter();
					  StringWriter remoteXml = new StringWriter();
					  
	                  // The resources are marshalled again as text only to build a readable
	                  // failure message.
	                  marshaller.marshal(local, localXml);
	                  marshaller.marshal(remote, remoteXml);
	                  
					 AssertionFailedError assertionFailedError = new AssertionFailedError(new StringBuilder(String.valueOf(error_.getMessage()))
							 .append(" local XML: ").append(normalizeUrls(localXml.toString())).append(" remote XML: ").append(normalizeUrls(remoteXml.toString()))
							 .toString());
					 // Keeps the original stack trace, so the report points at the assertion that
					 // failed and not at this handler.
					 assertionFailedError.setStackTrace(error_.getStackTrace());
					 // AssertionFailedError is not a JAXBException, so this leaves the try and
					 // reaches the caller.
					 throw assertionFailedError;
				  }
				  catch (JAXBException error__) { /* Ignore. */ }
				  
				  // Only reached if marshalling for the message failed; the original failure is
				  // rethrown unchanged.
				  throw error_;
			  }
			  catch (Exception error_)
			  {
				  // The whole stack trace goes into the message text, because the error is built
				  // from a string alone.
				  StringWriter stackTrace = new StringWriter();
				  error_.printStackTrace(new PrintWriter(stackTrace));
				  throw new AssertionFailedError(new StringBuilder("Error comparing local and remote resources.  Reason: ").append(stackTrace.toString()).toString());
			  }
		  }
		  
		  // Set only when exactly one side was null.
		  if (error != null)
		  {
			  throw new AssertionFailedError(error);
		  }
	  }
	  
	  /**
	   * Convert a given rich text field value to plain text.
	   * 
	   * @param richText rich text field value.
	   * 
	   * @return the plain text of the given rich text field value.
	   */
	  private static String convertToPlainText(String richText)
	  {
		  // Each pass keeps only the text inside the first "<div" and the last "</div"; text
		  // before or after them is dropped. For example, "<div a><div>x</div></div>" becomes
		  // "<div>x</div>" and then "x". The loop stops when no div pair remains.
		  String plainText = new String(richText);
		  
		  // Remove all div tags.
		  for (Matcher divTagsMatcher = DIV_TAGS_PATTERN.matcher(plainText); divTagsMatcher.find(); divTagsMatcher = DIV_TAGS_PATTERN.matcher(plainText))
		  {
			  // There should be only one group, the text inside the tag.
			  plainText = divTagsMatcher.group(1);
		  }
		  
		  // Whitespace left around the inner text is removed.
		  return plainText.trim();
	  }
	  
	   /**
		 * Formats a message for an assertion failure, using a generic name
		 * for the objects being compared.
		 * 
		 * @param expected the value that the object is expected to have.
		 * @param actual the actual value of the compared object.
		 * 
		 * @return the formatted message.
		 * 
		 * @see junit.framework.TestCase#format(String, Object, Object)
		 */
		private String format(Object expected, Object actual)
		{
			return TestCase.format(null, expected, actual);
		}
		
		/**
		 * Returns the handler path for this test.
		 * 
		 * @return the handler path.
		 */
		protected String getHandlerPath()
		{
			// By default the handler path equals the resource name; subclasses may override it.
			return getResourceName();
		}
		
		/**
		 * Return a unique slug for the current test.
		 * 
		 * @return a unique slug for the current test.
		 */
		protected String getSlug()
		{
			return getUniqueString();
		}
		
		/**
		 * Create a new request entity of the given feed.
		 * 
		 * @param feed the feed to resolve to XML.
		 * 
		 * @return a request entity.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static RequestEntity createRequestEntity(Feed feed) throws Exception
	    {
	    	// A feed is serialized through its Abdera document, not through the JAXB marshaller.
	    	return createRequestEntity(resolveResourceXml(feed));
	    }
	    
		/**
		 * Create a new request entity of the given resource.
		 * 
		 * @param urlContext the context of the resource that is selected as an action.
		 * 
		 * @return a request entity.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static RequestEntity createRequestEntity(IURLContext urlContext) throws Exception
	    {
	        // The cast selects the Object overload, so the resource is marshalled whatever its
	        // static type is.
	        return createRequestEntity((Object) urlContext.getJaxbResource());
	    }
	    
		/**
		 * Create a new request entity of the given resource.
		 * 
		 * @param jaxbResource the resource to resolve to XML.
		 * 
		 * @return a request entity.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static RequestEntity createRequestEntity(Object jaxbResource) throws Exception
	    {
	        return createRequestEntity(resolveResourceXml(jaxbResource));
	    }
	    
		/**
		 * Create a new request entity for the given XML resource
		 * with the content type application/xml.
		 * 
		 * @param xml the XML resource representation.
		 * 
		 * @return a request entity.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static RequestEntity createRequestEntity(String xml) throws Exception
	    {
	        // Passing the charset makes the body encode as UTF-8 and puts the charset on the
	        // content type.
	        return new StringRequestEntity(xml, "application/xml", "UTF-8");
	    }
	    
		/**
		 * Convert a feed into an XML resource representation.
		 * 
		 * @param feed the feed to convert.
		 * 
		 * @return the XML resource representation of the feed.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static String resolveResourceXml(Feed feed) throws Exception
	    {
	    	StringWriter stringWriter = new StringWriter();
            feed.getDocument().writeTo(stringWriter);
	    	return stringWriter.toString();
	    }
	    
		/**
		 * Convert a resource into an XML resource representation.
		 * 
		 * @param jaxbResource the jaxb resource bean to convert.
		 * 
		 * @return the XML resource representation of the resource.
		 * 
		 * @throws Exception if any error occurs.
	     */
	    protected static String resolveResourceXml(Object jaxbResource) throws Exception
	    {
	        StringWriter stringWriter = new StringWriter();
            // Relies on the shared static marshaller having been set before any test runs.
            marshaller.marshal(jaxbResource, stringWriter);
	        return stringWriter.toString();
	    }
	    
	    @Test
	    public void testRejectInvalidResourceXml() throws Exception
	    {
	    	// Resources without PUT support pass this test without sending anything.
	    	if (!supportsPut())
	    	{
	    		return;
	    	}
	    	
	    	PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), "BOGUSBOGUSBOGUS");
    		// The body is deliberately malformed, so the server has to reject it before any
    		// resource is touched.
    		StringRequestEntity invalidXml = new StringRequestEntity("<;&<xml><><>////// some invalid XML>>>>>", "application/xml", "UTF-8");
    		put.setRequestEntity(invalidXml);
    		
    		// Ensure that the server rejects invalid XML with a HTTP 400 or 406 error.
    		httpclient.executeMethod(put);
    		// Either status passes, so the server may refuse the body as bad syntax or as not
    		// acceptable.
    		checkStatusCode(put, new int[] {400, 406});
    	}
}
