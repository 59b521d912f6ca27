/*
 * Exposes report, query, folder and data-warehouse operations as REST-style get and post methods.
 * Each method turns string UUIDs from its params object into repository item handles, delegates to
 * the internal report, data-warehouse, item, process or license service obtained through
 * getService, and converts results into DTOs. Listing methods fetch descriptors, then filter and
 * sort the DTO lists; save methods either create a new item or edit a working copy, then save it
 * through the report service. Cluster-wide queries visit every cluster member, forward the request
 * over OAuth to the other nodes' "OnNode" variant, and merge the answers with the local result.
 * ReportQuery carries a query descriptor through Java serialization as a length-prefixed XMI byte
 * block.
 */
package com.ibm.team.reports.service.internal;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.util.FriendsUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.INamed;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.common.rest.ProcessAreaDTO;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.common.dto.IReportBaseParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.CustomParamsDTO;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.FolderDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportQueryDescriptorDTO;
import com.ibm.team.reports.common.internal.dto.ReportRenderJobDTO;
import com.ibm.team.reports.common.internal.service.IReportRestService;
import com.ibm.team.reports.common.service.IReportService;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.internal.nls.Messages;
import com.ibm.team.reports.service.internal.operations.ReportDisplayOperation;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.AbstractRedirectToAnotherClusterNode;
import com.ibm.team.repository.service.internal.IServerConfigurationRestService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.oauth.shared.IInternalOAuthConsumerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;

/**
 * Holds no instance fields. Every collaborating service is looked up on each call through
 * getService, so no request data is kept between calls.
 */
@SuppressWarnings("restriction")
public class ReportRestService extends AbstractService implements IReportRestService {

	/**
	 * Property names read by getSnapshotSchedulingDefaults. The delay is read from the service
	 * configuration of the class named by REMOTE_SNAPSHOT_MANAGER_CLASS, and the start time from a
	 * second service configuration.
	 */
	private static final String DELAY_CONFIGURATION_PROPERTY = "RemoteSnapshotManagerTask.fixedDelay";
	private static final String START_TIME_CONFIGURATION_PROPERTY = "snapshot.time";
	private static final String REMOTE_SNAPSHOT_MANAGER_CLASS = "com.ibm.team.datawarehouse.service.internal.RemoteSnapshotManagerTask";

	/**
	 * Source label put on a report DTO when the report has no parent project area but the report
	 * service says it came from a bundle.
	 */
	private static final String APPLICATION_SOURCE = "Application"; // $NON-NLS-1$

