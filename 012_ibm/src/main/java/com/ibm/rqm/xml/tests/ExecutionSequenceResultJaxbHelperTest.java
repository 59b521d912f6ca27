/*
 * Runs the shared JAXB round-trip tests against execution sequence results, each of which links to
 * a build record and an execution sequence. setUp makes one ExecutionsequenceresultContext per
 * project, registers them with URIContextMgr as first and second, then calls each context's setup
 * to PUT the two linked resources. getJaxbResource points the result's hrefs at those same URLs,
 * and modifyResources flips the first step result and the overall result to FAIL.
 */
package com.ibm.rqm.xml.tests;

import com.ibm.rqm.xml.bind.Buildrecord;
import com.ibm.rqm.xml.bind.Executionsequence;
import com.ibm.rqm.xml.bind.Executionsequenceresult;

import java.io.StringWriter;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.Before;

public class ExecutionSequenceResultJaxbHelperTest extends AbstractJaxbHelperTest<Executionsequenceresult> {
  
  
  /**
   * The ids and URLs are fixed once in the constructor, so setup creates resources at exactly the
   * URLs that getJaxbResource later links to.
   */
  protected class ExecutionsequenceresultContext implements IURLContext {
    String JUNIT_BUILDREC_URL = null;
    String BUILD_ID = null;
    String JUNIT_EXESEQ_URL = null;
    String EXESEQ_ID = null;
    
    protected ExecutionsequenceresultContext(String baseUrl) {
      BUILD_ID = "junit" + getUniqueString();
      // baseUrl is joined without a separator, so it must end with a slash: base "…/proj/" gives
      // "…/proj/buildrecord/junit" plus the unique string.
      JUNIT_BUILDREC_URL = baseUrl + "buildrecord/" + BUILD_ID;
      
      EXESEQ_ID = "junit" + getUniqueString();
      JUNIT_EXESEQ_URL = baseUrl + "executionsequence/" + EXESEQ_ID;
    }
    
    public void setup() throws Exception {
      // create build rec
      Buildrecord buildRec = new Buildrecord();
      buildRec.setTitle("jaxb test build rec");
      buildRec.setDescription("jaxb test build rec");
      buildRec.setCreator(getCreator(ADMINUSER));
      buildRec.setOwner(getOwner(ADMINUSER));

         
      PutMethod method = new PutMethod(JUNIT_BUILDREC_URL);
      StringWriter sw = new StringWriter();
      marshaller.marshal(buildRec, sw);
      StringRequestEntity xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
      method.setRequestEntity(xml);
      httpclient.executeMethod(method);
      // Either 200 or 201 is accepted, so the step passes whether the PUT creates or replaces the
      // record.
      checkStatusCode(method, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
      
      // create exe seq
      sw = new StringWriter();
      Executionsequence sequence = new Executionsequence();
      sequence.setDescription("jaxb execution sequence test");
      sequence.setTitle("jaxb test sequence" + getUniqueString());
      sequence.setIsBvt(false);
      sequence.setCreator(getCreator(ADMINUSER));
      sequence.setOwner(getOwner(ADMINUSER));
      sequence.setScheduleStart(getCurrentDate());

      
      method = new PutMethod(JUNIT_EXESEQ_URL);
      marshaller.marshal(sequence, sw);
      xml = new StringRequestEntity(sw.toString(), "application/xml", "UTF-8");
      method.setRequestEntity(xml);
      httpclient.executeMethod(method);
      checkStatusCode(method, new int[] {HttpStatus.SC_OK, HttpStatus.SC_CREATED});
    }


    @Override
    public Executionsequenceresult getJaxbResource() throws Exception {
      Executionsequenceresult result = new Executionsequenceresult();
      // input data contents
      result.setIsRunning(false);
      result.setStartTime(getCurrentDate());
      result.setEndTime(getFutureDate());
      result.setOverallResult("PASS");
      
      // build record
      Executionsequenceresult.AssociatedBuildRecord buildRec = new Executionsequenceresult.AssociatedBuildRecord();
      buildRec.setHref(JUNIT_BUILDREC_URL);
      result.setAssociatedBuildRecord(buildRec);
      
      // parent execution seq
      Executionsequenceresult.ExecutionSequence sequence = new Executionsequenceresult.ExecutionSequence();
      sequence.setHref(JUNIT_EXESEQ_URL);
      result.setExecutionSequence(sequence);

      // automation step result with status PASS
      Executionsequenceresult.StepResult stepResultAutomation = new Executionsequenceresult.StepResult();
      stepResultAutomation.setResult("PASS");
      stepResultAutomation.setType("AUTOMATION");
      result.getStepResult().add(stepResultAutomation);

      return result;
  }
  }
  
  private static String resourceName = "executionsequenceresult";
  
  @Override
  @Before
  public void setUp() throws Exception {
    super.setUp();
    ExecutionsequenceresultContext proj1Parms = new ExecutionsequenceresultContext(baseUrlProj1);
    ExecutionsequenceresultContext proj2Parms = new ExecutionsequenceresultContext(baseUrlProj2);
    URIContextMgr mgr = URIContextMgr.getInstance();
    // Contexts are registered before their resources are created; if a setup call throws, the
    // registration is already in place.
    mgr.registerFirst(proj1Parms);
    mgr.registerSecond(proj2Parms);
    proj1Parms.setup();
    proj2Parms.setup();
  }

  @Override
  public boolean supportsSoftDelete() {
    return false;
  }
  
  @Override
  boolean supportsConcurrency() {
    return false;
  }
  
  @Override
  boolean supportsNumericalId() {
    return false;
  }


  @Override
  protected Set<FullTagName> getSupportedProperties() {
    Set<FullTagName> properties= super.getSupportedProperties();
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "isRunning"));
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "startTime"));
    // Same rule as elsewhere: endTime is compared unless ISPRODUCTION parses as true.
    if (!Boolean.parseBoolean(ISPRODUCTION))
    {
      properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "endTime"));
    }
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "overallResult"));
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "associatedBuildRecord"));
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionSequence"));
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "stepResult"));
    return properties;
  }

  @Override
  protected Set<FullTagName> getOptionalReferenceProperties() {
    // The two links are also reported as optional references, in addition to being compared as
    // supported properties.
    Set<FullTagName> properties= super.getOptionalReferenceProperties();
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "associatedBuildRecord"));
    properties.add(new FullTagName("http://galbenia.net/xmlns/alm/qm/v0.1/", "executionSequence"));
    return properties;
  }

  @Override
  protected String getResourceUiName() {
    return "Execution Schedule Result";
  }

  @Override
  protected String getResourceName() {
    return resourceName;
  }

  @Override
  protected void modifyResources(List<Executionsequenceresult> executionsequenceresults) throws Exception {
    for (Executionsequenceresult executionsequenceresult : executionsequenceresults) {
      // get(0) throws IndexOutOfBoundsException on an empty step-result list; results built by
      // getJaxbResource always carry one entry.
      executionsequenceresult.getStepResult().get(0).setResult("FAIL");
      executionsequenceresult.setOverallResult("FAIL");
    }
  }

  
  
  @Override
  boolean supportsFields()
  {
    return true;
  }
  
  
}
