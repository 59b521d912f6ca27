package com.ibm.es.nuvo.common;

import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class provides some common functionality for all NUVO exceptions.
 */

public class ExtendedException extends Exception {
    private static final String copyright = "Examplesoft Confidential " +
            "OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd.  2006, 2007. " +
            "  All Rights Reserved. The source code for this program is not published or otherwise " +
            "divested of its trade secrets, irrespective of what has been " +
            "deposited with the U.S. Copyright Office.";
    private static final long serialVersionUID = -7617243608521150152L;

    private static final String EndLine =  System.getProperty( "line.separator" );
    private static final String DefaultIndentation =  "   ";

    private enum IndentationType {
        Console( EndLine, DefaultIndentation ), Html( "<br>" + EndLine, "&nbsp;&nbsp;&nbsp;" );

        private final String indentUnit;
        private final String lineSeparator;

        IndentationType( String lineSeparator, String indentUnit ) {
            this.lineSeparator = lineSeparator;
            this.indentUnit = indentUnit;
        }

        public String lineSeparator() {
            return lineSeparator;
        }

        public String getIndentUnit() {
            return indentUnit;
        }
    }


    private static final Message CAUSES_OF_PROBLEM = new Message("A1741I.nested.exceptions");
    private static final String CAUSES_OF_PROBLEM_FALL_BACK = "Causes of the problem:";

    /**
     * Encapsulation for the error text and the parameters.
     */
    protected Message message = null;

    /**
     * Constructor for use when we only have a message (with nested parameters).
     */
    public ExtendedException(Message messageIn) {
        // getMessage() returns the message key, not formatted text; with no message it falls back
        // to the generic external-error key.
        super(null == messageIn ?
            "G0020E.EXTERNAL_ERROR_MESSAGE" : messageIn.getKey());
        message = new Message(messageIn);
    }

    /**
     * Constructor that allows us to contruct the message and also chain the
     * exception that caused the problem.
     */
    public ExtendedException(Message messageIn,Throwable cause) {
        // Same key rule as the constructor above, with the cause chained through Throwable so
        // getCause() walks it.
        super(null == messageIn ?
                "G0020E.EXTERNAL_ERROR_MESSAGE" :
                    messageIn.getKey(),cause);
        message = new Message(messageIn);
    }

    /**
     * Constructor that wraps the given text in the generic external error message.
     */
    public ExtendedException(String messageStr) {
        // Plain text becomes the parameter of the generic external-error message, not a key of its
        // own.
        this(new Message("G0020E.EXTERNAL_ERROR_MESSAGE",messageStr));
    }

    public ExtendedException(Throwable cause) {
        // A null cause gives empty text rather than "null"; the cause, even if null, is still
        // passed on.
        this(null == cause ? "" : cause.toString(),cause);
    }

    public ExtendedException(String messageStr, Throwable cause) {
        this(new Message("G0020E.EXTERNAL_ERROR_MESSAGE", messageStr), cause);
    }

    /**
     * Get a copy of the message.
     */
    public Message getNonLocalizedMessage() {
        return new Message(message);
    }

    /**
     * Replace the contents of the message with those of the given one.
     */
    public void setNonLocalizedMessage(Message msg) {
        // Acts on the held message object, which getMessageObject() hands out as is, so holders of
        // that reference see the change.
        message.setMessage(msg);
    }

    /**
     * Format the text of the exception with the default locale.
     *
     * @return The formatted text with the display key, no stack info.
     */
    public String getFormattedText() {
        return getFormattedText(Locale.getDefault(), false );
    }

    public String getFormattedText(Locale locale) {
        return getFormattedText(locale, false );
    }

    /**
     * Format the text of the exception with the given locale.
     *
     * @param locale Local to use for formatting the message.
     * @param printStackTrace Add the exception's stack trace information
     * @return The formatted text with the display key.
     */
    public String getFormattedText(Locale locale,boolean printStackTrace) {
        StringBuilder toAppend = new StringBuilder();
        // The display key is always included here; use the static overloads to leave it out.
        appendFormattedText(toAppend,this,locale,printStackTrace, true);
        return toAppend.toString();
    }

