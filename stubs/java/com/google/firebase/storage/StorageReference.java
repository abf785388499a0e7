// Stand-in for Firebase Storage's reference (not served): uploads to and reads from stubs/server/StubServer.java.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public UploadTask putBytes(final byte[] bytes) {
        final UploadTask task = new UploadTask();
        FirebaseApp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseApp.read(FirebaseApp.request("POST", "/v0/b/" + Uri.encode(bucket) + "/o?name=" + Uri.encode(path),
                            bytes, "application/octet-stream"));
                    task.source.setResult(new UploadTask.TaskSnapshot());
                } catch (IOException e) {
                    task.source.setException(e);
                }
            }
        });
        return task;
    }

    /** The object's http address at the stub server; fails when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> done = new TaskCompletionSource<>();
        FirebaseApp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseApp.read(FirebaseApp.request("GET", objectPath(), null, null));
                    done.setResult(Uri.parse(FirebaseApp.serverUrl() + objectPath() + "?alt=media"));
                } catch (IOException e) {
                    done.setException(e);
                }
            }
        });
        return done.getTask();
    }

    /** The object's bytes as a stream (TaskSnapshot.getStream); fails when there is no such object. */
    public StreamDownloadTask getStream() {
        final StreamDownloadTask task = new StreamDownloadTask();
        FirebaseApp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = FirebaseApp.read(FirebaseApp.request("GET", objectPath() + "?alt=media", null, null));
                    task.source.setResult(new StreamDownloadTask.TaskSnapshot(new ByteArrayInputStream(bytes)));
                } catch (IOException e) {
                    task.source.setException(e);
                }
            }
        });
        return task;
    }

    private String objectPath() {
        return "/v0/b/" + Uri.encode(bucket) + "/o/" + Uri.encode(path);
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
