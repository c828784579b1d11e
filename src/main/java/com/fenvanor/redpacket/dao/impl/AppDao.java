/*
 * Maps rows of the tb_app table to AppDetailEntity objects and back, and provides the lookups and
 * writes around app downloads. parseEntity and parseValues are the two halves of that mapping and
 * must use the same column names. Every query method builds a SELECT, runs it inside a
 * transaction, and closes its cursor in a finally block. On any exception a query prints the stack
 * trace and returns its default. Rows are matched either by app_id or by app_name, and callers
 * pass a package name as app_name. Writes are wrapped in an IDoWork callback and handed to the
 * inherited doWork.
 */
package com.fenvanor.redpacket.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenvanor.redpacket.dao.Dao;
import com.fenvanor.redpacket.entity.AppDetailEntity;
import com.fenvanor.redpacket.entity.EntityModel;
import com.fenvanor.redpacket.network.download.AppDownloader;

import java.util.ArrayList;
import java.util.List;

public class AppDao extends Dao {

	@Override
	public EntityModel parseEntity(Cursor cursor) {
		AppDetailEntity entity = new AppDetailEntity();
		entity.setId(String.valueOf(getLong(cursor, "app_id")));
		entity.setName(getString(cursor, "app_name"));
		entity.setIcon(getString(cursor, "app_icon"));
		entity.setTitle(getString(cursor, "app_title"));
		entity.setType(getString(cursor, "app_type"));
		entity.setSummary(getString(cursor, "app_summary"));
		entity.setApk_url(getString(cursor, "app_url"));

		// 病毒、广告、隐私信息 1:有 0:没有
		entity.setVirus(getInt(cursor, "app_virus"));
		entity.setAd(getInt(cursor, "app_ad"));
		entity.setPrivacy(getInt(cursor, "app_privacy"));

		entity.setOfficial(getInt(cursor, "app_official"));
		entity.setSize(getString(cursor, "app_size"));

		// 红包值
		String reward = getString(cursor, "app_reward");
		// A NULL column leaves reward null. Text such as "1.5" becomes 1.5f. Text that is not a
		// number throws, and the calling query's catch then returns its default result.
		entity.setReward(reward == null ? null : Float.valueOf(reward));
		entity.setInstall_count(getString(cursor, "app_install"));
		// Holds one of the AppDetailEntity.UPDATE_STATE_* codes.
		entity.setUpdateState((getInt(cursor, "update_state")));

		// The column holds JSON array text, which the setter parses back into an array.
		entity.setLarge_snapshots(getString(cursor, "app_largesnapshots"));
		entity.setKilobyte(getInt(cursor, "app_kilobyte"));
		return entity;
	}

	@Override
	public ContentValues parseValues(EntityModel model) {
		// Only AppDetailEntity models are accepted, and anything else fails this cast. Snapshots,
		// missions and the snapshot width and height are not written, so they are unset after a
		// save and reload.
		AppDetailEntity appEntity = (AppDetailEntity) model;
		ContentValues contentValues = new ContentValues();
		contentValues.put("app_id", appEntity.getId());
		contentValues.put("app_name", appEntity.getName());
		contentValues.put("app_icon", appEntity.getIcon());
		contentValues.put("app_title", appEntity.getTitle());
		contentValues.put("app_type", appEntity.getType());
		contentValues.put("app_summary", appEntity.getSummary());
		contentValues.put("app_url", appEntity.getApk_url());

		contentValues.put("app_virus", appEntity.getVirus());
		contentValues.put("app_ad", appEntity.getAd());
		contentValues.put("app_privacy", appEntity.getPrivacy());

		contentValues.put("app_official", appEntity.getOfficial());
		contentValues.put("app_size", appEntity.getSize());
		// Stored as text (NULL when there is no reward) and read back with Float.valueOf in
		// parseEntity, so both sides must stay in step.
		contentValues.put("app_reward", appEntity.getReward() == null ? null : appEntity.getReward() + "");
		contentValues.put("app_install", appEntity.getInstall_count());

		contentValues.put("update_state", appEntity.getUpdateState());
		contentValues.put("app_largesnapshots", appEntity.getLarge_snapshots());
		contentValues.put("app_kilobyte",appEntity.getKilobyte());
		return contentValues;
	}

