/*
 * A column descriptor fixed to FIELD_TYPE_STRING with 0 decimals. The one-argument constructor
 * uses FIELD_DISPLAY_FMT_STRING (5), and both shorter constructors pass special as false and leave
 * both rules UNKNOWN.
 */
package it.melretix.android.wrapper.db;

public class DbTableFieldStringBean extends DbTableFieldBean {

	public DbTableFieldStringBean(String name) {
		this(name,FIELD_DISPLAY_FMT_STRING);
	}
	public DbTableFieldStringBean(String name, int formatStr) {
		this(name, false, DbTableFieldBean.FIELD_RULE_UNKNOWN,
				DbTableFieldBean.FIELD_RULE_UNKNOWN,formatStr);
	}
	public DbTableFieldStringBean(String name,  boolean special,
			int ruleGet, int ruleSet,int formatStr) {
		super(FIELD_TYPE_STRING);
		this.setFieldDecimalInDb(0);
		this.setFieldDisplayFormat(formatStr);
		this.setFieldIndex(FIELD_INDEX_UNKNOWN);
		this.setFieldName(name);
		this.setFieldSpecialNotInDb(special);
		this.setFieldSpecialRuleGet(ruleGet);
		this.setFieldSpecialRuleSet(ruleSet);
	}

}
