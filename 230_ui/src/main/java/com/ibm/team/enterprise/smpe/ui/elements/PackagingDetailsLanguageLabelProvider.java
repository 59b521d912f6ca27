/*
 * Supplies text for a table of packaging-detail rows across ten columns and never supplies images.
 * Plain attributes are returned or formatted directly, and the function column is resolved against
 * a list read from the details data provider. The three dataset columns turn a dataset definition
 * handle into a name. That lookup tries two caches for the repository and project area, then
 * checks that the UUID is well formed and asks ItemCacheFactory.addDataset for the definition. If
 * no name comes back, the raw UUID string is shown. The repository and project area passed at
 * construction select which caches every lookup uses.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.ui.IDetailsDataProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.Packaging;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.model.Mcstype;
import com.ibm.team.enterprise.systemdefinition.common.model.Processor;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDetail;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PackagingDetailsLanguageLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Queried on every render of column 6 for the current function list, so the cell follows
	 * whatever list the provider holds at that moment.
	 */
	private final IDetailsDataProvider detailsDataProvider;
	private final IProjectAreaHandle projectAreaHandle;
	/**
	 * Used together with projectAreaHandle as the key for every ItemCacheFactory lookup in
	 * getDatasetName.
	 */
	private final ITeamRepository teamRepository;

	public PackagingDetailsLanguageLabelProvider(ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle,
			IDetailsDataProvider detailsDataProvider) {
		this.teamRepository = teamRepository;
		this.projectAreaHandle = projectAreaHandle;
		this.detailsDataProvider = detailsDataProvider;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IPackagingDetail) {
			IPackagingDetail packagingDetails = (IPackagingDetail) element;

			switch (columnIndex) {
			case 0:
				return packagingDetails.getName();
			case 1:
				return packagingDetails.getDescription();
			case 2:
				// Columns 2 to 4 format their values through each type's own toString helper,
				// passing an empty string as the second argument.
				return Id.toString(packagingDetails.getId(), ""); //$NON-NLS-1$
			case 3:
				return Mcstype.toString(packagingDetails.getMcstype(), ""); //$NON-NLS-1$
			case 4:
				return Processor.toString(packagingDetails.getProcessor(), ""); //$NON-NLS-1$
			case 5:
				return Verification.toTrueFalse(packagingDetails.getBinary());
			case 6:
				// Resolves the FMID override against the function list fetched on this call, not
				// one held by this class.
				return Packaging.getFunctionName(detailsDataProvider.getFunctionList(),
						packagingDetails.getFmidoverride());
			case 7:
				// Target
				return getDatasetName(packagingDetails.getLocation());
			case 8:
				// Distribution
				return getDatasetName(packagingDetails.getDistlib());
			case 9:
				// SYSLIB
				return getDatasetName(packagingDetails.getSyslib());
			}

		}
		// Elements that are not packaging details, and columns past 9, produce no text.
		return null;
	}

	private String getDatasetName(IDataSetDefinitionHandle dataSetDefinitionHandle) {
		// A null handle yields an empty cell without touching any cache or the repository.
		if (!Verification.isNonNull(dataSetDefinitionHandle)) {
			return ""; //$NON-NLS-1$
		}
		String uuid = dataSetDefinitionHandle.getItemId().getUuidValue();
		{
			// See if we have a dataset handle cached that maps to this UUID
			ICacheItem<ISystemDefinitionHandle> datasetHandleCache = ItemCacheFactory.getDatasetHandle(teamRepository,
					projectAreaHandle);
			// A hit here returns at once, so the dataset cache and the repository are consulted
			// only on a miss.
			if (datasetHandleCache != null && datasetHandleCache.containsUuid(uuid)) {
				ISystemDefinition dataset = (ISystemDefinition) datasetHandleCache.getUuid(uuid);
				return dataset.getName();
			}
		}
		{
			// See if we have a dataset cached that maps to this UUID
			ICacheItem<IResourceDefinition> datasetCache = ItemCacheFactory.getDataset(teamRepository,
					projectAreaHandle);
			// Reached only when the handle cache is absent or lacks the UUID.
			if (datasetCache != null && datasetCache.containsUuid(uuid)) {
				IResourceDefinition dataset = datasetCache.getUuid(uuid);
				return dataset.getName();
			}
		}
		// Checked before any repository call, so a malformed id shows the localized error message
		// instead of starting a fetch.
		try {
			// Make sure the UUID is valid
			UUID.valueOf(uuid);
		} catch (Exception e) {
			return Messages.PackagingDetails_LabelProvider_Error_Invalid;
		}
		try {
			IResourceDefinition resourceDefinition = ItemCacheFactory.addDataset(teamRepository, projectAreaHandle,
					uuid);
			// A null result still gives a non-empty cell by showing the raw UUID.
			if (resourceDefinition == null) {
				return uuid;
			} else {
				return resourceDefinition.getName();
			}
		} catch (TeamRepositoryException e) {
			// A repository failure is printed and not rethrown; control then falls through to show
			// the raw UUID, as in the null case.
			e.printStackTrace();
		}
		return uuid;
	}
}
