/*
 * Stores, loads and deletes build maps along with the input, output and parser-output build file
 * items their lists reference, and tracks per-build-definition migration info that gates those
 * operations. save works on a working copy of the map. Inside one transaction it saves each
 * working-copy file item, rebuilds the state-id lists that pin the version of every referenced
 * file, and then saves the map. fetchComplete swaps the handles in a map's three lists for current
 * items, while fetchStateComplete swaps them for the exact states recorded in those state lists.
 * save, both complete-fetch methods and getBuildMapHandle consult isMigrated, which caches answers
 * in migrationMap and a static flag fed by queries over MigrationInfo items.
 */
package com.ibm.team.enterprise.build.buildmap.service;

import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.internal.IBuildMapMigrationInfoService;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationInfo;
import com.ibm.team.enterprise.build.buildmap.common.model.MigrationState;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel.BuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseMigrationInfoQueryModel.MigrationInfoQueryModel;
import com.ibm.team.enterprise.build.buildmap.service.internal.Messages;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.MigrationInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.internal.util.ItemHandleHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Its two query fields are built lazily on first use and then reused. BUILDMAP_QUERY is static and
 * shared by all instances, while MIGRATION_ITEM_QUERY belongs to each instance.
 */
public class BuildMapService extends AbstractService implements IBuildMapService, IBuildMapMigrationInfoService {
	
	/**
	 * Built on the first getBuildMapHandle call and reused afterwards; each call binds its own two
	 * UUID arguments.
	 */
	protected static IItemQuery BUILDMAP_QUERY = null;
	public static Log logger = LogFactory.getLog(BuildMapService.class);

