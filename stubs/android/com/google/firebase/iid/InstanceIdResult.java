// Stand-in for Firebase's InstanceIdResult: the push service is not reachable here; it carries the
// process-wide token that FirebaseInstanceId makes.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
