/*
 * Serves a setup wizard's step descriptors as JSON over GET and runs setup finalization actions
 * over POST. doGet reads the request URI. A database page id fetches that step from a remote
 * wizard descriptor service over HTTP. A finalize page id builds the locally registered finalize
 * step and attaches POST callbacks. Any other URI returns the full descriptor listing every step
 * registered with SetupWizardManager. The callback URLs point back at this service's
 * setup-descriptor path, so doPost receives them and dispatches on their last path segment.
 */
package com.ibm.team.vvc.server.core.setup;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.internal.ServiceProviderImpl;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.shared.common.json.JSONSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class SetupFrontService extends RestService {

  private static final String APPLICATION = "application";

  private static final String BASE_SETUP_URL = "baseSetupURL";

  private static final String DISPLAYNAME = "displayName";

  private static final String STEPNUMBER = "stepNumber";

  private static final String PAGEID = "pageId";

  private static final String PROXY = "proxy";

  private static final String URL = "url";

  private static final String STEPS = "steps";

  private static final String SERVICES = "services";
  private static final String METHOD = "method";
  private static final String POST = "post";
  
  /**
   * Query fragments matched by plain substring search over the whole request URI, not parsed as
   * parameters.
   */
  private static final String EXPRESS = "filter=EXPRESS";
  private static final String SCRIPTED = "filter=SCRIPT";

  /**
   * Step ids, found in the URI as "pageId=" followed by the id.
   */
  private static final String CREATEDBSTEPID = "configure.database.page";
  private static final String FINALIZESTEPID = "vvc.finalizeSetupStep";

  private static final String VVC_SETUP_SEGMENT = "vvc-setup";

  private static final ServerLog LOG = ServerLog.getLog(ServiceProviderImpl.class);

  public SetupFrontService() {
    super();
  }

  @Override
  public void doGet(HttpRequest request, HttpResponse response) throws IOException {
    Map<String, Object> result;
    ConfigService configService = ServiceProviderImpl.getInstance().getConfigService();
    String requestUri = request.getRequestLine().getUri();
    // True for both the script and express filters; only then does each step entry also carry its
    // proxy and url.
    boolean scripted = requestUri.contains(SCRIPTED) || requestUri.contains(EXPRESS);
    // The database page is tested before the finalize page, so a URI holding both gets the
    // database step.
    if (requestUri.contains("pageId=" + CREATEDBSTEPID)) {
      // Coming from database configuration step
      result = getCreateDBSetupStep(configService);
    } else if (requestUri.contains("pageId=" + FINALIZESTEPID)) {
      // Coming from finalize configuration step
      result = getFinalizeSetupStep(configService);
    } else {
      if (requestUri.contains(SCRIPTED)) {
        // Coming from initial call of the scripted configuration
        LOG.info(
            "Finalize Configuration Management application: Get Setup Descriptor called by Scripted Setup.",
            new Object[0]);
      } else if (requestUri.contains(EXPRESS)) {
        // Coming from initial call of the express configuration
        LOG.info(
            "Finalize Configuration Management application: Get Setup Step Descriptor called by Express Setup.",
            new Object[0]);
      } else {
        // Coming from initial call of the custom configuration
        LOG.info(
            "Finalize Configuration Management application: Get Setup Step Descriptor called by Custom Setup.",
            new Object[0]);
      }
      result = getSetupDescriptor(request, configService, scripted);
    }
    // Every branch's map goes out as UTF-8 JSON with an application/json content type.
    StringWriter sw = new StringWriter();
    JSONSerializer.serialize(sw, result, true);
    StringEntity entity = new StringEntity(sw.toString(), "UTF-8");
    entity.setContentType("application/json");
    response.setEntity(entity);
  }

  private static Map<String, Object> getSetupDescriptor(
      HttpRequest request,
      ConfigService configService,
      boolean scripted) {
    String setupUrl = configService.getAppFrontSideUrl();
    // The base URL is the front-side URL plus the vvc-setup segment and an embed=true parameter;
    // the trailing '#' added below makes whatever the wizard appends a URL fragment.
    setupUrl = UrlUtils.appendSegmentToUrl(setupUrl, VVC_SETUP_SEGMENT);
    setupUrl = UrlUtils.appendParamToUrl(setupUrl, "embed", "true", false);
    Map<String, Object> result = new HashMap<String, Object>();
    result.put(APPLICATION, "Configuration Management");
    result.put(BASE_SETUP_URL, setupUrl + '#');
    result.put("runAfter", "Change and Configuration Management");
    // The step list is built from the registry on every request, so newly registered steps appear
    // without caching concerns.
    result.put(STEPS, getSetupSteps(configService, scripted));
    return result;
  }
  
  /**
   * Asks the remote wizard descriptor service for its steps and returns the step map whose pageId
   * is the database page. The loop does not stop at a match, so the last matching step wins, and
   * null is returned when none matches.
   */
  private static Map<String, Object> getCreateDBSetupStep(
      ConfigService configService) {
    JfsHttpService httpService = null;
    HttpResponse response = null;
    Map<String, Object> stepDescriptor = null;
    try {
      httpService = ServiceProviderImpl.getInstance().getHttpService();
      String url1=
    		  UrlUtils.appendSegmentToUrl(configService.getAppFrontSideUrl(),"service/com.ibm.team.repository.service.internal.setup.ISetupWizardDescriptorService");
      response =  httpService.getResource(url1, "", null/* all mimetypes */, new Header[0]);
      
      // The response body is parsed into JSON before the response is released on the next line.
      JSONObject responseJson = (JSONObject) ConverterUtil.toJson(response);
      httpService.cleanup(response);  
      
      // The top-level "steps" attribute is expected to be a list of step maps.
      List<?> allSteps = (List<?>) ConverterUtil.getJsonAttribute(responseJson, Arrays.asList(new Object[] {STEPS}));
      
      for (Object step : allSteps) {
	      String currentPage = (String) ConverterUtil.getJsonAttribute((Map<?,?>) step, Arrays.asList(new Object[] {PAGEID}));
	      if(CREATEDBSTEPID.equals(currentPage)){
	        if (!(step instanceof Map))
	          throw new RuntimeException();
	        stepDescriptor = (Map<String, Object>) step;
	      }
      }
    } finally {
      // Releases the response on the exception path as well, for example when parsing or a cast
      // throws.
      if (httpService != null && response != null) {
        httpService.cleanup(response);
      }
    }
    return stepDescriptor;
  }

  /**
   * Takes the registered finalize step, built without proxy or url, and sets its services to five
   * POST callbacks. In order, these are finalize, userSync, applylicense, importprocess and
   * createstorage. Each callback URL is the front-side URL plus "/setup-descriptor/" plus the
   * action, and doPost matches that last segment.
   */
  private static Map<String, Object> getFinalizeSetupStep(
      ConfigService configService) {
    Map<String, Object> stepDescriptor = findSetupStep(configService, FINALIZESTEPID);

    List<Object> services = new ArrayList<Object>();
    // The list is stored before it is filled; later adds show up in the step because the map holds
    // the same list object.
    stepDescriptor.put("services", services);

    // services called upon completion of the step
    Map<String, Object> descriptor = new HashMap<String, Object>();
    services.add(descriptor);
    descriptor.put(METHOD, POST);
    descriptor.put(URL, configService.getAppFrontSideUrl() + "/setup-descriptor/finalize");
    
    
    // A fresh map for each callback; reusing one map would leave every list entry pointing at the
    // last URL.
    descriptor = new HashMap<String, Object>();
    services.add(descriptor);
    descriptor.put(METHOD, POST);
    descriptor.put(URL, configService.getAppFrontSideUrl() + "/setup-descriptor/userSync");
    
    descriptor = new HashMap<String, Object>();
    services.add(descriptor);
    descriptor.put(METHOD, POST);
    descriptor.put(URL, configService.getAppFrontSideUrl() + "/setup-descriptor/applylicense");
    
    descriptor = new HashMap<String, Object>();
    services.add(descriptor);
    descriptor.put(METHOD, POST);
    descriptor.put(URL, configService.getAppFrontSideUrl() + "/setup-descriptor/importprocess");
    
    descriptor = new HashMap<String, Object>();
    services.add(descriptor);
    descriptor.put(METHOD, POST);
    descriptor.put(URL, configService.getAppFrontSideUrl() + "/setup-descriptor/createstorage");
    
    return stepDescriptor;
  }

  /**
   * Returns the descriptor of the first registered step whose id equals the requested id, or null
   * if there is none. Calling equals on the requested id keeps a null step id from throwing.
   */
  private static Map<String, Object> findSetupStep(
	      ConfigService configService,
	      String requestedStepId) {
	    Map<String, Object> stepDescriptor = null;
	    List<IWizardStep> steps = SetupWizardManager.getInstance().getRegisteredSteps();
	    for (Iterator<IWizardStep> iterator = steps.iterator(); iterator.hasNext();) {
	      IWizardStep step = iterator.next();
	      if (requestedStepId.equals(step.getStepId())) {
	        stepDescriptor = getSetupStep(configService, step, false);
	        break;
	      }
	    }
	    return stepDescriptor;
	  }      
  
  /**
   * One descriptor per registered step, in the order the registry's list returns them.
   */
  private static List<Map<String, Object>> getSetupSteps(
      ConfigService configService, boolean scripted) {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    List<IWizardStep> steps = SetupWizardManager.getInstance().getRegisteredSteps();
    for (Iterator<IWizardStep> iterator = steps.iterator(); iterator.hasNext();) {
      IWizardStep step = iterator.next();
      result.add(getSetupStep(configService, step, scripted));
    }
    return result;
  }

  private static Map<String, Object> getSetupStep(
      ConfigService configService,
      IWizardStep step,
      boolean scripted) {
    // The initial capacity matches the most keys a step can get: displayName, stepNumber, pageId,
    // proxy and url.
    Map<String, Object> descriptor = new HashMap<String, Object>(5);
    descriptor.put(DISPLAYNAME, step.getStepName());
    descriptor.put(STEPNUMBER, step.getOrder());
    String id = step.getStepId();
    // Steps without an id get no pageId key rather than a null value.
    if (id != null) {
      descriptor.put(PAGEID, id);
    }
    if (scripted) {
      descriptor.put(PROXY, step.getProxy());
      descriptor.put(URL, step.getUrl().replace("${server-url}", configService.getAppFrontSideUrl()));
    }
    return descriptor;
  }

  public void doPost(HttpRequest request, HttpResponse response) throws IOException {
    String requestUri = request.getRequestLine().getUri();
    // The action is the text after the final '/'. For example,
    // ".../setup-descriptor/createstorage" yields "createstorage".
    String requestId = requestUri.substring(requestUri.lastIndexOf('/') + 1);
    // Comparisons ignore case, so the lowercase callback segments "applylicense" and
    // "createstorage" match "applyLicense" and "createStorage".
    if ("applyLicense".equalsIgnoreCase(requestId)) {
      ServiceProviderImpl.getInstance().assignLicensesToSystemUser();
    } else if ("importprocess".equalsIgnoreCase(requestId)) {
      LOG.info("Finalize Configuration Management application: Import Process Template.", new Object[0]);
      ServiceProviderImpl.getInstance().importProcessTemplate();
      LOG.info("Finalize Configuration Management application: Import Process Template.", new Object[0]);
    } else if ("createStorage".equalsIgnoreCase(requestId)) {
        LOG.info("Finalize Configuration Management application: Creating Storage Areas.", new Object[0]);
        ServiceProviderImpl.getInstance().initSetupServices();
        LOG.info("Finalize Configuration Management application: Finished Create Storage Areas.", new Object[0]);
    } else if ("finalize".equalsIgnoreCase(requestId)) {
      ServiceProviderImpl.getInstance().performFinalizeApplication();
    } else if ("userSync".equalsIgnoreCase(requestId)) {
        ServiceProviderImpl.getInstance().performUserSync();
    }
  }

}
