/*
 * Builds a workbench preference page with a verbose-logging checkbox and two button groups: one
 * exports the log file and the configuration folder, and one backs up or restores the database.
 * Each button listener asks for a path through getFile, screens it with permissionToWrite (restore
 * only checks for null), and then copies, zips or unzips with IOUtil. Database actions first pass
 * canPerformDbOperation, which refuses while the sync lock file in the database folder is locked.
 * Every path comes from the environment service reached through SupportActivator, so that bundle
 * must already be started. performOk applies the checkbox to the log level and stores it in the
 * configuration.
 */
package be.wellalix.ibs6.ort.support;

import static be.wellalix.ibs6.ort.nls.resource.Messages.$;

import be.wellalix.ibs6.ort.dal.DalActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.util.DateTimeUtil;
import be.wellalix.ibs6.ort.util.IOR;
import be.wellalix.ibs6.ort.util.IOUtil;
import be.wellalix.ibs6.ort.util.LogUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Support preference page.
 */
public class SupportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Shared by the backup and restore dialogs, so the restore dialog offers the same files the
     * backup action writes.
     */
    private final String BACKUP_EXTENSION_FILTER = "*.iorbackup";

    private final Logger log = Logger.getLogger(getClass());

    /**
     * Created in createContents and read in performOk, so performOk relies on the page's contents
     * having been built first.
     */
    private Button verboseCheckButton;

    /**
     * Copies the log file reported by the environment to a path the user picks, suggesting the
     * name "IOR" with a *.log filter. If the dialog is cancelled, getFile returns null,
     * permissionToWrite returns false, and nothing is written.
     */
    private SelectionListener exportLogsListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            super.widgetSelected(selectionEvent);
            log.info("Exporting the log file");
            String logFile = SupportActivator.getIsabelEnvironment().getLogLocation();
            String exportFile = getFile(SWT.SAVE, $("support.export.log.selectFile"), "IOR", "*.log");
            if (permissionToWrite(exportFile)) {
                try {
                    IOUtil.copy(logFile, exportFile);
                    MessageDialog.openInformation(getShell(), $("support.export.success"),
                        $("support.export.log.success") + "\n" + exportFile);
                } catch (Exception e) {
                    // Any failure while copying ends here. The user sees a generic error and the
                    // exception goes only to the log.
                    MessageDialog.openError(getShell(), $("support.export.failed"), $("support.export.log.failed"));
                    log.error("Export log failed", e);
                }
            }
        }
    };

    /**
     * Zips the whole configuration directory into the chosen file, suggesting "IOR.config". The
     * dialog, overwrite and error handling follow the log export.
     */
    private SelectionListener exportConfigListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            super.widgetSelected(selectionEvent);
            log.info("Exporting the configuration");
            String configDir = SupportActivator.getIsabelEnvironment().getConfigLocation();
            String exportFile = getFile(SWT.SAVE, $("support.export.config.selectFile"), "IOR.config", "*.config");
            if (permissionToWrite(exportFile)) {
                try {
                    IOUtil.archiveToZip(configDir, exportFile);
                    MessageDialog.openInformation(getShell(), $("support.export.success"),
                        $("support.export.config.success") + "\n" + exportFile);
                } catch (Exception e) {
                    MessageDialog.openError(getShell(), $("support.export.failed"), $("support.export.config.failed"));
                    log.error("Export log failed", e);
                }
            }
        }
    };

    /**
     * Zips the database folder into a user-chosen backup file. This runs only when
     * canPerformDbOperation allows it; otherwise the user has already been told why and the method
     * returns without a file dialog.
     */
    private SelectionListener backupDbListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            super.widgetSelected(selectionEvent);
            log.info("Creating a backup of the DB");

            if (canPerformDbOperation()) {
                String dbLocation = SupportActivator.getIsabelEnvironment().getDatabaseLocation();
                // The suggested name combines the application version and a timestamp. For
                // example, version V and stamp T give "IOR-V_T.iorbackup", which matches
                // BACKUP_EXTENSION_FILTER.
                String fileName = "IOR-" + IOR.VERSION + "_" + DateTimeUtil.getTimeStamp() + ".iorbackup";
                String backupFile = getFile(SWT.SAVE, $("support.db.backup.selectFile"), fileName, BACKUP_EXTENSION_FILTER);
                if (permissionToWrite(backupFile)) {
                    try {
                        IOUtil.archiveToZip(dbLocation, backupFile);
                        MessageDialog.openInformation(getShell(), $("support.backup.success"),
                            $("support.db.backup.success") + "\n" + backupFile);
                    } catch (Exception e) {
                        MessageDialog.openError(getShell(), $("support.backup.failed"), $("support.db.backup.failed"));
                        log.error("Backup of the database to " + backupFile + " failed.", e);
                    }
                }
            }
        }
    };

    /**
     * Restores the database from a backup archive after a warning dialog whose default button,
     * index 1, is "do not restore", so pressing Enter does not overwrite anything.
     */
    private SelectionListener restoreDbListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent selectionEvent) {
            super.widgetSelected(selectionEvent);
            log.info("Restoring the DB");

            if (canPerformDbOperation()) {
                MessageDialog warningDialog = new MessageDialog(getShell(),
                        $("ApplicationWorkbenchWindowAdvisor.windowTitle"), null,
                        $("support.db.restore.warning"), MessageDialog.WARNING, new String[]{
                        $("support.db.restore.warning.restore"), $("support.db.restore.warning.donotrestore")}, 1);

                // MessageDialog.open returns the index of the pressed button, and Window.OK is 0,
                // so only the first button, "restore", passes this test.
                if (warningDialog.open() == Window.OK) {
                    // Opened in OPEN mode with no suggested name. It returns null on cancel, which
                    // the check below handles; permissionToWrite is not used because this file is
                    // only read.
                    String restoreFile = getFile(SWT.OPEN, $("support.db.restore.selectFile"), StringUtils.EMPTY, BACKUP_EXTENSION_FILTER);
                    String dbLocation = SupportActivator.getIsabelEnvironment().getDatabaseLocation();
                    if (restoreFile != null) {
                        // Stays null if getting the data access bundle fails. The catch block then
                        // has nothing to restart.
                        Bundle dalBundle = null;
                        try {
                            // We are overwriting the database, stop the data access bundle first
                            dalBundle = DalActivator.getContext().getBundle();
                            dalBundle.stop();

                            // The archive is unpacked over the current database location only
                            // after the data access bundle has stopped.
                            IOUtil.extractFromZip(restoreFile, dbLocation);
                            MessageDialog.openInformation(getShell(), $("support.restore.success"),
                                $("support.db.restore.success", new String[]{restoreFile.replace("\\", "\\\\")}));

                            // The workbench restarts after a successful restore instead of
                            // restarting the stopped bundle, so the whole application comes back
                            // up on the restored data.
                            PlatformUI.getWorkbench().restart();
                        } catch (Exception e) {
                            MessageDialog.openError(getShell(), $("support.restore.failed"), $("support.db.restore.failed"));
                            log.fatal("Failed to restore the DB backup file " + restoreFile, e);
                            // On failure, the data access bundle is started again so the running
                            // application can keep reaching the database. A failure to start it is
                            // only logged.
                            if (dalBundle != null) {
                                try {
                                    dalBundle.start();
                                } catch (Exception startException) {
                                    log.fatal("Failed to restart the data access bundle", startException);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    public SupportPreferencePage() {

    }

    public SupportPreferencePage(String title) {
        super(title);
    }

    public SupportPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * Lays out a single column: the checkbox, then the export group, then the database group. The
     * checkbox starts from the verbose setting that LogUtil reads from the environment.
     */
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));

        verboseCheckButton = new Button(composite, SWT.CHECK);
        // Tags the widget with a fixed identifier under the key "qtpid" that does not depend on
        // its translated text. The other widgets follow the same pattern.
        verboseCheckButton.setData("qtpid", "VerboseCheckButton_Id");
        verboseCheckButton.setText($("support.enableVerboseLogging"));
        verboseCheckButton.setSelection(LogUtil.isVerboseLoggingEnabled(SupportActivator.getIsabelEnvironment()));

        createExportGroup(composite);
        createDbGroup(composite);

        return composite;
    }

    /**
     * Two-column grid: each label fills and takes the spare width on the left, and its button sits
     * on the right.
     */
    private void createExportGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText($("support.export"));
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData buttonLayoutData;
        GridData labelLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Converts a minimum button width of 61 dialog units to pixels for the current font. Each
        // button gets the larger of this and its preferred size, so if 61 units come to 90 pixels
        // and the text needs 110, widthHint is 110 and the label is not clipped.
        int buttonWidth = convertHorizontalDLUsToPixels(61);

        Label exportLogsLabel = new Label(group, SWT.NONE);
        exportLogsLabel.setData("qtpid", "ExportLogsLabel_Id");
        exportLogsLabel.setText($("support.export.log.text"));
        exportLogsLabel.setLayoutData(labelLayoutData);

        Button exportLogsButton = new Button(group, SWT.PUSH);
        exportLogsButton.setData("qtpid", "ExportLogsButton_Id");
        exportLogsButton.setText($("support.export.log.action"));
        // The dialog font is applied before computeSize below, so the measured width uses the font
        // the button will be drawn with.
        Dialog.applyDialogFont(exportLogsButton);
        buttonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        buttonLayoutData.widthHint = Math.max(buttonWidth, exportLogsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        exportLogsButton.setLayoutData(buttonLayoutData);
        exportLogsButton.addSelectionListener(exportLogsListener);

        Label exportConfigLabel = new Label(group, SWT.NONE);
        exportConfigLabel.setData("qtpid", "ExportConfigLabel_Id");
        exportConfigLabel.setText($("support.export.config.text"));
        exportConfigLabel.setLayoutData(labelLayoutData);

        Button exportConfigButton = new Button(group, SWT.PUSH);
        exportConfigButton.setData("qtpid", "ExportConfigButton_Id");
        exportConfigButton.setText($("support.export.config.action"));
        Dialog.applyDialogFont(exportConfigButton);
        buttonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        buttonLayoutData.widthHint = Math.max(buttonWidth, exportConfigButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        exportConfigButton.setLayoutData(buttonLayoutData);
        exportConfigButton.addSelectionListener(exportConfigListener);
    }

    /**
     * Same two-column layout and button sizing as createExportGroup, wired to the backup and
     * restore listeners.
     */
    private void createDbGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText($("support.db"));
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData buttonLayoutData;
        GridData labelLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        int buttonWidth = convertHorizontalDLUsToPixels(61);

        Label backupDbLabel = new Label(group, SWT.NONE);
        backupDbLabel.setData("qtpid", "BackupDbLabel_Id");
        backupDbLabel.setText($("support.db.backup.text"));
        backupDbLabel.setLayoutData(labelLayoutData);

        Button backupDbButton = new Button(group, SWT.PUSH);
        backupDbButton.setData("qtpid", "BackupDbButton_Id");
        backupDbButton.setText($("support.db.backup.action"));
        Dialog.applyDialogFont(backupDbButton);
        buttonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        buttonLayoutData.widthHint = Math.max(buttonWidth, backupDbButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        backupDbButton.setLayoutData(buttonLayoutData);
        backupDbButton.addSelectionListener(backupDbListener);

        Label restoreDbLabel = new Label(group, SWT.NONE);
        restoreDbLabel.setData("qtpid", "RestoreDbLabel_Id");
        restoreDbLabel.setText($("support.db.restore.text"));
        restoreDbLabel.setLayoutData(labelLayoutData);

        Button restoreDbButton = new Button(group, SWT.PUSH);
        restoreDbButton.setData("qtpid", "RestoreDbButton_Id");
        restoreDbButton.setText($("support.db.restore.action"));
        Dialog.applyDialogFont(restoreDbButton);
        buttonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        buttonLayoutData.widthHint = Math.max(buttonWidth, restoreDbButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        restoreDbButton.setLayoutData(buttonLayoutData);
        restoreDbButton.addSelectionListener(restoreDbListener);
    }

    /**
     * A checked box gives DEBUG logging and "true"; an unchecked box gives INFO and "false". The
     * string is written to the "verbose" property and saved through the environment.
     */
    @Override
    public boolean performOk() {
        try {
            String verbose;
            if (verboseCheckButton.getSelection()) {
                // The log level changes before the configuration is saved. If saving then fails,
                // the new level still holds for the running session but will not persist.
                LogUtil.setLogLevel(Level.DEBUG);
                verbose = "true";
            } else {
                LogUtil.setLogLevel(Level.INFO);
                verbose = "false";
            }

            Properties config = SupportActivator.getIsabelEnvironment().getConfig();
            config.setProperty("verbose", verbose);
            SupportActivator.getIsabelEnvironment().saveConfig(config);

            return super.performOk();
        } catch (Exception e) {
            log.error("Failed to save the log settings", e);
            setErrorMessage(Messages.getString("support.config.failed"));
            MessageDialog.openError(getShell(), getTitle(), getErrorMessage());
            return false;
        }
    }

    /**
     * Nothing is needed from the workbench here; all setup happens in createContents.
     */
    @Override
    public void init(IWorkbench iWorkbench) {
    }

    /**
     * Returns the chosen path, or null when the user cancels. The dialog starts in the desktop
     * folder reported by the environment. Every caller passes exactly one filter pattern.
     */
    private String getFile(int mode, String title, String defaultName, String... extensions) {
        FileDialog fileDialog = new FileDialog(getShell(), mode);
        fileDialog.setText(title);
        fileDialog.setFileName(defaultName);
        fileDialog.setFilterExtensions(extensions);
        fileDialog.setFilterPath(SupportActivator.getIsabelEnvironment().getDesktopLocation());
        return fileDialog.open();
    }

    /**
     * Null or blank input, meaning a cancelled dialog, gives false without a message. An existing
     * writable file needs the user to confirm the overwrite, and an existing read-only file gives
     * an error and false. A new path returns true without checking whether its folder is writable.
     */
    private boolean permissionToWrite(String exportFile) {
        if (StringUtils.isBlank(exportFile)) {
            return false;
        }

        File file = new File(exportFile);
        if (file.exists()) {
            if (file.canWrite()) {
                return MessageDialog.openConfirm(getShell(), $("support.overwriteFile.title"),
                    $("support.overwriteFile.text") +  exportFile);
            } else {
                log.error("Unable to write to file " + exportFile);
                MessageDialog.openError(getShell(), $("support.export.failed"), $("support.export.failed"));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Looks for "sync.lck" inside the database folder and asks IOUtil.isFileLocked whether it is
     * held. When it is locked, the user is told no database operation can run and false is
     * returned. The check is made once, before any dialog opens.
     */
    private boolean canPerformDbOperation() {
        String syncLockName = "sync.lck";
        IsabelEnvironment isabelEnvironment = SupportActivator.getIsabelEnvironment();
        File syncLockFile = new File(isabelEnvironment.getDatabaseLocation(), syncLockName);
        boolean syncLocked = IOUtil.isFileLocked(syncLockFile);

        if (syncLocked) {
            MessageDialog.openInformation(getShell(), $("ApplicationWorkbenchWindowAdvisor.windowTitle"),
                    $("support.db.error.syncnobackup"));
            return false;
        }

        return true;
    }
}
