/*
 * Marks IProgressLabelProvider with a second script type name and holds its own Factory created
 * for this interface.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.util.Factory;

@ScriptType("com.ibm.team.apt.internal.ui.progress.ProgressLabelProvider")
public interface IEstimateLabelProvider extends IProgressLabelProvider {

	public static final Factory<IEstimateLabelProvider> FACTORY = Factory.create(IEstimateLabelProvider.class);

}
