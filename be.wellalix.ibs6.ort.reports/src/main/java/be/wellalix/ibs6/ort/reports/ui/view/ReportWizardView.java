/*
 * Builds the workbench view where a report is defined, edited, copied, printed or saved. init
 * parses the secondary view id into report type, title and wizard mode, then loads the stored
 * report by title or creates a default one. createPartControl builds the filter, field-selection,
 * layout, options and save sections, and setControlsValues fills them from that report. The fields
 * report, reportType, flexibleReport and acctStatementReport decide which sections and controls
 * exist. Saving and printing both rebuild the FilterCriteria from the controls through
 * getFilterCriteria and copy the options through retrieveDateAndAmountFilters; printing then
 * renders a clone of the report in a background Job. init must run before createPartControl,
 * because the build reads the report and the flags that init sets.
 */
package be.wellalix.ibs6.ort.reports.ui.view;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.controls.AmountSectionControl;
import be.wellalix.ibs6.ort.common.controls.CustomControl;
import be.wellalix.ibs6.ort.common.controls.FilterSelectionControl;
import be.wellalix.ibs6.ort.common.controls.IQueryControl;
import be.wellalix.ibs6.ort.common.controls.ListSectionControl;
import be.wellalix.ibs6.ort.common.controls.PrintRenderer;
import be.wellalix.ibs6.ort.common.controls.PrintWindow;
import be.wellalix.ibs6.ort.common.event.IReportRenderListener;
import be.wellalix.ibs6.ort.common.utils.LockUtil;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.GenericDao;
import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.model.criteria.AmountCriterion;
import be.wellalix.ibs6.ort.model.criteria.BooleanCriterion;
import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.CounterpartyCriterion;
import be.wellalix.ibs6.ort.model.criteria.Criterion;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;
import be.wellalix.ibs6.ort.model.criteria.RelativeDateCriterion;
import be.wellalix.ibs6.ort.model.criteria.StringCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionEntryDateCriterion;
import be.wellalix.ibs6.ort.model.criteria.TransactionTypeCriterion;
import be.wellalix.ibs6.ort.model.library.exception.ErrorCode;
import be.wellalix.ibs6.ort.model.library.exception.OrtException;
import be.wellalix.ibs6.ort.model.library.util.NotYetPrintedCache;
import be.wellalix.ibs6.ort.model.pojo.ExportMetaInfo;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.nls.resource.ResourceUtil;
import be.wellalix.ibs6.ort.reports.activator.Images;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.reports.control.DateSectionControl;
import be.wellalix.ibs6.ort.reports.control.LayoutControl;
import be.wellalix.ibs6.ort.reports.control.SortGroupControl;
import be.wellalix.ibs6.ort.reports.renderer.ReportDataSet;
import be.wellalix.ibs6.ort.reports.ui.handler.ReportHandler;
import be.wellalix.ibs6.ort.reports.ui.handler.ReportsPathHandler;
import be.wellalix.ibs6.ort.reports.util.LangUtil;
import be.wellalix.ibs6.ort.services.XmlService;

import com.ibm.icu.util.ULocale;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.persistence.PersistenceException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

/**
 * This view is used to create new report and edit the existing report wizard
 */
public class ReportWizardView extends ViewPart implements ISelectionListener {
	/**
	 * Part id which can be used as a second parameter to openView
	 */
	public static final String ID = "be.wellalix.ibs6.ort.reports.reportwizardview"; //$NON-NLS-1$

	/**
	 * logger object
	 */
	private final Logger logger = Logger.getLogger(ReportWizardView.class);

	/**
	 * reportDao object
	 */
	private ReportDao reportDao;

	/**
	 * this toolkit is for scroll form
	 */
	private FormToolkit toolkit;

	/**
	 * scrollform which fill entire area
	 */
	private ScrolledForm form;

	/**
	 * description label which appear at the top of the report wizard view
	 */
	private Label descriptionLabel;

	/**
	 * buttons object
	 */
	private Button buttonEXPDF, buttonEXTXT, buttonXLS, buttonPrintLandscape,
			buttonPrintPortrait, newPageButton, fullAcctStmt, condensedAcctStmt, listingAcctStmt, fieldSectionButton, button, notYetPrintedButton;

	/**
	 * ListSectionControl object which will store the filter criteria sections
	 */
	private ListSectionControl listSectionControl;

	/**
	 * AmountSectionControl object on which amount can be entered to retrieve
	 * data
	 */
	private AmountSectionControl amountControl;

	/**
	 * DateSectionControl object on which book date range can be selected
	 */
	private DateSectionControl bookDateControl;

	/**
	 * DateSectionControl object on which value date range can be selected
	 */
	private DateSectionControl valueDateSection;

	/**
	 * layoutControl which holds the selected report columns
	 */
	private LayoutControl layoutControl;

	/**
	 * sortGroupControl to handle sorting and grouping of report field
	 */
	private SortGroupControl sortGroupControl;

	/**
	 * composite which holds the layout controls
	 */
	private Composite layoutClient;

	/**
	 * Text under which user will enter report name, report description,
	 * transaction reference and transaction type
	 */
	private Text reportNameText, reportDescText, transactionReference, transactionType;

	/**
	 * reportName is read from the name field by validateValues or validateValuesForAdhoc and is
	 * written into the report when it is saved. reportTitle, reportType and wizardType come from
	 * the secondary view id. reportLayoutType is the optional fourth id token, or reportType when
	 * that token is absent; after init it holds the report's own type.
	 */
	private String reportName, reportTitle, reportType, wizardType, reportLayoutType;

	/**
	 * flexibleReport is set only for the "Simple reports" type and turns on the transaction
	 * filters, field selection and column layout. acctStatementReport marks account statement
	 * reports. saved and modifiyed feed validateModification. editorOpenFlag is true in EDIT mode
	 * and is passed when the filter section is created.
	 */
	private boolean flexibleReport, acctStatementReport, saved = false, modifiyed = false,
			editorOpenFlag = false;

	/**
	 * The model the form edits. In COPY mode it is a clone of the stored report, so all edits go
	 * to the copy and not to the loaded object.
	 */
	private Report report;
	/**
	 * The stored report's column keys, set in init only when a report was found and null
	 * otherwise. They preselect the field check boxes and seed the layout table in
	 * setControlsValues.
	 */
	private List<String> fieldNames;

	/**
	 * Shown by verifyListener when a character typed into the report name field is rejected.
	 */
	DefaultToolTip reportNametoolTip;

	/**
	 * One FilterSelectionControl per filterable attribute. The transaction currency, counterparty
	 * and message controls are created only for flexible reports, so code that reads them either
	 * checks for null or runs only when flexibleReport is set.
	 */
	private FilterSelectionControl bankControl;
	private FilterSelectionControl currencyControl;
	private FilterSelectionControl categoryControl;
	private FilterSelectionControl aliasControl;
	private FilterSelectionControl holderControl;
	private FilterSelectionControl numberControl;
	private FilterSelectionControl transcationCurrencyControl;
	private FilterSelectionControl counterpartyControl;
	private FilterSelectionControl transactionMessageControl;
	private FilterSelectionControl statementNumberControl;

	/**
	 * Each Section hosts the control of the same name. updateQueryControlUI expands a section when
	 * saved criteria exist for its attribute.
	 */
	private Section bankSection;
	private Section currencySection;
	private Section categorySection;
	private Section aliasSection;
	private Section holderSection;
	private Section numberSection;
	private Section transcationCurrencySection;
	private Section counterpartySection;
	private Section transactionMessageSection;
	private Section statementNumberSection;

	/**
	 * True only when createDefaultNewReport built the report. init uses it to skip applying the
	 * layout type taken from the id, because a new report already has a concrete type.
	 */
	private boolean newReport = false;

	/**
	 * Maps a filter section to its control. The expansion listener uses it to ask whether the
	 * control of a clicked section is empty. Entries are added in pairs with controlSectionMap
	 * when each control is built.
	 */
	private Map<Section, CustomControl> selectionControlMap;

	/**
	 * Reverse of selectionControlMap. emptyPropertyChangeListener uses it to find the section
	 * whose control just became empty or non-empty.
	 */
	private Map<CustomControl, Section> controlSectionMap;

	/**
	 * The font which needs to set for the selection section
	 */
	Font font = JFaceResources.getFont(JFaceResources.DEFAULT_FONT);

	/**
	 * Stores the sections which are empty
	 */
	Set<Section> emptySections = new HashSet<Section>();

	/**
	 * Listens when user click on any section and decide visiblity for the
	 * control based on whether its empty or not
	 */
	ExpansionAdapter reportWizardSectionListener = new ExpansionAdapter() {
		// Whenever any section toggles, every empty section that is still expanded is collapsed
		// and dropped from emptySections. The clicked section is then recorded if its control is
		// empty and the section is now open, and it is forgotten once it is collapsed. For
		// example, opening an empty Bank section records it; opening Alias next collapses Bank and
		// removes it from the set.
		public void expansionStateChanged(ExpansionEvent e) {
			if (e.getSource() instanceof Section) {
				Section clickedSection = (Section) e.getSource();
				Set<Section> collapseSet = new HashSet<Section>();
				if (clickedSection != null) {
					for (Section sec : emptySections) {
						if (sec.isExpanded()) {
							sec.setExpanded(false);
							collapseSet.add(sec);
						}
					}

					// The removal happens after the loop because removing from emptySections while
					// iterating over it would throw ConcurrentModificationException.
					emptySections.removeAll(collapseSet);
				}
				// The outer group sections share this listener but have no entry in the map, so
				// control is null for them and they are never tracked as empty.
				CustomControl control = selectionControlMap
						.get(clickedSection);
				if (control != null && control.isEmpty()
						&& clickedSection.isExpanded()) {
					emptySections.add(clickedSection);

				}
				if (!clickedSection.isExpanded()) {
					emptySections.remove(clickedSection);
				}

			}
		}

	};

	/**
	 * Composite which holds the query or selection controls
	 */
	Composite queryControlComposite;

