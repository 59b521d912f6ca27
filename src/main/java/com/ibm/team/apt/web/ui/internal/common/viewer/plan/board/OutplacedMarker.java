/*
 * Pairs each marker kind with a dark sprite and a white sprite, so a marker stays readable on both
 * light and dark cards. CardOutplacedMarker picks PLAN or GROUP and calls create, which returns
 * the white sprite when isWhite is true and the dark one otherwise.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public enum OutplacedMarker {
	PLAN(CommonPlanImagePool.MARKER_OUTPLACE_PLAN, CommonPlanImagePool.MARKER_OUTPLACE_PLAN_WHITE),
	GROUP(CommonPlanImagePool.MARKER_OUTPLACE_GROUP, CommonPlanImagePool.MARKER_OUTPLACE_GROUP_WHITE);

	private final ImageSource fBlackSource;
	private final ImageSource fWhiteSource;

	OutplacedMarker(ImageSource blackSource, ImageSource whiteSource) {
		fBlackSource = blackSource;
		fWhiteSource = whiteSource;
	}

	public HTMLElement create(boolean isWhite) {
		return isWhite ? Sprites.create(fWhiteSource) : Sprites.create(fBlackSource);
	}
}
