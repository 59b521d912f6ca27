package com.ibm.team.calm.foundation.web.internal.calmdialogs;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Constructor and members are declarations only, so calls go to the underlying widget.
 */
@Stub
public class FrameContainer extends _Widget {

	public static interface IDataCallback extends IJSFunction {
		public void callback(String message);
	}

	public static interface IResizeCallback extends IJSFunction {
		/**
		 * Width and height arrive as strings, as sent by FrameResponder.sendResize.
		 */
		public void callback(String width, String height);
	}

	public enum Mode {
		/**
		 * Each mode inlines to its string literal; keep names and strings matching.
		 */
		@Inline("'OSLC1'") OSLC1, @Inline("'OSLC2'") OSLC2
	};

	public static class FrameContainerParameters {
		/**
		 * url to the remote page
		 */
		public String remoteLocation;

		/**
		 * communication protocol
		 */
		public Mode mode;

		/**
		 * callback for data from the remote page
		 */
		public IDataCallback onData;

		/**
		 * callback for resize messages from the remote page
		 */
		public IResizeCallback onResize;
		
	}

	/**
	 * constructor
	 * 
	 * @param args
	 *            the frame container parameters
	 */
	public FrameContainer(FrameContainerParameters args) {
	}

}
