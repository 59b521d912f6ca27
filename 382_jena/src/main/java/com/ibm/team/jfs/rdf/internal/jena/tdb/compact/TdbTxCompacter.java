package com.ibm.team.jfs.rdf.internal.jena.tdb.compact;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.hp.hpl.jena.tdb.transaction.JournalControl;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;

import java.io.File;

import org.eclipse.osgi.util.NLS;

/**
 * An utility class that compacts a TDB store.
 * 
 */
public class TdbTxCompacter implements ITdbTxQuadsDumpControl {

	/**
	 * The number of distinct graphs cached before they are flushed to the destination.
	 */
	private static final int BUFFER_SIZE = 1000;
	
	
	/**
	 * Holds the last progress line, so the next one can blank out whatever characters of it are
	 * left over.
	 */
	public String message = "";

	/**
	 * Quad count read from the index-info graph. 0 means unknown and switches progress to the
	 * message without a percentage.
	 */
	private double indexSize = 0l;

    
    /**
     * 
     * The default location for the compaction data. This is &lt;original dataset location&gt;/tmp
     * 
     * @param directory
     *            the directory that contains the data/index dataset.
     * @return true if the dataset was compacted successfully
     */
    private final boolean compact(String directory) {

        Location srcLocation = new Location(directory);

        Location tmpLocation = srcLocation.getSubLocation("tmp"); //$NON-NLS-1$

        return compact(srcLocation, tmpLocation);
	}

    /**
     * Compacts the dataset using the given directory for the compaction data.
     * 
     * @param directory the directory that contains the data/index dataset.
     * @param tmpLocLocation the directory that will hold the compaction data temporary
     * @return true if the dataset was compacted successfully
     */
    private final boolean compact(String directory, String tmpLocLocation) {

	    Location srcLocation = new Location(directory);

	    Location tmpLocation = new Location(tmpLocLocation);

	    return compact(srcLocation, tmpLocation);
	}

	/**
	 * Exits with -1 only when compaction fails. A usage error just returns.
	 */
	public static void main(String... args) {

		if (args.length != 1 && args.length !=2) {
			System.err.println("Usage: TdbTxCompacter pathToDataset [tmpPath]"); //$NON-NLS-1$
			return;
		}

		TdbTxCompacter tdbTxCompacter = new TdbTxCompacter();
		
		boolean compacted;
		if (args.length == 2) {
			compacted = tdbTxCompacter.compact(args[0], args[1]);
		} else {
			compacted = tdbTxCompacter.compact(args[0]);
		}

		if (!compacted) {
			System.exit(-1);
		}
	}


