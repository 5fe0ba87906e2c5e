/*
 * Saves a list of serializable items to a named file beside the album folder and reads it back, so
 * another screen can load it.
 */
package com.ixvalix.movie.util;

import com.ixvalix.movie.AppConfig.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list kept in a file of the app's cache folder, to hand it to another screen.
 */
public class ListCache<T extends Serializable> {

    private static File file(String fileName) {
        // The file goes in the parent of ALBUM_DIR, under the given name.
        return new File(new File(PathConfig.ALBUM_DIR).getParentFile(), fileName);
    }

    public boolean save(String fileName, List<T> list) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(fileName)))) {
            // Wrapped in an ArrayList so the file always holds an ArrayList, which load casts
            // back.
            out.writeObject(new ArrayList<>(list));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The list saved under the name, or null. */
    @SuppressWarnings("unchecked")
    public ArrayList<T> load(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(fileName)))) {
            return (ArrayList<T>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Null means the file is missing or unreadable, or holds a class that can't be found.
            return null;
        }
    }
}
