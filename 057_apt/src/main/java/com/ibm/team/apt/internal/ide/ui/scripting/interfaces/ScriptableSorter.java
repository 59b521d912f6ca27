/*
 * Backs an EntrySorter with a script object that also handles moving and creating entries and
 * reports which planning attributes sorting depends on. The constructor wraps the given
 * environment, builds options from the sort mode's parameters, and instantiates the mode's script
 * implementation as a ScriptableSorterInterface. It then loads saved options, so fTarget must
 * exist before loadOptions runs. Each public method forwards to the matching interface method
 * directly, not inside an environment run.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.EntrySorter;
import com.ibm.team.apt.internal.ide.ui.common.structure.ICreateHandler;
import com.ibm.team.apt.internal.ide.ui.scripting.facades.StoreScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Instantiates a Javascript sorter. 
 * @see EntrySorter
 */
public class ScriptableSorter extends EntrySorter implements IMoveHandler, ICreateHandler, IPlanningAttributeDependency {

   /**
    * Lists the methods the script implementation is expected to provide; newInstance returns an
    * object of this type, and every forwarded call below goes through it.
    */
   public interface ScriptableSorterInterface {
        IPlanningAttributeIdentifier[] getDependantAttributes();

        void inputChanged(IViewModel viewModel, Object input);

        void setComparator(Function comparator);

        boolean isSorterProperty(String propertyId);

        void sort(List<? extends IViewEntry<?>> entries, IViewModelReader readAccessor, boolean inputChanged);

        void loadOptions(StoreScriptType options);

        void storeOptions(IViewModelReader readAccessor);

        IMoveResponse canMove(IMoveRequest request, IViewModelReader updateAccessor);

        void create(ICreateResponse response, IViewModelUpdater updateAccessor);

        ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor);

        void move(IMoveResponse response, IViewModelUpdater updateAccessor);

        boolean supportsMoveToLocation(IModificationPolicy.Location location);

    }

    private ScriptableSorterInterface fTarget;
    private IScriptEnvironment fScriptEnvironment;

    public ScriptableSorter(IScriptEnvironment scriptEnvironment, ISortModeDescription mode, StoreScriptType scriptableStore) throws ScriptEnvironmentSetupException {
        // The wrapped environment, not the one passed in, is used for options, for instantiation
        // and for sub-store lookups.
        fScriptEnvironment = new WrappedScriptEnvironment(scriptEnvironment);
        Scriptable sorterOptions = JSAPTUtils.createOptions(fScriptEnvironment, mode.getParameters(), null);
        // The script constructor receives only the options object, unlike script filters, which
        // also receive a plan function.
        fTarget = ScriptUtilities.newInstance(fScriptEnvironment, ScriptableSorterInterface.class, mode.getImplementationName(), new Object[] { sorterOptions });
        // Must follow instantiation, because loadOptions forwards to fTarget.
        loadOptions(scriptableStore);
    }

    public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
        // The script's array is wrapped as a fixed-size list backed by that array.
        return Arrays.asList(fTarget.getDependantAttributes());
    }

    @Override
    public void inputChanged(IViewModel viewModel, Object input) {
        fTarget.inputChanged(viewModel, input);
    }

    @Override
    public boolean isSorterProperty(String propertyId) {
        return fTarget.isSorterProperty(propertyId);
    }

    public void setComparator(final Function f) {
        fTarget.setComparator(f);
    }

    @Override
    public void sort(List<? extends IViewEntry<?>> entries, IViewModelReader readAccessor, boolean inputChanged) {
        fTarget.sort(entries, readAccessor, inputChanged);
    }

    public void loadOptions(StoreScriptType scriptableStore) {
        // Options live under the "sortMode" sub-store of the given store, which is resolved again
        // on each call against the wrapped environment.
        fTarget.loadOptions(scriptableStore.subStore(fScriptEnvironment, "sortMode"));
    }

    public void storeOptions(IViewModelReader readAccessor) {
        // The script gets only a model reader, so where it writes its options is decided by the
        // script.
        fTarget.storeOptions(readAccessor);
    }

    public IMoveResponse canMove(IMoveRequest request, IViewModelReader updateAccessor) {
        return fTarget.canMove(request, updateAccessor);
    }

    public void move(IMoveResponse response, IViewModelUpdater updateAccessor) {
        fTarget.move(response, updateAccessor);
    }

    public boolean isSupported(IModificationPolicy.Location location) {
        // The handler's isSupported question is answered by the script's supportsMoveToLocation,
        // the one forwarded method whose name differs.
        return fTarget.supportsMoveToLocation(location);
    }

    public ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor) {
        return fTarget.canCreate(request, readAccessor);
    }

    public void create(ICreateResponse response, IViewModelUpdater updateAccessor) {
        fTarget.create(response, updateAccessor);
    }
}
