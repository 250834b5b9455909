/*
 * Runs the reports plug-in's life cycle. On start it opens service trackers that the static
 * getters read later, reads the export and import extension flags, and schedules two background
 * jobs: one prepares the resource path and copies the report CSS, the other imports the bundled
 * default reports and refreshes them when the locale changes. On stop it records the current
 * locale and closes the trackers. The preference store links runs: it keeps the imported flag and
 * the last locale that the default-report job compares against.
 */
package be.wellalix.ibs6.ort.reports.activator;

import be.wellalix.ibs6.ort.birt.service.BirtReportService;
import be.wellalix.ibs6.ort.common.constant.ICommonConstant;
import be.wellalix.ibs6.ort.common.utils.FileUtil;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.dal.ReportDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.reports.ui.handler.ImportHandlerUtil;
import be.wellalix.ibs6.ort.reports.ui.handler.ReportsPathHandler;
import be.wellalix.ibs6.ort.services.XmlService;
import be.wellalix.ibs6.ort.util.IOUtil;
import be.wellalix.ibs6.ort.util.environment.IsabelEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class ReportsActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.reports"; //$NON-NLS-1$
	private final Logger logger = Logger.getLogger(getClass());
	/* Preference key to check whether default reports are imported or not */
	private static final String DEFAULT_REPORT_IMPORTED_KEY = "default_reports_imported";
	/**
	 * Holds the locale string saved at stop, compared at the next start to decide whether default
	 * report descriptions need refreshing.
	 */
	private static final String DEFAULT_REPORTS_LOCALE_KEY = "default_reports_locale";	

	// The shared instance
	private static ReportsActivator plugin;
	/**
	 * Reassigned on every getXMLService call rather than opened once in start, and never closed in
	 * stop.
	 */
	private static ServiceTracker xmlServiceTracker;
	private static ServiceTracker birtServiceTracker;	
	
	
	/**
	 * Each tracker below is created and opened in start and closed in stop, so the matching static
	 * getter must only be called while the bundle is active.
	 */
	private static ServiceTracker reportDaoTracker;
	private static ServiceTracker bankAccountDaoTracker;
	private static ServiceTracker filterDaoTracker;
	private static ServiceTracker transactionDaoTracker;
	
	private static ServiceTracker statementDaoTracker;
	private static ServiceTracker eventHandlerServiceTracker;
	private static ServiceTracker isabelEnvironmentServiceTracker;
	
	
	private String defaultReportName = "DefaultReport"; //$NON-NLS-1$
	private String adhocReportName = "Adhoc report"; //$NON-NLS-1$
	/**
	 * One counter shared by getDefaultReportName and getAdhocReportName, so the two name series
	 * never reuse a number within one run.
	 */
	private int reportNameAppender;
	
	private static final String EXPORT_EXT_ID = "be.wellalix.ibs6.ort.reports.export";
	private static final String EXPORT_ELEMENT_NAME = "exportreport";
	/**
	 * Set from the "visible" attribute of export contributions and stays false when none is
	 * contributed or the attribute is absent.
	 */
	private boolean exportBttn = false;

	
	
	private static final String IMPORT_EXT_ID = "be.wellalix.ibs6.ort.reports.import";
	private static final String IMPORT_ELEMENT_NAME = "importreport";
	private boolean importBttn = false;

	/**
	 * The constructor
	 */
	public ReportsActivator() {
	}

	/**
	 * The shared instance is assigned before anything else, because the jobs scheduled at the end
	 * read it through plugin and getBundle.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		birtServiceTracker = new ServiceTracker(context,
				BirtReportService.class.getName(), null);
		birtServiceTracker.open();
		
		reportDaoTracker = new ServiceTracker(context, ReportDao.class.getName(), null);
		reportDaoTracker.open();
		bankAccountDaoTracker = new ServiceTracker(context, BankAccountDao.class.getName(), null);
		bankAccountDaoTracker.open();
		filterDaoTracker = new ServiceTracker(context, FilterDao.class.getName(), null);
		filterDaoTracker.open();
		transactionDaoTracker = new ServiceTracker(context, TransactionDao.class.getName(), null);
		transactionDaoTracker.open();
		
		statementDaoTracker = new ServiceTracker(context, StatementDao.class.getName(), null);
		statementDaoTracker.open();
		
		eventHandlerServiceTracker = new ServiceTracker(context, EventHandler.class.getName(), null);
		eventHandlerServiceTracker.open();
		isabelEnvironmentServiceTracker = new ServiceTracker(context, IsabelEnvironment.class.getName(), null);
		isabelEnvironmentServiceTracker.open();
		// Both extension points go through the same helper, which sorts contributions by element
		// name, so import elements found under the export point would also set importBttn.
		processExtension(EXPORT_EXT_ID, EXPORT_ELEMENT_NAME);
		processExtension(IMPORT_EXT_ID,IMPORT_ELEMENT_NAME);
		// The two jobs run in the background and in no fixed order relative to each other, so
		// start returns before the resources or default reports exist.
		processResourcesInJob();
		
		processDefaultInReports();
	}

	/**
	 * If several matching contributions exist, each one overwrites the flag, so the last one
	 * processed decides its value.
	 */
	private void processExtension(String extensionId, String contributionName) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(extensionId);

		IConfigurationElement[] elements = point.getConfigurationElements();

		for (final IConfigurationElement element : elements) {
			if (element.getName().equals(contributionName)) {
				processExportReports(element);
			}
		}
	}
	
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so any other non-null
	 * value turns the button off.
	 */
	private void processExportReports(final IConfigurationElement element) {
		String reportAttEnabledValue;
		if (element.getName().equals(EXPORT_ELEMENT_NAME)) {
			reportAttEnabledValue = element.getAttribute("visible");
			if (reportAttEnabledValue != null) {
				exportBttn = Boolean.parseBoolean(reportAttEnabledValue);
			}
		}
		logger.debug("Default report template button is visible: "+ exportBttn);
		
		if (element.getName().equals(IMPORT_ELEMENT_NAME)) {
			reportAttEnabledValue = element.getAttribute("visible");
			if (reportAttEnabledValue != null) {
				importBttn = Boolean.parseBoolean(reportAttEnabledValue);
			}
		}
	}
	
	public boolean isImportBttn(){
		return importBttn;
	}
	public boolean isDfltRprtTemplateBttn(){
		return exportBttn;
	}
	/**
	 * The locale is saved even though plugin is already null, since the preference store belongs
	 * to this instance; the trackers are closed after that, before the superclass stops.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;		
		//Save/Update the locale value for default report
		saveAndUpdateLocaleProperty();
		birtServiceTracker.close();
		reportDaoTracker.close();
		bankAccountDaoTracker.close();
		filterDaoTracker.close();
		transactionDaoTracker.close();
		statementDaoTracker.close();
		eventHandlerServiceTracker.close();
		isabelEnvironmentServiceTracker.close();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ReportsActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Returns null before start or after stop; otherwise opens a new tracker for the given service
	 * class name and returns whatever service is registered at that moment, which may be null.
	 */
	public static Object getXMLService(String xmlSrvcName){
		if (plugin == null) {
			return null;
		}
		
		xmlServiceTracker = new ServiceTracker(plugin.getBundle().getBundleContext(), xmlSrvcName, null);
		xmlServiceTracker.open();
		return xmlServiceTracker.getService();
	}
	
	/**
	 * The cast fails only if a service of another type is registered under this name; null is
	 * returned when no BIRT service is available.
	 */
	public static BirtReportService getBirtReportService(){
		return (BirtReportService) birtServiceTracker.getService();
	}

	/**
	 * The counter is incremented before use, so numbering starts at 1; for example, a first call
	 * returns "DefaultReport1" and a following getAdhocReportName returns "Adhoc report2".
	 */
	public String getDefaultReportName() {
		reportNameAppender++;
		return defaultReportName + reportNameAppender;
	}

	public String getAdhocReportName() {
		reportNameAppender++;
		return adhocReportName + reportNameAppender;
	}
	
	/**
	 * Copies the reports css file.
	 * 
	 * @throws IOException
	 */
	private void copyCSS() throws IOException {
		// Each early return here only logs or skips silently, so a missing CSS never stops the
		// resource job.
		if (plugin == null)
			return;
		URL cssURL = plugin.getBundle().getEntry("/CSS/report.css");
		if(cssURL == null ) {
			logger.debug("The CSS not found.");
			return;
		}
		InputStream inputStream = cssURL.openStream();
		if (inputStream == null)
			return;
		// The bundled CSS is written again on every start, replacing the copy already at the CSS
		// path.
		File file = FileUtil.getFile(ICommonConstant.CSS_PATH, "/report.css");   //$NON-NLS-1$
		logger.debug("The css file is getting saved at "+file.getAbsolutePath());
		FileOutputStream fos = new FileOutputStream(file);
		IOUtil.copy(inputStream, fos);
		fos.close();
		inputStream.close();
	}
	
	/**
	 * Read and save the default reports that provided with plugin.
	 */
	private void readAndSaveDefaultImportXMLs(){
		// Scans the bundle's default folder and its subfolders for XML files and hands each one to
		// ImportHandlerUtil with an XML service looked up fresh for every file.
		if((plugin == null) || (plugin.getBundle() == null))
			return;
		Enumeration<URL> enumerate = plugin.getBundle().findEntries("default", "*.xml", true);
		if(enumerate == null)
			return;
		
		URL url = null;
		while (enumerate.hasMoreElements()) {
			url = enumerate.nextElement();
			logger.debug("File found at default folder: " + url);
			
			try {
				// A ParseException is logged and the loop moves on to the next file, so the
				// imported flag below is still set even if some files failed.
				ImportHandlerUtil.createAndSaveDefaultReport(null, url,(XmlService) getXMLService(XmlService.class.getName()));	
			} catch (ParseException e) {
				logger.error(e);
			}

		}
		
		// After all the reports are imported/restored make sure that the plugin remembers
		setDefaultReportsImported();
	}
	
	
	/**
	 * If there is change in system locale, there is a necessity to update the default report description
	 */
	private void updateDefaultReportLocale() {
		// Walks the same default XML files as the import step, but asks ImportHandlerUtil to
		// update the existing reports' locale-dependent data instead of creating them.
		if((plugin == null) || (plugin.getBundle() == null))
			return;
		Enumeration<URL> enumerate = plugin.getBundle().findEntries("default", "*.xml", true);
		if(enumerate == null)
			return;
		
		URL url = null;
		while (enumerate.hasMoreElements()) {
			url = enumerate.nextElement();
			if(url == null)
				continue;
			logger.debug("File found at default folder for updation: " + url);
			ImportHandlerUtil.updateDefaultReportLocale(null, url,(XmlService) getXMLService(XmlService.class.getName()));
		}
		
	}
	
	/**
	 * To set that default reports are imported and restored
	 */
	private void setDefaultReportsImported() {
		getPreferenceStore().setValue(DEFAULT_REPORT_IMPORTED_KEY, true);
	}
	
	/**
	 * Checks whether default reports are already copied/imported or not
	 * @return {@code boolean}
	 * True  - if default reports are imported previously
	 * False - if default reports are not imported previously
	 */
	boolean defaultReportsImported() {
		// A key that was never set reads as false, so the first run after installation always
		// triggers the import.
		Boolean defaultReportsImported = getPreferenceStore().getBoolean(DEFAULT_REPORT_IMPORTED_KEY);
		if(defaultReportsImported)
			logger.debug("The default reports are already imported");
		else
			logger.debug("The default reports are not yet imported");
		return defaultReportsImported;
	}
	
	/**
	 * Resolves whether default reports locale is present or same as system locale.
	 * @return {@code boolean}
	 * True  - if default import locale is not present or is different from the system locale
	 * False - if default import locale exists and is same as system locale
	 */
	boolean hasDefaultReportLocaleChanged() {
		
		// Locale.getDefault().toString() gives values such as "en_US"; a missing saved value never
		// equals it, so the first run reports a change.
		String savedLocale = getPreferenceStore().getString(DEFAULT_REPORTS_LOCALE_KEY);
		String systemLocale = Locale.getDefault().toString();
		
		if(savedLocale != null && savedLocale.equals(systemLocale)){
			logger.debug("System locale is same as default reports locale");
			return false;
		}
		
		logger.debug("Either Default import locale is not present or its different from the system locale,so update the default reports");
		return true;
	}
	
	/**
	 * Saves the current system locale into the preferences, so that a later
	 * locale change can be detected
	 */
	void saveAndUpdateLocaleProperty() {
		// Called only from stop, so a locale change is picked up at the next start rather than
		// during the current session.
		getPreferenceStore().setValue(DEFAULT_REPORTS_LOCALE_KEY, Locale.getDefault().toString());
	}
	
	/**
	 * Each DAO getter returns the service currently tracked, or null if none is registered.
	 */
	public static ReportDao getReportDao() {
		return (ReportDao)reportDaoTracker.getService();
	}
	public static BankAccountDao getBankAccountDao() {
		return (BankAccountDao)bankAccountDaoTracker.getService();
	}
	
	public static FilterDao getFilterDao() {
		return (FilterDao)filterDaoTracker.getService();
	}
	
	public static TransactionDao getTransactionDao() {
		return (TransactionDao)transactionDaoTracker.getService();
	}
	
	public static StatementDao getStatementDao() {
		return (StatementDao)statementDaoTracker.getService();
	}

	public static EventHandler getEventHandler(){
		return (EventHandler)eventHandlerServiceTracker.getService();
	}
	
	public static IsabelEnvironment getIsabelEnvironment(){
		return (IsabelEnvironment)isabelEnvironmentServiceTracker.getService();
	}

	/**
	 * Creates the resource path before copying the CSS; an IOException from the copy is logged and
	 * the job still reports OK.
	 */
	private void processResourcesInJob() {
		Job job = new Job("creating resources for reports") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				 
				 // Create the resource file path
				 ReportsPathHandler.createResourceFilePath();
				 // Copy the CSS file 
				 try {
					 copyCSS();
				} catch (IOException e) {
					logger.error("Error while copying CSS", e);
				}
				return Status.OK_STATUS;
			}
		};

		// The job runs as a system job, so no progress dialog is shown to the user.
		job.setUser(false);
		job.schedule();
	}
	
	private void processDefaultInReports() {
		Job job = new Job("creating default reports") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Import runs before the locale check, so on a first run the freshly imported
				// reports are also updated, because no locale has been saved yet.
				if(!defaultReportsImported()) //Read and save the default XMLs only for the first time
					readAndSaveDefaultImportXMLs();
				// The saved locale is not written here, so until the next stop this check returns
				// true on every start that sees a changed locale.
				if(hasDefaultReportLocaleChanged()) {
					logger.debug("There is a change in locale update the default report description");
					updateDefaultReportLocale();
				}
			    
				return Status.OK_STATUS;
			}
		};

		job.setUser(false);
		job.schedule();
	}

}