	/**
	 * Saves a buildmap
	 * 
	 */
	public IBuildMapHandle save(final IBuildMap buildMap) throws TeamRepositoryException {
	    
	    ITransactionService transactionService = (ITransactionService)getService(ITransactionService.class);
	    
	    if (logger.isDebugEnabled()) {
	        logger.debug(new StringBuilder("Entering buildmapservice.save with ")
	                .append(buildMap.getItemId().getUuidValue()).toString());
	    }
	    
	    // fail if trying to save into an un-migrated definition
	    if (buildMap.getBuildDefinition() != null && buildMap.getBuildDefinition().getItemId() != null) {
	        // When isMigrated says no, the save is still let through if this definition's
	        // MigrationInfo has state value 2. A missing info or any other state goes to
	        // checkMigrated, which re-runs isMigrated and throws MigrationInProgressException if
	        // it is still false.
	        if (!isMigrated(buildMap.getBuildDefinition().getItemId())) { 
	            MigrationInfo info = queryMigrationInfo(buildMap.getBuildDefinition().getItemId());
	            if (info != null && info.getState().getValue() == 2) {
	                // allow save if migration is ongoing
                    if (logger.isDebugEnabled()) {
                        logger.debug("migration is currently ongoing, but we are allowing the save");
                    }
	            } else {
	                // otherwise the definition is in an unknown state
	                checkMigrated(buildMap.getBuildDefinition().getItemId()); 
	            }
	        }
	    }
	    
		// Every later edit and the final save act on this working copy, not on the argument; the
		// anonymous runnable captures it as final.
		final IBuildMap bm = (IBuildMap)buildMap.getWorkingCopy();
		
		List features = ((EObject)bm).eClass().getEAllStructuralFeatures();
		// Set unset persistent EList features on the build map to empty lists; this is
		//   needed when the item was de-marshalled from a remote interface.
		for (Iterator i = features.iterator(); i.hasNext();) {
			EStructuralFeature feature = (EStructuralFeature)i.next();
			// Only list-valued features that are unset and persistent are touched, so lists that
			// were sent, even empty ones, keep their contents.
			if (feature.isMany() && !((EObject)bm).eIsSet(feature) && ItemUtil.isPersistent(((EObject)bm).eClass(), feature)) {
			    if (logger.isDebugEnabled()) {
	                logger.debug("Setting an empty list on feature " + feature.getName() + 
	                        " this item was de-marshalled from remote");
	            }
				((EObject) bm).eSet(feature, Collections.EMPTY_LIST);
			}
		}
		bm.protect();
	    // Each file save and the map save go through the InTxn calls inside this one transaction,
	    // so they are done together with the map.
	    IBuildMapHandle bmh = (IBuildMapHandle)transactionService.runInTransaction(false, new ITransactionRunnable<IBuildMapHandle>() {
			
			public IBuildMapHandle run() throws TeamRepositoryException {
	
				// Save all parts first.
				IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
				// These two lists run in parallel: indexes.get(k) is the list position of
				// itemsToFetch.get(k). Both are reused for inputs, outputs and parser outputs and
				// are cleared between passes.
				List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>();
				List<Integer> indexes = new ArrayList<Integer>();
				
				// The state list is rebuilt from scratch only when flagged out of sync; otherwise
				// the loop below just saves dirty files and leaves the states untouched.
				if (((BuildMap)bm).isInputStatesOutOfSync()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Input states were out of sync: " + bm.getInputStates());
					}
					bm.getInputStates().clear();
				}
				
				// Save Inputs
				for (int i = 0; i < bm.getInputs().size(); i++) {
					IInputBuildFileHandle bfh = (IInputBuildFileHandle)bm.getInputs().get(i);
					// Only entries that are full items and working copies get saved; plain handles
					// and unmodified items stay in the list as they are.
					if (bfh instanceof IInputBuildFile && ((IInputBuildFile)bfh).isWorkingCopy()) {
						// record the SELF input if none is set yet
						if (bm.getSelf() == null && "SELF".equals(((IInputBuildFile)bfh).getType())) {
							if (logger.isDebugEnabled()) {
			                    logger.debug(new StringBuilder("Setting ")
			                    	.append(bfh.getItemId().getUuidValue()).append(" to SELF item").toString());
			                }
							((BuildMap)bm).setSelf(bfh);
						}
						// The returned handle carries the new state, and writing it back into the
						// same slot makes the map refer to the version just saved.
						bfh = (IInputBuildFileHandle)itemService.saveItemInTxn((IInputBuildFile)bfh);
						bm.getInputs().set(i, bfh);
					}
					
					if (((BuildMap)bm).isInputStatesOutOfSync()) {
						// Entries that know their state are appended in list order; the others are
						// remembered with their index so their state can be inserted later.
						if (bfh.hasStateId()) {
							bm.getInputStates().add(bfh.getStateId());
						} else {
							indexes.add(i);
							itemsToFetch.add(bfh);
						}
					}
				} // for inputs
				
				if (!itemsToFetch.isEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Due to missing state information, fetching " + itemsToFetch.size() + " InputBuildFiles");
					}
					// then we need to query and get the itemresults of the changed items
					IItem[] items = Utils.getItemsFromRepository(itemService, itemsToFetch.toArray(new IItemHandle[0]), new String[] {IInputBuildFile.STATE_ID_PROPERTY});
					for (int i = 0; i < items.length; i++) {
						// Inserting at the saved ascending indexes restores list order, provided
						// items[i] matches itemsToFetch[i]. Example: inputs A (no state), B (state
						// sB), C (no state) give [sB] and indexes [0,2]. Inserting sA at 0 gives
						// [sA,sB], then sC at 2 gives [sA,sB,sC].
						bm.getInputStates().add(indexes.get(i), items[i].getStateId());
					}
				}
				
				// Input States are now in order in the model.
				((BuildMap)bm).setInputStatesOutOfSync(false);
				
				// Clearing the shared lists stops input entries from leaking into the output pass.
				itemsToFetch.clear();
				indexes.clear();
				// Same rebuild as the inputs, for the outputs list and its state list, but with no
				// SELF handling.
				if (((BuildMap)bm).isOutputStatesOutOfSync()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Output states were out of sync: " + bm.getOutputStates());
					}
					bm.getOutputStates().clear();
				}
				// Save Outputs
				for (int i = 0; i < bm.getOutputs().size(); i++) {
					IOutputBuildFileHandle bfh = (IOutputBuildFileHandle)bm.getOutputs().get(i);
					if (bfh instanceof IOutputBuildFile && ((IOutputBuildFile)bfh).isWorkingCopy()) {
						bfh = (IOutputBuildFileHandle)itemService.saveItemInTxn((IOutputBuildFile)bfh);
						bm.getOutputs().set(i, bfh);
					}
					
					if (((BuildMap)bm).isOutputStatesOutOfSync()) {
						if (bfh.hasStateId()) {
							bm.getOutputStates().add(bfh.getStateId());
						} else {
							indexes.add(i);
							itemsToFetch.add(bfh);
						}
					}
				} // for outputs
				
				if (!itemsToFetch.isEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Due to missing state information, fetching " + itemsToFetch.size() + " OutputBuildFiles");
					}
					// then we need to query and get the itemresults of the changed items
					IItem[] items = Utils.getItemsFromRepository(itemService, itemsToFetch.toArray(new IItemHandle[0]), new String[] {IOutputBuildFile.STATE_ID_PROPERTY});
					for (int i = 0; i < items.length; i++) {
						bm.getOutputStates().add(indexes.get(i), items[i].getStateId());
					}
				}
				((BuildMap)bm).setOutputStatesOutOfSync(false);
					
