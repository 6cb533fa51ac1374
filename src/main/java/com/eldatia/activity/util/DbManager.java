/*
 * Wraps one FinalDb (afinal) database named "eldatia" at schema version 8 behind a lazily created
 * singleton. init must run with a Context before anything else; until then db is null, so every
 * write silently does nothing and the finders return null. When an older database is opened, the
 * upgrade listener adds columns to existing bean tables, each guarded by hasColumn so that only
 * missing columns are added. The update helpers load all rows of a bean type through
 * findAllOfType, pick rows in memory, copy fields onto them and write each changed row back with
 * db.update.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.bean.UserBean;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 数据库工具类
 * 
 */
public class DbManager {
    /**
     * Created at most once by the double-checked block in getInstance: the second null test inside
     * the lock stops a second thread that was waiting from creating another instance.
     */
    private static DbManager instance;
    /**
     * Null until init runs; every public method tests it before touching the database.
     */
    private FinalDb db;
    private Context context;

    private DbManager() {

    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call creates the database; later calls replace the stored context but keep
     * the existing FinalDb and its listener.
     */
    public void init(Context context) {
        this.context = context;
        if (db == null) {
            // The version number 8 is compared with the stored one, and onUpgrade runs when the
            // file on disk is older.
            db = FinalDb.create(context, "eldatia", true, 8, new FinalDb.DbUpdateListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    Logger2.getInstance().error("数据库升级了");
                    MyApplication.enabled = true;
                    // Table names are the bean's fully qualified class name with dots replaced by
                    // underscores. Each column check is independent, so a database that already
                    // has some of these columns gains only the missing ones.
                    if (!hasColumn(db, "com_eldatia_activity_bean_UserBean", "pwdStatus")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_UserBean add column pwdStatus String(10)");
                    }
                    if (!hasColumn(db, "com_eldatia_activity_bean_BrainWaveBtBean", "username")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_BrainWaveBtBean add column username String(10)");
                    }
                    if (!hasColumn(db, "com_eldatia_activity_bean_SleepStateBean", "username")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_SleepStateBean add column username String(10)");
                    }
                    //加入闹钟功能的数据库内容
                    if (!hasColumn(db, "com_eldatia_activity_bean_AlarmClockBean", "id")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_AlarmClockBean add column id int(1)");
                    }
                    //加入提醒功能的数据库内容
                    if (!hasColumn(db, "com_eldatia_activity_bean_AlarmClockSleepRemindBean", "id")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_AlarmClockSleepRemindBean add column id int(1)");
                    }
                    // The three id columns use the same guard, so upgrading twice in a row issues
                    // no duplicate ALTER.
                    if (!hasColumn(db, "com_eldatia_activity_bean_MessageBean", "id")) {
                        //若存在该列则无需添加
                        db.execSQL("alter table com_eldatia_activity_bean_MessageBean add column id int(1)");
                    }
                }
            });
        }

    }

    // 判断某张表中是否存在某字段
    private boolean hasColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnName) {
        // Returns false both when the column is absent and when the query throws, for example
        // because the table does not exist.
        Cursor cursor = null;
        boolean result = false;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
            // getColumnIndex can be checked without reading any data; -1 means the column is
            // absent.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (null != cursor && -1 != cursor.getColumnIndex(columnName)) {
                result = true;
            }
        } catch (Exception e) {
            Logger2.getInstance().error("查询列是否存在异常：" + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released on both the success path and the
            // exception path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Logged at error level whatever the result.
        Logger2.getInstance().error("查询列是否存在结果：" + result + "//" + tableName + "//" + columnName);

        return result;
    }

    public void save(Object object) {
        if (db != null) {
            db.save(object);
        }
    }

    public void delete(Object object) {
        if (db != null) {
            db.delete(object);
        }
    }

    public void deleteById(Class<?> clazz, int id) {

        if (db != null) {
            db.deleteById(clazz, id);
        }
    }

    /**
     * The argument only names the type: every stored row of the argument's runtime class is loaded
     * and deleted one at a time.
     */
    public void deleteAll(Object object) {
        if (db != null) {
            List<?> list = this.findAllOfType(object);
            for (int i = 0; i < list.size(); i++) {
                this.delete(list.get(i));
            }
        }
    }

    public void update(Object object) {
        if (db != null) {
            db.update(object);
        }
    }

    /**
     * 查找所有指定类型的对象。
     * 
     * @param object
     *            要查找的类型的对象。
     * @return 返回所有指定类型的对象列表。
     */
    public <T> List<T> findAllOfType(T object) {
        if (db != null) {
            // The cast is unchecked; the table is chosen by the argument's runtime class, so a
            // subclass instance queries the subclass's table.
            return (List<T>) db.findAll(object.getClass());
        }
        return null;
    }

    public <T> List<T> findAll(Class<T> clazz) {
        if (db != null) {
            return db.findAll(clazz);
        }
        return null;
    }

    /**
     * The where text is handed to FinalDb unchanged as the SQL condition, with the table again
     * taken from the argument's runtime class.
     */
    public List<?> findAllByWhere(Object object, String where) {
        if (db != null) {
            return db.findAllByWhere(object.getClass(), where);
        }
        return null;
    }

    // 更新当前用户的token
    public void updateUserToken(UserBean userBean) {
        // Every stored UserBean whose phone number equals the argument's phone number gets the
        // argument's token and is written back; if no rows or no matches exist, nothing is
        // written. The numbered ModifyToken logs show how far the method got.
        Logger2.getInstance().info("ModifyToken:" + 0);
        if (db != null) {
            Logger2.getInstance().info("ModifyToken:" + 1);
            List<?> list = findAllOfType(userBean);
            if (list.size() == 0) {

                return;
            }
            Logger2.getInstance().info("ModifyToken:" + 2);
            for (int i = 0; i < list.size(); i++) {
                Logger2.getInstance().info("ModifyToken:" + 3 + userBean.getPhoneNumber());
                UserBean userBeanDb = (UserBean) list.get(i);
                if (userBeanDb.getPhoneNumber().equals(userBean.getPhoneNumber())) {
                    Logger2.getInstance().info("ModifyToken:" + 4);
                    userBeanDb.setToken(userBean.getToken());
                    Logger2.getInstance().info("ModifyToken: token updated");
                    db.update(userBeanDb);
                }
            }
        }
    }

    //更新闹钟数据库信息
    public void updateAlarmClock(AlarmClockBean alarmClockBean){
        // The match tests the argument's id, not the stored row's id: with id 1, every stored
        // AlarmClockBean row receives the hour, minute, time and wake-up values; with any other
        // id, no row changes.
        if (db != null) {
            List<?> list = findAllOfType(alarmClockBean);
            if (list.size() == 0) {

                return;
            }
            Logger2.getInstance().info("alarmClock1:");
            for (int i = 0; i < list.size(); i++) {
                Logger2.getInstance().info("alarmClock2:"+alarmClockBean.getId());
                AlarmClockBean alarmClockBean1 = (AlarmClockBean) list.get(i);
                if (1 == alarmClockBean.getId()) {
                    alarmClockBean1.setHour(alarmClockBean.getHour());
                    alarmClockBean1.setMinute(alarmClockBean.getMinute());
                    alarmClockBean1.setTime(alarmClockBean.getTime());
                    alarmClockBean1.setWakeUp(alarmClockBean.getWakeUp());
                    Logger2.getInstance().info("alarmClock3:"+alarmClockBean1.getWakeUp());
                    db.update(alarmClockBean1);
                }
            }
        }
    }

    //更新闹钟数据库信息
    public void updateSleepRemind(AlarmClockSleepRemindBean alarmClockSleepRemindBean){
        // Same rule as updateAlarmClock: an argument id of 1 copies hour, minute, the sleep-remind
        // flag and the remind time onto every stored row; any other id changes nothing.
        if (db != null) {
            List<?> list = findAllOfType(alarmClockSleepRemindBean);
            if (list.size() == 0) {

                return;
            }
            Logger2.getInstance().info("alarmClock1:");
            for (int i = 0; i < list.size(); i++) {
                Logger2.getInstance().info("alarmClock2:"+alarmClockSleepRemindBean.getId());
                AlarmClockSleepRemindBean alarmClockSleepRemindBean1 = (AlarmClockSleepRemindBean) list.get(i);
                if (1 == alarmClockSleepRemindBean.getId()) {
                    alarmClockSleepRemindBean1.setHour(alarmClockSleepRemindBean.getHour());
                    alarmClockSleepRemindBean1.setMinute(alarmClockSleepRemindBean.getMinute());
                    alarmClockSleepRemindBean1.setSleepRemind(alarmClockSleepRemindBean.getSleepRemind());
                    alarmClockSleepRemindBean1.setSleepRemindTime(alarmClockSleepRemindBean.getSleepRemindTime());
                    Logger2.getInstance().info("alarmClock3:"+alarmClockSleepRemindBean1.getSleepRemind());
                    db.update(alarmClockSleepRemindBean1);
                }
            }
        }
    }

    //更新信息阅读状态
    public void updateMessageReadMark(MessageBean messageBean) {
        // Rows are matched on their own id equal to the argument's id, and only the read mark is
        // copied before the row is updated.
        if (db != null) {
            List<?> list = findAllOfType(messageBean);
            if (list.size() == 0) {

                return;
            }
            for (int i = 0; i < list.size(); i++) {
                MessageBean messageBean1 = (MessageBean) list.get(i);
                if (messageBean1.getId() == messageBean.getId()) {
                    messageBean1.setReadMark(messageBean.getReadMark());
                    db.update(messageBean1);
                }
            }
        }
    }
}
