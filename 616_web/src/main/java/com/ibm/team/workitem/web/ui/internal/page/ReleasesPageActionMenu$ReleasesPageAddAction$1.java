/*
 * Dialog callback for adding a release: when invoked, it checks that the captured entry has a name
 * and then runs the insertion as a view model update.
 */
package com.ibm.team.workitem.web.ui.internal.page;

class ReleasesPageActionMenu$ReleasesPageAddAction$1
implements ReleasesDialog.IReleaseDialogCallback
{
  final ReleasesPageActionMenu.ReleasesPageAddAction this$1;
  private final ReleasesModel.ReleaseEntry val$entry;

  ReleasesPageActionMenu$ReleasesPageAddAction$1(ReleasesPageActionMenu.ReleasesPageAddAction action, ReleasesModel.ReleaseEntry entry)
  {
    this.this$1 = action;
    this.val$entry = entry;
  }

  public void invoke()
  {
    // A null or empty name stops the add without any message, so no nameless release reaches the
    // model.
    if ((this.val$entry.getName() == null) || (this.val$entry.getName().length() <= 0)) {
      return;
    }
    this.this$1.fModel.updateModel(new ReleasesPageActionMenu$ReleasesPageAddAction$1$1(this, this.val$entry));
  }
}
