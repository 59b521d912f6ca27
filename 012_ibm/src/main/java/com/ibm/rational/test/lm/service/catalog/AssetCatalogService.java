/*
 * Reads, imports and updates lab-resource assets in the repository. An import takes topology XML
 * or a ready map of CRUD configurations keyed by external id. Each entry is tied to an existing
 * asset through the provider mapping or, failing that, by scoring hostname, MAC, FQDN and IP
 * searches. It is then either created or merged into the saved configuration and updated, and the
 * mapping and an audit record are kept in step. Merging walks configuration parts recursively,
 * pairing multi-valued child parts by type or by how many first attribute values are equal. In the
 * other direction, a stored asset's CPU, operating systems and IP interfaces are turned into a
 * deployment topology string.
 */
package com.ibm.rational.test.lm.service.catalog;

import com.ibm.ccl.soa.deploy.core.Topology;
import com.ibm.ccl.soa.deploy.net.IpInterfaceUnit;
import com.ibm.ccl.soa.deploy.os.OperatingSystemUnit;
import com.ibm.ccl.soa.deploy.server.ServerUnit;
import com.ibm.rational.test.lm.catalog.configuration.Attribute;
import com.ibm.rational.test.lm.catalog.configuration.Configuration;
import com.ibm.rational.test.lm.catalog.configuration.ConfigurationPart;
import com.ibm.rational.test.lm.catalog.configuration.ResolvedConfigurationPart;
import com.ibm.rational.test.lm.catalog.configuration.crud.CrudConfiguration;
import com.ibm.rational.test.lm.catalog.configuration.parts.Machine;
import com.ibm.rational.test.lm.catalog.configuration.search.SearchConfiguration;
import com.ibm.rational.test.lm.catalog.configuration.search.SearchConfigurationPart;
import com.ibm.rational.test.lm.catalog.service.audit.IAuditTrailService;
import com.ibm.rational.test.lm.common.model.CPU;
import com.ibm.rational.test.lm.common.model.Family;
import com.ibm.rational.test.lm.common.model.FamilyHandle;
import com.ibm.rational.test.lm.common.model.IpInterface;
import com.ibm.rational.test.lm.common.model.IpInterfaceHandle;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.OperatingSystem;
import com.ibm.rational.test.lm.common.model.OperatingSystemHandle;
import com.ibm.rational.test.lm.common.model.Provider;
import com.ibm.rational.test.lm.common.model.query.BaseLabResourceQueryModel;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.FieldMetaDataType;
import com.ibm.rational.test.lm.service.IAssetCatalogService;
import com.ibm.rational.test.lm.service.IAssetToAdapterService;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rational.test.lm.service.IProviderService;
import com.ibm.rational.test.lm.service.IScrudService;
import com.ibm.rational.test.lm.service.VerticalFamily;
import com.ibm.rational.test.lm.service.spi.util.TopologyHelper;
import com.ibm.rational.test.lm.spi.util.topology.TopologyConstant;
import com.ibm.rational.test.lm.spi.util.topology.TopologyCreator;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* <p>Service dealing with the Asset items.
*/
public final class AssetCatalogService extends AbstractService implements IAssetCatalogService {
	/**
	 * Class handed to every g_logger.trace call so that trace lines name this service.
	 */
	private static final Class<AssetCatalogService> CLAZZ = AssetCatalogService.class;

	/** Name, Internal Id. used both as screen name and test definition attribute name */
	public static final String NAME_ATTR_NAME = "name"; //$NON-NLS-1$
	/** Description */
	public static final String NAME_ATTR_DESCRIPTION = "Description"; //$NON-NLS-1$
	/** System id Internal Id, VM Id etc */
	public static final String NAME_ATTR_SYSTEM_ID = "SystemID"; //$NON-NLS-1$
	/** Memory - total physical Memory of the Asset*/
	public static final String NAME_ATTR_MEMORY = "memory"; //$NON-NLS-1$
	/** MAC Address of the Asset - this is the primary mac address  */
	public static final String NAME_ATTR_MAC = "PrimaryMACAddress";
	/** IP Address of the Asset - this is the first  IP  */
	public static final String NAME_ATTR_IP = "ipAddress";
	/** Operating System */
	public static final String NAME_ATTR_OS = "operatingsystem";
	/** CPU Total CPU */
	public static final String NAME_ATTR_CPU = "cpu";
	/** Software Install */
	public static final String NAME_ATTR_SW = "SoftwareInstall";
	/** Status - up,down etc  */
	public static final String NAME_ATTR_ADMIN_STATUS = "Administrative Status";
	public static final String NAME_ATTR_OPER_STATUS = "Operational Status";
	public static final String NAME_ATTR_DISKSPACE = "FreeDiskSpace";
	/**
	 * FQDN and hostname live on the nested operating-system part rather than on the machine part,
	 * so matchAsset reads them from the first OS value and searchByAttribute searches them with
	 * isOs set to true.
	 */
	public static final String NAME_ATTR_FQDN = "FullyQualifiedDomainName";


	/* Operating System  */
	public static final String NAME_ATTR_HOSTNAME = "hostname";
	/**
	 * Keys read from an operating-system configuration part; hostname above is also one of the
	 * three identity keys that matchAsset scores.
	 */
	public static final String NAME_ATTR_LOCALE = "Locale";
	public static final String NAME_ATTR_KERNEL_WIDTH = "KernelWidth";

