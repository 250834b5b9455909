/*
 * Command handler that opens the filter view in the active window's page. It uses the command
 * parameter as the view's secondary id, so each parameter value gets its own view instance.
 * Without a parameter it falls back to "new", the same secondary id that the expand panel's
 * Filters link uses.
 */
package be.wellalix.ibs6.ort.filter.handler;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenFilterHandler extends AbstractHandler implements IHandler {

	Logger logger = Logger.getLogger(OpenFilterHandler.class);

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

		String param = event.getParameter("be.wellalix.ibs6.ort.filter.commandParameter");
		logger.debug("Command parameter is: " + param);

		if (param == null)
			param = "new";

		try {
			window.getActivePage().showView("be.wellalix.ibs6.ort.filter.view",
					param,
					IWorkbenchPage.VIEW_ACTIVATE);
		}
		catch (PartInitException e) {

			// The failure is only printed, and the handler still returns null exactly as on
			// success.
			e.printStackTrace();
		}
		return null;
	}

}
