/*
 * Provides two stateless checks: whether every form field has non-blank text, and whether any
 * runtime permission result is a denial.
 */
package app.model;

import android.content.pm.PackageManager;
import android.widget.EditText;

/**
 * Checks form fields and permission results.
 */
public class FieldValidator {

    /** True when every field holds more than white space. */
    public boolean areFilled(EditText[] fields) {
        // An empty array counts as filled. The first blank field ends the loop.
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** True when any permission result is a denial. */
    public boolean hasDenied(int[] grantResults) {
        // An empty result array reports no denial.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
