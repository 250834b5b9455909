/*
 * Builds the top-banner controls of the main window: a synchronize button above a row of help,
 * home and quit image buttons, all handled by one shared selection listener. Synchronization runs
 * as a background job. The button is disabled while the job runs, then re-enabled with its tooltip
 * refreshed to the last synchronization date. The constructor only loads images, so
 * addContentsToWorkBench must run before the listener or the tooltip helper touch any button.
 */
package be.wellalix.ibs6.ort.platform;

import be.wellalix.ibs6.ort.common.ui.ViewPartWithConfirmationOnClose;
import be.wellalix.ibs6.ort.common.utils.HelpUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.platform.activator.PlatformActivator;
import be.wellalix.ibs6.ort.synchronization.Ibs6SynchronizationJob;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;

public class ApplicationWorkbenchContent {

    private final Shell mainShell;
    private final Composite topBanner;
    /**
     * The three images are loaded once in the constructor and set on the icon buttons.
     */
    private Image quit;
    private Image home;
    private Image help;
    private Button synchronizeButton;
    private Button quitButton;
    private Button helpButton;
    private Button homeButton;
    private Composite logo1;
    private Composite logo2;
    private Composite logo3;
    private final Logger logger = Logger.getLogger(ApplicationWorkbenchContent.class);

