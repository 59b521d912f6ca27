/*
 * Serves the setup wizard's JSON descriptor over HTTP GET, built from three URLs that init derives
 * from the application's frontside URL. doGet may rebuild those URLs from the LPA properties when
 * they are still relative, then reads query flags. A request whose pageId names the finalize step
 * gets that step alone, with the services to call. Any other request gets a top-level descriptor
 * whose finalize step is a proxy link back to this handler, plus the deploy-sample step when asked
 * for. The three URL fields are shared state written only by doInit, so init must run before
 * doGet.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.auth.OAuthAuthorizationException;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.AllowAnonymousAccess;
import com.ibm.team.lpa.common.services.CheckAuthService;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/** 
 * Describes the setup wizard steps: finalizing the setup and, optionally, 
 * deploying the sample content. 
 */
public class WizardDescriptorService extends AbstractLpaRestHandler
{
    /**
     * Used both as the finalize step's pageId and as the query value that selects the single-step
     * branch of doGet; the proxy URL built in makeFinalizeStep appends it, so the wizard's
     * follow-up request lands in that branch.
     */
    private static final String PAGE_ID_FINALIZE_SETUP = "com.ibm.team.lpa.finalizeSetupStep";

    /**
     * These three fields are written together by doInit and read by both step builders; they stay
     * at their previous values, null at first, when doInit gets a null URL.
     */
    private String setupRoot;
    private String finalizeServiceUrl;
    private String deploySampleServiceUrl;

    /**
     * Name of the confirmation choice in the deploy-sample step.
     */
    private static final Object DEPLOY_SAMPLE_CHOICE_NAME = "lpa.deploy.MTM";

    @Override
    public void init(HttpParams params, HttpContext context)
        throws InitializationException, IOException
    {
        final String url = JfsAppParams.getAppFrontsideUrl(params);
        doInit(url);
    }

    /**
     * Appends fixed suffixes to the given base, so "/lpa" yields "/lpa/setup",
     * "/lpa/finalize-setup" and "/lpa/deploy-sample"; a null base changes nothing.
     */
    private void doInit(String url) {
        if (url != null)
        {
            setupRoot = url + "/setup";	
            finalizeServiceUrl = url + "/finalize-setup";
            deploySampleServiceUrl = url + "/deploy-sample";
        }
    }

    @Override
    @AllowAnonymousAccess
    public void doGet(final HttpRequest request, final HttpResponse response, final HttpContext context)
        throws HttpException, IOException
    {
        if (setupRoot.startsWith("/")) {
            // A relative setup root means no absolute frontside URL was known at init time,
            // so take it from the site's LPA properties instead.
            final LpaPropertiesClient client = LpaPropertiesClient.instance();
            final String url = client.getLpaProperties().getProperty("com.ibm.team.jfs.app.context.frontside.url");
            // When the property is absent, the relative URLs stay in place; once it yields an
            // absolute URL, the fields are rewritten for this and every later request, so later
            // requests skip this lookup.
            if (url != null) {
                doInit(url);
            }
        }
        JSONObject descriptor = null;
        final Map<String, String> params = RequestUtil.getSingleValueQueryParams(request);
        // True only when the parameter is present and Boolean.parseBoolean accepts it, which
        // ignores case, so "TRUE" counts and "yes" does not.
        final boolean minimal = params.containsKey("minimal") && Boolean.parseBoolean(params.get("minimal"));
        // Scripted mode (client=script, any case) makes the finalize step also list the
        // authorization services the caller must visit first.
        final boolean scripted = params.containsKey("client")
            && "script".equals(params.get("client").toLowerCase());
        final boolean includeLifecycleProjectStep = 
            params.containsKey("includeLifecycleProjectStep") && 
            "true".equals(params.get("includeLifecycleProjectStep").toLowerCase());
        final String requestPageId =
            params.containsKey("pageId") ? params.get("pageId").toString() : null;
        // The wizard's follow-up request for the proxied finalize step arrives here, and the full
        // step with its services is returned instead of a proxy link.
        if (PAGE_ID_FINALIZE_SETUP.equals(requestPageId))
        {
            descriptor = makeFinalizeStep(request,
                                          response,
                                          context,
                                          minimal,
                                          scripted,
                                          params,
                                          false);
        }
        else
        {
            // Top-level descriptor: application name, proxy flag, base setup URL and the ordered
            // list of steps.
            descriptor = new JSONObject();
            descriptor.put("application", "Lifecycle Project Administration");
            descriptor.put("useProxy", "true");
            if (minimal)
            {
                descriptor.put("baseSetupURL", setupRoot + "?minimal");
            }
            else
            {
                descriptor.put("baseSetupURL", setupRoot);
            }
            // The finalize setup step runs last, after all other pages.
            descriptor.put("runLast", true);
            // Step order in the array is the finalize step in proxy form first, then the optional
            // deploy-sample step.
            final JSONArray steps = new JSONArray();
            // now provide the descriptor steps
            steps.add(makeFinalizeStep(request,
                                       response,
                                       context,
                                       minimal,
                                       scripted,
                                       params,
                                       true));
            // The deploy-sample step is added only when includeLifecycleProjectStep equals "true",
            // ignoring case.
            if (includeLifecycleProjectStep) {
                steps.add(makeDeploySampleStep(request, response, context));
            }
            descriptor.put("steps", steps);
        }
        // Both branches answer 200 with the descriptor serialized as UTF-8 and the content type
        // text/json.
        response.setStatusCode(HttpStatus.SC_OK);
        final StringEntity respEntity = new StringEntity(descriptor.toString(false),
                                                         "UTF-8");
        respEntity.setContentType("text/json");
        response.setEntity(respEntity);
    }

