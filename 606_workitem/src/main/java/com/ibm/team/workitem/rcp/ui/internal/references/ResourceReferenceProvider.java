/*
 * Lets the user pick a linked resource in a resource picker dialog and turns the first picked
 * resource that has a URI into a link reference. createReference looks up the link type
 * information for the attribute's link type. It then builds and initializes a linking cache under
 * a progress context to get the service providers for that link type. With those, it opens the
 * dialog, adding a configuration context parameter when a global configuration was given.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Provides the references added by the CALM picker
 */

class ResourceReferenceProvider implements IReferenceProvider {
		
	private final IQueryableLinkAttribute fLinkAttribute;
	private final IProjectAreaHandle fProjectAreaHandle;
	/**
	 * Null unless set through the three-argument constructor; while null, the dialog opens without
	 * a configuration context.
	 */
	private String fGlobalConfiguration = null;
	/**
	 * Replaced by a new cache on every getCALMLinkingCache call; held in a field so the anonymous
	 * runnable can reach the instance being initialized.
	 */
	private CALMLinkingCache fCALMLinkingCache;
	
	public ResourceReferenceProvider(IQueryableLinkAttribute linkAttribute, IProjectAreaHandle projectAreaHandle) {
		this(linkAttribute, projectAreaHandle, null);
	}
	
	public ResourceReferenceProvider(IQueryableLinkAttribute linkAttribute, IProjectAreaHandle projectAreaHandle, String globalConfiguration) {
		fLinkAttribute = linkAttribute;
		fProjectAreaHandle = projectAreaHandle;
		fGlobalConfiguration = globalConfiguration;
	}

	@Override
	public IReference createReference(Shell parent) {
		
		// The active workbench window serves as the runnable context for both the cache
		// initialization and the dialog.
		IRunnableContext runnableContext = PlatformUI.getWorkbench().getActiveWorkbenchWindow(); 
		CALMLinkTypeInformation linkTypeInformation = CALMLinkTypeInformationRegistry.getLinkTypeInformation(fLinkAttribute.getEndPointDescriptor().getLinkType());
		Collection<ServiceProvider> serviceProviders = getCALMLinkingCache(runnableContext).getServiceProviders(linkTypeInformation);
		CALMResourcePickerDialog calmResourcePickerDialog;
		if (fGlobalConfiguration == null) {
			calmResourcePickerDialog = new CALMResourcePickerDialog(parent, runnableContext, linkTypeInformation, fProjectAreaHandle, serviceProviders);
		} else {
			// With a configuration of "abc" the dialog gets the parameter string
			// "oslc_config.context=abc".
			calmResourcePickerDialog = new CALMResourcePickerDialog(parent, runnableContext, linkTypeInformation, fProjectAreaHandle, serviceProviders, "oslc_config.context=" + fGlobalConfiguration);
		}
		if (calmResourcePickerDialog.open() == Window.OK) {
			Collection<OSLCReference> newReferences= calmResourcePickerDialog.getPickedReferences();
			if (newReferences != null) {
				// Only the first picked reference with a non-null URI becomes the result and the
				// rest are ignored; a cancelled dialog, a null collection or no URI at all yields
				// null.
				for (OSLCReference curNew : newReferences) {
					URI curUri= curNew.getResourceURI();
					if (curUri != null) {
						return IReferenceFactory.INSTANCE.createReferenceFromURI(curUri, curNew.getLabel());
					}
				}
			}
		}
		return null;
	}

	private CALMLinkingCache getCALMLinkingCache(IRunnableContext runnableContext) {
		fCALMLinkingCache = new CALMLinkingCache(IWorkItem.ITEM_TYPE, fProjectAreaHandle);
		try {
			// Runs forked and cancelable; TeamRepositoryException is wrapped because the runnable
			// may throw only InvocationTargetException as a checked exception.
			runnableContext.run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
					try {
						fCALMLinkingCache.initialize(progressMonitor);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.ResourceReferenceProvider_ERROR_INITIALIZING_CALM_CACHE, e);
		} catch (InterruptedException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.ResourceReferenceProvider_ERROR_INITIALIZING_CALM_CACHE, e);
		}
		return fCALMLinkingCache;
	}

}
