/*
 * Starts a background job that asks the bank account, statement and transaction DAOs for the
 * distinct values of a fixed list of attributes, so each DAO holds those values in its cache
 * before first use. OSGi fills the three DAO fields through the bind methods. loadCaches hands the
 * job whatever the fields hold at that moment, so it should run after binding.
 */
package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.dal.jpa.EntityAttributeCacheLoadingJob;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;

/**
 * loads the most frequently used dao caches at startup.
 *
 */
public class EntityAttributeCacheLoader {
	
	/**
	 * The job picks a DAO by each attribute's entity class and skips any attribute whose entity
	 * matches none of the three.
	 */
	private static List<EntityAttribute> entityAttributesToCache = Arrays.asList(EntityAttribute.BANKACCOUNT_BANKSERVICE, EntityAttribute.BANKACCOUNT_HOLDER, EntityAttribute.BANKACCOUNT_ALIAS, EntityAttribute.BANKACCOUNT_CURRENCY, EntityAttribute.BANKACCOUNT_TYPE, EntityAttribute.BANKACCOUNT_REPRESENTATION, EntityAttribute.TRANSACTION_CURRENCY, EntityAttribute.TRANSACTION_TYPE, EntityAttribute.TRANSACTION_CODE);
	
	private BankAccountDao bankAccountDao;
	
	private StatementDao statementDao;

	private TransactionDao transactionDao;
	
	/** loads the caches at startup. */
	public void loadCaches() {
		Job job = new EntityAttributeCacheLoadingJob(bankAccountDao, statementDao, transactionDao, entityAttributesToCache);
		// False marks this as a system job rather than one started by the user; schedule returns
		// at once and the job runs later.
		job.setUser(false);
		job.schedule();
	}
	
	/** invoked by OSGi. */
	public void bindBankAccountDao(BankAccountDao dao) {
		bankAccountDao = dao;
	}
	
	/** invoked by OSGi. */
	public void unbindBankAccountDao(BankAccountDao dao) {
		// The field is cleared only if the departing service is the one held, so an unbind that
		// arrives after a newer bind keeps the newer DAO.
		if (bankAccountDao == dao) {
			bankAccountDao = null;
		}
	}

	/** invoked by OSGi. */
	public void bindStatementDao(StatementDao dao) {
		statementDao = dao;
	}
	
	/** invoked by OSGi. */
	public void unbindStatementDao(StatementDao dao) {
		if (statementDao == dao) {
			statementDao = null;
		}
	}
	
	/** invoked by OSGi. */
	public void bindTransactionDao(TransactionDao dao) {
		transactionDao = dao;
	}
	
	/** invoked by OSGi. */
	public void unbindTransactionDao(TransactionDao dao) {
		if (transactionDao == dao) {
			transactionDao = null;
		}
	}
}
