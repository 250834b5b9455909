/*
 * Builds a view from contributions found in the extension registry: each one is instantiated, and
 * the list is sorted by index. Each contribution's control is placed in an expanded ExpandItem of
 * a vertically scrolling bar. Contributions run once, in createPartControl. A contribution whose
 * creation fails, or that returns no control, is skipped, so one broken contribution does not stop
 * the others from showing. A resize listener then matches each item's height to its control's
 * wrapped height at the bar's current width. setFocus forwards focus to the bar once it exists.
 */
package be.wellalix.ibs6.ort.common.ui;

import be.wellalix.ibs6.ort.common.IExpandContributionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Left control panel: an expand bar with one expanded item per IExpandContributionItem contributed
 * to the extension point {@link #EXTENSION_POINT_ID}, ordered by getIndex() (contributions with
 * the same index keep the registry order), titled by getText() and filled by createControl().
 */
public class ControlView extends ViewPart {

	Logger logger = Logger.getLogger(ControlView.class);

	/**
	 * Extension point of the contributions; each element ITEM_ELEMENT names its
	 * IExpandContributionItem in the attribute CLASS_ATTRIBUTE.
	 */
	public static final String EXTENSION_POINT_ID = "be.wellalix.ibs6.ort.common.expandContributionItem"; //$NON-NLS-1$
	public static final String ITEM_ELEMENT = "item"; //$NON-NLS-1$
	public static final String CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	private ExpandBar expandBar;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		// V_SCROLL lets the bar scroll when the expanded items are taller than the view.
		expandBar = new ExpandBar(parent, SWT.V_SCROLL);

		for (IExpandContributionItem contribution : getContributions()) {
			Control control;
			// A RuntimeException from one contribution is logged and that contribution is skipped;
			// the loop goes on with the next.
			try {
				control = contribution.createControl(expandBar);
			} catch (RuntimeException e) {
				logger.error("Error creating the control of " + contribution.getClass().getName(), e); //$NON-NLS-1$
				continue;
			}
			// A null control means the contribution has nothing to show, so no empty item is added
			// for it.
			if (control == null) {
				continue;
			}
			ExpandItem item = new ExpandItem(expandBar, SWT.NONE);
			item.setText(contribution.getText());
			item.setControl(control);
			// Initial height is the preferred height with no width hint; updateItemHeights
			// corrects it once the bar has a size.
			item.setHeight(control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			item.setExpanded(true);
		}

		// Wrapping links may need more lines when the panel gets narrower.
		expandBar.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateItemHeights();
			}
		});
	}

	/**
	 * Fits the height of every item to its control at the current width of the bar.
	 */
	private void updateItemHeights() {
		if (expandBar == null || expandBar.isDisposed()) {
			return;
		}
		// Usable width is the client width minus the spacing on both sides: client width 200 and
		// spacing 4 give 192.
		int width = expandBar.getClientArea().width - 2 * expandBar.getSpacing();
		for (ExpandItem item : expandBar.getItems()) {
			Control control = item.getControl();
			if (control != null && !control.isDisposed()) {
				// Before the bar is laid out the width can be 0 or negative; the preferred size
				// without a width hint is used then.
				int height = control.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT).y;
				// Only a changed height is set, so a resize that changes no wrapping leaves the
				// items alone.
				if (item.getHeight() != height) {
					item.setHeight(height);
				}
			}
		}
	}

	/**
	 * Creates the contributed items, sorted by their index. A contribution that cannot be created
	 * is logged and left out.
	 */
	private List<IExpandContributionItem> getContributions() {
		List<IExpandContributionItem> contributions = new ArrayList<IExpandContributionItem>();
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : elements) {
			// Elements with another name under the extension point are ignored.
			if (!ITEM_ELEMENT.equals(element.getName())) {
				continue;
			}
			try {
				// Instantiates the class named in the class attribute; a failure there is a
				// CoreException, logged below, and the element is left out.
				Object extension = element.createExecutableExtension(CLASS_ATTRIBUTE);
				if (extension instanceof IExpandContributionItem) {
					contributions.add((IExpandContributionItem) extension);
				} else {
					logger.error("Not an IExpandContributionItem: " + element.getAttribute(CLASS_ATTRIBUTE)); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				logger.error("Error creating the contribution " + element.getAttribute(CLASS_ATTRIBUTE), e); //$NON-NLS-1$
			}
		}
		// Collections.sort is stable, so equal indexes keep the registry order.
		Collections.sort(contributions, new Comparator<IExpandContributionItem>() {
			@Override
			public int compare(IExpandContributionItem item1, IExpandContributionItem item2) {
				return Integer.compare(item1.getIndex(), item2.getIndex());
			}
		});
		return contributions;
	}

	@Override
	public void setFocus() {
		if (expandBar != null && !expandBar.isDisposed()) {
			expandBar.setFocus();
		}
	}
}
