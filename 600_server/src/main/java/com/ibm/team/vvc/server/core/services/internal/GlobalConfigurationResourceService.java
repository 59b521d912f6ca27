/*
 * Stores global configurations. A new configuration flagged for a URI gets one built from a
 * counter id under this service's fronting name, and one without a component gets a default
 * component. An update is refused with 409 when the stored version is immutable. makeChild derives
 * a baseline from a stream or a stream from a baseline. It copies the title, component, previous
 * baselines and contributions, and refuses a baseline that would hold a mutable contribution.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.ContributionResourceService;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.GlobalConfiguration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@GlobalConfigurationService
public class GlobalConfigurationResourceService extends
		AbstractModelCrudService<GlobalConfiguration> {

	@Override
	protected void doCreate(String securityContext, boolean notifyListeners,
			Collection<GlobalConfiguration> objects) {
		
		// Generate default URIs for newly created global configurations.
		for (GlobalConfiguration g : objects) {
			// Each flagged object draws one counter id. Its URI is the app front-side URL, then
			// the fronting name, then the resource name built from that id.
			if (g.isCreateNewUriSet()) {
				CounterService counterService = (CounterService) context
						.getService(CounterService.class);
				String id = counterService.genStringIds(this.getFrontingName(), 1)[0];
				String resourceName = g.getDefaultResourceNameForNewResource(id);
				String newUri = UrlUtils.appendSegmentToUrl(context.getConfigService().getAppFrontSideUrl(), this.getFrontingName());
				newUri = UrlUtils.appendSegmentToUrl(newUri, resourceName);
				g.setUri(newUri);
			}
			
			// The default component derives from the URI, which may have just been generated; for
			// example ".../x" gives ".../x/component".
			if (g.getComponent() == null) {
				g.setComponent(g.getUri() + "/component");
			}
		}
		
		super.doCreate(securityContext, notifyListeners, objects);
	}
	
	@Override
	protected void doUpdate(String securityContext, boolean notifyListeners,
			Collection<GlobalConfiguration> objects) {
		
		// Check if mutable.
		List<String> ids = new ArrayList<String>(objects.size());
		// Mutability is read from the stored versions, not the incoming objects. Any update to a
		// stored immutable configuration fails with 409 before anything is written.
		for (GlobalConfiguration g: objects) {
			ids.add(g.getUri());
		}
		
		for (GlobalConfiguration g: get(ids.toArray(new String[ids.size()]))) {
			
			boolean mutable = g.isMutable();
			if (!mutable) {
				throw new ServerRuntimeException(409, 
						MessageFormat.format(Messages.GlobalConfigurationResourceService_ModifyImmutableConfiguration, g.getUri()));
			}
		}
		
		super.doUpdate(securityContext, notifyListeners, objects);
	}
	
	/**
	 * Make a new stream/component from a baseline, or a new baseline from a stream/component
	 * 
	 * @param uri the id
	 * @param mutable whether the new global configuration is a stream
	 * @return the URI of the new global configuration
	 */
	public String makeChild(String uri, boolean mutable) {
		GlobalConfiguration gcr;
		
		try {
			// A 404 from the load is rethrown with a specific message; any other failure is
			// rethrown unchanged.
			gcr = ((GlobalConfigurationResourceService) context.getService(GlobalConfigurationResourceService.class))
					.load(uri);
		} catch (ServerRuntimeException e) {
			if (e.getStatusCode() == 404) {
				throw new ServerRuntimeException(404,
						MessageFormat.format(Messages.ConfigurationResourceFrontService_CannotMakeChildBecauseConfigurationMissing,
								uri));
			} else {
				throw e;
			}
		}
		
		// Only stream-to-baseline and baseline-to-stream are allowed; stream-of-stream and
		// baseline-of-baseline are rejected.
		if (mutable && gcr.isMutable()) {
			throw new ServerRuntimeException(
					MessageFormat.format(
							Messages.ConfigurationResourceFrontService_CannotMakeStreamOfStream,
							uri, gcr.getTitle()));
		} else if (!mutable && !gcr.isMutable()) {
			throw new ServerRuntimeException(
					MessageFormat.format(
							Messages.ConfigurationResourceFrontService_CannotMakeBaselineOfBaseline,
							uri, gcr.getTitle()));
		}
		
		GlobalConfiguration newGCR = new GlobalConfiguration();
		newGCR.setTitle(gcr.getTitle());
		newGCR.setDescription(gcr.getTitle());
		newGCR.setMutable(mutable);
		newGCR.setComponent(gcr.getComponent());
		
		List<String> previousBaselines = gcr.getPreviousBaselines();
		
		// A new stream records the source baseline as one of its previous baselines; a new
		// baseline keeps the source's list as it was read.
		if (mutable) {
			// If making a new stream from a baseline, make the baseline
			// one of the previous baselines.
			previousBaselines.add(gcr.getUri());
		}
		newGCR.setPreviousBaselines(previousBaselines);
		

		// copy over the contributions from the old global configuration
		List<String> contributions = new ArrayList<String>(gcr.getContributions());
		
		ContributionResourceService contributionResourceService = (ContributionResourceService) 
				context.getService(ContributionResourceService.class);
		
		List<ContributionResourceInfo> contributionsResourceInfos = contributionResourceService.getInfos(contributions);
		
		// Every contribution must be immutable for a new baseline. The check runs before create,
		// so a rejected baseline is never stored.
		if (!mutable) {
			// Throw exception if mutable contributions cause the saved baseline to
			// be considered live (and not fully immutable).
			for (ContributionResourceInfo cri : contributionsResourceInfos) {
				if (cri.isMutable()) {
					throw new ServerRuntimeException(409, 
							MessageFormat.format(Messages.GlobalConfigurationsFrontService_CannotMakeBaselineBecauseOfMutableContribution, uri, cri.getUri()));
				}
			}
			newGCR.setContributions(contributions);
			create(null, newGCR);
		} else {
			newGCR.setContributions(contributions);
			
			create(null, newGCR);
		}
			
		// The URI that create gave the new configuration.
		return newGCR.getUri();
	}
}
