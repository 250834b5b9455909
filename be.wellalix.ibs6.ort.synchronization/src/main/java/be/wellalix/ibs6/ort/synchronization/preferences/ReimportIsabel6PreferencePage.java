/*
 * Preference page where the user picks a from and to date and reimports that interval through
 * Ibs6SynchronizationJob. Dates typed into the two RelativeDateWidget fields are checked as they
 * change by customListener and checkDate, which set the changed flag. The import button, or
 * performOk when changed is set, calls synchronize, which rechecks both dates with
 * checkImportDates and checkSynchronizationPeriod, asks for confirmation and runs the job under a
 * progress dialog. The imported flag keeps performOk from importing again after the button has
 * already done so.
 */
package be.wellalix.ibs6.ort.synchronization.preferences;

import be.wellalix.ibs6.ort.common.controls.RelativeDateWidget;
import be.wellalix.ibs6.ort.common.event.CustomControlEvent;
import be.wellalix.ibs6.ort.common.event.ICustomControlListener;
import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationJob;
import be.wellalix.ibs6.ort.synchronization.SynchronizationActivator;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ReimportIsabel6PreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	Logger logger = Logger.getLogger(ReimportIsabel6PreferencePage.class);
	RelativeDateWidget importFrom;
	RelativeDateWidget importTo;
	Button importButton;
	Shell preferencesShell;
	Composite container;
	// true once an import has been run from this page
	private boolean imported = false;
	/**
	 * Set when a field gets a valid date or is reset after a rejected one; performOk imports only
	 * while this is set, and okToLeave clears it.
	 */
	private boolean changed = false;

	@Override
	protected Control createContents(Composite parent)
	{
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		container.setLayout(layout);

		// The message body takes the first cell of the two-column grid, while the import fields
		// and the button row each span both columns.
		addMessageBody(container);

		addImportBody(container);
		addButtons(container);

		// Hide the default and apply buttons
		noDefaultAndApplyButton();

		preferencesShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return container;
	}

	@Override
	public void init(IWorkbench workbench)
	{
		// Uses the activator's preference store, which relies on
		// SynchronizationActivator.getDefault() being non-null, as it is only between the bundle's
		// start and stop.
		setPreferenceStore(SynchronizationActivator.getDefault().getPreferenceStore());
	}

	@Override
	public boolean performOk()
	{
		// OK imports only when a date was changed and no import has run from the button; a missing
		// or out-of-range date returns false so the dialog stays open.
		if (!imported && changed)
		{
			if (!checkImportDates())
			{
				return false;
			}
			synchronize();
		}
		return super.performOk();
	}
	
	@Override
	public boolean okToLeave()
	{
		// Leaving the page puts the placeholder back into both fields and clears changed, so
		// returning to the page does not import from stale dates.
		importFrom.setText("DD/MM/YYYY");
		importTo.setText("DD/MM/YYYY");
		changed  = false;
		return super.okToLeave();
	}

	@Override
	protected void performDefaults()
	{
		super.performDefaults();
	}

	private void addMessageBody(Composite container)
	{
		Composite messageBody = new Composite(container, SWT.NONE);
		FillLayout fl = new FillLayout();
		messageBody.setLayout(fl);
		Label lastImportDate = new Label(messageBody, SWT.NONE);
		lastImportDate.setText(Messages.getString("ImportView.lastimportdatemore2week"));
	}

	private void addImportBody(Composite container)
	{
		Composite messageBody = new Composite(container, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalIndent = 5;
		messageBody.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 1;
		gl.marginHeight = 1;
		gl.horizontalSpacing = 10;
		messageBody.setLayout(gl);

		importFrom = new RelativeDateWidget(messageBody, SWT.NONE, Messages.getString("ImportView.importfrom"));
		importFrom.setData("qtpid", "ImportFrom_Id");
		importFrom.addCustomControlListener(customListener);

		importTo = new RelativeDateWidget(messageBody, SWT.NONE, Messages.getString("ImportView.to"));
		importTo.setData("qtpid", "ImportTo_Id");
		importTo.addCustomControlListener(customListener);

		Label labImport = new Label(messageBody, SWT.NONE);
		labImport.setData("qtpid", "Lab_Id");
		labImport.setText(Messages.getString("ImportView.maxallowedinterval"));
	}

	private void addButtons(Composite container)
	{
		Composite buttonBody = new Composite(container, SWT.NONE);
		buttonBody.setData("qtpid", "ButtonBody_Id");
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.verticalIndent = 20;
		buttonBody.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 1;
		gl.marginHeight = 1;
		gl.verticalSpacing = 5;
		buttonBody.setLayout(gl);

		importButton = new Button(buttonBody, SWT.PUSH);
		importButton.setData("qtpid", "ImportButton_Id");
		importButton.setText(Messages.getString("ImportView.import"));
		importButton.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent mouseevent)
			{
				synchronize();
			}
		});
	}

	/**
	 * Validates each date as it is entered; a rejected value is replaced by the DD/MM/YYYY
	 * placeholder, which checkImportDates later treats as no date.
	 */
	ICustomControlListener customListener = new ICustomControlListener()
	{
		@Override
		public void controlClicked(CustomControlEvent event)
		{
		}

		@Override
		public void controlValueChanged(CustomControlEvent event)
		{
			if (!(event.widget instanceof RelativeDateWidget))
			{
				return;
			}
			RelativeDateWidget dw = (RelativeDateWidget) event.widget;
			String source = (String) event.getSource();
			if (!checkDate(source))
			{
				dw.setText("DD/MM/YYYY");
				// changed is set even for a rejected date, so pressing OK still runs
				// checkImportDates and shows the missing-date message instead of closing silently.
				changed = true;
			}
		}
	};

	private boolean checkDate(String source)
	{
		// A null or empty value is rejected without any dialog, so clearing a field simply resets
		// it to the placeholder.
		if (source == null || source.isEmpty())
		{
			return false;
		}
		else
		{
			try
			{
				// Dates that ORTUtil reports as malformed or before 1900 get the
				// enter-a-valid-date message and are rejected.
				if (!ORTUtil.validDate(source) || ORTUtil.isBefore1900(source))
				{
					MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
							.getString("DateSectionControl.enterValidDate"));
					return false;
				}
				else
				{
					Date d = ORTUtil.getDateFromString("dd/MM/yyyy", source);
					Date today = ORTUtil.getCurrentDate("dd/MM/yyyy");
					// A date later than today is rejected; today itself passes because after is a
					// strict comparison.
					if (d.after(today))
					{
						MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
								.getString("DateSectionControl.dateInPast"));
						return false;
					}
					changed = true;
				}
			}
			catch (ParseException e)
			{
				MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
						.getString("DateSectionControl.enterValidDate"));
				return false;
			}
		}
		return true;
	}

	private void synchronize()
	{
		// Validation runs again here because the button can be pressed while a field still holds
		// the placeholder or the span is too long; the job runs only after the user confirms the
		// two date strings shown in the dialog.
		if (checkImportDates())
		{
			String importFromDate = importFrom.getDateControl().getText();
			String importToDate = importTo.getDateControl().getText();

			if (MessageDialog.openConfirm(getShell(),
					Messages.$("ApplicationWorkbenchWindowAdvisor.windowTitle"),
					Messages.$("ReimportIBS6Preference.reimport", new String[]
					{
							importFromDate, importToDate
					})))
			{
				runSynchronizationJob(importFromDate, importToDate);
				// imported is set once runSynchronizationJob returns, which makes a later
				// performOk skip a second import.
				imported = true;
			}
		}
	}

	private boolean checkImportDates()
	{
		boolean passedCheck = false;
		String importFromDate = importFrom.getDateControl().getText();
		String importToDate = importTo.getDateControl().getText();

		// The placeholder counts as no date, since both okToLeave and the listener write it into
		// the fields.
		if (importFromDate == null || importFromDate.equals("DD/MM/YYYY") || importToDate == null || importToDate.equals("DD/MM/YYYY"))
		{
			MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
					.getString("DateSectionControl.enterValidDate"));
		}
		else
		{
			try
			{
				Date dateFrom = ORTUtil.getDateFromString("dd/MM/yyyy", importFromDate);
				Date dateTo = ORTUtil.getDateFromString("dd/MM/yyyy", importToDate);
				passedCheck = checkSynchronizationPeriod(dateFrom, dateTo);
			}
			catch (ParseException e)
			{
				// A parse failure leaves passedCheck false and shows no message.
				setContainerEnabled(true);
			}

		}
		setContainerEnabled(true);
		return passedCheck;

	}

	private boolean checkSynchronizationPeriod(Date dateFrom, Date dateTo)
	{
		Calendar startDate = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		startDate.setTime(dateFrom);

		Calendar endDate = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		endDate.setTime(dateTo);

		// Check start and end date
		if (startDate.after(endDate))
		{
			MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
					.getString("DateWidget.startgreaterthenend"));
			setContainerEnabled(true);
			return false;
		}
		else
		{
			// Moving the end back four calendar months and requiring the start not to be before it
			// caps the span: for an end of 15/05, a start of 15/01 passes while 14/01 is rejected.
			endDate.add(Calendar.MONTH, -4);
			if (startDate.before(endDate))
			{
				MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), Messages
						.getString("ImportView.maxImportPeriod"));
				setContainerEnabled(true);
				return false;
			}
		}
		setContainerEnabled(true);
		return true;
	}

	/** Run the IBS6 synchronization job */
	private void runSynchronizationJob(String importFromDate, String importToDate)
	{
		Calendar startDate = null;
		Calendar endDate = null;

		// Define the synchronization interval
		try
		{
			// The dates are parsed into GMT calendars for the job; a parse failure is logged as
			// fatal and rethrown unchecked.
			startDate = ORTUtil.getGMTCalendarFromString("dd/MM/yyyy", importFromDate);
			endDate = ORTUtil.getGMTCalendarFromString("dd/MM/yyyy", importToDate);
		}
		catch (ParseException e)
		{
			logger.fatal(e, e);
			throw new RuntimeException(e);
		}

		// Create synchronization job
		final Ibs6SynchronizationJob job = new Ibs6SynchronizationJob(startDate, endDate, SynchronizationActivator
				.getIbs6SynchronizationService());

		// Make sure the container is updated when the synchronization job is done
		job.addJobChangeListener(new JobChangeAdapter()
		{
			@Override
			public void done(IJobChangeEvent event)
			{
				// done can be reported on a thread other than the UI thread, so the widgets are
				// re-enabled through syncExec on the display thread.
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						setContainerEnabled(true);
					}
				});

				super.done(event);
			}
		});

		// Create progress monitor
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

		dialog.open();

		try
		{
			// Launch synchronization job
			dialog.run(true, true, new IRunnableWithProgress()
			{

				@Override
				public void run(IProgressMonitor monitor)
				{
					// dialog.run was given fork and cancelable as true, so job.run executes off
					// the UI thread and receives the dialog's monitor for progress and
					// cancellation.
					job.run(monitor);
				}
			});
		}
		catch (Exception ie)
		{
			// Failures from the forked run, including interruption, are only logged, so
			// synchronize still sets imported afterwards.
			logger.fatal("Failed to synchronize the period " + importFromDate + " - " + importToDate, ie);
		}
	}

	/** Sets the container enabled status */
	private void setContainerEnabled(boolean enabled)
	{
		// Every call in this class passes true, so in practice this re-enables the two date fields
		// and the import button after a check or a job finishes.
		if (!importFrom.isDisposed() || !importTo.isDisposed() || !importButton.isDisposed())
		{
			importFrom.setEnabled(enabled);
			importTo.setEnabled(enabled);
			importButton.setEnabled(enabled);

		}
	}
}
