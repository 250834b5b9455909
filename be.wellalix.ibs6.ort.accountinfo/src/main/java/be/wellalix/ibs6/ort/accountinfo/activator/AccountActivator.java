/*
 * Tracks the bank account, filter and statement data access services in the OSGi registry while
 * the bundle runs, and hands out the currently registered instance through static getters. start
 * sets the shared instance and opens one tracker per service type, and stop clears the instance
 * and closes the trackers. The static getters depend on start having run, since before that the
 * tracker fields are still null. A synchronize flag on the shared instance lets other code record
 * that a refresh is still pending.
 */
package be.wellalix.ibs6.ort.accountinfo.activator;

import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.FilterDao;
import be.wellalix.ibs6.ort.dal.StatementDao;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class AccountActivator extends AbstractUIPlugin {

	Logger logger = Logger.getLogger(AccountActivator.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "be.wellalix.ibs6.ort.accountinfo"; //$NON-NLS-1$

	// The shared instance
	private static AccountActivator plugin;
	
	/**
	 * Static so the static getters can reach them without the instance; they are assigned in start
	 * and closed in stop.
	 */
	private static ServiceTracker bankAccountDaoServiceTracker;
	private static ServiceTracker statementDaoServiceTracker;
	private static ServiceTracker filterDaoServiceTracker;
	
	/**
	 * In the shown code, AccountInfoEventHandler sets this to true when a bank account refresh
	 * arrives while the account view is not open.
	 */
	private boolean synchronize = false;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		// A null customizer gives default tracking by interface name; getService returns nothing
		// until open has been called.
		bankAccountDaoServiceTracker =
				new ServiceTracker(context, BankAccountDao.class.getName(), null);
		
		bankAccountDaoServiceTracker.open();

		filterDaoServiceTracker =
				new ServiceTracker(context, FilterDao.class.getName(), null);
		
		filterDaoServiceTracker.open();

		
		statementDaoServiceTracker =
				new ServiceTracker(context, StatementDao.class.getName(), null);
		
		statementDaoServiceTracker.open();

		
		
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the trackers are closed, so getDefault already
		// returns null while the bundle shuts down.
		plugin = null;
		bankAccountDaoServiceTracker.close();
		filterDaoServiceTracker.close();
		statementDaoServiceTracker.close();
		
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static AccountActivator getDefault() {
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
	
	public static BankAccountDao getBankAccountDao(){
		// ServiceTracker.getService returns null when no matching service is registered, so
		// callers such as ShowStatementHandler test the result for null.
		return (BankAccountDao) bankAccountDaoServiceTracker.getService();
	}

	public static FilterDao getFilterDao(){
		return (FilterDao) filterDaoServiceTracker.getService();
	}

	public static StatementDao getStatementDao(){
		return (StatementDao) statementDaoServiceTracker.getService();
	}

	public boolean isSynchronize() {
		return synchronize;
	}

	public void setSynchronize(boolean synchronize) {
		this.synchronize = synchronize;
	}
	
	

}
