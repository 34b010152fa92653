/*
 * Launch gate for the app. onCreate first checks whether the calling app matches a fixed package
 * name and signing hash and, if it does, records the requested card number. It then runs the
 * protection and security checks. With no finding it opens the update link or MainActivity;
 * otherwise it logs the finding, clears secure preferences and closes. For a matching caller,
 * MainActivity is started for a result, and onActivityResult passes the returned OTP back.
 */
package alrinia.mobileToken.ui.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lantefen.helpdroid.datetime.ShamsiCalendar;
import com.lantefen.helpdroid.device.DeviceUtil;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import alrinia.MyApp;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.SecurityDetection;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.util.AppSignerUtil;
import alrinia.mobileToken.util.DexProtectorChecker;
import alrinia.mobileToken.util.Logger;
import alrinia.mobileToken.util.SecurityChecker;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set only for a matching caller, as the CARD_NUMBER extra with "-02" appended; if the extra
     * is missing, the value becomes "null-02".
     */
    public static String cardRequestNumber;

    public static boolean isEagleCaller;
    public static String otpExtraKey = "OTP";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each launch is the trusted caller's only when the check below says so.
        isEagleCaller = false;
        // Static fields outlive this activity, hence the reset just above. getCallingPackage
        // returns null unless this activity was started for a result, so plain launches skip the
        // caller check.
        String packageName = getCallingPackage();
        if (packageName != null) {
            try {
                String callerSign = AppSignerUtil.getSignatureHash(MyApp.getInstance(), packageName, "SHA256");
                // Accept the caller only when both its signing certificate and package name match
                if (callerSign.equals("D6271DCEF950372504A6490D413D786E2AE493D2DF5F85BA333739D59A5FED60")
                        && packageName.equals("com.gss.eagle")) {
                    cardRequestNumber = getIntent().getStringExtra("CARD_NUMBER") + "-02";
                    isEagleCaller = true;
                }
            } catch (CertificateException e) {
                // Any failure while reading the caller's signature leaves the launch treated as an
                // ordinary one.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Sets the flag that is read a few lines below.
        DexProtectorChecker.checkProtection(this);

        SecurityDetection fatalDetection = detectSecurityThreats();
        if (fatalDetection == null) {
            // The launch continues only when the security checks found nothing and the protection
            // flag is false; a set flag becomes a finding of its own.
            if (!DexProtectorChecker.dexProtected) {
                openNextScreen(isEagleCaller);
                return;
            } else
                fatalDetection = new SecurityDetection("DexProtector", null);
        }
        // reportDetection wipes all secure preferences, so any finding clears the stored data
        // before this activity closes.
        reportDetection(fatalDetection);
        finish();
    }

    private void reportDetection(SecurityDetection detection) {
        Bundle bundle = new Bundle();
        StringBuilder detectionMessage = new StringBuilder();
        if (detection.getDetails() != null)
            detectionMessage.append(detection.getDetails());
        // The message holds the details if there are any, then the device name and the current
        // Shamsi date. It is sent as the "Data" parameter of an analytics event named after the
        // detection.
        detectionMessage.append(" Device: ").append(DeviceUtil.getDeviceName());
        detectionMessage.append(" Date: ").append(ShamsiCalendar.getCurrentDate());
        bundle.putString("Data", detectionMessage.toString());
        MyApp.getInstance().getAnalytics().logEvent(detection.getName(), bundle);
        SecurePreference.getInstance().clearAllPrefs();
    }

    private void openNextScreen(boolean isEagle) {
        Intent intent = getIntent();
        if (intent != null) {
            // An "update" extra is opened as a link instead of the main screen.
            if (intent.getStringExtra("update") != null) {
                Intent actionView = new Intent(Intent.ACTION_VIEW);
                actionView.setData(Uri.parse(intent.getStringExtra("update")));
                startActivity(actionView);
            } else {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                // For a matching caller this activity stays open under request code 200 so it can
                // relay the result; other launches finish here.
                if (isEagle) {
                    startActivityForResult(mainIntent, 200);
                    return;
                }
                startActivity(mainIntent);
            }
            finish();
        }
    }

    private SecurityDetection detectSecurityThreats() {
        SecurityChecker securityChecker = new SecurityChecker.Builder(MyApp.getInstance().getApplicationContext())
                .enableDebugCheck()
                .expectPackageName("alrinia.mobileToken")
                .enableRootCheck()
                .expectSha256("866E4CD22E0388376388F9730E13FE38665FA1D75C17A7E169770B445CF28860")
                .build();

        try {
            // onCreate treats a null result as no finding.
            return securityChecker.check();
        } catch (Exception e) {
            Logger.getInstance().logException(e);
            // A check that throws counts as a fatal finding, so the launch is blocked instead of
            // allowed.
            return new SecurityDetection("SecurityCheckFailed", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so a cancelled main screen also closes this one.
        if (resultCode == RESULT_CANCELED)
            finish();
        else if (resultCode == RESULT_OK) {
            // Only an OK result that carries the OTP extra is passed on, copied into a new intent
            // under the same key. An OK result without it leaves this activity open with no result
            // set.
            if (data != null && data.hasExtra(otpExtraKey)) {
                Intent intent = new Intent();
                intent.putExtra(SplashActivity.otpExtraKey, data.getStringExtra(SplashActivity.otpExtraKey));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
