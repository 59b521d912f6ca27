/*
 * Decides whether a string value is complete for proposal purposes. The text of the quoted or
 * plain literal is compared with the builder's replacement text. Any other text counts as
 * complete. Text equal to the replacement text is complete only when isValueCompleted agrees.
 */
package com.ibm.team.qp.cql.workitem.internal.visitors.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;
import com.ibm.team.qp.cql.workitem.internal.proposals.ProposalsBuilder;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;

import org.antlr.v4.runtime.tree.TerminalNode;

public class StringValueProposalVisitor extends BaseProposalsVisitor {

    public StringValueProposalVisitor(ProposalsBuilder proposalsBuilder) {
        super(proposalsBuilder);
    }

    @Override
    public Boolean visitStringValue(CqlParser.StringValueContext stringValueContext) {
        String valueText = getText(stringValueContext);
        return visitStringValue(valueText);
    }

    protected Boolean visitStringValue(String valueText) {
        // Null means neither literal token is present, and that is reported as incomplete.
        if (valueText == null) {
            return false;
        }

        if (valueText.equals(fProposalsBuilder.getReplacementText())) {
            return isValueCompleted();
        }

        return true;
    }

    private String getText(CqlParser.StringValueContext stringValueContext) {
        // The quoted literal is checked before the plain one. getText returns the token text
        // exactly as the parser holds it, quotes included.
        TerminalNode terminalNode = stringValueContext.QUOTED_STRING_LITERAL();

        if (terminalNode != null) {
            return terminalNode.getText();
        }

        terminalNode = stringValueContext.STRING_LITERAL();

        if (terminalNode != null) {
            return terminalNode.getText();
        }

        return null;
    }

    private boolean isValueCompleted() {
        // Example: with input "f = abc " and replacement text "abc", the input ends with a space
        // and the text does not start with a quote, so the value is complete. Without the trailing
        // space the result is false. Replacement text that starts with a quote also needs
        // ParserUtil.isQuoted to accept it.
        if (fProposalsBuilder.getInput().endsWith(" ")
                && (ParserUtil.isQuoted(fProposalsBuilder.getReplacementText()) || !fProposalsBuilder
                        .getReplacementText().startsWith("\""))) {
            return true;
        }
        return false;
    }

}
