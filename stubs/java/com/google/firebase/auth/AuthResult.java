// Stand-in for Firebase Authentication's sign-in result (not served).
package com.google.firebase.auth;

/**
 * Empty, unlike Firebase's AuthResult, which gives the signed-in user through getUser.
 */
public interface AuthResult {
}
