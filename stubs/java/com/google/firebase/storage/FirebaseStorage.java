// Stand-in for Firebase Storage (not served): objects kept by stubs/server/StubServer.java under gs://bucket/path.
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.get(FirebaseStorage.class);
    }

    /** A reference to gs://bucket/path. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) {
            throw new IllegalArgumentException("Firebase Storage URLs must point to an object in your Storage Bucket.");
        }
        String path = uri.getPath() != null ? uri.getPath() : "";
        return new StorageReference(uri.getAuthority(), path.replaceAll("^/+|/+$", ""));
    }
}
