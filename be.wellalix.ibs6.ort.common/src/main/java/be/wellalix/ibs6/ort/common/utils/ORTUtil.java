/*
 * Static helpers for dates, relative-date expressions, locale-aware amounts and numbers, string
 * escaping and file lock probes. Relative expressions such as T+2 or EM-1D go from
 * parseDateFromString through checkRelativeDateType and calculateNumberOfDays into getCalendarDays
 * or getWorkingDays. Those start from the current time, optionally moved to the start or end of
 * the month, and for working days step past weekends and fixed holidays. The amount and number
 * formatters take their locale from getSystemLocale, which is built from the JVM's user.language
 * and user.country properties, and the amount formatters take their minimum fraction digits from
 * the currency. Every formatter and calendar is created per call, so the only static state is the
 * logger and the pattern constants.
 */
package be.wellalix.ibs6.ort.common.utils;

import be.wellalix.ibs6.ort.common.controls.DateType;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

public class ORTUtil {
    
    /**
     * Shared by all static methods; the date checks log parse failures here instead of throwing
     * them.
     */
    static Logger logger = Logger.getLogger(ORTUtil.class);

    /**
     * Day/month/year pattern used by every string-based date check and by the absolute branch of
     * parseDateFromString.
     */
    public static final String DDMMYYYY = "dd/MM/yyyy";
    public static final String DDMMYYYHMS = "dd/MM/yyyy HH:mm:ss aaa";
    public static final String DDMMYYYY_MASK = "DD/MM/YYYY";

    public ORTUtil() {
    }

