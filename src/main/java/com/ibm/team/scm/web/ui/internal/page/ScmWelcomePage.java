/*
 * Templated widget for the source control welcome page. The constructor fills a localized message
 * with an image tag and a help link. postCreate then points the learn link at the intro help
 * topic. Both use /clmhelp when the info center root is null.
 */
package com.ibm.team.scm.web.ui.internal.page;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;

public class ScmWelcomePage extends _Widget implements _Templated {

    /**
     * Template location resolved relative to the com.ibm.team.scm.web module.
     */
    @InitializeInPrototype
    private String              templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
                                                     "ui/internal/page/templates/ScmWelcomePage.html"); //$NON-NLS-1$

    @InitializeInPrototype
    private Messages            _messages    = utilNative.messages;

    private HTMLAnchorElement   _learnLink;

    /**
     * Localized message whose first placeholder becomes the image tag and whose second becomes the
     * help anchor.
     */
    private String              _manage_work3;

    /**
     * Default constructor for ScmWelcomePage
     */
    public ScmWelcomePage() {
        String imgNode = "<img src=" + dojo.moduleUrl("com.ibm.team.scm.web", "graphics/images/db_mini.gif") + ">"; //$NON-NLS-1$
        String root = Ajax.infoCenterRoot();
        // With no info center root, help links fall back to the /clmhelp path on the same host.
        if (root == null)
            root = "/clmhelp"; //$NON-NLS-1$
        String aNode = "<a href='" + root + "/topic/com.ibm.jazz.dashboard.doc/topics/c_about_dash_mini.html' target='_blank'>" + _messages.Scm_welcome_page_dashboard_mini + "</a>"; //$NON-NLS-1$
        _manage_work3 = JSStrings.substitute(_messages.Scm_welcome_page_manage_work3, new Object[] { imgNode, aNode });

    }

    /**
     * @see com.ibm.jdojo.dijit._Widget#postCreate()
     */
    @Override
    public void postCreate() {
        // Runs first so that template attach points such as _learnLink are set before they are
        // used.
        super.postCreate();

        String root = Ajax.infoCenterRoot();
        if (root == null)
            root = "/clmhelp"; //$NON-NLS-1$
        _learnLink.setAttribute("href", root + "/topic/com.ibm.team.scm.doc/topics/c_intro.html"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
