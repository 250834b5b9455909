package be.wellalix.ibs6.ort.reports.preferences;

import be.wellalix.ibs6.ort.common.utils.ORTUtil;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The ReportsPreferencePage class. The Preference page for the
 * preferences of the Report plugin.
 */
public class ReportsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Text pathText;

	private boolean applied = false;

	/**
	 * Dropbox containing the delimiter.
	 */
	private Combo delimiterCombo;
	
	/**
	 * list of delimiters to use in the combo box
	 */
	private final String[] delimiterItems = {
			";", ":", ",", ".","/" };  //$NON-NLS-1$//$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$

	/**
	 * Constructor.
	 */
	public ReportsPreferencePage() {
	}

	/**
	 * {@inheritDoc}
	 */
	public ReportsPreferencePage(String title) {
		super(title);
	}

	/**
	 * {@inheritDoc}
	 */
	public ReportsPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Composite
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the labels span both, while the path field and the browse button share a
		// row.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		composite.setLayout(layout);

		// Label
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.$("ReportsPreferencePage.general")); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setText(Messages.$("ReportsPreferencePage.message")); //$NON-NLS-1$
		GridData gd1 = new GridData(); 
		gd1.horizontalSpan = 2; 
		label1.setLayoutData(gd1);
		
		Label label2 = new Label(composite, SWT.NONE);
		label2.setText((Messages.$("ReportsPreferencePage.exportPath"))); //$NON-NLS-1$
		GridData gd2 = new GridData(); 
		gd2.horizontalSpan = 2; 
		label2.setLayoutData(gd2);
		
		pathText = new Text(composite, SWT.BORDER);
		pathText.setData("qtpid", "PathText_Id"); //$NON-NLS-1$ //$NON-NLS-2$

		// The path field grows horizontally to take the width the button leaves.
		GridData gd3 = new GridData(GridData.FILL, SWT.FILL, true, false); 
		pathText.setLayoutData( gd3 );  

		
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setData("qtpid", "buttonRprtsPrefs_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		browseButton.setText(Messages.$("ReportsPreferencePage.select")); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog fd = new DirectoryDialog(getShell());
				String  selectedDir = fd.open();
				
				// null when the dialog is cancelled
				if (selectedDir != null) {
					pathText.setText(selectedDir);
				}
			}
		});
		
		Label delimiterLabel = new Label(composite, SWT.NONE);
		delimiterLabel.setData("qtpid", "DelimiterLabel_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		delimiterLabel.setText(Messages.$("ReportsPreferencePage.preferredelimiter")); //$NON-NLS-1$
		GridData gd4 = new GridData(); 
		gd4.horizontalSpan = 2; 
		delimiterLabel.setLayoutData(gd4);

		// Read-only, so only the listed delimiters can be picked.
		delimiterCombo = new Combo(composite, SWT.READ_ONLY);
		delimiterCombo.setData("qtpid", "DelimiterCombo_Id"); //$NON-NLS-1$ //$NON-NLS-2$
		delimiterCombo.setItems(delimiterItems);

		initializeValues();
		return composite;
	}

	/** {@inheritDoc} */
	public void init(IWorkbench workbench) {
		this.setPreferenceStore(ReportsActivator.getDefault()
				.getPreferenceStore());
	}

	/**
	 * Initializes the different fields by using the preference store.
	 */
	private void initializeValues() {
		IPreferenceStore store = getPreferenceStore();
		pathText.setText(store.getString("exportpath")); //$NON-NLS-1$
		// On a read-only combo setText only selects a matching item; a stored value not in
		// delimiterItems leaves the combo unchanged.
		delimiterCombo.setText(store.getString("delimiter")); //$NON-NLS-1$
	}

	/**
	 * Initializes the fields with the default values.
	 */
	private void intializeDefaultValues() {
		IPreferenceStore store = getPreferenceStore();
		pathText.setText(store.getDefaultString("exportpath")); //$NON-NLS-1$
		delimiterCombo.setText(store.getDefaultString("delimiter")); //$NON-NLS-1$
	}

	/**
	 * Stores the values. If the export path has changed, the user is asked
	 * whether the report directories at the previous location should be
	 * deleted.
	 */
	private void storeValues() {
		// Must be read before the store is updated below; this is the directory offered for
		// cleanup.
		String previousPath = this.getPreferenceStore().getString(
				"exportpath"); //$NON-NLS-1$
		String newPath = pathText.getText();

		if (newPath == null) {
			return;
		}

		// Only a changed path triggers the prompt; declining it still saves the new path.
		if (!newPath.equals(previousPath)) {
			if (MessageDialog
					.openConfirm(
							getShell(),
							Messages
									.$("ApplicationWorkbenchWindowAdvisor.windowStatus"), Messages.$("ReportsPreferencePage.deleteOldReportDir"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// Removes only the three report subfolders, not the old directory itself.
				deleteReportDirectoriesOnPreviousLocation(new File(previousPath));
			}
		}

		IPreferenceStore store = this.getPreferenceStore();
		// Written after the optional cleanup. The delimiter is saved whether or not the path
		// changed.
		store.setValue("exportpath", pathText.getText()); //$NON-NLS-1$
		store.setValue("delimiter", delimiterCombo.getText());  //$NON-NLS-1$
	}

	/**
	 * Deletes all reports (including files) at the previous report location.
	 * 
	 * @param previousLocation
	 *            The path to the report directory to be deleted.
	 */
	private void deleteReportDirectoriesOnPreviousLocation(File previousLocation) {
		File sourceFile;
		// delete accountreports on old location
		sourceFile = new File(previousLocation.getAbsolutePath()
				+ File.separator
				+ "account_report"); //$NON-NLS-1$
		deleteFile(sourceFile);

		// delete balancereports on old location
		sourceFile = new File(previousLocation.getAbsolutePath()
				+ File.separator + "balance_report"); //$NON-NLS-1$
		deleteFile(sourceFile);

		// delete flexiblereports on old location
		sourceFile = new File(previousLocation.getAbsolutePath()
				+ File.separator + "flexible_report"); //$NON-NLS-1$
		deleteFile(sourceFile);
	}

	/**
	 * Deletes the given file, recursively for directories. Locked files are
	 * kept and reported to the user.
	 * 
	 * @param file
	 *            The file to delete.
	 */
	void deleteFile(File file) {
		// Files are deleted one by one; a locked file is kept and its path is shown to the user.
		if (file.isDirectory()) {
			File[] files = file.listFiles();

			// listFiles returns null on an I/O error, and then only the final delete is tried.
			if (files != null) {
				for (File child : files) {
					if (child.isDirectory()) {
						deleteFile(child);
					} else {
						if (ORTUtil.hasLock(child)) {
							MessageDialog
									.openInformation(
											getShell(),
											Messages
													.$("ApplicationWorkbenchWindowAdvisor.windowStatus"), Messages.$("ReportsPreferencePage.fileInUse", new String[]{child.getPath()})); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							child.delete();
						}
					}
				}
			}
		}
		// For a directory this fails while a locked file remains inside, so that directory is
		// kept; a missing path is simply left alone.
		file.delete();
	}

	/** {@inheritDoc} */
	@Override
	public boolean performOk() {
		// performApply stores the values and sets applied, so the check below skips a second
		// store.
		performApply();

		if (!applied) {
			storeValues();
		}

		return super.performOk();
	}

	/** {@inheritDoc} */
	@Override
	protected void performApply() {
		storeValues();
		applied = true;
	}

	/** {@inheritDoc} */
	@Override
	protected void performDefaults() {
		// Only resets the controls; nothing is stored or deleted until Apply or OK.
		intializeDefaultValues();
		super.performDefaults();
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return ReportsActivator.getDefault().getPreferenceStore();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * VerifyListener for the different textfields. This verifyListener rejects
	 * letters, digits and quote characters.
	 */
	VerifyListener verifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			// Keeps a veto already set by an earlier listener.
			if (!e.doit) {
				return;
			}
			// Letters, digits and both quote characters are rejected; every other character
			// passes.
			e.doit = !(Character.isLetterOrDigit(e.character)
					|| e.character == '"' || e.character == '\'');
		}
	};
}
