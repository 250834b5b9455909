package be.wellalix.ibs6.ort.cis.facade;

import java.net.URL;
import java.util.Calendar;
import java.util.List;

/**
 * Implemented by CisFacadeServiceImpl and by MockCisFacadeServiceImpl, which serves fixed XML
 * files from its bundle. closeSession should be called once the caller is done with the service.
 */
public interface CisFacadeService {

	/**
	 * This call will return the list of the accounts accessible through this user/we-con
	 * @param fromDate
	 * @param keepResponseFile
	 * @return URL of response file
	 */
	public URL getReportingAccountList(final Calendar fromDate, final boolean keepResponseFile);

	/**
	 * This call will return the statements and transactions for the accounts passed in as parameter.
	 * @param cisAccounts
	 * @param fromDate
	 * @param toDate
	 * @param keepResponseFile
	 * @param lastVersion
	 * @return URLs of response files
	 */
	public List<URL> getStatementsAndTransactions(final List<Long> cisAccounts, final Calendar fromDate, final Calendar toDate, final boolean keepResponseFile, final boolean lastVersion);
	
	/**
	 * This closes the session with the overlying layers.
	 * This should be called right before the app, calling this, is closed.
	 */
	public void closeSession();
 	
}
