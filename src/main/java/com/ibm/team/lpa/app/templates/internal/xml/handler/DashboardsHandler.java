/*
 * Collects dashboard declarations while the SAX parser walks a scenario template, then turns them
 * into queued tasks that create the dashboards. startElement builds a Dashboard from each
 * dashboard element's attributes, endElement stores any inline body text and adds it to
 * fDashboards, and endDocument builds one sub-composite of tasks under the parent composite task.
 * That sub-composite first fetches one consumer key per owning application, then for each
 * dashboard updates a progress step, prepares the creation input and runs CreateDashboardTask.
 * Dashboard bodies are resolved only when those tasks run, by loading a classpath template or
 * using inline text and substituting URL, project and context placeholders.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateDashboardTask;
import com.ibm.team.lpa.app.tasks.GetConsumerKeyTask;
import com.ibm.team.lpa.app.tasks.io.CreateDashboardTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetConsumerKeyTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetConsumerKeyTaskOutput;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.model.ApplicationResource;
import com.ibm.team.lpa.app.templates.internal.model.ProcessArea;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.User;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Special handler used to aggregate dashboards and create them
 */
public class DashboardsHandler extends AbstractTemplateHandler
{
    /**
     * Literal placeholders matched with String.replace, braces included, so ${jts} never matches
     * inside ${jts-encoded} and the plain and encoded forms can be replaced in either order.
     */
    private static final String WILDCARD_RELATION = "${relation}";	//$NON-NLS-1$
    private static final String WILDCARD_RELATION_NAME = "${relation-name}";	//$NON-NLS-1$

    private static final String JTS_WILDCARD_CONTEXT = "${jts}";	//$NON-NLS-1$
    private static final String JTS_WILDCARD_CONTEXT_ENCODED = "${jts-encoded}";	//$NON-NLS-1$

    private final static String CCM_WILDCARD_CONTEXT = "${ccm}";	//$NON-NLS-1$
    private final static String CCM_WILDCARD_CONTEXT_ENCODED = "${ccm-encoded}";	//$NON-NLS-1$
    private final static String CCM_WILDCARD_PROJECT_UUID = "${ccm-project-uuid}";	//$NON-NLS-1$
    private final static String CCM_WILDCARD_PROJECT_NAME = "${ccm-project-name}";	//$NON-NLS-1$

    private final static String QM_WILDCARD_CONTEXT = "${qm}";	//$NON-NLS-1$
    private final static String QM_WILDCARD_CONTEXT_ENCODED = "${qm-encoded}";	//$NON-NLS-1$
    private final static String QM_WILDCARD_PROJECT_UUID = "${qm-project-uuid}";	//$NON-NLS-1$

    private final static String RM_WILDCARD_CONTEXT = "${rm}";	//$NON-NLS-1$
    private final static String RM_WILDCARD_CONTEXT_ENCODED = "${rm-encoded}";	//$NON-NLS-1$
    private final static String RM_WILDCARD_PROJECT_UUID = "${rm-project-uuid}";	//$NON-NLS-1$

    private final static String AM_WILDCARD_CONTEXT = "${am}";	//$NON-NLS-1$
    private final static String AM_WILDCARD_CONTEXT_ENCODED = "${am-encoded}";	//$NON-NLS-1$
    private final static String AM_WILDCARD_PROJECT_UUID = "${am-project-uuid}";	//$NON-NLS-1$

    /**
     * Classpath folder holding dashboard bodies as <id>.xml, with optional <id>.properties files
     * used for translating NLS keys.
     */
    private final static String TEMPLATES_DASHBOARDS_PATH = "/templates/dashboards/"; //$NON-NLS-1$

    /**
     * Dashboard being built between a matching startElement and endElement; it stays null when the
     * element's relation did not resolve to an ApplicationResource, so endElement then adds
     * nothing.
     */
    private Dashboard fCurrentDashboard;


    /** Class to represent a dashboard	 */
    private static class Dashboard
    {
        /**
         * Name of a classpath template under TEMPLATES_DASHBOARDS_PATH; when it is set and the
         * file exists it takes precedence over dashboardContent.
         */
        String dashboardId;
        String dashboardContent;

        /**
         * Resource whose URI replaces ${relation} and whose application supplies the dashboard
         * service URI; owner is the application used to fetch a consumer key and may be null.
         */
        ApplicationResource relation;
        Application owner;


