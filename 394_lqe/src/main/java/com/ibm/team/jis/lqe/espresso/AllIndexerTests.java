/*
 * Groups the LQE indexer unit test classes into one JUnit 4 suite so they run together under the
 * Suite runner. It holds no tests or state of its own.
 */
package com.ibm.team.jis.lqe.espresso;

import com.ibm.team.jis.lqe.espresso.reader.FetcherTest;
import com.ibm.team.jis.lqe.espresso.tasks.BaseIndexTest;
import com.ibm.team.jis.lqe.espresso.tasks.ChangeLogTaskTests;
import com.ibm.team.jis.lqe.espresso.tasks.DeletionTaskTests;
import com.ibm.team.jis.lqe.espresso.tasks.ReplaySkippedTaskTests;
import com.ibm.team.jis.lqe.espresso.trsparser.TRSTest;
import com.ibm.team.jis.lqe.espresso.writer.BatchWriterTest;
import com.ibm.team.jis.lqe.espresso.writer.BatcherTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Test suite for all unit test classes for LQE Indexer
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({
	// The Suite runner runs these classes in the order listed here, from the parser and writer
	// tests through the task tests to the agent and indexer tests.
	TRSTest.class, 
	BatchWriterTest.class,
	BatcherTest.class,
    FetcherTest.class, 
    BaseIndexTest.class,
    DeletionTaskTests.class,
    ChangeLogTaskTests.class,
    ReplaySkippedTaskTests.class,
    IndexingAgentTests.class,
    IndexerTests.class
	})
public class AllIndexerTests {

}
