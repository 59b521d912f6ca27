/*
 * Declares what a result service exposes: the report definition and query it was built with, and a
 * method that runs a query against its endpoint and returns the results. ResultBaseService
 * implements it, and the Cognos and REST services reach queryEndpoint through that class.
 */
package com.ibm.team.integration.reporting.data.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.STParseException;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidDataTypeException;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface IResultService {

    /**
     * In ResultBaseService this is null when the service was built from a query alone.
     */
    ReportDefinitionBean getReportDefinition();
    
    QueryBean getQuery();

    /**
     * Runs queryBean against its endpoint; in ResultBaseService, actionForQueryMeta is handed to
     * the query runner unchanged.
     */
    IQueryResults queryEndpoint(HttpRequest request, HttpResponse response, QueryBean queryBean, int actionForQueryMeta)
            throws IOException, InvalidEndpointException, SparqlParseException, OauthHandleException,
            InfoInsufficientException, ModelHandleException, IncongruentVariableException,
            STParseException, SPARQLRuntimeException, InvalidDataTypeException;
}
