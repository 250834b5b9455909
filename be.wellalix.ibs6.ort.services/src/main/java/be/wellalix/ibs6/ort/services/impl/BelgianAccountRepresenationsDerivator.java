package be.wellalix.ibs6.ort.services.impl;

import be.wellalix.ibs6.ort.model.AccountRepresentation;
import be.wellalix.ibs6.ort.model.BankAccount;
import be.wellalix.ibs6.ort.model.pojo.AccountFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Detect the AccountRepresentations which can be generated from existing AccountRepresentations
 * and set them as additional representation to the BankAccount
 *
 */
public class BelgianAccountRepresenationsDerivator{

	/**
	 * Includes all existing representations and tries to find an algorithm
	 * or mapping which generates any missing AccountFormat.<br/><br/>
	 * eg. based upon IBAN -> generate BE_L<br/>
	 * eg. based upon IBAY -> generate BE_E and IBAC<br/>
	 * <br/>
	 * 
	 * @param account
	 */
	public static void updateAccountRepresentationList(BankAccount account){
		
		// start with mapping the existing AccountRepresentations according to their format.
		// This way every AccountFormat maps to at most one existing AccountRepresentation
		Map<AccountFormat, AccountRepresentation> representationByFormat = new HashMap<AccountFormat, AccountRepresentation>();
		// Duplicate formats collapse here: the last one in list order wins the map slot, but
		// earlier ones stay in the account list.
		for( AccountRepresentation representation: account.getRepresentations() ){
			representationByFormat.put(representation.getFormat(), representation);
		}
		// The key set is a live view of the map, so formats derived below are seen by later
		// contains checks.
		Set<AccountFormat> representationFormats = representationByFormat.keySet();
		
		// All mono/multi currency derivation can happily operate on the representationByFormat map
		// and will be inserted into that map again
		if( areAccountRepresenationsMonoCurrency(representationFormats) ){
			// derive BE_L from BE_M, IBAN or IBAM
			if( ! representationFormats.contains(AccountFormat.BE_L) ){
				// Only one source is used, in this order of preference, even when several are
				// present.
				if( representationFormats.contains(AccountFormat.BE_M) ){
					createBE_LFromBE_M(representationByFormat);
				}else if( representationFormats.contains(AccountFormat.IBAN) ){
					createBE_LFromIBAN(representationByFormat);
				}else if( representationFormats.contains(AccountFormat.IBAM) ){
					createBE_LFromIBAM(representationByFormat);
				}
			}

			// derive IBAN from IBAM, BE_L or BE_M
			if( ! representationFormats.contains(AccountFormat.IBAN) ){
				// Because the key set is live, a BE_L derived in the block above is already
				// visible here. For example, with only BE_M present, IBAN is built from that
				// derived BE_L.
				if( representationFormats.contains(AccountFormat.IBAM) ){
					createIBANFromIBAM(representationByFormat);
				} else if( representationFormats.contains(AccountFormat.BE_L) ){
					createIBANFromBE_L(representationByFormat);
				} else if( representationFormats.contains(AccountFormat.BE_M) ){
					createIBANFromBE_M(representationByFormat);
					
					// Update the representationFormats with the newly generated IBAN representation
					representationFormats.add(AccountFormat.IBAN);
				}
			}
			
		}else if( areAccountRepresenationsMultiCurrency(representationByFormat.keySet()) ){
			// derive IBAC from IBAY or BE_E
			if( ! representationFormats.contains(AccountFormat.IBAC) ){
				// When only BE_X is present, BE_E is built first and IBAC from it. The BE_E block
				// below then sees BE_E and does nothing.
				if( representationFormats.contains(AccountFormat.IBAY) ){
					createIBACFromIBAY(representationByFormat);
				}else if( representationFormats.contains(AccountFormat.BE_E) ){
					createIBACFromBE_E(representationByFormat, account.getCurrency());
				}else if( representationFormats.contains(AccountFormat.BE_X) ){
					// a bit of a stretch ... 
					createBE_EFromBE_X(representationByFormat);
					createIBACFromBE_E(representationByFormat, account.getCurrency());
				}
			}
			
			// derive BE_E from IBAC, IBAY or BE_X
			if( ! representationFormats.contains(AccountFormat.BE_E) ){
				if( representationFormats.contains(AccountFormat.IBAC) ){
					createBE_EFromIBAC(representationByFormat);
				}else if( representationFormats.contains(AccountFormat.IBAY) ){
					createBE_EFromIBAY(representationByFormat);
				}else if( representationFormats.contains(AccountFormat.BE_X) ){
					createBE_EFromBE_X(representationByFormat);
				}
			}
		}
		
		// iterate over the representationByFormat map and add any AccountRepresentations to the BankAccount
		// which are not yet in the bankAccount.representations
		for( AccountRepresentation representation: representationByFormat.values()){
			// Relies on AccountRepresentation.equals; originals came from this list, so only
			// derived entries are added.
			if( ! account.getRepresentations().contains(representation) ){
				// do not overwrite existing ones as they might contain an id and version
				account.getRepresentations().add(representation);
			}
		}
		
		//TODO this is tricky: what happens if multiple derivations can take place
		// do we need to run this algorithm more than once for a given BankAccount?
	}

