/*
 * Preference page with one text field for the report export folder, filled from the plugin's
 * preference store under the key "exportpath" and written back on OK. A browse button opens a
 * directory chooser whose choice replaces the text. The store is set in init and also supplied by
 * doGetPreferenceStore. createContents builds the field before initializeValues reads into it, so
 * that order must hold. Restoring defaults only puts the default string in the field; nothing
 * reaches the store until OK.
 */
package be.wellalix.ibs6.ort.reports.preferences;

import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The ExportPathPreferencePage class.
 */
public class ExportPathPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Package-private so the browse listener and the load and store helpers share the one text
	 * control; it is null until createContents runs.
	 */
	Text pathText;

	/**
	 * Default constructor.
	 */
	public ExportPathPreferencePage() {
	}

	/**
	 * {@inheritDoc}
	 */
	public ExportPathPreferencePage(String title) {
		super(title);
	}

	/**
	 * {@inheritDoc}
	 */
	public ExportPathPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Composite
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns put the label, the path field and the button on one row.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		composite.setLayout(layout);

		// Path exports
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getString("ReportsPreferencePage.exportPath")); //$NON-NLS-1$

		pathText = new Text(composite, SWT.BORDER);
		pathText.setData("qtpid", "PathTextRprtsPrefs_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		pathText.setSize(200, 30);

		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setData("qtpid", "buttonRprtsPrefs_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		browseButton
				.setText(Messages.getString("ReportsPreferencePage.select")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog fd = new DirectoryDialog(getShell());
				String selectedDirectory = fd.open();
				// null when the dialog is cancelled
				if (selectedDirectory != null) {
					pathText.setText(selectedDirectory);
				}
			}
		});

		// Runs last because it writes into pathText, which must already exist.
		initializeValues();
		return composite;
	}

	public void init(IWorkbench workbench) {
		IPreferenceStore store = ReportsActivator.getDefault()
				.getPreferenceStore();
		setPreferenceStore(store);
	}

	/**
	 * Initializes the different fields by using the preference store.
	 */
	private void initializeValues() {
		IPreferenceStore store = getPreferenceStore();
		// JFace returns the registered default when no value was stored, and an empty string when
		// neither exists.
		pathText.setText(store.getString("exportpath")); //$NON-NLS-1$
	}

	/**
	 * Initializes the fields with the default values.
	 */
	private void intializeDefaultValues() {
		IPreferenceStore store = getPreferenceStore();
		pathText.setText(store.getDefaultString("exportpath")); //$NON-NLS-1$
	}

	/**
	 * Stores the values of the controls back to the preference store.
	 */
	private void storeValues() {
		IPreferenceStore store = getPreferenceStore();
		store.setValue("exportpath", pathText.getText()); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public boolean performOk() {

		// The field is copied into the store before the superclass finishes the OK handling.
		storeValues();
		return super.performOk();
	}

	/** {@inheritDoc} */
	@Override
	protected void performDefaults() {
		// Resets only the visible text; the stored path is replaced only if the user then presses
		// OK.
		intializeDefaultValues();
		super.performDefaults();
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return ReportsActivator.getDefault().getPreferenceStore();
	}
}
