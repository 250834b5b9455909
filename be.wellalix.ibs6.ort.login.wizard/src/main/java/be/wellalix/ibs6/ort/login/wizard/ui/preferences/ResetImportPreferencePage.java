package be.wellalix.ibs6.ort.login.wizard.ui.preferences;

import be.wellalix.ibs6.ort.login.wizard.activator.WizardActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents the "full update from IBS5" preference page.
 */
public class ResetImportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * This is created in createContents. performOk and performDefaults use it without a check, so
	 * they assume the contents were already built.
	 */
	Button resetButton;
	
	/**
	 * Constructor
	 */
	public ResetImportPreferencePage() {}
	
	/**
	 * Constructor
	 * 
	 * @param title The page's title.
	 */
	public ResetImportPreferencePage(String title) {super(title);}

	/**
	 * Constructor
	 * 
	 * @param title The page's title.
	 * @param image The page's image.
	 */
	public ResetImportPreferencePage(String title, ImageDescriptor image) {super(title, image);}
	
	/**
	 * This method initializes the preference page.
	 */
	public void init(IWorkbench workbench) {}

	/**
	 * This constructs the preference page contents.
	 * 
	 * @param parent The page's surrounding composite.
	 */
	protected Control createContents(Composite parent) {
		// Create a new composite to contain the switch to reset the factory settings.
		Composite composite = new Composite(parent, SWT.NONE);
		// A single column stacks the label above the box, with 10 pixels between them.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10; // Horizontal spacing between the columns.
		layout.verticalSpacing = 10; // Vertical spacing between the rows
		layout.marginLeft = 10; // Left margin
		layout.marginTop = 10; // Top margin
		composite.setLayout(layout);
		
		// Create button for the reset factory switch
		Label label = new Label (composite, SWT.NONE);
		label.setText (Messages.getString("ResetImportPreferencePage.resetfactorysetting")); //$NON-NLS-1$
		resetButton = new Button(composite, SWT.CHECK);
		// This attaches a named lookup value to the widget. SWT itself ignores it.
		resetButton.setData("qtpid", "ResetFactory_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		// The box shows the service's current import flag, and checked means IBS5 data is to be
		// imported. The page relies on the service being registered when it opens.
		resetButton.setSelection(WizardActivator.getIbs5SynchronizationService().importIbs5Data());
		
		// Return the built user interface contents.
		return composite;		
	}
	
	/**
	 * This method is called when the 'Ok' button is pressed in the preference page.
	 */
	public boolean performOk() {
		// Set or reset the flag of the IBS5 synchronization service to import IBS5 data
		// depending on the state of the check box.
		if (resetButton.getSelection())
			WizardActivator.getIbs5SynchronizationService().setToImportIbs5Data();
		else
			WizardActivator.getIbs5SynchronizationService().importIbs5DataCompleted();
		// The flag was written above on every OK, even when the box was not changed.
		return super.performOk();
	}
	
	/**
	 * This method is called when the 'Defaults' button is pressed in the preference page.
	 */
	protected void performDefaults() {
		// Defaults restores the service's stored flag, not a fixed value, so it only discards
		// unsaved changes to the box.
		resetButton.setSelection(WizardActivator.getIbs5SynchronizationService().importIbs5Data());
		super.performDefaults();
	}
}
