/*
 * Keeps one lazily loaded, in-memory list of locked package names and mirrors it to the private
 * file app_lock_data through Java serialization. getInstance loads the file on first use and falls
 * back to a new object when loading fails. Every add or remove rewrites the whole file.
 */
package com.pelvinex.applock.walllockscreen.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Holds the package names of locked apps; the whole instance is serialized to a private file.
public class LockedAppStore implements Serializable {
    /**
     * Static, so it is not part of the serialized form, and only lockedApps is written.
     * getInstance replaces this value on every call.
     */
    private static Context appContext;
    private static LockedAppStore instance;
    private List<String> lockedApps = new ArrayList<>();

    private LockedAppStore(){
        // Only a missing file is written here; one that could not be read keeps its locked apps.
        if (!appContext.getFileStreamPath("app_lock_data").exists()) {
            save();
        }
    }

    public static LockedAppStore getInstance(Context context) {
        appContext = context;
        if (LockedAppStore.instance == null){
            instance = load();
            if (instance == null){
                instance = new LockedAppStore();
            }
        }
        return instance;

    }

    public List<String> getLockedApps(){
        return lockedApps;
    }

    /**
     * Duplicates are kept: adding the same package twice stores it twice, and removeLockedApp
     * drops only the first copy.
     */
    public void addLockedApp(String packageName){
       this.lockedApps.add(packageName);
       save();
    }

    public void removeLockedApp(String packageName){
        lockedApps.remove(packageName);
        save();
    }

    public void save(){
        try {
            FileOutputStream fileOutputStream = appContext.openFileOutput("app_lock_data", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(LockedAppStore.instance);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file, a read error or an unknown class each yields null. The try-with-resources
     * block closes both streams.
     */
    private static LockedAppStore load(){
        try (FileInputStream fileInputStream = appContext.openFileInput("app_lock_data");
             ObjectInputStream ois = new ObjectInputStream(fileInputStream)) {
            return (LockedAppStore) ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