        /**
         * Runs inside a task, not during parsing: picks the body (template file first, inline text
         * second), throws TaskException if neither yields text, then substitutes placeholders.
         * Every checked exception from loading or resolving is wrapped in TaskException so the
         * task contract is kept.
         */
        String resolveDashboardResource(TemplateContext context) throws TaskException
        {
            try{
                String dashboardResource = null;
                if (dashboardId != null){
                    dashboardResource = loadDashboardResource(context);
                }
                if (dashboardResource == null && dashboardContent != null){
                    // The text can be inline, and if so, slurp it.
                    dashboardResource = dashboardContent;
                }
                if (dashboardResource == null){
                	throw new TaskException(Messages.getClientString("DashboardsHandler.DASHBOARD_CONTENT_REQUIRED",context.getLocales()));
                }

                // Resolve context strings - the primary URLs of nth-level resources like ccm, qm, and jts
                dashboardResource = resolveContext(context, dashboardResource);
                return dashboardResource;

            }catch (IOException e){
                throw new TaskException(e);
            }catch (HttpException e){
                throw new TaskException(e);
            }catch (ParserConfigurationException e){
                throw new TaskException(e);
            }catch (SAXException e){
                throw new TaskException(e);
            }catch (TransformerException e){
                throw new TaskException(e);
            }catch (TeamRepositoryException e){
                throw new TaskException(e);
            }
        }


        /**
         * Guards ${relation-name}: a null, empty or angle-bracket-containing name is rejected,
         * leaving the placeholder in the text for the later variable resolver.
         */
        private boolean isValidName(String name)
        {	
        	// Valid name if name is present and doesnt contain < or >
        	if ( name != null && name.length() > 0 && !name.contains("<") && !name.contains(">")){  //$NON-NLS-1$ //$NON-NLS-2$
        		return true;
        	}else{
        		return false;
        	}
        }

        /**
         * Adapts the template context's locales to the enumeration XmlUtil expects when converting
         * NLS keys.
         */
        private static class DashboardsHandlerLocaleEnumerationHelper extends XmlUtil.LocaleEnumerationHelper {

			private TemplateContext context;
			
			public DashboardsHandlerLocaleEnumerationHelper(TemplateContext context){
				this.context = context;
			}

			@Override
			public Enumeration<Locale> getLocaleEnumeration() {
				return context.getLocales();
			}
        }
        /**
         * Load the body XML to be placed into the dashboard
         * @return
         * @throws UnsupportedEncodingException
         * @throws IOException
         * @throws ParserConfigurationException
         * @throws SAXException
         * @throws TransformerException 
         */
        private String loadDashboardResource(TemplateContext context) throws UnsupportedEncodingException, IOException,
            ParserConfigurationException, SAXException, TransformerException
        {
            // Returns null rather than failing when <id>.xml is not on the classpath, which lets
            // resolveDashboardResource fall back to inline content.
            InputStream is = getClass().getResourceAsStream(new StringBuilder(TEMPLATES_DASHBOARDS_PATH).append(dashboardId).append(".xml").toString()); //$NON-NLS-1$
            if (is == null)
            {
                return null;
            }
            // Load the dashboard doc 
            Document dashboardXml = XmlUtil.parse(is);
            // Convert NLS keys if applicable 
            String idForNLS = getIdForNLS(dashboardId);
			// Translation runs only when a properties file exists for the NLS id; otherwise the
			// parsed document is serialised unchanged.
			if (getClass().getResourceAsStream(new StringBuilder(TEMPLATES_DASHBOARDS_PATH).append(idForNLS).append(".properties").toString()) != null) {
				XmlUtil.convertNLSKeys(dashboardXml, this, idForNLS, new DashboardsHandlerLocaleEnumerationHelper(context), TEMPLATES_DASHBOARDS_PATH);
        	}            
            return XmlUtil.xmlDocToString(dashboardXml);
        }


		/**
		 * Maps one specific dashboard id onto another id so both share a single properties file;
		 * every other id is used as is.
		 */
		private String getIdForNLS(String dashboardId) {
			// The 2012 dashboard uses the properties of the base project dashboard
			if ("mtm.rtc.project.dashboard.2012".equals(dashboardId)){
				return "mtm.rtc.project.dashboard"; //$NON-NLS-1$
			}
			return dashboardId;
		}


