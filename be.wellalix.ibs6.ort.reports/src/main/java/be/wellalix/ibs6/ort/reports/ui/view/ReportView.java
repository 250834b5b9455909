/*
 * Shows the reports of one type in a table, with the type taken from the view's secondary id in
 * init. init loads the reports from the DAO and copies them into reportTrackerList, and
 * createPartControl then builds the table and button sections from those fields, so init must run
 * first. Buttons, double clicks and selections run workbench commands by id. The part listener
 * opens a wizard view when this view opens, closes matching wizard views when it closes, and
 * selects the matching row when a wizard activates. addReport, updateReport and removeReport keep
 * the viewer and the tracker list in step.
 */
package be.wellalix.ibs6.ort.reports.ui.view;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.model.Report;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.Images;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;
import be.wellalix.ibs6.ort.reports.ui.content.ReportContentProvider;
import be.wellalix.ibs6.ort.reports.ui.viewers.ReportViewer;
import be.wellalix.ibs6.ort.reports.util.LangUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

public class ReportView extends ViewPart implements ISelectionListener { 
	/**
	 * Workbench view id; each instance is opened with a secondary id naming its report type, which
	 * init reads.
	 */
	public static final String ID = "be.wellalix.ibs6.ort.reports.view.report";
	private final Logger logger = Logger.getLogger(ReportView.class);
	private FormToolkit toolkit;
	private Form form;
	private Section tableSection;
	private Section buttonSection;
	private Composite buttonClient;
	private ReportViewer viewer;
	/**
	 * Secondary id of this view, used as the report type; add, update and remove compare it after
	 * trimming.
	 */
	private String reportType;
	/**
	 * Reports loaded in init; stays null when no DAO is available, and then the viewer gets no
	 * input.
	 */
	private List<Report> reports;
	private IHandlerService handlerService;
	private ICommandService commandService;
	/**
	 * Local copy of the reports on show; findReport and findReportByName search it, so each change
	 * made to the viewer is mirrored here.
	 */
	private List<Report> reportTrackerList;
	private Table table;
	
