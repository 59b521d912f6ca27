/*
 * Holds one service provider for a CALM link type: the link type, a display name, a services URL
 * and at most one of a project link or a local project link. Each public constructor passes into
 * the private one, which rejects a null link type, name or URL. Equality uses only the link type
 * and the services URL, so providers that differ only in name or backing link compare equal.
 */
package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectLink;

public class ServiceProvider {
	private final CALMLinkTypeInformation fLinkType;
	private final String fProviderName;
	private final String fProviderServiceUrl;
	private final IProjectLink fProjectLink;
	private final ILocalProjectLink fLocalLink;


	/**
	 * Takes the name from the link's label and the URL from its target services URL, and leaves
	 * the local link null.
	 */
	public ServiceProvider(CALMLinkTypeInformation linkType, IProjectLink projectLink) throws IllegalArgumentException {
		this(linkType, projectLink, null, projectLink.getLabel(), projectLink.getTargetServicesUrl());
	}

	public ServiceProvider(CALMLinkTypeInformation linkType, ILocalProjectLink link) throws IllegalArgumentException {
		this(linkType, null, link, link.getLabel(), link.getTargetServicesUrl());
	}

	/**
	 * Keeps no link, so getProjectLink and getLocalLink both return null for a provider built
	 * here.
	 */
	public ServiceProvider(CALMLinkTypeInformation linkType, String providerName, String providerServiceUrl) throws IllegalArgumentException {
		this(linkType, null, null, providerName, providerServiceUrl);
	}

	private ServiceProvider(CALMLinkTypeInformation linkType, IProjectLink link, ILocalProjectLink localLink, String providerName,
			String providerServiceUrl) throws IllegalArgumentException {
		// Only the two link arguments may be null, which is why equals can call equals on these
		// fields without null checks.
		if (linkType == null || providerName == null || providerServiceUrl == null)
			throw new IllegalArgumentException();

		this.fLinkType = linkType;
		this.fProviderName = providerName;
		this.fProviderServiceUrl = providerServiceUrl;
		this.fProjectLink = link;
		this.fLocalLink = localLink;
	}

	public CALMLinkTypeInformation getLinkTypeInfo() {
		return fLinkType;
	}

	public IProjectLink getProjectLink() {
		return fProjectLink;
	}

	public ILocalProjectLink getLocalLink() {
		return fLocalLink;
	}

	/**
	 * @return human readable name for this link.
	 */
	public String getProviderName() {
		return fProviderName;
	}

	/**
	 * @return the service provider URL
	 */
	public String getLinkName() {
		return fProviderServiceUrl;
	}

	public String getProviderServiceUrl() {
		return fProviderServiceUrl;
	}

	/**
	 * @return a label for this link, the service provider URL.
	 */
	public String getLabel() {
		return getLinkName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The name and links are left out so that the hash agrees with equals, which compares only
		// these two fields.
		result = prime * result + ((fLinkType == null) ? 0 : fLinkType.hashCode());
		result = prime * result + ((fProviderServiceUrl == null) ? 0 : fProviderServiceUrl.hashCode());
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
		// Comparing exact classes means an instance of a subclass never equals a plain
		// ServiceProvider.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServiceProvider other = (ServiceProvider) obj;
		if (!fLinkType.equals(other.fLinkType))
			return false;
		if (!fProviderServiceUrl.equals(other.fProviderServiceUrl))
			return false;

		return true;
	}
}
