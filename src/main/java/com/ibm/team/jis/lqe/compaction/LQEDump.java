package com.ibm.team.jis.lqe.compaction;

import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTxn;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

/**
 * Writes every quad of the index TDB into a gzip-compressed N-Quads file: the first step of a
 * compaction, whose second step (LQELoader, in a process of its own) loads the file into a new
 * TDB. The quads are read in a read transaction, so the dump is a consistent view of the index
 * while it stays open for queries.
 */
public class LQEDump {

	/**
	 * @param indexLoc
	 *            the directory of the index TDB
	 * @param dumpFile
	 *            the file to write, replaced if it exists
	 * @throws IOException
	 *             if the file cannot be written
	 */
	public static void performDump(File indexLoc, File dumpFile) throws IOException {
		StoreConnection connection = StoreConnection.make(indexLoc.getAbsolutePath());
		DatasetGraphTxn dsg = connection.begin(ReadWrite.READ);
		try {
			OutputStream out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(dumpFile)));
			try {
				RDFDataMgr.write(out, dsg, Lang.NQUADS);
			} finally {
				out.close();
			}
		} finally {
			dsg.end();
		}
	}
}
