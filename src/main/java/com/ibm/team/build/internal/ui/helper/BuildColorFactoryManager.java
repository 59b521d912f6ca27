/*
 * The Eclipse extension registry uses this to supply theme colors for build states. The registry
 * first calls setInitializationData, which wraps the extension's data in a new BuildColorFactory.
 * It then calls create, which hands back that factory. The factory's createColor matches the data
 * against the ID constants and returns a lightened system color for the background keys. If create
 * runs before setInitializationData, it returns null.
 */
package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.jface.ColorUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.IColorFactory;

/**
 * Handles the custom color presented for build
 */
public class BuildColorFactoryManager implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Study this ID and color the foreground
	 */
	public static final String SUCCESS_COLOR_FOREGROUND = "com.ibm.team.build.ui.SUCCESS_COLOR_FOREGROUND"; //$NON-NLS-1$
	public static final String INCOMPLETE_COLOR_FOREGROUND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_FOREGROUND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_FOREGROUND = "com.ibm.team.build.ui.ERROR_COLOR_FOREGROUND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_FOREGROUND = "com.ibm.team.build.ui.WARNING_COLOR_FOREGROUND"; //$NON-NLS-1$

	/**
	 * Study this ID and color the background
	 */
	public static final String SUCCESS_COLOR_BACKGROUND = "com.ibm.team.build.ui.SUCCESS_COLOR_BACKGROUND"; //$NON-NLS-1$
	public static final String INCOMPLETE_COLOR_BACKGROUND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_BACKGROUND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_BACKGROUND = "com.ibm.team.build.ui.ERROR_COLOR_BACKGROUND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_BACKGROUND = "com.ibm.team.build.ui.WARNING_COLOR_BACKGROUND"; //$NON-NLS-1$

	/**
	 * Study this ID and color the trend curve
	 */
	public static final String SUCCESS_COLOR_TREND = "com.ibm.team.build.ui.SUCCESS_COLOR_TREND"; //$NON-NLS-1$
	public static final String INCOMPLETE_COLOR_TREND = "com.ibm.team.build.ui.INCOMPLETE_COLOR_TREND"; //$NON-NLS-1$
	public static final String ERROR_COLOR_TREND = "com.ibm.team.build.ui.ERROR_COLOR_TREND"; //$NON-NLS-1$
	public static final String WARNING_COLOR_TREND = "com.ibm.team.build.ui.WARNING_COLOR_TREND"; //$NON-NLS-1$
	
	public static final String IN_PROGRESS_COLOR_BACKGROUND = "com.ibm.team.build.ui.IN_PROGRESS_COLOR_BACKGROUND"; //$NON-NLS-1$

	/**
	 * This is set only by setInitializationData and replaced on each call, so create returns
	 * whichever factory was built last.
	 */
	private BuildColorFactory factory;

	/**
     * Factory implementation for producing a color.
     */
	private class BuildColorFactory implements IColorFactory {

		/**
		 * This holds the extension data from setInitializationData. The color ID constants are
		 * compared against it with equals, so it only matches if it is a String equal to one of
		 * them.
		 */
		private Object key;

		public BuildColorFactory(Object key) {
			super();
			this.key = key;
		}

		/**
		 * Only the four state background IDs and IN_PROGRESS_COLOR_BACKGROUND produce a color.
		 * Each starts from an SWT system color on the workbench display and is passed through
		 * ColorUtils.addColor.
		 */
		public RGB createColor() {

			if (key.equals(SUCCESS_COLOR_BACKGROUND)) {
				// This reads the display from PlatformUI.getWorkbench(), so createColor needs a
				// running workbench.
				return ColorUtils.addColor(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN).getRGB(), 90f);
			}

			if (key.equals(INCOMPLETE_COLOR_BACKGROUND)) {
				return ColorUtils.addColor(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY).getRGB(), 90f);
			}

			if (key.equals(ERROR_COLOR_BACKGROUND)) {
				return ColorUtils.addColor(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED).getRGB(), 90f);
			}

			if (key.equals(WARNING_COLOR_BACKGROUND)) {
				// The warning background passes 85f where the other keys pass 90f.
				return ColorUtils.addColor(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_YELLOW).getRGB(), 85f);
			}
			
			if (key.equals(IN_PROGRESS_COLOR_BACKGROUND)) {
				return ColorUtils.addColor(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_GRAY).getRGB(), 90f);
			}
			
			// Any other key, including every foreground and trend ID declared above, gives null.
			return null;
		}

	}

	/**
	 * This returns the same factory instance on every call, not a new one.
	 */
	public Object create() throws CoreException {
		return factory;
	}

	/**
	 * The config and propertyName arguments are ignored; only data is kept, as the factory's key.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		factory = new BuildColorFactory(data);
	}
}