	/**
	 * 判断app信息在数据库中是否存在
	 * 
	 * @param id
	 *            应用ID
	 * @return 布尔值
	 */
	public boolean isExist(long id) {
		// Stays false both when no row has this app_id and when the query throws.
		boolean isExist = false;
		try {
			// The transaction is marked successful only if the query completes. endTransaction in
			// the outer finally always runs, so a failed query still ends the transaction.
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("tb_app")
					.append(" where ").append("app_id").append(" = ?");
			try {
				cursor = db.rawQuery(sql.toString(),
						new String[] { String.valueOf(id) });
				// Only whether a first row exists matters, so duplicate ids give the same answer.
				if (cursor.moveToFirst()) {
					isExist = true;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return isExist;
	}

	/**
	 * 根据appid获取app详情
	 * 
	 */
	public AppDetailEntity getAppById(long appid) {
		// Stays null when no row matches or when the query fails.
		AppDetailEntity entity = null;
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("tb_app")
					.append(" where ").append("app_id").append(" = ?");
			try {
				cursor = db.rawQuery(sql.toString(),
						new String[] { String.valueOf(appid) });
				if (cursor.moveToFirst()) {
					// When several rows share the id, only the first one is mapped.
					entity = (AppDetailEntity) parseEntity(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return entity;
	}

	/**
	 * 根据包名获取app下载状态
	 * 
	 * @param downloadPackageName
	 *            包名
	 * @return different status
	 */
	public int getAppStatusByName(String downloadPackageName, List<String> types) {

		// -1 is returned when the name is neither downloading nor listed in types and no row has
		// this app_name, or when the query fails.
		int state = -1;
		// Checked first: the name the downloader reports as current gives DOWNLOADING, whatever
		// the table holds.
		if (AppDownloader.getInstance().getDownloadingName()
				.equals(downloadPackageName)) {
			return AppDetailEntity.UPDATE_STATE_DOWNLOADING;
		}
		// A name found in types gives DOWNLOADED before the database is read. A null or empty list
		// skips this step.
		if (types != null && types.size() != 0) {
			for (String s : types) {
				if (s.equals(downloadPackageName)) {
					return AppDetailEntity.UPDATE_STATE_DOWNLOADED;
				}
			}
		}
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("tb_app")
					.append(" where ").append("app_name").append(" = ?");
			try {
				cursor = db.rawQuery(sql.toString(),
						new String[] { String.valueOf(downloadPackageName) });
				if (cursor.moveToFirst()) {
					// Otherwise the stored update_state of the first row with this app_name is
					// returned unchanged.
					state = getInt(cursor, "update_state");
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return state;
	}

	/**
	 * 根据包名获取app
	 * 
	 * @param downloadPackageName
	 *            包名
	 * @return 应用实体
	 */
	public AppDetailEntity getAppByDownloadName(String downloadPackageName) {

		// Same app_name lookup as getAppByPkgName. Returns null when no row matches or when the
		// query fails.
		AppDetailEntity entity = null;
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("tb_app")
					.append(" where ").append("app_name").append(" = ?");
			try {
				cursor = db.rawQuery(sql.toString(),
						new String[] { downloadPackageName });
				if (cursor.moveToFirst()) {
					entity = (AppDetailEntity) parseEntity(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return entity;
	}

	/**
	 * 获取等待下载和暂停下载的应用列表
	 * 
	 * @return 应用列表
	 */
	public List<AppDetailEntity> getAppsDownloading() {
		List<AppDetailEntity> appList = new ArrayList<AppDetailEntity>();
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			// Selects rows that are waiting or paused. Sorting update_state in descending order
			// puts paused apps (503) ahead of waiting ones (501).
			sql.append("SELECT * FROM ")
					.append("tb_app")
					.append(" where ")
					.append("update_state")
					.append(" = ?")
					.append(" or ")
					.append("update_state")
					.append(" = ?")
					.append(" order by ")
					.append("update_state")
					.append(" DESC");

			try {
				cursor = db.rawQuery(sql.toString(), new String[] {
						AppDetailEntity.UPDATE_STATE_WAITING + "",
						AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE + "" });
				// Every matching row is mapped, so the result is an empty list, never null, when
				// nothing matches.
				while (cursor.moveToNext()) {
					AppDetailEntity entity = (AppDetailEntity) parseEntity(cursor);
					appList.add(entity);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return appList;
	}

	/**
	 * 获取等待下载和暂停下载的应用数量
	 * 
	 * @return 数量
	 */
	public int getAppsDownloadingCount() {
		int num = 0;
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			// The count is aliased as able so it can be read by that name below. The filter is the
			// same as in getAppsDownloading, so the count equals that list's size.
			sql.append("SELECT Count(*) able FROM ")
					.append("tb_app").append(" where ")
					.append("update_state").append(" = ?").append(" or ")
					.append("update_state").append(" = ?");

			try {
				cursor = db.rawQuery(
						sql.toString(),
						new String[] {
								AppDetailEntity.UPDATE_STATE_WAITING + "",
								AppDetailEntity.UPDATE_STATE_DOWNLOAD_PAUSE
										+ "" });
				// COUNT(*) yields a single row, so the loop runs once. num stays 0 if the query
				// fails.
				while (cursor.moveToNext()) {
					num = cursor.getInt(cursor.getColumnIndex("able"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return num;
	}

	/**
	 * 保存app信息
	 * 
	 * @param appEntity
	 *            应用实体
	 */
	public void saveAppByDownload(final AppDetailEntity appEntity) {

		// The existence check and the write both happen in this one callback.
		doWork(new IDoWork() {

			@Override
			public void dowork() {
				String appid = appEntity.getId();
				// Existence is decided by app_id, so the entity id must parse as a long. An
				// unknown id inserts the full row from parseValues.
				if (!isExist(Long.parseLong(appid))) {
					ContentValues values = parseValues(appEntity);
					db.insert("tb_app", null, values);
				} else {
					// For a known id only update_state changes, and this update matches rows by
					// app_name, not by id.
					ContentValues contentValues = new ContentValues();
					contentValues.put("update_state",
							appEntity.getUpdateState());
					db.update("tb_app", contentValues,
							"app_name=?", new String[] { String
									.valueOf(appEntity.getName()) });
				}
			}
		});
	}

	/**
	 * 根据下载包名删除appDetail中的应用
	 * 
	 * @param appEntity
	 *            应用实体
	 */
	public void deleteAppByDownloadUrl(final AppDetailEntity appEntity) {

		doWork(new IDoWork() {

			@Override
			public void dowork() {
				// Deletes every row whose app_name equals the entity's name. No other field of the
				// entity is used.
				db.delete("tb_app",
						"app_name = ?", new String[] { appEntity.getName() });
			}
		});
	}

	/**
	 * 查找app根据包名
	 * 
	 * @param downloadPackageName
	 *            包名
	 */
	public AppDetailEntity getAppByPkgName(String downloadPackageName) {
		// Returns the first row whose app_name equals the given package name, or null when none
		// matches or the query fails.
		AppDetailEntity entity = null;
		try {
			db.beginTransaction();
			Cursor cursor = null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ").append("tb_app")
					.append(" where ").append("app_name").append(" = ?");
			try {
				cursor = db.rawQuery(sql.toString(),
						new String[] { downloadPackageName });
				if (cursor.moveToFirst()) {
					entity = (AppDetailEntity) parseEntity(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return entity;
	}

	/**
	 * Deletes every tb_app row with this app_name inside a doWork callback. Finding no matching
	 * row is not treated as an error.
	 */
	public void deleteAppBypkgName(final String packageName) {
		doWork(new IDoWork() {

			@Override
			public void dowork() {
				db.delete("tb_app", "app_name = ?",
						new String[] { packageName });
			}
		});
	}

}
