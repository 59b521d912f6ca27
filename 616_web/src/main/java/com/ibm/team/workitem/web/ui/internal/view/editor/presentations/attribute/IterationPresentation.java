/*
 * Builds the editor widget for an iteration-valued work item attribute. The widget is a queryable
 * combo whose proposals come from an iteration data provider, and it is wired in both directions
 * to an attribute view model. The binder from getBinder converts between combo actions and
 * iterations through a wrapped converter. It filters candidate iterations by arranging them into a
 * parent/child tree and pruning it with IterationFilter, which keeps a limited number of open
 * iterations plus null, current, recently used and near-future ones. The recently used ids come
 * from WindowContext, which the sync listener updates whenever the view model syncs while the
 * attribute model is dirty.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.internal.model.TreeItem;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.mvvm.model.providers.IterationDataProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.FilteringNodeVisitor;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboAction;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.QueryableComboView;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.SlashBasedIndentProvider;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.TreeFactory;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.TreeNode;
import com.ibm.team.workitem.web.mvvm.view.queryable.combo.providers.IterationProposalProvider;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.AttributeViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.IterationToComboBinder;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public class IterationPresentation extends AttributePresentation {

    /**
     * The annotation repeats the field's literal, so the two must be changed together.
     */
    @Inline("\"com.ibm.team.workitem.kind.internal.target\"")
    public final static String ID = "com.ibm.team.workitem.kind.internal.target"; //$NON-NLS-1$

    //Number of open iterations to display by default
    private final static int MAX_OPEN_ITERATIONS = 5;

    public IterationPresentation() {
        super();
    }
    
    /**
     * Creates the combo and gives the view model the filtering binder, then links the two: combo
     * selections flow into the view model, and value, value set, read-only and validity changes
     * flow from the view model into the combo.
     */
    @Override
    protected _Widget doCreateView(final WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> viewParams, HTMLElement domParent) {
        final QueryableComboView view =  _createView(context, viewParams, domParent);
        final AttributeViewModel<Iteration> viewModel = new AttributeViewModel<Iteration>(viewParams);
        viewModel.setBinder(getBinder(viewParams.attributeModel.getAttributeTypeId(), viewParams.attributeModel));

        // Uses the view model's destroy function as the view's destroy callback, so the view model
        // is destroyed together with the combo.
        view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy"));
        
        view.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<QueryableComboAction>>() {

            @Override
            public void invokeCallback(AbstractView.ViewChangedEvent<QueryableComboAction> event) {
                // A selection in the combo becomes the view model's value; the opposite direction
                // is handled by the value-changed listener below.
                viewModel.setValue(event.value);
            }
        });
        
        viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<QueryableComboAction>>() {
            @Override
            public void invokeCallback(AttributeViewModel.ViewValueChangedEvent<QueryableComboAction> t) {
                view.setValue(t.newValue);
            }
        });
        
        viewModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction>>() {
            @Override
            public void invokeCallback(AttributeViewModel.ViewValueSetChangedEvent<QueryableComboAction> t) {
                // Replaces the combo's choices and passes the current value along, so the
                // selection is shown against the new set.
                view.setInput(t.currentValue, t.newValueSet);
            }
        });
        
        viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            @Override
            public void invokeCallback(Boolean t) {
                // Only the dynamic read-only state changes here; the static read-only flag was
                // fixed when the combo was created.
                view.setDynamicReadOnly(t);
            }
        });
        
        viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
            @Override
            public void invokeCallback(IStatus status) {
                view.setStatus(status);
            }
        });
        
        viewModel.addSyncModelListener(new CallBacks.ICallback<QueryableComboAction>() {
            public void invokeCallback(QueryableComboAction action) {
                // Only a dirty model records the chosen iteration as recent, and the value is cast
                // to Iteration. The stored item id is what later lets IterationFilter keep that
                // iteration listed even when it is closed or far from the current one.
                if (viewParams.attributeModel.isDirty()) {
                    WindowContext.touchRecentItem(viewParams.attributeModel.getAttributeId(), ((Iteration) viewParams.attributeModel.getValue()).getItemId());
                }
            }
        });
        
        return view;
    }

    /**
     * The second argument, named domParent, is the view-model params and supplies the attribute
     * model for the proposal provider. The third, named viewParams, is the DOM node the combo is
     * created in.
     */
    private QueryableComboView _createView(final WorkItemEditorPresentation.InstantiateContext context,
            final AttributeViewModel.AttributeViewModelParams domParent, HTMLElement viewParams) {

        QueryableComboView.QueryableComboViewParams widgetParams = new QueryableComboView.QueryableComboViewParams();
        widgetParams.ariaLabel = context.editorPresentation.getAttributeLabel();
        widgetParams.isStaticReadOnly = context.editorPresentation.isReadOnly();
        widgetParams.proposalProvider = new IterationProposalProvider(new IterationDataProvider(domParent.attributeModel));
        // The picker targets the working copy's project area and is labelled like the attribute.
        widgetParams.pickerContext = new IPickerProvider.PickerContext().id(PickerDelegate.PickerId.TARGET).attributeLabel(context.editorPresentation.getAttributeLabel()).projectAreaId(context.editorContext.workingCopy.getProjectAreaItemId());
        widgetParams.indentProvider = new SlashBasedIndentProvider();

        QueryableComboView comboView = new QueryableComboView(widgetParams, viewParams);
        
        return comboView;
    }

    /**
     * The filter rebuilds the hierarchy on every call. Each iteration becomes a TreeItem keyed by
     * its id and parent id, the factory links them into a tree and a fresh IterationFilter prunes
     * it. The nodes the factory returns for the root are then turned back into a list of
     * iterations.
     */
    public IViewModelBinder<QueryableComboAction, Iteration> getBinder(String attributeTypeId, final AttributeModel attributeModel) {
        return new FilteringBinder<QueryableComboAction, Iteration>(
                    new IterationToComboBinder(),
                    new IFiler<Iteration>() {
                        public IList<Iteration> filter(IList<Iteration> values) {
                            TreeFactory<TreeItem<Iteration>> treeFactory = new TreeFactory<TreeItem<Iteration>>(
                                    dojo.map(
                                        values.toArray(),
                                        new dojo.Mapper<Iteration,TreeItem<Iteration>>() {
                                            public TreeItem<Iteration> map(Iteration element, int index, Iteration[] array) {
                                                return new TreeItem<Iteration>(element.getId(), element.getParentId(), element);
                                            }
                                    }));
                            TreeNode<TreeItem<Iteration>> root = treeFactory.getRoot();
                            // A new filter per call resets the open-iteration counter, so each
                            // filtering pass gets its own quota of five open iterations; recent
                            // ids are looked up by this attribute's id, the same key the sync
                            // listener writes.
                            FilteringNodeVisitor<TreeItem<Iteration>> visitor = new FilteringNodeVisitor<TreeItem<Iteration>>(new IterationFilter(WindowContext.getRecentItems(attributeModel.getAttributeId())));
                            root.accept(visitor);
                            return _asValueList(treeFactory.getNodesForNode(root));
                        }
                    });
    }

    /**
     * Unwraps each node's TreeItem back to its Iteration, keeping the order of the nodes passed
     * in.
     */
    private IList<Iteration> _asValueList(TreeNode<TreeItem<Iteration>>[] nodes) {
        IList<Iteration> list = new ArrayList<Iteration>();
        for (TreeNode<TreeItem<Iteration>> treeNode : nodes) {
            list.add((Iteration)treeNode.getValue().getItem());
        }
        return list;
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Single-method callback that supplies the value-set filtering for FilteringBinder.
     */
    private static interface IFiler<T> extends IJSFunction {
        IList<T> filter(IList<T> values);
    }

    /**
     * Conversion between view and model values is delegated unchanged to the wrapped binder, while
     * filterValues is answered by the supplied filter alone, so the wrapped binder's own
     * filterValues is not called from here.
     */
    private static class FilteringBinder<V, M> extends AttributeViewModelBinder<V, M> {
        private AttributeViewModelBinder<V,M> _binder;
        private IFiler<M> _filter;

        public FilteringBinder(AttributeViewModelBinder<V, M> binder, IFiler<M> filter) {
            _binder = binder;
            _filter = filter;
        }

        @Override
        public V asViewValue(M modelValue) {
            return _binder.asViewValue(modelValue);
        }

        @Override
        public M asModelValue(V viewValue) {
            return _binder.asModelValue(viewValue);
        }

        @Override
        public IList<M> filterValues(IList<M> values) {
            return _filter.filter(values);
        }
    }

    /**
     * Decides, per visited tree node, whether an iteration stays among the proposals. Its
     * open-iteration count changes as nodes are visited, so one instance serves one traversal.
     */
    private static class IterationFilter extends DojoObject implements FilteringNodeVisitor.INodeFilter<TreeItem<Iteration>> {

        private String[] _recentItemIds;
        //Number of open iterations encountered during traversal
        private int _openCount; //incremented by 1 each time a visited iteration is open, up to a max of MAX_OPEN_ITERATIONS
        
        public IterationFilter(String[] recentItems) {
            _recentItemIds = recentItems;
            _openCount = 0;
        }
        
        /**
         * Checks run in order. An open iteration is kept while the quota lasts; once five have
         * been counted, later open ones fall through to the other rules. Null, recently used and
         * current iterations are kept. For the rest, with siblings [A, B(current), C, D, E], C
         * (distance 1) and D (distance 2) are shown, and E (distance 3) only if the next-iteration
         * fallback accepts it.
         */
        public boolean include(TreeNode<TreeItem<Iteration>> node) {
        	TreeItem<Iteration> treeItem = node.getValue();
            Iteration it = treeItem.getItem();
            
            //We want to include open iterations up to a maximum of MAX_OPEN_ITERATIONS
            if (it.isOpen() && _openCount < MAX_OPEN_ITERATIONS) {
            	_openCount++;
            	return true;
            }
            else if (it.isNull() || JSArrays.indexOf(_recentItemIds, it.getItemId()) != -1) {
                return true;
            } else if (it.isCurrent()) {
                return true;
            } 
            else { // only show future iterations which are very near to current iteration
                int distance = _distanceToCurrentSiblingIteration(node);
                if (distance > 0 && distance <= 2) {
                    return true; // show
                }
                return _isNextIteration(node); // this is a fallback behaviour, as we didn't find a good enough match in the same level. Try other branches.
            }
        }

        /**
         * True when the node's immediately preceding sibling has a current child, e.g. release R2
         * directly after release R1 whose child sprint is current. Root nodes and first children
         * give false.
         */
        private boolean _isNextIteration(TreeNode<TreeItem<Iteration>> node) {
            if (node.getParent() == null) {
                return false;
            }
            TreeNode<TreeItem<Iteration>>[] siblings = node.getParent().getChildren();
            int index = JSArrays.indexOf(siblings, node);
            if (index > 0) {
                TreeNode<TreeItem<Iteration>> previous = siblings[index -1];
                for (TreeNode<TreeItem<Iteration>> cur : previous.getChildren()) {
                    if (cur.getValue().getItem().isCurrent()) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        /**
         * Computes distance in the list between the given node and the current sibling iteration, if any. The return value is positive if the given node
         * is not the current node and the current node is one of its preceding siblings. Otherwise, -1 is returned.
         */
        private int _distanceToCurrentSiblingIteration(TreeNode<TreeItem<Iteration>> node) {
            if (node.getParent() == null) {
                return -1;
            }
            TreeNode<TreeItem<Iteration>>[] siblings = node.getParent().getChildren();
            int index = JSArrays.indexOf(siblings, node);
            // Scans preceding siblings from the first, so if several are current the earliest sets
            // the distance; e.g. a current sibling at index 1 and the node at index 3 gives 2.
            for (int i=0; i < index; ++i) {
                if (siblings[i].getValue().getItem().isCurrent()) {
                    return index - i;
                }
            }
            return -1;
        }
    }
}
