package be.wellalix.ibs6.ort.dal.jpa;

import be.wellalix.ibs6.ort.dal.BankAccountDao;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;

/**
 * JPA implementation of the {@link BankAccountDao}.
 * 
 */
public class JpaBankAccountDao extends JpaGenericDao<BankAccount> implements BankAccountDao {

    /**
     * Shared query prefix for getByFilter. The inner join yields one row per representation, so
     * distinct is needed to return an account with two representations once, not twice. Accounts
     * without any representation never match.
     */
    private static final String SELECT = "select distinct bankaccount from BankAccount as bankaccount inner join bankaccount.representations as accountrepresentation ";
    
    // cache of distinct values for the distinct entity attributes.
    // When the cache is loaded for an attribute, subsequent queries are served from the cache.
    // Cleared on every save.
    private Map<EntityAttribute, List<String>> distinctEntityAttributeValueCache = new HashMap<EntityAttribute, List<String>>();
    
    /**
     * Constructor.
     */
    public JpaBankAccountDao() {
        super(BankAccount.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BankAccount> getAll() {
        log.debug("Retrieving all visible BankAccounts");
        // Only accounts whose visible flag is true are returned.
        TypedQuery<BankAccount> query = getEntityManager().createQuery("select b from BankAccount b where b.visible = true", BankAccount.class);

        return query.getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BankAccount> getByFilter(final Filter filter) {
        // The filter must not be null. Its explicit accounts take precedence, and the criteria are
        // queried only when that list is null or empty.
        List<BankAccount> bankAccounts = filter.getBankAccounts();

        if (CollectionUtils.isEmpty(bankAccounts)) {
            bankAccounts = getByFilterCriteria(SELECT, filter.getFilterCriteria());
        }

        return bankAccounts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BankAccount getByIbs6Id(final Long ibs6Id) {
        log.debug("Retrieving the BankAccount with ibs6Id " + ibs6Id);
        TypedQuery<BankAccount> query;
        BankAccount bankAccount = null;

        try {
            query = getEntityManager().createQuery("select b from BankAccount b where b.ibs6Id = ?1", BankAccount.class);
            query.setParameter(1, ibs6Id);
            // Returns null when nothing matches. If several accounts share the ibs6Id,
            // getSingleResult throws NonUniqueResultException, which is not caught here.
            bankAccount = query.getSingleResult();
        } catch (NoResultException e) {
            log.warn("No BankAccount with Ibs6Id '" + ibs6Id + "' has been found");
        }

        return bankAccount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BankAccount> getIbs6BankAccountByRepresentationAndCurrency(final String representation, final String currency) {
        return getByRepresentationAndCurrency(representation, currency, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<BankAccount> getIbs5BankAccountByRepresentationAndCurrency(final String representation, final String currency) {
        return getByRepresentationAndCurrency(representation, currency, false);
    }

    /**
     * Returns the {@link BankAccount}s with the given representation and currency.
     * 
     * @param representation
     *            on which the search must be performed.
     * @param currency
     *            on which the search must be performed.
     * @param ibs6Account
     *            indication whether to return ibs6 or ibs5 accounts only.
     * @return The {@link BankAccount}s corresponding with the given
     *         representation and currency. Empty list if no matching bank
     *         account could be found.
     */
    private List<BankAccount> getByRepresentationAndCurrency(final String representation, final String currency, final boolean ibs6Account) {
        log.debug("Retrieving the BankAccounts with representation " + representation + ", currency " + currency
                + " and ibs6 account = " + ibs6Account);
        TypedQuery<BankAccount> query;
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder
                .append("select b from BankAccount b inner join b.representations as ar where ar.representation = ?1 and b.currency = ?2 and b.ibs6Id ");
        // True selects accounts that have an ibs6Id, false selects those without one. Without
        // distinct, an account appears once for each of its representations that equals the given
        // value.
        stringBuilder.append(ibs6Account ? "is not null" : "is null");

        query = getEntityManager().createQuery(stringBuilder.toString(), BankAccount.class);
        query.setParameter(1, representation);
        query.setParameter(2, currency);

        return query.getResultList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BankAccount getByReportingDisplayAndBankService(final String reportingDisplay, final String bankService) {
        log.debug("Retrieving the BankAccount with reportingDisplay " + reportingDisplay + " and bankService "
                + bankService);
        TypedQuery<BankAccount> query;
        BankAccount bankAccount = null;

        try {
            query = getEntityManager()
                    .createQuery("select b from BankAccount b where b.reportingDisplay = ?1 and b.bankService = ?2",
                            BankAccount.class);
            query.setParameter(1, reportingDisplay);
            query.setParameter(2, bankService);
            // As in getByIbs6Id, a missing account yields null, while more than one match throws
            // NonUniqueResultException.
            bankAccount = query.getSingleResult();
        } catch (NoResultException e) {
            log.debug("No BankAccount with reportingDisplay '" + reportingDisplay + " and bankService " + bankService
                    + "' has been found");
        }

        return bankAccount;
    }
    
	/** {@inheritDoc} */
	@Override
	public List<String> getDistinctValuesByEntityAttribute(EntityAttribute attribute) {
		// A null from the map means the attribute is not loaded yet. The cached list itself is
		// returned, so a caller that modifies it changes what later callers receive.
		List<String> cachedValuesForAttribute = distinctEntityAttributeValueCache.get(attribute);
		if (cachedValuesForAttribute == null) {
			StringBuilder querySb = new StringBuilder();
			// The attribute's query clause subject must use the aliases bankaccount or
			// accountrepresentation defined here. Only visible accounts that have at least one
			// representation contribute values.
			querySb.append("select distinct ").append(attribute.getQueryClauseSubject()).append(" from BankAccount as bankaccount").append(" inner join bankaccount.representations as accountrepresentation ");
			querySb.append(" where bankaccount.visible = true ");
			querySb.append("Order By ").append(attribute.getQueryClauseSubject()).append(" asc");
			// An empty result is cached as well, since only null counts as not loaded.
			cachedValuesForAttribute = getEntityManager().createQuery(querySb.toString(), String.class).getResultList();
			distinctEntityAttributeValueCache.put(attribute, cachedValuesForAttribute);
		} else if (log.isDebugEnabled()) {
			log.debug("Distinct value for " + attribute + " loaded from cache");
		}
		return cachedValuesForAttribute;
	}
	
	/** {@inheritDoc} */
	@Override
	public void save(BankAccount entity) {
		// Cleared before saving so that new or changed values are queried again. The cache is
		// cleared even when the save then fails.
		distinctEntityAttributeValueCache.clear();
		log.info("About saving bankaccount [" + entity.getId() + "]");
		super.save(preservedVisibleFlagForExistingAccount(entity));
	}
	
	/**
	 * Replace the visible flag from the new bank Account with the one stored in the database,
	 * if the account already exists there.
	 * @param entity {@link BankAccount}
	 * @return {@link BankAccount}
	 */
	private BankAccount preservedVisibleFlagForExistingAccount(BankAccount entity) {
		// A new account with a null id keeps its own visible flag, and a loaded one holds the
		// stored flag already (get would refresh it and so drop its unsaved changes). Any other
		// account that get finds takes the stored flag, so save cannot change its visibility.
		if (entity.getId() != null && !getEntityManager().contains(entity)) {
			BankAccount existingAccount = get(entity.getId());
			if (existingAccount != null) {
				log.info("Found bankaccount [" + entity.getId() + "]. Visibility is [" + existingAccount.isVisible() + "]");
				entity.setVisible(existingAccount.isVisible());
			}
		}
		return entity;
	}
}
