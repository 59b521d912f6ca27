package com.ibm.team.connector.scm.cc.ide.ui.common;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A ClearCase-styled text widget complete with label and optional button.
 * Examples:
 * A label (SWT) followed by a text widget (SWT) of a single line of data.
 *    The label text is static and can contain anything as it will not
 *    change after the GUI is displayed. The widget can contain
 *    any arbitrary text.
 * A label (SWT) followed by a Form text widget (Form) followed by
 *    another label (SWT). These are typically used to display
 *    configurable paths, names, etc in text while it is optional whether
 *    or not the known path ie, full Host:/path or /path is shown to the user.
 * A label (Form) followed by a text widget followed by a button (mostly
 *    used for browse...).
 * Whatever, this can be tweaked to provide up to three widgets with
 * optional labels and button or a text widget.
 */
public class TextWithLabelsPart
{
  public enum ControlsEnum { FIRST_LABEL_CONTROL, TEXT_CONTROL, BUTTON_CONTROL, SECOND_LABEL_CONTROL };
  
  private FormToolkit m_toolkit;

  private final Label m_label1;
  private final Text m_text;
  private Button m_button;
  private Label m_label2;

  private String m_resultStr;
  
  public TextWithLabelsPart(Composite parent, FormToolkit toolkit, String label1Str, String textStr, String textTooltipStr, boolean bPassword, String label2Str)
  {
    // Display.getCurrent() is only non-null on the UI thread, so building this part without a
    // toolkit must happen there.
    m_toolkit = ( null != toolkit ) ? toolkit : new DefaultSwtToolkit( Display.getCurrent() );
    
    // text and tooltip can not be null
    if ( isStringEmpty(label1Str) )
    {
        m_label1 = null;
    }
    else
    {
        m_label1 = m_toolkit.createLabel(parent, label1Str);
    }

    m_text = m_toolkit.createText(parent, useDefaultStringIfNotPresent(textStr), (bPassword) ? SWT.PASSWORD | SWT.BORDER | SWT.SINGLE : SWT.NONE );
    m_text.setToolTipText(useDefaultStringIfNotPresent(textTooltipStr) );
    
    // Controls are added to the parent in creation order, which gives their layout order: label1,
    // text, then label2.
    createLabel2( parent, label2Str );
    
    m_button = null;
  }

  public TextWithLabelsPart(Composite parent, String label1Str, String textStr, String textTooltipStr)
  {
    this(parent, null, label1Str, textStr, textTooltipStr, false, null);
  }

  public TextWithLabelsPart(Composite parent, FormToolkit toolkit, String label1Str, String textStr, String textTooltipStr, boolean bPassword)
  {
    this(parent, toolkit, label1Str, textStr, textTooltipStr, bPassword, null);
  }

  public TextWithLabelsPart(Composite parent, FormToolkit toolkit, String label1Str, String textStr, String textTooltipStr, String buttonStr, String label2Str)
  {
    // Passes a null label2 so that label2 is created only after the button. The row order then
    // becomes label1, text, button, label2.
    this(parent, toolkit, label1Str, textStr, textTooltipStr, false, null); // default style for now

    if ( isStringEmpty(buttonStr) )
    {
        m_button = null;
    }
    else
    {
        m_button = m_toolkit.createButton(parent, buttonStr, SWT.PUSH);
    }

    createLabel2( parent, label2Str );
  }
  
  public TextWithLabelsPart(Composite parent, String label1Str, String textStr, String textTooltipStr, String label2Str)
  {
      this(parent, null, label1Str, textStr, textTooltipStr, false, label2Str);
  }

  public void createLabel2( Composite parent, String label2Str )
  {
      if ( isStringEmpty(label2Str) )
      {
          m_label2 = null;
      }
      else
      {
          m_label2 = m_toolkit.createLabel(parent, label2Str);
          
          final Color darkGray = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
          m_label2.setForeground( darkGray );
      }
  }

  private String useDefaultStringIfNotPresent(String string)
  {
      return isStringEmpty(string) ? InteropConstants.EMPTY_STRING : string;
  }

  public Control getControl(ControlsEnum control)
  {
    return mapEnumToControl( control );
  }

  public String getTextContents()
  {
    return getTextContents(m_text);
  }
  
  public void setFocus()
  {
    m_text.setFocus();
  }
    
  public void setLayoutData(GridData data, ControlsEnum control)
  {
      mapEnumToControl( control ).setLayoutData(data);
  }
  
  /**
   * Returns null for a control that was never created. setLayoutData, setEnabled and setBackground
   * then throw NullPointerException, so callers use them only for controls that exist.
   */
  private Control mapEnumToControl(ControlsEnum control)
  {
      Control thisControl = null;
      switch ( control )
      {
          case FIRST_LABEL_CONTROL:
              thisControl = m_label1;
            break;
          case TEXT_CONTROL:
              thisControl = m_text;
            break;
          case BUTTON_CONTROL:
              thisControl = m_button;
            break;
          case SECOND_LABEL_CONTROL:
              thisControl = m_label2;
            break;
          default:
            // Only reached if ControlsEnum gains a constant this switch does not handle.
            throw new IllegalArgumentException("Unknown enum " + control.toString() + " declared in TextWithLabelParts");
      }
      return thisControl;
  }

