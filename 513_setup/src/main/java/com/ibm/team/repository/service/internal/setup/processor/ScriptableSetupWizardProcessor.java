package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.ServerVersionCheckException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.setup.internal.FilterSet;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.setup.json.binding.BindingFactory;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback.Credentials;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback.ISetupProgressMonitor;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback.SetupEvent;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback.StepExecutionEvent;
import com.ibm.team.repository.service.internal.setup.processor.IScriptableSetupCallback.StepsAcquiredEvent;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IAuthenticate;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IBooleanPromptable;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IChoice;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IConfigUpdateArgument;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IExit;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.INestableParameterChoices;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IOption;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IParameter;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IParameterChoice;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IProgress;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IPromptable;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IService;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.ITest;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.ITestResult;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.ITestResultHandler;
import com.ibm.team.repository.service.internal.setup.processor.ISetupStep.IValidation;
import com.ibm.team.repository.service.internal.setup.processor.nls.Messages;
import com.ibm.team.repository.service.internal.setup.processor.status.IResult;
import com.ibm.team.repository.service.internal.setup.processor.status.IStatus;
import com.ibm.team.repository.service.internal.setup.processor.status.SimpleStatus;
import com.ibm.team.repository.service.internal.setup.processor.status.ValidationResult;
import com.ibm.team.repository.service.internal.setup.processor.util.WizardSorter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class ScriptableSetupWizardProcessor {
    static protected final Log LOGGER = LogFactory.getLog(ScriptableSetupWizardProcessor.class);

    static protected final String ROOTSERVICES_PATH = "/rootservices";
    static protected final String NS_JFS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
    static protected final String SERVICE_TYPE_SETUP_DESCRIPTOR = "setupWizardDescriptor";
    /**
     * This is the name of a callback property; when it is "true", configuration validation
     * requests carry fast=true.
     */
    static protected final String IGNORE_PROPERTY_VALIDATION_ERRORS = "use.fast.property.validation";
    static protected final String FAST_VALIDATION = "fast";

    protected String repositoryUrl = null;

    protected IScriptableSetupCallback callback = null;

    protected Properties responseProperties = new Properties();
    protected static final String NAMESPACE_SEPARATOR = ":";

    /**
     * A fresh UUID per processor tags every event, so events of remote wizards can be told apart
     * from this one's.
     */
    protected String id = UUID.generate().getUuidValue();

    protected IHttpClient httpClient;

    protected List<ScriptableSetupWizardProcessor> remoteWizards = new ArrayList<ScriptableSetupWizardProcessor>();

    protected static final String TAB = "  ";

    protected ISetupWizard setupWizard = null;
    protected String currentPageId = null;
    protected String proxyServletUrl = null;
    protected String currentSuffix = null;

    protected ISetupProgressMonitor monitor = null;

    protected String applicationName = null;

    protected Credentials credentials = null;
    protected Credentials appCredentials = null;

    protected boolean usingResponseProperty = false;
    // Keep track if the final messaging should mention the steps
    // that were skipped.
    protected boolean hasStepsBeenSkipped = false;
    protected boolean setupHasErrors = false;

    Map<String, String> specialValues;

    public ScriptableSetupWizardProcessor(String repositoryUrl, IScriptableSetupCallback callback, Credentials credentials) {
        this(repositoryUrl,callback,credentials,null);
    }

    public ScriptableSetupWizardProcessor(String repositoryUrl, IScriptableSetupCallback callback, Credentials credentials, Credentials appCredentials) {
        this.repositoryUrl = repositoryUrl;
        this.callback = callback;
        this.credentials = credentials;
        this.appCredentials = appCredentials;

        // specialValues starts with session.userId and session.password when credentials are
        // given, which makes them reachable as $ references.
        this.specialValues = new HashMap<String, String>();
        setSpecial(credentials);

        // callback must not be null, since it is used here. A missing monitor falls back to one
        // that discards everything.
        this.monitor = this.callback.createProgressMonitor();
        if (this.monitor == null) {
            this.monitor = new NullSetupProgressMonitor();
        }
    }

    private void setSpecial(Credentials credentials) {
        if (credentials != null) {
            this.specialValues.put( "session.userId", credentials.userId );
            this.specialValues.put( "session.password", credentials.password );
        }
    }

    protected ScriptableSetupWizardProcessor(SetupOptions options) {
        this(options.repositoryUrl, options.callback, options.credentials);
        setupWizard = options.wizard;
        // The responses from options are used directly, not copied, so a wizard launched by
        // registration writes into the launching wizard's responses.
        responseProperties = options.responses;
        proxyServletUrl = options.proxyServletUrl;
        currentSuffix = options.suffix;
        applicationName = options.applicationName;
    }

    public long getRunOrder() {
        if (setupWizard != null) {
            Long order = setupWizard.getRunOrder();
            if (order != null) {
                return order.longValue();
            }
        }
        // This is the same default that setDefaultSetupOrder starts from.
        return 50L;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Boolean useProxy() {
        Boolean useProxy = null;

        // If we have a setup wizard, use that value;
        // otherwise null will indicate that we try to
        // set up using the repository first, and fall
        // back to the JAS on failure.
        if (setupWizard != null) {
            useProxy = setupWizard.useProxy();
        }

        return useProxy;
    }

    public SetupResult runSetup() throws TeamRepositoryException, ScriptableSetupException, SetupCanceledException, CouldNotCompleteStepException {

        try {
            // The client is created before any wizard is fetched. Only a wizard supplied through
            // SetupOptions can choose between repository and proxy here; otherwise the repository
            // is tried first.
            httpClient = createClient();
            if (httpClient == null) {
                throw new IllegalArgumentException(String.format("A setup wizard client could not be created for repository url '%s'", repositoryUrl));
            }

            if (setupWizard == null) {
                setupWizard = fetchWizard(repositoryUrl);
            }

            // No setup wizard was found; treat it as an error.
            if (setupWizard == null) {
                throw new TeamRepositoryException(Messages.getClientString("ScriptableSetupWizardProcessor.NoWizardForJTS"));
            }


            if (applicationName == null) {
                applicationName = setupWizard.getApplicationName();
            }

            return process(setupWizard);
        } catch (ScriptableSetupException e) {
            // ScriptableSetupException and its subclasses, cancel and could-not-complete, pass
            // through unchanged. Anything else is logged and wrapped, so the caller always
            // receives the responses gathered so far.
            throw e;
        } catch (Throwable t) {
            logException(t);
            throw new ScriptableSetupException(t,responseProperties);
        } finally {
            // Shuts down whichever client is current at this point; switchUser may have replaced
            // the one created above.
            if (httpClient != null) {
                httpClient.shutdown();
            }
        }
    }

    private void switchUser(String userId, String password) throws TeamRepositoryException, IOException {
        // Later $session references, and re-authentication, use the new user.
        this.credentials = new Credentials(userId,password);
        setSpecial(this.credentials);
        this.monitor.performingTask(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.SwitchUser"), userId));
        httpClient = createClient();
    }

    protected IHttpClient createClient() throws TeamRepositoryException, IOException {
        Boolean useProxy = useProxy();
        if (useProxy != null) {
            // It's been declared whether we should use the proxy
            // or a repository, so do as they say.
            final String repositoryUrlToUse = useProxy.booleanValue() ? proxyServletUrl : repositoryUrl;
            return callback.createClient(repositoryUrlToUse, credentials);
        }
        // No JTS setup wizard to tell us which way to go, so try repository first first...
        try {
            // With no declared preference, the repository is tried first and the proxy servlet
            // only when login fails with CouldNotLogInException. Other exceptions propagate.
            return callback.createClient(repositoryUrl, credentials);
        }
        // ... then evaluate.
        catch (CouldNotLogInException e) {
            return callback.createClient(proxyServletUrl, credentials);
        }
    }

    public Properties getResponseProperties() {
        return responseProperties;
    }

    /**
     * Add common attributes to monitoring events.
     *
     * @param e Monitoring event.
     */
    protected void addEventAttributes(SetupEvent e) {
        e.appName = applicationName;
        e.wizardId = id;
    }

    /**
     * notify monitor that setup steps have been retrieved.
     *
     * @param steps The steps as retrieved from the setup wizard.
     * @throws TeamRepositoryException
     */
    protected void fireStepsAcquired(List<ISetupStep> steps)

        throws TeamRepositoryException {
        StepsAcquiredEvent e = new StepsAcquiredEvent();

        this.addEventAttributes(e);
        e.steps = steps;

        monitor.stepsAcquired(e);
    }

    /**
     * Notify monitor that a setup step will be executed.
     *
     * @param step The step that the monitor is notified of.
     * @throws TeamRepositoryException
     */
    protected void fireStepAboutToExecute(ISetupStep step) throws TeamRepositoryException {
        StepExecutionEvent e = new StepExecutionEvent();

        this.addEventAttributes(e);
        e.step = step;

        monitor.stepAboutToExecute(e);
    }

    /**
     * Notify monitor that a setup step has completed.
     *
     * @param step The completed step.
     * @throws TeamRepositoryException
     */
    protected void fireStepCompleted(ISetupStep step) throws TeamRepositoryException {
        StepExecutionEvent e = new StepExecutionEvent();

        this.addEventAttributes(e);
        e.step = step;

        monitor.stepCompleted(e);
    }

    /**
     * Notify monitor that setup has started.
     *
     * @throws TeamRepositoryException
     */
    protected void fireSetupStarted() throws TeamRepositoryException {
        SetupEvent e = new SetupEvent();

        this.addEventAttributes(e);

        monitor.setupStarted(e);
    }

    /**
     * Notify monitor that setup has completed.
     *
     * @throws TeamRepositoryException
     */
    protected void fireSetupComplete() throws TeamRepositoryException {
        SetupEvent e = new SetupEvent();

        this.addEventAttributes(e);

        monitor.setupComplete(e);

        if (hasStepsBeenSkipped() ){
            monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.StepsSkipped"));
        }
    }

    protected boolean hasStepsBeenSkipped() {
        return hasStepsBeenSkipped;
    }

    protected void setHasStepsBeenSkipped(boolean skipStep) {
        if(skipStep)
        {
            hasStepsBeenSkipped = true;
        }
    }

    protected boolean isSetupHasErrors() {
        return setupHasErrors;
    }

    protected void setSetupHasErrors(boolean setupHasErrors) {
        LOGGER.debug(String.format("Setting setupHasErrors: %s", setupHasErrors));
        this.setupHasErrors = setupHasErrors;
    }

    protected SetupResult process(ISetupWizard wizard) throws IOException, TeamRepositoryException {
        LOGGER.trace(String.format("Entering #process%nwizard:%n%s", wizard));

        // When answers come from a response file and the server reports setup already completed, a
        // warning is shown. If the callback prompts on warnings, declining cancels setup.
        if (usingResponseProperty && Boolean.TRUE.equals(wizard.completedSetup())) {
            monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.ResponseFileWarning"));
            handleWarning(Messages.getClientString("ScriptableSetupWizardProcessor.WarningPrompt"));
        }

        List<ISetupStep> steps = wizard.getSteps();
        if (steps != null && !steps.isEmpty()) {
            // The monitor is told about the numbered and last steps together, although the last
            // steps run separately at the end.
            List<ISetupStep> allSteps = new ArrayList<ISetupStep>(steps);
            List<ISetupStep> lastSteps = wizard.getLastSteps();
            if (lastSteps != null) {
                allSteps.addAll(lastSteps);
            }


            String extendedApplicationName = getExtendedApplicationName();
            LOGGER.info(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ExecutingSetup"), extendedApplicationName));
            String startSetupMsg = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.StartSetup"), extendedApplicationName);
            // Fire events
            fireStepsAcquired(allSteps);
            monitor.performingTask(startSetupMsg);
            fireSetupStarted();

            executeSteps(steps, lastSteps);

            String setupFinishedMsg = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.SetupFinished"), extendedApplicationName);
            monitor.performingTask(setupFinishedMsg);
            fireSetupComplete();
        }
        return new SetupResult(getResponseProperties(), this.isSetupHasErrors());
    }

    /**
     * Processes the acquired setup steps in strict ascending sequence.
     * Each step is sequentially executed and the cycle is repeated.
     *
     * @param steps
     * @param lastSteps
     * @throws SetupCanceledException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    protected void executeSteps(List<ISetupStep> steps, List<ISetupStep> lastSteps) throws SetupCanceledException, IOException, TeamRepositoryException {
        Long stepNumber = 1L;
        // Each pass runs, in list order, every step whose number equals stepNumber, so steps
        // sharing a number keep the order in which they appear. Passes cover the numbers 1 through
        // steps.size(). For example, four steps numbered 1, 1, 2, 3 give four passes, and the
        // fourth finds nothing. A step numbered 0, or numbered higher than the count of steps, is
        // never reached.
        do{
         // The setup steps are executed in a specific order -
         // acquired from JAS as ascending and then by entry appearance order for steps that same the same number.
         // For each step, execute onto completion before moving onto the next step.
            for (int i = 0; i < steps.size(); i++) {
                ISetupStep step = steps.get(i);
                if(step.getStepNumber().equals(stepNumber)){
                    boolean completedStep = false, skipStep = false;
                    // With shouldPromptAll set, this loop repeats a failing step until it
                    // completes, with no limit on attempts. Without it, the step is marked skipped
                    // after its first failure. In that case handleCouldNotCompleteStepException
                    // may instead rethrow, which ends setup when the exception asks to exit.
                    while (!completedStep && !skipStep) {
                        try {
                            executeSetupStep(step);
                            completedStep = true;
                        }
                        catch (CouldNotCompleteStepException e) {
                            LOGGER.trace(String.format("#process - caught CouldNotCompleteStepException"), e);
                            if (callback.shouldPromptAll()) {
                                skipStep = false;
                            } else {
                                skipStep = true;
                                setHasStepsBeenSkipped(skipStep);
                            }

                            handleCouldNotCompleteStepException(e);
                        }
                    }
                }
            }
            stepNumber = stepNumber + 1;
        }
        //Determine if there are more iterations of Setup steps in the list of acquired steps
        while(stepNumber <= steps.size());

        // Remote application wizards, queued by registration services during the numbered steps,
        // run here: after every numbered step and before the last steps.
        runRemoteWizards();

        // Last steps (if any) are processed.
        if (lastSteps != null && !lastSteps.isEmpty()) {
            // The last steps run once each, after the remote wizards, and have no retry loop: a
            // CouldNotCompleteStepException from one of them propagates out of setup.
            for (ISetupStep step : lastSteps) {
                executeSetupStep(step);
            }
        }
    }

    protected void runRemoteWizards() throws TeamRepositoryException {
        if (remoteWizards.size() > 0) {
            // The sorted list replaces the queue, so the loop below follows WizardSorter's order
            // rather than the order in which wizards were queued.
            remoteWizards = WizardSorter.sortWizards(remoteWizards);
            for (Iterator<ScriptableSetupWizardProcessor> remoteWizardIterator = remoteWizards.iterator(); remoteWizardIterator.hasNext();) {
                ScriptableSetupWizardProcessor remoteWizard = remoteWizardIterator.next();
                // Removing a wizard before running it keeps a started wizard out of the list. If a
                // run throws, the wizards not yet reached stay in remoteWizards.
                remoteWizardIterator.remove();
                try {
                    remoteWizard.runSetup();
                } catch (ScriptableSetupException e) {
                    // Only a failure whose cause chain holds a ServerVersionCheckException is
                    // tolerated: it is logged, setup is flagged as having errors, and the next
                    // wizard runs. Any other failure stops the remaining wizards.
                    if (isCauseServerVersionCheckException(e)) {
                        String baseSetupUrl = remoteWizard.setupWizard.getBaseSetupUrl();
                        String message = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.CouldNotSetupApplication"),
                                remoteWizard.getExtendedApplicationName(), baseSetupUrl);
                        LOGGER.error(message);
                        setSetupHasErrors(true);
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Return the name of the application followed by the repository url, if
     * available, in parentheses.
     *
     * Note that the application name should never contain parentheses as this
     * could confuse the returned value.
     *
     * @return String
     */
    protected String getExtendedApplicationName() {
        return String.format("%s%s", applicationName, repositoryUrl == null ? "" : String.format(" (%s)", repositoryUrl));
    }

    /**
     * For the specified exception, determine if one of the causes is an instance
     * of {@link ServerVersionCheckException}.
     *
     * @param e A {@link ScriptableSetupException}
     * @return <code>true</code> if <code>e</code> has a cause chain which includes
     * an instance of {@link ServerVersionCheckException}.  <br/>
     * <code>false</code> if no cause is a {@link ServerVersionCheckException}.
     */
    protected boolean isCauseServerVersionCheckException(ScriptableSetupException e) {
        // Only the causes are examined, not e itself.
        boolean couldNot = false;
        Throwable cause = e.getCause();
        while(cause != null) {
            if (cause instanceof ServerVersionCheckException) {
                couldNot = true;
                break;
            }
            cause = cause.getCause();
        }
        return couldNot;
    }

    /**
     * Called when a setup step indicates a failure to complete an operation. Reports
     * whether the step is retried, skipped, or whether the setup exits; in the last case
     * the exception is rethrown.
     *
     * @param e the exception raised by the step
     */
    protected void handleCouldNotCompleteStepException(CouldNotCompleteStepException e) throws CouldNotCompleteStepException {
        monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.StepIncomplete"));

        // With prompting all, the step is always retried, whatever the exit flag. Otherwise the
        // flag chooses between ending setup and skipping the step.
        if(!callback.shouldPromptAll()) {

            boolean exitSetup = e.exitSetupIfCannotCompleteStep();
            if (exitSetup) {
                monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.StepIncompleteExit"));
                throw e;
            }

            monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.StepIncompleteSkip"));
        }
        else {
            monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.StepIncompleteRetry"));
        }
    }


    /**
     * Called when a setup step indicates that there is a warning. If prompting on
     * warnings is enabled, asks the user whether to continue and cancels the setup
     * if the user declines.
     *
     * @param message the warning message
     */
    protected void handleWarning(String message) throws IOException, TeamRepositoryException {
        // With prompting on warnings off, warnings never stop setup.
        boolean prompt = callback.shouldPromptOnWarning();
        if(prompt){
            prompt = callback.promptForConfirmation(message, false);
            if(!prompt){
                throw new SetupCanceledException(getResponseProperties());
            }
         }
      }

    @SuppressWarnings("unused")
    /**
     * Determine whether a setup step should be executed
     */
    protected boolean shouldExecuteStep(ISetupStep step,
            boolean condititionsMet)
        throws TeamRepositoryException {
        // A step runs only when it is not flagged to skip, its conditions hold, and it has choices
        // or services. An empty list passes this check, but executeSetupStep then throws
        // IllegalStateException.
        if (!Boolean.TRUE.equals(step.getSkipStep()) && (step.getChoices() != null || step.getServices() != null) && condititionsMet) {
            return true;
        }
        return false;
    }

    /**
     * Checks that all conditions declared for a step are met.
     *
     * If the 'isTrue' is referencing a boolean property, then ensure that the value for the boolean property is true.
     *
     * @param step step item for which all conditions need to be met.
     * @return true if all conditions are met.
     * @throws TeamRepositoryException
     */
    protected boolean allRequiredConditionsMet(ISetupStep step) throws TeamRepositoryException {
        String isTrueAttribute = step.getIsTrueCondition();
        if( isTrueAttribute != null)
        {
            // Several conditions are written as "[%a%,%!b%]", and all must hold. Parts are split
            // on commas without trimming, so "[%a%, %b%]" fails with IllegalArgumentException on "
            // %b%".
            boolean hasMultipleConditions = isTrueAttribute.startsWith("[") && isTrueAttribute.endsWith("]");
            if( hasMultipleConditions )
            {
                isTrueAttribute = isTrueAttribute.substring(1, isTrueAttribute.length() -1);
                String[] conditions = isTrueAttribute.split(",");
                for(String isTrue : conditions)
                {
                    if( !conditionIsMet(isTrue))
                    {
                        return false;
                    }
                }

                return true;
            }
            return conditionIsMet(isTrueAttribute);
        }
        return true;
    }

    /**
     * Determines if a condition has been met.
     *
     * @param condition conditional statement to be evaluated.  The format is '%<basic property reference>% or %!<basic property reference>%.
     * @return true if the conditional statement has been met. For reference to boolean property, it is true if the boolean property value is true, false otherwise.
     * @throws TeamRepositoryException
     */
    protected boolean conditionIsMet(String condition) throws TeamRepositoryException {
        String delimiter = "%";
        // The format is %name% or %!name%. A recorded response wins over the callback, and a
        // missing value parses as false. For example, "%!useProxy%" holds when the value is
        // "false" or absent. Anything else throws.
        boolean isReferencingAProperty = condition.startsWith(delimiter) && condition.endsWith(delimiter);
        if( isReferencingAProperty)
        {
            String property = removeDelimiters(condition);
            boolean expected = true;
            if( property.startsWith("!"))
            {
                expected = false;
                property = property.substring(1);
            }

            String callBackPropertyValue = callback.getPropertyValue(property, null);
            String responsePropertyValue = (String) responseProperties.get(property);
            if(responsePropertyValue != null) {
                if( Boolean.parseBoolean(responsePropertyValue) == expected)
                    return true;
                else
                    return false;
            }

            if( Boolean.parseBoolean(callBackPropertyValue) == expected)
            {
                return true;
            }
            return false;
        }

        // That's all that is supported with the "isTrue" conditional at this time.
        String message = Messages.getClientString("ScriptableSetupWizardProcessor.InvalidCondition");
        throw new IllegalArgumentException(NLS.bind(message, condition));
    }

    /**
     * Strips the delimiters off of a token, yielding only the token between the '%' expressions.
     * @param propertyWithDelimiters String surrounded by percent symbols.
     * @return String without the delimiters.
     */
    protected String removeDelimiters(String propertyWithDelimiters) {
        return propertyWithDelimiters.substring(1, propertyWithDelimiters.length() -1);
    }

    /**
     * Gets any proxied steps to be trailed, or returns the steps passed in.
     * @param setupStep the step that will be checked for proxied steps
     * @return acquired steps from a proxy request or the acquired steps that were passed in.
     */
    protected ISetupStep checkForProxy(ISetupStep setupStep) throws TeamRepositoryException, IOException {
        String stepName = setupStep.getDisplayName();
        // Is the requested step to fetch steps from
        // a proxy?  If so, invoke it and add it to
        // the list of steps to execute.
        if (Boolean.TRUE.equals(setupStep.isProxy())) {

            // If there is a fetch message, then display it.
            if(setupStep.getFetchMessage() != null){
                monitor.performingTask(setupStep.getFetchMessage());
            }

            String url = setupStep.getUrl();
            if (url == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ProxyStepMissingUrl"), stepName));
            }
            // Fetch the steps at the url.
            verifyUrlFormat(url);
            HttpGet get = new HttpGet(url);
            LOGGER.debug(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.RequestingStepContent"), stepName));
            HttpResponse response = executeHttpRequest(get, HttpStatus.SC_OK);
            try {
                if (response.getEntity() == null) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.EmptyResponseContent"),
                            stepName));
                }
                // The fetched step replaces this one for the rest of execution and is not checked
                // for a proxy again. The body is decoded with the platform default charset.
                JSONObject responseJson = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), Charset.defaultCharset()));
                // Substitute the contents of the step with the results from the proxy call.
                setupStep = processResponse(responseJson);
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
        }
        return setupStep;
    }
    /**
     * Translates a responseJSON to an IsetupStep
     * @param responseJson JSONObject retrieved from the httpcall.
     * @return IsetupStep constructed from the json.
     */
    protected ISetupStep processResponse(JSONObject responseJson) {
        ISetupStep setupStep;
        setupStep = BindingFactory.bind(responseJson, ISetupStep.class);
        return setupStep;
    }


    /**
     * Executes a setup step, prompting the user for information as needed, or obtaining
     * information from previously initialized properties.
     */
    protected void executeSetupStep(ISetupStep step) throws IOException, TeamRepositoryException, SetupCanceledException
    {
        // Is the requested step to fetch steps from
        // a proxy?  If so, invoke it and add it to
        // the list of steps to execute.
        step = checkForProxy(step);

        LOGGER.debug(String.format("Executing step:%n%s", step));
        // Set before any property lookup, so names asked in this step are qualified with its id.
        currentPageId = step.getId();

        fireStepAboutToExecute(step);

        boolean trueConditionMet = allRequiredConditionsMet(step);
        // Obtain the step display name
        // but only if the step is one that will not be skipped
        if(!Boolean.TRUE.equals(step.getSkipStep())){
            // When conditions fail, the step name is only logged, not shown to the user.
            displayStepMessages(step,!trueConditionMet);
        }
        if (shouldExecuteStep(step, trueConditionMet)) {
            List<IChoice> choices = step.getChoices();
            List<IService> services = step.getServices();
            if (choices != null && choices.size() > 0) {
                processChoices(choices);
            } else if (services != null && services.size() > 0) {
                processServices(services);
            }
            // Neither choices nor services are available.
            else {
                throw new IllegalStateException();
            }
        } else {
            String msg = trueConditionMet ? "ScriptableSetupWizardProcessor.SkippingSetupStep" : "ScriptableSetupWizardProcessor.ConditionNotMet";
            LOGGER.info(NLS.bind(Messages.getClientString(msg), step.getDisplayName()));
        }

        fireStepCompleted(step);
    }

    protected void processServices(List<IService> services) throws IOException, TeamRepositoryException {
        for(IService service: services){
            invokeSetupService(service);
        }
    }


    protected void processChoices(List<IChoice> choices) throws IOException, TeamRepositoryException, SetupCanceledException {
        for (int i = 0; i < choices.size(); i++) {
            IChoice choice = choices.get(i);
            String choiceType = choice.getType();
            boolean isForEach = choiceType != null && choiceType.equalsIgnoreCase("foreach");
            if (isForEach) {
                executeSetupStepChoiceForEach(choice);
            } else {
                executeSetupStepChoiceOptions(choice);
            }
        }
    }


    /**
     * Displays the step display name and the description,
     * if those strings are present.
     *
     * @param step the step for which display name and description are to be retrieved
     *
     */
    protected void displayStepMessages(ISetupStep step, boolean logOnly) {
        String executingStepMessage = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ExecutingSetupStep"), step.getDisplayName());
        LOGGER.info(executingStepMessage);

        if(logOnly){
            return;
        }

        monitor.performingTask(executingStepMessage);

        String stepDescription = step.getDescription();
        if(stepDescription != null){
            // Only the platform line separator gets indented. For example, text containing "\n" on
            // a system using "\r\n" is not indented.
            stepDescription = addNewLineFormatting(stepDescription, TAB);
            monitor.performingTask(TAB + stepDescription);
        }
    }

    private String addNewLineFormatting(String stringToFormat, String indent){
        String newLine = System.getProperty("line.separator");
        return stringToFormat.replace(newLine, newLine + indent);
    }

    protected void logException(Throwable t, String appName) {
        LOGGER.error(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ErrorExecutingSetup"), appName, t.getMessage()), t);
    }

    protected void logException(Throwable t) {
        logException(t, getExtendedApplicationName());
    }


    /**
     * Return the property value, either from the response or by fetching
     * the value from the callback. A value will be returned for either type of
     * reference.
     *
     * @return String property value.
     * @param name property name.
     * @throws TeamRepositoryException
     */
    private String getPropertyValue(String name, String sensitivity) throws TeamRepositoryException {
        // A name containing ":" is a back reference to an answer already recorded, so only the
        // responses are read and the callback is not asked. A plain name is qualified, asked of
        // the callback, and recorded when the callback returns a value.
        boolean isBackReference = name.contains(NAMESPACE_SEPARATOR);
        if(isBackReference){
            return responseProperties.getProperty(getFullPropertyName(name));
        } else {
            name = getFullPropertyName(name);
            String value = callback.getPropertyValue(name, sensitivity);
            if(value != null){
                recordProperty(name, value);
            }
            return value;
        }
    }

    /**
     * Returns the full name (including prefix, if any) for a named property.
     *
     * @param name
     * @return Prefixed name.
     */
    private String getFullPropertyName(String name){
        // Property names are qualified as suffix:page:name. For example, with currentSuffix "2"
        // and currentPageId "db", "user" becomes "2:db:user", "db:user" becomes "2:db:user",
        // "x:db:user" is kept as it is, and a name with four or more parts throws. A null suffix
        // or page contributes nothing.
        String context = currentSuffix != null ? currentSuffix + NAMESPACE_SEPARATOR : "";
        String page    = currentPageId != null ? currentPageId + NAMESPACE_SEPARATOR : "";
        String[] parts = name.split(NAMESPACE_SEPARATOR);
        switch (parts.length) {
        case 3:
            break;
        case 2:
            name = String.format("%s%s", context, name);
            break;
        case 1:
            name = String.format("%s%s%s", context, page, name);
            break;
        default:
            throw new IllegalStateException(String.format("Internal Error: the name '%s' is in an invalid format", name));
        }
        return name;
    }

    /**
     * Save the property in the responses
     *
     * @param propertyName name of the property
     * @param value value of the property
     */
    private void recordProperty(String propertyName, String value) {
        responseProperties.put(getFullPropertyName(propertyName), value);
    }

    /**
     * Issues a prompt requesting values for this choice
     *
     * @param choice setup step choice
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void executeSetupStepChoiceOptions(IChoice choice) throws IOException, TeamRepositoryException {
        // Print the description, if there is one
        String description = choice.getDescription();
        if(description != null){
            monitor.performingTask(TAB + description);
        }

        String name = choice.getName();
        String choiceType = choice.getType();
        boolean isConfirmation = choiceType != null && choiceType.equalsIgnoreCase("confirmation");

        List<IOption> options = choice.getOptions();
        // A choice without options but with services is treated as one option carrying those
        // services. With neither, options stays empty.
        if (options == null) {
            options = new ArrayList<IOption>();
            List<IService> services = choice.getServices();
            if (services != null) {
                options.add(new SingletonOption(services));
            }
        }

        // Let's assume that the user does not want to perform any optional actions
        int optionNumber = 0;

        // Retrieve the property value to be used.
        String optionValue = name == null ? null : getPropertyValue(name, choice.getSensitivity());

        // optionNumber is 1-based, and 0 means no option matched. For example, options with the
        // values "a" and "b" and a recorded value "b" give 2. The comparison is case-sensitive.
        if (optionValue != null) {
            for (int j = 0; j < options.size(); j++) {
                IOption option = options.get(j);
                if (optionValue.equals(option.getValue())) {
                    optionNumber = j+1;
                    break;
                }
            }
        }

        // Prompting happens when the recorded value matched no option, or always when
        // shouldPromptAll is set.
        if (optionNumber == 0 || callback.shouldPromptAll()) {

            // A prompt is needed only when nothing matched. The exception is a confirmation that
            // already has a value, because that value is parsed as a boolean below.
            boolean shouldPromptForValue = optionNumber == 0 && ( !isConfirmation || (isConfirmation && optionValue == null));

            // A choice that is not a confirmation and has exactly one option selects it without
            // prompting, even under shouldPromptAll.
            if (isConfirmation || options.size() != 1) {
                // When a prompt is needed but prompting is off, setup stops with a message that
                // names the fully qualified property, worded by whether prompting was possible at
                // all.
                if(shouldPromptForValue && callback.shouldNotPrompt()){
                    final String messageTag = callback.isPromptingPossible() ? "ScriptableSetupWizardProcessor.NoValueProvidedAndPromptingOff"
                            : "ScriptableSetupWizardProcessor.NoValueProvidedAndPromptingImpossible";
                    throw new RuntimeException(NLS.bind(Messages.getClientString(messageTag), getFullPropertyName(name)));
                }

                String defaultValue = choice.getDefaultValue();
                String displayName = choice.getDisplayName();
                if (isConfirmation) {

                    Boolean confirmed = null;
                    if(optionValue != null){
                        confirmed = Boolean.parseBoolean(optionValue);
                    } else {
                        confirmed = callback.promptForConfirmation(displayName == null ? name : displayName,
                                       defaultValue != null ? Boolean.parseBoolean(defaultValue) : false);
                    }
                    // A confirmation becomes "true" or "false", so confirmation options must use
                    // those exact values to be matched. If neither matches, optionNumber stays 0
                    // and no option runs.
                    optionValue = confirmed.toString();
                    // The value of the optional action is retrieved or prompted for,
                    // and the options loop below should match up the value to the number
                    for (int j = 0; j < options.size(); j++) {
                        IOption option = options.get(j);
                        if (optionValue.equals(option.getValue())) {
                            optionNumber = j+1;
                            break;
                        }
                    }
                } else {
                    // defaultChoice stays -1 when the default value matches no option. Unlike the
                    // matching of recorded values above, this comparison ignores case.
                    int defaultChoice = -1;
                    List<String> values = new ArrayList<String>();
                    for (int j = 0; j < options.size(); j++) {
                        IOption option = options.get(j);
                        String value = option.getValue();
                        if (value.equalsIgnoreCase(defaultValue)) {
                            defaultChoice = j+1;
                        }
                        //  If a display name exists (empty strings are allowed), be sure to use it
                        String optionDisplayName = option.getDisplayName();
                        if (optionDisplayName == null){
                            optionDisplayName = value;
                        }
                        values.add(optionDisplayName);
                    }
                    optionNumber = callback.promptForInteger( displayName,
                                                              null,
                                                              values, defaultChoice );
                }
            } else {
                // Only one option - select it
                optionNumber = 1;
            }
        }

        IOption selectedOption = null;
        // A chosen option replaces optionValue with its own value. SingletonOption's value is
        // null, so choosing it records nothing.
        if (optionNumber > 0) {
            selectedOption = options.get(optionNumber-1);
            optionValue = selectedOption.getValue();
        }


        if(optionValue != null){
            recordProperty(name, optionValue);
        }

        // If we have an optional action, perform it
        if (selectedOption != null) {
            // Nested choices take precedence: when an option has nested choices, its services are
            // not invoked.
            List<IChoice> nestedChoices = selectedOption.getChoices();
            if ((nestedChoices != null) && !nestedChoices.isEmpty()) {
                for (int i = 0; i < nestedChoices.size(); i++) {
                    executeSetupStepChoiceOptions(nestedChoices.get(i));
                }
            } else {
                List<IService> services = selectedOption.getServices();
                if (services == null) {
                    return;
                }
                for (int j = 0; j < services.size(); j++) {
                    invokeSetupService(services.get(j));
                }
            }
        }
    }

    private void executeSetupStepChoiceForEach(IChoice choice) throws IOException, TeamRepositoryException, SetupCanceledException {
        String name = choice.getName();
        String  value = getPropertyValue(name, choice.getSensitivity());
        //  Was it prompted, or left default, on previous call?
        if(value == null || callback.shouldPromptAll()){
            // A value is prompted for when nothing is recorded or when prompting all;
            // promptForValueAndRecord records the answer.
            value = promptForValueAndRecord(name, choice);
        }

        if (value == null) {
            return;
        }
        // The recorded or prompted value must be an integer text, otherwise Integer.parseInt
        // throws NumberFormatException. A count of zero or less is recorded as "0" and nothing
        // runs. For example, "3" runs every listed service three times.
        int count = Integer.parseInt(value);
        if (count <= 0) {
            recordProperty(name, "0");
            return;
        }

        List<IService> services = choice.getServices();
        if (services == null) {
            return;
        }

        if (services.size() == 0) {
            return;
        }
        String oldSuffix = currentSuffix;
        for (int i = 1; i <= count; i++) {
            monitor.performingTask(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ManualSetupCount"), i));
            for (int j = 0; j < services.size(); j++) {
                // Each iteration runs its services under the suffix "1", "2", and so on, so every
                // property they ask for is stored apart per iteration. For example, with page id
                // "db", iteration 2 records "2:db:name". Any outer suffix is replaced, not nested.
                currentSuffix = Integer.toString(i);
                try {
                    invokeSetupService(services.get(j));
                } catch (TeamRepositoryException e) {
                    // A failing service is logged and flagged as an error, and the remaining
                    // services and iterations still run. SetupCanceledException and
                    // CouldNotCompleteStepException extend TeamRepositoryException, so they are
                    // caught here as well.
                    logException(e);
                    this.setSetupHasErrors(true);
                }
            }
        }
        // Restores the suffix that was in effect before the loop, so later lookups in this step
        // are qualified as before.
        currentSuffix = oldSuffix;
    }

    /**
     * Prompt the user to enter a value for the specified IPromptable.  Record the prompt
     * value in the response properties.
     * @param paramName The name of the parameter for recording in the responses
     * @param promptable The IPromptable to prompt
     * @return The value entered by the user
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private String promptForValueAndRecord( String paramName,
                                            IPromptable promptable )
    throws IOException, TeamRepositoryException
    {
        String promptedValue = null;
        String description = promptable.getDescription();
        if( description != null )
            description = addNewLineFormatting(description, TAB + TAB);
        String displayName = promptable.getDisplayName();
        if( displayName == null )
            displayName = paramName;
        Boolean useDefaultValue = promptable.getUseDefaultValue();
        // With useDefaultValue set, no prompt is shown, and the default, or "", is recorded below.
        if( useDefaultValue == null || !useDefaultValue.booleanValue() )
        {
            if( promptable instanceof IBooleanPromptable )
            {
                promptedValue = Boolean.toString(
                        callback.promptForConfirmation( promptable.getDisplayName(),
                                                        Boolean.parseBoolean( promptable.getDefaultValue() ) ) );
            }
            else
            {
                //  If the promptable supports nested parameter values we'll use them to present a list and the value associated
                //  with the user's selection has been selected
                List<IParameterChoice> choices = null;
                if( promptable instanceof INestableParameterChoices ) {
                    choices = ( (INestableParameterChoices) promptable ).getChoices();
                }
                if( choices != null ) {
                    int defaultChoice = -1;
                    List<String> values = new ArrayList<String>();
                    for ( int j = 0; j < choices.size(); j++ )
                    {
                        IParameterChoice choice = choices.get( j );
                        String value = choice.getValue();
                        //  Remember where the default value appears
                        if ( value.equals( promptable.getDefaultValue() ) )
                        {
                            defaultChoice = j + 1;
                        }
                        //  If a display name exists (empty strings are allowed), be sure to use it
                        String choiceDisplayName = choice.getDisplayName();
                        if ( choiceDisplayName == null ) {
                            choiceDisplayName = value;
                        }
                        values.add( choiceDisplayName );
                    }

                    int choiceNumber = callback.promptForInteger( displayName,
                                                                  description,
                                                                  values,
                                                                  defaultChoice );
                    // If choiceNumber is zero the user pressed return and we
                    // use the default value (promptedValue == null)
                    if ( choiceNumber > 0 ) {
                        IParameterChoice choice = choices.get( choiceNumber-1 );
                        // Picking a choice flagged as exit cancels the whole setup, carrying the
                        // responses gathered so far.
                        if ( Boolean.TRUE.equals( choice.getExit() ) ) {
                            throw new SetupCanceledException(getResponseProperties());
                        }
                        promptedValue = choice.getValue();
                    }
                }
                else
                {
                    String sensitivity = promptable.getSensitivity();
                    if( isSensitive(sensitivity))
                    {
                        // "sensitivePropertyCreation" asks for the value twice; a plain
                        // "sensitiveProperty" asks once.
                        boolean promptTwice = sensitivity.equals("sensitivePropertyCreation");
                        promptedValue = callback.promptForSensitiveValue( displayName,
                                                                          promptable.getDefaultValue(),
                                                                          description,
                                                                          promptTwice,
                                                                          getFullPropertyName(promptable.getName()) );

                        // When a sensitive prompt yields null but a default exists, null is
                        // returned without recording anything, so the sensitive value is never
                        // written to the responses. getReference depends on this: it returns null
                        // for a "sensitiveProperty" that is missing from the responses.
                        boolean usedDefaultSensitiveValue = (promptedValue == null) && (promptable.getDefaultValue() != null);
                        if (usedDefaultSensitiveValue) {
                            return promptedValue;
                        }
                    } else {
                        promptedValue = callback.promptForValue( displayName,
                                                                 promptable.getDefaultValue(),
                                                                 description );
                    }
                }
            }
        }

        //  If no value was provided, fall back to the default value, or an empty string.
        if( promptedValue == null ){
            if( promptable.getDefaultValue() != null ) {
                promptedValue = promptable.getDefaultValue();
            } else {
                promptedValue = "";
            }
        }
        // Every path that reaches this point records a value, possibly "", so later lookups find
        // the property answered.
        recordProperty(paramName, promptedValue);
        return promptedValue;
    }

    private boolean isSensitive(String sensitivity) {
        if (sensitivity != null && (sensitivity.equals("sensitiveProperty") ||
                                    sensitivity.equals("sensitivePropertyCreation"))) {
            return true;
        }
        return false;
    }

    private void invokeSetupService(IService service)
        throws IOException, TeamRepositoryException
    {
        IServiceHandler serviceHandler = getServiceHandler(service);
        boolean retry;
        do {
            retry = false;
            try {
                serviceHandler.doCall();
            }
            catch (SetupCanceledException e) {
                // This clause comes first because SetupCanceledException is itself a
                // TeamRepositoryException. Without it, a cancel would be logged and offered for
                // retry. CouldNotCompleteStepException has no such clause, so it goes through the
                // retry prompt below like any other failure.
                throw e;
            }
            catch (TeamRepositoryException e) {
                LOGGER.error(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ErrorInvokingService"), service.getUrl()), e);

                // A retry happens only when the callback allows re-prompting and the user
                // confirms. The same handler is called again, and because execute collects
                // parameter values each time, the parameters are asked for again on the retry.
                if (callback.shouldRePromptOnError()) {
                    String message = Messages.getClientString("ScriptableSetupWizardProcessor.RequestFailedWarning");
                    if (callback.promptForConfirmation(message,false)) {
                        retry = true;
                    }
                }
                if (!retry) {
                    throw e;
                }
            }
        } while (retry);
    }

    private ISetupWizard fetchWizard(String repositoryUrl) throws IOException, TeamRepositoryException {
        String rootServicesUrl = UriUtil.trimTrailingSlash(repositoryUrl) + ROOTSERVICES_PATH;

        // If the root services document has no setup descriptor service,
        // no wizard is returned.
        String taskMsg = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.RequestingWizard"), repositoryUrl);
        monitor.performingTask(taskMsg);

        String setupDescriptorUrl = getSetupDescriptorServiceUrl(rootServicesUrl);
        if (setupDescriptorUrl != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            FilterSet filterSet = callback.getFilterSet();
            if (filterSet == null) {
                filterSet = FilterSet.SCRIPT;
            }
            params.add(new BasicNameValuePair("filter", filterSet.name()));
            params.add(new BasicNameValuePair("client", "script"));

            // Gives "filter=<filter set name>&client=script", URL-encoded as UTF-8. The filter set
            // defaults to SCRIPT when the callback supplies none.
            String qString = URLEncodedUtils.format(params, "UTF-8");

            HttpGet request = new HttpGet(setupDescriptorUrl + "?" + qString);
            LOGGER.debug(String.format("#fetchWizard request URI: %s", request.getURI()));
            request.addHeader("Accept", MediaType.JSON.toString());
            HttpResponse response = null;
            try{
                response = executeHttpRequest(request, HttpStatus.SC_OK);
                // The body is bound only after a 200; any other status throws in checkStatusCode.
                return BindingFactory.bind(JSONObject.parse(new InputStreamReader(response.getEntity().getContent())),ISetupWizard.class);
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
        }
        String noWizard = Messages.getClientString("ScriptableSetupWizardProcessor.NoWizard");
        monitor.performingTask(noWizard);

        // null tells runSetup, and registration post-processing, that the server offers no wizard.
        return null;
    }

    interface IServiceHandler {
        void doCall() throws IOException, TeamRepositoryException;
    }

    //  Chooses the handler that invokes the service according to its type.
    private IServiceHandler getServiceHandler(IService service){
        String serviceType = service.getType();
        IServiceHandler handler  = null;
        // Types are matched exactly and case-sensitively. An unknown or null type gets the generic
        // ServiceHandler, which validates through an optional validation URL.
        if( "configUpdate".equals(serviceType))
        {
            // This constructor throws IllegalStateException when the service has no validation
            // element, so the failure happens before any call is made.
            handler = new ConfigUpdateServiceHandler(service);
        }
        else
        if("registration".equals(serviceType))
        {
            handler = new ApplicationRegistrationServiceHandler(service);
        }
        else
        //  Process the service as the authorization service
        if( "authorize".equals(serviceType))
        {
            handler = new AuthorizeServiceHandler(service);
        }
        else
        {
            handler = new ServiceHandler(service);
        }
        return handler;
    }

    public interface IHttpClient{
        HttpResponse send(HttpRequest req) throws TeamRepositoryException, IOException;
        HttpResponse send(HttpHost host, HttpRequest req) throws TeamRepositoryException, IOException;
        HttpResponse authorize(HttpRequest req) throws TeamRepositoryException, IOException;
        void shutdown()throws TeamRepositoryException;
    }

    /**
     * Base handler. It collects parameters, builds form arguments, validates them, sends the
     * request and post-processes the response. doCall is final, so the description is always shown
     * before execute.
     */
    abstract class AbstractServiceHandler implements IServiceHandler {
        private IService service = null;

        public AbstractServiceHandler(IService service) {
            this.service = service;
        }

        protected IService getService(){
            return this.service;
        }

        public String getDescription() {
            return service.getDescription();
        }

        public String getUrl() {
            return service.getUrl();
        }

        public List<IParameter> getParameters() {
            List<IParameter> parameters = service.getParameters();
            // Never returns null, so callers can iterate without a check.
            return parameters != null ? parameters : new ArrayList<IParameter>();
        }

        public List<IParameter> getValidateOnlyParameters() {
            List<IParameter> validateOnlyParameters = new ArrayList<IParameter>();
            for (IParameter parameter : getParameters()) {
                if (Boolean.TRUE.equals(parameter.getValidationOnly())) {
                    validateOnlyParameters.add(parameter);
                }
            }
            return validateOnlyParameters;
        }

        public HttpMethod getMethod() {
            HttpMethod httpMethod = HttpMethod.POST;
            String methodValue = service.getHttpMethod();
            if (methodValue != null ) {
                // Locale.ROOT keeps upper-casing independent of the default locale. When
                // fromString returns null for an unknown name, the exception below names the
                // value.
                httpMethod = HttpMethod.fromString(methodValue.toUpperCase(Locale.ROOT));
            }
            if (httpMethod == null) {
                throw new IllegalStateException(String.format("Unknown http method: %s", methodValue));
            }
            return httpMethod;
        }

        /**
         * Returns the parameter designated by name.
         *
         * @param name The name of the parameter that is to be returned.
         *
         * @return The parameter that matches the name, or null if none is found.
         */

        public IParameter getParameter(String name) {
            List<IParameter> parms = getParameters();
            if (parms != null) {
                for (IParameter parm : parms) {
                    String pName = parm.getName();
                    if (pName != null && pName.equals(name)) {
                        return parm;
                    }
                }
            }
            return null;
        }

        public int getExpectedResponse() {
            Long rc = service.getExpectedResponse();
            // Without an expected response, 200 is required.
            return rc == null ? HttpStatus.SC_OK : rc.intValue();
        }

        /**
         * Displays the service description, if any, and executes the service.
         *
         * @throws TeamRepositoryException
         * @throws IOException
         */
        public final void doCall() throws IOException, TeamRepositoryException {
            String serviceDescription = getDescription();
            if(serviceDescription != null)
                monitor.performingTask(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ServiceDescription"), serviceDescription));
            execute();
        }

        /**
         * Executes an invoke call on an endpoint
         *
         * @throws IOException
         * @throws TeamRepositoryException
         */
        public void execute ()
                throws IOException,TeamRepositoryException {
            // Parameters are collected before the arguments are built, so references in the
            // arguments can be resolved from the answers just recorded.
            List<NameValuePair> requestArgs = null;
            requestArgs = new ArrayList<NameValuePair>();
            // Resolve the values of the service parameters.
            collectParameterValues();
            // Build the request arguments from the service arguments.
            requestArgs = createRequestArgs();
            // Only the argument names are logged, as values may be sensitive.
            List<String> argNames = new ArrayList<String>();
            for (NameValuePair arg : requestArgs) {
                argNames.add(arg.getName());
            }
            LOGGER.debug(argNames);
            if (validateRequestArguments(requestArgs)) {
                executeRequest(requestArgs);
            }
        }
        //  Creates the HttpRequest class given the HttpMethod and the uri provided as arguments of the method.
        //  It also creates the Http request with the given list of NameValuePair arguments
        private HttpUriRequest createHttpRequest(String uri, List<NameValuePair> requestArgs) throws UnsupportedEncodingException {
            HttpUriRequest request = null;
            HttpMethod method = getMethod();
            HttpRequestBase httpMessage;
            // Only PUT and POST get a body, form-encoded as UTF-8. For GET, the arguments built
            // earlier are not sent.
            if (method == HttpMethod.GET) {
                httpMessage = new HttpGet(uri);
            } else if (method == HttpMethod.PUT) {
                httpMessage = new HttpPut(uri);
            }
            //  By default if the method is not specified we get a POST method.
            else if (method == HttpMethod.POST) {
                httpMessage = new HttpPost(uri);
            }
            else {
                //  We have detected HTTPMethod that is not recognized
                throw new IllegalStateException(String.format("Unsupported http method: %s", method.toString()));
            }
            //  Set the request EntityBody with the NameValuePairs after creation.
            if (httpMessage instanceof HttpEntityEnclosingRequest)
            {
                ((HttpEntityEnclosingRequest)httpMessage).setEntity( new UrlEncodedFormEntity( requestArgs, "UTF-8") );
            }
            //  Typecast as HttpUriRequest
            request = httpMessage;
            return request;
        }
        /**
         * Executes the setup request to the service handler.  This method abstracts the
         * validation and execution step to call upon the service handler. This also abstracts
         * the necessary calls made to ensure the setup request to the service handler is
         * completed.
         * @param requestArgs
         * @throws IOException
         * @throws TeamRepositoryException
         */
        protected void executeRequest (List<NameValuePair> requestArgs)
                throws IOException, TeamRepositoryException {
            String url = getUrl();
            verifyUrlFormat(url);
            String message = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.InvokingService"), url);
            LOGGER.info(message);

            HttpResponse response = null;
            // The response is released in finally even when post-processing throws.
            // Post-processing reads the response before that happens.
            try {
                // Create the http message.
                HttpUriRequest request = createHttpRequest(url, requestArgs);
                String invokeMsg = getInvokeMessage(requestArgs);
                if(invokeMsg != null){
                    monitor.performingTask(invokeMsg);
                }
                response = executeHttpRequest (request, getExpectedResponse());
                //   Subclasses may process the response further.
                performPostCallProcessing(response, requestArgs);
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
        }

        /**
         * Returns whether the request should be sent with the given arguments.
         *
         * @param requestArgs
         * @return true if the request should be sent
         */
        protected boolean validateRequestArguments(List<NameValuePair> requestArgs) {
            return true;
        }
        /**
         * Validates the contents of the request arguments by invoking
         * the validation service with them.
         *
         * @param requestArgs
         * @throws TeamRepositoryException
         */
        protected void doValidation(List<NameValuePair> requestArgs) throws TeamRepositoryException { }

        /**
         * Defines the message to be displayed to the user as the invoke step is
         * called upon.
         *
         * @param requestArgs
         * @return the message to be displayed.
         */
        protected String getInvokeMessage(List<NameValuePair> requestArgs){
            return null;
        }
        /**
         *  Performs any post-processing to the invoke setup endpoint here (based upon our service type).
         *
         *  @param response The HttpResponse object that was returned as a result of a FORM POST.
         *  @throws TeamRepositoryException
         *  @throws IOException
         *
         */
        protected void performPostCallProcessing(HttpResponse response, List<NameValuePair> requestArgs)
                throws IOException, TeamRepositoryException {

            IProgress progress = service.getProgress();
            if(progress != null){
                String progressUrl = progress.getUrl();
                // Without an explicit progress URL, the Location header of the service response is
                // polled. With neither, no polling happens.
                if(progressUrl == null) {
                    // Use the location value as the progress url if
                    // none was specifically stated.
                    org.apache.http.Header header = response.getFirstHeader("Location");
                    if(header != null) {
                        progressUrl = header.getValue();
                    }
                }
                if(progressUrl != null) {
                    verifyUrlFormat(progressUrl);
                    int inProgressCode = progress.getInProgressCode();
                    int completionCode = progress.getCompletionCode();
                    runProgress(progressUrl, inProgressCode, completionCode);
                }
            }

            IAuthenticate authenticate = service.getAuthenticate();
            if (authenticate != null) {
                String logoutUrl = authenticate.getLogoutUrl();
                if (logoutUrl != null) {
                    verifyUrlFormat(logoutUrl);
                }
                else {
                    throw new IllegalArgumentException("The authenticate element is missing a logout url attribute");
                }
                monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.LogoutUser"));
                // Switch the user if it is the case that they
                // should be reauthenticated as themselves, or is a userId and password have been given.
                String userId = null, password = null;
                // reAuthenticate logs in again with the current credentials. Otherwise both userId
                // and password are required, and either may be a %name% or $name reference.
                if (Boolean.TRUE.equals(authenticate.getReAuthenticate())) {
                    userId = credentials.userId;
                    password = credentials.password;
                }
                else {
                    // Get the username and password;  they could be references.
                    if (authenticate.getUserId() != null) {
                        if(isReference(authenticate.getUserId())){
                            userId = getReference(authenticate.getUserId());
                        } else {
                            userId = authenticate.getUserId();
                        }
                    }
                    else {
                        throw new IllegalArgumentException("The authenticate element is missing the userId attribute");
                    }
                    if (authenticate.getPassword() != null) {
                        if(isReference(authenticate.getPassword())){
                            password = getReference(authenticate.getPassword());
                        } else {
                            password = authenticate.getPassword();
                        }
                    }
                    else {
                        throw new IllegalArgumentException("The authenticate element is missing the password attribute");
                    }
                }
                // switchUser replaces the HTTP client and the session values, so every later
                // request and $session reference in this processor uses the new identity.
                switchUser(userId, password);
            }


            if (Boolean.TRUE.equals(service.shouldShowStatus())) {
               org.apache.http.HttpEntity entity = response.getEntity();
               if (entity != null) {
                   List<IStatus> statuses = SimpleStatus.getStatuses(entity.getContent());
                   for (IStatus status : statuses) {
                        monitor.performingTask(status.getMessage());
                   }
               }
            }

            // Exit is handled last, so progress polling, re-authentication and status output still
            // happen before setup is cancelled.
            IExit exit = service.getExit();
            if (exit != null) {
                String message = exit.getMessage();
                monitor.performingTask(message);
                throw new SetupCanceledException(getResponseProperties());
            }
        }



        /**
         * Polls the progress url until the status id equals the completion code;
         * any id other than the in-progress code is a failure.
         *
         * @param url progress url.
         * @param inProgressCode status id while the operation is running.
         * @param completionCode status id when the operation has completed.
         *
         * @throws TeamRepositoryException
         */
        private void runProgress(String url, int inProgressCode, int completionCode) throws IOException, TeamRepositoryException {
            // Polls once a second with no upper bound, and each poll's response is released in
            // finally. For example, with inProgressCode 1 and completionCode 0, ids 1, 1, 0 mean
            // two waits and then completion, while an id of 2 fails at once.
            boolean complete = false;
            do {
                HttpGet get = new HttpGet(url);
                get.addHeader("Accept", MediaType.JSON.toString());
                HttpResponse response = executeHttpRequest(get, HttpStatus.SC_OK);
                try {
                    org.apache.http.HttpEntity entity = response.getEntity();
                    if(entity != null) {
                        IStatus result = SimpleStatus.getStatus(entity.getContent());
                        long resultId = result.getId();
                        if (resultId == completionCode) {
                            this.handleStatus(result);
                            complete = true;
                            // In a do-while, continue jumps to the condition, which ends the loop
                            // because complete is now true.
                            continue;
                        }
                        else if (resultId == inProgressCode) {
                            try {
                                // An interruption does not stop polling; the next poll simply
                                // follows at once.
                                Thread.sleep(1000L);
                            }
                            catch (InterruptedException e) {
                                // ignore and keep going.
                            }
                        }
                        else {
                            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.Progress.OperationFailed"), result.getMessage()));
                        }
                    } else {
                        throw new IllegalArgumentException(Messages.getClientString("ScriptableSetupWizardProcessor.Progress.BadResponseEntity"));
                    }
                }
                finally {
                    HttpResponseUtil.finalize(response);
                }
            }
            while (!complete);
        }

        private void handleStatus(IStatus result) throws TeamRepositoryException {
            // A completion status whose code is "ERROR", in any case, still fails the step.
            if (result.getCode().equalsIgnoreCase("ERROR")) {
                throw new TeamRepositoryException(result.getMessage());
            }
            String message = result.getMessage();
            monitor.performingTask(message != null ? message : "");
        }

      /**
       * Creates a List of NameValuePair objects that associate arguments with their values to be passed
       * in the FORM POST creation step.
       *
       * @return  A List of NameValuePair objects giving the name value pairs of the arguments and their values.
       * @throws IOException
       * @throws TeamRepositoryException
       */
        protected List<NameValuePair> createRequestArgs() throws IOException, TeamRepositoryException{
            Map<String, Object> args = service.getArguments();
            List<NameValuePair> requestArgs = new ArrayList<NameValuePair>();
            if (args != null) {
                Iterator<Entry<String, Object>> iterator = args.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, Object> argEntry = (Entry<String, Object>) iterator.next();
                    String argName = argEntry.getKey();
                    // Only values written as a reference string are resolved. A resolved value is
                    // a String, so the JSONArray branch below applies only to literal arrays.
                    Object argValue = argEntry.getValue();

                    // Resolve the value if it is a reference to a wizard property
                    if(isReference(argValue.toString())){
                        argValue = getReference(argValue.toString());
                    }

                    // An array becomes one pair per String element, all with the same name. For
                    // example, ["a","b"] for "x" sends x=a&x=b. Elements that are not strings are
                    // dropped.
                    if(argValue instanceof JSONArray) {
                        for(Object entry : (JSONArray) argValue ) {
                            if(entry instanceof String) {
                                requestArgs.add(new BasicNameValuePair(argName, entry.toString()));
                            }
                        }
                    } else {
                        // Null values, such as an unanswered sensitive reference, are left out of
                        // the request.
                        if (argValue != null) {
                            requestArgs.add(new BasicNameValuePair(argName, argValue.toString()));
                        }
                    }
                }
            }
            // Validate the request arguments.
            doValidation(requestArgs);
            return requestArgs;
        }

        /**
         * Resolves the reference values of the parameters and stores them.  This method
         * handles the prompting/default/enumerated value specifications as well as storing those values
         * for later reference.
         *
         * @throws TeamRepositoryException
         */
        public void collectParameterValues() throws IOException, TeamRepositoryException {
            List<IParameter> params = getParameters();
            if ( params != null ) {
                for (int i=0 ; i < params.size() ; i++) {
                    IParameter param = params.get(i);

                    // Save some checks later, by getting the value
                    // of the globallyAvailable attribute.
                    boolean global = Boolean.TRUE.equals(param.getGloballyAvailable());
                    String paramName = param.getName();
                    // The prompt test below reads as (no value and prompting allowed) or prompting
                    // all, since && binds tighter than ||.
                    String paramValue = getPropertyValue(paramName, param.getSensitivity());
                    // At this point, we have a property in the response
                    // or we have a value in automation or the wizard.

                    // Let's check that the property is enough:
                    //  If the property could not be found or we need to prompt on all,
                    //  prompt for the value.
                    if(paramValue == null && !callback.shouldNotPrompt() || callback.shouldPromptAll()){
                        // Prompt for the property.  A value including null will be returned.
                        String value = promptForValueAndRecord(paramName,param);
                        // If this is global, then save it for that purpose.
                        if(global){
                            // Global parameters also go into specialValues, so later arguments and
                            // updates can refer to them as $name.
                            specialValues.put(paramName,value);
                        }
                    } else {
                        // If a value could not be found, and we were
                        // instructed not to prompt, then throw an exception.
                        if(paramValue == null){
                            String messageTag;
                            if( callback.isPromptingPossible() )
                                messageTag = "ScriptableSetupWizardProcessor.NoValueProvidedAndPromptingOff";
                            else
                                messageTag = "ScriptableSetupWizardProcessor.NoValueProvidedAndPromptingImpossible";
                            throw new IllegalStateException(NLS.bind(Messages.getClientString(messageTag),paramName));
                        }

                        // If the property value for this parameter is
                        // marked global, then save it for that purpose.
                        if(global){
                            specialValues.put(paramName,paramValue);
                        }
                    }
                }
            }
        }

        /**
         * If applicable, substitutes the string referenced in the %propertyName% expression with its actual
         * value from the setup responses. For $ expressions the leading $ is stripped and the value is
         * looked up among the special values.
         *
         * @param referenceString the property referenced in the percent symbols expressions.
         * @return the value of the property referenced.
         * @throws TeamRepositoryException
         */
        protected String getReference(String referenceString) throws TeamRepositoryException {
            if(isReference(referenceString)){
                //  This value represent's a metarefence into the data that we have already collected so recast it as the place
                //  that data is streched now - in the responses.
                if(referenceString.startsWith("%")){
                    String referencedPropertyName = referenceString.substring(1, referenceString.length()-1);
                    String referencedValue = responseProperties.getProperty(getFullPropertyName(referencedPropertyName));
                    if(referencedValue != null){
                        return referencedValue;
                    }
                    //  If the parameter is sensitive, it's value won't be in the responses so
                    //  return null
                    boolean noValueAvailable = getParameter(referencedPropertyName).getSensitivity().equals("sensitiveProperty");
                    if(noValueAvailable) {
                        return null;
                    }
                    throw new IllegalArgumentException(String.format("Internal Error: Expected to find a value for the reference %s but one was not found.", referenceString));
                } else if (referenceString.startsWith("$")){
                    //  A reference to a special (global) value.
                    String referencedPropertyName = referenceString.substring(1, referenceString.length());
                    // For example, "$session.userId" looks up "session.userId", which setSpecial
                    // sets from the credentials. Global parameters are also available this way.
                    return getSpecialPropertyValue(referencedPropertyName);
                }
                throw new IllegalArgumentException(String.format("Internal Error: The reference type for %s is not recognizable.", referenceString));
            }
            throw new IllegalArgumentException(String.format("Internal Error: The value %s is not a reference value", referenceString));
        }

        /**
         * Return the value of properties that are considered "special."  These are
         * the globallyAvailable properties and the session credentials.
         *
         * @param referencedPropertyName
         * @return String property value
         */
        protected String getSpecialPropertyValue(String referencedPropertyName) {
            String value = specialValues.get(referencedPropertyName);

            if(value != null){
                return value;
            }
            throw new IllegalArgumentException(String.format("Internal Error: The referenced value for %s could not be found",referencedPropertyName));
        }

        /**
         * Determines whether the string is a reference, that is a string that starts and
         * ends with % or any string that starts with $.
         * @return true if the string is a reference
         */
        protected boolean isReference(String string){
            // For example, "%port%" and "$session.password" are references, while "port" and "a%b"
            // are not.
            boolean referencingProperty = string.startsWith("%") && string.endsWith("%");
            boolean referencingSpecialProperty = string.startsWith("$");
            if( !referencingProperty && !referencingSpecialProperty){
                return false;
            }
            return true;
        }
        public String toString() {
            return String.format("[description: %s, expectedResponse: %s, parameters: %s, validateOnlyParameters: %s, url: %s]",
                                 getDescription(),getExpectedResponse(),getParameters(),getValidateOnlyParameters(),getUrl()
            );
        }
    }

    class ApplicationRegistrationServiceHandler  extends ServiceHandler {
        private static final String APPLICATION_TITLE = "title";

        public ApplicationRegistrationServiceHandler(IService service) {
            super(service);
        }

        protected void executeRequest(List<NameValuePair> requestArgs) throws IOException, TeamRepositoryException{
               try {
                   super.executeRequest(requestArgs);
               } catch (TeamRepositoryException ex) {
                   // Reports the failing application by its title argument, then rethrows the
                   // original exception.
                   String title = getRequestArg(requestArgs,APPLICATION_TITLE);
                   String msg = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ApplicationFailedToRegister"),title,ex.getMessage());
                   monitor.performingTask(msg);
                   throw ex;
               }
        }

        @Override
        protected String getInvokeMessage(List<NameValuePair> requestArgs) {
            String title = getRequestArg(requestArgs,APPLICATION_TITLE);
            if (title != null) {
                return NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.RegisteringApplication"), title);
            }
            return super.getInvokeMessage(requestArgs);
        }

        private void synchUsers(String synchUrl) throws IOException, TeamRepositoryException {
            HttpPost post = new HttpPost(synchUrl);
            BasicNameValuePair pair = new BasicNameValuePair("userId",credentials.userId);
            post.setEntity(new UrlEncodedFormEntity(new ArrayList<BasicNameValuePair>(Collections.singletonList(pair)), "UTF-8"));
            monitor.performingTask(Messages.getClientString("ScriptableSetupWizardProcessor.SynchronizeUsers"));
            HttpResponse response = executeHttpRequest(post, HttpStatus.SC_OK);
            HttpResponseUtil.finalize(response);

        }

        /**
         * The base method is not called, so progress, authenticate, status and exit elements are
         * never processed for registration services. Only a rootServices argument ending in "/scr"
         * leads to a remote wizard.
         */
        @Override
        protected void performPostCallProcessing(HttpResponse response, List<NameValuePair> requestArgs)
                throws IOException, TeamRepositoryException {

            // Let's do something only in the case of
            // application registration.
            // Obtain the rootservices from the parameter list.
            String rootSvcsUrl = findArgValue(requestArgs,"rootServices");
            if (rootSvcsUrl != null) {
                final Pattern rsPattern = Pattern.compile("/scr$");
                final Matcher match = rsPattern.matcher(rootSvcsUrl);
                if (match.find()) {
                    // Fetch the setup wizard from the url up to but not
                    // including the "/scr$";  this will be used to fetch
                    // steps.
                    final String appRepoUrl = rootSvcsUrl.substring(0, match.start());
                    ISetupWizard remoteWizard = fetchWizard(appRepoUrl);

                    String title = getApplicationTitle(response);

                    if (remoteWizard == null) {
                        final String setupUrl = HttpUtil.trimLeadingSlash(appRepoUrl) + "/" + "setup";
                        LOGGER.info(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.NoWizardForApp"),
                                             title, setupUrl ));
                    } else {
                        // Set the run order on the wizard.
                        setDefaultSetupOrder(remoteWizard,title);

                        // Create a processor for the setup wizard.
                        SetupOptions options = new SetupOptions();
                        options.repositoryUrl = appRepoUrl;
                        options.callback = callback;
                        options.wizard = remoteWizard;
                        // The same Properties object is shared rather than copied, so answers
                        // gathered by the remote wizard end up in this processor's responses too.
                        options.responses = responseProperties;
                        options.suffix = getSuffix(requestArgs);
                        options.credentials = credentials;
                        options.applicationName = title;
                        // This repository becomes the remote wizard's proxy servlet URL, which is
                        // the fallback used when it cannot log in directly.
                        options.proxyServletUrl = repositoryUrl;
                        // The wizard is only queued here; runRemoteWizards runs it after the
                        // numbered steps.
                        remoteWizards.add(new ScriptableSetupWizardProcessor(options));

                        // Check if there are users to be synchronized.
                        final String synchUrl = remoteWizard.getSynchronizeUsersUrl();
                        if (synchUrl != null) {
                            try {
                                synchUsers(synchUrl);
                            } catch (Exception e) {
                                // A failed user synchronization does not fail the registration; it
                                // is only logged and flagged.
                                setSetupHasErrors(true);
                                String message = NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ErrorSynchronizingUsers"),
                                        e.getMessage());
                                LOGGER.error(message, e);
                                LOGGER.debug(String.format("synchUrl: %s\tuserId: %s", synchUrl, credentials.userId));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Set a default run order if none was set in the wizard.
         *
         * @param remoteWizard
         * @param appName The application name.
         */
        private void setDefaultSetupOrder(ISetupWizard remoteWizard, String appName) {
            // If the run order has been set, don't attempt to override.
            if (remoteWizard.getRunOrder() != null)
                return;

            // This applies only when the wizard has no run order of its own. The first name that
            // matches wins: the base of 50 becomes 200 or 300, or is set to 1000 for the last
            // case. Any other name keeps 50, which is the same default that getRunOrder uses.
            long runOrder = 50L;
            if (appName.contains("Data Collection Component"))
                runOrder += 150L;
            else if (appName.contains("Design Management"))
                runOrder += 250L;
            else if (appName.contains("Lifecycle Query Engine"))
                runOrder += 250L;
            else if (appName.contains("Configuration Management"))
                runOrder += 250L;
            else if (appName.contains("Report Builder"))
                runOrder = 1000L;
            remoteWizard.setRunOrder(runOrder);
        }

        private String getApplicationTitle(HttpResponse response) throws UnsupportedEncodingException, IOException {
            // The product name from the service wins. Otherwise the title is read from the body at
            // soapenv:Body/response/returnValue/value, and a blank title throws.
            String title = getService().getProductName();
            if (title != null) return title;

            title = getResponseReturnValue(response);
            if (title != null && !title.trim().isEmpty()) return title;

            throw new IllegalStateException("Internal error: there was no application title in the response");
        }

        private String getResponseReturnValue(HttpResponse response) throws UnsupportedEncodingException, IOException {
            InputStream is = response.getEntity().getContent();
            return (String)JSONUtil.getJSONValue(is, "soapenv:Body", "response","returnValue","value");
        }

        private String getSuffix(List<NameValuePair> requestArgs) {
            // For example, the title "/ccm" gives the suffix "ccm", or "ccm.2" when this processor
            // runs under suffix "2". This keeps registrations made in different iterations apart.
            String suffix = findArgValue(requestArgs,APPLICATION_TITLE);
            if (suffix != null && suffix.startsWith("/")) {
                 suffix = suffix.substring(1);
            }
            if (currentSuffix != null) {
                suffix = String.format("%s.%s", suffix,currentSuffix);
            }
            return suffix;
        }

        private String findArgValue(List<NameValuePair> args, String argName) {
            for (NameValuePair pair : args) {
                if (pair.getName().equals(argName)) {
                    return pair.getValue();
                }
            }
            return null;
        }
    }

    class ServiceHandler extends AbstractServiceHandler {

        public ServiceHandler(IService service) {
            super(service);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.repository.service.internal.setup.processor.ScriptableSetupWizardProcessor.AbstractServiceHandler#doValidation(java.util.List)
         */
        @Override
        protected void doValidation(List<NameValuePair> requestArgs) throws TeamRepositoryException {
            boolean revalidate = false;

            IValidation validation = getService().getValidation();
            // Without a validation element, the arguments are sent as collected.
            if (validation == null) {
                // No validation is specified, so just return.
                return;
            }
            String taskMsg = Messages.getClientString("ScriptableSetupWizardProcessor.PerformingValidation");
            monitor.performingTask(taskMsg);

            String validateUrl = validation.getValidationUrl();

            HttpResponse validateResponse = null;
            try {
                verifyUrlFormat(validateUrl);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(requestArgs, "UTF-8");
                HttpPost request = new HttpPost(validateUrl);
                request.addHeader("Accept",MediaType.JSON.toString());
                request.setEntity(entity);
                validateResponse = executeHttpRequest(request, HttpStatus.SC_OK);
                if (validateResponse.getEntity() != null) {
                    List<IResult> results = ValidationResult.getResults(validateResponse.getEntity().getContent());
                    for (IResult result : results) {
                        if (ValidationResult.isError(result)) {
                            String propertyName = result.getName();
                            // An error that names one of this service's parameters is reported. If
                            // re-prompting is allowed, the value is asked again and the argument
                            // replaced. After this response is released, the whole set is
                            // validated again.
                            if (propertyName != null && getParameter(propertyName) != null) {
                                callback.validationError(ValidationResult.getServiceName(result), result.getMessage());
                                if (!callback.shouldRePromptOnError()) {
                                    throw new TeamRepositoryException(result.getMessage());
                                }
                                revalidate = true;
                                String newValue = promptForValueAndRecord(propertyName,
                                                                          getParameter(propertyName));
                                replace(propertyName,newValue,requestArgs);
                            }
                            else {
                                // An error not tied to a known parameter shows every result and
                                // raises CouldNotCompleteStepException. That exception ends setup
                                // only when the service says validation must pass; otherwise the
                                // step can be skipped or retried.
                                displayAllErrorMessages(results);
                                boolean exitSetupIfCannotCompleteStep = Boolean.TRUE.equals(getService().mustPassValidation());
                                throw new CouldNotCompleteStepException(exitSetupIfCannotCompleteStep,getResponseProperties());
                            }
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                throw new TeamRepositoryException(e);
            } catch (EOFException e) {
                // EOFException must be caught before IOException, its superclass. It is wrapped
                // without any responses. MalformedURLException from verifyUrlFormat is an
                // IOException and is wrapped by the last clause.
                throw new ScriptableSetupException(e,null);
            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
            finally {
                HttpResponseUtil.finalize(validateResponse);
            }
            // Revalidation repeats for as long as the user keeps entering values the service
            // rejects.
            if (revalidate) {
                doValidation(requestArgs);
            }
        }

        private void displayAllErrorMessages(List<IResult> results) {
            for (IResult result : results) {
                callback.validationError(ValidationResult.getServiceName(result), result.getMessage());
            }
        }

        /**
         * Replace the value for a property defined in supplied parameters.
         *
         * @param propertyName
         * @param newValue
         * @param requestArgs
         */
        private void replace(String propertyName, String newValue, List<NameValuePair> requestArgs) {
            List<NameValuePair> toRemove = new ArrayList<NameValuePair>();
            for (NameValuePair requestArg : requestArgs) {
                if (requestArg.getName().equals(propertyName)) {
                    toRemove.add(requestArg);
                }
            }
            if (!toRemove.isEmpty()) {
                // Every pair with this name is replaced by a single pair appended at the end, so
                // the order of arguments can change. A name with no pair at all is treated as an
                // internal error.
                requestArgs.removeAll(toRemove);
                requestArgs.add(new BasicNameValuePair(propertyName, newValue));
            }
            else {
                throw new IllegalStateException("Internal error");
            }
        }
    }

    class ConfigUpdateServiceHandler extends ServiceHandler {
        /**
         * Handlers collected during validation; their services run after the update request
         * succeeds.
         */
        private List<ITestResultHandler> postCallWorkList = new ArrayList<ITestResultHandler>();
        @SuppressWarnings("unchecked")
        private Map<Long, ITestResultHandler> testMap = new HashMap<Long, ITestResultHandler>();

        @SuppressWarnings("unchecked")
        public ConfigUpdateServiceHandler(IService service) {
            super(service);
            buildTestMap();
        }

        private void buildTestMap() {
            IValidation validation = getValidation();
            ITest test = validation.getTest();
            if (test != null) {
                List<ITestResult> results = test.getTestResults();
                for (ITestResult result : results) {
                    String statusCodes = result.getStatusCodes();
                    if (statusCodes != null) {
                        ITestResultHandler handler = result.getTestResultHandler();
                        if (handler != null) {
                            // statusCodes is a comma-separated list. For example, "101,102" maps
                            // both ids to the handler. Long.valueOf rejects surrounding spaces,
                            // such as " 102".
                            for (String code : statusCodes.split(",")) {
                                testMap.put(Long.valueOf(code), handler);
                            }
                        }
                    }
                }
            }
        }

        private IValidation getValidation() {
            IValidation validation = getService().getValidation();
            if (validation == null) {
                throw new IllegalStateException(String.format("The validation element was missing from the service update: %s",getService()));
            }
            return validation;
        }

        /**
         * Returns the updates whose value is not equal to the 'default'
         * value of the parameter for which the update is being made.
         *
         * @param updates
         * @return The updates that have values that are not the parameter's 'default'.
         * @throws IOException
         */
        private  List<IConfigUpdateArgument> getModifiedUpdates(List<IConfigUpdateArgument> updates) throws IOException {
            List<IConfigUpdateArgument> modifiedUpdates = new ArrayList<IConfigUpdateArgument>();
            List<IParameter> params = getParameters();
            if ( params != null && updates != null ) {
                for (IConfigUpdateArgument update : updates) {
                    if(isUpdateModified(update,params)){
                    	modifiedUpdates.add(update);
                    }
                }
            }
            return modifiedUpdates;
        }

        /**
         * Validates the modified configuration updates with the validation service.
         * Values that fail validation are prompted for again when re-prompting on
         * errors is enabled, and the validation is then repeated.
         *
         * @param params parameters with their description, defaultValue and data that correspond to those parameters
         * @param allUpdates the updates created from the supplied parameters using their default values.
         *
         * @throws TeamRepositoryException
         * @throws IOException
         */
        private void doConfigUpdateValidation(List<IParameter> params,
                List<IConfigUpdateArgument> allUpdates)
                throws IOException, TeamRepositoryException {

            boolean revalidate = false;

            List<IConfigUpdateArgument> modifiedUpdates = getModifiedUpdates(allUpdates);
            // When no update differs from its default, no validation request is sent at all.
            if (!modifiedUpdates.isEmpty()) {
                String taskMsg = Messages.getClientString("ScriptableSetupWizardProcessor.PerformingConfigurationValidation");
                monitor.performingTask(taskMsg);
                IValidation validation = getValidation();
                String validateUrl = validation.getValidationUrl();
                if (validateUrl == null) {
                    throw new IllegalStateException("ScriptableSetupWizardProcessor.MissingValidationUrl");
                }
                verifyUrlFormat(validateUrl);
                List<NameValuePair> parms = new ArrayList<NameValuePair>();
                // List.toString joins the JSON text of each copy, which gives a JSON array of
                // update objects. Only updates that differ from their parameter's default are
                // included.
                parms.add(new BasicNameValuePair("updates",modifiedUpdates.toString()));
                // "fast=true" is added only when the callback property
                // use.fast.property.validation parses as true.
                if (useFastValidation()) {
                    parms.add(new BasicNameValuePair(FAST_VALIDATION, Boolean.TRUE.toString()));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms, "UTF-8");
                HttpPost request = new HttpPost(validateUrl);
                request.addHeader("Accept",MediaType.JSON.toString());
                request.setEntity(entity);
                HttpResponse validateResponse = executeHttpRequest(request, HttpStatus.SC_OK);
                try {
                    if (validateResponse.getEntity() != null) {
                        boolean validationError = false, validationWarning = false;
                        Map<String, List<IResult>> results = ValidationResult.getResultsByProperty(validateResponse.getEntity().getContent());
                        for (Entry<String, List<IResult>> entry : results.entrySet()) {
                            String propertyName = entry.getKey();
                            validationError = false;
                            List<IResult> listOfResults = entry.getValue();
                            ITestResultHandler handler = null;
                            for (IResult result : listOfResults) {
                                if (ValidationResult.isWarning(result)) {
                                    callback.validationWarning(result.getImplementationClassName(), result.getMessage());
                                    validationWarning = true;
                                }
                                else if (ValidationResult.isError(result)) {
                                    validationError = true;
                                    // An error whose id has a test result handler is not reported.
                                    // Instead, the handler's services are queued to run after the
                                    // update request succeeds.
                                    handler = testMap.get(result.getId());
                                    if (handler != null ) {
                                        postCallWorkList.add(handler);
                                    }
                                    else {
                                        callback.validationError(result.getImplementationClassName(), result.getMessage());
                                    }
                                }
                            }
                            // handler holds the value set by the last error result of this
                            // property. Re-prompting or failing therefore applies when that last
                            // error had no handler.
                            if (handler == null && validationError) {
                                IParameter foundParameter = findParameter(propertyName,params);
                                // If no parameter matches the property, or re-prompting is off,
                                // all messages for the property are combined and the step fails
                                // with a TeamRepositoryException.
                                if (foundParameter != null && callback.shouldRePromptOnError()) {
                                    String newValue = repromptForNewValue(propertyName, foundParameter);
                                    replace(propertyName,newValue,allUpdates);
                                    revalidate = true;
                                }
                                else {
                                    String implementationClassNameName = listOfResults.get(0).getImplementationClassName();
                                    List<String> messages = new ArrayList<String>();
                                    for (IResult result : listOfResults) {
                                        messages.add(result.getMessage());
                                    }
                                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ValidationError")
                                                                              ,implementationClassNameName
                                                                              ,messages));
                                }
                            }
                        }
                        // validationError is reset for each property, so the warning confirmation,
                        // which may cancel setup, depends on the results of the last property
                        // checked.
                        if (!validationError && validationWarning) {
                            handleWarning(Messages.getClientString("ScriptableSetupWizardProcessor.ConfirmValidationWarning"));
                        }
                    }
                }
                finally {
                    HttpResponseUtil.finalize(validateResponse);
                }
                // Revalidation uses the same updates list, which now holds the re-entered values,
                // and repeats for as long as values are rejected.
                if (revalidate) {
                    doConfigUpdateValidation(params, allUpdates);
                }
            }
        }

        private IParameter findParameter(String lookUpName, List<IParameter> paramters) {
            if (paramters != null) {
                for (IParameter p : paramters) {
                    String name = p.getName();
                    if (name != null && name.equals(lookUpName)) {
                        return p;
                     }
                 }
             }
             return null;
        }

        private void replace(String name, String value, List<IConfigUpdateArgument> updates) {
            for (IConfigUpdateArgument update : updates) {
                String propName = update.getName();
                if ( propName != null && propName.equals(name)) {
                    update.setValue(value);
                    return;
                }
            }
            throw new IllegalArgumentException(String.format("No update found with the name %s", name));
        }


        private boolean useFastValidation() throws TeamRepositoryException{
            String value = callback.getPropertyValue(IGNORE_PROPERTY_VALIDATION_ERRORS,"notSensitive");
            if(value != null){
                return Boolean.parseBoolean(value);
            }
            return false;
        }


        /**
         * An update equal to its parameter's default counts as unmodified. A null value, or an
         * update with no parameter of that name, counts as modified.
         */
        private boolean isUpdateModified(IConfigUpdateArgument update, List<IParameter> params) {
        	String updateName = update.getName();
        	String updateValue = update.getValue();

        	for(IParameter param : params){
        		if(updateName.equals(param.getName())){
        			if ( updateValue != null && updateValue.equals( param.getDefaultValue() ) ) {
        				return false;
        			} else {
        				return true;
        			}
            	 }
        	}
        	return true;
        }

        private String repromptForNewValue(String propertyName, IParameter param)throws IOException,TeamRepositoryException {
            return promptForValueAndRecord(propertyName, param);
       }

        /**
         * Runs the services of the test result handlers collected during validation.
         */
        @Override
        protected void performPostCallProcessing(HttpResponse response, List<NameValuePair> requestArgs) throws IOException, TeamRepositoryException {
            // The base processing runs first, so an exit element there cancels setup before any
            // handler services run. Handler services are called directly, without the retry prompt
            // of invokeSetupService.
            super.performPostCallProcessing(response, requestArgs);
            for( ITestResultHandler handler : postCallWorkList ) {
                List<IService> services = handler.getServices();
                if ( services != null ) {
                    for ( IService service : services ) {
                       IServiceHandler sHandler = getServiceHandler(service);
                       sHandler.doCall();
                    }
                }
            }
        }

        private List<IConfigUpdateArgument> assertArguments() {
            List<IConfigUpdateArgument> updates = getService().getConfigUpdateArguments();
            if (updates == null) {
                throw new IllegalArgumentException("For a configuration update, a value for the \"updates\" attribute is required for the request");
            }
            // Working on copies keeps setValue from changing the service's own argument list. A
            // retry of this service therefore starts again from the unresolved references.
            return getCopy(updates);
        }

        @Override
        protected String getInvokeMessage(List<NameValuePair> requestArgs) {
            return Messages.getClientString("ScriptableSetupWizardProcessor.UpdatingConfiguration");
        }

       /** (non-Javadoc)
         * @see com.ibm.team.repository.service.internal.setup.processor.ScriptableSetupWizardProcessor.AbstractServiceHandler#createRequestArgs()
         */
        @Override
        protected List<NameValuePair> createRequestArgs() throws IOException, TeamRepositoryException {
            List<NameValuePair> requestArgs = new ArrayList<NameValuePair>();
            List<IConfigUpdateArgument> updates = assertArguments();
            // Order matters here. References are resolved, and null results dropped, before
            // validation. Validate-only updates are removed after validation, so they are checked
            // but never applied. Only updates that differ from their defaults are sent.
            replaceTemplateValues(updates);
            doConfigUpdateValidation(getParameters(),updates);
            // Find 'updates' that pertain to 'validation-only' parameters, and
            // remove them.  They might be validated, but we do not want to update configuration
            // for them.
            removeValidateOnlyParameters(updates);
            List<IConfigUpdateArgument> modifiedUpdates = getModifiedUpdates(updates);
            // With nothing modified, the request is still sent, just without an "updates"
            // argument.
            if(!modifiedUpdates.isEmpty()){
                requestArgs.add(new BasicNameValuePair("updates",modifiedUpdates.toString()));
            }
            return requestArgs;
        }

          /**
           * Replaces parameter references with values entered in the wizard
           */
        private void replaceTemplateValues(List<IConfigUpdateArgument> updates) throws TeamRepositoryException {
            for(IConfigUpdateArgument update : updates){
                // A reference to an unanswered sensitive property resolves to null, and the update
                // is dropped below.
                if(isReference(update.getValue()) ){
                    update.setValue(getReference(update.getValue()));
                }
            }
            // Remove any values that are null.
            updates.removeAll(getNullValues(updates));
        }

        private List<IConfigUpdateArgument> getNullValues(List<IConfigUpdateArgument> updates) {
            List<IConfigUpdateArgument> nullValues = new ArrayList<IConfigUpdateArgument>();
            for (IConfigUpdateArgument update : updates) {
                if (update.getValue() == null) {
                    nullValues.add(update);
                }
            }
            return nullValues;
        }

        private void removeValidateOnlyParameters(List<IConfigUpdateArgument> updates) {
            List<IConfigUpdateArgument> validateOnly = new ArrayList<IConfigUpdateArgument>();
            for (IConfigUpdateArgument configUpdateArg : updates) {
                for (IParameter parameter : getValidateOnlyParameters()) {
                    if (configUpdateArg.getName().equals(parameter.getName())) {
                        validateOnly.add(configUpdateArg);
                        break;
                    }
                }
            }
            updates.removeAll(validateOnly);
        }
    }

    private IConfigUpdateArgument getCopy(final IConfigUpdateArgument original) {
        // The copy is detached: it reads the three fields once, and setValue changes only the
        // copy.
        return new IConfigUpdateArgument() {
            private String value;
            private String serviceImplName;
            private String name;
            {
                value = original.getValue();
                serviceImplName = original.getServiceImplementationName();
                name = original.getName();
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }

            public String getServiceImplementationName() {
                return serviceImplName;
            }

            public String getName() {
                return name;
            }

            @Override
            public String toString(){
                // This JSON is the form in which updates are both validated and sent.
                JSONObject json = new JSONObject();
                json.put("value",getValue());
                json.put("serviceImplementationName",getServiceImplementationName());
                json.put("name",getName());
                return json.toString();
            }
        };
    }

    private List<IConfigUpdateArgument> getCopy(List<IConfigUpdateArgument> originalList) {
       List<IConfigUpdateArgument> copyList = new ArrayList<IConfigUpdateArgument>();
       for (IConfigUpdateArgument originalElement : originalList) {
           copyList.add(getCopy(originalElement));
       }
       return copyList;
    }

    /**
     * Stands in for a choice that has services but no options. Its null value means that selecting
     * it records nothing.
     */
    static class SingletonOption implements IOption {
        private List<IService> services = null;
        public SingletonOption(List<IService> services) {
            this.services = services;
        }
        public String getValue() {
            return null;
        }
        public String getDisplayName() {
            return null;
        }
        public List<IChoice> getChoices() {
            return null;
        }
        public List<IService> getServices() {
            return services;
        }
        public Boolean getExit() {
            return null;
        }
    }

    /**
     * Used when the callback supplies no monitor, so monitor is never null after construction.
     */
    static class NullSetupProgressMonitor implements ISetupProgressMonitor {
        public NullSetupProgressMonitor() {
        }
        public void performingTask(String taskName) { }

        public void progress(String msg) { }

        public void stepAboutToExecute(StepExecutionEvent e) { }

        public void stepCompleted(StepExecutionEvent e) { }

        public void stepsAcquired(StepsAcquiredEvent e) { }

        public void setupComplete(SetupEvent e) { }

        public void setupStarted(SetupEvent e) { }
    }

    protected void verifyUrlFormat(String url)
            throws MalformedURLException
    {
        // Only checks syntax; no connection is made. MalformedURLException is an IOException, so
        // callers declaring IOException pass it on.
        new URL(url);
    }
    protected String getRepositoryUrl(String urlString)
            throws MalformedURLException {
        URL url = new URL(urlString);
        String path = url.getPath();
        if(path.startsWith("/") && path.length() > 1)
        {
            String[] segments = path.substring(1).split("/");
            path = "/"+segments[0];
        }
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), path).toExternalForm();
    }

    private String getRequestArg(List<NameValuePair> args, String name) {
        for (NameValuePair pair : args) {
            if (pair.getName().equals(name)) {
                return pair.getValue();
            }
        }
        return null;
    }

    public void setUsingResponseProperty(boolean usingResponseProperty) {
        this.usingResponseProperty = usingResponseProperty;
    }

    protected HttpResponse executeHttpRequest (HttpUriRequest request)
            throws TeamRepositoryException {
        return executeHttpRequest(request, httpClient);
    }
    protected HttpResponse executeHttpRequest (HttpUriRequest request, IHttpClient client)
            throws TeamRepositoryException {

        // Set the Charset and Accept Headers
        request.addHeader("Accept-Charset","UTF-8,*");
        // addHeader adds rather than replaces, so a request that already set Accept carries both
        // values.
        request.addHeader("Accept","text/json");
        HttpResponse response = null;
        try {
            response = client.send(request);
        }
        catch (Exception e){
            // Every failure to send, runtime exceptions included, becomes a
            // TeamRepositoryException that names the URI.
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.ErrorExecutingHTTPRequest"), request.getURI()), e);
        }
        return response;
    }


    protected HttpResponse executeHttpRequest(HttpUriRequest request, int expectedStatus, IHttpClient client)
            throws TeamRepositoryException {
        // On a matching status, the caller owns the response and must release it. On a mismatch,
        // checkStatusCode releases it before throwing.
        HttpResponse response = executeHttpRequest(request, client);
        checkStatusCode(request, response, expectedStatus);
        return response;
    }

    protected HttpResponse executeHttpRequest(HttpUriRequest request, int expectedStatus)
            throws TeamRepositoryException {
        return executeHttpRequest(request, expectedStatus, httpClient);
    }

    private String getLocationMustNotBeNull(HttpResponse response) {
        org.apache.http.Header locationHeader = response.getFirstHeader("Location");
        if (locationHeader != null) return locationHeader.getValue();

        throw new IllegalStateException(Messages.getClientString("ScriptableSetupWizardProcessor.NoLocationInAuthorizeResponse"));
    }

    protected HttpResponse followRedirects(HttpResponse response)
            throws TeamServiceException, TeamRepositoryException, IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 302 is followed, each time with a GET to the Location header after releasing the
        // previous response. There is no limit on the number of hops, and any other status is
        // returned as it is.
        while (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            String newLocation = getLocationMustNotBeNull(response);
            HttpResponseUtil.finalize(response);
            response = executeHttpRequest(new HttpGet(newLocation));
            statusCode = response.getStatusLine().getStatusCode();
        }
        return response;
    }

    private String getLocationMustNotBeNull(TeamServiceException ex) {
        for (Header h : ex.getHeaders()) {
            if (h.getName().equals("Location")) {
                return h.getValue();
            }
        }
        throw new IllegalStateException(Messages.getClientString("ScriptableSetupWizardProcessor.NoLocationInAuthorizeResponse"));
    }

    /*
     * Follow any redirect until a non redirect is encountered.
     */
    protected HttpResponse followRedirects(TeamServiceException ex)
            throws TeamServiceException, TeamRepositoryException, IOException {
        int statusCode = ex.getStatusCode();
        // Any status other than 302 rethrows the original exception unchanged.
        if (statusCode != HttpStatus.SC_MOVED_TEMPORARILY) {
            throw ex;
        }
        String newLocation = getLocationMustNotBeNull(ex);
        HttpResponse response = null;
        try {
            response = executeHttpRequest(new HttpGet(newLocation));
        }
        catch (TeamServiceException tse) {
            HttpResponseUtil.finalize(response);
            return followRedirects(tse);
        }
        return response;
    }

    private void checkStatusCode(HttpUriRequest get, HttpResponse response, int expectedStatus)
            throws TeamRepositoryException {

        int status = response.getStatusLine().getStatusCode();
        // On a mismatch, the body is read as a serialized exception. A TeamRepositoryException
        // from the server is rethrown as it is, any other throwable is wrapped, and when nothing
        // can be read a RuntimeException names the expected status, the URI and the actual status.
        if (status != expectedStatus) {
            try {
                org.apache.http.HttpEntity entity = response.getEntity();
                if(entity != null) {
                    IDeserializer2 deserializer = IDeserializer2.FACTORY
                            .newInstance(HttpUtil.MediaType.JSON, null);
                    Throwable t = null;
                    try {
                        // Deserialization failures are ignored so that the RuntimeException below
                        // still reports the status.
                        t = (Throwable) deserializer.deserializeException(new InputStreamReader(entity.getContent()), ScriptableSetupWizardProcessor.class.getClassLoader(), null);
                    } catch (Exception e) {
                        // Just ignore it for now.  If there is an error here,
                        // this method will anyway throw a RuntimeException.
                    }

                    // If t is not null, then the server sent back
                    // a team repository exception. Rethrow if that is the
                    // case.
                    if(t != null){
                        if( t instanceof TeamRepositoryException )
                            throw (TeamRepositoryException)t;
                        throw new TeamRepositoryException(t);
                    }

                }
                throw new RuntimeException(NLS.bind(
                        Messages.getClientString("ScriptableSetupWizardProcessor.ErrorHttpStatus"), // $NON-NLS-1$
                        expectedStatus, get.getURI(), status));
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
        }
    }

    /**
     * Returns the url of the setup descriptor service from the root services document,
     * or null if the document is invalid or has no such service.
     */

    private String getSetupDescriptorServiceUrl(String rootServicesUrl) {

        RootServicesUtil rsu = RootServicesUtil.instance(rootServicesUrl);
        // An unreadable root services document is logged and treated like a missing setup
        // descriptor, so fetchWizard returns null.
        if ( !rsu.initRootServicesDoc().isOK() ) {
            LOGGER.error(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.InvalidRootServices"),rootServicesUrl));
            return null;
        }
        String serviceUrl = rsu.getService(NS_JFS, SERVICE_TYPE_SETUP_DESCRIPTOR);
        if (serviceUrl == null) {
            LOGGER.info(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.NoSetupDescriptorService"),rootServicesUrl));
        }
        return serviceUrl;
    }

    class AuthorizeServiceHandler extends AbstractServiceHandler {
        public AuthorizeServiceHandler(IService service) {
            super(service);
        }

        /* (non-Javadoc)
         * @see com.ibm.team.repository.service.internal.setup.processor.ScriptableSetupWizardProcessor.AbstractServiceHandler#execute()
         */
        @Override
        public void execute() throws IOException, TeamRepositoryException {
            // Uses a separate client, made for the application root of authUrl, instead of
            // httpClient, and posts authorize=true. A 302 is followed whether it arrives as a
            // response or as a TeamServiceException, and only a final 200 succeeds.
            String authUrl = getUrl();
            if (authUrl == null) {
                throw new IllegalStateException(Messages.getClientString("ScriptableSetupWizardProcessor.NoAuthorizationUrl"));
            }
            verifyUrlFormat(authUrl);
            String repoUrl = getRepositoryUrl(authUrl);
            IHttpClient authClient = callback.createClient(repoUrl,credentials);
            HttpPost post = new HttpPost(authUrl);
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            parms.add(new BasicNameValuePair("authorize",Boolean.TRUE.toString()));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms);
            post.setEntity(entity);
            post.setHeader("Content-Type", MediaType.FORM_URLENCODED.toString());
            HttpResponse authResponse = null;
            try {
                authResponse = authClient.authorize(post);
                authResponse = followRedirects(authResponse);
            }
            catch (TeamServiceException ex) {
                HttpResponseUtil.finalize(authResponse);
                authResponse = followRedirects(ex);
            }
            finally {
                // The response is released before its status is read below; only the status line
                // is used afterwards.
                HttpResponseUtil.finalize(authResponse);
            }
            int statusCode = authResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new IllegalStateException(NLS.bind(Messages.getClientString("ScriptableSetupWizardProcessor.AuthorizationError"), authUrl,statusCode));
            }
        }
    }

    /**
     * Carries the responses gathered so far, so a caller can keep them after a failure or
     * cancellation. The constructor without a cause uses an empty message.
     */
    public static class ScriptableSetupException extends TeamRepositoryException {
        private static final long serialVersionUID = 255417383796840402L;

        private Properties responseProperties;

        public ScriptableSetupException(Throwable t, Properties responseProperties) {
            super(t);
            this.responseProperties = responseProperties;
        }

        public ScriptableSetupException(Properties responseProperties) {
            super("");
            this.responseProperties = responseProperties;
        }

        public Properties getResponseProperties() {
            return responseProperties;
        }
    }

    public static class SetupCanceledException extends ScriptableSetupException {
        static final long serialVersionUID = 4662758638334665053L;
        public SetupCanceledException(Properties responseProperties) {
            super(responseProperties);
        }
    }

    /**
     * When prompting all is off, exitSetupIfCannotCompleteStep decides whether setup ends or the
     * step is skipped.
     */
    public static class CouldNotCompleteStepException extends ScriptableSetupException {
        private static final long serialVersionUID = -5745406035909945024L;
        private boolean exitSetupIfCannotCompleteStep;

        public CouldNotCompleteStepException(boolean exitSetupIfCannotCompleteStep, Properties responseProperties) {
            super(responseProperties);
            this.exitSetupIfCannotCompleteStep=exitSetupIfCannotCompleteStep;
        }

        public boolean exitSetupIfCannotCompleteStep() {
            return exitSetupIfCannotCompleteStep;
        }
    }

    public static class SetupOptions {
        public String repositoryUrl = null;
        public IScriptableSetupCallback callback = null;
        public ISetupWizard wizard = null;
        public Properties responses = null;
        public String proxyServletUrl = null;
        public String suffix = null;
        public Credentials credentials = null;
        public String applicationName = null;
    }
}
