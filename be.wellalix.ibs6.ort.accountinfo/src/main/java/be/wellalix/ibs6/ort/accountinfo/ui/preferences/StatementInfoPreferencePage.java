/*
 * Lets the user choose which of four statement fields show as columns. Each field has a check box
 * backed by a boolean stored under an IStatementInfoConstant key in the account plug-in's
 * preference store. createContents builds the check boxes and loads their values, and Restore
 * Defaults reloads them from the store defaults without saving. performOk does the saving, and the
 * applied and first flags make sure that OK and Apply each lead to exactly one save.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.preferences;

import be.wellalix.ibs6.ort.accountinfo.activator.AccountActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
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
 * PreferencePage to manage the app parameters
 *
 */
public class StatementInfoPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These are null until createContents runs; the initialize and store methods read all four.
	 */
	private Button bookDate,valueDate,amount,description;
	/**
	 * Set when Apply is pressed, so performOk then saves the check box states.
	 */
	boolean applied;
	/**
	 * Stays true until the first Apply, so that pressing OK without any Apply still saves.
	 */
	boolean first = true;
	
	public StatementInfoPreferencePage() {
	}

	/**
	 * @param title
	 */
	public StatementInfoPreferencePage(String title) {
		super(title);
	}

	/**
	 * @param title
	 * @param image
	 */
	public StatementInfoPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// A single column, so the label and the check boxes stack vertically in the order they are
		// created.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		container.setLayout(layout);
		
		Label txt = new Label(container, SWT.FLAT);
		txt.setText(Messages.getString("StatementInfoPreferencePage.showColumn")); //$NON-NLS-1$

		bookDate = new Button(container, SWT.CHECK);
		// The message key here is the same string as the BOOKDATE preference key.
		bookDate.setText(Messages.getString("IStatementInfoConstant.bookDate"));
		
		valueDate = new Button(container, SWT.CHECK);
		valueDate.setText(Messages.getString("IStatementInfoConstant.valueDate"));
		
		amount= new Button(container, SWT.CHECK);
		amount.setText(Messages.getString("IStatementInfoConstant.amount"));
		
		description = new Button(container, SWT.CHECK);
		description.setText(Messages.getString("IStatementInfoConstant.description"));
		
		// Must run after all four check boxes exist, because it sets the selection on each one.
		intializeValues();
		return container;
	}

	
	private void intializeValues() {
		// getBoolean gives the stored value, or the default when nothing is stored; with no
		// default set, the result is false.
		bookDate.setSelection(getPreferenceStore().getBoolean(IStatementInfoConstant.BOOKDATE));
		valueDate.setSelection(getPreferenceStore().getBoolean(IStatementInfoConstant.VALUEDATE));
		amount.setSelection(getPreferenceStore().getBoolean(IStatementInfoConstant.AMOUNT));
		description.setSelection(getPreferenceStore().getBoolean(IStatementInfoConstant.DESCRIPTION));
		
	}
	
	private void intializeDefaultValues() {
		// Only the check boxes change here; nothing is written until storeValues runs.
		bookDate.setSelection(getPreferenceStore().getDefaultBoolean(IStatementInfoConstant.BOOKDATE));
		valueDate.setSelection(getPreferenceStore().getDefaultBoolean(IStatementInfoConstant.VALUEDATE));
		amount.setSelection(getPreferenceStore().getDefaultBoolean(IStatementInfoConstant.AMOUNT));
		description.setSelection(getPreferenceStore().getDefaultBoolean(IStatementInfoConstant.DESCRIPTION));
	}
	
	private void storeValues() {
		IPreferenceStore store = getPreferenceStore();
		// Each state is written under the same key that the initialize methods read.
		store.setValue(IStatementInfoConstant.BOOKDATE,bookDate.getSelection());
		store.setValue(IStatementInfoConstant.VALUEDATE,valueDate.getSelection());
		store.setValue(IStatementInfoConstant.AMOUNT,amount.getSelection());
		store.setValue(IStatementInfoConstant.DESCRIPTION,description.getSelection());
	}
	
	@Override
	public boolean performOk(){
		// Before any Apply, first is true and applied is false; after an Apply it is the reverse.
		// So each OK stores exactly once.
		if(applied)
		{
			storeValues();
		}
		if(first)
		{
			storeValues();
		}
		return super.performOk();
	}
	
	@Override
	protected void performApply(){
		// Both flags are flipped before super.performApply, which calls performOk, so that call
		// stores the values.
		applied = true;
		first = false;
		super.performApply();
	}
	
	@Override
	protected void performDefaults(){
		// Refreshes the check boxes from the store defaults before the base class handles the
		// Defaults button.
		intializeDefaultValues();
		super.performDefaults();
	}


	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
		
		// set the desired preference store for this page
		setPreferenceStore(AccountActivator.getDefault().getPreferenceStore());
	}

	/**
	 * getPreferenceStore falls back on this when no store has been set, so the page uses the
	 * activator's store even if init has not run.
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		// return a preference store other than the default one 
		return AccountActivator.getDefault().getPreferenceStore();
	}

}
