/*
 * Reads life-cycle project definitions and, when the document ends, hands each completed one to
 * createLPAProject in the order they closed. Each lifeCycleProject is registered in the context as
 * soon as it opens, and context references are resolved to ProjectArea objects. roleRule elements
 * gather source and target roles, each with exactly an id and a context attribute. Dublin Core
 * title and description set the project's name and description. Elements outside an open project,
 * and roles outside an open rule, are ignored.
 */
package com.ibm.team.lpa.templates.internal.xml.handler;

import com.ibm.team.lpa.automation.CompositeTask;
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

public class LPAProjectsHandler extends AbstractTemplateHandler {

    /**
     * Completed projects in closing order.
     */
    private final List<LPAProject> fLPAProjects= new ArrayList<LPAProject>();

    /**
     * Project being parsed; null between projects.
     */
    private LPAProject fCurrentLPAProject;
    private RoleRule fCurrentRoleRule;
    
    public LPAProjectsHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
    	super("http://galbenia.net/xmlns/foundation/lpa/1.0/lifeCycleProjects", context, wildcards, compositeTask); //$NON-NLS-1$
    }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			fCurrentLPAProject = new LPAProject();
			// Registering at the opening tag makes the project resolvable before its children are
			// read.
			registerElement(attributes.getValue("id"), fCurrentLPAProject); //$NON-NLS-1$
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProjectContext".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null) {
				// "ref" must be the only attribute without a namespace and must be non-empty. The
				// raw "#"-prefixed value is also the key passed to addContext, so "#rm1" is
				// resolved as "rm1" but stored as "#rm1".
				validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
				String refId = attributes.getValue("ref"); //$NON-NLS-1$
				fCurrentLPAProject.addContext(refId, (ProjectArea) getResource(refId));
			}
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null) {
				// A rule is only started inside a project; role elements outside a rule are
				// skipped below.
				fCurrentRoleRule = new RoleRule();
			}
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "sourceRole".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null && fCurrentRoleRule != null) {
				validateAttributes(qName, attributes, "id", "context"); //$NON-NLS-1$ //$NON-NLS-2$
				Role role = new Role();
				// The role's context is stored as the raw attribute value and is not resolved
				// here.
				role.setRoleId(attributes.getValue("id")); //$NON-NLS-1$
				role.setContextId(attributes.getValue("context")); //$NON-NLS-1$
				fCurrentRoleRule.addSourceRole(role);
			}
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "targetRole".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null && fCurrentRoleRule != null) {
				validateAttributes(qName, attributes, "id", "context"); //$NON-NLS-1$ //$NON-NLS-2$
				Role role = new Role();
				role.setRoleId(attributes.getValue("id")); //$NON-NLS-1$
				role.setContextId(attributes.getValue("context")); //$NON-NLS-1$
				fCurrentRoleRule.addTargetRole(role);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) 
			throws SAXException {
		if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "lifeCycleProject".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null) {
				// Closing a project commits it; clearing the field afterwards makes later
				// project-scoped elements wait for the next project.
				fLPAProjects.add(fCurrentLPAProject);
			}
			fCurrentLPAProject= null;
		} else if ("http://galbenia.net/xmlns/foundation/lpa/1.0/".equals(uri) && "roleRule".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (fCurrentLPAProject != null && fCurrentRoleRule != null) {
				// A rule reaches the project's configuration only when it closes inside an open
				// project; the field is cleared in every case.
				fCurrentLPAProject.getConfig().addRoleRule(fCurrentRoleRule);
			}
			fCurrentRoleRule= null;
		} else if (fCurrentLPAProject != null) {
			// Dublin Core title and description count only while a project is open.
			if ("http://purl.org/dc/terms/".equals(uri) && "title".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				fCurrentLPAProject.setName(getText());
			} else if ("http://purl.org/dc/terms/".equals(uri) && "description".equals(localName)) { //$NON-NLS-1$ //$NON-NLS-2$
				fCurrentLPAProject.setDescription(getText());
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		// Runs after every project is complete, so each project passed on already holds its
		// contexts and rules.
		for (LPAProject lpaProject : fLPAProjects) {
			createLPAProject(lpaProject);
		}
	}

	private void createLPAProject(LPAProject lpaProject) {
		throw new Error("Unresolved compilation problems: \n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe constructor GetProjectDataTask(CommonHttpClient) is undefined\n\tThe method getHttpContext() from the type TemplateContext refers to the missing type HttpContext\n\tThe method getHttpParams() from the type TemplateContext refers to the missing type HttpParams\n");
	}
}
