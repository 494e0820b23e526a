// Stand-in for Firebase's FirebaseInstanceId (a push service): makes one token for this install and hands it back.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // The task is finished at once; the real call fetches the token asynchronously.
        return new Task<>(() -> token, null);
    }
}