	/* CPU  */
	public static final String NAME_ATTR_SPEED = "cpuSpeed";
	/**
	 * Keys for the CPU part; getTopologyForAsset reads CPU data straight from the CPU item instead
	 * of through these names.
	 */
	public static final String NAME_ATTR_WIDTH = "cpuArchitectureWidth";
	public static final String NAME_ATTR_ARCH = "cpuArchitecture";
	public static final String NAME_ATTR_MANUFACTURER = "cpuManufacturer";

	/* Software Install  */
	public static final String NAME_ATTR_SW_NAME = "DisplayName";
	/**
	 * Keys for a software-install part, which sits as a value of NAME_ATTR_SW under an
	 * operating-system part.
	 */
	public static final String NAME_ATTR_SW_INTALL_LOC = "InstalledLocation";
	public static final String NAME_ATTR_SW_EXE_NAME = "executableName";

	/* Virtual Machine image attributes*/
	public static final String NAME_ATTR_VMFILE = "VMFile";
	/**
	 * Keys for virtual-machine image attributes on an asset configuration.
	 */
	public static final String NAME_ATTR_IMAGETYPE = "ImageType";
	public static final String NAME_ATTR_CREATEDWITHVMTOOL = "CreatedWithVMTool";

	/**
	 * Gives null when getAsset gives null; otherwise it is the fetched asset's name, with one
	 * repository fetch per call.
	 */
	@Override
	public String getAssetName(UUID assetId) throws TeamRepositoryException {

		LabResource l = getAsset(assetId);

		return (l != null) ? l.getName() : null;
	}

	/**
	 * Builds a lab-resource handle from the bare UUID and fetches the full item; it loads no child
	 * items such as CPU or operating systems.
	 */
	@Override
	public LabResource getAsset(UUID assetId) throws TeamRepositoryException {

		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		LabResource asset = (LabResource)rSvc.fetchItem(ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE.createItemHandle(assetId, null), null);

		return asset;
	}

	/**
	 * Returns the handle of the lab resource whose internalId equals the argument, or null when
	 * the query finds none. Results are distinct and capped at a page of 512; when several items
	 * share the id, the first handle on the page is returned.
	 */
	@Override
	public LabResourceHandle getByInternalId(int internalId) throws TeamRepositoryException {

		final IQueryService queryService = (IQueryService) getService(IQueryService.class);

		BaseLabResourceQueryModel.LabResourceQueryModel model = BaseLabResourceQueryModel.LabResourceQueryModel.ROOT;
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY
								.newInstance(model);
		// The predicate uses a typed integer placeholder, and the value is supplied positionally
		// through the arguments array at query time.
		IPredicate predicate = model.internalId()._eq(q.newIntegerArg());

		Object[] arguments = new Object[] {internalId};
		q.filter(predicate);
		q.distinct();

		IItemQueryPage queryPage = queryService.queryItems(q, arguments, 512);

		if(queryPage.getResultSize() ==0 ) {
			return null;
		} else {
			List<?> l = queryPage.getItemHandles();
			return (LabResourceHandle)l.get(0);
		}
	}

	/**
	 * Walks up the family tree, starting at familyHandle, until it reaches the virtual-machine
	 * family id or a family with no parent. Passing -1 makes the first call look up that id in the
	 * family's project area; recursive calls then pass the found id so the lookup runs once.
	 * Example: the asset's family has id 7 and parent family 4, and the VM id resolves to 4; the
	 * first level compares 7, recurses, and the parent returns true.
	 */
	private boolean isVirtualFamily( IRepositoryItemService rSvc, FamilyHandle familyHandle, int virtualMachineId ) throws TeamRepositoryException
	{
		Family family = (Family)rSvc.fetchItem(familyHandle, null);

		if ( virtualMachineId == -1 ) {
			IQueryService qSvc = (IQueryService)getService(IQueryService.class);
			IProjectAreaHandle projectAreaHandle = family.getProjectArea();
			virtualMachineId = VerticalFamily.VirtualMachine.getTypeId( qSvc, rSvc, projectAreaHandle );
		}

		int familyId = family.getId();

		if ( familyId==virtualMachineId ) {
			return true;
		}

		FamilyHandle parentHandle = family.getParent();
		if ( parentHandle != null ) {
			return isVirtualFamily(rSvc, parentHandle, virtualMachineId);
		}

		return false;
	}

