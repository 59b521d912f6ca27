/*
 * Reads a "uriPrefix" configuration element into a list of compiled regular expressions, one for
 * each usable "regex" child. It then answers whether a relative URI fully matches any of them.
 * processChild fills the list, while printOn and matchesUri read it, and all three lock on the
 * list itself.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IConfigurationElement;

public class UriPrefixDescriptor extends AbstractElementDescriptor implements IUriPrefixDescriptor {

    private static final String REGEX_ELEMENT_NAME = "regex";
    private static final String REGEX_VALUE_ATTR   = "value";

    Collection<Pattern> regexList;

    public UriPrefixDescriptor(IConfigurationElement element) {
        super(element, "uriPrefix");
    }

    @Override
    protected void checkElement() {
        super.checkElement();
    }

    @Override
    protected void initialize() {
        super.initialize();
        this.regexList = new ArrayList<Pattern>(5);
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);

        synchronized(regexList) {
            for (Pattern pat : regexList) {
                printOn(buffer, REGEX_VALUE_ATTR, pat.toString());
            }
        }
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        // The name test ignores case, so "Regex" children are collected too; all other children go
        // to the superclass.
        if (child.getName().equalsIgnoreCase(REGEX_ELEMENT_NAME)) {
            String valueAttr = child.getAttribute(REGEX_VALUE_ATTR);
            // A regex child without a value attribute is logged as a warning and handed to the
            // superclass, adding nothing to the list.
            if (valueAttr == null) {
                String msg = NLS.bind(Messages.getServerString("UriPrefixDescriptor.ErrorMissingAttr"), //$NON-NLS-1$
                        new Object[] { REGEX_VALUE_ATTR, REGEX_ELEMENT_NAME });
                logWarning(msg);
                super.processChild(child);
                return;
            }
            synchronized(regexList) {
                try {
                    regexList.add(Pattern.compile(valueAttr));
                } catch (PatternSyntaxException ex) {
                    String msg = NLS.bind(Messages.getServerString("UriPrefixDescriptor.ErrorRegexp"), //$NON-NLS-1$
                            new Object[] { valueAttr, ex.getMessage() });
                    logError(msg, ex);
                }
            }
        }
        else {
            super.processChild(child);
        }
    }

    public boolean matchesUri(String relativeUri) {
        synchronized(regexList) {
            for (Pattern regex : regexList) {
                // String.matches tests the whole string, not a prefix: "foo/.*" matches "foo/bar"
                // but "foo" does not. The pattern text is recompiled on every call, a null
                // relativeUri throws NullPointerException, and an empty list yields false.
                if (relativeUri.matches(regex.pattern())) {
                    return true;
                }
            }
        }
        return false;
    }
}
