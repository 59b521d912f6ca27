/*
 * Holds the parsed result of one EXEC step. It keeps the statement's name, operation and comments
 * copied at construction, the program or procedure name, the step's data definitions, an optional
 * comment block, condition and PARM value, and a maximum return code. setExecParm both stores the
 * PARM object and copies its parameter list into parmParameters, so that list grows with every
 * call. The collections are final and handed out live, so callers build the step by adding to
 * them.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JclResultStep implements IJclResultStep {

    private JclStatement statement;
    private String name;
    private String operation;
    private String comments;
    private String pgmName;
    private String procName;
    /**
     * Starts at 4 when built from a statement but at 0 through the no-argument constructor, since
     * that constructor never assigns it.
     */
    private int maxRc;
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final List<IJclResultDataDef> dataDefs = new ArrayList<IJclResultDataDef>();
    private IJclResultComment commentBlock;
    private IJclResultCondition condition;
    private IJclResultExecParm execParm;
    private final List<String> parmParameters = new ArrayList<String>();

    public JclResultStep() {

    }
    
    public JclResultStep(JclStatement statement) {
        this.statement = statement;
        this.name = statement.getName();
        this.operation = statement.getOperation();
        this.comments = statement.getComments();
        this.maxRc = 4;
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

    public final String getPgmName() {
        return pgmName;
    }

    public final void setPgmName(String pgmName) {
        this.pgmName = pgmName;
    }

    public final String getProcName() {
        return procName;
    }

    public final void setProcName(String procName) {
        this.procName = procName;
    }

    public final Map<String, String> getParameters() {
        return parameters;
    }

    public final List<IJclResultDataDef> getDataDefs() {
        return dataDefs;
    }

    public final IJclResultComment getCommentBlock() {
        return commentBlock;
    }

    public final void setCommentBlock(IJclResultComment commentBlock) {
        this.commentBlock = commentBlock;
    }

    public final IJclResultCondition getCondition() {
        return condition;
    }

    /**
     * True exactly when a condition object has been set; a later setCondition(null) makes it false
     * again.
     */
    public final boolean hasCondition() {
        if (this.condition != null) {
            return true;
        }
        return false;
    }

    public final void setCondition(IJclResultCondition condition) {
        this.condition = condition;
    }

    public final IJclResultExecParm getExecParm() {
        return execParm;
    }

    /**
     * Appends rather than replaces: calling it twice with parameters [A] and then [B] leaves
     * parmParameters as [A, B], while getExecParm returns only the second object. A null execParm
     * throws NullPointerException after the field has already been set to null.
     */
    public final void setExecParm(IJclResultExecParm execParm) {
        this.execParm = execParm;
        this.parmParameters.addAll(this.execParm.getParameters());
    }

    public final List<String> getParmParameters() {
        return parmParameters;
    }

	public final int getMaxRc() {
		return maxRc;
	}

	public final void setMaxRc(int maxRc) {
		this.maxRc = maxRc;
	}
    
}
