package torvito.core;

/**
 * Build and run switches, as plain static fields (DebugDialog and tests set them). The build is
 * the earn app (IS_MOOJOY); the shop (IS_MOOBUCKS) and lucky-draw (IS_MOOLUCK) flavours are the
 * same code with these flags set.
 */
public class Config {

    // Flavours
    public static boolean IS_MOOJOY = true;
    public static boolean IS_MOOBUCKS = false;
    public static boolean IS_MOOLUCK = false;
    public static boolean IS_LAZYBUCKS_LOCKER = false;
    public static boolean IS_LAZYJOY_LOCKER = false;
    public static boolean isCronus = false;

    public static boolean DEBUG = false;
    public static boolean RUA_GOOGLE = false;
    public static boolean isStaff = false;
    public static boolean isPolice = false;
    public static boolean flagAd = false;
    public static boolean sampleEnabled = false;
    public static boolean isRateSupported = true;
    public static boolean isRateHidden = false;

    // Ad, analytics and partner ids (names of the app's units, no secrets)
    public static String analyticsId = "moojoy-analytics";
    public static String adKey = "moojoy-rewarded-video";
    public static String facebookPageId = "moojoy-native-ad";
    public static String facebookAppId = "moojoy-facebook-app";
    public static String facebookSdkId = "moojoy";
    public static String dbmId = "moojoy-offers";
    public static String dbmSecret = "moojoy-offers-token";
    public static String dbmKey = "";
    public static String dbmKeyGetmoocash = "";
    public static String dbmKeyUploadhub = "";
    public static String dbmKeyTorvito = "";

    // When set, they replace the Facebook account's id and email (Facebook.login).
    public static String facebookIdOverride = null;
    public static String facebookEmailOverride = null;

    // Switches shown in DebugDialog
    public static boolean torvitoEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean videoEnabled = true;
    public static boolean updateEnabled = true;
    public static boolean migrateEnabled = true;
    public static boolean forceMigrateEnabled = false;
    public static boolean forceEnabled = false;
    public static boolean inStoreEnabled = true;
    public static boolean retentionEnabled = true;
    public static boolean cashbackEnabled = true;
    public static boolean dailyClaimEnabled = true;
    public static boolean webviewClickEnabled = true;
    public static boolean lockscreenPriorityEnabled = false;
    public static boolean facebookNoCoinEnabled = false;
    public static boolean trialpayEnabled = true;
    public static boolean peanutlabEnabled = true;
    public static boolean enableCashback = true;
    public static boolean enableGig = true;
    public static boolean enableInvite = true;
    public static boolean mopubEnabled = true;
    public static boolean fyberEnabled = true;
    public static boolean adcolonyEnabled = true;
    public static boolean shutdownEnabled = true;
    public static boolean enableSearchRedirect = true;
    public static boolean redeemEnabled = true;
    public static boolean noticeControlEnabled = true;
    public static boolean autoDownloadEnabled = false;
    public static boolean doubleCoinEnabled = true;
    public static boolean enableAdscendmedia = true;
    public static boolean gigsTaskEnabled = true;
    public static boolean moocodeEnabled = true;
    public static boolean appUsageEnabled = true;
    public static boolean enableGambling = false;
    public static boolean questEnabled = true;
    public static boolean isEnableYoutubeView = true;
    public static boolean enableAllowIntercom = true;
    public static boolean purchaseBonusEnabled = true;

    // The staging builds and their alternate hosts; every request still goes to the server
    // setting (Http).
    public static boolean stagingServer = false;
    public static boolean uploadHub = false;
    public static boolean alternateHost = false;

    public static boolean isStagingServer() {
        return stagingServer;
    }

    public static boolean isUploadHub() {
        return uploadHub;
    }

    public static boolean isAlternateHost() {
        return alternateHost;
    }

    public static String getAnalyticsId() {
        return analyticsId;
    }

    public static String getFacebookAppId() {
        return facebookAppId;
    }

    public static String getFacebookSdkId() {
        return facebookSdkId;
    }

    /**
     * The flavour's name, sent to the server and partners as the app name.
     */
    public static String getAppName() {
        if (IS_MOOLUCK) {
            return "mooluck";
        } else if (IS_MOOBUCKS) {
            return "moobucks";
        }
        return "moojoy";
    }
}
