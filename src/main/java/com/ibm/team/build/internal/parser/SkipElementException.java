package com.ibm.team.build.internal.parser;

/**
 * An exception that is thrown by an XML parser handler to indicate the XML element that triggered
 * the parse exception and all of its child elements should be skipped.
 */
public class SkipElementException extends Exception {
}
