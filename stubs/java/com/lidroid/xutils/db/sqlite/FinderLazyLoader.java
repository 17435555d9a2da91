// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Set by DbUtils into each @Finder field of an entity it reads: loads, when asked, the target
 * rows whose targetColumn equals the entity's valueColumn.
 */
public class FinderLazyLoader<T> {
    private final DbUtils db;
    private final Class<T> targetType;
    private final String targetColumn;
    private final Object value;

    public FinderLazyLoader(DbUtils db, Class<T> targetType, String targetColumn, Object value) {
        this.db = db;
        this.targetType = targetType;
        this.targetColumn = targetColumn;
        this.value = value;
    }

    public List<T> getAllFromDb() throws DbException {
        return db.findAll(Selector.from(targetType).where(targetColumn, "=", value));
    }
}
