/*
 * Opens the area database through one SQLiteOpenHelper per SQLdm object. The first open on a
 * device runs onCreate, which creates TArea and fills it from the asset file line by line; later
 * opens return the existing database without reading the asset.
 */
package com.dorvaren.violation.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区数据库：表 TArea(code, name, pcode)。省级行的 pcode 为两位（86），市、区县、街道的 pcode 为上一级的 code。
 * 首次打开时从 assets/area.txt（每行 code,name,pcode）建表导入。
 */
public class SQLdm {

    private static final String DB_NAME = "area.db";
    private static final String ASSET_NAME = "area.txt";

    private SQLiteOpenHelper helper;

    public SQLiteDatabase openDatabase(final Context context) {
        if (helper == null) {
            // Version 1 with an empty onUpgrade means the schema is built once and never migrated.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("create table TArea(code text primary key, name text, pcode text)");
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                context.getAssets().open(ASSET_NAME), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines that do not split into exactly three fields, such as blank
                            // lines or names containing a comma, are skipped without notice.
                            String[] values = line.trim().split(",");
                            if (values.length == 3) {
                                // The values are bound as arguments, so quotes inside a name need
                                // no escaping.
                                db.execSQL("insert into TArea(code, name, pcode) values(?, ?, ?)", values);
                            }
                        }
                        reader.close();
                    } catch (IOException e) {
                        // onCreate 在事务中执行，抛出后建表回滚，下次打开时重新导入
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first call on a device runs onCreate, and an import failure there propagates from
        // this call.
        return helper.getWritableDatabase();
    }
}
