package com.ibm.team.integration.lqe.lib.backup.impl;

import com.ibm.team.integration.lqe.lib.backup.IBackupAdvisor;
import com.ibm.team.integration.lqe.lib.backup.IRestoreAdvisor;
import com.ibm.team.integration.lqe.lib.backup.nls.Messages;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A utility class for executing generic backup or restore using backup and restore advisors.
 */
public final class AdvisorUtils{

    private static final Log logger = LogFactory.getLog(AdvisorUtils.class);

    private static final String PREFIX = "STORE";
    private static final String TABLE = "TABLE";
    private static final String DUMPDIR = "lqe_metadata_export_";
    private static final String TSTAMP = "yyyyMMddHHmmssS"; 

    /**
     * Backup relational tables and stores to the given directory. The selected portions of the stores to be
     * backed up are specified by the advisor.
     * 
     * @param directory
     *            the directory to backup information to.
     * @param manifestFileName
     *            the manifest file that will hold the metadata information as to what has been backed up.
     * @param advisor
     *            the advisor telling us what to backup
     * @return the manifest for how the stores and tables were backed up.
     * @throws IllegalArgumentException
     *             if any parameter is null.
     * @throws BackupException
     *             if there was trouble backing up the stores or tables.
     */
    final static JSONObject backup(final File directory, final String manifestFileName, final IBackupAdvisor advisor)
                    throws BackupException {
        if (directory == null) {
            throw new IllegalArgumentException("directory can not be null");
        }

        if (advisor == null) {
            throw new IllegalArgumentException("advisor can not be null");
        }

        if (manifestFileName == null || manifestFileName.isEmpty()) {
            throw new IllegalArgumentException("manifestFileName must be provided");
        }

        final File manifestFile = new File(directory, manifestFileName);
        // This check runs before any store directory is created. Because the manifest is written
        // last, a failed run leaves store directories without a manifest, and retrying into the
        // same directory then fails at the store mkdirs below.
        if (manifestFile.exists()) {
            throw new BackupException(BackupException.Reason.MANIFEST_EXISTS);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Starting backup. Location: ").append(directory.getAbsolutePath()).toString());
        }

        final JSONObject manifest = new JSONObject();

        // Backup the stores
        final Map<IKeyValueStore, List<String>> stores = advisor.getStoresToBackup();
        
        // The advisor must return a map, possibly empty. Null is rejected before anything is
        // written.
        if (stores == null){
            throw new IllegalArgumentException("stores can not be null");
        }

        for (final Map.Entry<IKeyValueStore, List<String>> entry : stores.entrySet()) {
            
            final IKeyValueStore<?> store = entry.getKey();
            
            // Make a directory with the store name
            final String storeName = store.getName();
            
            if ( storeName == null ){
                throw new IllegalArgumentException("Can not backup store with a null name");
            }
            
            // The same name serves as the store's directory and its manifest key. Restore rebuilds
            // it from PREFIX and the store name, so changing PREFIX or TABLE breaks reading
            // existing backups.
            final String storeDirName = PREFIX + storeName;
            final File storeDir = new File(directory, storeDirName);
            
            // mkdirs returns false when the directory already exists, so a leftover STORE
            // directory from an earlier run, or two stores with the same name, aborts the backup
            // here.
            if (!storeDir.mkdirs()) {
                throw new BackupException(BackupException.Reason.DIR_CREATE, storeDir.getAbsolutePath());
            }

            // Using a MetricStore?
             try{
                // The Metrics id selects a separate export path. Restore branches on the same id,
                // so both sides must change together.
                final JSONObject storeJson = (store.getStoreId().equals(StoreIdFactory.Metrics)) ?
                    StoreUtils.exportMetricStore(store, entry.getValue(), storeDir, 1000) :
                    StoreUtils.exportKeyValueStore(store, entry.getValue(), storeDir);
                
                // When the export returns null, no manifest entry is written for this store,
                // although its directory was already created.
                if (storeJson != null) {
                    try {
                        manifest.put(storeDirName, storeJson);
                    } catch (JSONException e) {
                        // JSON and SQL failures are wrapped as IOException so one handler turns
                        // them all into a META BackupException. The cause is only logged, not
                        // attached.
                        throw new IOException(e);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("Store, ").append(storeDirName).append(", backed up.").toString());
                    }
                }
            } catch (final IOException e) {
                logger.error("", e); //$NON-NLS-1$
                throw new BackupException(BackupException.Reason.META);
            }
        }
        
