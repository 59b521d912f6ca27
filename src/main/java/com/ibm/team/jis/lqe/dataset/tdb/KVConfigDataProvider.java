/*
 * Keeps, for each configuration graph, the set of resource URIs it selects through the OSLC config
 * selects predicate, together with the etag the next patch must start from, as one record in a
 * key-value store next to the TDB data the superclass handles. handleSelectionsUpdated rebuilds a
 * record from a full model. graphPatched changes a stored record with a patch's add and delete
 * lines, but only when the patch's before etag matches the stored etag. getSelectsFromSelections
 * reads a record back, and graphDeleted removes it. SelectionsKey turns a graph name into the
 * store key, and Selections encodes each record as gzip-compressed object-stream bytes.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.tdb.TdbConfigDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.SelectionsStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.trspatch.PatchLine;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchException;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KVConfigDataProvider extends TdbConfigDataProvider {

    private static final Log logger = LogFactory.getLog(KVConfigDataProvider.class);

    private static final String NLS_ERROR_PARSING_PATCH = "KVConfigDataProvider.errorParsingPatchOnSelections";
    private static final String NLS_ERROR_PARSING_SELECTIONS = "KVConfigDataProvider.errorPatchingSelections";
    private static final String NLS_ERROR_UPDATING_SELECTIONS = "KVConfigDataProvider.errorUpdatingSelections";
    private static final String NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS = "KVConfigDataProvider.errorGettingEtagFromSelections";
    private static final String NLS_ERROR_DELETING_SELECTIONS = "KVConfigDataProvider.errorDeletingSelections";
    private static final String NLS_ERROR_READING_SELECTIONS = "KVConfigDataProvider.errorReadingSelections";

    /**
     * Set by the constructor; holds one serialized Selections record per configuration name, keyed
     * by the string form of SelectionsKey.
     */
    private final IKeyValueStore<SelectionsStoreId> selectionsStore;

    /**
     * Predicate matched against patch quads in graphPatched; handleSelectionsUpdated writes the
     * same URI directly into its query text.
     */
    private final static String PRED_OSLC_CONFIG_SELECTS = "http://open-services.net/ns/config#selects";


    public KVConfigDataProvider(final String tdbLocation, IKeyValueStore<SelectionsStoreId> selectionsStore) {
        super(tdbLocation);
        this.selectionsStore = selectionsStore;
    }

    /**
     * Returns the stored selected URIs, or an empty set when there is no record or when reading or
     * decoding fails; those failures are only logged. The debug timings use integer division of
     * nanoseconds, so 2,500,000 ns logs as 2ms.
     */
    public Set<String> getSelectsFromSelections(final String selections) {
        Set<String> selected = new HashSet<String>();
        try {
            long time = System.nanoTime();
            KeyValuePair kvp = this.selectionsStore.get(new SelectionsKey(selections).toString());
            logger.debug(String.format("Fetching record from relational database: %dms",
                    (System.nanoTime() - time) / 1000000));
            time = System.nanoTime();
            // The set comes straight from the decoded record, so caller changes to it reach the
            // store only through a later forceSet.
            selected = Selections.create(kvp.value).getSelected();
            logger.debug(String.format("Deserializing to HashSet: %dms", (System.nanoTime() - time) / 1000000));
        } catch (KeyNotFoundException e) {
            //There was no entry, just return the blank set
        } catch (KeyValueStoreException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_READING_SELECTIONS), e);
        } catch (IOException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_READING_SELECTIONS), e);
        }
        return selected;
    }

    @Override
    public void graphDeleted(final String name) {
        try {
            this.selectionsStore.forceDelete(new SelectionsKey(name).toString());
        } catch (KeyValueStoreException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_DELETING_SELECTIONS), e);
        }
        super.graphDeleted(name);
    }

    @Override
    protected void handleSelectionsUpdated(final String name, final Model value) {

        try {
            Set<String> selected = new HashSet<String>();

            //Get the new selects from this config
            final String sparqlQuery = String
                    .format("SELECT ?selected WHERE { <%s> <http://open-services.net/ns/config#selects> ?selected }", name); //$NON-NLS-1$
            final com.hp.hpl.jena.query.Query query = QueryFactory.create(sparqlQuery);
            final QueryExecution qexec = QueryExecutionFactory.create(query, value);
            final ResultSet rs = qexec.execSelect();

            while (rs.hasNext()) {
                final QuerySolution qs = rs.next();
                // Adding to a HashSet drops duplicate selects, so the stored count is the number
                // of distinct URIs.
                selected.add(qs.getResource("selected").getURI());
            }

            //Get the etag which the before etag of the next patch must match
            String etag = "";
            final StmtIterator itr = value.listStatements(value.createResource(name),
                    DatasetConstants.TRS_ETAG_PROPERTY, (RDFNode) null);
            if (itr.hasNext()) {
                try {
                    etag = itr.next().getObject().asLiteral().getString();
                } catch (Exception e) {
                    logger.warn(Messages.getServerString(NLS_ERROR_GETTING_ETAG_FROM_SELECTIONS), e);
                }
            }
            // forceSet overwrites the previous record for this key.
            this.selectionsStore.forceSet(new SelectionsKey(name).toString(), new Selections(etag, selected)
                    .serialize());
        } catch (KeyValueStoreException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_UPDATING_SELECTIONS), e);
        } catch (IOException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_UPDATING_SELECTIONS), e);
        }
        super.handleSelectionsUpdated(name, value);
    }

    @Override
    public void graphPatched(final NamedModelPatch patch) {
        final String key = new SelectionsKey(patch.getName()).toString();

        try {
            final KeyValuePair kvp = this.selectionsStore.get(key);
            final Selections selections = Selections.create(kvp.value);
            if (patch.getBeforeEtag().equals(selections.getEtag())) {
                final Set<String> selected = selections.getSelected();

                final Node expectedSubject = NodeFactory.createURI(patch.getName());
                final Node selectsPredicate = NodeFactory.createURI(PRED_OSLC_CONFIG_SELECTS);
                // Patch lines are applied in order, so a DELETE after an ADD of the same URI
                // leaves it absent.
                for (final PatchLine pl : RDFPatchUtils.getPatchLineListFromPatchLine(patch.getPatchString())) {
                    final Quad q = pl.getQuad();
                    // Only quads about this configuration and the selects predicate change the
                    // set; all other lines are skipped here.
                    if (expectedSubject.equals(q.getSubject()) && selectsPredicate.equals(q.getPredicate())) {
                        final String curSelected = q.getObject().getURI();
                        final QuadAction action = pl.getQuadAction();
                        // Adding a URI already present or deleting one that is absent leaves the
                        // set as it was; actions other than ADD and DELETE are ignored.
                        if (action == QuadAction.ADD) {
                            selected.add(curSelected);
                        } else if (action == QuadAction.DELETE) {
                            selected.remove(curSelected);
                        }
                    }
                }
                // The after etag becomes the value the next patch's before etag must equal.
                this.selectionsStore.forceSet(key, new Selections(patch.getAfterEtag(), selected).serialize());
                super.handleSelectionsPatched(patch);
            }
        } catch (KeyNotFoundException e) {
            super.graphPatched(patch);
        } catch (KeyValueStoreException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_PARSING_SELECTIONS), e);
        } catch (RDFPatchException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_PARSING_PATCH), e);
        } catch (IOException e) {
            logger.warn(Messages.getServerString(NLS_ERROR_PARSING_SELECTIONS), e);
        }
    }

    /**
     * Always returns false.
     */
    public boolean selectionsInTdb() {
        return false;
    }

    /**
     * Wraps a configuration name. toString builds the store key from the type "selections" and a
     * single url parameter, so the same name always gives the same key. A null name is rejected in
     * the constructor.
     */
    private static class SelectionsKey {
        private static final String TYPE = "selections";
        private final String url;

        public SelectionsKey(final String url) {
            if (url == null) {
                throw new IllegalArgumentException("nodeId can not be null");
            }
            this.url = url;
        }

        @Override
        public String toString() {
            // An ordered map keeps the parameter order fixed for the key factory; here there is
            // just one parameter.
            final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("url", this.url);
            return StorageKeyFactory.createStorageKey(TYPE, params);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.url == null) ? 0 : this.url.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final SelectionsKey other = (SelectionsKey) obj;
            if (this.url == null) {
                if (other.url != null) {
                    return false;
                }
            } else if (!this.url.equals(other.url)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Record of one etag and one set of selected URIs. Byte layout: an int count, the etag as UTF,
     * then that many UTF strings, written through an ObjectOutputStream inside gzip. create must
     * read the fields in the same order serialize writes them.
     */
    protected static class Selections {

        private final String etag;

        private final Set<String> selected;

        public static Selections create(final byte[] serialized) throws IOException {
            final ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
            try {
                final GZIPInputStream gzipis = new GZIPInputStream(bais);
                try {
                    final ObjectInputStream ois = new ObjectInputStream(gzipis);
                    try {
                        // The count comes before the etag because serialize writes it first;
                        // reading in any other order would decode the wrong values.
                        final int size = ois.readInt();
                        final String etag = ois.readUTF();
                        // Sizing the set with the stored count avoids rehashing while the strings
                        // are read.
                        final Set<String> selected = new HashSet<String>(size);
                        for(int i = 0; i < size; i++) {
                            selected.add(ois.readUTF());
                        }
                        return new Selections(etag, selected);
                    } finally {
                        ois.close();
                    }
                } finally {
                    gzipis.close();
                }
            } finally {
                bais.close();
            }
        }

        /**
         * Keeps the given set without copying it, so graphPatched's changes through getSelected
         * alter this record's set directly.
         */
        public Selections(final String etag, final Set<String> selected) {
            this.etag = etag;
            this.selected = selected;
        }

        public Set<String> getSelected() {
            return this.selected;
        }

        public String getEtag() {
            return this.etag;
        }

        public byte[] serialize() throws IOException {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                final GZIPOutputStream gzip = new GZIPOutputStream(baos);
                try {
                    final ObjectOutputStream oos = new ObjectOutputStream(gzip);
                    try {
                        // writeUTF accepts strings of at most 65535 encoded bytes; a longer etag
                        // or URI makes it throw UTFDataFormatException, which is an IOException.
                        oos.writeInt(this.selected.size());
                        oos.writeUTF(this.etag);
                        for (final String curSelected : this.selected) {
                            oos.writeUTF(curSelected);
                        }
                        oos.flush();
                        gzip.flush();
                    } finally {
                        oos.close();
                    }
                } finally {
                    // Closing the gzip stream writes its trailer; without it the bytes could not
                    // be read back by GZIPInputStream.
                    gzip.close();
                }
            } finally {
                baos.close();
            }
            // The bytes are taken only after every stream has closed, so they hold the complete
            // gzip data.
            return baos.toByteArray();
        }

    }
}