    /**
     * Builds the finalize step with its display name, step number 1, pageId and embedded step URL.
     * With returnProxyContent it returns early with a link back to this handler. Otherwise it adds
     * services: first one GET authorize service per auth challenge when scripted, then the
     * finalize service itself. Example proxy link: request URI "/x" with no query parameters gives
     * "/x?pageId=com.ibm.team.lpa.finalizeSetupStep"; with parameters it appends "&pageId=…" to
     * the URI as received.
     */
    @SuppressWarnings("serial")
    private JSONObject makeFinalizeStep(HttpRequest request,
                                        HttpResponse response,
                                        HttpContext context,
                                        boolean minimal,
                                        boolean scripted,
                                        Map<String, String> params,
                                        boolean returnProxyContent)
        throws IOException, HttpException
    {
        final JSONObject step = new JSONObject();

        step.put("displayName", Messages
            .getClientString("WizardDescriptorService.FinalizeSetup", request));
        step.put("stepNumber", 1);
        step.put("pageId", PAGE_ID_FINALIZE_SETUP);
        if (minimal)
        {
            // The fragment opens step 1 of the setup page, and embed=true is passed alongside
            // minimal when that flag is set.
            step.put("stepURL", setupRoot + "?minimal&embed=true#/steps/1");
        }
        else
        {
            step.put("stepURL", setupRoot + "?embed=true#/steps/1");
        }
        if (returnProxyContent) {
            step.put("proxy", "true");
            final StringBuffer url = new StringBuffer();
            url.append(request.getRequestLine().getUri());
            url.append(params.isEmpty() ? "?" : "&");
            url.append("pageId=");
            url.append(PAGE_ID_FINALIZE_SETUP);
            step.put("url", url.toString());
            return step;
        }
        final JSONArray services = new JSONArray();
        if (scripted)
        {
            // Check delegated auth with anonymous access disabled, then restore the previous setting
            final boolean anonParam =
                JfsAppParams.getBooleanParameter(request.getParams(),
                                                 "com.ibm.team.sandbox.service.anonymousAccessEnabled",
                                                 false);
            // The finally block puts the saved anonymous-access value back even when the
            // OAuthAuthorizationException below is thrown, so the request's parameters are
            // unchanged after this check.
            try
            {
                request.getParams().removeParameter("com.ibm.team.sandbox.service.anonymousAccessEnabled");
                // A true result aborts the step by throwing OAuthAuthorizationException with this
                // request and response; because it lies outside the next try, it is not wrapped as
                // an IOException.
                if (handleDelegatedAuth(request, response, context, false))
                {
                    throw new OAuthAuthorizationException(request, response);
                }
            }
            finally
            {
                request.getParams().setBooleanParameter("com.ibm.team.sandbox.service.anonymousAccessEnabled",
                                                        anonParam);
            }
            try
            {
                // The callback turns each challenge that has an "authorization" URL into a GET
                // authorize service and skips the rest; these services land in the array before
                // the finalize service added afterwards.
                CheckAuthService.gatherAuthChallenges(request,
                                                      response,
                                                      context,
                                                      new CheckAuthService.GatherAuthChallengesHelper()
                                                      {
                                                          @Override
                                                          public void addAuthChallenge(final JSONObject authChallenge)
                                                          {
                                                              final String authorizationUrl =
                                                                  (String)authChallenge.get("authorization");
                                                              if (authorizationUrl != null)
                                                              {
                                                                  final JSONObject service =
                                                                      new JSONObject();
                                                                  service.put("url",
                                                                              authorizationUrl);
                                                                  service.put("type",
                                                                              "authorize");
                                                                  service.put("method",
                                                                              "GET");
                                                                  services.add(service);
                                                              }
                                                          }
                                                      });
            }
            catch (Exception e)
            {
                // Keeps the method's throws clause: an IOException is rethrown as is, and any
                // other exception is wrapped in a new IOException with the original as its cause.
                if (e instanceof IOException)
                {
                    throw (IOException)e;
                }
                
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }
        }
        // The finalize service is always added last and is called with client=scripted; a 202
        // response is expected, and the progress codes are passed as strings.
        final JSONObject service = new JSONObject();
        service.put("url", finalizeServiceUrl + "?" + "client" + "=" + "scripted");
        service.put("expectedResponse", HttpStatus.SC_ACCEPTED);
        final JSONObject progress = new JSONObject();
        progress.put("completionCode", "6");
        progress.put("inProgressCode", "4");
        service.put("progress", progress);
        services.add(service);
        step.put("services", services);

        return step;
    }

