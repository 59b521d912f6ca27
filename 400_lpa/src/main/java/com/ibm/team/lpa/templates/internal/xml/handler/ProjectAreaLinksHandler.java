/*
 * Collects project-area associations while parsing and creates a link for each one after the
 * document ends. startElement opens an association and resolves its source and target areas from
 * earlier registered resources. endElement records the link type and keeps the finished
 * association. endDocument adds one monitored composite task that holds an input task and a
 * link-creation task for every association.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.FullCreateProjectLinkTask;
import com.ibm.team.lpa.common.tasks.io.FullCreateProjectLinkTaskInput;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * project area links content handler
 *
 */
public class ProjectAreaLinksHandler extends AbstractTemplateHandler {

    /**
     * Plain holder for one association; any field stays null if its element is absent.
     */
    private static class ProjectLink {
        // link start point
        ProjectArea linkStartPoint;
        // link end point
        ProjectArea linkEndPoint;
        // link type
        String linkType;
    }
    
    // content handling
    private final List<ProjectLink> fProjectLinks = new ArrayList<ProjectLink>();
    /**
     * Association being parsed; while it is null, child elements are ignored.
     */
    private ProjectLink fCurrentProjectLink;
    
    public ProjectAreaLinksHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
        super("http://galbenia.net/xmlns/foundation/lpa/1.0/projectAreaAssociations", context, wildcards, compositeTask);
    }
    
    @Override
    public void startElement(String uri, final String localName, String qName, Attributes attributes) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) {
            fCurrentProjectLink = new ProjectLink();
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null) {
            if ("sourceDomain".equals(localName)) {
                // The ref is resolved to an earlier registered resource and cast to ProjectArea.
                fCurrentProjectLink.linkStartPoint = (ProjectArea) getResource(attributes.getValue("ref"));
            } else if ("targetDomain".equals(localName)) {
                fCurrentProjectLink.linkEndPoint = (ProjectArea) getResource(attributes.getValue("ref"));
            } 
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "projectAreaAssociation".equals(localName)) {
            if (fCurrentProjectLink != null) {
                fProjectLinks.add(fCurrentProjectLink);
            }
            fCurrentProjectLink = null;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && fCurrentProjectLink != null) {
            if ("linkType".equals(localName)) {
                // The link type comes from the element's text at its end tag.
                fCurrentProjectLink.linkType = getText();
            }
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
        makeLinks();
    }

    private void makeLinks() {
        // All links run inside one monitored step; with 3 associations the composite holds 6
        // tasks, an input task and a create task for each link.
        CompositeTask makeLinksTask = new CompositeTask();
        addMonitoredTask(Messages.getClientString("ProjectAreaLinksHandler.SETUP_PROJECT_LINKS", fContext.getLocales()), makeLinksTask);
        for (final ProjectLink link : fProjectLinks) {
            makeLinksTask.addTask(new ITask() {
                
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // Builds the request from both ends of the link: root services URIs from each
                    // area's application, plus project ids and domains.
                    FullCreateProjectLinkTaskInput input = new FullCreateProjectLinkTaskInput(fContext);
                    input.setLinkType(link.linkType);
                    input.setHttpContext(fContext.getHttpContext());
                    input.setSourceRootServicesUri(link.linkStartPoint.getApplication().getRootServices());
                    input.setTargetRootServicesUri(link.linkEndPoint.getApplication().getRootServices());
                    input.setSourceProjectName(link.linkStartPoint.getProjectId());
                    input.setTargetProjectName(link.linkEndPoint.getProjectId());
                    input.setSourceDomain(link.linkStartPoint.getDomain());
                    input.setTargetDomain(link.linkEndPoint.getDomain());
                }
            });
            // Follows its input task, so it reads the values that task just set.
            makeLinksTask.addTask(new FullCreateProjectLinkTask(fContext.getHttpClient())); // Create Project Link Task
        }
    }

}
