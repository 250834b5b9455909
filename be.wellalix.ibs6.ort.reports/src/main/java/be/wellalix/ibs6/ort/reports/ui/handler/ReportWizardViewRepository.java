/*
 * Keeps a process-wide registry of open view parts in three separate sets: account statement,
 * balance and flexible report views. One instance is created eagerly and handed out by
 * getInstance. Callers add parts as views appear and remove them when they go away. Each set is
 * created on its first add, so its getter returns null until then.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IViewPart;

public class ReportWizardViewRepository
{
	
	private static ReportWizardViewRepository repository = new ReportWizardViewRepository();
	
	private Set<IViewPart> accountStatementReportViews;
	
	private Set<IViewPart> balanceReportViews;
	
	private Set<IViewPart> flexibleReportViews;
	
	private ReportWizardViewRepository(){}
	
	public static ReportWizardViewRepository getInstance()
	{
		if(repository == null)
		{
			repository = new ReportWizardViewRepository();
		}
		return repository;
	}
	
	public void addAccountStatementReportView(IViewPart part)
	{
		if(accountStatementReportViews == null)
		{
			accountStatementReportViews = new HashSet<IViewPart>();
		}
		// HashSet ignores a part that is already registered, so adding the same part twice keeps
		// one entry.
		accountStatementReportViews.add(part);
	}
	
	public void addBalanceReportView(IViewPart part)
	{
		if(balanceReportViews == null)
		{
			balanceReportViews = new HashSet<IViewPart>();
		}
		balanceReportViews.add(part);
	}
	
	public void addFlexibleReportView(IViewPart part)
	{
		if(flexibleReportViews == null)
		{
			flexibleReportViews = new HashSet<IViewPart>();
		}
		flexibleReportViews.add(part);
	}
	
	public void removeAccountStatementReportView(IViewPart part)
	{
		// Removing a part that was never added, or removing before any add, does nothing.
		if(accountStatementReportViews != null && accountStatementReportViews.contains(part))
		{
			accountStatementReportViews.remove(part);
		}
	}
	
	public void removeBalanceReportView(IViewPart part)
	{
		if(balanceReportViews !=null && balanceReportViews.contains(part))
		{
			balanceReportViews.remove(part);
		}
	}
	
	public void removeFlexibleReportView(IViewPart part)
	{
		if(flexibleReportViews !=null && flexibleReportViews.contains(part))
		{
			flexibleReportViews.remove(part);
		}
	}
	
	/**
	 * Returns the field itself rather than a copy, so changes made through the returned set change
	 * the registry.
	 */
	public Set<IViewPart> getAccountStatementReportViews()
	{
		return accountStatementReportViews;
	}
	
	public Set<IViewPart> getBalanceReportViews()
	{
		return balanceReportViews;
	}
	
	public Set<IViewPart> getFlexibleReportViews()
	{
		return flexibleReportViews;
	}
}
