package com.ibm.team.apt.shared.client.internal;

import com.ibm.jdojo.lang.DojoObject;

public class RankingMode extends DojoObject {

    /**
     * The default value for ranking mode, to generate a ranking attribute value
     * based on the other attributes (start/end date, parenthood)
     */
    public static final String ATTRIBUTE_BASED_RANKING = "";

    /**
     * Treat the ranking attribute value as an explicit ranking, irrespective of
     * any other attributes (start end date, parenthood)
     */
    public static final String EXPLICIT_RANKING = "explicit";

    /**
     * Only an exact match with EXPLICIT_RANKING gives true; null and every other value mean
     * attribute-based ranking.
     */
    public static boolean isExplicitRanking(String rankingMode) {
        return EXPLICIT_RANKING.equals(rankingMode);
    }

}
