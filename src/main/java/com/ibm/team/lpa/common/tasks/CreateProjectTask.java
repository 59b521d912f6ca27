/*
 * Creates a project area on a remote server by building an XML project-area document from the task
 * input and POSTing it to the project-areas collection URI. runTask reads every input value first
 * and builds the DOM element by element. It then sends the document through the authenticating
 * client service of the current LPAServiceContext. The response is handled inside a callback: a
 * 201 Created yields the new resource's URI from the Location header, which is stored in
 * CreateProjectTaskOutput. A 500 becomes a TaskException carrying the server's message, and any
 * other status goes to handleError.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.tasks.io.CreateProjectTaskInput;
import com.ibm.team.lpa.common.tasks.io.CreateProjectTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateProjectTask extends AbstractTask implements ITask {
	
	
	
	/**
	 * Namespace attribute and prefix pairs. The prefix is set on each created node, and the
	 * matching xmlns attribute is written onto the root element, so the serialized document
	 * declares it.
	 */
	private static final String XMLNS_JP06_ATTR = "xmlns:jp06"; //$NON-NLS-1$
	private static final String XMLNS_JP06_PREFIX = "jp06"; //$NON-NLS-1$
	private static final String XMLNS_RM_ATTR = "xmlns:rm"; //$NON-NLS-1$
	private static final String XMLNS_RM_PREFIX = "rm"; //$NON-NLS-1$
	
	/**
	 * Local names of the elements and attributes in the project-area document. All except
	 * projectTemplateId are created in the process namespace.
	 */
	private static final String ACCESS = "access"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String MEMBER = "member"; //$NON-NLS-1$
	private static final String MEMBERS = "members"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String PROJECT_AREA = "project-area"; //$NON-NLS-1$
	private static final String SUMMARY = "summary"; //$NON-NLS-1$
	private static final String TEMPLATE_ID = "templateId"; //$NON-NLS-1$
	private static final String PROJECT_TEMPLATE_ID = "projectTemplateId"; //$NON-NLS-1$
	private static final String TEMPLATE_LOCALE = "templateLocale"; //$NON-NLS-1$
	private static final String USER_URL = "user-url"; //$NON-NLS-1$
	private static final String VISIBILITY = "visibility"; //$NON-NLS-1$
	
	/**
	 * Header sent with the value "true" on the create request.
	 */
	private static final String X_JAZZ_CACHE_RESET = "X-jazz-cache-reset"; //$NON-NLS-1$

	@Override
	public void runTask(final IExecutionContext context) throws TaskException {
		
		// The output is created before the request so that the anonymous response processor can
		// write the new project URI into it.
		CreateProjectTaskInput input = new CreateProjectTaskInput(context);
		CreateProjectTaskOutput output = new CreateProjectTaskOutput(context);
		
        final URI projectAreasCollectionUri = input.getProjectAreasCollectionUri();
        final String name = input.getProjectName();
        final String summary = input.getProjectSummary();
        final String description = input.getProjectDescription();
        final String visibility = input.getVisibility();
                
        final String processId = input.getProcessId();
        final String projectTemplateId = input.getProjectTemplateId();
        final String processLocale = input.getProcessLocale();
        final Set<String> members = input.getMembers();
		
		// Alias of the context that the response callback captures for handleError.
		final IExecutionContext ctx = context;
		try {
		    LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		    IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
		
		    // The request is created first, but its entity and headers are set only after the
		    // whole document has been built.
		    HttpPost req = createPostRequest(projectAreasCollectionUri.toString());
		    Document xmlDoc = XmlUtil.getNewXMLDoc();
		    
		    // construct a project-area resource
            Element projectAreaElem = xmlDoc.createElementNS(
            		"http://galbenia.net/xmlns/prod/jazz/process/0.6/", PROJECT_AREA); //$NON-NLS-1$
            // The prefix and the explicit xmlns:jp06 attribute together make the root serialize as
            // jp06:project-area, with its namespace declared on that element.
            projectAreaElem.setPrefix(XMLNS_JP06_PREFIX);
            projectAreaElem.setAttribute(XMLNS_JP06_ATTR, "http://galbenia.net/xmlns/prod/jazz/process/0.6/"); //$NON-NLS-1$
            
		    Attr nameAttr = xmlDoc.createAttributeNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/",NAME); //$NON-NLS-1$
		    nameAttr.setPrefix(XMLNS_JP06_PREFIX);
		    nameAttr.setValue(name);
		    projectAreaElem.setAttributeNodeNS(nameAttr);
		    
		    Attr templateIdAttr = xmlDoc.createAttributeNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/",TEMPLATE_ID); //$NON-NLS-1$
		    templateIdAttr.setPrefix(XMLNS_JP06_PREFIX);
		    // processId becomes the templateId attribute. It is always written, even when a
		    // project template id is also supplied below.
		    templateIdAttr.setValue(processId);
		    projectAreaElem.setAttributeNodeNS(templateIdAttr);
		    
		    // The optional project template lives in a second namespace. Its xmlns:rm declaration
		    // is added to the root only in this branch, so documents without a template carry only
		    // the process namespace.
		    if (projectTemplateId != null) {
                projectAreaElem.setAttribute(XMLNS_RM_ATTR, "http://www.ibm.com/xmlns/rdm/rdf/"); //$NON-NLS-1$
                Element projectTemplateElem = xmlDoc.createElementNS("http://www.ibm.com/xmlns/rdm/rdf/",PROJECT_TEMPLATE_ID); //$NON-NLS-1$
                projectTemplateElem.setPrefix(XMLNS_RM_PREFIX);
                projectTemplateElem.appendChild(xmlDoc.createTextNode(projectTemplateId));
                projectAreaElem.appendChild(projectTemplateElem);
    		}
		    
            // templateLocale is always set from the process locale, unlike summary and
            // description, which are omitted when null.
            Attr templateLocaleAttr = xmlDoc.createAttributeNS("http://galbenia.net/xmlns/prod/jazz/process/0.6/",TEMPLATE_LOCALE); //$NON-NLS-1$
            templateLocaleAttr.setPrefix(XMLNS_JP06_PREFIX);
            templateLocaleAttr.setValue(processLocale);
            projectAreaElem.setAttributeNodeNS(templateLocaleAttr);
		
    		if (summary != null) {
    			Element summaryElem = xmlDoc.createElementNS(
    					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", SUMMARY); //$NON-NLS-1$
    			summaryElem.setPrefix(XMLNS_JP06_PREFIX);
    			summaryElem.appendChild(xmlDoc.createTextNode(summary));
    			projectAreaElem.appendChild(summaryElem);
    		}
    
    		// append an XML <description> element
    		if (description != null) {
    			Element descriptionElem = xmlDoc.createElementNS(
    					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", DESCRIPTION); //$NON-NLS-1$
    			descriptionElem.setPrefix(XMLNS_JP06_PREFIX);
    			descriptionElem.appendChild(xmlDoc.createTextNode(description));
    			projectAreaElem.appendChild(descriptionElem);
    		}
    
    		// append an XML <visibility> element
    		Element visibilityElem = xmlDoc.createElementNS(
    				"http://galbenia.net/xmlns/prod/jazz/process/0.6/", VISIBILITY); //$NON-NLS-1$
    		visibilityElem.setPrefix(XMLNS_JP06_PREFIX);
    
    		// The visibility string is carried as an access attribute on the always-present
    		// visibility element, not as element text.
    		Attr accessAttr = xmlDoc.createAttributeNS(
    				"http://galbenia.net/xmlns/prod/jazz/process/0.6/", ACCESS); //$NON-NLS-1$
    		accessAttr.setPrefix(XMLNS_JP06_PREFIX);
    		accessAttr.setValue(visibility);
    
    		visibilityElem.setAttributeNodeNS(accessAttr);
    
    		projectAreaElem.appendChild(visibilityElem);
    
    		// append an XML <members> element
    		if (members != null && members.size() > 0) {
    			Element membersElem = xmlDoc.createElementNS(
    					"http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBERS); //$NON-NLS-1$
    			membersElem.setPrefix(XMLNS_JP06_PREFIX);
    			// Each member URI becomes the text of member/user-url, in the Set's own iteration
    			// order. A null or empty set leaves out the members element entirely.
    			for (String memberUri : members) {
    				Element memberElem = xmlDoc.createElementNS(
    						"http://galbenia.net/xmlns/prod/jazz/process/0.6/", MEMBER); //$NON-NLS-1$
    				memberElem.setPrefix(XMLNS_JP06_PREFIX);
    				Element userUrlElem = xmlDoc.createElementNS(
    						"http://galbenia.net/xmlns/prod/jazz/process/0.6/", USER_URL); //$NON-NLS-1$
    				userUrlElem.setPrefix(XMLNS_JP06_PREFIX);
    				userUrlElem.appendChild(xmlDoc.createTextNode(memberUri));
    				memberElem.appendChild(userUrlElem);
    				membersElem.appendChild(memberElem);
    			}
    			projectAreaElem.appendChild(membersElem);
    		}
    		// The root is attached to the document only after all of its children are built. Until
    		// this line the document has no root element.
    		xmlDoc.appendChild(projectAreaElem);
    		
    		
			// The body is encoded as UTF-8 bytes, while the content type set next names only
			// application/xml.
			final StringEntity entity = new StringEntity(XmlUtil.xmlDocToString(xmlDoc), "UTF-8"); //$NON-NLS-1$
			entity.setContentType("application/xml"); //$NON-NLS-1$
	        req.setEntity(entity);
	        addPreventCSRFHeader(req);
	        req.addHeader(X_JAZZ_CACHE_RESET, Boolean.TRUE.toString());
	        
	        // The target host, port and scheme come from the collection URI itself. A URI without
	        // an explicit port gives -1, which HttpHost treats as the scheme's default port.
	        HttpHost host = new HttpHost(projectAreasCollectionUri.getHost(), projectAreasCollectionUri.getPort(), projectAreasCollectionUri.getScheme());
	        // Any exception raised in this callback, including the TaskException built below, is
	        // wrapped in TeamRepositoryException, and the outer catch then wraps it again in a
	        // TaskException.
	        authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				public void processResponse(HttpResponse response) throws IOException,
						TeamRepositoryException {
					try {
						int sc = response.getStatusLine().getStatusCode();
				        // Only 201 Created counts as success. A 500 gets a dedicated message
				        // naming the request URI, with the extracted response body attached; any
				        // other status is passed to handleError.
				        if (sc != HttpStatus.SC_CREATED) {
				            if (HttpStatus.SC_INTERNAL_SERVER_ERROR == response.getStatusLine().getStatusCode()) {
				                TaskException e = new TaskException(NLS.bind(Messages.getServerString("LpaTask.ResponseCodeInternalServerErrorForProjectCreate"), req.getRequestLine().getUri())); //$NON-NLS-1$
				                e.setResponse(extractResponseMsg(response));
				                throw e;
				            }
				            handleError(req, response, ctx);
				        }
				        // get the URI of the newly created resource
				        String projectUri = response.getFirstHeader("Location").getValue(); //$NON-NLS-1$
				        output.setProjectUri(projectUri);
					} catch (Exception e) {
						throw new TeamRepositoryException(e);
					}
				}
			});
        } catch (Exception e) {
            // Every failure, from building the XML to sending the request, surfaces as a
            // TaskException wrapping the cause.
            throw new TaskException(e);
        }
	}

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new CreateProjectTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		return new CreateProjectTaskOutput(context);
	}

}
