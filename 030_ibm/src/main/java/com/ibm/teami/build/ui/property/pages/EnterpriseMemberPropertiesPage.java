/*
 * A property page that builds a member metadata composite, reports its error status as the page
 * message, and on OK writes the edited properties into the selected resource's build metadata.
 * isValid and performOk both read pageComposite, which only createComposite assigns, so the
 * composite must exist before either runs.
 */
package com.ibm.teami.build.ui.property.pages;

import com.ibm.team.enterprise.build.ui.metadata.api.AbstractMetadata;
import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseMetadataPropertiesComposite;
import com.ibm.team.enterprise.build.ui.property.pages.EnterpriseMetadataPropertiesPage;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

//@formatter:off
public class EnterpriseMemberPropertiesPage extends EnterpriseMetadataPropertiesPage {

	/**
	 * Kept with its concrete type so that getErrorStatus and getRemovedProperties can be called on
	 * it.
	 */
	private EnterpriseMemberMetadataPropertiesComposite pageComposite;

	public EnterpriseMemberPropertiesPage() {
		super();
	}

	/**
	 * Any status becomes the page message, but only ERROR severity makes the page invalid, so
	 * warnings still allow OK; with no status the message is cleared.
	 */
	public boolean isValid() {
		IStatus status = pageComposite.getErrorStatus();
		if (status != null) {
			setMessage(status.getMessage(), status.getSeverity());
			return status.getSeverity() != IStatus.ERROR;
		} else {
			setMessage(null);
			return true;
		}
	}

	/**
	 * Applies the composite's properties first, then removes the properties the composite reports
	 * as removed, and returns true whatever the refresh outcome.
	 */
	@Override
	public boolean performOk() {
		((AbstractMetadata) fMetadataFactory.getBuildMetadata(getSelectedResource())).setProperties(fComposite.getProperties(),
				true);
		((AbstractMetadata) fMetadataFactory.getBuildMetadata(getSelectedResource())).removeVersionableClientProperties(pageComposite.getRemovedProperties());
		// Refreshes the whole project to infinite depth; a CoreException is only printed and does
		// not stop the page from closing.
		try {
			getSelectedResource().getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Stores the composite in pageComposite as well as returning it.
	 */
	@Override
	protected EnterpriseMetadataPropertiesComposite createComposite(Composite parent) {
		pageComposite = new EnterpriseMemberMetadataPropertiesComposite(parent, getSelectedResource());
		return pageComposite;
	}
}
//@formatter:on
