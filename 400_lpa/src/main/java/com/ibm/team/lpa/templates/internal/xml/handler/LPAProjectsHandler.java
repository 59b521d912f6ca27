/*
 * Builds life-cycle project models from SAX events in a template section, then turns each model
 * into a chain of tasks once the document ends. startElement opens a project on each project
 * element and attaches project-area contexts and role rules to it. endElement closes the current
 * rule or project and fills in its name and description from element text. endDocument appends the
 * tasks, which pass data to each other through the shared execution context: clear contexts, fetch
 * data for each context, create the project, then record its URL.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.tasks.CreateLPAProjectTask;
import com.ibm.team.lpa.tasks.GetProjectDataTask;
import com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskInput;
import com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskOutput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.templates.internal.model.LPAProject;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.Role;
import com.ibm.team.lpa.templates.internal.model.RoleRule;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * LPA projects content handler
 */
public class LPAProjectsHandler extends AbstractTemplateHandler {
   
    // content handling
    private final List<LPAProject> fLPAProjects = new ArrayList<LPAProject>();
    /**
     * Project being parsed; null outside a project element, and while it is null the context and
     * role-rule elements are ignored.
     */
    private LPAProject fCurrentLPAProject;
    /**
     * Rule collecting roles; source and target roles are kept only while both this field and the
     * current project are set.
     */
    private RoleRule fCurrentRoleRule;
    
    public LPAProjectsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
        super("http://galbenia.net/xmlns/foundation/lpa/1.0/lifeCycleProjects", context, wildcards, compositeTask);
    }
    
    @Override
    public void startElement(String uri, final String localName, String qName, Attributes attributes) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) {
        	fCurrentLPAProject = new LPAProject();
        	// The new project is registered under its id attribute before any of its child
        	// elements are read.
        	registerElement(attributes.getValue("id"),fCurrentLPAProject);
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProjectContext".equals(localName) && fCurrentLPAProject!=null) {
        	validateAttributes(qName, attributes, "ref");
        	String refId = attributes.getValue("ref");
            // The ref names a resource registered earlier; the cast means a ref pointing at
            // something other than a ProjectArea fails with ClassCastException.
            fCurrentLPAProject.addContext(refId,(ProjectArea) getResource(refId) );
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName) && fCurrentLPAProject!=null) {
        	// A new rule replaces any unfinished one; it reaches the project's config only at its
        	// end tag.
        	fCurrentRoleRule = new RoleRule();
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "sourceRole".equals(localName) && fCurrentLPAProject!=null && fCurrentRoleRule!=null) {
        	validateAttributes(qName, attributes, "id", "context");
        	Role role = new Role();
        	role.setRoleId(attributes.getValue("id"));
        	role.setContextId(attributes.getValue("context"));
        	fCurrentRoleRule.addSourceRole(role);
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "targetRole".equals(localName) && fCurrentLPAProject!=null && fCurrentRoleRule!=null) {
        	validateAttributes(qName, attributes, "id", "context");
        	Role role = new Role();
        	role.setRoleId(attributes.getValue("id"));
        	role.setContextId(attributes.getValue("context"));
        	fCurrentRoleRule.addTargetRole(role);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) {
        	// A project joins the list only when its end tag is reached, so endDocument sees only
        	// completed projects.
        	if (fCurrentLPAProject!=null)
        		fLPAProjects.add(fCurrentLPAProject);
        	fCurrentLPAProject=null;
        } else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName) ) {
        	// The rule is added only if both a project and a rule are open; the field is reset
        	// either way, so roles outside a rule are dropped.
        	if(fCurrentLPAProject!=null && fCurrentRoleRule!=null)
        		fCurrentLPAProject.getConfig().addRoleRule(fCurrentRoleRule);
        	fCurrentRoleRule=null;
        } else if (fCurrentLPAProject != null) {
        	// Title and description are taken from the element's gathered text, and only while a
        	// project is open.
        	if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) {
        		fCurrentLPAProject.setName(getText());
        	} else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) {
        		fCurrentLPAProject.setDescription(getText());
        	}
        }
    }
    
    @Override
    public void endDocument() throws SAXException {
       
        // Task chains are appended in document order, one chain per completed project.
        for (final LPAProject lpaProject : fLPAProjects) {
            createLPAProject(lpaProject);
        }
        
    }

    /**
     * Appends one clearing task, three tasks per context and three final tasks; a project with 2
     * contexts adds 1 + 2*3 + 3 = 10 tasks.
     */
    private void createLPAProject(final LPAProject lpaProject) {
        // CREATE CONTEXT FOR LPA PROJECT
        addTask(new ITask() {
            
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Clears the contexts on the shared create input so that one project's contexts do
                // not carry into the next project's creation.
                new CreateLocalLPAProjectTaskInput(context).clearContexts();
            }
        });
        
        // FOR EACH CONTEXT ADD IT TO THE LPA PROJECT
        for (final Map.Entry<String, ProjectArea> curContext : lpaProject.getContexts().entrySet()) {
            // Order matters: this task writes the input that GetProjectDataTask reads, and the
            // task after it reads that task's output.
            addTask(new ITask() {
                
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetProjectDataTaskInput input = new GetProjectDataTaskInput(context);
                    input.setHttpContext(fContext.getHttpContext());
                    input.setRefId(curContext.getKey());
                    input.setProjectName(curContext.getValue().getProjectId());
                    input.setProjectResourcesUri(curContext.getValue().getApplication().getProjectService());
                }
            });
            addTask(new GetProjectDataTask(fContext.getHttpClient())); // Get Project Data Task
            addTask(new ITask() {
                
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    GetProjectDataTaskOutput output = new GetProjectDataTaskOutput(context);
                    CreateLocalLPAProjectTaskInput lpaInput = new CreateLocalLPAProjectTaskInput(context);
                    // Pairs the context's ref id with the resource URL that the fetch returned,
                    // building up the list used at creation.
                    lpaInput.addContext(output.getRefId(), output.getResourceUrl());
                }
            });
            
        } // for loop (adding contexts)
        
        // TASK FOR CREATING LPA PROJECT
        addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                CreateLocalLPAProjectTaskInput lpaInput = new CreateLocalLPAProjectTaskInput(context);
                lpaInput.setHttpContext(fContext.getHttpContext());
                lpaInput.setProjectName(lpaProject.getName());
                String description = lpaProject.getDescription();
                // A missing description is sent as an empty string rather than null.
                lpaInput.setDescription(description == null ? "" : description);
                lpaInput.setHttpParams(fContext.getHttpParams());
                lpaInput.setProjectConfig(lpaProject.getConfig());
            }
        });
        // The creation step is the only monitored task here and is shown under a localized label.
        addMonitoredTask(Messages.getClientString("LPAProjectsHandler.CREATING_LPA_PROJECT", fContext.getLocales()), new CreateLPAProjectTask());
        
        addTask(new ITask() {
            
            @Override
            public void run(IExecutionContext context) throws TaskException {
                CreateLocalLPAProjectTaskOutput output = new CreateLocalLPAProjectTaskOutput(fContext);
                // Stores the URL produced by the create task on the model once that task has run.
                lpaProject.setProjectUrl(output.getProjectUrl());
            }
        });
        
    }

}
