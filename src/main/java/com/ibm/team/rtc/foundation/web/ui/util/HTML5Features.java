package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;

/**
 * A set of convenience enums for feature detecting HTML5 APIs.
 * 
 * Note that this list may contain duplicate tests for the same support depending on how the API
 * evolved. The right test is to check for the API you plan to use.
 * 
 */
public enum HTML5Features {
	/**
	 * Method used for detecting if local storage is available.
	 * @return	True if local storage is available.
	 */
	LocalStorage {

		public boolean isSupported() {
			try {
				// A write-and-remove probe is used because storage can exist yet reject writes,
				// and any exception counts as unsupported. Any existing "test" item is overwritten
				// and then removed.
				if (BrowserEnvironment.window.localStorage == null) {
					return false;
				}
				else {
					BrowserEnvironment.window.localStorage.setItem("test", "test value");
					BrowserEnvironment.window.localStorage.removeItem("test");
					return true;
				}
			}
			catch(Exception e) {
				return false;
			}
		}
		
	},
	/**
	 * Method used for detecting if session storage is available.
	 * @return	True if local session storage is available.
	 */
	SessionStorage {
		
		public boolean isSupported() {
			try {
				// Same write-and-remove probe as local storage. It also overwrites and removes any
				// "test" item.
				if (BrowserEnvironment.window.sessionStorage == null) {
					return false;
				}
				else {
					BrowserEnvironment.window.sessionStorage.setItem("test", "test value");
					BrowserEnvironment.window.sessionStorage.removeItem("test");
					return true;
				}
			}
			catch(Exception e) {
				return false;
			}
		}
		
	},
	/**
	 * Method used for detecting support for the Javascript File API.
	 * @return	True if the file APIs are supported.
	 */
	FileApi {

		public boolean isSupported() {
			// All four constructors must exist on window.
			if(Properties.in(BrowserEnvironment.window, "FormData") && Properties.in(BrowserEnvironment.window, "FileReader") && Properties.in(BrowserEnvironment.window, "FileList") && Properties.in(BrowserEnvironment.window, "File"))
			{
				return true;
			}
			return false;
		}
		
	},
	/**
	 * Method for detecting support for drag and drop support.
	 * @return	True if window detects support for drag and drop.
	 */
	DragAndDrop
	{
		public boolean isSupported() {
			HTMLElement div = (HTMLElement)dojo.doc.createElement(HTMLTags.DIV);
			
			// Either the draggable property alone, or both dragstart and drop handler properties,
			// is enough.
			if((Properties.in(div, "draggable") || (Properties.in(div, "ondragstart") && Properties.in(div, "ondrop"))))
			{
				return true;
			}
			
			return false;
		}
	},
	
	MatchMedia
	{
		public boolean isSupported() {
			// matchMedia must be a function, not just present.
			return Functions.isFunction(BrowserEnvironment.window, "matchMedia");
		}
	};
	
	
	/**
	 * Each constant supplies its own check. Results are not cached, so every call probes again.
	 */
	public abstract boolean isSupported();
}