	/**
	 * Fetches the asset and turns it into a server topology with one server unit, the CPU details
	 * when a CPU is set, one OS unit per operating system and the IP interface units, then
	 * serializes it with TopologyCreator.
	 */
	@Override
	public String getTopologyForAsset(UUID assetId) throws TeamRepositoryException {
		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		LabResource asset = (LabResource)rSvc.fetchItem(ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE.createItemHandle(assetId, null), null);

		// create a topology with an OS, IP and a ServerUnit
		FamilyHandle assetFamilyHandle = asset.getFamily();
		// The virtual flag comes from the family hierarchy, so an asset in any descendant of the
		// VM family also counts as virtual.
		boolean isVirtual = isVirtualFamily(rSvc,assetFamilyHandle,-1); // let isVirtualFamily find the VM family
		// A null memory value is sent as 0 because the server unit needs a BigInteger.
		Integer memory = asset.getMemory();
		ServerUnit serverUnit = TopologyCreator.createServerUnit(asset.getName(), isVirtual, asset.getDescription(), asset.getManufacturer(),
				memory!=null ? BigInteger.valueOf(memory.intValue()) : BigInteger.valueOf(0),
				asset.getModel(), asset.getPrimaryMACAddress(), asset.getSerialNumber(),
				asset.getSystemBuildUUID(), asset.getSystemID());

		// handle CPU
		{
			IItemHandle cpuHandle = asset.getCpu();
			// The CPU is optional; without it the server unit carries no CPU data. The CPU
			// family's external id is passed along with the raw CPU fields.
			if ( cpuHandle != null ) {
				CPU cpu = (CPU)rSvc.fetchItem(cpuHandle, null);
				FamilyHandle familyHandle = cpu.getFamily();
				Family family = (Family)rSvc.fetchItem(familyHandle, null);
				TopologyCreator.addCPUInfoToServer(serverUnit, cpu.getCpuArchitecture(), cpu.getCpuArchitectureWidth(), cpu.getCpuCoresInstalled(), cpu.getCpuCount(),
						cpu.getCpuDiesInstalled(), cpu.getCpuManufacturer(), cpu.getCpuSpeed(), family.getExternalId());
			}
		}

		// handle OS
		List<OperatingSystemHandle> osHandles = asset.getOperatingsystem();
		// Each OS needs two fetches, the OS item and its family, and the family's external id
		// becomes the OS type in the topology.
		List<OperatingSystemUnit> osUnits = new ArrayList<OperatingSystemUnit>(osHandles.size());
		for ( OperatingSystemHandle osHandle : osHandles ) {
			OperatingSystem os = (OperatingSystem)rSvc.fetchItem(osHandle, null);
			FamilyHandle familyHandle = os.getFamily();
			Family family = (Family)rSvc.fetchItem(familyHandle, null);
			OperatingSystemUnit osUnit = TopologyCreator.createOsUnit(os.getFullyQualifiedDomainName(), os.getHostname(), os.getKernelArchitecture(), os.getKernelVersion(),
					os.getKernelWidth(), os.getLocale(), os.getManufacturer(), os.getDistribution(),
					null, family.getExternalId(), null, os.getTimeZone());
			osUnits.add(osUnit);
		}

		List<IpInterfaceHandle> ipHandles = asset.getIpInterface();
		List<IpInterfaceUnit> ipInterfaces = new ArrayList<IpInterfaceUnit>(ipHandles.size());
		// create a unit for a deprecated ip address, if the asset doesn't actually have any ip interfaces
		String assetIp = asset.getIpAddress();
		// The legacy single ipAddress field is used only when the asset has no IP interface items
		// and the address is non-empty; otherwise the interface items win and the legacy field is
		// ignored.
		if((ipHandles.size()==0 && (assetIp != null) && (assetIp.length()>0))) {
			IpInterfaceUnit ipUnit = TopologyCreator.createIpInterfaceUnit(assetIp, null, null, null, null, null);
			ipInterfaces = new ArrayList<IpInterfaceUnit>(1);
			ipInterfaces.add(ipUnit);
		} else {
			for ( IpInterfaceHandle ipHandle : ipHandles ) {
				IpInterface ip = (IpInterface)rSvc.fetchItem(ipHandle, null);
				IpInterfaceUnit ipUnit = TopologyCreator.createIpInterfaceUnit(ip.getIpV4Address(), ip.getIpV6Address(), ip.getIpV6NotationType(), ip.getL2InterfaceName(),
						ip.getNetmask(), ip.getSubnetAddress());
				ipInterfaces.add(ipUnit);

			}
		}

		Topology topology = TopologyCreator.createServerTopology(serverUnit, osUnits, ipInterfaces);
		return TopologyCreator.topologyToString(topology);
	}

	/**
	 * Returns the provider for this name and instance in the project area, creating an import
	 * provider when none exists. Lookup and creation run together as one transactional unit
	 * through the bucket-lock service, keyed on the project area and a fixed lock name, and the
	 * unit is retried when the transaction fails.
	 */
	private Provider getProvider(final String providerName, final String providerInstance, final IProjectAreaHandle projectArea) throws TeamRepositoryException
	{
		final IProviderService providerService = (IProviderService) getService(IProviderService.class);
		IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);
		class ProviderRetriever implements ITransactionRunnable<Provider> {
			@Override public Provider run() throws TeamRepositoryException {
				Provider provider = providerService.retrieveProviderByIdAndProjectArea(projectArea, providerService.getProviderId(providerName, providerInstance));
				if(provider==null) {
					provider = providerService.createImportProviderItem(providerName, providerInstance, projectArea);
				}
				return provider;
			}
		};

		Provider provider = bucketLockService.runInTransactionWithRetry(new ProviderRetriever(), projectArea,
				"com.ibm.rational.test.lm.service.catalog.AssetCatalogService.provider",0);

