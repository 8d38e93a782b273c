/*
 * Holds the backend's version policy as strings: whether updates are forced, the latest version,
 * and a semicolon-separated list of supported version codes. isVersionSupported accepts any build
 * when force_update is exactly "no", otherwise only when the library's BuildConfig.VERSION_CODE
 * appears in that list.
 */
package com.lordevia.wrapper;

import com.sb.sonicboomlibrary.BuildConfig;

import java.io.Serializable;

public class SBVersion implements Serializable {
    String force_update;
    String latest_version;

    String supported_versions;

    public String getSupported_versions() {
        return supported_versions;
    }

    public void setSupported_versions(String supported_versions) {
        this.supported_versions = supported_versions;
    }

    public SBVersion(String force_update, String latest_version, String supported_versions) {
        this.force_update = force_update;
        this.latest_version = latest_version;
        this.supported_versions = supported_versions;
    }

    /**
     * Leaves supported_versions null, so isVersionSupported needs setSupported_versions first
     * unless force_update is "no".
     */
    public SBVersion(String force_update, String latest_version) {
        this.force_update = force_update;
        this.latest_version = latest_version;
    }
    public boolean isVersionSupported(){
        // Case-sensitive match: "no" returns true, but "No" falls through to the list check.
        if(this.force_update.equals("no")){
            return true;
        }else{
            // Entries are compared as exact strings: with "12;13;14" and VERSION_CODE 13, "13"
            // matches and the method returns true, while " 13" with a space would not.
            String[] arrSupportedVersion = this.supported_versions.split(";");
            for (int i = 0; i < arrSupportedVersion.length; i++) {
                if(arrSupportedVersion[i].equals(String.valueOf(BuildConfig.VERSION_CODE))){
                    return true;
                }
            }

            return false;
        }
    }

    public SBVersion() {

    }

    public String getForce_update() {
        return force_update;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }
}