				itemsToFetch.clear();
				indexes.clear();
				// Same rebuild again for parser outputs; they are output build files, so the
				// output state property is fetched.
				if (((BuildMap)bm).isParserOutputStatesOutOfSync()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Parser Output states were out of sync: " + bm.getParserOutputStates());
					}
					bm.getParserOutputStates().clear();
				}
				// Save Parser Outputs
				for (int i = 0; i < bm.getParserOutputs().size(); i++) {
					IOutputBuildFileHandle bfh = (IOutputBuildFileHandle)bm.getParserOutputs().get(i);
					if (bfh instanceof IOutputBuildFile && ((IOutputBuildFile)bfh).isWorkingCopy()) {
						bfh = (IOutputBuildFileHandle)itemService.saveItemInTxn((IOutputBuildFile)bfh);
						bm.getParserOutputs().set(i, bfh);
					}
					
					if (((BuildMap)bm).isParserOutputStatesOutOfSync()) {
						if (bfh.hasStateId()) {
							bm.getParserOutputStates().add(bfh.getStateId());
						} else {
							indexes.add(i);
							itemsToFetch.add(bfh);
						}
					}
				} // for parseroutputs
				
				if (!itemsToFetch.isEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Due to missing state information, fetching " + itemsToFetch.size() + " ParserOutputBuildFiles");
					}
					// then we need to query and get the itemresults of the changed items
					IItem[] items = Utils.getItemsFromRepository(itemService, itemsToFetch.toArray(new IItemHandle[0]), new String[] {IOutputBuildFile.STATE_ID_PROPERTY});
					for (int i = 0; i < items.length; i++) {
						bm.getParserOutputStates().add(indexes.get(i), items[i].getStateId());
					}
				}
				((BuildMap)bm).setParserOutputStatesOutOfSync(false);
			
				// The map is saved last, after every file slot and state list has been updated, so
				// the saved map points at the file versions just written.
				IBuildMapHandle bmh = (IBuildMapHandle)itemService.saveItemInTxn(bm);
				
				return bmh;
			}
		});
		
		return bmh;
	}


	/**
	 * Returns null when fetch does, and throws MigrationInProgressException before any file is
	 * loaded if the map's build definition is not migrated.
	 */
	public IBuildMap fetchComplete(IBuildMapHandle buildMapHandle) throws TeamRepositoryException {
		IBuildMap bm = (IBuildMap)fetch(buildMapHandle);
		if (bm != null) {
		    
		    if (bm.getBuildDefinition() != null && bm.getBuildDefinition().getItemId() != null) {
                checkMigrated(bm.getBuildDefinition().getItemId());
            }
		    
			// Unprotected so the three lists can be rewritten, and protected again once all
			// handles are replaced.
			ItemUtil.unprotect((ItemHandle)bm);
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			
			if (!bm.getInputs().isEmpty()) {
				// get the contents of the input list since everything in that list is a handle.
				IItem[] items = Utils.getItemsFromRepository(itemService, (IItemHandle[])bm.getInputs().toArray(new IInputBuildFileHandle[0]), IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < items.length; i++) {
					IInputBuildFile in = (IInputBuildFile)items[i];
					// An existing self handle is swapped for its full item. With no self, any
					// SELF-typed input claims the field, and after that only an input with the
					// matching id replaces it.
					if ((bm.getSelf() != null && in.getItemId().equals(bm.getSelf().getItemId())) ||
							(bm.getSelf() == null && "SELF".equals(in.getType()))) { // in the case that there was a "self" item, make sure we set it in that field as well.
						((BuildMap)bm).setSelf(in);
					}
					bm.getInputs().set(i, in);
				}
			}
			if (!bm.getOutputs().isEmpty()) {
				IItem[] items = Utils.getItemsFromRepository(itemService, (IItemHandle[])bm.getOutputs().toArray(new IOutputBuildFileHandle[0]), IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < items.length; i++) {
					bm.getOutputs().set(i, (IOutputBuildFile)items[i]);
				}
			}
			if (!bm.getParserOutputs().isEmpty()) {
				IItem[] items = Utils.getItemsFromRepository(itemService, (IItemHandle[])bm.getParserOutputs().toArray(new IOutputBuildFileHandle[0]), IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < items.length; i++) {
					bm.getParserOutputs().set(i, (IOutputBuildFile)items[i]);
				}
			}
			
			bm.protect();
		}
		return bm;
	}

	/**
	 * Loads the map at one stored state, then loads each referenced file at the state recorded at
	 * the same index in the matching state list. This depends on those lists staying aligned with
	 * the file lists, which save maintains.
	 */
	public IBuildMap fetchStateComplete(IBuildMapHandle buildMapStateHandle) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IBuildMap bm = (IBuildMap)itemService.fetchState(buildMapStateHandle, IRepositoryItemService.COMPLETE);
		if (bm != null) {
		
		    if (bm.getBuildDefinition() != null && bm.getBuildDefinition().getItemId() != null) {
                checkMigrated(bm.getBuildDefinition().getItemId());
            }
		    
			ItemUtil.unprotect((ItemHandle)bm);
			itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			if (!bm.getInputs().isEmpty()) {
				IInputBuildFileHandle[] inputs = new IInputBuildFileHandle[bm.getInputs().size()];
				for (int i = 0; i < inputs.length; i++) {
					// Each handle pairs the entry's item id with its stored state id. For example,
					// inputs.get(1) with id X and inputStates.get(1) equal to S yields the handle
					// (X, S), so the file is read as it was when this map state was saved.
					inputs[i] = (IInputBuildFileHandle)InputBuildFile.ITEM_TYPE.createItemHandle(((IInputBuildFileHandle)bm.getInputs().get(i)).getItemId(), (UUID)bm.getInputStates().get(i));
				}
				// fetchStates returns the recorded historical versions rather than current ones,
				// which is what separates this method from fetchComplete.
				IAuditable[] auditables = itemService.fetchStates(inputs, IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < auditables.length; i++) {
					IInputBuildFile in = (IInputBuildFile)auditables[i];
					if ((bm.getSelf() != null && in.getItemId().equals(bm.getSelf().getItemId())) ||
							(bm.getSelf() == null && "SELF".equals(in.getType()))) {
						((BuildMap)bm).setSelf(in);
					}
					bm.getInputs().set(i, in);
				}
			}
			if (!bm.getOutputs().isEmpty()) {
				IOutputBuildFileHandle[] outputs = new IOutputBuildFileHandle[bm.getOutputs().size()];
				for (int i = 0; i < outputs.length; i++) {
					outputs[i] = (IOutputBuildFileHandle)OutputBuildFile.ITEM_TYPE.createItemHandle(((IOutputBuildFileHandle)bm.getOutputs().get(i)).getItemId(), (UUID)bm.getOutputStates().get(i));
				}
				IAuditable[] auditables = itemService.fetchStates(outputs, IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < auditables.length; i++) {
					bm.getOutputs().set(i, (IOutputBuildFile)auditables[i]);
				}
			}
			if (!bm.getParserOutputs().isEmpty()) {
				IOutputBuildFileHandle[] outputs = new IOutputBuildFileHandle[bm.getParserOutputs().size()];
				for (int i = 0; i < outputs.length; i++) {
					outputs[i] = (IOutputBuildFileHandle)OutputBuildFile.ITEM_TYPE.createItemHandle(((IOutputBuildFileHandle)bm.getParserOutputs().get(i)).getItemId(), (UUID)bm.getParserOutputStates().get(i));
				}
				IAuditable[] auditables = itemService.fetchStates(outputs, IRepositoryItemService.COMPLETE);
				// then set them back into the list, replacing the handle pointer ..
				for (int i = 0; i < auditables.length; i++) {
					bm.getParserOutputs().set(i, (IOutputBuildFile)auditables[i]);
				}
			}
			bm.protect();
		}
		return bm;
	}


	/**
	 * Throws MigrationInProgressException before querying when the definition is not migrated.
	 * Otherwise it returns the first non-temporary map for the file and definition pair, or null
	 * when there is none.
	 */
	public IBuildMapHandle getBuildMapHandle(UUID buildableFile, UUID buildDefinition) throws TeamRepositoryException {
	    
	    // check that we are migrated before doing this query
	    checkMigrated(buildDefinition);
	    
		if (BUILDMAP_QUERY == null) {
			BuildMapQueryModel model = BuildMapQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(model);
			// just find the correct buildmap please...
			query.filter(model.temporary()._isFalse()._and(model.buildableFile().itemId()._eq(query.newUUIDArg())._and(model.buildDefinition().itemId()._eq(query.newUUIDArg()))));
			query.distinct();
			BUILDMAP_QUERY = query;
		}
		
		// Only the first page, up to 512 handles, is read; this is enough to pick the first match
		// and to log duplicates.
		IItemQueryPage page = ((IQueryService)getService(IQueryService.class)).queryItems(BUILDMAP_QUERY, new Object[] {buildableFile, buildDefinition}, 512);
		List itemHandles = page.getItemHandles();
		if (itemHandles.size() > 0 && itemHandles.get(0) instanceof IBuildMapHandle) {
		    
		    // More than one match is not an error: each handle's relative URI is logged as a
		    // warning and the first one is still returned.
		    if (itemHandles.size() > 1) {
	            logger.warn(new StringBuilder("Unexpected number of buildmaps (").append(itemHandles.size())
	                    .append(") found for buildableFile= ")
	                    .append(buildableFile.getUuidValue())
			    .append(" buildDefinintion= ")
			    .append(buildDefinition.getUuidValue()).toString());
	            for (Object h : itemHandles) {
	                logger.warn(new StringBuilder("Handle= ")
	                        .append(Location.itemLocation((IItemHandle)h, null).toRelativeUri().toString()).toString());
	            }
	        }
			
			return (IBuildMapHandle)itemHandles.get(0);
		}
		return null;
	}


	/**
	 * A plain complete fetch with no migration check; the list entries stay as handles, unlike in
	 * fetchComplete.
	 */
	public IBuildMap fetch(IBuildMapHandle buildMapHandle) throws TeamRepositoryException {
		return (IBuildMap)((IRepositoryItemService)getService(IRepositoryItemService.class)).
			fetchItem(buildMapHandle, IRepositoryItemService.COMPLETE);
	}


	/**
	 * This method permanently deletes a buildMap including all of its input and output files.
	 * 
	 */
	public void delete(final IBuildMapHandle buildMapHandle) throws TeamRepositoryException {
		((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, new ITransactionRunnable<Object>() {

			public Object run() throws TeamRepositoryException {
				IRepositoryItemService repo = (IRepositoryItemService)getService(IRepositoryItemService.class);
				
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("permanently deleting buildmap ")
					.append(buildMapHandle.getItemId().getUuidValue()).toString());
				}
				
				// Every historical state of the map is read, with only its three list properties,
				// so files referenced by any past version get deleted too.
				IAuditableHandle[] states = repo.fetchAllStates(buildMapHandle);
				IAuditable[] bms = repo.fetchStates(states, new String[] {
						IBuildMap.PROPERTY_INPUTS, 
						IBuildMap.PROPERTY_OUTPUTS,
						IBuildMap.PROPERTY_PARSER_OUTPUTS
				});
				// These sets collect the handles from all states, so a file listed by several
				// states is queued once; parser outputs share the outputs set.
				ItemHandleHashSet<IInputBuildFileHandle> inputs = new ItemHandleHashSet<IInputBuildFileHandle>();
				ItemHandleHashSet<IOutputBuildFileHandle> outputs = new ItemHandleHashSet<IOutputBuildFileHandle>();
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("during ").append(buildMapHandle.getItemId().getUuidValue()).append(" deletion I am iterating through ").append(bms.length).append(" states").toString());
				}
				// collect the inputs and outputs of every fetched state so they can be deleted.
				for (IAuditable auditable : bms) {
					IBuildMap bm = (IBuildMap)auditable;
					inputs.addAll(bm.getInputs());
					outputs.addAll(bm.getOutputs());
					outputs.addAll(bm.getParserOutputs());
				}
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("during ").append(buildMapHandle.getItemId().getUuidValue()).append(" deletion, deleting ").append(inputs.size()).append(" inputfiles").toString());
				}
				for (IInputBuildFileHandle i : inputs) {
					repo.deleteItemInTxn(i);
				}
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("during ").append(buildMapHandle.getItemId().getUuidValue()).append(" deletion, deleting ").append(outputs.size()).append(" outputfiles").toString());
				}
				for (IOutputBuildFileHandle o : outputs) {
					repo.deleteItemInTxn(o);
				}
				// then finally delete the buildmap.
				repo.deleteItemInTxn(buildMapHandle);
				return null;
			}
		});
	}
	
	// migration stuff
	
	private static boolean isMigrationComplete = false;
    /**
     * Caches each build definition's answer from isMigrated. Only a true entry skips the query; a
     * false entry is stored but the definition is still re-checked on every call.
     */
    Map<UUID, Boolean> migrationMap = new Hashtable<UUID, Boolean>();
    
    /**
     * Turns a false from isMigrated into MigrationInProgressException, with the definition's UUID
     * in the message.
     */
    private void checkMigrated(UUID buildDef) throws TeamRepositoryException {
        if (isMigrated(buildDef)) {
            return;
        }
        throw new MigrationInProgressException(Messages.bind(Messages.MigrationInProgressUUID, buildDef.getUuidValue()));
    }
    
    /**
     * Tries the cheapest checks first: the static all-complete flag, then a cached true. Next
     * comes this definition's own MigrationInfo, where only state value 3 counts as complete. With
     * no info of its own, it falls back to the min and max state over all infos.
     */
    public boolean isMigrated(UUID buildDef) throws TeamRepositoryException {
        if (isMigrationComplete || (migrationMap.containsKey(buildDef) && migrationMap.get(buildDef))) {
            return true;
        }
        MigrationInfo info = queryMigrationInfo(buildDef);
        if (info != null) { // use the info if we have it
            boolean complete = info.getState().getValue() == 3;
            migrationMap.put(buildDef, complete);
            return complete;
        }
        
        MigrationState[] state = getMigrationStateBounds();
        // With no info for this definition and no registered state above 0, the definition is not
        // treated as migrated.
        if (state[1] == null || state[1].getValue() == 0) { // no migration state above 0 is registered
            return false;
        }
        // A minimum of 3 means every registered info is complete, so later calls return true from
        // the static flag alone. Note that getMigrationStateBounds also sets that flag.
        if (state[0].getValue() == 3) { // everyone else is completed
            isMigrationComplete = true; // will skip the whole registration deal from now on
            migrationMap.clear(); // no need to keep this around
            return true;
        }
        // Any other mix counts as migrated and is cached. Example: other definitions at states 1
        // and 3 give min 1 and max 3, so the result is true.
        migrationMap.put(buildDef, true);
        return true; 
    }
    
    protected IItemQuery MIGRATION_ITEM_QUERY = null;
    
    /**
     * Returns this definition's first MigrationInfo, fetched complete, or null when none exists.
     * The result stream is closed in the finally block even if the fetch throws.
     */
    public MigrationInfo queryMigrationInfo(UUID buildDef)
            throws TeamRepositoryException {
        
        if (MIGRATION_ITEM_QUERY == null) {
            MigrationInfoQueryModel model = MigrationInfoQueryModel.ROOT;
            IItemQuery temp = IItemQuery.FACTORY.newInstance(model);
            temp.filter(model.buildDefinition().itemId()._eq(temp.newUUIDArg()));
            MIGRATION_ITEM_QUERY = temp;
        }
        IItemQueryResult result = ((IServerQueryService)getService(IServerQueryService.class)).queryItems(MIGRATION_ITEM_QUERY, new Object[] {buildDef});
        try {
            IItemHandle[] handles = result.toHandleArray();
            if (handles == null || handles.length == 0) {
                return null;
            }
            IItem item = ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handles[0], IRepositoryItemService.COMPLETE);
            return (MigrationInfo)item;
        } finally {
            result.close();
        }
    }
    
    /**
     * Deletes each MigrationInfo item one by one, then clears the static flag so isMigrated
     * queries the repository again instead of short-circuiting.
     */
    public void deleteAllMigrationInfo() throws TeamRepositoryException {
        logger.info("Deleting all buildmap migration info");
        MigrationInfoQueryModel model = MigrationInfoQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        IItemQueryResult result = ((IServerQueryService)getService(IServerQueryService.class)).queryItems(query, new Object[0]);
        while (result.hasNext()) {
            ((IRepositoryItemService)getService(IRepositoryItemService.class)).deleteItem(result.nextHandle());        
        }
        result.close();
        isMigrationComplete = false;
    }
    
    public MigrationState getMinimumMigrationState() throws TeamRepositoryException {
        return getMigrationStateBounds()[0]; // first one is minimum, second one is max
    }
    
    /**
     * One data query returns a single row holding the min and max state over all MigrationInfo
     * items; the result is always a two-element array of {min, max}.
     */
    private MigrationState[] getMigrationStateBounds() throws TeamRepositoryException {
        MigrationInfoQueryModel model = MigrationInfoQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        query.select(query.min(model.state()), query.max(model.state()));
        
        IDataQueryPage page = ((IQueryService)getService(IQueryService.class)).queryData(query,
                        new Object[0],
                        1);
        // With no result row, both bounds are reported as PROCESSING_LITERAL rather than null.
        if (page == null || page.getResultSize() == 0) { // no server data registered..
            logger.info("No BuildMap Migration Info was found, returning PROCESSING, PROCESSING");
            return new MigrationState[] {
                    MigrationState.PROCESSING_LITERAL,
                    MigrationState.PROCESSING_LITERAL
            };
        }
        
        // Sets the same static flag that isMigrated reads, so asking for the bounds can switch on
        // the fast path by itself.
        if (page.getRow(0).getInt(0) == 3) {
            isMigrationComplete = true;
        }
        
        MigrationState[] result = new MigrationState[] {
                MigrationState.get(page.getRow(0).getInt(0)),
                MigrationState.get(page.getRow(0).getInt(1))
        };
        
        if (logger.isDebugEnabled()) {
            logger.debug("Returning buildmap migration state bounds [" + result[0].getName() + ", " + result[1].getName() + "]");
        }
        
        return result;
    }
    
    /**
     * Returns an empty array, not null, when no MigrationInfo exists. Otherwise it returns every
     * one, fetched complete.
     */
    public MigrationInfo[] fetchAllMigrationInfo() throws TeamRepositoryException {
        MigrationInfoQueryModel model = MigrationInfoQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        IItemQueryResult result = ((IServerQueryService)getService(IServerQueryService.class)).queryItems(query, new Object[0]);
        IItemHandle[] handles = result.toHandleArray();
        if (handles == null || handles.length == 0) {
            return new MigrationInfo[0];
        }
        IItem[] items = Utils.getItemsFromRepository((IRepositoryItemService)getService(IRepositoryItemService.class), handles, IRepositoryItemService.COMPLETE);
        // Copies the IItem array into a typed MigrationInfo array; an element of another type
        // would make the copy throw ArrayStoreException.
        return Arrays.asList(items).toArray(new MigrationInfo[0]);
    }
    
    /**
     * Saves through saveItem rather than a transaction-bound call and returns the saved item as a
     * MigrationInfo.
     */
    public MigrationInfo saveMigrationInfo(MigrationInfo info) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        return (MigrationInfo) itemService.saveItem(info);
    }
}
