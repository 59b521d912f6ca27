/*
 * Turns build subset rules into a buildable subset by serializing each rule to JSON, handing the
 * strings to IBuildableSubsetService (looked up through getService), and parsing the string it
 * returns back into an IBuildableSubset. Each rule gets its own parser from the factory singleton,
 * so rules of different kinds can be mixed. The plain methods scope the evaluation by a workspace
 * (stream) handle, and the "2" methods scope it by a build definition handle. Only the final parse
 * is wrapped: any exception it throws is rethrown as TeamRepositoryException.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.BuildSubsetRuleParserFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetBinaryOperator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.service.IServerSideBuildableSubsetService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * Server-side service that serializes build subset rules, delegates them to
 * {@link IBuildableSubsetService} and parses the resulting buildable subset.
 */
public class ServerSideBuildableSubsetService extends AbstractService implements IServerSideBuildableSubsetService {

    /**
     * The delegate service does the combining. It receives both rules only as JSON text and the
     * operator only as its name() string, so the operator's name must be one the delegate
     * recognizes.
     */
    @Override
	public IBuildableSubset processRules(IBuildSubsetRule leftRule, IBuildSubsetRule rightRule, IBuildSubsetBinaryOperator binaryOperator, IWorkspaceHandle streamHandle)  throws TeamRepositoryException {
        String left = BuildSubsetRuleParserFactory.getInstance().getParser(leftRule).toJSON(leftRule);
        String right = BuildSubsetRuleParserFactory.getInstance().getParser(rightRule).toJSON(rightRule);
        // The returned string is the serialized subset that the parser below expects.
        String result = getService(IBuildableSubsetService.class).processRules(left, right, binaryOperator.name(), (IWorkspaceHandle) streamHandle);
        // Serialization and delegate failures happen before the try, so they reach the caller as
        // thrown. Any failure inside, including a ClassCastException from the cast, becomes a
        // TeamRepositoryException that keeps the cause.
        try {
            return (IBuildableSubset) new BuildableSubsetParser().parse(result);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        } 
    }
    
    /**
     * This follows the same flow as processRules, except that the delegate is scoped by a build
     * definition instead of a stream.
     */
    @Override
	public IBuildableSubset processRules2(IBuildSubsetRule leftRule, IBuildSubsetRule rightRule, IBuildSubsetBinaryOperator binaryOperator, IBuildDefinitionHandle buildDefinition)  throws TeamRepositoryException {
        String left = BuildSubsetRuleParserFactory.getInstance().getParser(leftRule).toJSON(leftRule);
        String right = BuildSubsetRuleParserFactory.getInstance().getParser(rightRule).toJSON(rightRule);
        String result = getService(IBuildableSubsetService.class).processRules2(left, right, binaryOperator.name(), buildDefinition);
        try {
            return (IBuildableSubset) new BuildableSubsetParser().parse(result);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        } 
    }
    
    /**
     * This single-rule form serializes one rule and evaluates it against the stream with no
     * operator.
     */
    @Override
	public IBuildableSubset processRule(IBuildSubsetRule rule, IWorkspaceHandle streamHandle) throws TeamRepositoryException {
        String input = BuildSubsetRuleParserFactory.getInstance().getParser(rule).toJSON(rule);
        String result = getService(IBuildableSubsetService.class).processRule(input, (IWorkspaceHandle) streamHandle);
        try {
            return (IBuildableSubset) new BuildableSubsetParser().parse(result);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        } 
    }
    
    /**
     * This single-rule form is scoped by a build definition handle instead of a stream.
     */
    @Override
	public IBuildableSubset processRule2(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
        String input = BuildSubsetRuleParserFactory.getInstance().getParser(rule).toJSON(rule);
        String result = getService(IBuildableSubsetService.class).processRule2(input, buildDefinitionHandle);
        try {
            return (IBuildableSubset) new BuildableSubsetParser().parse(result);
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        } 
    }

}
