/*
 * Runs opt-in integrity checks configured through its Builder and reports the first one that
 * fails. check tests root, the debuggable flag, the SHA-256 signing digest and the package name,
 * in that order. It returns a SecurityDetection with a label and, for the last two checks, the
 * observed value, or null when every enabled check passes.
 */
package alrinia.mobileToken.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lantefen.helpdroid.application.AppSigner;

import io.fabric.sdk.android.services.common.CommonUtils;

import alrinia.MyApp;
import alrinia.mobileToken.data.model.SecurityDetection;

public class SecurityChecker {
    private Builder builder;

    private SecurityChecker(Builder builder) {
        this.builder = builder;
    }

    private static boolean isDebuggable(Context context) {
        // FLAG_DEBUGGABLE is set in the installed application's flags when the build allows
        // debugging.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public SecurityDetection check() throws Exception {
        if(builder.checkRoot && CommonUtils.isRooted(builder.context)) {
            return new SecurityDetection("Root", null);
        } else if(builder.checkDebuggable && isDebuggable(MyApp.getInstance().getApplicationContext())) {
            return new SecurityDetection("Debuggable", null);
        } else if(builder.expectedSha256 != null && !AppSigner.getSignatureDigest(MyApp.getInstance(), "SHA256").equals(builder.expectedSha256)) {
            return new SecurityDetection("Sha256Certificate", AppSigner.getSignatureDigest(MyApp.getInstance().getApplicationContext(), "SHA256"));
        } else if(builder.expectedPackageName != null && !builder.context.getPackageName().equals(builder.expectedPackageName)) {
            return new SecurityDetection("PackageNameTampered", builder.context.getPackageName());
        }
        return null;
    }

    /**
     * All checks are off by default: the two booleans start false and the expected values start
     * null, and a null expectation skips its check.
     */
    public static class Builder {
        private Context context;
        private boolean checkDebuggable;
        private boolean checkRoot;
        private String expectedSha256;
        private String expectedPackageName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableDebugCheck() {
            checkDebuggable = true;
            return this;
        }

        public Builder enableRootCheck() {
            checkRoot = true;
            return this;
        }

        public Builder expectSha256(String expectedSha256) {
            this.expectedSha256 = expectedSha256;
            return this;
        }

        public Builder expectPackageName(String expectedPackageName) {
            this.expectedPackageName = expectedPackageName;
            return this;
        }

        public SecurityChecker build() {
            return new SecurityChecker(this);
        }
    }
}
