/*
 * Receives data exported from another server over REST and writes it into this repository:
 * serialized items, content blobs, version-table rows, context member, URL and sub-context rows,
 * and one configuration property. Each POST endpoint parses its bean or multipart body, loops over
 * the entries, and hands each one to a private import helper that runs in a transaction from the
 * internal transaction service and inserts rows through a row receiver. Per-entry failures are
 * logged and the loop carries on, so one bad entry does not stop the batch. Only some exception
 * types turn the returned Status to FAILED. Services are looked up through getService on each
 * call, and the class keeps no state of its own beyond its logger.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Traversable;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.ProvidesService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryImportService;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.InsertVersionRow;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextMembersInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.SubContextMembersInserter;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.vvc.ConfigurationManagementActivationService;
import com.ibm.team.repository.service.internal.vvc.IInternalConfigurationManagementService;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ContentDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ContextDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ItemDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.ItemDataBeans;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.Status;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.SubContextDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.VersionDataBean;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans.VersionDataBeans;
import com.ibm.team.serversplit.common.service.IServerSplitTargetService;
import com.ibm.team.serversplit.common.service.rest.IServerSplitTargetRestService;
import com.ibm.team.serversplit.handler.internal.ServerSplitHandlerDispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.entity.ContentType;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

/**
 * requiredServices lists the services the private getters at the end of the class fetch with
 * getService, including the contributor identity mapping used when context members are imported.
 */
@Service(provides=@ProvidesService(service=com.ibm.team.serversplit.common.service.rest.IServerSplitTargetRestService.class),
		requiredServices = { IServerSplitTargetService.class, IComponentService.class, IContentService.class,
				IInternalTransactionService.class, IRepositoryImportService.class, 
				IComponentMetadataProviderManagerService.class, IMappingService.class, IServerQueryService.class,
				IContributorIdentityMappingService.class })
