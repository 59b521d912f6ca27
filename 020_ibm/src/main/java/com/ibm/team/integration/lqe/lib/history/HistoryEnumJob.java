/*
 * Runs an enumeration query through a dataset provider and turns each SELECT row into RDF triples,
 * grouped into one Jena model per access context. runMetric executes the QueryExchange, reads the
 * result set row by row, builds or reuses the model for the row's graph URI, then pushes each
 * model to the dispatcher as a HistoryMetric. Execution failures become error health metrics, a
 * failing row is logged and skipped, and the exchange is closed on every path. Start time, end
 * time and warnings are fields shared with HistoryMetricJob.
 */
package com.ibm.team.integration.lqe.lib.history;

import com.hp.hpl.jena.query.QueryCancelledException;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.QueryProviderException;
import com.ibm.team.integration.lqe.lib.dataset.query.MissingQueryStringException;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryParseException;
import com.ibm.team.integration.lqe.lib.history.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Job for fetching enumerations data
 */
class HistoryEnumJob extends HistoryMetricJob {

  private Log log = LogFactory.getLog(HistoryEnumJob.class);;

  private static final String SPARQL_SELECT = "SPARQL SELECT";

  /**
   * Variable names read from each solution row, so the configured query must project them under
   * exactly these names; label, qualifier, parent and stable URI are checked with contains and add
   * no triple when unbound.
   */
  private static final String VAR_ENUM_ACTUAL_URI = "enumActualUri";
  private static final String VAR_ENUM_LABEL = "enumName";
  private static final String VAR_ENUM_PARENT = "enumParent";
  private static final String VAR_ENUM_STABLE_URI = "enumStableUri";
  private static final String VAR_ENUM_QUALIFIER = "qualifier";
  private static final String VAR_ACCESS_CONTEXT  = "ac";

  private static final Resource RESOURCE_ENUM_DETAIL_TYPE = ResourceFactory.createResource("http://galbenia.net/ns/lqe/metric#EnumerationDetails");
  private static final Property PROPERTY_SKOS_BROADER = ResourceFactory.createProperty("http://www.w3.org/2004/02/skos/core#broader");
  private static final Property PROPERTY_ACCESS_CONTEXT = ResourceFactory.createProperty("http://open-services.net/ns/core/acc#accessContext");

  HistoryEnumJob(IHistoryAdvisor advisor, String configId, IHistoryMetricExecutionConfig executionConfig, String gc) {
    super(advisor, configId, executionConfig, gc);
  }

