package com.ibm.team.metronome.traffic;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.metronome.MetronomePlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.menus.AbstractWorkbenchTrimWidget;

/**
 * This class implements an {@link AbstractWorkbenchTrimWidget}. Its only purpose is to install
 * the Metronome Trim Widget. The real implementation of the Trim Widget lies in TrafficControl.class.
 */
public class TrafficWidget extends AbstractWorkbenchTrimWidget {

	private TrafficControl control;

	@Override
	public void fill(Composite parent, int oldSide, int newSide) {
		// The plugin tracks each control created here until dispose unregisters it.
		control= new TrafficControl(parent);
		MetronomePlugin metronomePlugin = MetronomePlugin.getDefault();
		metronomePlugin.addTrafficTrimWidget(control);
		metronomePlugin.setTrimWidgetVisibility(UiPlugin.getBooleanPreference("prefs_show_metronome_trim"));
				
	}

	@Override
	public void dispose() {
		if (control!=null){
			// Unregistered before disposal so the plugin never holds a disposed control; nulling
			// makes repeated dispose calls harmless.
			MetronomePlugin.getDefault().removeTrafficTrimWidget(control);
			control.dispose();
			control=null;
		}
	}

}
