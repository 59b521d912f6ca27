/*
 * Declares a server template for templates/index.body.html.template, typed by IndexBodyContext, a
 * context class that adds nothing of its own to ServerTemplateContext.
 */
package com.ibm.team.qp.templated.index;

import com.ibm.team.qp.templated.ServerTemplate;
import com.ibm.team.qp.templated.ServerTemplateContext;

import org.apache.velocity.context.Context;

public class IndexBodyTemplate extends ServerTemplate<IndexBodyTemplate.IndexBodyContext> {

    public static class IndexBodyContext extends ServerTemplateContext implements Context {
    }

    public IndexBodyTemplate() {
        super("com.ibm.team.qp", "templates/index.body.html.template");
    }

}