    /**
     * One listener serves all four buttons and tells them apart by comparing against the fields,
     * so it only works after addContentsToWorkBench has assigned them.
     */
    SelectionListener buttonListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            if (e.widget instanceof Button) {
                Button btn = (Button) e.widget;
                if (btn.equals(synchronizeButton)) {
                    logger.info("Synchronizing with IBS6");
                    // Disabled before the job starts so a second click cannot start another
                    // synchronization; the job's done callback enables it again.
                    synchronizeButton.setEnabled(false);
                    synchronizeIBS6Data();
                } else if (btn.equals(quitButton)) {

                    // Clears the dirty flag on every created view that asks for confirmation on
                    // close, so closing the workbench prompts for none of them; getView(false)
                    // returns null for views not yet created, and those are skipped.
                    IViewReference[] views = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
                    for (IViewReference ref : views) {
                        IViewPart viewPart = ref.getView(false);
                        if (viewPart != null && viewPart instanceof ViewPartWithConfirmationOnClose) {
                            ViewPartWithConfirmationOnClose viewPartWithConfirmationOnClose = (ViewPartWithConfirmationOnClose) viewPart;
                            viewPartWithConfirmationOnClose.setDirty(false);
                        }
                    }
                    PlatformUI.getWorkbench().close();
                } else if (btn.equals(homeButton)) {
                    // Opens the support URL from the message bundle with the system's default
                    // handler.
                    Program.launch(Messages.getString("ApplicationWorkbenchContent.supportURL"));
                } else if (btn.equals(helpButton)) {
                    HelpUtil.openHelp();
                }
            }
        }
    };

    public ApplicationWorkbenchContent(Shell mainShell, Composite topBanner) {
        this.mainShell = mainShell;
        this.topBanner = topBanner;
        // Locale-specific images are tried first; if any of the three fails, all three are
        // replaced by the bundle's default icons from /icons.
        try {
            quit = Images.getLocaleSpecificImage("quit.png");
            home = Images.getLocaleSpecificImage("home.png");
            help = Images.getLocaleSpecificImage("help.png");
        }
        catch (Exception e) {
            quit = PlatformActivator.getImageDescriptor("/icons/quit.png").createImage();
            home = PlatformActivator.getImageDescriptor("/icons/home.png").createImage();
            help = PlatformActivator.getImageDescriptor("/icons/help.png").createImage();
        }
    }

    public void addContentsToWorkBench() {
        // logo1 gets no child controls here; it only fills a cell in the banner's layout, with a
        // 70-pixel height hint.
        logo1 = new Composite(topBanner, SWT.TRANSPARENT);
        logo1.setLayout(new GridLayout(1, false));
        GridData logo1Data = new GridData();
        logo1Data.grabExcessHorizontalSpace = true;
        logo1Data.grabExcessVerticalSpace = true;
        logo1Data.horizontalAlignment = SWT.END;
        logo1Data.verticalAlignment = SWT.FILL;
        logo1Data.heightHint = 70;
        logo1.setLayoutData(logo1Data);

        logo2 = new Composite(topBanner, SWT.TRANSPARENT);
        logo2.setLayout(new GridLayout(1, false));
        GridData logo2Data = new GridData();
        logo2Data.grabExcessHorizontalSpace = true;
        logo2Data.grabExcessVerticalSpace = true;
        logo2Data.horizontalAlignment = SWT.END;
        logo2Data.verticalAlignment = SWT.FILL;
        logo2Data.heightHint = 70;
        logo2.setLayoutData(logo2Data);

        // logo2's layout has one column, so the synchronize button spans its width above the icon
        // row and is 30 pixels high.
        synchronizeButton = new Button(logo2, SWT.FLAT);
        synchronizeButton.setText(Messages.getString("GeneralExpandcontributionItem.synchronize"));
        synchronizeButton.addSelectionListener(buttonListener);
        synchronizeButton.setBackground(mainShell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        GridData synchronizeData = new GridData();
        synchronizeData.grabExcessHorizontalSpace = true;
        synchronizeData.horizontalAlignment = SWT.FILL;
        synchronizeData.heightHint = 30;
        synchronizeButton.setLayoutData(synchronizeData);
        
        logo3 = new Composite(logo2, SWT.TRANSPARENT);
        // Three columns put help, home and quit side by side in that order of creation.
        logo3.setLayout(new GridLayout(3, false));
        GridData logo3Data = new GridData();
        logo3Data.grabExcessHorizontalSpace = true;
        logo3Data.horizontalAlignment = SWT.FILL;
        logo3.setLayoutData(logo3Data);

        // The same GridData instance is set on all three icon buttons, giving each a 29 by 28
        // pixel size hint.
        GridData buttonData = new GridData();
        buttonData.grabExcessHorizontalSpace = true;
        buttonData.grabExcessVerticalSpace = true;
        buttonData.heightHint = 28;
        buttonData.widthHint = 29;

        helpButton = new Button(logo3, SWT.FLAT);
        helpButton.setData("qtpid", "HelpButton_Id");
        helpButton.setImage(help);
        helpButton.setToolTipText(Messages.getString("GeneralExpandcontributionItem.help"));
        helpButton.addSelectionListener(buttonListener);
        helpButton.setAlignment(SWT.CENTER);
        helpButton.setLayoutData(buttonData);

        homeButton = new Button(logo3, SWT.FLAT);
        homeButton.setData("qtpid", "HomeButton_Id");
        homeButton.addSelectionListener(buttonListener);
        homeButton.setImage(home);
        homeButton.setAlignment(SWT.CENTER);
        homeButton.setToolTipText(Messages.getString("MainPage.homeButton"));
        homeButton.setLayoutData(buttonData);

        quitButton = new Button(logo3, SWT.FLAT);
        quitButton.setData("qtpid", "QuitButton_Id");
        quitButton.addSelectionListener(buttonListener);
        quitButton.setImage(quit);
        quitButton.setToolTipText(Messages.getString("ImportWizard.close"));
        quitButton.setAlignment(SWT.CENTER);
        quitButton.setLayoutData(buttonData);
        // Runs last because it sets the tooltip on synchronizeButton, which must already exist.
        setLastSyncDateAsToolTip();
    }

    private void synchronizeIBS6Data() {
        Job job = new Ibs6SynchronizationJob(PlatformActivator.getIbs6SynchronizationService());
        job.addJobChangeListener(new JobChangeAdapter() {

            public void done(IJobChangeEvent event) {
                // done() is called on a job worker thread, so the widget updates are sent to the
                // UI thread with syncExec, since SWT widgets may only be touched there.
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        synchronizeButton.setEnabled(true);
                        synchronizeButton.setSelection(false);
                        // Re-reads the last synchronization date, so the tooltip shows the run
                        // that just finished.
                        setLastSyncDateAsToolTip();
                    }
                });
                super.done(event);
            }

        });
        job.schedule();

    }
    
    private void setLastSyncDateAsToolTip() {
        // A null date, meaning no recorded synchronization, falls back to the default tooltip
        // message.
        Date lastSynchronizeDate = PlatformActivator.getIbs6SynchronizationService().getLastSynchronizeDate();
        
        if(lastSynchronizeDate != null) {
            // The tooltip reads as the localized label, then " : ", then the date in two-digit day
            // and month and four-digit year, separated by slashes.
            String message = Messages.getString("ApplicationWorkbenchContent.lastSyncDate") + " : " + formatSyncDate(lastSynchronizeDate);
            synchronizeButton.setToolTipText(message);
        } else {
            synchronizeButton.setToolTipText(Messages.getString("ApplicationWorkbenchContent.defaultSyncToolTipMessage"));
        }
    }
    
    private String formatSyncDate(Date date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
        // uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(date);
    }
}