	// true only if there is at least one format and all formats are mono-currency
	private static boolean areAccountRepresenationsMonoCurrency(
			Set<AccountFormat> representationFormats) {
		// An empty set returns false, so an account with no representations gets nothing derived.
		// A mix of mono and multi formats also gets nothing.
		boolean monoCurrency = false;
		for( AccountFormat format: representationFormats ){
			switch( format ){
				case IBAN:
				case IBAM:
				case BE_L:
				case BE_M:
					monoCurrency = true;
					break;
				default:
					return false;
			}
		}
		return monoCurrency;
	}
	
	// true only if there is at least one format and all formats are multi-currency
	private static boolean areAccountRepresenationsMultiCurrency(
			Set<AccountFormat> representationFormats) {
		boolean multiCurrency = false;
		for( AccountFormat format: representationFormats ){
			switch( format ){
				case IBAC:
				case IBAY:
				case BE_E:
				case BE_X:
					multiCurrency = true;
					break;
				default:
					return false;
			}
		}
		
		return multiCurrency;
	}


	
	// *******************************************************	
	// *************  Mono-Currency Helpers  *****************
	// *******************************************************
	
	private static void createBE_LFromBE_M(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String beMRepresentation = representationByFormat.get(AccountFormat.BE_M).getRepresentation();
		
		// All dashes are removed, with no check of length or digits.
		String be_lRepresentation = StringUtils.remove(beMRepresentation, "-");
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_L, be_lRepresentation); 
		representationByFormat.put(AccountFormat.BE_L, newRepresentation);
	}
	
	private static void createBE_LFromIBAN(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String iban = representationByFormat.get(AccountFormat.IBAN).getRepresentation();
		
		// Drops the first four characters, the country code and the two check digits. The input
		// needs at least four characters.
		String be_l = iban.substring(4);
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_L, be_l); 
		representationByFormat.put(AccountFormat.BE_L, newRepresentation);
	}
	
	private static void createBE_LFromIBAM(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String ibam = representationByFormat.get(AccountFormat.IBAM).getRepresentation();
		
		// The four-character prefix is cut before spaces are removed. A space inside the first
		// four characters would shift the cut.
		String be_l = ibam.substring(4);
		be_l = StringUtils.remove(be_l, " ");
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_L, be_l); 
		representationByFormat.put(AccountFormat.BE_L, newRepresentation);		
	}

	private static void createIBANFromIBAM(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String ibam = representationByFormat.get(AccountFormat.IBAM).getRepresentation();
		
		String iban = StringUtils.remove(ibam, " ");
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.IBAN, iban);
		representationByFormat.put(AccountFormat.IBAN, newRepresentation);
	}
	
	private static void createIBANFromBE_L(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		AccountRepresentation be_lRepresentation = representationByFormat.get(AccountFormat.BE_L);
		
		String modCheckDigits = getIBANModuloCheckDigits(be_lRepresentation.getRepresentation());
		
		String iban = new StringBuilder("BE").append(modCheckDigits).append(be_lRepresentation.getRepresentation()).toString();
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.IBAN, iban);
		representationByFormat.put(AccountFormat.IBAN, newRepresentation);
	}
	
	private static void createIBANFromBE_M(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		AccountRepresentation be_mRepresentation = representationByFormat.get(AccountFormat.BE_M);
		
		// The check digit helper reads fixed positions 10 and 11, so dashes must be gone first.
		String accountNumber = StringUtils.remove(be_mRepresentation.getRepresentation(), "-");
		
		String modCheckDigits = getIBANModuloCheckDigits(accountNumber);
		
		String iban = new StringBuilder("BE").append(modCheckDigits).append(be_mRepresentation.getRepresentation()).toString();
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.IBAN, iban);
		representationByFormat.put(AccountFormat.IBAN, newRepresentation);
	}
	
	
	// *******************************************************	
	// ***************  Multi-Currency Helpers  **************
	// *******************************************************
	
	private static void createIBACFromIBAY(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String ibayRepresentation = representationByFormat.get(AccountFormat.IBAY).getRepresentation();
		
		String ibac = StringUtils.remove(ibayRepresentation, " ");

		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.IBAC, ibac);
		representationByFormat.put(AccountFormat.IBAC, newRepresentation);
	}
	
	private static void createIBACFromBE_E(
			Map<AccountFormat, AccountRepresentation> representationByFormat, String currency) {
		
		String be_eRepresentation = representationByFormat.get(AccountFormat.BE_E).getRepresentation();
		// Only the first 12 characters count as the account number; the rest is dropped. Fewer
		// than 12 characters throw StringIndexOutOfBoundsException.
		String accountNumber = be_eRepresentation.substring(0, 12);
		
		String modCheckDigits = getIBANModuloCheckDigits(accountNumber);
		
		// The account currency is appended as given.
		String ibac = new StringBuilder("BE").append(modCheckDigits).append(accountNumber).append(currency).toString();
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.IBAC, ibac);
		representationByFormat.put(AccountFormat.IBAC, newRepresentation);
	}
	
	private static void createBE_EFromBE_X(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String be_xRepresentation = representationByFormat.get(AccountFormat.BE_X).getRepresentation();
		
		String be_eRepresentation = StringUtils.remove(be_xRepresentation, "-");
		be_eRepresentation = StringUtils.remove(be_eRepresentation, " ");
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_E, be_eRepresentation);
		representationByFormat.put(AccountFormat.BE_E, newRepresentation);
	}
	
	private static void createBE_EFromIBAC(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String ibac = representationByFormat.get(AccountFormat.IBAC).getRepresentation();
		
		// Keeps everything after the four-character prefix, including any currency suffix.
		String be_e= ibac.substring(4);
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_E, be_e);
		representationByFormat.put(AccountFormat.BE_E, newRepresentation);
	}
	
	private static void createBE_EFromIBAY(
			Map<AccountFormat, AccountRepresentation> representationByFormat) {
		
		String ibay = representationByFormat.get(AccountFormat.IBAY).getRepresentation();
		
		String be_e = ibay.substring(4);
		be_e = StringUtils.remove(be_e, " ");
		
		AccountRepresentation newRepresentation = new AccountRepresentation(true, AccountFormat.BE_E, be_e);
		representationByFormat.put(AccountFormat.BE_E, newRepresentation);		
	}

	private static String getIBANModuloCheckDigits(String accountNumber) {
		// Needs at least 12 characters, with digits at positions 10 and 11. Otherwise substring or
		// parseLong throws.
		String checkDigitsSubstring = accountNumber.substring(10, 12);
		
		String stringModulo97 = checkDigitsSubstring + checkDigitsSubstring + "111400";
		long modulo97 = Long.parseLong(stringModulo97);
		
		// Example: digits "97" give 9797111400 % 97 = 44, so 98 - 44 = 54. The result is always
		// between 2 and 98.
		long modCheckDigits = 98 - (modulo97 % 97);
		
		String checkDigitsString = Long.toString(modCheckDigits); 
		
		// Pads single-digit results, for example 5 becomes "05", so two check digits are always
		// inserted.
		return StringUtils.leftPad(checkDigitsString, 2, '0');
	}
}
