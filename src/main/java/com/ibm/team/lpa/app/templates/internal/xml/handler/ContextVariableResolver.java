package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Resolves context variables of the format '\${var}'.
 * 'var' can be one of the following:
 * - sim-application-context name
 * - The name of a sim-application-context entry followed by an action - for example, 'project-area$uuid'
 * Multi-level commands are not supported - for example 'project-area$process-areas$group-leader$uuid'.
 * 
 * The following commands are supported:
 * - uuid - will extract the uuid from the URL stored at 'uri'
 * - label
 *
 */
public class ContextVariableResolver
{
    /**
     * Group 1 is the text between "${" and "}". It must have at least two characters, the first
     * not "$". "${project-area$uuid}" yields "project-area$uuid", while "${a}" is not matched at
     * all.
     */
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{([^\\$][^\\}]+)\\}"); //$NON-NLS-1$
    /**
     * Each "$" segment after the name is one action; in "project-area$uuid" it finds "uuid".
     */
    private static final Pattern ACTION_PATTERN = Pattern.compile("\\$([^\\$]+)"); //$NON-NLS-1$

    private final TemplateContext fContext;


    public ContextVariableResolver(TemplateContext context)
    {
        fContext = context;
    }


    /**
     * Resolve variables in the given text. Variables should be of the style ${var}
     * @param text Text containing variable placeholders.
     * @return A copy of the text with variable placeholders replaced by their variable values. If no values
     * were replaced then a string equal to 'text' is returned.
     */
    public String resolveVariables(String text)
    {
        final StringBuilder builder = new StringBuilder(text);

        Matcher matcher = VARIABLE_PATTERN.matcher(builder);
        HashMap<String, String> replacementCache = new HashMap<String,String>();	// Cache of variable values - to avoid re-calculation
        Set<String> ignores = new HashSet<String>();	// Variables which cannot be resolved and should be skipped

        while (matcher.find())
        {
            final String command = matcher.group(1);

            // If 'command' is in 'ignores' then skip and move to the next one
            if (ignores.contains(command)){
                continue;
            }

            String replacement = replacementCache.get(command);
            if (replacement == null){
                // Obtain the value for 'command'
                Object variable = resolveVariable(command);
                // If the value could not be obtained then add it to 'ignores' so we don't try again and attempt to resolve the next one.
                // If the resolution was successful then generate a replacement string

                if (variable == null){
                	ignores.add(command);
                	continue;
                } else {
                	replacement = variable.toString();
                	replacementCache.put(command, replacement);
                }
            }

            builder.replace(matcher.start(), matcher.end(), replacement);
            // A fresh matcher rescans from the start because the builder has changed length.
            // Values already inserted are scanned again, and unresolvable names are skipped
            // through 'ignores'.
            matcher = VARIABLE_PATTERN.matcher(builder);
        }
        return builder.toString();
    }


    private Object resolveVariable(String command)
    {
        // Parse the name and the commands
        final int i = command.indexOf('$');
        // The name is the text before the first "$", or the whole command when no action follows.
        String name = command.substring(0, (i > 0) ? i : command.length());
        Object current = fContext.getSampleApplicationContext().get(name);
        if (current == null){
            return null;
        }
        final Matcher matcher = ACTION_PATTERN.matcher(command);

        // Actions apply in order, each to the previous result. A null result is handed to the next
        // action, which then yields null as well.
        while (matcher.find()){
            final String commandName = matcher.group(1);
            current = handleCommand(current, commandName);
        }
        return current;
    }


    @SuppressWarnings("unchecked")
    private Object handleCommand(Object target, String command)
    {
        if (command.equals("uuid")){  //$NON-NLS-1$
            if (target instanceof HashMap){
                HashMap<String, Object> tmap = (HashMap<String, Object>) target;
                String uri = tmap.get("uri").toString(); //$NON-NLS-1$
                // The uuid is the text after the last "/", so "a/b/_x1" gives "_x1". A uri without
                // "/" gives null. An unknown command throws IllegalArgumentException, which
                // escapes resolveVariables.
                final int slashIndex = uri.lastIndexOf('/');
                if (slashIndex >= 0){
                    return uri.substring(slashIndex + 1);
                }
            }
        } else if (command.equals("label")) //$NON-NLS-1$
        {
            if (target instanceof HashMap){
                HashMap<String, Object> tmap = (HashMap<String, Object>) target;
                return tmap.get(command);
            }
        }else{
        	throw new IllegalArgumentException(NLS.bind("Command {0} is unknown", command)); //$NON-NLS-1$
        }
        return null;
    }
}
