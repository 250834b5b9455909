package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * job that loads the most frequently used dao caches.
 *
 */
public class EntityAttributeCacheLoadingJob extends Job {
	
	private List<EntityAttribute> entityAttributesToCache;

	private BankAccountDao bankAccountDao;
	
	private StatementDao statementDao;

	private TransactionDao transactionDao;
	
	/**
	 * constructor
	 * @param bankAccountDao
	 * @param statementDao
	 * @param transactionDao
	 * @param entityAttributesToCache
	 */
	public EntityAttributeCacheLoadingJob(final BankAccountDao bankAccountDao, final StatementDao statementDao, final TransactionDao transactionDao, final List<EntityAttribute> entityAttributesToCache) {
		super("");
		this.bankAccountDao = bankAccountDao;
		this.statementDao = statementDao;
		this.transactionDao = transactionDao;
		this.entityAttributesToCache = entityAttributesToCache;
	}
	
    @Override
    protected IStatus run(IProgressMonitor monitor) {
		// One unit of work per attribute. Every loop pass reports one unit, skipped attributes
		// included, so progress always reaches the total.
		monitor.beginTask("Loading Entity attributes", entityAttributesToCache.size());
		
		for (EntityAttribute ea : entityAttributesToCache) {
			// invoking the below methods will place the distinct values for the entity attributes in the respective daos' cache
			// subsequent invocations of the method will then be fast.
			Class<?> entity = ea.getEntity();
			// AccountRepresentation attributes go to the bank account DAO because its
			// distinct-value query joins the representations. Attributes of other entities are
			// skipped without loading anything.
			if (BankAccount.class.equals(entity) || AccountRepresentation.class.equals(entity)) {
				bankAccountDao.getDistinctValuesByEntityAttribute(ea);
			} else if (Statement.class.equals(entity)) {
				statementDao.getDistinctValuesByEntityAttribute(ea);				
			} else if (Transaction.class.equals(entity)) {
				transactionDao.getDistinctValuesByEntityAttribute(ea);				
			}
			monitor.worked(1);
		}
		monitor.done();
    	// Always reports OK. The loaded values are not checked.
    	return Status.OK_STATUS;
    }
   
}