        final DataSource ds = advisor.getDataSource();
        final Map<String,String[]> tables = advisor.getTablesToBackup();
        
        // Backup the tables
        if ( ds!=null && tables!=null && !tables.isEmpty() ){
            for ( final String tableName : tables.keySet() ) {
                try {
                    
                    /* Write out the table as csv. More information is in the javadoc for
                     * this TableUtils method */
                    final String table = TABLE + tableName;
                    final String csv = table + ".csv";
                    final File tableFile = new File(directory, csv);
                    try {
                        TableUtils.exportTableToFile(tableName, tables.get(tableName), ds, tableFile);
                        // The entry is added only after the export succeeds. It maps TABLE plus
                        // the table name to a csv name relative to the backup directory, and
                        // restore resolves it the same way.
                        manifest.put(table, csv);
                    } catch (JSONException e) {
                        throw new IOException(e);
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug(new StringBuilder("Table, ").append(table).append(", backed up.").toString());
                    }
                } catch (final IOException e) {
                    logger.error("", e); //$NON-NLS-1$
                    throw new BackupException(BackupException.Reason.META);
                }
            }
        }

        try {
            // The manifest is written only after every store and table has been exported. Its
            // presence is what restore requires, so a partial backup cannot be restored.
            FileUtils.writeStringToFile(manifestFile, manifest.toString(true), "UTF-8");
        } catch (final IOException e) {
            logger.error("", e); //$NON-NLS-1$
            throw new BackupException(BackupException.Reason.MANIFEST_CREATE);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Created manifest file: ").append(manifestFile.getAbsolutePath()).toString());
        }

