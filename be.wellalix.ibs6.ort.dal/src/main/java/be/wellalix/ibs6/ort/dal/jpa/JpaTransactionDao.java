/*
 * Transaction queries on top of the generic JPA DAO: a filtered search, optionally limited to the
 * bank accounts a Filter selects through a bound BankAccountDao. There is also a lookup by
 * statement and sequence number, and a cache of distinct attribute values that each save clears.
 * Filter searches build their JPQL with the inherited query builder, append the visibility and
 * account-id conditions, then bind every positional parameter in order. Each result list gets its
 * missing entry dates filled from the statement.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.dal.TransactionDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JpaTransactionDao extends JpaGenericDao<Transaction> implements TransactionDao
{
	// The inner joins keep only transactions whose statement's account has a representation.
	// Distinct removes duplicates from the join to representations, and bankaccount is the alias
	// the appended conditions use.
	private static final String SELECT = "select distinct transaction from Transaction as transaction inner join transaction.statement as statement inner join statement.bankAccount as bankaccount inner join bankaccount.representations as accountrepresentation ";

	private Map<EntityAttribute,List<String>> distinctEntityAttributeValueCache = new HashMap<EntityAttribute, List<String>>();
	private BankAccountDao bankAccountDao;

	public JpaTransactionDao(){
		super( Transaction.class );
	}

	@Override
	public List<Transaction> getByFilterCriteria(final FilterCriteria filterCriteria)
	{
		return getByFilterCriteria(SELECT, filterCriteria);
	}

	@Override
	public List<Transaction> getByFilterCriteria(final FilterCriteria filterCriteria, final Filter filter) {
		// Needs a bound BankAccountDao; the accounts it returns for the Filter limit the search.
		return getResultListWithFilledValueDateIfEmpty(getByFilterCriteria(filterCriteria, bankAccountDao.getByFilter(filter)));
	}


	@Override
	public List<Transaction> getByFilterCriteria(FilterCriteria filterCriteria, List<BankAccount> bankAccounts){
		List<Object> parameters = new ArrayList<Object>();
		String query = buildQueryAndFillParameters(SELECT, filterCriteria, parameters);

		// Only visible bank accounts are taken into account
		query  = query + (filterCriteria != null && filterCriteria.getCriteria().size() != 0 ? " AND (bankaccount.visible = true)" : " WHERE bankaccount.visible = true");

		// The builder numbered the criterion placeholders ?1 to ?n, with n equal to
		// parameters.size(), so the id list takes the next number. With two criterion parameters
		// the clause is "bankaccount.id in ?3", and the list is bound third.
		query  = query + " AND bankaccount.id in ?" + (parameters.size() + 1);

		List<Long> ids = new ArrayList<Long>();
		for(BankAccount bankAccount : bankAccounts){
			ids.add(bankAccount.getId());
		}

		parameters.add(ids); //Add the id list at the end of the parameter list

		if(log.isDebugEnabled()){
			log.debug("Query: " + query + " | with parameters " + parameters) ;
		}

		TypedQuery<Transaction> jpaQuery = getEntityManager().createQuery(query, type);
		// Parameters are bound by position from 1, in the order the builder collected them, with
		// the id list last.
		for(int i = 0; i< parameters.size(); i++){
			jpaQuery.setParameter(i+1, parameters.get(i));
		}

		return getResultListWithFilledValueDateIfEmpty(jpaQuery.getResultList());
	}


	@Override
	public List<String> getDistinctValuesByEntityAttribute(EntityAttribute entityAttribute) {
		// This query load a lot of data, we need to cache it. Not an optimal solution because every new statement or transaction create added to this list invalidate the whole cache.
		// It would be better if only the added value get added to the cache (to decrease the number of database read)

		List<String> distinctList = distinctEntityAttributeValueCache.get(entityAttribute);
		// A miss queries every transaction for the attribute's distinct values in ascending order
		// and keeps them. Hits return the same list object until save clears the map.
		if(distinctList == null){
			final StringBuilder builder = new StringBuilder();
			builder.append("select distinct ").append(entityAttribute.getQueryClauseSubject()).append(" from Transaction as transaction Order By ").append(entityAttribute.getQueryClauseSubject()).append(" asc");
			distinctList = getEntityManager().createQuery(builder.toString(),String.class).getResultList();
			distinctEntityAttributeValueCache.put(entityAttribute, distinctList);
		}else if(log.isDebugEnabled()){
			log.debug("Distinct value for " + entityAttribute + " loaded from cache");
		}
		return distinctList;
	}

	@Override
	public Transaction getByUniqueConstraint(Statement statement, Long sequenceNumber) {
		TypedQuery<Transaction> query = getEntityManager()
				.createQuery("select t from Transaction as t where t.statement = :statement and t.sequenceNumber = :sequenceNumber", Transaction.class);
		query.setParameter("statement", statement);
		query.setParameter("sequenceNumber", sequenceNumber);

		// Only the no-row case becomes null; several matches still throw NonUniqueResultException.
		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}

	}

	@Override
	public void save(Transaction e) {
		distinctEntityAttributeValueCache.clear();
		super.save(e);
	}

	public void bindBankAccountDao(BankAccountDao bankAccountDao){
		this.bankAccountDao = bankAccountDao;
	}

	// The reference is cleared only when the departing service is the one bound, so an unbind
	// arriving after a new bind leaves the new one in place.
	public void unbindBankAccountDao(BankAccountDao bankAccountDao){
		if(this.bankAccountDao == bankAccountDao){
			this.bankAccountDao = null;
		}
	}

	/**
	 * Goes through every transactions and uses the statement's closing balance date as entry date if there is none.
	 */
	@Override
	protected List<Transaction> getResultListWithFilledValueDateIfEmpty(List<Transaction> resultList) {
		for(Transaction transaction: resultList){
			// getStatement() is read on each transaction with no entry date, so each such
			// transaction needs a statement; the inner join in the filter select guarantees one
			// for filter results.
			if(transaction.getEntryDate() == null){
				transaction.setEntryDate(transaction.getStatement().getClosingBalanceDate());
			}
		}
		return resultList;
	}
}
