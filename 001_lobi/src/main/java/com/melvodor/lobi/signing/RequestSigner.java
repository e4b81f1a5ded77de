/*
 * Builds a request signature. readApkDigest takes a SHA-1 over the start of the installed package
 * file, and its hex is prefixed to the access token, ranking key, score, date, app version and
 * nonce. signParams returns the SHA-1 of that string as lowercase hex, so any change in field
 * order or content changes the result.
 */
package com.melvodor.lobi.signing;

import android.content.pm.ApplicationInfo;

import com.melvodor.lobi.sdk.LobiCore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RequestSigner {

    public static String signParams(final String accessToken, final String rankingKey, 
            final String score, final String date, final String appVersion, final String nonce) {
        // The package digest is recomputed on every call.
        final byte[] apkDigest = RequestSigner.readApkDigest();

        // digest signature
        final String apkDigestHex = toHex(apkDigest);
        // The fields are joined with no separator, so the order here is part of the signature.
        final String signature = apkDigestHex + accessToken + rankingKey + score + date + appVersion + nonce;

        byte[] signatureBytes = null;
        try {
            final MessageDigest digester = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset.
            digester.update(signature.getBytes());
            signatureBytes = digester.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return toHex(signatureBytes);
    }

    private static byte[] readApkDigest() {
        MessageDigest md = null;
        BufferedInputStream bis = null;

        final ApplicationInfo applicationInfo = LobiCore.sharedInstance().getContext().getApplicationInfo();
        // sourceDir is the path of the installed package file being hashed.
        final String apkPath = applicationInfo.sourceDir;
        try {
            md = MessageDigest.getInstance("SHA-1");
            bis = new BufferedInputStream(new FileInputStream(apkPath));
            int len;
            byte[] buf = new byte[4096];
            // stops at end of stream or after the first short read
            while ((len = bis.read(buf)) > 0) {
                md.update(buf, 0, len);
                if (len < buf.length) break;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }finally{
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return md.digest();
    }

    private static String toHex(byte[] bytes) {
        final StringBuffer sb = new StringBuffer();
        for (final byte b : bytes) {
            // %02x on a byte prints its unsigned value as two digits: -1 gives ff and 10 gives 0a.
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }
}
