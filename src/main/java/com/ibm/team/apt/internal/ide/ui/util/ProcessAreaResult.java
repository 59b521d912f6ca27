/*
 * Carries what updateProcessArea fetches for a chosen area; devLine is set only for project areas,
 * while iterationContainer is what gets stored.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;

class ProcessAreaResult {

    public IProcessArea processArea;
    public IDevelopmentLine iterationContainer;
    public IDevelopmentLine devLine;
    public String processAreaLabel;
    public IIteration iteration;
}
