/*
 * Tells whether a string value is finished being typed, reading the literal from whichever
 * terminal the context holds. Only the value that equals the text being replaced can still count
 * as unfinished.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.services.internal.query.ParserUtil;

import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Populates stringValue completion proposals
 */
public class StringValueProposalVisitor extends BaseProposalsVisitor {

    public StringValueProposalVisitor(ProposalsContext context) {
        super(context);
    }

    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext ctx) {
        String valueText = getText(ctx);
        return visitStringValue(valueText);
    }

    protected Boolean visitStringValue(String valueText) {
        // Null means the context held neither a quoted nor a plain string literal.
        if (valueText == null) {
            return Boolean.FALSE;
        }
        //the value being typed is only complete once it is followed by a space
        if (valueText.equals(fContext.replacementText)) {
            return isValueCompleted();
        }
        return Boolean.TRUE;
    }

    private String getText(CqlParser.StringValueContext ctx) {
        TerminalNode terminalNode = ctx.QUOTED_STRING_LITERAL();
        if (terminalNode != null) {
            return terminalNode.getText();
        }
        terminalNode = ctx.STRING_LITERAL();
        if (terminalNode != null) {
            return terminalNode.getText();
        }
        return null;
    }

    private boolean isValueCompleted() {
        // For example, replacement text abc with input ending in a space counts as complete.
        // Replacement text that starts with a quote counts only when ParserUtil.isQuoted accepts
        // it, and the same text without a trailing space is never complete.
        if (fContext.input.endsWith(" ") && (//$NON-NLS-1$
                ParserUtil.isQuoted(fContext.replacementText) || !fContext.replacementText.startsWith("\""))) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

}