  /**
   * Returns a failure metric for query errors or a missing result set, a warnings metric when the
   * inherited warnings collection has entries, and a success metric otherwise; models are
   * dispatched only on the result-set path.
   */
  @Override
  protected HistoryJobHealthMetric runMetric(IHistoryMetricConfig config, IDatasetProvider ds, IDispatcher<HistoryMetric> dispatcher, QueryExchange exchange, String globalConfiguration, String dateString) {
    try {

      ds.execute(exchange);

      if (exchange.isResultSet()) {

        // Keyed by the graph URI built from the access context, so rows sharing a context
        // accumulate in the same model.
        Map<String, Model> modelsByAC = new HashMap<String,Model>();

        ResultSet rs = exchange.getResultSet();

        while (rs.hasNext()) {

          try {
            QuerySolution qs = rs.next();
            String accessContext = getResultAsUri(qs, VAR_ACCESS_CONTEXT);
            String graphUri = getGraphUri(config, accessContext);
            Model model = modelsByAC.get(graphUri);
            // On the first row for a graph, create its model and add the two triples that give the
            // graph resource its access context and type, so each model states them once.
            if (model == null) {
              model = ModelFactory.createDefaultModel();
              modelsByAC.put(graphUri, model);
              Resource graphResource = model.createResource(graphUri);
              model.add(graphResource, PROPERTY_ACCESS_CONTEXT, model.createResource(accessContext));
              model.add(graphResource, RDF.type, RESOURCE_ENUM_DETAIL_TYPE);
            }

            String enumUri = getResultAsUri(qs, VAR_ENUM_ACTUAL_URI);
            Resource enumActualUriRes = model.createResource(enumUri);
            // The label must be a literal; a resource here makes asLiteral throw, and the catch
            // below drops the whole row.
            if (qs.contains(VAR_ENUM_LABEL)) {
              RDFNode enumName = qs.get(VAR_ENUM_LABEL);
              model.add(enumActualUriRes, DCTerms.title, enumName.asLiteral().getString());
            }

            if (qs.contains(VAR_ENUM_QUALIFIER)) {
              // Qualifier, parent and stable URI go through the String overload of add, so their
              // values are stored as string literals rather than linked resources.
              model.add(enumActualUriRes, DCTerms.subject, getResultAsUri(qs, VAR_ENUM_QUALIFIER));
            }

            if (qs.contains(VAR_ENUM_PARENT)) {
              model.add(enumActualUriRes, PROPERTY_SKOS_BROADER, getResultAsUri(qs, VAR_ENUM_PARENT));
            }

            if (qs.contains(VAR_ENUM_STABLE_URI)) {
              model.add(enumActualUriRes, OWL.sameAs, getResultAsUri(qs, VAR_ENUM_STABLE_URI));
            }

          }
          catch (Exception e) {
            // ignore this one item, and allow the rest to be processed.
            log.error(MessageFormat.format(Messages.getServerString("HistoryEnumJob.error"), config.getId()),e);//$NON-NLS-1$
          }
        }

        // Set after every row is read but before dispatch, so the reported span covers execution
        // and model building only.
        endTime = System.currentTimeMillis();

        for (Map.Entry<String, Model> output : modelsByAC.entrySet()) {
          traceModel("Constructed Model", output.getValue());
          // One HistoryMetric per graph, carrying the graph URI and its finished model.
          dispatcher.push(new HistoryMetric(output.getKey(), output.getValue(), config, executionConfig));

        }


      }
      else {
        // When the exchange yields no result set, nothing is dispatched and the job reports a
        // failure.
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.model"),config.getName(),SPARQL_SELECT), false, null);//$NON-NLS-1$

      }
    }
    catch (MissingQueryStringException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.miss"),config.getName(),"SELECT"), false, e);//$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (QueryParseException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.parse"),config.getName(),"SELECT"), false, e);//$NON-NLS-1$ //$NON-NLS-2$
    }
    catch (QueryCancelledException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"),config.getName()), false, e);//$NON-NLS-1$
    }
    catch (QueryProviderException e) {
      // A provider error that wraps a cancellation is reported as a timeout, like a
      // QueryCancelledException thrown directly.
      if (e.getCause() instanceof QueryCancelledException) {
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.timeout"),config.getName()), false, e);//$NON-NLS-1$
      }
      else {
        return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"),config.getName()), false, e);//$NON-NLS-1$
      }
    }
    catch (DatasetProviderException e) {
      return error(MessageFormat.format(Messages.getServerString("HistoryJob.err.exe"),config.getName()), false, e);//$NON-NLS-1$
    }
    finally {
      // Runs on success and on every error return, so the exchange is released whichever path is
      // taken.
      exchange.close();
    }

    if (!warnings.isEmpty()) {
      // Warnings are joined with single spaces into the details, e.g. entries "a" and "b" give "a
      // b".
      return new HistoryJobHealthMetric(configId, globalConfiguration, "warnings", startTime, endTime, Messages.getServerString("HistoryJob.warn"), StringUtils.join(warnings, " "), false, null); //$NON-NLS-1$
    }
    else {
      return new HistoryJobHealthMetric(configId, globalConfiguration, "success", startTime, endTime, null, null, false, null);
    }
  }

  private String getGraphUri(IHistoryMetricConfig config, String accessContext) {
    try {
      // The graph URI is the history root URL, the config ID, a slash, then the access context
      // URL-encoded as UTF-8; a context "x y/z" ends as "x+y%2Fz". A null context throws here,
      // which the row catch turns into a skipped row.
      return new StringBuilder().append(advisor.getHistoryRootUrl()).append(config.getId()).append('/').append(URLEncoder.encode(accessContext,"UTF-8")).toString();
    }
    catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this wrap exists only to satisfy the checked
      // exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the URI when the variable is bound to a resource, and null when it is unbound or bound
   * to a literal.
   */
  private static String getResultAsUri(QuerySolution qs, String key) {
    if (qs.contains(key)) {
      RDFNode rdfNode = qs.get(key);
      if (rdfNode.isResource()) {
        return rdfNode.asResource().getURI();
      }
    }
    return null;
  }
}