    /**
     * Synchronized on the class, so two threads never probe at the same moment. Null or missing
     * files report false.
     */
    public synchronized static boolean hasLock (File file) {

        RandomAccessFile randomAccessFile = null;

        if (file != null && file.exists()) {
            try {
                // Opening in "rws" mode needs read and write access; the handle is closed at once
                // because only the attempt matters.
                randomAccessFile = new RandomAccessFile(file, "rws");
                randomAccessFile.close();
                return false;
            } catch (FileNotFoundException e) {
                // RandomAccessFile throws FileNotFoundException when an existing file cannot be
                // opened for reading and writing, which is taken here to mean another process
                // holds it. Any other IOException counts as not locked.
                logger.debug("File " + file.getPath() + " is in use by another process.");
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Reduce a date to the precision of the given pattern by formatting it and
     * parsing the result back into a date.
     * 
     * @param formatString
     * @param date
     * @return
     * @throws ParseException
     */
    public static Date getFormattedDate (final String formatString, final Date date) throws ParseException {
        Date result = null;
        if (date == null) {
            return null;
        }
        // The round trip drops every field the pattern does not carry. With DDMMYYYY, 14:35 on
        // some day becomes midnight of that day in the default time zone.
        String formatedDate = getFormattedStringDate(formatString, date);
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        result = formatter.parse(formatedDate);
        return result;
    }

    /**
     * A null date yields an empty string rather than null, so callers can concatenate the result
     * directly.
     */
    public static String getFormattedStringDate (final String formatString, final Date date)
                                                                                            {
        String result = "";
        if (date == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        result = formatter.format(date);
        return result;
    }

    /**
     * <b>getGMTCalendarFromString </b>
     * This method will transform a string date into a GMT Calendar.
     * 
     * @param formatString
     * @param date
     * @return
     * @throws ParseException
     */
    public static Calendar getGMTCalendarFromString (final String formatString, final String date)
                                                                                                  throws ParseException {

        // Blank covers null, empty and whitespace-only input; all of them return null.
        if (StringUtils.isBlank(date)) {
            return null;
        }

        Calendar result = null;
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        // Parsing in GMT makes "01/02/2020" with DDMMYYYY mean midnight GMT rather than local
        // midnight, and the returned calendar is also set to GMT, so its fields read back the same
        // day.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsedDate = formatter.parse(date);

        result = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        result.setTimeInMillis(parsedDate.getTime());

        return result;
    }

    public static Date getDateFromString (final String formatString, final String date)
                                                                                       throws ParseException {
        Date result = null;
        if (date == null || date.isEmpty()) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        // Strict parsing rejects impossible dates such as "31/02/2020" with a ParseException
        // instead of rolling them over into March.
        formatter.setLenient(false);
        result = formatter.parse(date);
        return result;
    }

    public static Date getCurrentDate (final String formatString) throws ParseException {
        Date result = null;
        if (formatString == null || formatString.isEmpty()) {
            return null;
        }
        // Formatting today's date and parsing it back truncates the current instant to the
        // pattern's precision, so DDMMYYYY gives today at midnight. A null or empty pattern
        // returns null.
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        String today = formatter.format(new Date());
        result = formatter.parse(today);

        return result;
    }

    public static boolean validDate (String value) {
        try {
            // Null or empty input makes getDateFromString return null without throwing, so such
            // values are reported as valid here.
            getDateFromString(DDMMYYYY, value);
            logger.debug(value + " is a valid date");
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isBefore1900 (String value) {
        boolean result = false;
        try {
            // An unparsable value ends in the catch and returns false.
            Date valueAsDate = getDateFromString(DDMMYYYY, value);

            com.ibm.icu.util.Calendar min1900Calendar = com.ibm.icu.util.Calendar.getInstance();
            min1900Calendar.set(1900, 1, 1);

            if (min1900Calendar.after(valueAsDate)) {
                logger.debug(value + " is before 1900");
                result = true;
            }
        } catch (ParseException e) {
            return result;
        }
        return result;
    }

    public static boolean isAfterCurrentDate (String value) {

        boolean isAfterCurrentDate = false;

        try {
            Date valueAsDate = getDateFromString(DDMMYYYY, value);
            // Both sides are midnight dates, so a value equal to today is not after it; only
            // tomorrow or later returns true.
            Date currentDate = getCurrentDate(DDMMYYYY);

            // Null or empty input parses to null and yields false; a ParseException is logged and
            // also yields false.
            if (valueAsDate != null && valueAsDate.after(currentDate)) {
                isAfterCurrentDate = true;
            }
        } catch (ParseException e) {
            logger.error("Error with date parsing");
        }

        return isAfterCurrentDate;
    }

    public static boolean isStartGreaterThenEndDate (String start, String end) {

        boolean isStartDateAfterEndDate = false;

        try {
            Date valueStartAsDate = getDateFromString(DDMMYYYY, start);
            Date valueEndAsDate = getDateFromString(DDMMYYYY, end);

            // Equal dates return false, and a missing start or end date always returns false.
            if (valueStartAsDate != null && valueEndAsDate != null && valueStartAsDate.after(valueEndAsDate)) {
                isStartDateAfterEndDate = true;
            }
        } catch (ParseException e) {
            logger.error("Error with date parsing");
        }

        return isStartDateAfterEndDate;
    }

    public static String getFormattedAmount (BigDecimal amount,
                                             String isoCode) {

        if (amount == null || isoCode == null) {
            return "";
        }

        // The digit grouping and decimal symbols come from the JVM's regional properties, not from
        // the currency.
        ULocale locale = getSystemLocale();
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        Currency currency;
        try {
            // An unknown ISO code falls back to the currency of the system locale, so formatting
            // still succeeds with that currency's digit count.
            currency = Currency.getInstance(isoCode);
        } catch (Exception e) {
            logger.warn("Failed to retrieve the currency for isocode " + isoCode);
            currency = Currency.getInstance(locale);
        }
        // Only the minimum is raised, so 1234.5 in EUR keeps two decimals and gets grouping, e.g.
        // "1,234.50" under an English locale, while a currency with zero default digits adds none.
        // Digits beyond the minimum are kept up to the format's default maximum.
        numberFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        numberFormat.setGroupingUsed(true);

        return numberFormat.format(amount);
    }

    public static String getFormattedAmountForPDFReports (final String amount,
                                                          final String isoCode)
                                                                               throws ParseException {

        if (amount == null || isoCode == null) {
            return "";
        }

        ULocale locale = getSystemLocale();
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        Currency currency;
        try {
            currency = Currency.getInstance(isoCode);
        } catch (Exception e) {
            logger.warn("Failed to retrieve the currency for isocode " + isoCode);
            currency = Currency.getInstance(locale);
        }
        numberFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        numberFormat.setGroupingUsed(true);

        // The amount string must already be in the system locale's number format; a ParseException
        // propagates. It is then reformatted, e.g. "1234.5" in USD under en_US becomes "1,234.50".
        Number num = numberFormat.parse(amount);
        return numberFormat.format(num);
    }

    public static Number getFormattedAmountForXLSReports (BigDecimal amount,
                                                          String isoCode)
                                                                         throws ParseException {

        if (amount == null || isoCode == null) {
            return null;
        }

        ULocale locale = getSystemLocale();

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        Currency currency;
        try {
            currency = Currency.getInstance(isoCode);
        } catch (Exception e) {
            logger.warn("Failed to retrieve the currency for isocode " + isoCode);
            currency = Currency.getInstance(locale);
        }
        decimalFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        decimalFormat.setGroupingUsed(true);

        // Formatting and parsing back rounds the amount to the formatter's digits and returns a
        // Number whose concrete type is chosen by the parser, ready for a spreadsheet cell.
        String formattedAmount = decimalFormat.format(amount);
        return decimalFormat.parse(formattedAmount);

    }

    public static String getFormattedAmountAndCurrency (BigDecimal amount,
                                                        String isoCode) {

        String formattedAmount = getFormattedAmount(amount, isoCode);
        if (formattedAmount.isEmpty()) {
            return formattedAmount;
        }
        // Appends the ISO code after a space, e.g. "1,234.50 EUR"; an empty formatted amount, from
        // a null amount or code, is returned as is.
        formattedAmount += " " + isoCode;
        return formattedAmount;
    }

    /**
     * Method to get a formatted number (String) according to the system locale
     * 
     * @param number
     * @return
     */
    public static String getFormattedNumber (BigDecimal number) {

        if (number == null) {
            return "";
        }

        ULocale locale = getSystemLocale();
        // Uses the locale's default fraction digits and grouping; no currency is involved.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        return numberFormat.format(number);
    }

    public static String parseNumber (String valueStr)
                                                      throws NumberFormatException,
                                                      ParseException {

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(getSystemLocale());
        decimalFormat.setGroupingUsed(true);
        decimalFormat.setMinimumFractionDigits(2);

        Double doubleAmount = null;

        if (StringUtils.isEmpty(valueStr)) {
            return "";
        }

        // Three input shapes are handled. Both ',' and '.' present after the first character means
        // a fully localized number, parsed with the system format; indexOf > 0 ignores a separator
        // at position 0.
        if (valueStr.indexOf(',') > 0 && valueStr.indexOf('.') > 0) {
            logger.debug(valueStr + " => Expected pattern:" + decimalFormat.toLocalizedPattern());
            doubleAmount = decimalFormat.parse(valueStr).doubleValue();
        } else if (valueStr.indexOf(',') > 0) {
            // A lone comma is taken as the decimal separator, so "12,5" becomes 12.5. Several
            // commas, as in "1,234,567", become "1.234.567" and Double.parseDouble throws
            // NumberFormatException.
            valueStr = valueStr.replace(',', '.');
            doubleAmount = Double.parseDouble(valueStr);
        } else {
            // Plain input such as "12.5" or "1200" is read in Java's own number syntax,
            // independent of the locale.
            doubleAmount = Double.parseDouble(valueStr);
        }

        // The output always has at least two decimals in the system locale, e.g. "12,5" under
        // en_US ends as "12.50".
        return decimalFormat.format(doubleAmount);
    }

    public static BigDecimal getNumberFromString (String source)
                                                                throws ParseException {

        BigDecimal bigDecimal = null;
        if (StringUtils.isEmpty(source)) {
            return null;
        }

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(getSystemLocale());
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setGroupingUsed(true);

        // Parsing follows the system locale, so under nl_BE "1.234,56" yields 1234.56.
        Number number = decimalFormat.parse(source);
        // The value passes through double and its string form, so precision is limited to a double
        // and a whole number such as 5 becomes "5.0", a BigDecimal with scale 1.
        bigDecimal = new BigDecimal(String.valueOf(number.doubleValue()));
        return bigDecimal;
    }

    public static String getCurrencySymbol (final String currencyCode) {

        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }

        // The symbol is the one ICU shows for the default locale; an invalid code goes straight to
        // Currency.getInstance without the fallback used by the amount formatters.
        Currency currency = Currency.getInstance(currencyCode);
        return currency.getSymbol();

    }

    /**
     * Doubles every single quote, the escape used inside SQL string literals, e.g. O'Brien becomes
     * O''Brien. Null input throws.
     */
    public static String correctApostohe (String strToCorrect) {
        if (strToCorrect.indexOf("'") > -1) {
            return strToCorrect.replaceAll("'", "''");
        }
        return strToCorrect;
    }

    /**
     * Maps user wildcards to SQL LIKE wildcards, '*' to '%' and '?' to '_', e.g. "AB*C?" becomes
     * "AB%C_"; existing '%' or '_' characters pass through unchanged.
     */
    public static String replaceWildCard (String strWithWildCard) {
        String strWithSQLWildcard = "";

        if (strWithWildCard.contains("*")) {
            strWithSQLWildcard = strWithWildCard.replace("*", "%");
        } else {
            strWithSQLWildcard = strWithWildCard;
        }
        if (strWithWildCard.contains("?")) {
            strWithSQLWildcard = strWithSQLWildcard.replace("?", "_");
        }
        return strWithSQLWildcard;
    }

    /**
     * Values containing a comma are enclosed in double quotes so a CSV reader keeps them in one
     * field, e.g. a,b becomes "a,b".
     */
    public static String correctCommaForCSV (String strToCorrect) {
        if (strToCorrect.indexOf(",") > -1) {
            return "\"" + strToCorrect + "\"";
        }
        return strToCorrect;
    }

    /**
     * Breaks at len characters but inserts a tab instead of a line break, and long words are split
     * too.
     */
    public static String wrap (String strToWrap, int len) {
        return WordUtils.wrap(strToWrap, len, "\t", true);
    }

    public static String toConsolidateAccount (String orderingOrBeneficiaryStructureAccount) {
        StringBuilder builder = new StringBuilder(orderingOrBeneficiaryStructureAccount);
        int indexDash = -1;
        // Each pass searches again from the start and deletes one dash, so "123-4567890-12" ends
        // as "123456789012".
        while ((indexDash = builder.toString().indexOf("-")) > -1) {
            builder = builder.deleteCharAt(indexDash);
        }
        return builder.toString();
    }

    /**
     * Produces language_country from the JVM properties, e.g. "nl_BE".
     */
    public static String getRegionalSetting () {
        String country = "";
        String languageCode = "";
        country = System.getProperty("user.country");
        languageCode = System.getProperty("user.language");
        String regionalSettings = languageCode + "_" + country;
        return regionalSettings;
    }

    /**
     * A new ULocale per call; changing the system properties at runtime changes later results.
     */
    public static ULocale getSystemLocale () {
        return new ULocale(getRegionalSetting());
    }

    /**
     * Differs from getSystemLocale in taking the language from ICU's default locale, which can be
     * changed at runtime, while the country still comes from user.country.
     */
    public static ULocale getLocaleWithSystemRegionalSettings () {

        String country = System.getProperty("user.country"); // get country from
                                                             // system
        String language = ULocale.getDefault().getLanguage(); // get language from
                                                              // JVM

        return new ULocale(language + "_" + country);
    }

    /**
     * Returns true when the character equals one of the listed characters.
     */
    public static boolean isWindowsComplaint (Character charToValidate) {

        Character[] forbidenChar = { 
            '<', '>', ':', '"', '/', '\\', '|', '?', '*', '!', '.' };
        for (Character c : forbidenChar) {
            if (c == charToValidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * check relative date type
     * 
     * @param relativeDate
     */
    public static DateType checkRelativeDateType (String relativeDate) {
        // Anything not starting with t, em or bm keeps DD_MM_YYYY, so absolute dates fall through
        // unchanged.
        DateType dateType = DateType.DD_MM_YYYY;
        // Lowercasing makes "EM-1D" and "em-1d" equivalent; null input throws here.
        relativeDate = relativeDate.toLowerCase();
        // The prefix picks the reference (today, end of month, beginning of month) and the last
        // letter the unit: 'd' calendar days, 'm' months, anything else working days. Bare "em"
        // and "bm" end in 'm' and so count as months.
        if (relativeDate.startsWith("t")) {
            if (relativeDate.endsWith("d")) {
                dateType = DateType.CALENDAR_DATE;
            } else if (relativeDate.endsWith("m")) {
                dateType = DateType.CALENDAR_MONTH;
            } else {
                dateType = DateType.WORKING_DATE;
            }
        } else if (relativeDate.startsWith("em")) {
            if (relativeDate.endsWith("d")) {
                dateType = DateType.EM_CALENDAR_DATE;
            } else if (relativeDate.endsWith("m")) {
                dateType = DateType.EM_CALENDAR_MONTH;
            } else {
                dateType = DateType.EM_WORKING_DATE;
            }
        } else if (relativeDate.startsWith("bm")) {
            if (relativeDate.endsWith("d")) {
                dateType = DateType.BM_CALENDAR_DATE;
            } else if (relativeDate.endsWith("m")) {
                dateType = DateType.BM_CALENDAR_MONTH;
            } else {
                dateType = DateType.BM_WORKING_DATE;
            }
        }

        return dateType;
    }

    public static int calculateNumberOfDays (String relativeDate) {
        relativeDate = relativeDate.toLowerCase();
        // -1 stays the result when no number can be read from the expression.
        int result = -1;

        DateType dateType = checkRelativeDateType(relativeDate);

        // checkRelativeDateType never returns null, so the else branch does not run for the types
        // it produces.
        if (dateType != null) {
            // Bare references mean an offset of zero, e.g. "t" gives today as a working date and
            // "bm" the start of this month.
            if (relativeDate.equals("t") || relativeDate.equals("em") || relativeDate.equals("bm")) {
                return 0;
            }
        } else {
            return result;
        }

        String daysString = null;
        // The expression is expected as prefix, sign, digits and optional unit letter; the
        // substring skips the prefix and the sign character. "t+5d" gives "5", and "t5d" gives ""
        // which fails to parse.
        if (dateType.equals(DateType.CALENDAR_DATE) || dateType.equals(DateType.CALENDAR_MONTH)) {
            daysString = relativeDate.substring(2, relativeDate.length() - 1);
        } else if (dateType.equals(DateType.WORKING_DATE)) {
            // Working dates have no unit letter, so only the prefix and sign are cut: "t+2" gives
            // "2".
            daysString = relativeDate.substring(2, relativeDate.length());
        } else if (dateType.equals(DateType.EM_CALENDAR_DATE) || dateType.equals(DateType.EM_CALENDAR_MONTH)) {
            // The em and bm prefixes are two characters, so the digits start at index 3: "em-1d"
            // gives "1".
            daysString = relativeDate.substring(3, relativeDate.length() - 1);
        } else if (dateType.equals(DateType.EM_WORKING_DATE)) {
            daysString = relativeDate.substring(3, relativeDate.length());
        } else if (dateType.equals(DateType.BM_CALENDAR_DATE) || dateType.equals(DateType.BM_CALENDAR_MONTH)) {
            daysString = relativeDate.substring(3, relativeDate.length() - 1);
        } else if (dateType.equals(DateType.BM_WORKING_DATE)) {
            daysString = relativeDate.substring(3, relativeDate.length());
        }

        // A DD_MM_YYYY type leaves daysString null and keeps -1; a parse failure is logged and
        // also keeps -1.
        if (daysString != null) {
            try {
                result = Integer.parseInt(daysString);
                logger.debug("Number of days: " + daysString);
            } catch (NumberFormatException e) {
                logger.error("Error while parsing number: ", e);
            }
        }

        // Used if the relativeDate is : [T, EM, BM] -??-
        // For negative number
        if (relativeDate.contains("-")) {
            // Any dash in the expression negates the count, so "em-1d" becomes -1 and "t-3"
            // becomes -3.
            result *= (-1);
        }
        return result;
    }

    public static Date parseDateFromString (String relativeDate)
                                                                throws ParseException {
        Date result = null;
        int numberOfDays = -1;
        DateType dateType = null;
        dateType = checkRelativeDateType(relativeDate);
        // Relative expressions only compute the offset here; absolute ones are parsed strictly and
        // returned, since no branch below matches DD_MM_YYYY.
        if (!dateType.equals(DateType.DD_MM_YYYY)) {
            numberOfDays = calculateNumberOfDays(relativeDate);
        } else {
            result = getDateFromString(DDMMYYYY, relativeDate);
        }

        // Each relative type maps to a reference (TODAY, EM or BM) and a unit: Calendar.DATE or
        // Calendar.MONTH for calendar offsets, a working-day count otherwise.
        if (dateType.equals(DateType.CALENDAR_DATE)) {
            result = getCalendarDays(numberOfDays, Calendar.DATE, DateType.TODAY);
        } else if (dateType.equals(DateType.WORKING_DATE)) {
            // get the next working date
            result = getWorkingDays(numberOfDays, DateType.TODAY);
        } else if (dateType.equals(DateType.CALENDAR_MONTH)) {
            result = getCalendarDays(numberOfDays, Calendar.MONTH, DateType.TODAY);
        } else if (dateType.equals(DateType.EM_CALENDAR_DATE)) { // em calendar date
            result = getCalendarDays(numberOfDays, Calendar.DATE, DateType.EM);
        } else if (dateType.equals(DateType.EM_CALENDAR_MONTH)) {
            result = getCalendarDays(numberOfDays, Calendar.MONTH, DateType.EM);
        } else if (dateType.equals(DateType.EM_WORKING_DATE)) { // em working
                                                                // date
            result = getWorkingDays(numberOfDays, DateType.EM);
        } else if (dateType.equals(DateType.BM_CALENDAR_DATE)) { // bm calendar date
            result = getCalendarDays(numberOfDays, Calendar.DATE, DateType.BM);
        } else if (dateType.equals(DateType.BM_CALENDAR_MONTH)) {
            result = getCalendarDays(numberOfDays, Calendar.MONTH, DateType.BM);
        } else if (dateType.equals(DateType.BM_WORKING_DATE)) { // bm working
                                                                // date
            result = getWorkingDays(numberOfDays, DateType.BM);
        }
        return result;
    }

    public static Date getCalendarDays (int numberOfDays, int calenderDay, DateType typeOfRef) {
        com.ibm.icu.util.Calendar resultCal = com.ibm.icu.util.Calendar.getInstance();

        // relative from End of Month
        if (typeOfRef.equals(DateType.EM)) {
            // The base is the current instant; EM moves it to the last millisecond of this month
            // and BM to midnight of its first day. TODAY keeps the current time of day. On 15
            // March, "bm+1m" then yields 1 April at midnight.
            resultCal = getEndOfMonth(resultCal.getTime());
            // relative from Begin of month
        } else if (typeOfRef.equals(DateType.BM)) {
            resultCal = getStartOfMonth(resultCal.getTime());
        }

        // add the amount to the given calendar field
        resultCal.add(calenderDay, numberOfDays);

        return resultCal.getTime();
    }

    public static Date getWorkingDays (int numberOfDays, DateType typeOfRef) {
        com.ibm.icu.util.Calendar resultCal = com.ibm.icu.util.Calendar.getInstance();
        // The loops need a non-negative count; the sign only picks the direction.
        int tmp = Math.abs(numberOfDays);

        // Same month references as getCalendarDays, applied before counting working days.
        if (typeOfRef.equals(DateType.EM)) {
            resultCal = getEndOfMonth(resultCal.getTime());
            // relative from Begin of month
        } else if (typeOfRef.equals(DateType.BM)) {
            resultCal = getStartOfMonth(resultCal.getTime());
        }

        // for next working days
        if (numberOfDays > 0) {
            // Each step moves one day and then skips forward past non-working days, so +1 from a
            // Friday lands on Monday. With a count of zero neither loop runs and the reference day
            // is returned unchanged.
            for (int i = 0; i < tmp; i++) {
                // add one days
                resultCal.add(Calendar.DATE, 1);
                // check if day if a working day or not
                belgianFixedHolidaysAndWeekEnds(resultCal, 1);
            }
            // for previous working days
        } else {
            // Backward counting skips non-working days backward, so -1 from a Monday lands on the
            // previous Friday.
            for (int i = 0; i < tmp; i++) {
                // substract one day
                resultCal.add(Calendar.DATE, -1);
                // check if day if a working day or not
                belgianFixedHolidaysAndWeekEnds(resultCal, -1);
            }
        }
        return resultCal.getTime();

    }

    /**
     * value is the step direction, +1 or -1, and must not be zero or the loop would not move.
     */
    private static void belgianFixedHolidaysAndWeekEnds (final com.ibm.icu.util.Calendar resultCal,
                                                         final int value) {
        // Only weekends and fixed-date holidays are tested; holidays that move from year to year
        // are not in the list.
        while (
        resultCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||

        resultCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||

        // New Year’s Day
        (resultCal.get(Calendar.MONTH) == Calendar.JANUARY && resultCal.get(Calendar.DATE) == 1) ||

        // Labour Day
        (resultCal.get(Calendar.MONTH) == Calendar.MAY && resultCal.get(Calendar.DATE) == 1) ||

        // National holiday
        (resultCal.get(Calendar.MONTH) == Calendar.JULY && resultCal.get(Calendar.DATE) == 21)

        // Assumption day
        || (resultCal.get(Calendar.MONTH) == Calendar.AUGUST && resultCal.get(Calendar.DATE) == 15)

        // All Saints’ Day
        || (resultCal.get(Calendar.MONTH) == Calendar.NOVEMBER && resultCal.get(Calendar.DATE) == 1)

        // Armistice Day
        || (resultCal.get(Calendar.MONTH) == Calendar.NOVEMBER && resultCal.get(Calendar.DATE) == 11)

        // Christmas Day
        || (resultCal.get(Calendar.MONTH) == Calendar.DECEMBER && resultCal.get(Calendar.DATE) == 25)) {

            // Repeats until a working day is reached, so 25 December on a Saturday, stepping
            // forward, moves to Sunday 26 and then Monday 27.
            resultCal.add(Calendar.DATE, value);
        }
    }

    public static com.ibm.icu.util.Calendar getStartOfMonth (Date date) {
        // initialize current date with date value
        com.ibm.icu.util.Calendar resultCal = com.ibm.icu.util.Calendar.getInstance();
        // Uses the default time zone; the returned calendar is midnight of the first day of the
        // date's month.
        resultCal.setTime(date);

        // get the first day of the month
        resultCal.set(Calendar.DAY_OF_MONTH, 1);

        // reset all hours to the first hour
        resultCal.set(Calendar.HOUR_OF_DAY, 0);
        // Every time field is cleared so comparisons against the result are not shifted by the
        // time of day.
        resultCal.set(Calendar.MILLISECOND, 0);
        resultCal.set(Calendar.SECOND, 0);
        resultCal.set(Calendar.MINUTE, 0);

        return resultCal;
    }

    public static com.ibm.icu.util.Calendar getEndOfMonth (Date date) {
        com.ibm.icu.util.Calendar resultCal = com.ibm.icu.util.Calendar.getInstance();
        // Adding a month first and resetting the day afterwards means clamping does no harm: 31
        // January 2024 becomes 29 February, then 1 February at midnight, then minus one
        // millisecond gives 31 January 23:59:59.999.
        resultCal.setTime(date);
        // set the the first day of next month
        resultCal.add(Calendar.MONTH, 1);
        resultCal.set(Calendar.DAY_OF_MONTH, 1);

        // reset all hours to the first hour
        resultCal.set(Calendar.HOUR_OF_DAY, 0);
        // Time fields are zeroed so the final subtraction lands on 23:59:59.999 of the last day.
        resultCal.set(Calendar.MILLISECOND, 0);
        resultCal.set(Calendar.SECOND, 0);
        resultCal.set(Calendar.MINUTE, 0);

        // subtract one mili second
        resultCal.add(Calendar.MILLISECOND, -1);

        return resultCal;
    }

    /**
     * @param file
     * @return true if the file is locked
     * @throws IOException
     */
    public static boolean isFileLocked (File file) throws IOException {
        // A file that does not exist reports false; a null file throws on the exists() call.
        boolean result = false;
        FileLock lock = null;
        FileChannel channel = null;
        try {
            if (file.exists()) {
                try {
                    // Read and write access is needed because tryLock takes an exclusive lock.
                    channel = new RandomAccessFile(file, "rw").getChannel();
                } catch (FileNotFoundException e) {
                    logger.error(e, e);
                    // An existing file that cannot be opened for reading and writing counts as
                    // locked.
                    return true;
                }

                try {
                    // tryLock does not wait; null means another process holds a lock on the file.
                    lock = channel.tryLock();
                    if (lock == null) {
                        result = true;
                    }
                } catch (OverlappingFileLockException e) {
                    // This exception means a lock on the file is already held inside this JVM,
                    // which also counts as locked.
                    result = true;
                    lock = null;
                    channel = null;
                }
            }
        } finally {
            // A lock acquired only for the probe is released straight away and the channel closed,
            // so the probe leaves the file as it found it.
            if (lock != null) {
                lock.release();
            }

            if (channel != null) {
                channel.close();
            }
        }

        return result;
    }

    /**
     * Compares calendar days in the default time zone, ignoring the time of day; null on either
     * side returns false.
     */
    public static boolean isBefore (Date aDate,
                                    Date otherDate) {
        if (aDate == null || otherDate == null) {
            return false;
        }

        // Converting to calendars lets the overload below compare day fields; 08:00 and 20:00 on
        // the same day give false.
        com.ibm.icu.util.Calendar cal1 = com.ibm.icu.util.Calendar.getInstance();
        cal1.setTime(aDate);
        com.ibm.icu.util.Calendar cal2 = com.ibm.icu.util.Calendar.getInstance();
        cal2.setTime(otherDate);
        return isBefore(cal1, cal2);
    }

    public static boolean isBefore (com.ibm.icu.util.Calendar aCalendar,
                                    com.ibm.icu.util.Calendar otherCalendar) {
        if (aCalendar == null || otherCalendar == null) {
            return false;
        }

        // Fields are compared from coarsest to finest: era, then year, then day of year; the first
        // difference decides.
        if (aCalendar.get(Calendar.ERA) < otherCalendar.get(Calendar.ERA)) {
            return true;
        } else if (aCalendar.get(Calendar.ERA) > otherCalendar.get(Calendar.ERA)) {
            return false;
        } else if (aCalendar.get(Calendar.YEAR) < otherCalendar.get(Calendar.YEAR)) {
            return true;
        } else if (aCalendar.get(Calendar.YEAR) > otherCalendar.get(Calendar.YEAR)) {
            return false;
        } else if (aCalendar.get(Calendar.DAY_OF_YEAR) < otherCalendar.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        // Equal days, and later days in the same year, return false, so the relation is strictly
        // before.
        return false;
    }
}
