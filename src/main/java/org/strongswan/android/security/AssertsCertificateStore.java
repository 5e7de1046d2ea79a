/*
 * Exposes X.509 certificates bundled in the app's certs asset folder. Each one is stored as a file
 * named certificate- followed by a key id, and is addressed by the alias local: plus that id.
 * Lookups turn an alias into its asset file name, then list the folder or open and parse the file.
 * The key id of a given certificate is the SHA-1 of its encoded public key. Assets can't change at
 * run time, so addCertificate reports false and deleteCertificate changes nothing.
 */
package org.strongswan.android.security;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.utils.Utils;

/**
 * Helper class to access certificates supplied as assets.
 */
public class AssertsCertificateStore {
    /**
     * 40 hex digits is the length of a SHA-1 digest (20 bytes) written in hex; any alias that
     * doesn't match is rejected before the assets are touched.
     */
    private static final Pattern ALIAS_PATTERN = Pattern.compile("^local:[0-9a-f]{40}$");
    private static final String ALIAS_PREFIX = "local:";
    private static final String FILE_PREFIX = "certificate-";
    private static final String CERTS_FOLDER = "certs";

    /**
     * Returns null only if the runtime lacks SHA-1. The alias built from it finds an asset only
     * when the hex from Utils.bytesToHex matches the file name letter for letter.
     */
    private String getKeyId(Certificate cert) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] enc = cert.getPublicKey().getEncoded();
            return Utils.bytesToHex(digest.digest(enc));
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public boolean addCertificate(Certificate certificate) {
        return false;
    }

    public ArrayList<String> aliases() {
        ArrayList<String> aliases = new ArrayList<>();

        try {
            AssetManager assets = StrongSwanApplication.getContext().getAssets();
            // Every file with the prefix is listed without the pattern check, so a name whose
            // suffix isn't 40 lowercase hex digits gives an alias that getCertificate rejects. If
            // listing fails, the aliases gathered so far are returned.
            for (String certName : assets.list(CERTS_FOLDER)) {
                if (certName.startsWith(FILE_PREFIX)) {
                    String keyid = certName.substring(FILE_PREFIX.length());
                    String alias = ALIAS_PREFIX + keyid;
                    aliases.add(alias);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return aliases;
    }

    public boolean containsAlias(String alias) {
        return getCreationDate(alias) != null;
    }

    public void deleteCertificate(String alias) {
    }

    public X509Certificate getCertificate(String alias) {
        // Example: local: followed by 40 hex digits maps to certs/certificate- plus those digits.
        // A missing file throws in open and ends in null, and so does a parse failure.
        if (!ALIAS_PATTERN.matcher(alias).matches()) {
            return null;
        }

        String keyId = alias.substring(ALIAS_PREFIX.length());
        try {
            AssetManager assets = StrongSwanApplication.getContext().getAssets();
            InputStream in = assets.open(CERTS_FOLDER + "/" + FILE_PREFIX + keyId);
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                return (X509Certificate) factory.generateCertificate(in);
            } catch (CertificateException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // The stream is closed whether parsing succeeds or not; the return value is
                    // already computed by then.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getCertificateAlias(Certificate certificate) {
        String keyid = getKeyId(certificate);
        if (keyid != null) {
            return ALIAS_PREFIX + keyid;
        }
        return null;
    }

    public Date getCreationDate(String alias) {
        if (!ALIAS_PATTERN.matcher(alias).matches()) {
            return null;
        }

        String keyId = alias.substring(ALIAS_PREFIX.length());
        try {
            AssetManager assets = StrongSwanApplication.getContext().getResources().getAssets();
            if (Arrays.asList(assets.list(CERTS_FOLDER)).contains(FILE_PREFIX + keyId)) {
                // Assets carry no creation time, so an existing file reports the current time;
                // containsAlias relies only on this being non-null.
                return new Date();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
