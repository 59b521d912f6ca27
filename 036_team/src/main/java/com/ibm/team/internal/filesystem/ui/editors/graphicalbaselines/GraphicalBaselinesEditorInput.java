/*
 * Editor input that identifies a graphical baselines view by repository and component, and builds
 * the web page URI that view shows. getUri combines the repository URI, the locale, the component
 * and remembered stream ids. It reads per-repository, per-component preferences for default stream
 * ids and extra parameters, and can merge in the selected workspaces and write them back. doSave
 * parses a URI fragment in the same layout and stores its values under the same preference keys.
 * The repository and component must be set before getUri or doSave is called.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GraphicalBaselinesEditorInput implements IEditorInput {
	
	public static final String SHOW_GRAPHICAL_BASELINES_PAGE = "/ShowGraphicalBaselines"; //$NON-NLS-1$
	private ITeamRepository fRepo;
	private IComponent fComponent;
	/**
	 * Null until setWorkspaces runs, after which it is never null because a null argument becomes
	 * an empty list. getUri iterates it when addContext is true.
	 */
	private List<IWorkspace> fWorkspaces;
	
	public ITeamRepository getRepository() {
		return fRepo;
	}
	
	/**
	 * Rejects null, so the repository that getBaseUri, getUri and doSave dereference is non-null
	 * once it has been set.
	 */
	public void setRepository(ITeamRepository repo) {
		if (repo == null) {
			throw new IllegalStateException(Messages.GraphicalBaselinesEditorInput_RepoMustNotNull);
		}
		this.fRepo = repo;
	}
	
	public IComponent getComponent() {
		return fComponent;
	}
	
	public void setComponent(IComponent component) {
		if (component == null) {
			throw new IllegalStateException(Messages.GraphicalBaselinesEditorInput_ComponentMustNotNull);
		}
		this.fComponent = component;
	}
	
	public List<IWorkspace> getWorkspaces() {
		return fWorkspaces;
	}
	
	public void setWorkspaces(List<IWorkspace> workspaces) {
		if (workspaces == null) {
			fWorkspaces = new ArrayList<IWorkspace>();
		} else {
			fWorkspaces = workspaces;
		}
	}
	
	/* EditorInput implementation below */
	
	@Override
	public String getName() {
		if (fComponent != null) {
			return NLS.bind(Messages.GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode, fComponent.getName());
		} else {
			return "";  //$NON-NLS-1$
		}
	}
	
	public String getToolTipText() {
		if (fComponent != null) {
			return NLS.bind(Messages.GraphicalBaselinesEditorInput_EditorName_ShowComponentBaselinesMode, fComponent.getName());
		} else {
			return "";  //$NON-NLS-1$
		}
	}
	
	public boolean exists() {
		return true;
	}
	

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter ) {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return ImagePool.GRAPHICAL_BASELINES;
	}

	/**
	 * Hashes the same two identities that equals compares, the repository id and the component
	 * item id. Inputs that differ only in their workspace lists therefore compare equal and hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fRepo == null) ? 0 : fRepo.getId().hashCode());
		result = prime * result
				+ ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final GraphicalBaselinesEditorInput other = (GraphicalBaselinesEditorInput) obj;
		
		// Repositories match by id, so two distinct ITeamRepository objects with the same id count
		// as the same.
		if (fRepo == null) {
			if (other.fRepo != null) {
				return false;
			}
		} else if (!fRepo.getId().equals(other.fRepo.getId())) {
			return false;
		}
		
		if (fComponent == null) {
			if (other.fComponent != null) {
				return false;
			}
		} else if (!fComponent.sameItemId(other.fComponent)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * The trailing slash is removed before testing for "/secure", so a URI ending "x/secure/"
	 * becomes "x". Each suffix is removed at most once.
	 */
	public String getBaseUri() {
		
		String uriToFix = this.fRepo.getRepositoryURI();
		// is there a trailing slash? remove it.
		if (uriToFix.endsWith("/")) { //$NON-NLS-1$
			uriToFix = uriToFix.substring(0, uriToFix.length() - 1);
		}
		if (uriToFix.endsWith("/secure")) { //$NON-NLS-1$
			uriToFix = uriToFix.substring(0, uriToFix.length()-"/secure".length()); //$NON-NLS-1$
		}
		
		String uri = uriToFix;
		
		return uri;
	}
	
	public String getUri(boolean debug, boolean addContext) {
		
		String embeddedUri = getBaseUri();
		// Add the path
		
		embeddedUri += SHOW_GRAPHICAL_BASELINES_PAGE + (debug ? "?debug=true&firebug=true" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		String nl = System.getProperty("osgi.nl"); //$NON-NLS-1$
		if (nl != null) {
			// For example, osgi.nl "pt_BR" becomes tag "pt-BR", giving country=BR and lang=pt.
			Locale locale = Locale.forLanguageTag(nl.replace('_', '-'));
			embeddedUri += debug ? "&" : "?"; //$NON-NLS-1$ //$NON-NLS-2$
			embeddedUri += "country=" + locale.getCountry() + "&lang=" + locale.getLanguage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();		
		
		String componentId = getComponent().getItemId().getUuidValue();
		embeddedUri += "#componentId=" + getComponent().getItemId().getUuidValue();  //$NON-NLS-1$
		
		String preferredStreamIds = prefStore.getString(UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(getRepository().getId().getUuidValue(), componentId));
		// The preference holds a comma-separated id list. An empty value yields an empty list
		// rather than a list holding one empty id.
		List<String> streamIds = !preferredStreamIds.isEmpty() ? new ArrayList<String>(Arrays.asList(preferredStreamIds.split(","))) : new ArrayList<String>(); //$NON-NLS-1$
		
		// The current workspaces' ids are appended without duplicates, and the merged list is
		// written back, so later calls include them even without addContext.
		if (addContext) {
			for (IWorkspace selectedStream : getWorkspaces()) {
				String uuidValue = selectedStream.getItemId().getUuidValue();
				if (!streamIds.contains(uuidValue)) {
					streamIds.add(uuidValue);
				}
			}
			prefStore.putValue(UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(getRepository().getId().getUuidValue(), componentId), StringUtils.join(streamIds, ","));  //$NON-NLS-1$
		}
		
		// The fragment order is componentId, then contextId, then the extra parameters. doSave
		// relies on this order when it parses a URI back.
		embeddedUri += "&contextId=" + StringUtils.join(streamIds, ","); //$NON-NLS-1$ //$NON-NLS-2$
		
		String extraParams = prefStore.getString(UiPlugin.getGraphicalBaselinesPreferenceKey(getRepository().getId().getUuidValue(), getComponent().getItemId().getUuidValue()));
		if (!extraParams.isEmpty()) {
			embeddedUri += "&" + extraParams; //$NON-NLS-1$
		}
		
		return embeddedUri;
	}
	
	/**
	 * Stores the stream ids and extra parameters from a page URI fragment. A URL without "#", or
	 * with an empty fragment, stores nothing.
	 */
	public void doSave(String url) {
		int hashIndex = url.indexOf("#"); //$NON-NLS-1$
		if (hashIndex < 0) {
			return;
		}
		String hash = url.substring(hashIndex);
		
		// Removes every "#" in the fragment, not only the leading one.
		hash = hash.replace("#", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (hash.isEmpty()) {
			return;
		}
		
		String [] parameters = hash.split("&"); //$NON-NLS-1$
		
		// With fewer than two parameters nothing is stored.
		if (parameters.length >= 2) {
			String [] componentParm = parameters[0].split("="); //$NON-NLS-1$
			
			// Assert.isTrue throws an AssertionFailedException if the first parameter is not named
			// componentId. The component id used for the keys comes from the URL, not from this
			// input.
			Assert.isTrue(componentParm[0].equals("componentId"),"Component ID should be the first parameter."); //$NON-NLS-1$
			
			if (componentParm.length != 2) {
				return;
			}
			
			String componentId = componentParm[1];
			
			String [] streamParm = parameters[1].split("="); //$NON-NLS-1$
			
			Assert.isTrue(streamParm[0].equals("contextId"),"Context ID should be the second parameter."); //$NON-NLS-1$
			
			String streamIds = ""; //$NON-NLS-1$
			
			// "contextId=" splits into a single element because trailing empty strings are
			// dropped, so an empty stream list is stored.
			if (streamParm.length == 2) {
				streamIds = streamParm[1];
			}
			
			ITeamRepository repo = getRepository();
			
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			
			store.putValue(UiPlugin.getGraphicalBaselineDefaultStreamsPreferenceKey(repo.getId().getUuidValue(), componentId), streamIds);
			
			// For example, "#componentId=C&contextId=S1,S2&a=1&b=2" stores "S1,S2" as the streams
			// and "a=1&b=2" as the extra parameters.
			String[] extra = Arrays.copyOfRange(parameters, 2, parameters.length);
			
			store.putValue(UiPlugin.getGraphicalBaselinesPreferenceKey(repo.getId().getUuidValue(), componentId), StringUtils.join(extra,"&")); //$NON-NLS-1$
		}
	}
}
