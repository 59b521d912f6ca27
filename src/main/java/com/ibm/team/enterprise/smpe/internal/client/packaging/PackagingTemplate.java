package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Load a template for updating with data elements.
 */
public class PackagingTemplate {

    private final IDebugger dbg;
    private final String cls = this.getClass().getSimpleName();

    private final String template;

    /**
     * Plug-in default debugging message, default debugger.
     * @param template string representing java resource.
     */
    public PackagingTemplate(String template)
    {
        this.dbg = new Debugger(this.getClass());
        this.template = template;
        if (this.dbg.isDebug())
        {
            Debug.setup(this.dbg, new String[]{this.cls});
        }
    }

    /**
     * Plug-in passed debugging message, passed debugger.
     * @param template string representing java resource.
     * @param dbg passed debugging object.
     */
    public PackagingTemplate(String template, IDebugger dbg)
    {
        this.dbg = dbg;
        this.template = template;
        if (this.dbg.isDebug())
        {
            Debug.setup(this.dbg, new String[]{this.cls});
        }
    }

    /**
     * Gets a document(xml) as string for packaging builds.
     * Template with no token substitutions.
     * @return document as a string.
     */
    public final String getTemplate()
    {
        // Passing null returns the template without any substitution.
        return this.getTemplate(null);
    }

    /**
     * Gets a document(xml) as string for packaging builds.
     * Template with token substitutions.
     * @param tokens list of tokens.
     * @return document as string.
     */
    public final String getTemplate(List<IPackagingToken> tokens)    /* Token substitution list.                */
    {
        String cls = this.cls;
        // The method name is worked out only when debugging is on.
        String mthd = this.dbg.isOn() ? new Mnm() {}.get(): null;

        if (this.dbg.isDebug())
        {
            Debug.enter(this.dbg, new String[]{cls, mthd});
        }

        BufferedReader br = null;

        // A missing resource gives null here; the reader then throws, the catch below prints the
        // trace, and the method returns null.
        InputStream is = this.getClass().getClassLoader().getResourceAsStream(this.template);
        StringBuilder sb = new StringBuilder();
        String ls = System.getProperty("line.separator");

        String line = null;
        String result = null;                                /* Result, return value.                   */

        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF8"));
            if (tokens != null)
            {
                while ((line = br.readLine()) != null)
                {
                    // Tokens are applied in list order, each to the whole line, so a value
                    // containing a later token's name is replaced again. A token split across two
                    // lines is never matched.
                    for (IPackagingToken token: tokens)
                    {
                        if (this.dbg.isItems())
                        {
                            Debug.debug(this.dbg, new String[]{cls, mthd, "name", token.getName()});
                            Debug.debug(this.dbg, new String[]{cls, mthd, "valu", token.getValue()});
                        }
                        line = line.replace(token.getName(), token.getValue());
                    }
                    // Every line, the last included, ends with the platform line separator,
                    // whatever the resource used.
                    sb.append(line).append(ls);
                }
            } else
            {
                while ((line = br.readLine()) != null)
                {
                    sb.append(line).append(ls);
                }
            }
            result = sb.toString();                          /* Convert, return value to string.         */
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null)
            {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.dbg.isDebug())
        {
            Debug.leave(this.dbg, new String[]{cls, mthd, LogString.valueOf(result)});
        }

        return result;
    }
}
