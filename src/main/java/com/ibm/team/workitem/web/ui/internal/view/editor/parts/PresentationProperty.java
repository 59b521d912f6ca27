/*
 * Lists the presentation property keys that parts read, each mapped by @Inline to its literal key
 * string. For example, ALLOW_ANY_VALUE maps to 'allowAnyValue', which the enumeration picker
 * checks before offering its New command.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public enum PresentationProperty {

    @Inline("'addCallback'")
    ADD_CALLBACK, @Inline("'allowAnyValue'")
    ALLOW_ANY_VALUE,

    @Inline("'hideIfEmpty'")
    HIDE_IF_EMPTY,

    @Inline("'hideIfCreation'")
    HIDE_IF_CREATION,

    @Inline("'hideIfEndpointEmpty'")
    HIDE_IF_ENDPOINT_EMPTY,

    @Inline("'hideIfInState'")
    HIDE_IF_IN_STATE,

    @Inline("'moreCallback'")
    MORE_CALLBACK, @Inline("'readonly'")
    READ_ONLY, @Inline("'labelVisible'")
    LABEL_VISIBLE,

    @Inline("'showMore'")
    SHOW_MORE, @Inline("'bidiSupport'")
    BIDI_SUPPORT, @Inline("'warningMessage'")
    WARNING_MESSAGE, @Inline("'timestampMode'")
    TIME_STAMP_MODE, @Inline("'linkTypeFilter'")
    LINK_TYPE_FILTER, @Inline("'endpointId'")
    ENDPOINT_ID;
}
