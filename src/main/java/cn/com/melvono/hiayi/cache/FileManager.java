/*
 * Caches data for the current user as files on external storage: objects, lists and maps go
 * through Java serialization, and strings are stored as raw text. The single shared instance holds
 * the user ID and type, and getCacheDir turns them into the directory that every read and write
 * uses. setUserID and setUserType must both be called first. Until they are, object reads return
 * null, string reads of a non-empty name return an empty string, and writes are skipped. Errors
 * are printed and swallowed, so callers only ever see null, partial data or a skipped write.
 */
package cn.com.melvono.hiayi.cache;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Map;

public class FileManager {

    /**
     * Created eagerly and shared by the whole process, so setting the user here redirects every
     * caller's cache.
     */
    private static FileManager fileManager = new FileManager();

    private String mUserID;
    /**
     * -1 marks "no type set"; getCacheDir needs a value of 0 or 1.
     */
    private int mUserType = -1;

    private FileManager() {
    }

    public static FileManager getInstance() {
        return fileManager;
    }

    /**
     * The cast is checked only against Map, so a cached non-Map throws ClassCastException here; a
     * wrong key or value type surfaces later in the caller.
     */
    public <K, V> Map<K, V> readMapCache(String fileName) {
        Object obj = readObjByFileName(fileName);
        Map<K, V> result = null;
        if (obj != null) {
            result = (Map<K, V>) obj;
        }
        return result;
    }

    public <T> List<T> readListCache(String fileName) {
        Object obj = readObjByFileName(fileName);
        List<T> result = null;
        if (obj != null) {
            result = (List<T>) obj;
        }
        return result;
    }

    /**
     * T is erased, so nothing is checked here; a wrong type fails only at the caller's assignment.
     */
    public <T> T readBeanCache(String fileName) {
        Object obj = readObjByFileName(fileName);
        T result = null;
        if (obj != null) {
            result = (T) obj;
        }
        return result;
    }

    /**
     * Returns null for an empty name; otherwise always a string, "" when the file or user
     * directory is missing, because the failure is caught and the empty buffer is still returned.
     */
    public String readStringCache(String fileName) {
        String result = null;

        if (!TextUtils.isEmpty(fileName)) {
            StringBuffer sb = new StringBuffer();
            FileInputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                is = new FileInputStream(getFullPathByFileName(fileName));
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                // Reads in chunks of 1024 chars, e.g. a 2500-char file takes reads of 1024, 1024
                // and 452, then -1 ends the loop.
                char[] buf = new char[1024];
                int len;
                while ((len = br.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Also reached after a failure midway, returning whatever was appended before it.
            result = sb.toString();
        }

        return result;
    }

    /**
     * Java picks the overload from the static type, so an argument typed as List or Map reaches
     * the versions below, which skip empty collections; an argument typed Object always lands
     * here.
     */
    public <T> void writeCache(T t, String fileName) {
        writeObj2SDCard(t, fileName);
    }

    public <T> void writeCache(List<T> list, String fileName) {
        // Null or empty lists are not written, so the previous file stays and later reads return
        // the old data.
        if (list != null && list.size() != 0) {
            writeObj2SDCard(list, fileName);
        }
    }

    public <K, V> void writeCache(Map<K, V> map, String fileName) {
        if (map != null && map.size() != 0) {
            writeObj2SDCard(map, fileName);
        }
    }

    /**
     * Empty text is not written, leaving any earlier file in place.
     */
    public void writeStringCache(String writeStr, String fileName) {
        if (TextUtils.isEmpty(writeStr) || TextUtils.isEmpty(fileName)) {
            return;
        }

        if (!createCacheDir()) {
            return;
        }

        FileOutputStream fos = null;
        try {
            // Opening truncates the file, so each write replaces the whole content; getBytes uses
            // the platform charset, as does the reader in readStringCache.
            fos = new FileOutputStream(getFullPathByFileName(fileName));
            fos.write(writeStr.getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only later calls; files cached under the previous ID stay in that ID's directory.
     */
    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setUserType(int type) {
        mUserType = type;
    }

    /**
     * The object graph must be Serializable; otherwise the exception is printed and the file,
     * already opened and truncated, may hold only part of a stream.
     */
    private void writeObj2SDCard(Object o, String fileName) {
        if (o == null || TextUtils.isEmpty(fileName)) {
            return;
        }

        if (!createCacheDir()) {
            return;
        }

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(getFullPathByFileName(fileName)));
            oos.writeObject(o);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when there is no user directory, the file is missing, or reading fails for any
     * reason.
     */
    private Object readObjByFileName(String fileName) {
        Object obj = null;
        if (isExists(fileName)) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(getFullPathByFileName(fileName));
                ois = new ObjectInputStream(fis) {
                    // Only what the caches hold is read: this app's beans in Java's lists, maps
                    // and values.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        // A class outside these prefixes makes readObject throw
                        // InvalidClassException, which the catch below turns into a null result.
                        if (!name.startsWith("[") && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
                                && !name.startsWith("cn.com.melvono.hiayi.")) {
                            throw new InvalidClassException(name, "not a cache class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                obj = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream closes fis too; fis is closed directly only when the
                // ObjectInputStream constructor failed, for example on a bad stream header.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }

    /**
     * False when no user is set or mkdirs fails; an existing path counts as success.
     */
    private boolean createCacheDir() {
        boolean isSuccess = false;
        File file = getCacheDir();
        if (file == null) {
            isSuccess = false;
        } else if (!file.exists()) {
            isSuccess = file.mkdirs();
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Null for an empty name or missing user directory; the stream constructors given null throw,
     * and the callers' catch blocks absorb it.
     */
    private File getFullPathByFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File fileDir = getCacheDir();
            if (fileDir != null) {
                return new File(fileDir, fileName);
            }
        }
        return null;
    }

    // user type 0 caches under the nanny directory, 1 under the employer directory
    private File getCacheDir() {
        File cacheDir = null;
        // For example, ID "42" with type 1 gives DIR_ROOT + "/.employer/42/"; any other type falls
        // through the switch and leaves null.
        if (!TextUtils.isEmpty(mUserID) && mUserType >= 0) {
            switch (mUserType) {
                case 0:
                    cacheDir = new File(FileConstants.DIR_ROOT + FileConstants.DIR_NANNY + mUserID + "/");
                    break;
                case 1:
                    cacheDir = new File(FileConstants.DIR_ROOT + FileConstants.DIR_EMPLOYER + mUserID + "/");
                    break;
            }
        }
        return cacheDir;
    }

    private boolean isExists(String fileName) {
        File file = getFullPathByFileName(fileName);
        // False as well when no cache directory can be built.
        return file != null ? file.exists() : false;
    }
}
