package be.wellalix.ibs6.ort.services;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;

/**
 * @see BankAccount
 * @see Statement
 * @see StatementBalanceLine
 *
 */
public interface DataService {
	
	/**
	 * <p>Retrieve a BankAccount
	 * 
	 * @param ibs6Id
	 * @return BankAccount or null if no bankAccount was found
	 * @see BankAccountDao#getByIbs6Id(java.lang.Long)
	 */
	BankAccount getBankAccountByIbs6Id(Long ibs6Id);

	/**
	 * <p>Retrieve a BankAccount
	 * 
	 * @param reportingDisplay
	 * @param bankService
	 * @return BankAccount or null if no bankAccount was found
	 * @see BankAccountDao#getByReportingDisplayAndBankService(java.lang.String, java.lang.String)
	 */
	BankAccount getBankAccountByReportingDisplayAndBankService(
			String reportingDisplay, String bankService);

	/**
	 * <p>Save or Update a BankAccount<br/>
	 * 
	 * The implementation of this method will take care of detecting whether
	 *  a bankAccount already exist in the database or not<br/>
	 * 
	 * A BankAccount can describe 2 things:<br/>
	 * 1. a new bankAccount<br/>
	 * 2. an existing bankAccount to update
	 * 
	 * @param account
	 */
	void saveOrUpdate(BankAccount account);

	/**
	 * <p>Save or Update a Statement<br/>
	 * 
	 * The implementation of this method will take care of detecting whether
	 *  a statement already exist in the database or not<br/>
	 * 
	 *  <p>Expects that :<br/>
	 *  - bankAccount is not null<br/>
	 *  - number is not null<br/>
	 *  - closingBalanceDate is not null<br/>
	 *  
	 *  @param statement
	 */
	void saveOrUpdate(Statement statement);
}
