package be.wellalix.ibs6.ort.common.utils;

import be.wellalix.ibs6.ort.model.criteria.ConditionalOperator;
import be.wellalix.ibs6.ort.model.criteria.LogicalOperator;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to retrieve operators Labels
 * 
 */
public class OperatorUtil {

    /**
     * Maps each operator to its message key. Both maps are filled once during class initialization
     * and only read afterwards.
     */
    private static Map<LogicalOperator, String> logicalOperatorLocalizationMap = new HashMap<LogicalOperator, String>();
    private static Map<ConditionalOperator, String> conditionalOperatorLocalizationMap;


    static {
        logicalOperatorLocalizationMap.put(LogicalOperator.AND, "UpdatedFilterControl.and");
        logicalOperatorLocalizationMap.put(LogicalOperator.OR, "UpdatedFilterControl.or");

        conditionalOperatorLocalizationMap = new HashMap<ConditionalOperator, String>();
        conditionalOperatorLocalizationMap.put(ConditionalOperator.EQUALS, "UpdatedFilterControl.equals");
        conditionalOperatorLocalizationMap.put(ConditionalOperator.NOT_EQUALS, "UpdatedFilterControl.notequals");
        conditionalOperatorLocalizationMap.put(ConditionalOperator.CONTAINS, "UpdatedFilterControl.contains");
        conditionalOperatorLocalizationMap.put(ConditionalOperator.NOT_CONTAINS, "UpdatedFilterControl.notcontains");
        // Only these five conditional operators have a key. Any other value gets a null key.
        conditionalOperatorLocalizationMap.put(ConditionalOperator.BETWEEN, "IReportConstant.between");
    }

    private OperatorUtil() {
        // utility classes should not have a public or default constructor
    }

    /**
     * get localization key for a logical operator
     * 
     * @param logicalOperator
     * @return the localization key of a logical operator
     */
    public static String getLocalizationKey (LogicalOperator logicalOperator) {
        if (logicalOperator == null) {
            return null;
        }
        return logicalOperatorLocalizationMap.get(logicalOperator);
    }

    /**
     * @param logicalOperator
     * @return the localized string of a logical operator
     */
    public static String getLocalizedString (LogicalOperator logicalOperator) {
        if (logicalOperator == null) {
            return null;
        }
        return Messages.$(getLocalizationKey(logicalOperator));
    }

    /**
     * @param localizedString
     * @return the logical operator matching a localized string
     */
    public static LogicalOperator getLogicalOperator (String localizedString) {
        if (StringUtils.isBlank(localizedString)) {
            return null;
        }
        for (LogicalOperator logicalOperator : LogicalOperator.values()) {
            if (getLocalizedString(logicalOperator).equalsIgnoreCase(localizedString)) {
                return logicalOperator;
            }
        }
        return null;
    }

    /**
     * @return a list of all the localized logical operators
     */
    public static List<String> getLogicalOperatorLocalizedValues () {
        List<String> operatorsName = new ArrayList<String>();
        for (String key : logicalOperatorLocalizationMap.values()) {
            operatorsName.add(Messages.$(key));
        }
        return operatorsName;
    }

    /**
     * get localization key for a conditional operator
     * 
     * @param conditionalOperator
     * @return the localization key of a conditional operator
     */
    public static String getLocalizationKey (ConditionalOperator conditionalOperator) {
        if (conditionalOperator == null) {
            return null;
        }
        return conditionalOperatorLocalizationMap.get(conditionalOperator);
    }

    /**
     * @param localizedString
     * @return the conditional operator matching a localized string
     */
    public static ConditionalOperator getConditionalOperator (String localizedString) {
        if (StringUtils.isBlank(localizedString)) {
            return null;
        }
        for (ConditionalOperator conditionalOperator : ConditionalOperator.values()) {
            if (getLocalizedString(conditionalOperator).equalsIgnoreCase(localizedString)) {
                return conditionalOperator;
            }
        }
        return null;
    }

    /**
     * @param conditionalOperator
     * @return the localized string of a conditional operator
     */
    public static String getLocalizedString (ConditionalOperator conditionalOperator) {
        if (conditionalOperator == null) {
            return null;
        }
        return Messages.$(getLocalizationKey(conditionalOperator));
    }

    /**
     * @param conditionalOperators
     * @return the localized strings of the given conditional operators
     */
    public static List<String> getLocalizedStrings (ConditionalOperator... conditionalOperators) {
        if (conditionalOperators == null) {
            return null;
        }
        List<String> output = new ArrayList<String>();
        for (ConditionalOperator operator : conditionalOperators) {
            output.add(getLocalizedString(operator));
        }
        return output;
    }

    /**
     * @return a list of all the localized conditional operators
     */
    public static List<String> getConditionalOperatorLocalizedValues () {
        List<String> operatorsName = new ArrayList<String>();
        for (String key : conditionalOperatorLocalizationMap.values()) {
            operatorsName.add(Messages.$(key));
        }
        return operatorsName;
    }
}
