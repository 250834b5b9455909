package be.wellalix.ibs6.ort.common.controls;

import org.apache.commons.lang.StringUtils;

/**
 * this enum represents different type of date possible with relative date string
 */
public enum DateType {
    TODAY,
    EM,
    BM,
    /**
     * represent date with format : n…nD (t moins n D or t plus)
     */
    CALENDAR_DATE,
    /**
     * represent date with format : n…nT (t moins n T or t plus)
     */
    WORKING_DATE,
    /**
     * represent date with format : n…nM (t moins n M or t plus)
     */
    CALENDAR_MONTH,
    /**
     * represent date with format : EM moins n…nD (t moins n D or t plus)
     */
    EM_CALENDAR_DATE,
    /**
     * represent date with format : EM moins n…nT (t moins n T or t plus)
     */
    EM_WORKING_DATE,
    /**
     * represent date with format : EM moins n…nM (t moins n M or t plus)
     */
    EM_CALENDAR_MONTH,
    /**
     * represent date with format : BM + n…nD (t moins n D or t plus)
     */
    BM_CALENDAR_DATE,
    /**
     * represent date with format : BM + n…nT (t moins n T or t plus)
     */
    BM_WORKING_DATE,
    /**
     * represent date with format : BM + n…nM (t moins n M or t plus)
     */
    BM_CALENDAR_MONTH,
    
    DD_MM_YYYY;

    /**
     * Classifies a relative date by its prefix (t, em, bm) and last letter, ignoring case. A blank
     * string throws, and any other prefix gives DD_MM_YYYY. TODAY, EM and BM are never returned
     * here.
     */
    public static DateType checkRelativeDateType(final String relativeDate) {
        if (StringUtils.isBlank(relativeDate)) {
            throw new IllegalArgumentException("The RelativeDateType string can not be blank.");
        }
        String relativeDateLowerCase = relativeDate.toLowerCase();
        DateType retObj = DD_MM_YYYY;
        // Last letter d gives calendar days, m gives months, and anything else gives working days.
        // Example: "t-3D" is CALENDAR_DATE and "T-5" is WORKING_DATE.
        if (relativeDateLowerCase.startsWith("t")) {
            if (relativeDateLowerCase.endsWith("d")) {
                retObj = DateType.CALENDAR_DATE;
            }
            else {
                if (relativeDateLowerCase.endsWith("m")) {
                    retObj = DateType.CALENDAR_MONTH;
                }
                else {
                    retObj = DateType.WORKING_DATE;
                }
            }
        }else if (relativeDateLowerCase.startsWith("em")) {
            if (relativeDateLowerCase.endsWith("d")) {
                retObj = DateType.EM_CALENDAR_DATE;
            } else if (relativeDateLowerCase.endsWith("m")) {
                retObj = DateType.EM_CALENDAR_MONTH;
            } else {
                retObj = DateType.EM_WORKING_DATE;
            }
        }else if (relativeDateLowerCase.startsWith("bm")) {
            if (relativeDateLowerCase.endsWith("d")) {
                retObj = DateType.BM_CALENDAR_DATE;
            } else if (relativeDateLowerCase.endsWith("m")) {
                retObj = DateType.BM_CALENDAR_MONTH;
            } else {
                retObj = DateType.BM_WORKING_DATE;
            }
        }
        return retObj;
    }
}
