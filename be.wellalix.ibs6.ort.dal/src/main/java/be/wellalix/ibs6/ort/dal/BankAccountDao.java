package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;

import java.util.List;

/**
 * DAO for the {@link BankAccount} entity.
 * 
 */
public interface BankAccountDao extends GenericDao<BankAccount> {

    /**
     * Returns all the {@link BankAccount}s of the given filter, or the
     * {@link BankAccount}s matching its filter criteria when the filter has no
     * bank accounts.
     * 
     * @param filter
     *            the {@link Filter} with configured data filter rules.
     * 
     * @return the matching {@link BankAccount}s.
     */
    List<BankAccount> getByFilter(Filter filter);

    /**
     * Returns the {@link BankAccount} with the Ibs6 id.
     * 
     * @param ibs6Id
     *            on which the search must be performed.
     * @return The {@link BankAccount} corresponding with the given Ibs6 id.
     *         null if no matching bank account could be found.
     */
    BankAccount getByIbs6Id(Long ibs6Id);

    /**
     * Returns all the Ibs6 {@link BankAccount}s with the given representation
     * and currency.
     * 
     * @param representation
     *            on which the search must be performed.
     * @param currency
     *            on which the search must be performed.
     * @return The {@link BankAccount}s corresponding with the given
     *         representation and currency. Empty list if no matching bank
     *         accounts could be found.
     */
    List<BankAccount> getIbs6BankAccountByRepresentationAndCurrency(String representation, String currency);

    /**
     * Returns the Ibs5 {@link BankAccount}s with the given representation and
     * currency.
     * 
     * @param representation
     *            on which the search must be performed.
     * @param currency
     *            on which the search must be performed.
     * @return The {@link BankAccount}s corresponding with the given
     *         representation and currency. Empty list if no matching bank
     *         account could be found.
     */
    List<BankAccount> getIbs5BankAccountByRepresentationAndCurrency(String representation, String currency);

    /**
     * Return the {@link BankAccount} with the given reportingDisplay and
     * bankService.
     * 
     * @param reportingDisplay
     *            on which the seach must be performed.
     * @param bankService
     *            on which the search must be performed.
     * @return The {@link BankAccount} corresponding with the given
     *         reportingDisplay and bankService. null if no matching bank
     *         account could be found.
     */
    BankAccount getByReportingDisplayAndBankService(String reportingDisplay, String bankService);

    /**
     * Returns a list of distinct values on the attribute.
     * 
     * @param entityAttribute
     *            the attribute.
     * @return the list.
     */
    List<String> getDistinctValuesByEntityAttribute(EntityAttribute entityAttribute);
}
