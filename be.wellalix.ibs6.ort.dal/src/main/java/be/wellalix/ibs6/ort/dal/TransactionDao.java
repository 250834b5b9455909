package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Filter;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.List;

/**
 * DAO for the {@link Transaction} entity.
 * 
 */
public interface TransactionDao extends GenericDao<Transaction> {

    /**
     * Returns all the {@link Transaction}s matching the criteria.
     * 
     * @param filterCriteria
     *            the {@link FilterCriteria} that defines the criteria.
     * 
     * @return all the {@link Transaction}s matching the criteria. null if no
     *         matching transactions could be found.
     */
    List<Transaction> getByFilterCriteria(FilterCriteria filterCriteria);

    /**
     * Returns all the {@link Transaction}s matching the criteria.
     * 
     * @param filterCriteria
     *            the {@link FilterCriteria} that defines the criteria.
     * @param filter
     *            Extra filtercriteria based on te already filtered list of
     *            transactions.
     * @return all the {@link Transaction}s matching the criteria. null if no
     *         matching transactions could be found.
     */
    List<Transaction> getByFilterCriteria(FilterCriteria filterCriteria, Filter filter);

    /**
     * The three overloads differ only in their second parameter. A bare null as the second
     * argument is therefore ambiguous between Filter and List and will not compile without a cast.
     * Add a parameter or rename a method with that in mind.
     */
    List<Transaction> getByFilterCriteria(FilterCriteria filterCriteria, List<BankAccount> accounts);

    /**
     * Returns a list of distinct values on the attribute.
     * 
     * @param entityAttribute
     *            the attribute.
     * @return the list.
     */
    List<String> getDistinctValuesByEntityAttribute(EntityAttribute entityAttribute);

    /**
     * Returns the single {@link Transaction} identified by the given statement
     * and sequence number, null of no matching transaction could be found.
     * 
     * @param statement
     *            the statement.
     * @param sequenceNumber
     *            the sequence number.
     * 
     * @return the transaction identified by the given statement and sequence
     *         number, null if no matching transaction could be found
     */
    Transaction getByUniqueConstraint(final Statement statement, final Long sequenceNumber);
}
