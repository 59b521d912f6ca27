/*
 * A QueryLandingPage subclass marked @Stub whose only constructor passes its LandingPageParams
 * straight to the superclass.
 */
package com.ibm.team.scm.web.ui.internal.page;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.widgets.QueryLandingPage;

@Stub
public class LocksLandingPage extends QueryLandingPage {
    public LocksLandingPage(LandingPageParams params) {
        super(params);
    }
}
