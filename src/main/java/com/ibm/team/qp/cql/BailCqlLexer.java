/*
 * Lexes CQL input but aborts on the first character no token matches, instead of letting the
 * default lexer recover.
 */
package com.ibm.team.qp.cql;

import com.ibm.team.qp.cql.internal.generated.CqlLexer;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.LexerNoViableAltException;

public class BailCqlLexer extends CqlLexer {

    public BailCqlLexer(CharStream input) {
        super(input);
    }

    @Override
    public void recover(LexerNoViableAltException e) {
        // Rethrowing skips recovery, so the exception reaches the caller and lexing stops.
        throw e;
    }

}
