/*
 * Empty subclass carrying only the status fields inherited from CisResponse.
 */
package be.wellalix.ibs6.ort.cis.facade.model;

public class ORCgetAccountsListResponse extends CisResponse {

}
