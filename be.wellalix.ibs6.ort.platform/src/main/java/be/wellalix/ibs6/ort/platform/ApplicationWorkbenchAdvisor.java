/*
 * Configures the workbench that Application starts. Before startup it runs any update scheduled on
 * the shared UpdateManager and then, if the IBS5 synchronization service reports data to import,
 * opens the import wizard. Each window gets an ApplicationWorkbenchWindowAdvisor built with that
 * same UpdateManager.
 */
package be.wellalix.ibs6.ort.platform;

import be.wellalix.ibs6.ort.login.wizard.sync.ImportWizard;
import be.wellalix.ibs6.ort.platform.activator.PlatformActivator;
import be.wellalix.ibs6.ort.platform.p2.UpdateManager;

import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private UpdateManager updateManager;

    public ApplicationWorkbenchAdvisor(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public void preStartup() {
        super.preStartup();

        // The scheduled update runs before the import wizard, and both finish before any workbench
        // window opens.
        updateManager.performScheduledUpdate();
        launchIbs5SynchronizationIfNeeded();
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer, updateManager);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        // Uses the preference's default value, so a user-changed default perspective is ignored
        // here.
        return PlatformUI.getPreferenceStore().getDefaultString(IWorkbenchPreferenceConstants.DEFAULT_PERSPECTIVE_ID);
    }

    @Override
    public void initialize(IWorkbenchConfigurer configurer) {
        // Removes the help browser page from the workbench preference dialog.
        configurer.getWorkbench().getPreferenceManager().remove("org.eclipse.help.ui.browsersPreferencePage");

    }

    private void launchIbs5SynchronizationIfNeeded() {
        if (PlatformActivator.getIbs5SynchronizationService().importIbs5Data()) {
            ImportWizard wizard = new ImportWizard(null);
            // With blocking on, open() returns only after the wizard closes, so startup waits for
            // the import to finish.
            wizard.setBlockOnOpen(true);
            wizard.open();
        }
    }

}
