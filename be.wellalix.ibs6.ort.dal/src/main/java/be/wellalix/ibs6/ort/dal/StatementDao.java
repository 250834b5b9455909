package be.wellalix.ibs6.ort.dal;

import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.criteria.EntityAttribute;
import be.wellalix.ibs6.ort.model.criteria.FilterCriteria;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DAO for the {@link Statement} entity.
 * 
 */
public interface StatementDao extends GenericDao<Statement> {

    /**
     * Returns all the {@link Statement}s matching the filterCriteria.
     * 
     * @param filterCriteria
     *            the {@link FilterCriteria}.
     * 
     * @return all the {@link Statement}s matching the filterCriteria. null if
     *         no matching statements could be found.
     */
    List<Statement> getByFilterCriteria(final FilterCriteria filterCriteria);

    /**
     * Gets the statement by its unique constraint.
     * 
     * @param account
     *            the account.
     * @param sequenceNumber
     *            the sequence number.
     * @param balanceDate
     *            the balance date.
     * 
     * @return the statement; null if not found.
     */
    Statement getByUniqueConstraint(BankAccount account, String sequenceNumber, Date balanceDate);

    /**
     * Gets the statements of the given bankaccount, in the given range
     * 
     * @param bankAccount
     *            the bankAccount
     * @param maxResults
     *            is the max amount of statements to get
     * @param offset
     *            is the number of most recent statements to skip (0-based)
     * @return the statements, empty list if not found.
     */
    List<Statement> getByBankAccount(final BankAccount bankAccount, int maxResults, int offset);

    /**
     * Returns a list of distinct values on the attribute.
     * 
     * @param entityAttribute
     *            the attribute.
     * @return the list.
     */
    List<String> getDistinctValuesByEntityAttribute(EntityAttribute entityAttribute);

    /**
     * Method to update the statements that are printed to true.
     * 
     * @param statementIds
     *            The ids to update
     */
    void setStatementsPrinted(Collection<Long> statementIds);

    /**
     * Get the {@link Statement} with the most recent balanceDate.
     * 
     * @param bankAccount
     *            {@link BankAccount}
     * 
     * @return the statement with the most recent balanceDate.
     */
    Statement getStatementWithMostRecentBalanceDate(BankAccount bankAccount);
}
