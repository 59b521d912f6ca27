package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Base for a dialog section with a label and a check-box tree whose checked items are held in the
 * observable set "checked". The section reports an error status while nothing is checked. All
 * layout work happens in the constructor through the overridable hooks.
 */
@SuppressWarnings("unchecked")
//FIXME: rename
//FIXME: why is this SCM specific
public abstract class ScmTreeDialogViewer
{
   protected Composite composite;
   protected WritableValue validationStatus;
   public SimpleTreeViewer treeViewer;
   public WritableSetWithListeners checked;
   public WritableSetWithListeners rootSet;

   protected Object inputData;
   
   protected abstract Comparator getSorter();
   protected abstract String getStatusMessage(Object input);
   protected abstract SimpleTreeViewer createTreeViewer(JobRunner jobRunner);
   protected abstract void getInitialTreeRoots(Object input);
   protected abstract IObservableValue getValidationStatus();

   // may override the methods in subclass to give use side buttons
   protected void createSideButtons(Composite buttonsComposite, JobRunner jobRunner, Object input) {

   }

   // override this and createSideButtons to use side buttons
   protected boolean isCreateSideButtons() {
      return false;
   }
   
   protected abstract String getLabelText();
   
   // may override the methods in subclass to give more control (e.g. show two lables one for checked, another for uncheck)
   protected void createDialogSpecificControls(Composite composite, JobRunner jobRunner) {

   }
   
   // may override the methods in subclass to give any specific configuration after the created tree viewer
   protected void setControlState() {
      
   }
   public abstract Composite getControl();

   // FIXME: move this to a subclass?
   public ScmTreeDialogViewer(Composite parent, Object input)
   {
      // The hooks below run from this constructor, before any subclass field initializers.
      // Overrides must not rely on subclass instance fields.
      this.inputData = input;
      this.checked = new WritableSetWithListeners();
      validationStatus = new WritableValue();
      validationStatus.setValue(Status.OK_STATUS);
      composite = new Composite(parent, SWT.NONE);
      // isCreateSideButtons() is asked three times. It must return the same answer each time, or
      // the label span and the column count will disagree.
      if (isCreateSideButtons()) {
         GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
      } else {
         GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(composite);
      }
      GridDataFactory.fillDefaults().applyTo(composite);
      JobRunner jobRunner = new JobRunner(true);

      rootSet = new WritableSetWithListeners();
      // rootSet is created just before this call so the implementation can fill it. It becomes the
      // tree input at the end of the constructor.
      getInitialTreeRoots(this.inputData);
   
      createDialogSpecificControls(composite, jobRunner);
      
      // The label is added after the dialog-specific controls, so in grid order those controls sit
      // above it.
      Label label = new Label(composite, SWT.NONE);
      label.setText(getLabelText());
      if (isCreateSideButtons()) {
         GridDataFactory.defaultsFor(label).span(2, 1).applyTo(label);
      } else {
         GridDataFactory.defaultsFor(label).applyTo(label);
      }

      treeViewer = createTreeViewer(jobRunner);
      Tree tree = treeViewer.getTree();
      
      if (isCreateSideButtons()) {
         Composite buttonsComposite = new Composite(composite, SWT.NONE);
         createSideButtons(buttonsComposite, jobRunner, input);
         GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);
         GridDataFactory.defaultsFor(buttonsComposite).applyTo(buttonsComposite);
      }
      
      setControlState();
      
      Dialog.applyDialogFont(composite);
      GridDataFactory.defaultsFor(tree).grab(true, true).applyTo(tree);

      // make sure we stay up to date
      checked.addChangeListener(new IChangeListener()
      {
         public void handleChange(ChangeEvent event)
         {
            // The status is only recomputed when "checked" changes. Until the first change it
            // stays OK, even if nothing is checked.
            String statusMessage = getStatusMessage(input);
            validationStatus.setValue(checked.isEmpty() ? StatusUtil.newStatus(this, statusMessage) : Status.OK_STATUS);
         }
      });

