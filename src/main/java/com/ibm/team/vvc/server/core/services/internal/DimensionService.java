/*
 * Creates and guards dimension resources. During setup it seeds three built-in dimensions and
 * makes sure the global configuration space lists them. Creates and updates with a public security
 * context are moved to the global space's security context, and then must pass the dimension
 * create_modify permission before the base service stores them.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SetupDependencies;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Dimension;

import java.util.Collection;
import java.util.List;

@SetupDependencies(services={ConfigurationSpaceService.class})
public class DimensionService extends AbstractModelCrudService<Dimension> {

	/**
	 * @param name
	 *            the name part of the dimension URI
	 * @param oneGreaterThanUrl
	 *            the url of the dimension which is just greater than this
	 *            dimension.
	 * @param valueType
	 *            the type of the values of the dimension
	 * @param title
	 *            the title of the dimension
	 * @param description
	 *            the description of the dimension
	 * @return the URL of the created dimension
	 */
	public String createDimension(String name, String oneGreaterThanUrl,
			String valueType, String title, String description) {
		Dimension dimension = new Dimension();
		dimension.setOneGreaterThan(oneGreaterThanUrl);
		dimension.setRange(valueType);
		dimension.setTitle(title);
		dimension.setDescription(description);
		if (name != null) {
			dimension.setUri(getFrontingUri(name));
		}

		if (!exists(dimension.getUri())) {
			create(null, dimension);
		}

		return dimension.getUri();
	}

	@Override
	public void onSetup() {
		super.onSetup();

		// Each built-in dimension is created only if missing, so setup can run repeatedly. The
		// oneGreaterThan links order them: the change set dimension is above purpose, and purpose
		// is above time order.
		if (!exists("http://galbenia.net/ns/vvc#timeOrder")) {
			Dimension dim = new Dimension();
			dim.setUri("http://galbenia.net/ns/vvc#timeOrder");
			dim.setTitle(Messages.DimensionService_purposeDimensionTitle);
			dim.setDescription(Messages.DimensionService_purposeDimensionDescription);
			dim.setRange("http://www.w3.org/2001/XMLSchema#integer");
			create(null, dim);
		}

		if (!exists("http://galbenia.net/ns/vvc/ootb#purpose")) {
			Dimension dim = new Dimension();
			dim.setUri("http://galbenia.net/ns/vvc/ootb#purpose");
			dim.setTitle(Messages.DimensionService_timeDimensionTitle);
			dim.setDescription(Messages.DimensionService_timeDimensionDescription);
			dim.setRange("http://galbenia.net/ns/vvc/ootb#Purpose");
			dim.setOneGreaterThan("http://galbenia.net/ns/vvc#timeOrder");
			create(null, dim);
		}

		if (!exists("http://galbenia.net/ns/vvc/ootb#changeSet")) {
			Dimension dim = new Dimension();
			dim.setUri("http://galbenia.net/ns/vvc/ootb#changeSet");
			dim.setTitle(Messages.DimensionService_changesetDimensionTitle);
			dim.setDescription(Messages.DimensionService_changesetDimensionDescription);
			dim.setRange("http://galbenia.net/ns/vvc/ootb#ChangeSet");
			dim.setOneGreaterThan("http://galbenia.net/ns/vvc/ootb#purpose");
			create(null, dim);
		}

		// Adds any missing built-in dimension to the cached global space's list in place. The
		// space is then saved at most once, and only when something was added.
		List<String> dimensions = getGlobalConfigSpace().getDimensions();
		boolean bUpdate = false;
		if (!dimensions.contains("http://galbenia.net/ns/vvc#timeOrder")) {
			dimensions.add("http://galbenia.net/ns/vvc#timeOrder");
			bUpdate = true;
		}
		if (!dimensions.contains("http://galbenia.net/ns/vvc/ootb#purpose")) {
			getGlobalConfigSpace().getDimensions()
					.add("http://galbenia.net/ns/vvc/ootb#purpose");
			bUpdate = true;
		}
		if (!dimensions.contains("http://galbenia.net/ns/vvc/ootb#changeSet")) {
			getGlobalConfigSpace().getDimensions()
					.add("http://galbenia.net/ns/vvc/ootb#changeSet");
			bUpdate = true;
		}
		if (bUpdate) {
			@SuppressWarnings("unchecked")
			AbstractModelCrudService<ConfigurationSpace> globalConfigSpaceSrvc =
					(AbstractModelCrudService<ConfigurationSpace>) context
					.getService(ConfigurationSpaceService.class);
			globalConfigSpaceSrvc.update(null, getGlobalConfigSpace());
		}
	}

	// Loaded lazily on first use and kept for this service instance's lifetime; it is never
	// reloaded.
	private ConfigurationSpace globalConfigSpace;

	private ConfigurationSpace getGlobalConfigSpace() {
		if (globalConfigSpace == null) {
			ConfigurationSpaceService globalConfigSpaceSrvc = (ConfigurationSpaceService) context
					.getService(ConfigurationSpaceService.class);
			String frontingUri = globalConfigSpaceSrvc.getFrontingUri("GlobalSpace");
			globalConfigSpace = globalConfigSpaceSrvc.get(frontingUri).get(0);
		}
		return globalConfigSpace;
	}

	// The same substitution and permission check are repeated in doUpdate, so dimensions created
	// or modified in a public context are authorised against the global space.
	@Override
	protected void doCreate(String securityContext,
			Collection<Dimension> objects) throws ServerRuntimeException {
		if (SecurityService.isPublicContext(securityContext)) {
			securityContext = getGlobalConfigSpace().getSecurityContext();
		}
		SecurityService securityService = (SecurityService) context
				.getService(SecurityService.class);
		securityService
				.assertAllOperationActions(securityContext,
						"com.ibm.unlicensed.team.vvc.process.operations.dimension",
						"create_modify");
		super.doCreate(securityContext, objects);
	}

	@Override
	protected void doUpdate(String securityContext, boolean notifyListeners,
			Collection<Dimension> objects) {
		if (SecurityService.isPublicContext(securityContext)) {
			securityContext = getGlobalConfigSpace().getSecurityContext();
		}
		SecurityService securityService = (SecurityService) context
				.getService(SecurityService.class);
		securityService
				.assertAllOperationActions(securityContext,
						"com.ibm.unlicensed.team.vvc.process.operations.dimension",
						"create_modify");
		super.doUpdate(securityContext, notifyListeners, objects);
	}
}
