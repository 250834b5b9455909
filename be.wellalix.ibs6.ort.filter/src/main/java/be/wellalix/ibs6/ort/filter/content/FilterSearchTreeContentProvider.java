package be.wellalix.ibs6.ort.filter.content;

import be.wellalix.ibs6.ort.accountinfo.model.AccountTreeContentProvider;

/**
 * Content provider of the filter and search trees: the account tree's, whose input may also hold
 * plain BankAccounts or Transactions as root rows.
 */
public class FilterSearchTreeContentProvider extends AccountTreeContentProvider {
}
