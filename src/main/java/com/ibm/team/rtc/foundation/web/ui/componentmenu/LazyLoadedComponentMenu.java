/*
 * Shows a menu whose real implementation is loaded on demand. postCreate asynchronously loads the
 * module named by getWrappedType, creates that menu inside this widget's node, links its onExecute
 * to this one, and then resolves _loaded. onOpen waits on _loaded, so an open that happens before
 * loading finishes is forwarded once the wrapped menu exists.
 */
package com.ibm.team.rtc.foundation.web.ui.componentmenu;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.jazz.core.Loader;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public abstract class LazyLoadedComponentMenu extends _ComponentMenu {

    private _ComponentMenu _wrappedInstance;
    /**
     * Resolved once, after the wrapped instance is created and placed; onOpen relies on this so
     * that it never touches a null _wrappedInstance.
     */
    private Deferred<Void> _loaded = new Deferred<Void>();

    protected abstract String getWrappedType();

    @Override
    public void postCreate() {
        super.postCreate();
        addLoading();
        final String wrappedType = getWrappedType();
        Loader.load_async(wrappedType, new CallBacks.INoArgsCallback() {

            @Override
            public void invokeCallback() {
                // dojo.getObject resolves the type name to the loaded constructor, and own ties
                // the new menu's lifetime to this widget and returns an array whose first entry is
                // that menu.
                _wrappedInstance = own((_ComponentMenu) Types.newInstance((Class<?>) dojo.getObject(wrappedType)))[0];
                // Position.only replaces whatever this widget's node held with the wrapped menu's
                // node.
                dojo.place(_wrappedInstance.domNode, domNode, dojo.Position.only);
                final IJSFunction onExecuteCallback = (IJSFunction) Properties.getProperty(_wrappedInstance, "onExecute");
                // Chain the wrapped menu's own onExecute with this menu's onExecute
                Properties.setProperty(_wrappedInstance, "onExecute", new CallBacks.INoArgsCallback() {

                    @Override
                    public void invokeCallback() {
                        // If the wrapped menu had no handler of its own, only this menu's
                        // onExecute runs.
                        if (onExecuteCallback != null)
                            Functions.apply(onExecuteCallback, JSArrays.create());
                        onExecute();
                    }
                });
                _loaded.resolve(null);
            }

        });
    }

    @Override
    public void onOpen() {
        _loaded.then(new Promise.IDeferredHandler<Void>() {

            @Override
            public Void handle(Void object) {
                _wrappedInstance.onOpen();
                return object;
            }

        });
    }

}
