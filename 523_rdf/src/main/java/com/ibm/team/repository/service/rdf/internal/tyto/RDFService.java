/*
 * Stores RDF graphs in a lazily created triple store and gives each graph its own namespace of the
 * form urn:<graphId>#. insert makes a UUID id and passes the graph to insertNewGraph, which turns
 * every statement into arcs through createArcs and applies them as one change set. delete removes
 * every statement in the namespace, and replace runs delete and then insertNewGraph under the same
 * id. findGraph queries subjects by predicate and an optional string object, and maps the result
 * URIs back to graph ids. optimize compresses the statement table when the pool's provider is
 * Derby, holding the write side of a read/write lock that other code can get.
 */
package com.ibm.team.repository.service.rdf.internal.tyto;

import com.ibm.team.jfs.app.rdf.BlankNode;
import com.ibm.team.jfs.app.rdf.IGraph;
import com.ibm.team.jfs.app.rdf.JavaTypeMapping;
import com.ibm.team.jfs.app.rdf.LiteralNode;
import com.ibm.team.jfs.app.rdf.Node;
import com.ibm.team.jfs.app.rdf.ReferenceNode;
import com.ibm.team.jfs.app.rdf.URINode;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.rdf.IRDFService;
import com.ibm.tyto.jdbc.spring.TripleStoreFactory;
import com.ibm.tyto.query.model.QueryArc;
import com.ibm.tyto.query.model.QueryNode;
import com.ibm.tyto.query.model.TripleQuery;
import com.webify.fabric.triples.Arc;
import com.webify.fabric.triples.Statement;
import com.webify.framework.triples.SubsetSpecification;
import com.webify.framework.triples.TripleStore;
import com.webify.framework.triples.changes.TripleChanges;
import com.webify.support.xsd.XsdDateTime;
import com.webify.wsf.support.types.TypedLexicalValue;
import com.webify.wsf.support.uri.CUri;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

public class RDFService extends AbstractService implements IRDFService, ITripleStoreService
{
    /**
     * Derby system procedure call that compresses the W_STATEMENT table of the TYTO schema. Only
     * optimize runs it.
     */
    private static final String OPTIMIZE_STRING = "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('TYTO', 'W_STATEMENT', 1)";

    /**
     * Built lazily by getTripleStore and cleared by deactivate. It is volatile so that the
     * unsynchronized fast-path read in getTripleStore sees a store that was assigned inside the
     * synchronized block.
     */
    private volatile TripleStore store;
    
    /**
     * optimize takes the write lock while compressing. The lock is handed out by
     * getOptimizationLock, so code holding its read lock cannot overlap a compression.
     */
    private ReadWriteLock optimizationLock = new ReentrantReadWriteLock();
    
    // accumulates the number of elements who have changed since the last optimization. An
    // optimization is only run again once this value reaches 50000
    long arcChangedSinceLastOptimization = 0;
    
    // The number of times optimization has run since the server started.  Optimization always runs
    // the first time it is tried
    int optimizationCount = 0;

    @Override
    protected void deactivate() {
        // Clearing under the same monitor as the creation block in getTripleStore means deactivate
        // waits for any creation in progress and then drops its result. The next getTripleStore
        // call builds a fresh store.
        synchronized (this) {
            store = null;
        }
        super.deactivate();
    }
    
    /**
     * Double-checked lazy initialization. The volatile field is read once into a local, so a
     * concurrent deactivate cannot turn the value into null between the check and the return.
     */
    public TripleStore getTripleStore() {
        TripleStore tempStore = store;
        if(tempStore != null)
        {
            return tempStore;
        }

        synchronized (this)
        {
            ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
            // The store factory runs with this class's own loader as the context loader. The
            // previous loader is restored in finally, including when creation throws.
            Thread.currentThread().setContextClassLoader(getContextClassLoader());
            try
            {

                //another thread may have created the store in the meantime
                if(store != null)
                {
                    return store;
                }
    
                IConnectionPoolService service = (IConnectionPoolService) getService(IConnectionPoolService.class);
                
                
                //Constructing the DataSource
                try
                {
                    // The TytoDataSource constructor declares TeamRepositoryException, which is
                    // why this block catches it and rethrows it as an unchecked exception.
                    // Connections from it come from the repository pool with the schema already
                    // set.
                    DataSource tytoDataSource = new TytoDataSource(service);
                    TripleStoreFactory stsf = new TripleStoreFactory();
                    stsf.setDataSource(tytoDataSource);
                    // Assigning the volatile field publishes the store to the unsynchronized fast
                    // path of later calls.
                    store = (TripleStore) stsf.getObject();
                }
                catch (TeamRepositoryException exp)
                {
                    throw new RuntimeException("The tyto DataSource could not be created", exp);
                }

                return store;
            }
            finally{
                Thread.currentThread().setContextClassLoader(oldLoader);
            }
        }
    }

