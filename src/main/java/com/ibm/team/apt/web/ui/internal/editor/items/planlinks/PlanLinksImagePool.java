/*
 * Supplies shared image sources for the plan links area, resolving each icon by bundle identifier
 * and a relative path under the planlinks images folder.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class PlanLinksImagePool extends DojoObject {
	private static final String _BUNDLE_ID = "com.ibm.team.apt.web.ui"; //$NON-NLS-1$
	private static final String _BASE = "internal/editor/items/planlinks/images/"; //$NON-NLS-1$
	
	/**
	 * The path joins _BASE and the file name, giving
	 * internal/editor/items/planlinks/images/requirement.gif within that bundle.
	 */
	public static ImageSource REQUIREMENT = ImageSource
			.fromBundleImage(_BUNDLE_ID, _BASE + "requirement.gif"); //$NON-NLS-1$
}
