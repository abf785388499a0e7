package net.zalralio.moon.providers.store;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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

    private void createNoMediaFile(){
        File file = new File(getLocalStore(), ".nomedia" );
        if( !file.exists() ) {
            try { file.createNewFile(); }
            catch (FileNotFoundException e) { }
            catch (IOException e) { }
        }
    }

    public T retrieve(T defaultValue) {
        T value = null;
        try {
            FileInputStream file_in = new FileInputStream( getLocalStore().getAbsolutePath() + File.separator + fileName);
            ObjectInputStream obj_in = new ObjectInputStream(file_in);
            Object obj = obj_in.readObject();
            file_in.close();
            value =  (T)obj;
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
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream file_out = new FileOutputStream(file);
            ObjectOutputStream obj_out = new ObjectOutputStream(file_out);
            obj_out.writeObject(element);
            file_out.close();


        } catch (Exception e) {
            LogHelper.e(TAG, "Store Exception Error: " + e.getMessage());
        }
    }

    private File getLocalStore() {
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File file = new File(SDCardRoot.getPath() + folderName);

        if(!file.exists()){
            file.mkdir();
        }

        return file;
    }
}