    /**
     * This method compacts the source index located in {@code srcLocation} into the {@code tmpLocation}
     * location. Then, if compaction has been successful, it will replace the original index files in {@code srcLocation} 
     * with the compacted indexes copied from {@code tmpLocation}. 
     * <p>
     * Progress is reported through the {@linkplain ITdbTxQuadsDumpControl} callbacks.
     * 
     * @param srcLocation the location of the index to compact.
     * @param tmpLocation copies the compacted data to this location.
     * @return true if the original source index was compacted successfully into the temporary location
     */
    public final boolean compact(Location srcLocation, Location tmpLocation) {
        long startTime = System.currentTimeMillis();
        try {
            IIndexPropertyManager idxPropertyManager = new IndexPropertyManager(srcLocation.getDirectoryPath(), null);

            String jenaTdbMode = idxPropertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE);

            // Set in the global ARQ context before any dataset opens. "direct" is used when the
            // property is absent.
            if (jenaTdbMode != null) {
                ARQ.getContext().set(SystemTDB.symFileMode, jenaTdbMode);
            } else {
                ARQ.getContext().set(SystemTDB.symFileMode, "direct");
            }
            Dataset originalDataset = TDBFactory.createDataset(srcLocation);
        
            try {
                // This read transaction only fetches the stored index size. end() sits in finally,
                // so the transaction closes even when reading throws.
                originalDataset.begin(ReadWrite.READ);
                Model JAZZ_INDEX_INFO_TRIPLEModel = originalDataset.getNamedModel(JFSConstants.JAZZ_INDEX_INFO_TRIPLE);
                if (JAZZ_INDEX_INFO_TRIPLEModel != null && !JAZZ_INDEX_INFO_TRIPLEModel.isEmpty()) {
                    StmtIterator stmts = JAZZ_INDEX_INFO_TRIPLEModel.listStatements();
                    try {
                        while (stmts.hasNext()) {
                            Statement stmt = stmts.next();
                            // Only statements whose subject is the info resource itself count. If
                            // several size statements exist, the last one read wins.
                            if (JFSConstants.JAZZ_INDEX_INFO_TRIPLE.equals(stmt.getSubject().getURI())) {
                                String uriPredicate = stmt.getPredicate().getURI();
                                if (JFSConstants.JAZZ_INDEX_SIZE.equals(uriPredicate)) {
                                    this.indexSize = stmt.getLong();
                                }
                            }
                        }
                    } finally {
                        stmts.close();
                    }

                }
            } finally {
                originalDataset.end();
            }
            
            DatasetGraph srcDatasetGraph = originalDataset.asDatasetGraph();
            if (srcDatasetGraph instanceof DatasetGraphTransaction) {
                DatasetGraphTDB baseDatasetGraph = ((DatasetGraphTransaction) srcDatasetGraph).getBaseDatasetGraph();
                // Replays committed journal entries into the base files, so the copy sees all
                // committed data.
                JournalControl.recovery(baseDatasetGraph); // replay the journal before copying the quads
            }
            
            // Dropping the cached connection makes the next createDataset open the store afresh on
            // the recovered files.
            StoreConnection.release(srcLocation);

            originalDataset = TDBFactory.createDataset(srcLocation);
            srcDatasetGraph = originalDataset.asDatasetGraph();
            
            
            // Clears leftovers of an earlier run, then recreates the directory so createDataset
            // can use it.
            TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
            File file = new File(tmpLocation.getDirectoryPath());
            file.mkdirs();
            Dataset destDataset = TDBFactory.createDataset(tmpLocation);
            DatasetGraph destDatasetGraph = destDataset.asDatasetGraph();

            TdbTxQuadsDumpUtils.dumpQuadsToDestination(srcDatasetGraph, destDatasetGraph, BUFFER_SIZE, this);

            // This release is necessary to be able to copy the index files in the old place.
            StoreConnection.release(srcLocation);
            StoreConnection.release(tmpLocation);

            // index.properties is not a quad store file, so it is copied by hand to survive the
            // directory swap.
            File indexPropFileSrc = new File (srcLocation.getDirectoryPath() + File.separator + "index.properties"); //$NON-NLS-1$
            File indexPropFileDst = new File (tmpLocation.getDirectoryPath() + File.separator + "index.properties"); //$NON-NLS-1$
            TdbTxQuadsDumpUtils.copyFile(indexPropFileSrc, indexPropFileDst);

            
            // The compacted directory takes the source directory's name, and the old contents are
            // deleted.
            TdbTxQuadsDumpUtils.renameIndexesStore(tmpLocation, srcLocation);
            
        } catch (Throwable e) {
        	// Catches Throwable, so Errors are also reported as a false result. The finally block
        	// clears tmp on every path. After a successful swap tmp no longer exists, so there is
        	// nothing for it to delete.
        	System.err.print(e.getMessage());
        	e.printStackTrace();
        	return false;
		}  finally {
            TdbTxQuadsDumpUtils.deleteDir(tmpLocation);
        }
		
        // Whole seconds, truncated: 12,345 ms gives 123 / 10 = 12.
        double duration = System.currentTimeMillis() - startTime;
        String newMessage = NLS.bind(Messages.getServerString("TdbTxCompacter.Completed"), //$NON-NLS-1$
                ((int) (duration / 100) / 10));
        printProgress(message.length(), newMessage);
        message = newMessage;

        return true;
	}

    /**
     * Prints the new line, pads it with spaces to cover a longer previous line, then backspaces to
     * column 0. Example: old 20 chars, new 15 gives 5 spaces and 20 backspaces.
     */
    private void printProgress(int oldMessageLength, String newMessage) {
        System.out.print(newMessage);
        if (newMessage.length() > oldMessageLength) {
            oldMessageLength = newMessage.length();
        }
        for (int i = newMessage.length(); i < oldMessageLength; i++) {
            System.out.print(" "); //$NON-NLS-1$
        }
        StringBuilder backMessage = new StringBuilder();
        for (int i = 0; i < oldMessageLength; i++) {
            backMessage.append('\b');
        }
        System.out.print(backMessage);
        oldMessageLength = newMessage.length();
    }

    @Override
    public boolean shouldStopCompactOperation() {
        // Never asks for a stop, so the dump always runs to the end of the source.
        return false;
    }

    @Override
    public void processedIndexes(long indexesProcessed) {
        if (this.indexSize == 0) {
            String newMessage = Messages.getServerString("TdbTxCompacter.InProgressAlternative"); //$NON-NLS-1$
            printProgress(message.length(), newMessage);
            message = newMessage;
        } else {
            // Integer steps cut the result to whole numbers scaled by 0.9. With 500 of 1000 quads,
            // 0.5 * 900 = 450 and 450 / 10 = 45.0. All quads gives 90.0.
            double percentProgress = (int) (indexesProcessed / indexSize * 900) / 10;
            String newMessage = NLS.bind(Messages.getServerString("TdbTxCompacter.InProgress"), percentProgress); //$NON-NLS-1$
            printProgress(message.length(), newMessage);
            message = newMessage;
        }
    }

}
