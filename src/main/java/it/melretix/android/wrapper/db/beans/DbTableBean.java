/*
 * Stores one table row's values as strings in a per-instance map keyed by field name, with
 * per-field attributes such as a color kept in the same map under suffixed keys. Subclasses supply
 * the field definitions, and these are indexed lazily into a static map shared by every instance
 * with the same tag. Values enter from a cursor, by column position or by column name, or from
 * strings and doubles. They leave through the same definition lookup, which applies display
 * formatting. Static helpers parse, round and validate numbers, and build SQL literal fragments
 * with quotes doubled.
 */
package it.melretix.android.wrapper.db.beans;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import it.melretix.android.wrapper.db.DbTableFieldBean;
import it.melretix.android.wrapper.util.AppContext;
import it.melretix.android.wrapper.util.ConfigFile;
import it.melretix.android.wrapper.util.IniKey;
import it.melretix.android.wrapper.util.LogIt;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class DbTableBean {
    private static final String TAG = "DbTableBean";

    /**
     * Row identifier kept apart from dbFieldValues, so it never appears in get() or in the SQL
     * fragment builders.
     */
    private long mId;

    public long getMId() {
        return this.mId;
    }

    public void setMId(long _id) {
        this.mId = _id;
    }

    /**
     * Suffix appended to a field name to form the key of its color attribute, for example "price"
     * becomes "price.attr.color".
     */
    private static final String AttrColor = ".attr.color";
    private static final String AttrUnknown = ".attr.unknown";
    /**
     * Upper bound of the attribute types that get() copies; with 1, only type 0 (color) is looked
     * up.
     */
    private static final int AttributesTypeMax = 1;

    /**
     * Attribute type accepted by getFieldAttrName and setFieldAttrInt; it is the only type with
     * its own key suffix.
     */
    public static final int AttrColorType = 0;

    /**
     * Per-instance store of field and attribute values as text, with doubles stored as their
     * string form; a string column read as SQL NULL is stored as a null value under its key.
     */
    protected Map<String, String> dbFieldValues = new HashMap<String, String>();
    /**
     * Cache of field definitions keyed by getFieldsTypeTag, then by field name, shared by all
     * instances and filled on first use for each tag.
     */
    protected static Map<String, Map<String, DbTableFieldBean>> dbClassTagsFields;

    static {
        dbClassTagsFields = new HashMap<String, Map<String, DbTableFieldBean>>();
    }

    /**
     * Quantity decimals read from configuration; -1 means not yet loaded, and after the first
     * quantity format the value is kept for the life of the process.
     */
    private static int decQta = -1;

    /**
     * Records each definition's array position through setFieldIndex, then maps its name to it. If
     * two definitions share a name, the later one wins the map slot, but both still get an index.
     */
    private static Map<String, DbTableFieldBean> setFieldsInMap(DbTableBean bean, DbTableFieldBean[] fieldNames) {
        Map<String, DbTableFieldBean> dbFieldsType = new HashMap<String, DbTableFieldBean>();
        for (int ii = 0; ii < fieldNames.length; ii++) {
            fieldNames[ii].setFieldIndex(ii);
            dbFieldsType.put(fieldNames[ii].getFieldName(), fieldNames[ii]);
        }
        return dbFieldsType;
    }

    /**
     * Resolves a field name to its definition, building the tag's cache on the first call; returns
     * null for unknown names, and every caller logs that case and skips the field.
     */
    private static DbTableFieldBean getDBFieldTypeBean(DbTableBean bean, String fieldName) {
        String classTag = bean.getFieldsTypeTag();
        Map<String, DbTableFieldBean> dbFieldsType = dbClassTagsFields.get(classTag);
        if (dbFieldsType == null) {
            // add fields to map
            dbFieldsType = setFieldsInMap(bean, bean.getFieldsType());
            dbClassTagsFields.put(classTag, dbFieldsType);
        }
        if (dbFieldsType.containsKey(fieldName)) {
            return dbFieldsType.get(fieldName);
        }
        return null;
    }

    /**
     * get field as string
     *
     * @param bean   DbTableBean
     * @param cursor db cursor
     * @param pos    position into fields
     * @return field as String
     */
    private static String getFieldStringByPos(DbTableBean bean, Cursor cursor, int pos) {
        return cursor.getString(pos);
    }

    /**
     * get field as double
     *
     * @param cursor db cursor
     * @param pos    position into fields
     * @return field as double
     */
    private static double getFieldDoubleByPos(DbTableBean bean, Cursor cursor, int pos) {
        return cursor.getDouble(pos);
    }

    /**
     * get field as string
     *
     * @param cursor db cursor
     * @param pos    index of the field into the field types
     * @return field as String
     */
    private static String getFieldString(DbTableBean bean, Cursor cursor, int pos) {
        // pos is an index into the definitions array, not a cursor column; the column is found by
        // the definition's name.
        DbTableFieldBean[] fieldsType = bean.getFieldsType();
        DbTableFieldBean fieldType = fieldsType[pos];
        String fieldName = fieldType.getFieldName();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no column with
        // that name.
        return cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
    }

    /**
     * get field as double
     *
     * @param cursor db cursor
     * @param pos    index of the field into the field types
     * @return field as double
     */
    private static double getFieldDouble(DbTableBean bean, Cursor cursor, int pos) {
        DbTableFieldBean[] fieldsType = bean.getFieldsType();
        DbTableFieldBean fieldType = fieldsType[pos];
        String fieldName = fieldType.getFieldName();
        return cursor.getDouble(cursor.getColumnIndexOrThrow(fieldName));
    }

    /**
     * Set a field value including attributes
     *
     * @param bean           DbTableBean
     * @param cursor         DB cursor
     * @param fieldAttrIndex field position into cursor
     * @param fieldName      field (or attribute) name
     */
    public static void setFieldByPos(DbTableBean bean, Cursor cursor, int fieldAttrIndex, String fieldName) {
        // The type comes from the definition named fieldName, but the value is read from cursor
        // column fieldAttrIndex, so the caller must pass the column that actually holds that
        // field, as when walking columns with their names.
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(bean, fieldName);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "setFieldByPos: field not supported =" + fieldName);
            return;
        }
        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_STRING: {
                // A SQL NULL comes back as null and is stored under the key, so a later
                // getFieldValue finds the key and passes null into string formatting.
                String val = getFieldStringByPos(bean, cursor, fieldAttrIndex);
                if (val != null) {
                    bean.dbFieldValues.put(fieldName, val);
                } else {
                    bean.dbFieldValues.put(fieldName, val);
                }
                break;
            }
            case DbTableFieldBean.FIELD_TYPE_DOUBLE: {
                double val = getFieldDoubleByPos(bean, cursor, fieldAttrIndex);
                // Double.toString may produce exponent form, for example 0.0001 becomes "1.0E-4";
                // getDoubleValue reads that form back through Double.parseDouble.
                bean.dbFieldValues.put(fieldName, Double.toString(val));
                break;
            }
            default:
                LogIt.e(TAG, fieldName + " not implemented");
                break;
        }
    }

    /**
     * Set a field value including attributes
     *
     * @param bean      DbTableBean
     * @param cursor    DB cursor
     * @param fieldName field (or attribute) name
     */
    public static void setField(DbTableBean bean, Cursor cursor, String fieldName) {
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(bean, fieldName);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "setField: field not supported =" + fieldName);
            return;
        }

        // The index was stamped by setFieldsInMap during the lookup just above, so it is valid at
        // this point.
        int fieldAttrIndex = dbFieldTypeBean.getFieldIndex();

        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_STRING: {
                String val = getFieldString(bean, cursor, fieldAttrIndex);
                if (val != null) {
                    bean.dbFieldValues.put(fieldName, val);
                } else {
                    bean.dbFieldValues.put(fieldName, val);
                }
                break;
            }
            case DbTableFieldBean.FIELD_TYPE_DOUBLE: {
                double val = getFieldDouble(bean, cursor, fieldAttrIndex);
                bean.dbFieldValues.put(fieldName, Double.toString(val));
                break;
            }
            default:
                LogIt.e(TAG, fieldName + " not implemented");
                break;
        }
    }


    /**
     * Set a field value including attributes
     *
     * @param bean       DbTableBean
     * @param fieldName  field (or attribute) name
     * @param fieldValue A String value
     */
    public static void setField(DbTableBean bean, String fieldName, String fieldValue) {
        // Stores the text as given, with no rounding, for both string and double fields; a double
        // field stored this way is parsed and formatted only when it is read. Types other than
        // these two are ignored without a log entry.
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(bean, fieldName);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "setField: field not supported =" + fieldName);
            return;
        }

        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_STRING:
                // A field flagged as not in the database is stored only when its set rule is
                // FIELD_RULE_SET; under any other rule the call returns and leaves the map
                // unchanged.
                if (dbFieldTypeBean.isFieldSpecialNotInDb()) {
                    switch (dbFieldTypeBean.getFieldSpecialRuleSet()) {
                        case DbTableFieldBean.FIELD_RULE_SET:
                            break;
                        default:
                            // not in db, nothing to do
                            return;
                    }
                }
                bean.dbFieldValues.put(fieldName, fieldValue);
                break;
            case DbTableFieldBean.FIELD_TYPE_DOUBLE:
                if (dbFieldTypeBean.isFieldSpecialNotInDb()) {
                    switch (dbFieldTypeBean.getFieldSpecialRuleSet()) {
                        case DbTableFieldBean.FIELD_RULE_SET:
                            break;
                        default:
                            // not in db, nothing to do
                            return;
                    }
                }
                bean.dbFieldValues.put(fieldName, fieldValue);
                break;
            default:
                break;
        }
    }

    /**
     * Set a double field value including attributes
     *
     * @param bean       DbTableBean
     * @param fieldName  field (or attribute) name
     * @param fieldValue A double value
     */
    public static void setFieldDouble(DbTableBean bean, String fieldName, double fieldValue) {
        // Unlike the string setter, this one rounds at write time, so the stored text already has
        // the display decimals; for example, 3 decimals and 2.5 store "2.500". Non-double fields
        // are ignored silently.
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(bean, fieldName);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "setFieldDouble: field not supported =" + fieldName);
            return;
        }

        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_DOUBLE:
                if (dbFieldTypeBean.isFieldSpecialNotInDb()) {
                    switch (dbFieldTypeBean.getFieldSpecialRuleSet()) {
                        case DbTableFieldBean.FIELD_RULE_SET:
                            break;
                        default:
                            // not in db, nothing to do
                            return;
                    }
                }
                bean.dbFieldValues.put(fieldName, getDoubleFormat(dbFieldTypeBean, fieldValue));
                break;
            default:
                break;
        }
    }

    /**
     * The quantity display format uses the configured decimals (default 3); any other format uses
     * the field's decimals in db. Example: 3 decimals and 1.23456 give "1.235".
     */
    private static String getDoubleFormat(DbTableFieldBean dbFieldTypeBean, double value) {
        String strValue = "";
        switch (dbFieldTypeBean.getFieldDisplayFormat()) {
            case DbTableFieldBean.FIELD_DISPLAY_FMT_QTA: // quantity: decimals from configuration
                // Loaded only once; changes to the configuration after the first quantity format
                // are not seen.
                if (decQta < 0) {
                    decQta = ConfigFile.cfgProps.getIntProperty(IniKey.DecQta, IniKey.DecQta_DefVal);
                }
                strValue = utFormattaDouble(value, decQta);
                break;
            default:
                strValue = utFormattaDouble(value, dbFieldTypeBean.getFieldDecimalInDb());
                break;
        }
        return strValue;
    }


    /**
     * Only the escaped display format changes the text; forDB is not consulted.
     */
    private static String getStringFormat(DbTableFieldBean dbFieldTypeBean, String fieldValue, boolean forDB) {
        switch (dbFieldTypeBean.getFieldDisplayFormat()) {
            case DbTableFieldBean.FIELD_DISPLAY_FMT_ESCAPED:
                fieldValue = replaceEscapedChars(fieldValue);
                break;
            default:
                break;
        }
        return fieldValue;
    }

    /**
     * Get a field value including attributes
     *
     * @param fieldKey Field name (or attribute name)
     * @return field value as String
     */
    public String getFieldValue(String fieldKey) {
        // Unknown fields give "", string fields that were never set give null, and double fields
        // that were never set give a formatted zero.
        return getFieldValue(fieldKey, false);
    }

    private String getFieldValue(String fieldKey, boolean forDB) {
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(this, fieldKey);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "getFieldValue: field not supported =" + fieldKey);
            return "";
        }

        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_STRING:
                if (dbFieldTypeBean.isFieldSpecialNotInDb()) {
                }
                // A string field missing from the map falls through to the null return at the end.
                if (dbFieldValues.containsKey(fieldKey)) {
                    return getStringFormat(dbFieldTypeBean, dbFieldValues.get(fieldKey), forDB);
                }
                break;
            case DbTableFieldBean.FIELD_TYPE_DOUBLE:
                if (dbFieldTypeBean.isFieldSpecialNotInDb()) {
                    switch (dbFieldTypeBean.getFieldSpecialRuleGet()) {
                        default:
                            break;
                    }
                }
                if (dbFieldValues.containsKey(fieldKey)) {
                    // The stored text is parsed and then reformatted, so text that cannot be
                    // parsed reads as zero; for example, 2 decimals and stored "abc" give "0.00".
                    return getDoubleFormat(dbFieldTypeBean, getDoubleValue(dbFieldValues.get(fieldKey)));
                }
                // A double field never set still yields text, for example "0.000" for a quantity
                // field with 3 decimals.
                return getDoubleFormat(dbFieldTypeBean, 0);
            default:
                break;
        }
        return null;
    }


    /**
     * Builds " " plus the delimiter plus the number with the field's database decimals in US
     * locale. For example, delimiter "=", 2 decimals and value 3.14159 give " =3.14", then ", "
     * when addComma is set. An unknown field returns only the space and delimiter, and a
     * non-double field gets "?!" in place of the number.
     */
    public String getFieldValueForDBDouble(String fieldDelimiter,
                                           String fieldKey, boolean addComma) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        sb.append(fieldDelimiter);
        DbTableFieldBean dbFieldTypeBean = getDBFieldTypeBean(this, fieldKey);
        if (dbFieldTypeBean == null) {
            LogIt.e(TAG, "getFieldValueForDBDouble: Field not supported=" + fieldKey);
            return sb.toString();
        }

        switch (dbFieldTypeBean.getFieldType()) {
            case DbTableFieldBean.FIELD_TYPE_DOUBLE:
                // The value comes through getFieldValue, so it has already been rounded to the
                // display decimals (the configured ones for quantities) before being rounded again
                // to the database decimals.
                double val = getFieldValueDouble(fieldKey);
                int dec = dbFieldTypeBean.getFieldDecimalInDb();
                String sFormat = "%." + dec + "f";
                String strValue = String.format(Locale.US, sFormat, Double.valueOf(val));
                sb.append(strValue);
                break;
            default:
                sb.append("?!");
                break;
        }
        if (addComma) {
            sb.append(", ");
        }
        return sb.toString();
    }

    public String getFieldValueForDBString(String fieldDelimiter,
                                           String key, boolean addDelimiters, boolean addComma) {
        // Reads through the formatting path, so escaped-format fields are cleaned before quoting.
        String val = getFieldValue(key, true);
        return getValueForDBString(fieldDelimiter, val, addDelimiters, addComma);
    }


    /**
     * Emits an optional " " and delimiter, then the value with each single quote doubled and each
     * double quote prefixed by a backslash. For example, delimiter "=", value it's and
     * addDelimiters true give " ='it''s'". A null or empty value yields just the quote pair when
     * delimiters are requested.
     */
    public static String getValueForDBString(String fieldDelimiter,
                                             String val, boolean addDelimiters, boolean addComma) {
        StringBuilder sb = new StringBuilder();
        if (!AppContext.isNullOrEmpty(fieldDelimiter)) {
            sb.append(" ");
            sb.append(fieldDelimiter);
        }
        if (addDelimiters)
            sb.append("'");
        if (!AppContext.isNullOrEmpty(val)) {
            char c;
            for (int ii = 0; ii < val.length(); ii++) {
                c = val.charAt(ii);
                switch (c) {
                    case '\'':
                        sb.append("''");      // replace ' -> ''
                        break;
                    case '\"':
                        sb.append("\\\"");      // replace " -> \"
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        if (addDelimiters)
            sb.append("'");
        if (addComma) {
            sb.append(", ");
        }
        return sb.toString();
    }

    /*
    mettere le doppie virgolette per lasciarle nel testo *
     */
    public static String replaceEscapedChars(String val) {
        char c;
        if (AppContext.isNullOrEmpty(val))
            return val;
        if (val.contains("\\\""))
            val = val.replace("\\\"", "\"");
        if (val.contains("\\'"))
            val = val.replace("\\'", "''");
        StringBuilder sb = new StringBuilder();
        boolean replaced = false;
        for (int ii = 0; ii < val.length(); ii++) {
            c = val.charAt(ii);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
            else if (Character.isSpace(c))
                sb.append(c);
            else {
                switch (c) {
                    case '\\':
                    case ',':
                    case '+':
                    case '*':
                    case '#':
                    case '$':
                    case '%':
                    case '@':
                    case '!':
                    case '"':
                    case '\'':
                    case '-':
                    case '_':
                    case '.':
                    case '^':
                    case '[':
                    case ']':
                    case '{':
                    case '}':
                    case '&':
                    case '(':
                    case ')':
                    case '/':
                    case '=':
                    case '?':
                    case '>':
                    case ';':
                    case ':':
                    case '<':
                    case '\u00a3':
                    case '|':
                        sb.append(c);
                        break;
                    default:
                        replaced = true;
                        int ic = c;
                        switch (ic) {
                            case 0xfffd:                                // replacement character
                                sb.append('.');
                                break;
                            default:
                                LogIt.d(TAG, "escaped c=" + c + " defined=" + Character.isDefined(ic) + " ic=" + ic);
                                sb.append(' ');
                                break;
                        }
                        break;
                }
            }
        }
        // The rebuilt text is used only when at least one character was substituted; otherwise the
        // text from the two initial replacements is returned.
        if (replaced)
            val = sb.toString();
        return val;
    }

    public double getFieldValueDouble(String fieldKey) {
        // Parses the formatted read value, so precision is that of the display format; for
        // example, a quantity field with 3 decimals and stored 1.23456 returns 1.235.
        String strValue = getFieldValue(fieldKey);
        return getDoubleValue(strValue);
    }

    /**
     * Tries Double.parseDouble first, which accepts forms like "1.5" and "1e3". If that fails, it
     * falls back to a US NumberFormat, which accepts grouping, such as "1,234.5" giving 1234.5,
     * and stops at the first unparseable character, so "12abc" gives 12. Null, empty or wholly
     * unparseable text gives 0, and only the last case is logged.
     */
    public static double getDoubleValue(String strValue) {
        double dbValue = 0;
        if (!AppContext.isNullOrEmpty(strValue)) {
            try {
                dbValue = Double.parseDouble(strValue);
            } catch (Exception ee) {
                try {
                    NumberFormat format = NumberFormat.getInstance(Locale.US);
                    Number number = format.parse(strValue);

                    dbValue = number.doubleValue();
                } catch (Exception e) {
                    LogIt.exc(TAG, "getDoubleValue1", e);
                }
            }
        }
        return dbValue;
    }

    /**
     * Returns true when the text is not acceptable. In the double branch, text that cannot be
     * parsed becomes 0 through getDoubleValue, so it is rejected only when checkZero is set. In
     * the integer branch, "1.5" or out-of-range values throw and give true. A null strValue throws
     * at trim and also gives true.
     */
    public static boolean isNotStrValidNum(String strValue, boolean isDouble, boolean checkNegative, boolean checkZero) {
        boolean isNotValidNum = true;
        if (isDouble) {
            try {
                double val;
                strValue = strValue.trim();
                val = getDoubleValue(strValue);
                if (checkNegative) {
                    if (val < 0)
                        return true;
                }
                if (checkZero) {
                    if ((val == 0))
                        return true;
                }
                return false;
            } catch (Exception ee) {
            }
        } else {
            try {
                int val;
                strValue = strValue.trim();
                val = Integer.parseInt(strValue);
                if (checkNegative) {
                    if (val < 0)
                        return true;
                }
                if (checkZero) {
                    if ((val == 0))
                        return true;
                }
                return false;
            } catch (Exception ee) {
            }
        }
        return isNotValidNum;
    }

    /**
     * Adds one to the parsed value; text that cannot be parsed counts as 0, giving 1.
     */
    public static double incrDoubleValue(String strValue) {
        double dbValue = getDoubleValue(strValue);
        dbValue++;
        return dbValue;
    }

    /**
     * Subtracts one from the parsed value; text that cannot be parsed counts as 0, giving -1.
     */
    public static double decrDoubleValue(String strValue) {
        double dbValue = getDoubleValue(strValue);
        dbValue--;
        return dbValue;
    }


    /**
     * Returns each requested field's formatted value plus any stored attribute for it, with
     * attributes copied raw rather than formatted; an unknown field maps to "".
     */
    public Map<String, String> get(String[] from) {
        int ii, jj, nmax;
        Map<String, String> temp = new HashMap<String, String>();

        for (ii = 0; ii < from.length; ii++) {
            temp.put(from[ii], getFieldValue(from[ii]));
            nmax = AttributesTypeMax;
            for (jj = 0; jj < nmax; jj++) {
                String attrName = getFieldAttrName(from[ii], jj);
                if (dbFieldValues.containsKey(attrName))
                    temp.put(attrName, dbFieldValues.get(attrName));
            }
        }
        return temp;
    }

    /**
     * Formats in US locale with a dot separator and half-up rounding, then turns a negative zero
     * result into a positive one. For example, -0.0004 with 3 decimals gives "-0.000", which
     * becomes "0.000". Any decimal count not listed, including 0, uses no decimals, so 2.5 gives
     * "3".
     */
    public static String utFormattaDouble(double dbValue, int typeDec) {
        String strInfo;
        switch (typeDec) {
            case 1:
                strInfo = String.format(Locale.US, "%.1f", dbValue);
                if ("-0.0".equalsIgnoreCase(strInfo))
                    strInfo = "0.0";
                break;
            case 2:
                strInfo = String.format(Locale.US, "%.2f", dbValue);
                if ("-0.00".equalsIgnoreCase(strInfo))
                    strInfo = "0.00";
                break;
            case 3:
                strInfo = String.format(Locale.US, "%.3f", dbValue);
                if ("-0.000".equalsIgnoreCase(strInfo))
                    strInfo = "0.000";
                break;
            case 4:
                strInfo = String.format(Locale.US, "%.3f", dbValue);
                if ("-0.000".equalsIgnoreCase(strInfo))
                    strInfo = "0.000";
                break;
            case 11:
                strInfo = String.format(Locale.US, "%.11f", dbValue);
                if ("-0.00000000000".equalsIgnoreCase(strInfo))
                    strInfo = "0.0";
                break;
            default:
                strInfo = String.format(Locale.US, "%.0f", dbValue);
                if ("-0".equalsIgnoreCase(strInfo))
                    strInfo = "0";
                break;
        }
        return strInfo;
    }

    /**
     * Uses Italian conventions, with a dot for grouping and a comma for decimals; for example,
     * 1234567.891 with 2 decimals gives "1.234.567,89". A negative zero is shown without its sign.
     */
    public static String utFormattaDoubleWithGrouping(double dbValue, int typeDec) {
        String strInfo;
        switch (typeDec) {
            case 1:
                strInfo = String.format(Locale.ITALY, "%,.1f", dbValue);
                if ("-0,0".equalsIgnoreCase(strInfo)) {
                    strInfo = "0,0";
                }
                break;
            case 2:
                strInfo = String.format(Locale.ITALY, "%,.2f", dbValue);
                if ("-0,00".equalsIgnoreCase(strInfo)) {
                    strInfo = "0,00";
                }
                break;
            case 3:
                strInfo = String.format(Locale.ITALY, "%,.3f", dbValue);
                if ("-0,000".equalsIgnoreCase(strInfo)) {
                    strInfo = "0,000";
                }
                break;
            case 4:
                strInfo = String.format(Locale.ITALY, "%,.3f", dbValue);
                if ("-0,000".equalsIgnoreCase(strInfo)) {
                    strInfo = "0,000";
                }
                break;
            default:
                strInfo = String.format(Locale.ITALY, "%,.0f", dbValue);
                if ("-0".equalsIgnoreCase(strInfo))
                    strInfo = "0";
                break;
        }
        return strInfo;
    }


    /**
     * get attribute name for the field
     *
     * @param fieldName field name
     * @param attrType  type of attribute
     * @return attribute name
     */
    public static String getFieldAttrName(String fieldName, int attrType) {
        // Every attribute type other than AttrColorType gets the same unknown suffix, so all such
        // types share a single key per field.
        StringBuilder sb = new StringBuilder();
        sb.append(fieldName);
        switch (attrType) {
            case AttrColorType:
                sb.append(AttrColor);
                break;
            default:
                sb.append(AttrUnknown);
                break;
        }
        return sb.toString();
    }


    /**
     * save attribute as integer into the field values
     *
     * @param bean      DbTableBean
     * @param fieldName field name
     * @param attrType  attribute type (color)
     * @param attrValue attribute value
     */
    public static void setFieldAttrInt(DbTableBean bean, String fieldName, int attrType, int attrValue) {
        String attrName = getFieldAttrName(fieldName, attrType);
        // Stored as decimal text in the value map, so get() finds it by key even though
        // getFieldValue does not know attribute names.
        bean.dbFieldValues.put(attrName, attrValue + "");
    }

    /**
     * Splits on the dot. The integer part is parsed as an int, and the fraction digits are divided
     * by 10 once per digit. Example: "12.05" gives 12 + 5/100 = 12.05, and a leading minus takes
     * the fraction too: "-1.5" gives -1.5. Any parse failure, such as an integer part beyond int
     * range, yields 0.
     */
    public static double getDoubleValue(String strValue, String strSeparator) {
        double dbValue = 0;
        try {

            if (AppContext.isNullOrEmpty(strValue)) {
                dbValue = 0;
            } else {
                // Splits on a literal dot; with more than one dot, only the first two parts count,
                // so "12.05.7" gives 12.05. "-0.5" gives -0.5, because the sign is taken from the
                // text and not from the parsed integer 0. A fraction longer than a long can hold
                // fails to parse and gives 0.
                String[] sep = strValue.split("\\.");
                LogIt.d("primo valore", sep[0]);
                if (sep.length > 1)
                    LogIt.d("secondo valore", sep[1]);

                dbValue = Integer.parseInt(sep[0]);
                if (sep.length > 1) {
                    long secondoValore = Long.parseLong(sep[1]);
                    int lunghezza = sep[1].length();
                    double fractionaryPart = secondoValore * 1.0;
                    for (int index = 0; index < lunghezza; index++) {
                        fractionaryPart = fractionaryPart / 10.0;
                    }
                    dbValue += sep[0].startsWith("-") ? -fractionaryPart : fractionaryPart;
                }
                LogIt.d("double finae", "il double finale " + dbValue);
            }
        } catch (Exception ee) {
            LogIt.d(TAG, ee.getMessage());
            dbValue = 0;
        }
        return dbValue;
    }

    /**
     * Must return definitions in the same order on every call, because setField resolves names
     * through indexes stamped on the first call for the tag.
     */
    public abstract DbTableFieldBean[] getFieldsType();

    /**
     * Selects the shared definition cache; beans returning the same tag must have the same
     * definitions.
     */
    public abstract String getFieldsTypeTag();

    /**
     * Maps field names to bitmaps for the given context.
     */
    public abstract Map<String, Bitmap> getIcons(Context context, String[] fieldNames);
}
