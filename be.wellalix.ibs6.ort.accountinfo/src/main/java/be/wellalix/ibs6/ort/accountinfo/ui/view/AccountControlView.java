/*
 * Registers a ControlView subclass under its own view identifier string.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.view;

import be.wellalix.ibs6.ort.common.ui.ControlView;

public class AccountControlView extends ControlView {

	public static final String ID = "be.wellalix.ibs6.ort.accountinfo.accountcontrolview";

}
