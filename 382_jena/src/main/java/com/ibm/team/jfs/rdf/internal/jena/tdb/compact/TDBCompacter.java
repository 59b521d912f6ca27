/*
 * Compacts a TDB store in place by copying every tuple of each quad index into fresh index files
 * under a second location, then putting those files in place of the original .dat, .idn and .info
 * files. compact(String) uses the "tmp" sublocation as that scratch area, and main passes it the
 * single command-line path. The file mode must be set before the dataset opens, and each old index
 * is closed before its files are deleted and replaced. IO or property errors remove the scratch
 * directory and end the JVM.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.compact;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.base.file.MetaFile;
import com.hp.hpl.jena.tdb.index.TupleIndex;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.SetupTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.openjena.atlas.lib.StrUtils;
import org.openjena.atlas.lib.Tuple;

/**
 * An utility class that compacts a TDB store.
 * 
 */
public class TDBCompacter {

	public static final Dataset compact(Location location,
			Location srcLocation) {

		try {

			IIndexPropertyManager idxPropertyManager = new IndexPropertyManager(
					location.getDirectoryPath(), null);

			String jenaTdbMode = idxPropertyManager
					.readPropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE);

			// The mode read from the index properties goes into the global TDB context before
			// createDataset, so the store opens with it; without the property the context is left
			// unchanged.
			if (jenaTdbMode != null)
				TDB.getContext().set(SystemTDB.symFileMode, jenaTdbMode);

			Dataset dataset = TDBFactory.createDataset(location);

			DatasetGraphTransaction dsgt = (DatasetGraphTransaction) dataset
					.asDatasetGraph();

			// A store whose graph reports size zero is closed and yields null, with nothing
			// copied.
			if (dsgt.size() == 0) {
				dsgt.close();
				return null;
			}

			TupleIndex [] tupleIndexes = dsgt.getBaseDatasetGraph().getQuadTable().getNodeTupleTable()
					.getTupleTable().getIndexes();

			MetaFile metafile = dsgt.getBaseDatasetGraph().getLocation().getMetaFile();
			
			// Interestingly, the primary is not the same as the first index, it seems.
			String primary = metafile.getOrSetDefault("tdb.indexes.quads.primary", "SPO");
			// The comma-separated names pair with tupleIndexes by position, so indexes[i] names
			// the files of the i-th index.
			String x = metafile.getOrSetDefault("tdb.indexes.quads", StrUtils.strjoin(",", new String[] {"SPO"}));
			String[] indexes = x.split(",");
			// Each NodeId takes 8 bytes, so the default primary "SPO" gives a 3*8 = 24 byte
			// record.
			int indexRecordLen = primary.length()*8;
			
			for (int i = 0; i < tupleIndexes.length; i++) {
				TupleIndex oldIndex = tupleIndexes[i];
					
				String name = indexes[i]; 
				
				TupleIndex newIndex = SetupTDB.makeTupleIndex(srcLocation,
						primary, name, name, indexRecordLen);

				// The counter starts at 1 and is tested after each add, so a sync runs after the
				// 10000th, 20000th and later tuples.
				int tuplesCopied = 1;
				Iterator<Tuple<NodeId>> it = oldIndex.all();
				while (it.hasNext()) {
					newIndex.add(it.next());
					if (tuplesCopied % 10000 == 0) // Don't sync on every copy, it
						// can be very slow
						newIndex.sync();
					tuplesCopied++;
				}
				// This final sync flushes the tail left after the last multiple of 10000.
				newIndex.sync();
				oldIndex.close();
				newIndex.close();

				// Each file is written under srcLocation with the same name, so deleting the old
				// one first clears its path for the move.
				File oldFile = new File(location.getPath(indexes[i], "dat"));
				oldFile.delete();
				File newFile = new File(srcLocation.getPath(indexes[i], "dat"));
				move(newFile, oldFile);

				oldFile = new File(location.getPath(indexes[i], "idn"));
				oldFile.delete();
				newFile = new File(srcLocation.getPath(indexes[i], "idn"));
				move(newFile, oldFile);

				oldFile = new File(location.getPath(indexes[i], "info"));
				oldFile.delete();
				newFile = new File(srcLocation.getPath(indexes[i], "info"));
				move(newFile, oldFile);

			}

			// File.delete removes only an empty directory, so this succeeds only once the moves
			// have emptied it.
			File newdir = new File(srcLocation.getDirectoryPath());
			newdir.delete();
		} catch (IOException e) {
			System.err.print(e.getMessage());
			e.printStackTrace();
			File newdir = new File(srcLocation.getDirectoryPath());
			newdir.delete();

			System.exit(-1);
		} catch (IIndexPropertyManager.IndexPropertyException e) {
			System.err.print(e.getMessage());
			e.printStackTrace();
			File newdir = new File(srcLocation.getDirectoryPath());
			newdir.delete();

			System.exit(-1);
		}

		// Reopens the store at the original location over the replaced index files.
		return TDBFactory.createDataset(location);
	}

	public static final Dataset compact(String directory) {
		Location location = new Location(directory);
		Location srcLocation = location.getSubLocation("tmp");
		return compact(location, srcLocation);
	}

	public static void main(String... argv) {

		if (argv.length != 1) {
			System.err.println("Usage: TDBCompacter pathToDataset");
			return;
		}

		compact(argv[0]);

	}

	/**
	 * A failed rename falls back to a byte copy in 1024-byte chunks, which leaves the source file
	 * in place.
	 */
	private static void move(File src, File dest) throws IOException {
		if (src.renameTo(dest) == false) {
			// in some cases, File.renameTo() fails. If so, we fall
			// back to copy the file
			InputStream is = new FileInputStream(src);
			OutputStream os = new FileOutputStream(dest);

			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			is.close();
			os.close();
		}
	}
}
