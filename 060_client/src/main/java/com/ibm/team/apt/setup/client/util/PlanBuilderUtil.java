package com.ibm.team.apt.setup.client.util;

import com.ibm.team.apt.internal.common.setup.builders.IPlanBuilderContext;
import com.ibm.team.apt.internal.common.setup.builders.PlanBuilder;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class PlanBuilderUtil {
	
	/**
	 * Creates a plan builder working on the repository of the given setup context.
	 * 
	 * @param setupContext the setup context.
	 * @return the new plan builder.
	 */
	public static PlanBuilder createPlanBuilder(final ISetupContext setupContext) {
		IPlanBuilderContext context = createPlanBuilderContext(setupContext);
		return new PlanBuilder(context);
	}
	
	/**
	 * Creates a builder context that delegates to the repository of the given setup context.
	 * 
	 * @param setupContext the setup context.
	 * @return the builder context.
	 */
	private static IPlanBuilderContext createPlanBuilderContext(final ISetupContext setupContext) {
		IPlanBuilderContext builderContext = new IPlanBuilderContext() {

			// falls back to the service interface if no client library is registered
			@SuppressWarnings("unchecked")
			public <T> T getLibrary(Class<T> library) {
				Object object = setupContext.getTeamRepository().getClientLibrary(library);
				if (object == null) {
					// The cast requires the repository to be a TeamRepository instance.
					object = ((TeamRepository) setupContext.getTeamRepository()).getServiceInterface(library);
				}
				// If both lookups return null, this line throws a NullPointerException.
				Class<?> clazz = object.getClass();
				if (library.isAssignableFrom(clazz)) {
					return (T)object;
				}
				// Returns null when the found object does not implement the requested type, so
				// callers must check the result.
				return null;
			}

			public IItem resolve(IItemHandle handle) throws TeamRepositoryException {
				// No progress monitor is passed, so the fetch reports no progress.
				return setupContext.getTeamRepository().itemManager().fetchCompleteItem(handle, 2, null);
			}

			public IContent storeContent(String contentType, String charset, byte[] byteArray) throws TeamRepositoryException {
				// The bytes are turned into a String before storing, and no progress monitor is
				// passed.
				return setupContext.getTeamRepository().contentManager().storeContent(contentType, new String(byteArray), null);
			}
		};
		return builderContext;
	}
}
