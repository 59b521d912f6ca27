package com.ibm.team.apt.web.ui.internal.common.essentials;

/**
 * A marker whose location message is the given reason.
 */
public class SecondaryLocationMarker extends LocationMarker {
	private String __reason = null;

	public SecondaryLocationMarker(String reason) {
		__reason = reason;
	}

	@Override
	public String getLocationMessage() {
		// Returns the reason as given, so a null reason yields null rather than the base class's
		// empty string.
		return __reason;
	}
}
