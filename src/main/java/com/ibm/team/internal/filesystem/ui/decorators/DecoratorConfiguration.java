package com.ibm.team.internal.filesystem.ui.decorators;

import java.util.Map;

/**
 * Applies a decoration format such as "{outgoing_flag}{name}  {revision}" to a descriptor. The
 * text before the {name} variable becomes the descriptor's prefix and the text after it the
 * suffix; every other {variable} is replaced by its binding, or by nothing when it has none.
 */
public class DecoratorConfiguration {

    /** The variable that stands for the decorated element's own name. */
    private static final String NAME = "name"; //$NON-NLS-1$

    private DecoratorConfiguration() {
    }

    /**
     * @param descriptor receives the prefix and suffix, when they are not empty
     * @param format the decoration format
     * @param bindings the variables' values (String values keyed by variable name)
     */
    public static void decorate(DecorationDescriptor descriptor, String format, Map bindings) {
        StringBuilder prefix = new StringBuilder();
        StringBuilder suffix = new StringBuilder();
        StringBuilder out = prefix;
        int pos = 0;
        int length = format.length();
        while (pos < length) {
            int open = format.indexOf('{', pos);
            if (open < 0) {
                out.append(format, pos, length);
                break;
            }
            int close = format.indexOf('}', open + 1);
            if (close < 0) {
                // an unclosed brace is plain text
                out.append(format, pos, length);
                break;
            }
            out.append(format, pos, open);
            String variable = format.substring(open + 1, close);
            if (NAME.equals(variable)) {
                out = suffix;
            } else {
                Object value = bindings.get(variable);
                if (value != null) {
                    out.append(value);
                }
            }
            pos = close + 1;
        }
        if (prefix.length() > 0) {
            descriptor.addPrefix(prefix.toString());
        }
        if (suffix.length() > 0) {
            descriptor.addSuffix(suffix.toString());
        }
    }
}
