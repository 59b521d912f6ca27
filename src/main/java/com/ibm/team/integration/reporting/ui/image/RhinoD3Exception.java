package com.ibm.team.integration.reporting.ui.image;

/**
 * A chart could not be rendered as an image by the script engine (the engine failed to start, a
 * script failed, or the SVG could not be turned into an image).
 */
public class RhinoD3Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public RhinoD3Exception(String message) {
		super(message);
	}

	public RhinoD3Exception(Throwable cause) {
		super(cause);
	}
}
