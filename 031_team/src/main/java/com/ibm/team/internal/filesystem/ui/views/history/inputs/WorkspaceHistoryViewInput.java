/*
 * Holds a repository, a workspace and an optional component, and builds the address of an embedded
 * web page that shows that workspace's history. getAdapter gives the history framework a shared
 * page source. The address is computed lazily and cached in uri. setMaxResults clears the cache
 * when the limit changes, and locationChanged stores a navigated location only when it starts with
 * a freshly computed address. equals and hashCode compare by repository id and item ids, so
 * separate objects for the same workspace and component match.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.internal.filesystem.ui.views.history.WorkspaceHistoryPageSource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Locale;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.team.ui.history.IHistoryPageSource;

public class WorkspaceHistoryViewInput implements IAdaptable {


    /**
     * Path appended to the base URI to form the page address.
     */
    public static final String SHOW_WORKSPACE_HISTORY_PAGE = "/scm/ShowWorkspaceHistory";
    private ITeamRepository fRepo;
    private IWorkspace fWorkspace;
    private IComponent fComponent;
    /**
     * Stays 0 until setMaxResults is called, and any value other than 100 is written into the
     * address.
     */
    private int maxResults;
    /**
     * Cached page address; null means it is rebuilt on the next getUri.
     */
    private String uri;

    /**
     * Initializes the model from repo and workspace model objects.
     * @param repo
     * @param workspace
     */
    public WorkspaceHistoryViewInput(ITeamRepository repo, IWorkspace workspace) {
        // A null component means no filtering: the whole workspace history is shown.
        this(repo, workspace, null);
    }
    
    
    /**
     * Initializes the model from repo and workspace model objects.
     * @param repo ITeamRepository with a non-null value to access the workspace through.
     * @param workspace IWorkspace representing the workspace to show.
     * @param component IComponent which is <b>resolved</b> and representing a component within the workspace with
     * which to filter the history view.  Can be null, in which no filtering is done, and workspace history is shown.
     * @throws IllegalArgumentException if repo or workspace is null
     */
    public WorkspaceHistoryViewInput(ITeamRepository repo, IWorkspace workspace, IComponent component) {
        // Both checks run before any field is set, so a rejected call leaves nothing half-built.
        if(repo == null || workspace == null){
            throw new IllegalArgumentException("Argument must not be null");
        }
        fRepo = repo;
        fWorkspace = workspace;
        fComponent = component;
    }
    
    public ITeamRepository getRepository() {
        return fRepo;
    }
    
    public IWorkspace getWorkspace() {
        return fWorkspace;
    }
    
    
    public IComponent getComponent() {
        return fComponent;
    }

    /**
     * Only IHistoryPageSource is adapted; every other type gets null.
     */
    public Object getAdapter(Class adapter) {
        if(adapter == IHistoryPageSource.class){
            return WorkspaceHistoryPageSource.getInstance();
        }
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes ids, not object identity, so equal inputs built from different model objects hash
        // alike; a null field adds 0.
        result = prime * result + ((fRepo == null) ? 0 : fRepo.getId().hashCode());
        result = prime * result + ((fWorkspace == null) ? 0 : fWorkspace.getItemId().hashCode());
        result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WorkspaceHistoryViewInput other = (WorkspaceHistoryViewInput) obj;
        if (fRepo == null) {
            if (other.fRepo != null)
                return false;
        } else if (other.fRepo == null || !fRepo.getId().equals(other.fRepo.getId()))
            return false;
        if (fWorkspace == null) {
            if (other.fWorkspace != null)
                return false;
        } else if (!fWorkspace.sameItemId(other.fWorkspace))
            return false;
        if (fComponent == null) {
            if (other.fComponent != null)
                return false;
        } else if (!fComponent.sameItemId(other.fComponent))
            return false;
        // The limit takes part in equality, so inputs that differ only in maxResults are not
        // equal.
        if (maxResults != other.maxResults)
            return false;
        return true;
    }


    public String getBaseUri() {
        // Strips one trailing slash, then one trailing "/secure". For example, a URI ending
        // "/app/secure/" becomes one ending "/app". The slash goes first so the "/secure" suffix
        // can match.
        String uri = fRepo.getRepositoryURI();
        if(uri.endsWith("/")){
            uri = uri.substring(0,uri.length()-1);
        }
        String secure = "/secure";
        if(uri.endsWith(secure)){
            uri = uri.substring(0,uri.length()-secure.length());
        }
        return uri;
    }
    
    public String getUri(){
        if (uri != null)
        {
            return uri;
        }
        uri = getEmbeddedHistoryUri();
        return uri;
    }
    
    private String getEmbeddedHistoryUri(){
        String uri = getBaseUri();
        // Boolean.getBoolean reads a system property, so debug output is turned on from the launch
        // command line.
        boolean debug = Boolean.getBoolean("com.ibm.team.filesystem.WorkspaceHistoryView.debug");
        uri += SHOW_WORKSPACE_HISTORY_PAGE+(debug ? "?debug=true&firebug=true" : "");
        
        // An OSGi locale such as "de_DE" becomes the tag "de-DE", adding country=DE and lang=de.
        // "?" starts the query unless the debug parameters already did, in which case "&" is used.
        String nl =  System.getProperty("osgi.nl");
        if (nl != null)
        {
            Locale loc = Locale.forLanguageTag(nl.replace('_', '-'));
            uri += (debug)?"&":"?";
            uri += "country="+loc.getCountry()+"&lang="+loc.getLanguage();
        }
        
        String workspaceId = getWorkspace().getItemId().getUuidValue();
        // Workspace, component and limit follow "#", so they go in the fragment rather than the
        // query string.
        uri += "#workspaceId="+workspaceId;
        if(fComponent != null){
            String componentId = getComponent().getItemId().getUuidValue();
            uri += "&componentId="+componentId;
        }
        // 100 is left out of the address; any other value, 0 included, is written.
        if(maxResults != 100){
            uri += "&maxResults="+maxResults;
        }
        return uri;
    }

    public void locationChanged(String newLocation) {
        // The prefix is rebuilt rather than read from the cache, so a page that moves to a longer
        // address under the same prefix, such as one with extra fragment parameters, replaces the
        // cached one. Other locations are ignored.
        String oldPrefix = getEmbeddedHistoryUri();

        if(newLocation.startsWith(oldPrefix)){
            // this one is embedded in us.
            uri = newLocation;
        }
        
    }


    public void setMaxResults(int maxResults) {
        // The cache is cleared only on a real change, so setting the same limit keeps any
        // navigated address.
        if(this.maxResults != maxResults){
            this.maxResults = maxResults;
            uri = null; // re-validate uri.
        }
        
    }
}