    public String getHTMLFormattedText(Locale locale,boolean printStackTrace) {
        StringBuilder toAppend = new StringBuilder();
        // Same layout as the console form, but lines end in "<br>" and indentation uses
        // non-breaking spaces.
        appendFormattedText(toAppend,this,locale,printStackTrace, true, IndentationType.Html );
        return toAppend.toString();
    }
    /**
     * check if a class is a cause of this exception
     * @param clazz the cause to check
     * @return true if the class matches a cause
     */
    public boolean isACause(Class<?> clazz) {

        // Only the causes are checked, never this exception itself.
        if (null == clazz) return false;

        Throwable thrown = getCause();

        // Walk down the chain of exceptions
        while (null != thrown) {
            // Exact class match: a subclass of clazz does not count.
            if(thrown.getClass().equals(clazz)) {
                return true;
            } // otherwise keep peeling back the onion
            thrown = thrown.getCause();
        }

        return false;
    }

    /**
     * check if a message key belongs to a cause of this exception
     * @param id the message key to check
     * @return true if the message key matches a cause
     */
    public boolean isACause(String id) {

        if (null == id) return false;

        Throwable thrown = getCause();

        // Walk down the chain of exceptions
        while (null != thrown) {
            // Only ExtendedException causes carry a key; other throwables are passed over, but the
            // walk continues through their causes.
            if(thrown instanceof ExtendedException) {
                ExtendedException xe = (ExtendedException) thrown;
                if(xe.getNonLocalizedMessage().getKey().equals(id)) {
                    return true;
                } // otherwise keep peeling back the onion
            }
            thrown = thrown.getCause();
        }

        return false;
    }

    /**
     * Get the chained messages in the original order as added. The messages
     * are simply added to the object as available (getCause()).
     *
     * @return List of <code>Message</code> objects, the original being
     * the first and then subsequent ones from getCause().
     */
    public ArrayList<Message> getChainedMessages() {
        ArrayList<Message> messages = new ArrayList<Message>();
        // The first entry is this exception's own message; causes follow in getCause() order.
        messages.add( message );

        ExtendedException ee = null;
        Throwable thrown = this.getCause();
        // Walk down the chain of exceptions.
        while (null != thrown) {
            // Wrap any normal exceptions.
            ee = null;
            if (!(thrown instanceof ExtendedException)) {
                // A plain throwable is wrapped so it has a message; setting its cause on the
                // wrapper keeps the walk going past it.
                ee = new ExtendedException(thrown.toString());
                ee.setStackTrace(thrown.getStackTrace());
                ee.initCause(thrown.getCause());
            }
            else {
                ee = ((ExtendedException) thrown);
            }
            messages.add( ee.message );
                /* Move on to the "next" exception in the chain. */
            thrown = ee.getCause();
        }

        return messages;
    }

    /**
     * Format the exception's message chain, and stack so that
     * all sub-exceptions and their stacks are included.
     *
     * @param locale Locale to be used for locating the message
     * @param printStackTrace Should the stack dump be included
     */
    public static void appendFormattedText(StringBuffer toAppend,
                                    Throwable thrown,
                                    Locale locale,
                                    boolean printStackTrace) {
        // Formats into a StringBuilder, then appends the whole result to the StringBuffer in one
        // call.
        StringBuilder toAppendBuffer = new StringBuilder();
        appendFormattedText(toAppendBuffer,thrown,locale,printStackTrace);
        toAppend.append( toAppendBuffer );
    }

    /**
     * Format the exception's message chain, and stack so that
     * all sub-exceptions and their stacks are included.
     * The display key is included.
     *
     * @param locale Locale to be used for locating the message
     * @param printStackTrace Should the stack dump be included
     */
    public static void appendFormattedText(StringBuilder toAppend,
                                    Throwable thrown,
                                    Locale locale,
                                    boolean printStackTrace) {
        appendFormattedText(toAppend, thrown, locale, printStackTrace, true);
    }