		return provider;
	}

	/**
	 * Resolves or creates the provider, parses the XML into configurations keyed by external
	 * server id, and imports them without a progress callback.
	 */
	@Override
	public ImportResult[] importAssets(final String tdmXml, final String providerName, final String providerInstance,
			final IProjectAreaHandle projectArea, boolean doUpdateName)
			throws TeamRepositoryException {

		IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));
		IQueryService qSvc = ((IQueryService)getService(IQueryService.class));
		ICatalogUpdateService catSvc = ((ICatalogUpdateService)getService(ICatalogUpdateService.class));

		Provider provider = getProvider(providerName, providerInstance, projectArea);
		HashMap<String, CrudConfiguration> tdmServers = TopologyHelper.getConfigurations(tdmXml, provider, catSvc, qSvc, rSvc, projectArea);
		return importAssetsImpl(tdmServers, provider, projectArea, null, doUpdateName);
	}

	/**
	 * Same import as importAssets, but the caller supplies the already parsed configuration map
	 * and may pass a callback that is ticked once per entry.
	 */
	@Override
	public ImportResult[] importAssetsWithProgress(final HashMap<String, CrudConfiguration> assetMap, final String providerName, final String providerInstance,
			final IProjectAreaHandle projectArea, final IImportProgressCallback callback, boolean doUpdateName)
				throws TeamRepositoryException {
		Provider provider = getProvider(providerName, providerInstance, projectArea);
		return importAssetsImpl(assetMap, provider, projectArea, callback, doUpdateName);
	}

	//If doUpdateName is false, the name attribute in the configuration is removed (if it is present)
	//so that it does not conflict with the existing asset's name
	private ImportResult[] importAssetsImpl(final HashMap<String, CrudConfiguration> assetMap, final Provider provider,
			final IProjectAreaHandle projectArea, final IImportProgressCallback callback, boolean doUpdateName)
					throws TeamRepositoryException {
		// Each map entry is imported in its own retried transaction. A failure of one entry is
		// recorded in its ImportResult and does not stop the others. The result array has one slot
		// per map entry, in the map's key iteration order.
		String method = "importAssetsImpl";

		final IScrudService scrudService = ((IScrudService)getService(IScrudService.class));
		final IAssetToAdapterService mappingService = ((IAssetToAdapterService)getService(IAssetToAdapterService.class));
		IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);
		// Transaction body for a single external id; it reads the shared assetMap, provider and
		// services from the enclosing method.
		class ServerImporter implements ITransactionRunnable<ImportResult> {
			final String serverExternalId;
			final UUID providerId;

			ServerImporter(String serverExternalId, UUID providerId) {
				this.serverExternalId = serverExternalId;
				this.providerId = providerId;
			}

			@Override
			public ImportResult run() throws TeamRepositoryException {
				ImportResult importResult = new ImportResult();
				importResult.externalId = serverExternalId;
				CrudConfiguration crudConfig = assetMap.get(serverExternalId);

				//First check if the Asset already exists outside and vice versa.
				UUID machineUUID = mappingService.getAssetUUID(serverExternalId,
						providerId, IAssetToAdapterService.RtlmArtifactType.ASSET);
				// The provider mapping by external id is checked first; the attribute-based
				// heuristic runs only when no mapping exists.
				if (machineUUID == null) {

					boolean isManagedVM = false;

					// An asset counts as a managed VM only when the provider has a non-empty
					// virtualization extension point and the first configuration part's asset type
					// name is the VirtualMachine family name; such assets skip matchAsset and are
					// always created.
					if (provider.getVirtualizationExtensionPoint() != null
							&& provider.getVirtualizationExtensionPoint().length() > 0) {

						String assetTypeName = crudConfig
								.getConfigurationPart(0).getAssetTypeName();
						if (assetTypeName != null
								&& assetTypeName
										.equals(VerticalFamily.VirtualMachine
												.getName())) {

							// We will always create new if it is a Managed VM
							// which is deployable.
							isManagedVM = true;
						}
					}

					if (!isManagedVM) {
						String id = matchAsset(crudConfig, projectArea);
						if (id != null)
							machineUUID = UUID.valueOf(id);
					}
				}

				UUID machineId;

				// A new asset takes its id from the resolved first part that createInstance
				// returns. That id is then mapped to this provider and external id, and an
				// IMPORT_NEW audit record is written.
				if (machineUUID == null) {
					CrudConfiguration newConfig = scrudService
							.createInstance(crudConfig, projectArea);
					machineId = ((ResolvedConfigurationPart)newConfig
							.getConfigurationPart(0)).getId();

					mappingService.addAssetProviderMapping(machineId, provider,
							serverExternalId, IAssetToAdapterService.RtlmArtifactType.ASSET);

					String providerInfo = new StringBuilder(String.valueOf(provider.getName()))
							.append(" : ").append(provider.getInstanceId())
							.toString();
					LabResourceHandle machineHandle = (LabResourceHandle) ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE
							.createItemHandle(machineId, null);
					IAuditTrailService auditService = (IAuditTrailService) getService(IAuditTrailService.class);
					auditService.addRecord(IAuditTrailService.EventName.IMPORT_NEW, providerInfo,
							machineHandle);
					importResult.isNew = true;
				} else {
					// An existing asset is merged and updated through updateAssetImpl, which also
					// fixes the provider mapping; an IMPORT_UPDATE audit record follows.
					machineId = machineUUID;
					updateAssetImpl(serverExternalId, crudConfig, machineId, provider,
							projectArea, doUpdateName);

					String providerInfo = new StringBuilder(String.valueOf(provider.getName()))
							.append(" : ").append(provider.getInstanceId())
							.toString();
					LabResourceHandle machineHandle = (LabResourceHandle) ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE
							.createItemHandle(machineId, null);
					IAuditTrailService auditService = (IAuditTrailService) getService(IAuditTrailService.class);
					auditService.addRecord(IAuditTrailService.EventName.IMPORT_UPDATE,
							providerInfo, machineHandle);

					importResult.isNew = false;
				}
				importResult.isError = false;
				importResult.rtlmAssetId = machineId;
				return importResult;
			}
		};

		// Slots are filled in step with resultCount, so each iteration writes exactly one entry,
		// either the importer's result or an error result.
		ImportResult[] importResults = new ImportResult[assetMap.size()];
		int resultCount = 0;
		UUID providerId = provider.getItemId();

		for(final String serverExternalId : assetMap.keySet()) {
			try {
				ServerImporter importer = new ServerImporter(serverExternalId, providerId);
				importResults[resultCount] = bucketLockService.runInTransactionWithRetry(importer, projectArea,
						"com.ibm.rational.test.lm.service.catalog.AssetCatalogService",0);
			} catch (TeamRepositoryException e) {
				// The error result keeps the external id and the exception text, and marks whether
				// TransactionUtils regards the failure as retryable, so the caller can tell which
				// entries to try again.
				importResults[resultCount] = new ImportResult();
				importResults[resultCount].externalId = serverExternalId;
				importResults[resultCount].isError = true;
				importResults[resultCount].errorMessage = e.toString();
				importResults[resultCount].isRetryable = TransactionUtils.isRetryableException(e);
				g_logger.trace(CLAZZ,method, e.toString());
			} finally {
				// The callback runs in finally, so it is called once per entry whether the import
				// succeeded or failed.
				if(callback != null) {
					callback.registerCompletedElement();
				}
			}
			resultCount++;
		}
		return importResults;
	}


	/**
	 * Parses the XML and updates the given asset from the first server in the parsed map; any
	 * further servers are ignored. With an empty map, next() throws NoSuchElementException. Unlike
	 * getProvider, the provider is looked up among active providers by id alone and is created
	 * outside a transaction.
	 */
	@Override
	public void updateAsset(final String tdmXml, UUID assetUuid,
			final String providerName, final String providerInstance, final IProjectAreaHandle projectArea,
			boolean doUpdateName) throws TeamRepositoryException {

		IProviderService providerService = ((IProviderService)getService(IProviderService.class));
		IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));
		IQueryService qSvc = ((IQueryService)getService(IQueryService.class));
		ICatalogUpdateService catSvc = ((ICatalogUpdateService)getService(ICatalogUpdateService.class));

		Provider provider = providerService.retrieveActiveProviderById(providerService.getProviderId(providerName, providerInstance));
		if(provider==null) {
			provider = providerService.createImportProviderItem(providerName, providerInstance, projectArea);
		}
		HashMap<String, CrudConfiguration> tdmServers = TopologyHelper.getConfigurations(tdmXml, provider, catSvc, qSvc, rSvc, projectArea);
		String serverExternalId = tdmServers.keySet().iterator().next();

		CrudConfiguration crudConfig = tdmServers.get(serverExternalId);
		updateAssetImpl(serverExternalId, crudConfig, assetUuid, provider, projectArea, doUpdateName);
	}

	/**
	 * Merges the discovered configuration into the asset's stored configuration, saves it, and
	 * makes the provider mapping point the asset at serverExternalId.
	 */
	private void updateAssetImpl(final String serverExternalId, final CrudConfiguration crudConfig,
			UUID assetUuid, final Provider provider, final IProjectAreaHandle projectArea,
			final boolean doUpdateName) throws TeamRepositoryException {
		final IScrudService scrudService = ((IScrudService)getService(IScrudService.class));
		final IAssetToAdapterService mappingService = ((IAssetToAdapterService)getService(IAssetToAdapterService.class));
		IQueryService qSvc = ((IQueryService)getService(IQueryService.class));
		IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));

		ConfigurationPart discoveredPart = crudConfig.getConfigurationPart(0);
		// When names must not be updated, the name attribute is removed from the caller's
		// discovered part itself, so the merge keeps the stored name.
		if (!doUpdateName && discoveredPart.hasAttribute(NAME_ATTR_NAME))
			discoveredPart.removeAttribute(NAME_ATTR_NAME);

		// retrieve the existing machine
		CrudConfiguration retriever = new CrudConfiguration();  // has to be a CrudConfiguration, not native but new one
		// A Machine part that carries only the asset id acts as the lookup key for
		// retrieveInstance.
		ResolvedConfigurationPart resolvedPart = new Machine(qSvc, rSvc, projectArea);
		resolvedPart.setId(assetUuid);
		retriever.addConfigurationPart(resolvedPart);
		CrudConfiguration savedConfig = scrudService.retrieveInstance(retriever);

		// merge discovered config into saved config
		mergeConfigPart(crudConfig.getConfigurationPart(0), savedConfig.getConfigurationPart(0), projectArea, (ICatalogUpdateService)getService(
				ICatalogUpdateService.class));

		scrudService.updateInstance(savedConfig);

		String machineExternalId = mappingService.getAssetExternalId(assetUuid, provider,
				IAssetToAdapterService.RtlmArtifactType.ASSET);

		// The mapping is added when the asset has none for this provider, rewritten when it points
		// at a different external id, and left alone when it already matches.
		if(machineExternalId==null) {
			mappingService.addAssetProviderMapping(assetUuid, provider,
					serverExternalId, IAssetToAdapterService.RtlmArtifactType.ASSET);
		} else if(!machineExternalId.equals(serverExternalId)) {
			mappingService.updateAssetExternalId(assetUuid, provider,
					IAssetToAdapterService.RtlmArtifactType.ASSET, serverExternalId);
		}
	}

	/**
	 * Returns the UUID string of the best existing match for the discovered asset, or null when
	 * nothing is found. MAC, hostname and FQDN are searched first. If several candidates tie, the
	 * IP search is added and the scoring is redone. A tie that remains, or one with no IP
	 * attribute to break it, takes the first element of bestMatch's array, whose order follows
	 * HashMap iteration.
	 */
	private String matchAsset(Configuration target, IProjectAreaHandle projectArea) {
		String method = "matchAsset";

		String matchedAssetId = null;
		ConfigurationPart asset =  target.getConfigurationPart(0);
		String[] hostnameMatches =  new String[0];
		String[] macMatches =  new String[0];
		String[] fqdnMatches =  new String[0];
		if(asset.hasAttribute(NAME_ATTR_MAC)) {
			String macAddress = (String) asset.getAttribute(NAME_ATTR_MAC).getValue(0);
			macMatches = searchByAttribute(NAME_ATTR_MAC, macAddress, false, projectArea);
		}

		if(asset.hasAttribute(NAME_ATTR_OS)) {
			Attribute osAttr =  asset.getAttribute(NAME_ATTR_OS);
			if(osAttr.getValueCount()>0) {

				ConfigurationPart os = (ConfigurationPart) osAttr.getValue(0);
				if(os.hasAttribute(NAME_ATTR_HOSTNAME)) {
					String hostname = (String) os.getAttribute(NAME_ATTR_HOSTNAME).getValue(0);
					hostnameMatches = searchByAttribute(NAME_ATTR_HOSTNAME, hostname, true, projectArea);
				}
				if(os.hasAttribute(NAME_ATTR_FQDN)) {
					String fqdn = (String) os.getAttribute(NAME_ATTR_FQDN).getValue(0);
					fqdnMatches = searchByAttribute(NAME_ATTR_FQDN, fqdn, true, projectArea);
				}
			}
		}

		// A search that did not run or that failed adds an empty array, which leaves the scores
		// unchanged.
		String[] bestMatches = bestMatch(new String[][] {hostnameMatches, macMatches, fqdnMatches});
		if(bestMatches.length == 1) {
			matchedAssetId = bestMatches[0];
		} else if(bestMatches.length > 1) {
			String[] ipMatches;
			if(asset.hasAttribute(NAME_ATTR_IP)) {
				String ipAddress = (String)asset.getAttribute(NAME_ATTR_IP).getValue(0);
				ipMatches = searchByAttribute(NAME_ATTR_IP, ipAddress, false, projectArea);

				bestMatches = bestMatch(new String[][] {hostnameMatches, ipMatches, macMatches, fqdnMatches});

				if(bestMatches.length == 1) {
					matchedAssetId = bestMatches[0];
				} else if(bestMatches.length > 1) {
					//Did not get a perfect match. Just chose the first match for now.
					g_logger.trace(CLAZZ, method,
							"Multiple matches found for new asset. Picking first match.");
					matchedAssetId = bestMatches[0];
				}
			} else {
				//Did not get a perfect match and No IP attribute exists for the asset. Just chose the first match for now.
				g_logger.trace(CLAZZ, method,
						"Multiple matches found for new asset. Picking first match.");
				matchedAssetId = bestMatches[0];
			}
		}

		return matchedAssetId;
	}

	/**
	 * Counts how often each id appears across all result arrays and returns every id with the
	 * highest count. Because bestMatchCount starts at 1, ids that occur only once are all returned
	 * when no id occurs twice. Example: hostname {A,B}, mac {A}, fqdn {} gives A=2 and B=1, so the
	 * result is {A}; with hostname {A} and mac {B} it is {A,B}. An id that appears twice in the
	 * same array is also counted twice.
	 */
	private String[] bestMatch(String[][] searchResults) {
		ArrayList<String> bestMatches = new ArrayList<String>();
		HashMap<String, Integer> allMatches = new HashMap<String, Integer>();
		int bestMatchCount = 1; // a match of 1 doesn't really have to occur

		for(int outer=0; outer<searchResults.length; outer++) {
			for(String match : searchResults[outer]) {
				if(allMatches.containsKey(match)) {
					int currentMatchCount = allMatches.get(match)+1;
					allMatches.put(match, currentMatchCount);
					if(currentMatchCount>bestMatchCount)
						bestMatchCount = currentMatchCount;
				} else {
					allMatches.put(match, 1);
				}
			}
		}

		for(String match : allMatches.keySet()) {
			if(allMatches.get(match)>=bestMatchCount)
				bestMatches.add(match);
		}

		return bestMatches.toArray(new String[0]);
	}

	/**
	 * Searches the project area's Machine items for a given attribute value and returns the
	 * matching UUID strings. With isOs the attribute is placed on an OS search part nested under
	 * the machine's operatingsystem attribute; otherwise it goes on the machine part itself. A
	 * TeamRepositoryException at any step is traced, and the array as it stands is returned
	 * instead of the error.
	 */
	private String[] searchByAttribute(String propertyName, String propertyValue,
			boolean isOs, IProjectAreaHandle projectArea) {
		String method = "searchByAttribute";

		String[] matches = new String[0];
		CrudConfiguration match;
		int resultCount;
		IScrudService scrudService = ((IScrudService)getService(IScrudService.class));
		IQueryService qSvc = ((IQueryService)getService(IQueryService.class));
		IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));

		SearchConfiguration searchConfig = new SearchConfiguration();
		SearchConfigurationPart machinePart;
		try {
			machinePart = new SearchConfigurationPart(
					VerticalFamily.Machine.getTypeId(qSvc, rSvc, projectArea), null);
		} catch (TeamRepositoryException e) {
			g_logger.trace(CLAZZ,method, e.toString());
			return matches;
		}
		Attribute attribute = new Attribute(propertyName, propertyValue);
		if(isOs) {
			SearchConfigurationPart osPart;
			try {
				osPart = new SearchConfigurationPart(
						VerticalFamily.OS.getTypeId(qSvc, rSvc, projectArea), null);
			} catch (TeamRepositoryException e) {
				g_logger.trace(CLAZZ,method, e.toString());
				return matches;
			}
			osPart.putAttribute(propertyName, attribute);
			Attribute osAttribute = new Attribute(NAME_ATTR_OS, osPart);
			machinePart.putAttribute(NAME_ATTR_OS, osAttribute);
		} else {
			machinePart.putAttribute(propertyName, attribute);
		}
		searchConfig.addConfigurationPart(machinePart);
		try {
			match = scrudService.searchByConfiguration(projectArea, searchConfig);
			resultCount = match.getConfigurationPartCount();
			// The array is sized from the result count before it is filled, so each matching part
			// adds exactly one id string.
			matches = new String[resultCount];
			for(int i=0;i<match.getConfigurationPartCount();i++) {
				matches[i] =  ((ResolvedConfigurationPart)match.getConfigurationPart(i)).getId().getUuidValue();
			}
		} catch (TeamRepositoryException e) {
			g_logger.trace(CLAZZ,method, e.toString());
			return matches;
		}

		return matches;
	}

	//Copies the source ConfigPart's attributes into the target ConfigPart. Non-configuration part
	//attributes replace those of the target. If the attribute is of config part type with multiple values,
	//matching values are merged and unmatched source values are added to the target.
	public void mergeConfigPart(ConfigurationPart from, ConfigurationPart to,
			IProjectAreaHandle projectArea, ICatalogUpdateService catSvc) throws TeamRepositoryException {

		Iterator<String> attributeNames = from.getAttributesKeysAsIterator();
		while(attributeNames.hasNext()) {
			String attributeName = attributeNames.next();

			Attribute fromAttribute = from.getAttribute(attributeName);

			if(!to.hasAttribute(attributeName)) {  // the target does not have that attribute
				to.putAttribute(attributeName, fromAttribute); // add it to the target

			//non-configuration part types in target map are replaced with those from source
			} else if(fromAttribute.getType() != FieldMetaDataType.ConfigurationPartType ||
					((to.getAttribute(attributeName)==null) || (to.getAttribute(attributeName).getValueCount()==0))) {
				to.removeAttribute(attributeName);
				to.putAttribute(attributeName, fromAttribute);

			//if there are multiple configuration part values in target or source map
			//multiple values have to be mapped appropriately
			} else if(fromAttribute.getValueCount() != 1 || to.getAttribute(attributeName).getValueCount() != 1
					//software install attributes are also multivalued and have to be mapped appropriately
					|| attributeName.equals(VerticalFamily.SoftwareInstall.getName())) {
				HashMap<ConfigurationPart, ConfigurationPart> matchedVals = matchConfigPartAttributes(fromAttribute,
						to.getAttribute(attributeName), projectArea, catSvc);

				for(ConfigurationPart fromVal : matchedVals.keySet()) {
					ConfigurationPart toVal = matchedVals.get(fromVal);
					setTypeAndMerge(fromVal, toVal, projectArea, catSvc);
				}

				//Create new CP values in target configuration part if
				//no close match was found for source values
				if(matchedVals.keySet().size() != fromAttribute.getValueCount()) {
					int fromValCount = fromAttribute.getValueCount();
					Attribute toAttribute = to.getAttribute(attributeName);
					for(int i=0; i<fromValCount; i++) {
						ConfigurationPart fromValue = (ConfigurationPart) fromAttribute.getValue(i);
						if(!matchedVals.containsKey(fromValue)) {
							toAttribute.addConfigPartValue(fromValue);
						}
					}
				}

			//otherwise, there is one CP value in both target and source, so they can be merged nicely
			} else {
				ConfigurationPart fromPart = (ConfigurationPart) fromAttribute.getValue(0);
				ConfigurationPart toPart = (ConfigurationPart)to.getAttribute(attributeName).getValue(0);

				setTypeAndMerge(fromPart, toPart, projectArea, catSvc);
			}
		}
	}

	//Takes over the source type when it is not a root type, then merges the parts
	private void setTypeAndMerge(ConfigurationPart fromPart, ConfigurationPart toPart,
			IProjectAreaHandle projectArea, ICatalogUpdateService catSvc) throws TeamRepositoryException {
		int fromAssetTypeId = fromPart.getTypeId();
		int toAssetTypeId = toPart.getTypeId();
		if(toAssetTypeId != fromAssetTypeId) {
			int rootType = catSvc.getRootId(projectArea, fromAssetTypeId);
			if(rootType != fromAssetTypeId) {
				toPart.setTypeId(fromAssetTypeId);
			}
		}

		mergeConfigPart(fromPart, toPart, projectArea, catSvc);
	}

	/**
	 * Builds a map from source values to target values. For each target value, a non-root target
	 * type pairs with the first source value of the same type. Otherwise the pair is the source
	 * value with the most attributes whose first values are non-empty and equal; the earliest such
	 * value wins a tie, and a score of zero gives no pair. Keys are source values, so if one
	 * source value is best for two targets, the later target replaces the earlier one.
	 */
	private static HashMap<ConfigurationPart, ConfigurationPart> matchConfigPartAttributes(Attribute fromAttribute,
			Attribute toAttribute, IProjectAreaHandle projectArea, ICatalogUpdateService catSvc) throws TeamRepositoryException {

		boolean toTypeIsRootType;
		int bestAttributeMatchCount, rootType, toAssetTypeId;
		ConfigurationPart toValPart, matchedAttributePart;
		HashMap<ConfigurationPart,  ConfigurationPart> matchedVals = new HashMap<ConfigurationPart, ConfigurationPart>();
		for(Object toVal : toAttribute.getValues()) {
			toValPart = (ConfigurationPart) toVal;
			toAssetTypeId = toValPart.getTypeId();
			rootType = catSvc.getRootId(projectArea, toAssetTypeId);
			//if toTypeId is root type, we try to match by attribute values
			toTypeIsRootType = rootType == toAssetTypeId;
			bestAttributeMatchCount = 0;
			matchedAttributePart = null;
			for(Object fromVal : fromAttribute.getValues()) {
				ConfigurationPart fromValPart = (ConfigurationPart) fromVal;
				int fromAssetTypeId = fromValPart.getTypeId();
				//if types match, all good and we have a match
				if(!toTypeIsRootType && toAssetTypeId == fromAssetTypeId) {
					matchedVals.put(fromValPart, toValPart);
					// Resetting the count to zero stops the attribute-score put below from running
					// after a pair by type has been recorded.
					bestAttributeMatchCount = 0;
					break;
				}

				//otherwise we try and match by attribute values
				Iterator<String> atNames = fromValPart.getAttributesKeysAsIterator();
				int attributeMatchCount = 0;
				while(atNames.hasNext()) {
					String atName = atNames.next();
					// Only the first value of each attribute is compared, and an empty target
					// value never counts, so blank fields cannot create a match.
					if(toValPart.hasAttribute(atName) && toValPart.getAttribute(atName).getValueCount()>0 &&
							fromValPart.getAttribute(atName).getValueCount()>0 &&
							toValPart.getAttribute(atName).getValue(0).toString().length()>0 &&
							toValPart.getAttribute(atName).getValue(0).equals(
							fromValPart.getAttribute(atName).getValue(0))) {

						attributeMatchCount++;
						if(attributeMatchCount>bestAttributeMatchCount) {
							bestAttributeMatchCount = attributeMatchCount;
							matchedAttributePart = fromValPart;
						}
					}
				}
			}
			if(bestAttributeMatchCount>0) {
				matchedVals.put(matchedAttributePart, toValPart);
			}
		}
		return matchedVals;
	}

	/**
	 * Adds agent parameters as a software-install part under a new OS part of the asset, merges
	 * that into the stored configuration and saves it. The asset's project area comes from its
	 * family. The returned configuration is the updated one, or the stored one unchanged when
	 * nothing was written.
	 */
	@Override
	public CrudConfiguration updateSWInstallToAsset(UUID assetId, int providerType,
			Map<String, String> attributeMap) throws TeamRepositoryException {

		String method = "updateSWInstallToAsset";

		IQueryService qSvc = ((IQueryService)getService(IQueryService.class));
		IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));
		LabResourceHandle assetHandle = (LabResourceHandle)ModeledItemTypes.LAB_RESOURCE_ITEM_TYPE.createItemHandle(assetId, null);
		LabResource assetInstance = ((LabResource)rSvc.fetchItem(assetHandle, IRepositoryItemService.COMPLETE));
		Family assetFamily = ((Family)rSvc.fetchItem(assetInstance.getFamily(), IRepositoryItemService.COMPLETE));
		IProjectAreaHandle projectArea = assetFamily.getProjectArea();

		//retrieve RQM asset
		CrudConfiguration fromConfig = new CrudConfiguration();  // has to be a CrudConfiguration, not native but new one
		// This part serves twice: first as the id-only key for retrieveInstance, then as the merge
		// source once the OS and software-install parts are attached.
		ResolvedConfigurationPart fromConfigPart = new Machine(qSvc, rSvc, projectArea);
		fromConfigPart.setId(assetId);
		fromConfig.addConfigurationPart(fromConfigPart);

		IScrudService scrudService = (IScrudService)getService(IScrudService.class);
		CrudConfiguration toConfig = scrudService.retrieveInstance(fromConfig);
		ResolvedConfigurationPart toConfigPart = (ResolvedConfigurationPart) toConfig.getConfigurationPart(0);

		//get provider params list
		ConfigurationPart swConfigPart = null;
		List<String> providerAgentParams = null;

		// Only provider type 0 (the BrinoNixAgent family) is handled. For any other type,
		// nothing is written and the retrieved configuration is returned unchanged.
		switch(providerType) {
			case 0:
				swConfigPart = new ConfigurationPart(VerticalFamily.BrinoNixAgent.getTypeId(qSvc, rSvc, projectArea),
						null);
				providerAgentParams = TopologyConstant.bfAgentCatalogParamsList;
				break;
		}

		if(swConfigPart != null) {
			//add provider agent params to config part
			for(Map.Entry<String, String> entry : attributeMap.entrySet()) {
				String paramName = entry.getKey();
				// Only entries whose key appears in the agent's catalog parameter list are copied;
				// any other keys in attributeMap are dropped.
				if(providerAgentParams != null && providerAgentParams.contains(paramName)) {
					Attribute paramAttr = new Attribute(paramName, entry.getValue());
					swConfigPart.putAttribute(paramAttr.getName(), paramAttr);
				}
			}

			//add corresponding os and software install attributes to saved config part
			ConfigurationPart os = new ConfigurationPart(VerticalFamily.OS.getTypeId(qSvc, rSvc,  projectArea), null);
			// The nesting built here is machine, then OS, then software install, which matches the
			// layout mergeConfigPart expects, so the new agent part is paired with or added to the
			// stored OS values.
			TopologyHelper.addAttribute(os, swConfigPart, NAME_ATTR_SW);
			TopologyHelper.addAttribute(fromConfigPart, os, NAME_ATTR_OS);

			//merge discovered config into saved config
			mergeConfigPart(fromConfigPart, toConfigPart, projectArea, (ICatalogUpdateService)getService(ICatalogUpdateService.class));
			toConfig = scrudService.updateInstance(toConfig);
		} else {
			g_logger.trace(CLAZZ,method, "No provider agent is added to the asset in RQM repository");
		}

		return toConfig;
	}

	/**
	 * Tracer used by the import, match and search paths to log exceptions they absorb and
	 * first-match picks made after a tie.
	 */
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rational.test.lm.service"); //$NON-NLS-1$

}
