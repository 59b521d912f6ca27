package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Abstract super class for query nodes in the build domain.
 */
public abstract class BuildDomainQueryNode extends AbstractBuildDomainNode {

    private final ITeamRepository fTeamRepository;
    private final String fLabel;
    private final String fImagePath;
    private final int fSortPosition;

    /**
     * Creates a build domain query node.
     * 
     * @param teamRepository
     *            The team repository that provides the data model for the query associated with this node.
     *            Must not be <code>null</code>.
     * @param label
     *            The label for this node. Must not be <code>null</code>.
     * @param sortPosition
     */
    public BuildDomainQueryNode(ITeamRepository teamRepository, String label, int sortPosition) {
        // Both checks run before any field is set. A null repository or label fails construction.
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("label", label); //$NON-NLS-1$
        fTeamRepository = teamRepository;
        fLabel = label;
        // This is the default query icon. Subclasses replace it by overriding getImage.
        fImagePath = "icons/obj16/buildq_obj.gif"; //$NON-NLS-1$
        fSortPosition = sortPosition;
    }
    
    /**
     * Returns the team repository that provides the data model for the build query
     * associated with this node.
     * 
     * @return the team repository
     */
    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }
    
    /**
     * The label for this node.
     * 
     * @see AbstractBuildDomainNode#getLabel()
     */
    @Override
    public String getLabel() {
        return fLabel;
    }

    /**
     * The icon for this node.
     */
    public Image getImage() {
        return BuildUIPlugin.getImage(fImagePath);
    }
    
    public int getSortPosition() {
        return fSortPosition;
    }

    /**
     * Returns the query associated with this node.
     * @return query associated with this node
     */
    abstract public BuildQuery getQuery();

    /**
     * Opens this node in the Build Query view.
     * @param site
     */
    public void open(IWorkbenchSite site) {
        BuildQuery query = getQuery();
        // A subclass returning no query makes open do nothing.
        if (query == null) {
            return;
        }
        BuildQueryView.displayQuery(query, site.getPage());
    }
        
    /**
     * Two BuildDomainQueryNode are the same if the underlying query is the same object, and if the system
     * identifier is the same.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BuildDomainQueryNode)) {
            return false;
        }
        BuildDomainQueryNode otherNode = (BuildDomainQueryNode) obj;
        // Queries are compared by identity, not with equals. Two nodes match only if they return
        // the very same query object and have equal repository URI plus label.
        if (getQuery() != otherNode.getQuery()) {
            return false;
        }
        return getHashString().equals(otherNode.getHashString());
    }
    
    /**
     * compute a hash code for this object
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Throws if getQuery returns null.
        return getHashString().hashCode() + getQuery().hashCode();
    }

    private String getHashString() {
        // String.valueOf turns a null URI into the text "null" rather than throwing. With URI "u"
        // and label "L" the result is "uL".
        return new StringBuilder(String.valueOf(fTeamRepository.getRepositoryURI())).append(fLabel).toString();
    }



}
