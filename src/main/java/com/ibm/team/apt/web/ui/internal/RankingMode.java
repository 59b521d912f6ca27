/*
 * Holds ranking-mode string constants and a check for whether a mode string selects explicit
 * ranking.
 */
package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public class RankingMode extends DojoObject {

	public static final String EXPLICIT_RANKING = "explicit";
	public static final String ATTRIBUTE_BASED_RANKING = ""; //$NON-NLS-1$
	
	/**
	 * Calling equals on the constant makes a null mode return false.
	 */
	public static boolean isExplicitRanking(String rankingMode) {
		return EXPLICIT_RANKING.equals(rankingMode);
	}
	
}