  public void addTraverseListener(TraverseListener listener)
  {
    m_text.addTraverseListener(listener);
  }
  
  public void addModifyListener(ModifyListener listener)
  {
      m_text.addModifyListener(listener);
  }

  public void setEnabled(boolean bEnabled, ControlsEnum control)
  {
    mapEnumToControl( control ).setEnabled(bEnabled);
  }

  public void setBackground(Color newColor, ControlsEnum control)
  {
    mapEnumToControl( control ).setBackground(newColor);
  }

  public Control getTextControl()
  {
    return m_text;
  }

  public Control getButtonControl()
  {
    return m_button;
  }

  public static ControlsEnum getTextEnum()
  {
    return ControlsEnum.TEXT_CONTROL;
  }

  public void setFocusAndSelection()
  {
      setFocus();
      // Selects from 0 to the text length, which is the whole contents.
      setTextContentsSelection( 0, m_text.getText().length() );
  }

    public void setText(String string)
    {
    	m_text.setText(string);
    }
    
    public boolean isValidControl( ControlsEnum control )
    {
        return isValidControl(mapEnumToControl(control) );
    }
    
    /**
     * Ignored when label2 was never created or has been disposed.
     */
    public void setLabel2Contents(String string)
    {
        if ( isValidControl(ControlsEnum.SECOND_LABEL_CONTROL) )
        {
          m_label2.setText( string );
        }
    }

    public void addSelectionListener( SelectionListener listener )
    {
        if ( isValidControl(ControlsEnum.BUTTON_CONTROL) )
        {
          m_button.addSelectionListener( listener );
        }
    }
    
    public void addFocusListener( FocusAdapter listener, ControlsEnum control )
    {
        if ( isValidControl(control) )
        {
          mapEnumToControl( control ).addFocusListener( listener );
        }
    }

    /**
     * Adds one empty label per missing column. For example, 4 parent columns and 3 used columns
     * add 1 label. Adds none when nNumColumns is at least nNumParentColumns.
     */
    public static void padRowWithLabels( Composite parent, FormToolkit toolkit, int nNumParentColumns, int nNumColumns )
    {
        for ( int i=nNumParentColumns; i > nNumColumns; --i )
        {
            toolkit.createLabel(parent, InteropConstants.EMPTY_STRING );          
        }
    }

    /**
     * Makes the text read-only instead of disabled.
     */
    public void disableTextControl()
    {
      if ( isValidControl(TextWithLabelsPart.getTextEnum()) )
      {
        m_text.setEditable( false );
      }
    }

    /**
     * Can be called from any thread. syncExec blocks until the UI thread has read the widget. The
     * result goes through a field because the anonymous Runnable cannot assign a local.
     */
    public String getTextContentsSafely()
    {
        m_resultStr = InteropConstants.EMPTY_STRING;    // update immediately
        Display.getDefault().syncExec( new Runnable()
        {
            public void run()
            {
                m_resultStr = getTextContents(m_text);
            }
        });
        return m_resultStr;
    }
    
  /**
   * A null or disposed control gives EMPTY_STRING. Otherwise returns the text trimmed with
   * String.trim().
   */
  public static String getTextContents(Text text)
  {
      String rtnString = InteropConstants.EMPTY_STRING;

      if ( isValidControl(text) )
      {
          rtnString = text.getText().trim();
      }

      return rtnString;
  }
  
  /**
   * Trims using Character.isWhitespace instead of String.trim(). For example "  ab " gives "ab". A
   * null or empty input comes back unchanged, and an all-whitespace input gives EMPTY_STRING.
   */
  public static String trimWhitespace(String str)
  {
      int nLen = ( str == null ) ? 0 : str.length();

      // shortcut if no string to test.
      if ( str == null || nLen == 0 )
      {
          return str;
      }

      // shortcut if the string does not start or end with whitespace
      if (  Character.isWhitespace(str.codePointAt(0)) ||          // check first char
            Character.isWhitespace(str.codePointAt(nLen - 1)) )     // check last char
      {
          int nNonWhiteStart = 0;
          int nNonWhiteEnd = 0;

          // find the first non white index from the left
          int index = 0;
          for ( ; index < nLen; index++)
          {
              if (!Character.isWhitespace(str.codePointAt(index)) )
              {
                  nNonWhiteStart  = index;
                  break;
              }
          }
  
          // if we find that string is all blank and that this was the entire
          // string we are checking, then just return an empty set.
          if ( index == nLen )
          {
              return InteropConstants.EMPTY_STRING;
          }
  
          // find the first non white index from the right
          for ( index = nLen-1; index >= 0; index--)
          {
              if  (!Character.isWhitespace(str.codePointAt(index)))
              {
                  nNonWhiteEnd = index;
                  break;
              }
          }

          // assume we were successful and return only the non white substring or empty string
          str = str.substring(nNonWhiteStart, nNonWhiteEnd+1);
      }
  
      return str;
  }


  public static boolean isValidControl(Control control)
  {
      boolean bValid = true;
      if ( null == control || control.isDisposed() )
      {
          bValid = false;
      }
      return bValid;
  }

  public void setTextContentsSelection(int nStart, int nEnd)
  {
      m_text.setSelection(nStart, nEnd);
  }

  public static boolean isStringEmpty(String string)
  {
      return ( null == string || string.length() == 0 );
  }
}
