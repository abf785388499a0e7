/*
 * Persists one value of type T as a Java-serialized file in a folder under external storage and
 * reads it back. The constructor records the names and can drop an empty .nomedia file in the
 * folder. store writes through a temporary file. retrieve deserializes through a class filter and
 * falls back to a caller default on any failure. Both call getLocalStore, which creates the folder
 * when missing.
 */
package net.zalralio.moon.providers.store;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import net.zalralio.moon.util.LogHelper;

public class ZalralioSDStore<T> {

    private static final String TAG = LogHelper.makeLogTag(ZalralioSDStore.class);

    private String fileName = "";
    private String folderName = "";

    public ZalralioSDStore(String fileName, String folderName, boolean createNoMedia){
        this.fileName = fileName;
        this. folderName = folderName;

        if (createNoMedia)
            createNoMediaFile();
    }

    /**
     * Leaves an existing .nomedia file untouched, and silently ignores any failure to create one.
     */
    private void createNoMediaFile(){
        File file = new File(getLocalStore(), ".nomedia" );
        if( !file.exists() ) {
            try { file.createNewFile(); }
            catch (FileNotFoundException e) { }
            catch (IOException e) { }
        }
    }

    /**
     * Gives back defaultValue when the file is missing or unreadable, holds a refused class, or
     * holds null. A stored null therefore looks the same as no file at all.
     */
    public T retrieve(T defaultValue) {
        T value = null;
        try {
            FileInputStream file_in = new FileInputStream( getLocalStore().getAbsolutePath() + File.separator + fileName);
            try {
                // Only names accepted by the horoscope store's isStorableClass resolve, and proxy
                // classes are refused. Any other class makes readObject throw, and retrieve then
                // returns defaultValue.
                ObjectInputStream obj_in = new ObjectInputStream(file_in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!net.zalralio.horoscope.db.ZalralioSDStore.isStorableClass(desc.getName(), "net.zalralio.moon."))
                            throw new InvalidClassException(desc.getName(), "Unexpected class in stored data");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Proxy classes are not supported in stored data");
                    }
                };
                Object obj = obj_in.readObject();
                value =  (T)obj;
            } finally {
                // Runs even when readObject throws, so the input file is always closed before the
                // exception reaches the outer catch.
                file_in.close();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Retrieve Exception Error: " + e.getMessage());
        }
        if( value!=null)
            return value;
        else
            return defaultValue;
    }

    public void store(T element) {
        try {

            File file = new File(getLocalStore(), fileName);
            // Written whole to a temporary file first, so a failed write keeps the stored file.
            File temp = new File(getLocalStore(), fileName + ".tmp");
            FileOutputStream file_out = new FileOutputStream(temp);
            try {
                ObjectOutputStream obj_out = new ObjectOutputStream(file_out);
                obj_out.writeObject(element);
            } finally {
                file_out.close();
            }
            // The old file is deleted first so the rename does not depend on whether File.renameTo
            // replaces an existing target.
            if (file.exists()) {
                file.delete();
            }
            temp.renameTo(file);


        } catch (Exception e) {
            LogHelper.e(TAG, "Store Exception Error: " + e.getMessage());
        }
    }

    private File getLocalStore() {
        File SDCardRoot = Environment.getExternalStorageDirectory();
        // folderName is appended straight after the root path with no separator, so it must start
        // with one: "/moon" gives root + "/moon".
        File file = new File(SDCardRoot.getPath() + folderName);

        // mkdir creates only one level, so every parent must already exist. If it fails, the later
        // file opens throw and are logged by store or retrieve.
        if(!file.exists()){
            file.mkdir();
        }

        return file;
    }
}
