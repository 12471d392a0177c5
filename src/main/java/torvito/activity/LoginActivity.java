package torvito.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import torvito.backend.LoginBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.InviteResponse;
import torvito.backend.model.LoginResponse;
import torvito.common.Facebook;
import torvito.core.BackgroundWorker;
import torvito.core.Result;
import torvito.fragment.BoardingFragment;
import torvito.fragment.WelcomeFragment;
import torvito.util.SharedPreferencesUtil;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.moo.joy.cronus.R;

/**
 * The launcher: the welcome page (then the onboarding pages) with the sign-in choices. A member
 * already signed in goes straight to the main screen.
 */
public class LoginActivity extends AppCompatActivity implements WelcomeFragment.Listener, Facebook.Listener, BackgroundWorker.Callbacks {
    private static final int ACCOUNT_KIT_REQUEST_CODE = 99;

    private BackgroundWorker worker;
    private LoginBackend loginBackend;
    private WelcomeFragment welcomeFragment;
    private String invitationCode;
    private String enteredCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Facebook.initSdk(getApplicationContext());

        ProfileBackend.updateProfileState();
        if (ProfileBackend.hasProfile()) {
            openProfile();
            return;
        }

        setContentView(R.layout.activity_login);

        worker = new BackgroundWorker(this);
        loginBackend = (LoginBackend) worker.getBackend("login_backend");
        if (loginBackend == null) {
            loginBackend = new LoginBackend();
            worker.putBackend("login_backend", loginBackend);
        }

        // The notice decides whether the welcome page offers the invitation code, so it loads
        // before the pages show.
        worker.execute("login_backend.get_notice", null, this);
    }

    private void showPages() {
        ViewPager pager = (ViewPager) findViewById(R.id.login_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? WelcomeFragment.newInstance(null) : BoardingFragment.newInstance(position - 1);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof WelcomeFragment) {
            welcomeFragment = (WelcomeFragment) fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Facebook.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACCOUNT_KIT_REQUEST_CODE && resultCode == RESULT_OK) {
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                @Override
                public void onSuccess(Account account) {
                    Bundle data = new Bundle();
                    data.putString("from", "accountkit");
                    data.putString("id", account.getId());
                    data.putString("phone_number", account.getPhoneNumber().toString());
                    data.putString("access_token", AccountKit.getCurrentAccessToken().getToken());
                    onLoginSuccess(data);
                }

                @Override
                public void onError(AccountKitError error) {
                    onLoginError(null, error.getUserFacingMessage());
                }
            });
        }
    }

    //-- Sign-in choices ----------------------------------------------------------------------------
    @Override
    public void onFacebookClicked() {
        Facebook.login(this, this);
    }

    @Override
    public void onMobileNumberClicked() {
        AccountKit.logIn(this, ACCOUNT_KIT_REQUEST_CODE);
    }

    @Override
    public void onInviteLinkClicked(boolean isShowingDialog) {
        // Once a code is accepted the button only says so.
        if (!isShowingDialog) {
            return;
        }

        final EditText input = new EditText(this);
        input.setId(R.id.invitation_code_input);
        input.setHint(R.string.invitation_code);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog))
                .setTitle(R.string.login_invite_link)
                .setView(input)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enteredCode = input.getText().toString().trim();
                        Bundle params = new Bundle();
                        params.putString("invitation_code", enteredCode);
                        worker.execute("login_backend.invite", params, LoginActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onLoginSuccess(Bundle data) {
        if (invitationCode != null) {
            data.putString("invitation_code", invitationCode);
        }
        worker.execute("login_backend.sign_in", data, this);
    }

    @Override
    public void onLoginError(Exception except, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //-- Background task ----------------------------------------------------------------------------
    @Override
    public Result runTask(String task, Bundle params) {
        switch (task) {
            case "login_backend.get_notice":
                return new NoticeBackend().fetchNotice();

            case "login_backend.invite":
                return loginBackend.submitInvite(params);

            case "login_backend.sign_in": {
                // A known member logs in; anyone else registers (register logs in after).
                Result result = loginBackend.login(params);
                if (result.isSuccess() && !((LoginResponse) result.getData()).isSuccess()) {
                    result = loginBackend.register(params);
                    if (result.isSuccess() && ((LoginResponse) result.getData()).isSuccess()) {
                        // The earn tab claims the new member's first gem.
                        new SharedPreferencesUtil(this).putBoolean("loginActivity.registered", true);
                    }
                }
                return result;
            }
        }
        return null;
    }

    @Override
    public void onTaskFinished(String task, Result result) {
        switch (task) {
            case "login_backend.get_notice":
                showPages();
                break;

            case "login_backend.invite": {
                InviteResponse response = (InviteResponse) result.getData();
                if (result.isSuccess() && response.isSuccess()) {
                    invitationCode = enteredCode;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_invitation_code", invitationCode).apply();
                    if (welcomeFragment != null) {
                        welcomeFragment.showReferral(response);
                        welcomeFragment.showRedirectLink();
                    }
                } else {
                    Toast.makeText(this, result.isSuccess() ? response.getMessage() : result.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }

            case "login_backend.sign_in": {
                LoginResponse response = (LoginResponse) result.getData();
                if (result.isSuccess() && response.isSuccess()) {
                    openProfile();
                } else {
                    Toast.makeText(this, result.isSuccess() ? response.getMessage() : result.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
