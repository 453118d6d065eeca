package com.quavanor.hcb.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.utils.Logout;

/**
 * ContentProvider:内容提供者。 对外提供当前用户的用户名和密码。
 */
public class GiftUserProvider extends ContentProvider {

	public static final String AUTOHORITY = "com.quavanor.hcb.provider.userprovider";

	public static final int NAME = 1;
	public static final int PW = 2;

	public static final String COLUMN_NAME = "ANFENG_USER";
	public static final String COLUMN_PW = "ANFENG_PW";
	public static final String TNAME = "anfeng";
	public static final String TPW = "/pw";
	public static final String USERNAME = "/name";

	private static final UriMatcher sMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// 匹配指定的Uri
		sMatcher.addURI(AUTOHORITY, TNAME + USERNAME, NAME);
		sMatcher.addURI(AUTOHORITY, TNAME + TPW, PW);
	}
	public static final String CONTENT_SINGLE_TYPE = "vnd.android.cursor.item/vnd.anfeng.user";
	// 表头的字段名称，即表格中的第一行的字段名，可为空。
	public static final String[] COLUMN_USER_TABLE_PW = { COLUMN_PW };
	public static final String[] COLUMN_USER_TABLE_NAME = { COLUMN_NAME };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = null;
		// 查询指定字段的数据
		switch (sMatcher.match(uri)) {
		case NAME:
			cursor = new MatrixCursor(COLUMN_USER_TABLE_NAME);
			UserBean.UserInfo info=UserBean.UserInfo.getInstance(getContext());
			Object[] row;
			if(TextUtils.isEmpty(info.getMobile())){
				row = new Object[] { info.getUsername() };
			}else{
				row = new Object[] { info.getMobile() };
			}
			
			cursor.addRow(row);
			break;
		case PW:
			cursor = new MatrixCursor(COLUMN_USER_TABLE_PW);
			Object[] pw = new Object[] {
					UserBean.UserInfo.getInstance(getContext()).getUserpwd() };
			cursor.addRow(pw);
			break;
		
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return CONTENT_SINGLE_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateNums = 0;
		switch (sMatcher.match(uri)) {
		case PW:
			Logout.log("COLUMN_PW updated");
			boolean isSuc= UserBean.UserInfo.getInstance(getContext()).savePwd(getContext(),(String) values.get(COLUMN_PW));
			updateNums =isSuc?1:0;
			break;
		}
		return updateNums;
	}
}
