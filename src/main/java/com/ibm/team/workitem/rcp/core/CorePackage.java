package com.ibm.team.workitem.rcp.core;

import com.ibm.team.workitem.rcp.core.impl.CorePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Package interface for model.  This follows generated code from EMF.
 * Includes subpackage of all the literals of the model
 */
public interface CorePackage extends EPackage {
    /**
    * The package name.
    */
    static final String eNAME = "core";

    /**
    * The package namespace URI.
    */
    static final String eNS_URI = "http:///com/ibm/magnolia/clientmodel.ecore";

    /**
    * The package namespace name.
    */
    static final String eNS_PREFIX = "com.ibm.magnolia.clientmodel";

    /**
    * The singleton instance of the package.
    */
    static final CorePackage eINSTANCE = CorePackageImpl.init();

    /**
    * The meta object id for the '<em>Adaptable Facade</em>' class.
    */
    static final int ADAPTABLE_FACADE = 9;

    static final int ADAPTABLE_FACADE_FEATURE_COUNT = 0;

    static final int CLIENT_MODEL_ROOT = 0;

    static final int WORK_ITEM_EDITOR_HISTORY = 1;

	static final int ADAPTABLE = 8;

	static final int ADAPTABLE_FEATURE_COUNT = 0;

	static final int CLIENT_MODEL_ROOT__WORK_ITEM_EDITOR_HISTORY = 0;

    /**
     * The feature id for queries
     */
    static final int CLIENT_MODEL_ROOT__QUERIES = 1;

    /**
     * The feature id for query views
     */
    static final int CLIENT_MODEL_ROOT__QUERY_VIEWS = 2;

    static final int CLIENT_MODEL_ROOT_FEATURE_COUNT = 3;

    static final int WORK_ITEM_EDITOR_HISTORY__INTERNAL_CONTENTS = 0;

    static final int WORK_ITEM_EDITOR_HISTORY_FEATURE_COUNT = 1;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY = 2;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY__DATE = 0;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY__WORK_ITEM = 1;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY__DESCRIPTION = 2;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY__REPOSITORY = 3;

    static final int WORK_ITEM_EDITOR_HISTORY_ENTRY_FEATURE_COUNT = 4;

    static final int QUERIES = 3;

    static final int QUERIES__INTERNAL_CONTENTS = 0;

    static final int QUERIES_FEATURE_COUNT = 1;

    static final int QUERY = 4;

    /**
     * The feature id for the '<em><b>Path</b></em>' feature in the query
     */
    static final int QUERY__PATH = 0;

    /**
     * The feature id for the '<em><b>Name</b></em>' feature in the query
     */
    static final int QUERY__NAME = 1;

    /**
     * The feature id for the '<em><b>Expression</b></em>' feature in the query
     */
    static final int QUERY__EXPRESSION = 2;

    /**
     * The feature id for the '<em><b>WorkItem</b></em>' feature in the query
     */
    static final int QUERY__WORK_ITEM = 3;
    
    /**
     * The feature id for the '<em><b>Repository</b></em>' feature in the query
     */
    static final int QUERY__REPOSITORY = 4;

	/**
	 * The feature id for the '<em><b>View ID</b></em>' feature in the query
	 */
	static final int QUERY__VIEW_ID = 5;

    /**
     * The feature id for the '<em><b>Descriptor</b></em>' feature in the query
     */
    static final int QUERY__DESCRIPTOR = 6;
    
    static final int QUERY_FEATURE_COUNT = 7;

    static final int QUERY_VIEW_COLUMN = 5;
    
    /**
     * The feature id for the '<em><b>Attribute Id</b></em>' feature in the query view column
     */
    static final int QUERY_VIEW_COLUMN__ATTRIBUTE = 0;
    
	/**
	 * The feature id for the '<em><b>Title</b></em>' feature in the query view column
	 */
	static final int QUERY_VIEW_COLUMN__TITLE = 1;
	
    /**
     * The feature id for the '<em><b>Sorting</b></em>' feature in the query view column
     */
	static final int QUERY_VIEW_COLUMN__SORTING = 2;

    /**
     * The feature id for the '<em><b>Sort Order</b></em>' feature in the query view column
     */
	static final int QUERY_VIEW_COLUMN__SORT_ORDER = 3;

