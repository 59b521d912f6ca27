/*
 * Maps build result URIs to repository items and back for hyperlinks. handles and resolves turn
 * the URI into a Location and accept it only when its item handle is a build result handle;
 * resolve then fetches the complete item, and open2 opens it through BuildUI, turning each lookup
 * failure into an error status instead of throwing. createHyperlink goes the other way: it builds
 * a URI for a build result handle and a label of the form definition id plus build label. It
 * fetches only the label and definition properties when the handle lacks them, and falls back to
 * deleted or error labels when fetching fails.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.helper.ItemNotFoundHelper;
import com.ibm.team.build.internal.ui.tooltips.AbstractBuildItemHyperlinkHandler;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class BuildResultHyperlinkHandler extends AbstractBuildItemHyperlinkHandler {

	/**
	 * A URI is resolvable exactly when handles accepts it, that is, when it parses to a Location
	 * whose item is a build result handle.
	 */
	public boolean resolves(URI uri) {
		return handles(uri);
	}

	/**
	 * Returns null rather than throwing when the URI has no location, names another item type, or
	 * its repository cannot be found; fetch failures still propagate as TeamRepositoryException.
	 */
	public Object resolve(URI uri, ContextProvider context) throws TeamRepositoryException {
		Location location= getLocationFor(uri);
		if (location == null) {
			return null;
		}
		IBuildResultHandle buildResultHandle = getBuildResultHandle(location);
		if (buildResultHandle == null) {
			return null;
		}
		ITeamRepository repo = getTeamRepository(location, null);
		
		if (repo == null) {
			return null;
		}
		// Fetches the whole item, unlike createHyperlink, which asks only for the label and build
		// definition properties.
		return repo.itemManager().fetchCompleteItem(buildResultHandle, 0, null);
	}

	/**
	 * Build result handles are accepted directly; any other object is left to the superclass to
	 * decide.
	 */
	public boolean links(Object object) {
		if (object instanceof IBuildResultHandle) {
			return true;
		}
		return super.links(object);
	}

	public URIReference createHyperlink(Object object, IProgressMonitor monitor) {
		if (object instanceof IBuildResultHandle) {
			final IBuildResultHandle buildResultHandle = (IBuildResultHandle) object;
		
			// The handle's origin repository is used both to build the URI and to fetch the result
			// and its definition.
			final ITeamRepository origin = (ITeamRepository) buildResultHandle.getOrigin();
			final URI uri = getAbsoluteURI(buildResultHandle, origin);
			if (uri != null) {
				try {
					// See if we have the information required to construct the hyperlink
					IBuildResult buildResult = getBuildResultForCreateHyperlink(buildResultHandle, origin);
					if (buildResult != null) {
						String label = buildResult.getLabel();
						// A null or empty label is replaced so the bound message never shows a
						// blank build label.
						if (label == null || label.length() == 0) {
							label = BuildUIMessages.BUILD_RESULT_LABEL_UNLABELED;
						}
						// The partial result holds only a definition handle, so the definition is
						// fetched in full to read its id; if the definition is gone, its
						// ItemNotFoundException also ends in the deleted label below.
						IBuildDefinition buildDef = (IBuildDefinition) origin.itemManager()
								.fetchCompleteItem(buildResult.getBuildDefinition(), 0,
										monitor);

						String buildResultName = NLS.bind(BuildUIMessages.BUILD_RESULT_LABEL,
								buildDef.getId(), label);
						String hyperlinkDetails = NLS.bind(BuildUIMessages.BuildResultHyperlinkHandler_URIReferenceDetails,
							buildDef.getId(), label);
						return new URIReference(buildResultName, hyperlinkDetails, uri);
					}
				} catch (ItemNotFoundException e) {
					// The exception's data is cast to the missing item handle and passed on; the
					// link still points at the URI but carries the deleted label and details.
					ItemNotFoundHelper.updateItemManager((IItemHandle) e
							.getData());
					return new URIReference(BuildUIMessages.BUILD_RESULT_LABEL_DELETED, BuildUIMessages.BUILD_RESULT_DELETED_HYPERLINK_DETAIL, uri);
				} catch (TeamRepositoryException e) {
					// Any other repository error is logged and yields an error-labelled link
					// rather than failing the caller.
					BuildUIPlugin.log(e);
					return new URIReference(BuildUIMessages.BUILD_RESULT_HYPERLINK_ERROR, BuildUIMessages.BUILD_RESULT_ERROR_HYPERLINK_DETAIL, uri);
				}
			}
		}
			
		// Reached when the object is not a build result handle, when no URI could be built, or
		// when no build result was obtained because the origin repository is null.
		return super.createHyperlink(object, monitor);
	}
	
	/**
	 * Returns the handle itself when it is already an IBuildResult with the needed properties,
	 * otherwise fetches a partial item; returns null for a null repository, and a null handle is
	 * rejected by validateNotNull.
	 */
	protected IBuildResult getBuildResultForCreateHyperlink(IBuildResultHandle buildResultHandle,
			ITeamRepository repository) throws TeamRepositoryException {
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		if (repository == null) {
			return null;
		}
		if (buildResultHandle instanceof IBuildResult) {
			// We already have an IBuildResult instance if we get here so
			// just need to check if it has all the required properties for
			// createHyperlink.
			IBuildResult buildResult = (IBuildResult) buildResultHandle;
			if (hasRequiredCreateHyperlinkProperties(buildResult)) {
				return buildResult;
			}
		}
		// Fetch the IBuildResult with the required properties
		ArrayList<String> requiredProperties = new ArrayList<String>();
		// These two properties are the ones hasRequiredCreateHyperlinkProperties checks, so the
		// fetched result always carries what createHyperlink reads.
		requiredProperties.add(IBuildResult.PROPERTY_LABEL);
		requiredProperties.add(IBuildResult.PROPERTY_BUILD_DEFINITION);
		return (IBuildResult) repository.itemManager().fetchPartialItem(buildResultHandle,
				0, requiredProperties , null);
	}

	/**
	 * Check if an IBuildResult has the required properties for createHyperlink.
	 */
	protected boolean hasRequiredCreateHyperlinkProperties(IBuildResult buildResult) {
		return buildResult.isPropertySet(IBuildResult.PROPERTY_LABEL)
					&& buildResult.isPropertySet(IBuildResult.PROPERTY_BUILD_DEFINITION);
	}

	public boolean handles(URI uri) {
		// The no-exception lookup lets a malformed URI simply answer false here.
		Location location = getLocationForUriNoException(uri);
		if (location == null) {
			return false;
		}
		IBuildResultHandle buildResultHandle = getBuildResultHandle(location);
		if (buildResultHandle == null) {
			return false;
		}
		return true;
	}

	/**
	 * Each failing stage returns its own ERROR status naming the URI, so callers can tell a bad
	 * URI from a wrong item type or an unreachable repository; only full success opens the editor.
	 */
	public IStatus open2(URI uri, ContextProvider context, IProgressMonitor monitor) {
		Location location = getLocationForUriNoException(uri);
		if (location == null) {
			IStatus status = new Status(
					IStatus.ERROR,
					BuildUIPlugin.getUniqueIdentifier(),
					NLS.bind(BuildUIMessages.BuildResultHyperlinkHandler_BAD_URI_NO_LOCATION,
							uri.toString()));
			return status;
		}
		IBuildResultHandle buildResultHandle = getBuildResultHandle(location);
		if (buildResultHandle == null) {
			IStatus status = new Status(
					IStatus.ERROR,
					BuildUIPlugin.getUniqueIdentifier(),
					NLS.bind(
							BuildUIMessages.BuildResultHyperlinkHandler_BAD_URI_NO_BUILD_RESULT,
							uri.toString()));
			return status;
		}
		ITeamRepository repo = null;
		try {
			// Unlike resolve, the monitor is passed on, and a lookup exception becomes an error
			// status carrying it as the cause.
			repo = getTeamRepository(location,  monitor);
		} catch (TeamRepositoryException e) {
			IStatus status = new Status(
					IStatus.ERROR,
					BuildUIPlugin.getUniqueIdentifier(),
					NLS.bind(BuildUIMessages.BuildItemHyperlinkHandler_ERROR_RESOLVING_REPOSITORY,
							uri.toString()),
					e);
			return status;
		}
		
		if (repo == null) {
			IStatus status = new Status(
					IStatus.ERROR,
					BuildUIPlugin.getUniqueIdentifier(),
					NLS.bind(BuildUIMessages.BuildResultHyperlinkHandler_BAD_URI_BAD_REPOSITORY,
							uri.toString()));
			return status;
		}
		getBuildUI().open(buildResultHandle, repo, null);
		return Status.OK_STATUS;
	}

	/**
	 * Protected and non-final, so a subclass can supply a different BuildUI instance to open2.
	 */
	protected BuildUI getBuildUI() {
		return BuildUI.getDefault();
	}

	/**
	 * Returns null instead of throwing when the location names another item type; a null location
	 * is rejected.
	 */
	protected IBuildResultHandle getBuildResultHandle(Location location) {
		ValidationHelper.validateNotNull("location", location); //$NON-NLS-1$
		if (location.getItemHandle() instanceof IBuildResultHandle) {
			return (IBuildResultHandle) location.getItemHandle();
		}
		return null;
	}
}
