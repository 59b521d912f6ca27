/*
 * Tests a full repository round trip through the migration service. The test exports the
 * repository to a temporary tar file, records table sizes, drops and recreates the database, and
 * imports the export. It checks that the database on disk grew. It then compares the imported
 * tables with the copies read through the CONN connection: table sizes, per-type id counts,
 * ALL_TYPES, ITEM_TYPES, ITEM_STATES, CONTENT_STORAGE and AUDITABLE_CURRENTS. Last, it checks that
 * every state id collected earlier is found again. The number of ServerVersionRecord rows found by
 * checkItemTypesTable sets how many extra ids the later table checks allow, so those checks must
 * run after it.
 */
package com.ibm.team.repository.service.tests.migration;

import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.db.util.DataSet;
import com.ibm.team.repository.service.internal.query.crud.util.Bag;
import com.ibm.team.repository.service.tests.RdbTableSnapshot;
import com.ibm.team.repository.service.tests.StateIdCollection;
import com.ibm.team.repository.service.tests.TableSizes;

import java.io.File;
import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/*
 * tests for the importer code 
 * 
 */

public class ServerMigrationImportTest extends AbstractServerMigrationTest {
    /**
     * Set by the test before any comparison helper runs; every RdbTableSnapshot in this class
     * reads the reference copy through it.
     */
    static Connection CONN;

    public void testImportItemsFromZip() throws Exception {
        title("repo import test");

        // set up import
        
        File tempExport = File.createTempFile("jazzExportTest", ".tar");
        // The export is written before the database is dropped, and it is the only copy the import
        // can restore from.
        migrationService().exportRepository(tempExport.getAbsolutePath(), false, true);
        assertTrue("exported zip file should exist",
            tempExport.exists() && tempExport.isFile());

        // Sizes are taken while the original database still exists, for compareTableSizes after
        // the import.
        TableSizes sizes = tableSizes();

        cleanupDb();

        section("recreate db");
        createDb();
        setUpRepoAccess();

        File dbFile = new File(getDBPath());

        assertTrue("db file exists", dbFile.exists());
        // Measured on the fresh, empty database so the import's growth on disk can be checked.
        long initDbFileSize = dirOrFileSize(dbFile);

        section("start import");

        long start = now();

        migrationService().importRepository(tempExport.getAbsolutePath());
        
        long stop = now();
        showTime("finished repo import", stop - start);

        // test db size
        long finalDbSize = dirOrFileSize(dbFile);

        print("change in db size on disk - init: " + initDbFileSize
            + " new: " + finalDbSize);
        assertTrue("db file should have changed: init size: " + initDbFileSize
            + " new: " + finalDbSize, finalDbSize > initDbFileSize);

        // check table sizes of temp db and real db
        CONN = connectToTempDb();

        // The list returned by compareNoOfIds is kept for the final compareIds check at the end of
        // the test.
        compareTableSizes(sizes);

        List aList = compareNoOfIds();

        // check_alltypes table 
        checkAllTypesTable();
        
        // check item types, all types should be compared before that
        int serverVersionRecords = checkItemTypesTable();

        // check Item states table  
        checkItemStatesTable(serverVersionRecords);
        
        // check_contentstorage table
        checkContentStorageTable();

        // check_auditable currents table
        checkAuditableCurrentsTable(serverVersionRecords);
        
        // compare stateids
        compareIds(aList);
    }

    /**
     * Passes only if no table changed size, or if the single differing row names
     * REPOSITORY.DELETED_ITEMS. Any other difference, or a second one, fails.
     */
    private void compareTableSizes(TableSizes before) throws Exception {
        TableSizes after = tableSizes();

        DataSet diffs = after.compareWith(before);

        print(before.toTableString());
        print(after.toTableString());
        showDiffs(diffs);

        // the only difference expected is an extra row in deleted items
        String deleted = "REPOSITORY.DELETED_ITEMS";

            assertTrue(diffs.isEmpty()
            || ((diffs.size() == 1) && diffs.getRow(0).get(0).equals(deleted)));
    }

