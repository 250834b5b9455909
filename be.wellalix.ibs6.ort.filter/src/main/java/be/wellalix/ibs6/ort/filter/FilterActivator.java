/*
 * Starts and stops this UI plug-in and gives the rest of the bundle static access to five OSGi
 * services: the filter, bank account and transaction DAOs, the BIRT report service and the
 * EventAdmin. start publishes the instance and opens one ServiceTracker per service. The static
 * getters then return whatever each tracker currently holds, and stop closes the trackers again.
 * The trackers and the shared instance are static, so every caller sees the state left by the most
 * recent start or stop. The trackers are assigned only in start, so the service getters cannot be
 * used before start has run.
 */
package be.wellalix.ibs6.ort.filter;

import be.wellalix.ibs6.ort.birt.service.BirtReportService;
import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Activator for the plugin activation control.
 * 
 */
public class FilterActivator extends AbstractUIPlugin {

	/** Plugin ID. */
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.filter"; //$NON-NLS-1$

	//	The shared instance
	private static FilterActivator plugin;

	/** Service trackers */
	private static ServiceTracker filterDaoServiceTracker;
	private static ServiceTracker bankAccountDaoServiceTracker;
	private static ServiceTracker transactionDaoServiceTracker;
	private static ServiceTracker birtReportServiceServiceTracker;
	private static ServiceTracker eventAdminServiceTracker;

	/**
	 * The constructor
	 */
	public FilterActivator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// A null customizer gives the tracker its default behaviour, and nothing is tracked until
		// open is called; the same create-then-open pair repeats for each of the five services.
		filterDaoServiceTracker = new ServiceTracker(context, FilterDao.class.getName(), null);
		filterDaoServiceTracker.open();
		bankAccountDaoServiceTracker = new ServiceTracker(context, BankAccountDao.class.getName(), null);
		bankAccountDaoServiceTracker.open();
		eventAdminServiceTracker = new ServiceTracker(context, EventAdmin.class.getName(), null);
		eventAdminServiceTracker.open();
		transactionDaoServiceTracker = new ServiceTracker(context, TransactionDao.class.getName(), null);
		transactionDaoServiceTracker.open();
		birtReportServiceServiceTracker = new ServiceTracker(context, BirtReportService.class.getName(), null);
		birtReportServiceServiceTracker.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the trackers close, and super.stop runs last, the
		// reverse of start, where super.start runs first and the instance is published only after
		// it returns.
		plugin = null;
		filterDaoServiceTracker.close();
		bankAccountDaoServiceTracker.close();
		eventAdminServiceTracker.close();
		transactionDaoServiceTracker.close();
		birtReportServiceServiceTracker.close();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static FilterActivator getDefault() {
		// Null before start has run and again after stop.
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Get Birt Report Service.
	 * 
	 * @return Birt Report Service
	 */
	public static BirtReportService getBirtReportService() {
		// ServiceTracker.getService returns null when no matching service is registered, so this
		// and the other service getters can return null; each call reads the tracker's current
		// state rather than a cached reference.
		return (BirtReportService) birtReportServiceServiceTracker.getService();
	}

	public static FilterDao getFilterDao() {
		return (FilterDao) filterDaoServiceTracker.getService();
	}

	public static BankAccountDao getBankAccountDao() {
		return (BankAccountDao) bankAccountDaoServiceTracker.getService();
	}

	public static TransactionDao getTransactionDao() {
		return (TransactionDao) transactionDaoServiceTracker.getService();
	}

	public static EventAdmin getEventAdmin() {
		return (EventAdmin) eventAdminServiceTracker.getService();
	}
}
