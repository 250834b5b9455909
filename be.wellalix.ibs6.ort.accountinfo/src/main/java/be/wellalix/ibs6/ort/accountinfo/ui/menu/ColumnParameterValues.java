/*
 * Supplies command parameter values as a map from the name of each context defined in the
 * workbench context service to that context's id.
 */
package be.wellalix.ibs6.ort.accountinfo.ui.menu;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IParameterValues;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.Context;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class ColumnParameterValues implements IParameterValues {
	public Map<String,String> getParameterValues() {
		final Map<String,String> map = new HashMap<String,String>();
		IContextService contextService = (IContextService) PlatformUI.getWorkbench().getService(IContextService.class);
		Context[] definedContexts = contextService.getDefinedContexts();

		// The try wraps the whole loop, so a NotDefinedException from getName stops the loop and
		// returns only the contexts mapped so far.
		try {
			for (int i = 0; i < definedContexts.length; i++) {
			// Contexts that share a name overwrite each other, and the later id wins.
			map.put(definedContexts[i].getName(), definedContexts[i].getId());
			}
		}catch (NotDefinedException e) {
			e.printStackTrace();
		}
		return map;
	}
}
