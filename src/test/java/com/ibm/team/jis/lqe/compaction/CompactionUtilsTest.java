package com.ibm.team.jis.lqe.compaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTxn;

public class CompactionUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void compactionCopiesEveryQuadOfTheIndexIntoTheNewTdb() throws Exception {
		File index = folder.newFolder("indexTdb");
		Node graph = NodeFactory.createURI("http://example.org/g");
		Quad quad = new Quad(graph, NodeFactory.createURI("http://example.org/s"),
				NodeFactory.createURI("http://example.org/p"), NodeFactory.createLiteral("o"));
		DatasetGraphTxn write = StoreConnection.make(index.getAbsolutePath()).begin(ReadWrite.WRITE);
		write.add(quad);
		write.commit();
		write.end();

		File compact = new File(folder.getRoot(), "compactTdb");
		File dump;
		System.setProperty("lqe.compactionClasspath", System.getProperty("java.class.path"));
		try {
			dump = CompactionUtils.performCompaction(folder.getRoot(), index, compact, 256);
		} finally {
			System.clearProperty("lqe.compactionClasspath");
		}

		assertTrue(dump.isFile());
		DatasetGraph compacted = TDBFactory.createDatasetGraph(compact.getAbsolutePath());
		try {
			assertEquals(1, compacted.getGraph(graph).size());
			assertTrue(compacted.contains(quad));
		} finally {
			compacted.close();
		}
	}
}
