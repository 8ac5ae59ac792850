/*
 * Describes one table column: its value type, index, decimals in the database and display format.
 * It also holds the fieldSpecialNotInDb flag and the rule codes for getting and setting the value.
 * Subclasses fix the type through the constructor and fill in the rest; the type cannot change
 * afterwards.
 */
package it.melretix.android.wrapper.db;

public class DbTableFieldBean {

	// TIPO CAMPO
	public static final short FIELD_TYPE_UNKNOWNED = -1;
	public static final short FIELD_TYPE_STRING = 0;
	public static final short FIELD_TYPE_DOUBLE = 1;

	// DISPLAY DEL CAMPO
    public static final short FIELD_DISPLAY_FMT_UNKNOWNED = -1;
    /**
     * Display format codes. Note that 0 is also the int default; see fieldDisplayFormat.
     */
    public static final short FIELD_DISPLAY_FMT_QTA = 0;
    public static final short FIELD_DISPLAY_FMT_STRING = 5;
    public static final short FIELD_DISPLAY_FMT_ESCAPED = 6;

	public static final short FIELD_INDEX_UNKNOWN = -1;
	/**
	 * UNKNOWN (-3) is the starting value of both rule fields. The other codes are stored as given,
	 * and this class attaches no behaviour to any of them.
	 */
	public static final short FIELD_RULE_UNKNOWN = -3;
	public static final short FIELD_RULE_GET = -2;
	public static final short FIELD_RULE_SET = -1;
	public static final short FIELD_RULE_NONE = 0;
	public static final short FIELD_RULE_FULLADDRESS = 1;
	public static final short FIELD_RULE_DDEST = 2;
	public static final short FIELD_RULE_ORD_STATUS = 3;
	public static final short FIELD_RULE_CAPLOCPROV = 4;

	private String fieldName;
	private short fieldType = FIELD_TYPE_UNKNOWNED;
	/**
	 * Stays at -1 until a caller assigns an index through the public setter.
	 */
	private int fieldIndex = FIELD_INDEX_UNKNOWN;
	private int fieldDecimalInDb = 0;
	/**
	 * Has no initializer, so Java would leave it at 0 (FIELD_DISPLAY_FMT_QTA); the constructor
	 * overwrites it with FIELD_DISPLAY_FMT_UNKNOWNED.
	 */
	private int fieldDisplayFormat;
	private boolean fieldSpecialNotInDb = false;
	private int fieldSpecialRuleGet = FIELD_RULE_UNKNOWN;
	private int fieldSpecialRuleSet = FIELD_RULE_UNKNOWN;

	/**
	 * Any type other than STRING or DOUBLE is stored as UNKNOWNED, so new DbTableFieldBean((short)
	 * 7) gets type -1. Every other attribute is reset, so a subclass starts from known values.
	 */
	public DbTableFieldBean(short fldtype) {
		// solo i tipi noti sono accettati
		switch (fldtype) {
			case FIELD_TYPE_STRING:
			case FIELD_TYPE_DOUBLE:
				this.setFieldType(fldtype);
				break;
			default:
				this.setFieldType(FIELD_TYPE_UNKNOWNED);
				break;
		}
		this.setFieldDecimalInDb(0);
		this.setFieldIndex(FIELD_INDEX_UNKNOWN);
		this.setFieldDisplayFormat(FIELD_DISPLAY_FMT_UNKNOWNED);
		this.setFieldName(null);
		this.setFieldSpecialNotInDb(false);
		this.setFieldSpecialRuleGet(FIELD_RULE_UNKNOWN);
		this.setFieldSpecialRuleSet(FIELD_RULE_UNKNOWN);
	}

	public boolean isFieldSpecialNotInDb() {
		return fieldSpecialNotInDb;
	}

	public void setFieldSpecialNotInDb(boolean fieldSpecialNotInDb) {
		this.fieldSpecialNotInDb = fieldSpecialNotInDb;
	}

	public int getFieldSpecialRuleGet() {
		return fieldSpecialRuleGet;
	}

	public void setFieldSpecialRuleGet(int fieldSpecialRuleGet) {
		this.fieldSpecialRuleGet = fieldSpecialRuleGet;
	}

	public int getFieldSpecialRuleSet() {
		return fieldSpecialRuleSet;
	}

	public void setFieldSpecialRuleSet(int fieldSpecialRuleSet) {
		this.fieldSpecialRuleSet = fieldSpecialRuleSet;
	}

	public short getFieldType() {
		return fieldType;
	}

	/**
	 * Private, so only the constructor ever sets the type.
	 */
	private void setFieldType(short fieldType) {
		this.fieldType = fieldType;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Name, display format and decimals have protected setters, so only subclasses and this
	 * package can change them after construction.
	 */
	protected void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getFieldDisplayFormat() {
		return fieldDisplayFormat;
	}

	protected void setFieldDisplayFormat(int fieldDisplayFormat) {
		this.fieldDisplayFormat = fieldDisplayFormat;
	}

	protected void setFieldDecimalInDb(int fieldDecimalInDb) {
		this.fieldDecimalInDb = fieldDecimalInDb;
	}

	public int getFieldDecimalInDb() {
		return fieldDecimalInDb;
	}

}
