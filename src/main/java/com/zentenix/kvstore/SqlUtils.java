/*
 * Turns a SqlBuilder into the clause appended to a select; a null builder gives an empty clause.
 */
package com.zentenix.kvstore;

import android.text.TextUtils;

/**
 * 说明: sql数据转换
 */

public class SqlUtils {

	public static String toClause(SqlBuilder sqlBuilder) {
		if (sqlBuilder == null) {
			sqlBuilder = new SqlBuilder();
		}
		String s = sqlBuilder.build();
		if (TextUtils.isEmpty(s)) {
			s = "";
		}
		return s;
	}
}
