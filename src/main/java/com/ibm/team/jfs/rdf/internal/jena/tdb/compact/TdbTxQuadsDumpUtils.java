package com.ibm.team.jfs.rdf.internal.jena.tdb.compact;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.tdb.base.file.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TdbTxQuadsDumpUtils {

    private static final String COMPACT_BACKUP_SUFFIX = "_backup_tempdir"; //$NON-NLS-1$

    /**
     * Each cached graph's triples go in one bulk add to the target graph with the same name.
     */
    private static void flushQuads(DatasetGraph targetDatsetGraph, Map<Node, List<Triple>> graphs) {
        for (Map.Entry<Node, List<Triple>> grehsEntry : graphs.entrySet()) {
            Graph graph = targetDatsetGraph.getGraph(grehsEntry.getKey());
            graph.getBulkUpdateHandler().add(grehsEntry.getValue());
        }

    }

    /**
     * the method used to dump/compact TDB store
     * 
     * @param sourceDatsetGraph
     *            TDB database graph which is store info source
     * @param targetDatsetGraph
     *            TDB database graph which is store info target
     * @param maxCacheSize
     *            number of distinct graphs cached before flushing to the target
     * @param control
     *            progress callback and stop condition
     */
    public static void dumpQuadsToDestination(DatasetGraph sourceDatsetGraph, DatasetGraph targetDatsetGraph,
            int maxCacheSize, ITdbTxQuadsDumpControl control) {
        // Node.ANY in all four positions walks every quad of every graph in the source.
        Iterator<Quad> findingGenerator = sourceDatsetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
        long nodeCount = 0;
        int arraysize = 0;

        Map<Node, List<Triple>> graphs = new HashMap<Node, List<Triple>>(maxCacheSize);
        // The stop flag is checked before each quad. Graphs already cached when it trips are still
        // written by the final flush.
        while (findingGenerator.hasNext() && !control.shouldStopCompactOperation()) {
            Quad quadItem = findingGenerator.next();
            nodeCount++;
            if (send(quadItem, graphs)) {
                arraysize++;
            }
            // The threshold counts distinct graph names, not triples. A single graph's triples
            // stay in memory until maxCacheSize distinct graphs have appeared.
            if (arraysize >= maxCacheSize) {
                flushQuads(targetDatsetGraph, graphs);
                // Progress is reported as the number of quads read so far.
                control.processedIndexes(nodeCount);
                graphs = new HashMap<Node, List<Triple>>(maxCacheSize);
                arraysize = 0;
            }
        }
        if (arraysize > 0) {
            flushQuads(targetDatsetGraph, graphs);
            control.processedIndexes(nodeCount);
        }
    }

    /**
     * Returns true only when the quad's graph is new to the current batch, which is what the batch
     * counter tracks.
     */
    private static boolean send(Quad item, Map<Node, List<Triple>> graphs) {
        boolean isCreatedGraph = false;
        Node graphName = item.getGraph();
        Triple triple = item.asTriple();
        List<Triple> triples = graphs.get(graphName);
        if (triples == null) {
            triples = new ArrayList<Triple>();
            graphs.put(graphName, triples);
            isCreatedGraph = true;
        }
        triples.add(triple);
        return isCreatedGraph;
    }

    /**
     * Deletes only direct children, and File.delete fails on non-empty subdirectories, so the root
     * then stays too. A missing directory gives a null listing and nothing happens.
     */
    public static void deleteDir(Location srcDir) {
        File root = new File(srcDir.getDirectoryPath());
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
            root.delete();
        }

    }

    /**
     * Renames the {@code srcLocation} directory into the {@code tgtLocation} name. The old target directory is kept
     * as a backup until the rename succeeded and is restored otherwise.
     * 
     * @param srcLocation
     *            the source location
     * @param tgtLocation
     *            the target location
     * @return true if the renaming was successful false otherwise
     */
    public static boolean renameIndexesStore(Location srcLocation, Location tgtLocation) {

        File srcDir = new File(srcLocation.getDirectoryPath());
        File destDir = new File(tgtLocation.getDirectoryPath());
        File backup = new File(destDir.getAbsolutePath() + COMPACT_BACKUP_SUFFIX);

        // The target is moved aside first so the source can take its name. The backup sits beside
        // it with a fixed suffix.
        if (!destDir.renameTo(backup)) {
            return false;
        }

        // If the source cannot take the name, the backup is moved back so the original store stays
        // in place.
        if (!srcDir.renameTo(destDir)) {
            backup.renameTo(destDir); // rename back
            return false;
        }
        
        // delete backed up index files (old indexes files)
        deleteDir(new Location(backup.getAbsolutePath()));

        return true;
    }

    /**
     * Copies a file to another replacing it. Dest file does not have to exist for the method to work.
     * 
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(File src, File dest) throws IOException
    {
        // Overwrites dest and copies in 64 KiB chunks.
        InputStream is = new FileInputStream(src);
        OutputStream os = new FileOutputStream(dest);
        byte buf[] = new byte[64*1024];
        int len;
        while ((len = is.read(buf)) > 0)
        {
            os.write(buf, 0, len);
        }
        is.close();
        os.close();
    }
}
