/*
 * Preference page where the user picks the application language from the locales that have a
 * messages bundle. The combo lists each supported ULocale under its display language, and the
 * selection listener records a valid pick in languageToChange or resets unmatched text. On OK or
 * Apply, a pick that differs from the current default opens a restart dialog, and only its Yes or
 * Skip answers write the locale to the preference store and to the environment configuration.
 */
package be.wellalix.ibs6.ort.nls.preference;

import be.wellalix.ibs6.ort.nls.NLSActivator;
import be.wellalix.ibs6.ort.nls.resource.Messages;
import be.wellalix.ibs6.ort.nls.resource.ResourceUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import com.ibm.icu.util.ULocale;

import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the Preferences
 * dialog. It lets the user choose the application language from the supported locales.
 * <p>
 * The chosen language is stored in the preference store that belongs to the main
 * plug-in class and in the configuration of the Isabel environment.
 */

public class LanguagePreferencePage 
	extends PreferencePage
	implements IWorkbenchPreferencePage {
	
	private final Logger logger =Logger.getLogger(getClass());
	private DataCombo<ULocale> langCombo;
	/**
	 * Set only by the selection listener; it stays null if no supported language is picked, and
	 * then no restart dialog is shown.
	 */
	private ULocale languageToChange;
	/**
	 * applied starts false and first starts true, and only performApply changes them, so exactly
	 * one of the two is true at any time.
	 */
	private boolean applied = false;
	private boolean first = true;

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.marginLeft = 10;
		layout.marginTop = 10;
		composite.setLayout(layout);

		langCombo = new DataCombo<ULocale>(composite, SWT.NONE);
		langCombo.setData("qtpid", "LangCombo_Id");
		
		for(ULocale loc : ResourceUtil.getSupportedLocales()){
			langCombo.addData(loc, loc.getDisplayLanguage());
		}
		
		logger.debug("Creating language control with default:"+ResourceUtil.getDefaultLocaleName());
		// Preselects the label of the current default locale, the locale the messages bundle is
		// loaded for.
		langCombo.setSelectedData(ULocale.getDefault());
		langCombo.addSelectionListener(comboSelection);
		
		Label info = new Label(composite, SWT.NONE);
		info.setText(Messages.getString("LangauagePreferencePage.nextlogin"));
		return composite;
	}

	SelectionAdapter comboSelection = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent event) {
			try {
				// getSupportedLocaleForLanguage falls back to the default locale when no label
				// matches, so comparing display languages detects text with no supported match;
				// the catch branch handles a failed lookup the same way.
				ULocale loc = ResourceUtil.getSupportedLocaleForLanguage(langCombo.getText());
				if(!loc.getDisplayLanguage().equals(langCombo.getText())){
					MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), langCombo.getText()+Messages.getString("LangauagePreferencePage.isyetnotsupported"));
					langCombo.setText(ResourceUtil.getDefaultLocaleName());
				}  else {			
					languageToChange = loc;
				}
			} catch (Exception e1) {
				MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), langCombo.getText()+Messages.getString("LangauagePreferencePage.isyetnotsupported"));
				langCombo.setText(ResourceUtil.getDefaultLocaleName());
			}
		}
	};
	
	private void storeValues(){
		logger.debug("storeValues language control with :"+langCombo.getText());
		IPreferenceStore store = getPreferenceStore();
		// getKey returns null when the text is not one of the combo's labels, and then nothing is
		// stored.
		ULocale loc = langCombo.getKey();
		if(loc!=null){
			store.setValue(NLSConstants.PREF_LOCALE_KEY, loc.toString());
			IsabelEnvironment env  = NLSActivator.getIsabelEnvironment();
			Properties props = env.getConfig();
			// The same locale string also goes into the environment configuration under the
			// osgi.nl key.
			props.setProperty(NLSConstants.CONFIG_LOCALE_KEY, loc.toString());
			env.saveConfig(props);
		}
	}
	
	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Because applied and first are never both true, these two checks together prompt once
		// when a language different from the current default was picked.
		if(applied && languageToChange!=null && !languageToChange.getDisplayLanguage().equals(ResourceUtil.getDefaultLocaleName())){						
			askRestartConfirmation();																
		}
		if(first && languageToChange!=null && !languageToChange.getDisplayLanguage().equals(ResourceUtil.getDefaultLocaleName())){
			askRestartConfirmation();
			
		}
		return super.performOk();
	}
	
	@Override
	protected void performApply() {
		applied = true;
		first = false;			
		// PreferencePage.performApply calls performOk, so Apply runs the same check with applied
		// already set.
		super.performApply();
	}
	
	private void askRestartConfirmation(){
		MessageDialog ms = new MessageDialog(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), 
				null, Messages.getString("LangauagePreferencePage.restartapplication"), MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.SKIP_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
		// Button index 0 is Yes and 1 is Skip; any other result, Cancel included, resets the combo
		// text to the current default language without storing, and languageToChange is left as it
		// was.
		int result = ms.open();
		if(result==0){
			storeValues();
			PlatformUI.getWorkbench().restart();
		} else if(result==1){
			storeValues();
			MessageDialog.openInformation(getShell(), Messages.getString("ApplicationWorkbenchWindowAdvisor.windowTitle"), langCombo.getText()+ " "+Messages.getString("LangauagePreferencePage.languageonnextlogon"));
		} else {
			langCombo.setText(ResourceUtil.getDefaultLocaleName());							
		}
	}

	/**
	 * Performs special processing when the Defaults button is clicked.
	 */
	protected void performDefaults() {
		Locale loc = NLSActivator.getIsabelEnvironment().getInitialLocale();
		if(loc==null){
			loc = Locale.getDefault();
		}
		// Only the combo text changes here; nothing is stored, since storing happens only through
		// the restart dialog.
		langCombo.setText(loc.getDisplayLanguage());
		super.performDefaults();
	}

	/**
	 * Method declared on IWorkbenchPreferencePage.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(NLSActivator.getDefault().getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	public void dispose() {
		// Detach the selection listener while the combo is still alive
		if( langCombo != null && !langCombo.isDisposed() ){
			langCombo.removeSelectionListener(comboSelection);
		}
		super.dispose();
	}
	
	protected IPreferenceStore doGetPreferenceStore() {		
		return NLSActivator.getDefault().getPreferenceStore();
	}
}
