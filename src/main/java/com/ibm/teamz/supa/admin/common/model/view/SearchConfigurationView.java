package com.ibm.teamz.supa.admin.common.model.view;

/**
 * View object for Search Configuration view.
 *
 */
public class SearchConfigurationView {

}
