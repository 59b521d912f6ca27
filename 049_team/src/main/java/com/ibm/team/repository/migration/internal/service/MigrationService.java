package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMigrationMarshaller;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.RepositoryRootHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.ExportStats;
import com.ibm.team.repository.migration.internal.stats.ItemTypeStat;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationContentManager;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.migration.internal.util.MigrationXMLResourceImpl;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.ContentService;
import com.ibm.team.repository.service.internal.dataaccess.ItemImportStatus;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

/**
 * Contains helper methods that are used for exporting the database and importing repository items.
 * 
 */
public class MigrationService extends AbstractMigrationService {
 
    // Error NLS keys
    private final static String ITEM_NOT_EXTENSIBLE_ERROR = "MigrationService.ItemNotExtensibleError"; //$NON-NLS-1$
    private final static String CONTENT_SIZE_MISMATCH_ERROR = "MigrationService.ContentSizeMismatchError"; //$NON-NLS-1$
    private final static String MORE_THAN_ONE_REPOSITORY_ROOT_ERROR = "MigrationService.MoreThanOneRepositoryRootError"; //$NON-NLS-1$
    
    /**
     * Compared by identity in findContentFields and updateContentFields.
     */
    private final static EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();
    /**
     * Compared with the archived metadata version of the repository namespace.
     */
    private final static String SCHEMA_VER_BETA2 = "6"; //$NON-NLS-1$
    
    protected Timestamp exportEndTime = null;
    /**
     * The cache lives for the whole service instance, so results carry over between imports run by
     * the same instance.
     */
    private HashMap<IItemType, Boolean> hasContentFields = new HashMap<IItemType, Boolean>();
    
    /**
     * Holds the item id of the last state that was saved successfully. importInitialItem and
     * importModifiedItem compare against it to choose the import status.
     */
    private UUID idOfLastImportedItem = null;
    //******************************************************************************************************************
    // ****** API ******
    //******************************************************************************************************************
    
    
    /**
     * Export all the records of the repository as a tar file.
     * 
     * @param exportRepositoryPath absolute path of the tar file that will be created; cannot be null.
     * @param isOnline specifies whether the export is performed online or offline; true if online export, false if offline export
     * @param forceOverwrite true if previous content of archive must be overwritten.
     * @return true if the export was successful; false otherwise.
     * @throws TeamRepositoryException
     */
    public boolean exportRepository(String exportRepositoryPath, boolean isOnline,
            boolean forceOverwrite) throws TeamRepositoryException {
        boolean success = exportRepositoryPartial(exportRepositoryPath, EXPORT_ALL_ITEMS, isOnline, forceOverwrite);
        return success;
    }
    
    /**
     * Export a subset of the repository as a tar file.
     * 
     * @param exportPath absolute path of the tar file that will be created; cannot be null.
     * @param packageURIsToBeExported namespace URIs of the packages that must be exported; if null then export all EPackage URIs.
     * @param isOnline specifies whether the export is performed online or offline; true if online export, false if offline export
     * @param forceOverwrite true if previous content of archive must be overwritten.
     * @return true if the export was successful; false otherwise.
     * @throws TeamRepositoryException  
     */
    public boolean exportRepositoryPartial(String exportPath, String[] packageURIsToBeExported, boolean isOnline,
            boolean forceOverwrite) throws TeamRepositoryException {
        // Must be set before delegating, because getExportType, shouldExportRawData and
        // shouldValidateExport read it during the export.
        isOnlineExport = isOnline;
        boolean success = exportRepositoryPartial(exportPath, packageURIsToBeExported, forceOverwrite);
        return success;
    }

    @Override
    protected String getExportType()
    {
        String exportType = "fullOfflineExport"; //$NON-NLS-1$
        if(isOnlineExport) {
            exportType = "initialOnlineExport"; //$NON-NLS-1$
        }
        return exportType;
    }
    
    @Override
    protected boolean shouldExportRawData()
    {
        // Raw handler data is exported only offline.
        return !isOnlineExport;
    }
    
    @Override
    protected boolean shouldValidateExport()
    {
        // Export counts are checked against the database only offline.
        boolean validate = !isOnlineExport;
        return validate;
    }
    @Override
    protected void performPreExport(TarOutputStream tarOutputStream)
            throws TeamRepositoryException {
        //set last time, modified to a place in time that will allow us to find the items modified since we started
        //this export.
        long value = System.currentTimeMillis();
        // Taken once, before any item is queried. All item and state queries use it as the upper
        // time limit, so the set of exported states stays fixed while the export runs.
        exportEndTime = new Timestamp(value);
        writeExportEndTimeToArchive(value, tarOutputStream);
    }
    
    @Override 
    protected void exportItemsForType(ItemType itemType, OutputStream archiveOutputStream) {
        List itemHandleList = findItemHandlesForType(itemType);
        if(itemHandleList == null) {
            //we get here if we failed to fetch any item handles for this item type
            return;
        }
        //get a base path to use to write output to archive.
        String itemTypePath = MigrationUtil.INSTANCE.getItemTypePath(itemType);
        try {
            for(Iterator iter = itemHandleList.iterator(); iter.hasNext();) {
                ItemHandle itemHandle = (ItemHandle)iter.next();
                try {
                    // The end event and the clearing of content ids run even when the item fails,
                    // so listeners always see matched begin and end events.
                    fireBeginExportItemEvent(itemType, itemHandle.getItemId());
                    fetchAndWriteItem(itemHandle, itemTypePath, archiveOutputStream);
                } finally {
                    //at the end of exporting the item clear the exported content ids.
                    fireEndExportItemEvent(itemType, itemHandle.getItemId());
                    // Content ids are deduplicated only among the states of one item. Clearing
                    // here means a content shared by two items is written once for each item.
                    exportedContentIds.clear();
                }
            }
        } finally {
            itemHandleList = null;
        }
    }
    
    /**
     * Create and return a list of item handles for this item type.
     * 
     * @param itemType the item type
     * @return list of item handles for the item type; null if there was an error.
     */
    private List findItemHandlesForType(ItemType itemType) {
        UUID[] itemIds = findItemIdsForType(itemType);
        // A null result means the error was already reported, and the whole item type is skipped.
        if(itemIds == null) {
            return null;
        }
        
        //for each item id create an item handle of the given type.
        //get the generated model package (interfaces) of the item type.
        EPackage itemTypePackage = ReplicationUtil.INSTANCE.getItemTypePackage(itemType);
        
        //get the concrete instance class (XXXHandleImpl) for the item from the model package.
        EClass instanceClass = ReplicationUtil.INSTANCE.getItemHandleInstanceClass(itemTypePackage, itemType);
        // Handles carry only the item id. The state is fetched later, one item at a time.
        List allItemHandles = new ArrayList(itemIds.length);
        //for each item id create an item handle
        for(UUID itemId : itemIds) {
            //create the concrete instance of the item handle.
            ItemHandle itemHandle = (ItemHandle)itemTypePackage.getEFactoryInstance().create(instanceClass);
            //set the item id
            itemHandle.setItemId(itemId);
            allItemHandles.add(itemHandle);
        }
        return allItemHandles;
    }
    
    /**
     * Find the ids of the items of a particular item type that were last modified before the end time of the export.
     *  
     * @param itemType of which ids are fetched
     * @return item ids for that type; null if there was an error
     */
   protected UUID[] findItemIdsForType(ItemType itemType) {
       try {
           // Only items modified before exportEndTime are listed. Later changes are left out of
           // this archive.
           return repositoryImportService.findItemIdsModifiedBeforeForType(itemType, exportEndTime);
       }catch(Exception exception) {
           // Returns null, not an empty array, so callers can tell a failed lookup from a type
           // with no items.
           fireRetrieveItemHandlesError(itemType, exception);
           return null;
       }
   }
   