	/**
     * The feature id for the '<em><b>Visible</b></em>' feature in the query view column
     */
	static final int QUERY_VIEW_COLUMN__VISIBLE = 4;

	/**
     * The feature id for the '<em><b>Width</b></em>' feature in the query view column
     */
	static final int QUERY_VIEW_COLUMN__WIDTH = 5;

	static final int QUERY_VIEW_COLUMN_FEATURE_COUNT = 6;
	
    static final int QUERY_VIEW = 6;

	/**
	 * The feature id for the '{@link String} <em><b>Name</b></em>' attribute on a
	 * {@link QueryView} model object.
	 */
	static final int QUERY_VIEW__NAME = 0;
	
	/**
     * The feature id for the '<em><b>Columns</b></em>' feature in the query view 
     */
	static final int QUERY_VIEW__COLUMNS = 1;
	
	/**
	 * The feature id for the '{@link String} <em><b>Repository</b></em>' attribute on a
	 * {@link QueryView} model object.
	 */
	static final int QUERY_VIEW__REPOSITORY = 2;

	/**
	 * The feature id for the '{@link com.ibm.team.repository.common.UUID} <em><b>UUID</b></em>' attribute on a
	 * {@link QueryView} model object.
	 */
	static final int QUERY_VIEW__UUID = 3;
	
	/**
	 * The feature id for the '{@link String} <em><b>Id</b></em>' attribute on a
	 * {@link QueryView} model object.
	 */
	static final int QUERY_VIEW__ID = 4;
	
	static final int QUERY_VIEW_FEATURE_COUNT = 5;

    static final int QUERY_VIEWS = 7;

    /**
     * The feature id for the '<em><b>Internal Contents</b></em>' containment
     * reference list. List contains query view objects
     */
    static final int QUERY_VIEWS__INTERNAL_CONTENTS = 0;
    static final int QUERY_VIEWS_FEATURE_COUNT = 1;
    
	/**
	 * The meta object id for the '<em>Expression</em>' data type. Corresponds to
	 * {@link com.ibm.team.workitem.common.expression.Expression}.
	 */
	static final int EXPRESSION = 10;
	
	/**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot <em>Client Model Root</em>}'.
    * @return the meta object for class '<em>Client Model Root</em>'.
    * @see com.ibm.team.workitem.rcp.core.ClientModelRoot
    * @generated
    */
    EClass getClientModelRoot();

    /**
    * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot#getWorkItemEditorHistory <em>Work Item Editor History</em>}'.
    * @return the meta object for the containment reference '<em>Work Item Editor History</em>'.
    * @see com.ibm.team.workitem.rcp.core.ClientModelRoot#getWorkItemEditorHistory()
    * @see #getClientModelRoot()
    * @generated
    */
    EReference getClientModelRoot_WorkItemEditorHistory();

    /**
    * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot#getQueries <em>Queries</em>}'.
    * @return the meta object for the containment reference '<em>Queries</em>'.
    * @see ClientModelRoot#getQueries()
    * @see #getClientModelRoot()
    */
    EReference getClientModelRoot_Queries();

    /**
    * Returns the meta object for the containment reference '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot#getQueryViews <em>Query Views</em>}'.
    * @return the meta object for the containment reference '<em>Query Views</em>'.
    * @see ClientModelRoot#getQueryViews()
    * @see #getClientModelRoot()
    */
    EReference getClientModelRoot_QueryViews();

	/**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistory <em>Work Item Editor History</em>}'.
    * @return the meta object for class '<em>Work Item Editor History</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistory
    * @generated
    */
    EClass getWorkItemEditorHistory();

    /**
    * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistory#getInternalContents <em>Internal Contents</em>}'.
    * @return the meta object for the containment reference list '<em>Internal Contents</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistory#getInternalContents()
    * @see #getWorkItemEditorHistory()
    * @generated
    */
    EReference getWorkItemEditorHistory_InternalContents();

