/*
 * Glide model loader for StorageReference. For each load, Glide asks getResourceFetcher for a new
 * fetcher, calls loadData to get the stream, uses getId as the cache key, and calls cleanup when
 * it is done with the stream.
 */
package net.zalralio.moon.ui.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load images straight from a Firebase Storage reference:
 * {@code Glide.with(c).using(new FirebaseImageLoader()).load(reference)}.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(StorageReference model, int width, int height) {
        // width and height are not passed on, so the whole stored file is downloaded and Glide
        // does any scaling.
        return new FirebaseStorageFetcher(model);
    }

    private static class FirebaseStorageFetcher implements DataFetcher<InputStream> {

        private final StorageReference mRef;
        private InputStream mInputStream;

        FirebaseStorageFetcher(StorageReference ref) {
            mRef = ref;
        }

        /** Glide calls this on its own background thread, so waiting for the download is fine. */
        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // Tasks.await blocks until the download task ends and throws if the task failed, which
            // Glide reports as a failed load. The stream is kept so cleanup can close it.
            mInputStream = Tasks.await(mRef.getStream()).getStream();
            return mInputStream;
        }

        @Override
        public void cleanup() {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    // Nothing left to release.
                }
                // Cleared so that a second cleanup call does nothing.
                mInputStream = null;
            }
        }

        /** The gs:// address identifies the image in Glide's caches. */
        @Override
        public String getId() {
            return mRef.toString();
        }

        @Override
        public void cancel() {
        }
    }
}