   /**
    * Fetch an item and write it into tar
    * 
    * @param itemHandle handle of the item, which is fetched
    * @param itemTypePath folder in tar, where item should be added
    * @param archiveOutputStream stream, to which item should be written
    */
   private void fetchAndWriteItem(IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) {
       try {            
           if(itemHandle.isSimple()) {
               fetchAndWriteSimpleItem(itemHandle, itemTypePath, archiveOutputStream);
           }else if(itemHandle.isAuditable()) {
               fetchAndWriteAuditable(itemHandle, itemTypePath, archiveOutputStream);
           } else if(itemHandle.isUnmanaged()) {
               fetchAndWriteVersionable(itemHandle, itemTypePath, archiveOutputStream);
           }
       }catch(Exception exception) {
           fireRetrieveItemError(itemHandle.getItemId(), exception);
       }
   }
   
   /**
    * Fetch a simple item from service and write it into the archive
    * 
    * @param itemHandle  the handle of the item, which is fetched
    * @param itemTypePath path of the item in the tar, where the item will be written
    * @param archiveOutputStream stream, to which items should be written
    * @throws TeamRepositoryException
    */
   protected void fetchAndWriteSimpleItem(IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
       ISimpleItem simpleItem = null;
       ExportedItem exportedItem = null;
       try {
           fireBeginExportItemStateEvent(itemHandle.getItemType(), itemHandle.getItemId());
           simpleItem = repositoryImportService.fetchSimpleItem((ISimpleItemHandle)itemHandle);
           // A null fetch result writes nothing and fires no end event for this state.
           if(simpleItem != null) {
               // Contents are written to the archive before the item XML that references them.
               addContentsInItemToArchive((EObject)simpleItem, archiveOutputStream);
               exportedItem =  createSimpleItem(simpleItem);
           }        
           if(exportedItem != null) {
               writeSimpleItemInTar(simpleItem, exportedItem, itemTypePath, archiveOutputStream);
               fireEndExportItemStateEvent(itemHandle.getItemType(), itemHandle.getItemId());
           }
       }catch(ItemNotFoundException e) {
           //the item which was fetched doesn't exist any more
           //Therefore we skip this item
           return;
       } finally {
           simpleItem = null;
           if(exportedItem != null) {
               exportedItem.setItem(null);
               exportedItem = null;
           }
       }
   }
   
   /**
    * Retrieve the given contents (Content, Blob, etc.) from the content service
    * and write them to the Tar file
    * 
    * @param contents contents which will be exported
    * @param outputStream stream to which contents will be written.
    */
   private void retrieveContents(List contents, TarOutputStream outputStream) throws TeamRepositoryException {
	   
	   if(contents == null || contents.size() == 0) {
		   return ;
	   }
	   
	   for(int i = 0; i < contents.size(); i++) {
		   IContent content = (IContent)contents.get(i);
		   try {
			   UUID contentId = content.getContentId();
			   if(shouldExportContent(contentId)) {
				   final String contentFileName = constructContentFileName(contentId);
				   
				   if(contentId == null) {
					   throw new TeamRepositoryException(Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
				   }

				   String uuidstr = contentId.getUuidValue();
				   //use streaming getter
				   ((IContentService) contentService).getWithReceiver(uuidstr, new IDirectWritingContentService.ITeamContentReceiver() {
					   public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
						   addArchiveEntry(outputStream, contentFileName, tc.getInputStream());
					   }
				   });
				   //mark the content as exported
				   exportedContentIds.add(contentId);
			   }
		   } catch (IOException ioException) {
			   MigrationEventDispatcher.INSTANCE.fireSaveItemIntoArchiveError(content.getContentId().getUuidValue(), ioException);
		   } catch (Exception exception) {
			   MigrationEventDispatcher.INSTANCE.fireRetrieveContentError(content.getContentId().getUuidValue(), exception);
		   } 
	   }
   }
   /**
    * Check if the content has already been exported earlier
    * 
    * @param contentId id of the content which will be exported
    * @return true, if content needs to be exported
    */
   private boolean shouldExportContent(UUID contentId) {
       // A null id is never exported, and an id already written for the current item is not
       // written again.
       if(contentId != null && !exportedContentIds.contains(contentId)) {
           return true;
       }
       return false;
   }
   
   private String constructContentFileName(UUID contentId) {
       // For example, "core/Content/<uuid>.bin". There is one entry per content id, whichever item
       // references it.
       StringBuffer contentFileName = new StringBuffer(100);
       contentFileName.append("core/Content"); //$NON-NLS-1$
       contentFileName.append("/"); //$NON-NLS-1$
       contentFileName.append(contentId.getUuidValue());
       contentFileName.append(".");contentFileName.append("bin"); //$NON-NLS-1$ //$NON-NLS-2$
       return contentFileName.toString();
   }

    /**
     * Wrap the simple item inside the ExportedItem class
     * 
     * @param simpleItem is the concrete instance of the item (Simple Item)  
     * @return ExportedItem which is wraps around the Simple Item
     */
    protected ExportedItem createSimpleItem(ISimpleItem simpleItem) {
        // create exportedItem 
        ExportedItem exportedItem = ExportFactory.eINSTANCE.createExportedItem();
        exportedItem.setItem((EObject)simpleItem);
        return exportedItem;
    }
    
   /**
    * Fetch all the states of the auditable items and write them into the tar.
    * First state shall mark the current state
    * 
    * @param itemHandle handle of the item which will be fetched from service
    * @param itemTypePath path to which item can be added
    * @param archiveOutputStream stream to which item can be written
    * @throws TeamRepositoryException 
    */
   private void fetchAndWriteAuditable(IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
       IItemHandle[] auditableStates = fetchModifiedAuditableStates(itemHandle);
       if(auditableStates == null || auditableStates.length == 0) {
           return;
       }
       
       //the first state of auditable item is always the current one
       if(auditableStates[0] == null) {
           // no current version, skip the item
           return;
       }
       // The current state is written first and flagged as current. All remaining states are
       // written as non-current.
       fetchAndWriteAuditableState(auditableStates[0], itemTypePath, archiveOutputStream, true);
       for(int i=1; i<auditableStates.length; i++) {
           fetchAndWriteAuditableState(auditableStates[i], itemTypePath, archiveOutputStream, false);
       }
   }
  
   private void fetchAndWriteAuditable2(IItemHandle itemHandle, final String itemTypePath, final OutputStream archiveOutputStream) throws TeamRepositoryException {
	    IItemHandle[] auditableStates = fetchModifiedAuditableStates(itemHandle);
	    
	    if(auditableStates == null) {
	    	return;
	    }
	    
	    if(auditableStates.length == 0) {
	    	return;
	    }
	    
	    IItemHandle currentHandle = auditableStates[0];
	    if(currentHandle == null) {
	    	return;
	    }

	    List<IItemHandle> stateHandles = Arrays.asList(auditableStates);
		final int BATCH_SIZE = 8;
		for(int start = 0; start < auditableStates.length;) {
			int beyond = start + BATCH_SIZE;
			if(beyond > auditableStates.length) {
				beyond = auditableStates.length;
			}
		    List<IItemHandle> theseHandles = stateHandles.subList(start, beyond);
	        List<IItem> results = repositoryImportService.fetchItemStates(theseHandles);
	        
	        if(start == 0) {
	            for(int ndx = 0; ndx < results.size(); ++ndx) {
	            	IItem itemState = results.get(ndx);
	                if (itemState.sameStateId(currentHandle)) {
	                	if(ndx != 0) {
	                		IItem tmp = results.get(0);
	                		results.set(ndx, tmp);
	                		results.set(0, itemState);
	                	}
	                    break;
	                } 
	            }
	        }
	        
	        for(int ndx = 0; ndx < results.size(); ++ndx) {
	        	IItem itemState = results.get(ndx);
	            boolean isCurrent = itemState.sameStateId(currentHandle);
	            writeAuditableState(itemState, itemTypePath, archiveOutputStream, isCurrent);
	        }
	        start = beyond;
		}
	}

