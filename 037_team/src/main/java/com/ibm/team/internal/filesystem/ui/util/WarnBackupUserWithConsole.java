/*
 * Reports file backups by printing a timestamped line to the plug-in's message console. One method
 * covers backups kept in the IDE, the other backups placed in a shed location.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnBackupUser;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsoleStream;

@SuppressWarnings("restriction")
public class WarnBackupUserWithConsole extends WarnBackupUser {

  /**
   * The pattern gives year, abbreviated month name, day, 24-hour time and milliseconds, with the
   * month name in the default locale; every call shares this one instance.
   */
  public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss.SSS"); //$NON-NLS-1$

  public WarnBackupUserWithConsole(Shell shell, String title) {
    super(shell, title);
  }

  public void backedUpInIDE(IShareable shareable)
  {
    MessageConsoleStream ms = UiPlugin.getDefault().getMessageStream();
    // When the plug-in has no message stream, the backup is not reported at all.
    if (ms != null)
    {
      StringBuffer buf = new StringBuffer();
      // This format overload requires the FieldPosition argument; the position it tracks is not
      // used afterwards.
      DATE_FORMAT.format(new Date(), buf, new FieldPosition(0));
      ms.println(NLS.bind(Messages.WarnBackupUserWithConsole_0, buf.toString(), shareable.getLocalPath()));
    }
  }

  public void backedUpInShed(IShareable shareable, ILocation shedLocation)
  {
    MessageConsoleStream ms = UiPlugin.getDefault().getMessageStream();
    if (ms != null)
    {
      StringBuffer buf = new StringBuffer();
      DATE_FORMAT.format(new Date(), buf, new FieldPosition(0));
      // Arguments bind in order: timestamp, the shareable's local path, then the shed location as
      // an OS path string.
      ms.println(NLS.bind(Messages.WarnBackupUserWithConsole_1, new Object[] {buf.toString(),shareable.getLocalPath(),shedLocation.toOSString()}));
    }
  }

}