	/**
	 * Shared by every button; it picks the command by comparing the button's label with
	 * Messages.getString of the same keys used for the labels in addButtonSection.
	 */
	SelectionListener selctionListener = new SelectionAdapter() {
		/**
		 * This is the listener for the buttons-new,delete,update etc 
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			if(!(e.widget instanceof Button))
				return;
			Button button = (Button) e.widget;
			if(button.getText().equals(Messages.getString("ReportView.edit"))) {
				// Each branch runs a workbench command by id; a label matching no branch runs
				// nothing.
				excuteCommand("be.wellalix.ibs6.ort.reports.command.edit");
			} else if(button.getText().equals(Messages.getString("ReportView.new"))){
				excuteCommand("be.wellalix.ibs6.ort.reports.command.new");
			} else if(button.getText().equals(Messages.getString("ReportView.delete"))){
				excuteCommand("be.wellalix.ibs6.ort.reports.command.delete");
			} else if(button.getText().equals(Messages.getString("ReportView.print"))){
				excuteCommand("be.wellalix.ibs6.ort.reports.command.print");
			} else if(button.getText().equals(Messages.getString("ReportView.copy"))) {
				excuteCommand("be.wellalix.ibs6.ort.reports.command.copy");
			} else if(button.getText().equals(Messages.getString("ReportView.import"))) {
				excuteCommand("be.wellalix.ibs6.ort.reports.command.import");
			}
		}
	};

	/**
	 * Added to the page in init and removed in dispose; it hears about parts of any kind, so each
	 * method first checks which part the event concerns.
	 */
	IPartListener partListener = new IPartListener(){
		
		public void partActivated(IWorkbenchPart part) {
		    if( part instanceof ReportView ){
		            // Reads the selection from this view's provider, which createTable sets to the
		            // viewer, and treats it as a structured selection.
		            Object object = ((IStructuredSelection)getViewSite().getSelectionProvider().getSelection()).getFirstElement();
		            if(object instanceof Report){
		            	updateStatusLine(((Report)object).getName());
		            	// The second argument marks a default report, which keeps delete and edit
		            	// disabled in enableButtons.
		            	enableButtons(true,((Report)object).isDefaultReport() );
		            }else
		            	enableButtons(false,false);
		    }
		    // When a wizard view activates, selects the first row whose edit-wizard title equals
		    // the part title, built as the editReport message, a space and the report name.
		    if(part instanceof ReportWizardView){
		    	TableItem []tableItems = viewer.getTable().getItems();
		    	for (TableItem item : tableItems) {
					Object data = item.getData();
					if(data instanceof Report){
							StringBuilder sb = new StringBuilder();
							sb.append(Messages.getString("ReportWizardView.editReport"));
					    	sb.append(" ");
					    	sb.append(((Report)data).getName());
					    	if(part.getTitle().equals(sb.toString())){
						    	viewer.getTable().setSelection(item);
						    	return;
						    }
					}
				}
		    }
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
			//Close the wizard views belonging to this report view when it closes.
			if(part.getTitle().equals(getTitle())){
				logger.debug(getTitle() + " view is getting closed" );
				// A wizard view matches when its secondary id contains this view's title or the
				// edit-wizard title built from it; a failure while hiding is only logged.
				IViewReference[] views = getSite().getPage().getViewReferences();
				if(views!=null){
					for (IViewReference reference : views) {
						logger.debug("The references are "+reference.getId()+" report wizard id is "+"be.wellalix.ibs6.ort.reports.reportwizardview");
						if(reference.getId().equals("be.wellalix.ibs6.ort.reports.reportwizardview")){
							String secondaryId = reference.getSecondaryId();
							logger.debug("The secondary id is "+secondaryId);
						    if(secondaryId != null &&
						    		(secondaryId.contains(getTitle())||
						    		 secondaryId.contains(getEditWizardName(getTitle())))	
						    ){
						    	if(getSite()!=null && getSite().getPage()!=null){
						    		try{
						    			getSite().getPage().hideView(reference);
						    		}
						    		catch (Exception e) {
						    			logger.debug("Exception while closing the report view");
									}
						    	}
							}
						}
					}
				}
			}
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
			//Open the wizard when the report view opens.
			if(part.getTitle().equals(getTitle())){
				// The secondary id has three ';'-separated parts: the English name, 'New ' plus
				// the English name, and ICommonConstant.NEW; an English name of 'Balance reports'
				// gives 'Balance reports;New Balance reports;' followed by NEW.
				StringBuilder sb= new StringBuilder();
				sb.append(LangUtil.getEnglishName(part.getTitle()));
				sb.append(";");
				sb.append("New ");
				sb.append(LangUtil.getEnglishName(part.getTitle()));
				sb.append(";");
				sb.append(ICommonConstant.NEW);
				openView(sb.toString());
			}
		}
	};
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		reportType=site.getSecondaryId();		//get the report type
		setPartName(LangUtil.getLocaleSpecificName(reportType));  //set the title of the view
		setTitleImage(Images.getReportImage(reportType)); //set the appropriate image
		ReportDao reportDao = ReportsActivator.getReportDao();
		if(reportDao!=null)
		{
			// The account statements type is the only one that merges several stored types; see
			// getAccountStatementReports.
			if(reportType.equals("Account statements reports")){
				//retreive the account statement report types from the data base
				reports = getAccountStatementReports(reportDao);
			} else {
				//retreive the particular report types from the data base according to the type being passed.
				reports = reportDao.getReportsByType(reportType);
			}
		}
		// excuteCommand needs both services to be present; dispose sets them to null.
		handlerService = (IHandlerService)site.getWorkbenchWindow().getService(IHandlerService.class);
		commandService = (ICommandService)site.getWorkbenchWindow().getService(ICommandService.class);
		reportTrackerList = new ArrayList<Report>();
		site.getPage().addPartListener(partListener);//attach the partlistener to site
		if(reports!=null)
			reportTrackerList.addAll(reports); 	// a list of reports that was retrieved from db is maintained locally to 
												// keep track of the reports that are created ,updated deleted. 
	}
	