    /**
     * Builds step number 2, a single confirmation choice that defaults to "false". Its only
     * option, "true", carries one service that calls the deploy-sample URL with client=scripted,
     * expects 202 and uses the same progress codes as the finalize service.
     */
    private JSONObject makeDeploySampleStep(HttpRequest request,
                                            HttpResponse response,
                                            HttpContext context)
    {
        final JSONObject step = new JSONObject();

        step.put("displayName", Messages
            .getClientString("WizardDescriptorService.DeploySample", request));
        step.put("stepNumber", 2);
        step.put("pageId", "com.ibm.team.lpa.deploySampleStep");

        // Choice
        final JSONArray choicesArray = new JSONArray();
        final JSONObject choiceObj = new JSONObject();
        choiceObj.put("name", DEPLOY_SAMPLE_CHOICE_NAME);
        choiceObj.put("displayName", Messages
            .getClientString("WizardDescriptorService.DeploySampleChoice", request));
        choiceObj.put("type", "confirmation");
        choiceObj.put("default", "false");
        final JSONArray optionsArray = new JSONArray();
        final JSONObject optionObj = new JSONObject();
        optionObj.put("value", "true");
        final JSONArray servicesArray = new JSONArray();
        final JSONObject serviceObj = new JSONObject();
        serviceObj.put("url", deploySampleServiceUrl + "?"
                              + "client"
                              + "=" + "scripted");
        serviceObj.put("expectedResponse", HttpStatus.SC_ACCEPTED);
        final JSONObject progress = new JSONObject();
        progress.put("completionCode", "6");
        progress.put("inProgressCode", "4");
        serviceObj.put("progress", progress);
        servicesArray.add(serviceObj);
        optionObj.put("services", servicesArray);
        optionsArray.add(optionObj);
        choiceObj.put("options", optionsArray);
        choicesArray.add(choiceObj);
        step.put("choices", choicesArray);

        return step;
    }

}
