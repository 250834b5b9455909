/*
 * Formats an account number can be written in, each flagged as mono or multi currency.
 */
package be.wellalix.ibs6.ort.model.pojo;

/**
 * The formats of an account representation. IBAN, IBAM, BE_L and BE_M write a mono-currency
 * account; IBAC, IBAY, BE_E and BE_X a multi-currency one.
 */
public enum AccountFormat {

	IBAN(true), IBAM(true), BE_L(true), BE_M(true), IBAC(false), IBAY(false), BE_E(false), BE_X(false);

	private final boolean monoCurrency;

	private AccountFormat(boolean monoCurrency) {
		this.monoCurrency = monoCurrency;
	}

	public boolean isMonoCurrency() {
		return monoCurrency;
	}

	public boolean isMultiCurrency() {
		// Always the opposite of isMonoCurrency; no format is both.
		return !monoCurrency;
	}
}