	/**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry <em>Work Item Editor History Entry</em>}'.
    * @return the meta object for class '<em>Work Item Editor History Entry</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry
    * @generated
    */
    EClass getWorkItemEditorHistoryEntry();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getDate <em>Date</em>}'.
    * @return the meta object for the attribute '<em>Date</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getDate()
    * @see #getWorkItemEditorHistoryEntry()
    * @generated
    */
    EAttribute getWorkItemEditorHistoryEntry_Date();

    /**
    * Returns the meta object for the reference '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getWorkItem <em>Work Item</em>}'.
    * @return the meta object for the reference '<em>Work Item</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getWorkItem()
    * @see #getWorkItemEditorHistoryEntry()
    * @generated
    */
    EReference getWorkItemEditorHistoryEntry_WorkItem();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getDescription <em>Description</em>}'.
    * @return the meta object for the attribute '<em>Description</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getDescription()
    * @see #getWorkItemEditorHistoryEntry()
    * @generated
    */
    EAttribute getWorkItemEditorHistoryEntry_Description();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getRepository <em>Repository</em>}'.
    * @return the meta object for the attribute '<em>Repository</em>'.
    * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry#getRepository()
    * @see #getWorkItemEditorHistoryEntry()
    * @generated
    */
    EAttribute getWorkItemEditorHistoryEntry_Repository();

    /**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.Queries <em>Queries</em>}'.
    * @see com.ibm.team.workitem.rcp.core.Queries
    * @generated
    */
    EClass getQueries();

    /**
    * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.rcp.core.Queries <em>InternalContents</em>}'.
    * @see com.ibm.team.workitem.rcp.core.Queries
    * @generated
    */
    EReference getQueries_InternalContents();

     /**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.Query <em>Query</em>}'.
    * @see com.ibm.team.workitem.rcp.core.Query
    * @generated
    */
    EClass getQuery();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.Query#getPath <em>Path</em>}'.
    * @return the meta object for the attribute '<em>Path</em>'.
    * @see com.ibm.team.workitem.rcp.core.Query#getPath()
    * @see #getQuery()
    * @generated
    */
    EAttribute getQuery_Path();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.Query#getName <em>Name</em>}'.
    * @return the meta object for the attribute '<em>Name</em>'.
    * @see com.ibm.team.workitem.rcp.core.Query#getName()
    * @see #getQuery()
    * @generated
    */
    EAttribute getQuery_Name();
    
    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.Query#getExpression <em>Expression</em>}'.
    * @see com.ibm.team.workitem.rcp.core.Query#getExpression()
    * @generated
    */
    EAttribute getQuery_Expression();

    /**
    * Returns the meta object for the reference '{@link com.ibm.team.workitem.rcp.core.Query#getWorkItem <em>Work Item</em>}'.
    * @return the meta object for the reference '<em>Work Item</em>'.
    * @see com.ibm.team.workitem.rcp.core.Query#getWorkItem()
    * @see #getQuery()
    * @generated
    */
    EReference getQuery_WorkItem();

	/**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.Query#getRepository <em>Repository</em>}'.
    * @return the meta object for the attribute '<em>Repository</em>'.
    * @see com.ibm.team.workitem.rcp.core.Query#getRepository()
    * @see #getQuery()
    * @generated
    */
    EAttribute getQuery_Repository();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.Query#getViewId <em>View ID</em>}'.
    * @return the meta object for the attribute '<em>View ID</em>'.
    * @see com.ibm.team.workitem.rcp.core.Query#getViewId()
    * @see #getQuery()
    * @generated
    */
    EAttribute getQuery_ViewId();
    
    /**
     * Returns the reference object for attribute '{@link com.ibm.team.workitem.rcp.core.Query#getDescriptor <em>Descriptor</em>}'.
     * @return the meta object for the reference '<em>Descriptor</em>'.
     * @see com.ibm.team.workitem.rcp.core.Query#getDescriptor()
     * @see #getQuery()
     * @generated
     */
     EReference getQuery_Descriptor();
    
    /**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn <em>Query View Column</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn
    * @generated
    */
    EClass getQueryViewColumn();

     /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#getAttribute <em>Attribute Id</em>}'.
    * @return the meta object for the attribute '<em>Attribute Id</em>'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#getAttribute()
    * @see #getQueryViewColumn()
    * @generated
    */
    EAttribute getQueryViewColumn_Attribute();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#getTitle <em>Title</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#getTitle()
    * @generated
    */
    EAttribute getQueryViewColumn_Title();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#getSorting <em>Sorting</em>}'.
    * @return the meta object for the attribute '<em>Sorting</em>'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#getSorting()
    * @see #getQueryViewColumn()
    * @generated
    */
    EAttribute getQueryViewColumn_Sorting();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#getSortOrder <em>Sort Order</em>}'.
    * @return the meta object for the attribute '<em>Sort Order</em>'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#getSortOrder()
    * @see #getQueryViewColumn()
    * @generated
    */
    EAttribute getQueryViewColumn_SortOrder();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#isVisible <em>Visible</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#isVisible()
    * @generated
    */
    EAttribute getQueryViewColumn_Visible();

    /**
    * Returns the meta object for the attribute '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn#getWidth <em>Width</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViewColumn#getWidth()
    * @generated
    */
    EAttribute getQueryViewColumn_Width();

    /**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.QueryView <em>Query View</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryView
    * @generated
    */
    EClass getQueryView();

    /**
	 * Returns the meta object for the attribute
	 * '{@link com.ibm.team.workitem.rcp.core.QueryView#getName
	 * <em>Name</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.ibm.team.workitem.rcp.core.QueryView#getName()
	 * @see #getQueryView()
	 * @generated
	 */
    EAttribute getQueryView_Name();

    /**
    * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.rcp.core.QueryView <em>Columns</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryView
    * @generated
    */
    EReference getQueryView_Columns();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.ibm.team.workitem.rcp.core.QueryView#getRepository
	 * <em>Repository</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Repository</em>'.
	 * @see com.ibm.team.workitem.rcp.core.QueryView#getRepository()
	 * @see #getQueryView()
	 * @generated
	 */
    EAttribute getQueryView_Repository();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.ibm.team.workitem.rcp.core.QueryView#getUuid <em>Uuid</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>UUID</em>'.
	 * @see com.ibm.team.workitem.rcp.core.QueryView#getUuid()
	 * @see #getQueryView()
	 * @generated
	 */
    EAttribute getQueryView_Uuid();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.ibm.team.workitem.rcp.core.QueryView#getId <em>Id</em>}'.
	 * 
	 * @return the meta object for the attribute '<em>Id</em>'.
	 * @see com.ibm.team.workitem.rcp.core.QueryView#getId()
	 * @see #getQueryView()
	 * @generated
	 */
    EAttribute getQueryView_Id();

     /**
    * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.QueryViews <em>Query Views</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViews
    * @generated
    */
    EClass getQueryViews();

    /**
    * Returns the meta object for the containment reference list '{@link com.ibm.team.workitem.rcp.core.QueryViews <em>InternalContents</em>}'.
    * @see com.ibm.team.workitem.rcp.core.QueryViews
    * @generated
    */
    EReference getQueryViews_InternalContents();

	/**
	 * Returns the meta object for class '{@link com.ibm.team.workitem.rcp.core.Adaptable
	 * <em>Adaptable</em>}'.
	 * 
	 * @return the meta object for class '<em>Adaptable</em>'.
	 * @see com.ibm.team.workitem.rcp.core.Adaptable
	 * @generated
	 */
	EClass getAdaptable();

    /**
    * Returns the meta object for class '<em>Adaptable Facade</em>'.
    * @return the meta object for class '<em>Adaptable Facade</em>'.
    * @generated
    */
    EClass getAdaptableFacade();

    /**
	 * Returns the meta object for data type
	 * '{@link com.ibm.team.workitem.common.expression.Expression <em>Expression</em>}'.
	 * @see com.ibm.team.workitem.common.expression.Expression
	 * @model instanceClass="com.ibm.team.workitem.common.expression.Expression"
	 * @generated
	 */
	EDataType getExpression();

    /**
    * Returns the factory that creates the instances of the model.
    * @return the factory that creates the instances of the model.
    * @generated
    */
    CoreFactory getCoreFactory();

    /**
    * <!-- begin-user-doc --> Defines literals for the meta objects that represent
    * <ul>
    *   <li>each class,</li>
    *   <li>each feature of each class,</li>
    *   <li>each enum,</li>
    *   <li>and each data type</li>
    * </ul>
    * <!-- end-user-doc -->
    *
    * @generated
    */
    interface Literals {
        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.ClientModelRoot <em>Client Model Root</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.ClientModelRoot
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getClientModelRoot()
        * @generated
        */
        static final EClass CLIENT_MODEL_ROOT =  eINSTANCE.getClientModelRoot();

        /**
        * The meta object literal for the '<em><b>Work Item Editor History</b></em>' containment reference feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference CLIENT_MODEL_ROOT__WORK_ITEM_EDITOR_HISTORY =  eINSTANCE.getClientModelRoot_WorkItemEditorHistory();

        /**
        * The meta object literal for the '<em><b>Queries</b></em>' containment reference feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference CLIENT_MODEL_ROOT__QUERIES =  eINSTANCE.getClientModelRoot_Queries();

        /**
        * The meta object literal for the '<em><b>Query Views</b></em>' containment reference feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference CLIENT_MODEL_ROOT__QUERY_VIEWS =  eINSTANCE.getClientModelRoot_QueryViews();

        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistory <em>Work Item Editor History</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistory
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getWorkItemEditorHistory()
        * @generated
        */
        static final EClass WORK_ITEM_EDITOR_HISTORY =  eINSTANCE.getWorkItemEditorHistory();

        /**
        * The meta object literal for the '<em><b>Internal Contents</b></em>' containment reference list feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference WORK_ITEM_EDITOR_HISTORY__INTERNAL_CONTENTS =  eINSTANCE.getWorkItemEditorHistory_InternalContents();

        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry <em>Work Item Editor History Entry</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getWorkItemEditorHistoryEntry()
        * @generated
        */
        static final EClass WORK_ITEM_EDITOR_HISTORY_ENTRY =  eINSTANCE.getWorkItemEditorHistoryEntry();

        /**
        * The meta object literal for the '<em><b>Date</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute WORK_ITEM_EDITOR_HISTORY_ENTRY__DATE =  eINSTANCE.getWorkItemEditorHistoryEntry_Date();

        /**
        * The meta object literal for the '<em><b>Work Item</b></em>' reference feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference WORK_ITEM_EDITOR_HISTORY_ENTRY__WORK_ITEM =  eINSTANCE.getWorkItemEditorHistoryEntry_WorkItem();

        /**
        * The meta object literal for the '<em><b>Description</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute WORK_ITEM_EDITOR_HISTORY_ENTRY__DESCRIPTION =  eINSTANCE.getWorkItemEditorHistoryEntry_Description();

        /**
        * The meta object literal for the '<em><b>Repository</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute WORK_ITEM_EDITOR_HISTORY_ENTRY__REPOSITORY =  eINSTANCE.getWorkItemEditorHistoryEntry_Repository();

        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.Queries <em>Queries</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.Queries
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getQueries()
        * @generated
        */
        static final EClass QUERIES =  eINSTANCE.getQueries();

        /**
        * The meta object literal for the '<em><b>Internal Contents</b></em>' containment reference list feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference QUERIES__INTERNAL_CONTENTS =  eINSTANCE.getQueries_InternalContents();
        
        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.Query <em>Query</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.Query
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getQuery()
        * @generated
        */
        static final EClass QUERY =  eINSTANCE.getQuery();

        /**
        * The meta object literal for the '<em><b>Path</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY__PATH =  eINSTANCE.getQuery_Path();

        /**
        * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY__NAME =  eINSTANCE.getQuery_Name();

        /**
        * The meta object literal for the '<em><b>Expression</b></em>' attribute feature.
        * @generated
        */
        static final EAttribute QUERY__EXPRESSION =  eINSTANCE.getQuery_Expression();

        /**
        * The meta object literal for the '<em><b>Work Item</b></em>' reference feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EReference QUERY__WORK_ITEM =  eINSTANCE.getQuery_WorkItem();
        
        /**
    	* The meta object literal for the '<em><b>Repository</b></em>' attribute feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY__REPOSITORY =  eINSTANCE.getQuery_Repository();

        /**
    	* The meta object literal for the '<em><b>View ID</b></em>' attribute feature.
    	* @generated
    	*/
        static final EAttribute QUERY__VIEW_ID =  eINSTANCE.getQuery_ViewId();

        /**
         * The meta object literal for the '<em><b>Descriptor</b></em>' reference feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
        static final EReference QUERY__DESCRIPTOR =  eINSTANCE.getQuery_Descriptor();

        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.QueryViewColumn <em>Query View Column</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.QueryViewColumn
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getQueryViewColumn()
        * @generated
        */
        static final EClass QUERY_VIEW_COLUMN =  eINSTANCE.getQueryViewColumn();

        /**
        * The meta object literal for the '<em><b>Attribute</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY_VIEW_COLUMN__ATTRIBUTE =  eINSTANCE.getQueryViewColumn_Attribute();

        /**
    	* The meta object literal for the '<em><b>Title</b></em>' attribute feature.
    	* <!-- begin-user-doc --> <!-- end-user-doc -->
    	* @generated
    	*/
        static final EAttribute QUERY_VIEW_COLUMN__TITLE =  eINSTANCE.getQueryViewColumn_Title();

        /**
        * The meta object literal for the '<em><b>Sorting</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY_VIEW_COLUMN__SORTING =  eINSTANCE.getQueryViewColumn_Sorting();

        /**
        * The meta object literal for the '<em><b>Sort Order</b></em>' attribute feature.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @generated
        */
        static final EAttribute QUERY_VIEW_COLUMN__SORT_ORDER =  eINSTANCE.getQueryViewColumn_SortOrder();

        /**
        * The meta object literal for the '<em><b>Visible</b></em>' attribute feature.
        * @generated
        */
        static final EAttribute QUERY_VIEW_COLUMN__VISIBLE =  eINSTANCE.getQueryViewColumn_Visible();

        /**
        * The meta object literal for the '<em><b>Width</b></em>' attribute feature.
        * @generated
        */
        static final EAttribute QUERY_VIEW_COLUMN__WIDTH =  eINSTANCE.getQueryViewColumn_Width();

        /**
        * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.QueryView <em>Query View</em>}' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.QueryView
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getQueryView()
        * @generated
        */
        static final EClass QUERY_VIEW =  eINSTANCE.getQueryView();

		/**
		 * The meta object literal for the '<em><b>Name</b></em>' attribute
		 * feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
        static final EAttribute QUERY_VIEW__NAME =  eINSTANCE.getQueryView_Name();

		/**
		 * The meta object literal for the '<em><b>Columns</b></em>' containment
		 * reference list feature. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
        static final EReference QUERY_VIEW__COLUMNS =  eINSTANCE.getQueryView_Columns();

		/**
		 * The meta object literal for the '<em><b>Repository</b></em>'
		 * attribute feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
        static final EAttribute QUERY_VIEW__REPOSITORY =  eINSTANCE.getQueryView_Repository();

		/**
		 * The meta object literal for the '<em><b>UUID</b></em>' attribute
		 * feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
        static final EAttribute QUERY_VIEW__UUID =  eINSTANCE.getQueryView_Uuid();

		/**
		 * The meta object literal for the '<em><b>ID</b></em>' attribute
		 * feature.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
        static final EAttribute QUERY_VIEW__ID =  eINSTANCE.getQueryView_Id();

        /**
         * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.QueryViews <em>Query Views</em>}' class.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @see com.ibm.team.workitem.rcp.core.QueryViews
         * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getQueryViews()
         * @generated
         */
         static final EClass QUERY_VIEWS =  eINSTANCE.getQueryViews();

         /**
         * The meta object literal for the '<em><b>Internal Contents</b></em>' containment reference list feature.
         * <!-- begin-user-doc --> <!-- end-user-doc -->
         * @generated
         */
         static final EReference QUERY_VIEWS__INTERNAL_CONTENTS =  eINSTANCE.getQueryViews_InternalContents();

		/**
		 * The meta object literal for the '{@link com.ibm.team.workitem.rcp.core.Adaptable
		 * <em>Adaptable</em>}' class.
		 * <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getAdaptable()
		 * @generated
		 */
        static final EClass ADAPTABLE = eINSTANCE.getAdaptable();

        /**
        * The meta object literal for the '<em>Adaptable Facade</em>' class.
        * <!-- begin-user-doc --> <!-- end-user-doc -->
        * @see com.ibm.team.workitem.rcp.core.impl.CorePackageImpl#getAdaptableFacade()
        * @generated
        */
        static final EClass ADAPTABLE_FACADE = eINSTANCE.getAdaptableFacade();

	    /**
    	* The meta object literal for the '<em>Expression</em>' data type.
    	* @generated
    	*/
	    static final EDataType EXPRESSION =  eINSTANCE.getExpression();
	}

}
