/*
 * Contract for quick query components: mode, expression, enablement and whether installed.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.quickquery.IQuickQueryExpression;

public interface IQuickQueryParticipant {

	QuickQueryMode getMode();

	void setExpression(IQuickQueryExpression expression);

	void setEnabled(boolean enabled);

	boolean isInstalled();
	
}
