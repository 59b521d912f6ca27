/*
 * Runs SPARQL SELECT queries and returns the rows as QueryResults, each row a map from variable
 * name to Binding. runQueryAgainstJfs sends the query through the query service with a clamped
 * page size, the baseline and optionally the project context. It turns a
 * ServiceUnavailableException into an empty result flagged as timed out. runQueryAgainstModel
 * parses the query with ARQ syntax, runs it locally on a Jena model and converts each RDF node
 * with nodeToBinding. The rest are debug-only dump helpers and string utilities.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.Literal;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.exception.ServiceUnavailableException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryUtil {
    
    private static Log logger = LogFactory.getLog(QueryUtil.class);
        
    private static final boolean PREVALIDATE = false;
    public static final String PREFIX = ViewNs.getPrefixBlock(); 
    /**
     * Name of the root artifact variable; R1_LITERAL is its SPARQL form "?R1".
     */
    public static final String R1_FIELD = "R1";
    public static final String R1_LITERAL = "?" + R1_FIELD;
    
    
    public static QueryResults runQueryAgainstJfs(InternalHttpExecutionContext context, String queryString, final String baselineUrl, boolean setContext, Integer pageSize) {

        prevalidate(queryString);
        // Page size rule: null gives 512, values up to 512 are kept (for example 100 gives 100),
        // and anything larger, such as 600, gives -1.
        int size;
        if (pageSize == null) {
            size = 512;
        }
        else if (pageSize <= 512) {
            size = pageSize;
        } 
        else {
            size = -1;
        }
        
        IQueryService queryService = (IQueryService) Activator.getInstance().getService(IQueryService.class);
        // The context's own QueryParams object is changed in place; the chained setters return the
        // same object.
        QueryParams params = context.getQueryParams();
        params.setSize(size)
                .setSyntax("ARQ")
                .setBaseline(baselineUrl);

        // The project context is sent only when the caller asks for it; otherwise the query runs
        // without it.
        if (setContext){
            params.setProjectContext(context.getProjectContext());
        }
        IServiceResponse response;
        try {
            response = queryService.query(params.setQuery(queryString));
        } catch (ServiceUnavailableException e) {
            // report an empty result flagged as timed out
            QueryResults queryResults = new QueryResults();
            queryResults.setResults(new ArrayList<com.ibm.rdm.fronting.server.common.query.Result>());
            queryResults.setTimeoutReached(true);
            return queryResults;
        }
        // The service's last-modified time is copied to the X-Last-Modified-XSD response header
        // when present.
        String lastModifiedHeader = response.getLastModifiedTime();
        if (lastModifiedHeader != null) {
            context.getResponse().setHeader("X-Last-Modified-XSD", lastModifiedHeader);
        }
        return (QueryResults) response.getAdapter(QueryResults.class);
    }
        
    /**
     * The execution is closed in the finally block even if execSelect or result conversion throws.
     */
    public static QueryResults runQueryAgainstModel(Model model, String queryString) {
        
        if (logger.isDebugEnabled())
            logger.debug(addLineNumbers(queryString));
        
        prevalidate(queryString);

        // parse the query
        Query query = QueryFactory.create(queryString, Syntax.syntaxARQ);

        QueryExecution qe = null;
        try {
            // issue the query                    
            qe = QueryExecutionFactory.create(query, model);
            QueryExecutionFactory.create(query, model);

            // run the query
            ResultSet rs = qe.execSelect();
            
            // results
            QueryResults qr = new QueryResults();
            List<Result> results = new ArrayList<Result>();
            while (rs.hasNext()) {
                Result result = new Result();
                QuerySolution res = rs.next(); 
                Map<String, Binding> bm = result.getBindingsMap();
                // Each variable this solution binds becomes one Binding in the row's map.
                Iterator<String> varIt = res.varNames();
                while (varIt.hasNext()) {
                    String resVar = varIt.next();
                    bm.put(resVar, nodeToBinding(resVar, res.get(resVar)));
                }
                results.add(result);
            }
            qr.setResults(results);
            dumpResults(qr);
            return qr;
        }
        finally {
            if (qe != null)
                qe.close();
        }
    } 
    
    private static void prevalidate(String queryString) {
    }

    /**
     * Debug-level only: writes a header, then either the row count followed by each row's bindings
     * or a no-results message, then a closing line.
     */
    public static void dumpResults(QueryResults results) {
        if (logger.isDebugEnabled()){
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append(RRSNLS.getNLS(com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Messages.class).QueryUtil_7);

            if (results != null && results.getResults() != null) {
                sb.append(results.getResults().size() + RRSNLS.getNLS(com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Messages.class).QueryUtil_9);
                for (Result result : results.getResults()) {
                    sb.append(result.getBindings() + "\n");
                }
            }
            else
                sb.append(RRSNLS.getNLS(com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Messages.class).QueryUtil_8);
            
            sb.append(RRSNLS.getNLS(com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Messages.class).QueryUtil_11);
            logger.debug(sb.toString());
        }
    }
    
    /**
     * A literal keeps its datatype URI if it has one, and its content is the literal's value as
     * text, so a typed integer 5 gives "5". A URI resource keeps its URI. Any other node is marked
     * as a blank node.
     */
    private static Binding nodeToBinding(String name, RDFNode value) {
        com.ibm.rdm.fronting.server.common.query.Binding binding = new Binding();
        binding.setName(name);
        if (value.isLiteral()) {
            Literal literal = new Literal();
            Node node = value.asNode();
            RDFDatatype dtype = node.getLiteral().getDatatype();
            if (dtype != null) {
                literal.setDatatype(dtype.getURI());
            }
            literal.setContent(String.valueOf(node.getLiteralValue()));
            binding.setLiteral(literal);
            binding.setBindingType(Binding.BINDING_TYPE.LITERAL);
        }
        else if (value.isURIResource()) {
            binding.setUri(value.asNode().getURI());
            binding.setBindingType(Binding.BINDING_TYPE.URI);
        }
        else {
            binding.setUri(value.asNode().getURI());
            binding.setBindingType(Binding.BINDING_TYPE.BNODE);
        }
        return binding;
    }
    
    
    /**
     * Numbers lines from 1; "a\nb" becomes "1: a\n2: b\n". String.split drops trailing empty
     * lines.
     */
    public static String addLineNumbers(String sparql){
        String[] lines = sparql.split("\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++){
            sb.append((i + 1) + ": " + lines[i] + "\n");
        }
        
        return sb.toString();
        
    }
    
    /**
     * Lists every statement in the model at debug level; nothing is read when debug is off.
     */
    public static void dumpStatements(Model model) {
        if (logger.isDebugEnabled()) {
            StmtIterator statementIterator = model.listStatements();
            while (statementIterator.hasNext()) {
                Statement statement = statementIterator.nextStatement();
                logger.debug("statement = " + statement);
            }

        }
    }

    /**
     * Always returns true.
     */
    public static boolean isViewSparqlValuesEnabled() {
        return true;
    }

}
