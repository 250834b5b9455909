/*
 * Gives a JFace content proposal adapter access to a CCombo. It reads and replaces the text,
 * inserts a proposal at the selection, and reads and moves the caret. It also measures where the
 * caret sits so the proposal popup can be placed. Every method casts the control to CCombo, so any
 * other control throws ClassCastException.
 */
package be.wellalix.ibs6.ort.common.content.assist.control;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Content adapter letting a ContentProposalAdapter read and change the text of a CCombo, the way
 * JFace's ComboContentAdapter does for a Combo. The cursor is the start of the text selection.
 */
public class CComboContentAdapter implements IControlContentAdapter {

	@Override
	public String getControlContents(Control control) {
		return ((CCombo) control).getText();
	}

	@Override
	public void setControlContents(Control control, String text, int cursorPosition) {
		CCombo combo = (CCombo) control;
		combo.setText(text);
		combo.setSelection(new Point(cursorPosition, cursorPosition));
	}

	/**
	 * Replaces the selected text (or inserts at the cursor) and puts the cursor cursorPosition
	 * characters after the start of the inserted text.
	 */
	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
		CCombo combo = (CCombo) control;
		String contents = combo.getText();
		Point selection = combo.getSelection();
		// Selection bounds are clamped to the text: selection (5, 9) on "abcdef" gives start 5 and
		// end 6, and end is never below start.
		int start = Math.max(0, Math.min(selection.x, contents.length()));
		int end = Math.max(start, Math.min(selection.y, contents.length()));
		combo.setText(contents.substring(0, start) + text + contents.substring(end));
		// The caret never goes past the inserted text: inserting "xyz" at start 2 with
		// cursorPosition 10 puts it at 5.
		int caret = Math.min(start + cursorPosition, start + text.length());
		combo.setSelection(new Point(caret, caret));
	}

	@Override
	public int getCursorPosition(Control control) {
		return ((CCombo) control).getSelection().x;
	}

	/**
	 * The bounds of the text before the cursor, relative to the combo.
	 */
	@Override
	public Rectangle getInsertionBounds(Control control) {
		CCombo combo = (CCombo) control;
		// Clamped to the text length, so substring cannot fail when the selection start lies past
		// the end of the text.
		int position = Math.min(getCursorPosition(control), combo.getText().length());
		// The GC is disposed in finally because it holds a native resource, even if measuring
		// throws.
		GC gc = new GC(combo);
		Point extent;
		try {
			extent = gc.textExtent(combo.getText().substring(0, position));
		} finally {
			gc.dispose();
		}
		int height = combo.getTextHeight();
		// Centres the caret box vertically in the client area; a client area lower than the text
		// height gives y 0.
		int y = Math.max(0, (combo.getClientArea().height - height) / 2);
		return new Rectangle(combo.getClientArea().x + extent.x, y, 1, height);
	}

	@Override
	public void setCursorPosition(Control control, int index) {
		((CCombo) control).setSelection(new Point(index, index));
	}
}
