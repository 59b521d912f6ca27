/*
 * Holds the regular expressions from the regex children of a uriPrefix element and answers whether
 * a relative URI matches any of them. initialize creates regexList, processChild compiles each
 * value attribute into it, and matchesUri and printOn walk it while holding the list's lock.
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

public class UriPrefixDescriptor extends AbstractElementDescriptor
        implements IUriPrefixDescriptor
{
    private static final String REGEX_ELEMENT_NAME = "regex";

    private static final String REGEX_VALUE_ATTR = "value";

    // todo - improve thread safety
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
        // The list is created here, so initialize has to run before processChild, printOn or
        // matchesUri use it, or they would hit a null list.
        regexList = new ArrayList<Pattern>(5);
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        // Iterates under the same lock that processChild and matchesUri take, so additions and
        // reads do not interleave.
        synchronized(regexList) {
           for(Pattern pat: regexList) {
              printOn(buffer,REGEX_VALUE_ATTR,pat.toString());
           }
        }
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        if (child.getName().equalsIgnoreCase(REGEX_ELEMENT_NAME)) {
           String valueAttr = child.getAttribute(REGEX_VALUE_ATTR);
           // A regex child without a value attribute is logged as a warning and handed to the base
           // class instead of being compiled.
           if (valueAttr == null) {
               String msg = NLS.bind(Messages
                       .getServerString("UriPrefixDescriptor.ErrorMissingAttr"),
                       REGEX_VALUE_ATTR, new Object[] { REGEX_ELEMENT_NAME });
               logWarning(msg);
               super.processChild(child);
               return;
           }
           synchronized(regexList) {
              try {
                  regexList.add(Pattern.compile(valueAttr));
              } catch(PatternSyntaxException ex) {
                  String msg = NLS.bind(Messages
                          .getServerString("UriPrefixDescriptor.ErrorRegexp"),
                          valueAttr, new Object[] { ex.getMessage() });
                  logError(msg, ex);
              }
           }
        } else {
            super.processChild(child);
        }
        return;
    }

    public boolean matchesUri(String relativeUri) {
       synchronized(regexList) {
          for (Pattern regex: regexList) {
             // String.matches requires the whole URI to match, so a pattern intended as a prefix
             // needs a trailing ".*". For example, "foo/.*" matches "foo/bar", but "foo/" does
             // not.
             if (relativeUri.matches(regex.pattern())) {
                 return true;
             }
          }
       }
       return false;
    }
}
