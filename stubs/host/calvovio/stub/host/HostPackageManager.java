// Stand-in written for this project: a shadow of the package manager for the app host (AppHost). It reads an
// apk's signatures where Robolectric cannot (its parse with GET_SIGNATURES gives no package for a signed apk):
// the parse without that flag, plus the signer certificates of the apk's JAR (v1) signature.
package calvovio.stub.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        if ((flags & PackageManager.GET_SIGNATURES) == 0) {
            return super.getPackageArchiveInfo(archiveFilePath, flags);
        }
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null) {
            info.signatures = signers(archiveFilePath);
        }
        return info;
    }

    /** The signer certificates every entry of the apk carries; none when it is unsigned, partly signed or broken. */
    static Signature[] signers(String apk) {
        List<Signature> signers = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(apk, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // the signers are known once the entry was read through
                    }
                }
                CodeSigner[] codeSigners = entry.getCodeSigners();
                if (codeSigners == null) {
                    return new Signature[0];
                }
                List<Signature> these = new ArrayList<>();
                for (CodeSigner signer : codeSigners) {
                    these.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                }
                if (signers == null) {
                    signers = these;
                } else if (!signers.equals(these)) {
                    return new Signature[0];
                }
            }
        } catch (IOException | SecurityException | GeneralSecurityException e) {
            return new Signature[0];
        }
        return signers == null ? new Signature[0] : signers.toArray(new Signature[0]);
    }
}
