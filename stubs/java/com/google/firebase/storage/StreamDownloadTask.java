// Stand-in for Firebase Storage's stream download task (not served): see StorageReference.getStream.
package com.google.firebase.storage;

import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask() {
    }

    /** A finished download. */
    public static class TaskSnapshot {

        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
