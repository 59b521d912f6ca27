/*
 * Holds the development line, process area label and current iteration that the initial fetch
 * computes for its processResult step.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;

class ContentsResult {

    IDevelopmentLine iterationContainer;
    String processAreaLabel;
    IIteration iteration;
}
