/*
 * Keeps the app's per-feature compatibility versions and judges them against the versions a
 * navigation unit reports. A lazily created singleton fills a static list with four
 * FunctionVersion entries built from fixed version constants. applyCompatibilityVersionsFromNavi
 * then writes judged major and minor versions into the matching entries. The query methods either
 * read those judged values or compare the versions in incoming messages against the list. Access
 * to the list goes through an instance lock, while the static isAvailableCommand is synchronized
 * on the class.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import app.common.support.Logger;

import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppName;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;

import java.util.ArrayList;
import java.util.List;

public class CompatibilityVersions {
    private static final String TAG = CompatibilityVersions.class.getSimpleName();

    /**
     * The list is static and only initFunctionVersions creates or clears it. Other code changes
     * its entries in place.
     */
    private static List<FunctionVersion> functionVersions;
    static CompatibilityVersions instance;

    private final static DppCompatibilityVersionModel naviVersion = new DppCompatibilityVersionModel(1, 4, 0);
    private final static DppCompatibilityVersionModel locationVersion = new DppCompatibilityVersionModel(2, 0, 0);
    private final static DppCompatibilityVersionModel voiceInteractionVersion = new DppCompatibilityVersionModel(3, 0, 0);
    private final static DppCompatibilityVersionModel remoconVersion = new DppCompatibilityVersionModel(4, 0, 0);
    private final static DppCompatibilityVersionModel voiceInteractionForAcmeVersion = new DppCompatibilityVersionModel(5, 0, 0);
    private final static DppCompatibilityVersionModel midPfRemoconVersion = new DppCompatibilityVersionModel(6, 0, 0);

    private final Object lock = new Object();
    /**
     * Holds a copy of the feature versions last stored from the navigation unit. It stays null
     * until storeCompatibilityVersionsFromNavi runs.
     */
    private List<TargetListResponse.FeatureVersion> naviCompatibilityVersions;

    private CompatibilityVersions() {
        initFunctionVersions();
    }

    public static DppCompatibilityVersionModel getMidPfRemoconVersion() {
        return midPfRemoconVersion;
    }
    public static DppCompatibilityVersionModel getRemoconVersion() {
        return remoconVersion;
    }
    public static DppCompatibilityVersionModel getVoiceInteractionVersion() {
        return voiceInteractionVersion;
    }
    public static DppCompatibilityVersionModel getVoiceInteractionForAcmeVersion() {
        return voiceInteractionForAcmeVersion;
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance. Creating the
     * instance also fills the static function-version list.
     */
    public synchronized static CompatibilityVersions getInstance() {
        if(instance == null) {
            instance = new CompatibilityVersions();
        }
        return instance;
    }

    /**
     * Returns true as soon as any stored entry's compatibility version gets a zero or negative
     * compareVersion result against baseVersion. A null input, a null list or a null compare
     * result counts as unsupported.
     */
    public static boolean isSupportedVersion(DppCompatibilityVersionModel baseVersion) {
        if(baseVersion == null) return false;
        // Calling getInstance here creates the singleton, and with it the default list, on first
        // use.
        List<FunctionVersion> versions = CompatibilityVersions.getInstance().getFunctionVersions();
        if(versions == null) return false;
        for(FunctionVersion funcVersion : versions) {
            DppCompatibilityVersionModel target = funcVersion.getCompatibilityVersion();
            Integer result = baseVersion.compareVersion(target);
            if(result != null && result <= 0) {
                return true;
            }
        } // for
        return false;
    } // isSupportedVersion


    /**
     * btMessage itself must be non-null. Its version list may be null, which gives false.
     */
    public static boolean isAvailableCommandFromData(BtMessage btMessage) {
        List<DppCompatibilityVersionModel> targetCompatibilityVersions = btMessage.getVersions();
        return isAvailableCommand(targetCompatibilityVersions);

    }

    public synchronized static boolean isAvailableCommand(List<DppCompatibilityVersionModel> targetCompatibilityVersions) {

        Logger.verbose(TAG, "isAvailableCommand()");
        boolean result = false;
        if(targetCompatibilityVersions == null) {
            return false;
        } else {
            // Checks a snapshot copy of the given list rather than walking the caller's list
            // itself.
            List<DppCompatibilityVersionModel> tmpVersions = new ArrayList<DppCompatibilityVersionModel>();
            tmpVersions.addAll(targetCompatibilityVersions);
            for(DppCompatibilityVersionModel model : tmpVersions) {
                Logger.verbose(TAG, "targetCompatibilityVersion : " + model.toString());
                if(isSupportedVersion(model)) {
                    result = true;
                    break;
                }
            }
        }

        return result;

    }




    public List<FunctionVersion> getFunctionVersions() {
        synchronized (lock) {
            return functionVersions;
        }
    }


    /**
     * Returns the judged major version of the first entry with this feature code. It returns -1
     * when the list is null or empty and -10 when no entry matches. Otherwise it returns whatever
     * applyCompatibilityVersionsFromNavi stored, including -2 when the navigation unit's major
     * version was higher than the app's.
     */
    public int getJudgedMajorVersion(int featureCode) {
        Logger.verbose(TAG, "getJudgedMajorVersionWithFeatureCode : featureCode = " + featureCode);
        List<FunctionVersion> functionVersions = getFunctionVersions();
        int judgedMajorVersion = -10;
        if(functionVersions == null || functionVersions.size() == 0) {
            Logger.log(TAG, "Not judged Compatibility versions yet");
            judgedMajorVersion = -1;
        } else {
            for(FunctionVersion functionVersion : functionVersions) {
                if(functionVersion.getFeatureCode() == featureCode) {
                    judgedMajorVersion = functionVersion.getJudgedMajorVersion();
                    break;
                }
            }
            Logger.log(TAG, "judgedMajorVersion = " + judgedMajorVersion);
        }
        return judgedMajorVersion;
    }

    /**
     * Unlike the other checks, this reads the raw list stored from the navigation unit, not the
     * judged function versions. It is true if any stored feature is a voice-interaction feature,
     * and false while nothing has been stored.
     */
    public boolean hasAcmeVICompatibility() {
        Logger.verbose(TAG, "hasVICompatibilityVersionForAcme");
        boolean hasCompatibility = false;
        String message = "Not judged Compatibility versions yet";

        if(naviCompatibilityVersions != null && naviCompatibilityVersions.size() != 0) {
            for(TargetListResponse.FeatureVersion featureVersion : naviCompatibilityVersions) {
                if(featureVersion.isVoiceInteractionFeature()) {
                    hasCompatibility = true;
                    break;
                }
            }
            message = "hasCompatibility = " + hasCompatibility;
        }
        Logger.log(TAG, message);
        return hasCompatibility;
    }

    /**
     * Rebuilds the list as four entries in a fixed order; the two voice-interaction entries share
     * an app name but carry different version constants. Clearing the list instead of replacing it
     * keeps any reference already returned by getFunctionVersions pointing at the live list.
     */
    public void initFunctionVersions() {
        synchronized (lock) {
            if (functionVersions == null) {
                functionVersions = new ArrayList<FunctionVersion>();
            } else {
                functionVersions.clear();
            }
            FunctionVersion voiceInteractionVersion = new FunctionVersion(DppAppName.VOICE_INTERACTION, getVoiceInteractionVersion());
            functionVersions.add(voiceInteractionVersion);
            FunctionVersion remoconVersion = new FunctionVersion(DppAppName.REMOTE_CONTROLLER, getRemoconVersion());
            functionVersions.add(remoconVersion);

            FunctionVersion voiceInteractionForAcme = new FunctionVersion(DppAppName.VOICE_INTERACTION, getVoiceInteractionForAcmeVersion());
            functionVersions.add(voiceInteractionForAcme);
            FunctionVersion midPfRemoconVersion = new FunctionVersion(DppAppName.MID_PF_REMOTE_CONTROLLER, getMidPfRemoconVersion());
            functionVersions.add(midPfRemoconVersion);

        }
    }

    public boolean isAvailableRemoconForMidPF() {
        Logger.verbose(TAG, "isAvailableRemoconForMidPF");
        boolean isAvailable = false;
        String message = "Not judged Compatibility versions yet";

        List<FunctionVersion> functionVersions = getFunctionVersions();
        if (functionVersions != null && functionVersions.size() != 0) {
            for (FunctionVersion functionVersion : functionVersions) {
                // Remote controller for MID PF is 6
                if (functionVersion.getFeatureCode() == 6 && functionVersion.getJudgedMajorVersion() >= 0) {
                    isAvailable = true;
                    break;
                }
            }
            message = "isAvailable = " + isAvailable;
        }
        Logger.log(TAG, message);
        return isAvailable;
    }

    public boolean isAvailableVIForAcme() {
        Logger.verbose(TAG, "isAvailableVIForAcme");
        boolean isAvailable = false;
        String message = "Not judged Compatibility versions yet";

        List<FunctionVersion> functionVersions = getFunctionVersions();
        if (functionVersions != null && functionVersions.size() != 0) {
            for (FunctionVersion functionVersion : functionVersions) {
                // VI feature code is 5
                if (functionVersion.getFeatureCode() == 5 && functionVersion.getJudgedMajorVersion() >= 0) {
                    isAvailable = true;
                    break;
                }
            }
            message = "isAvailable = " + isAvailable;
        }
        Logger.log(TAG, message);
        return isAvailable;
    }

    public boolean isContainedVICompatibilityFromNavi() {
        Logger.verbose(TAG, "isContainedVICompatibilityFromNavi");
        // Only -1, which getJudgedMajorVersion returns for a null or empty list, gives false. -10
        // for a missing feature code 6, or -2, still gives true.
        boolean isContained = getJudgedMajorVersion(6) == -1 ? false : true;
        Logger.log(TAG, "isContained = " + isContained);
        return isContained;
    }

    public void storeCompatibilityVersionsFromNavi(List<TargetListResponse.FeatureVersion> naviVersions) {
        Logger.verbose(TAG, "storeObtainedCompatibilityVersionListFromNavi");
        // The copy detaches the stored list from the caller's list. A null argument makes the
        // ArrayList constructor throw NullPointerException.
        naviCompatibilityVersions = new ArrayList<>(naviVersions);
    }

    /**
     * For each reported feature that matches an entry by code, a reported major or minor version
     * no higher than the app's own is stored as the judged value, and a higher one is stored as
     * -2. For example, with app major 1, a reported major 1 is judged 1 and a reported major 2 is
     * judged -2. Entries with no matching report keep their earlier judged values.
     */
    public void applyCompatibilityVersionsFromNavi(List<TargetListResponse.FeatureVersion> naviVersions) {
        synchronized (lock) {
            if (naviVersions != null && naviVersions.size() > 0 && getFunctionVersions() != null) {
                for (TargetListResponse.FeatureVersion fv : naviVersions) {
                    for (FunctionVersion apfv : getFunctionVersions()) {
                        if (fv.featureCode == apfv.getFeatureCode()) {
                            if (fv.majorVersion <= apfv.getMajorVersion()) {
                                apfv.setJudgedMajorVersion(fv.majorVersion);
                            } else {
                                apfv.setJudgedMajorVersion(-2);
                            }
                            if (fv.minorVersion <= apfv.getMinorVersion()) {
                                apfv.setJudgedMinorVersion(fv.minorVersion);
                            } else {
                                apfv.setJudgedMinorVersion(-2);
                            }
                        }
                    }
                }
            }
        }
    }
}
