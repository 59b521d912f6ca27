/*
 * Shows a status-line message while the pointer is over a hyperlink and clears it when the pointer
 * leaves. Subclasses supply the message by overriding getStatusLineText, which here returns the
 * empty string. With a null manager, both handlers only pass the event on to the adapter.
 */
package com.ibm.team.connector.scm.cc.ide.ui.common;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Display hyperlink usage in status line and remove when not hovering.
 */
public class CCConnectorHyperlinkListener extends HyperlinkAdapter
{
	private final SubStatusLineManager m_statusLineMgr;

	public CCConnectorHyperlinkListener(SubStatusLineManager statusLineMgr)
	{
		m_statusLineMgr = statusLineMgr;
	}

	@Override
  public void linkEntered(HyperlinkEvent e)
	{
		if(null != m_statusLineMgr)
		{
			// Visibility is set on entry, but exit only clears the message, so the manager stays
			// visible afterwards.
			m_statusLineMgr.setVisible(true);
			m_statusLineMgr.setMessage( getStatusLineText() );
		}
		super.linkEntered(e);
	}

	@Override
  public void linkExited(HyperlinkEvent e)
	{
		if( null != m_statusLineMgr )
		{
			m_statusLineMgr.setMessage(null);
		}
		super.linkExited(e);
	}

	protected String getStatusLineText()
	{
		return InteropConstants.EMPTY_STRING;
	}
	protected SubStatusLineManager getStatusLineManager() { return m_statusLineMgr; }
}
