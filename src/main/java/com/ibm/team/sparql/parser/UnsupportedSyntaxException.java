/*
 * Adds only a distinct type to ANTLR's RecognitionException.
 */
package com.ibm.team.sparql.parser;

import org.antlr.runtime.RecognitionException;

public class UnsupportedSyntaxException extends RecognitionException
{
    private static final long serialVersionUID = 1L;
}