	/**
	 *@see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	
	public void createPartControl(Composite parent) {
		// Depends on init having run, because the table section reads reportType and the viewer
		// input reads reports.
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		FormLayout formLayout = new FormLayout();
		// Leaves 5 pixels between the table section and the button section in the form body.
		formLayout.spacing = 5 ;
		form.getBody().setLayout(formLayout);
		addTableSection();
		addButtonSection();
	}

	/**
	 * This method creates the table section.
	 * 
	 */
	
	private void addTableSection() {
		tableSection = toolkit.createSection(form.getBody(), ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION);
		tableSection.setText(LangUtil.getLocaleSpecificName(reportType));
		// Account statements and balance reports get their own description; every other type
		// shares the simple one.
		if(reportType.equals("Account statements reports"))
			tableSection.setDescription(Messages.getString("ReportView.accountreportdesc"));
		else if(reportType.equals("Balance reports"))
			tableSection.setDescription(Messages.getString("ReportView.balancereportdesc"));
		else 
			tableSection.setDescription(Messages.getString("ReportView.simplereportdesc"));
		
		final Composite composite = toolkit.createComposite(tableSection);
		FormData tableFormData = new FormData();
		// The table section spans the body width with 10 pixel margins and reaches from the top
		// down to 70% of the height plus 10 pixels; the button section is attached below it.
		tableFormData.top = new FormAttachment(0,10);
		tableFormData.left = new FormAttachment(0,10);
		tableFormData.right = new FormAttachment(100,-10);
		tableFormData.bottom = new FormAttachment(70,10);
		tableSection.setLayoutData(tableFormData);
		composite.setLayout(new FillLayout());
		createTable(composite);
		tableSection.setClient(composite);
	}
	
	/**
	 * This method creates the button section and the buttons in it
	 */

	private void addButtonSection() {
	    buttonSection=toolkit.createSection(form.getBody(), Section.NO_TITLE);
	    FormData buttonFormData = new FormData();
	    buttonFormData.top = new FormAttachment(tableSection,5);
	    // Buttons sit below the table, from 60% of the width to the right edge less 10 pixels.
	    buttonFormData.left = new FormAttachment(60,10);
	    buttonFormData.right = new FormAttachment(100,-10);
	    buttonSection.setLayoutData(buttonFormData);
		buttonClient = toolkit.createComposite(buttonSection);
		FillLayout layout = new FillLayout();
		layout.spacing = 6;
		buttonClient.setLayout(layout);
		// Only New starts enabled; the others wait for a selection to call enableButtons.
		createButton(buttonClient,Messages.$("ReportView.new"),true);
		createButton(buttonClient,Messages.$("ReportView.print"),false);
		createButton(buttonClient,Messages.$("ReportView.copy"),false);
		createButton(buttonClient,Messages.$("ReportView.delete"),false);
		createButton(buttonClient,Messages.$("ReportView.edit"),false);
		buttonSection.setClient(buttonClient);
	}
	
	/**
	 * This method creates the buttons with the name specified and adds them to the button section
	 * @param parent
	 * @param buttonName
	 * @param flag
	 * @return
	 */

	private Button createButton(final Composite parent,String buttonName,boolean flag) {
		final Button button = toolkit.createButton(parent, buttonName, SWT.PUSH);
		// Tags the button under the key qtpid with its label plus '_Id', as the viewer and the
		// table are tagged too.
		button.setData("qtpid", buttonName+"_Id");
		button.addSelectionListener(selctionListener);
		button.setEnabled(flag);
		// Detaches the shared listener from the button when the button composite is disposed.
		parent.addDisposeListener(
				new DisposeListener(){

				public void widgetDisposed(DisposeEvent e) {
					button.removeSelectionListener(selctionListener);
				}
			});
		return button;
	}
	
