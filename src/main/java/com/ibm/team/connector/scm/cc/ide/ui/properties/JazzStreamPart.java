/*
 * Builds a single labelled, read-only text field for the Jazz sync stream. The field fills the
 * horizontal space, and the row is padded to the caller's column count. The page later sets the
 * field's text through getTextWithLabelsPart.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Used to eliminate a number of boilerplate SWT GUI setup calls
 *
 */
public class JazzStreamPart
{
    // GUI parts:
    final private TextWithLabelsPart    m_jazzStreamPart ;
    final private FormToolkit           m_toolkit ;

    /**
     * Columns this part takes up. The caller's count is passed alongside it to padRowWithLabels,
     * which pads the rest of the row; the page passes 3.
     */
    final private static int    NUM_COLUMNS              = 2 ;

    public JazzStreamPart(
        Composite   parent,
        FormToolkit toolkit,
        String      textStr,
        int         nNumColumns
    )
    {
        // Display.getCurrent returns a display only on the UI thread, so this constructor is meant
        // to be called from there.
        m_toolkit       = (toolkit == null) ? new DefaultSwtToolkit( Display.getCurrent() ) : toolkit ;

        m_jazzStreamPart =
                new TextWithLabelsPart( parent, m_toolkit,
                    Messages.JazzProviderPropertyPage_JAZZ_SYNC_STREAM_LABEL, textStr,
                    Messages.JazzProviderPropertyPage_JAZZ_SYNC_STREAM_TOOLTIP,
                    false // don't pad row
                ) ;

        // The stream name is shown for reading only; it is changed by the code, never typed by the
        // user.
        m_jazzStreamPart.disableTextControl() ;
        GridData gd = new GridData() ;
        gd.grabExcessHorizontalSpace = true ;
        gd.horizontalAlignment = SWT.FILL ;
        m_jazzStreamPart.getTextControl().setLayoutData( gd ) ;

        TextWithLabelsPart.padRowWithLabels( parent, m_toolkit, nNumColumns, NUM_COLUMNS ) ;
    }

    public TextWithLabelsPart getTextWithLabelsPart()
    {
        return m_jazzStreamPart ;
    }
}
