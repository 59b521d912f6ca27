/*
 * Supplies the build-record specifics to the shared JAXB tests inherited from
 * AbstractJaxbHelperTest: a sample resource, the XML elements to compare, and flags for which
 * operations apply. testLongTimeStamps PUTs a record with no start or end time under a generated
 * id, GETs it back, and compares the supported properties minus the special ones and the two time
 * stamps.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Buildrecord;
import com.ibm.rqm.xml.bind.State;

import java.util.Set;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.Test;

public class BuildRecordJaxbHelperTest extends AbstractJaxbHelperTest<Buildrecord> {

  private static String resourceName = "buildrecord";
  
  @Override
  public Buildrecord getFirstJaxbResource() throws Exception {
    // Create a JAXB resource object to store the build record data
    Buildrecord buildRecord = new Buildrecord();
    buildRecord.setDescription("build record description");
    buildRecord.setStarttime(getCurrentDate());
    buildRecord.setEndtime(getFutureDate());

    // providerTypeId, state and status are all listed in getSupportedProperties, so these fixed
    // strings must come back unchanged after the round trip.
    buildRecord.setProviderTypeId("com.ibm.rqm.buildintegration.common.manualProvider");
    State state = new State();
    state.setContent("com.ibm.rqm.buildintegration.buildstate.running");
    buildRecord.setState(state);
    buildRecord.setStatus("com.ibm.rqm.buildintegration.buildstatus.ok");
    // Appending getUniqueString() gives each created record its own title.
    buildRecord.setTitle("buildRecord" + getUniqueString());
    return buildRecord;
  }

  @Override
  boolean supportsDelete() {
    // Reported to the base tests as a capability flag; false means delete operations are not
    // expected for build records.
    return false;
  }

  @Override
  protected Set<FullTagName> getSupportedProperties() {
    // Each FullTagName pairs an XML namespace with a local element name; the base set is extended
    // here with the build-record elements.
    Set<FullTagName> properties = super.getSupportedProperties();
    properties.add(new FullTagName("http://purl.org/dc/elements/1.1/", "description"));
    // endtime is only compared outside production
    if (!Boolean.parseBoolean(ISPRODUCTION))
    { 
      // Boolean.parseBoolean returns true only for "true" in any case, so any other value,
      // including null, counts as non-production and endtime is compared.
      properties.add(new FullTagName(
              "http://galbenia.net/xmlns/alm/qm/v0.1/", "endtime"));      
    }
    properties.add(new FullTagName(
        "http://galbenia.net/xmlns/alm/qm/v0.1/", "providerTypeId"));
    properties.add(new FullTagName(
        "http://galbenia.net/xmlns/alm/qm/v0.1/", "starttime"));
    properties.add(new FullTagName(
        "http://galbenia.net/xmlns/alm/v0.1/", "state"));
    properties.add(new FullTagName(
        "http://galbenia.net/xmlns/alm/qm/v0.1/", "status"));
    properties.add(new FullTagName(
        "http://purl.org/dc/elements/1.1/", "title"));
    return properties;
  }

  @Override
  protected String getResourceName() {
    return resourceName;
  }

  @Override
  protected String getResourceUiName() {
    return "Build Record";
  }
  
  @Test
  public void testLongTimeStamps() throws Exception {
    // skip test if PUT is not supported
    if (supportsPut() || FAIL_IF_NOT_IMPLEMENTED) {
      Buildrecord buildrecord = getFirstJaxbResource();
      
      // With both times null they are left out of the PUT body, so they are also dropped from the
      // comparison below.
      buildrecord.setStarttime(null);
      buildrecord.setEndtime(null);
      
      // create a resource with a random id
      String resourceId = generateId();
  
      // put resources
      PutMethod method = getPutMethod(getResourceUrl(baseUrlProj1), resourceId);
      method.setRequestEntity(createRequestEntity(buildrecord));
      httpclient.executeMethod(method);
      // A PUT to a fresh generated id must answer 201 Created, not 200.
      checkStatusCode(method, HttpStatus.SC_CREATED);
      // get it
      GetMethod getMethod = getGetMethod(getResourceUrl(baseUrlProj1), resourceId);
      //execute
      httpclient.executeMethod(getMethod);
      checkStatusCode(getMethod, HttpStatus.SC_OK);
      
      Set<FullTagName> comparisonProperties = getSupportedProperties(); // get the properties to be compared
  
      // Special properties are excluded first; starttime and endtime are then removed because none
      // were sent.
      comparisonProperties.removeAll(getSpecialProperties()); // remove special properties
      comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "starttime"));        
      comparisonProperties.remove(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "endtime")); 
      
      // Check that the resource returned exactly equals what was put 
      assertResourceEquals(buildrecord, (Buildrecord)unmarshaller.unmarshal(getMethod.getResponseBodyAsStream()), comparisonProperties);
    }
  }


	@Override
	boolean supportsFields()
	{
		return true;
	}
	@Override
	boolean supportsUpdatedFieldsFilter()
    {
      return false; 
    } 
}
