/*
 * Lists item manager operations as JUnit 3 test methods, one per operation, and bundles them after
 * IEventSourceTest in suite(). None of these methods fetches a source or makes an assertion. Each
 * one calls warnUnimpl with a message that repeats its own method name, so a run reports each
 * operation by name.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IItemManagerTest extends ApiTestCase
{


/**
**  test acceptItemDeletes
**  @throws Exception
**/
public void test_acceptItemDeletesLjava_util_List () throws Exception {

        // JUnit 3 runs this method because it is public, returns void, takes no arguments and its
        // name starts with "test"; the underscore that follows does not matter.
        warnUnimpl("Test test_acceptItemDeletesLjava_util_List not written");
}

/**
**  test acceptItemUpdates
**  @throws Exception
**/
public void test_acceptItemUpdatesLjava_util_List () throws Exception {

        // With no assertion here, the test passes unless warnUnimpl throws.
        warnUnimpl("Test test_acceptItemUpdatesLjava_util_List not written");
}

/**
**  test addItemChangeListener
**  @throws Exception
**/
public void test_addItemChangeListenerLcom_ibm_team_core_IItemLcom_ibm_team_core_client_ISharedItemChangeListener () throws Exception {

        // This method and the next share the addItemChangeListener stem and differ only in the
        // rest of their names; JUnit test methods take no parameters, so their names alone must
        // keep them distinct.
        warnUnimpl("Test test_addItemChangeListenerLcom_ibm_team_core_IItemLcom_ibm_team_core_client_ISharedItemChangeListener not written");
}

/**
**  test addItemChangeListener
**  @throws Exception
**/
public void test_addItemChangeListenerLcom_ibm_team_core_IItemTypeLcom_ibm_team_core_client_ISharedItemChangeListener () throws Exception {

        // The message is a plain string literal, so renaming the method does not change the text
        // that gets reported.
        warnUnimpl("Test test_addItemChangeListenerLcom_ibm_team_core_IItemTypeLcom_ibm_team_core_client_ISharedItemChangeListener not written");
}

/**
**  test auditableHistory
**  @throws Exception
**/
public void test_auditableHistoryLcom_ibm_team_core_IAuditableHandleLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The body throws nothing of its own, so the throws Exception clause only lets warnUnimpl
        // propagate a checked exception.
        warnUnimpl("Test test_auditableHistoryLcom_ibm_team_core_IAuditableHandleLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test completeSharedItem
**  @throws Exception
**/
public void test_completeSharedItemLcom_ibm_team_core_IItemHandleZLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // No source is fetched, so this test behaves the same whatever Source the surrounding
        // suite provides.
        warnUnimpl("Test test_completeSharedItemLcom_ibm_team_core_IItemHandleZLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test completeSharedItems
**  @throws Exception
**/
public void test_completeSharedItemsLjava_util_ListZLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The message repeats the full method name, suffix included, so this report can be told
        // apart from the one for completeSharedItem above.
        warnUnimpl("Test test_completeSharedItemsLjava_util_ListZLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test getSharedItemIfKnown
**  @throws Exception
**/
public void test_getSharedItemIfKnownLcom_ibm_team_core_IItemHandle () throws Exception {

        // No item manager is obtained or called here.
        warnUnimpl("Test test_getSharedItemIfKnownLcom_ibm_team_core_IItemHandle not written");
}

/**
**  test itemState
**  @throws Exception
**/
public void test_itemStateLcom_ibm_team_core_IHistoriedItemHandleLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The report text comes only from the literal below.
        warnUnimpl("Test test_itemStateLcom_ibm_team_core_IHistoriedItemHandleLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test partialSharedItem
**  @throws Exception
**/
public void test_partialSharedItemLcom_ibm_team_core_IItemHandleZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // This method and partialSharedItems below both report through warnUnimpl under their own
        // full names.
        warnUnimpl("Test test_partialSharedItemLcom_ibm_team_core_IItemHandleZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test partialSharedItems
**  @throws Exception
**/
public void test_partialSharedItemsLjava_util_ListZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The test passes unless warnUnimpl throws.
        warnUnimpl("Test test_partialSharedItemsLjava_util_ListZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test purgeItemChangeListener
**  @throws Exception
**/
public void test_purgeItemChangeListenerLcom_ibm_team_core_client_ISharedItemChangeListener () throws Exception {

        // No listener is registered first, so nothing needs cleaning up after this test.
        warnUnimpl("Test test_purgeItemChangeListenerLcom_ibm_team_core_client_ISharedItemChangeListener not written");
}

/**
**  test refreshSharedItems
**  @throws Exception
**/
public void test_refreshSharedItemsLjava_util_ListLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The message repeats the method name, suffix included.
        warnUnimpl("Test test_refreshSharedItemsLjava_util_ListLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test removeItemChangeListener
**  @throws Exception
**/
public void test_removeItemChangeListenerLcom_ibm_team_core_IItemLcom_ibm_team_core_client_ISharedItemChangeListener () throws Exception {

        // This method and the next are a pair like the addItemChangeListener pair above, told
        // apart only by the later part of their names.
        warnUnimpl("Test test_removeItemChangeListenerLcom_ibm_team_core_IItemLcom_ibm_team_core_client_ISharedItemChangeListener not written");
}

/**
**  test removeItemChangeListener
**  @throws Exception
**/
public void test_removeItemChangeListenerLcom_ibm_team_core_IItemTypeLcom_ibm_team_core_client_ISharedItemChangeListener () throws Exception {

        // Nothing is asserted, so the result depends only on warnUnimpl.
        warnUnimpl("Test test_removeItemChangeListenerLcom_ibm_team_core_IItemTypeLcom_ibm_team_core_client_ISharedItemChangeListener not written");
}

/**
**  test sharedItems
**  @throws Exception
**/
public void test_sharedItemsLjava_util_ListZZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The message carries the method's full name.
        warnUnimpl("Test test_sharedItemsLjava_util_ListZZLjava_util_CollectionLorg_eclipse_core_runtime_IProgressMonitor not written");
}

/**
**  test teamRepository
**  @throws Exception
**/
public void test_teamRepository () throws Exception {

        // The report text matches the method name.
        warnUnimpl("Test test_teamRepository not written");
}

/**
**  test versionableHistory
**  @throws Exception
**/
public void test_versionableHistoryLcom_ibm_team_core_IVersionableHandleLorg_eclipse_core_runtime_IProgressMonitor () throws Exception {

        // The test passes unless warnUnimpl throws.
        warnUnimpl("Test test_versionableHistoryLcom_ibm_team_core_IVersionableHandleLorg_eclipse_core_runtime_IProgressMonitor not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IItemManagerTest");
    // IEventSourceTest is added first, so its tests run before this class's own methods when the
    // combined suite runs.
    suite.addTestSuite(IEventSourceTest.class);
    suite.addTestSuite(IItemManagerTest.class);
    return suite;
}


}
