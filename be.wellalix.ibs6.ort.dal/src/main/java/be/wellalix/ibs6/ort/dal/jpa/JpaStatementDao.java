/*
 * Statement queries on top of the generic JPA DAO: a filtered search, lookups by unique key, by
 * account with paging and by latest balance date, and a bulk update of the printed flag. Distinct
 * attribute values are cached per attribute in a map that each save through this DAO clears. The
 * list queries pass their results through a hook that gives transactions without an entry date
 * their statement's closing balance date.
 */
package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.StatementDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JpaStatementDao extends JpaGenericDao<Statement> implements StatementDao
{

	// The inner joins drop statements without transactions, and statements whose account has no
	// representation. Distinct removes the duplicate rows the one-to-many joins produce. The alias
	// bankaccount must stay, because the inherited filter search appends bankaccount.visible.
	private static final String SELECT = "select distinct statement from Statement as statement inner join statement.transactions as transaction inner join statement.bankAccount as bankaccount inner join bankaccount.representations as accountrepresentation ";

	private Map<EntityAttribute,List<String>> distinctEntityAttributeValueCache = new HashMap<EntityAttribute,List<String>>();

	public JpaStatementDao()
	{
		super( Statement.class );
	}

	@Override
	public List<Statement> getByFilterCriteria(final FilterCriteria filterCriteria)
	{

		// The inherited overload already runs the entry-date hook; the second pass finds no null
		// dates left and changes nothing.
		return getResultListWithFilledValueDateIfEmpty(getByFilterCriteria(SELECT,filterCriteria));
	}


	@Override
	public Statement getByUniqueConstraint(BankAccount bankAccount, String number, Date closingBalanceDate) {
		// getSingleResult throws NonUniqueResultException when several rows match; only the no-row
		// case becomes null.
		TypedQuery<Statement> query = getEntityManager()
				.createQuery("select s from Statement as s where s.bankAccount = :bankAccount and s.number = :number and s.closingBalanceDate = :closingBalanceDate", Statement.class);
		query.setParameter("bankAccount", bankAccount);
		query.setParameter("number", number);
		query.setParameter("closingBalanceDate",closingBalanceDate);

		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}

	}

	@Override
	public List<String> getDistinctValuesByEntityAttribute(EntityAttribute entityAttribute)
	{
		// This query load a lot of data, we need to cache it. Not an optimal solution because every new statement or transaction create added to this list invalidate the whole cache.
		// It would be better if only the added value get added to the cache (to decrease the number of database read)

		List<String> distinctList = distinctEntityAttributeValueCache.get(entityAttribute);
		// A miss runs one distinct query over all statements, sorted ascending, and stores the
		// list. Later calls for the same attribute return that same list until save clears the
		// map.
		if(distinctList == null){
			final StringBuilder builder = new StringBuilder();
			builder.append("select distinct ").append(entityAttribute.getQueryClauseSubject()).append(" from Statement as statement Order By ").append(entityAttribute.getQueryClauseSubject()).append(" asc");
			distinctList = getEntityManager().createQuery(builder.toString(),String.class).getResultList();
			distinctEntityAttributeValueCache.put(entityAttribute, distinctList);
		}else if(log.isDebugEnabled()){
			log.debug("Distinct value for " + entityAttribute + " loaded from cache");
		}
		return distinctList;
	}


	@Override
	public void setStatementsPrinted(Collection<Long> ids) {

		log.info("Setting the following statements with id to printed : " + ids);

			getEntityManager().getTransaction().begin();

			try
			{
				// A JPQL bulk update writes straight to the database and does not change Statement
				// instances already loaded in the persistence context.
				Query query = getEntityManager().createQuery("update Statement as s set s.printed = true where s.id in (:ids)");

				query.setParameter("ids",ids);

				query.executeUpdate();

				getEntityManager().getTransaction().commit();

			}
			catch ( RuntimeException re )
			{
				log.error( re, re );
				throw re;

			}
			finally {
				if(getEntityManager().getTransaction().isActive() )
				{
					getEntityManager().getTransaction().rollback();
				}
			}
	}

	@Override
	public Statement getStatementWithMostRecentBalanceDate(BankAccount bankAccount) {
		log.debug("Retrieving the last Statement for bankAccount " + bankAccount);
		try
		{
			// Only statements closed strictly after the account's balance date count, and the
			// newest of them is returned. The result is null when there is none or when any
			// runtime failure occurs.
			TypedQuery<Statement> query = getEntityManager()
					.createQuery(
							"select s from Statement s " +
									"where s.bankAccount = :bankAccount and s.closingBalanceDate > :closingBalanceDate " +
									"order by s.closingBalanceDate desc", Statement.class);
			query.setParameter("bankAccount", bankAccount);
			query.setParameter("closingBalanceDate",bankAccount.getBalanceDate());
			query.setMaxResults(1);

			return query.getSingleResult();

		} catch (RuntimeException re)
		{
			return null;
		}
	}

	@Override
	public void save(Statement e) {
		// The cache is cleared before saving, so even a failed save drops the cached distinct
		// values.
		distinctEntityAttributeValueCache.clear();
		super.save(e);
	}

	@Override
	public List<Statement> getByBankAccount(BankAccount bankAccount, int maxResults, int offset) {
		if(log.isDebugEnabled()){
			log.debug("Retrieving the last "+maxResults+" statements for bankAccount " + bankAccount + " with an offset of " + offset + " and a maximum results of " + maxResults);
		}
		try
		{
			TypedQuery<Statement> query = getEntityManager()
					.createQuery(
							"select s from Statement s " +
									"where s.bankAccount = :bankAccount " +
									"order by s.closingBalanceDate desc", Statement.class);
			query.setParameter("bankAccount", bankAccount);
			// Pages run newest first: offset 20 with maxResults 10 gives the 21st to 30th most
			// recent statements. A failure gives null rather than an empty list.
			query.setFirstResult(offset);
			query.setMaxResults(maxResults);

			return getResultListWithFilledValueDateIfEmpty(query.getResultList());

		} catch (RuntimeException re)
		{
			return null;
		}
	}

	/**
	 * Goes through every transactions and uses the statement's closing balance date as entry date if there is none.
	 */
	@Override
	protected List<Statement> getResultListWithFilledValueDateIfEmpty(List<Statement> resultList) {
		// Dates are set on the loaded objects in memory; the statement's closing balance date
		// stands in for each missing entry date.
		for(Statement statement:resultList){
			for( Transaction transaction : statement.getTransactions()){
				if(transaction.getEntryDate() == null){
					transaction.setEntryDate(transaction.getStatement().getClosingBalanceDate());
				}
			}
		}
		return resultList;
	}

}
