package com.ibm.team.repository.common.service.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A service implementation as its service provider declaration describes it: its class, the
 * interfaces it provides, and those it requires or can use.
 */
public class ServiceImplementation implements IServiceImplementation {

	private final String implementationClassName;

	private final List<IServiceInterface> provided;

	private final List<IServiceInterface> required;

	private final List<IServiceInterface> optional;

	/**
	 * @param implementationClassName the name of the implementation class
	 * @param provided the names of the interfaces it provides
	 * @param required the names of the interfaces it can't do without
	 * @param optional the names of the interfaces it uses where they are there
	 */
	public ServiceImplementation(String implementationClassName, List<String> provided, List<String> required, List<String> optional) {
		this.implementationClassName = implementationClassName;
		this.provided = interfaces(provided);
		this.required = interfaces(required);
		this.optional = interfaces(optional);
	}

	private static List<IServiceInterface> interfaces(List<String> names) {
		List<IServiceInterface> interfaces = new ArrayList<IServiceInterface>(names.size());
		for (String name : names) {
			interfaces.add(new ServiceInterface(name));
		}
		return Collections.unmodifiableList(interfaces);
	}

	public List<IServiceInterface> getProvidedServiceInterfaces() {
		return provided;
	}

	@Override
	public String toString() {
		return implementationClassName + " provides " + provided + ", requires " + required + ", can use " + optional; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static final class ServiceInterface implements IServiceInterface {
		private final String name;

		ServiceInterface(String name) {
			this.name = name;
		}

		public String getInterfaceName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
