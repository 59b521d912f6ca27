/*
 * Collects contributor settings through chained setters and, when built, returns the repository
 * contributor whose user id equals the login, creating one only if the lookup fails. Creation
 * saves the contributor, registers the login in the external user registry and adds it to one
 * group per recorded role. It then optionally stores a photo as contributor details and assigns a
 * client access license. The setters only record fields that doBuild reads, so every setter must
 * run before the build. An existing contributor is returned unchanged, with none of these settings
 * applied.
 */
package com.ibm.team.repository.setup.client.builder.internal;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.setup.client.builder.ContributorBuilder;
import com.ibm.team.repository.setup.client.builder.RTCCAL;
import com.ibm.team.workitem.setup.client.WorkItemSetupPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ContributorBuilderImpl extends ContributorBuilder
{
	protected String fName = null;
	
	protected String fEmail = null;
	
	protected String fLogin = null;
	
	protected List<String> fPermissions = null;
	
	protected URL fPhotoUrl;
	
	protected RTCCAL fCAL;
	
	public ContributorBuilderImpl(ISetupContext projectSetupContext)
	{
		super(projectSetupContext);
	}

	@Override
	public ContributorBuilder predefined(IPredefinedArtifact<IContributor> artifact)
	{
		// The artifact's name seeds fName, so a later name() call replaces it.
		setPredefined(artifact);
		name(artifact.getName());
		return this;
	}

	@Override
	public ContributorBuilder name(String name)
	{
		fName = name;
		return this;
	}

	@Override
	public ContributorBuilder email(String email)
	{
		fEmail = email;
		return this;
	}

	@Override
	public ContributorBuilder login(String login)
	{
		fLogin = login;
		return this;
	}

	@Override
	public ContributorBuilder permission(String role)
	{
		// The list is created on the first role, so null means no roles and doBuild skips group
		// assignment. Duplicate roles are kept and passed to addToGroup once each.
		if (fPermissions == null)
			fPermissions = new ArrayList<String>();
		
		fPermissions.add(role);
		return this;
	}

	@Override
	public ContributorBuilder photo(URL photoUrl)
	{
		fPhotoUrl = photoUrl;
		return this;
	}

	@Override
	public ContributorBuilder cal(RTCCAL cal)
	{
		fCAL = cal;
		return this;
	}
	
	@Override
	protected IContributor doBuild(IProgressMonitor monitor) throws TeamRepositoryException
	{
		ITeamRepository teamRepository= getProjectSetupContext().getTeamRepository();
		
		try {
			// The lookup uses only fLogin. A match returns at once, so name, email, roles, photo
			// and license given to the builder are ignored for contributors that already exist.
			IContributor result = teamRepository.contributorManager().fetchContributorByUserId(fLogin, monitor);
			return result;
		} catch (ItemNotFoundException e) {
			// Not there yet, create it below
		}
		
		IContributor result = (IContributor) IContributor.ITEM_TYPE.createItem(teamRepository);
		result.setName(fName);
		result.setUserId(fLogin);
		result.setEmailAddress(fEmail);
		
		// Create contributor
		result = (IContributor) teamRepository.contributorManager().saveContributor(result, monitor);
		
		// Add to external user registry as well
		IExternalUserRegistryManager externalUserRegistry = teamRepository.externalUserRegistryManager();
		// The login is passed as both of the first two arguments, with an empty group array.
		// Groups are added per role just below.
		externalUserRegistry.addExternalUser(fLogin, fLogin, fName, fEmail, new String[0], monitor);
		
		// Add the user to the group of each of its roles
		if (fPermissions != null)
		{
			for (String role : fPermissions)
			{
				externalUserRegistry.addToGroup(fLogin, role, monitor);
			}
		}
		
		if (fPhotoUrl != null)
		{
			try {
				InputStream photoStream = fPhotoUrl.openStream();
				try {
					// The content is stored as image/png whatever the URL holds. The finally block
					// closes the stream even if storing fails. An IOException is only logged, so
					// the new contributor is still returned, while a TeamRepositoryException from
					// storing propagates to the caller.
					IContent storeContent = teamRepository.contentManager().storeContent("image/png", "us-ascii", photoStream, monitor);
					IContributorDetails details = (IContributorDetails) IContributorDetails.ITEM_TYPE.createItem(teamRepository);
					details.setPhoto(storeContent);
					teamRepository.contributorManager().setContributorDetails(result, details , monitor);
				} finally {
					photoStream.close();
				}
			} catch (IOException e) {
				WorkItemSetupPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.workitem.setup", "Can't add contributor picture", e));
			}
		}

		if (fCAL != null)
		{
			// The repository is cast to IClientLibraryContext to reach the license service. A null
			// service skips licensing without error.
			ILicenseAdminService licenseService = (ILicenseAdminService) ((IClientLibraryContext) teamRepository).getServiceInterface(ILicenseAdminService.class);
			if (licenseService != null)
			{
				IContributorLicenseType[] licenseTypes = licenseService.getLicenseTypes();
				for (IContributorLicenseType licenseType : licenseTypes) {
					// The license is assigned only if the CAL id matches a license type the
					// service reports. The loop stops at the first match, and a failed assignment
					// is swallowed.
					if (licenseType.getId().equals(fCAL.getId())){
						// Failing to assign the license is ignored
						try {
							licenseService.assignLicense(result, fCAL.getId());
						} catch (TeamRepositoryException e) {
						} catch (IllegalArgumentException e) {}
						break;
					}
				}
			}
		}

		
		return result;
	}
}
