/*
 * Stores, looks up, reads and deletes license key items in the repository, keyed by a license id
 * string. Saving first stores the key bytes through an ILicenseContents object, then attaches that
 * content to a new or existing LicenseKey item and saves it. Reads of full items go through
 * fetchLicenseKey, which performs the fetch inside LicenseItemAccessController.allowItemAccess.
 * The query, item and content services are looked up through getService on each use, and saves and
 * deletes use the repository item service's InTxn methods.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseKeyHandle;
import com.ibm.team.repository.common.model.query.BaseLicenseKeyQueryModel.LicenseKeyQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.LicenseItemAccessController;
import com.ibm.team.repository.service.internal.license.contents.ILicenseContents;
import com.ibm.team.repository.service.internal.license.contents.UnsavedLicenseContents;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LicenseKeyService extends AbstractService implements ILicenseKeyService {

    @Override
    public void saveLicenseKeyWithContent(String licenseId, String type, ILicenseContents licenseContents) throws TeamRepositoryException
    {
        // The content is stored only when canStore() allows it. If canStore() is false or store()
        // returns null, the method throws before any query runs, so no item is created or changed.
        IContent licenseKeyContent = null;
        if (licenseContents.canStore()) {
            licenseKeyContent = licenseContents.store();            
        }
        
        if (licenseKeyContent == null) {
            String msg = NLS.bind(Messages.getClientString("LicenseKeyService.ContentSaveFailed"), licenseId);//$NON-NLS-1$
            throw new TeamRepositoryException(msg);
        }

        // Matches on id with a limit of 1, so if several items share an id only the first one
        // returned is updated.
        LicenseKeyQueryModel r = LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        query.filter(r.id()._eq(query.newStringArg()));
        query.setResultLimit(1);

        LicenseKey keyToStore = null;
        IItemQueryResult queryResult = getQueryService().queryItems(query, new Object[] { licenseId });
        try {
            if (queryResult.hasNext()) {
                LicenseKeyHandle handle = (LicenseKeyHandle) queryResult.nextHandle();
                // The complete item is fetched with license access granted, and the setters below
                // then act on its working copy.
                keyToStore = fetchLicenseKey(handle);
                keyToStore = (LicenseKey) keyToStore.getWorkingCopy();
            } else {
                // No item with this id exists yet, so a fresh item is created and given the id.
                keyToStore = (LicenseKey) LicenseKey.ITEM_TYPE.createItem();
                keyToStore.setId(licenseId);
            }
        } finally {
            // Closed in finally so the result is released even when fetchLicenseKey throws.
            queryResult.close();
        }
        keyToStore.setType(type);
        keyToStore.setContent(licenseKeyContent);
        // Marks the item as application managed, which matches the
        // retrieveApplicationManagedContent call that fetchContent uses to read the bytes back.
        keyToStore.setContextId(IContext.APPLICATION_MANAGED);
        getRepositoryItemService().saveItemInTxn(keyToStore);
    }

    @Override
    public LicenseKeyHandle queryLicenseKey(String licenseId) throws TeamRepositoryException {
        LicenseKeyQueryModel r = LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        query.filter(r.id()._eq(query.newStringArg()));
        query.setResultLimit(1);
        // Only the handle is returned and nothing is fetched. The result is null when no item has
        // this id.
        IItemQueryResult queryResult = getQueryService().queryItems(query, new Object[] { licenseId });
        try {
            if (queryResult.hasNext()) {
                LicenseKeyHandle handle = (LicenseKeyHandle) queryResult.nextHandle();
                return handle;    
            } else {
                return null;
            }
        } finally {
            queryResult.close();
        }
    }

    @Override
    public boolean licenseExists(String licenseId) throws TeamRepositoryException {
        // True exactly when queryLicenseKey finds a handle, so this costs one limited query and no
        // item fetch.
        if (queryLicenseKey(licenseId) != null) {
            return true;
        }
        return false;
    }

    @Override
    public List<LicenseKey> queryAllLicenseKeys() throws TeamRepositoryException {
        LicenseKeyQueryModel r = LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        // At most 100 keys are returned, with no filter. Keys past that limit are not included in
        // the list.
        query.setResultLimit(100);

        LicenseKey keyToStore = null;
        IItemQueryResult queryResult = getQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        List<LicenseKey> keys = new ArrayList<LicenseKey>();
        try {
            while (queryResult.hasNext()) {
                LicenseKeyHandle handle = (LicenseKeyHandle) queryResult.nextHandle();
                // Items are added as fetched, not as working copies, unlike queryLicenseKeys.
                keyToStore = fetchLicenseKey(handle);
                keys.add(keyToStore);
            }
            return keys;
        } finally {
            queryResult.close();
        }
    }
    
    
    @Override
    public List<LicenseKey> queryLicenseKeys(String type) throws TeamRepositoryException {
        LicenseKeyQueryModel r = LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        // Matches on type with no result limit, so every key of that type is fetched and returned
        // as a working copy.
        query.filter(r.type()._eq(query.newStringArg()));

        LicenseKey keyToStore = null;
        IItemQueryResult queryResult = getQueryService().queryItems(query, new Object[] { type });
        List<LicenseKey> keys = new ArrayList<LicenseKey>();
        try {
            while (queryResult.hasNext()) {
                LicenseKeyHandle handle = (LicenseKeyHandle) queryResult.nextHandle();
                keyToStore = fetchLicenseKey(handle);
                keys.add((LicenseKey) keyToStore.getWorkingCopy());
            }
            return keys;
        } finally {
            queryResult.close();
        }
    }

    @Override
    public byte[] fetchContent(LicenseKey key) throws TeamRepositoryException {
        IContent keyContent = key.getContent();
        // The buffer is presized to the content's raw length, cast to int. The bytes are then
        // written by the internal content service.
        ByteArrayOutputStream output = new ByteArrayOutputStream((int) keyContent.getRawLength());
        IInternalContentService contentService = (IInternalContentService) getService(IInternalContentService.class);
        
        contentService.retrieveApplicationManagedContent(keyContent, output);        
        return output.toByteArray();
    }

    @Override
    public byte[] fetchContentByHandle(LicenseKeyHandle handle) throws TeamRepositoryException {
        LicenseKey keyToStore = fetchLicenseKey(handle);
        // Fetches the complete item with license access granted, then reads its content bytes
        // through fetchContent.
        return fetchContent((LicenseKey) keyToStore.getWorkingCopy());
    }

    protected IContentService getContentService() {
        return (IContentService) getService(IContentService.class);
    }

    protected IRepositoryItemService getRepositoryItemService() {
        IRepositoryItemService repoItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return repoItemService;
    }

    protected IServerQueryService getQueryService() {
        return (IServerQueryService) getService(IServerQueryService.class);
    }

    protected HashCode calculateHashcode(byte[] licenseKeyBytes) throws TeamRepositoryException {
        try {
            // Hashes the whole byte array. An IOException from hashing is rethrown as a
            // TeamRepositoryException.
            return HashCode.createHashCode(new ByteArrayInputStream(licenseKeyBytes));
        } catch (IOException e) {
            throw new TeamRepositoryException("The hashcode of the license key could not be calculated", e); //$NON-NLS-1$
        }
    }
    

    /**
     * Fetches the complete license key item with license item access granted.
     */
    @Override
    public LicenseKey fetchLicenseKey(final LicenseKeyHandle handle) throws TeamRepositoryException {
        // One-element arrays let the anonymous Runnable hand back a result. Runnable.run cannot
        // throw a checked exception, so any TeamRepositoryException is caught inside and rethrown
        // once allowItemAccess returns.
        final LicenseKey[] result = new LicenseKey[1];
        final TeamRepositoryException[] exp = new TeamRepositoryException[1];
        LicenseItemAccessController.allowItemAccess(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = (LicenseKey) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                    } catch (TeamRepositoryException e) {
                        exp[0] = e;
                    }   
                }
            }
        );
        if (exp[0] != null) {
            throw exp[0];
        }
        return result[0];
    }

    @Override
    public void removeLicenseUsingBytes(byte[] licenseFileContents) throws TeamRepositoryException {
        // The hash is computed once and compared against the raw hash code of each stored key's
        // content.
        HashCode code = calculateHashcode(licenseFileContents);
        
        LicenseKeyQueryModel r = LicenseKeyQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(r);
        
        // The query has no filter and no limit, so every license key is fetched. Every key whose
        // content hash matches is deleted, including duplicates.
        IItemQueryResult queryResult = getQueryService().queryItems(query, new Object[] {});
        try {
            while (queryResult.hasNext()) {
                LicenseKeyHandle handle = (LicenseKeyHandle) queryResult.nextHandle();
                LicenseKey storedKey = fetchLicenseKey(handle);

                IContent keyContent = storedKey.getContent();
                if (code.equals(keyContent.getRawHashCode())) {
                    getRepositoryItemService().deleteItemInTxn(handle);
                }
            }
        } finally {
            queryResult.close();
        }
        
    }
    
    @Override
    public void removeLicense(String id) throws TeamRepositoryException
    {
        // Looks up by id with a limit of 1 and deletes only that first match. Nothing happens when
        // no key has this id.
        LicenseKeyHandle handle = queryLicenseKey(id);
        if (handle != null) {
            getRepositoryItemService().deleteItemInTxn(handle);
        }
    }

    @Override
    public void saveLicenseKey(String licenseId, String type, byte[] licenseKeyBytes) throws TeamRepositoryException {
        // Wraps the raw bytes with the content service so that saveLicenseKeyWithContent can store
        // them and attach them to the item.
        saveLicenseKeyWithContent(licenseId, type, new UnsavedLicenseContents(getContentService(), licenseKeyBytes));
    }

}
