// Stand-in for the Firebase Realtime Database reference: reads the server's data from a JSON
// file on the classpath and hands it to the listener later on the main thread, as the real one does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class DatabaseReference {
    private final String resource;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    DatabaseReference(String resource) {
        this.resource = resource;
    }

    /**
     * Fires once only; the real listener refires on changes.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                try (InputStream in = DatabaseReference.class.getResourceAsStream(resource)) {
                    if (in == null) {
                        throw new java.io.FileNotFoundException(resource);
                    }
                    listener.onDataChange(new DataSnapshot(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
                } catch (java.io.IOException e) {
                    listener.onCancelled(new DatabaseError(e.toString()));
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
