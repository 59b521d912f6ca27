// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.ui.api;

import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The agent's wizard, as the custom panels see it.
 */
public interface IAgentUI {

	/**
	 * The toolkit the panels make their forms with, so they look like the agent's own pages.
	 */
	FormToolkit getFormToolkit();
}