        /**
         * Resolve special context variables like ${ccm} and ${ccm-encoded}
         * @param value
         * @return
         * @throws TeamRepositoryException
         * @throws HttpException
         * @throws IOException
         * @throws UnsupportedEncodingException
         */
        private String resolveContext(TemplateContext context, String value) throws HttpException, IOException,
            UnsupportedEncodingException, TeamRepositoryException
        {
            // Look up the base URLs once up front
            RootServicesUtil jfsRsu = LpaConfiguration.getJfsRootServicesUtil();
            // Base URLs lose one trailing slash so templates can append paths such as ${ccm}/path
            // without producing a double slash.
            String jtsBaseUrl = withOutTrailingSlash(LpaConfiguration.getJTSBaseUrl());
            String ccmBaseUrl = withOutTrailingSlash(LpaConfiguration.getBaseUrl("http://open-services.net/ns/cm#", jfsRsu)); //$NON-NLS-1$
            String qmBaseUrl = withOutTrailingSlash(LpaConfiguration.getBaseUrl("http://open-services.net/ns/qm#", jfsRsu)); //$NON-NLS-1$
            String rmBaseUrl = withOutTrailingSlash(LpaConfiguration.getBaseUrl("http://open-services.net/ns/rm#", jfsRsu)); //$NON-NLS-1$
            String amBaseUrl = withOutTrailingSlash(LpaConfiguration.getBaseUrl("http://open-services.net/ns/am#", jfsRsu)); //$NON-NLS-1$

            // Project areas are looked up per namespace; a null result leaves that namespace's
            // project placeholders unreplaced.
            ProjectArea ccmProject = context.getProjectArea("http://open-services.net/ns/cm#"); //$NON-NLS-1$
            ProjectArea qmProject = context.getProjectArea("http://open-services.net/ns/qm#"); //$NON-NLS-1$
            ProjectArea rmProject = context.getProjectArea("http://open-services.net/ns/rm#"); //$NON-NLS-1$
            ProjectArea amProject = context.getProjectArea("http://open-services.net/ns/am#"); //$NON-NLS-1$

            // The relation URI is substituted without a null check, so every Dashboard reaching
            // this point must have its relation set, which startElement guarantees.
            value = value.replace(WILDCARD_RELATION, relation.getResourceUri().toString());
            // Only replace the relation name if it is a valid name
            if ( isValidName(relation.getName()) ){
            	value = value.replace(WILDCARD_RELATION_NAME, relation.getName());
            }

            if (jtsBaseUrl != null){
                value = value.replace(JTS_WILDCARD_CONTEXT, jtsBaseUrl);
                value = value.replace(JTS_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(jtsBaseUrl, "UTF-8")); //$NON-NLS-1$
            }

            if (ccmBaseUrl != null){
                value = value.replace(CCM_WILDCARD_CONTEXT, ccmBaseUrl);
                value = value.replace(CCM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(ccmBaseUrl, "UTF-8")); //$NON-NLS-1$
            }

            if (qmBaseUrl != null){
                value = value.replace(QM_WILDCARD_CONTEXT, qmBaseUrl);
                value = value.replace(QM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(qmBaseUrl, "UTF-8")); //$NON-NLS-1$
            }

            if (rmBaseUrl != null){
                value = value.replace(RM_WILDCARD_CONTEXT, rmBaseUrl);
                value = value.replace(RM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(rmBaseUrl, "UTF-8")); //$NON-NLS-1$
            }

            if (amBaseUrl != null){
                value = value.replace(AM_WILDCARD_CONTEXT, amBaseUrl);
                value = value.replace(AM_WILDCARD_CONTEXT_ENCODED, URLEncoder.encode(amBaseUrl, "UTF-8")); //$NON-NLS-1$
            }

            if (ccmProject != null){
                // URLEncoder turns spaces into plus signs, so the name is re-encoded afterwards;
                // for example My Project becomes My+Project and then My%20Project.
                value = value.replace(CCM_WILDCARD_PROJECT_UUID, ccmProject.getProjectUuid());

                // Encode the project area name, using %20 for spaces
                value = value.replace(CCM_WILDCARD_PROJECT_NAME, URLEncoder.encode(ccmProject.getName(), "UTF-8").replace("+", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (qmProject != null){
                value = value.replace(QM_WILDCARD_PROJECT_UUID, qmProject.getProjectUuid());
            }

            if (rmProject != null){
                value = value.replace(RM_WILDCARD_PROJECT_UUID, rmProject.getProjectUuid());
            }

            if (amProject != null){
                value = value.replace(AM_WILDCARD_PROJECT_UUID, amProject.getProjectUuid());
            }

            // Runs last so that any ${...} left over after the fixed placeholders is looked up in
            // the sample application context; unresolved names stay as written.
            value = new ContextVariableResolver(context).resolveVariables(value);
            return value;
        }


        /**
         * Remove the trailing slash from a string if it exists
         * @param uri
         * @return
         */
        private String withOutTrailingSlash(String uri)
        {
            if (uri != null && uri.endsWith("/")) //$NON-NLS-1$
            {
                return uri.substring(0, uri.length() - 1);
            }
            return uri;
        }
    }

    /** Collection of dashboards to be created */
    private final List<Dashboard> fDashboards = new ArrayList<Dashboard>();

    /**
     * Filled by tasks at run time and read by later creation tasks, keyed by owning application so
     * dashboards sharing an owner reuse one key.
     */
    private final Map<Application, String> fMapApplicationToConsumerKey = new ConcurrentHashMap<Application, String>();


    /**
     * @param context	Template context
     * @param wildcards Wildcards and their values
     * @param compositeTask Composite task
     */
    public DashboardsHandler(TemplateContext context, Map<String,String> wildcards, CompositeTask compositeTask)
    {
        // Passes this handler's identifier and shares the parent's context, wildcards and
        // composite task through the superclass.
        super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/dashboards", context, wildcards, compositeTask); //$NON-NLS-1$
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Only dashboard elements in the scenario namespace are handled; every other element is
        // ignored here and in endElement.
        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "dashboard".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // The relation attribute is mandatory; a missing one aborts parsing with a
            // SAXException.
            validateAttributes(qName, attributes, "relation"); //$NON-NLS-1$
            // Attributes
            String id = attributes.getValue("id"); //$NON-NLS-1$
            String ref = attributes.getValue("ref"); //$NON-NLS-1$
            String relation = attributes.getValue("relation"); //$NON-NLS-1$

            Object resource = null;
            // A relation starting with # names a resource registered earlier in the template, and
            // getResource throws if it is not yet registered, so referenced elements must appear
            // before the dashboard.
            if (relation.startsWith(HASH))
            {
                resource = getResource(relation);
            }else{
                // An alternate relation has been specified. For example, it may be a URI or uuid of a user.
                // Note: Just use an application to construct the resource.
                Collection<Application> applications = fContext.getApplications();
                // A non-# relation is resolved as a user through the first application in the
                // context; with no applications the resource stays null and no dashboard is
                // recorded.
                if (!applications.isEmpty()){
                    resource = User.getExisting(applications.iterator().next(), relation);
                }
            }
            Application owner = null;
            // Owner selection: a ref attribute wins and must resolve to a ProjectArea, otherwise a
            // ProcessArea relation supplies its own application, otherwise owner stays null and no
            // consumer key is fetched.
            if (ref != null)
            {
                ProjectArea project = (ProjectArea) getResource(ref);
                owner = project.getApplication();
            }
            else if (resource instanceof ProcessArea)
            {
                // We need the JTS service associated with the resource so strip this off here
                owner = ((ProcessArea) resource).getApplication();
            }

            // Only ApplicationResource relations produce a dashboard, because creation later needs
            // the relation's URI and application.
            if (resource instanceof ApplicationResource){
                fCurrentDashboard = new Dashboard();
                fCurrentDashboard.dashboardId = id;
                fCurrentDashboard.owner = owner;
                fCurrentDashboard.relation = (ApplicationResource) resource;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri) && "dashboard".equals(localName)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // getText also expands the handler's wildcards; text that is empty after trimming
            // leaves dashboardContent null so a template file or the missing-content error
            // decides.
            if (fCurrentDashboard != null){
                // The text can be inline, and if so, slurp it.
                String textualContent = getText();
                if (textualContent != null){		
                	textualContent = textualContent.trim();
                	if ( textualContent.length() > 0 ){
                		fCurrentDashboard.dashboardContent = textualContent;
                	}
                } 
                fDashboards.add(fCurrentDashboard);
            }
            // Reset on every matching end tag so text or attributes from one dashboard cannot
            // carry into the next.
            fCurrentDashboard = null;
        }
    }


    /**
     * Create all dashboards we've gathered
     */
    @Override
    public void endDocument() throws SAXException
    {
    		// Parsing ends by queueing tasks; no dashboard is created until the composite task
    		// runs.
    		makeDashboards();
    }


    
    /**
     * Builds the whole task chain up front; anonymous tasks capture each dashboard and the shared
     * consumer-key map, so execution order within makeDashboardsTask is what links fetching a key
     * to using it.
     */
    private void makeDashboards()
    {
    	// sub composite task
    	CompositeTask makeDashboardsTask = new CompositeTask();
    	
    	// add to composite task
        final int stepPosition = addMonitoredTask(Messages.getClientString("DashboardsHandler.CREATE_SAMPLE_DASHBOARDS", fContext.getLocales()), makeDashboardsTask); //$NON-NLS-1$
        
        
        // Ensures each owning application gets exactly one consumer-key fetch even when several
        // dashboards share it.
        Set<Application> handledApplications = new HashSet<Application>();

        // Retrieve the friends service for the app that owns the dashboard if applicable so the consumer key can be fetched
        for (final Dashboard dashboard : fDashboards){
            // Ownerless dashboards are skipped here and later created without a consumer key.
            if (dashboard.owner == null){
                // If there is no owner then there is no consumer key
                continue;
            }
            if (handledApplications.contains(dashboard.owner)){
                // Already have the consumer key
                continue;
            }
            handledApplications.add(dashboard.owner);

            // Three tasks per owner run in sequence: set up the GetConsumerKeyTask input for this
            // owner's root services, run GetConsumerKeyTask, then read its output.
            makeDashboardsTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                	GetConsumerKeyTaskInput input = new GetConsumerKeyTaskInput(fContext);
                	input.setGetFriendsUri(Application.getInternalJTSFriendsService());
                	input.setRootServicesUri(dashboard.owner.getRootServices());
                	
                }
            	
            });
            