   /**
    * Fetch all the modified states of the auditable item.
    * 
    * @param itemHandle handle of the auditable item, which will be fetched.
    * @return item handles referring to all the states of the item
    * @throws TeamRepositoryException
    */
   protected IItemHandle[] fetchModifiedAuditableStates(IItemHandle itemHandle) throws TeamRepositoryException {
       // Uses the same exportEndTime cutoff, so states created during the export are not included.
       return repositoryImportService.fetchModifiedStatesBefore(itemHandle.getItemType(), itemHandle.getItemId(), exportEndTime);
   }
   /**
    * Fetch the auditable item state associated with a state handle and write it into the tar
    * 
    * @param itemStateHandle handle of the particular state of the item, which is fetched
    * @param itemTypePath path of the item in the tar
    * @param archiveOutputStream stream, to which item will be written
    * @param isCurrent indicates whether the itemHandle refers to the current state of the item
    * @throws TeamRepositoryException 
    */
   protected void fetchAndWriteAuditableState(IItemHandle itemStateHandle, String itemTypePath, OutputStream archiveOutputStream, boolean isCurrent) throws TeamRepositoryException{
       IItem itemState = null;
       ExportedItem exportedItem = null;
       try {
           IItemType itemType = itemStateHandle.getItemType();
           UUID stateId = itemStateHandle.getStateId();
           fireBeginExportItemStateEvent(itemType, stateId);
           itemState = repositoryImportService.fetchHistoriedItemState(itemStateHandle);
           addContentsInItemToArchive((EObject)itemState, archiveOutputStream);
           exportedItem = createAuditable(itemState, isCurrent);
           writeHistoriedItemInTar(itemStateHandle, exportedItem, itemTypePath, archiveOutputStream);
           fireEndExportItemStateEvent(itemType, stateId);
       } finally {
           itemState = null;
           if(exportedItem != null) {
               exportedItem.setItem(null);
               exportedItem = null;
           }
       }
   }
   
   protected void addContentsInItemToArchive(EObject object, OutputStream archiveOutputStream) throws TeamRepositoryException{
       //the contents referenced by the item are written to the archive directly
       //instead of going through the content service export.
       if(object != null) {
           List contents = new ArrayList();             
           //get contents of all the eobject snapshots of the item
           ReplicationUtil.INSTANCE.getContents(object, contents);            
           // retrieve contents 
           retrieveContents(contents, (TarOutputStream)archiveOutputStream);
       }
   }
   

   protected void writeAuditableState(IItem itemState, String itemTypePath, OutputStream archiveOutputStream, boolean isCurrent) throws TeamRepositoryException{
       ExportedItem exportedItem = null;
       try {
           IItemType itemType = itemState.getItemType();
           UUID stateId = itemState.getStateId();
           fireBeginExportItemStateEvent(itemType, stateId);
           addContentsInItemToArchive((EObject)itemState, archiveOutputStream);
           exportedItem = createAuditable(itemState, isCurrent);
           writeHistoriedItemInTar(itemState, exportedItem, itemTypePath, archiveOutputStream);
           fireEndExportItemStateEvent(itemType, stateId);
       } finally {
           itemState = null;
           if(exportedItem != null) {
               exportedItem.setItem(null);
               exportedItem = null;
           }
       }
   }

   
   /**
    * Initialize ExportedItem with auditable item
    * 
    * @param item auditable item that is wrapped inside ExportedItem
    * @return ExportedItem that is wrapping the item
    */
   private ExportedItem createAuditable(IItem item, boolean isCurrent) {
       ExportedAuditable exportedAuditable = ExportFactory.eINSTANCE.createExportedAuditable();
       exportedAuditable.setCurrent(isCurrent);
       exportedAuditable.setItem((EObject)item);
       return exportedAuditable;
   }
   
