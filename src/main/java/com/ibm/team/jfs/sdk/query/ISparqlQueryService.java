package com.ibm.team.jfs.sdk.query;

import com.ibm.team.jfs.sdk.common.JfsException;

/**
 * <p>Implements SPARQL query execution.
 * <p>SPARQL query syntax examples:</p>
 * <pre>
  PREFIX bas: &lt;http://bugsite.example/bug#&gt;
  PREFIX rdf: &lt;http://www.w3.org/1999/02/22-rdf-syntax-ns#&gt;
  PREFIX rdfs: &lt;http://www.w3.org/2000/01/rdf-schema#&gt;
  SELECT ?bug ?a WHERE { ?bug bas:attr1 ?a}
  </pre>
  <p>This next example uses a sparql function:</p>
  <pre>
  PREFIX oslc.cm: &lt;http://open-services.net/ns/cm#&gt;
  PREFIX oslc.rep: &lt;http://open-services.net/ns/rep#&gt;
  select * from &lt;http://jfs.example/artifacts/9a4999e7-f7d4-4100-9688-4bb6f4f232d2+vvcURI+baselineURI&gt; where {
  ?article oslc.rep:valuesOf('oslc.cm:attachment', oslc.rep:configuration("vvcURI", "baselineURI1","baselineURI2")) ?attachment
  }
  </pre>
  <p>This next example uses sparql a function to get potential duplicates of each article.</p>
<pre>
  PREFIX oslc.cm: &lt;http://open-services.net/ns/cm#&gt;
  PREFIX oslc.rep: &lt;http://open-services.net/ns/rep#&gt;
  select ?article1 ?article2 where {
  ?article1 oslc.rep:potentialDuplicates() ?article2
  }
 </pre>
 */
public interface ISparqlQueryService {
    /**
     * Executes a SPARQL query represented by an ISparqlQuery object, sending the results to
     * an ISparqlCollector object.
     * @param query The ISparqlQuery object
     * @param collector The ISparqlCollector object
     * @throws JfsException
     */
    void execute(ISparqlQuery query, ISparqlCollector collector) throws JfsException;
    
    /**
     * Creates a SPARQL query, a read-only, modeless, history data, triple store query.
     * @param sparql Query string
     * @return ISparqlQuery object wrapping the given string
     */
    ISparqlQuery newHistoryQuery(String sparql);

    /**
     * Creates a SPARQL query, a read-only triple store query with a particular configuration context.
     * @param sparql Query string
     * @return ISparqlQuery object wrapping the given string
     */
    ISparqlQuery newQuery(String sparql);

}
