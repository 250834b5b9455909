/*
 * Fixed list of filterable attributes, each pairing the entity class that holds it with the JPQL
 * path put into query clauses. Criteria store the constant by name and read the path through
 * getQueryClauseSubject. StringCriterion and TransactionEntryDateCriterion single out
 * TRANSACTION_MESSAGE, TRANSACTION_ENTRYDATE and STATEMENT_BOOKDATE. A path only resolves when the
 * query declares the alias it starts with.
 */
package be.wellalix.ibs6.ort.model.criteria;

import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.Statement;
import be.wellalix.ibs6.ort.model.Transaction;

/**
 * The attributes a criterion can filter on. The query clause subject is the JPQL path of the
 * attribute on the aliases the DAO queries declare: bankaccount, accountrepresentation, statement
 * and transaction. The DAOs build one block per attribute, in this declaration order.
 */
public enum EntityAttribute {

	BANKACCOUNT_BANKSERVICE(BankAccount.class, "bankaccount.bankService"),
	BANKACCOUNT_HOLDER(BankAccount.class, "bankaccount.bankAccountHolder"),
	BANKACCOUNT_ALIAS(BankAccount.class, "bankaccount.alias"),
	BANKACCOUNT_CURRENCY(BankAccount.class, "bankaccount.currency"),
	BANKACCOUNT_TYPE(BankAccount.class, "bankaccount.accountType"),
	/**
	 * Held by AccountRepresentation, so a query filtering on it must also declare the
	 * accountrepresentation alias.
	 */
	BANKACCOUNT_REPRESENTATION(AccountRepresentation.class, "accountrepresentation.representation"),
	STATEMENT_NUMBER(Statement.class, "statement.number"),
	STATEMENT_PRINTED(Statement.class, "statement.printed"),
	/** The book date of a statement is its closing balance date. */
	STATEMENT_BOOKDATE(Statement.class, "statement.closingBalanceDate"),
	TRANSACTION_AMOUNT(Transaction.class, "transaction.amount"),
	TRANSACTION_CODE(Transaction.class, "transaction.transactionTypeCode"),
	TRANSACTION_COUNTERPARTY(Transaction.class, "transaction.counterPartName"),
	TRANSACTION_COUNTERPARTY_ACCOUNT(Transaction.class, "transaction.counterPartyAccount"),
	TRANSACTION_CURRENCY(Transaction.class, "transaction.currency"),
	TRANSACTION_ENTRYDATE(Transaction.class, "transaction.entryDate"),
	TRANSACTION_MESSAGE(Transaction.class, "transaction.message"),
	TRANSACTION_REFERENCE(Transaction.class, "transaction.transactionReference"),
	TRANSACTION_TYPE(Transaction.class, "transaction.transactionType"),
	TRANSACTION_VALUEDATE(Transaction.class, "transaction.valueDate");

	private final Class<?> entity;
	/**
	 * Put into the JPQL text as it is, not bound as a parameter, so it must be a valid path on the
	 * declared aliases.
	 */
	private final String queryClauseSubject;

	private EntityAttribute(Class<?> entity, String queryClauseSubject) {
		this.entity = entity;
		this.queryClauseSubject = queryClauseSubject;
	}

	/**
	 * The entity class that holds the attribute.
	 */
	public Class<?> getEntity() {
		// Example: TRANSACTION_AMOUNT gives Transaction.class.
		return entity;
	}

	/**
	 * The JPQL path of the attribute, e.g. "bankaccount.alias".
	 */
	public String getQueryClauseSubject() {
		return queryClauseSubject;
	}
}
