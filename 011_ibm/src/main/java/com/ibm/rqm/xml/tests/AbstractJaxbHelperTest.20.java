package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractJaxbHelperTest<T> {

   protected static class FullTagName implements Comparable<FullTagName>{
      private String namespace;
      private String tag;

      public FullTagName(String ns, String tag) {
         this.namespace = ns;
         this.tag = tag;
      }
      public String getNamespace(){
         return namespace;
      }
      
      public String getTag() {
         return tag;
      }
      @Override
      public boolean equals(Object obj) {
         if (obj instanceof FullTagName) {
            FullTagName compObj = (FullTagName)obj;
            if (compObj.namespace.equals(this.namespace) && compObj.tag.equals(this.tag)) {
               return true;
            }
            
            return false;
         }
         
         return false;
      }
      
      @Override
      public int hashCode() {
         // Hashes the same "namespace:tag" text that compareTo uses, so objects equal under equals
         // hash alike.
         return this.toString().hashCode();
      }
      
      @Override
      public String toString() {
         // String.valueOf turns a null namespace into "null", so toString, hashCode and compareTo
         // do not throw on it.
         return new StringBuilder(String.valueOf(namespace)).append(':').append(tag).toString();
      }
      
      @Override
      public int compareTo(FullTagName fullTagName) {
         // Ordering is by the "namespace:tag" text, so sorted sets group tags by their namespace
         // string.
         return (this.toString().compareTo(fullTagName.toString()));
      }
   }
   
   /**
    * Property indicating if these tests should fail if the method is not implemented.  Without this property, the
    * tests will simply pass and the user must read the log output to determine if the test was run without error because
    * it was successful or because it was not implemented.
    */
   protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;
   
   protected static Marshaller marshaller = null;
   protected static Unmarshaller unmarshaller = null;
   protected static ConfigAwareJRSHttpsClient httpclient = null;
   protected static String baseUrlProj1 = null;
   
   /**
    * The project name is kept URL-encoded because it is placed directly into request and expected
    * URLs.
    */
   protected static String PROJECT1 = "pa1+%28Quality+Management%29";
   
   /** The URL pattern for a generated OSLC URL, captured: contextId, resourceName, itemId */
   protected static final Pattern OSLC_URL_PATTERN = Pattern.compile(".*" + Pattern.quote("oslc_qm/contexts/") + "([^/]*)/resources/([^/]*)/(.*)");

   
   //*******************************************************************************************************************//
   //                                        Common Tests For All JAXB Resources                                        //
   //*******************************************************************************************************************//
   
   @Test
   public void testOslcUrls() throws Exception {
      
      // && binds tighter than ||, so the test runs when OSLC and PUT are both supported, or always
      // when FAIL_IF_NOT_IMPLEMENTED is set.
      if (supportsOslc() && supportsPut() || FAIL_IF_NOT_IMPLEMENTED) {
         
         String id = generateId();
         PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
         
         //  Create the resource with an HTTP PUT.
         putMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
         int responseCode = httpclient.executeMethod(putMethod);
         checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
         
         GetMethod getMethod;
         
         // A 303 points to the resource's location in Content-Location; otherwise the URL is
         // rebuilt from the ID chosen for the PUT.
         if (responseCode == HttpStatus.SC_SEE_OTHER) {
            getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
         } else {
            getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
         }
         
         // The GET asks for oslclinks=true; the assertions below expect the identifier in the OSLC
         // form rather than the integration service form checked in testIdentifierProperty.
         appendQueryString(getMethod, "oslclinks=true");
         
         httpclient.executeMethod(getMethod);
         checkStatusCode(getMethod, HttpStatus.SC_OK);

         //  Unmarshal the resource and get its identifier property.
         Object resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
         String identifierProperty = (String)getStringProperty(resource, "identifier");

         //  Verify the OSLC resource URL format is valid, captured:  contextId, resourceName and itemId.
         Matcher integrationServiceUrlMatcher = OSLC_URL_PATTERN.matcher(identifierProperty);
         // matches() must cover the whole identifier; group(3) below is only valid after it
         // succeeds.
         Assert.assertTrue(integrationServiceUrlMatcher.matches());
         
         //  Verify the captured itemId is a valid UUID.
         String resourceItemId = integrationServiceUrlMatcher.group(3);
         Assert.assertTrue("Invalid item UUID '" + resourceItemId + "'.", isValidUUID(resourceItemId));
         
         //  Generate the expected OSLC resource URL and verify it matches the OSLC resource URL returned from the HTTP GET.
         String expectedOslcUrl = MessageFormat.format(
            "{0}oslc_qm/contexts/{1}/resources/{2}/{3}",
            new Object[] { CONTEXTROOT_URL, getProjectUuid(PROJECT1), getOslcResourceName(), resourceItemId });
         // CONTEXTROOT_URL is joined to "oslc_qm" with no separator, so it has to end with a slash
         // for this equality to hold.
         Assert.assertEquals(expectedOslcUrl, identifierProperty);
      }
   }

   @Test
   public void testIdentifierProperty() throws Exception{
      String externalId;
      String generatedId;

      // The POST branch below sits inside this guard too, so a resource that supports POST but not
      // PUT is skipped entirely unless FAIL_IF_NOT_IMPLEMENTED is set.
      if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
         return;
      }
      
      if (supportsPost()) {      
         PostMethod postMethod = getPostMethod(getResourceUrl(baseUrlProj1));
         
         //  Create the resource with an HTTP POST.
         postMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
         int responseCode = httpclient.executeMethod(postMethod);
         checkStatusCode(postMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });    
         
         GetMethod getMethod;
         if (responseCode == HttpStatus.SC_SEE_OTHER) {
            getMethod = new GetMethod(postMethod.getResponseHeader("Content-Location").getValue());
         } else {
            // On 201 the Content-Location value is passed to getGetMethod as the ID under the feed
            // URL, so this branch also needs that header in the response.
            getMethod = getGetMethod(getFeedUrl(baseUrlProj1), postMethod.getResponseHeader("Content-Location").getValue());
         }
         
         //  Get the newly created resource.
         httpclient.executeMethod(getMethod);
         checkStatusCode(getMethod, HttpStatus.SC_OK);

         //  Unmarshal the resource and get its identifier property.
         Object resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
         String identifierProperty = (String)getStringProperty(resource, "identifier");

         //  Verify the identifier property is set correctly and the ID is valid.
         Assert.assertNotNull(identifierProperty);
         
         generatedId = resolveResourceIdFromResourceUrl(identifierProperty);
         Assert.assertNotNull(generatedId);
         // Resources with external IDs get a server-generated ID on POST, in slug or plain form;
         // the others only have internal IDs.
         if (supportsExternalId()) {
            if (supportsGeneratedSlugId()) {
               Assert.assertTrue("Invalid generated ID '" + generatedId + "'.", isValidGeneratedSlugId(generatedId));
            } else {
               Assert.assertTrue("Invalid generated ID '" + generatedId + "'.", isValidGeneratedId(generatedId));
            }
            
         } else {
            Assert.assertTrue("Invalid generated ID '" + generatedId + "'.", isValidInternalId(generatedId));
         }         

         // PROJECT1 is inserted as is, already URL-encoded, so the expected URL carries the
         // encoded project name. MessageFormat treats single quotes specially, so the pattern must
         // stay free of them.
         String expectedIntegrationServiceUrl = MessageFormat.format(
            "{0}service/com.ibm.rqm.integration.service.IIntegrationService/resources/{1}/{2}/{3}",
            new Object[] { CONTEXTROOT_URL, PROJECT1, getHandlerPath(), generatedId });
         Assert.assertEquals(expectedIntegrationServiceUrl, identifierProperty);
      }    
         
      externalId = generateId();
      PutMethod postMethod = getPutMethod(getResourceUrl(baseUrlProj1), externalId);
      
      //  Create the resource with an HTTP PUT.
      postMethod.setRequestEntity(createRequestEntity(getFirstJaxbResource()));
      int responseCode = httpclient.executeMethod(postMethod);
      checkStatusCode(postMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });    
      
      GetMethod getMethod;
      if (responseCode == HttpStatus.SC_SEE_OTHER) {
         getMethod = new GetMethod(postMethod.getResponseHeader("Content-Location").getValue());
      } else {
         getMethod = getGetMethod(getResourceUrl(baseUrlProj1), externalId);
      }
      
      //  Get the newly created resource.
      httpclient.executeMethod(getMethod);
      checkStatusCode(getMethod, HttpStatus.SC_OK);

      //  Unmarshal the resource and get its identifier property.
      Object resource = unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
      String identifierProperty = (String)getStringProperty(resource, "identifier");

      //  Verify the identifier property is set correctly and the ID is valid.
      Assert.assertNotNull(identifierProperty);
      
      // The ID checked from here on is the one parsed back from the server's identifier, not the
      // one generated for the PUT, so the server's own value is what gets validated.
      externalId = resolveResourceIdFromResourceUrl(identifierProperty);
      Assert.assertNotNull(externalId);
      if (supportsExternalId()) {
         Assert.assertTrue("Invalid external ID '" + externalId + "'.", isValidExternalId(externalId));
      } else {
         Assert.assertTrue("Invalid external ID '" + externalId + "'.", isValidInternalId(externalId));
      }         

      String expectedIntegrationServiceUrl = MessageFormat.format(
         "{0}service/com.ibm.rqm.integration.service.IIntegrationService/resources/{1}/{2}/{3}",
         new Object[] { CONTEXTROOT_URL, PROJECT1, getHandlerPath(), externalId });
      Assert.assertEquals(expectedIntegrationServiceUrl, identifierProperty);
   }
   

   
   /**
    * Creates and returns a section element with the specified namespace URI, name, display name and text content.
    *
    * @param sectionNamespaceUri the namespace URI for the section element.
    * @param sectionName the name of the section (local name of the root element).
    * @param sectionDisplayName the display name of the section (value of the {@code extensionDisplayName} attribute). 
    * @param textContent the text content of the section (possibly {@code null}).
    *
    * @return a section element with the specified namespace URI, name, display name and text content.
    *
    * @throws ParserConfigurationException if there is a problem creating the document builder required to create the element.
    */
   private Element createSectionElement(String sectionNamespaceUri, String sectionName, String sectionDisplayName, String textContent) throws ParserConfigurationException {
      
      // Each call builds a new Document, so every section element has its own owner document.
      Document doc = XMLParsers.createDocumentBuilder(false).newDocument();
      // createElementNS, even with a null namespace, gives the element a local name, which
      // resolveCustomSectionElement matches on; createElement would leave getLocalName null.
      Element sectionElement = doc.createElementNS(sectionNamespaceUri, sectionName);
      if (sectionDisplayName != null) {
         sectionElement.setAttribute("extensionDisplayName", sectionDisplayName);
      }
      
      if (textContent != null) {
         sectionElement.appendChild(doc.createTextNode(textContent));   
      }
      
      return sectionElement;
   }
   
   /**
    * Creates and returns a section element with the specified namespace URI, name and display name and a default
    * text content.
    *
    * @param sectionNamespaceUri the namespace URI for the section element.
    * @param sectionName the name of the section (local name of the root element).
    * @param sectionDisplayName the display name of the section (value of the {@code extensionDisplayName} attribute). 
    *
    * @return a section element with the specified namespace URI, name and display name.
    *
    * @throws ParserConfigurationException if there is a problem creating the document builder required to create the element.
    */
   protected Element createSectionElement(String sectionNamespaceUri, String sectionName, String sectionDisplayName) throws ParserConfigurationException {
      
      return  createSectionElement(sectionNamespaceUri, sectionName, sectionDisplayName, "content for the " + sectionName + " section");
   }
   
   /**
    * Creates and returns a custom section element with the specified name and no namespace URI. 
    *
    * @param customSectionName the name of the custom section (local name of the root element). 
    *
    * @return a custom section element with the specified name.
    *
    * @throws ParserConfigurationException if there is a problem creating the document builder required to create the element.
    */
   protected Element createCustomSectionElement(String customSectionName) throws ParserConfigurationException {

      return createSectionElement(null, customSectionName, null);
   }

   /**
    * Creates and returns a dynamic section element with a unique name, no namespace URI and a default display name. 
    *
    * @return a dynamic section element.
    *
    * @throws ParserConfigurationException if there is a problem creating the document builder required to create the element.
    */
   protected Element createDynamicSectionElement() throws ParserConfigurationException {

	  // A unique suffix keeps repeated runs from creating sections with the same name.
	  String SECTION_NAME = "dynamicSection_" + getUniqueString();
      String SECTION_DISPLAY_NAME = "JUnit Test Section";
	   
      return createSectionElement(null, SECTION_NAME, SECTION_DISPLAY_NAME);
   }

   /**
    * Resolves and returns a custom section element (otherwise {@code null}).
    *
    * @param resource the resource the custom section element is resolved for. 
    * @param customSectionName the name of the custom section (local name of the root element). 
    *
    * @return a custom section element (otherwise {@code null}).
    *
    * @throws Exception if there is a problem resolving the custom section element.
    */
   @SuppressWarnings("unchecked")
   protected Element resolveCustomSectionElement(T resource, String customSectionName) throws Exception {
      
      // Sections live in the resource's "any" property; if it is not a List, including null, no
      // section is found.
      Object anyElementsObject = getProperty(resource, "any");
      if (anyElementsObject instanceof List) {
         
         for (Element anyElement : (List<Element>)anyElementsObject) {
            
            // Only the local name is compared, so a section of that name in any namespace matches
            // and the first match wins. customSectionName must not be null.
            if (customSectionName.equals(anyElement.getLocalName())) {
               return anyElement;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Hook for subclasses; the default does nothing.
    */
   protected void setRelativeURI(T localResource) {}
   
   /**
    * Converts an absolute URI to a relative one; the default implementation returns {@code null}.
    * @param uri Absolute URI
    * @return Relative URI
    */
   protected String toRelativeURI(String uri) {
	   return null;
   }
   
   /**
    * Tests to verify section content is written even if the section is absent in incoming content.
    *
    * @throws Exception if there is a problem writing the section even when absent in incoming content.
    */
   @Test
   public void testWriteContent() throws Exception {
  
       if( supportsRichText() && supportsXmlAnyElement()) {
  	   
    	   String id = generateId();
           T local = getFirstJaxbResource();
           Object anySection = getProperty(local, "any");
           @SuppressWarnings("unchecked")
		   List<Element> localSections = (List<Element>)anySection;
           // The count is taken before the PUT; if the resource had no sections one is added, so
           // the round trip compares a non-zero count.
           int sectionSize = localSections.size();

           // make sure the resource has at least one section
           if (sectionSize == 0) {
              addSectionProperty(local, createDynamicSectionElement());
              sectionSize = 1;
           }

    	   PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
    	   RequestEntity reqEntity = createRequestEntity(local);
           put.setRequestEntity(reqEntity);
           int responseCode = httpclient.executeMethod(put);
           checkStatusCode(put, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
           
           GetMethod getMethod = null;           
           
           if (responseCode == HttpStatus.SC_SEE_OTHER) {
              getMethod = new GetMethod(put.getResponseHeader("Content-Location").getValue());
           } else {
              getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
           }   
           

           httpclient.executeMethod(getMethod);
    	   checkStatusCode(getMethod, HttpStatus.SC_OK);

    	   T remote = (T)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
    	   
    	   anySection = getProperty(remote, "any");
    	   @SuppressWarnings("unchecked")
		   List<Element> remoteSections = (List<Element>)anySection;
    	   
    	   // The server must return exactly as many sections as were sent, none dropped or added.
    	   Assert.assertEquals(sectionSize, remoteSections.size());	
       }

       if (supportsXmlAnyElement()) {		  
		   String id = generateId();
		   T localResource = getFirstJaxbResource();		   
		   List<Element> newDynamicSections = new ArrayList<Element>();

		   String SECTION_NAME = "dynamicSection_" + getUniqueString();
		   String SECTION_DISPLAY_NAME = "JUnit Test Section";
			// The href is relative and contains "../.." segments; the check below expects every
			// href in the server output to be absolute.
			String attachmentUri = "/jazz/web/dojo/../../service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/in-editor-attachment";
			String attachmentTag = "<a href="+attachmentUri+">img.png</a>";
		   // The anchor markup becomes text content, so it is escaped when marshalled rather than
		   // sent as a child element.
		   Element dynamicSection = createSectionElement(null, SECTION_NAME, SECTION_DISPLAY_NAME, attachmentTag);
		   
		   // add new section to resource
		   addSectionProperty(localResource, dynamicSection);

		   PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
		   RequestEntity reqEntity = createRequestEntity(localResource);
		   put.setRequestEntity(reqEntity);
		   int responseCode = httpclient.executeMethod(put);
		   checkStatusCode(put, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });

		   
		   GetMethod getMethod = null;           
		   
		   if (responseCode == HttpStatus.SC_SEE_OTHER) {
		      getMethod = new GetMethod(put.getResponseHeader("Content-Location").getValue());
		   } else {
		      getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
		   }   
		   

		   httpclient.executeMethod(getMethod);
		   checkStatusCode(getMethod, HttpStatus.SC_OK);

		   T remote = (T)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

		   StringWriter remoteXml = new StringWriter();
		   marshaller.marshal(remote, remoteXml);
		   String xml = remoteXml.toString();
		   
		   // check all a hrefs are absolute
		   String reg = "href=\"([^\"]*)\"";
		   // Only double-quoted href values in the re-marshalled XML are checked; if none are
		   // found the loop asserts nothing and the test passes.
		   Matcher matcher = Pattern.compile(reg).matcher(xml);
		   while(matcher.find()){
			   String uri = matcher.group(1);
			   // java.net.URI throws URISyntaxException on a malformed href, which fails the test
			   // with an error rather than an assertion failure.
			   Assert.assertTrue(new java.net.URI(uri).isAbsolute());
		   }

       }

   }
   
   /**
    * Tests to verify custom section elements are not written in ETL export mode.
    *
    * @throws Exception if there is a problem verifying custom section elements are not written in ETL export mode.
    */
   @Test
   public void testCustomSections() throws Exception {

      // As above, && binds before ||: all three capabilities are required unless
      // FAIL_IF_NOT_IMPLEMENTED forces the run.
      if (supportsCustomSections() && supportsXmlAnyElement() && supportsPut() || FAIL_IF_NOT_IMPLEMENTED) {

         String customSectionName = "customSection";
         
         String id = generateId();
         T localResource = getFirstJaxbResource();
         addSectionProperty(localResource, createCustomSectionElement(customSectionName));
         
         PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), id);
         
         //  Create the resource with an HTTP PUT.
         putMethod.setRequestEntity(createRequestEntity(localResource));
         int responseCode = httpclient.executeMethod(putMethod);
         checkStatusCode(putMethod, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });
         
         GetMethod getMethod;
         
         if (responseCode == HttpStatus.SC_SEE_OTHER) {
            getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
         } else {
            getMethod = getGetMethod(getResourceUrl(baseUrlProj1), id);
         }
         
         //  Get the newly created resource and verify it contains the custom section.
         httpclient.executeMethod(getMethod);
         checkStatusCode(getMethod, HttpStatus.SC_OK);

         T remoteResource = (T)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
         
         Element customSectionElement = resolveCustomSectionElement(remoteResource, customSectionName);
         Assert.assertNotNull("Could not find custom section named '" + customSectionName + "' in " + getResourceName() + " resource with ID '" + id + "'.", customSectionElement);
         
         // The same GET is sent again with etlmode=true: the custom section must be present in the
         // normal response and absent in the ETL one.
         appendQueryString(getMethod, "etlmode=true");
         
         //  Get the newly created resource with etlmode=true and verify it does NOT contain the custom section.
         httpclient.executeMethod(getMethod);
         checkStatusCode(getMethod, HttpStatus.SC_OK);

         remoteResource = (T)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
         
         customSectionElement = resolveCustomSectionElement(remoteResource, customSectionName);
         Assert.assertNull("Found custom section named '" + customSectionName + "' in " + getResourceName() + " resource with ID '" + id + "'.", customSectionElement);
      }
   }
   
   /**
    * Tests the round-trip of {@code T} JAXB resource when {@code nscleanmode=true}
    * 
    * @throws Exception
    *             if there is a problem retrieving an {@code T} JAXB resource.
    */
   @Test
   public void testResourceRoundTripWithNsClean() throws Exception {

      if (!supportsPut() && !FAIL_IF_NOT_IMPLEMENTED) {
         return;
      }
 
      String id = generateId();
	  PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
	  T local = getFirstJaxbResource();
	  RequestEntity requestEntity = createRequestEntity(local);
	  put.setRequestEntity(requestEntity);
	  int responseCode = httpclient.executeMethod(put);
	  checkStatusCode(put, new int[] { HttpStatus.SC_CREATED, HttpStatus.SC_SEE_OTHER });

	  GetMethod get;
      if (responseCode == HttpStatus.SC_SEE_OTHER) {
    	  // The query is joined with a plain '?', which relies on the Content-Location value
    	  // having no query string of its own; the other branch hands the query to getGetMethod
    	  // instead.
    	  get = new GetMethod(put.getResponseHeader("Content-Location").getValue()+"?nscleanmode=true");
      } else {
    	  get = getGetMethod(getResourceUrl(baseUrlProj1), id, "nscleanmode=true");
      }
      
      httpclient.executeMethod(get);
      checkStatusCode(get, HttpStatus.SC_OK);

      T remote = (T)unmarshaller.unmarshal(get.getResponseBodyAsStream());

      // The resource read back with nscleanmode=true has to equal the one sent.
      assertResourceEquals(local, remote);
   }
   @SuppressWarnings("unchecked")
   private void addSectionProperty(Object jaxbObject, Element element) throws Exception {

      // The section is added to whatever list getAny returns, so it only reaches the resource when
      // that list is the resource's own backing list. The resource class needs a public
      // no-argument getAny, otherwise getMethod throws NoSuchMethodException.
      Method getter = jaxbObject.getClass().getMethod("getAny");
      List<Element> elementList = (List<Element>)getter.invoke(jaxbObject);
      elementList.add(element); 
   }
   
   // helper class to create path to selected nested property within a resource
   protected static class NestedSelectPropertyHelper {
      
      private FullTagName propertyTag;
      private FullTagName resourceTag;
      private String  resourceJaxbHelperTest;
      private AbstractJaxbHelperTest helperTestClazz;

      /**
       * @param propertyTag the propertyTag to set
       */
      public NestedSelectPropertyHelper(FullTagName propertyTag, FullTagName resourceTag, String resourceJaxbHelperTest) throws Exception{
         super();
         this.propertyTag = propertyTag;
         this.resourceTag = resourceTag;
         this.resourceJaxbHelperTest = resourceJaxbHelperTest;
         
         // instantiate the test helper instance
         helperTestClazz = (AbstractJaxbHelperTest)Class.forName(resourceJaxbHelperTest).newInstance();

      }
      /**
       * @return the propertyTag
       */
      public FullTagName getPropertyTag() {
         return propertyTag;
      }
      /**
       * @return the resourceTag
       */
      public FullTagName getResourceTag() {
         return resourceTag;
      }
      
      public String getPropertyTagText() {
         StringBuilder text = new StringBuilder();
         
         // The prefix and colon are left out when no prefix resolves, giving just the tag; with
         // prefix "q" and tag "b" the text is "q:b".
         String namespacePrefix = getPrefix(propertyTag.getNamespace());
         if (namespacePrefix != null) {
            text.append(namespacePrefix);
            text.append(":");
         }
         text.append(propertyTag.getTag());
         
         return text.toString();
      }
      
      public String getResourceTagText() {
         StringBuilder text = new StringBuilder();
         
         String namespacePrefix = getPrefix(resourceTag.getNamespace());
         if (namespacePrefix != null) {
            text.append(namespacePrefix);
            text.append(":");
         }
         text.append(resourceTag.getTag());
         
         return text.toString();
      }      
      
      /**
       * @return the helperTestClazz
       */
      public AbstractJaxbHelperTest getHelperTestClazz() {
         return helperTestClazz;
      }
      /**
       * @return the resourceJaxbHelperTest
       */
      public String getResourceJaxbHelperTest() {
         return resourceJaxbHelperTest;
      }
      
      
      public String getResourcePath(){
         // The trailing slash lets getNestedPropsSelectionExpression append each nested property
         // directly, e.g. "p:a/q:b/".
         return new StringBuilder(getPropertyTagText()).append("/").append(getResourceTagText()).append("/").toString();
      }
      
      /**
       * Builds one path per selected nested property, each prefixed with the full resource path
       * and separated by '|'. For a resource path "p:a/q:b/" and nested properties q:c and d (no
       * prefix) the result is "p:a/q:b/q:c|p:a/q:b/d". The order follows the set's iteration
       * order, and an empty set gives an empty string.
       */
      public String getNestedPropsSelectionExpression() {
         
         String resourcePath = getResourcePath();
         Set<FullTagName> nestedPropsSet = getHelperTestClazz().getSelectedNestedProperties();
         StringBuilder nestedPropsExpression = new StringBuilder();
         for (FullTagName nestedProp : nestedPropsSet) {
            if (nestedPropsExpression.length() > 0) {
               nestedPropsExpression.append("|");
            }
            nestedPropsExpression.append(resourcePath);
            String namespacePrefix = getPrefix(nestedProp.getNamespace());
            if (namespacePrefix != null) {
               nestedPropsExpression.append(namespacePrefix);
               nestedPropsExpression.append(":");
            }
            nestedPropsExpression.append(nestedProp.getTag());
         }
         
         return nestedPropsExpression.toString();
      }
      
      
      public String getResourceName() {
        
         return getHelperTestClazz().getResourceName();
      }
      /**
       * Returns the value of the specified string property of the resource, resolved by the helper test instance.
       *
       * @param base the base URL.
       * @param externalId the external ID of the resource.
       * @param propertyName the name of the property the value is returned for.
       * @param isOslc whether the OSLC URL is used.
       * @return the value for the specified property (possibly {@code null}).
       */
      public String resolveResourceStringProperty(String base, String externalId, String propertyName, boolean isOslc)
         throws Exception {
         
         return getHelperTestClazz().resolveResourceStringProperty(base, externalId, propertyName, isOslc);
      }// end resolveResourceStringProperty
      
   } 

}