            makeDashboardsTask.addTask(new GetConsumerKeyTask());

            // Records the key only when one was returned; a missing key means the creation input
            // for that owner's dashboards simply omits it.
            makeDashboardsTask.addTask(new ITask(){

				@Override
				public void run(IExecutionContext context) throws TaskException {
					GetConsumerKeyTaskOutput output = new GetConsumerKeyTaskOutput(fContext);
					if (output.getConsumerKey() != null){
						fMapApplicationToConsumerKey.put(dashboard.owner, output.getConsumerKey());
					}
					
				}
            	
            });
        }

        // Progress numbering starts at zero, so with three dashboards the steps report 0, 1 and 2
        // of 3, and the final task reports 3 of 3.
        int counter = 0;
        for (final Dashboard dashboard : fDashboards)
        {
            // Copied into a final local because the anonymous task must capture a fixed value
            // rather than the changing counter.
            final int nextIncrement = counter++;
            makeDashboardsTask.addTask(new ITask(){
				@Override
				public void run(IExecutionContext context) throws TaskException {
			        String updatedName = NLS.bind(Messages.getClientString("DashboardsHandler.CREATE_SAMPLE_DASHBOARDS.progress", fContext.getLocales()), Integer.toString(nextIncrement), Integer.toString(fDashboards.size())); //$NON-NLS-1$
			        // stepPosition is the monitored sub-task count returned when
			        // makeDashboardsTask was registered, used here as the index of the step whose
			        // name is rewritten.
			        CompositeTask.getStore(getTaskStatusUri()).updateStepName(getTaskStatusUri(), stepPosition, updatedName);
					
				}
            });

            // Push the dashboard
            makeDashboardsTask.addTask(new ITask(){

				@Override
				public void run(IExecutionContext context) throws TaskException {
		            // Prepare the input for the dashboard creation task
	            	CreateDashboardTaskInput input = new CreateDashboardTaskInput(fContext);
	            	// The body is resolved here, at run time, so placeholder values reflect
	            	// project areas and configuration that earlier tasks may have produced.
	            	input.setDasboardResource(dashboard.resolveDashboardResource(fContext));
	            	input.setPostDashboardServiceUri(dashboard.relation.getApplication().getJTSDashboardService());
	            	// Uses a consumer key only if the earlier key tasks for this owner stored one;
	            	// ownerless dashboards never look one up.
	            	if (dashboard.owner != null && fMapApplicationToConsumerKey.containsKey(dashboard.owner)){
	            		input.setOwningApplicationConsumerKey(fMapApplicationToConsumerKey.get(dashboard.owner));
	            	}
				}
            	
            });

            // Follows its input-preparing task in the same composite, relying on that order for
            // the prepared input to be in place.
            makeDashboardsTask.addTask(new CreateDashboardTask());
            
            
        }
        
        // Update steps
        makeDashboardsTask.addTask(new ITask(){

			@Override
			public void run(IExecutionContext context) throws TaskException {
		        // Runs after every dashboard's tasks so the step finally shows the full count, for
		        // example 3 of 3.
		        String updatedName = NLS.bind(Messages.getClientString("DashboardsHandler.CREATE_SAMPLE_DASHBOARDS.progress", fContext.getLocales()), Integer.toString(fDashboards.size()), Integer.toString(fDashboards.size())); //$NON-NLS-1$
		        CompositeTask.getStore(getTaskStatusUri()).updateStepName(getTaskStatusUri(), stepPosition, updatedName);
				
			}
        });
        
        
        
    }
}