	/**
	 * This method enables or disables the buttons defined here, except the new and import buttons.
	 * For a default report the delete and edit buttons are disabled.
	 */

	private void enableButtons(boolean flag,boolean isReport) {
		// Skips disposed controls and buttons labelled New or Import. For a default report, delete
		// and edit are disabled whatever the flag, and the rest follow the flag; for example,
		// enableButtons(true, true) enables print and copy but disables delete and edit.
		if(buttonClient!=null && !buttonClient.isDisposed())
		for(Control control:buttonClient.getChildren()){
			if(control.isDisposed())
				continue;
			if(control instanceof Button){
				Button button = (Button)control;
				if(button.getText().equals(Messages.getString("ReportView.new"))||button.getText().equals(Messages.getString("ReportView.import")))
					continue;
				
				if(isReport && 
						(button.getText().equals(Messages.getString("ReportView.delete"))
							|| button.getText().equals(Messages.getString("ReportView.edit")))
				){
					if(button.isEnabled())
						button.setEnabled(false);
				}else
					button.setEnabled(flag);
			}
		}
			
	}
	
	/**
	 * This method creates a viewer in the table section and hooks a context menu to the object
	 * @param parent
	 *
	 */
	void createTable(Composite parent) {
		viewer = new ReportViewer(parent,SWT.FULL_SELECTION|SWT.BORDER); //create the report viewer
		viewer.setData("qtpid", "ReportViewer_Id");
		// The columns are name, description and modified, in that order; the same array also
		// serves as the viewer's column properties.
		String columnProperties[] = new String [] {ICommonConstant.REPORT_NAME,ICommonConstant.REPORT_DESC ,ICommonConstant.REPORT_MODIFIED};
		viewer.addColumn(columnProperties);							//add the report properties as columns in the table
		viewer.setColumnProperties(columnProperties);				
		viewer.getTable().setSortDirection(SWT.UP);
		viewer.setContentProvider(new ReportContentProvider());		//set the content providers of the viewer
		if(reports!=null)
			viewer.setInput(reports);								//set the report input into the viewer
		table = viewer.getTable();
		table.setData("qtpid", "ReportViewerTable_Id");
		// A double click on the table runs the same print command as the Print button.
		table.addMouseListener(new MouseAdapter() {				//add a double click mouse listner for printing the report
		   public void mouseDoubleClick(MouseEvent e) {
		   excuteCommand("be.wellalix.ibs6.ort.reports.command.print");
		   }
		  });
		
     	getSite().setSelectionProvider(viewer);				// set a selection provider for the viewer so that the selection
     														// in the tableviewer can be handled by the main view
		hookContextMenu(viewer,getSite());					// hook a context menu to the table viewer
		// Page selection listener; selectionChanged reacts only to selections coming from a
		// ReportView.
		getViewSite().getPage().addSelectionListener(this); //add a selection listener to the view
	}