    /**
     * Format the exception's message chain, and stack so that
     * all sub-exceptions and their stacks are included.
     *
     * @param locale Locale to be used for locating the message
     * @param printStackTrace Should the stack dump be included
     * @param withDisplayKey Should the string include the display key for the message
     */
    public static void appendFormattedText(StringBuilder toAppend,
                                    Throwable thrown,
                                    Locale locale,
                                    boolean printStackTrace,
                                    boolean withDisplayKey) {
            appendFormattedText(toAppend, thrown, locale, printStackTrace, withDisplayKey,
                IndentationType.Console );
    }

    /**
     * Layout for A caused by B caused by C, console, no stacks: "A", newline, "Causes of the
     * problem:", newline, "   B", newline, "   C". The header is written once, before the first
     * cause.
     */
    private static void appendFormattedText(StringBuilder toAppend,
            Throwable thrown,
            Locale locale,
            boolean printStackTrace,
            boolean withDisplayKey,
            IndentationType indenType ) {
        ExtendedException ee = null;
        boolean printedCausedBy = false;

        // Walk down the chain of exceptions.
        while (null != thrown) {
            // Wrap any normal exceptions.
            ee = null;
            if (!(thrown instanceof ExtendedException)) {
                ee = new ExtendedException(thrown.toString());
                // The wrapper takes the original stack, so printStackTrace shows where the plain
                // throwable was thrown.
                ee.setStackTrace(thrown.getStackTrace());
                ee.initCause(thrown.getCause());
            }
            else {
                ee = ((ExtendedException) thrown);
            }

            // Add the message itself.
            if ( withDisplayKey ) {
                toAppend.append(ee.message.getFormattedTextWithDisplayKey(locale));
            }
            else {
                toAppend.append(ee.message.getFormattedText(locale));
            }

            if (printStackTrace) {
                StackTraceElement[] stes = ee.getStackTrace();
                for(int i=0; i < stes.length; i++) {
                    toAppend.append( indenType.lineSeparator() );
                    // For nested causes indent a bit.
                    toAppend.append( indenType.getIndentUnit() );
                    // Stack lines of causes get a second indent unit, so they sit deeper than the
                    // cause message lines.
                    if ( printedCausedBy) {
                        toAppend.append( indenType.getIndentUnit() );
                    }
                    toAppend.append(stes[i]);
                }
            }

            /* Move on to the "next" exception in the chain. */
            thrown = ee.getCause();
            if ( null != thrown) {
                if(!printedCausedBy){
                    printedCausedBy = true;
                    String causedByText = null;
                    causedByText = CAUSES_OF_PROBLEM.getFormattedText(locale);
                    // If the localized header cannot be found, the fixed English text is used.
                    if (null == causedByText) {
                        causedByText = CAUSES_OF_PROBLEM_FALL_BACK;
                    }
                    toAppend.append( indenType.lineSeparator() );
                    toAppend.append(causedByText);
                }
                toAppend.append( indenType.lineSeparator() );
                // For nested causes indent a bit.
                toAppend.append( indenType.getIndentUnit() );
            }
        }
    }

    /**
     * Create a LogRecord from ExtendedException.
     * @return A new LogRecord generated from the ExtendedException.
     */
    public LogRecord toLogRecord() {
        // The record text is getMessage(), which holds the message key; the localized text comes
        // from the exception attached below.
        LogRecord logRecord = new LogRecord(Level.SEVERE, getMessage());
        logRecord.setThrown(this);
        return logRecord;
    }

    /**
     * Create a default String representation for debugging/trace.
     */
     @Override
    public String toString() {
        // Formats without a locale argument, unlike getFormattedText(), which passes the default
        // locale.
        return getClass().getSimpleName()+": "+message.getFormattedText();
    }

     /**
      * Access to the message of this exception.
      */
    public Message getMessageObject() {
        return message;
    }
}
