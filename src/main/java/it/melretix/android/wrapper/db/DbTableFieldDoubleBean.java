/*
 * A column descriptor fixed to FIELD_TYPE_DOUBLE. The shorter constructor passes special as false
 * and leaves both rules UNKNOWN; the longer one sets every attribute.
 */
package it.melretix.android.wrapper.db;

public class DbTableFieldDoubleBean extends DbTableFieldBean {

	public DbTableFieldDoubleBean(String name, int displayFormat, int decimalInDb) {
		this(name, displayFormat, decimalInDb, false, DbTableFieldBean.FIELD_RULE_UNKNOWN,
				DbTableFieldBean.FIELD_RULE_UNKNOWN);
	}

	public DbTableFieldDoubleBean(String name, int displayFormat, int decimalInDb, boolean special,
			int ruleGet, int ruleSet) {
		super(FIELD_TYPE_DOUBLE);
		this.setFieldDecimalInDb(decimalInDb);
		this.setFieldDisplayFormat(displayFormat);
		this.setFieldIndex(FIELD_INDEX_UNKNOWN);
		this.setFieldName(name);
		this.setFieldSpecialNotInDb(special);
		this.setFieldSpecialRuleGet(ruleGet);
		this.setFieldSpecialRuleSet(ruleSet);
	}

}
