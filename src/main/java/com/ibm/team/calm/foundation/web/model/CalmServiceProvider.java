/*
 * Read-only model of a service provider built from a ServiceProviderDTO. Because the constructor
 * is private, the static createProvider factory is the only way to build one. It copies each DTO
 * field once into a private field, and the ICalmServiceProvider getters return those values
 * unchanged, with no setters.
 */
package com.ibm.team.calm.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;

public class CalmServiceProvider extends DojoObject implements
		ICalmServiceProvider {

	private String _name;
	private String _serviceDocumentUrl;
	private String _itemLinkType;
	private String _itemLinkName;
	private String _projectLinkType;
	private boolean _hasSelectionDialog;
	private boolean _hasCreationDialog;

	/**
	 * Private, so instances come only from createProvider, which fills every field directly.
	 */
	private CalmServiceProvider() {
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getServiceDocumentUrl() {
		return _serviceDocumentUrl;
	}

	@Override
	public String getItemLinkType() {
		return _itemLinkType;
	}

	@Override
	public String getItemLinkName() {
		return _itemLinkName;
	}

	@Override
	public String getProjectLinkType() {
		return _projectLinkType;
	}

	@Override
	public boolean hasSelectionDialog() {
		return _hasSelectionDialog;
	}

	@Override
	public boolean hasCreationDialog() {
		return _hasCreationDialog;
	}

	/**
	 * Copies the values instead of keeping the DTO, so later changes to the DTO's public fields do
	 * not show through. providerDto must not be null, since its fields are read without a check.
	 */
	public static ICalmServiceProvider createProvider(ServiceProviderDTO providerDto) {
		CalmServiceProvider result = new CalmServiceProvider();
		result._name = providerDto.name;
		result._serviceDocumentUrl = providerDto.serviceDocumentUrl;
		result._itemLinkType = providerDto.itemLinkType;
		result._itemLinkName = providerDto.itemLinkName;
		result._projectLinkType = providerDto.projectLinkType;
		result._hasSelectionDialog = providerDto.hasSelectionDialog;
		result._hasCreationDialog = providerDto.hasCreationDialog;
		return result;
	}

}