	/**
	 * @param viewer
	 * @param partSite
	 */	
	void hookContextMenu(StructuredViewer viewer,IWorkbenchPartSite partSite) {

		MenuManager menuMgr = new MenuManager();
		// Each time the menu opens, the additions separator is added so that contributions
		// registered for this site can appear.
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu) {
				menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		addColumnMenu(menuMgr);
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// The table and its section share one menu.
		tableSection.setMenu(menu);
		partSite.registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Must run after the columns exist, since it builds one checked action per column; with no
	 * viewer it adds nothing.
	 */
	void addColumnMenu(MenuManager menuManager){
		if(viewer == null)
			return;
		
		MenuManager submenu = new MenuManager("Column");
		menuManager.add(submenu);
		for(final TableColumn column:viewer.getTable().getColumns()){
			Action action = new Action(column.getText(),SWT.CHECK){
				public void runWithEvent(Event event) {
					// Unchecking saves the current width and collapses the column; checking grows
					// it back to the width saved by the earlier hide.
					if(!isChecked())
						hideColumn(column.getWidth(),column);
					else{
						Integer width = (Integer)column.getData("width");
						showColumn(width,column);
					}
				}
			};
			action.setChecked(true);
			submenu.add(action);
		}
	}
	
	void hideColumn(final int width,final TableColumn column){
		column.getDisplay().asyncExec(new Runnable(){
			public void run() {
				// The width is stored under 'width' before the column collapses, so showColumn can
				// restore it.
				column.setData("width", new Integer(width));
				column.setWidth(0);
			}
		}
		);
	}
	
	void showColumn(final int width,final TableColumn column){
		// Queues width + 1 asynchronous steps that set widths 0, 1, ..., width, so the column
		// widens gradually; a width of 3 queues 0, 1, 2 and 3 and ends at 3.
		for(int i = 0;i<= width;i++){
			final int index = i;
			column.getDisplay().asyncExec(new Runnable(){
					public void run() {
						column.setWidth(index);
					}
			});
		}
		
	}
	
	public void setFocus() {
		if(viewer!=null)
			viewer.getControl().setFocus();
	}

	/**
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	
	@Override
	public void dispose() {
		// Releases the toolkit and both listeners before the table; the services are cleared so
		// later excuteCommand calls do nothing.
		if(toolkit != null)
			toolkit.dispose();
		getSite().getPage().removePartListener(partListener); //remove the part listener from the site
		getSite().getPage().removeSelectionListener(this);	  // remove the selection listener
		if(table!=null && !table.isDisposed())
			table.dispose();
		
		handlerService = null;
		commandService = null;
		super.dispose();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if(selection instanceof IStructuredSelection){
			// Only the first selected element counts, and selections from other parts are ignored.
			Object object = ((IStructuredSelection)selection).getFirstElement();
			if(object instanceof Report && part instanceof ReportView){
				updateStatusLine(((Report)object).getName());
				enableButtons(true,((Report)object).isDefaultReport());
			}
		}
	}

	private void updateStatusLine(String message){
		getViewSite().getActionBars().getStatusLineManager().setMessage(message);
	}
	
	/**
	 * Runs a command through the handler service with no triggering event; exceptions are printed,
	 * not rethrown.
	 */
	private void excuteCommand(String id){
		if(handlerService != null && commandService!=null)
			try {
				handlerService.executeCommand(id,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public void addReport(Report report){
		boolean showTable = false;
		// A report is shown when its type equals this view's type after trimming, or when this is
		// the account statements view and the report is one of the three statement subtypes;
		// otherwise it is only logged.
		if(report.getType().trim().equals(reportType.trim()))
			showTable = true;
		else 
			if(reportType.trim().equals("Account statements reports") &&
					(report.getType().trim().equals("Full Account Statement")|| 
			         report.getType().trim().equals("Condensed Account Statement")||
			         report.getType().trim().equals("Listed Account Statement")))
			showTable = true;
		if(showTable){
			viewer.add(report);
			reportTrackerList.add(report);
		}
		logger.debug("Report Added :"+report.getName());
	}
	
	public void updateReport(Report report){
		boolean showTable = false;
		if(report.getType().trim().equals(reportType.trim()))
			showTable = true;
		else if(reportType.trim().equals("Account statements reports") && 
				(report.getType().trim().equals("Full Account Statement")||
				 report.getType().trim().equals("Condensed Account Statement")||
				 report.getType().trim().equals("Listed Account Statement")))
			showTable = true;
		if(showTable){
			// Looked up by id in the tracker list; a report not tracked here is ignored and the
			// viewer is left untouched.
			Report tempReport = findReport(report.getId());
			if(tempReport!=null){
				// replace the tracked instance, looked up by id, with the updated report
				reportTrackerList.remove(tempReport);
				reportTrackerList.add(report);
				// Passing null properties makes the viewer refresh the whole row.
				viewer.update(report, null);
				logger.debug("Report updated :"+report.getName());
			}
		}
	}
	
	public void removeReport(String reportName,String type){
		boolean showTable = false;
		// The lookup by name happens before the type check; if names repeat, the first tracked
		// report with that name is removed.
		Report report = findReportByName(reportName);
		logger.debug("report "+report+" is getting removed from report view ");
		if(type.trim().equals(reportType.trim()))
			showTable = true;
		else if(reportType.trim().equals("Account statements reports") &&
				(type.trim().equals("Full Account Statement")||
				 type.trim().equals("Condensed Account Statement")||
				 type.trim().equals("Listed Account Statement")))
			showTable = true;
		if(showTable && report!=null){
			viewer.remove(report);
			reportTrackerList.remove(report);
			// Also hides an open view titled with the report name or with its edit-wizard title.
			removeView(reportName);
			logger.debug("Report "+report+" removed");
		}
		// Runs whether or not a report was removed; once the table is empty, every button except
		// New and Import is disabled.
		checkItems(false);
	}
	
	private void checkItems(final boolean isreport) {
		if(viewer == null)
			return;
		// Does nothing while rows remain.
		if(viewer.getTable().getItemCount()<=0){
			enableButtons(false,isreport);
		}
	}
	
	private Report findReport(long id){
		Iterator<Report> reportIt = reportTrackerList.iterator();
		while(reportIt.hasNext()){
			Report tempReport = reportIt.next();
			// Compares the long value of the boxed id with the given id.
			if(tempReport.getId().longValue()==id)
				return tempReport;
		}
		return null;
	}
	
	/**
	 * Returns the first tracked report with the given name, or null.
	 */
	private Report findReportByName(String name){
		Iterator<Report> reportIt = reportTrackerList.iterator();
		Report tempReport = null;
		while(reportIt.hasNext()){
			tempReport = reportIt.next();
			if(name.equals(tempReport.getName()))
				return tempReport;
		}
		return null;
	}

	private void removeView(String viewPartName) {
		IViewReference views[] = getSite().getPage().getViewReferences();
		if (views != null) {
			for (IViewReference reference : views) {
				logger.debug("The references name "+ reference.getPartName()+" report name is "+viewPartName+"Edit part is "+ getEditWizardName(viewPartName));
				// Closes only the first view whose title equals the report name or its edit-wizard
				// title (on the 4.x workbench the reference's part name stays the registered name).
				if (reference.getTitle().equals(viewPartName)||
						reference.getTitle().equals(getEditWizardName(viewPartName))) {
					getSite().getPage().hideView(reference);
					break;
				}
			}
		}
	}	
	
	/**
	 * Joins the editReport message, a space and the report name, the same title format that
	 * partActivated and partClosed match.
	 */
	private String getEditWizardName(String reportName){
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("ReportWizardView.editReport"));
    	sb.append(" ");
    	sb.append(reportName);
    	return sb.toString();
	}
	
	private List<Report> getAccountStatementReports(ReportDao dao){
		// Queries the parent type and its three subtypes; null or empty results are skipped, so
		// the list may be empty but is never null.
		String types[] = {"Account statements reports",
				  		  "Full Account Statement",
				  		  "Condensed Account Statement",
				  		  "Listed Account Statement"
		};
		List<Report> reports = new ArrayList<Report>();
		for(String type:types){
			List<Report> tempReports = dao.getReportsByType(type);
			if(tempReports != null && !tempReports.isEmpty())
				reports.addAll(tempReports);
		}
		return reports;
	}
	
	private void openView(String secondaryId){
		try {
			// Opens and activates a wizard view instance under the given secondary id; a failed
			// open is printed, not rethrown.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().
			getActivePage().
				showView("be.wellalix.ibs6.ort.reports.reportwizardview",
						secondaryId,IWorkbenchPage.VIEW_ACTIVATE);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
