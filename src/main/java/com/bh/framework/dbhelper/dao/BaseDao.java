package com.bh.framework.dbhelper.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 *基础CRUD接口
 * 
 *@param <T> 实体类型
 */
public interface BaseDao<T>
{
    /**
     * 插入一条数据
     * 
     * @param entity entity
     * @return result
     */
    long insert(T entity);

    /**
     * 查询
     * 
     * @param columns columns
     * @param selection selection
     * @param selectionArgs selectionArgs
     * @param groupBy groupBy
     * @param having having
     * @param orderBy orderBy
     * @param limit limit
     * @return entity
     */
    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit);

    /**
     * 删除一条数据
     * 
     * @param id id
     * @return result
     */
    public int delete(int id);

    /**
     * delete
     * 
     * @param ids ids
     */
    void delete(Integer... ids);

    /**
     * 更新一条数据
     * 
     * @param entity entity
     * @return result
     */
    public int update(T entity);

    /**
     * execSql
     * 
     * @param sql sql
     * @param params params
     */
    void execSql(String sql, Object[] params);

    /**
     * find
     * 
     * @return List
     */
    List<T> find();

    /**
     * get
     * 
     * @param id id
     * @return Entity
     */
    T get(int id);
    
	/**
	 * Gives callers the underlying helper for work the other methods do not cover.
	 */
	SQLiteOpenHelper getDbHelper();
	

	/**
	 * Runs raw SQL whose ? placeholders are bound from selectionArgs, and returns the rows as T.
	 */
	public List<T> rawQuery(String sql, String[] selectionArgs);
	
    /**
     * Like rawQuery, but each row comes back as a Map of strings instead of an entity.
     */
    List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);
	
	/**
	 * True when the given SQL, with its bound arguments, finds a match.
	 */
	public  boolean isExist(String sqlExistId, String[] selectionArgs);
    
}