    /**
     * Deletes a graph matching <code>graphId</code>.
     * 
     * @param graphId - the graph id of the graph which is desired to delete. 
     * @see IRDFService#delete(String)
     */
    public boolean delete(String graphId)
    {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(getContextClassLoader());
            TripleStore tripleStore = getTripleStore();
    
            // The prefix must match the one insertNewGraph builds, including the trailing #, so
            // only this graph's statements match. For graphId abc the prefix is urn:abc#. A false
            // return for an empty match is what replace relies on to reject unknown ids.
            List<Statement> allStatements = tripleStore.allStatementsForNamespace( -1, "urn:" + graphId + "#");
    
            // if no statements were found, then return false
            if (allStatements.size() == 0)
                return false;
    
            // Each stored statement is turned back into an arc so the whole graph is removed by a
            // single applyChanges call.
            List<Arc> deletes = new ArrayList<Arc>(allStatements.size());
    
            for (Statement statement : allStatements)
            {
                deletes.add(statement.asArc());
            }
    
            TripleChanges changes = new TripleChanges();
    
            changes.setDeletes(deletes);
    
            tripleStore.applyChanges(changes);
    
            return true;
        }
        finally {
            Thread.currentThread().setContextClassLoader(oldLoader);            
        }
    }
    
    public String insert(IGraph graph) throws TeamRepositoryException
    {
        // The fresh UUID string is both the returned id and the namespace part of every subject.
        // delete, replace and findGraph later work from this same value.
        String graphID = UUID.generate().getUuidValue();
        
        insertNewGraph(graph, graphID);
        
        return graphID;
    }

    /**
     * Inserts <code>graph</code> with a new id of <code>graphID</code>
     * 
     * @param graph - the graph which gets inserted into the triple store
     * @param graphID the graphID of the graph
     * 
     * @throws TeamRepositoryException if a statement object has an unsupported node type
     */
    private void insertNewGraph(IGraph graph, String graphID)
            throws TeamRepositoryException
    {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(getContextClassLoader());
            
            TripleStore tripleStore = getTripleStore();
            TripleChanges changes = new TripleChanges();
    
            // create the root namespace CUri that will be used for all the arc URIs
            // The root CUri must end in a # to ensure the TripleStore properly identifies
            // the resource as from the graphID namespace
            CUri namespace = CUri.create("urn:" + graphID + "#");
    
            // All arcs, including the same-as links, are built before anything is written. A
            // conversion failure in createArcs therefore leaves the store untouched.
            List<Arc> arcs = createArcs(tripleStore, graph, namespace);
    
            changes.setInserts(arcs);
    
            tripleStore.applyChanges(changes);
        }
        finally{
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }
    
    public void replace(String graphId, IGraph graph) throws TeamRepositoryException
    {
        // replace only accepts an existing graph: a false result from delete becomes an exception
        // before any insert. The delete and the insert are separate applyChanges calls, so the id
        // is kept but every subject gets a new UUID.
        boolean deleted = delete(graphId);
        if (! deleted)
            throw new TeamRepositoryException(MessageFormat.format("The graphId \"{0}\" does not exist", graphId));
        insertNewGraph(graph, graphId);
    }

    /**
     * Converts the statements into arcs. Each distinct original subject gets one replacement
     * subject in the namespace and one extra arc linking the replacement to the original through
     * PREDICATE_SAME_AS. Later statements about that subject reuse the replacement via
     * subjectRedirection. For example, two statements about S and one about T give 3 data arcs
     * plus 2 same-as arcs, 5 in all. Reference objects go through the converter only, so they keep
     * their original URIs and are not redirected.
     */
    private List<Arc> createArcs(TripleStore store, IGraph graph, CUri namespace) throws TeamRepositoryException
    {
        List<Arc> newArcs = new ArrayList<Arc>();
        
        // One converter per call, so a blank node maps to the same unique URI throughout this
        // graph but to a different one in any other call.
        RdfNodeConverter converter = new RdfNodeConverter();
        Map<CUri, CUri> subjectRedirection = new HashMap<CUri, CUri>();

        Iterator<com.ibm.team.jfs.app.rdf.Statement> statements = graph.iterator();
        
        // redirects every subject of the graph to a new subject inside the graph namespace
        while (statements.hasNext())
        {
            com.ibm.team.jfs.app.rdf.Statement statement = statements.next();
            
            CUri origSubject = converter.convertToUri(statement.getSubject());
            
            // create a replacement/redirection subject for all pre-existing child subjects
            CUri subject = subjectRedirection.get(origSubject);
            if (subject == null)
            {
                // Creating the subject under namespace puts it inside urn:<graphID>#, which is
                // what lets delete find it by namespace later.
                subject = CUri.create(namespace, UUID.generate().getUuidValue());
                
                subjectRedirection.put(origSubject, subject);
                
                // origSubject CUri gets backwards linked to the substitute top level subject
                Arc arc = store.createArc(subject, PREDICATE_SAME_AS, origSubject);
                newArcs.add(arc);
            }
            
            CUri predicate = converter.convertToUri(statement.getPredicate());
            
            Node objectNode = statement.getObject();
            TypedLexicalValue value;
            if (objectNode instanceof LiteralNode)
            {
                LiteralNode literalNode = (LiteralNode) objectNode;
                value = convertToTypedValue(literalNode);
            }
            else if (objectNode instanceof ReferenceNode)
            {
                ReferenceNode referenceNode = (ReferenceNode) objectNode;
                CUri uri = converter.convertToUri(referenceNode);
                value = TypedLexicalValue.forUri(uri);
            }
            else 
            {
                // Only literal and reference objects are supported. Any other node aborts the
                // whole conversion before anything reaches the store.
                throw new TeamRepositoryException(MessageFormat.format("The node value \"{0}\" is an unsupported type of class \"{1}\"", objectNode, objectNode.getClass()));
            }
            
            Arc arc = Arc.create(subject, predicate, value);
            newArcs.add(arc);
        }
        return newArcs;
    }
    
    /**
     * Maps each supported Java type to an XML Schema datatype, using the value's toString text as
     * the lexical form. Dates go through XsdDateTime to get the dateTime lexical form. Strings use
     * forString rather than an explicit datatype URI.
     */
    private TypedLexicalValue convertToTypedValue(LiteralNode literalNode) 
    {
        JavaTypeMapping.JavaType javaType = literalNode.getJavaType();
        
        switch (javaType)
        {
	        case String: return TypedLexicalValue.forString(literalNode.getStringValue());
	        case Long: return TypedLexicalValue.createTyped("http://www.w3.org/2001/XMLSchema#long", literalNode.getLongValue().toString());
	        case BigDecimal: return TypedLexicalValue.createTyped("http://www.w3.org/2001/XMLSchema#decimal", literalNode.getDecimalValue().toString());
	        case Boolean: return TypedLexicalValue.createTyped("http://www.w3.org/2001/XMLSchema#boolean", literalNode.getBooleanValue().toString());
	        case Date: return TypedLexicalValue.createTyped("http://www.w3.org/2001/XMLSchema#dateTime", new XsdDateTime(literalNode.getDateValue()).toLexical());
		}
        
        // Reached for any JavaType without a case above. It throws an unchecked exception, unlike
        // the checked TeamRepositoryException that createArcs uses for unsupported nodes.
        throw new IllegalArgumentException(MessageFormat.format("The JavaType \"{0}\" is not supported", javaType.toString()));
    }

    /**
     * Builds a one-arc query whose subject variable ?graph is the only result column, evaluated at
     * the store's current version. The predicate is matched exactly as an anyURI value. The object
     * is matched exactly as a string literal, or by the free variable ?anyValue when objectString
     * is null. The array gets one entry per result row; each subject URI is cut down to its graph
     * id by extractGraphId.
     */
    public String[] findGraph(String propertyURI, String objectString)
    {
        ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(getContextClassLoader());
            
            TripleQuery query = new TripleQuery();
            
            QueryArc arc = query.arc();
            arc.setEffectiveAt(getTripleStore().getCurrentVersion());
            
            QueryNode node = query.node("?graph");
            arc.setSubject(node);
            query.addResult("?graph");
            
            node = query.node();
            node.setExact("http://www.w3.org/2001/XMLSchema#anyURI", propertyURI);
            arc.setPredicate(node);
            
            if (objectString != null)
            {
                node = query.node();
                node.setExact("http://www.w3.org/2001/XMLSchema#string", objectString);
            }
            else {
                node = query.node("?anyValue");
            }
            arc.setObject(node);
            
            SubsetSpecification subset = new SubsetSpecification();
            subset.setTripleQuery(query);
            
            List<TypedLexicalValue[]> results = getTripleStore().resultsForQuery(subset);
            
            String[] ret = new String[results.size()];
            for (int i=0; i < ret.length; i++)
            {
                ret[i] = extractGraphId(results.get(i)[0].getLexicalForm());
            }
 
            return ret;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(oldLoader);   
        }
    }

    /**
     * Executes the derby database optimization/compression callable statement
     */
    public void optimize() {
        // Only optimize on the first call or once enough arcs have changed
        if (optimizationCount > 0 && arcChangedSinceLastOptimization < 50000)
            return;
        
        // The counter is reset before the provider check. With a non-Derby provider,
        // optimizationCount stays 0, so each call passes the gate above and returns here.
        arcChangedSinceLastOptimization = 0;
        IConnectionPoolService service = (IConnectionPoolService) getService(IConnectionPoolService.class);

        if (! service.getProvider().getName().equals("derby"))
        {
            // Optimization is currently only for derby
            return;
        }

        // The write lock is released in the outer finally even if getting the connection or
        // running the call fails.
        Lock writeLock = optimizationLock.writeLock();
        writeLock.lock();
        try
        {
            // A fresh TytoDataSource provides a pooled connection with the schema set. Closing
            // that connection returns it to the pool.
            DataSource tytoDataSource = new TytoDataSource(service);
            Connection conn = tytoDataSource.getConnection();

            try {
                getLog().warn("Triggering triple store optimization: " + OPTIMIZE_STRING);
    
                CallableStatement s = conn.prepareCall(OPTIMIZE_STRING);
                
                try {
                    s.execute();                    
                    // The count rises only after execute succeeds. If the first attempt fails, the
                    // next call tries again whatever the change counter says.
                    optimizationCount++;
                }
                finally {
                    s.close();
                }
            }
            finally {
                conn.close();
            }
        }
        catch (TeamRepositoryException exp)
        {
            throw new RuntimeException("The tyto DataSource could not be created", exp);
        }
        catch (SQLException e) {
            // SQL failures are logged and swallowed, leaving optimizationCount unchanged.
            getLog().error("Error optimizing Derby", e);
        }
        finally {
            writeLock.unlock();
        }        
    }
    
    /**
     * For urn:abc#123 the result is abc: index 4 skips urn:, and the end is the first #. The input
     * must contain a # at or after index 4, otherwise substring throws.
     */
    private String extractGraphId(String urn)
    {
        /* The URN is in the form of "urn:" + graphId + "#"      */
        /* Strip off the first 4 characters and the trailing "#" */ 
        return urn.substring(4, urn.indexOf("#"));
    }


    /**
     * Returns the loader that defined this class. getTripleStore, delete, insertNewGraph and
     * findGraph install it as the thread context loader and restore the previous loader in
     * finally.
     */
    public ClassLoader getContextClassLoader() {
        return getClass().getClassLoader();
    }
    
    public ReadWriteLock getOptimizationLock() {
        return optimizationLock;
    }

    /**
     * Caches the conversion of ReferenceNode to CUri for one createArcs call, with lookups relying
     * on the nodes' equals and hashCode. A blank node gets a newly generated unique URI the first
     * time it is seen and the cached one after that. Any other reference node is cast to URINode
     * and its value becomes the URI.
     */
    class RdfNodeConverter
    {
        Map<ReferenceNode, CUri> uriLookup = new HashMap<ReferenceNode, CUri>();
        
        public CUri convertToUri(ReferenceNode node)
        {
            CUri uri = uriLookup.get(node);
            
            if (uri != null)
            {
                return uri;
            }
            else if (node instanceof BlankNode)
            {
                uri = CUri.createUnique();
            }
            else 
            {
                uri = CUri.create(((URINode)node).getValue());
            }
            
            uriLookup.put(node, uri);
            return uri;
        }
    }
}
