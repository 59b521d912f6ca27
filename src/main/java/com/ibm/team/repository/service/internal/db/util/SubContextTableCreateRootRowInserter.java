/*
 * Builds one insert that adds a row to REPOSITORY.CONTEXT_SUBCONTEXTS with the public context's
 * UUID as context, subcontext and owning context, at revision 0. A "where not exists" subquery
 * guards the insert, so running it again adds nothing. getSQL gives a form with placeholders,
 * which setParameters fills, to most providers. Providers named db2i or db2z get a form with the
 * values written into the text, and setParameters then binds nothing. validateResult accepts
 * either outcome of the guard: 0 rows or 1 row.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

public class SubContextTableCreateRootRowInserter extends AbstractRow {

    /**
     * The cast selects the superclass constructor that takes an ItemHandle; passing null leaves
     * this row tied to no item.
     */
    public SubContextTableCreateRootRowInserter() {
        super((ItemHandle) null);
    }

    final static String FAILED_TABLE_CREATION = Messages.getServerString("SubContextTableCreation.TableAddFailed");

    /**
     * setParameters binds positions 1 to 4 to the column values and 5 to 7 to the three "?" in the
     * subquery, so the pseudo-select must supply the first four placeholders in column order.
     */
    public String getSQL() {
        if(shouldAvoidParametersInSQL()) {
            return getSQLThatAvoidsParameters();
        }
        StringBuffer buffer = new StringBuffer(300);
        buffer
            .append("Insert Into {").append("REPOSITORY.CONTEXT_SUBCONTEXTS")
            .append("} ({").append("CONTEXT_UUID")
            .append("}, {").append("SUBCONTEXT_UUID")
            .append("}, {").append("OWNING_CONTEXT_UUID")
            .append("}, {").append("REVISION_NUMBER")
            .append("}) ").append(getDbProvider().getPseudoSelect(4))
            .append(" where not exists (select * from {").append("REPOSITORY.CONTEXT_SUBCONTEXTS")
            .append("} where {").append("CONTEXT_UUID")
            .append("}=? and {").append("SUBCONTEXT_UUID")
            .append("}=? and {").append("OWNING_CONTEXT_UUID")
            .append("}=?)");
        return buffer.toString();
    }

    public void setParameters(PreparedStatement ps)
            throws TeamRepositoryException {
        // Binding is skipped for DB2 i and z because their SQL holds no placeholders, and binding
        // an index that does not exist would fail.
        if(!shouldAvoidParametersInSQL()) {
            setString(ps, "CONTEXT_UUID", 1, PUBLIC_UUID);
            setString(ps, "SUBCONTEXT_UUID", 2, PUBLIC_UUID);
            setString(ps, "OWNING_CONTEXT_UUID", 3, PUBLIC_UUID);
            setInt(ps, "REVISION_NUMBER", 4, INITIAL_REVISION_NUMBER);
            setString(ps, "CONTEXT_UUID_SELECT", 5, PUBLIC_UUID);
            setString(ps, "SUBCONTEXT_UUID_SELECT", 6, PUBLIC_UUID);
            setString(ps, "OWNING_CONTEXT_UUID_SELECT", 7, PUBLIC_UUID);

        }
    }

    /**
     * A result of 1 means the row was inserted and 0 means the guard found it already present; any
     * other count goes to the superclass check.
     */
    public void validateResult(int result) throws TeamRepositoryException {
        if (result != 1) {
            if (result == 0) {
                // 0 rows is ok because it means the row already exists
                return;
            }
            super.validateResult(result);
        }
    }

    public boolean needsRewrite() {
        return true;
    }

    static final int INITIAL_REVISION_NUMBER = 0;

    static final String PUBLIC_UUID = IContext.PUBLIC.getUuidValue();

    /**
     * Both name checks ignore case, so a provider named "DB2Z" also takes the literal path.
     */
    private boolean shouldAvoidParametersInSQL() {
        if (isDb2i() || isDb2z()) {
            return true;
        }
        return false;
    }

    private boolean isDb2i() {
        return "db2i".equalsIgnoreCase(getDbProvider().getName());
    }

    private boolean isDb2z() {
        return "db2z".equalsIgnoreCase(getDbProvider().getName());
    }

    /**
     * sysibm.sysdummy1 is DB2's one-row table, so the select yields exactly one row of literals
     * when the guard passes and none when it fails. PUBLIC_UUID is written between single quotes
     * in all six places.
     */
    private String getSQLThatAvoidsParameters() {
        StringBuffer buffer = new StringBuffer(300);
        buffer
            .append("Insert Into {").append("REPOSITORY.CONTEXT_SUBCONTEXTS")
            .append("} ({").append("CONTEXT_UUID")
            .append("}, {").append("SUBCONTEXT_UUID")
            .append("}, {").append("OWNING_CONTEXT_UUID")
            .append("}, {").append("REVISION_NUMBER")
            .append("}) ")
            .append("select '").append(PUBLIC_UUID).append("', ")
            .append("'").append(PUBLIC_UUID).append("', ")
            .append("'").append(PUBLIC_UUID).append("', ");
            // For db2i the revision is written as '0', and for db2z it is written as a bare 0.
            if(shouldEncloseIntegerWithSingleQuotes()) buffer.append("'");
            buffer.append(INITIAL_REVISION_NUMBER);
            if(shouldEncloseIntegerWithSingleQuotes()) buffer.append("'");
            buffer.append(" from sysibm.sysdummy1")
            .append(" where not exists (select * from {").append("REPOSITORY.CONTEXT_SUBCONTEXTS")
            .append("} where {").append("CONTEXT_UUID")
            .append("}='").append(PUBLIC_UUID)
            .append("' and {").append("SUBCONTEXT_UUID")
            .append("}='").append(PUBLIC_UUID)
            .append("' and {").append("OWNING_CONTEXT_UUID")
            .append("}='").append(PUBLIC_UUID)
            .append("')");
        return buffer.toString();
    }

    private boolean shouldEncloseIntegerWithSingleQuotes() {
        return isDb2i();
    }

}
