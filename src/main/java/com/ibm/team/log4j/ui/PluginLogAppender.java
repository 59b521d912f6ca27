/*
 * Log4j appender that turns each log event into an Eclipse IStatus and writes it to the log of the
 * plugin instance held by Log4jUiPlugin. Levels map to Eclipse severities. A message that is
 * already an IStatus passes through. Other messages are rendered by the layout, and a
 * CoreException's status becomes a child.
 */
package com.ibm.team.log4j.ui;

import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class PluginLogAppender extends AbstractAppender  {

	public PluginLogAppender(String layoutPattern) {
		super("eclipse", null, PatternLayout.newBuilder().
				withPattern(layoutPattern).
				withCharset(Charset.forName("UTF-8")).
				build(), true, null);
		start();
	}
	

	public void append(LogEvent event) {
		Level eventLevel = event.getLevel();
		int eclipse_level;
		
		// Levels other than these five, such as TRACE, fall through to WARNING. ERROR and FATAL
		// both map to ERROR.
		if (eventLevel.equals(Level.DEBUG))
			eclipse_level = IStatus.OK;
		else if (eventLevel.equals(Level.INFO))
			eclipse_level = IStatus.INFO;
		else if (eventLevel.equals(Level.WARN))
			eclipse_level = IStatus.WARNING;
		else if (eventLevel.equals(Level.ERROR))
			eclipse_level = IStatus.ERROR;
		else if (eventLevel.equals(Level.FATAL))
			eclipse_level = IStatus.ERROR;
		else
			eclipse_level = IStatus.WARNING;

		IStatus status;
		Throwable t = event.getThrown();

		if (event.getMessage() instanceof IStatus) {
			status = (IStatus)event.getMessage();
			// Reference comparison: when the event's throwable differs from the status's
			// exception, the original status becomes the only child of a MultiStatus that carries
			// the event's throwable.
			if (t != status.getException()) {
				status = new MultiStatus(status.getPlugin(),
						status.getCode(),
						new IStatus[] { status },
						status.getMessage(), t);
			}

		} else {
			
			Charset charSet = null;
			Layout layout = this.getLayout();
			if (layout instanceof StringLayout) {
				StringLayout sl = (StringLayout) layout;
				charSet = sl.getCharset();
			}
			// Fallback for a layout that is not a StringLayout; the constructor's own layout
			// already uses UTF-8.
			if (charSet == null) {
				charSet = Charset.forName("UTF-8");
			}
			
			String msg = new String(this.getLayout().toByteArray(event), charSet);
			if (t instanceof CoreException) {
				status = new MultiStatus(
						event.getLoggerName(),
						eventLevel.intLevel(),
						new IStatus[] { ((CoreException) t).getStatus() },
						msg, t) {

							{ setSeverity(eclipse_level); } // the MultiStatus constructor takes no severity
						
					};
			} else {
				status = new Status(eclipse_level, event.getLoggerName(),
						eventLevel.intLevel(), msg, t);
			}
		}

		Log4jUiPlugin.getDefault().getLog().log(status);
	}
}
