/*
 * Registers a new application through the registration friend service and then returns its title.
 * The title is the first dcterms:title value found in the about-service content reached from the
 * application's root services location. The registration call comes first, so a failure there
 * throws before any title lookup, and a missing title throws TeamRepositoryException after
 * registration has already been done.
 */
package com.ibm.team.repository.service.internal.setup;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService;
import com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService.ParmsNewApp;
import com.ibm.team.repository.service.internal.discovery.util.ScrUtil;

import java.io.IOException;

public class RegisterApplicationRestService extends AbstractService implements IRegisterApplicationRestService {

	public String postRegisterApp(ParmsNewApp params) throws TeamRepositoryException, IOException {
		getApplicationRegistrationFriendRestService().postRegisterApp(params);
		return getApplicationTitle(params.rootServices);
	}

    /**
     * Fails both when no model is returned and when the model holds no title statement.
     */
    private String getApplicationTitle(String scrLocation) throws TeamRepositoryException {
        ScrUtil scrUtil = new ScrUtil(scrLocation);
        Model model = scrUtil.getAboutServiceContent(getFriendsAdminRestService());
        if (model != null) {
            String title = getValueFromModel(model, DCTerms.title);
            if (title != null) {
                return title;
            }
        }
        throw new TeamRepositoryException(String.format("Internal error: could not get the application title from %s", //$NON-NLS-1$
                scrLocation));
	}
    
    private String getValueFromModel(Model model, Property property) {
        // Matches any subject with this property; when several exist, only the first one the
        // iterator yields is used, and its object must be a literal.
        StmtIterator statementIterator = model.listStatements(null, property, (RDFNode) null);
        if (statementIterator.hasNext()) {
            return statementIterator.next().getObject().asLiteral().toString();
        }
        return null;
    }

	private IApplicationRegistrationFriendRestService getApplicationRegistrationFriendRestService() {
        return (IApplicationRegistrationFriendRestService) getService(IApplicationRegistrationFriendRestService.class);
    }

	private IFriendsAdminRestService getFriendsAdminRestService() {
        return (IFriendsAdminRestService) getService(IFriendsAdminRestService.class);
    }	
}