      treeViewer.setSorter(getSorter());
      // The input is set after the sorter, so the first population is already sorted.
      treeViewer.setInput(rootSet);
   }

   /**
    * Attaches listeners that keep the checked state of the tree nodes and the
    * checked set in sync, treating items that compare as equal as the same item.
    * @param overlap filter selecting the added items that get checked
    * @param comparator decides whether two items are the same
    */
   protected void addCheckedListener(final IFilter overlap, final Comparator<Object> comparator)
   {
      // Two items count as the same when the comparator returns 0. Ticking or unticking one tree
      // item applies to every known element equal to it, including the item's own data.
      treeViewer.getTree().addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            int detail = e.detail;
            if (detail == SWT.CHECK)
            {
               TreeItem item = (TreeItem) e.item;
               if (item.getChecked())
               {
                  List<Object> toggle = new ArrayList<Object>();
                  // This is a linear scan of all known elements on every check click.
                  for (Object o : treeViewer.getKnownElements())
                  {
                     if (comparator.compare(o, item.getData()) == 0)
                        toggle.add(o);
                  }
                  //Check this item and all identical items
                  checked.addAll(toggle);
               }
               else
               {
                  List<Object> toggle = new ArrayList<Object>();
                  for (Object o : treeViewer.getKnownElements())
                  {
                     if (comparator.compare(o, item.getData()) == 0)
                        toggle.add(o);
                  }
                  //uncheck everything with the same object as this item
                  checked.removeAll(toggle);
               }
            }
         }
      });

      //When items are added to the viewer, check those selected by the filter
      //or matching an already checked item; drop removed items from the checked set.
      treeViewer.getKnownElements().addSetChangeListener(new ISetChangeListener()
      {
         public void handleSetChange(SetChangeEvent event)
         {
            // The known-elements set can still change while the tree is being torn down, so
            // nothing is touched once the tree is disposed.
            if (treeViewer.getTree().isDisposed())
               return;

            Set<Object> set = new HashSet<Object>();
            for (Object o : event.diff.getAdditions())
            {
               // A newly shown element starts checked if the filter selects it, or if an element
               // equal to it is already checked. Duplicates that appear later inherit the checked
               // state.
               if (overlap.select(o) || contains(checked, o, comparator))
                  set.add(o);
            }
            checked.addAll(set);

            set.clear();
            for (Object o : event.diff.getRemovals())
            {
               // Only the removed object itself leaves "checked". Other comparator-equal elements
               // that are still present stay checked.
               if (contains(checked, o, comparator))
                  set.add(o);
            }
            checked.removeAll(set);
         }
      });

      //Make sure changes to the checked set show up in the tree
      checked.addSetChangeListener(new ISetChangeListener()
      {
         public void handleSetChange(SetChangeEvent event)
         {
            // Only tree items that already exist are visited, depth-first from the roots. Elements
            // without an item are skipped.
            Map<TreeItem, Object> map = new HashMap<TreeItem, Object>();
            Set<Object> set = new HashSet<Object>();
            set.addAll(event.diff.getAdditions());
            set.addAll(event.diff.getRemovals());
            getTreeItems(treeViewer.getTree().getItems(), set, map, comparator);
            for (Map.Entry<TreeItem, Object> entry : map.entrySet())
            {
               // If a value matches both additions and removals, the removal runs second and
               // leaves the item unchecked.
               if (contains(event.diff.getAdditions(), entry.getValue(), comparator))
               {
                  entry.getKey().setChecked(true);
               }
               if (contains(event.diff.getRemovals(), entry.getValue(), comparator))
               {
                  entry.getKey().setChecked(false);
               }
            }
         }
      });
   }
   
   // FIXME: this should be a collections utils method
   // it iterates through the set and then looks at the set and does a compare, and there are similar methods in clueless places all over our code base
   public boolean contains(Set set, Object o, Comparator<Object> comparator) {
      // This is a linear scan that treats a comparator result of 0 as equality. An empty set gives
      // false.
      for (Object inSet : set) {
         if (comparator.compare(inSet, o) == 0) {
            return true;
         }
      }
      return false;
   }

   // FIXME: this should be in a generic Collections Util
   public void getTreeItems(TreeItem[] items, Set keys, Map<TreeItem, Object> map, Comparator<Object> comparator)
   {
      for (TreeItem item : items)
      {
         // Item data can be null. The comparator then receives null as its second argument.
         Object data = item.getData();
         if (contains(keys, data, comparator))
            map.put(item, data);
         // Recursion covers every descendant. Each TreeItem is a map key only once.
         getTreeItems(item.getItems(), keys, map, comparator);
      }
   }
}