        return manifest;
    }

    /**
     * Restore relational tables and stores located in the given directory. The selected portions of the stores to be
     * restored are specified by the advisor.
     * 
     * @param directory
     *            the directory containing backed up information.
     * @param manifestFileName
     *            the manifest file that holds metadata information as to what has been backed up. Must exist.
     * @param advisor
     *            the advisor telling us what to restore
     * @throws IOException  
     *             if there is a problem reading the backed up stores or tables.
     * @throws RestoreException
     *             if there is a problem restoring the stores or tables.
     */
    public final static void restore(final File directory, final String manifestFileName, final IRestoreAdvisor advisor)throws IOException,RestoreException  {
        if (directory == null) {
            throw new IllegalArgumentException("directory can not be null");
        }

        if (advisor == null) {
            throw new IllegalArgumentException("advisor can not be null");
        }

        if (manifestFileName == null || manifestFileName.isEmpty()) {
            throw new IllegalArgumentException("manifestFileName must be provided");
        }

        final File manifestFile = new File(directory, manifestFileName);
        if (!manifestFile.exists()) {
            throw new RestoreException(MessageFormat.format("Can not restore because manifest, {0}, does not exist", manifestFileName));
        }

        JSONObject manifest=null;

        final String manifestStr = FileUtils.readFileToString(manifestFile, "UTF-8");
        try {
            manifest = new JSONObject(manifestStr);
        } catch (JSONException e) {
            throw new RestoreException("Could not parse manifest file.", e);
        }

        if(logger.isDebugEnabled()){
            logger.debug(new StringBuilder("Found manifest file: "). append(manifestFile.getAbsolutePath()).toString());    
        }
        

        final Map<IKeyValueStore,List<String>> clearStores = advisor.getStoresToClear();
        
        // The advisor must return a map, possibly empty. A null map is rejected before any store
        // is touched.
        if ( clearStores == null ) {
            throw new IllegalArgumentException("stores to clear can not be null");
        }
        
        // Clear the stores first
        for ( final Map.Entry<IKeyValueStore,List<String>> entry : clearStores.entrySet() ){
            
            final IKeyValueStore<?> store = entry.getKey();
            final String name = store.getName();
            if ( name == null ){
                throw new IllegalArgumentException("Can not restore store with a null name");
            }
            
            for (String keyLike : entry.getValue()) {
                
                logger.debug(MessageFormat.format("Clearing store ({0}) with keyLike ({1})", name,keyLike));
                
                store.deleteAll(keyLike, 0);                
            }
        }
        
        final Map<IKeyValueStore, List<String>> storesToRestore = advisor.getStoresToRestore();
        final Map<String, String> nodeIdsToSubstitute = advisor.getNodeIdsToSubstitute();
        
        if (storesToRestore == null) {
            throw new IllegalArgumentException("stores to restore can not be null");
        }
        
        // Restore the stores
        for (final Map.Entry<IKeyValueStore, List<String>> entry : storesToRestore.entrySet()) {
            
            final IKeyValueStore<?> store = entry.getKey();
            final String name = store.getName();
            
            if (name == null) {
                throw new IllegalArgumentException("Can not restore store with a null name");
            }
            
            final String storeDirName = PREFIX + name;

            logger.debug(MessageFormat.format("Restoring store ({0})", store.getName()));
            
            try {
                final JSONObject storeJson = (JSONObject) manifest.get(storeDirName);

                final File storeDir = new File(directory, storeDirName);
                // RestoreException is not caught below, so a missing directory aborts the whole
                // restore. Only a JSONException downgrades a store to a warning.
                if (!storeDir.exists() || !storeDir.isDirectory()) {
                    throw new RestoreException("The config in the manifest must have a corresponding directory");
                }
                
                if (store.getStoreId().equals(StoreIdFactory.Metrics)){
                    StoreUtils.importMetricStore(storeJson, entry.getValue(), nodeIdsToSubstitute, storeDir, store);
                }
                else{
                    StoreUtils.importKeyValueStore(storeJson, entry.getValue(), nodeIdsToSubstitute, storeDir, store);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("Restored store: ").append(name).toString());
                }
                
            } catch (final JSONException e) {             
                
                // The store is missing from the manifest; just warn
                logger.warn(MessageFormat.format(Messages.getServerString("AdvisorUtils.store.missing"),name));
            }
        }
        
        final DataSource ds = advisor.getDataSource();
        final Collection<String> tablesToRestore = advisor.getTablesToRestore();
        
        // Restore the Tables
        if ( ds!=null && 
                tablesToRestore!=null && 
                !tablesToRestore.isEmpty() ){
            
            // Unlike stores, a table missing from the manifest raises a JSONException, which
            // becomes an IOException and stops the restore.
            for (final String tableName : tablesToRestore) {

                final String key = TABLE + tableName;
                try {
                    final String file = manifest.getString(key);
                    final File csvFile = new File(directory, file);

                    if (!csvFile.exists() || !csvFile.isFile()) {
                        throw new RestoreException("The table in the manifest must have a corresponding csv file");
                    }

                    // First clear out any existing data
                    TableUtils.clearTable(tableName, ds);

                    // Then import from the file
                    TableUtils.importTableFromFile(tableName, ds, csvFile);
                } catch (JSONException e) {
                    throw new IOException(e);
                } catch (SQLException e) {
                    throw new IOException(e);
                }
            }
        }
    }
    
    /**
     * Exports the LQE metadata as a zip file
     * 
     * @param location  Full path to where the file will be created. This directory must exist.
     * @param advisor   The backup advisor
     * @return The exported file
     * @throws BackupException if the backup fails
     * @throws IOException if the export directories can not be created or cleaned up
     */
    public static final File export(final String location, final IBackupAdvisor advisor) throws BackupException, IOException{
        
        if (location == null){
            throw new IllegalArgumentException("Location can not be null");
        }
        
        final File temp = new File(location);

        if (!temp.exists()){
            throw new IllegalArgumentException("temp location must exist");
        }
        
        final Date now = new Date();
        // The single S pattern letter prints milliseconds unpadded: 7 ms gives "7", 250 ms gives
        // "250". Names therefore vary in length, and two exports in the same millisecond get the
        // same leaf.
        final SimpleDateFormat sdf = new SimpleDateFormat(TSTAMP);
        final String timestamp = sdf.format(now);
        final String leaf = DUMPDIR + timestamp;
                    
        final File topDir = new File(temp, leaf);
        // The zip sits beside topDir in location, not inside it, so deleting topDir in the finally
        // block keeps the zip.
        final File zip = new File(temp, leaf+".zip");

        try{
            // This fails when another export in the same millisecond already created the
            // directory.
            if(!topDir.mkdirs()){
                throw new IOException("Could not create: " + topDir.getCanonicalPath());
            }

            final File metadataDir = new File(topDir, "metadata");

            if(!metadataDir.mkdirs()){
                throw new IOException("Could not create: " + metadataDir.getCanonicalPath());
            }

            backup(metadataDir, "config_manifest.json", advisor);

            //Create the zipfile
            ZipUtils.zip(metadataDir, zip, leaf);

        }finally{
            //Clean up
            FileUtils.deleteDirectory(topDir);

            // Even on success, the returned zip is scheduled for deletion at JVM exit. Callers
            // must copy or consume it before shutdown.
            if (zip.exists()){
                zip.deleteOnExit();
            }

        }
        return zip;
    }
}
