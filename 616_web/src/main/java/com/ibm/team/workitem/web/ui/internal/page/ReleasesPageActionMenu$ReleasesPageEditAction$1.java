/*
 * Edit dialog callback: when invoked, it runs an update on the row's view model that refreshes the
 * row and marks the page dirty.
 */
package com.ibm.team.workitem.web.ui.internal.page;

class ReleasesPageActionMenu$ReleasesPageEditAction$1
implements ReleasesDialog.IReleaseDialogCallback
{
  final ReleasesPageActionMenu.ReleasesPageEditAction this$1;

  ReleasesPageActionMenu$ReleasesPageEditAction$1(ReleasesPageActionMenu.ReleasesPageEditAction action)
  {
    this.this$1 = action;
  }

  public void invoke()
  {
    this.this$1.fRowEntry.getModel().updateModel(new ReleasesPageActionMenu$ReleasesPageEditAction$1$1(this));
  }
}
