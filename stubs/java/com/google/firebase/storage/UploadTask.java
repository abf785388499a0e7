// Stand-in for Firebase Storage's upload task (not served): see StorageReference.putBytes.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    /** A finished upload. */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