@RestResource(path="/serverSplitTargetRestService",
		messages="ServerSplitTargetRestService",
		properties={@Property(name="HtmlDocSerializer.links",value="{options:'?method=OPTIONS',all:'all'}"),
			@Property(name="HtmlSerializer.title",value="$L{title}"),
			@Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT")}, converters = { Traversable.class })
@ServiceName("ServerSplitTargetRestService")
@ServiceDescription("ServerSplit application uses this service to import items, version tables and raw objects into target server. " +
	"This service also provides APIs to fix the links after the server split. " +
	"It expects that the target server is new and the item doesn't preexists. " +
	"See <link>repository:com.ibm.team.repository.common.service.rest.IServerSplitTargetRestService</link>.")
@ServiceMotivation("Provides required APIs to import item objects into target server.")
@Visibility("public")
@Comment("A service to import item objects, version tables, raw objects and APIs to fix links into target server.")
public class ServerSplitTargetRestService extends JazzDefaultRestResource implements IServerSplitTargetRestService{

	private static final long serialVersionUID = 1L;
	// These codes are compared against ItemCopyStatus.getCopyStatus() in storeItems, where only
	// ITEM_ALREADY_EXIST changes behaviour, by skipping the import of that item.
	public enum ItemCopyStatusCode { 
		ITEM_COPIED_SUCCESSFULLY, ERROR_COPYING_ITEM, ITEM_ALREADY_EXIST
	}

	private JazzLog logger = JazzLog.getLog(ServerSplitTargetRestService.class);
	
	// Health check: it does no work and returns true whenever the resource can be reached.
	@RestMethod(name = "GET", path = "/ping")
	public Boolean isServerActive(){
		return true;
	}
	
	// Builds a map from each registered component package's namespace URI to its model version
	// string; if two packages shared a namespace URI, the later one would overwrite the earlier
	// entry.
	@RestMethod(name = "GET", path = "/getComponentVersions")
	public Map<String,String> getComponentVersions(){
		
		Map<String,String> allVersions = new HashMap<String,String>();
		
		for(EPackage aPackage : getComponentService().getComponentPackages()) {
			String modelVersionString = getComponentService().getModelVersion(aPackage);
			allVersions.put(aPackage.getNsURI(), modelVersionString );
		}
		return allVersions;
	}
	
	// Imports each item bean in turn, and beans are independent, so a failure is logged and the
	// loop moves on. A MarshallingException or IOException from reading the bytes sets FAILED,
	// while a TeamRepositoryException from dispatch or import is only logged and leaves the status
	// COMPLETED. A null wrapper or null list is rejected before any item is touched, and an empty
	// list returns COMPLETED.
	@RestMethod(name = "POST", path = "/storeItems")
	public Status storeItems(@Content ItemDataBeans itemDataBeans) throws TeamRepositoryException{
		if(itemDataBeans == null || itemDataBeans.getItemDataBeans() == null){
			throw new TeamRepositoryException("Failed to find items to import");
		}
		Status status = Status.COMPLETED;
		for(ItemDataBean itemDataBean : itemDataBeans.getItemDataBeans()){
			try{
				
				// Item bytes are always read as XML, which getMarshallerType maps to the EObject
				// marshaller.
				IItem item = deserializeItem(HttpUtil.MediaType.XML, itemDataBean.getItem());
				ItemCopyStatus copyStatus=new ItemCopyStatus();
				// The dispatcher may return a different item to store, and it reports through
				// copyStatus whether the item is already present on this server.
				IItem itemToCopy = getDispatcher().preItemSaveOnTarget(item, null, new boolean[1], copyStatus);
				if(copyStatus.getCopyStatus()!=ItemCopyStatusCode.ITEM_ALREADY_EXIST)
				{
					// A null result means there is no replacement, so the item as received is
					// imported.
					if(itemToCopy==null) {
						itemToCopy=item;
					}	
					// isCurrent decides in doImportItem whether an auditable item goes in as the
					// current state or as a previous state.
					importItem(itemToCopy, itemDataBean.isCurrent());
				}	
				logger.debug("Item imported successfully: {0}", item.getItemId());
			}catch(MarshallingException me){
				logger.error("Failed to import item: {0}, {1} ", me, itemDataBean.getItemId(), me.getMessage());
				status = Status.FAILED;
			}catch(TeamRepositoryException te){
				logger.error("Failed to import item: {0}, {1} ", te, itemDataBean.getItemId(), te.getMessage());
			}catch(IOException ie){
				logger.error("Failed to import item: {0}, {1} ", ie, itemDataBean.getItemId(), ie.getMessage());
				status = Status.FAILED;
			}
		}
		return status;
	}
	
	// Reads a multipart body of alternating parts: a JSON ContentDataBean describing a blob, then
	// the blob itself. Each pair is stored through the content service. ParseException and
	// IOException set FAILED, while TeamRepositoryException and any other exception are only
	// logged. A request that is not multipart is rejected at once, and a failure to parse the
	// multipart body as a whole is rethrown as a TeamRepositoryException.
	@RestMethod(name = "POST", path = "/storeContents")
	public Status storeContents(RestRequest request)throws TeamRepositoryException
	{
		if(!ServletFileUpload.isMultipartContent(request)){
			throw new TeamRepositoryException("Content-Type is not "+ContentType.MULTIPART_FORM_DATA);
		}
		Status status = Status.COMPLETED;
		// The factory decides whether each uploaded part is kept in memory or in a temporary file;
		// either way the parts are read back below through getString and getInputStream.
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		
		try {
			List<FileItem> items = upload.parseRequest(request);
			if(items == null){
				return status;
			}
			// parts come in pairs: a JSON description followed by the content stream
			for(int index=0; index < items.size(); ++index){
				ContentDataBean contentDataBean = null;
				FileItem item = items.get(index);
				try{
					contentDataBean = JsonParser.DEFAULT.parse(item.getString(), ContentDataBean.class);
					
					// Advancing index here consumes the content part, so with the loop's own
					// increment each pass moves two parts forward; for four parts the passes start
					// at 0 and 2. If a description is the last part, get throws
					// IndexOutOfBoundsException, which the generic catch logs without changing the
					// status.
					++index;
					item = items.get(index);
					InputStream in = item.getInputStream();
					
					// A description that parses to null, or a part with no stream, skips the pair
					// and leaves the status as it is.
					if(contentDataBean == null ||  in == null){
						continue;
					}
					
					TeamContent teamContent = new TeamContent();
					teamContent.setContentType(contentDataBean.getContentType());
					teamContent.setCharacterEncoding(contentDataBean.getCharacterEncoding());
					// The length must fit in an int, because the long is narrowed to its low 32
					// bits.
					teamContent.setSize((int)contentDataBean.getContentLength().longValue());
					teamContent.setInputStream(in);
					// The checksum, content id and line delimiter are taken from the description,
					// so the stored content keeps the id and hash given there rather than new
					// ones.
					teamContent.setContentHashCode(new HashCode(contentDataBean.getCheckSum()));
					teamContent.setContentId(UUID.valueOf(contentDataBean.getContentId()));
					teamContent.setLineDelimiter(LineDelimiter.getLineDelimiter(contentDataBean.getLineDelimiter()));
					
					getContentService().put(teamContent);
					
					logger.debug("Content imported successfully {0}", teamContent.getContentId());
				}catch(ParseException pe){
					logger.error("Failed to import Content {0}", pe.getMessage());
					status = Status.FAILED;
				}catch(IOException ie){
					logger.error("Failed to import Content {0}", ie.getMessage());
					status = Status.FAILED;
				}catch(TeamRepositoryException te){
					logger.error("Failed to import Content {0}"+te.getMessage());
				}catch(Exception ex){
					logger.error("Failed to import Content {0}", ex.getMessage());
				}
			}
			
		} catch (FileUploadException fue) {
			throw new TeamRepositoryException("Failed to parse the request", fue);
		}
		return status;
	}
	
	// Inserts one version-table row per bean, each through importVersionTable with its own
	// transaction. Failures are logged per bean and the returned status stays COMPLETED whatever
	// happens to the rows; only a null wrapper or null list is thrown back to the caller.
	@RestMethod(name = "POST", path = "/storeVersionTables")
	public Status storeVersionTables(@Content VersionDataBeans versionDataBeans) throws TeamRepositoryException{
		if(versionDataBeans == null || versionDataBeans.getVersionDataBeans() == null){
			throw new TeamRepositoryException("Failed to find VersionTables to import");
		}
		
		Status status = Status.COMPLETED;
		for(VersionDataBean versionDataBean : versionDataBeans.getVersionDataBeans()){
			try{
				importVersionTable(versionDataBean);
				logger.debug("VersionTable imported successfully: {0}",versionDataBean.getItemId());
			}catch(TeamRepositoryException te){
				logger.error("Failed to import VersionTable: {0}", te, versionDataBean.getItemId());
			}
		}
		
		return status;
	}

	// Imports up to three independent maps, each skipped when null or empty and each written by
	// its own transaction call. They run in the order members, URLs, sub-contexts, and one try
	// covers all three, so an exception in an earlier step skips the later ones. The exception is
	// logged and COMPLETED is still returned.
	@RestMethod(name = "POST", path = "/storeContextDetails")
	public Status storeContextDetails(@Content ContextDataBean contextDataBean) throws TeamRepositoryException{
		if(contextDataBean == null){
			throw new TeamRepositoryException("Failed to find Context details to import");
		}
		
		Status status = Status.COMPLETED;
		try{
			Map<String, String> contextMembers = contextDataBean.getContextMembers();
			if(contextMembers != null && !contextMembers.isEmpty()){
				importContextMembers(contextDataBean.getContextMembers());
			}
			
			Map<String, String> contextURLs = contextDataBean.getContextURLs();
			if(contextURLs != null && !contextURLs.isEmpty()){
				importContextURLs(contextDataBean.getContextURLs());
			}
			
			Map<String, SubContextDataBean> subContexts = contextDataBean.getSubContexts();
			if(subContexts != null && !subContexts.isEmpty()){
				importSubContexts(contextDataBean.getSubContexts());
			}
			
		}catch(TeamRepositoryException te){
			logger.error("Failed to import Context details: ", te);
		}
		
		return status;
	}

	// Adds the activationKey property to the configuration of
	// ConfigurationManagementActivationService and applies the update. It then asks the
	// configuration management service to rebuild its enablement cache after the apply. The
	// property is added to the update before apply is called. A TeamRepositoryException from
	// either the apply or the cache rebuild returns FAILED.
	@RestMethod(name = "POST", path = "/setPLEActivationKey")
	public Status setPLEActivationKey() throws TeamRepositoryException{
		Status status = Status.COMPLETED;
		OsgiServicesManager manager = OsgiServicesManager.INSTANCE;
		ServiceConfigurationUpdate update = manager.createConfigurationUpdate(true);
		ServiceConfiguration config = manager.getServiceConfigurationForImplementation(ConfigurationManagementActivationService.class.getName());
		config.addUpdate(update, "activationKey", "ACTIVATION_KEY_PLACEHOLDER");
		
		try
		{
			update.apply();
			IInternalConfigurationManagementService configManagementService = getService(IInternalConfigurationManagementService.class);
			configManagementService.initializePLEEnablementCache();
		} catch (TeamRepositoryException te) {
			logger.error("Failed to set PLE activation key",te);
			status = Status.FAILED;
		}
		return status;
		
	}

	// Inserts one context-member row per map entry, the key giving the context id and the value
	// the member id, all inside one runInTransaction call. Each member id is first passed through
	// the contributor identity mapping, and a replacement id, if one is returned, is stored
	// instead. For example, member B mapped to A gives the row (context, A).
	private void importContextMembers(final Map<String, String> contextMembers) throws TeamRepositoryException{
		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new ConnectionRunnable(){

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				for(Entry<String, String> contextMember: contextMembers.entrySet()){
					//for each contextMember Id
					final UUID contextId = UUID.valueOf(contextMember.getKey());
					final UUID memberId = UUID.valueOf(contextMember.getValue());
					UUID primaryIdentityId = getContributorIdentityMappingService().getReplacementIdentityId(memberId);
					final UUID contexMemberId=primaryIdentityId==null ? memberId:primaryIdentityId;
					
					IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies());
					IRow row = new ContextMembersInserter(contextId, contexMemberId);
					rowReceiver.receiveInsert(row);
				}
			}
		});
	}
	
	// Inserts one URL-mapping row per entry, with the key as the context id and the value as the
	// URL, all inside one transaction call.
	private void importContextURLs(final Map<String, String> contextURLs) throws TeamRepositoryException{
		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new ConnectionRunnable(){

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				for(Entry<String, String> contextURL: contextURLs.entrySet()){
					final UUID contextId = UUID.valueOf(contextURL.getKey());
					
					IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies());
					IRow row = new ContextURLMappingInserter(contextURL.getValue(), contextId);
					rowReceiver.receiveInsert(row);
				}
			}
		});
	}

	// Inserts one sub-context row per entry, all inside one transaction call. The key is the
	// context id, and the bean supplies the sub-context id, the owning context id and the revision
	// number.
	private void importSubContexts(final Map<String, SubContextDataBean> subContexts) throws TeamRepositoryException{
		
		IInternalTransactionService internalTransactionService = getInternalTransactionService();
		internalTransactionService.runInTransaction(false, new ConnectionRunnable(){

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				for(Entry<String, SubContextDataBean> context: subContexts.entrySet()){
					
					IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies());
					final UUID contextId = UUID.valueOf(context.getKey());
					SubContextDataBean subContext = context.getValue();
					final UUID subcontextId = UUID.valueOf(subContext.getSubContextId());
					
					final UUID owningContextId = UUID.valueOf(subContext.getOwningContextId());
					final Integer revisionNumber = subContext.getRevisionNumber();
					IRow row = new SubContextMembersInserter(contextId, subcontextId, owningContextId, revisionNumber);
					rowReceiver.receiveInsert(row);
				}
			}
		});
	}

	// Resolves the target table before the transaction opens, so an unknown class, or a class
	// without a version table, throws without starting one. Inside the transaction it inserts a
	// single row holding the item id, state id, context id, current flag and creation time taken
	// from the bean.
	protected void importVersionTable(final VersionDataBean versionDataBean) throws TeamRepositoryException{

		final Table versionTable = getVersionTable(versionDataBean.getPackageName(), versionDataBean.geteClassName());

		getInternalTransactionService().runInTransaction(false, new ConnectionRunnable(){

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies());
				UUID itemId = UUID.valueOf(versionDataBean.getItemId());
				UUID stateId = UUID.valueOf(versionDataBean.getStateId());
				UUID contextId = UUID.valueOf(versionDataBean.getContextId());
				boolean isCurrent = versionDataBean.isCurrent();
				Timestamp createdTime = versionDataBean.getCreatedTime();
				
				IRow row = new InsertVersionRow(versionTable, itemId, stateId, contextId, isCurrent, createdTime);
				rowReceiver.receiveInsert(row);
			}
			
		});
	}

	// Looks up the classifier by package and class name in the component service and returns the
	// version table from its table map. It throws when the classifier is not an EClass, which
	// includes an unknown name since EMF returns null for it. It also throws when the class's map
	// has no version table. Both cases use the same message naming package.class.
	private Table getVersionTable(String packageName, String eClassName) throws TeamRepositoryException {

		EClassifier eClassifier = getComponentService().getPackage(packageName).getEClassifier(eClassName);	

		if (eClassifier instanceof EClass) {

			ItemTableMap classMap = getMappingService().getTableMapForEClass((EClass) eClassifier);
			Table versionTable = classMap.getVersionTable();
			
			if (versionTable == null) {
				throw new TeamRepositoryException("Unexpected version data found during import for class "+packageName+"."+eClassName);
			}
			
			return versionTable;
			
		}else{
			throw new TeamRepositoryException("Unexpected version data found during import for class "+packageName+"."+eClassName);
		}
		
	}
	
	// Runs doImportItem inside a transaction, then evicts the item's handle from the transaction
	// mediator's cache once the import has run. The cast requires the mediator to be an
	// RdbRepositoryDataMediator; any other type throws ClassCastException.
	private void importItem(final IItem item, final boolean isCurrent) throws TeamRepositoryException{

		getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable(){

			@Override
			public Object run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				
				doImportItem(item, isCurrent);
				
				((RdbRepositoryDataMediator)txMediator).invalidateCachedItem(item.getItemHandle());
				return null;
			}
			
		});
	}

	// Chooses the import call from the item's kind. Simple items go to importSimpleItem, auditable
	// items are split by current or previous state, and unmanaged items go through
	// importVersionable. An item of none of these kinds is not imported, and no error is raised.
	// Configuration-aware current items are passed ITEM_ALREADY_IMPORTED, while every other
	// auditable or unmanaged call passes ITEM_MAY_EXIST.
	private void doImportItem(IItem item, boolean isCurrent) throws TeamRepositoryException{

		ItemImportStatus itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
		IRepositoryImportService repositoryImportService = getRepositoryImportService();
		// The import-in-progress flag is a JVM-wide system property, so every thread can see it
		// while this import runs. setProperty returns the previous value, which lets the finally
		// block put it back.
		String importInProgressEnvVariableOldValue = System.setProperty("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress","true");
		
		try{
			if(item.isSimple()){
				repositoryImportService.importSimpleItem((SimpleItem) item);
			}else if(item.isAuditable()){
				if(item.isConfigurationAware()){
					if(isCurrent){
						repositoryImportService.importAuditableCurrent((Auditable) item, ItemImportStatus.ITEM_ALREADY_IMPORTED);
					}else{
						repositoryImportService.importPreviousCurrent((Auditable) item, itemStatus);
					}
				}else{
					if(isCurrent){
						repositoryImportService.importAuditableCurrent((Auditable) item, itemStatus);
					}else{
						repositoryImportService.importPreviousCurrent((Auditable) item, itemStatus);
					}
				}
			}else if(item.isUnmanaged()){
				repositoryImportService.importVersionable((UnmanagedItem) item, itemStatus);
			}
		}finally{
			/*restore the property to it's original state*/
			if(importInProgressEnvVariableOldValue == null){
				System.clearProperty("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress");
			} else {
				System.setProperty("com.ibm.team.repository.migration.internal.service.AbstractMigrationService.importInProgress", importInProgressEnvVariableOldValue);
			}
		}
	}
	
	// Wraps the bytes in a stream, picks the marshaller for the media type, and casts the
	// demarshalled object to IItem. The stream is closed whether or not demarshalling succeeds. If
	// the bytes describe an object that is not an IItem, the cast throws ClassCastException.
	private IItem deserializeItem(MediaType mimeType, byte[] itemAsBytes) throws MarshallingException, IOException{
		InputStream inputStream = new ByteArrayInputStream(itemAsBytes);
		try{
			IItem deserializedItem = null;
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			deserializedItem = (IItem) marshaller.demarshalInputStreamToObject(inputStream);
			return deserializedItem;
		}finally{
			inputStream.close();
		}
	}
	
	// JSON maps to JSON_LITERAL, and XML, TEXT, TEXT_PLAIN or ANY map to EOBJECT_LITERAL, so
	// MediaType.XML yields EOBJECT_LITERAL. Null and any other media type throw
	// IllegalArgumentException.
	private MarshallerType getMarshallerType(MediaType mimeType) {
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null");
		}
		MarshallerType marshallerType = null;
		
		if (mimeType == MediaType.JSON) {
			marshallerType = MarshallerType.JSON_LITERAL;
		} else if (mimeType == MediaType.XML || mimeType == MediaType.TEXT
				|| mimeType == MediaType.TEXT_PLAIN || mimeType == MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		} else {
			throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType));
		}
		return marshallerType;
	}	
	
	// Each getter looks its service up again on every call instead of holding it in a field.
	private IComponentService getComponentService() {
		return getService(IComponentService.class);
	}

	private IContentService getContentService() {
		return getService(IContentService.class);
	}

	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	// The mediator dependencies come from the component metadata provider manager, and the import
	// helpers pass them with a connection to locate a row receiver.
	private MediatorDependencies getMediatorDependencies() throws InternalRepositoryException {
		return getService(IComponentMetadataProviderManagerService.class).getMediatorDependencies();
	}

	private IRepositoryImportService getRepositoryImportService() {
		return getService(IRepositoryImportService.class);
	}
	
	// The dispatcher is a singleton obtained through getInstance, not through getService.
	private ServerSplitHandlerDispatcher getDispatcher(){
		return ServerSplitHandlerDispatcher.getInstance();
	}

	private IMappingService getMappingService() {
		return getService(IMappingService.class);
	}
	
	private IServerQueryService getQueryService() {
		return getService(IServerQueryService.class);
	}
	
	private IContributorIdentityMappingService getContributorIdentityMappingService() {
		return getService(IContributorIdentityMappingService.class);
	}
	
}
