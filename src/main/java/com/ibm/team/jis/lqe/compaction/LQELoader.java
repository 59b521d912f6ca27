package com.ibm.team.jis.lqe.compaction;

import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.system.StreamRDFLib;

/**
 * The second step of a compaction, run as a process of its own (see
 * CompactionUtils.getProcessBuilder): loads the gzip-compressed N-Quads file that LQEDump wrote
 * into a new TDB, which then takes the place of the index. Arguments: the dump file, then the
 * directory of the new TDB. It exits with 0 when the TDB is complete; otherwise it writes the
 * failure to standard error, which the parent process reports, and exits with 1.
 */
public class LQELoader {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: LQELoader <dump file> <TDB directory>"); //$NON-NLS-1$
			System.exit(1);
		}
		try {
			load(new File(args[0]), new File(args[1]));
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Loads every quad of the dump file into the TDB at tdbDir, created if missing, and writes the
	 * TDB to disk.
	 */
	static void load(File dumpFile, File tdbDir) throws IOException {
		if (!tdbDir.isDirectory() && !tdbDir.mkdirs()) {
			throw new IOException("Cannot create the directory " + tdbDir); //$NON-NLS-1$
		}
		DatasetGraph dsg = TDBFactory.createDatasetGraph(tdbDir.getAbsolutePath());
		try {
			InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(dumpFile)));
			try {
				RDFDataMgr.parse(StreamRDFLib.dataset(dsg), in, null, Lang.NQUADS);
			} finally {
				in.close();
			}
			TDB.sync(dsg);
		} finally {
			dsg.close();
		}
	}
}
