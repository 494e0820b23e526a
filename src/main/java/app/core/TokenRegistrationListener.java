/*
 * Completion handler for a Firebase instance-ID token request made from MainActivity. On success
 * it stores the new token through fcmTokenDao and then starts the registerDevice service; on
 * failure it only logs the exception under the FCM tag.
 */
package app.core;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.lorvalor.tisscabs_partner.BradWill;
import com.lorvalor.tisscabs_partner.MainActivity;
import com.lorvalor.tisscabs_partner.services.registerDevice;

public class TokenRegistrationListener 
    implements OnCompleteListener<InstanceIdResult> {

    public final MainActivity activity;

    public TokenRegistrationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete (Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.d("FCM", String.valueOf(task.getException()));
            // Returning here means a failed task stores nothing and starts no service, so
            // getResult is never reached on failure.
            return;
        }

        String newToken = task.getResult().getToken();

        // The token is inserted before the service is started, so it is already stored when
        // registerDevice begins.
        BradWill.fcmTokenDao
                .insertToken(newToken);

        Intent startFcmRegistration =
                new Intent(activity, registerDevice.class);
        activity.startService(startFcmRegistration);
        
    }
    
}
