/*
 * Holds one orchestrated build entry: a build definition, the build engines it may run on, the
 * build definitions it depends on, and five boolean flags. State is filled from another instance
 * through copy or update, or from a JSON object through parseJson, which turns stored UUID strings
 * into items by way of the supplied fetch item; toJson writes the reverse form, with item UUIDs
 * and flags stored as strings. Setters refill the two lists in place instead of replacing them,
 * and every setter logs its new value when the debugger is in debug mode. The list getters hand
 * out the internal lists themselves, so a caller's changes alter this object.
 */
package com.ibm.team.enterprise.smpe.internal.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A concrete implementation of the IOrchestratorBuild interface
 */
public class OrchestratorBuild implements IOrchestratorBuild {

    /**
     * Keys shared by parseJson and toJson; changing one here breaks reading of JSON written with
     * the old key.
     */
    private static final String keyBuildDefinition = "buildDefinition"; //$NON-NLS-1$
    private static final String keyBuildEngines = "buildEngines"; //$NON-NLS-1$
    private static final String keyDependent = "dependent"; //$NON-NLS-1$
    private static final String keyDependsOn = "dependsOn"; //$NON-NLS-1$
    private static final String keyEnabled = "enabled"; //$NON-NLS-1$
    private static final String keyHousekeeping = "housekeeping"; //$NON-NLS-1$
    private static final String keyPrimary = "primary"; //$NON-NLS-1$
    private static final String keySecondary = "secondary"; //$NON-NLS-1$

    /**
     * Fixed at construction; each setter checks isDebug on it before logging.
     */
    private final IDebugger dbg;
    private final String simpleName;

    private IBuildDefinition buildDefinition;
    /**
     * Both lists are final and only ever cleared and refilled, so a reference obtained from a
     * getter keeps pointing at the current contents after copy, update, parseJson or a setter.
     */
    private final List<IBuildEngine> buildEngines = new ArrayList<>();
    private boolean dependent;
    private final List<IBuildDefinition> dependsOn = new ArrayList<>();
    private boolean enabled;
    private boolean housekeeping;
    private boolean primary;
    private boolean secondary;

    public OrchestratorBuild() {
        this(new Debugger(OrchestratorBuild.class));
    }