    /*
     * get ids for each item type and compare to live db
     */
    private List compareNoOfIds() throws Exception {
        List stateIds = fetchAllIds();
        Iterator it = stateIds.iterator();
        DataSet aDS = new DataSet("repo.ids", colsForIds());

        while (it.hasNext()) {
            StateIdCollection each = (StateIdCollection) it.next();
            Object[] aRow = new Object[3];

            aRow[0] = each.target().getName();
            aRow[1] = each.size();
            aRow[2] = each.isSimpleItem();
            aDS.add(aRow);
        }
        

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                  "repo.ids", colsForIds());
        s.snapshot(CONN);
        assertTrue(aDS.toSortedDataSet(1).eqData(s.data().toSortedDataSet(1)));
        return stateIds;
    }
    
    /*
     * check the all types table, order is rdbid, typeid
     */
    private void checkAllTypesTable() throws Exception {
        print("===Differences in ALL_TYPES Table===");
        
        // only allow for obvious differences like bad data
        DataSet newDS = snapshotAllTypesTable().data().toSortedDataSet(1);
        print(newDS.toTableString());

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                  newDS.name(), newDS.metadata());
        s.snapshot(CONN);
        DataSet oldDS = s.data().toSortedDataSet(1);
        
        assertTrue(newDS.size() == oldDS.size());
        Iterator it1 = oldDS.iterator();
        Iterator it2 = newDS.iterator();
        int i = 1;
        boolean diffs = false;
        
        while (it1.hasNext()) {
            DataSet.Row each1 = (DataSet.Row) it1.next();
            DataSet.Row each2 = (DataSet.Row) it2.next();
            if (!each1.get(1).equals(each2.get(1))) {
                diffs = true;
                print ("differences found in row " + i);
                print("         "+each1.toString());
                print("         "+each2.toString());
            }
            i++;
        }
        
        assertFalse("all_types tables are not the same!", diffs);   
    }
    
    /*
     * We might find differences in all types table but imported
     * db table should have the same number of types
     */
    private int checkItemTypesTable() throws Exception {
        print("===Differences in ITEM_TYPES Table===");

        // only allow for obvious differences like bad data
        DataSet newDS = snapshotItemTypesTable().data();
        print(newDS.toTableString());

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                  newDS.name(), newDS.metadata());
        s.snapshot(CONN);
        DataSet oldDS = s.data();
        
        // Sorted on column 0 so numberOfTypes can look a type up by position.
        DataSet newAllTypes = snapshotAllTypesTable().data().toSortedDataSet(0);
        RdbTableSnapshot s2 = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                   newAllTypes.name(), newAllTypes.metadata());
        s2.snapshot(CONN);
        DataSet oldAllTypes = s2.data().toSortedDataSet(0);
        
        
        HashSet aSet1 = newDS.toSet(0);
        int urSize = aSet1.size();
        aSet1.addAll(oldDS.columnAt(0));
        // compare the item type dbids, the sets may differ only by the
        // server version records plus one
        int before = numberOfServerVersionRecords(oldDS,oldAllTypes);
        assertTrue("differing sets of types in item type table", aSet1.size() - urSize == before + 1);
        
        // could have different ids but should have the same number of each type
        Bag oldBag = numberOfTypes(oldDS,oldAllTypes);
        Bag newBag = numberOfTypes(newDS,newAllTypes);
        
        print("\nbefore => \n"+oldBag.toString());
        print("\nafter => \n"+newBag.toString());
        
        // Joining the elements of both bags makes sure a type present in only one table is still
        // compared, with a count of 0 on the other side.
        HashSet aSet = new HashSet();
        aSet.addAll(oldBag);
        aSet.addAll(newBag);
        
        Iterator it = aSet.iterator();
        boolean diffs = false;
        
        while (it.hasNext()) {
            Object each = it.next();
            
            if (oldBag.occurrencesOf(each) != newBag.occurrencesOf(each)) {
                diffs = true;
                print("differences found for " + each);
                print("   before => " + oldBag.occurrencesOf(each));
                print("   after => " + newBag.occurrencesOf(each));
            }
        }
        assertFalse("item_types tables are not the same!", diffs);
        return before;
    }
    
    /*
     * check the item states table 
     * check the itemids match 
     */
    private void checkItemStatesTable(int before) throws Exception {
        print("===Differences in ITEM_STATES Table===");

        // only allow for obvious differences like bad data
        DataSet newDS = snapshotItemStatesTable().data();
        print(newDS.toTableString());

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                  newDS.name(), newDS.metadata());
        s.snapshot(CONN);
        DataSet oldDS = s.data();
        
        // compare item uuids
        HashSet aSet = newDS.toSet(0);
        int urSize = aSet.size();
        aSet.addAll(oldDS.columnAt(0));
        assertTrue("item_uuids are different", aSet.size() - urSize == before + 1);
    }
    
    /* 
     * check the contents of content storage table 
     */
    private void checkContentStorageTable() throws Exception {
        print("===Differences in CONTENT_STORAGE Table===");

        // only allow for obvious differences like bad data
        DataSet newDS = snapshotContentStorageTable().data();
        print(newDS.toTableString());

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class),
                                                  newDS.name(), newDS.metadata());
        s.snapshot(CONN);
        DataSet oldDS = s.data();
        // compare slotids
        HashSet aSet = newDS.toSet(0);
        int urSize = aSet.size();
        aSet.addAll(oldDS.columnAt(0));
        assertTrue("content_storage tables differ!!", aSet.size() == urSize );
    }
    
    /*
     * check the contents of the auditablecurrents table 
     * check the itemids match 
     */
    private void checkAuditableCurrentsTable(int before) throws Exception {
        print("===Differences in Auditable_Currents Table===");
        DataSet newDS = snapshotAuditableCurrentsTable().data();
        print(newDS.toTableString());

        RdbTableSnapshot s = new RdbTableSnapshot(getService(IInternalTransactionService.class), 
                                                  newDS.name(), newDS.metadata());
        s.snapshot(CONN);
        DataSet oldDS = s.data();
        
        // compare item uuids

        HashSet aSet = newDS.toSet(0);
        int urSize = aSet.size();
        aSet.addAll(oldDS.columnAt(0));

        assertTrue("auditable_currents are not the same", aSet.size() - urSize == before + 1);

    }

    /*
     * get a list of item types and numbers that correspond
     */
    private Bag numberOfTypes(DataSet items, DataSet allTypes) {
        Iterator it = items.columnIterator(1);
        Bag aBag = new Bag();
        
        while (it.hasNext()) {
            Integer each = (Integer) it.next();
            
            aBag.add(allTypes.getRow(each.intValue() - 1).get(1));
        }
        
        return aBag;
    }

    /**
     * Uses the same (id - 1) row lookup as numberOfTypes and counts rows whose type name contains
     * "ServerVersionRecord".
     */
    private int numberOfServerVersionRecords(DataSet items, DataSet allTypes) {
        Iterator it = items.columnIterator(1);
        int i = 0;
        
        while (it.hasNext()) {
            Integer each = (Integer) it.next();
            String s = (String) allTypes.getRow(each.intValue() - 1).get(1);
            
            if (s.indexOf("ServerVersionRecord") > -1) i++;
        }
        
        return i;
    }   

    /*
     * Finally compareIds taken earlier with ids in table 
     */
    private void compareIds(List stateIds) throws Exception {
        Iterator it = stateIds.iterator();
        String[] cols = { "uuid" };
        boolean diffs = false;
        
        while (it.hasNext()) {
            StateIdCollection each = (StateIdCollection) it.next();
            RdbTableSnapshot aTS =
                new RdbTableSnapshot(getService(IInternalTransactionService.class),
                                     each.tableName(), cols);
            aTS.snapshot(CONN);
            List idsNotFound = each.checkIds(aTS.data().columnAt(0));
            
            if (!idsNotFound.isEmpty()) {
                print("differing stateIds before and after migration for " + each.tableName());
                print(idsNotFound.toString());
                diffs = true;
            }
        }

        assertFalse("differences in statIds before and after migration", diffs);
    }
}
