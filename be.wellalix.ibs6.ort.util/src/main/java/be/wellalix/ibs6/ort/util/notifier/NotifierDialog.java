/*
 * Shows a short-lived popup in the bottom-right corner of the primary monitor and keeps a static
 * reference to the one on screen. notify moves itself onto the UI thread when needed and disposes
 * any previous popup. It then builds a shell with an icon beside a bold title and a wrapped
 * message, sizes it to the fixed width and places it above the corner margin. The popup closes on
 * a click or when its timer runs out; either way its dispose listener frees the bold font and
 * clears the static reference.
 */
package be.wellalix.ibs6.ort.util.notifier;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Small notification popup shown near the bottom-right corner of the screen. It does not block
 * the user or take the focus, and closes itself after a few seconds or when clicked. A new
 * notification replaces the one still shown.
 */
public class NotifierDialog {

	private static Logger logger = Logger.getLogger(NotifierDialog.class);

	/** How long a notification stays on screen, in milliseconds. */
	private static final int DISPLAY_TIME = 5000;

	/** Width of the popup, in pixels. */
	private static final int WIDTH = 320;

	/** Distance between the popup and the screen edges, in pixels. */
	private static final int MARGIN = 10;

	/** The notification currently shown, if any. */
	private static Shell current;

	private NotifierDialog() {
	}

	/**
	 * Shows a notification. Meant for the UI thread; from another thread the popup is handed to
	 * the UI thread.
	 * 
	 * @param title
	 *            the title, shown in bold
	 * @param message
	 *            the message text
	 * @param type
	 *            the kind of notification, which chooses the icon
	 */
	public static void notify(final String title, final String message, final NotificationType type) {
		Display display = Display.getCurrent();
		// There is no display on this thread, so the same call is queued to the default display's
		// thread, and this call returns before the popup exists.
		if (display == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					NotifierDialog.notify(title, message, type);
				}
			});
			return;
		}
		logger.debug("Notification: " + title); //$NON-NLS-1$

		// Disposing the old popup first keeps at most one on screen; its dispose listener runs
		// right away and clears current before the new shell takes its place.
		if (current != null && !current.isDisposed()) {
			current.dispose();
		}

		final Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.BORDER | SWT.NO_FOCUS);
		current = shell;
		shell.setText(title == null ? "" : title); //$NON-NLS-1$
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		shell.setLayout(layout);

		Label iconLabel = new Label(shell, SWT.NONE);
		iconLabel.setImage(getIcon(display, type));
		// The icon spans two rows, so the title and the message stack in the second column beside
		// it.
		iconLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));

		Label titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setText(title == null ? "" : title); //$NON-NLS-1$
		titleLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// getFontData returns copies, so setting BOLD changes only the data for the new Font; that
		// Font must be disposed, which the dispose listener does.
		FontData[] fontData = titleLabel.getFont().getFontData();
		for (FontData data : fontData) {
			data.setStyle(SWT.BOLD);
		}
		final Font boldFont = new Font(display, fontData);
		titleLabel.setFont(boldFont);

		Label messageLabel = new Label(shell, SWT.WRAP);
		messageLabel.setText(message == null ? "" : message); //$NON-NLS-1$
		messageLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		GridData messageData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// The message wraps within what is left of the 320 pixels after both margins, the spacing
		// and the icon; with an icon 32 pixels wide, that is 320 - 20 - 10 - 32 = 258.
		messageData.widthHint = WIDTH - 2 * layout.marginWidth - layout.horizontalSpacing - iconLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		messageLabel.setLayoutData(messageData);

		// A click anywhere on the popup closes it.
		MouseAdapter closeOnClick = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close(shell);
			}
		};
		// The listener is added to every child as well, because a click on a label goes to the
		// label and not to the shell.
		for (Control control : new Control[] { shell, iconLabel, titleLabel, messageLabel }) {
			control.addMouseListener(closeOnClick);
		}
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
				// current is cleared only while this shell is still the current one, so disposing
				// an older popup never drops a newer one.
				if (current == shell) {
					current = null;
				}
			}
		});

		// The height is computed for the fixed width, so the wrapping of the message decides how
		// tall the popup gets.
		Point size = shell.computeSize(WIDTH, SWT.DEFAULT);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		// For example, for a client area at 0,0 of 1920x1040 and a popup of 320x100, x = 1920 -
		// 320 - 10 = 1590 and y = 1040 - 100 - 10 = 930.
		shell.setBounds(area.x + area.width - size.x - MARGIN, area.y + area.height - size.y - MARGIN, size.x, size.y);
		// setVisible instead of open, so the popup does not take the focus.
		shell.setVisible(true);

		// The timer is not cancelled when the popup closes earlier; close then finds the shell
		// already disposed and does nothing.
		display.timerExec(DISPLAY_TIME, new Runnable() {
			@Override
			public void run() {
				close(shell);
			}
		});
	}

	private static void close(Shell shell) {
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/**
	 * @return the system icon of the type; system images must not be disposed.
	 */
	private static Image getIcon(Display display, NotificationType type) {
		switch (type == null ? NotificationType.HINT : type) {
		case HINT:
		default:
			return display.getSystemImage(SWT.ICON_INFORMATION);
		}
	}
}
