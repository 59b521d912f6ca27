/*
 * Base for quick fixes that test whether advisor info applies to them and write a link for it.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.process.common.advice.IAdvisorInfo;

public abstract class AbstractTeamAdvisorQuickFix {

    public abstract boolean may_match(IAdvisorInfo info);
    public abstract void writeLink(IAdvisorInfo info, StringBuffer builder);

}
