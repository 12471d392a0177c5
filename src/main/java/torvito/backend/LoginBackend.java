/*
 * Talks to the account endpoints for registration, login, invite codes, logout and a top-tier
 * check, and turns each HTTP reply into a Result. Each public method follows the same pattern. It
 * returns an OFFLINE result when there is no connection, sends a request whose parameters come
 * from buildParams and whose tag comes from actionTag, then parses the body into a response model
 * with the app's Gson. A failed request or a null body gives NETWORK, and a body that fails to
 * parse gives DATA, except in login, which reports NETWORK. register, loginAndVerify and
 * logoutChecked each chain a second call, to login or logout, after their own request, and succeed
 * only when both succeed.
 */
package torvito.backend;

import android.os.Build;
import android.os.Bundle;

import torvito.backend.model.InviteResponse;
import torvito.backend.model.LoginResponse;
import torvito.backend.model.Response;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Error;
import torvito.core.Http;
import torvito.core.Result;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class LoginBackend {

    // <editor-fold defaultstate="collapsed" desc="Account API">

    /**
     * Creating account
     */
    public Result register(Bundle bundle) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        // REGISTER parameters go to Link.API with no explicit HTTP method, tagged
        // "LoginBackend.register".
        final Result result = Http.newRequest()
                .url(Link.API)
                .param(buildParams(REGISTER, bundle))
                .tag(actionTag(REGISTER))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                LoginResponse response = null;
                try {
                    // A JsonSyntaxException leaves response null, which the check below reports as
                    // DATA.
                    response = App.getGson().fromJson(json, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                }
                // Registration only counts as done when a follow-up login with the same bundle
                // also succeeds. That login is a second request, to Link.LOGIN_API with LOGIN
                // parameters, and the registration's own response is what gets returned. Because
                // && short-circuits, no login is attempted when the registration body failed to
                // parse.
                if (response != null && login(bundle).isSuccess()) {
                    return toLoginResult(response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        // Reached when the request failed or its body was null.
        return new Result(Error.NETWORK);
    }

    /**
     * User login
     */
    public Result login(Bundle bundle) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        final Result result = Http.newRequest()
                .url(Link.LOGIN_API)
                .param(buildParams(LOGIN, bundle))
                .tag(actionTag(LOGIN))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                LoginResponse response = null;
                try {
                    response = App.getGson().fromJson(json, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                }
                // Unlike register, a body that fails to parse or parses to null falls through to
                // NETWORK rather than DATA.
                if (response != null) {
                    return toLoginResult(response);
                }
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Sends LOGIN parameters to Link.API over HTTPS with POST, then repeats the login against
     * Link.LOGIN_API through login(). On success the first response is returned. If the second
     * login failed and carries a message, that Result is passed on unchanged so the caller sees
     * its error; otherwise the result is DATA.
     */
    public Result loginAndVerify(Bundle bundle) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        final Result result = Http.newRequest()
                .url(Link.API).https().post()
                .param(buildParams(LOGIN, bundle))
                .tag(actionTag(LOGIN))
                .execute();

        if (result.isSuccess()) {
            String json = (String) result.getData();
            if (json != null) {
                LoginResponse response = null;
                try {
                    response = App.getGson().fromJson(json, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                }

                if (response != null) {
                    final Result loginResult = login(bundle);
                    if (loginResult.isSuccess()) {
                        return toLoginResult(response);
                    } else if (loginResult.getMessage() != null) {
                        return loginResult;
                    }
                }

                // Covers both an unparsable first body and a failed second login that has no
                // message.
                return new Result(Error.DATA);
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     *  Submit Invitation code
     */
    public Result submitInvite(Bundle bundle) {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        // Besides the shared act/view/ao keys, INVITE parameters carry only the bundle's
        // invitation_code.
        final Result result = Http.newRequest()
                .url(Link.API)
                .param(buildParams(INVITE, bundle))
                .tag(actionTag(INVITE))
                .execute();

        if (result.isSuccess()) {
            String body = (String) result.getData();
            if (body != null) {
                InviteResponse response = null;
                try {
                    response = App.getGson().fromJson(body, InviteResponse.class);
                } catch (JsonSyntaxException ignored) {
                }
                if (response != null) {
                    // The parsed InviteResponse is returned without looking at any success flag
                    // inside it, unlike logout.
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Wraps a login response with a null error, so register, login and loginAndVerify build their
     * success results the same way.
     */
    private Result toLoginResult(LoginResponse loginResponse) {
        return new Result(null, loginResponse);
    }

    /**
     * Logout
     */
    public Result logout() {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        // Logout needs no caller data, and buildParams reads nothing from the bundle for LOGOUT,
        // so an empty Bundle is enough.
        Bundle args = new Bundle();
        Result result = Http.newRequest()
                .url(Link.LOGIN_API)
                .param(buildParams(LOGOUT, args))
                .tag(actionTag(LOGOUT))
                .execute();

        if (result.isSuccess()) {
            String body = (String) result.getData();
            if (body != null) {
                Response response = null;
                try {
                    response = App.getGson().fromJson(body, Response.class);
                } catch (JsonSyntaxException ignored) {
                }
                // A parse failure and a reply whose isSuccess() is false both become DATA.
                if (response != null && response.isSuccess()) {
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }

    /**
     * Logout verified
     */
    public Result logoutChecked() {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        Bundle args = new Bundle();
        Result result = Http.newRequest()
                .url(Link.API)
                .param(buildParams(LOGOUT, args))
                .tag(actionTag(LOGOUT))
                .execute();

        if (result.isSuccess()) {
            String body = (String) result.getData();
            if (body != null) {
                Response response = null;
                try {
                    response = App.getGson().fromJson(body, Response.class);
                } catch (JsonSyntaxException ignored) {
                }

                // logout() runs whether or not the first body parsed, so a second request to
                // Link.LOGIN_API is sent even when this one already failed. Success needs both
                // replies to succeed.
                Result logoutResult = logout();
                if (response != null && response.isSuccess() && logoutResult.isSuccess()) {
                    return new Result(null, response);
                } else {
                    return new Result(Error.DATA);
                }
            }
        }

        return new Result(Error.NETWORK);
    }
    // </editor-fold>

    private static final int REGISTER = 1;
    private static final int LOGIN = 2;
    private static final int LOGOUT = 3;
    private static final int INVITE = 4;
    private static final int TOP_TIER = 5;

    /**
     * Every request starts with act=register, view=json and ao=1, and each action then adds its
     * own keys. REGISTER, LOGIN and LOGOUT share the default branch, which adds mrt=1. LOGOUT then
     * sets only op=lo, while the other two add the bundle's id as sid, the email when present, and
     * the device id. A missing bundle key is stored as a null value in the map.
     */
    private static Map<String, String> buildParams(int type, Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        map.put("act", "register");
        map.put("view", "json");
        map.put("ao", "1");

        switch (type) {
            case TOP_TIER:
                map.put("op", "cig");
                map.put("cc", Utils.getCountryCode());
                break;

            case INVITE:
                map.put("op", "civ");
                map.put("ivc", bundle.getString("invitation_code"));
                break;

            default:
                map.put("mrt", "1");
                if (type == LOGOUT) {
                    map.put("op", "lo");
                } else {
                    map.put("sid", bundle.getString("id"));

                    final String email = bundle.getString("email");
                    if (email != null) {
                        map.put("em", email);
                    }

                    map.put("imei", Utils.getDeviceId());

                    if (type == REGISTER) {
                        map.put("stf", Config.isStaff ? "1" : "0");
                        map.put("aty", "2");
                        map.put("app", "2");
                        map.put("op", "reg");
                        // rt starts as fb and is overwritten with ak below when a non-empty phone
                        // number is present. A bundle with phone_number therefore sends rt=ak and
                        // sty=accountkit, and one without it sends rt=fb and no sty.
                        map.put("rt", "fb");
                        map.put("ivc", bundle.getString("invitation_code"));
                        map.put("nm", bundle.getString("name"));
                        map.put("sat", bundle.getString("access_token"));
                        map.put("udid", Utils.getAndroidId());
                        map.put("phm", Build.MODEL);

                        final String phoneNumber = bundle.getString("phone_number");
                        if (phoneNumber != null && !phoneNumber.isEmpty()) {
                            // Social type (facebook, accountkit, ...)
                            map.put("sty", "accountkit");
                            map.put("phn", phoneNumber);
                            // Register type: Facebook, accountKit, ...
                            map.put("rt", "ak");
                        }
                    } else if (type == LOGIN) {
                        map.put("op", "cr");

                        // Social type: account kit, facebook, ...
                        String from = bundle.getString("from", "");
                        // from defaults to an empty string, so a missing key matches neither
                        // branch and no sty is sent; phn is sent only for accountkit.
                        if (from.equals("facebook")) {
                            map.put("sty", "facebook");
                        } else if (from.equals("accountkit")) {
                            map.put("sty", "accountkit");
                            final String phoneNumber = bundle.getString("phone_number");
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                map.put("phn", phoneNumber);
                            }
                        }

                        map.put("sat", bundle.getString("access_token"));
                    }
                }
        }

        return map;
    }

    /**
     * Top tier check
     */
    public Result fetchTopTier() {
        if (!Utils.isNetworkConnected()) {
            return new Result(Error.OFFLINE);
        }

        // TOP_TIER ignores the bundle and sends op=cig with the device's country code as cc.
        Bundle args = new Bundle();
        Result result = Http.newRequest()
                .url(Link.API)
                .param(buildParams(TOP_TIER, args))
                .tag(actionTag(TOP_TIER))
                .execute();

        if (result.isSuccess()) {
            String body = (String) result.getData();
            if (body != null) {
                Response response = null;
                try {
                    response = App.getGson().fromJson(body, Response.class);
                } catch (JsonSyntaxException ignored) {
                }
                // Any parsable reply is returned, including one whose own success flag is false.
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
     * Builds the tag from the class's simple name, a dot and the action name; for example, LOGIN
     * gives "LoginBackend.login". A code not listed leaves just "LoginBackend.".
     */
    private static String actionTag(int action) {
        StringBuilder builder = new StringBuilder(LoginBackend.class.getSimpleName()).append(".");
        switch (action) {
            case REGISTER:
                builder.append("register");
                break;
            case LOGIN:
                builder.append("login");
                break;
            case LOGOUT:
                builder.append("logout");
                break;
            case INVITE:
                builder.append("invite");
                break;
            case TOP_TIER:
                builder.append("top_tier");
                break;
        }

        return builder.toString();
    }
}
