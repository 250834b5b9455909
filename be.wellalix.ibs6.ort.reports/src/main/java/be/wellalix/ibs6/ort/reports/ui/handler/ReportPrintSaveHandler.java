/*
 * Declares an empty class in the report handler package, with no state or behavior.
 */
package be.wellalix.ibs6.ort.reports.ui.handler;

public class ReportPrintSaveHandler
{
}
