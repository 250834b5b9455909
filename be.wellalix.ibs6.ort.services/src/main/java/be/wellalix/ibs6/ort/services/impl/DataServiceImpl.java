/*
 * Persists bank accounts and their statements through two DAOs, matching incoming data against
 * stored records so that a save updates an existing row instead of adding a duplicate.
 * saveOrUpdate(BankAccount) detaches the account's statements and, for a new account, looks up a
 * stored match and copies its id and version. It then saves the account, saves each statement
 * through saveOrUpdate(Statement), and refreshes the account's balance fields from its latest
 * statement. A new statement replaces any stored statement with the same account, number and
 * closing balance date. Both DAOs must be set before any method is called.
 */
package be.wellalix.ibs6.ort.services.impl;

import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.BaseEntity;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.services.DataService;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataServiceImpl implements DataService {

	private final Logger log = Logger.getLogger(getClass());
	
	private BankAccountDao bankAccountDao;
	private StatementDao statementDao;

	
	@Override
	public BankAccount getBankAccountByIbs6Id(Long ibs6Id) {
		return bankAccountDao.getByIbs6Id(ibs6Id);
	}

	@Override
	public BankAccount getBankAccountByReportingDisplayAndBankService(
			String reportingDisplay, String bankService) {
		return bankAccountDao.getByReportingDisplayAndBankService(reportingDisplay, bankService);
	}


	@Override
	public void saveOrUpdate(BankAccount account) {
		log.info("Saving or updating  " + account);

		account.setRepresentationReferences();

		// ********************************************************************
		// Start updating / inserting
		// ********************************************************************

		List<Statement> statements = account.getStatements();
		// Cleared before the save so the account row is stored without its statements; the list
		// held above is saved statement by statement once the account exists, so each statement
		// can reference it.
		account.setStatements(null);

		// Matching only happens for new accounts; an account that is not new is saved as it
		// stands.
		if( account.isNew() ){

			BankAccount existingBankAccount = getExistingBankAccount(account);

			if( existingBankAccount != null ){
				log.debug("Found an existing bankAccount " + existingBankAccount);

				// Gives the incoming account the stored id and version, so the save below writes
				// to the matched record rather than inserting another.
				setIdAndVersion(existingBankAccount, account);

				// ***************************************************************************************
				// If updating an IBS6 account with IBS5 data, take over the following data:
				// 
				//   - ibs6_id
				//   - alias
				// ***************************************************************************************
				if( existingBankAccount.isIbs6BankAccount() && account.isIbs5BankAccount() ){

					// Without these two lines the save would write the IBS5 values of these fields
					// over the stored IBS6 ones; they are kept from the stored account instead.
					account.setIbs6Id(existingBankAccount.getIbs6Id());
					account.setAlias(existingBankAccount.getAlias());
				}

				// Pairs each incoming representation with an equal stored one so matched
				// representations are saved as updates; representations with no equal stored one,
				// including any added by derivation during lookup, are left as they are.
				for( AccountRepresentation representation: account.getRepresentations()){
					for(AccountRepresentation existingRepresentation: existingBankAccount.getRepresentations() ){
						if (representation.equals(existingRepresentation)){
							setIdAndVersion(existingRepresentation, representation);
						}
					}
				}
			}
		}

		bankAccountDao.save(account);

		// *****************************************************************
		// Save or update the statements
		// *****************************************************************
		for(Statement statement: statements) {
			// Points each statement at the saved account, which also satisfies the non-null
			// bankAccount check in saveOrUpdate(Statement).
			statement.setBankAccount(account);

			saveOrUpdate(statement);
		}

		// *****************************************************************
		// Update BankAccount with latest statement info: balance, balanceDate, etc
		// *****************************************************************

		BankAccount updatedAccount = bankAccountDao.get(account.getId());
		// Reloads the account by the id it holds after the save, then copies balance data from the
		// statement with the most recent balance date, which may be one stored earlier rather than
		// one saved in this call.
		updateBankAccountWithLatestStatementInfo(updatedAccount);
	
	}


	@Override
	public void saveOrUpdate(Statement statement) {
		
		// These three fields together form the lookup key used below to find a duplicate, so a
		// null one fails here before anything is written.
		if( statement.getBankAccount() == null ) {
			throw new IllegalArgumentException("The bankAccount of a statement can not be null");
		}
		if( statement.getNumber() == null ) {
			throw new IllegalArgumentException("The number of a statement can not be null");
		}
		if( statement.getClosingBalanceDate() == null ) {
			throw new IllegalArgumentException("The closingBalanceDate of a statement can not be null");
		}
		
		if( log.isInfoEnabled() ) {
			log.info("Saving or updating the Statement (nr:" + statement.getNumber() + ", date: " + statement.getClosingBalanceDate() + ", " + statement.getBankAccount());
		}

		// For a new statement, a stored one with the same account, number and closing balance date
		// is removed and replaced by the incoming one, not merged; a statement that is not new is
		// saved directly.
		if( statement.isNew() ){

			Statement existingStatement = statementDao.getByUniqueConstraint(statement.getBankAccount(), statement.getNumber(), statement.getClosingBalanceDate());

			if( existingStatement != null ){
				statementDao.remove(existingStatement);
			}
		} 


		statementDao.save(statement);
	}

	
	/**
	 * Finds the stored account a new one should update: an IBS6 account by ibs6Id, any other by
	 * reporting display plus bank service, and if that finds nothing, by representation matching.
	 * Returns null when no strategy matches.
	 */
	private BankAccount getExistingBankAccount(BankAccount account) {

		BankAccount existingBankAccount = null;

		// ****************************************************************************
		// When this bankAccount originated from IBS6, retrieve an existing bankAccount
		// based on the ibs6Id
		// ****************************************************************************
		if( account.isIbs6BankAccount() ){
			log.debug("Retrieving an existing bankAccount based on the ibs6Id");

			existingBankAccount = getBankAccountByIbs6Id(account.getIbs6Id());

		} else {
			log.debug("Retrieving an existing bankAccount based on its ReportingDisplay and BankService");

			existingBankAccount = getBankAccountByReportingDisplayAndBankService(account.getReportingDisplay(), account.getBankService());
		}

		if( existingBankAccount == null ) {
			log.debug("No matching bankAccount has been found. Trying to find a match using the representations");

			existingBankAccount = getExistingBankAccountBasedUponRepresentation(account);
		} 

		return existingBankAccount;
	}

	/**
	 * Searches accounts of the other origin: an IBS6 account is matched against IBS5 accounts and
	 * any other against IBS6 accounts, by representation text and currency. For each
	 * representation in turn, a single match is returned at once; several matches yield the first
	 * sharing bank service or Belgian protocol number; no match moves on. Returns null after the
	 * last representation.
	 */
	private BankAccount getExistingBankAccountBasedUponRepresentation(BankAccount account) {

		// When a BankAccount coming from IBS5 has valid AccountRepresentation(s), try to guess
		// and add the missing AccountRepresentation(s)
		if( account.isIbs5BankAccount() && validateAccountRepresentationConsistency(account.getRepresentations()) ) {

			log.debug("Deriving the extra AccountRepresentations for a BankAccount coming from IBS5");

			// Derived representations are added to the account itself, so they are also tried in
			// the loop below and later saved with it.
			BelgianAccountRepresenationsDerivator.updateAccountRepresentationList(account);
		}

		// ********************************************************************
		// Loop through the representations and try to find an exact match
		// If an AccountRepresentation has multiple existing matches, take the first one
		// with an equal bankService or BelgianProtocolNumber
		// ********************************************************************
		for( AccountRepresentation representation: account.getRepresentations() ){

			List<BankAccount> matchingAccounts = null;

			if( account.isIbs6BankAccount() ){
				matchingAccounts = bankAccountDao.getIbs5BankAccountByRepresentationAndCurrency(
						representation.getRepresentation(), account.getCurrency());
			}else{
				matchingAccounts = bankAccountDao.getIbs6BankAccountByRepresentationAndCurrency(
						representation.getRepresentation(), account.getCurrency());
			}

			if( matchingAccounts.size() == 1 ){

				BankAccount existingAccount = matchingAccounts.get(0);

				log.debug("Found exactly 1 matching existing BankAccount " + existingAccount);

				return existingAccount;
			}

			if( matchingAccounts.size() > 1 ) {

				log.debug("Found multiple matching bankAccounts");

				for( BankAccount matchingAccount: matchingAccounts ){

					log.debug("Checking matching bankService or BelgianProtocolNumber");

					if( equalBankServiceOrBelgianProtocolNumber(account, matchingAccount) ){

						log.debug("Found a matching existing bankAccount with matching bankService or BelgianProtocolNumber " + matchingAccount);

						return matchingAccount;
					}
				}
				// None of the several matches agreed on bank service or protocol number, so the
				// next representation is tried.
				continue;
			}
			log.debug("Found no matching bankAccount with representation " + representation.getRepresentation() +
					" and currency " + account.getCurrency());
		}

		return null;
	}

	private boolean equalBankServiceOrBelgianProtocolNumber(BankAccount a1, BankAccount a2) {

		// StringUtils.equals treats two nulls as equal, so two accounts that both lack a bank
		// service count as a match.
		if( StringUtils.equals(a1.getBankService(), a2.getBankService()) ||
				StringUtils.equals(a1.getBelgianProtocolNumber(), a2.getBelgianProtocolNumber()) ) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns true when every format is mono-currency or every format is multi-currency; an empty
	 * collection also yields true. Example: one format that is only mono-currency plus one that is
	 * only multi-currency clear both flags, giving false.
	 */
	private boolean validateAccountRepresentationConsistency(Collection<AccountRepresentation> representations) {

		boolean isConsistent = true;
		boolean monoCurrencyPossible = true;
		boolean multiCurrencyPossible = true;

		for( AccountRepresentation representation: representations ){

			monoCurrencyPossible = monoCurrencyPossible && representation.getFormat().isMonoCurrency();
			multiCurrencyPossible = multiCurrencyPossible && representation.getFormat().isMultiCurrency();  
		}

		if( ! monoCurrencyPossible && ! multiCurrencyPossible ){
			isConsistent = false;
		}

		return isConsistent;
	}

	private void updateBankAccountWithLatestStatementInfo(BankAccount account) {
		
		// When the DAO returns no statement, the account is neither changed nor saved again.
		Statement statement = statementDao.getStatementWithMostRecentBalanceDate(account);
		
		if( statement != null ){
			account.setBalance(statement.getClosingBalance());
			account.setBalanceDate(statement.getClosingBalanceDate());
			account.setAvailableBalance(statement.getClosingAvailableBalance());

			bankAccountDao.save(account);
		}
	}
	
	/**
	 * Copies identity and version from the stored entity onto the incoming one, so the incoming
	 * object stands for the stored record when saved.
	 */
	private void setIdAndVersion(BaseEntity existing, BaseEntity incoming) {

		incoming.setId(existing.getId());
		incoming.setVersion(existing.getVersion());
	}

	/* ************************* Setters & Unsetters *************************** */
	
	public void setBankAccountDao(BankAccountDao bankAccountDao) {
		this.bankAccountDao = bankAccountDao;
	}
	/**
	 * Clears the field only when it still holds the instance being removed, so unsetting an older
	 * DAO after a newer one was set leaves the newer one in place.
	 */
	public void unsetBankAccountDao(BankAccountDao bankAccountDao) {
		if( this.bankAccountDao == bankAccountDao ){
			this.bankAccountDao = null;
		}
	}

	public void setStatementDao(StatementDao statementDao) {
		this.statementDao = statementDao;
	}
	/**
	 * Same rule as unsetBankAccountDao: a different, newer DAO is not cleared.
	 */
	public void unsetStatementDao(StatementDao statementDao) {
		if( this.statementDao == statementDao ){
			this.statementDao = null;
		}
	}
}
