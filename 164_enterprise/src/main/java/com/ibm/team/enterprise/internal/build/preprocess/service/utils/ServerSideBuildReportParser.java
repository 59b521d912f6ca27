/*
 * Resolves a language definition name to its UUID. It runs a select query through the system
 * definition service and returns the value of the "uuid" binding in the first result row. The
 * constructor's other settings go unchanged to the base parser.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.build.common.buildreport.AbstractBuildReportParser;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionService;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionQueryGenerator;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * BuildReportParser that knows how to talk to the server.
 */
public class ServerSideBuildReportParser extends AbstractBuildReportParser {

    private ISystemDefinitionService systemDefinitionService;

    /**
     * Constructor
     * @param systemDefinitionService
     * @param fNeedInputs
     * @param fResourcePrefix
     * @param isPersonal
     * @param isZos
     */
    public ServerSideBuildReportParser(ISystemDefinitionService systemDefinitionService, boolean fNeedInputs,
            String fResourcePrefix, boolean isPersonal, boolean isZos) {
        super(fNeedInputs, fResourcePrefix, isPersonal, isZos);
        this.systemDefinitionService = systemDefinitionService;
    }

    /**
     * Get the language definition UUID from the name
     */
    protected String getLangDefUUID(String langDefName) throws TeamRepositoryException {
        // The query is built for the "languagedefinition" type, so only language definitions with
        // that name can match.
        String query = SystemDefinitionQueryGenerator.getSystemDefinitionUUIDQuery(langDefName, "languagedefinition");
        String result = systemDefinitionService.runSelectQuery2(query, null);
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            // The service returns the result feed as a string, which is re-encoded as UTF-8 bytes
            // so the feed parser can read it as a stream.
            List<SelectResult> results = parser.parse(new ByteArrayInputStream(result.getBytes("UTF-8")));
            // Only the first result row is examined. With no rows, or no binding named uuid, the
            // method falls through and returns null.
            if (results.size() > 0) {
                SelectResult buildStatement = results.get(0);
                for (Binding b : buildStatement.getBindings()) {
                    if (b.getName().equals("uuid")) {
                        return b.getValue();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure inside the try, such as a parse error or a null result string, is
            // rethrown wrapped in TeamRepositoryException, so callers handle a single checked
            // type.
            throw new TeamRepositoryException(e);
        }
        return null;
    }
}