   /**
    * Fetch versionable item from the service and write it into the tar
    * 
    * @param itemHandle handle of the item, which is fetched from service
    * @param itemTypePath path in tar, where the ite will be written
    * @param archiveOutputStream stream to which saved into tar
    * @throws TeamRepositoryException if fetching the item, fails
    */
   private void fetchAndWriteVersionable(IItemHandle itemHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException{
       IItemHandle[] versionableStates = fetchModifiedVersionableStates(itemHandle);
       if(versionableStates == null || versionableStates.length == 0) {
           return;
       }
       for(IItemHandle versionableState : versionableStates ) {
           fetchAndWriteVersionableState(versionableState, itemTypePath, archiveOutputStream);
       }
   }
   
   protected IItemHandle[] fetchModifiedVersionableStates(IItemHandle itemHandle) throws TeamRepositoryException {
       return repositoryImportService.fetchModifiedStatesBefore(itemHandle.getItemType(), itemHandle.getItemId(), exportEndTime);
   }
   
   protected void fetchAndWriteVersionableState(IItemHandle versionableHandle, String itemTypePath, OutputStream archiveOutputStream) throws TeamRepositoryException {
       IItem historiedItemState = null;
       ExportedItem exportedItem = null;
       try {
           fireBeginExportItemStateEvent(versionableHandle.getItemType(), versionableHandle.getStateId());

           historiedItemState = repositoryImportService.fetchHistoriedItemState(versionableHandle);
           addContentsInItemToArchive((EObject)historiedItemState, archiveOutputStream);
           exportedItem = createVersionable(historiedItemState);
           writeHistoriedItemInTar(versionableHandle, exportedItem, itemTypePath, archiveOutputStream);            
           fireEndExportItemStateEvent(versionableHandle.getItemType(), versionableHandle.getStateId());
       } finally {
           historiedItemState = null;
           if(exportedItem != null) {
               exportedItem.setItem(null);
               exportedItem = null;
           }
       }
   }
   
   private ExportedItem createVersionable(IItem versionable) {
       ExportedItem exportedItem = ExportFactory.eINSTANCE.createExportedItem();
       exportedItem.setItem((EObject)versionable);
       return exportedItem;
   }
   
   //******************************************************************************************************************
   // ****** Helper Methods ******
   //******************************************************************************************************************

   /**
    * Write a exported item of a particular state in the tar
    * 
    * @param itemHandle handle of the particular item state, which will be written to the tar 
    * @param eObject object inside ExportedItemState, which is written to the tar
    * @param itemTypePath path of the item in the tar file
    * @param outputStream stream to which item is written
    */
   private void writeHistoriedItemInTar(IItemHandle itemHandle, EObject eObject, String itemTypePath, 
           OutputStream outputStream) {
       // Simple items use the same layout as historied ones, with the fetched item's state id as
       // the file name.
       String historiedItemPath = constructHistoriedItemPath(itemTypePath, itemHandle);
       writeItemInTar(eObject, historiedItemPath, outputStream);
   }
   
   /**
    * Write exported item of a simple item type into the tar
    * 
    * @param itemHandle  instance of the simple item, that is written to tar.
    * @param eObject exported item which is written to the tar
    * @param itemTypePath path of the item, where ot will be written
    * @param outputStream stream, to which item will be written
    */
   private void writeSimpleItemInTar(IItemHandle itemHandle, EObject eObject, String itemTypePath,       
           OutputStream outputStream) {
       String simpleItemPath = constructHistoriedItemPath(itemTypePath, itemHandle);
       writeItemInTar(eObject, simpleItemPath, outputStream);
   }
   
   /**
    * Create a string specifying a path for this item in an artifact.
    * 
    * The convention followed is <itemTypePath>/<itemId>/<stateId>.xml
    * 
    * @param itemTypePath part of the path for the item, example <namespace>/items  
    * @param itemHandle handle of the item, which needs to be written into the tar
    * @return String specifying a path for this item in an artifact.
    */
   private String constructHistoriedItemPath(String itemTypePath, IItemHandle itemHandle) {
       // For example, "<itemTypePath>/<itemId>/<stateId>.xml". getDynamicItemHandle parses names
       // in this form on import.
       StringBuffer itemPath = new StringBuffer(150);
       itemPath.append(itemTypePath);
       itemPath.append("/"); //$NON-NLS-1$
       itemPath.append(itemHandle.getItemId().getUuidValue());
       itemPath.append("/"); //$NON-NLS-1$
       itemPath.append(itemHandle.getStateId().getUuidValue());
       itemPath.append(".");itemPath.append("xml"); //$NON-NLS-1$ //$NON-NLS-2$
       return itemPath.toString();
   }
   
   //******************************************************************************************************************
   // ****** Export Raw Data ******
   //******************************************************************************************************************
    
    /**
     * Export data from each of the data migration handlers registered in the registry
     */
    @Override
    protected void exportRawData(TarOutputStream tarOutputStream) {
        try {
            List<IDataMigrationHandler> dataMigrationHandlers = DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandlers();
            if(dataMigrationHandlers == null || dataMigrationHandlers.size() == 0) {
                return;
            }

            GZIPOutputStream gzipOutputStream = null;            
            for(IDataMigrationHandler dataMigrationHandler : dataMigrationHandlers) {
                String fileName = null;
                try {
                    MigrationEventDispatcher.INSTANCE.fireBeginExportingRawData(dataMigrationHandler);
                    fileName = constructRawDataFileName(dataMigrationHandler);
                    createArchiveEntry(tarOutputStream, fileName);
                    // A new GZIP stream is made per handler. Each entry holds one independent
                    // compressed stream that importRawData can read alone.
                    gzipOutputStream = new NonClosingGzipOutputStream(tarOutputStream, 8192);
                    dataMigrationHandler.exportData(gzipOutputStream);
                } catch(Exception e) {
                    MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(e);
                } finally {
                    // The GZIP stream is closed before closeEntry, so its compressed trailer is
                    // written inside this handler's tar entry and not into the next one.
                    if(gzipOutputStream != null) {
                        gzipOutputStream.close();
                    }
                    tarOutputStream.closeEntry();
                    MigrationEventDispatcher.INSTANCE.fireEndExportingRawData(dataMigrationHandler);
                }
            }
        } catch(Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorExportingRawData(e);
        }
    }
    
    private String constructRawDataFileName(IDataMigrationHandler dataMigrationHandler) {
        String componentId = dataMigrationHandler.getComponentId();
        StringBuffer buffer = new StringBuffer(60);
        buffer.append("jazz.rawData"); //$NON-NLS-1$
        buffer.append("/"); //$NON-NLS-1$
        buffer.append(componentId);
        buffer.append("/"); //$NON-NLS-1$
        buffer.append("Jazz_"); //$NON-NLS-1$
        String fileName = generateName(6);
        buffer.append(fileName);
        buffer.append("."); //$NON-NLS-1$
        buffer.append("bin"); //$NON-NLS-1$
        return buffer.toString();
    }
    /**
     * Generate a name with the specified number of characters
     *      
     * @param numberOfChars number of characters in the name
     * @return the generated name
     */
    protected String generateName(int numberOfChars) {
        int maxNumberOfUpperCaseChars = numberOfChars - 2; //reserve space for at least 1 lowercase and 1 number
        //Take 1 random number to determine uppercase characters
        //TODO: Check rand.nextInt(0)
        Random rand = new Random();
        // Picks 1 to numberOfChars-2 uppercase letters, which leaves room for at least one digit
        // and one lowercase letter. With the 6 characters used for raw data names, the uppercase
        // count is 1 to 4, the digit count is 1 to 5 minus that, and the rest are lowercase. For
        // example, 2 uppercase letters leave 1 to 3 digits and 1 to 3 lowercase letters.
        int numberOfUpperCaseChars = rand.nextInt(maxNumberOfUpperCaseChars) + 1; //add 1 to guarantee at least 1 uppercase.         
        //Take another random number to determine digits
        int numberOfDigits = rand.nextInt(5-numberOfUpperCaseChars) + 1; //add 1 to guarantee at least 1 digit.
        
        //Take remaining characters as lower case
        int numberOfLowerCaseChars = numberOfChars - numberOfDigits - numberOfUpperCaseChars;
        
        // Letters are grouped by class (uppercase, then digits, then lowercase), so a result looks
        // like "QZ47kd". The name is random per call, so two exports of the same handler get
        // different entry names.
        char[] fileName = new char[numberOfChars];
        int count = 0;
        for(int i = 0; i < numberOfUpperCaseChars; i++) {
            //Generate random upper case character
            char ch = (char)(rand.nextInt(26) + 65); //65 is ASCII for 'A'
            fileName[count++] = ch;
        }
        for(int i = 0; i < numberOfDigits; i++) {
            //Generate random digit
            char ch = (char)(rand.nextInt(9) + 48); //48 is ASCII for '0'
            fileName[count++] = ch;
        }
        for(int i = 0; i < numberOfLowerCaseChars; i++) {
            //Generate random lower case character
            char ch = (char)(rand.nextInt(26) + 97); //97 is ASCII for 'a'
            fileName[count++] = ch;
        }
        return String.valueOf(fileName);
    }
    //******************************************************************************************************************
    // ****** Validate Exported Items ******
    //******************************************************************************************************************
    @Override
    protected void validateExportedItems()
    {
        MigrationEventDispatcher.INSTANCE.fireBeginExportValidationEvent();
        try {
            for(String packageName : dbStats.keySet()) {                    
                MigrationEventDispatcher.INSTANCE.fireBeginExportValidationEventForComponent(packageName);
                Map<String, ItemTypeStat> itemTypeStats = dbStats.get(packageName);
                for(String itemTypeName : itemTypeStats.keySet()) {
                    ItemTypeStat dbItemTypeStat = itemTypeStats.get(itemTypeName);
                    ItemTypeStat exportItemTypeStat = ExportStats.INSTANCE.getExportItemTypeStat(packageName, itemTypeName);
                    // A type counted in the database but missing from the export is reported as
                    // skipped. A type present in both with different counts is reported as a
                    // mismatch.
                    if(exportItemTypeStat == null) {
                        //item type was not exported. Write info message to log
                        logSkippedItemType(packageName, itemTypeName);                        
                    } else if(!dbItemTypeStat.equals(exportItemTypeStat)) {
                        //Stats for item type in export and db do not match
                        logDifferentItemTypeStats(dbItemTypeStat, exportItemTypeStat);
                    } 
                }
            }
        } finally {
            // The end event fires even if the comparison throws.
            MigrationEventDispatcher.INSTANCE.fireEndExportValidationEvent();
        }
    }
    
    private void  logSkippedItemType(String packageName, String itemTypeName)
    {
        // RepositoryRoot and ServerVersionRecord in the repository package are not exported as
        // items. Their absence is expected, so it is not reported.
        if(packageName.equals("com.ibm.team.repository") &&  //$NON-NLS-1$
                (itemTypeName.equals(RepositoryPackage.eINSTANCE.getRepositoryRoot().getName())
                        ||
                itemTypeName.equals(RepositoryPackage.eINSTANCE.getServerVersionRecord().getName())
                )) {
            //Skip core/RepositoryRoot & core/ServerVersionRecord
            return;
        }
        MigrationEventDispatcher.INSTANCE.fireItemTypeSkippedValidationErrorEvent(packageName, itemTypeName);
    }
    
    private void logDifferentItemTypeStats(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat)
    {
        MigrationEventDispatcher.INSTANCE.fireDifferentItemTypeStatValidationErrorEvent(dbItemTypeStat, exportItemTypeStat);
    }
    
    /**
     * This is not supported for migration 
     */
    protected void validateImportedItems() {
        //Do nothing        
    }
    
    //******************************************************************************************************************
    // ****** Import items/states  ******
    //******************************************************************************************************************
    @Override
    protected void importItem(
            InputStream archiveInputStream,
            TarEntry tarEntry,
            Map loadOptions,
            Map repositoryMetadataMap,
            boolean preserveRootId) {        
            
        String archiveEntryName = tarEntry.getName();
        
        //Need to know what the entry represents... we should know based on the 
        //entry name.
        IDynamicItemHandle handle = getDynamicItemHandle(archiveEntryName);
        
        // The deletion check comes before every other check, so a deleted entry is handled even
        // for items that would be skipped or that were created during database initialization.
        if(isDeleted(archiveEntryName)) {
            handleDeletedItem(handle);
            return;
        }
        
        // These items already exist in the target after initialization, so their archived states
        // are ignored without a skipped event.
        if(isItemCreatedDuringDBInitialization(handle)) {            
            return;
        }
        
        //should we import this item?
        if(!shouldImportItem(handle, preserveRootId)) {
            MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
            return;
        }
        
        //now lets get the data from the stream
        ExportedItem exportedItem = null;
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginImportItemEvent(handle);
            InputStream dataInputStream  = getDataFromArchiveInputStream(archiveInputStream, tarEntry);
            //Create an XML resource then create a resource set and associate it with resource
            XMLResourceImpl xmlResource = new MigrationXMLResourceImpl();                      
            //Build an EObject from the XML
            exportedItem = getExportedItem(dataInputStream, loadOptions, xmlResource);
            // Worked out before the unknown-item check, because handleUnknownItem needs it even
            // when the item is null.
            boolean isCurrent = isCurrent(exportedItem);
            if(isUnknownItem(exportedItem)) {
                handleUnknownItem(xmlResource, isCurrent);
                return;
            }
            completeItem(exportedItem);
            boolean changedToSimpleItem = isItemTypeChangedFromAuditableToSimpleItem(exportedItem);
            // When an item type changed from auditable to simple, only the current state is kept,
            // because a simple item has a single state.
            if(changedToSimpleItem && !isCurrent) {
                // a prior (not current) auditable state of an item type which is now a simple item type is skipped.
                return;
            }
            //add any additional content handling if necessary
            populateAdditionalContentFields(hasContentFields, exportedItem);
            //double check that the state we are about to import doesn't exist
            if(itemStateExists(exportedItem)) {
                return;
            }
            IItem itemToSave = (IItem)exportedItem.getItem();
            itemToSave = preSave(itemToSave, isCurrent, xmlResource, preserveRootId);
            // The dispatcher may veto the save by returning null, and that is reported as a
            // skipped item.
            if (itemToSave != null) {
	            importItem(itemToSave, isCurrent, handle, false, preserveRootId);
	            MigrationEventDispatcher.INSTANCE.fireEndImportItemEvent(handle);
            }
            else {
                MigrationEventDispatcher.INSTANCE.fireItemSkippedEvent(handle);
            }
        }catch(Exception exception) {
            MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, exception);
        } finally {            
            exportedItem = null;       
            // Temporary content storage is released after every entry, whether it succeeded, was
            // skipped or failed, so content does not build up across entries.
            contentCollected = true;
            ContentService.cleanupTempStorage();
            getContentUtil().cleanupIfNecessary();        
        }
    }
    
    @Override
    protected IDynamicItemHandle getDynamicItemHandle(String archiveEntryName)
    {
        String archiveSeparator = "/"; //$NON-NLS-1$
        // Archives written with the old layout use backslashes between path parts.
        if(useOldArchiveSeparator) {
            archiveSeparator = "\\"; //$NON-NLS-1$
        }
        return MigrationUtil.INSTANCE.parseEntryString(archiveEntryName, archiveSeparator);
    }
    
    private boolean isDeleted(String archiveEntryName) {
        // Deletion markers are entries whose names end in ".deleted". They carry no item data.
        String deletedSuffix = ".deleted"; //$NON-NLS-1$
        return archiveEntryName.endsWith(deletedSuffix);
    }
    
    /**
     * handle an item that was marked as deleted in the blackboard. Do not import it. 
     * store a record of the deletion in the migration database.     
     * @param handle handle with information about item deleted 
     */
    protected void handleDeletedItem(IDynamicItemHandle handle) {
        try {
            // Already-deleted and missing items are ignored, and a failed check skips the item
            // instead of deleting it blindly.
            if(itemAlreadyDeleted(handle)) {
                //the item has already been deleted, ignore it.
               return;
            }
            if(!itemExists(handle)) {
                //nothing to delete
                return;
            }
        } catch(Exception exception) {
            //must have failed check.
            //log error and skip
            MigrationEventDispatcher.INSTANCE.fireErrorRetrievingDeletionStatus(handle, exception);
            return;
        }

        try {
            // The deletion is recorded and the dispatcher is told before the item is removed, so
            // listeners still see the item while it exists.
            storeDeletedItemInBlackboard(handle);
            getDispatcher().preDelete(handle);
            deleteItem(handle);
        } catch(Exception exception) {
            MigrationEventDispatcher.INSTANCE.fireErrorDeletingItem(handle, exception);
        }
    }
    
    private boolean itemAlreadyDeleted(IDynamicItemHandle handle) throws TeamRepositoryException  {        
        //in the case of a full offline import the deletion status is not checked.
        if(getPhase().isFullOfflineImport()) {
            return false;
        }
        return migrationDataStore.isItemDeleted(handle.getItemId());
    }
    
    private boolean itemExists(IDynamicItemHandle dynamicItemHandle) throws TeamRepositoryException {
        if(dynamicItemHandle == null) {
            return false;
        }
        IItemHandle itemHandle = createItemHandle(dynamicItemHandle);
        // A deferred item counts as existing, so it can be deleted even though it is not yet in
        // the repository.
        if(!repositoryImportService.itemExists(itemHandle) && 
           !internalMigrationDataStore.deferredItemExists(itemHandle)) {
            return false;
        } 
        return true;
    }
    
    private void storeDeletedItemInBlackboard(IDynamicItemHandle handle) throws TeamRepositoryException {
        internalMigrationDataStore.storeDeletedItem(handle);        
    }
    
    private void deleteItem(IDynamicItemHandle handle) {
    	IItemHandle itemHandle = createItemHandle(handle);
        try {
			repositoryImportService.deleteItemInTxn(itemHandle);
		} catch (TeamRepositoryException e) {
			MigrationEventDispatcher.INSTANCE.fireImportItemError(handle, e);
		}
    }
    
    private IItemHandle createItemHandle(IDynamicItemHandle handle) {
        IItemType itemType = ItemUtil.itemTypeFor(handle.getTypeName(), handle.getNamespaceURI());
        IItemHandle itemHandle = itemType.createItemHandle(handle.getItemId(), null);
        return itemHandle;
    }
    
    /**
     * The marshaller must be an EObjectMigrationMarshaller. The XML resource passed in is kept so
     * that unknown properties can be found in it later.
     */
    private ExportedItem getExportedItem(InputStream dataInputStream, Map loadOptions, XMLResourceImpl xmlResource) throws MarshallingException {
        EObjectMigrationMarshaller migrationMarshaller = (EObjectMigrationMarshaller)marshaller;
        return (ExportedItem)migrationMarshaller.demarshalInputStreamToObject(dataInputStream, loadOptions, xmlResource);
    }
    
    private boolean isUnknownItem(ExportedItem exportedItem) {
        if(exportedItem == null || exportedItem.getItem() == null) {
            return true;
        }
        return false;
    }
    
    private boolean isItemTypeChangedFromAuditableToSimpleItem(ExportedItem exportedItem) {
        Item item = (Item)exportedItem.getItem();
        if(item.isAuditable() || item.isUnmanaged()) {
            return false;
        }
        IItemType itemType = item.getItemType();
        return getDispatcher().isItemTypeChangedFromAuditableToSimpleItem(itemType.getNamespaceURI(), itemType.getName());

    }
    private boolean itemStateExists(ExportedItem exportedItem) throws TeamRepositoryException {
        //when importing a initial/full export we can guarantee that the state they represent doesn't exist
        //but when we are importing individual increments we don't know that we will have a unique 
        //state. 
        if(getPhase().isInitialOnlineImport() || getPhase().isFullOfflineImport()) {
            return false;
        }
        if(exportedItem != null && exportedItem.getItem() != null) {
            IItem item = (IItem)exportedItem.getItem();
            // Deferred states count as existing, so they are not imported a second time from a
            // later increment.
            if(!repositoryImportService.itemStateExists(item) && 
                    !internalMigrationDataStore.deferredItemStateExists(item)) {
                return false;
            }
            return  true;
        }
        return false;
    }
    
    private boolean isCurrent(ExportedItem exportedItem)
    {
        if(exportedItem == null) {
            return false;
        }
        
        Item item = (Item)exportedItem.getItem();
        // With no item, the wrapper class decides whether the entry was auditable.
        boolean isAuditable = (item == null) ? (exportedItem instanceof ExportedAuditable) : item.isAuditable();
        if(isAuditable) { 
            ExportedAuditable exportedAuditable = (ExportedAuditable)exportedItem; 
            return exportedAuditable.isCurrent();
        } else { 
            // we set all non auditable items to current by default
            return true;
        }
    }
    
    private boolean shouldImportItem(IDynamicItemHandle dynamicItemHandle, boolean preserveRootId) {
        // A handle that could not be parsed is never imported.
        if(dynamicItemHandle == null) {
            return false;
        }

        try {
            return getDispatcher().shouldImportItem(dynamicItemHandle, preserveRootId);
        }catch(Exception exception) {
            //log the error but do not import the item.
            MigrationEventDispatcher.INSTANCE.fireErrorInShouldImportEvent(dynamicItemHandle, exception);
            return false;
        }
    }

    
    /**
     *  After demarshalling the item, this method is used by the client to perform any additional actions
     *  e.g. Migrating old data to use the new repository model.
     *  The resulting repositroy item is then used to save the exported item to repository
     *  @param item which is demarshalled from the blackboard      
     *  @param isCurrent which specifies if the currently imported itemState is the current one, or not
     *  @param xmlResource used for demarshalling.
     *  @return the final item which will be then saved in the repository 
     */
    protected IItem preSave(IItem item, boolean isCurrent, XMLResource xmlResource, boolean preserveRootId) throws TeamRepositoryException {
        IUnknownProperties unknownProperties = MigrationUtil.INSTANCE.findUnknownProperties(item, xmlResource);
        // Legacy stateExtensions are moved into string extensions before the dispatcher sees the
        // item, so its preSave gets the migrated item.
        migrateStateExtensionsToStringExtensions(item, unknownProperties);
        return getDispatcher().preSave(item, isCurrent, unknownProperties, preserveRootId);
    }
    
    /**
     * @param item item to which the extensions should be set
     * @throws TeamRepositoryException 
     */
    private void migrateStateExtensionsToStringExtensions(IItem item, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        //we have imported an item whose unknown properties may have stateExtensions
        if(unknownProperties == null) {
            //do nothing
            return;
        }
        List<IDynamicElement> dynamicElements = null;
        try {
            // An item with no stateExtensions property is left unchanged.
            dynamicElements = unknownProperties.getDynamicReferencedHelpers("stateExtensions");  //$NON-NLS-1$
        } catch(PropertyNotFoundException e) {
            //do nothing no extensions to migrate
            return;
        }
        //migrate extensions to be string extensions
        for(IDynamicElement dynamicElement : dynamicElements ) {
            setStringExtensions(item, dynamicElement);
        }
        ArbitraryProperties arbitraryProperties = (ArbitraryProperties)unknownProperties;
        // A single remaining property is taken to be the migrated stateExtensions.
        if(arbitraryProperties.getProperties().size() == 1) {
            unknownProperties = null;
        }
    }
    
    private void setStringExtensions(IItem item, IDynamicElement dynamicElement) throws TeamRepositoryException { 
        
        String typedKey = dynamicElement.getString("key"); //$NON-NLS-1$
        String typedValue = dynamicElement.getString("value"); //$NON-NLS-1$
        
        // Only item types that allow state extensions accept them. For other types the whole item
        // is failed and reported by the caller.
        if(item.getItemType().allowsStateExtensions()) {
            ((IExtensibleItem)item).setStringExtension(typedKey, typedValue);
        } else {
            //the item is not extensible.
            String pattern = Messages.getServerString(ITEM_NOT_EXTENSIBLE_ERROR);
            String message = NLS.bind(pattern, new Object[] {item.getItemId().getUuidValue(), item.getItemType().getName()});
            throw new TeamRepositoryException(message);
        }        
    }

    /**
     * Import the item into the repository database.
     * 
     * @param item item which needs to be imported into the repository
     * @param isCurrent true if this item state is the current state of the item. 
     *                  Only applies to auditable items; it has no bearing on other item types.
     * @param dynamicHandle dynamic handle representing the item handle for debugging purposes
     * 
     * @param isDeferred true if this item was deferred    
     * @param preserveRootId specifies whether the RepositoryRoot ID is preserved
     */
    protected void importItem(IItem item, boolean isCurrent, IDynamicItemHandle dynamicHandle, boolean isDeferred, boolean preserveRootId) {
        try{
            try {
                // Increments update items that may already exist. Initial phases insert items,
                // except for the repository root.
                if(getPhase().isIncrement()) {
                    importModifiedItem(item, isCurrent, isDeferred);
                } else {
                    importInitialItem(item, isCurrent, isDeferred, preserveRootId);  
                }
            }catch(Exception exception) {
                MigrationEventDispatcher.INSTANCE.fireImportItemError(dynamicHandle, exception);
            }
        } finally {
            item = null;
        }
    }
    
    /**
     * Import the item into the repository database.
     *
     * @param item  item which needs to be imported into the repository    
     * @param isCurrent true if this item state is the current state of the item. 
     *                  Only applies to auditable items; it has no bearing on other item types.
     * @param isDeferred true if this item was deferred    
     * @param preserveRootId specifies whether the RepositoryRoot ID is preserved
     * @throws TeamRepositoryException if the item could not be saved successfully.
     */
    protected void importInitialItem(IItem item, boolean isCurrent, boolean isDeferred, boolean preserveRootId) throws TeamRepositoryException {
        IItemType itemType = item.getItemType();
        // The repository root already exists in the target, so it is replaced and not inserted.
        if (itemType.equals(IRepositoryRoot.ITEM_TYPE)) {
            deleteAndRecreateRepositoryRoot(item, isCurrent, preserveRootId);
            return;
        }
        
        ItemImportStatus itemStatus = null;
        // States of one item come in one after another, because the archive path is
        // itemTypePath/itemId/stateId. So only the first state seen for an item is new, and later
        // ones are marked as already imported. Only the last item id is remembered, so the states
        // of an item must not be interleaved with those of other items.
        if(item.getItemId().equals(idOfLastImportedItem)) {
            itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
        } else if(isDeferred) {
            // A deferred item may already have been partly written before it was deferred, so it
            // is not assumed to be new.
            itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
        } else {
            itemStatus = ItemImportStatus.ITEM_IS_NEW;
        }
        if(item.isSimple()) {
            repositoryImportService.importSimpleItem((SimpleItem)item);
        }else if(item.isAuditable()) {
            if(isCurrent) {
                repositoryImportService.importAuditableCurrent((Auditable)item, itemStatus);
            } else {
                repositoryImportService.importPreviousCurrent((Auditable)item, itemStatus);
            }
        } else if(item.isUnmanaged()) {
            repositoryImportService.importVersionable((UnmanagedItem)item, itemStatus);
        }
        // Updated only after the import call returns. If a save fails, the next state of the same
        // item is still not treated as already imported.
        idOfLastImportedItem = item.getItemId();
    }
    
    private void deleteAndRecreateRepositoryRoot(IItem item, boolean isCurrent, boolean preserveRootId) throws TeamRepositoryException {
        // Older states of the root are dropped. Only the current state replaces the live root.
        if (!isCurrent) {
            return;
        }
        //delete the current repository root
        UUID[] repositoryRootItemIds = repositoryImportService.findItemIdsForType((ItemType)IRepositoryRoot.ITEM_TYPE);
        if(repositoryRootItemIds.length != 1) {
            throw new RuntimeException(Messages.getServerString(MORE_THAN_ONE_REPOSITORY_ROOT_ERROR));
        }
        RepositoryRootHandle repoRootHandle = RepositoryFactory.eINSTANCE.createRepositoryRootHandle();
        repoRootHandle.setItemId(repositoryRootItemIds[0]);
        
        // The old root is deleted before the replacement is imported, so exactly one root remains
        // at the end.
        repositoryImportService.deleteItemInTxn(repoRootHandle);
        
        //re-import with same contents 
        RepositoryRoot root = null;
        // Without preserveRootId, the archived root is replaced by a copy with a freshly generated
        // item id. With it, the archived id is kept.
        if(!preserveRootId) {
            root = cloneRoot((RepositoryRoot)item);
        } else {
            root = (RepositoryRoot)item;
        }
        repositoryImportService.importNewAuditableCurrent(root);
    }

    /**
     * Return a new clone of the root with a newly generated uuid.
     * 
     * @param item the root that is cloned.
     * @return a new repository root which is a shallow clone of the original.
     */
    private RepositoryRoot cloneRoot(RepositoryRoot item)
    {
        // Only name, mode, license state, state id and modification time are copied. The modifier
        // is always set to the ADMIN_UUID contributor, and the item id is always new.
        RepositoryRoot root = RepositoryFactory.eINSTANCE.createRepositoryRoot();
        root.setName(item.getName());
        root.setMode(item.getMode());
        root.setLicenseState(item.getLicenseState());
        root.setStateId(item.getStateId());
        root.setModified(item.getModified());
        
        IContributorHandle admin = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(Contributor.ADMIN_UUID, null);
        root.setModifiedBy(admin);
        root.setItemId(UUID.generate());
                
        return root;
    }
    /**
     * Import the item to update the state of the existing item in the database.
     * @param item  item which needs to be imported into the repository    
     * @throws TeamRepositoryException if the item could not be saved successfully.
     */
    protected void importModifiedItem(IItem item, boolean isCurrent,boolean isDeferred)throws TeamRepositoryException {
        ItemImportStatus itemStatus = null;
        // In an increment the item may already exist from earlier phases, so any state that does
        // not follow a state of the same item is imported as "may exist".
        if(item.getItemId().equals(idOfLastImportedItem)) {
            itemStatus = ItemImportStatus.ITEM_ALREADY_IMPORTED;
        } else {
            itemStatus = ItemImportStatus.ITEM_MAY_EXIST;
        }
        if(item.isSimple()) {
			repositoryImportService.updateSimpleItem((SimpleItem)item);
        }else if(item.isAuditable()) {
            if(isCurrent) {
				// A current auditable state in an increment always goes through
				// importNewAuditableCurrent, whatever the import status.
				repositoryImportService.importNewAuditableCurrent((Auditable)item);
            } else {
				repositoryImportService.importPreviousCurrent((Auditable)item, itemStatus);
            }
        } else if(item.isUnmanaged()) {
			repositoryImportService.importVersionable((UnmanagedItem)item, itemStatus);
        }
        idOfLastImportedItem = item.getItemId();
    }
    
    //******************************************************************************************************************
    // ****** Import deferred items/states  ******
    //******************************************************************************************************************
    /**
     * Imports all the deferred items.
     */
    @Override
    protected void importDeferredItems(boolean preserveRootId) {
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginImportingDeferredItems();
            Collection<EPackage> ePackageList = getService(IComponentService.class).getComponentPackages();
            // Packages are processed in sorted order. Within each package, simple types come
            // first, then auditable, then versionable, so items that others refer to are imported
            // earlier.
            EPackage[] sortedPackages = sortPackages(ePackageList);
            for(EPackage ePackage : sortedPackages) {
                List<IItemType> auditableItemTypeList = new ArrayList<IItemType>();
                List<IItemType> versionableItemTypeList = new ArrayList<IItemType>();
                List<IItemType> simpleItemTypeList = new ArrayList<IItemType>();
                ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditableItemTypeList, versionableItemTypeList, simpleItemTypeList);
                importDeferredItemsForTypeList(simpleItemTypeList, preserveRootId);
                importDeferredItemsForTypeList(auditableItemTypeList, preserveRootId);
                importDeferredItemsForTypeList(versionableItemTypeList, preserveRootId);
            }
        }catch(Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorProcessingItemTypesForDeferredImportEvent(e);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndImportingDeferredItems();
        }
    }
    
    private void importDeferredItemsForTypeList(List<IItemType> itemTypes, boolean preserveRootId) {
        if(itemTypes == null || itemTypes.size() == 0) {
            return;
        }
        for(IItemType itemType : itemTypes) {
            importDeferredItemsForType(itemType, preserveRootId);
        }
    }

    private void importDeferredItemsForType(IItemType itemType, boolean preserveRootId) {
        IItemHandle[] deferredItems = null;
        try {
            deferredItems = internalMigrationDataStore.fetchDeferredItemsForType(itemType);
            // An empty or failed fetch skips only this type, and the rest of the deferred types
            // still run.
            if(deferredItems == null || deferredItems.length == 0) {
                return;
            }
        } catch(Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(e);
            return;
        }
        
        for(IItemHandle deferredItemHandle : deferredItems ) {
            importDeferredItemStates(deferredItemHandle, preserveRootId);
        }
    }

    private void importDeferredItemStates(IItemHandle deferredItemHandle, boolean preserveRootId) {
        //check to see if the item was deleted before trying to import
        //any of the states
        try {
            // Deletion is checked once per item, before any of its deferred states are loaded.
            if(isDeferredItemDeleted(deferredItemHandle)) {
                //item is deleted, skip its states.
                return;
            }
        }catch(Exception exception) {
            //log the exception and skip the item.
            MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(exception);
            return;
        }

        IItemHandle[] deferredItemStates = null;
        try {
            deferredItemStates = internalMigrationDataStore.fetchDeferredItemStates(deferredItemHandle);
            if(deferredItemStates == null || deferredItemStates.length == 0) {
                return;
            }
        } catch(Exception e) {
            MigrationEventDispatcher.INSTANCE.fireErrorProcessingDeferredItems(e);
            return;
        }
        // Each deferred state fails on its own, without stopping the item's other states.
        for(IItemHandle deferredItemState : deferredItemStates ) {
            try {
                importDeferredItemState(deferredItemState, preserveRootId);
            } catch(Exception e) {
                MigrationEventDispatcher.INSTANCE.fireErrorImportingDeferredItem(constructItemInfo(deferredItemState), e);
            }
        }
    }
    private void importDeferredItemState(IItemHandle itemHandle, boolean preserveRootId) throws TeamRepositoryException {
        ExportedItem exportedItem = internalMigrationDataStore.fetchDeferredItemState(itemHandle);
        // Only auditable states read the stored current flag. Other kinds pass false, which the
        // import ignores for them.
        boolean isCurrent = false;
        IItem item = (IItem)exportedItem.getItem();
        if(item != null ) {
            if(item.isAuditable()) {
                isCurrent = ((ExportedAuditable)exportedItem).isCurrent();
            }
            IUnknownProperties unknownProperties = internalMigrationDataStore.fetchDeferredUnknownProperties(itemHandle);
            // Contents are read back before the dispatcher's preDeferredSave, so it sees a
            // complete item.
            internalMigrationDataStore.readDeferredItemContents(item);
            IItem itemToSave = getDispatcher().preDeferredSave(item, isCurrent, unknownProperties, preserveRootId);
            if(itemToSave != null) {
                // The deferred flag makes an initial import treat the item as one that may already
                // exist.
                importItem(itemToSave, isCurrent, constructItemInfo(itemToSave), true, preserveRootId);
            }
        }
    }
    /**
     * 
     * Check if the item of which this state is being imported, is deleted. If so, we should ignore this item state.
     * 
     * @param itemHandle of the deferred state being processed
     * @return true, if the item is deleted
     * @throws TeamRepositoryException 
     */
    protected boolean isDeferredItemDeleted(IItemHandle itemHandle) throws TeamRepositoryException {
        //in the case of a full offline import the deletion status is not checked.
        if(getPhase().isFullOfflineImport()) {
            return false;
        }
        return migrationDataStore.isItemDeleted(itemHandle.getItemId());
    }
    //******************************************************************************************************************
    // ****** Import Raw Data ******
    //******************************************************************************************************************
    @Override
    protected void importRawData(TarInputStream tarInputStream, String tarEntryName)
    {
        try {
           
           // Entry names come from constructRawDataFileName. For example,
           // "jazz.rawData/comp/Jazz_AB3xyz.bin" gives componentId "comp" and fileName
           // "Jazz_AB3xyz". The text before the first "/" and the extension after the last "." are
           // dropped.
           int index = tarEntryName.indexOf("/");             //$NON-NLS-1$
           String componentIdAndFileName = tarEntryName.substring(index + 1);           
           int endComponentIndex = componentIdAndFileName.indexOf("/"); //$NON-NLS-1$
           String componentId = componentIdAndFileName.substring(0, endComponentIndex);           
           int extensionIndex = componentIdAndFileName.lastIndexOf("."); //$NON-NLS-1$
           String fileName = componentIdAndFileName.substring(endComponentIndex + 1, extensionIndex);

           InputStream inputStream = getInputStreamForRawData(tarInputStream);
           getDispatcher().importData(componentId, fileName, inputStream);
        } catch(Exception e) {
           MigrationEventDispatcher.INSTANCE.fireErrorImportingRawData(e);
        }
    }
    
    private InputStream getInputStreamForRawData(TarInputStream tarInputStream) throws IOException {
        // This mirrors exportRawData, which writes each handler's entry through a GZIP stream.
        return new GZIPInputStream(new BufferedInputStream(tarInputStream, 8192));
    }
    
    //******************************************************************************************************************
    // ****** Error Handling  ******
    //******************************************************************************************************************

    private IDynamicItemHandle constructItemInfo(IItemHandle itemHandle) {
        String nsURI = itemHandle.getItemType().getNamespaceURI();
        String typeName = itemHandle.getItemType().getName();
        String itemId = itemHandle.getItemId().getUuidValue();
        
        // Builds a handle only for event reporting. The state id is left null.
        return BlackboardFactory.eINSTANCE.createDynamicItemHandle(nsURI, typeName, itemId, null);
    }

    //******************************************************************************************************************
    // ****** Content Fields Migration  ******
    //******************************************************************************************************************
    /**
     * This method will find any Content fields in items and populate the line delimiters and checksums.
     * Only applies when migrating from a beta2 schema.
     * 
     * @param hasContentFields cache of whether a content field has been found before for an item type (to avoid multiple searches for fields)
     * @param exportedItem
     * @throws IOException
     * @throws TeamRepositoryException
     */
    protected void populateAdditionalContentFields(Map<IItemType, Boolean> hasContentFields, ExportedItem exportedItem) throws IOException, TeamRepositoryException {
        // Line delimiters and checksums are only filled in for archives whose repository schema
        // version is "6".
        if(!isMigratingFromBeta2()) {
            return;
        }
        if(exportedItem == null || exportedItem.getItem() == null) {
            //do not attempt to migrate null or unknown items
            return;
        }
        EObject object = exportedItem.getItem();
        IItem item = (IItem)object;
        // Results are cached per item type in hasContentFields across all entries, so each type's
        // model is searched only once.
        Boolean hasContent = (Boolean)hasContentFields.get(item.getItemType());
        if(hasContent == null) {
            //we may never have seen this ItemType, determine if it contains fields that are implemented by Content objects
            boolean contentFieldFound = findContentFields(object.eClass());
            hasContent = contentFieldFound ? Boolean.TRUE : Boolean.FALSE;
            hasContentFields.put(item.getItemType(), hasContent);
        }
        //Fetch content associated with the item and set checksum of the item
        if(hasContent.booleanValue()) {
            updateContentFields(object);
        }
    }
    
    private boolean isMigratingFromBeta2() {
        String version = (String)repositoryMetadataMap.get("com.ibm.team.repository");  //$NON-NLS-1$
        return version.equals(SCHEMA_VER_BETA2);
    }
    
    /**
     * Find if an ItemType contains a Content field
     * @param itemType the EClass of the ItemType being considered 
     * @return true, if the item type contains a field that is a Content class object
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private boolean findContentFields(EClass itemType) throws IOException, TeamRepositoryException {
        boolean hasContent = false;    
        // Only containment references are followed, since a Content can only be embedded by
        // containment. The search stops at the first Content found.
        List<EReference> features = itemType.getEAllReferences();
        for(int i = 0; i < features.size(); i++) {    
            EReference reference = (EReference) features.get(i);
            if(reference.isContainment())  {
                EClass target = ItemUtil.getTargetClassIfFacade(reference);
                boolean isContent = target == CONTENT;
                if(isContent) {
                    hasContent = true;
                    return hasContent;
                } else {
                    //traverse model to look for Content further
                    hasContent |= findContentFields(target);
                }
            }
        }
        return hasContent;
    }
    
    /**
     * Process all the fields inside the eobject and for each Content field, set some additional fields, such as, linedelimiters and checksum
     * @param object eobject of which content fields need to be populated
     * @throws TeamRepositoryException
     * @throws IOException
     */
    private void updateContentFields(EObject object) throws IOException, TeamRepositoryException {
        List<EReference> features = object.eClass().getEAllReferences();
        List values = null;
        for(int i = 0; i < features.size(); i++) {  
            EReference reference = (EReference) features.get(i);
            if(!reference.isContainment() || !object.eIsSet(reference)) {
                continue;
            }
            Object value = object.eGet(reference);
            // CONTENT is compared by identity, after facade references are resolved to their
            // target class.
            boolean isContent = (ItemUtil.getTargetClassIfFacade(reference) == CONTENT);
            if(reference.isMany()) {
                values  = (List)value;
                for(int j = 0; j < values.size(); j++) {
                    if(isContent) {
                        updateContent((Content)values.get(j));
                    } else {
                        updateContentFields((EObject)values.get(j));
                    }
                }                    
            } else {
                if(value != null) {
                    if(isContent) {
                        updateContent((Content)value);
                    } else {
                        updateContentFields((EObject)value);
                    }
                }
            }
        }
    }
    
    /**
     * Fetch content (the stored binary content) and set checksum and other content fields
     * @param content object, attribute of which need to be set
     * @throws IOException if opening the stream failed 
     * @throws TeamRepositoryException  if there was a content size mismatch for this content.
     */
    private void updateContent(Content content) throws IOException, TeamRepositoryException {
        // Unset delimiter fields default to "none" and 0, so older content without them gets
        // explicit values.
        if(!content.isSetLineDelimiterSetting()) {
            content.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);
        }
        if(!content.isSetLineDelimiterCount()) {
            content.setLineDelimiterCount(0L);
        }
        // A missing or zero checksum is computed from the stored bytes. Reading the stream to the
        // end in 262144-byte (0x40000) chunks feeds the whole content to the hash.
        if(!content.isSetChecksum() || content.getChecksum() == 0) {
            InputStream inputStream = MigrationContentManager.INSTANCE.fetchContent(content);
            // Content with no stored bytes is hashed as empty, so its raw length must be 0 for the
            // size check to pass.
            if (inputStream == null)
                inputStream = new ByteArrayInputStream(new byte[0]);
            HashComputingInputStream hashStream = new HashComputingInputStream(inputStream);
            byte[] buffer = new byte[0x40000];
            while(-1 != hashStream.read(buffer));
            content.setChecksum(hashStream.getHash());
            // The byte count read must equal the recorded raw length, or the item fails with a
            // size mismatch.
            if(content.getRawLength() != hashStream.getContentSize() ) {
                throw new TeamRepositoryException(Messages.getServerString(CONTENT_SIZE_MISMATCH_ERROR));
            }
        } 
    }
    
    /**
     * This method will set default values for unset attributes of the exported Item. 
     * 
     * @param exportedItem which needs to be processed to fill default attributes
     */
    protected void completeItem(ExportedItem exportedItem) {
        if(exportedItem == null) {
            return;
        }
        EObject eObject = exportedItem.getItem();
        if(eObject == null) {
            return;
        }
        // All features, including inherited ones, are filled, so items from older schemas get
        // values for fields added since then.
        List<EStructuralFeature> structuralFeatures = eObject.eClass().getEAllStructuralFeatures();
        for(EStructuralFeature structuralFeature : structuralFeatures) {
            setDefaultValue(eObject, structuralFeature);            
        }        
    }
    /**
     * Checks whether the field has value set. If not sets default value
     * 
     * @param eObject which attribute is checked
     * @param feature attribute which is being set to default values
     */
    private void setDefaultValue(EObject eObject, EStructuralFeature feature) {
        // Only unset features are touched. Many-valued features get an empty list and
        // single-valued ones get the model default, so values from the archive are never
        // overwritten.
        if(!eObject.eIsSet(feature)) {
            if(feature.isMany()) {
                eObject.eSet(feature, Collections.EMPTY_LIST);
            } else {
                eObject.eSet(feature, feature.getDefaultValue());
            }
        }
    }
}
