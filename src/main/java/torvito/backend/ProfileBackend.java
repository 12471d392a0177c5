/*
 * Keeps the user's profile both in a single database row with id 1 and in a static in-memory copy,
 * and wraps the profile, history, affiliate, email and plain-URL request endpoints. fetchProfile
 * refreshes from the row and calls the API. On a successful reply it updates the cached copy and,
 * when the reply has a profile, the row through saveProfile, which also recomputes the static
 * profileState flag that hasProfile reads. getUid, hasDoubleBonus and the updateStored methods all
 * go through loadProfile, so they see the row's JSON. Instances carry a Context for preferences
 * and status updates, and an accountId that goes into every request tag.
 */
package torvito.backend;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Bundle;
import android.text.TextUtils;

import torvito.backend.model.Ad;
import torvito.backend.model.AffiliateResponse;
import torvito.backend.model.HistoryResponse;
import torvito.backend.model.ProfileResponse;
import torvito.backend.model.Response;
import torvito.common.Facebook;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.database.ProfileTable;
import torvito.database.SyncTable;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileBackend {

    /**
     * Sets profileState to 1 when row 1 exists and to 0 otherwise, including when the database
     * can't be opened. saveProfile and clearProfile call it after writing.
     */
    public static void updateProfileState() {
        try {
            profileState = ProfileTable.findById(ProfileTable.class, 1L) != null ? 1 : 0;
        } catch (SQLiteCantOpenDatabaseException e) {
            profileState = 0;
        }
    }

    /**
     * Last profile seen by loadProfile or by a successful fetchProfile, shared by all instances.
     */
    private static ProfileResponse cachedProfile;

    /**
     * Re-reads row 1 on each call. When the row is missing, cachedProfile is returned as it
     * stands, so after clearProfile it can still hold the previous profile. When the row's JSON
     * fails to parse, cachedProfile becomes null.
     */
    public static ProfileResponse loadProfile() {
        ProfileTable profileTable = ProfileTable.findById(ProfileTable.class, 1L);
        if (profileTable != null) {
            ProfileResponse response = null;
            try {
                response = App.getGson().fromJson(profileTable.getJson(), ProfileResponse.class);
            } catch (JsonSyntaxException ignored) {
            }
            cachedProfile = asProfile(response);
        }
        return cachedProfile;
    }

    /**
     * 1 when a profile row exists, else 0. It is set by updateProfileState, or directly by
     * setProfileState without touching the database.
     */
    private static int profileState;

    public static boolean hasProfile() {
        return profileState == 1;
    }

    public static void setProfileState(boolean profileState) {
        ProfileBackend.profileState = profileState ? 1 : 0;
    }

    private final Context context;
    /**
     * Goes into each request tag, so cancelInfoRequest only matches requests sent by instances
     * with the same id; the one-argument constructor uses -1.
     */
    private final int accountId;

    public ProfileBackend(Context context) {
        this(context, -1);
    }

    public ProfileBackend(Context context, int accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    /**
     * Retrieve User Profile information.
     */
    public Result fetchProfile(Bundle bundle) {
        // Refreshes cachedProfile from the database before the network check, so even an offline
        // call reloads the in-memory copy. The loaded value is also the fallback: if the body
        // throws JsonSyntaxException, response keeps it and the cached profile is returned.
        ProfileResponse response = loadProfile();

        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        final Result result = Http.newRequest()
                .url(Link.API)
                .param(buildParams(PROFILE, bundle))
                .tag(actionTag(PROFILE))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                try {
                    response = App.getGson().fromJson(json, ProfileResponse.class);
                } catch (JsonSyntaxException ignored) {
                }

                // Only a reply with success set updates the cache, and the row is written only
                // when that reply also has a profile, keyed by its uid. A reply with success false
                // is still returned below, unsaved.
                if (response != null && response.success) {
                    cachedProfile = response;

                    if (response.profile != null) {
                        saveProfile(json, response.profile.uid);
                    }
                }

                return new Result(null, asProfile(response));
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Reuses row 1 or creates it with id 1, so repeated saves overwrite the same row. The uid is
     * stored beside the raw JSON.
     */
    public static void saveProfile(String json, int uid) {
        ProfileTable profileTable = ProfileTable.findById(ProfileTable.class, 1L);
        if (profileTable == null) {
            profileTable = new ProfileTable();
            profileTable.setId(1L);
        }
        profileTable.setUid(uid);
        profileTable.setJson(json);
        profileTable.save();

        updateProfileState();
    }

    /**
     * Deletes every ProfileTable row and resets profileState to 0; cachedProfile is left
     * unchanged.
     */
    public static void clearProfile() {
        ProfileTable.deleteAll(ProfileTable.class);
        updateProfileState();
    }

    // <editor-fold defaultstate="collapsed" desc="Profile API">
    private static final int PROFILE = 2;
    private static final int TASK = 3;
    private static final int REQUEST = 4;
    private static final int HISTORY = 5;
    private static final int AFFILIATE = 6;
    private static final int UPDATE_EMAIL = 7;

    /**
     * A null bundle is replaced by an empty one, so the reads below never dereference null. Every
     * set includes view=json. AFFILIATE returns at once with only view and the affiliate url, and
     * HISTORY and UPDATE_EMAIL remove the act=profile key that the others keep.
     */
    private Map<String, String> buildParams(int type, Bundle inBundle) {
        final Bundle bundle = inBundle == null ? new Bundle() : inBundle;
        Map<String, String> map = new HashMap<>();
        map.put("view", "json");

        if (type == AFFILIATE) {
            map.put("url", bundle.getString("affiliate_url"));
            return map;
        }

        map.put("act", "profile");

        switch (type) {
            case PROFILE:
                map.put("app", Utils.getPackageName());
                map.put("op", "gui");
                map.put("enable_permission", String.valueOf(Facebook.hasUserLinkPermission()));

                String ct = Utils.getCountryCode();
                // A missing country code, or the literal string "null", falls back to "MY".
                if (ct == null || ct.equals("null"))
                    ct = "MY";

                map.put("ct", ct);
                map.put("vrn", Utils.getNetworkType());

                SharedPreferencesUtil prefs = new SharedPreferencesUtil(context);
                // sdk=1 is sent when enable_referral is negative, which includes the -1 default
                // used when the key is absent.
                if (prefs.getInt("enable_referral", -1) < 0)
                    map.put("sdk", "1");

                String accessToken = bundle.getString("fb_access_token");
                if (accessToken != null && !accessToken.isEmpty()) {
                    map.put("fbat", accessToken);
                }

                break;

            case HISTORY:
                map.remove("act");

                String udid = Utils.getAndroidId();
                if (udid != null)
                    map.put("udid", udid);

                String historyType = bundle.getString("h_type");
                if (historyType != null)
                    map.put("htype", historyType);

                map.put("dv", "2");
                if (Config.DEBUG)
                    map.put("dbg", "1"); // Use for debug

                break;

            case REQUEST:
                break;

            case UPDATE_EMAIL:
                map.remove("act");
                map.put("op", "uem");
                if (bundle.containsKey("email")) {
                    // em is sent only when the key exists; a null value becomes an empty string
                    // through getString's default.
                    map.put("em", bundle.getString("email", ""));
                }
                break;

            case TASK:
                map.put("op", "ude");
                map.put("ulc", bundle.getString("other_coin", ""));
                map.put("ao", "1");
                map.put("fnt", bundle.getString("fb_native_title", ""));
                map.put("fnd", Utils.getDeviceInfo());
                String countryCode = Utils.getCountryCode();
                // Unlike PROFILE, a missing country code is sent here as "-".
                map.put("ct", countryCode == null ? "-" : countryCode);
        }

        return map;
    }

    private String actionTag(int action) {
        // Tags are the class name, accountId, then the action; for example, PROFILE with the
        // one-argument constructor gives "ProfileBackend.-1.get.info". TASK falls through into
        // REQUEST, so its tag ends in "update.coinupdate.gem".
        StringBuilder actionTag = new StringBuilder(String.format("%s.%d.", ProfileBackend.class.getSimpleName(), accountId));
        switch (action) {
            case TASK:
                actionTag.append("update.coin");
                // don't break;

            case REQUEST:
                actionTag.append("update.gem");
                break;

            case PROFILE:
                actionTag.append("get.info");
                break;

            case HISTORY:
                actionTag.append("history");
                break;

            case AFFILIATE:
                actionTag.append("affiliate");
                break;

            case UPDATE_EMAIL:
                actionTag.append("update.email");
                break;
        }
        return actionTag.toString();
    }

    /**
     * Retrieve History
     */
    public Result fetchHistory(String type) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        final Result out;
        // With sampleEnabled, history comes from a fixed sample URL with no parameters. Otherwise
        // the type is passed as h_type to Link.HISTORY_API.
        if (Config.sampleEnabled) {
            // Sample history data
            out = Http.newRequest()
                    .url("https://samples.example/sample_history.json")
                    .tag(actionTag(HISTORY))
                    .execute();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("h_type", type);
            out = Http.newRequest()
                    .url(Link.HISTORY_API)
                    .param(buildParams(HISTORY, bundle))
                    .tag(actionTag(HISTORY))
                    .execute();
        }

        if (out.isSuccess()) {
            String json = (String) out.getData();
            HistoryResponse response = null;
            try {
                // The body isn't null-checked because Gson returns null for a null string, and
                // that case falls through to DATA.
                response = App.getGson().fromJson(json, HistoryResponse.class);
            } catch (JsonSyntaxException ignored) {
            }

            if (response != null) {
                if (response.success) {

                    // Collects the app ids of completed ads so the pending list can drop them and
                    // the sync table can mark them.
                    List<String> completedAppIds = new ArrayList<>();

                    if (response.completed != null && response.completed.length > 0) {
                        for (Object obj : response.completed) {
                            if (!(obj instanceof Ad)) continue;

                            final Ad ad = (Ad) obj;
                            // Status 6 is the same value written to the SyncTable rows of these
                            // apps below.
                            InstalledBackend.updateStatus(context, ad, 6);

                            //  Local Cache the App IDs as Completed Apps
                            completedAppIds.add(ad.app_id);
                        }
                    }

                    if (response.pending != null && response.pending.length > 0) {
                        // Rebuilds pending: non-Ad entries are kept, Ads already completed are
                        // dropped, and the remaining Ads are kept and given status 4. Retention is
                        // updated for every pending Ad, including dropped ones. Dropping depends
                        // on completed having been processed first.
                        List<Object> objects = new ArrayList<>();

                        for (Object obj : response.pending) {
                            if (!(obj instanceof Ad)) {
                                objects.add(obj);
                                continue;
                            }

                            final Ad ad = (Ad) obj;
                            if (!completedAppIds.contains(ad.app_id)) {
                                // Ignore those Apps which already mark as completed
                                objects.add(ad);
                                InstalledBackend.updateStatus(context, ad, 4);
                            }

                            if (ad.retention) {
                                InstalledBackend.updateRetention(ad, 5);
                            }
                        }

                        response.pending = objects.toArray(new Object[objects.size()]);
                    }

                    if (!completedAppIds.isEmpty()) {
                        // Mark the completed apps in the sync table
                        String params = TextUtils.join(",", Collections.nCopies(completedAppIds.size(), "?"));
                        List<SyncTable> rows = SyncTable.find(SyncTable.class, "app_id IN " +
                                "(" + params + ")", completedAppIds.toArray(new String[completedAppIds.size()]));
                        for (SyncTable row : rows) {
                            row.setStatus(6);
                            row.save();
                        }
                    }

                    return new Result(null, response);
                } else {
                    // An unsuccessful reply with a non-empty message becomes a CUSTOM error
                    // carrying that message; otherwise the result is DATA.
                    if (response.message != null && !response.message.isEmpty()) {
                        return new Result(Error.CUSTOM, response.message);
                    }
                }
            }

            return new Result(Error.DATA);
        }

        // A failed request is returned as-is, keeping Http's own error instead of NETWORK.
        return out;
    }

    /**
     * Sends a request to the given url
     */
    public Result submitRequest(String url) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        // The url is used exactly as given, with no parameter map and the REQUEST tag.
        final Result out = Http.newRequest()
                .url(url)
                .tag(actionTag(REQUEST))
                .execute();

        if (out.isSuccess()) {
            String json = (String) out.getData();
            if (json != null) {
                Response response = null;
                try {
                    response = App.getGson().fromJson(json, Response.class);
                } catch (JsonSyntaxException ignored) {
                }

                if (response != null) {
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Resolves an affiliate url
     */
    public Result fetchAffiliate(String url) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("affiliate_url", url);
        // AFFILIATE parameters hold only view=json and the url to resolve.
        final Result result = Http.newRequest()
                .url(Link.AFFILIATE_API)
                .param(buildParams(AFFILIATE, bundle))
                .tag(actionTag(AFFILIATE))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                AffiliateResponse response = null;
                try {
                    response = App.getGson().fromJson(json, AffiliateResponse.class);
                } catch (JsonSyntaxException ignored) {
                }

                if (response != null) {
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }
    // </editor-fold>

    public void cancelInfoRequest() {
        // Cancels by tag, and the tag includes accountId, so only profile requests started with
        // this instance's accountId match.
        Http.cancel(actionTag(PROFILE));
    }

    public static String getUid() {
        ProfileResponse response = ProfileBackend.loadProfile();
        // A uid of 0 is treated as no user and gives null.
        if (response != null && response.profile != null && response.profile.uid != 0) {
            return String.valueOf(response.profile.uid);
        }

        return null;
    }

    public Result updateEmail(String email) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("email", email);

        final Result result = Http.newRequest()
                .url(Link.EMAIL_API)
                .param(buildParams(UPDATE_EMAIL, bundle))
                .tag(actionTag(UPDATE_EMAIL))
                .execute();

        if (result.isSuccess()) {
            String body = (String) result.getData();
            if (body != null) {
                Response response = null;
                try {
                    response = App.getGson().fromJson(body, Response.class);
                } catch (JsonSyntaxException ignored) {}

                if (response != null) {
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Edits the stored JSON in place: the profile is reloaded from row 1, the field is changed and
     * the whole object is re-serialized. cachedProfile is the object loadProfile just parsed, so
     * it reflects the change too.
     */
    public static void updateStoredEmail(String u_mail) {
        final ProfileTable profile = ProfileTable.findById(ProfileTable.class, 1L);
        if (profile != null) {
            ProfileResponse response = loadProfile();
            response.profile.u_mail = u_mail;
            profile.setJson(App.getGson().toJson(response));
            profile.save();
        }
    }

    /**
     * Same reload, change, re-serialize and save path as updateStoredEmail, applied to the coin
     * string.
     */
    public static void updateStoredCoin(String coin) {
        final ProfileTable profile = ProfileTable.findById(ProfileTable.class, 1L);
        if (profile != null) {
            ProfileResponse response = loadProfile();
            response.profile.coin = coin;
            profile.setJson(App.getGson().toJson(response));
            profile.save();
        }
    }

    /**
     * True only when a loaded profile has a double_bonus_dialog with a positive countdown and
     * getNetworkType reports "none".
     */
    public static boolean hasDoubleBonus() {
        ProfileResponse response = ProfileBackend.loadProfile();
        return response != null && response.profile != null &&
                response.profile.double_bonus_dialog != null &&
                response.profile.double_bonus_dialog.countdown > 0 &&
                Utils.getNetworkType().equals("none");
    }

    /**
     * Returns its argument unchanged; loadProfile and fetchProfile pass their results through it.
     */
    private static ProfileResponse asProfile(ProfileResponse response) {
        return response;
    }
}
