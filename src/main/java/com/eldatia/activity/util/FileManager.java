/*
 * Resolves the app's storage folders and creates them when missing, preferring external storage
 * when it is mounted and otherwise falling back to the internal files directory. It also offers
 * plain file helpers: create, delete (recursively for folders), append, list, copy a stream, save
 * a bitmap and turn a Uri into a file path. Instance methods are reached through a lazily created
 * singleton; getFilePathFromUri and ensureDirectory are static. getMusicDir creates the
 * eldatia/music chain through createMusicDirs, and saveStream writes into that directory.
 */
package com.eldatia.activity.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileManager {
    private static FileManager instance;

    private FileManager() {
    }

    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取音频文件存储目录
     */
    public String getMusicDir(Context context) {
        // External storage yields <external root>/eldatia/music; otherwise the internal files
        // directory itself is returned, with no music subfolder. The path has no trailing
        // separator.
        String musicDir = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            createMusicDirs();
            musicDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "eldatia/music";
        } else {
            musicDir = context.getFilesDir().getAbsolutePath();
        }

        return musicDir;
    }

    /**
     * 获取睡眠音频存储目录
     */
    public String getSleepMusicDir(Context context) {
        // dirTemp is only logged; the returned directory comes from makeDirectory, which creates
        // any missing parents.
        String dir = null;
        String dirTemp = context.getFilesDir().getAbsolutePath();
        Logger2.getInstance().info("getAbsolutePath() = " + dirTemp);

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Externally, sleep_music sits inside eldatia/music. Internally it sits directly under
            // the files directory.
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "eldatia/music" + File.separator + "sleep_music";
        } else {
             dir = context.getFilesDir().getAbsolutePath()+ File.separator + "sleep_music";
        }

        return makeDirectory(dir);
    }

    /**
     * Same shape as getSleepMusicDir, but the folder is eldatia/feedbackImg on either storage.
     */
    public String getFeedbackImgDir(Context context) {
        String dir = null;
        String dirTemp = context.getFilesDir().getAbsolutePath();
        Logger2.getInstance().info("getAbsolutePath() = " + dirTemp);

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "eldatia/feedbackImg";
        } else {
            // The internal fallback keeps the same relative eldatia/feedbackImg path.
            dir = context.getFilesDir().getAbsolutePath()+ File.separator + "eldatia/feedbackImg";
        }

        return makeDirectory(dir);
    }

    /**
     * 创建huinao/music 的目录
     */
    public void createMusicDirs() {
        // Builds the path one level at a time. Example: root /storage/x becomes
        // /storage/x/eldatia, then /storage/x/eldatia/music, with mkdir called on each. The method
        // returns at the first failed level, so a child is never attempted under a parent that
        // could not be created.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String dirs = "eldatia/music";
            String[] split = dirs.split("/");
            String root = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File dirFile = null;
            for (int i = 0; i< split.length; i++) {
                root = root + File.separator + split[i];
                dirFile = new File(root);
                if (!dirFile.exists()) {
                    boolean mkdir = dirFile.mkdir();
                    if (!mkdir) {
                        Logger2.getInstance().error(root + "文件夹创建失败");
                        return;
                    } else {
                        Logger2.getInstance().info(root + "文件夹创建成功");
                    }
                } else {
                    Logger2.getInstance().info(root+ "文件夹已存在");
                }
            }
        }
    }

    /**
     * 创建目录
     */
    private String makeDirectory(String dir) {
        // mkdirs returns false both when the folder already exists and when creation fails. In
        // either case a plain file is then attempted at the path, which does nothing if something
        // already exists there. The absolute path is returned without checking the outcome.
        File fileDir = new File(dir);

        if (!fileDir.mkdirs()) {
            try {
                fileDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return fileDir.getAbsolutePath();
    }

    /**
     * 创建文件
     */
    public File createFile(Context context, String dir, String filename) {
        // The parts are joined with "/". createNewFile leaves an existing file untouched, so the
        // result is non-null whenever a regular file ends up at the path. The result is null when
        // creation failed or the path is a directory.
        File file = new File(dir + "/" + filename);

        try {
            file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file.isFile()) {
            return file;
        }

        return null;
    }

    /**
     * Returns false for a missing path or a directory, without trying to delete it.
     */
    public boolean deleteFile(File file) {
        if(file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录及其中的文件
     */
    public boolean deleteDirectory(File fileOrDirectory) {
        // Depth first: plain files are deleted, subfolders are recursed into, and the first
        // failure returns false, leaving the remaining entries in place. listFiles returns null
        // for a plain file or an unreadable path, so passing a file returns false and deletes
        // nothing.
        if (fileOrDirectory == null) {
            return false;
        }
        File[] childFiles = fileOrDirectory.listFiles();
        if (childFiles == null) {
            return false;
        }

        int i;
        for (i = 0; i < childFiles.length; i++) {
            File child = childFiles[i];

            if (child.exists() && child.isFile()) {
                if (deleteFile(child)) {
                    Logger2.getInstance().info("删除文件成功：" + child.getName());
                } else {
                    Logger2.getInstance().error("删除文件失败：" + child.getName());
                    return false;
                }
                continue;
            }
            if (!deleteDirectory(child)) {
                return false;
            }
        }
        // Every early exit inside the loop returns, so this point is reached only after the loop
        // has run to its end, when the folder is empty and can itself be removed.
        if (i == childFiles.length) {
            if (fileOrDirectory.delete()) return true;
            return false;
        }
        return false;
    }

    /**
     * 追加内容到行
     * @param dir 目录
     * @param filename 文件名
     * @param content 内容
     */
    public void appendLine(String dir, String filename, String content) {
        // Mode "rw" creates the file if it is missing, and seeking to the length makes each write
        // an append.
        try {
            RandomAccessFile raf = new RandomAccessFile(dir + "/" + filename, "rw");
            raf.seek(raf.length());
            // writeUTF writes a two-byte length and then modified UTF-8, so the file is not plain
            // text and needs readUTF to read back. Example: "ab" becomes the four characters a, b,
            // CR, LF, written as bytes 00 04 61 62 0D 0A.
            raf.writeUTF(content + "\r\n");
            raf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 列出文件
     * @param dir 目录
     */
    public File[] listFiles(String dir) {

        // Returns null unless the path exists and is a directory; the array holds direct children
        // only.
        File file = new File(dir);

        if(file.exists() && file.isDirectory()) {

            File[] files = file.listFiles();

            return files;
        }

        return null;
    }

    /**
     * write stream to file
     * @param filename  文件名
     */
    public File saveStream(Context context, InputStream input, String filename) {
        // Copies 1024 bytes at a time into a file in getMusicDir, replacing any existing file of
        // that name. The input stream is not closed here, so the caller keeps it and must close
        // it.
        byte[] buff = new byte[1024];
        int len = 0;
        File file = new File(getMusicDir(context), filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            while((len = input.read(buff)) != -1) {
                fos.write(buff, 0, len);
            }
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failed copy returns null, so a partial file is never handed on.
        return file;
    }

    /**
     * The two strings are joined with no separator, so dirPath must end with one, as in
     * "/a/music/" + "x.mp3".
     */
    public File getExistingFile(String dirPath, String filename) {
        File file = new File(dirPath + filename);

        if(file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * With no scheme, or the file scheme, the Uri's path is returned as is. A content Uri is
     * resolved by reading the MediaStore DATA column of the first row. Any other scheme, or a
     * query with no rows, gives null.
     */
    public static String getFilePathFromUri(Context context, Uri uri){
        if(uri == null) {
            return null;
        }

        String data = null;
        String scheme=uri.getScheme();
        if(scheme==null) {
            data = uri.getPath();
        } else if(ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            data = uri.getPath();
        } else if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            // 通过content://类型的Uri获得文件路径
            Cursor cursor =
                    context.getContentResolver().query(uri,new String[]{
                            MediaStore.Images.ImageColumns.DATA
                    },null,null,null);

            if (null!=cursor) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns "" for null or empty input; otherwise returns the same path whether or not mkdirs
     * succeeded.
     */
    public static String ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Returns without writing whenever external storage is not mounted, even if the path points
     * elsewhere. The bitmap is written as JPEG at quality 100, replacing any existing file.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(path);
        // 只创建上级目录，目标路径本身要写成文件
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects the names, not the paths, of plain files directly inside path. The recursive call
     * on a subfolder builds its own list, which is not added here. listFiles runs before the
     * directory test, but the loop is reached only for a directory, where the array is non-null.
     */
    public ArrayList<String> listFileNames(String path) {
        ArrayList<String> filenames = new ArrayList<>();
        File root = new File(path);
        File[] list = root.listFiles();
        if (root.isDirectory()) {
            for (File f : list) {
                if (f.isDirectory()) {
                    listFileNames(f.getPath());
                } else {
                    filenames.add(f.getName());
                }
            }
        }

        return filenames;
    }
}
