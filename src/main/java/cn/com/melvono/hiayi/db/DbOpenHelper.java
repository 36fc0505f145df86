/*
 * Opens the app's single SQLite database file and creates its two profile tables when the file is
 * first made. One helper is kept in a static field and handed out by getInstance, and
 * ProfileDBHelper gets its readable or writable database from it. On first creation, onCreate
 * builds the nanny table and then the employer table from the column constants, with account as
 * the primary key of each. closeDB closes the database and drops the shared helper, so the next
 * getInstance call builds a fresh one.
 */
package cn.com.melvono.hiayi.db;

import static cn.com.melvono.hiayi.db.DBInterface.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this value with the version stored in the file; raising it makes
     * onUpgrade run on existing files instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared helper; it is null until the first getInstance call and null again after closeDB.
     */
    private static DbOpenHelper instance;


    private DbOpenHelper(Context context){
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards, so the context
     * argument matters only on that first call. The static field keeps the application context
     * rather than the caller's, so a short-lived Activity passed in is not held by it.
     */
    public static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * get db name
     */
    private static String getUserDatabaseName() {
        // A fixed file name, so every caller of getInstance opens the same database file.
        return "hiayi.db";
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, on the first
     * getReadableDatabase or getWritableDatabase call; both tables are made in that one pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createNannyInfo(db);
        createEmployerInfo(db);
    }

    /**
     * Called only when DATABASE_VERSION is higher than the version stored in the file; with
     * DATABASE_VERSION at 1 that does not happen.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Acts only while a shared helper exists, so a second call does nothing.
        // getWritableDatabase may open or even create the file just to close it. Any exception is
        // printed and swallowed, and the static field is cleared either way, so the next
        // getInstance returns a new helper.
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    /**
     * Assembles and runs one CREATE TABLE statement for the nanny table. Account is the TEXT
     * primary key; type, member and rating are INTEGER; every other column is TEXT. Each column
     * entry ends in a comma except the last, which closes the parenthesis, so keep that pattern
     * when adding or moving columns.
     */
    private void createNannyInfo(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" CREATE TABLE ").append(TABLE_NANNY_INFO).append(" (");
        stringBuilder.append(COLUMN_ACCOUNT).append(" TEXT PRIMARY KEY , ");
        stringBuilder.append(COLUMN_NAME).append(" TEXT, ");
        stringBuilder.append(COLUMN_USER_TYPE).append(" INTEGER, ");
        stringBuilder.append(COLUMN_MEMBER).append(" INTEGER, ");
        stringBuilder.append(COLUMN_MEMBER_END_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_RATING).append(" INTEGER, ");
        stringBuilder.append(COLUMN_IMAGE_URL).append(" TEXT, ");
        stringBuilder.append(COLUMN_AVATAR).append(" TEXT, ");
        stringBuilder.append(COLUMN_SEX).append(" TEXT, ");
        stringBuilder.append(COLUMN_AGE).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIRTHDAY).append(" TEXT, ");
        stringBuilder.append(COLUMN_LONG).append(" TEXT, ");
        stringBuilder.append(COLUMN_LAT).append(" TEXT, ");
        stringBuilder.append(COLUMN_PHONE).append(" TEXT, ");
        stringBuilder.append(COLUMN_TELEPHONE).append(" TEXT, ");

        stringBuilder.append(COLUMN_HEIGHT).append(" TEXT, ");
        stringBuilder.append(COLUMN_ADDRESS).append(" TEXT, ");
        stringBuilder.append(COLUMN_PROVINCE).append(" TEXT, ");
        stringBuilder.append(COLUMN_CITY).append(" TEXT, ");
        stringBuilder.append(COLUMN_COUNTY).append(" TEXT, ");
        stringBuilder.append(COLUMN_COUNTRY).append(" TEXT, ");

        stringBuilder.append(COLUMN_ID_CARD).append(" TEXT, ");
        stringBuilder.append(COLUMN_ID_ADDRESS).append(" TEXT, ");

        stringBuilder.append(COLUMN_MERRY_CODE).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIND_MERRY_CODE).append(" TEXT, ");
        stringBuilder.append(COLUMN_USUAL_ADDRESS).append(" TEXT, ");
        stringBuilder.append(COLUMN_EXPECT_SALARY).append(" TEXT, ");
        stringBuilder.append(COLUMN_SHOW_SALARY).append(" TEXT, ");
        stringBuilder.append(COLUMN_EMERGENCY_NAME).append(" TEXT, ");
        stringBuilder.append(COLUMN_EMERGENCY_PHONE).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_START_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_END_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_CITY).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_STAR_LEVEL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_STAR_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_SCORE_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_VOCATIONAL_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_ACADEMIC_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_IDENTIFY_URL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_WORKFLOW).append(" TEXT, ");
        stringBuilder.append(COLUMN_CENSUS_URL).append(" TEXT, ");

        stringBuilder.append(COLUMN_CONTACT_RELATION).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIRTH_ADDRESS).append(" TEXT); ");

        db.execSQL(stringBuilder.toString());
    }

    /**
     * Builds the employer table the same way. Its columns match the nanny table except that it has
     * no rating column, so rating cannot be stored for employers.
     */
    private void createEmployerInfo(SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" CREATE TABLE ").append(TABLE_EMPLOYER_INFO).append(" (");
        stringBuilder.append(COLUMN_ACCOUNT).append(" TEXT PRIMARY KEY , ");
        stringBuilder.append(COLUMN_NAME).append(" TEXT, ");
        stringBuilder.append(COLUMN_USER_TYPE).append(" INTEGER, ");
        stringBuilder.append(COLUMN_MEMBER).append(" INTEGER, ");
        stringBuilder.append(COLUMN_MEMBER_END_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_IMAGE_URL).append(" TEXT, ");
        stringBuilder.append(COLUMN_AVATAR).append(" TEXT, ");
        stringBuilder.append(COLUMN_SEX).append(" TEXT, ");
        stringBuilder.append(COLUMN_AGE).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIRTHDAY).append(" TEXT, ");
        stringBuilder.append(COLUMN_LONG).append(" TEXT, ");
        stringBuilder.append(COLUMN_LAT).append(" TEXT, ");
        stringBuilder.append(COLUMN_PHONE).append(" TEXT, ");
        stringBuilder.append(COLUMN_TELEPHONE).append(" TEXT, ");

        stringBuilder.append(COLUMN_HEIGHT).append(" TEXT, ");
        stringBuilder.append(COLUMN_ADDRESS).append(" TEXT, ");
        stringBuilder.append(COLUMN_PROVINCE).append(" TEXT, ");
        stringBuilder.append(COLUMN_CITY).append(" TEXT, ");
        stringBuilder.append(COLUMN_COUNTY).append(" TEXT, ");
        stringBuilder.append(COLUMN_COUNTRY).append(" TEXT, ");

        stringBuilder.append(COLUMN_ID_CARD).append(" TEXT, ");
        stringBuilder.append(COLUMN_ID_ADDRESS).append(" TEXT, ");

        stringBuilder.append(COLUMN_MERRY_CODE).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIND_MERRY_CODE).append(" TEXT, ");
        stringBuilder.append(COLUMN_USUAL_ADDRESS).append(" TEXT, ");
        stringBuilder.append(COLUMN_EXPECT_SALARY).append(" TEXT, ");
        stringBuilder.append(COLUMN_SHOW_SALARY).append(" TEXT, ");
        stringBuilder.append(COLUMN_EMERGENCY_NAME).append(" TEXT, ");
        stringBuilder.append(COLUMN_EMERGENCY_PHONE).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_START_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_END_TIME).append(" TEXT, ");
        stringBuilder.append(COLUMN_WORK_CITY).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_STAR_LEVEL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_STAR_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_SCORE_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_VOCATIONAL_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_ACADEMIC_CREDENTIAL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_IDENTIFY_URL).append(" TEXT, ");
        stringBuilder.append(COLUMN_NANNY_WORKFLOW).append(" TEXT, ");
        stringBuilder.append(COLUMN_CENSUS_URL).append(" TEXT, ");

        stringBuilder.append(COLUMN_CONTACT_RELATION).append(" TEXT, ");
        stringBuilder.append(COLUMN_BIRTH_ADDRESS).append(" TEXT); ");

        db.execSQL(stringBuilder.toString());
    }



}
