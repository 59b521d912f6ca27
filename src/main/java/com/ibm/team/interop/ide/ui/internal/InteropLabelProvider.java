/*
 * Gives viewers icons and text for external proxies, external repository connections and sync
 * rules; any other element leaves the label untouched. Proxy text comes from the proxy's external
 * id hint when it has one. Otherwise it comes from text cached per proxy item id in a static
 * synchronized map shared by all instances. A background job fills that map, then fires a label
 * change so the viewer asks again and finds the entry. An entry is dropped once the proxy has its
 * own hint.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.client.IInteropManager;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;

public class InteropLabelProvider extends TypeLabelProvider  {
	
	@Override
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof IExternalProxy) {
			IExternalProxy proxy = (IExternalProxy) element;
			label.setImage(getImage(InteropRcpUiPlugin.PROXY_IMAGE_DESCRIPTOR));
			label.setText(getProxyText(proxy));
		}
		else if (element instanceof IExternalRepositoryConnection) {
			IExternalRepositoryConnection externalConnection = (IExternalRepositoryConnection) element;
			// The icon depends only on whether outgoing sync is disabled; every other connection
			// gets the unknown-state icon.
			if (externalConnection.isOutgoingSyncDisabled()) {
				label.setImage(getImage(InteropIdeUIPlugin.EXTERNAL_REPO_DISABLED_IMAGE_DESCRIPTOR));
			} else {
				label.setImage(getImage(InteropIdeUIPlugin.EXTERNAL_REPO_UNKNOWN_IMAGE_DESCRIPTOR));
			}
			if (externalConnection.getName() == null || externalConnection.getName().length() == 0)
				label.setText(Messages.InteropLabelProvider_NEW_EXTERNAL_REPOSITORY_CONNECTION);
			else {
				// With a team repository as origin, the name gets the repository name in brackets,
				// for example "Connection A [Repo B]".
				ITeamRepository repository = (ITeamRepository) externalConnection.getOrigin();
				if (repository == null)
					label.setText(externalConnection.getName());
				else
					label.setText(String.format("%s [%s]", externalConnection.getName(), repository.getName())); //$NON-NLS-1$
			}
		}
		else if (element instanceof ISyncRule) {
			label.setImage(getImage(InteropRcpUiPlugin.SYNC_RULE_IMAGE_DESCRIPTOR));
			ISyncRule syncRule = (ISyncRule)element;
			// An unnamed sync rule is labelled with its item UUID through the bundle format.
			if (syncRule.getName() == null || syncRule.getName().length() == 0)
				label.setText(NLS.bind(Messages.InteropLabelProvider_SYNC_RULE_LABEL, syncRule.getItemId().getUuidValue()));
			else
				label.setText(syncRule.getName());
		}
	}

	/**
	 * Three cases: a hint is formatted directly, a cached string is reused, and a missing cache
	 * entry starts a fetch.
	 */
	private String getProxyText (IExternalProxy proxy) {
		String externalId = proxy.getExternalIdHint();
		if (externalId == null || externalId.length() == 0) {
			// The cached string is used as a format and bound again with the proxy's current sync
			// status text.
			String statusFormat = fProxyInfoMap.get(proxy.getItemId());
			if (statusFormat == null || statusFormat.length() == 0) {
				// Nothing marks a fetch as pending, so each label update before the cache is
				// filled schedules another job and shows the fetching text.
				FetchProxyInfoJob job = new FetchProxyInfoJob(proxy);
				job.schedule();
				return Messages.InteropLabelProvider_FETCHING_SYNC_STATUS;
			}
			return NLS.bind(statusFormat, ExternalProxyWorkingCopy.getSyncStatusText(proxy));
		}
		// Once the proxy carries its own hint, the cached text is no longer read, so its entry is
		// removed.
		fProxyInfoMap.remove(proxy.getItemId());
		return NLS.bind(Messages.InteropLabelProvider_SYNC_STATUS_FORMAT, externalId, ExternalProxyWorkingCopy.getSyncStatusText(proxy));
	}
	
    /**
     * runInBackground works out the text and stores it in the shared map; runInUI then fires a
     * change for this proxy so updateLabel runs again and reads the entry.
     */
    private class FetchProxyInfoJob extends UIUpdaterJob {
    	private final IExternalProxy fProxy;
    	
    	FetchProxyInfoJob (IExternalProxy proxy) {
    		super(Messages.InteropLabelProvider_FETCHING_SYNC_STATUS);
    		fProxy = proxy;
        }

        public IStatus runInBackground(IProgressMonitor monitor) {
			ITeamRepository repository = (ITeamRepository) fProxy.getOrigin();
			IInteropManager interopClient = (IInteropManager)repository.getClientLibrary(IInteropManager.class);
			String info = null;
			IItemHandle itemHandle = null;
			// Sources are tried in order: the hint, then the proxy's URI, then the id property of
			// its target item; each runs only if the previous gave nothing, and its failures are
			// swallowed so the next is tried.
			info = fProxy.getExternalIdHint();
			if (info == null || info.length() == 0) {
				try {
					URI uri = interopClient.getUri(fProxy, monitor);
					if (uri != null) {
						try {
							// Decoding turns percent escapes back into characters, for example
							// "%20" into a space; if the encoding is rejected, the raw URI string
							// is used.
							info = URLDecoder.decode(uri.toString(), "UTF-8");  //$NON-NLS-1$
						} catch (UnsupportedEncodingException e) {
							info = uri.toString();
						}
					}
				} catch (Throwable e) {}
			}
			if (info == null || info.length() == 0) {
				try {
					itemHandle = interopClient.getTargetItem(fProxy, monitor);
					if (itemHandle!= null) {
						// Only the item type's id property is fetched, as a partial item, and its
						// value's string form becomes the text.
						String itemNameProperty = ((ItemType)itemHandle.getItemType()).idPropertyName();
						if (itemNameProperty != null && itemNameProperty.length() != 0) {
				            IItem item = repository.itemManager().fetchPartialItem(itemHandle, 0, Collections.singletonList(itemNameProperty), monitor);
				            Object value = ((Item)item).getPropertyValue(itemNameProperty);
				            if (value != null)
				            	info = value.toString();
						}
					}
				} catch (Throwable e) {}
			}
			String statusText = ExternalProxyWorkingCopy.getSyncStatusText(fProxy);
			// Every path stores an entry: the info with the status, else the target item's type
			// name with the status, else the unknown external object form.
			if (info == null || info.length() == 0) {
				if (itemHandle != null) {
					fProxyInfoMap.put(fProxy.getItemId(), NLS.bind(Messages.InteropLabelProvider_SYNC_STATUS_ITEM_TYPE_FORMAT, itemHandle.getItemType().getName(), statusText));
				}
				else
					fProxyInfoMap.put(fProxy.getItemId(), NLS.bind(Messages.InteropLabelProvider_SYNC_STATUS_UNKNOWN_EXTERNAL_OBJECT_FORMAT, statusText));
			}
			else 
				fProxyInfoMap.put(fProxy.getItemId(), NLS.bind(Messages.InteropLabelProvider_SYNC_STATUS_FORMAT, info, statusText));

            return Status.OK_STATUS;
        }

        public IStatus runInUI(IProgressMonitor monitor) {
            // Runs on the UI thread and names only this proxy, so viewers refresh just its label.
            fireLabelProviderChanged(new LabelProviderChangedEvent(InteropLabelProvider.this, fProxy));
            return Status.OK_STATUS;
        }
    }
		
	/**
	 * Static, so cached text outlives a provider instance and is shared by all of them; keyed by
	 * proxy item id.
	 */
	private static Map<UUID, String> fProxyInfoMap = Collections.synchronizedMap(new HashMap<UUID, String> ());
}
