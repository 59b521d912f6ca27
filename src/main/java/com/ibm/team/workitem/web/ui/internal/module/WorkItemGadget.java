/*
 * Shows a work item view inside an OpenSocial gadget, with the gadget's preferences filling in the
 * view parameters. postCreate fills those parameters before the superclass builds the view. It
 * then registers two RPC callbacks so the container can ask for a search or a hash navigation, and
 * finally opens the "hash" preference. Each navigation request ends in navigateTo, which hands the
 * URL to the container over RPC. If the container calls back with a URL, that URL is resolved
 * against the document base URI and loaded in the whole window.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base._Url;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView;

import net.galbenia.web.opensocial.core.prefs.Prefs;
import net.galbenia.web.opensocial.features.rpc.Rpc;

@ImplementationRequires("com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView")
public class WorkItemGadget extends WorkItemGadgetViewWidget {
    public static class UrlParms {
    }

    @Override
    public void postCreate() {
        Prefs prefs = new Prefs();

        // The parameters must exist before their fields are set, so an empty object is created
        // when none was passed in.
        if(this.fParameters == null) {
            Object p = new Object();
            this.fParameters = (WorkItemPageView.WorkItemViewParameters) p;
        }

        // A project area already in the parameters wins; the preference is used only when that
        // field is unset and the preference is non-null.
        if(this.fParameters.projectAreaItemId == null) {
            String projectAreaItemId = prefs.getString("projectAreaItemId");
            if(projectAreaItemId != null) {
                this.fParameters.projectAreaItemId = projectAreaItemId;
            }
        }
        // Any value other than exactly "true", null included, gives false.
        this.fParameters.hideProjectAreaSelection = prefs.getString("hideProjectAreaSelection")=="true" ? true : false;
        
        // This must run after the parameters are filled so the view it builds sees them.
        super.postCreate();

        //register RPC callbacks
        WorkItemGadget self = this;
        // Both callbacks take the container's payload as text and ignore the token.
        Rpc.IRpcCallback cb1 = new Rpc.IRpcCallback() {
            public Object run(String text, String token) {
                return self._searchFor(text);
            }
        };
        Rpc.register("com_ibm_team_workitem_rpc_requestSearch", cb1);
        Rpc.IRpcCallback cb2 = new Rpc.IRpcCallback() {
            public Object run(String text, String token) {
                return self.navigateToHash(text);
            }
        };
        Rpc.register("com_ibm_team_workitem_rpc_requestAction", cb2);

        // A failure applying the "hash" preference is only logged, so creation still completes
        // with the callbacks registered.
        try {
            String viewParms = prefs.getString("hash");
            this.navigateToHash(viewParms);
        } catch (Exception e) {
            Console.log("error showing prefs");
        }
    }

    protected Object _searchFor(String searchTerm)
    {
        // Null or empty terms do nothing; for example "bug" navigates to
        // "#action=com.ibm.team.workitem.search&q=bug". The RPC caller always gets null.
        if (searchTerm != null && searchTerm.length() != 0) {
            String hash = "#action=com.ibm.team.workitem.search&q=" + searchTerm;
            navigateToHash(hash);
        }
        return null;
    }

    @Override
    protected void _setSizeInParent(int h, int w) {
        try {
            int h2 = h + 400;
            // request extra height so the whole gadget content is visible
            WindowContext.rpcCallToContainer("resize_iframe", null, h2+"", null,null);
        } catch(JavaScriptException e) {
            Console.log("gadgets.rpc call failed: resize_iframe from WorkItemGadget");
        }
    }
    
    @Override
    public boolean handleBodyClick(WindowContext.IBodyClickHandlerEvent ev) {
        // navigateTo returns true for every input, so this always reports the click as handled.
        boolean navigated = this.navigateTo(ev.target);
        return navigated;
    }

    public boolean navigateToHash(String hash)
    {
        if (hash == null || hash.length() == 0) {
            return true;
        }
        
        // For example "action=x" becomes "#action=x"; a string with '#' anywhere in it is passed
        // on unchanged.
        if(hash.indexOf("#") == -1) {
            //prefix the missing #
            hash = "#"+hash;
        }
        boolean navigated = this.navigateTo(hash);
        return navigated;
    }

    public boolean navigateTo(String url) {
        if (url == null || url.length() == 0) {
            return true;
        }
        //a gadget url with an empty hash needs no navigation
        String[] parts = JSStrings.split(url, "com.ibm.team.workitem.WorkItemGadget#");
        // A URL ending in "com.ibm.team.workitem.WorkItemGadget#" splits into two parts with an
        // empty second part, so no RPC is sent.
        if(parts.length == 2 && parts[1] == "") {
            return true;
        }

        //send overt url navigation to the hosting page  (delegate)
        try {
            Rpc.IRpcCallback cb5 = new Rpc.IRpcCallback() {

                public Object run(String url, String from) {
                    // A null URL from the container leaves the page where it is.
                    if (url != null)
                    {
                        com.ibm.jdojo.base._Url url2 = new _Url(new String[]{BrowserEnvironment.window.document.baseURI,url});
                        BrowserEnvironment.window.location.href = url2.uri;
                    }
                    return null;
                }
            };
            url = WindowContext._convertOidUrlToLocationUrl(url);
            WindowContext.rpcCallToContainer("com_ibm_team_workitem_rpc_requestNavigateToWithVeto", cb5, url, null,null);
        } catch(JavaScriptException e) {
            Console.log("gadgets.rpc call failed: requestNavigateTo from WorkItemGadget");
        }
    
        // The result is true whether the RPC failed or the container vetoed.
        return true;
    }

    @Override
    public boolean validateParameters(String hash) {
        // the gadget accepts every hash
        return true;
    }
}
