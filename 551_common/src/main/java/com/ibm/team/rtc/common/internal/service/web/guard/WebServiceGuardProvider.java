/*
 * Serves one JavaScript resource that defines a module mapping each guarded service name to its
 * token, so browser code can read the tokens it must send. provide builds a GuardResource for the
 * one accepted id. The resource builds its source from the Tokens singleton on its first write and
 * reuses it after that.
 */
package com.ibm.team.rtc.common.internal.service.web.guard;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.galbenia.ajax.model.JavaScriptResource;
import net.galbenia.ajax.model.RenderContext;
import net.galbenia.ajax.model.Resource;
import net.galbenia.ajax.model.ResourceProvider;

public class WebServiceGuardProvider extends ResourceProvider 
{
    private static final String GUARD_ID = "com.ibm.team.rtc.foundation.web.ui.guard";
    
    private class GuardResource extends Resource
    {
        /**
         * __ID__ appears twice and __MAP__ once; getSource replaces every occurrence of both.
         */
        private String TEMPLATE =

"(function() {dojo.provide(\"__ID__\");\n" +
"__ID__= { __MAP__ };\n" +
"})();";
        
        private String fSource;
        
        private GuardResource(String id)
        {
            super(JavaScriptResource.TYPE, id);
        }
        
        /**
         * Synchronized so that concurrent writes build fSource only once. For entries {A: t1, B:
         * t2} the map text is "A": "t1",\n"B": "t2", in the map's iteration order, with no
         * trailing comma. An empty map leaves the braces empty.
         */
        private synchronized String getSource()
        {
            if (fSource == null)
            {
                final Map<String,String> tokens = Tokens.getInstance().getTokenMap();
                final StringBuilder map = new StringBuilder();
                for(Iterator<Map.Entry<String,String>> iter = tokens.entrySet().iterator(); iter.hasNext(); )
                {
                    Map.Entry<String,String> entry = iter.next();
                    map.append(String.format("\"%s\": \"%s\"", entry.getKey(), entry.getValue()));
                    if (iter.hasNext()) map.append(",\n");
                }
                fSource = TEMPLATE
                    .replace("__ID__",  GUARD_ID)
                    .replace("__MAP__", map.toString());
            }
            return fSource;
        }
        
        public void getState(RenderContext context, State state)
        {
            state.merge(0, -1);
        }
        
        public void write(Appendable output, RenderContext context) throws IOException
        {
            output.append(getSource());
        }
    }
    
    /**
     * Only the guard id is accepted; any other id, null included, throws. Each call returns a new
     * resource with its own cached source.
     */
    public Resource provide(final String id) 
    {
        if (!GUARD_ID.equals(id))
        {
            throw new IllegalArgumentException();
        }
        
        return new GuardResource(id);
    }
    
}
