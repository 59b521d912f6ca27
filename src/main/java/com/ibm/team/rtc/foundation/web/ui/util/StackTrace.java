/*
 * Captures a JavaScript error's stack property and splits it into one element per line. Each
 * element parses its URI and line number lazily on first request, using a Chrome or Firefox line
 * format chosen from dojo's browser flags. Sentinel values tell "parsed, nothing found" apart from
 * "not yet parsed". print writes the raw lines to the error console in reverse order.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

public class StackTrace extends DojoObject
{

    public static class StackTraceElement extends DojoObject
    {

        /**
         * Sentinels meaning the line was parsed and had no URI or line number, as opposed to null
         * and -1, which mean not parsed yet.
         */
        private static final String URI_NULL = "__null__";

        private static final int LN_NULL = -2;

        private final String fValue;

        private String fUri;

        private int fLineNo;

        private StackTraceElement(String value)
        {
            super();
            this.fValue = value;
            this.fLineNo = -1;
            this.fUri = null;
        }

        public String getValue_2()
        {
            return this.fValue;
        }

        public String getUri()
        {
            if (this.fUri == null)
            {
                init();
            }

            // Compared by identity with the sentinel constant; callers see null both for no URI
            // and for an unparsed line.
            return this.fUri == URI_NULL ? null : this.fUri;
        }

        public int getLineNo()
        {
            if (this.fLineNo == -1)
            {
                init();
            }

            return this.fLineNo == LN_NULL ? -1 : this.fLineNo;
        }

        private void init()
        {

            // On a browser that is neither Chrome nor Firefox, nothing is set, so getUri returns
            // null and getLineNo returns -1, and init runs again on every call.
            if (dojo.isChrome != Undefined.DOUBLE())
            { // Check for Chrome browser is being actually executed in the context
              // of call to this method
                chromeInit();
            }
            else if (dojo.isFF != Undefined.DOUBLE())
            { // Check for FireFox is being actually executed in the context of
              // this method call
                ffInit();
            }
        }

        private void ffInit()
        {
            int idx1 = this.fValue.lastIndexOf('@');
            int idx2 = this.fValue.lastIndexOf(':');

            // The product is negative when exactly one character is missing, and idx1 >= idx2
            // covers both missing or '@' after ':'.
            if (idx1 * idx2 < 0 || idx1 >= idx2)
            {
                this.fUri = URI_NULL; // no uri present in stack trace
                this.fLineNo = LN_NULL; // no line number present in stack trace
            }
            else
            {
                this.fUri = this.fValue.substring(idx1 + 1, idx2);
                this.fLineNo = BrowserEnvironment.parseInt(this.fValue.substring(idx2 + 1));
            }
        }

        private void chromeInit()
        {
            // Takes the first token starting with "http" that is followed by two colon-separated
            // digit runs. For a line ending in "a.js:10:5)" whose path starts with http, match[1]
            // is that path and match[2] is "10"; the column is ignored.
            String[] match = JSStrings.match(this.fValue, new JSRegExp(".*?(http\\S*):(\\d*):(\\d*).*"));
            if (match == null)
            {
                this.fUri = URI_NULL;
                this.fLineNo = LN_NULL;
            }
            else
            {
                this.fUri = match[1];
                this.fLineNo = BrowserEnvironment.parseInt(match[2]);
            }
        }

    }

    private static final String STACK_NAME = "stack"; //$NON-NLS-1$

    public static StackTrace fromHere()
    {
        
        // Throws nothing; a fresh error is created only so that its stack property records the
        // current call chain.
        return new StackTrace(new JavaScriptException(new JSError()));
    }

    public static StackTrace from(JavaScriptException e)
    {
        assert e != null;

        return new StackTrace(e);
    }

    private JSArray<StackTraceElement> fStackTraceElements;

    private StackTrace(JavaScriptException e)
    {
        this.fStackTraceElements = new JSArray<StackTraceElement>();

        // If the stack property is not a string, the trace stays empty.
        Object stack = Properties.getProperty(e.getThrown(), STACK_NAME);
        if (Types.isString(stack))
        {
            String[] lines = JSStrings.split((String)stack, "\n"); //$NON-NLS-1$
            for (String line : lines)
            {
                this.fStackTraceElements.push(new StackTraceElement(line));
            }
        }
    }

    public StackTraceElement[] getElements()
    {
        return this.fStackTraceElements.<StackTraceElement>toArray();
    }

    public void print()
    {
        StackTraceElement[] array = this.fStackTraceElements.<StackTraceElement>toArray();

        // Iterates from the last line to the first, so the console shows the lines in reverse
        // order.
        for (int i = array.length - 1; i >= 0; i--)
        {
            Console.error(array[i].getValue_2());
        }
    }

}
