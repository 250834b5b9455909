/*
 * An Eclipse workbench preference page with a wrapped text label and a push button; pressing the
 * button runs the workbench command "be.wellalix.ibs6.ort.reports.command.import" through the
 * handler service. The workbench must be handed in through init before createContents runs,
 * because createContents uses it to fetch the handler and command services from the active window.
 * Any failure while running the command is logged rather than shown.
 */
package be.wellalix.ibs6.ort.reports.preferences;

import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * preference page to import new reports.
 */
public class ImportReportPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	private final Logger		log				= Logger.getLogger(getClass());

	private Button				importButton;

	/**
	 * Both services stay null until createContents runs, and excuteCommand does nothing while
	 * either is null.
	 */
	IHandlerService				handlerService;
	ICommandService				commandService;
	/**
	 * Set by init, which the workbench calls before building the page contents.
	 */
	IWorkbench					workbench;

	public ImportReportPreferencePage() {
		super();
	}

	public ImportReportPreferencePage(String title) {
		super(title);
	}

	public ImportReportPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// A default GridLayout has one column, so the label sits above the button.
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		composite.setLayout(layout);

		Label importLabel = new Label(composite, SWT.WRAP);
		importLabel.setText(Messages.getString("ImportReportPreferencePage.text")); //$NON-NLS-1$
		importButton = new Button(composite, SWT.PUSH);
		importButton.setData("qtpid", "ImportButton_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		importButton.setText(Messages.getString("ReportView.import")); //$NON-NLS-1$
		importButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				excuteCommand("be.wellalix.ibs6.ort.reports.command.import"); //$NON-NLS-1$
			}
		});

		// The page stores no preference values, so the Restore Defaults and Apply buttons are
		// dropped.
		noDefaultAndApplyButton();

		// The services are looked up from whichever window is active when the page is built.
		handlerService = (IHandlerService) workbench.getActiveWorkbenchWindow()
				.getService(IHandlerService.class);
		commandService = (ICommandService) workbench.getActiveWorkbenchWindow()
				.getService(ICommandService.class);

		return composite;
	}

	/**
	 * Executes a command with the command ID
	 * 
	 * @param commandId
	 *            the command id of the command to execute
	 */
	private void excuteCommand(String commandId) {
		// If the page contents were never created, a button press silently does nothing.
		if (handlerService != null && commandService != null) {
			try {
				// No triggering event is passed, so the handler gets no SWT event.
				handlerService.executeCommand(commandId, null);
			} catch (Exception e) {
				// Every exception is logged at fatal level and swallowed, so it never reaches the
				// dialog.
				log.fatal(e, e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		this.workbench = workbench;
	}
}
