/*
 * Reads and writes the logged-in user's profile as one row of either the nanny table or the
 * employer table. A user type picks the table: 0 means nanny and any other value means employer.
 * Each method asks the shared DbOpenHelper for a database, maps between UserInfo and the columns
 * named in DBInterface, and prints and swallows any exception. saveLoginInfo writes the row with
 * SQLite REPLACE keyed on account, updateUserInfo changes the row with that account, and
 * getLoginInfo rebuilds a UserInfo from the stored row and parses its workflow JSON text.
 */
package cn.com.melvono.hiayi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.melvono.hiayi.vo.UserInfo;

import org.json.JSONObject;

public class ProfileDBHelper implements DBInterface {

    private DbOpenHelper dbHelper;
    /**
     * Chooses the table for saveLoginInfo and updateUserInfo; getLoginInfo takes its own type
     * argument instead.
     */
    private int userType = 0;

    /**
     * Leaves userType at 0, so an instance made here works on the nanny table.
     */
    private ProfileDBHelper(Context context){
        dbHelper = DbOpenHelper.getInstance(context);
    }

    public ProfileDBHelper(Context context, int userType){
        this.userType = userType;
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
    *保存登陆信息
    */
    public void saveLoginInfo(UserInfo userInfo){
        Cursor cursor = null;
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                String tableName;
                if(userType == 0){
                    tableName = TABLE_NANNY_INFO;
                }else{
                    tableName = TABLE_EMPLOYER_INFO;
                }
                // Reads every row of the target table only to print each stored account before the
                // write.
                cursor = db.rawQuery(getQueryAccount(tableName), null);

                while (cursor.moveToNext()){
                    String account = cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT));
                    System.out.println("======================user account=============================:"+account);

                }
                // SQLite REPLACE deletes any row with the same account and inserts the new one.
                // Columns left out of the ContentValues, such as empty or zero fields, end up NULL
                // rather than keeping their old values. The call returns the new row id, or -1 if
                // the write failed.
                long line = db.replace(tableName, null, getContentValues(userInfo));
                System.out.println("======================replace line=============================:"+line);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when the query or the replace throws.
            if(cursor != null){
                cursor.close();
            }
        }
    }

    private String getQueryAccount(String tableName){
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(tableName);
        return sb.toString();
    }

    /**
     * Only the columns present in the ContentValues change, so fields that getContentValues skips
     * (empty strings, zero numbers) keep their stored values. The WHERE clause matches on account;
     * if no row has that account, nothing is written and the printed count is 0.
     */
    public void updateUserInfo(UserInfo userInfo){
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db.isOpen()){
                String tableName;
                if(userType == 0){
                    tableName = TABLE_NANNY_INFO;
                }else{
                    tableName = TABLE_EMPLOYER_INFO;
                }
                long line = db.update(tableName, getContentValues(userInfo), COLUMN_ACCOUNT+"=?", new String[]{userInfo.getAccount()});
                System.out.println("======================update line=============================:"+line);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the table from its parameter, not from the userType field. It builds a new UserInfo
     * for each row it walks, so when there are several rows the last one is returned. It returns
     * null when the table is empty or the query fails.
     */
    public UserInfo getLoginInfo(int userType){
        UserInfo userInfo = null;
        Cursor cursor = null;
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if(db.isOpen()){
                String tableName;
                if(userType == 0){
                    tableName = TABLE_NANNY_INFO;
                }else{
                    tableName = TABLE_EMPLOYER_INFO;
                }
                cursor = db.rawQuery("select * from "+tableName, null);

                while (cursor.moveToNext()){
                    userInfo = new UserInfo();
                    userInfo.setAccount(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT)));
                    userInfo.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    userInfo.setImageUrl(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_URL)));
                    userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR)));
                    userInfo.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_PHONE)));
                    // sex and member_end_time are TEXT columns, so the integers written by
                    // getContentValues are stored as text (1 becomes '1'), and getInt or getLong
                    // converts them back.
                    userInfo.setSex(cursor.getInt(cursor.getColumnIndex(COLUMN_SEX)));
                    userInfo.setMember(cursor.getInt(cursor.getColumnIndex(COLUMN_MEMBER)));
                    userInfo.setMemberEndTimemillions(cursor.getLong(cursor.getColumnIndex(COLUMN_MEMBER_END_TIME)));

                    userInfo.setContactRelation(cursor.getString(cursor.getColumnIndex(COLUMN_CONTACT_RELATION)));
                    userInfo.setIdentity(cursor.getString(cursor.getColumnIndex(COLUMN_ID_CARD)));
                    userInfo.setMerryCode(cursor.getString(cursor.getColumnIndex(COLUMN_MERRY_CODE)));
                    userInfo.setBindMerryCode(cursor.getString(cursor.getColumnIndex(COLUMN_BIND_MERRY_CODE)));
                    // The nanny's WorkflowName text; its Deposits and Audit flags are read out of it,
                    // as the login copies them.
                    String workflow = cursor.getString(cursor.getColumnIndex(COLUMN_NANNY_WORKFLOW));
                    // Skips parsing when the column is NULL or empty, which leaves workflow state,
                    // deposit and audit unset. A missing key reads as false through optBoolean.
                    // Text that is not a JSON object throws, which stops the loop and returns the
                    // UserInfo built so far.
                    if(!TextUtils.isEmpty(workflow)){
                        JSONObject workflowObject = new JSONObject(workflow);
                        userInfo.setWorkflowState(workflow);
                        userInfo.setDeposit(workflowObject.optBoolean("Deposits"));
                        userInfo.setAudit(workflowObject.optBoolean("Audit"));
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return userInfo;
    }


    /**
     * Puts every mapped field whether or not it is empty or zero, unlike getContentValues, and
     * does not include the workflow column.
     */
    private ContentValues getContentValues2(UserInfo userInfo){
        ContentValues values = new ContentValues();

        values.put(COLUMN_ACCOUNT,userInfo.getAccount());
        values.put(COLUMN_NAME,userInfo.getName());
        values.put(COLUMN_MEMBER,userInfo.getMember());
        values.put(COLUMN_MEMBER_END_TIME, userInfo.getMemberEndTimemillions());
        values.put(COLUMN_IMAGE_URL, userInfo.getImageUrl());
        values.put(COLUMN_AVATAR, userInfo.getAvatar());

        values.put(COLUMN_PHONE, userInfo.getPhone());
        values.put(COLUMN_SEX, userInfo.getSex());
        values.put(COLUMN_HEIGHT, userInfo.getHeight());
        values.put(COLUMN_ADDRESS, userInfo.getAddress());
        values.put(COLUMN_PROVINCE, userInfo.getProvince());
        values.put(COLUMN_CITY, userInfo.getCity());
        values.put(COLUMN_COUNTY, userInfo.getCounty());
        values.put(COLUMN_COUNTRY, userInfo.getCountry());

        values.put(COLUMN_ID_CARD, userInfo.getIdentity());
        values.put(COLUMN_MERRY_CODE, userInfo.getMerryCode());
        values.put(COLUMN_BIND_MERRY_CODE, userInfo.getBindMerryCode());
        values.put(COLUMN_EMERGENCY_NAME, userInfo.getContactName());
        values.put(COLUMN_EMERGENCY_PHONE, userInfo.getContactPhone());
        values.put(COLUMN_CONTACT_RELATION, userInfo.getContactRelation());

        return values;
    }

    /**
     * Adds a column only when its field carries a value: a non-empty string, a non-zero member or
     * sex, or a height above 0. This lets updateUserInfo change just the fields that were
     * supplied.
     */
    private ContentValues getContentValues(UserInfo userInfo){
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(userInfo.getAccount())){
            values.put(COLUMN_ACCOUNT,userInfo.getAccount());
        }
        if(!TextUtils.isEmpty(userInfo.getName())){
            values.put(COLUMN_NAME,userInfo.getName());
        }
        // member_end_time follows member. With member 0, neither column is set even if an end time
        // is held; with member 2 and end time 1000, both 2 and 1000 are written.
        if(userInfo.getMember() != 0){
            values.put(COLUMN_MEMBER,userInfo.getMember());
        }
        if(userInfo.getMember() != 0){
            values.put(COLUMN_MEMBER_END_TIME, userInfo.getMemberEndTimemillions());
        }
        if(!TextUtils.isEmpty(userInfo.getImageUrl())){
            values.put(COLUMN_IMAGE_URL, userInfo.getImageUrl());
        }
        if(!TextUtils.isEmpty(userInfo.getAvatar())){
            values.put(COLUMN_AVATAR, userInfo.getAvatar());
        }

        if(!TextUtils.isEmpty(userInfo.getPhone())){
            values.put(COLUMN_PHONE, userInfo.getPhone());
        }
        if(userInfo.getSex() != 0){
            values.put(COLUMN_SEX, userInfo.getSex());
        }
        // Height is written only when it is above 0, while sex is written for any non-zero value,
        // negatives included.
        if(userInfo.getHeight() > 0){
            values.put(COLUMN_HEIGHT, userInfo.getHeight());
        }
        if(!TextUtils.isEmpty(userInfo.getAddress())){
            values.put(COLUMN_ADDRESS, userInfo.getAddress());
        }
        if(!TextUtils.isEmpty(userInfo.getProvince())){
            values.put(COLUMN_PROVINCE, userInfo.getProvince());
        }
        if(!TextUtils.isEmpty(userInfo.getCity())){
            values.put(COLUMN_CITY, userInfo.getCity());
        }
        if(!TextUtils.isEmpty(userInfo.getCounty())){
            values.put(COLUMN_COUNTY, userInfo.getCounty());
        }
        if(!TextUtils.isEmpty(userInfo.getCountry())){
            values.put(COLUMN_COUNTRY, userInfo.getCountry());
        }

        if(!TextUtils.isEmpty(userInfo.getIdentity())){
            values.put(COLUMN_ID_CARD, userInfo.getIdentity());
        }
        if(!TextUtils.isEmpty(userInfo.getMerryCode())){
            values.put(COLUMN_MERRY_CODE, userInfo.getMerryCode());
        }
        if(!TextUtils.isEmpty(userInfo.getBindMerryCode())){
            values.put(COLUMN_BIND_MERRY_CODE, userInfo.getBindMerryCode());
        }
        if(!TextUtils.isEmpty(userInfo.getContactName())){
            values.put(COLUMN_EMERGENCY_NAME, userInfo.getContactName());
        }
        if(!TextUtils.isEmpty(userInfo.getContactPhone())){
            values.put(COLUMN_EMERGENCY_PHONE, userInfo.getContactPhone());
        }
        if(!TextUtils.isEmpty(userInfo.getContactRelation())){
            values.put(COLUMN_CONTACT_RELATION, userInfo.getContactRelation());
        }
        // Stores the workflow text as given; getLoginInfo later parses it as a JSON object.
        if(!TextUtils.isEmpty(userInfo.getWorkflowState())){
            values.put(COLUMN_NANNY_WORKFLOW, userInfo.getWorkflowState());
        }

        return values;
    }
}
