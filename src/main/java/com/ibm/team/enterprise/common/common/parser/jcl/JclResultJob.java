/*
 * Holds the parsed result of one JOB statement. The statement constructor copies the name,
 * operation and comments from a JclStatement once, so later changes to that statement are not seen
 * here; accounting and programmer stay null until their setters run. Keyword values go into the
 * parameters map and grouped sub-parameter lists go into subParameters, and callers fill both in
 * place through the getters.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JclResultJob implements IJclResultJob {

    private JclStatement statement;
    private String name;
    private String operation;
    private String comments;
    private String accounting;
    private String programmer;
    /**
     * Final and never null; the getter hands out this same map, so entries that callers put stay
     * here, and a repeated key overwrites the earlier value.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Map<String, List<IJclResultSubParm>> subParameters = new HashMap<String, List<IJclResultSubParm>>();

    public JclResultJob() {

    }
    
    /**
     * statement must be non-null, or the first getName call throws NullPointerException.
     */
    public JclResultJob(JclStatement statement) {
        this.statement = statement;
        this.name = statement.getName();
        this.operation = statement.getOperation();
        this.comments = statement.getComments();
    }

    public final JclStatement getStatement() {
        return statement;
    }

    public final void setStatement(JclStatement statement) {
        this.statement = statement;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getOperation() {
        return operation;
    }

    public final void setOperation(String operation) {
        this.operation = operation;
    }

    public final String getComments() {
        return comments;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    public final String getAccounting() {
        return accounting;
    }

    public final void setAccounting(String accounting) {
        this.accounting = accounting;
    }

    public final String getProgrammer() {
        return programmer;
    }

    public final void setProgrammer(String programmer) {
        this.programmer = programmer;
    }

    public final Map<String, String> getParameters() {
        return parameters;
    }

	public final Map<String, List<IJclResultSubParm>> getSubParameters() {
		return subParameters;
	}

}
