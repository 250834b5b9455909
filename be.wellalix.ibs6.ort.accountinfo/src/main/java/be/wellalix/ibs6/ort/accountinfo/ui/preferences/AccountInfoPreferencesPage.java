/*
 * Lets the user choose which of seven account fields show as columns, with one check box per
 * field. Each box is backed by a boolean stored under an IAccountInfoConstant key in the account
 * plug-in's preference store. createContents builds the check boxes and loads their current
 * values. Restore Defaults loads the store defaults into the boxes without saving them. Saving
 * happens in performOk, gated by the applied and first flags that performApply sets.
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
public class AccountInfoPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * These are created in createContents and are null until then; every initialize and store
	 * method reads all seven.
	 */
	private Button alias, accountHolder, accountNumber, bank, bookDate, bookBalance, valueBalance;
	/**
	 * Set when Apply is pressed, so performOk then saves the check box states.
	 */
	boolean applied;
	/**
	 * Stays true until the first Apply, so that pressing OK without any Apply still saves.
	 */
	boolean first = true;
	
	public AccountInfoPreferencesPage() {
	}

	/**
	 * @param title
	 */
	public AccountInfoPreferencesPage(String title) {
		super(title);
	}

	/**
	 * @param title
	 * @param image
	 */
	public AccountInfoPreferencesPage(String title, ImageDescriptor image) {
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
		txt.setText(Messages.getString("AccountInfoPreferencesPage.showColumn")); //$NON-NLS-1$

		alias= new Button(container, SWT.CHECK);
		// Stores a fixed identifier on each check box as widget data under the qtpid key; it is
		// never displayed.
		alias.setData("qtpid", "Alias_Id"); //$NON-NLS-1$
		// The message key here is the same string as the ALIAS preference key, so the label text
		// and the stored flag share one key.
		alias.setText(Messages.getString("IAccountInfoConstant.alias"));

		accountHolder= new Button(container, SWT.CHECK);
		accountHolder.setData("qtpid", "AccountHolderAcctPrefs_Id"); //$NON-NLS-1$
		accountHolder.setText(Messages.getString("IAccountInfoConstant.accountHolder"));
		
		accountNumber= new Button(container, SWT.CHECK);
		accountNumber.setData("qtpid", "AccountNumberAcctPrefs_Id"); //$NON-NLS-1$
		accountNumber.setText(Messages.getString("IAccountInfoConstant.accountNumber"));
		
		bank= new Button(container, SWT.CHECK);
		bank.setData("qtpid", "BankAcctPrefs_Id"); //$NON-NLS-1$
		bank.setText(Messages.getString("IAccountInfoConstant.bank"));
		
		bookDate= new Button(container, SWT.CHECK);
		bookDate.setData("qtpid", "BookDatePrefs_Id"); //$NON-NLS-1$
		bookDate.setText(Messages.getString("IAccountInfoConstant.bookDate"));
		
		bookBalance= new Button(container, SWT.CHECK);
		bookBalance.setData("qtpid", "BookBalancePrefs_Id"); //$NON-NLS-1$
		bookBalance.setText(Messages.getString("IAccountInfoConstant.bookBalance"));
		
		valueBalance= new Button(container, SWT.CHECK);
		valueBalance.setData("qtpid", "ValueBalancePrefs_Id"); //$NON-NLS-1$
		valueBalance.setText(Messages.getString("IAccountInfoConstant.valueBalance"));
		// Must run after all seven check boxes exist, because it sets the selection on each one.
		intializeValues();
		return container;
	}

	
	private void intializeValues() {
		// getBoolean gives the stored value, or the default when nothing is stored; with no
		// default set, the result is false.
		alias.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.ALIAS));
		accountHolder.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.ACCOUNTHOLDER));
		accountNumber.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.ACCOUNTNUMBER));
		bank.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.BANK));
		bookDate.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.BOOKDATE));
		bookBalance.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.BOOKBALANCE));
		valueBalance.setSelection(getPreferenceStore().getBoolean(IAccountInfoConstant.VALUEBALANCE));
		
	}
	
	private void intializeDefaultValues() {
		// Only the check boxes change here; the store keeps its values until storeValues runs.
		alias.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.ALIAS));
		accountHolder.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.ACCOUNTHOLDER));
		accountNumber.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.ACCOUNTNUMBER));
		bank.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.BANK));
		bookDate.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.BOOKDATE));
		bookBalance.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.BOOKBALANCE));
		valueBalance.setSelection(getPreferenceStore().getDefaultBoolean(IAccountInfoConstant.VALUEBALANCE));
	}
	
	private void storeValues() {
		IPreferenceStore store = getPreferenceStore();
		// Each check box state is written under the same key that the initialize methods read.
		store.setValue(IAccountInfoConstant.ALIAS,alias.getSelection());
		store.setValue(IAccountInfoConstant.ACCOUNTHOLDER,accountHolder.getSelection());
		store.setValue(IAccountInfoConstant.ACCOUNTNUMBER,accountNumber.getSelection());
		store.setValue(IAccountInfoConstant.BANK,bank.getSelection());
		store.setValue(IAccountInfoConstant.BOOKDATE,bookDate.getSelection());
		store.setValue(IAccountInfoConstant.BOOKBALANCE,bookBalance.getSelection());
		store.setValue(IAccountInfoConstant.VALUEBALANCE,valueBalance.getSelection());
	}
	
	@Override
	public boolean performOk(){
		// The two flags are never both true, so every OK saves exactly once. Before any Apply,
		// first is true and applied is false; after an Apply, applied is true and first is false.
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