	private static final boolean DEBUG = false;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getAllSnapshotNames() throws TeamRepositoryException {
		return getDataWarehouseService().fetchAllSnapshotNames();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getRegisteredFriendsForApplicationType(ParamsApplicationType params) throws TeamRepositoryException {
		// FriendsUtil returns a list, which is copied into an array of exactly its size for the
		// REST result. An empty list gives an empty array.
		List<String> apps = FriendsUtil.getRegisteredAppsOfType(params.type);
		return (String[]) apps.toArray(new String[apps.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getShouldHideLegacy() throws TeamRepositoryException {
		// Compares this repository's public URL against the application type string passed to
		// FriendsUtil, and returns FriendsUtil's answer unchanged.
		return FriendsUtil.isServerOfType("$qm", getPublicRepositoryURL()); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getCanDeployQuery() throws TeamRepositoryException {
		// assertLicense signals a missing license by throwing LicenseNotGrantedException, and that
		// exception is turned into false so the client gets a boolean rather than an error. Any
		// other TeamRepositoryException still propagates to the caller.
		try {
			getLicenseService().assertLicense("com.ibm.team.reports.service.query.deployment"); //$NON-NLS-1$
			return true;
		} catch (LicenseNotGrantedException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getCanManageFolder() throws TeamRepositoryException {
		// Same pattern as getCanDeployQuery, using the folder-management license id. Only
		// LicenseNotGrantedException maps to false.
		try {
			getLicenseService().assertLicense("com.ibm.team.reports.service.folder.management"); //$NON-NLS-1$
			return true;
		} catch (LicenseNotGrantedException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getCanSeeReports() throws TeamRepositoryException {
		// Same pattern again, using the reports-domain license id.
		try {
			getLicenseService().assertLicense("com.ibm.team.reports.ide.ui.domain.ReportsDomain"); //$NON-NLS-1$
			return true;
		} catch (LicenseNotGrantedException e) {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportQueryDescriptorDTO getDefaultQueryDescriptor(ParamsGetDefaultQueryDescriptor params) throws TeamRepositoryException {
		// Only handles are built here. Nothing is fetched until the report service has chosen a
		// default query for this contributor and project area.
		IContributorHandle contributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.contributorUUID), null);
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.projectAreaUUID), null);

		IReportQueryDescriptorHandle queryHandle = getReportService().getDefaultQueryDescriptor(contributor, projectArea);
		// If no default is set for this contributor in this project area, the method returns null
		// rather than throwing.
		if (queryHandle == null) {
			return null;
		}

		// The query is fetched completely so that queryDescriptorToDTO can read its folder and
		// parameters. With true it also fetches the report to include the engine descriptor.
		IReportQueryDescriptor queryDescriptor = (IReportQueryDescriptor) getItemService().fetchItem(queryHandle, IRepositoryItemService.COMPLETE);
		return queryDescriptorToDTO(queryDescriptor, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportDescriptorDTO getDefaultReportDescriptor(ParamsGetDefaultReportDescriptor params) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.projectAreaUUID), null);

		// The default report is looked up per project area only; no contributor is involved,
		// unlike the default query.
		IReportDescriptorHandle reportHandle = getReportService().getDefaultReportDescriptor(projectArea);
		if (reportHandle == null) {
			return null;
		}

		IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(reportHandle, IRepositoryItemService.COMPLETE);
		return reportDescriptorToDTO(reportDescriptor, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getDoesReportDescriptorExist(final ParamsDoesReportDescriptorExist params) throws TeamRepositoryException {
		// The check on projectAreaUUID below means it is non-null when the next test runs. Only
		// the literal string "null" leaves projectArea as null, and that null is passed to the
		// report service as-is.
		if (params.reportId == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.1")); //$NON-NLS-1$
		}
		if (params.projectAreaUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.3")); //$NON-NLS-1$
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && !params.projectAreaUUID.equals("null")) { //$NON-NLS-1$
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.projectAreaUUID), null);
		}

		return getReportService().doesReportDescriptorExist(projectArea, params.reportId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FolderDescriptorDTO getFolderDescriptor(ParamsGetFolderDescriptor params) throws TeamRepositoryException {
		// The folder is fetched completely so that the DTO conversion can read its links to
		// project area, process area and parent.
		IFolderDescriptor folderDescriptor = (IFolderDescriptor) getItemService().fetchItem(
				IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.folderUUID), null), IRepositoryItemService.COMPLETE);
		return folderDescriptorToDTO(folderDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FolderDescriptorDTO[] getFolderDescriptors(ParamsGetFolderDescriptors params) throws TeamRepositoryException {
		// The owner is chosen in this order: an explicit ownerUUID, else the authenticated user
		// when currentUser is set, else null. A null owner may still be narrowed to the caller by
		// the parent-folder check below.
		IContributorHandle owner = null;
		if (params.ownerUUID != null) {
			owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.ownerUUID), null);
		} else if (params.currentUser) {
			owner = getAuthenticatedContributor();
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && !params.projectAreaUUID.equals("null")) { //$NON-NLS-1$
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.projectAreaUUID), null);
		}
		IFolderDescriptorHandle folder = null;
		// The literal string "null" is treated the same as an absent parent.
		if ((params.parentUUID != null) && !params.parentUUID.equals("null")) { //$NON-NLS-1$
			folder = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.parentUUID), null);
			if (owner == null) {
				// we have to filter out other users' folders
				IFolderDescriptor systemFolder = getReportService().getSystemFolder(folder);
				// The listing is restricted to the caller only when the parent's system folder
				// exists and is not shared. For a shared system folder, or when none is found, the
				// owner stays null.
				if (systemFolder != null && !systemFolder.isShared()) {
					owner = getAuthenticatedContributor();
				}
			}
		}
		// The third argument is always null here. The caller's flags are passed through unchanged.
		IFolderDescriptor[] descriptors = getReportService().fetchFolderDescriptors(owner, projectArea, null, folder, params.flags);
		List<FolderDescriptorDTO> dtos = new LinkedList<FolderDescriptorDTO>();
		for (int i = 0; i < descriptors.length; i++) {
			dtos.add(folderDescriptorToDTO(descriptors[i]));
		}
		if (params.sortByName) {
			// Names are compared case-sensitively. A null first name sorts before the other entry;
			// a null second name with a non-null first name is handed directly to
			// String.compareTo.
			Collections.sort(dtos, new Comparator<FolderDescriptorDTO>() {
				@Override
				public int compare(FolderDescriptorDTO o1, FolderDescriptorDTO o2) {
					String name1 = o1.getName();
					String name2 = o2.getName();
					if (name1 == null) {
						return -1;
					}
					return name1.compareTo(name2);
				}
			});
		}
		return (FolderDescriptorDTO[]) dtos.toArray(new FolderDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getIsDWAdmin() throws TeamRepositoryException {
		return getReportService().isDWAdmin();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDataWarehouseProvider() throws TeamRepositoryException {
		return getDataWarehouseService().getProviderType().name();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getIsDataWarehouseJobsEnabled() throws TeamRepositoryException {
		return getDataWarehouseService().isDataWarehouseJobsEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getIsReadOnlyModeEnabled() throws TeamRepositoryException {
		return getDataWarehouseService().isReadOnlyMode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getShowArchived() throws TeamRepositoryException {
		return getReportService().showArchived();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getXdcAuthType() throws TeamRepositoryException {
		return getDataWarehouseService().getXdcAuthType().name();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportDescriptorDTO[] getMissingSharedReportDescriptors(ParamsGetMissingSharedReportDescriptors params)
			throws TeamRepositoryException {
		// A missing processAreaUUID is rejected before any lookup. sourceProjectAreaUUID chooses
		// between reports missing relative to that project area and reports missing from the
		// shared set.
		if (params.processAreaUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.6")); //$NON-NLS-1$
		}
		IProcessArea processArea = getProcessArea(params.processAreaUUID);
		IReportDescriptor[] reportDescriptors = null;
		if (params.sourceProjectAreaUUID != null) {
			// getProcessArea tries the UUID as a team area first, then as a project area. The cast
			// requires the source UUID to name a project area.
			IProjectArea projectArea = (IProjectArea) getProcessArea(params.sourceProjectAreaUUID);
			reportDescriptors = getReportService().fetchMissingReportDescriptors(processArea, projectArea);
		} else {
			reportDescriptors = getReportService().fetchMissingSharedReportDescriptors(processArea);
		}
		List<ReportDescriptorDTO> dtos = new LinkedList<ReportDescriptorDTO>();
		for (int i = 0; i < reportDescriptors.length; i++) {
			// false skips the engine descriptor lookup for each entry in the list.
			dtos.add(reportDescriptorToDTO(reportDescriptors[i], false));
		}
		return (ReportDescriptorDTO[]) dtos.toArray(new ReportDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IReportParameterGroupValues getParameterGroupValues(ParamsGetParameterGroupValues params) throws TeamRepositoryException {
		// Resolves the report by report UUID within the project area, or through the query's
		// report when only queryUUID is given. A null result is reported with the requested report
		// UUID appended to the message.
		IReportDescriptor reportDescriptor = getReportDescriptorFromUUID(params.projectAreaUUID, params.reportUUID, params.queryUUID);
		if (reportDescriptor == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + params.reportUUID); //$NON-NLS-1$
		}
		return getReportService().getParameterGroupValues(reportDescriptor, params.groupName, params.showArchived);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IReportParameterValues getParameterValues(ParamsGetParameterValues params) throws TeamRepositoryException {
		IReportDescriptor reportDescriptor = getReportDescriptorFromUUID(params.projectAreaUUID, params.reportUUID, params.queryUUID);
		if (reportDescriptor == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + params.reportUUID); //$NON-NLS-1$
		}
		// Names and values are paired by index into a fresh map. Entries beyond the shorter array
		// are dropped by fillParamsMap, and a repeated name keeps its last value.
		String[] parameterName = params.existingParameterNames;
		String[] parameterValue = params.existingParameterValues;
		Map<String, String> parameters = new HashMap<String, String>();
		fillParamsMap(parameterName, parameterValue, parameters);
		return getReportService().getParameterValues(reportDescriptor, params.parameter, params.showArchived, params.filter, parameters);
	}

	/**
	 * Maps each value to a display label. Values that parse as UUIDs become item handles, are
	 * fetched in one call asking only for "name", and a non-empty name becomes the label.
	 * Unparseable values, items that cannot be fetched, and nameless items keep the raw value. An
	 * exception outside the per-value handling returns the input array itself.
	 */
	@Override
	public String[] getParameterValueLabels(ParamsGetParameterValueLabels params) {

		String[] values = params.values;
		String[] labels = new String[values.length];

		List<IItemHandle> handles = new ArrayList<IItemHandle>();
		try {

			// Unparseable values get their label filled in this loop. A non-null label marks a
			// slot that the fetch loop below must skip.
			for (int i = 0; i < values.length; ++i) {
				String value = values[i];
				try {
					UUID uuid = UUID.valueOf(value);
					// Every parseable value gets a handle of the iteration item type, whatever the
					// UUID actually names.
					IItemHandle handle = IIteration.ITEM_TYPE.createItemHandle(uuid, null);
					handles.add(handle);
				} catch (Exception e) {
					// invalid uuid
					getLog().debug("Cannot create item handle for parameter value " + value, e);
					labels[i] = value;
				}
			}

			if (handles.size() > 0) {
				// One fetchItems call covers all handles, requesting only the name property.
				IItem[] items = getItemService().fetchItems(handles.toArray(new IItemHandle[handles.size()]),
													  		new String[] { "name" });
				// j walks labels while i walks the fetched items; j advances past slots already
				// filled, so item i lands in the i-th empty slot. Example: values [x, u1, u2]
				// leave labels [x, null, null]. Item 0 then fills slot 1, and item 1 skips slot 1
				// and fills slot 2.
				int j = 0;
				for (int i = 0; i < items.length; ++i) {
					while (labels[j] != null) 
						j++;
					IItem item = items[i];
					// A null entry means the item could not be fetched, so the raw value becomes
					// the label.
					if (item == null) {
						getLog().debug("Could not fetch item for parameter value handle " + handles.get(i));
						labels[j] = values[j];
						continue;
					}
					else {
						try {
							// An item that does not implement INamed throws ClassCastException
							// here, which is caught below and falls back to the raw value.
							INamed namedElement = (INamed)item;
							String name = namedElement.getName();
							if ((name != null) && !name.isEmpty()) {
								labels[j] = name;
							} else {
								labels[j] = values[j];
							}
						}
						catch (Exception e) {
						  getLog().debug("Could not get name property for parameter value handle " + handles.get(i), e);
						  labels[j] = values[j];
						} 
					}
				}
				return labels;
			}

			return labels;
		}

		catch (Exception e) {
			// Any failure, including one from fetchItems, discards partially filled labels and
			// returns the raw values.
			getLog().debug("Error fetching parameter value labels.", e);
			return values;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CustomParamsDTO getCustomParams(ParamsGetCustomParams params) throws TeamRepositoryException {
		// The report may be resolved through queryUUID. The query descriptor is fetched a second
		// time, only when queryUUID is given; otherwise null is passed as the query.
		IReportDescriptor reportDescriptor = getReportDescriptorFromUUID(params.projectAreaUUID, params.reportUUID, params.queryUUID);
		IReportQueryDescriptor queryDescriptor = null;
		if (params.queryUUID != null) {
			queryDescriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
		}
		return getReportService().getCustomParams(reportDescriptor, queryDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ProcessAreaDTO getProcessAreaByUUID(ParamsGetProcessAreaByUUID params) throws TeamRepositoryException {

		// The UUID is tried as a project area first. A TeamRepositoryException or a
		// ClassCastException from that lookup falls back to the team-area lookup, and that
		// lookup's own failures propagate.
		IProcessWebUIService processWebUIService = getProcessWebUIService();
		IProcessRestService.ParmsUUID parmsUUID = new IProcessRestService.ParmsUUID();
		parmsUUID.uuid = params.uuid;

		try {
			ProcessAreaDTO projectAreaDTO = processWebUIService.getProjectAreaByUUID(parmsUUID);
			return projectAreaDTO;
		} catch (TeamRepositoryException e) { // first just try project area
			return processWebUIService.getTeamAreaByUUID(parmsUUID);
		} catch (java.lang.ClassCastException e) { // or team area
			return processWebUIService.getTeamAreaByUUID(parmsUUID);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportDescriptorDTO[] getReportDescriptors(ParamsGetReportDescriptors params) throws TeamRepositoryException {
		// Unlike the query listing, a missing or "null" ownerUUID falls back to the authenticated
		// user, so private reports are fetched for the caller unless an owner is given.
		IContributorHandle owner = null;
		if ((params.ownerUUID != null) && !params.ownerUUID.equals("null")) { //$NON-NLS-1$
			owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.ownerUUID), null);
		} else {
			owner = getAuthenticatedContributor();
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && !params.projectAreaUUID.equals("null")) { //$NON-NLS-1$
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.projectAreaUUID), null);
		}
		// An empty parameters array is normalised to null before it reaches
		// fetchReportDescriptors.
		String[] parameters = null;
		if ((params.parameters != null) && (params.parameters.length > 0)) {
			parameters = params.parameters;
		}
		// Two fetches OR different bits into the caller's flags: 4 for the owner's private reports
		// and 1 for shared reports with a null owner. Example: flags 2 become 6 and 3
		// respectively.
		IReportDescriptor[] privateDescriptors = getReportService().fetchReportDescriptors(owner, projectArea, null, null, parameters,
				4 | params.flags);
		IReportDescriptor[] sharedDescriptors = getReportService().fetchReportDescriptors(null, projectArea, null, null, parameters,
				1 | params.flags);
		List<ReportDescriptorDTO> dtos = new LinkedList<ReportDescriptorDTO>();
		// private reports first
		for (int i = 0; i < privateDescriptors.length; i++) {
			dtos.add(reportDescriptorToDTO(privateDescriptors[i], false));
		}
		// then shared ones
		for (int i = 0; i < sharedDescriptors.length; i++) {
			dtos.add(reportDescriptorToDTO(sharedDescriptors[i], false));
		}
		// Case-insensitive substring filter. Both sides are upper-cased with Locale.ENGLISH, so
		// the result does not depend on the server locale. Entries with a null name are kept.
		// Example: filter "def" keeps "Defects by Owner".
		if ((params.filter != null) && (params.filter.length() > 0)) {
			String upperFilter = params.filter.toUpperCase(Locale.ENGLISH);
			for (Iterator<ReportDescriptorDTO> iterator = dtos.iterator(); iterator.hasNext();) {
				ReportDescriptorDTO reportDescriptorDTO = iterator.next();
				String name = reportDescriptorDTO.getName();
				if (name != null) {
					name = name.toUpperCase(Locale.ENGLISH);
					if (name.toUpperCase(Locale.ENGLISH).indexOf(upperFilter) == -1) {
						iterator.remove();
					}
				}
			}
		}

		if (params.sortByName) {
			// Report names are compared ignoring case, unlike the folder and query sorts. Sorting
			// replaces the private-then-shared order with name order.
			Collections.sort(dtos, new Comparator<ReportDescriptorDTO>() {
				@Override
				public int compare(ReportDescriptorDTO o1, ReportDescriptorDTO o2) {
					String name1 = o1.getName();
					String name2 = o2.getName();
					if (name1 == null) {
						return -1;
					}
					return name1.compareToIgnoreCase(name2);
				}
			});
		}
		return (ReportDescriptorDTO[]) dtos.toArray(new ReportDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportDescriptorDTO getReportDescriptor(ParamsGetReportDescriptor params) throws TeamRepositoryException {
		// true adds the report engine descriptor to the single-report DTO.
		return reportDescriptorToDTO(getReportDescriptorFromUUID(params.projectAreaUUID, params.reportUUID, params.queryUUID), true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportQueryDescriptorDTO getQueryDescriptor(ParamsGetQueryDescriptor params) throws TeamRepositoryException {
		IReportQueryDescriptor descriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
		return queryDescriptorToDTO(descriptor, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportQueryDescriptorDTO[] getQueryDescriptors(ParamsGetQueryDescriptors params) throws TeamRepositoryException {
		// Without ownerUUID the owner stays null, unlike getReportDescriptors, unless the folder
		// check below narrows it to the caller.
		IContributorHandle owner = null;
		if ((params.ownerUUID != null) && !params.ownerUUID.equals("null")) { //$NON-NLS-1$
			owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.ownerUUID), null);
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && !params.projectAreaUUID.equals("null")) { //$NON-NLS-1$
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.projectAreaUUID), null);
		}
		IFolderDescriptorHandle folder = null;
		if ((params.folderUUID != null) && !params.folderUUID.equals("null")) { //$NON-NLS-1$
			folder = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.folderUUID), null);
			if (owner == null) {
				// we have to filter out other users' folders
				IFolderDescriptor systemFolder = getReportService().getSystemFolder(folder);
				if (systemFolder != null && !systemFolder.isShared()) {
					owner = getAuthenticatedContributor();
				}
			}
		}
		// The third and fourth arguments are null. folder stays null when no folder UUID was
		// given.
		IReportQueryDescriptor[] descriptors = getReportService().fetchQueryDescriptors(owner, projectArea, null, null, folder,
				params.flags);
		List<ReportQueryDescriptorDTO> dtos = new LinkedList<ReportQueryDescriptorDTO>();
		for (int i = 0; i < descriptors.length; i++) {
			dtos.add(queryDescriptorToDTO(descriptors[i], false));
		}
		// Same English-locale substring filter as for reports. The sort below compares names
		// case-sensitively.
		if ((params.filter != null) && (params.filter.length() > 0)) {
			String upperFilter = params.filter.toUpperCase(Locale.ENGLISH);
			for (Iterator<ReportQueryDescriptorDTO> iterator = dtos.iterator(); iterator.hasNext();) {
				ReportQueryDescriptorDTO reportQueryDescriptorDTO = iterator.next();
				String name = reportQueryDescriptorDTO.getName();
				if (name != null) {
					name = name.toUpperCase(Locale.ENGLISH);
					if (name.toUpperCase(Locale.ENGLISH).indexOf(upperFilter) == -1) {
						iterator.remove();
					}
				}
			}
		}
		if (params.sortByName) {
			Collections.sort(dtos, new Comparator<ReportQueryDescriptorDTO>() {
				@Override
				public int compare(ReportQueryDescriptorDTO o1, ReportQueryDescriptorDTO o2) {
					String name1 = o1.getName();
					String name2 = o2.getName();
					if (name1 == null) {
						return -1;
					}
					return name1.compareTo(name2);
				}
			});
		}
		return (ReportQueryDescriptorDTO[]) dtos.toArray(new ReportQueryDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IReportBaseParameter[] getParameters(ParamsGetParameters params) throws TeamRepositoryException {
		IReportDescriptor reportDescriptor = getReportDescriptorFromUUID(params.projectAreaUUID, params.reportUUID, params.queryUUID);
		return getReportService().getParameters(reportDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRenderedQuery(ParamsGetRenderedQuery params) throws TeamRepositoryException {
		// Turns a query request into a report request. The display flags are copied, the report
		// comes from the query's report handle, and the query's saved parameters are merged under
		// the request's own before the request goes through getRenderedReport.
		ParamsGetRenderedReport reportParams = new ParamsGetRenderedReport();
		reportParams.getCached = params.getCached;
		reportParams.showArchived = params.showArchived;
		reportParams.rcpCall = params.rcpCall;
		reportParams.urlPrefix = params.urlPrefix;
		reportParams.serverURL = params.serverURL;

		IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
		// By default the report is addressed by the item UUID of the query's report.
		reportParams.reportUUID = queryDescriptor.getReport().getItemId().getUuidValue();
		if ((params.projectAreaUUID != null) && (params.projectAreaUUID.length() > 0)) {
			IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(queryDescriptor.getReport(),
					IRepositoryItemService.COMPLETE);
			// When a project area is given and differs from the report's own, the report is
			// addressed by its report id within that project area instead of its item UUID.
			// fetchReportDescriptor then resolves it there.
			if (!params.projectAreaUUID.equals(reportDescriptor.getProjectArea().getItemId().getUuidValue())) {
				reportParams.projectAreaUUID = params.projectAreaUUID;
				reportParams.reportUUID = reportDescriptor.getId();
			}
		}

		List<String> parameterNames = new LinkedList<String>();
		List<String> parameterValues = new LinkedList<String>();
		// Request parameters come first and win on equal names; the query's saved entries fill in
		// the rest.
		mergeParameters(params.parameterName, params.parameterValue, parameterNames, parameterValues, queryDescriptor);
		reportParams.parameterName = (String[]) parameterNames.toArray(new String[parameterNames.size()]);
		reportParams.parameterValue = (String[]) parameterValues.toArray(new String[parameterValues.size()]);

		return getRenderedReport(reportParams);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRenderedReport(ParamsGetRenderedReport params) throws TeamRepositoryException {
		// Looks up the report by project area UUID and report UUID or id. A null result becomes
		// IllegalArgumentException with the UUID appended.
		IReportDescriptor reportDescriptor = getReportService().fetchReportDescriptor(params.projectAreaUUID, params.reportUUID);
		if (reportDescriptor == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + params.reportUUID); //$NON-NLS-1$
		}

		// The report's process area decides how rendering runs. It is fetched completely because
		// ReportDisplayOperation and getServerProcess receive the item itself.
		IProcessAreaHandle processAreaHandle = reportDescriptor.getProcessArea();
		final IProcessArea processArea;
		if (processAreaHandle == null) {
			processArea = null;
		} else {
			processArea = (IProcessArea) getItemService().fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
		}

		String[] parameterName = params.parameterName;
		String[] parameterValue = params.parameterValue;
		// A non-empty queryUUID merges that query's saved parameters under the request's, so
		// explicit request parameters win for equal names.
		if ((params.queryUUID != null) && (params.queryUUID.length() > 0)) {

			IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
			List<String> parameterNames = new LinkedList<String>();
			List<String> parameterValues = new LinkedList<String>();
			mergeParameters(parameterName, parameterValue, parameterNames, parameterValues, queryDescriptor);
			parameterName = (String[]) parameterNames.toArray(new String[parameterNames.size()]);
			parameterValue = (String[]) parameterValues.toArray(new String[parameterValues.size()]);
		}
		// Declared final because the anonymous operation below captures it.
		final Map<String, String> parameters = new HashMap<String, String>();
		fillParamsMap(parameterName, parameterValue, parameters);

		// Without a process area there is nothing to advise, so the report service renders
		// immediately.
		if (processArea == null) {
			return getReportService().getRenderedReport(reportDescriptor, parameters, params.showArchived, params.getCached,
				params.rcpCall, params.urlPrefix, params.serverURL, params.requestId);
		} else {
			IServerProcess serverProcess = getProcessService().getServerProcess(processArea);
			// The anonymous operation stores the rendered string in its own field, so getResult
			// can hand it back after run has been called.
			ReportDisplayOperation op = new ReportDisplayOperation(processArea) {
				private String result = null;

				@Override
				public String getResult() {
					return result;
				}

				@Override
				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
					result = ReportRestService.this.getReportService().getRenderedReport(reportDescriptor, parameters, params.showArchived, params.getCached,
							params.rcpCall, params.urlPrefix, params.serverURL, params.requestId);
					return null;
				}
			};
			// advise is called before run, and its report decides whether rendering happens at
			// all.
			IOperationReport report = serverProcess.advise(op);
			if (report != null) {
				// severity 4 is an error
				if (report.getSeverity() == 4) {
					// The summaries of every non-null info with non-empty text are joined with
					// newline terminators and returned in place of the rendered report. Example:
					// summaries "A" and "B" give "A\nB\n".
					IReportInfo[] infos = report.getInfos();
					StringBuffer error = new StringBuffer();
					if (infos != null) {
						for (IReportInfo info : infos) {
							if (info != null) {
								String summary = info.getSummary();
								if (summary != null && summary.length() > 0) {
									error.append(summary).append('\n');
								}
							}
						}
					}
					// An error report with no usable summaries falls through, and the report is
					// still rendered.
					if (error.length() > 0) {
						return error.toString();
					}
				}
			}
			// run is invoked directly with a null configuration once advice has passed. This call
			// is what actually renders.
			op.run(null, new NullProgressMonitor());
			return op.getResult();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRenderedReportFromBundle(ParamsGetRenderedReportFromBundle params) throws TeamRepositoryException {
		// Rendering from a bundle path needs no report descriptor, query or process area, so only
		// the parameter map is built.
		String[] parameterName = params.parameterName;
		String[] parameterValue = params.parameterValue;
		Map<String, String> parameters = new HashMap<String, String>();
		fillParamsMap(parameterName, parameterValue, parameters);

		return getReportService().getRenderedReportFromBundle(params.bundle, params.path, parameters, params.showArchived,
				params.urlPrefix, params.serverURL);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FolderDescriptorDTO[] getRootFolderDescriptors(ParamsGetRootFolderDescriptors params) throws TeamRepositoryException {
		// Unlike getFolderDescriptors, ownerUUID is not compared with the string "null", and there
		// is no current-user fallback.
		IContributorHandle owner = null;
		if (params.ownerUUID != null) {
			owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.ownerUUID), null);
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && !params.projectAreaUUID.equals("null")) { //$NON-NLS-1$
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.projectAreaUUID), null);
		}
		IFolderDescriptor[] descriptors = getReportService().fetchRootFolderDescriptors(owner, projectArea, null, params.flags);
		List<FolderDescriptorDTO> dtos = new LinkedList<FolderDescriptorDTO>();
		for (int i = 0; i < descriptors.length; i++) {
			dtos.add(folderDescriptorToDTO(descriptors[i]));
		}
		return (FolderDescriptorDTO[]) dtos.toArray(new FolderDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ISnapshotDescriptor getSnapshotDescriptor(ParamsSnapshotName params) throws TeamRepositoryException {
		return getDataWarehouseService().fetchSnapshotDescriptorByName(params.snapshotName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FolderDescriptorDTO[] getSystemRootFolderDescriptors() throws TeamRepositoryException {
		// The fixed flag value 8 is passed with no owner or project-area filter.
		IFolderDescriptor[] descriptors = getReportService().fetchRootFolderDescriptors(null, null, null, 8);
		List<FolderDescriptorDTO> dtos = new LinkedList<FolderDescriptorDTO>();
		for (int i = 0; i < descriptors.length; i++) {
			dtos.add(folderDescriptorToDTO(descriptors[i]));
		}
		return (FolderDescriptorDTO[]) dtos.toArray(new FolderDescriptorDTO[dtos.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getContainingProjectAreaItemIds(ParamsGetProjectAreaItemIds params) throws TeamRepositoryException {
		// A report id rather than an item UUID is required. Each containing project area is
		// returned as its item UUID string, in the order the service gives them.
		if (params.reportId == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.1")); //$NON-NLS-1$
		}
		IProjectAreaHandle[] projectAreas = getReportService().fetchContainingProjectAreas(params.reportId);
		String[] itemIds = new String[projectAreas.length];
		int index = 0;
		for (IProjectAreaHandle projectArea : projectAreas) {
			itemIds[index] = projectArea.getItemId().getUuidValue();
			index++;
		}
		return itemIds;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRepositoryRootItemId() throws TeamRepositoryException {
		return getItemService().getRepositoryRoot().getItemId().getUuidValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRepoRootIdForTarget(ParamsGetRepoRootIdForTarget params) throws TeamRepositoryException {
		// An empty or missing URL returns null without calling FriendsUtil. An IOException while
		// resolving the registered application also returns null.
		if ((params.url == null) || (params.url.length() == 0)) {
			return null;
		}

		try {
			return FriendsUtil.getRepositoryRootUUID(FriendsUtil.getRegisteredAppForUrl(params.url));
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getSnapshotSchedulingDefaults() throws TeamRepositoryException {
		// Each value starts as an empty string and stays empty if its property is not found. A
		// property with an override value uses that value, otherwise its default.
		String delay = "";
		IServerConfigurationRestService serverConfig = getServerConfigurationService();
		IServerConfigurationRestService.ParamsGetServiceConfiguration params = new IServerConfigurationRestService.ParamsGetServiceConfiguration();
		params.implementationClassName = REMOTE_SNAPSHOT_MANAGER_CLASS;
		// The configuration of the remote snapshot manager class supplies the delay property.
		ServiceConfigurationDTO config = serverConfig.getServiceConfiguration(params);
		List<ConfigurationPropertyDTO> properties = config.getProperties();
		for (ConfigurationPropertyDTO property : properties) {
			if (property.getName().compareTo(DELAY_CONFIGURATION_PROPERTY) == 0) {
				delay = (property.getOverrideValue() != null) ? property.getOverrideValue() : property.getDefaultValue();
			}
		}
		String startTime = "";
		// the start time comes from a second service configuration
		params.implementationClassName = "com.ibm.team.datawarehouse.service.internal.MetaDataService";
		config = serverConfig.getServiceConfiguration(params);
		properties = config.getProperties();
		for (ConfigurationPropertyDTO property : properties) {
			if (property.getName().compareTo(START_TIME_CONFIGURATION_PROPERTY) == 0) {
				startTime = (property.getOverrideValue() != null) ? property.getOverrideValue() : property.getDefaultValue();
			}
		}
		// Callers receive the start time first and the delay second.
		return new String[] { startTime, delay };
	}

	/**
	 * Fetches the current application ETL data from the local data warehouse instance.
	 * 
	 * @return Encodable application ETL data, in string format.
	 */
	@Override
	public String getApplicationEtlData() throws TeamRepositoryException {
		// ByteArrayOutputStream.toString decodes the bytes with the platform default charset. The
		// text is then URL-encoded as UTF-8, and the unencoded text is returned only if that
		// encoding is reported unsupported.
		ByteArrayOutputStream stream = getDataWarehouseService().getLocalApplicationEtlData();

		try {

			return URLEncoder.encode(stream.toString(), "UTF-8");

		} catch (UnsupportedEncodingException e) {

			return stream.toString();

		}
	}

	/**
	 * Fetches the current ETL data of all applications.
	 * 
	 * @return Encodable application ETL data, in string representation of EtlApplications.
	 */
	@Override
	public String getAllApplicationEtlData() throws TeamRepositoryException {

		// Missing application data gives an empty string. Otherwise the data is serialized to XML
		// by serializeApplicationEtlData and URL-encoded.
		EtlApplications appData = getDataWarehouseService().getEtlApplications();
		if (appData == null) {
			return "";
		}

		try {

			return URLEncoder.encode(serializeApplicationEtlData(appData), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StatusDTO getDataWarehouseInitializationStatus() throws TeamRepositoryException {
		return getDataWarehouseService().getDataWarehouseInitializationStatus();
	}

	/**
	 * returns the results of a data warehouse diagnostic analysis.
	 */
	@Override
	public DiagnosticsDTO[] getPerformDataWarehouseDiagnostics() throws TeamRepositoryException {
		List<DiagnosticsDTO> list = getDataWarehouseService().getDataWarehouseDiagnostics();
		// The service's list is copied into an array of exactly its size.
		return list.toArray(new DiagnosticsDTO[list.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EtlJobDTO[] getEtlJobHistory(ParamsEtlJobHistorySize params) throws TeamRepositoryException {
		return getDataWarehouseService().fetchEtlJobHistory(null, params.size, true);
	}

	/**
	 * In a cluster, every member is visited. For other nodes the request is forwarded to their
	 * getSnapshotDescriptorsOnNode, and the member that is this node is served from the local
	 * warehouse. Results are merged by name plus qualified class name, with local entries first.
	 */
	@Override
	public SnapshotDescriptorDTO[] getSnapshotDescriptors(ParamsGetSnapshotDescriptors params) throws TeamRepositoryException {

		ClusterMemberDTO[] nodes = getClusterMemberService().getClusterMembers();

		SnapshotDescriptorDTO[] descriptors = null;
		if (nodes.length > 1) {
			List<SnapshotDescriptorDTO[]> others = new ArrayList<SnapshotDescriptorDTO[]>(nodes.length - 1);
			for (int i = 0; i < nodes.length; ++i) {
				ClusterMemberDTO member = nodes[i];
				GetSnapahotDescriptorsRedirectToClusterNode r2cn = new GetSnapahotDescriptorsRedirectToClusterNode(
						TeamServiceContext.getCurrent(), getInternalOAuthConsumerService(), getOAuthImplicitKeyService(), member);
				// isRedirectedToAnotherClusterNode both decides and sends. It returns false for
				// this node's own member and also when forwarding throws; in that case the local
				// fetch runs again and overwrites descriptors.
				if (r2cn.isRedirectedToAnotherClusterNode()) {
					// getDescriptors waits in 100 ms steps until the response handler has run. It
					// yields null if deserializing the answer failed.
					others.add(r2cn.getDescriptors());
				} else {
					descriptors = getDataWarehouseService().fetchSnapshotDescriptors(params.flags);
				}
			}

			Map<String, SnapshotDescriptorDTO> allDescriptors = new LinkedHashMap<String, SnapshotDescriptorDTO>();
			if (descriptors != null) {
				for (SnapshotDescriptorDTO descriptor : descriptors) {
					if (descriptor == null) {
						continue;
					}
					// The key is the name, or name:qualifiedClassName when a class name exists.
					// Example: name "Snap" with class "a.B" gives "Snap:a.B".
					String key = (descriptor.getQualifiedClassName() == null) ? descriptor.getName() : descriptor.getName() + ':'
							+ descriptor.getQualifiedClassName();
					allDescriptors.put(key, descriptor);
				}
			}

			for (SnapshotDescriptorDTO[] otherDescriptors : others) {
				if (otherDescriptors == null) {
					continue;
				}
				for (SnapshotDescriptorDTO otherDescriptor : otherDescriptors) {
					if (otherDescriptor == null) {
						continue;
					}
					// key by name, plus the class name when present
					String key = (otherDescriptor.getQualifiedClassName() == null) ? otherDescriptor.getName() : otherDescriptor
							.getName() + ':' + otherDescriptor.getQualifiedClassName();
					// equal name and class + currently running favors the current running job
					if (otherDescriptor.isCurrentlyRunning()) {
						allDescriptors.put(key, otherDescriptor);
					} else if (!allDescriptors.containsKey(key)) {
						allDescriptors.put(key, otherDescriptor);
					}
				}
			}

			// LinkedHashMap keeps first-insertion order. Local descriptors therefore come first,
			// and a running remote one replaces a value in place without moving its position.
			Collection<SnapshotDescriptorDTO> values = allDescriptors.values();
			descriptors = values.toArray(new SnapshotDescriptorDTO[values.size()]);
		} else {
			// With a single node, or none, only the local warehouse is asked.
			descriptors = getDataWarehouseService().fetchSnapshotDescriptors(params.flags);
		}

		return descriptors;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SnapshotDescriptorDTO[] getSnapshotDescriptorsOnNode(ParamsGetSnapshotDescriptors params) throws TeamRepositoryException {
		// Forwarded calls land here: getOriginalURI appends "OnNode" to the path, so other nodes
		// answer from their local warehouse without fanning out again.
		return getDataWarehouseService().fetchSnapshotDescriptors(params.flags);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public EtlJobDTO[] getRunningEtlJobs() throws TeamRepositoryException {
		// Same fan-out as getSnapshotDescriptors, but jobs are keyed by name only. A remote job
		// with an already seen name replaces the earlier entry unconditionally.
		ClusterMemberDTO[] nodes = getClusterMemberService().getClusterMembers();

		EtlJobDTO[] descriptors = null;
		if (nodes.length > 1) {
			List<EtlJobDTO[]> others = new ArrayList<EtlJobDTO[]>(nodes.length - 1);
			for (int i = 0; i < nodes.length; ++i) {
				ClusterMemberDTO member = nodes[i];
				GetRunningEtlJobsRedirectToClusterNode r2cn = new GetRunningEtlJobsRedirectToClusterNode(
						TeamServiceContext.getCurrent(), getInternalOAuthConsumerService(), getOAuthImplicitKeyService(), member);
				if (r2cn.isRedirectedToAnotherClusterNode()) {
					others.add(r2cn.getDescriptors());
				} else {
					descriptors = getDataWarehouseService().fetchRunningEtlJobs();
				}
			}

			Map<String, EtlJobDTO> allDescriptors = new LinkedHashMap<String, EtlJobDTO>();
			if (descriptors != null) {
				for (EtlJobDTO descriptor : descriptors) {
					if (descriptor == null) {
						continue;
					}
					allDescriptors.put(descriptor.getName(), descriptor);
				}
			}

			for (EtlJobDTO[] otherDescriptors : others) {
				if (otherDescriptors == null) {
					continue;
				}
				for (EtlJobDTO otherDescriptor : otherDescriptors) {
					if (otherDescriptor == null) {
						continue;
					}
					allDescriptors.put(otherDescriptor.getName(), otherDescriptor);
				}
			}

			Collection<EtlJobDTO> values = allDescriptors.values();
			descriptors = values.toArray(new EtlJobDTO[values.size()]);

		} else {
			descriptors = getDataWarehouseService().fetchRunningEtlJobs();
		}

		return descriptors;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EtlJobDTO[] getRunningEtlJobsOnNode() throws TeamRepositoryException {
		// Local-only counterpart that forwarded getRunningEtlJobs calls reach.
		return getDataWarehouseService().fetchRunningEtlJobs();
	}

	/**
	 * responds with an indication of whether one or more ETLs are currently executing on any node of the cluster.
	 */
	@Override
	public boolean getAreEtlsCurrentlyExecuting() throws TeamRepositoryException {

		ClusterMemberDTO[] nodes = getClusterMemberService().getClusterMembers();

		// A single node answers locally. In a cluster the local check still runs first, so a local
		// hit sends no remote requests.
		if (nodes.length <= 1) {
			return getDataWarehouseService().currentlyExecutingEtls();
		}

		if (getDataWarehouseService().currentlyExecutingEtls()) {
			return true;
		}

		for (int i = 0; i < nodes.length; ++i) {
			ClusterMemberDTO member = nodes[i];
			GetAreEtlsCurrentlyExecutingRedirectToClusterNode r2cn = new GetAreEtlsCurrentlyExecutingRedirectToClusterNode(
					TeamServiceContext.getCurrent(), getInternalOAuthConsumerService(), getOAuthImplicitKeyService(), member);
			// The loop stops at the first node that reports true. The local member and unreachable
			// nodes both return false from isRedirectedToAnotherClusterNode, so they are skipped.
			if (r2cn.isRedirectedToAnotherClusterNode() && r2cn.areEtlsCurrentlyExecuting()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * responds with an indication of whether one or more ETLs within the local data warehouse instance are currently
	 * executing.
	 */
	@Override
	public boolean getAreEtlsCurrentlyExecutingOnNode() throws TeamRepositoryException {
		return getDataWarehouseService().currentlyExecutingEtls();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IReportParameterValues postComputeParameterValues(ParamsGetParameterValues params) throws TeamRepositoryException {
		// The post variants take the same params types as the get methods and delegate to them
		// unchanged.
		return getParameterValues(params);
	}

	@Override
	public String postRenderQuery(ParamsGetRenderedQuery params) throws TeamRepositoryException {
		return getRenderedQuery(params);
	}

	@Override
	public String postRenderReport(ParamsGetRenderedReport params) throws TeamRepositoryException {

		return getRenderedReport(params);
	}

	@Override
	public String postRenderReportFromBundle(ParamsGetRenderedReportFromBundle params) throws TeamRepositoryException {

		return getRenderedReportFromBundle(params);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean postInitializeDataWarehouse() throws TeamRepositoryException {

		return getDataWarehouseService().initializeDataWarehouse();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postGrantReadAccess() throws TeamRepositoryException {
		getDataWarehouseService().grantReadAccess();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postCreateAllSnapshotSchemas() throws TeamRepositoryException {
		getDataWarehouseService().createAllSnapshotSchemas();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postCreateSnapshotSchema(ParamsSnapshotName params) throws TeamRepositoryException {
		getDataWarehouseService().createSnapshotSchema(params.snapshotName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteFolderDescriptor(ParamsDeleteFolderDescriptor params) throws TeamRepositoryException {
		// Only the presence of folderUUID is checked before the handle is built and passed to
		// deleteFolderDescriptor.
		if (params.folderUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.10")); //$NON-NLS-1$
		}
		IFolderDescriptorHandle descriptor = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.folderUUID), null);
		getReportService().deleteFolderDescriptor(descriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteReportDescriptor(ParamsDeleteReportDescriptor params) throws TeamRepositoryException {
		if (params.reportUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.1")); //$NON-NLS-1$
		}
		IReportDescriptorHandle descriptor = (IReportDescriptorHandle) IReportDescriptor.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.reportUUID), null);
		getReportService().deleteReportDescriptor(descriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteQueryDescriptor(ParamsDeleteQueryDescriptor params) throws TeamRepositoryException {
		if (params.queryUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.11")); //$NON-NLS-1$
		}
		// The temporary copy is removed first in every case. The stored query is also deleted
		// unless onlyIfInTempStorage is set, and micro reports use the quick delete path.
		IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
		getReportService().deleteTempReportQueryDescriptor(queryDescriptor);
		if (!params.onlyIfInTempStorage) {
			IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(queryDescriptor.getReport(),
					IRepositoryItemService.COMPLETE);
			if (reportDescriptor.isMicro()) {
				getReportService().quickDeleteQueryDescriptor(queryDescriptor);
			} else {
				getReportService().deleteQueryDescriptor(queryDescriptor);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postExportAllSnapshotData(ParamsExportAllSnapshotData params) throws TeamRepositoryException {
		getDataWarehouseService().exportAllSnapshotData(params.filePath, params.recordCount);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postExportSnapshotData(ParamsExportSnapshotData params) throws TeamRepositoryException {
		getDataWarehouseService().exportSnapshotData(params.snapshotName, params.filePath, params.recordCount);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postImportSnapshotData(ParamsImportSnapshotData params) throws TeamRepositoryException {
		getDataWarehouseService().importSnapshotData(params.filePath, params.recordCount);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postResetReportDescriptor(ParamsResetReportDescriptor params) throws TeamRepositoryException {
		// A null lookup result is rejected. resetReportDescriptor then receives a working copy
		// rather than the fetched item.
		IReportDescriptor reportDescriptor = getReportService().fetchReportDescriptor(params.projectAreaUUID, params.reportUUID);
		if (reportDescriptor == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + params.reportUUID); //$NON-NLS-1$
		}
		reportDescriptor = (IReportDescriptor) reportDescriptor.getWorkingCopy();
		getReportService().resetReportDescriptor(reportDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postRenameFolderDescriptor(ParamsRenameFolderDescriptor params) throws TeamRepositoryException {
		// Both name and folder UUID must be non-empty. These failures carry no message.
		if (params.name == null || params.name.length() == 0)
			throw new IllegalArgumentException();
		if (params.folderUUID == null || params.folderUUID.length() == 0)
			throw new IllegalArgumentException();

		// Fetch, take a working copy, change only the name, then save; all other fields stay as
		// stored.
		IFolderDescriptor folderDescriptor = (IFolderDescriptor) getItemService().fetchItem(
				IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.folderUUID), null), IRepositoryItemService.COMPLETE)
				.getWorkingCopy();
		folderDescriptor.setName(params.name);
		getReportService().saveFolderDescriptor(folderDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postRenameQueryDescriptor(ParamsRenameQueryDescriptor params) throws TeamRepositoryException {
		if (params.name == null || params.name.length() == 0)
			throw new IllegalArgumentException();
		if (params.queryUUID == null || params.queryUUID.length() == 0)
			throw new IllegalArgumentException();

		IReportQueryDescriptor queryDescriptor = (IReportQueryDescriptor) getReportService().fetchQueryDescriptor(params.queryUUID)
				.getWorkingCopy();
		queryDescriptor.setName(params.name);
		// false is passed as the second argument of saveQueryDescriptor.
		getReportService().saveQueryDescriptor(queryDescriptor, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String postSaveFolderDescriptor(ParamsSaveFolderDescriptor params) throws TeamRepositoryException {
		// Creates a new folder when folderUUID is empty, otherwise edits a working copy of the
		// stored one. Returns the item UUID after saving.
		if (params.name == null || params.name.length() == 0)
			throw new IllegalArgumentException();
		IFolderDescriptor descriptor;
		if (params.folderUUID == null || params.folderUUID.length() == 0) {
			descriptor = (IFolderDescriptor) IFolderDescriptor.ITEM_TYPE.createItem();
		} else {
			descriptor = (IFolderDescriptor) getItemService().fetchItem(
					IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.folderUUID), null), IRepositoryItemService.COMPLETE)
					.getWorkingCopy();
		}

		descriptor.setName(params.name);
		descriptor.setDescription(params.description);

		// An existing owner is kept. A new folder takes the caller as owner.
		IContributorHandle owner = descriptor.getOwner();
		if (owner == null) {
			owner = getAuthenticatedContributor();
		}
		if (params.processAreaUUID != null) {
			// processAreaUUID is tried as a team area, fetched with only name and projectArea. If
			// it is not found or is not a team area, the same UUID is used as a project-area
			// handle for both the project and process arguments of setup.
			try {
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
						UUID.valueOf(params.processAreaUUID), null);
				ITeamArea teamArea = (ITeamArea) getItemService().fetchItem(teamAreaHandle, new String[] { "name", "projectArea" }); //$NON-NLS-1$ //$NON-NLS-2$
				descriptor.setup(teamArea.getProjectArea(), teamAreaHandle, owner, params.shared);
			} catch (ItemNotFoundException e) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
						UUID.valueOf(params.processAreaUUID), null);
				descriptor.setup(projectAreaHandle, projectAreaHandle, owner, params.shared);
			} catch (ClassCastException e) {
				IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
						UUID.valueOf(params.processAreaUUID), null);
				descriptor.setup(projectAreaHandle, projectAreaHandle, owner, params.shared);
			}
		} else {
			// Without a process area, setup receives null for both the project area and the
			// process area.
			descriptor.setup(null, null, owner, params.shared);
		}
		// A parent UUID sets the parent; otherwise makeRoot detaches the folder. With neither, an
		// existing parent is kept.
		if (params.parentUUID != null && params.parentUUID.length() != 0) {
			descriptor.setParent((IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.parentUUID),
					null));
		} else if (params.makeRoot) {
			descriptor.setParent(null);
		}
		getReportService().saveFolderDescriptor(descriptor);
		return descriptor.getItemId().getUuidValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String postSaveQueryDescriptor(ParamsSaveQueryDescriptor params) throws TeamRepositoryException {
		// Names and values must either both be present with equal length or both be null. A mix of
		// null and non-null fails the reference comparison. At least one of queryUUID or
		// reportUUID is then required.
		if (params.parameterName != null && params.parameterValue != null) {
			if (params.parameterName.length != params.parameterValue.length) {
				throw new IllegalArgumentException();
			}
		} else if (params.parameterName != params.parameterValue) {
			throw new IllegalArgumentException();
		}
		if ((params.queryUUID == null || params.queryUUID.length() == 0)
				&& (params.reportUUID == null || params.reportUUID.length() == 0)) {
			throw new IllegalArgumentException();
		}
		IReportQueryDescriptor queryDescriptor;
		// An empty queryUUID creates a new query; otherwise a working copy of the stored one is
		// edited.
		if (params.queryUUID == null || params.queryUUID.length() == 0)
			queryDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE
					.createItem();
		else
			queryDescriptor = (IReportQueryDescriptor) getReportService().fetchQueryDescriptor(params.queryUUID).getWorkingCopy();
		IInternalReportService service = getReportService();

		IReportDescriptor reportDescriptor;
		// A given reportUUID re-points the query at that report, resolved within projectAreaUUID.
		// Otherwise the query's current report is fetched, which requires an existing query.
		if (params.reportUUID != null && params.reportUUID.length() > 0) {
			reportDescriptor = service.fetchReportDescriptor(params.projectAreaUUID, params.reportUUID);
			queryDescriptor.setReport((IReportDescriptorHandle) reportDescriptor.getItemHandle());
		} else {
			reportDescriptor = (IReportDescriptor) getItemService().fetchItem(queryDescriptor.getReport(),
					IRepositoryItemService.COMPLETE);
		}
		// An empty name or description leaves the current value untouched.
		if (params.name != null && params.name.length() > 0)
			queryDescriptor.setName(params.name);
		if (params.description != null && params.description.length() > 0)
			queryDescriptor.setDescription(params.description);
		// A folder UUID sets the folder, makeRoot clears it, and with neither the folder stays as
		// it was.
		if (params.folderUUID != null && params.folderUUID.length() > 0) {
			queryDescriptor.setFolder((IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.folderUUID), null));
		} else if (params.makeRoot) {
			queryDescriptor.setFolder(null);
		}
		// Unless ignoreParameters is set, the stored parameters are replaced wholesale rather than
		// merged.
		if (!params.ignoreParameters && params.parameterName != null && params.parameterValue != null) {
			Map<String, String> map = queryDescriptor.getParameters();
			map.clear();
			fillParamsMap(params.parameterName, params.parameterValue, map);
		}
		// keepInTempStorage saves to temporary storage only. A permanent save first removes any
		// temporary copy and uses the quick path for micro reports.
		if (params.keepInTempStorage) {
			service.saveTempReportQueryDescriptor(queryDescriptor);
		} else {
			service.deleteTempReportQueryDescriptor(queryDescriptor);
			if (reportDescriptor.isMicro()) {
				service.quickSaveQueryDescriptor(queryDescriptor, params.sharedIfNullFolder);
			} else {
				service.saveQueryDescriptor(queryDescriptor, params.sharedIfNullFolder);
			}
		}
		return queryDescriptor.getItemId().getUuidValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String postSaveReportDescriptor(ParamsSaveReportDescriptor params) throws TeamRepositoryException {
		// An empty reportUUID means a new report item is created; otherwise a working copy of the
		// stored one is edited.
		boolean creating = params.reportUUID == null || params.reportUUID.length() == 0;
		IReportDescriptor reportDescriptor;
		if (creating)
			reportDescriptor = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem();
		else
			reportDescriptor = (IReportDescriptor) getItemService().fetchItem(
					IReportDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(params.reportUUID), null),
					IRepositoryItemService.COMPLETE).getWorkingCopy();

		IInternalReportService service = getReportService();
		if (params.name != null && params.name.length() > 0)
			reportDescriptor.setName(params.name);
		if (params.description != null && params.description.length() > 0)
			reportDescriptor.setDescription(params.description);
		if (params.reportId != null && params.reportId.length() > 0)
			reportDescriptor.setId(params.reportId);

		// The data-caching flag is always written, unlike the optional text fields above.
		reportDescriptor.setDataCachingSupport(params.supportsDataCaching);

		// processAreaUUID is first assumed to be a team area. If no team area with that UUID
		// exists, the same UUID becomes a project-area handle.
		IProcessAreaHandle processArea = null;
		if ((params.processAreaUUID != null) && (params.processAreaUUID.length() > 0)) {
			processArea = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.processAreaUUID), null);
			if (!getItemService().itemExists(processArea)) {
				processArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.processAreaUUID), null);
			}
		}
		IProjectAreaHandle projectArea = null;
		if ((params.projectAreaUUID != null) && (params.projectAreaUUID.length() > 0)) {
			projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(params.projectAreaUUID), null);
		}
		// The authenticated caller is passed as owner on every save, whether creating or editing.
		reportDescriptor.setup(projectArea, processArea, getAuthenticatedContributor(), params.shared);

		// find the design file, if present
		if (params.designLocation != null && !params.designLocation.equals("")) {
			// A design location requires size, content type and checksum; the first missing one is
			// named in the error. A malformed location URI becomes a TeamRepositoryException.
			if (params.designSize != null && params.designContentType != null && params.designChecksum != null) {

				try {
					IContent content = getContent(params.designLocation, params.designSize, params.designContentType,
							params.designChecksum);
					reportDescriptor.setDesignContent(params.designFileExtension, content);
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(Messages.getString("ReportRestService.4"), e);
				}
			} else {
				if (params.designSize == null)
					throw new TeamRepositoryException(NLS.bind(Messages.getString("ReportRestService.5"), "designSize", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$
				if (params.designContentType == null)
					throw new TeamRepositoryException(NLS.bind(Messages.getString("ReportRestService.5"), "designContentType", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$
				if (params.designChecksum == null)
					throw new TeamRepositoryException(NLS.bind(Messages.getString("ReportRestService.5"), "designChecksum", new Object[0])); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// add and replace resources
		if (params.resources != null) {
			// resources and oldResources are parallel to resourcesLocation, resourcesSize,
			// resourcesContentType and resourcesChecksum. Entry i renames oldResources[i] to
			// resources[i], and an empty old name marks a new resource, so oldResources must be
			// non-null whenever resources is.
			List<String> resourceList = Arrays.asList(params.resources);
			List<String> oldResourceList = Arrays.asList(params.oldResources);

			Map<String, IContent> contents = reportDescriptor.getContents();
			// The names are copied into an array first because the loop below removes and adds map
			// entries.
			String[] contentNames = contents.keySet().toArray(new String[contents.keySet().size()]);

			// first remove any resources no longer needed
			// names starting with com.ibm.team.reports.design are reserved for the design file resource
			for (String resourceName : contentNames) {
				if (!resourceName.startsWith("com.ibm.team.reports.design")) {
					// Existing contents whose names are not listed among the old names are
					// dropped.
					if (oldResourceList.contains(resourceName) == false) {
						contents.remove(resourceName);
					}
					// next rename or replace the existing resources
					if (oldResourceList.contains(resourceName)) {
						// Example: oldResources ["a.css"] with resources ["b.css"] re-keys the
						// stored "a.css" as "b.css". A non-empty resourcesLocation[0] then
						// replaces its content with the uploaded one.
						int oldIndex = oldResourceList.indexOf(resourceName);
						// get the name of the new resource from the list of resource names
						String newResourceName = (String) resourceList.get(oldIndex);
						if (resourceList.get(oldIndex).equals(resourceName) == false) {
							IContent content = contents.get(resourceName);
							contents.remove(resourceName);
							contents.put(newResourceName, content);
						}
						// An empty location keeps the existing content, so only a rename happens.
						if (params.resourcesLocation[oldIndex].equals("") == false) {
							int index = oldIndex;
							try {
								IContent content = getContent(params.resourcesLocation[index], params.resourcesSize[index],
										params.resourcesContentType[index], params.resourcesChecksum[index]);
								contents.put(newResourceName, content);
							} catch (URISyntaxException e) {
								throw new TeamRepositoryException(Messages.getString("ReportRestService.4"), e);
							}
						}
					}
				}
			}
			// finally add any brand new resources
			for (int i = 0; i < params.resources.length; i++) {
				// An empty old name means resource i is added from its uploaded location.
				if (params.oldResources[i].equals("")) { //$NON-NLS-1$
					String resource = params.resources[i];
					try {
						IContent content = getContent(params.resourcesLocation[i], params.resourcesSize[i],
								params.resourcesContentType[i], params.resourcesChecksum[i]);
						contents.put(resource, content);
					} catch (URISyntaxException e) {
						throw new TeamRepositoryException(Messages.getString("ReportRestService.4"), e);
					}
				}
			}
		}
		// Everything above edits the in-memory descriptor; nothing is stored until this save.
		service.saveReportDescriptor(reportDescriptor);
		return reportDescriptor.getItemId().getUuidValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postSaveMissingReportDescriptors(ParamsSaveMissingReportDescriptors params) throws TeamRepositoryException {
		// Fetches the same candidate list as getMissingSharedReportDescriptors and saves only
		// those whose report id appears in reportIds. With a source project area, each saved
		// descriptor gets it as parent project area.
		if (params.processAreaUUID == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.6")); //$NON-NLS-1$
		}
		IProcessArea processArea = getProcessArea(params.processAreaUUID);
		IProjectArea sourceProjectArea = null;
		if (params.sourceProjectAreaUUID != null) {
			sourceProjectArea = (IProjectArea) getProcessArea(params.sourceProjectAreaUUID);
		}
		IInternalReportService reportService = getReportService();
		List<String> ids = Arrays.asList(params.reportIds);
		IReportDescriptor[] reportDescriptors = null;
		if (params.sourceProjectAreaUUID == null) {
			reportDescriptors = getReportService().fetchMissingSharedReportDescriptors(processArea);
		} else {
			reportDescriptors = getReportService().fetchMissingReportDescriptors(processArea, sourceProjectArea);
		}
		for (int i = 0; i < reportDescriptors.length; i++) {
			if (ids.contains(reportDescriptors[i].getId())) {
				if (sourceProjectArea != null)
					reportDescriptors[i].setParentProjectArea((IProjectAreaHandle) sourceProjectArea.getItemHandle());
				((IReportService) reportService).saveReportDescriptor(reportDescriptors[i]);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postSetDefaultQueryDescriptor(ParamsSetDefaultQueryDescriptor params) throws TeamRepositoryException {
		// The default query is set for the caller, not for a contributor named in the request.
		IContributorHandle contributor = getAuthenticatedContributor();
		IReportQueryDescriptorHandle query = (IReportQueryDescriptorHandle) IReportQueryDescriptor.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.queryUUID), null);
		getReportService().setDefaultQueryDescriptor(contributor, query);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postSetDefaultReportDescriptor(ParamsSetDefaultReportDescriptor params) throws TeamRepositoryException {
		// The report's existence is checked by project area and report UUID before the
		// project-area handle is built from the same UUID string.
		IReportDescriptor reportDescriptor = getReportService().fetchReportDescriptor(params.projectAreaUUID, params.reportUUID);
		if (reportDescriptor == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + params.reportUUID); //$NON-NLS-1$
		}
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
				UUID.valueOf(params.projectAreaUUID), null);
		getReportService().setDefaultReportDescriptor(projectArea, reportDescriptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postUpdateAllSnapshotData() throws TeamRepositoryException {
		// 0 is passed as flags; postUpdateSomeSnapshotData passes the caller's flags to the same
		// method.
		getDataWarehouseService().updateAllSnapshotData(0);
	}

	@Override
	public void postUpdateAllRemoteSnapshotData() throws TeamRepositoryException {
		getDataWarehouseService().updateAllRemoteSnapshotData();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postUpdateSomeSnapshotData(ParamsUpdateSomeSnapshots params) throws TeamRepositoryException {
		getDataWarehouseService().updateAllSnapshotData(params.flags);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean postPingRemoteSnapshot(ParamsSnapshotName params) throws TeamRepositoryException {
		return getDataWarehouseService().pingRemoteSnapshot(params.snapshotName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postFlushParameterValues() throws TeamRepositoryException {
		getReportService().flushAllParameterValues();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postUpdateSnapshotData(ParamsUpdateSnapshot params) throws TeamRepositoryException {
		getDataWarehouseService().updateSnapshotData(params.snapshotName, params.delta, params.overrideDisabled);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postUpdateSnapshotsDataByPrecedence(ParamsSnapshotPrecedence params) throws TeamRepositoryException {
		// precedence must match the name of an IRemoteSnapshotService.Precedence constant;
		// Enum.valueOf throws IllegalArgumentException otherwise.
		getDataWarehouseService().updateRemoteSnapshotData(IRemoteSnapshotService.Precedence.valueOf(params.precedence));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String postSaveQueryParameters(ParamsSaveQueryParameters params) throws TeamRepositoryException {
		// Requires a report or query UUID and non-null names and values of equal length. Unlike
		// postSaveQueryDescriptor, both arrays being null is rejected.
		if ((params.reportUUID == null || params.reportUUID.length() == 0)
				&& (params.queryUUID == null || params.queryUUID.length() == 0))
			throw new IllegalArgumentException();
		if (params.parameterName != null && params.parameterValue != null) {
			if (params.parameterName.length != params.parameterValue.length) {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
		IReportDescriptorHandle reportDescriptorHandle = null;
		String name = null;
		List<String> parameterNames = new LinkedList<String>();
		List<String> parameterValues = new LinkedList<String>();
		// From a report, only the given parameters are used and the report's name is taken. From a
		// query, the query's stored parameters fill in names not given, and the query's name and
		// report are reused.
		if (params.reportUUID != null && params.reportUUID.length() != 0) {
			reportDescriptorHandle = (IReportDescriptorHandle) IReportDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.reportUUID), null);
			IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(reportDescriptorHandle,
					IRepositoryItemService.COMPLETE);
			name = reportDescriptor.getName();
			mergeParameters(params.parameterName, params.parameterValue, parameterNames, parameterValues, null);
		} else {
			IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(params.queryUUID);
			reportDescriptorHandle = queryDescriptor.getReport();
			name = queryDescriptor.getName();
			mergeParameters(params.parameterName, params.parameterValue, parameterNames, parameterValues, queryDescriptor);
		}
		// A fresh query item is created every time and stored only in temporary storage. Its new
		// UUID is returned.
		IReportQueryDescriptor queryDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
		queryDescriptor.setName(name);
		queryDescriptor.setReport(reportDescriptorHandle);
		fillParamsMap(parameterNames, parameterValues, queryDescriptor.getParameters());
		getReportService().saveTempReportQueryDescriptor(queryDescriptor);
		return queryDescriptor.getItemId().getUuidValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteQueryDescriptors(ParamsPostDeleteQueryDescriptors params) throws TeamRepositoryException {
		if (params.queryUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.11")); //$NON-NLS-1$
		}

		// Each query is processed in turn, and an exception ends the loop at that query.
		for (String queryUUID : params.queryUUIDs) {
			IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(queryUUID);
			getReportService().deleteTempReportQueryDescriptor(queryDescriptor);
			IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(queryDescriptor.getReport(),
					IRepositoryItemService.COMPLETE);
			if (reportDescriptor.isMicro()) {
				getReportService().quickDeleteQueryDescriptor(queryDescriptor);
			} else {
				getReportService().deleteQueryDescriptor(queryDescriptor);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postMoveQueryDescriptors(ParamsPostMoveQueryDescriptors params) throws TeamRepositoryException {
		if (params.queryUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.11")); //$NON-NLS-1$
		}
		// A null folderUUID passes a null parent together with sharedIfNullFolder.
		IFolderDescriptorHandle parent = null;
		if (params.folderUUID != null) {
			parent = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.folderUUID), null);
		}
		for (String queryUUID : params.queryUUIDs) {
			IReportQueryDescriptor descriptor = (IReportQueryDescriptor) getItemService().fetchItem(
					IReportQueryDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(queryUUID), null),
					IRepositoryItemService.COMPLETE).getWorkingCopy();
			getReportService().moveQueryDescriptor(descriptor, parent, params.sharedIfNullFolder);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postCopyQueryDescriptors(ParamsPostCopyQueryDescriptors params) throws TeamRepositoryException {
		if (params.queryUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.11")); //$NON-NLS-1$
		}
		IFolderDescriptorHandle parent = null;
		if (params.folderUUID != null) {
			parent = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.folderUUID), null);
		}
		for (String queryUUID : params.queryUUIDs) {
			IReportQueryDescriptor descriptor = (IReportQueryDescriptor) getItemService().fetchItem(
					IReportQueryDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(queryUUID), null),
					IRepositoryItemService.COMPLETE);
			// The new item gets the name, description, report, target folder and a copy of every
			// parameter entry. The source is fetched without a working copy and is not saved.
			IReportQueryDescriptor newDescriptor = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
			newDescriptor.setName(descriptor.getName());
			newDescriptor.setDescription(descriptor.getDescription());
			newDescriptor.setReport(descriptor.getReport());
			newDescriptor.setFolder(parent);

            Map<String, String> newParameterMap = newDescriptor.getParameters();
            Map<String, String> parameterMap = descriptor.getParameters();
            Set<String> parameterKeys = parameterMap.keySet();
            for (String key : parameterKeys) {
                String value = parameterMap.get(key);
                newParameterMap.put(key, value);
            }            
			
			getReportService().saveQueryDescriptor(newDescriptor, params.sharedIfNullFolder);
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteFolderDescriptors(ParamsPostDeleteFolderDescriptors params) throws TeamRepositoryException {
		if (params.folderUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.10")); //$NON-NLS-1$
		}
		for (String folderUUID : params.folderUUIDs) {
			IFolderDescriptorHandle descriptor = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(folderUUID), null);
			getReportService().deleteFolderDescriptor(descriptor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postMoveFolderDescriptors(ParamsPostMoveFolderDescriptors params) throws TeamRepositoryException {
		if (params.folderUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.10")); //$NON-NLS-1$
		}
		IFolderDescriptorHandle parent = null;
		if (params.folderUUID != null) {
			parent = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.folderUUID), null);
		}
		for (String folderUUID : params.folderUUIDs) {
			IFolderDescriptor descriptor = (IFolderDescriptor) getItemService().fetchItem(
					IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(folderUUID), null),
					IRepositoryItemService.COMPLETE).getWorkingCopy();
			// The isAncestor check is skipped for a null parent. Otherwise a folder that is an
			// ancestor of the target is skipped without error, which keeps a folder out of its own
			// subtree.
			if (parent == null || !isAncestor(descriptor, parent)) {
				getReportService().moveFolderDescriptor(descriptor, parent, params.sharedIfNullFolder);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postCopyFolderDescriptors(ParamsPostCopyFolderDescriptors params) throws TeamRepositoryException {
		if (params.folderUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.10")); //$NON-NLS-1$
		}
		IFolderDescriptorHandle parent = null;
		if (params.folderUUID != null) {
			parent = (IFolderDescriptorHandle) IFolderDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(params.folderUUID), null);
		}
		for (String folderUUID : params.folderUUIDs) {
			IFolderDescriptor descriptor = (IFolderDescriptor) getItemService().fetchItem(
					IFolderDescriptor.ITEM_TYPE.createItemHandle(UUID.valueOf(folderUUID), null),
					IRepositoryItemService.COMPLETE);
			if (parent == null || !isAncestor(descriptor, parent)) {
				// Each copied folder starts with an empty visited set.
				cloneFolderDescriptor(parent, descriptor, params.sharedIfNullFolder, new HashSet<UUID>());
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postDeleteReportDescriptors(ParamsPostDeleteReportDescriptors params) throws TeamRepositoryException {
		if (params.reportUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.1")); //$NON-NLS-1$
		}
		for (String reportUUID : params.reportUUIDs) {
			IReportDescriptorHandle descriptor = (IReportDescriptorHandle) IReportDescriptor.ITEM_TYPE.createItemHandle(
					UUID.valueOf(reportUUID), null);
			getReportService().deleteReportDescriptor(descriptor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void postResetReportDescriptors(ParamsResetReportDescriptors params) throws TeamRepositoryException {
		if (params.reportUUIDs == null) {
			throw new IllegalArgumentException(Messages.getString("ReportRestService.1")); //$NON-NLS-1$
		}
		for (String reportUUID : params.reportUUIDs) {
			// The loop stops with IllegalArgumentException at the first unknown report; reports
			// before it have already been passed to resetReportDescriptor.
			IReportDescriptor reportDescriptor = getReportService().fetchReportDescriptor(params.projectAreaUUID, reportUUID);
			if (reportDescriptor == null) {
				throw new IllegalArgumentException(Messages.getString("ReportRestService.2") + ' ' + reportUUID); //$NON-NLS-1$
			}
			reportDescriptor = (IReportDescriptor) reportDescriptor.getWorkingCopy();
			getReportService().resetReportDescriptor(reportDescriptor);
		}
	}

	/**{@inheritDoc}*/
	@Override
	public ReportRenderJobDTO[] getRunningReportTasks(ParamsGetRunningReportTaskParams params) throws TeamRepositoryException {
		// Unlike the snapshot and ETL merges, results from all nodes are concatenated without
		// de-duplication.
		ClusterMemberDTO[] nodes = getClusterMemberService().getClusterMembers();
		ReportRenderJobDTO[] descriptors = null;
		if (nodes.length > 1) {
			List<ReportRenderJobDTO> jobs = new ArrayList<ReportRenderJobDTO>(nodes.length - 1);
			for (int i = 0; i < nodes.length; ++i) {
				ClusterMemberDTO member = nodes[i];
				GetRunningReportTasksRedirectToClusterNode r2cn =  new GetRunningReportTasksRedirectToClusterNode(TeamServiceContext.getCurrent(),getInternalOAuthConsumerService(), getOAuthImplicitKeyService(), member);				
				ReportRenderJobDTO[] current = null;
				if (r2cn.isRedirectedToAnotherClusterNode()) {
					current = r2cn.getRunningJobs();
				} else {
					// The local member calls the local method directly instead of forwarding, and
					// so does a member whose forwarding failed.
					current = getRunningReportTasksOnNode(params);
				}
				// getRunningJobs yields an empty array rather than null when the remote answer
				// cannot be deserialized.
				for (int j = 0; j < current.length; j++) {
					jobs.add(current[j]);
				}
			}
			descriptors = jobs.toArray(new ReportRenderJobDTO[jobs.size()]);
		} else {
			descriptors = getRunningReportTasksOnNode(params);
		}
		return descriptors;
	}

	@Override
	public ReportRenderJobDTO[] getRunningReportTasksOnNode(ParamsGetRunningReportTaskParams params) throws TeamRepositoryException {
		// Each job's DTO is built by reportJobToDTO, which fetches the project-area name once per
		// job.
		ReportJob[] runningReportJobs = getReportService().getRunningReportJobs(params.projectAreaUUID, params.requestingUserId);
		ReportRenderJobDTO[] dtoJobs = new ReportRenderJobDTO[runningReportJobs.length];
		for (int i = 0; i < runningReportJobs.length; i++) {
			dtoJobs[i] = reportJobToDTO(runningReportJobs[i]);
		}
		return dtoJobs;
	}

	@Override
	public boolean postCancelReportTask(ParamsCancelReportTaskParams params) throws TeamRepositoryException {
		// On a single node only the local service is asked. In a cluster, nodes are tried in order
		// until one reports the job cancelled.
		ClusterMemberDTO[] nodes = getClusterMemberService().getClusterMembers();
		boolean cancelled = false;
		if (nodes.length <= 1) {
			cancelled = postCancelReportTaskOnNode(params);
		} else {

			for (int i = 0; !cancelled && i < nodes.length; ++i) {
				ClusterMemberDTO member = nodes[i];
				PostCancelReportJobRedirectToClusterNode r2cn = new PostCancelReportJobRedirectToClusterNode(TeamServiceContext.getCurrent(),getInternalOAuthConsumerService(), getOAuthImplicitKeyService(), member);				
				if (r2cn.isRedirectedToAnotherClusterNode()) {
					cancelled = r2cn.cancelReportTask();
				} else {
					cancelled = postCancelReportTaskOnNode(params);
				}
			}
		}
		return cancelled;
	}

	@Override
	public boolean postCancelReportTaskOnNode(ParamsCancelReportTaskParams params) throws TeamRepositoryException {
		return getReportService().cancelReportRendering(params.jobUUID);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activate() {
		super.activate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Fill in the parameter names / values into the given MAP argument
	 */
	private void fillParamsMap(String[] parameterName, String[] parameterValue, Map<String, String> map) {
		// Pairs entries by index up to the shorter array. Example: names [a, b, c] with values [1,
		// 2] put a=1 and b=2. A repeated name keeps its last value, and both arrays must be
		// non-null.
		for (int i = 0; i < parameterName.length && i < parameterValue.length; i++) {
			map.put(parameterName[i], parameterValue[i]);
		}
	}

	/**
	 * Fill in the parameter names / values into the given MAP argument
	 */
	private void fillParamsMap(List<String> parameterName, List<String> parameterValue,
			Map<String, String> map) {
		// Advances both iterators together and stops when either list runs out.
		for (Iterator<String> i = parameterName.iterator(), j = parameterValue.iterator(); i.hasNext() && j.hasNext();) {
			map.put(i.next(), j.next());
		}
	}

	/**
	 * Returns an XML representation of the EtlApplications object passed.
	 */
	private String serializeApplicationEtlData(EtlApplications data) throws TeamRepositoryException {

		// An EMF resource with an empty URI serves only as a container so that save can write the
		// object to a byte stream. data must be an EObject for the cast.
		Resource resource = new XMLResourceFactoryImpl().createResource(URI.createURI(new String()));
		resource.getContents().add((EObject) data);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			resource.save(stream, null);
		} catch (IOException e) {
			getLog().error(e.getMessage(), e);
			throw new TeamRepositoryException(e);
		}

		// The saved bytes are decoded with the platform default charset.
		return stream.toString();
	}

	/**
	 * Merges the given unsaved parameters with the saved parameters of the query descriptor into the target lists;
	 * the given parameters take precedence.
	 */
	private void mergeParameters(String[] sourceParameterNames, String[] sourceParameterValues, List<String> targetParameterNames,
			List<String> targetParameterValues, IReportQueryDescriptor queryDescriptor) {

		// Request parameters are used only when both arrays are non-empty and equal in length;
		// otherwise they are ignored entirely. Example: request p=1 with stored {p=0, q=2} gives
		// names [p, q] and values [1, 2].
		Set<String> dynamicParameterNames = new HashSet<String>();

		if ((sourceParameterNames != null) && (sourceParameterNames.length > 0) && (sourceParameterValues != null)
				&& (sourceParameterValues.length > 0) && (sourceParameterNames.length == sourceParameterValues.length)) {
			for (int i = 0; i < sourceParameterNames.length; ++i) {
				String dynamicParamName = sourceParameterNames[i];
				String dynamicParamValue = sourceParameterValues[i];
				targetParameterNames.add(dynamicParamName);
				targetParameterValues.add(dynamicParamValue);
				dynamicParameterNames.add(dynamicParamName);
			}
		}

		if (queryDescriptor != null) {
			Map<String, String> parameters = queryDescriptor.getParameters();
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if (!dynamicParameterNames.contains(name)) {
					targetParameterNames.add(name);
					targetParameterValues.add(value);
				}
			}
		}
	}

	/**
	 * The optional links to project area, process area and parent are set only when present;
	 * otherwise those DTO fields stay unset.
	 */
	private FolderDescriptorDTO folderDescriptorToDTO(IFolderDescriptor descriptor) {
		FolderDescriptorDTO result = DtoFactory.eINSTANCE.createFolderDescriptorDTO();
		result.setFolderUUID(descriptor.getItemId().getUuidValue());
		result.setName(descriptor.getName());
		result.setDescription(descriptor.getDescription());
		result.setShared(descriptor.isShared());
		result.setSystem(descriptor.isSystem());
		if (descriptor.getProjectArea() != null) {
			result.setProjectAreaUUID(descriptor.getProjectArea().getItemId().getUuidValue());
		}
		if (descriptor.getProcessArea() != null) {
			result.setProcessAreaUUID(descriptor.getProcessArea().getItemId().getUuidValue());
		}
		if (descriptor.getParent() != null) {
			result.setParentUUID(descriptor.getParent().getItemId().getUuidValue());
		}
		return result;
	}

	/**
	 * A query's shared flag is read from its folder, which costs one extra fetch. Queries without
	 * a folder leave shared unset. With includeEngine, the report is fetched so its engine
	 * descriptor can be added.
	 */
	private ReportQueryDescriptorDTO queryDescriptorToDTO(IReportQueryDescriptor descriptor, boolean includeEngine)
			throws TeamRepositoryException {
		ReportQueryDescriptorDTO result = DtoFactory.eINSTANCE.createReportQueryDescriptorDTO();
		result.setQueryUUID(descriptor.getItemId().getUuidValue());
		result.setName(descriptor.getName());
		result.setDescription(descriptor.getDescription());
		result.setReportUUID(descriptor.getReport().getItemId().getUuidValue());
		if (descriptor.getFolder() != null) {
			IFolderDescriptor folder = (IFolderDescriptor) getItemService().fetchItem(descriptor.getFolder(),
					IRepositoryItemService.COMPLETE);
			result.setFolderUUID(descriptor.getFolder().getItemId().getUuidValue());
			result.setShared(folder.isShared());
		}
		// Names and values are appended in the same key order, so the two DTO lists stay
		// index-aligned.
		for (Iterator<String> it = descriptor.getParameters().keySet().iterator(); it.hasNext();) {
			String next = it.next();
			result.getParameterNames().add(next);
			result.getParameterValues().add(descriptor.getParameters().get(next));
		}
		if (includeEngine) {
			IReportDescriptor reportDescriptor = (IReportDescriptor) getItemService().fetchItem(descriptor.getReport(),
					IRepositoryItemService.COMPLETE);
			result.setEngine(getReportService().getReportEngineDescriptor(reportDescriptor));
		}
		return result;
	}

	/**
	 * The process-area and project-area handles are read without null checks, so the descriptor
	 * must have both.
	 */
	private ReportDescriptorDTO reportDescriptorToDTO(IReportDescriptor descriptor, boolean includeEngine)
			throws TeamRepositoryException {
		ReportDescriptorDTO result = DtoFactory.eINSTANCE.createReportDescriptorDTO();
		result.setReportUUID(descriptor.getItemId().getUuidValue());
		result.setName(descriptor.getName());
		result.setReportId(descriptor.getId());
		result.setDescription(descriptor.getDescription());
		result.setShared(descriptor.isShared());
		result.setSupportsDataCaching(descriptor.supportsDataCaching());
		result.setProcessAreaUUID(descriptor.getProcessArea().getItemId().getUuidValue());
		result.setProjectAreaUUID(descriptor.getProjectArea().getItemId().getUuidValue());
		// The source is the parent project area's UUID when one is set, otherwise "Application"
		// for reports from a bundle, otherwise unset.
		if (descriptor.getParentProjectArea() != null) {
			result.setSource(descriptor.getParentProjectArea().getItemId().getUuidValue());
		} else if (getReportService().isFromBundle(descriptor)) {
			result.setSource(APPLICATION_SOURCE);
		}

		// localContents is true when at least one content entry has a value; names mapped to null
		// do not count.
		for (Map.Entry<String,IContent> content : descriptor.getContents().entrySet()) {
			if (content.getValue() != null ) {
				result.setLocalContents(true);
				break;
			}
		}
		if (includeEngine) {
			result.setEngine(getReportService().getReportEngineDescriptor(descriptor));
		}
		// Entries whose names begin with the reserved design prefix are left out of the resources
		// list.
		for (String resourceName : descriptor.getContents().keySet()) {
			if (resourceName.startsWith("com.ibm.team.reports.design"))
				continue;
			result.getResources().add(resourceName);
		}
		return result;
	}

	private ReportRenderJobDTO reportJobToDTO(ReportJob job) throws TeamRepositoryException {
		ReportRenderJobDTO dto = DtoFactory.eINSTANCE.createReportRenderJobDTO();
		dto.setJobUUID(job.getId());
		dto.setRequestingUserId(job.getRequestingUser());
		// The running time is milliseconds since the job started, measured when the DTO is built.
		long startTime = job.getStartTime().getTime();
		long currentTime = (new Date()).getTime();
		dto.setRunningTime(currentTime - startTime);

		dto.setCancelled(job.isCancelled());
		dto.setTask(job.getTask());
		IReportDescriptor reportDescriptor = job.getReportDescriptor();

		IProjectAreaHandle projectHandle = reportDescriptor.getProjectArea();
		// Only the name property of the project area is fetched.
		IProjectArea projectArea = (IProjectArea) getItemService().fetchItem(projectHandle, new String[] { "name" });
		dto.setProjectAreaName(projectArea.getName());
		dto.setReport(reportDescriptorToDTO(reportDescriptor, false));

		return dto;
	}

	/**
	 * reportUUID takes precedence over queryUUID and then requires projectAreaUUID. With only
	 * queryUUID, the query's report is fetched. Both empty is an IllegalArgumentException.
	 */
	private IReportDescriptor getReportDescriptorFromUUID(String projectAreaUUID, String reportUUID, String queryUUID)
			throws TeamRepositoryException {
		if (((reportUUID == null) || (reportUUID.length() == 0)) && ((queryUUID == null) || (queryUUID.length() == 0))) {
			throw new IllegalArgumentException();
		}
		if ((reportUUID != null) && (reportUUID.length() != 0)) {
			if (projectAreaUUID == null) {
				throw new IllegalArgumentException();
			}
			return getReportService().fetchReportDescriptor(projectAreaUUID, reportUUID);
		}
		IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(queryUUID);
		return (IReportDescriptor) getItemService().fetchItem(queryDescriptor.getReport(), IRepositoryItemService.COMPLETE);
	}

	/**
	 * Walks up from child through parent links, fetching each folder, and returns true when a link
	 * has parent's item id. Reaching a folder with no parent returns false. The recursion depth
	 * equals the folder depth.
	 */
	private boolean isAncestor(IFolderDescriptorHandle parent, IFolderDescriptorHandle child) throws TeamRepositoryException {
		IFolderDescriptor c = (IFolderDescriptor) getItemService().fetchItem(child, IRepositoryItemService.COMPLETE);
		IFolderDescriptorHandle p = c.getParent();
		if (p == null) {
			return false;
		}
		if (p.sameItemId(parent)) {
			return true;
		}
		return isAncestor(parent, p);
	}

	/**
	 * Copies descriptor under parent, then copies its queries into the new folder, then recurses
	 * into its child folders. visited holds the target parent ids on the current recursion path:
	 * an id already present stops that branch, and each id is removed again when its call
	 * finishes.
	 */
	private void cloneFolderDescriptor(IFolderDescriptorHandle parent, IFolderDescriptor descriptor, boolean sharedIfNullFolder,
			Set<UUID> visited) throws TeamRepositoryException {
		if (parent != null) {
			if (visited.contains(parent.getItemId())) {
				// avoid cycles
				return;
			}
			visited.add(parent.getItemId());
		}
		IFolderDescriptor newDescriptor = (IFolderDescriptor) IFolderDescriptor.ITEM_TYPE.createItem();
		newDescriptor.setName(descriptor.getName());
		newDescriptor.setDescription(descriptor.getDescription());
		newDescriptor.setParent(parent);
		// A top-level copy keeps the source's project and process area and uses
		// sharedIfNullFolder. A copy inside a folder inherits project area, process area and
		// shared flag from that folder.
		if (parent == null) {
			newDescriptor.setup(descriptor.getProjectArea(), descriptor.getProcessArea(), getAuthenticatedContributor(), sharedIfNullFolder);
		} else {
			IFolderDescriptor folder = (IFolderDescriptor) getItemService()
					.fetchItem(parent, IRepositoryItemService.COMPLETE);
			newDescriptor.setup(folder.getProjectArea(), folder.getProcessArea(), getAuthenticatedContributor(), folder.isShared());
		}
		getReportService().saveFolderDescriptor(newDescriptor);
		IFolderDescriptorHandle newFolder = (IFolderDescriptorHandle) newDescriptor.getItemHandle();
		// The source folder's queries are listed with no other filter and flags 0. Each copy is
		// saved with false as the shared flag.
		IReportQueryDescriptor[] queries = getReportService()
				.fetchQueryDescriptors(null, null, null, null, descriptor, 0);
		for (IReportQueryDescriptor query : queries) {
			IReportQueryDescriptor newQuery = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
			newQuery.setName(query.getName());
			newQuery.setDescription(query.getDescription());
			newQuery.setReport(query.getReport());
			newQuery.setFolder(newFolder);
			
            Map<String, String> newParameterMap = newQuery.getParameters();
            Map<String, String> parameterMap = query.getParameters();
            Set<String> parameterKeys = parameterMap.keySet();
            for (String key : parameterKeys) {
                String value = parameterMap.get(key);
                newParameterMap.put(key, value);
            }
			
			
			getReportService().saveQueryDescriptor(newQuery, false);
		}
		IFolderDescriptor[] children = getReportService().fetchFolderDescriptors(null, null, null, descriptor, 0);
		for (IFolderDescriptor child : children) {
			// Children go under the newly created folder, so parent is non-null there and the
			// false flag has no effect on setup.
			cloneFolderDescriptor(newFolder, child, false, visited);
		}
		if (parent != null) {
			visited.remove(parent.getItemId());
		}
	}

	/**
	 * Tries the UUID as a team area first. An ItemNotFoundException or a ClassCastException falls
	 * back to fetching it as a project area, whose own errors propagate.
	 */
	private IProcessArea getProcessArea(String processAreaUUID) throws TeamRepositoryException {
		Object area;
		try {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(processAreaUUID), null);
			area = (ITeamArea) getItemService().fetchItem(teamAreaHandle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException e) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(processAreaUUID), null);
			area = (IProjectArea) getItemService().fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		} catch (ClassCastException e) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
					UUID.valueOf(processAreaUUID), null);
			area = (IProjectArea) getItemService().fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		}
		return (IProcessArea) area;
	}

	/**
	 * Resolves uploaded content from a location URI and stamps it with the client-supplied length,
	 * type and checksum. The character encoding is always set to UTF-8, and the cast requires the
	 * location to yield a Content model object.
	 */
	private IContent getContent(String uri, Long length, String type, Long checksum) throws URISyntaxException, TeamRepositoryException {
		java.net.URI locationURI = new java.net.URI(uri);
		Location resourceLoc = Location.location(locationURI);
		Content content = (Content) resourceLoc.getContent();
		content.setContentLength(length);
		content.setContentType(type);
		content.setChecksum(checksum);
		content.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		return content;
	}

	/**
	 * Each accessor looks its service up on every call rather than caching it.
	 */
	private IInternalDataWarehouseService getDataWarehouseService() {
		return (IInternalDataWarehouseService) getService(IInternalDataWarehouseService.class);
	}

	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}

	private IInternalReportService getReportService() {
		return (IInternalReportService) getService(IInternalReportService.class);
	}

	private ILicenseService getLicenseService() {
		return (ILicenseService) getService(ILicenseService.class);
	}

	private IServerConfigurationRestService getServerConfigurationService() {
		return (IServerConfigurationRestService) getService(IServerConfigurationRestService.class);
	}

	private IProcessWebUIService getProcessWebUIService() {
		return (IProcessWebUIService) getService(IProcessWebUIService.class);
	}
	
	private IClusterMemberService getClusterMemberService() {
		return (IClusterMemberService)getService(IClusterMemberService.class);
	}
	private IInternalOAuthConsumerService getInternalOAuthConsumerService() throws ServiceNotAvailableException {
		return (IInternalOAuthConsumerService) getService(IInternalOAuthConsumerService.class);
	}
    private IOAuthImplicitKeyService getOAuthImplicitKeyService() {
        return (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
    }
	
	/**
	 * Forwards the current servlet request to one cluster member. The request is taken from the
	 * service context at construction, and this object is passed to sendWithSecurity as the
	 * response handler. Subclasses name the remote method and decode the answer in
	 * onProcessResponse.
	 */
	private abstract static class ServiceRedirectToClusterNode extends AbstractRedirectToAnotherClusterNode {
		private ClusterMemberDTO member;
		private HttpServletRequest request;	
		private IInternalOAuthConsumerService oauthService;
        private IOAuthImplicitKeyService keyService;
		public ServiceRedirectToClusterNode(TeamServiceContext context,IInternalOAuthConsumerService oauthService, IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, null);
			this.oauthService = oauthService;
            this.keyService = keyService;
			this.member=member;
			request = context.getHttpServletRequest();
		}

		/**
		 * Returns true only after a request has been sent to another node. The local member (null
		 * address) and any Throwable while sending both return false, which lets callers fall back
		 * to local work.
		 */
		public boolean isRedirectedToAnotherClusterNode() throws TeamRepositoryException {
			try {
				String theOtherAddress = getRequestedNodeAddress();
				if (theOtherAddress == null)
					return false;
				executeRequest(theOtherAddress);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}

		/**
		 * The member's human-readable id identifies the target node; it is also used in the
		 * service-not-available message.
		 */
		public String getRequestedNodeId() {
			return member.getHumanReadableNodeId();
		}

		public String getHostUnknownExceptionMsg() {
			return Messages.getString("ServiceRedirectToClusterNode.NoActiveNodeId"); //$NON-NLS-1$
		}

		public String getNoIpForOtherNodeExceptionMsg(String requestedNodeId) {
			return NLS.bind(Messages.getString("ServiceRedirectToClusterNode.UnknownClusterNode"), requestedNodeId, new Object[0]); //$NON-NLS-1$
		}

		public String getProxyingNotAllowedExceptionMsg(String methodName) {
			return NLS.bind(Messages.getString("ServiceRedirectToClusterNode.ProxyingNotAllowedException"), methodName, new Object[0]); //$NON-NLS-1$
		}

		public String getServiceNotAvailableExceptionMsg(String name) {
			return NLS.bind(Messages.getString("ServiceRedirectToClusterNode.ServiceNotAvailableException"), getRequestedNodeId(),
					new Object[] { name });
		}

		/**
		 * Copies the original request's headers except Authorization, Content-Length and
		 * Transfer-Encoding. Accept is forced to text/json and Accept-Encoding to
		 * application/json, and both are added even if the original request lacked them.
		 */
		protected void setHeaders(HttpRequest httpRequest) {
			Enumeration headers = getOriginalHttpSrvRequest().getHeaderNames();
			boolean hasAcceptEncoding = false;
			boolean hasAccept = false;
			while (headers.hasMoreElements()) {
				String headerName = (String) headers.nextElement();

				if (headerName.equalsIgnoreCase("Accept-Encoding")) {
					httpRequest.addHeader("Accept-Encoding", "application/json");
					hasAcceptEncoding = true;
				} else if (headerName.equalsIgnoreCase("Accept")) {
					httpRequest.addHeader("Accept", "text/json");
					hasAccept = true;
				} else if (headerName.equalsIgnoreCase("Authorization")
						|| headerName.equalsIgnoreCase("Content-Length")
						|| headerName.equalsIgnoreCase("Transfer-Encoding")) {
					// skip oauth and proxied headers
				} else {
					Enumeration headerValues = getOriginalHttpSrvRequest().getHeaders(headerName);
					while (headerValues.hasMoreElements()) {
						String headerValue = (String) headerValues.nextElement();
						httpRequest.addHeader(headerName, headerValue);
					}
				}
			}
			if (!hasAcceptEncoding) {
				httpRequest.addHeader("Accept-Encoding", "application/json");
			}
			if (!hasAccept) {
				httpRequest.addHeader("Accept", "text/json");
			}
		}
		
		protected String getRequestedNodeAddress() throws TeamRepositoryException {
			// A member whose human-readable id equals this node's id is the local node, so it gets
			// no address.
			if (getClusterMemberService().getNodeId().equals(getRequestedNodeId())) return null;
			return member.getUrl();
		}
			
		@Override
		protected String getOriginalURI() {
			// Appending "OnNode" routes the forwarded call to the node-local variant. For example,
			// a path ending in getSnapshotDescriptors becomes getSnapshotDescriptorsOnNode, which
			// does not fan out again.
			String uri = super.getOriginalURI();
			return(uri+"OnNode");
		}

		   
	    private void executeRequest(String theOtherAddress) throws ServiceNotAvailableException, OAuthException, TeamRepositoryException,
				URISyntaxException {
			// The original query string is appended to the rewritten URI whenever one exists.
			String originalQueryString = getOriginalQueryString();
			
			String newURI = getOriginalURI()
					+ (originalQueryString == null ? "" : ("?" + originalQueryString)); //$NON-NLS-1$ //$NON-NLS-2$
			HttpRequest httpRequest = null;
			// POST requests have their parameters re-sent as a form-encoded body, and only the
			// first value of each parameter is forwarded. Other methods send only the URI.
			if (request.getMethod().equals(HttpConstants.HttpMethod.POST.name())) {
				StringBuilder builder = new StringBuilder();
				BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(request.getMethod(), newURI);
				HttpEntity entity = null;
				try {
					// forward the parameters as a form encoded body
					for (Object entry: request.getParameterMap().entrySet()) {
						String key = ((Map.Entry<String, String[]>)entry).getKey();
						String[] value = ((Map.Entry<String, String[]>)entry).getValue();
						if (builder.length() > 0)
							builder.append('&');
						// Keys and values are URL-encoded as UTF-8. Example: key "a b" with value
						// "x&y" becomes "a+b=x%26y".
						builder.append(URLEncoder.encode(key, "UTF-8"));
						builder.append('=');
						builder.append(URLEncoder.encode(value[0], "UTF-8"));
					}
					entity = new StringEntity(builder.toString());
					req.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					throw new TeamRepositoryException(e);
				}
				httpRequest = req;
			} else {
				httpRequest = new BasicHttpRequest(request.getMethod(), newURI);
			}
			
			setHeaders(httpRequest);

			try {
		        String userId = request.getRemoteUser();
		        // The key, secret and access token are obtained for the caller's remote user id.
		        // They are sent along with the target host and this server's host.
		        IOAuthImplicitKeyService.KeyAndSecret ks = keyService.getKeyAndSecret("com.ibm.team.repository", userId);
		        String accessToken = keyService.getAccessToken(ks.key, userId);
		        OAuthAccessToken oaAccessToken = new OAuthAccessToken(accessToken, ks.secret);
				oauthService.sendWithSecurity(ks.key, ks.secret, accessToken, oaAccessToken.secret, HostUtil.uriToHost(theOtherAddress),
						HostUtil.uriToHost(request.getRequestURL().toString()), httpRequest, this);

			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}		
		}
	}

	/**
	 * Result holder for a forwarded getSnapshotDescriptors call. processed becomes true once
	 * onProcessResponse has run, whether decoding succeeded or not.
	 */
	private static class GetSnapahotDescriptorsRedirectToClusterNode extends ServiceRedirectToClusterNode {
		private SnapshotDescriptorDTO[] descriptors;
		private boolean processed = false;
		public GetSnapahotDescriptorsRedirectToClusterNode(TeamServiceContext context, IInternalOAuthConsumerService oauthService,  IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, oauthService, keyService, member);
		}
		
		public String getMethodName() {
			return "getSnapshotDescriptors";
		}
		
		protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
			try {
				descriptors = (SnapshotDescriptorDTO[]) deserialize(response, SnapshotDescriptorDTO[].class);
				processed = true;
			} catch (TeamRepositoryException e) {
				descriptors = null;
				processed = true;
			}
		}
	
		public SnapshotDescriptorDTO[] getDescriptors() {
			// Polls every 100 ms until processed is true. An interrupt is swallowed and polling
			// continues.
			while (!processed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return descriptors;
		}
	}

	/**
	 * Result holder for a forwarded getRunningEtlJobs call. A decoding failure leaves descriptors
	 * null but still marks the response processed.
	 */
	private static class GetRunningEtlJobsRedirectToClusterNode extends ServiceRedirectToClusterNode {
		private EtlJobDTO[] descriptors;
		private boolean processed = false;
		public GetRunningEtlJobsRedirectToClusterNode(TeamServiceContext context, IInternalOAuthConsumerService oauthService,  IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, oauthService, keyService, member);
		}
		
		public String getMethodName() {
			return "getRunningEtlJobs";
		}
		
		protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
			try {
				descriptors = (EtlJobDTO[]) deserialize(response, EtlJobDTO[].class);
				processed = true;
			} catch (TeamRepositoryException e) {
				descriptors = null;
				processed = true;
			}
		}
	
		public EtlJobDTO[] getDescriptors() {
			while (!processed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return descriptors;
		}
	}

	/**
	 * Result holder for a forwarded ETL-activity check. A decoding failure reads as not executing.
	 */
	private static class GetAreEtlsCurrentlyExecutingRedirectToClusterNode extends ServiceRedirectToClusterNode {
		private boolean executing = false;
		private boolean processed = false;
		public GetAreEtlsCurrentlyExecutingRedirectToClusterNode(TeamServiceContext context, IInternalOAuthConsumerService oauthService,  IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, oauthService, keyService, member);
		}
		
		public String getMethodName() {
			return "getAreEtlsCurrentlyExecuting";
		}
		
		protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
			try {
				executing = (Boolean) deserialize(response, Boolean.class);
				processed = true;
			} catch (TeamRepositoryException e) {
				executing = false;
				processed = true;
			}
		}
	
		public boolean areEtlsCurrentlyExecuting() {
			while (!processed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return executing;
		}
	}

	/**
	 * Result holder for a forwarded getRunningReportTasks call. A decoding failure yields an empty
	 * array rather than null.
	 */
	private static class GetRunningReportTasksRedirectToClusterNode extends ServiceRedirectToClusterNode {
		private ReportRenderJobDTO[] jobs = null;
		private boolean processed = false;
		public GetRunningReportTasksRedirectToClusterNode(TeamServiceContext context, IInternalOAuthConsumerService oauthService,  IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, oauthService, keyService, member);
		}
		
		public String getMethodName() {
			return "getRunningReportTasks";
		}
		
		protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
			try {
				jobs = (ReportRenderJobDTO[]) deserialize(response, ReportRenderJobDTO[].class);
				processed = true;
			} catch (TeamRepositoryException e) {
				jobs = new ReportRenderJobDTO[0];
				processed = true;
			}
		}
	
		public ReportRenderJobDTO[] getRunningJobs() {
			while (!processed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return jobs;
		}
	}

	/**
	 * Result holder for a forwarded cancel request. A decoding failure reads as not cancelled.
	 */
	private static class PostCancelReportJobRedirectToClusterNode extends ServiceRedirectToClusterNode {
		private boolean cancelled = false;
		private boolean processed = false;
		public PostCancelReportJobRedirectToClusterNode(TeamServiceContext context, IInternalOAuthConsumerService oauthService,  IOAuthImplicitKeyService keyService, ClusterMemberDTO member) {
			super(context, oauthService, keyService, member);
		}
		
		public String getMethodName() {
			return "postCancelReportTask";
		}
		
		protected void onProcessResponse(HttpResponse response, boolean closeStream) throws IOException {
			try {
				cancelled = (Boolean) deserialize(response, Boolean.class);
				processed = true;
			} catch (TeamRepositoryException e) {
				cancelled = false;
				processed = true;
			}
		}
	
		public boolean cancelReportTask() {
			while (!processed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			return cancelled;
		}
	}
	
	// this class enables report queries to be serialized in a form amenable
	// to deliver across the wire
	public static class ReportQuery implements Serializable {
		
		private static final long serialVersionUID = 2249191544827506682L;
		/**
		 * Only this field is written by the custom writeObject and read by readObject below. The
		 * descriptor travels as an XMI byte block rather than through default field serialization.
		 */
		private IReportQueryDescriptor descriptor = null;
		
		public ReportQuery() {	
		}
		
		public IReportQueryDescriptor getDescriptor() {
			return descriptor;
		}
		
		public ReportQuery (IReportQueryDescriptor descriptor) {
			this.descriptor = descriptor;
		}
	
		/**
		 * Reads the length written by writeObject; 0 means no descriptor. Otherwise the bytes are
		 * loaded as UTF-8 XMI, and the first IReportQueryDescriptor among the root objects is
		 * kept. The report and folder handles written alongside it are not stored separately.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			int len = in.readInt();
			if (len == 0)
				return;
			byte[] bytes = new byte[len];
			in.readFully(bytes);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
			XMIResource r = new XMIResourceImpl();
			r.setEncoding("UTF-8");
			r.load(inputStream, new HashMap<Object, Object>());
			for (EObject eObject: r.getContents()) {
				if (eObject instanceof IReportQueryDescriptor) {
					this.descriptor = (IReportQueryDescriptor) eObject;
					break ;
				}
			}
			// Clearing the temporary resource's contents detaches the loaded objects from it.
			r.getContents().clear();
		}
	
		/**
		 * Writes an int length followed by the XMI bytes. A null descriptor or empty output is
		 * written as length 0 so readObject can stop early. The report and folder handles are
		 * added as extra root objects next to the descriptor.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			if (descriptor == null) {
				out.writeInt(0);
				return ;
			}
			XMIResource r = new XMIResourceImpl();
			r.setEncoding("UTF-8");
			r.getContents().add((EObject)descriptor);
			IReportDescriptorHandle report = descriptor.getReport();
			if (report != null) {
				r.getContents().add((EObject)report);
			}
			IFolderDescriptorHandle folder = descriptor.getFolder();
			if (folder != null) {
				r.getContents().add((EObject)folder);
			}
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			r.save(outputStream, new HashMap<Object, Object>());
			byte[] bytes = outputStream.toByteArray();
			if (bytes == null || bytes.length == 0) {
				out.writeInt(0);
			} else {
				out.writeInt(bytes.length);
				out.write(bytes);
			}
			// Clearing the contents detaches the descriptor and handles from the temporary
			// resource after saving.
			r.getContents().clear();
		}
	}

}
