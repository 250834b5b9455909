/*
 * Edits, saves, deletes and applies bank account filters in an Eclipse view whose secondary id is
 * either a filter name or "new". A filter is either criteria-based, built from six per-attribute
 * selection controls with a preview tree beside them, or a list of checked bank accounts. The
 * criteriaMode flag picks which of the two panes lives inside containerComposite, and the radio
 * buttons swap them by disposing one pane and building the other. Save and apply both validate the
 * current pane, turn it into a Filter and check that it matches at least one account. Save stores
 * the filter; apply posts it as an unsaved event and closes the view.
 */
package be.wellalix.ibs6.ort.filter.views;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.FilterSelectionControl;
import be.wellalix.ibs6.ort.common.controls.IQueryControl;
import be.wellalix.ibs6.ort.common.controls.ListSectionControl;
import be.wellalix.ibs6.ort.common.ui.ViewPartWithConfirmationOnClose;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.dal.GenericDao;
import be.wellalix.ibs6.ort.filter.FilterActivator;
import be.wellalix.ibs6.ort.filter.content.FilterSearchTreeContentProvider;
import be.wellalix.ibs6.ort.filter.viewers.AccountFilterTreeViewer;
import be.wellalix.ibs6.ort.filter.viewers.FilterTreeViewer;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.criteria.Criterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.StringCriterion;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Holds the widgets of both panes in fields. Only the pane matching criteriaMode exists at a time;
 * after a switch, the fields of the other pane are null or point to disposed widgets.
 */
public class FilterView extends ViewPartWithConfirmationOnClose {
  /**
   * View id used to open this view. Each open instance is told apart by its secondary id, which
   * init reads as the filter name.
   */
  public final static String ID = "be.wellalix.ibs6.ort.filter.view";

  Logger logger = Logger.getLogger(FilterView.class);

  private FormToolkit toolkit;

  /**
   * Name given to the unsaved filter that applyFilter builds and carries in the posted event.
   */
  public static final String ADHOC_NAME = "[adhoc filter]";
  private Form form, resultForm;
  private ScrolledForm criteriaForm;
  private Combo filterCombo;
  private Button showButton, saveButton, deleteButton, clearButton, showCriteria, showList,
    applyButton, cancelButton;

  private ListSectionControl listSectionControl;
  private Section bankSection, currencySection, categorySection, aliasSection, holderSection,
    numberSection;

  private FilterSelectionControl bankControl, currencyControl, categoryControl, aliasControl,
    holderControl, numberControl;
  private Composite queryControlComposite, accountListContainer, sashComposite, containerComposite;

  private FilterTreeViewer resultViewer;

  private AccountFilterTreeViewer accountViewer;

  /**
   * Secondary id of this view: the name of the filter being edited, or "new" for a fresh one. It
   * is not changed after init.
   */
  private String filterName;

  private SashForm sashForm;

  /**
   * Set by checkForModeAndCriteria when the opening name matches a stored filter. It disables the
   * name combo and lets onSave skip the overwrite question.
   */
  private boolean editMode = false;
  /**
   * True while the criteria pane is shown and false while the account list is shown; validate,
   * saveFilter, applyFilter and the Clear button all branch on it.
   */
  private boolean criteriaMode = true;

  @Override
  public void init(IViewSite site) throws PartInitException {
    // init runs before createPartControl, so filterName is already known when the filter pane
    // decides between loading a stored filter and starting blank.
    super.init(site);
    this.filterName = site.getSecondaryId();
    setFilterTabTitle(filterName);
  }

  @Override
  public void createPartControl(Composite parent) {

    // The form body is a one-column grid with four rows in this order: filter pane, separator,
    // container for the criteria or list pane, and the button row.
    toolkit = new FormToolkit(parent.getDisplay());
    form = toolkit.createForm(parent);
    GridLayout gridLayout = new GridLayout();
    form.getBody().setLayout(gridLayout);
    GridData gdForm = new GridData(GridData.FILL_HORIZONTAL);
    gdForm.grabExcessHorizontalSpace = true;
    gdForm.horizontalAlignment = SWT.FILL;
    form.getBody().setLayoutData(gdForm);

    // FilterPane
    createFilterPaneUI(form.getBody());



    // separation between filer pane and criteria pane.
    Composite headerSeparator = toolkit.createCompositeSeparator(form.getBody());
    GridData separatorGrid = new GridData();
    separatorGrid.horizontalAlignment = SWT.FILL;
    separatorGrid.heightHint = 3;// 0 to specify 'nothing'
    headerSeparator.setLayoutData(separatorGrid);

    // containerComposite stays for the life of the view. The radio buttons dispose and recreate
    // only its child, which is sashComposite or accountListContainer.
    containerComposite = toolkit.createComposite(form.getBody());
    GridData gdContainerComposite = new GridData(GridData.FILL_BOTH);
    gdContainerComposite.grabExcessHorizontalSpace = true;
    gdContainerComposite.grabExcessVerticalSpace = true;
    containerComposite.setLayoutData(gdContainerComposite);
    final GridLayout gridLayoutComposite = new GridLayout();
    // initialize the margins to zero
    gridLayoutComposite.marginWidth = 0;
    gridLayoutComposite.marginHeight = 0;
    gridLayoutComposite.marginBottom = 0;
    containerComposite.setLayout(gridLayoutComposite);
    containerComposite.setVisible(true);
    containerComposite.setBackground(containerComposite.getDisplay().getSystemColor(
        SWT.COLOR_BLACK));
    // Selection component
    if (criteriaMode) {
      // createFilterPaneUI must run before this choice: it calls checkForModeAndCriteria, which
      // sets criteriaMode from the stored filter, so a filter holding bank accounts opens straight
      // in list mode.
      createSelectionComponentUI(containerComposite);
    } else {
      createAccountListSectionUI(containerComposite);
    }
    // Syncs the radio buttons with criteriaMode and, in criteria mode, loads the stored criteria
    // into the controls. In list mode the checks are set later, when the account loading job
    // finishes.
    setSelectionComponentValues();

    Composite buttonsComposite = toolkit.createComposite(form.getBody());
    // Two equal columns: the Show button sits at the end of the left column, and the
    // save/apply/cancel group sits in the right column.
    buttonsComposite.setLayout(new GridLayout(2, true));
    GridData gdButtonsComposite = new GridData(GridData.FILL_HORIZONTAL);
    gdButtonsComposite.grabExcessHorizontalSpace = true;
    buttonsComposite.setLayoutData(gdButtonsComposite);

    GridData gdShowButton = new GridData();
    gdShowButton.horizontalAlignment = GridData.END;
    Composite showComposite = toolkit.createComposite(buttonsComposite);
    showComposite.setLayoutData(gdShowButton);
    showComposite.setLayout(new GridLayout());

    showButton = toolkit.createButton(showComposite, Messages.getString("FilterView.show"),
        SWT.PUSH);
    showButton.addSelectionListener(buttonSelection);
    // Show previews criteria results only, so it is hidden while the list pane is up; the radio
    // handler toggles it.
    showButton.setVisible(criteriaMode);

    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    gd2.horizontalAlignment = GridData.END;
    gd2.grabExcessHorizontalSpace = true;
    Composite buttons = toolkit.createComposite(buttonsComposite);
    buttons.setLayoutData(gd2);
    buttons.setLayout(new GridLayout(3, false));
    createButtonPaneUI(buttons); // Button Pane

  }

