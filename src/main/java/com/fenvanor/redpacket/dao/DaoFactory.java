/*
 * Hands out one shared AppDao, building a new one when none exists or its database has been
 * closed.
 */
package com.fenvanor.redpacket.dao;

import com.fenvanor.redpacket.dao.impl.AppDao;

public class DaoFactory {

	private static AppDao appDao;

	public static synchronized AppDao getAppDao() {
		if (appDao == null || !appDao.db.isOpen())
			appDao = new AppDao();
		return appDao;
	}
}
