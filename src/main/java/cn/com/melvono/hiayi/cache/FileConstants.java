/*
 * Path pieces and file names for the per-user cache: FileManager joins DIR_ROOT, a role directory
 * and the user ID into one directory, and the file names go inside it.
 */
package cn.com.melvono.hiayi.cache;

import android.os.Environment;

public class FileConstants {
    /**
     * Computed once when the class is first initialised, from the external storage root as it was
     * at that moment.
     */
    public static final String DIR_ROOT = Environment.getExternalStorageDirectory().getPath() + "/hiayi/";
    public static final String DIR_NANNY = "/.nanny/";
    public static final String FILE_NANNY_YEAR_COURSE = ".NannyYearCourse";
    public static final String FILE_NANNY_COUNT_COURSE = ".NannyCountCourse";
    public static final String FILE_NANNY_TRAINCOURSE = ".TrainCourse";
    public static final String FILE_NANNY_QUERYCONTRACT = ".QueryContract";
    public static final String FILE_NANNY_QUERYDRAWMONEYLIST = ".QueryDrawMoneyList";
    public static final String FILE_NANNY_QUERYNODRAWMERRY = ".QueryNoDrawMerry";
    public static final String FILE_NANNY_QUERYWAGES = ".QueryWages";
    public static final String FILE_NANNY_QUERYMERRYCODEDETAIL = ".QueryMerryCodeDetail";
    public static final String FILE_NANNY_QUERYMEG = ".QueryMeg";

    public static final String DIR_EMPLOYER = "/.employer/";
    /**
     * Same name as the nanny contract file; the two do not clash because each role caches in its
     * own directory.
     */
    public static final String FILE_EMPLOYER_QUERYCONTRACT = ".QueryContract";
    public static final String FILE_EMPLOYER_EMQUERYBILLORDER = ".EmQueryBillOrder";

}