	/**
	 * Each control fires an empty-state event. A new value of true adds the control's section to
	 * emptySections and false removes it, so the expansion listener can collapse sections that
	 * hold nothing. The cast assumes the event value is a Boolean.
	 */
	PropertyChangeListener emptyPropertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			Object obj = event.getSource();
			if (obj != null && obj instanceof CustomControl) {
				if ((Boolean) event.getNewValue()) {
					emptySections
							.add(controlSectionMap.get(obj));
				} else {
					emptySections
							.remove(controlSectionMap.get(obj));
				}

			}
		}

	};

	/**
	 * Each field check box carries its message key as widget data, and that key is the column
	 * name. Checking a box adds a layout column and a sort/group row with sort, group and total
	 * off and order 0; unchecking removes both. The redraw, layout and reflow calls resize the
	 * scrolled form to the changed table. They run only when sortGroupControl exists, which is the
	 * case for flexible reports only.
	 */
	SelectionAdapter fieldButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (!(e.widget instanceof Button)) {
				return;
			}
			Button button = (Button) e.widget;

			if (button.getSelection()) {
				if (layoutControl != null)
					layoutControl.addColumn((String) button.getData());
				if (sortGroupControl != null) {
					sortGroupControl.addRow((String) button.getData(), false,
							false, false, 0);
					layoutClient.redraw();
					layoutClient.layout();
					form.reflow(true);
					form.layout();
				}

			} else {
				if (layoutControl != null)
					layoutControl.removeColumn(layoutControl.getTableColumn((String) button.getData()));
				if (sortGroupControl != null) {
					sortGroupControl.removeRow((String) button.getData());
					layoutClient.redraw();
					layoutClient.layout();
					form.reflow(true);
					form.layout();
				}

			}
			// Any field toggle marks the view as modified for validateModification.
			setModifiyed(true);
		}

	};

	/**
	 * When the sort/group control reports GROUPADDED for a column, the column's current width is
	 * stored in its data under "width" and the column is shrunk to 0, which hides the grouped
	 * column in the preview. GROUPREMOVED restores the stored width only while the width is still
	 * 0. Example: a 120-pixel column is grouped, so data width=120 and width 0; when it is
	 * ungrouped it is 120 again.
	 */
	PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			String name = event.getPropertyName();
			String newValue = (String) event.getNewValue();
			if (name != null && name.equals("GROUPADDED")) { //$NON-NLS-1$
				TableColumn tableColumn = layoutControl
						.getTableColumn(newValue);
				if (tableColumn != null) {
					tableColumn.setData("width", tableColumn.getWidth()); //$NON-NLS-1$
					tableColumn.setWidth(0);
				}
			} else if (name != null
					&& name.equals("GROUPREMOVED")) { //$NON-NLS-1$
				TableColumn tableColumn = layoutControl
						.getTableColumn(newValue);
				if (tableColumn != null && tableColumn.getWidth() == 0) {
					tableColumn.setWidth((Integer) tableColumn.getData("width")); //$NON-NLS-1$
				}
			}
		}

	};

	/**
	 * The space-character check runs first, but the ORTUtil.isWindowsComplaint check runs after it
	 * and can still set doit to false. Any character that check flags is therefore blocked, and
	 * the tooltip is shown at offset (10,10) inside the name field.
	 */
	VerifyListener verifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			if (Character.isSpaceChar(e.character)) {
				e.doit = true;
			}
			if (ORTUtil.isWindowsComplaint(e.character)) {
				reportNametoolTip.show(new Point(10, 10));
				e.doit = false;
			}

		}
	};

	/**
	 * Dispatches on the clicked button's label by comparing it with the same localized strings
	 * used in addButtonSection, so a label and its key must stay in step. The Save test stands
	 * apart from the following else-if chain; after a Save click the chain is still evaluated, but
	 * no other label matches.
	 */
	SelectionListener buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (!(e.widget instanceof Button)) {
				return;
			}
			Button selected = (Button) e.widget;
			if (selected
					.getText()
					.equals(
							Messages
									.getString("ReportWizardView.save"))) { //$NON-NLS-1$
				save();
			}
				
			// Update, shown in EDIT mode, goes through the same save path as Save; saveReport
			// tells the two apart by wizardType.
			if (selected.getText().equals(
					Messages.getString("ReportWizardView.update"))) { //$NON-NLS-1$
				save();
				} else if (selected.getText().equals(
					Messages.getString("ReportView.print"))) { //$NON-NLS-1$

				print();
			} else if (selected.getText().equals(
					Messages.getString("ReportWizardView.cancel"))) { //$NON-NLS-1$
				// The confirmation dialog is deferred until the click event has been handled; the
				// view is closed only when the user answers yes.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						if (MessageDialog
								.openQuestion(
										getViewSite().getShell(),
										Messages
												.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
										Messages
												.getString("ReportWizardView.sureToClose"))) //$NON-NLS-1$
						{
							getSite().getPage().hideView(
									ReportWizardView.this);
						}

					}
				});
			} else if (selected.getText().equals(
					Messages.getString("ReportWizardView.export"))) { //$NON-NLS-1$
				// Export appears only for simple reports when the activator enables it, and it
				// writes the current settings as a template XML file.
				logger.debug("Saving default report template"); //$NON-NLS-1$
				saveAsDefaultReport();
			}
		}
	};
	/**
	 * Tab and Shift+Tab are forced through as traversal, so they move focus out of the name and
	 * description fields instead of being kept by the text control.
	 */
	TraverseListener traverseListener = new TraverseListener() {
		public void keyTraversed(TraverseEvent e) {
			if (e.detail == SWT.TRAVERSE_TAB_NEXT
					|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				e.doit = true;
			}
		}
	};

	/**
	 * Maps the clicked account statement radio button to the matching type string in reportType.
	 * Only the field changes here; saveReport writes reportType into the report, and
	 * printAdhocReport copies it onto the clone for account statement reports.
	 */
	SelectionListener layoutSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (e.widget.equals(fullAcctStmt)) {
				reportType = "Full Account Statement"; //$NON-NLS-1$
			} if (e.widget.equals(condensedAcctStmt)) {
				reportType = "Condensed Account Statement"; //$NON-NLS-1$
			} if (e.widget.equals(listingAcctStmt)) {
				reportType = "Listed Account Statement"; //$NON-NLS-1$
			}
			
		}
	};


	/**
	 * Runs before createPartControl. It parses the secondary id, sets the tab title and image,
	 * then looks up the stored report by title. A found report keeps its columns in fieldNames. In
	 * COPY mode it is cloned, stripped of its default flag and description, and renamed with the
	 * localized copy prefix. A missing report, or any exception during the lookup, leads to a
	 * fresh default report.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);

		// The secondary id must hold at least three ";"-separated tokens; otherwise
		// StringTokenizer.nextToken throws NoSuchElementException.
		retrieveReportViewType(site.getSecondaryId());
		logger.debug(new StringBuilder("report tilte is :").append(this.reportTitle).toString()); //$NON-NLS-1$
		setViewName(LangUtil.getLocaleSpecificReportTabTitle(reportTitle));
		setTitleImage(Images.getReportImage(reportType));

		try {
			ReportDao sdao = getReportDao();
			if (sdao != null) {
				report = sdao.getByName(reportTitle);
				if (report != null) {
					fieldNames = report.getColumns(); 
					// Only the copy is kept in report from here on, so saving in COPY mode acts on
					// the renamed clone and not on the original object.
					if (wizardType.equals(ICommonConstant.COPY)) {
						Report r = report.cloneReport();
						r.setDefaultReport(false); // now it is no longer
						// default report but copied
						// default
						r.setName(Messages
								.getString("ReportWizardView.copyReport")
								+ " " + report.getName());
						r.setDescription(null);
						report = r; // make copied report available for viewer
					}
				} else {
					report = createDefaultNewReport();
				}
			}

		} catch (Exception e) {
			// Any failure during the lookup is treated the same as "not found".
			logger.debug(new StringBuilder("No report with the name :").append(this.reportTitle) //$NON-NLS-1$
					.append(" found").toString()); //$NON-NLS-1$
			report = createDefaultNewReport();
		}

		// Only this type unlocks the transaction filters, field selection and column layout built
		// in createPartControl.
		if (report.getType().equals("Simple reports")) { //$NON-NLS-1$
			flexibleReport = true;
		}

		// For a stored account statement report, the fourth id token replaces the generic category
		// on both the report and reportType. Example: the id "Account statements
		// reports;Monthly;EDIT;Listed Account Statement" leaves reportType as "Listed Account
		// Statement" and sets acctStatementReport. New reports skip this, because
		// createDefaultNewReport has already chosen Full Account Statement.
		if (!newReport && reportType.equals("Account statements reports")) { //$NON-NLS-1$
			report.setType(reportLayoutType);
			reportType = reportLayoutType;
			acctStatementReport = true;
		}
		// From here reportLayoutType mirrors the report's type; createAcctStmtLayout reads it to
		// preselect a layout radio button.
		reportLayoutType = report.getType();
	}

	/**
	 * Builds an unsaved report of the current reportType with pdf export and the activator's
	 * default name. For the account statement category it switches to Full Account Statement in
	 * portrait and also rewrites reportType and acctStatementReport; every other type gets
	 * landscape. It sets newReport, which init then checks.
	 */
	private Report createDefaultNewReport() {
		Report report = new Report();
		report.setType(reportType);
		report.setExportType("pdf"); //$NON-NLS-1$
		report.setName(ReportsActivator.getDefault().getDefaultReportName());
		if (reportType.equals("Account statements reports")) { //$NON-NLS-1$
			report.setType("Full Account Statement"); //$NON-NLS-1$
			report.setDisplayType("portrait"); //$NON-NLS-1$
			reportType = "Full Account Statement"; //$NON-NLS-1$
			acctStatementReport = true;
		} else {
			report.setDisplayType("landscape"); //$NON-NLS-1$
		}

		newReport = true;
		return report;
	}

	/**
	 * set reportViewType which will be used to determine the type of report
	 * 
	 * @param id
	 *            the secondary view id: report type, report title, wizard
	 *            type and optionally the report layout type, separated by ";"
	 */
	private void retrieveReportViewType(String id) {
		// Example: "Simple reports;My report;NEW" gives type "Simple reports", title "My report"
		// and wizard NEW; with no fourth token the layout type falls back to "Simple reports".
		StringTokenizer st = new StringTokenizer(id, ";"); //$NON-NLS-1$
		reportType = st.nextToken();
		reportTitle = st.nextToken();
		wizardType = st.nextToken();
		if (st.hasMoreTokens()) {
			reportLayoutType = st.nextToken();
			logger.debug(new StringBuilder("The report layout type is ").append(reportLayoutType)); //$NON-NLS-1$
		} else {
			reportLayoutType = reportType;
		}

		logger.debug(new StringBuilder("The report type is ").append(reportType)); //$NON-NLS-1$
		logger.debug(new StringBuilder("The report title is ").append(reportTitle)); //$NON-NLS-1$
		logger.debug(new StringBuilder("The report wizard is ").append(wizardType)); //$NON-NLS-1$
		// EDIT mode is passed to the filter section's creation through editorOpenFlag.
		if (wizardType.equals(ICommonConstant.EDIT)) {
			editorOpenFlag = true;
		}
	}

	/**
	 * provide report view type so that viewer will use to differentiate between
	 * different report types
	 * 
	 * @return String of report type
	 */
	public String getReportType() {
		return reportType;
	}

	/**
	 * Prefixes the tab title with the localized copy or edit label, depending on wizardType.
	 * saveReport calls it again after an update so the tab shows the new name.
	 */
	private void setViewName(String viewName) {
		StringBuilder name = new StringBuilder();
		if (wizardType.equals(ICommonConstant.COPY)) {
			name.append(Messages.getString("ReportWizardView.copyReport")); //$NON-NLS-1$
			name.append(" "); //$NON-NLS-1$
			name.append(viewName);
		} else if (wizardType.equals(ICommonConstant.EDIT)) {
			name.append(Messages.getString("ReportWizardView.editReport")); //$NON-NLS-1$
			name.append(" "); //$NON-NLS-1$
			name.append(viewName);
		} else {
			name.append(viewName);
		}
		setPartName(name.toString());
		name = null;
	}

	/**
	 * The build order matters. The filter controls must exist before setControlsValues fills them.
	 * createFieldSelectionSection reads fieldNames set in init. createLayoutSection creates
	 * layoutClient, which fieldButtonListener and setControlsValues relayout. createOptionsSection
	 * creates the export and orientation buttons that setControlsValues selects.
	 */
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		// createFilterSection replaces this instance with a new ListSectionControl, and every
		// later section, including the modification check in validateModification, uses that
		// replacement.
		listSectionControl = new ListSectionControl(toolkit);

		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth = true;
		layout.leftMargin = 5;
		layout.rightMargin = 5;
		layout.numColumns = 1;
		form.getBody().setLayout(layout);
		// Shows the report description, or a placeholder, once setControlsValues runs.
		descriptionLabel = toolkit.createLabel(form.getBody(), ""); //$NON-NLS-1$
		descriptionLabel.setData("qtpid", "DescriptionLabel_Id"); //$NON-NLS-1$ //$NON-NLS-2$

		Composite sectionControl = listSectionControl
				.createSection(
						form.getBody(),
						Messages.getString("ReportWizardView.filter"), ExpandableComposite.TITLE_BAR //$NON-NLS-1$
								| ExpandableComposite.TWISTIE, editorOpenFlag);

		TableWrapLayout mainLayout = new TableWrapLayout();
		sectionControl.setLayout(mainLayout);

		// Must exist before createFilterSection registers controls in it; controlSectionMap is
		// created lazily inside createFilterSection instead.
		selectionControlMap = new HashMap<Section, CustomControl>();
		createFilterSection(sectionControl);
		if (flexibleReport) {
			createMiscellaneous(sectionControl);
		}
		createFieldSelectionSection();
		createLayoutSection();
		createOptionsSection();
		createSaveSection();

		// fill the controls with the values of the report
		setControlsValues();

	}
	/**
	 * update respective ui controls if report found otherwise default values
	 */
	private void setControlsValues() {
		if (wizardType.equals(ICommonConstant.NEW)) {
			form.setText(LangUtil.getLocaleSpecificReportTabTitle(reportTitle));
		} else {
			form.setText(report.getName());
		}

		String desc = Messages.getString("ReportWizardView.noDescriptionYet"); //$NON-NLS-1$
		if (report.getDescription() != null) {
			desc = report.getDescription();
		}
		descriptionLabel.setText(desc);

		if (wizardType.equals(ICommonConstant.NEW)) {
			// FORM IS NEW / EMPTY NO NEED TO FILL VALUES HERE
			
		} else {
			FilterCriteria filterCriteria = report.getFilterCriteria();
			if (filterCriteria != null) {

				updateQueryControlUI(
						filterCriteria,
						EntityAttribute.BANKACCOUNT_BANKSERVICE,
						bankSection, bankControl);

				updateQueryControlUI(
						filterCriteria,
						EntityAttribute.BANKACCOUNT_REPRESENTATION,
						numberSection, numberControl);
				updateQueryControlUI(filterCriteria,
						EntityAttribute.BANKACCOUNT_HOLDER, holderSection,
						holderControl);
				updateQueryControlUI(filterCriteria,
						EntityAttribute.BANKACCOUNT_ALIAS, aliasSection,
						aliasControl);
				updateQueryControlUI(filterCriteria,
						EntityAttribute.BANKACCOUNT_CURRENCY,
						currencySection, currencyControl);
				updateQueryControlUI(filterCriteria,
						EntityAttribute.BANKACCOUNT_TYPE,
						categorySection, categoryControl);
				updateQueryControlUI(filterCriteria,
						EntityAttribute.STATEMENT_NUMBER,
						statementNumberSection, statementNumberControl);

				// These controls exist only for flexible reports; the other calls reach controls
				// built for every report.
				if (flexibleReport) {
					updateQueryControlUI(filterCriteria,
							EntityAttribute.TRANSACTION_CURRENCY,
							transcationCurrencySection,
							transcationCurrencyControl);
					updateQueryControlUI(filterCriteria,
							EntityAttribute.TRANSACTION_COUNTERPARTY,
							counterpartySection, counterpartyControl);
					updateQueryControlUI(filterCriteria,
							EntityAttribute.TRANSACTION_MESSAGE,
							transactionMessageSection,
							transactionMessageControl);
				}
				// Each criterion is checked against every attribute below; a criterion whose
				// attribute matches none is ignored.
				List<Criterion> critList = filterCriteria.getCriteria();
				if (critList != null && !critList.isEmpty()) {
					for (Criterion criterion : critList) {

						// A flexible report stores its book date as a
						// TransactionEntryDateCriterion, as getFilterCriteria writes it. A
						// relative end date means a range, so the combo switches to "between" and
						// both dates are set; a start date alone is set on its own.
						if (criterion.getEntityAttribute() == EntityAttribute.TRANSACTION_ENTRYDATE) {
							if (criterion instanceof TransactionEntryDateCriterion) {
								TransactionEntryDateCriterion entryDateCriterion = (TransactionEntryDateCriterion) criterion;
								if (StringUtils
										.isNotBlank(entryDateCriterion
												.getRelativeEndDate())) {
									bookDateControl
											.setDateCombo(Messages
													.getString("IReportConstant.between")); //$NON-NLS-1$
									bookDateControl.setFirstDate(entryDateCriterion.getRelativeStartDate());
									bookDateControl.setSecondDate(entryDateCriterion.getRelativeEndDate());
								} else if (StringUtils
										.isNotBlank(entryDateCriterion
												.getRelativeStartDate())) {
									bookDateControl.setFirstDate(entryDateCriterion.getRelativeStartDate());
								}
							}

						}

						// The value date exists only on flexible reports and follows the same
						// rule: an end date means "between" with both dates, and a start date
						// alone fills only the first field.
						if (criterion.getEntityAttribute() == EntityAttribute.TRANSACTION_VALUEDATE) {
							if (criterion instanceof RelativeDateCriterion) {
								RelativeDateCriterion valueDateCriterion = (RelativeDateCriterion) criterion;
								if (StringUtils
										.isNotBlank(valueDateCriterion
												.getRelativeEndDate())) {
									valueDateSection.setDateCombo(Messages
											.getString("IReportConstant.between")); //$NON-NLS-1$
									valueDateSection.setFirstDate(valueDateCriterion.getRelativeStartDate());
									valueDateSection.setSecondDate(valueDateCriterion.getRelativeEndDate());
								} else if (StringUtils
										.isNotBlank(valueDateCriterion
												.getRelativeStartDate())) {
									valueDateSection.setFirstDate(valueDateCriterion.getRelativeStartDate());
								}
							}
						}

						// An end number means a range, and both amounts are formatted with
						// ORTUtil. The debit flag is restored whether or not any amount was
						// stored.
						if (criterion.getEntityAttribute() == EntityAttribute.TRANSACTION_AMOUNT) {
							if (criterion instanceof AmountCriterion) {
								AmountCriterion amountCrit = (AmountCriterion) criterion;
								if (amountCrit.getEndNumber() != null) {
									amountControl.setAmountComboText(Messages.getString("IReportConstant.between")); //$NON-NLS-1$
									amountControl.setFromAmountText(ORTUtil.getFormattedNumber(amountCrit.getStartNumber()));
									amountControl.setToAmountText(ORTUtil.getFormattedNumber(amountCrit.getEndNumber()));
								} else if (amountCrit.getStartNumber() != null) {
									amountControl.setFromAmountText(ORTUtil.getFormattedNumber(amountCrit.getStartNumber()));
								}
								amountControl.setDebit(amountCrit.isDebit());
							}
						}

						if (criterion.getEntityAttribute() == EntityAttribute.TRANSACTION_REFERENCE) {
							if (criterion instanceof StringCriterion) {
								StringCriterion reference = (StringCriterion) criterion;
								if (StringUtils.isNotBlank(reference.getStringValue())) {
									transactionReference.setText(reference.getStringValue());
								}
							}
						}

						if (criterion.getEntityAttribute() == EntityAttribute.TRANSACTION_TYPE) {
							if (criterion instanceof StringCriterion) {
								StringCriterion transType = (StringCriterion) criterion;
								if (StringUtils.isNotBlank(transType.getStringValue())) {
									transactionType.setText(transType.getStringValue());
								}
							}
						}
						// getFilterCriteria stores the "only not yet printed" choice as a printed
						// value of false, so the check box takes the negated value: false turns
						// the box on. The cast assumes this attribute is always carried by a
						// BooleanCriterion.
						if (criterion.getEntityAttribute() == EntityAttribute.STATEMENT_PRINTED) {
							if (notYetPrintedButton != null) {
								notYetPrintedButton.setSelection(!((BooleanCriterion) criterion).getBooleanValue());
							}
						}
						// Non-flexible reports store their book date under STATEMENT_BOOKDATE, and
						// it is restored into the same bookDateControl.
						if (criterion.getEntityAttribute() == EntityAttribute.STATEMENT_BOOKDATE) {
							if (criterion instanceof RelativeDateCriterion) {
								RelativeDateCriterion bookDateCriterion = (RelativeDateCriterion) criterion;
								if (StringUtils.isNotBlank(bookDateCriterion.getRelativeEndDate())) {
									bookDateControl.setDateCombo(Messages
											.getString("IReportConstant.between")); //$NON-NLS-1$
									bookDateControl.setFirstDate(bookDateCriterion.getRelativeStartDate());
									bookDateControl.setSecondDate(bookDateCriterion.getRelativeEndDate());
								} else if (StringUtils.isNotBlank(bookDateCriterion
										.getRelativeStartDate())) {
									bookDateControl.setFirstDate(bookDateCriterion.getRelativeStartDate());
								}
							}
						}
					}

				}
			}
		}

		// width stays -1 when the report has no width map, and is then passed to addColumn for
		// every column.
		int width = -1;
		Map<String, Integer> columnWidth = report.getColumnsActualWidth();
		if (fieldNames != null) {
			for (String cols : fieldNames) {
				if (cols != null) {
					if (columnWidth != null) {
						logger.debug(new StringBuilder("Column name: ").append(cols).append(" width: ").append(columnWidth.get(cols))); //$NON-NLS-1$ //$NON-NLS-2$
						width = columnWidth.get(cols);
					}
					layoutControl.addColumn(cols, width);
					boolean sort = false, group = false, total = false;
					int order = 0;
					// The sort order is the 1-based position of the column in the report's sort
					// list. Example: sort columns [amount, bookDate] and column bookDate give
					// order 2.
					if (report.getSortColumns() != null
							&& (report.getSortColumns().contains(cols))) {
						int count = 0;
						for (String sortStr : report.getSortColumns()) {
							count++;
							if (sortStr.equals(cols)) {
								order = count;
							}
						}
						sort = true;
					}
					if (report.getGroupColumns() != null
							&& (report.getGroupColumns().contains(cols))) {
						group = true;
					}

					if (report.getTotalColumns() != null
							&& (report.getTotalColumns().contains(cols))) {
						total = true;
					}
					sortGroupControl.addRow(cols, sort, group, total, order);

					// Columns loaded as grouped are hidden the same way propertyChangeListener
					// hides them on GROUPADDED, so a later GROUPREMOVED can restore the stored
					// width.
					if (group) {
						TableColumn tableColumn = layoutControl
								.getTableColumn(cols);
						if (tableColumn != null) {
							tableColumn.setData("width", tableColumn.getWidth()); //$NON-NLS-1$
							tableColumn.setWidth(0);
						}
					}
					layoutClient.redraw();
					layoutClient.layout();
					form.reflow(true);
					form.layout();
				}

			}
		}

		// The layout section is disabled and collapsed for reports that are neither simple nor
		// account statements; layoutClient's parent is that section.
		if ((layoutClient.getParent() instanceof Section) && !flexibleReport && !acctStatementReport) {
			((Section) layoutClient.getParent()).setEnabled(false);
			((Section) layoutClient.getParent()).setExpanded(false);
		}

		// Selects the radio button matching the stored export type. With pdf, the new-page option
		// stays disabled unless the report is one of the three account statement types.
		if (report.getExportType().equals("txt")) { //$NON-NLS-1$
			buttonEXTXT.setSelection(true);
			
		} else if (report.getExportType().equals("xls")) { //$NON-NLS-1$
			buttonXLS.setSelection(true);
			
		} else if (report.getExportType().equals("pdf")) { //$NON-NLS-1$
			if (!isAccountStatementReport()) {
				newPageButton.setEnabled(false);
			}
			buttonEXPDF.setSelection(true);
			
		}
		// The name and description fields are filled only in EDIT mode. NEW and COPY start empty,
		// so a fresh unique name has to be typed before saving.
		if (wizardType.equals(ICommonConstant.EDIT)) {
			reportNameText.setText(report.getName());
			if (report.getDescription() != null) {
				reportDescText.setText(report.getDescription());
			}
		}
		form.redraw();
		form.reflow(true);

	}

	/**
	 * Builds the bank account attribute group with six sub-sections and the statement attribute
	 * group with the statement number. Each sub-section pairs a Section with a
	 * FilterSelectionControl, listened to by reportWizardSectionListener and registered in both
	 * maps. Non-flexible reports also get their book date control here; flexible reports create it
	 * in createMiscellaneous.
	 */
	private void createFilterSection(Composite sectionControl) {
		BankAccountDao badao = ReportsActivator.getBankAccountDao();
		StatementDao statementDao = ReportsActivator.getStatementDao();
		listSectionControl = new ListSectionControl(toolkit);
		if (controlSectionMap == null)
			controlSectionMap = new HashMap<CustomControl, Section>();
		// creating the bank account attribute section
		Section attribsection2 = listSectionControl
				.createReportWizardSection(
						sectionControl,
						"ReportWizardView.bankAccountAttribute", ExpandableComposite.TWISTIE); //$NON-NLS-1$

		Composite attributeClient2 = listSectionControl
				.createComposite(attribsection2);
		attribsection2.addExpansionListener(reportWizardSectionListener);
		attributeClient2.setLayout(new GridLayout(2, false));

		GridData gridData = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData.horizontalSpan = 2;

		// The section title is passed as a message key, which also becomes the basis of the
		// control pairing below.
		bankSection = listSectionControl
				.createReportWizardSection(attributeClient2, "IReportConstant.bank", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		bankSection.addExpansionListener(reportWizardSectionListener);
		bankSection.setLayoutData(gridData);
		bankSection.setFont(font);
		bankControl = createAdvanceQueryControlSection(bankSection, badao,
				EntityAttribute.BANKACCOUNT_BANKSERVICE);
		selectionControlMap.put(bankSection, bankControl);
		controlSectionMap.put(bankControl, bankSection);

		numberSection = listSectionControl
				.createReportWizardSection(
						attributeClient2,

						"IReportConstant.accountNmber", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		numberSection.addExpansionListener(reportWizardSectionListener);

		GridData griData = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		griData.horizontalSpan = 2;
		numberSection.setLayoutData(griData);
		numberSection.setFont(font);
		numberControl = createAdvanceQueryControlSection(numberSection, badao,
				EntityAttribute.BANKACCOUNT_REPRESENTATION);
		selectionControlMap.put(numberSection, numberControl);
		controlSectionMap.put(numberControl, numberSection);

		holderSection = listSectionControl.createReportWizardSection(
				attributeClient2, "IReportConstant.accountHolder", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		holderSection.addExpansionListener(reportWizardSectionListener);

		GridData gridData4 = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData4.horizontalSpan = 2;
		holderSection.setLayoutData(gridData4);
		holderSection.setFont(font);
		holderControl = createAdvanceQueryControlSection(holderSection, badao,
				EntityAttribute.BANKACCOUNT_HOLDER);
		selectionControlMap.put(holderSection, holderControl);
		controlSectionMap.put(holderControl, holderSection);

		aliasSection = listSectionControl
				.createReportWizardSection(attributeClient2,
						"IReportConstant.accountAlias", ExpandableComposite.TWISTIE); //$NON-NLS-1$

		aliasSection.addExpansionListener(reportWizardSectionListener);
		GridData gridData2 = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData2.horizontalSpan = 2;
		aliasSection.setLayoutData(gridData2);
		aliasSection.setFont(font);

		aliasControl = createAdvanceQueryControlSection(aliasSection, badao,
				EntityAttribute.BANKACCOUNT_ALIAS);
		selectionControlMap.put(aliasSection, aliasControl);
		controlSectionMap.put(aliasControl, aliasSection);

		currencySection = listSectionControl.createReportWizardSection(attributeClient2,
				"IReportConstant.accountCurrency", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		currencySection.addExpansionListener(reportWizardSectionListener);

		GridData gdata = new GridData(SWT.FILL, SWT.FILL, false, true);
		gdata.horizontalSpan = 2;
		currencySection.setLayoutData(gdata);
		currencySection.setFont(font);
		currencyControl = createAdvanceQueryControlSection(currencySection, badao,
				EntityAttribute.BANKACCOUNT_CURRENCY);
		selectionControlMap.put(currencySection, currencyControl);
		controlSectionMap.put(currencyControl, currencySection);

		categorySection = listSectionControl.createReportWizardSection(
				attributeClient2,
				"IReportConstant.accountCategory", ExpandableComposite.TWISTIE); //$NON-NLS-1$

		categorySection.addExpansionListener(reportWizardSectionListener);
		GridData categoryGridData = new GridData(
				SWT.FILL, SWT.FILL, false, true);
		categoryGridData.horizontalSpan = 2;
		categorySection.setLayoutData(categoryGridData);
		categorySection.setFont(font);
		categoryControl = createAdvanceQueryControlSection(categorySection, badao,
				EntityAttribute.BANKACCOUNT_TYPE);
		selectionControlMap.put(categorySection, categoryControl);
		controlSectionMap.put(categoryControl, categorySection);

		// creating the statement attribute section
		Section statementSection = listSectionControl
				.createReportWizardSection(
						sectionControl,
						"ReportWizardView.statementAttribute", ExpandableComposite.TWISTIE); //$NON-NLS-1$

		Composite statementClient = listSectionControl
				.createComposite(statementSection);
		statementSection.addExpansionListener(reportWizardSectionListener);
		statementClient.setLayout(new GridLayout(2, false));

		statementNumberSection = listSectionControl
				.createReportWizardSection(statementClient, ICommonConstant.STNUMBER,
						ExpandableComposite.TWISTIE);
		statementNumberSection
				.addExpansionListener(reportWizardSectionListener);
		GridData stnumberData = new GridData(
				SWT.FILL, SWT.FILL, false, true);
		stnumberData.horizontalSpan = 2;
		statementNumberSection.setLayoutData(stnumberData);
		statementNumberSection.setFont(font);
		// The statement DAO is passed in, but createAdvanceQueryControlSection fetches a choice
		// list only for BankAccountDao or TransactionDao instances.
		statementNumberControl = createAdvanceQueryControlSection(
				statementNumberSection, statementDao,
				EntityAttribute.STATEMENT_NUMBER);
		selectionControlMap.put(statementNumberSection, statementNumberControl);
		controlSectionMap.put(statementNumberControl, statementNumberSection);
		// Exactly one book date control exists per view: this one for non-flexible reports, or the
		// one built in createMiscellaneous.
		if (!flexibleReport) {
			bookDateControl = createDateComponent(statementClient, "IReportConstant.bookDate"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a client composite inside the section, asks the DAO for the distinct values of the
	 * attribute, and wraps them in a FilterSelectionControl with a width hint of 600. The control
	 * reports its empty state to emptyPropertyChangeListener. The queryControlComposite field is
	 * overwritten on each call.
	 */
	private FilterSelectionControl createAdvanceQueryControlSection(
			Section sectionControl, GenericDao<?> dao,
			EntityAttribute entityAttribute) {
		queryControlComposite = listSectionControl
				.createComposite(sectionControl);
		queryControlComposite.setLayout(new GridLayout());
		List<String> value = null;

		// A null DAO, or one that is neither BankAccountDao nor TransactionDao, leaves the value
		// list null.
		if (dao != null && dao instanceof BankAccountDao) {
			value = ((BankAccountDao) dao)
					.getDistinctValuesByEntityAttribute(entityAttribute);
		} else if (dao != null && dao instanceof TransactionDao) {
			value = ((TransactionDao) dao)
					.getDistinctValuesByEntityAttribute(entityAttribute);
		}

		FilterSelectionControl filterControl = new FilterSelectionControl(
				toolkit, form, queryControlComposite,
				SWT.FLAT, value);
		GridData gridData = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData.widthHint = 600;
		filterControl.setLayoutData(gridData);
		filterControl.addEmptyPropertyChangeListener(emptyPropertyChangeListener);
		return filterControl;

	}

	/**
	 * update the ui for the given query control passed
	 * 
	 * @param filterCriteria
	 *            filtercriteria object
	 * @param entityAttribute
	 *            entityAttribute
	 * @param section
	 *            Section object
	 * @param queryControl
	 *            QueryControl object
	 */
	private void updateQueryControlUI(FilterCriteria filterCriteria,
			EntityAttribute entityAttribute, Section section,
			FilterSelectionControl queryControl) {
		// Any null argument is a no-op, so callers can pass controls that were never built for
		// this report type.
		if (filterCriteria == null || section == null || queryControl == null) {
			return;
		}
		List<Criterion> stringCrit = filterCriteria
				.getCriteriaByEntityAttribute(entityAttribute);
		// The control is told how many rows to expect before addQueryControl adds them one by one
		// below.
		queryControl.setControlCount(stringCrit.size());
		Section contolSection = null;
		// The enclosing group section sits either directly above the section or one composite
		// higher. It is expanded as well, so that restored values are visible.
		if (section.getParent() instanceof Section) {
			contolSection = (Section) section.getParent();
		} else if (section.getParent().getParent() instanceof Section) {
			contolSection = (Section) section.getParent().getParent();
		}
		// Only StringCriterion entries become rows, each with its saved logical operator,
		// condition, value and order. A section with no matching criteria stays as built.
		for (Criterion criterion : stringCrit) {
			if (criterion instanceof StringCriterion) {
				StringCriterion string = (StringCriterion) criterion;
				section.setExpanded(true);
				if (contolSection != null && !contolSection.isExpanded())
					contolSection.setExpanded(true);
				queryControl.addQueryControl(criterion.getLogicalOperation(),
						criterion.getCondition(), string.getStringValue(),criterion.getOrder());
				queryControl.refresh();
			}

		}
	}

	/**
	 * Builds the amount section for flexible reports. The control receives a single-element
	 * operator array holding an empty string. It is registered in both maps and listened to for
	 * emptiness like the filter controls.
	 */
	private void createAmountComponent(Composite client) {
		Section amountSection = listSectionControl.createReportWizardSection(
				client, "IReportConstant.amount", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		Composite amountClient = listSectionControl
				.createComposite(amountSection);
		amountSection.addExpansionListener(reportWizardSectionListener);
		amountSection.setFont(font);
		GridData data = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		data.horizontalSpan = 2;
		amountSection.setLayoutData(data);
		amountClient.setLayout(new FillLayout());
		String[] condOperator = { "" };
		amountControl = new AmountSectionControl(amountClient, SWT.NONE,
				condOperator);
		selectionControlMap.put(amountSection, amountControl);
		controlSectionMap.put(amountControl, amountSection);
		amountControl
				.addEmptyPropertyChangeListener(emptyPropertyChangeListener);
	}

	/**
	 * Builds a date section with a localized description line and a DateSectionControl named by
	 * the given key. It is registered in both maps, so its emptiness is tracked like the other
	 * filters.
	 */
	private DateSectionControl createDateComponent(Composite client, String name) {
		Section dateSection = listSectionControl.createReportWizardSection(
				client, name, Section.DESCRIPTION | ExpandableComposite.TWISTIE);
		dateSection.setDescription(Messages
				.getString("RelativeDateWidget.dateText")); //$NON-NLS-1$
		dateSection.setFont(font);
		Composite dateClient = listSectionControl.createComposite(dateSection);
		dateSection.addExpansionListener(reportWizardSectionListener);
		GridData gdata = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		gdata.horizontalSpan = 2;
		dateSection.setLayoutData(gdata);
		dateClient.setLayout(new FillLayout());

		DateSectionControl dateControl = new DateSectionControl(dateClient,
				SWT.NONE, name);
		selectionControlMap.put(dateSection, dateControl);
		dateControl
				.addEmptyPropertyChangeListener(emptyPropertyChangeListener);
		controlSectionMap.put(dateControl, dateSection);
		return dateControl;
	}

	/**
	 * Builds the transaction attribute group, which only flexible reports have: amount, book date,
	 * value date, counterparty, transaction currency and message sections, followed by two
	 * free-text fields for reference and transaction type.
	 */
	private void createMiscellaneous(Composite sectionControl) {

		Section attribsection = listSectionControl
				.createReportWizardSection(
						sectionControl,
						"SearchView.transactionattribute", ExpandableComposite.TWISTIE); //$NON-NLS-1$

		Composite attributeClient = listSectionControl
				.createComposite(attribsection);

		attribsection.addExpansionListener(reportWizardSectionListener);
		// The transaction DAO supplies choices only for the currency control; counterparty and
		// message get a null DAO and therefore no choice list.
		TransactionDao transdao = ReportsActivator.getTransactionDao();
		attributeClient.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData.horizontalSpan = 2;
		// amount section
		createAmountComponent(attributeClient);
		// book date section
		bookDateControl = createDateComponent(attributeClient, "IReportConstant.bookDate"); //$NON-NLS-1$
		// value date section
		valueDateSection = createDateComponent(attributeClient, "IReportConstant.valueDate"); //$NON-NLS-1$

		counterpartySection = listSectionControl.createReportWizardSection(
				attributeClient, ICommonConstant.COUNTERPARTY,
				ExpandableComposite.TWISTIE);
		counterpartySection.addExpansionListener(reportWizardSectionListener);
		counterpartySection.setLayoutData(gridData);

		counterpartySection.setFont(font);
		counterpartyControl = createAdvanceQueryControlSection(
				counterpartySection, null,
				EntityAttribute.TRANSACTION_COUNTERPARTY);
		selectionControlMap.put(counterpartySection, counterpartyControl);
		controlSectionMap.put(counterpartyControl, counterpartySection);

		transcationCurrencySection = listSectionControl
				.createReportWizardSection(
						attributeClient,

						"IReportConstant.transactionCurrency", ExpandableComposite.TWISTIE); //$NON-NLS-1$
		GridData gridData1 = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData1.horizontalSpan = 2;
		transcationCurrencySection.setLayoutData(gridData1);
		transcationCurrencySection.setFont(font);
		transcationCurrencySection
				.addExpansionListener(reportWizardSectionListener);

		transcationCurrencyControl = createAdvanceQueryControlSection(
				transcationCurrencySection, transdao,
				EntityAttribute.TRANSACTION_CURRENCY);
		selectionControlMap.put(transcationCurrencySection,
				transcationCurrencyControl);
		controlSectionMap.put(transcationCurrencyControl,
				transcationCurrencySection);

		GridData gridData4 = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		gridData4.horizontalSpan = 2;
		transactionMessageSection = listSectionControl
				.createSection(attributeClient,
						ICommonConstant.TRANSACTIONMESSAGE, ExpandableComposite.TWISTIE);
		transactionMessageSection
				.addExpansionListener(reportWizardSectionListener);
		transactionMessageSection.setLayoutData(gridData4);
		transactionMessageSection.setFont(font);
		transactionMessageControl = createAdvanceQueryControlSection(
				transactionMessageSection, null,
				EntityAttribute.TRANSACTION_MESSAGE);
		selectionControlMap.put(transactionMessageSection,
				transactionMessageControl);
		controlSectionMap.put(transactionMessageControl,
				transactionMessageSection);

		GridData gridData5 = new GridData(SWT.FILL,
				SWT.FILL, false, true);

		// Reference and type are plain text fields, not filter controls, so getFilterCriteria
		// turns each into a single CONTAINS criterion.
		toolkit.createLabel(attributeClient, ICommonConstant.REFERENCE);
		transactionReference = toolkit.createText(attributeClient, "", //$NON-NLS-1$
				SWT.BORDER);
		transactionReference.setLayoutData(gridData5);
		toolkit.createLabel(attributeClient,
				Messages.getString("IReportConstant.transactiontype")); //$NON-NLS-1$
		transactionType = toolkit.createText(attributeClient, "", SWT.BORDER); //$NON-NLS-1$
		transactionType.setLayoutData(gridData5);

	}

	/**
	 * Lays out three columns of check boxes for account, statement and transaction fields. Each
	 * box's data is a message key that becomes a column name in the layout. The whole section is
	 * disabled and collapsed for non-flexible reports.
	 */
	private void createFieldSelectionSection() {
		Composite fieldSection = listSectionControl.createSection(form
				.getBody(), Messages.getString("ReportWizardView.fieldSelection"), //$NON-NLS-1$
				ExpandableComposite.TITLE_BAR
						| ExpandableComposite.TWISTIE, false);
		TableWrapLayout fieldLayout = new TableWrapLayout();
		fieldLayout.numColumns = 3;
		fieldSection.setLayout(fieldLayout);

		Composite accountFieldSection = toolkit.createComposite(fieldSection);
		accountFieldSection.setLayout(new TableWrapLayout());

		Composite accountFieldSection2 = toolkit.createComposite(fieldSection);
		accountFieldSection2.setLayout(new TableWrapLayout());

		Composite transectionFieldSection = toolkit.createComposite(fieldSection);
		transectionFieldSection.setLayout(new TableWrapLayout());

		// now create field section here
		toolkit.createLabel(accountFieldSection, Messages.getString("ReportWizardView.accountAttribute")); //$NON-NLS-1$

		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.accountHolder"); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.accountNmber"); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.accountAlias"); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.bank"); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.accountCategory"); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection, fieldNames, "IReportConstant.accountCurrency"); //$NON-NLS-1$

		toolkit.createLabel(accountFieldSection2, Messages
				.getString("ReportWizardView.statementAttribute")); //$NON-NLS-1$
		createFieldSelectionButton(accountFieldSection2, fieldNames, "IReportConstant.statementNumber"); //$NON-NLS-1$

		toolkit.createLabel(transectionFieldSection,
				Messages.getString("ReportWizardView.transactionAttribute")); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.bookDate"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.valueDate"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.amount"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.transactionCurrency"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.counterpartyname"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.counterpartyaccount"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.reference"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.transactiontype"); //$NON-NLS-1$
		createFieldSelectionButton(transectionFieldSection, fieldNames, "IReportConstant.transactionmsg"); //$NON-NLS-1$

		if (fieldSection.getParent() instanceof Section && !flexibleReport) {
			((Section) fieldSection.getParent()).setEnabled(false);
			((Section) fieldSection.getParent()).setExpanded(false);
		}

	}

	/**
	 * The label is the localized text, while the widget data keeps the raw key that
	 * fieldButtonListener passes to the layout. The box starts checked when the key appears in
	 * fieldNames; null entries are skipped. fieldSectionButton ends up holding the last box
	 * created.
	 */
	private void createFieldSelectionButton(Composite composite,
			List<String> fieldNames, String value) {
		fieldSectionButton = toolkit.createButton(composite, Messages
				.getString(value),

		SWT.CHECK);
		
		
		fieldSectionButton.setData(value);
		if (fieldNames != null) {
			for (String s : fieldNames) {
				if(s == null){
					continue;
				}
				if (s.equals(value)) {
					fieldSectionButton.setSelection(true);
				}
			}
		}
		
		
		fieldSectionButton.addSelectionListener(fieldButtonListener);
	}

	/**
	 * Creates the layout section. Flexible reports get a column preview of 720 by 40, a help text
	 * and a SortGroupControl wired to propertyChangeListener. Account statement reports get three
	 * layout radio buttons. Any other type gets an empty section, which setControlsValues later
	 * disables.
	 */
	private void createLayoutSection() {

		if(acctStatementReport){
			layoutClient = listSectionControl.createSection(form.getBody(), Messages.getString("ReportWizardView.layout"), ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE, false);
		}else{
			// Only this branch gives the section the DESCRIPTION style, which setDescription below
			// needs.
			layoutClient = listSectionControl.createSection(form.getBody(), Messages.getString("ReportWizardView.layout"), ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | Section.DESCRIPTION, false);
		}

		GridLayout layout = new GridLayout(2,true);
		
		layout.verticalSpacing = 5;
		
		layoutClient.setLayout(layout);
		
		TableWrapData layoutSectionData = new TableWrapData();
		layoutSectionData.grabHorizontal = true;
		
		layoutClient.setLayoutData(layoutSectionData);
		if (flexibleReport) {

			((Section) layoutClient.getParent()).setDescription(Messages.getString("ReportWizardView.changeColumnOrder"));

			layoutControl = new LayoutControl(layoutClient, SWT.NONE);
			GridData layoutGridData = new GridData(720, 40);
			layoutGridData.horizontalSpan = 2;
			layoutControl.setLayoutData(layoutGridData);
			
			FormText paragraphFont = toolkit.createFormText(layoutClient, true);
			paragraphFont.setData("qtpid", "SortText_Id"); //$NON-NLS-1$ //$NON-NLS-2$
			paragraphFont.setWhitespaceNormalized(true);
			GridData fieldSelectionData = new GridData(GridData.FILL_HORIZONTAL);
			fieldSelectionData.horizontalSpan = 2;
			paragraphFont.setLayoutData(fieldSelectionData);
			paragraphFont.setFont("code", JFaceResources.getTextFont()); //$NON-NLS-1$

			// FormText parses its markup only inside a form root element, so the two message lines
			// are wrapped in it and separated by a line break.
			StringBuffer sb = new StringBuffer();
			sb.append("<form>"); //$NON-NLS-1$
			sb.append(Messages.getString("ReportWizardView.sortlabel1")); //$NON-NLS-1$
			sb.append("<br/>"); //$NON-NLS-1$
			sb.append(Messages.getString("ReportWizardView.sortlabel2")); //$NON-NLS-1$
			sb.append("</form>"); //$NON-NLS-1$
			paragraphFont.setText(sb.toString(), true, false);

			sortGroupControl = new SortGroupControl(toolkit, layoutClient, SWT.FLAT);

			GridData sortGroupData = new GridData(GridData.FILL_HORIZONTAL);

			sortGroupControl.setLayoutData(sortGroupData);
			sortGroupControl
					.addPropertyChangeListener(propertyChangeListener);
		} else if (acctStatementReport) {
			GridLayout layout2 = new GridLayout(1,false);
			layoutClient.setLayout(layout2);
			createAcctStmtLayout(layoutClient);
		}

	}

	/**
	 * Builds the print options: text, XLS or PDF export, then the PDF sub-options for new page and
	 * orientation, and a not-yet-printed check box for account statements. The section starts
	 * expanded except in NEW mode. Every option change sets modifiyed.
	 */
	private void createOptionsSection() {
		Composite section;

		if (!wizardType.equals(ICommonConstant.NEW)) {
			section = listSectionControl
					.createSection(
							form.getBody(),
							Messages.getString("ReportWizardView.options"), ExpandableComposite.TITLE_BAR //$NON-NLS-1$
									| ExpandableComposite.TWISTIE, true);
		} else {
			section = listSectionControl
					.createSection(
							form.getBody(),

							Messages.getString("ReportWizardView.options"), ExpandableComposite.TITLE_BAR //$NON-NLS-1$
									| ExpandableComposite.TWISTIE, false);
		}
		TableWrapLayout exportSectionLayout = new TableWrapLayout();
		exportSectionLayout.numColumns = 2;
		section.setLayout(exportSectionLayout);

		FormText exportformText = toolkit.createFormText(section, false);
		exportformText.setData("qtpid", "PrintText_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		exportformText.setWhitespaceNormalized(true);
		TableWrapData tablewrapData = new TableWrapData(TableWrapData.LEFT,
				TableWrapData.BOTTOM);
		tablewrapData.colspan = 2;
		exportformText.setLayoutData(tablewrapData);
		exportformText.setFont(JFaceResources.getBannerFont());
		StringBuffer printBuffer = new StringBuffer();
		printBuffer.append("<form>"); //$NON-NLS-1$
		printBuffer.append(Messages.getString("ReportWizardView.printoptions")); //$NON-NLS-1$
		printBuffer.append("</form>"); //$NON-NLS-1$
		exportformText.setText(printBuffer.toString(), true, false);

		buttonEXTXT = toolkit.createButton(section, Messages
				.getString("ReportWizardView.exportAsText"), SWT.RADIO); //$NON-NLS-1$
		buttonEXTXT.setData("qtpid", "ButtonEXTXT_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TableWrapData tableWrapData = new TableWrapData();
		tableWrapData.colspan = 2;
		buttonEXTXT.setLayoutData(tableWrapData);

		buttonXLS = toolkit.createButton(section, Messages
				.getString("ReportWizardView.exportAsXLS"), SWT.RADIO); //$NON-NLS-1$
		buttonXLS.setData("qtpid", "ButtonXLS_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		TableWrapData tablewrapData3 = new TableWrapData();
		tablewrapData3.colspan = 2;
		buttonXLS.setLayoutData(tablewrapData3);

		buttonEXPDF = toolkit.createButton(section, Messages
				.getString("ReportWizardView.exportAsPDF"), SWT.RADIO); //$NON-NLS-1$
		buttonEXPDF.setData("qtpid", "ButtonEXPDF_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		TableWrapData datau = new TableWrapData();
		datau.colspan = 2;
		buttonEXPDF.setLayoutData(datau);

		Composite pdfOptionSection = toolkit.createComposite(section);
		TableWrapLayout pdfOptionSectionLayout = new TableWrapLayout();
		pdfOptionSectionLayout.numColumns = 2;
		pdfOptionSection.setLayout(pdfOptionSectionLayout);
		TableWrapData datas = new TableWrapData();
		datas.colspan = 2;
		pdfOptionSection.setLayoutData(datas);

		newPageButton = toolkit.createButton(pdfOptionSection, Messages
				.getString("ReportWizardView.newPageStatement"), //$NON-NLS-1$
				SWT.CHECK);
		newPageButton.setData("qtpid", "NewPageButton_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		TableWrapData data2 = new TableWrapData();
		data2.colspan = 2;
		data2.indent = 10;
		newPageButton.setLayoutData(data2);
		newPageButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modifiyed = true;
			}
		});
		// The new-page box starts from the report's stored separate-page flag.
		newPageButton.setSelection(report.isSeparatePage());
		buttonPrintLandscape = toolkit.createButton(pdfOptionSection, Messages
				.getString("ReportWizardView.displayLandscape"), SWT.RADIO); //$NON-NLS-1$
		buttonPrintLandscape.setData("qtpid", "ButtonPrintLandscape_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		TableWrapData data6 = new TableWrapData();
		data6.colspan = 2;
		data6.indent = 10;
		buttonPrintLandscape.setLayoutData(data6);

		buttonPrintPortrait = toolkit.createButton(pdfOptionSection, Messages
				.getString("ReportWizardView.displayPortrait"), SWT.RADIO); //$NON-NLS-1$
		buttonPrintPortrait.setData("qtpid", "ButtonPrintPortrait_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		TableWrapData data7 = new TableWrapData();
		data7.colspan = 2;
		data7.indent = 10;
		buttonPrintPortrait.setLayoutData(data7);

		buttonPrintLandscape.setEnabled(true);
		buttonPrintLandscape.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(buttonPrintLandscape.getSelection()){
					modifiyed = true;
				}
			}
			
		});
		
		buttonPrintPortrait.setEnabled(true);

		// The PDF sub-options start disabled for any other export type and are re-enabled by the
		// PDF radio listener below.
		if (!report.getExportType().equals("pdf")) { //$NON-NLS-1$
			newPageButton.setEnabled(false);
			buttonPrintLandscape.setEnabled(false);
			buttonPrintPortrait.setEnabled(false);
		}
		// setting of printing option for report
		// default for printing is portrait for account statement report
		// and it is landscape for rest any other type of report
		if (report.getDisplayType().equals("portrait")) { //$NON-NLS-1$
			buttonPrintPortrait.setSelection(true);
			buttonPrintLandscape.setSelection(false);
		} else {
			buttonPrintPortrait.setSelection(false);
			buttonPrintLandscape.setSelection(true);
		}
		buttonPrintPortrait.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(buttonPrintPortrait.getSelection()){
					modifiyed = true;
				}
			}
			
		});
		
		//enable or disable the pdf options based on the report export 
		buttonEXTXT.addSelectionListener(new SelectionAdapter(){
			// Choosing text or XLS disables every PDF sub-option.
			public void widgetSelected(SelectionEvent e){
					newPageButton.setEnabled(false);
					buttonPrintLandscape.setEnabled(false);
					buttonPrintPortrait.setEnabled(false);
					modifiyed = true;
			}
		});
		buttonXLS.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
					newPageButton.setEnabled(false);
					buttonPrintLandscape.setEnabled(false);
					buttonPrintPortrait.setEnabled(false);
					modifiyed = true;
			}
		});
		buttonEXPDF.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
					// Choosing PDF re-enables the orientation buttons, and the new-page option
					// only for account statement types.
					if ( isAccountStatementReport() ) {
						newPageButton.setEnabled(true);
					}
					buttonPrintLandscape.setEnabled(true);
					buttonPrintPortrait.setEnabled(true);
					modifiyed = true;
			}
		});
		
		// The box exists only for the three account statement types. Elsewhere the field stays
		// null, and getFilterCriteria and setControlsValues check for that.
		if (isAccountStatementReport()) {
			notYetPrintedButton = toolkit.createButton(section, Messages.getString("ReportWizardView.printOnlyNotYetPrinted"), SWT.CHECK); //$NON-NLS-1$
			notYetPrintedButton.setData("qtpid", "NotYetPrintedButton_Id"); //$NON-NLS-1$ //$NON-NLS-2$
			TableWrapData notYetPrintedButtonData = new TableWrapData();
			notYetPrintedButtonData.colspan = 2;
			notYetPrintedButton.setLayoutData(notYetPrintedButtonData);
		}
	}

	/**
	 * Builds the save area: a name field limited to 40 characters with character filtering and a
	 * rejection tooltip, a description limited to 250 characters, and the button row.
	 */
	private void createSaveSection() {
		Composite saveReportSection = listSectionControl.createSection(form
				.getBody(), Messages.getString("ReportWizardView.saveReport"),//$NON-NLS-1$
				ExpandableComposite.NO_TITLE, true);

		TableWrapLayout saveReportSectionLayout = new TableWrapLayout();
		saveReportSectionLayout.numColumns = 2;
		saveReportSection.setLayout(saveReportSectionLayout);

		FormText saveReportformText = toolkit.createFormText(
				saveReportSection, false);

		saveReportformText.setData("qtpid", "SaveReport_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		saveReportformText.setWhitespaceNormalized(true);
		TableWrapData ta = new TableWrapData(TableWrapData.LEFT,
				TableWrapData.BOTTOM);
		ta.colspan = 2;
		saveReportformText.setLayoutData(ta);
		saveReportformText.setFont(JFaceResources.getBannerFont());
		StringBuffer reportBuffer = new StringBuffer();
		reportBuffer.append("<form>"); //$NON-NLS-1$
		reportBuffer.append(Messages
				.getString("ReportWizardView.saveReport")); //$NON-NLS-1$
		reportBuffer.append("</form>"); //$NON-NLS-1$
		saveReportformText.setText(reportBuffer.toString(), true, false);

		Label reportNameLabel = toolkit.createLabel(saveReportSection,
				Messages.getString("ReportWizardView.reportName")); //$NON-NLS-1$
		TableWrapData reportDat = new TableWrapData();
		reportDat.colspan = 1;
		reportDat.indent = 20;
		reportNameLabel.setLayoutData(reportDat);
		reportNameText = new Text(saveReportSection, SWT.BORDER
				| SWT.WRAP);
		reportNameText.setData("qtpid", "ReportNameText_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TableWrapData reportNametextData = new TableWrapData();
		reportNametextData.grabHorizontal = true;
		
		reportNametextData.maxWidth = 350;
		reportNameText.setLayoutData(reportNametextData);

		reportNameText.setTextLimit(40);
		reportNameText.setToolTipText(Messages
				.getString("ReportWizardView.enterUniqueReportName")); //$NON-NLS-1$

		// The rejection tooltip is rebuilt on each show and hides after 2000 milliseconds.
		reportNametoolTip = new DefaultToolTip(reportNameText, ToolTip.RECREATE, true);
		reportNametoolTip.setData("qtpid", "ReportNametoolTip_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		reportNametoolTip.setText(Messages
				.getString("ReportWizardView.notallowed")); //$NON-NLS-1$
		reportNametoolTip.setHideDelay(2000);
		reportNameText.addVerifyListener(verifyListener);
		reportNameText.addTraverseListener(traverseListener);

		Label reportDescLabel = toolkit.createLabel(saveReportSection,
				Messages.getString("ReportWizardView.reportDiscription")); //$NON-NLS-1$

		reportDescLabel.setData("qtpid", "ReportDesc_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TableWrapData reportD = new TableWrapData();
		reportD.colspan = 1;
		reportD.indent = 20;
		reportDescLabel.setLayoutData(reportD);

		reportDescText = new Text(saveReportSection, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		reportDescText.setData("qtpid", "ReportDescText_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		TableWrapData ddd = new TableWrapData();
		ddd.grabHorizontal = false;
		ddd.maxWidth = 350;
		reportDescText.setLayoutData(ddd);
		reportDescText.setTextLimit(250);
		reportDescText.addTraverseListener(traverseListener);

		reportDescText.setToolTipText(Messages
				.getString("ReportWizardView.enterReportDescription")); //$NON-NLS-1$

		Composite buttonSection = toolkit.createComposite(saveReportSection);
		TableWrapData lData = new TableWrapData(TableWrapData.LEFT,
				TableWrapData.BOTTOM);
		lData.colspan = 2;
		buttonSection.setLayoutData(lData);
		addButtonSection(buttonSection);
	}

	/**
	 * It will create buttons of print, save or update and cancel, plus the
	 * export button for simple reports when it is enabled, and add them to
	 * report wizard view for listener
	 * 
	 * @param composite
	 *            composite which holds all the buttons
	 */

	private void addButtonSection(Composite composite) {

		// Four equal columns hold print, save or update, cancel, and the optional export button.
		TableWrapLayout layout = new TableWrapLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 4;
		composite.setLayout(layout);

		// now create buttons here
		createButton(composite, Messages.getString("ReportView.print")); //$NON-NLS-1$

		if (wizardType.equals(ICommonConstant.EDIT)) {
			createButton(composite, Messages
					.getString("ReportWizardView.update")); //$NON-NLS-1$
		} else {
			createButton(composite, Messages.getString("ReportWizardView.save")); //$NON-NLS-1$
		}

		createButton(composite, Messages.getString("ReportWizardView.cancel")); //$NON-NLS-1$

		if (ReportsActivator.getDefault().isDfltRprtTemplateBttn()) {
			// The export button is added only when the activator's flag is on and the view shows a
			// simple report.
			if ("Simple reports".equals(reportType)) { // only on //$NON-NLS-1$
																		// simpleReports
				createButton(composite, Messages
						.getString("ReportWizardView.export")); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Create button and add selection listener
	 * 
	 * @param composite
	 * @param messageString
	 */
	private void createButton(Composite composite, String messageString) {

		// button keeps only the most recently created push button, which is the one dispose later
		// detaches buttonListener from.
		button = toolkit.createButton(composite, messageString,
				SWT.PUSH);
		StringBuffer buffer = new StringBuffer(messageString);
		button.setData("qtpid", buffer.append("_Id")); //$NON-NLS-1$ //$NON-NLS-2$
		button.addSelectionListener(buttonListener);

	}

	/**
	 * It will export the selected report values as a report template XML file
	 * in a directory chosen by the user
	 * 
	 */
	private void saveAsDefaultReport() {
		File file = null;
		XmlService xmlService = null;
		if (!validateValues(true)) {
			return;
		}

		boolean defaultReport = MessageDialog
				.openQuestion(
						getSite().getShell(),
						Messages
								.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), //$NON-NLS-1$
						Messages
								.getString("ReportWizardView.exportAsDefault")); //$NON-NLS-1$

		DirectoryDialog dialog = new DirectoryDialog(getSite().getShell());
		String directory = dialog.open();
		if (directory == null) {
			logger.debug("Default report template is not saved due to non-selection of directory"); //$NON-NLS-1$
			return;
		}

		ExportMetaInfo ormodel = new ExportMetaInfo();
		if (reportName == null) {
			ormodel.setName(report.getName());
		} else {
			ormodel.setName(reportName);
		}
		ormodel.setDefaultReport(defaultReport);
		List<ExportMetaInfo.Description> descriptions = new ArrayList<ExportMetaInfo.Description>();
		ExportMetaInfo.Description descr = null;
		ULocale[] locales = ResourceUtil.getSupportedLocales();
		if (locales != null) {
			for (ULocale loc : locales) {
				descr = new ExportMetaInfo.Description();
				descr.setDescription(report.getDescription());
				descr.setLocale(loc.toString());
				descriptions.add(descr);
			}
		}
		ormodel.setDescriptions(descriptions);
		ormodel.setType(report.getType());

		// Passing null makes getFilterCriteria build a separate FilterCriteria, so the report's
		// stored criteria are left untouched.
		FilterCriteria filterCriteria = getFilterCriteria(null);
		if (filterCriteria != null) {
			List<Criterion> criterias = filterCriteria.getCriteria();
			if (criterias != null && !criterias.isEmpty()) {
				ExportMetaInfo.FilterCriteria critElement = new ExportMetaInfo.FilterCriteria();
				for (Criterion criterion : criterias) {
					// Only StringCriterion entries become exported attributes. Dates and the
					// amount are exported from the controls below instead of from the criteria.
					if (criterion instanceof StringCriterion) {
						ExportMetaInfo.FilterCriteriaAttribute filtElement = new ExportMetaInfo.FilterCriteriaAttribute();

						filtElement.setCondition(criterion.getCondition());
						filtElement.setLogic(criterion.getLogicalOperation());
						filtElement.setEntityAttribute(criterion.getEntityAttribute());
						filtElement.setLineNumber(criterion.getOrder());
						filtElement.setValue(((StringCriterion) criterion).getStringValue());
						critElement.addFilterCriteriaAttribute(filtElement);
					}
				}

				ormodel.setFilterCriteria(critElement);

			}
		}
		List<ExportMetaInfo.DateInfo> dateInfos = new ArrayList<ExportMetaInfo.DateInfo>();
		// A start date is always exported when the control exists, and an end date only when the
		// control is in "between" mode.
		if (bookDateControl != null) {
			ExportMetaInfo.DateInfo date = new ExportMetaInfo.DateInfo();
			date.setType(ExportMetaInfo.DateType.BOOKDATE);
			date.setStart(bookDateControl.getFirstDate());
			if (bookDateControl.isBetweenDate()) {
				date.setEnd(bookDateControl.getSecondDate());
			}
			dateInfos.add(date);
		}

		if (this.report.getType().equals("Simple reports")) { //$NON-NLS-1$
			if (valueDateSection != null) {

				ExportMetaInfo.DateInfo date = new ExportMetaInfo.DateInfo();
				date.setType(ExportMetaInfo.DateType.VALUEDATE);
				date.setStart(valueDateSection.getFirstDate());
				if (valueDateSection.isBetweenDate()) {
					date.setEnd(valueDateSection.getSecondDate());
				}
				dateInfos.add(date);
			}

			// The amount is exported only when a first amount is entered or debit is ticked,
			// mirroring the rule getFilterCriteria uses.
			if (amountControl != null
					&& (StringUtils.isNotBlank(amountControl.getFirstAmount()) || amountControl.isDebit())) {

				ExportMetaInfo.AmountInfo amountInfo = new ExportMetaInfo.AmountInfo();
				amountInfo.setStart(amountControl.getFirstAmount());
				if (amountControl.getSecondAmount() != null) {
					amountInfo.setEnd(amountControl.getSecondAmount());
				}
				amountInfo.setDebit(amountControl.isDebit());
				ormodel.setAmountInfo(amountInfo);
			}

			ExportMetaInfo.Layout l = null;
			List<ExportMetaInfo.Layout> layouts = new ArrayList<ExportMetaInfo.Layout>();
			List<String> column = null;
			// Each preview column becomes one layout entry with its sort, group and total flags
			// and its actual width written as text.
			if (layoutControl != null) {
				column = layoutControl.getColumnNames();
				List<String> sort = sortGroupControl.getSorts();
				List<String> group = sortGroupControl.getGroups();
				List<String> total = sortGroupControl.getTotals();
				Map<String, Integer> columnWidth = layoutControl
						.getColumnsActualWidth();
				if (column != null && !column.isEmpty()) {
					for (String columnName : column) {
						l = new ExportMetaInfo.Layout();
						l.setName(columnName);

						if (sort != null) {
							l.setSort(sort.contains(columnName));
						}
						if (group != null) {
							l.setGroup(group.contains(columnName));
						}
						if (total != null) {
							l.setTotal(total.contains(columnName));
						}

						if (columnWidth != null) {
							if (columnWidth.get(columnName) != null) {
								l.setWidth(String.valueOf(columnWidth
										.get(columnName)));
							}
						}

						layouts.add(l);
					}
				}
			}
			if (layouts != null && !layouts.isEmpty()) {
				ormodel.setLayouts(layouts);
			}
		}

		if (dateInfos != null && !dateInfos.isEmpty()) {
			ormodel.setDateInfos(dateInfos);
		}
		ExportMetaInfo.Option option = new ExportMetaInfo.Option();
		// PDF is tested last, so it wins over text or XLS if more than one radio reports selected;
		// the same order is used in retrieveDateAndAmountFilters.
		if(buttonPrintLandscape.getSelection()){
			option.setDisplay("landscape"); //$NON-NLS-1$
		} else if (buttonPrintPortrait.getSelection()) {
			option.setDisplay("portrait"); //$NON-NLS-1$
		}
		if(buttonEXTXT.getSelection() ){
			option.setExport("txt"); //$NON-NLS-1$
		}else if(buttonXLS.getSelection() ) {
			option.setExport("xls"); //$NON-NLS-1$
		}
		if( buttonEXPDF.getSelection()){
			option.setExport("pdf"); //$NON-NLS-1$
		}
		if (reportType.equals("Account statements reports")) { //$NON-NLS-1$
			option.setNewPage(newPageButton.getSelection());
			option.setNotYetPrinted(notYetPrintedButton.getSelection());
		}
		ormodel.setOption(option);
		
		// Example: directory "/home/u" and name "Monthly" give "/home/u" + separator +
		// "Monthly.xml"; an existing file of that name is overwritten by objectToXML.
		String filePath = directory + File.separator + ormodel.getName() + ".xml"; //$NON-NLS-1$
		logger.debug(new StringBuilder("Default report template is saved at: ").append(filePath)); //$NON-NLS-1$
		file = new File(filePath);
		xmlService = (XmlService)ReportsActivator.getXMLService(XmlService.class.getName());
		// Without the XML service the export stops with a message and no file is written.
		if(xmlService == null) {
			showInfoMessages("Export failed please try again"); //$NON-NLS-1$
			return;
		}
		xmlService.createContext(new Class[] { ExportMetaInfo.class });
		xmlService.objectToXML(file, ormodel);
		
		showInfoMessages("Export sucessful"); //$NON-NLS-1$

	}

	/**
	 * Open a message dialog with the input message that is provided
	 * 
	 * @param message
	 */
	private void showInfoMessages(String message) {
		MessageDialog
				.openInformation(
						getSite().getShell(),
						Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), message); //$NON-NLS-1$

	}

	/**
	 * method to validate all the user entered data
	 * 
	 * @return boolean
	 */
	boolean validateValues(boolean flag) {
		if (!validateReportFilters()) {
			return false;
		}
		reportName = reportNameText.getText();
		report.setDescription(reportDescText.getText());
		if (flag
				&& (reportName.trim().isEmpty() || report.getDescription()
						.trim().isEmpty())) {
			showInfoMessages(Messages
					.getString("ReportWizardView.enterReportNameAndDescription")); //$NON-NLS-1$
			return false;

		}
		if (flexibleReport) {
			layoutControl.getColumnsWidthInPercentage();
		}
		return true;
	}

	/**
	 * Saves or updates the report: the values are validated, the criteria are rebuilt from the
	 * controls as printAdhocReport does, then saveReport stores it.
	 */
	private void save() {
		if (!validateValues(true)) {
			return;
		}
		FilterCriteria filterCriteria = report.getFilterCriteria();
		if (filterCriteria != null && filterCriteria.getCriteria() != null) {
			filterCriteria.removeAll();
		}
		report.setFilterCriteria(getFilterCriteria(filterCriteria));
		saveReport(report);
	}

	/**
	 * save the report unless another report already has the entered name
	 */

	private void saveReport(final Report report) {

		ReportDao reportDao = getReportDao();
		if (reportDao == null) {
			return;
		}

		try {
			logger.debug(new StringBuilder("The report ").append(report.getName()).append(" is getting saved")); //$NON-NLS-1$
			if (wizardType.equals(ICommonConstant.EDIT)) {
				if (!report.getName().equals(reportName) && checkReportExist(reportName)) {
					return;
				}

			} else {
				if (checkReportExist(reportName)) {
					return;
				}
			}

			report.setName(reportName);
			report.setType(reportType);

			// save runs on the UI thread, and there SWT's syncExec runs the runnable directly, so
			// the widgets are read before reportDao.save.
			retrieveDateAndAmountFilters(report);
			report.setLastModified(new Date());
			reportDao.save(report);
			saved = true;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!wizardType.equals(ICommonConstant.EDIT)) {
						openView(report);
						getSite().getPage().hideView(ReportWizardView.this);
					} else {
						setViewName(reportName);
						if (form != null) {
							form.setText(reportName);
						}

						if (report.getDescription() != null) {
							descriptionLabel.setText(report.getDescription());
						}
					}
				}
			});

		} catch (Exception e) {
			// A PersistenceException is reported as a name clash: the name field is cleared and
			// focused, and the view continues with a clone of the report.
			if (e instanceof PersistenceException) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showInfoMessages(Messages
								.getString("ReportWizardView.pleaseEnterUniqueReportName")); //$NON-NLS-1$
						reportNameText.setFocus();
						reportNameText.setText(""); //$NON-NLS-1$
					}
				});
				this.report = report.cloneReport();
			}
			logger.debug(new StringBuilder("Error while saving report cause of error is :").append(e)); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a report with this name exists, after queuing a message and clearing the
	 * name field. A missing DAO counts as "does not exist".
	 */
	private boolean checkReportExist(final String reportName) {
		ReportDao reportDao2 = getReportDao();
		if (reportDao2 == null) {
			return false;
		}
		if (reportDao2.getByName(reportName) != null) {
			logger.error(new StringBuilder("this report ").append(reportName).append(" already exist")); //$NON-NLS-1$ //$NON-NLS-2$
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					showInfoMessages(Messages
							.getString("ReportWizardView.pleaseEnterUniqueReportName")); //$NON-NLS-1$
					reportNameText.setFocus();
					reportNameText.setText(""); //$NON-NLS-1$
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Validation and printing are deferred until the click event has been handled;
	 * printAdhocReport then hands the slow work to a Job.
	 */
	private void print() {

		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				if (!validateValuesForAdhoc()) {
					return;
				}
				printAdhocReport();
			}
		});

	}

	/**
	 * validate the user entered data for printing without saving; an empty
	 * report name is replaced by the adhoc report name
	 * 
	 * @return boolean
	 */
	boolean validateValuesForAdhoc() {
		if (!validateReportFilters()) {
			return false;
		}

		reportName = reportNameText.getText();
		if (reportName == null || reportName.isEmpty()) {
			reportName = ReportsActivator.getDefault().getAdhocReportName();
		}
		report.setDescription(reportDescText.getText());
		if (flexibleReport) {
			layoutControl.getColumnsWidthInPercentage();
		}

		return true;
	}

	/**
	 * For flexible reports the book date, value date, amount, layout and totals must all pass, and
	 * evaluation stops at the first failure. Other reports check only the book date.
	 */
	private boolean validateReportFilters() {
		if (flexibleReport) {
			if (bookDateControl.validateDates() && valueDateSection.validateDates() && amountControl.validateAmount()
					&& layoutControl.validateLayout() && validateTotal()) {
				return true;
			}
			return false;
		}
		return bookDateControl.validateDates();
	}

	/**
	 * Totals need the amount column in the layout. Example: totals [bookDate] with columns
	 * [bookDate, reference] fail, checkTotalButton(false) is called and a warning is shown.
	 */
	private boolean validateTotal() {
		// check whether selected total column has amount field or not?
		if (layoutControl != null && layoutControl.getColumnNames() != null &&
				sortGroupControl != null && sortGroupControl.getTotals() != null) {
		    if (sortGroupControl.getTotals().size() > 0 &&
				!layoutControl.getColumnNames().contains("IReportConstant.amount")){
				sortGroupControl.checkTotalButton(false);
				showInfoMessages(Messages.getString("SortGroupControl.totalsWarningText"));
				return false;
		    }
		}
		return true;
	}

	/**
	 * Copies the layout (for simple reports), the new-page flag, the orientation, the export type,
	 * the name and the description from the widgets onto the given report. syncExec is used
	 * because the print Job calls this from a worker thread, and the widgets can only be read on
	 * the UI thread. If no export radio is selected the export type stays as it was.
	 */
	private void retrieveDateAndAmountFilters(final Report report) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (report.getType().equals("Simple reports")) { //$NON-NLS-1$
					if (layoutControl != null) {
						report.setColumns(layoutControl.getColumnNames());
						report.setColumnsWidth(layoutControl
								.getColumnsWidthInPercentage());
						report.setColumnsActualWidth(layoutControl
								.getColumnsActualWidth());
					}
					
					// sortGroupControl exists only for flexible reports, and this branch runs only
					// for reports typed "Simple reports".
					report.setSortColumns(sortGroupControl.getSorts());
					report.setGroupColumns(sortGroupControl.getGroups());
					report.setTotalColumns(sortGroupControl.getTotals());

				}
				report.setSeparatePage(newPageButton.getSelection());
				if(buttonPrintLandscape.getSelection() ){
					report.setDisplayType("landscape"); //$NON-NLS-1$
				} else if(buttonPrintPortrait.getSelection() ){
					report.setDisplayType("portrait"); //$NON-NLS-1$
				}
				if(buttonEXTXT.getSelection() ){
					report.setExportType("txt"); //$NON-NLS-1$
				}else if(buttonXLS.getSelection() ) {
					report.setExportType("xls"); //$NON-NLS-1$
				}
				if( buttonEXPDF.getSelection()){
					report.setExportType("pdf"); //$NON-NLS-1$
				}
				
				report.setName(reportName);
				report.setDescription(reportDescText.getText());
			}
		});
	}

	/**
	 * create a copy of the report and start a background job which generates
	 * its output and shows it on screen
	 */
	private void printAdhocReport() {

		Job job = new Job(Messages.getString("ReportWizardView.waitPrintReport")) {  //$NON-NLS-1$
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask(Messages.getString("ReportWizardView.printing"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				// Everything set for printing lands on the clone, so the edited report object
				// keeps its own state.
				final Report tempReport = report.cloneReport();
				if (acctStatementReport) {
					tempReport.setType(reportType);
				}
				retrieveDateAndAmountFilters(tempReport);

				if (tempReport.getName() == null) {
					tempReport.setName(ReportsActivator.getDefault().getDefaultReportName());
				}
				// The output path depends on the clone's type, name and export type, so two prints
				// of the same report with the same settings share one file.
				String reportOutputFilePath = ReportsPathHandler
						.getReportOutputFilePath(tempReport.getType(), tempReport.getName(), tempReport
								.getExportType());
				
				// If the renderer still holds the output file, it is reset once and checked again.
				// A file still in use cancels the job with a message. An unused file that carries
				// a lock cancels it with a "report in use" message.
				if (PrintRenderer.getInstance().inUse(reportOutputFilePath)) {
					PrintRenderer.getInstance().reset();
					if (PrintRenderer.getInstance().inUse(reportOutputFilePath)) {
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								showInfoMessages("Failed to release the file"); //$NON-NLS-1$
							}
						});
						return Status.CANCEL_STATUS;
					}
				} else if (ORTUtil.hasLock(new File(reportOutputFilePath))) {
					Display.getDefault().asyncExec(new Runnable() {

						public void run() {
							StringBuilder buffer = new StringBuilder(String.valueOf(tempReport.getName()));
							buffer.append(" "); //$NON-NLS-1$
							buffer.append(Messages.getString("CRUDHandler.reportinuse")); //$NON-NLS-1$
							showInfoMessages(buffer.toString());
						}
					});

					return Status.CANCEL_STATUS;
				}

				// getFilterCriteria reads widgets, so it runs on the UI thread. The clone's
				// criteria are emptied and refilled from the current controls.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						FilterCriteria filterCriteria = tempReport.getFilterCriteria();
						if (filterCriteria != null && filterCriteria.getCriteria() != null) {
							filterCriteria.removeAll();
						}
						tempReport.setFilterCriteria(getFilterCriteria(filterCriteria));
					}
				});
				ReportHandler reportHandler = new ReportHandler();
				String reportOutput = null;
				try {
					reportOutput = reportHandler.createReportDesign(tempReport, ReportDataSet.getReportDataSet());
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
				} catch (IOException e) {
					logger.error("Error: ", e); //$NON-NLS-1$
				} catch (ParseException e) {
					logger.error("Error: ", e); //$NON-NLS-1$
				} catch (OrtException e) {
					if (e.getErrorCode().equals(ErrorCode.NO_DATA_FOUND)) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								showInfoMessages(Messages
										.getString("ReportRenderer.noDataForReportMessage")); //$NON-NLS-1$
							}
						});
					}

					return Status.CANCEL_STATUS;
				}
				// For pdf and xls the generated document replaces the design output; text export
				// shows the design output directly.
				if (tempReport.getExportType().equals("pdf") //$NON-NLS-1$
						|| tempReport.getExportType().equals("xls")) { //$NON-NLS-1$
					reportOutput = reportHandler.generateReport(tempReport);
				}

				if (reportOutput != null) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					PrintWindow window = reportHandler.showReport(reportOutput, tempReport
							.getExportType());
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (window != null) {
						window.addRendererListener(new IReportRenderListener() {

							// Runs when the preview window closes. A missing shell means the view
							// is gone, so nothing is asked.
							public void rendererClosed() {
								if (getSite().getShell() == null) {
									return;
								}
								if (tempReport.getType().equals(
										"Full Account Statement") //$NON-NLS-1$
										|| tempReport.getType().equals(
												"Listed Account Statement") //$NON-NLS-1$
										|| tempReport.getType().equals(
												"Condensed Account Statement")) { //$NON-NLS-1$
									openPrintConfirmationDialog(getSite().getShell());
								}
							}

							public void rendererContentChanged() {
							}
							
						});
					}
				}
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * @param s UI to use as a parent window
	 */
	private void openPrintConfirmationDialog(Shell s) {
		if (MessageDialog.openQuestion(s,
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationTitle"),
				Messages.getString("ReportRenderer.accountStatementsPrintConfirmationMessage"))) {
			StatementDao statementDao  = ReportsActivator.getStatementDao();
			if (statementDao != null) {
				statementDao.setStatementsPrinted(NotYetPrintedCache.getStmtIds());
				NotYetPrintedCache.clearCache();
			}
		}
	}
	/**
	 * add the criteria entered in the filter controls to the given filter
	 * criteria, or to a new one when it is null
	 * 
	 * @return the filter criteria
	 */
	private FilterCriteria getFilterCriteria(FilterCriteria filterCriteria) {
		if (filterCriteria == null) {
			filterCriteria = new FilterCriteria();
		}
		setFilterControlValuesInQuery(bankControl,
				EntityAttribute.BANKACCOUNT_BANKSERVICE, filterCriteria);
		setFilterControlValuesInQuery(currencyControl,
				EntityAttribute.BANKACCOUNT_CURRENCY, filterCriteria);
		setFilterControlValuesInQuery(categoryControl,
				EntityAttribute.BANKACCOUNT_TYPE, filterCriteria);
		setFilterControlValuesInQuery(aliasControl,
				EntityAttribute.BANKACCOUNT_ALIAS, filterCriteria);
		setFilterControlValuesInQuery(holderControl,
				EntityAttribute.BANKACCOUNT_HOLDER, filterCriteria);
		setFilterControlValuesInQuery(numberControl,
				EntityAttribute.BANKACCOUNT_REPRESENTATION, filterCriteria);
		setFilterControlValuesInQuery(statementNumberControl,
				EntityAttribute.STATEMENT_NUMBER, filterCriteria);

		// The flag is added only while the box is visible and checked, stored as "printed equals
		// false"; setControlsValues reverses this when reloading.
		if (notYetPrintedButton != null && notYetPrintedButton.isVisible() && notYetPrintedButton.getSelection()) {
			BooleanCriterion c = new BooleanCriterion();
			c.setEntityAttribute(EntityAttribute.STATEMENT_PRINTED);
			c.setBooleanValue(false);
			filterCriteria.addCriterion(c);

		}

		if (StringUtils.isNotBlank(bookDateControl.getFirstDate())) {
			RelativeDateCriterion bookDate = null;
			// Flexible reports store the book date as a TransactionEntryDateCriterion, with no
			// entity attribute set here; others use a RelativeDateCriterion on STATEMENT_BOOKDATE.
			// setControlsValues reads back both forms.
			if (flexibleReport) {
				bookDate = new TransactionEntryDateCriterion();
        } else {
        	bookDate = new RelativeDateCriterion();
        	bookDate.setEntityAttribute(EntityAttribute.STATEMENT_BOOKDATE);
        }
			bookDate.setRelativeStartDate(bookDateControl.getFirstDate());

			if (StringUtils.isNotBlank(bookDateControl.getSecondDate())) {
				bookDate.setRelativeEndDate(bookDateControl.getSecondDate());
				bookDate.setCondition(ConditionalOperator.BETWEEN);
			} else {
				bookDate.setCondition(ConditionalOperator.EQUALS);
			}
			filterCriteria.addCriterion(bookDate);
		}

		// This is keyed on reportType rather than flexibleReport; only simple reports have the
		// transaction controls read below.
		if ("Simple reports".equals(reportType)) { //$NON-NLS-1$
			setFilterControlValuesInQuery(transcationCurrencyControl,
					EntityAttribute.TRANSACTION_CURRENCY, filterCriteria);
			setFilterControlValuesInCounterparty(counterpartyControl,
					EntityAttribute.TRANSACTION_COUNTERPARTY,
					filterCriteria);
			setFilterControlValuesInQuery(transactionMessageControl,
					EntityAttribute.TRANSACTION_MESSAGE, filterCriteria);
			if (valueDateSection != null
					&& StringUtils.isNotBlank(valueDateSection.getFirstDate())) {
				RelativeDateCriterion criterion = new RelativeDateCriterion();
				criterion.setRelativeStartDate(valueDateSection.getFirstDate());
				criterion.setEntityAttribute(EntityAttribute.TRANSACTION_VALUEDATE);
				if (StringUtils.isNotBlank(valueDateSection.getSecondDate())) {
					criterion.setRelativeEndDate(valueDateSection
							.getSecondDate());
					criterion.setCondition(ConditionalOperator.BETWEEN);
				} else {
					criterion.setCondition(ConditionalOperator.EQUALS);
				}
				filterCriteria.addCriterion(criterion);
			}

			if (StringUtils.isNotBlank(transactionType.getText())) {
				TransactionTypeCriterion criterion = new TransactionTypeCriterion();
				criterion.setCondition(ConditionalOperator.CONTAINS);
				criterion.setStringValue(transactionType.getText());
				filterCriteria.addCriterion(criterion);
			}

			if (StringUtils.isNotBlank(transactionReference.getText())) {
				StringCriterion criterion = new StringCriterion();
				criterion.setCondition(ConditionalOperator.CONTAINS);

				criterion.setEntityAttribute(EntityAttribute.TRANSACTION_REFERENCE);
				criterion.setStringValue(transactionReference.getText());

				filterCriteria.addCriterion(criterion);

			}

			// An amount criterion is added when a first amount is entered or debit is ticked. Its
			// start number is getLowestAmount under EQUALS. When a second amount exists it becomes
			// BETWEEN with getAbsoluteMinimunAmount as the end.
			if (StringUtils.isNotBlank(amountControl.getFirstAmount()) || amountControl.isDebit()) {
				AmountCriterion criterion = new AmountCriterion();
				criterion.setDebit(amountControl.isDebit());
				criterion.setEntityAttribute(EntityAttribute.TRANSACTION_AMOUNT);
				criterion.setCondition(ConditionalOperator.EQUALS);
				criterion.setStartNumber(amountControl.getLowestAmount());
				
				if(StringUtils.isNotBlank(amountControl.getSecondAmount())){
					criterion.setCondition(ConditionalOperator.BETWEEN);
					criterion.setEndNumber(amountControl.getAbsoluteMinimunAmount());
				}
				filterCriteria.addCriterion(criterion);
			}
		}
		
		return filterCriteria;
	}

	public void setFocus() {
		form.setFocus();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
		}
		toolkit = null;
		if (button != null && !button.isDisposed()) {
			button.removeSelectionListener(buttonListener);
		}

		if (reportNameText != null && !reportNameText.isDisposed()) {
			reportNameText.removeVerifyListener(verifyListener);
		}
		if (sortGroupControl != null) {
			sortGroupControl.removePropertyChangeListener(propertyChangeListener);
		}

		super.dispose();
	}

	private boolean isModifiyed() {
		return modifiyed;
	}

	private void setModifiyed(boolean modifiyed) {
		this.modifiyed = modifiyed;
	}

	/**
	 * True when the view, the section helper, any date, amount or sort/group control reports a
	 * change, or when the report was saved from this view.
	 */
	boolean validateModification() {

		if (isModifiyed()
				|| listSectionControl.isModifiyed()
				|| (sortGroupControl != null && sortGroupControl.isModifiyed())
				|| saved
				|| (amountControl != null && amountControl.isModifiyed())
				|| (bookDateControl != null && bookDateControl.isModifiyed())
				|| (valueDateSection != null && valueDateSection
						.isModifiyed())) {

			return true;
		}
		return false;

	}


	/**
	 * Rebuilds a secondary id in the format init parses, with EDIT mode, and opens that view. The
	 * three account statement types map back to the category and append the concrete type as the
	 * fourth token. Example: type "Condensed Account Statement" and name "Monthly" give "Account
	 * statements reports;Monthly;EDIT;Condensed Account Statement".
	 */
	private void openView(Report report) {
		logger.debug(new StringBuilder("opening view for ").append(report)); //$NON-NLS-1$
		StringBuilder builder = new StringBuilder();

		String name = report.getType();
		if (name.equals("Full Account Statement") || name.equals("Condensed Account Statement") || name.equals("Listed Account Statement")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			name = "Account statements reports"; //$NON-NLS-1$
		}

		builder.append(name);
		builder.append(";"); //$NON-NLS-1$
		builder.append(report.getName());
		builder.append(";");//$NON-NLS-1$
		builder.append(ICommonConstant.EDIT);
		if(name.equals("Account statements reports")){ //$NON-NLS-1$
			builder.append(";");//$NON-NLS-1$
			builder.append(report.getType());
		}
		try {
			getSite().getPage().showView(ID, builder.toString(),
					IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			logger.error("Error: ", e); //$NON-NLS-1$
		}
	}

	/**
	 * Brings this view to the front when the first selected element equals its report, as decided
	 * by Report.equals.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object selectedNode = ((IStructuredSelection) selection).getFirstElement();
			if (selectedNode instanceof Report && this.report != null &&
					selectedNode.equals(this.report)) {
				setFocus();
			}
		}
	}

	/**
	 * Adds an explanatory text and three layout radio buttons that all share
	 * layoutSelectionListener and one GridData. The button matching reportLayoutType is
	 * preselected; a type matching none leaves all three unselected.
	 */
	private void createAcctStmtLayout(Composite section) {
		FormText layoutFormText = toolkit.createFormText(section, false);
		layoutFormText.setData("qtpid", "PrintTextAcctStmtLyt_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		layoutFormText.setWhitespaceNormalized(true);
		layoutFormText.setFont(JFaceResources.getBannerFont());
		StringBuffer reportBuffer = new StringBuffer();
		reportBuffer.append("<form>"); //$NON-NLS-1$
		reportBuffer.append(Messages.getString("reportwizardview.chooselayoutcontent")); //$NON-NLS-1$
		reportBuffer.append("</form>"); //$NON-NLS-1$
		layoutFormText.setText(reportBuffer.toString(), true, false);
		
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.grabExcessHorizontalSpace = true;
		fullAcctStmt = toolkit.createButton(section, Messages.getString("reportwizardview.fullaccountstatement"), SWT.RADIO); //$NON-NLS-1$
		fullAcctStmt.setData("qtpid", "FullAcctStmt_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (fullAcctStmt.getSelection() ) {
			report.setType("Full Account Statement"); //$NON-NLS-1$
			reportType = "Full Account Statement"; //$NON-NLS-1$
		}
		
		fullAcctStmt.addSelectionListener(layoutSelectionListener);
		fullAcctStmt.setLayoutData(grid);
		
		condensedAcctStmt = toolkit.createButton(section, Messages.getString("reportwizardview.condensedaccountstatement"), SWT.RADIO); //$NON-NLS-1$
		condensedAcctStmt.setData("qtpid", "CondensedAcctStmt_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		condensedAcctStmt.setLayoutData(grid);
		condensedAcctStmt.addSelectionListener(layoutSelectionListener);
		
		listingAcctStmt = toolkit.createButton(section, Messages.getString("reportwizardview.listingaccountstatement"), SWT.RADIO); //$NON-NLS-1$
		listingAcctStmt.setData("qtpid", "ListingAcctStmt_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		listingAcctStmt.setLayoutData(grid);
		listingAcctStmt.addSelectionListener(layoutSelectionListener);
		
		//select the radio button of the actual created report
		if (reportLayoutType.equals("Full Account Statement")) { //$NON-NLS-1$
			fullAcctStmt.setSelection(true);
		}
		if (reportLayoutType.equals("Condensed Account Statement")) { //$NON-NLS-1$
			condensedAcctStmt.setSelection(true);
		}
		if (reportLayoutType.equals("Listed Account Statement")) { //$NON-NLS-1$
			listingAcctStmt.setSelection(true);
		}
	}
	/**
	 * Set FilterControlValues in Query
	 * 
	 * @param control
	 *            FilterSelectionControl
	 * @param entityAttribute
	 *            EntityAttribute
	 * @param filterCriteria
	 *            FilterCriteria
	 */
	private void setFilterControlValuesInQuery(FilterSelectionControl control,
			EntityAttribute entityAttribute, FilterCriteria filterCriteria) {
		if (control != null) {
		
			int order = 1;
			
			if(!control.containValue())
				return;
			
			List<IQueryControl> querySelectionControls = control.getQueryControls();
			for(IQueryControl queryControl : querySelectionControls){
				if(queryControl.getValue() == null || queryControl.getValue().isEmpty())
				   continue;
				StringCriterion string = new StringCriterion();
				string.setEntityAttribute(entityAttribute);
				string.setLogicalOperation(queryControl.getLogicalOperator());
				string.setCondition(queryControl.getConditionalOperator());
				string.setStringValue(queryControl.getValue());
				string.setOrder(order);
				filterCriteria.addCriterion(string);
				order++;
			}
		}
	}
	
	/**
	 * Works like setFilterControlValuesInQuery, but builds CounterpartyCriterion entries so the
	 * counterparty filter keeps its own criterion type.
	 */
	private void setFilterControlValuesInCounterparty(FilterSelectionControl control, EntityAttribute entityAttribute,
			FilterCriteria filterCriteria) {
		if (control != null) {

			int order = 1;

			if (!control.containValue())
				return;

			List<IQueryControl> querySelectionControls = control.getQueryControls();
			for (IQueryControl queryControl : querySelectionControls) {
				if (queryControl.getValue() == null || queryControl.getValue().isEmpty())
					continue;
				CounterpartyCriterion string = new CounterpartyCriterion();
				string.setEntityAttribute(entityAttribute);
				string.setLogicalOperation(queryControl.getLogicalOperator());
				string.setCondition(queryControl.getConditionalOperator());
				string.setStringValue(queryControl.getValue());
				string.setOrder(order);
				filterCriteria.addCriterion(string);
				order++;
			}
		}
	}

	/**
	 * Fetches the DAO from the activator on first use and caches it. It stays null if the
	 * activator has none, and every caller checks for that.
	 */
	private ReportDao getReportDao() {
		if (reportDao == null) {
			reportDao = ReportsActivator.getReportDao();
		}
		return reportDao;
	}
	
	/**
	 * True only for the three concrete layout types; the category string "Account statements
	 * reports" and null both give false.
	 */
	private boolean isAccountStatementReport() {
		if (reportType == null) {
			return false;
		}
		if(reportType.equals("Full Account Statement") || reportType.equals("Listed Account Statement") || reportType.equals("Condensed Account Statement")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		} else {
			return false;
		}
	}
}
