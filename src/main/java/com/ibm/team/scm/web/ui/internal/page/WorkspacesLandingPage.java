/*
 * A @Stub subclass of QueryLandingPage that adds no members and passes its LandingPageParams to
 * the superclass constructor.
 */
package com.ibm.team.scm.web.ui.internal.page;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.widgets.QueryLandingPage;

@Stub
public class WorkspacesLandingPage extends QueryLandingPage {

    public WorkspacesLandingPage(LandingPageParams params) {
        super(params);
    }
}