    public OrchestratorBuild(IDebugger dbg) {
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        // Debug setup happens only in debug mode, so a non-debug debugger costs nothing beyond
        // this check.
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    public OrchestratorBuild(IOrchestratorBuild orchestratorBuild) {
        this(orchestratorBuild, new Debugger(OrchestratorBuild.class));
    }

    public OrchestratorBuild(IOrchestratorBuild orchestratorBuild, IDebugger dbg) {
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        // The copy runs before Debug.setup, so setter logging during the copy happens ahead of
        // setup.
        copy(orchestratorBuild);
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    public OrchestratorBuild(JSONObject jsonObject, IFetchItem fetchItem) {
        this(jsonObject, fetchItem, new Debugger(OrchestratorBuild.class));
    }

    public OrchestratorBuild(JSONObject jsonObject, IFetchItem fetchItem, IDebugger dbg) {
        this.dbg = dbg;
        this.simpleName = getClass().getSimpleName();
        // Parsing runs before Debug.setup, in the same order as the copy constructor.
        parseJson(jsonObject, fetchItem);
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    @Override
    public final IOrchestratorBuild copy(IOrchestratorBuild original) {
        setBuildDefinition(original.getBuildDefinition());
        setDependent(original.isDependent());
        setEnabled(original.isEnabled());
        setHousekeeping(original.isHousekeeping());
        setPrimary(original.isPrimary());
        setSecondary(original.isSecondary());
        // List contents are copied into this object's own lists, but the engine and definition
        // objects themselves are shared with the original.
        buildEngines.clear();
        buildEngines.addAll(original.getBuildEngines());
        dependsOn.clear();
        dependsOn.addAll(original.getDependsOn());
        return this;
    }

    @Override
    public final IOrchestratorBuild newCopy() {
        // The new instance gets a fresh default debugger rather than this object's debugger.
        return new OrchestratorBuild(this);
    }

    @Override
    public final IOrchestratorBuild newInstance() {
        // The result has no build definition, empty lists and all flags false.
        return new OrchestratorBuild();
    }

    @Override
    public final IOrchestratorBuild update(IOrchestratorBuild updated) {
        // Every field is overwritten, exactly as in copy; nothing from the current state is merged
        // or kept.
        setBuildDefinition(updated.getBuildDefinition());
        setDependent(updated.isDependent());
        setEnabled(updated.isEnabled());
        setHousekeeping(updated.isHousekeeping());
        setPrimary(updated.isPrimary());
        setSecondary(updated.isSecondary());
        buildEngines.clear();
        buildEngines.addAll(updated.getBuildEngines());
        dependsOn.clear();
        dependsOn.addAll(updated.getDependsOn());
        return this;
    }

    @Override
    public final IOrchestratorBuild parseJson(JSONObject jsonObject, IFetchItem fetchItem) {

        // The stored UUID string becomes a build definition handle with no state id, and the fetch
        // item then resolves it to the full item.
        IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
                .createItemHandle(UUID.valueOf((String) jsonObject.get(keyBuildDefinition)), null);
        // The fetched value is stored as returned; if it is null, hasBuildDefinition reports false
        // and getBuildDefinitionId returns an empty string.
        setBuildDefinition((IBuildDefinition) fetchItem.execute(buildDefinitionHandle));

        buildEngines.clear();
        // The engines value is read as an ArrayList whose elements must each be a UUID string; any
        // other element type fails the cast.
        for (Object buildEngineUuid : ((ArrayList<?>) jsonObject.get(keyBuildEngines)).toArray()) {
            IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE
                    .createItemHandle(UUID.valueOf((String) buildEngineUuid), null);
            buildEngines.add((IBuildEngine) fetchItem.execute(buildEngineHandle));
        }
        // Null fetch results are dropped, so the list can be shorter than the JSON array: three
        // UUIDs with one null fetch leave two engines, and a later toJson writes only those two.
        buildEngines.removeAll(Collections.singleton(null));

        // Flags are stored as text; Boolean.parseBoolean yields true only for "true" ignoring
        // case, so a missing key or any other text gives false.
        setDependent(Boolean.parseBoolean((String) jsonObject.get(keyDependent)));

        dependsOn.clear();
        for (Object dependsOnUuid : ((ArrayList<?>) jsonObject.get(keyDependsOn)).toArray()) {
            IBuildDefinitionHandle dependsOnHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE
                    .createItemHandle(UUID.valueOf((String) dependsOnUuid), null);
            dependsOn.add((IBuildDefinition) fetchItem.execute(dependsOnHandle));
        }
        // Unresolved dependencies are removed the same way as unresolved engines.
        dependsOn.removeAll(Collections.singleton(null));

        setEnabled(Boolean.parseBoolean((String) jsonObject.get(keyEnabled)));
        setHousekeeping(Boolean.parseBoolean((String) jsonObject.get(keyHousekeeping)));
        setPrimary(Boolean.parseBoolean((String) jsonObject.get(keyPrimary)));
        setSecondary(Boolean.parseBoolean((String) jsonObject.get(keySecondary)));

        return this;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // Requires a build definition; with none set, getItemId on null throws
        // NullPointerException.
        jsonObject.put(keyBuildDefinition, buildDefinition.getItemId().getUuidValue());

        JSONArray engineArray = new JSONArray();
        for (IBuildEngine buildEngine : buildEngines) {
            engineArray.add(buildEngine.getItemId().getUuidValue());
        }
        jsonObject.put(keyBuildEngines, engineArray);

        // Written as a string because parseJson casts each flag value to String before parsing.
        jsonObject.put(keyDependent, Boolean.toString(dependent));

        JSONArray dependsArray = new JSONArray();
        for (IBuildDefinition dependsDefintion : dependsOn) {
            dependsArray.add(dependsDefintion.getItemId().getUuidValue());
        }
        jsonObject.put(keyDependsOn, dependsArray);

        jsonObject.put(keyEnabled, Boolean.toString(enabled));
        jsonObject.put(keyHousekeeping, Boolean.toString(housekeeping));
        jsonObject.put(keyPrimary, Boolean.toString(primary));
        jsonObject.put(keySecondary, Boolean.toString(secondary));

        return jsonObject;
    }

    @Override
    public final IBuildDefinition getBuildDefinition() {
        return buildDefinition;
    }

    @Override
    public final boolean hasBuildDefinition() {
        return Verification.isNonNull(buildDefinition);
    }

    @Override
    public final void setBuildDefinition(IBuildDefinition buildDefinition) {
        this.buildDefinition = buildDefinition;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(buildDefinition));
    }

    @Override
    public final String getBuildDefinitionId() {
        // Returns an empty string instead of null when no definition is set, so callers can
        // compare without a null check.
        return Verification.isNonNull(buildDefinition) ? buildDefinition.getId() : "";
    }

    @Override
    public final List<IBuildEngine> getBuildEngines() {
        // The live internal list, not a copy.
        return buildEngines;
    }

    @Override
    public final void setBuildEngines(List<IBuildEngine> buildEngines) {
        // Contents are copied, so later changes to the caller's list do not reach this object.
        this.buildEngines.clear();
        this.buildEngines.addAll(buildEngines);
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(buildEngines));
    }

    @Override
    public final boolean isDependent() {
        return dependent;
    }

    @Override
    public final void setDependent(boolean dependent) {
        this.dependent = dependent;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(dependent));
    }

    @Override
    public final List<IBuildDefinition> getDependsOn() {
        // The live internal list, not a copy.
        return dependsOn;
    }

    @Override
    public final void setDependsOn(List<IBuildDefinition> dependsOn) {
        this.dependsOn.clear();
        // Refills the existing list, keeping references from getDependsOn valid.
        this.dependsOn.addAll(dependsOn);
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(dependsOn));
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(enabled));
    }

    @Override
    public final boolean isHousekeeping() {
        return housekeeping;
    }

    @Override
    public final void setHousekeeping(boolean housekeeping) {
        this.housekeeping = housekeeping;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(housekeeping));
    }

    @Override
    public final boolean isPrimary() {
        return primary;
    }

    @Override
    public final void setPrimary(boolean primary) {
        this.primary = primary;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(primary));
    }

    @Override
    public final boolean isSecondary() {
        return secondary;
    }

    @Override
    public final void setSecondary(boolean secondary) {
        this.secondary = secondary;
        if (dbg.isDebug())
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(secondary));
    }
}
