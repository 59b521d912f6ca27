/*
 * Extends the work item predicate builder to record whether the predicate touches work item links.
 * Each expression passed to expression() is scanned with LinkExpressionFinder for a link attribute
 * identifier before the superclass builds it. Any joinLink call also sets the flag. Callers read
 * the result through hasLinkPredicate after building; once true, the flag is never reset.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionVisitor;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;

/**
 * This class checks if it had to add a predicate to a query for work item links.
 */
public class WorkItemPredicateBuilderWithLinkFinder extends WorkItemPredicateBuilder {

    /**
     * Starts false and only ever changes to true, set by either the expression scan or a link
     * join.
     */
    private boolean fHasLinkPredicate = false;

    public WorkItemPredicateBuilderWithLinkFinder(WorkItemQueryContext queryContext) {
        super(queryContext);
    }

    @Override
    public WorkItemPredicateBuilder expression(Expression expression, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {
        // Once a link is known, later expressions skip the scan, since the flag could not change.
        if (!fHasLinkPredicate) {
            LinkExpressionFinder visitor = new LinkExpressionFinder();
            expression.accept(visitor);
            fHasLinkPredicate = visitor.hasLinkExpression();
        }
        return super.expression(expression, projectArea);
    }

    @Override
    protected IPredicate joinLink(BaseAuditableLinkQueryModel.AuditableLinkQueryModel linkModel, boolean sourceRef,
            IPredicate joinPredicate) {
        // Set the flag whenever a link join is made, whatever the expression scan found.
        fHasLinkPredicate = true;
        return super.joinLink(linkModel, sourceRef, joinPredicate);
    }

    /*
     * Tells whether the built predicate involves work item links.
     */
    public boolean hasLinkPredicate() {
        return fHasLinkPredicate;
    }

    public static class LinkExpressionFinder extends ExpressionVisitor {

        private boolean fHasLinkExpression = false;

        public boolean visit(Term expression) {
            // After a link attribute has been found, returns false so the term's children need not
            // be visited.
            return !fHasLinkExpression;
        }

        public boolean visit(AttributeExpression expression) {
            // The OR keeps the flag true once set, so a later non-link attribute cannot clear it.
            fHasLinkExpression = fHasLinkExpression
                    || QueryableLinkAttribute.isLinkAttributeIdentifier(expression.getAttributeIdentifier());
            return true;
        }

        public boolean hasLinkExpression() {
            return fHasLinkExpression;
        }
    }

}
