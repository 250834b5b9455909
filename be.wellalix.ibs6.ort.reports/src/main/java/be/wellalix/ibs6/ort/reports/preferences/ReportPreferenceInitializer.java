/*
 * Registers default preference values for the reports plugin: a comma delimiter, an export folder
 * named IOR under the environment's temp location, and an import path from a shared constant.
 */
package be.wellalix.ibs6.ort.reports.preferences;

import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.reports.activator.ReportsActivator;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The ReportPreferenceInitializer class.
 */
public class ReportPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		getPreferenceStore().setDefault("delimiter", ","); //$NON-NLS-1$ //$NON-NLS-2$
		// For example, a temp location of /tmp gives /tmp/IOR on Unix.
		getPreferenceStore().setDefault(
				"exportpath",
				ReportsActivator.getIsabelEnvironment().getTempLocation()
						+ File.separator + "IOR"); //$NON-NLS-1$
		getPreferenceStore().setDefault("importpath", ICommonConstant.DEFAULTREPORTPATH); //$NON-NLS-1$
	}

	IPreferenceStore getPreferenceStore() {
		return ReportsActivator.getDefault().getPreferenceStore();
	}

}
