/*
 * Wraps a WVCM WorkspaceProvider for Jazz. One constructor builds the provider through the plugin
 * factory from a JazzInfo's repository URI, team area string and optional sync user ID, with a
 * callback using JazzAuthentication; the other wraps an existing provider. getAllStreams queries
 * every stream under the provider's root location and wraps each one, and getAllClonedStreams
 * keeps only those with an interop stream property. Static helpers list the repositories known to
 * the team platform and the logged-in subset. Errors are shown through MessageController and not
 * thrown; cancellation is the one exception passed on.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.rational.wvcm.factory.PluginProviderFactory;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.StreamWrapper;
import com.ibm.team.connector.scm.client.FB;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.wvcm.ProviderFactory;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class holds the Jazz Workspace Provider and provides common accessor methods.
 */
public class JazzProvider implements com.ibm.team.connector.scm.cc.ide.ui.wvcm.IProvider {
    /**
     * Null after a failed creation in the JazzInfo constructor.
     */
    private WorkspaceProvider m_provider;
    public static final String PROVIDER_NAME = "com.ibm.team.connector.scm.client.JzProvider";
    private static final String JAZZ_REPO_KEY = "com.ibm.team.connector.scm.REPOSITORY_URI";
    private static final String JAZZ_TEAMAREA_KEY = "com.ibm.team.connector.scm.TEAM_AREA_PATH";
    private static final String JAZZ_USERID_KEY = "com.ibm.team.connector.scm.SYNC_USER_ID";
    
    /**
     * Exposes the three init-argument keys used when creating the provider.
     */
    public enum providerInitArgs {
        JAZZ_REPO (JAZZ_REPO_KEY), JAZZ_TEAMAREA(JAZZ_TEAMAREA_KEY), JAZZ_USERID(JAZZ_USERID_KEY);
        
        private String m_keyString;
        
        private providerInitArgs(String keyString) {
            m_keyString = keyString;
        }
        
        public String getKeyString() {
            return m_keyString;
        }
        
    }
       
    public JazzProvider(JazzInfo info) {
        
        m_provider = null;
        Throwable exception = null;
        
        String userID = info.getSyncUserID();
        
        try {
            
            ProviderFactory.Callback jazzCallback = new InteropCallback (new JazzAuthentication ());

            Hashtable<String, String> jazzInitArgs = new Hashtable<String, String> ();
            jazzInitArgs.put(JAZZ_REPO_KEY, info.getJazzRepoAsString());
            jazzInitArgs.put(JAZZ_TEAMAREA_KEY, info.getProcessAreaAsString());
            // The user ID key is added only when set, since a Hashtable does not accept null
            // values.
            if (userID != null) {
            	jazzInitArgs.put(JAZZ_USERID_KEY, userID);
            }
            
            
            m_provider = (WorkspaceProvider) PluginProviderFactory.pluginCreateProvider(PROVIDER_NAME, jazzCallback, jazzInitArgs);
        } catch (WvcmException e) {
            exception = e;
        } finally {
            // Any WvcmException is shown to the user and the provider is left null; the
            // constructor itself does not throw it.
            if (exception !=  null) {
                MessageController.showError(Messages.JazzProvider_CREATING_JAZZ_PROVIDER_ERROR, exception);
                m_provider = null;
            }
        }
    }
    
    public JazzProvider(WorkspaceProvider wp) {
    	m_provider = wp;
    }
    
    public ArrayList<StreamWrapper> getAllStreams (IProgressMonitor monitor) {

        ArrayList<StreamWrapper> allStreams = new ArrayList<StreamWrapper>();
        ResourceList.ResponseIterator<Resource> allStreamsIter = null;
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // All 100 ticks go to the single stream query.
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
    
        try {
            subMon.beginTask(Messages.JazzProvider_FETCHING_JAZZ_STREAMS_TASK, 100);
            Stream myStream = (Stream) m_provider.stream(m_provider.rootLocation());
            allStreamsIter = myStream.doFindAll(new FB(StreamWrapper.ALL_JAZZ_STREAM_PROPERTIES, 100, subMon));
            subMon.worked(100);
        }
        catch (WvcmException exception) {
            // The repository URI is taken from the provider's own init arguments to name the
            // failing repository in the message.
            Map<String, String> map = m_provider.initArgs();
            String repo = JzProvider.getRepositoryURI(map);
            MessageController.showError(NLS.bind(Messages.JazzProvider_FINDING_ALL_JAZZ_STREAMS_ERROR, repo), exception);
        }
        finally {
            subMon.done();
        }  
        
        // Cancellation is checked after done() and is the only failure this method passes on to
        // the caller.
        if (subMon.isCanceled()) {
            throw new OperationCanceledException();
        }
        
        // An empty list is returned when the query failed or found no streams.
        if ((allStreamsIter == null) || !allStreamsIter.hasNext()) {
            return allStreams;
        }
        
        // iterate through all the streams
        while (allStreamsIter.hasNext()) {
            Resource myStream = null;
            Stream stream = null;
            Throwable exception = null;
            // A failure on one item is reported and the loop goes on, so the other streams are
            // still collected.
            try {
                myStream = allStreamsIter.next();
                stream = (Stream) myStream;
                allStreams.add(new StreamWrapper(stream));
            } catch (NoSuchElementException except) {
                exception = except;
            } catch (WvcmException except) {
                exception = except;
            } finally {
                if (exception != null) {
                    MessageController.showError(Messages.JazzProvider_ADDING_ALL_JAZZ_STREAMS_ERROR, exception);
                }
            }
        }  
        
        return allStreams;
        
    }
	
	public WorkspaceProvider getWProvider() {
		return m_provider;
	}
           
    public static ITeamRepository[] getKnownJazzRepos() {
        return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    }

    /**
     * Keeps only the repositories whose loggedIn() is true, in the platform's order.
     */
    public static List<ITeamRepository> getLoggedInJazzReposList() {
        ITeamRepository[] repos = getKnownJazzRepos();
        List<ITeamRepository> list = new ArrayList<ITeamRepository>();
        for (ITeamRepository rep : repos) {
            if (rep.loggedIn()) {
                list.add(rep);
            }
        }
        return list;
    }
    
    public static ITeamRepository[] getLoggedInJazzRepos() {
    	List<ITeamRepository> list = getLoggedInJazzReposList();
    	return list.toArray(new ITeamRepository[list.size()]); 

    }
    
    public ArrayList<StreamWrapper> getAllClonedStreams (IProgressMonitor monitor) {
        
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        SubMonitor subMon = SubMonitor.convert(monitor, 100);
        // Fetching gets 99 of the 100 ticks and filtering the last one.
        ArrayList<StreamWrapper> list = getAllStreams(subMon.newChild(99));
        ArrayList<StreamWrapper> retList = new ArrayList<StreamWrapper>();
        try {
            subMon.beginTask(Messages.JazzProvider_FILTERING_CLONE_STREAMS_TASK, 1);
            for (StreamWrapper stream : list) {
                // A stream counts as cloned when it carries the interop stream property.
                if (stream.getInteropStreamProperty() != null) {
                    retList.add(stream);
                }
            }
            subMon.worked(1);
        }
        finally {
            subMon.done();
        }
        
        return retList;
    }
    
    public static ProviderFactory.Callback getJazzProviderCallback() {
    	return new InteropCallback(new JazzAuthentication());
    }

	/**
	 * Always returns null for Jazz providers.
	 */
	@Override
	public Stream lookupStreamFromName(String streamName,
			IProgressMonitor monitor) {
		
		// not yet implemented for Jazz
		return null;
	}
}