  private void createFilterPaneUI(Composite parent) {
    Section section = toolkit.createSection(parent,
        Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    section.setText(Messages.getString("FilterView.header"));
    final GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = SWT.FILL;
    section.setLayoutData(gridData);
    Composite client = toolkit.createComposite(section);
    GridLayout layout = new GridLayout(4, false);
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 10;
    client.setLayout(layout);
    client.setLayoutData(gridData);

    toolkit.createLabel(client, Messages.getString("FilterView.name"));
    // A border style without READ_ONLY keeps the combo editable, so a new filter name can be
    // typed; the text is capped at 60 characters.
    filterCombo = new Combo(client, SWT.BORDER);
    GridData gdCombo = new GridData();
    gdCombo.widthHint = 275;
    filterCombo.setLayoutData(gdCombo);
    filterCombo.setTextLimit(60);

    // Fills the combo with all stored names sorted case-insensitively; for example "beta",
    // "Alpha", "gamma" become "Alpha", "beta", "gamma". A null DAO or a null list leaves the combo
    // empty.
    FilterDao filterDao = FilterActivator.getFilterDao();
    if (filterDao != null) {
      final List<Filter> filters = filterDao.getAll();
      if (filters != null) {
        String[] filterNames = new String[filters.size()];
        int k = 0;
        for (Filter filter : filters) {
          logger.debug("Populating filter combo with name: " + filter.getName());
          filterNames[k] = filter.getName();
          k++;
        }
        Arrays.sort(filterNames, String.CASE_INSENSITIVE_ORDER);
        filterCombo.setItems(filterNames);
      }
    }

    // For "new" the combo starts blank. Any other secondary id is shown as the name and looked up
    // to set editMode and criteriaMode.
    if (!"new".equals(filterName)) {
      filterCombo.setText(filterName);
      checkForModeAndCriteria(filterName);
    }
    else
      filterCombo.setText("");

    logger.debug("Is this in edit mode: " + editMode);
    // In edit mode the name is locked, so the view keeps editing the filter it was opened for.
    filterCombo.setEnabled(!editMode);

    filterCombo.addSelectionListener(comboSelection);

    clearButton = toolkit.createButton(client, Messages.getString("FilterView.clear"), SWT.PUSH);
    clearButton.addSelectionListener(buttonSelection);

    deleteButton = toolkit.createButton(client, Messages.getString("FilterView.delete"), SWT.PUSH);
    // Delete starts disabled and is enabled only once a stored filter is picked in the combo or
    // added through addFilter.
    deleteButton.setEnabled(false);
    deleteButton.addSelectionListener(buttonSelection);

    GridData gdCheckBox = new GridData();
    // A span of 4 puts each radio button on its own full row under the four-column name row.
    gdCheckBox.horizontalSpan = 4;


    // Radio button implementation of show mode
    showCriteria =
        toolkit.createButton(client, Messages.getString("FilterView.showcriteria"), SWT.RADIO);
    showCriteria.setLayoutData(gdCheckBox);
    showList =
        toolkit.createButton(client, Messages.getString("FilterView.showaccountlist"), SWT.RADIO);
    showList.setLayoutData(gdCheckBox);


    // Both radios share buttonSelection. SWT fires a selection for the radio losing the check as
    // well as the one gaining it, so the handler also tests getSelection.
    showCriteria.addSelectionListener(buttonSelection);
    showList.addSelectionListener(buttonSelection);
    section.setClient(client);
  }

  /**
   * Returns true only when a stored filter with this name exists; editMode then becomes true, and
   * criteriaMode is true when the filter's bank account list is null or empty and false otherwise.
   * A missing DAO or filter leaves both flags untouched, and an exception from the lookup forces
   * criteria mode.
   */
  private boolean checkForModeAndCriteria(String filterName) {
    try {
      FilterDao filterDao = FilterActivator.getFilterDao();
      if (filterDao == null)
        return false;

      final Filter filter = filterDao.getByName(filterName);
      if (filter == null)
        return false;

      editMode = true;
      if (filter.getBankAccounts() == null || filter.getBankAccounts().isEmpty()) {
        criteriaMode = true;
      } else
        criteriaMode = false;

      return true;
    } catch (Exception e) {
      logger.error("The filter: " + filterName + " didn't exsit");
      criteriaMode = true;
    }
    return false;
  }

  /**
   * Builds the criteria-mode child of containerComposite: a horizontal sash with the criteria
   * controls on the left and the preview tree on the right. Each run reassigns the six controls,
   * their sections and resultViewer.
   */
  private void createSelectionComponentUI(Composite parent) {

    // Creation of the SASH Component
    sashComposite = toolkit.createComposite(parent);
    sashComposite.setLayout(new GridLayout());
    GridData gdSashComposite = new GridData(GridData.FILL_BOTH);
    gdSashComposite.grabExcessHorizontalSpace = true;
    gdSashComposite.grabExcessVerticalSpace = true;
    sashComposite.setLayoutData(gdSashComposite);
    sashForm = new SashForm(sashComposite, SWT.HORIZONTAL);
    // SASH_WIDTH is a public field on SashForm, so it is set directly.
    sashForm.SASH_WIDTH = 5; // increase the width of the sash
    sashForm.setLayoutData(gdSashComposite);

    createCriteriaPaneUI(sashForm); // Criteria Section pane


    createResultPaneUI(sashForm); // Result Pane

    // provide relative width to the panes: left= 2 right = 1
    sashForm.setWeights(new int[] {2, 1});
  }

  private void createCriteriaPaneUI(Composite parent) {

    // A scrolled form lets the six sections grow past the visible height; the same form is also
    // handed to each FilterSelectionControl.
    criteriaForm = toolkit.createScrolledForm(parent);
    criteriaForm.getBody().setLayout(new GridLayout());
    // criteria section and it's controls;

    Section criteriaSection =
        toolkit.createSection(criteriaForm.getBody(),
            Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    criteriaSection.setText(Messages.getString("FilterView.criteriapane"));
    final GridData data = new GridData();
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = SWT.FILL;
    criteriaSection.setLayoutData(data);
    criteriaSection.setLayout(new FillLayout());
    Composite client = toolkit.createComposite(criteriaSection);
    client.setLayout(new GridLayout());

    // Criteria Panel Section and it's controls
    BankAccountDao bankAccountDao = FilterActivator.getBankAccountDao();
    // One section per attribute, each holding a FilterSelectionControl bound to an
    // EntityAttribute. updateQueryControl, getCriteria and getFilterCriteria rely on these same
    // six control and attribute pairs.
    listSectionControl = new ListSectionControl(toolkit);
    bankSection = listSectionControl.createSection(client, ICommonConstant.BANK, 2);
    bankControl =
        createAdvanceQueryControlSection(bankSection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_BANKSERVICE);

    numberSection = listSectionControl.createSection(client, ICommonConstant.ACCOUNTNUMBER, 2);
    numberControl =
        createAdvanceQueryControlSection(numberSection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_REPRESENTATION);

    holderSection = listSectionControl.createSection(client, ICommonConstant.ACCOUNTHOLDER, 2);
    holderControl =
        createAdvanceQueryControlSection(holderSection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_HOLDER);

    aliasSection = listSectionControl.createSection(client, ICommonConstant.ALIAS, 2);
    aliasControl =
        createAdvanceQueryControlSection(aliasSection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_ALIAS);

    currencySection = listSectionControl.createSection(client, ICommonConstant.ACCOUNTCURRENCY, 2);
    currencyControl =
        createAdvanceQueryControlSection(currencySection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_CURRENCY);

    categorySection = listSectionControl.createSection(client, ICommonConstant.CATEGORY, 2);
    categoryControl =
        createAdvanceQueryControlSection(categorySection, bankAccountDao,
            EntityAttribute.BANKACCOUNT_TYPE);

    criteriaSection.setClient(client);
  }

  private void createButtonPaneUI(Composite parent) {
    // Three buttons fill the three-column grid set up by the caller, and all of them route through
    // buttonSelection.
    saveButton = toolkit.createButton(parent, Messages.getString("FilterView.save"), SWT.PUSH);
    saveButton.addSelectionListener(buttonSelection);
    applyButton = toolkit.createButton(parent, Messages.getString("FilterView.applyfilter"), SWT.PUSH);
    applyButton.addSelectionListener(buttonSelection);
    cancelButton = toolkit.createButton(parent, Messages.getString("FilterView.cancel"), SWT.PUSH);
    cancelButton.addSelectionListener(buttonSelection);
  }


  /**
   * Called after every rebuild of the criteria pane, because the fresh controls start empty and
   * must be refilled from the stored filter named in the combo.
   */
  private void setSelectionComponentValues() {
     showCriteria.setSelection(criteriaMode);
     showList.setSelection(!criteriaMode);

    if (criteriaMode) {
      String name = filterCombo.getText();
      setSelectionComponentValues(name);
    }
  }

  /**
   * A single listener serves every button. The else-if chain matches the source against each field
   * in turn, and each isDisposed test keeps a disposed widget out of the comparison. The radio
   * branches require the button to be selected, so the deselect event of the other radio does
   * nothing.
   */
  SelectionAdapter buttonSelection = new SelectionAdapter() {
    public void widgetSelected(SelectionEvent e) {
      if (!(e.widget instanceof Button))
        return;

      final Button button = (Button) e.widget;

      if (showCriteria.isDisposed() == false && button.equals(showCriteria)
          && showCriteria.getSelection()) {
        // Switching to criteria mode rebuilds the sash pane and reveals the Show button.
        createAndUpdateSelectionComponent();
        if (!showButton.isVisible())
          showButton.setVisible(true);
      }

      else if (showList.isDisposed() == false && button.equals(showList)
          && showList.getSelection()) {
        createAndUpdateSelectionTable();
        if (showButton.isVisible())
          showButton.setVisible(false);
      } else if (showButton != null && showButton.isDisposed() == false
          && button.equals(showButton)) {
        // Preview: builds an unsaved filter named "Preview" from the current criteria and loads
        // the matching accounts into the right-hand tree in a background job.
        populateAccount(resultViewer, getFilter("Preview"));
      } else if (saveButton.isDisposed() == false && button.equals(saveButton))
        onSave();
      else if (deleteButton.isDisposed() == false && button.equals(deleteButton)) {

        logger.debug("Deleting is asked for: " + filterName);
        // Deletion goes ahead only after the user answers yes to a question that names the combo
        // text.
        boolean doYouWantDelete =
            MessageDialog.openQuestion(getSite().getShell(),
                Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"),
                Messages.getString("FilterView.suretodeletefilter") + " "
                    + filterCombo.getText() + " ?");

        if (doYouWantDelete)
          deleteFilter();
      }

      else if (clearButton.isDisposed() == false && button.equals(clearButton))
        if (criteriaMode)
          clearAllCriteria();
        else
          clearAccountList();

      else if (cancelButton.isDisposed() == false && button.equals(cancelButton))
        getSite().getPage().hideView(FilterView.this);

      else if (applyButton.isDisposed() == false && button.equals(applyButton))
        onApplyWithoutSave();
    }
  };

  /**
   * Precondition: the list pane exists, since accountListContainer is disposed without a null
   * check. criteriaMode is set before setSelectionComponentValues, so the radios and the stored
   * criteria match the new mode.
   */
  private void createAndUpdateSelectionComponent() {
    accountListContainer.dispose();
    accountListContainer = null;
    createSelectionComponentUI(containerComposite);
    containerComposite.redraw();
    // The new child is added to a composite that is already visible, so layout() is needed to size
    // and place it.
    containerComposite.layout();
    criteriaMode = true;
    setSelectionComponentValues();
  }

  /**
   * Precondition: the criteria pane exists. The list pane built here starts a job that loads every
   * account and then checks those of the filter named in the combo. The radios are not touched;
   * callers set them when the user did not make the switch.
   */
  private void createAndUpdateSelectionTable() {
    sashComposite.dispose();
    sashComposite = null;
    // show the list view
    createAccountListSectionUI(containerComposite);
    containerComposite.redraw();
    containerComposite.layout();
    criteriaMode = false;
  }

  /**
   * Brings the view in line with the filter picked in the combo: a filter with criteria is shown
   * in criteria mode and one without in list mode. Panes are switched only when the current mode
   * differs. Nothing happens when the DAO or the named filter is missing.
   */
  private void updateFullUIOnSelection() {
    FilterDao filterDao = FilterActivator.getFilterDao();
    if (filterDao == null)
      return;

    final Filter filter = filterDao.getByName(filterCombo.getText());
    if (filter == null)
      return;

    deleteButton.setEnabled(true);

    // Four cases. With criteria in criteria mode, the controls are refilled; with criteria in list
    // mode, the criteria pane is rebuilt, which refills them. Without criteria in criteria mode,
    // the list pane is rebuilt and the radios are set by hand; without criteria in list mode, only
    // the checks are redone.
    if (filter.getFilterCriteria() != null) {
      if (criteriaMode) {
        setSelectionComponentValues(filterCombo.getText());
      } else
        createAndUpdateSelectionComponent();
    } else if (criteriaMode) {
      createAndUpdateSelectionTable();
      showCriteria.setSelection(criteriaMode);
      showList.setSelection(!criteriaMode);
    } else
      updateSelectionTable(filterCombo.getText());
  }

  /**
   * Fires when an item is picked from the combo's drop-down list; typing a name raises no
   * selection event, so typing alone does not load a filter.
   */
  SelectionAdapter comboSelection = new SelectionAdapter() {
    public void widgetSelected(SelectionEvent e) {
      if (e.widget instanceof Combo) {
        logger.debug("Combo is selected for editMode? : " + editMode);
        updateFullUIOnSelection();
      }
    }
  };

  /**
   * Loads the stored filter's criteria into all six controls and retitles the tab. A missing DAO
   * or filter leaves the controls as they are, though the title still changes.
   */
  private void setSelectionComponentValues(String filterName) {
    logger.debug("The updateGUI called for filter: " + filterName);
    setFilterTabTitle(filterName);
    final FilterDao filterDao = FilterActivator.getFilterDao();

    if (filterDao == null)
      return;

    final Filter filter = filterDao.getByName(filterName);

    if (filter == null)
      return;

    // filter pane
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_BANKSERVICE);
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_REPRESENTATION);
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_HOLDER);
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_ALIAS);
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_CURRENCY);
    updateQueryControl(filter, EntityAttribute.BANKACCOUNT_TYPE);


  }
  
  /**
   * Checks, in the account tree, the bank accounts stored in the named filter. It does nothing
   * when the viewer was never created, when the filter is missing, or when a switch to criteria
   * mode has disposed the viewer's control.
   */
  private void updateSelectionTable(String filterName) {
    logger.debug("The updateAccountListGUI called for filter: " + filterName);
    setFilterTabTitle(filterName);
    final FilterDao filterDao = FilterActivator.getFilterDao();

    if (filterDao == null)
      return;

    final Filter filter = filterDao.getByName(filterName);

    if (accountViewer == null || filter == null)
      return;

    final List<BankAccount> accounts = filter.getBankAccounts();
    if (accounts != null && accountViewer != null && !accountViewer.getControl().isDisposed()) {
      accountViewer.setCheckedElements(accounts.toArray());
    }

  }

  /**
   * A blank name (null, empty or whitespace) or "new" gives the new-filter title; any other name
   * gives the edit title followed by the name.
   */
  private void setFilterTabTitle(String filterName) {

    if (StringUtils.isBlank(filterName) || "new".equals(filterName)) {
      setPartName(Messages.getString("FilterView.newfilter"));
    } else {
      setPartName(Messages.getString("FilterView.editfilter") + " " + filterName);
    }

  }

  /**
   * Maps an attribute to its section and control pair; attributes outside the six fall to default
   * and are ignored. A filter without criteria leaves the controls untouched.
   */
  private void updateQueryControl(Filter filter, EntityAttribute entityAttribute) {
    if (filter == null)
      return;

    final FilterCriteria filterCriteria = filter.getFilterCriteria();
    if (filterCriteria == null)
      return;

    switch (entityAttribute) {
    case BANKACCOUNT_BANKSERVICE : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_BANKSERVICE, bankSection,
          bankControl);
      break;
    }
    case BANKACCOUNT_HOLDER : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_HOLDER, holderSection,
          holderControl);
      break;
    }
    case BANKACCOUNT_ALIAS : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_ALIAS, aliasSection,
          aliasControl);
      break;
    }
    case BANKACCOUNT_CURRENCY : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_CURRENCY, currencySection,
          currencyControl);
      break;
    }
    case BANKACCOUNT_TYPE : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_TYPE, categorySection,
          categoryControl);
      break;
    }
    case BANKACCOUNT_REPRESENTATION : {
      updateQueryControlUI(filterCriteria, EntityAttribute.BANKACCOUNT_REPRESENTATION,
          numberSection, numberControl);
      break;
    }
    default:
      break;
    }
  }

  private void updateQueryControlUI(FilterCriteria filterCriteria, EntityAttribute entityAttribute,
      Section section, FilterSelectionControl filterSelectionControl) {
    
    // Takes only the criteria of this attribute. The returned list must not be null, since its
    // size is read directly.
    List<Criterion> criteria =
        filterCriteria
            .getCriteriaByEntityAttribute(entityAttribute);
    
    
    filterSelectionControl.clearAll(); // always do the clean up first.
    
    // The control is sized to the criterion count before the rows are added one by one.
    filterSelectionControl.setControlCount(criteria.size());
  
    //if no predefine criteria found then no need to display this section for the edit mode
    if(criteria.size()==0) {
      section.setExpanded(false);
    } else {
      section.setExpanded(true);
    }
    
    // Only StringCriterion instances produce rows; other criterion types are skipped.
    for (Criterion criterion : criteria) {

      if (criterion instanceof StringCriterion) {
        final StringCriterion stringCriterion = (StringCriterion) criterion;
        filterSelectionControl.addQueryControl(criterion.getLogicalOperation(),
            criterion.getCondition(), stringCriterion.getStringValue(), criterion.getOrder());
        filterSelectionControl.refresh();
      }
    }
  }

  /**
   * Creates a composite inside the section and a FilterSelectionControl on it, passing the
   * attribute's distinct stored values from the bank account DAO. When the DAO is null or of
   * another type, null is passed instead. queryControlComposite is overwritten on each call, so it
   * ends up holding the last section's composite.
   */
  private FilterSelectionControl createAdvanceQueryControlSection(Section section,
      GenericDao<?> bankAccountDao, EntityAttribute entityAttribute) {
    queryControlComposite = listSectionControl.createComposite(section);
    queryControlComposite.setLayout(new GridLayout());

    List<?> resultList = null;
    if (bankAccountDao != null && bankAccountDao instanceof BankAccountDao) {
      resultList =
          ((BankAccountDao) bankAccountDao).getDistinctValuesByEntityAttribute(entityAttribute);
    }

    FilterSelectionControl control =
        new FilterSelectionControl(toolkit, criteriaForm, queryControlComposite, SWT.FLAT,
            resultList);
    control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return control;
  }

  /**
   * Checks run in this order: both DAOs present, name not empty, current pane valid; each failure
   * returns false, and the last two first show a dialog. The stored filter with the combo name is
   * reused if found, otherwise a new one is made, and its old criteria and account list are
   * emptied before the current pane's content is written.
   */
  private boolean saveFilter() {
    FilterDao filterDao = FilterActivator.getFilterDao();
    BankAccountDao bankAccountDao = FilterActivator.getBankAccountDao();
    if (filterDao == null || bankAccountDao == null)
      return false;

    try {

      if (isFilterNameEmpty())
        return false;

      if (!validate())
        return false;


      Filter filter = filterDao.getByName(filterCombo.getText());
      if (filter == null)
        filter = new Filter();
      logger.debug("updating filter: " + filterCombo.getText() + " starts");
      filter.setName(filterCombo.getText());


      FilterCriteria criteria = filter.getFilterCriteria();
      if (criteria == null)
        criteria = new FilterCriteria();

      // Clearing both lists first means a filter that switches from criteria to accounts, or back,
      // keeps nothing of its former kind.
      if (criteria.getCriteria() != null)
        criteria.removeAll();

      if (filter.getBankAccounts() != null)
        filter.getBankAccounts().clear();

      if (criteriaMode) {
        // getCriteria builds the new StringCriterion list, with each item pointing back to this
        // FilterCriteria.
        criteria.setCriteria(getCriteria(criteria));
        filter.setFilterCriteria(criteria);
      } else {
        // Only BankAccount elements among the checked items are kept; validate has already ensured
        // that at least one item is checked.
        Object[] accounts = accountViewer.getCheckedElements();
        if (accounts.length > 0) {
          List<BankAccount> accountList = new ArrayList<BankAccount>();
          for (Object object : accounts) {
            if (object instanceof BankAccount) {
              accountList.add((BankAccount) object);
            }
          }
          filter.setBankAccounts(accountList);
        }
        // an account list filter keeps no criteria
        filter.setFilterCriteria(null);
      }

      // The filter is stored only if it matches at least one account; otherwise the user sees the
      // no-result dialog and nothing is saved. Any exception is logged and reported as false.
      if (!hasResults(filter))
        return false;

      filterDao.save(filter);
      return true;
    } catch (Exception e) {
      logger.error("Error :", e);
    }
    return false;
  }

  /**
   * Runs the account query synchronously on the calling thread and shows the no-result dialog when
   * the list is null or empty.
   */
  private boolean hasResults(Filter filter) {
    final BankAccountDao bankAccountDao = FilterActivator.getBankAccountDao();
    final List<BankAccount> accounts = bankAccountDao.getByFilter(filter);

    if (accounts == null || !(accounts.size() > 0)) {
      openMessageDialog(Messages.getString("FilterView.noresult"));
      return false;
    }

    return true;
  }

  /**
   * Adds one StringCriterion per row with a non-blank value, numbering orders from 1 for each
   * attribute. For example, rows "", "ABC", "  ", "DEF" give ABC as order 1 and DEF as order 2. A
   * null control, or one whose containValue is false, adds nothing.
   */
  private void setFilterControlValuesInQuery(FilterSelectionControl selectionControl,
      EntityAttribute entityAttribute, FilterCriteria filterCriteria) {
    if (selectionControl != null) {
      if (!selectionControl.containValue())
        return;

      List<IQueryControl> queryControls = selectionControl.getQueryControls();
      StringCriterion stringCriterion = null;
      int order = 1;
      for (IQueryControl queryControl : queryControls) {
        if (StringUtils.isNotBlank(queryControl.getValue())) {
          stringCriterion = new StringCriterion();
          stringCriterion.setEntityAttribute(entityAttribute);
          stringCriterion.setLogicalOperation(queryControl.getLogicalOperator());
          stringCriterion.setCondition(queryControl.getConditionalOperator());
          stringCriterion.setStringValue(queryControl.getValue());
          stringCriterion.setOrder(order);
          filterCriteria.addCriterion(stringCriterion);
          order++;
        }
      }
    }
  }

  // Button
  private void onSave() {
    // For a view not opened on a stored filter, a typed name that already exists needs the user to
    // confirm the overwrite. Even after confirmation, the save is refused while any view on the
    // page has that name as its secondary id.
    logger.debug("The save button hit with showCriteriaMode: " + criteriaMode);
    // this condition is for the update filter. it is executed only if editMode
    // is false.
    if (!editMode && isFilterExist(filterCombo.getText())) {
      if (!askConfirmation(Messages.getString("FilterView.dowantoverwrite"))) {
        logger.debug("User didn't wants to update the exsiting filter: " + filterCombo.getText());
        return;
      } else if (isFilterOpenedInView()) {
        // Show error message.
        String message =
            "Filter: " + filterCombo.getText() + " "
                + Messages.getString("FilterView.closebeforeedit");
        logger.debug(message);
        openMessageDialog(message);
        return;
      }
    }

    // normal save
    saveFilter();
  }

  /**
   * The view closes only if applyFilter succeeds; after a failed validation or an empty result it
   * stays open, with the dialog already shown.
   */
  private void onApplyWithoutSave() {
    logger.debug("The appy button hit with showCriteriaMode: " + criteriaMode);
    if (applyFilter()) {
      setDirty(false);
      getSite().getPage().hideView(FilterView.this);
    }
  }

  /**
   * Builds a transient filter named ADHOC_NAME from the current pane without touching the stored
   * filters, checks that it matches accounts, then posts it as an event. Returns false when the
   * DAO is missing, validation fails or nothing matches.
   */
  private boolean applyFilter() {

    final BankAccountDao bankAccountDao = FilterActivator.getBankAccountDao();
    if (bankAccountDao == null)
      return false;

    if (!validate())
      return false;



    final Filter filter = new Filter();
    filter.setName(ADHOC_NAME);
    if (criteriaMode) {
      // getFilterCriteria skips blank and whitespace-only values.
      filter.setFilterCriteria(getFilterCriteria());
      filter.setBankAccounts(null);
    } else {
      final Object[] accounts = accountViewer.getCheckedElements();
      if (accounts.length > 0) {
        final List<BankAccount> accountList = new ArrayList<BankAccount>();
        for (Object object : accounts) {
          if (object instanceof BankAccount) {
            accountList.add((BankAccount) object);
          }
        }
        filter.setBankAccounts(accountList);
        filter.setFilterCriteria(null);
      }
    }
    if (!hasResults(filter))
      return false;

    fireAdhocFilterEvent(filter);
    return true;
  }

  /**
   * Criteria mode needs criteriaContainsValue to be true; list mode needs at least one checked
   * element. Each failure shows its own dialog before returning false.
   */
  private boolean validate() {
    if (criteriaMode) {
      if (!criteriaContainsValue()) {
        openMessageDialog(Messages.getString("FilterView.nocriteria"));
        return false;
      }
    }
    // else - if list mode
    else {
      final Object[] accounts = accountViewer.getCheckedElements();
      if (accounts == null || accounts.length < 1) {
        openMessageDialog(Messages.getString("FilterView.noaccount"));
        return false;
      }
    }

    return true;
  }

  /**
   * Refuses to delete while any view on the page has the combo name as its secondary id. Otherwise
   * it removes the stored filter through the DAO; the combo and the controls are not changed here.
   */
  private void deleteFilter() {
    String filterNameToBeDelete = filterCombo.getText();
    if (isFilterOpenedInView()) {
      // Show error message.
      String message =
          "Filter: " + filterNameToBeDelete + " "
              + Messages.getString("FilterView.openedinanothereditor");
      logger.debug(message);
      openMessageDialog(message);
      return;
    }
    logger.debug("Delete is called for: " + filterNameToBeDelete);
    FilterDao filterDao = FilterActivator.getFilterDao();
    if (filterDao == null)
      return;

    final Filter filter = filterDao.getByName(filterNameToBeDelete);

    if (filter == null)
      return;

    filterDao.remove(filter);
  }

  /**
   * Unsaved filter carrying only the current criteria, used for the Show preview; no bank accounts
   * are set.
   */
  private Filter getFilter(String name) {
    Filter filter = new Filter();
    filter.setName(name);
    filter.setFilterCriteria(getFilterCriteria());
    return filter;

  }

  /**
   * Collects all six controls into a fresh FilterCriteria in the order bank, currency, category,
   * alias, holder, account number, each attribute numbered on its own from 1.
   */
  public FilterCriteria getFilterCriteria() {
    FilterCriteria filterCriteria = new FilterCriteria();

    setFilterControlValuesInQuery(bankControl, EntityAttribute.BANKACCOUNT_BANKSERVICE,
        filterCriteria);
    setFilterControlValuesInQuery(currencyControl, EntityAttribute.BANKACCOUNT_CURRENCY,
        filterCriteria);
    setFilterControlValuesInQuery(categoryControl, EntityAttribute.BANKACCOUNT_TYPE,
        filterCriteria);

    setFilterControlValuesInQuery(aliasControl, EntityAttribute.BANKACCOUNT_ALIAS, filterCriteria);
    setFilterControlValuesInQuery(holderControl, EntityAttribute.BANKACCOUNT_HOLDER, filterCriteria);

    setFilterControlValuesInQuery(numberControl, EntityAttribute.BANKACCOUNT_REPRESENTATION,
        filterCriteria);

    return filterCriteria;
  }

  /**
   * Looks up the name currently in the combo; a missing DAO, no match or an exception from the
   * lookup all give false.
   */
  private boolean isFilterExist(String filterName) {
    try {
      FilterDao filterDao = FilterActivator.getFilterDao();
      if (filterDao == null)
        return false;

      if (filterDao.getByName(filterCombo.getText()) == null)

        return false;
      else
        return true;

    } catch (Exception e) {
      logger.error("The filter: " + filterName + " didn't exsit");
    }
    return false;
  }

  /**
   * Concatenates saveAttributes for the six controls in the order bank, currency, category,
   * holder, alias, account number; null results from absent controls are skipped.
   */
  private List<Criterion> getCriteria(FilterCriteria criteria) {
    List<Criterion> allQueryCriteria = new ArrayList<Criterion>();
    List<Criterion> tempCriteria =
        saveAttributes(bankControl, criteria, EntityAttribute.BANKACCOUNT_BANKSERVICE);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);
    tempCriteria = saveAttributes(currencyControl, criteria, EntityAttribute.BANKACCOUNT_CURRENCY);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);
    tempCriteria = saveAttributes(categoryControl, criteria, EntityAttribute.BANKACCOUNT_TYPE);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);
    tempCriteria = saveAttributes(holderControl, criteria, EntityAttribute.BANKACCOUNT_HOLDER);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);
    tempCriteria = saveAttributes(aliasControl, criteria, EntityAttribute.BANKACCOUNT_ALIAS);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);
    tempCriteria =
        saveAttributes(numberControl, criteria, EntityAttribute.BANKACCOUNT_REPRESENTATION);
    if (tempCriteria != null)
      allQueryCriteria.addAll(tempCriteria);

    return allQueryCriteria;
  }

  /**
   * Skips only null or empty values, so a whitespace-only value is kept. For example, rows "",
   * "ABC", "  " give ABC as order 1 and "  " as order 2. Each criterion is linked back to the
   * given FilterCriteria, and a null control yields null.
   */
  private List<Criterion> saveAttributes(FilterSelectionControl filterControl,
      FilterCriteria criteria, EntityAttribute entityAttribute) {

    List<Criterion> criterionList = null;
    if (filterControl != null) {
      criterionList = new ArrayList<Criterion>();
      StringCriterion stringCriterion = null;
      List<IQueryControl> queryControls = filterControl.getQueryControls();
      int order = 1;
      for (IQueryControl queryControl : queryControls) {
        if (queryControl.getValue() == null || queryControl.getValue().isEmpty())
          continue;

        stringCriterion = new StringCriterion();
        stringCriterion.setLogicalOperation(queryControl.getLogicalOperator());
        stringCriterion.setCondition(queryControl.getConditionalOperator());
        stringCriterion.setOrder(order);
        stringCriterion.setStringValue(queryControl.getValue());
        stringCriterion.setEntityAttribute(entityAttribute);
        stringCriterion.setFilterCriteria(criteria);
        criterionList.add(stringCriterion);
        order++; // increase order by 1.
      }
    }
    return criterionList;
  }

  // GUI Update when new filter is added.
  public void addFilter(String name) {
    // Adds the name to the combo only if the DAO holds such a filter, then re-sorts the items
    // case-insensitively to match the initial fill.
    final FilterDao filterDao = FilterActivator.getFilterDao();
    if (filterDao == null)
      return;

    final Filter filter = filterDao.getByName(name);

    if (filter == null)
      return;

    filterCombo.add(name);
    deleteButton.setEnabled(true);
    String[] filterNames = filterCombo.getItems();
    Arrays.sort(filterNames, String.CASE_INSENSITIVE_ORDER);
    filterCombo.setItems(filterNames);
  }

  // GUI Update when filter is updated.
  public void updateFilter(String name) {

    final FilterDao filterDao = FilterActivator.getFilterDao();
    if (filterDao == null)
      return;

  }

  // GUI Update when filter is removed.
  public void removeFilter(String name) {
    // Drops the name from the combo, blanks the combo text and the title, and empties the current
    // pane; checkItems then disables Delete because the text is now empty.
    filterCombo.remove(name);
    filterCombo.setText("");
    setFilterTabTitle(null);
    if (criteriaMode)
      clearAllCriteria();
    else
      clearAccountList();
    checkItems();
  }

  private void checkItems() {
    if (filterCombo.getItemCount() < 0) {
      deleteButton.setEnabled(false);
    }

    // Delete is disabled whenever the combo text is empty.
    if (filterCombo.getText().isEmpty()) {
      deleteButton.setEnabled(false);
    }
  }

  /**
   * Empties all six controls, removes the preview tree's input and collapses all six sections. The
   * null checks let it run when the criteria pane was never built.
   */
  private void clearAllCriteria() {
    logger.debug("Clearing all the filter options");

    // clean up all the values and value controls from the filter pane section.
    if (bankControl != null) {
      bankControl.clearAll();
    }
    if (numberControl != null) {
      numberControl.clearAll();
    }
    if (holderControl != null) {
      holderControl.clearAll();
    }
    if (aliasControl != null) {
      aliasControl.clearAll();
    }
    if (currencyControl != null) {
      currencyControl.clearAll();
    }
    if (categoryControl != null) {
      categoryControl.clearAll();
    }
    // removed all the content from the result part
    if (resultViewer != null) {
      if (resultViewer.getInput() != null) {
        resultViewer.setInput(null);
        resultViewer.refresh();
      }
    }

    if (bankSection != null && !bankSection.isDisposed())
      bankSection.setExpanded(false);

    if (numberSection != null && !numberSection.isDisposed())
      numberSection.setExpanded(false);

    if (holderSection != null && !holderSection.isDisposed())
      holderSection.setExpanded(false);

    if (aliasSection != null && !aliasSection.isDisposed())
      aliasSection.setExpanded(false);

    if (currencySection != null && !currencySection.isDisposed())
      currencySection.setExpanded(false);

    if (categorySection != null && !categorySection.isDisposed())
      categorySection.setExpanded(false);
  }

  /**
   * Unchecks every account without reloading the tree.
   */
  private void clearAccountList() {
    if (accountViewer == null)
      return;

    accountViewer.setAllChecked(false);
  }

  /**
   * Right side of the sash: a section holding the preview tree, whose input is set by the Show
   * button's job and removed by clearAllCriteria.
   */
  private void createResultPaneUI(Composite parent) {
    resultForm = toolkit.createForm(parent);
    GridLayout gridLayout = new GridLayout();
    resultForm.getBody().setLayout(gridLayout);

    Section resultSection = toolkit.createSection(resultForm.getBody(),
        Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    resultSection.setText(Messages.getString("FilterView.resultpane"));
    resultSection.setDescription(Messages.getString("FilterView.resultpaneheader"));
    GridData gdResultSection = new GridData(GridData.FILL_BOTH);
    resultSection.setLayoutData(gdResultSection);

    Composite client = toolkit.createComposite(resultSection);
    GridLayout layout = new GridLayout();
    // gdResultSection is also set on the client composite below, so these two settings apply to
    // both the section and its client.
    gdResultSection.grabExcessHorizontalSpace = true;
    gdResultSection.horizontalAlignment = SWT.FILL;
    client.setLayout(layout);
    client.setLayoutData(gdResultSection);

    Composite resultTableComposite = toolkit.createComposite(client);
    resultTableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    createResultAccountListTableUI(resultTableComposite);

    resultSection.setClient(client);
  }

  private void createResultAccountListTableUI(Composite parent) {
    // Uses the same content provider type as the account list tree; its input is the grouped list
    // from createGroup.
    resultViewer = new FilterTreeViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);

    String[] columnNames = {"IAccountInfoConstant.bank", "IAccountInfoConstant.accountNumber",
        "IAccountInfoConstant.alias", "IAccountInfoConstant.accountHolder"};

    resultViewer.addColumn(columnNames);

    resultViewer.setContentProvider(new FilterSearchTreeContentProvider());
  }

  /**
   * Builds the list-mode child of containerComposite: a section with an account tree whose checked
   * elements define a list filter. It immediately starts loading every account and registers the
   * tree as this view's selection provider.
   */
  private void createAccountListSectionUI(Composite parent) {
    // Table section container: The table section has only one section i.e. table section
    accountListContainer = toolkit.createComposite(parent);
    accountListContainer.setLayout(new GridLayout());
    GridData gdAccountListContainer = new GridData(GridData.FILL_BOTH);
    gdAccountListContainer.grabExcessHorizontalSpace = true;
    gdAccountListContainer.grabExcessVerticalSpace = true;
    accountListContainer.setLayoutData(gdAccountListContainer);

    // Creation of the section and layout data
    Section listSection = toolkit.createSection(accountListContainer,
        Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
    listSection.setText(Messages.getString("FilterView.accountlist"));

    GridData gdListSection = new GridData(GridData.FILL_BOTH);
    listSection.setLayoutData(gdListSection);

    // List pane client container and it's layout
    final Composite listClient = toolkit.createComposite(listSection);
    final GridLayout layout = new GridLayout();
    gdListSection.grabExcessHorizontalSpace = true;
    gdListSection.horizontalAlignment = SWT.FILL;
    listClient.setLayout(layout);
    listClient.setLayoutData(gdListSection);

    // Set the Surface Layer: Child Layout
    listSection.setClient(listClient);

    accountViewer = new AccountFilterTreeViewer(listClient, SWT.FULL_SELECTION | SWT.BORDER);
    String[] columnNames = {"IAccountInfoConstant.bank", "IAccountInfoConstant.accountNumber",
        "IAccountInfoConstant.alias", "IAccountInfoConstant.accountHolder"};
    accountViewer.addColumn(columnNames);


    accountViewer.setColumnProperties(columnNames);
    accountViewer.setContentProvider(new FilterSearchTreeContentProvider());
    // This sets only the tree's sort indicator; the row order comes from createGroup.
    accountViewer.getTree().setSortDirection(SWT.UP);

    // full view
    populateAccount(accountViewer, null);
    // Registering the tree lets other workbench parts receive its selections through the site.
    getSite().setSelectionProvider(accountViewer);
  } // end of method

  /**
   * Loads accounts in a user job so the DAO call stays off the UI thread: all accounts for a null
   * filter, the filter's matches otherwise. Results go to the UI thread through asyncExec; tree
   * viewers get them grouped by bank and fully expanded, other viewers get the flat list. An empty
   * or null result shows the no-result dialog instead.
   */
  private void populateAccount(final StructuredViewer accountViewer, final Filter filter) {
    Job job = new Job(Messages.getString("AccountInfoView.jobDescription")) {

      @Override
      protected IStatus run(IProgressMonitor monitor) {


        // A null viewer or DAO cancels the job without touching the UI.
        if (accountViewer == null)
          return Status.CANCEL_STATUS;

        final BankAccountDao bankAccountDao = FilterActivator.getBankAccountDao();
        if (bankAccountDao == null)
          return Status.CANCEL_STATUS;

        final List<BankAccount> accounts;

        if (filter == null)
          accounts = bankAccountDao.getAll();
        else
          accounts = bankAccountDao.getByFilter(filter);

        if (accounts != null && accounts.size() > 0) {
          getSite().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
              try {
                // Setting input view.
                if (accounts != null && accounts.size() > 0) {
                  // Copies the list because createGroup removes elements from the list it is
                  // given.
                  List<BankAccount> dataList = new ArrayList<BankAccount>(accounts);
                  if (accountViewer instanceof TreeViewer) {
                    accountViewer.setInput(createGroup(dataList));
                    ((TreeViewer) accountViewer).expandAll();
                  } else {
                    accountViewer.setInput(dataList);
                  }
                  accountViewer.refresh();
                } else {
                  accountViewer.setInput(null);
                  accountViewer.refresh();
                }
                // Runs after each successful load, for either viewer, so the stored filter's
                // accounts are checked only once the tree input is in place.
                updateSelectionTable(filterCombo.getText());
              } catch (Exception e) {
                logger.error("Error : ", e);
              }
            } // end of Runnable run method
          }); // end of asyncExec
        } else {
          Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
              openMessageDialog(Messages.getString("FilterView.noresult"));
            }
          });

        }
        return Status.OK_STATUS;
      }
    };
    // setUser(true) marks the job as user-initiated, so the platform shows its progress to the
    // user.
    job.setUser(true);
    job.schedule();
  }

  /**
   * Repeatedly takes the bank service of the first remaining account, gathers every account with
   * that service, sorts the group by holder ignoring case, and removes it from the list. Groups
   * appear in the order their bank first occurs: A(bank X, holder "b"), B(bank Y), C(bank X,
   * holder "a") give [[C, A], [B]]. The passed list ends empty.
   */
  private List<?> createGroup(List<BankAccount> dataList) {
    List<List<BankAccount>> uiList = new ArrayList<List<BankAccount>>();
    String bankName = null;
    List<BankAccount> tempList = new ArrayList<BankAccount>();
    // groups the accounts per bank service, each group sorted by holder name
    while (dataList.size() > 0) {
      for (BankAccount account : dataList) {
        if (bankName == null) {
          bankName = account.getBankService();
          tempList.add(account);
        } else if (bankName.equals(account.getBankService())) {
          tempList.add(account);
        }
      }
      Collections.sort(tempList, new Comparator<BankAccount>() {
        /**
         * This method is used to compare to BankAccount object.
         */
        @Override
        public int compare(BankAccount account1, BankAccount account2) {
          String holder1 = account1.getBankAccountHolder();
          String holder2 = account2.getBankAccountHolder();
          return holder1.compareToIgnoreCase(holder2);

        }
      });

      uiList.add(tempList);
      // removeAll drops every element equal to one in the group, which lets the while loop end
      // once all banks are taken.
      dataList.removeAll(tempList);
      tempList = new ArrayList<BankAccount>();
      bankName = null;
    }
    tempList = null;
    bankName = null;
    return uiList;
  }


  /*
   * Ask for confirmation
   */
  boolean askConfirmation(String message) {
    // Yes/no dialog titled with the application window title; returns true for yes.
    return MessageDialog.openQuestion(getSite().getShell(),
        Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), message);
  }

  /**
   * Scans every view reference on the page, of any view type, for a secondary id equal to the
   * combo text.
   */
  private boolean isFilterOpenedInView() {

    final IViewReference[] references = getSite().getPage().getViewReferences();
    if (references != null) {
      for (IViewReference ref : references) {
        String secondaryId = ref.getSecondaryId();
        if (secondaryId != null && secondaryId.equals(filterCombo.getText()))
          return true;
      }
    } else
      return false;

    return false;
  }

  /**
   * Shows the enter-name dialog and returns true only when the combo text is empty; a
   * whitespace-only name passes.
   */
  private boolean isFilterNameEmpty() {

    if (filterCombo.getText().isEmpty()) {
      openMessageDialog(Messages.getString("FilterView.enterfiltername"));
      return true;
    }

    return false;
  }

  /*
   * making sure that atleast any one of the values is not blank.
   */
  private boolean criteriaContainsValue() {

    // Returns false when any of the six controls is missing, as in a view that has shown only list
    // mode, and true as soon as one control's containDefaultValue is true.
    if (bankControl == null || numberControl == null || holderControl == null || aliasControl == null
        || currencyControl == null || categoryControl == null)
      return false;

    if (bankControl.containDefaultValue() || numberControl.containDefaultValue()
        || holderControl.containDefaultValue() || aliasControl.containDefaultValue()
        || currencyControl.containDefaultValue() || categoryControl.containDefaultValue())
      return true;

    return false;
  }

  /**
   * Posts the filter under a fixed topic with the properties NAME and FILTER. postEvent delivers
   * asynchronously, so listeners may run after this view is already hidden. A missing EventAdmin
   * drops the event silently.
   */
  private void fireAdhocFilterEvent(Filter adhocFilter) {
    EventAdmin admin = FilterActivator.getEventAdmin();
    if (admin == null)
      return;
    Map<String, Object> values = new HashMap<String, Object>();
    values.put("NAME", adhocFilter.getName());
    values.put("FILTER", adhocFilter);
    Event event = new Event("be/isabel/ibs6/ort/Filter/ADHOC", values);
    admin.postEvent(event);
  }

  /**
   * Information dialog on this view's shell, titled with the application window title.
   */
  private void openMessageDialog(String msg) {
    MessageDialog.openInformation(getSite().getShell(),
        Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), msg);

  }

  @Override
  protected String getConfirmationMessage() {
    return Messages.getString("FilterView.sureToClose");
  }

  @Override
  public void setFocus() {
    // Guarded against a combo that has not been created yet or has already been disposed.
    if (filterCombo != null && !filterCombo.isDisposed())
      filterCombo.setFocus();

  }


  @Override
  public void dispose() {
    // Disposing the toolkit releases the resources it allocated, such as its colors. Listeners are
    // removed only from widgets still alive, before the superclass disposes the part.
    if (toolkit != null) {
      toolkit.dispose();
    }
    if (filterCombo != null && !filterCombo.isDisposed())
      filterCombo.removeSelectionListener(comboSelection);
    if (deleteButton != null && !deleteButton.isDisposed())
      deleteButton.removeSelectionListener(buttonSelection);

    super.dispose();
  }

}
