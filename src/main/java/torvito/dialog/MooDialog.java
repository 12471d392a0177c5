/*
 * Shows one of several modal dialogs picked by the "dialog_type" argument, most of them a fixed
 * layout filled with text, an image or a cover from the arguments and from cached profile and
 * notice data. onCreate copies the arguments into fields, onCreateView inflates the layout for the
 * type and fills the shared views, onResume wires the clicks and sizes the window, and onPause
 * unwires them. Results go to the Listener: onConfirm with the dialog type or a ticket count, and
 * onDismissed when the fragment is destroyed. In the lucky-draw ticket dialog, afterTextChanged
 * and updateTicketCount keep the typed count, the plus and minus buttons, the preset labels and
 * the coin total in step, and clamp the count to the user's coins and the tickets left.
 */
package torvito.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Config;
import torvito.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import textformat.view.core.TextViewFormatter;

import com.moo.joy.cronus.R;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MooDialog extends AppCompatDialogFragment implements TextWatcher, View.OnClickListener {
    /**
     * The listener is held only in a field and never put in the arguments, which is why each
     * listener call below first checks it for null.
     */
    public static MooDialog newInstance(Listener listener, Bundle bundle) {
        MooDialog dialog = new MooDialog();

        dialog.setListener(listener);
        dialog.setArguments(bundle);

        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private SharedPreferencesUtil prefs;
    private Listener listener;

    /**
     * Selects the layout in onCreateView and the click handling, and is also the preference key
     * written when the view is built.
     */
    private String        dialogType;
    /**
     * Full type of a third-party dialog, such as "dialog_third_party_promo", kept after dialogType
     * is reduced to "dialog_third_party"; dont-show stores its flag under this key.
     */
    private String        thirdPartyType;
    private ImageView     closeButton;
    private Button        positiveButton;
    private Button        cancelButton;
    private Button        dontShowButton;
    private View          subtractButton;
    private View          addButton;
    private String        imageUrl;

    /**
     * Defaults to true, so a gem dialog without the flag shows its ready text and positive button.
     */
    private boolean gemReady        = true;
    /**
     * When true, updateTicketCount skips the coin clamp, so only the tickets left limit the count.
     */
    private boolean enablePayment;
    /**
     * Chooses between the two cashout layouts; also decides whether the cashout title is rewritten
     * with lifetime earnings.
     */
    private boolean fillParent;

    private ImageView                   coverView;
    private TableLayout                 contentLayout;
    private ArrayList<String>           affiliateContent;
    private String                      title;
    private String                      disclaimer;
    /**
     * These come from getInt, which yields 0 for a missing key, so they are null only when the
     * fragment has no arguments.
     */
    private Integer                     ticketsLeft;
    private Integer                     costPerTicket;
    private Integer                     userCoin;
    private String                      provablyFairLink;
    private String                      content;
    private TextView                    ticket5View;
    private TextView                    ticket10View;
    private TextView                    ticket20View;
    private TextView                    ticket50View;
    private TextView                    winningPercentageView;
    /**
     * Size of the whole pool: above 100 the winning-percentage row is hidden, and it is the
     * divisor for that percentage.
     */
    private int                         totalTickets;
    private TextView                    totalCoinView;
    private EditText                    ticketInput;

    /**
     * Only afterTextChanged acts; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Portrait is requested on the host activity here and again in onResume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (args != null) {
            dialogType = args.getString("dialog_type");
            // A type that merely contains "dialog_third_party", e.g. "dialog_third_party_promo",
            // is reduced to the plain type for layout choice, while the full string is kept for
            // its own dont-show key.
            if (dialogType != null && !dialogType.equals("dialog_third_party") && dialogType.contains("dialog_third_party")) {
                thirdPartyType = dialogType;
                dialogType = "dialog_third_party";
            }
            // Defaults: gem ready true and fill parent false; the lucky-draw numbers read as 0
            // when absent.
            gemReady = args.getBoolean("dialog_gem_ready", true);
            imageUrl = args.getString("cashout_image_url");
            affiliateContent = args.getStringArrayList("dialog_affiliate_content");
            title = args.getString("dialog_affiliate_title");
            disclaimer = args.getString("dialog_affiliate_disclaimer");
            fillParent = args.getBoolean("cashout_image_fill_parent", false);
            userCoin = args.getInt("lucky_draw_user_coin");
            ticketsLeft = args.getInt("lucky_draw_ticket_left");
            costPerTicket = args.getInt("lucky_draw_cost_per_ticket");
            provablyFairLink = args.getString("provably_fair_link");
            totalTickets = args.getInt("lucky_draw_total_ticket");
            content = args.getString("dialog_content");
            // "dialog_title" replaces the affiliate title read above only when it is given, so an
            // affiliate dialog keeps its "dialog_affiliate_title".
            title = args.getString("dialog_title", title);
            enablePayment = args.getBoolean("enable_payment");
        }

        // Created here so both onCreateView and onClick can write shown and dont-show flags.
        this.prefs = new SharedPreferencesUtil(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Force to decide which type to display
        switch (dialogType) {
            case "dialog_install":
                view = inflater.inflate(R.layout.dialog_app_install, container);
                break;

            case "dialog_gem":
                view = inflater.inflate(R.layout.dialog_daily_gem, container);
                break;

            case "dialog_cashout":
                // The fill-parent layout lets the cover adjust its bounds to the image; the other
                // layout keeps its own bounds and gets the lifetime-earned title further down.
                if (fillParent) {
                    view = inflater.inflate(R.layout.dialog_cashout_proof, container);
                    coverView = (ImageView) view.findViewById(R.id.cover);
                    if (imageUrl != null) {
                        coverView.setAdjustViewBounds(true);
                        App.getImageLoaderPlain()
                                .load(imageUrl)
                                .into(coverView);
                    }
                } else {
                    view = inflater.inflate(R.layout.dialog_cashout_proof_gem, container);
                    coverView = (ImageView) view.findViewById(R.id.cover);
                    if (imageUrl != null) {
                        App.getImageLoaderPlain()
                                .load(imageUrl)
                                .into(coverView);
                    }
                }

                break;

            case "dialog_third_party":
                view = inflater.inflate(R.layout.dialog_third_party, container);

                // An empty or missing title or content leaves the layout's own text in place;
                // content goes through TextViewFormatter instead of plain setText.
                if (title != null && !title.isEmpty()) {
                    ((TextView) view.findViewById(R.id.title)).setText(title);
                }

                if (content != null && !content.isEmpty() && getContext() != null) {
                    TextView contentTxt = (TextView) view.findViewById(R.id.content);
                    TextViewFormatter.setFormattedText(contentTxt, content);
                }
                
                break;

            case "dialog_cashback":
                view = inflater.inflate(R.layout.dialog_cashback, container);
                break;

            case "dialog_no_app_offer":
                view = inflater.inflate(R.layout.dialog_no_app_offer, container);
                break;

            case "dialog_double_coin":
                view = inflater.inflate(R.layout.dialog_double_coin, container);
                break;

            case "dialog_gigs":
                view = inflater.inflate(R.layout.dialog_gigs, container);
                break;

            case "dialog_ticket":
                view = inflater.inflate(R.layout.dialog_lucky_ticket, container);
                subtractButton = view.findViewById(R.id.subtract);
                addButton = view.findViewById(R.id.add);
                winningPercentageView = (TextView) view.findViewById(R.id.ticket_winning_percentage);
                winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_grey4));

                if (totalTickets > 100) {
                    // hide ticket percentage if total tickets in pool is larger than 100
                    view.findViewById(R.id.ticket_winning_percentage_container).setVisibility(View.GONE);
                }

                ticketInput = (EditText) view.findViewById(R.id.ticketAdded);
                // The watcher is attached before the initial "1" is written, so that setText
                // already runs afterTextChanged and updateTicketCount(1, true). totalCoinView is
                // not assigned yet at that moment, so the one-ticket cost is filled in further
                // down.
                ticketInput.addTextChangedListener(this);
                ticketInput.setTag(null);
                ticketInput.setText(String.valueOf(1));
                // Puts the cursor after the digit so typing appends to it.
                ticketInput.setSelection(ticketInput.getText().length());
                totalCoinView = (TextView) view.findViewById(R.id.totalTicketCoin);
                String ticketDescription;
                NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
                ProfileResponse profileResponse = ProfileBackend.loadProfile();
                // The default description is replaced by the purchase-bonus text when the bonus
                // flag is on and the profile has not redeemed a ticket before; otherwise it is
                // replaced by the bonus-gem text when the cached notice carries one.
                ticketDescription = ResourcesUtil.getString(R.string.lucky_draw_ticket_description);

                if (Config.purchaseBonusEnabled && profileResponse != null && !profileResponse.profile.redeem_ticket_before) {
                    // A notice value of 2000 shows as "2,000"; a missing notice, or a value of 0
                    // or less, falls back to 1500, shown as "1,500".
                    int maxCoin = noticeResponse != null && noticeResponse.luck_max_double_coin_purchase > 0 ?
                            noticeResponse.luck_max_double_coin_purchase : 1500;
                    ticketDescription = String.format(ResourcesUtil.getString(R.string.dialog_purchase_bonus_content), NumberFormat.getNumberInstance(Locale.US).format(maxCoin));
                } else if  (noticeResponse != null && noticeResponse.lucky_draw_bonus_gem != null) {
                    ticketDescription = String.format(ResourcesUtil.getString(R.string.lucky_draw_ticket_sub_content),
                            NumberFormat.getNumberInstance(Locale.US).format(noticeResponse.lucky_draw_bonus_gem.gem_per_1k_coin),
                            NumberFormat.getNumberInstance(Locale.US).format(noticeResponse.lucky_draw_bonus_gem.min));
                }

                TextView msgTxt = (TextView) view.findViewById(R.id.message);
                // Only whether provablyFairLink is non-null matters here; the tappable text is the
                // lucky_draw_fair_button string, added after a space.
                if (provablyFairLink != null) {
                    String link = ResourcesUtil.getString(R.string.lucky_draw_fair_button);
                    ticketDescription = ticketDescription + " " + link;
                    SpannableString str = new SpannableString(ticketDescription);
                    // The span covers only the added label: a 20-character description plus a
                    // space and a 4-character label is 25 long, so the span runs from 21 to 25.
                    str.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The fair-play link confirms with the string "dialog_ticket", which
                            // the listener can tell apart from the digit-only counts sent by the
                            // positive button. A recreated dialog has no listener.
                            if (listener != null) {
                                listener.onConfirm("dialog_ticket");
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the link's colour from the base drawing but drops the
                            // underline.
                            ds.setUnderlineText(false);
                        }
                    }, ticketDescription.length() - link.length(), ticketDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msgTxt.setText(str);
                    // LinkMovementMethod makes the ClickableSpan receive taps, and the transparent
                    // highlight hides the tap background.
                    msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
                    msgTxt.setHighlightColor(Color.TRANSPARENT);
                } else {
                    msgTxt.setText(ticketDescription);
                }

                // Shows the cost of one ticket, to match the initial count of 1.
                if (costPerTicket != null && totalCoinView != null) {
                    totalCoinView.setText(formatCoin(costPerTicket));
                }

                // The four preset labels get their listeners in onResume; a label that is not
                // digits only is taken as all tickets left.
                ticket5View = (TextView) view.findViewById(R.id.ticket_5);
                ticket10View = (TextView) view.findViewById(R.id.ticket_10);
                ticket20View = (TextView) view.findViewById(R.id.ticket_20);
                ticket50View = (TextView) view.findViewById(R.id.ticket_50);
                break;

            // Both types share the onboarding layout; the purchase-bonus type changes its title,
            // text and button below.
            case "dialog_ticket_on_boarding":
            case "dialog_ticket_purchase_bonus":
                view = inflater.inflate(R.layout.dialog_lucky_onboarding, container);
                break;

            case "dialog_ticket_win":
                view = inflater.inflate(R.layout.dialog_lucky_draw_win, container);
                break;

            case "dialog_affiliate":
                view = inflater.inflate(R.layout.dialog_affiliate, container);
                contentLayout = (TableLayout) view.findViewById(R.id.content_layout);
                coverView = (ImageView) view.findViewById(R.id.cover);

                if (imageUrl != null) {
                    App.getImageLoaderPlain()
                            .load(imageUrl)
                            .into(coverView);
                }

                TextView titleView = (TextView) view.findViewById(R.id.title);
                if (title != null) {
                    titleView.setText(title);
                }
                if (!affiliateContent.isEmpty()) {
                    for (String item : affiliateContent) {
                        // Rows are inflated without a parent, so their layout params are built
                        // here: wrap content with an 8 dp bottom margin.
                        TableRow row = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.dialog_affiliate_row, null);
                        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.WRAP_CONTENT,
                                TableLayout.LayoutParams.WRAP_CONTENT
                        );

                        // The 8 dp is converted to pixels by screen density; at density 2 it
                        // becomes 16 px.
                        int bottomMargin = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()
                        );
                        params.setMargins(0, 0, 0, bottomMargin);
                        row.setLayoutParams(params);
                        ((TextView) row.findViewById(R.id.content)).setText(item);

                        contentLayout.addView(row);
                    }
                }

                if (disclaimer != null) {
                    ((TextView) view.findViewById(R.id.disclaimer)).setText(disclaimer);
                }

                break;

            case "dialog_skip_ad":
                view = inflater.inflate(R.layout.dialog_skip_ad, container);
                // Only the skip-ad layout has a cancel button stored in a field.
                cancelButton = (Button) view.findViewById(R.id.cancel);
                break;

            default:
                view = super.onCreateView(inflater, container, savedInstanceState);
                return view;
        }

        // SHARE VIEWS
        closeButton = (ImageView) view.findViewById(R.id.close);
        dontShowButton = (Button) view.findViewById(R.id.dont_show);
        positiveButton = (Button) view.findViewById(R.id.positive_button);
        TextView titleView;
        TextView contentView;
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);

        // A gem dialog that is not ready shows the not-ready text and hides the positive button,
        // so it can only be closed.
        if (!gemReady && dialogType.equalsIgnoreCase("dialog_gem")) {
            contentView.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_not_ready_content));
            positiveButton.setVisibility(View.GONE);
        } else if (dialogType.equalsIgnoreCase("dialog_gem")) {
            contentView.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_content));
            positiveButton.setVisibility(View.VISIBLE);
        } else if (dialogType.equalsIgnoreCase("dialog_cashout")) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            if (!fillParent) {
                // Placeholder used when there is no profile or its lifetime_earned is empty.
                String referrerLifetime = "...%";
                if (profileResponse != null && !profileResponse.profile.lifetime_earned.isEmpty()) {
                    referrerLifetime = profileResponse.profile.lifetime_earned;
                }
                titleView.setText(String.format(ResourcesUtil.getString(R.string.earn_title_invite_lifetime), referrerLifetime));
            }

            // An explicit dialog_content wins. Otherwise the text is built from the profile:
            // referral_gem 50 and referral_gem_steps 4 give 200, shown together with
            // lifetime_earned.
            if (this.content != null) {
                contentView.setText(this.content);
            } else if (profileResponse != null && !profileResponse.profile.lifetime_earned.isEmpty()) {
                contentView.setText(String.format(ResourcesUtil.getString(R.string.cashout_success_desc_dialog),
                        profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps,
                        profileResponse.profile.lifetime_earned));
            }
        } else if (dialogType.equalsIgnoreCase("dialog_ticket_win")) {
            if (this.content != null) {
                contentView.setText(String.format(ResourcesUtil.getString(R.string.luck_draw_win_content), this.content));
            }
        } else if (dialogType.equalsIgnoreCase("dialog_ticket_purchase_bonus")) {
            // Unlike the ticket description, this maxCoin also needs a notice with a positive
            // value, and it stays 1500 when any condition fails.
            view.findViewById(R.id.list).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.title)).setText(ResourcesUtil.getString(R.string.dialog_purchase_bonus_title));
            NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            int maxCoin = 1500;
            if (Config.purchaseBonusEnabled && profileResponse != null && !profileResponse.profile.redeem_ticket_before && noticeResponse != null
                    && noticeResponse.luck_max_double_coin_purchase > 0) {
                maxCoin = noticeResponse.luck_max_double_coin_purchase;
            }
            contentView.setText(String.format(ResourcesUtil.getString(R.string.dialog_purchase_bonus_content), NumberFormat.getNumberInstance(Locale.US).format(maxCoin)));
            positiveButton.setText(ResourcesUtil.getString(R.string.lets_do_it));
        } else if (dialogType.equals("dialog_double_coin")) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();
            if (profileResponse != null && profileResponse.profile != null && profileResponse.profile.double_bonus_dialog != null) {
                contentView.setText(String.format(ResourcesUtil.getString(R.string.dialog_double_coin_content),
                        NumberFormat.getNumberInstance(Locale.US).format(profileResponse.profile.double_bonus_dialog.max_coin)));
            }
        } else if (dialogType.equals("dialog_no_app_offer")) {
            if (getContext() != null) {
                contentView.setText(String.format(ResourcesUtil.getString(R.string.no_app_dialog_content), Utils.getAppLabel(getContext())));
            }
        }

        // A transparent window background leaves only the layout's own background visible.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Marks this type's key true each time its view is built; third-party dialogs are marked
        // only through dont-show, under their full type.
        if (!dialogType.equalsIgnoreCase("dialog_third_party")) {
            prefs.putBoolean(dialogType, true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        if (dontShowButton != null) {
            dontShowButton.setOnClickListener(this);
        }
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }
        if (subtractButton != null) {
            subtractButton.setOnClickListener(this);
        }
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
        if (ticket5View != null) {
            ticket5View.setOnClickListener(this);
        }
        if (ticket10View != null) {
            ticket10View.setOnClickListener(this);
        }
        if (ticket20View != null) {
            ticket20View.setOnClickListener(this);
        }
        if (ticket50View != null) {
            ticket50View.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is the screen width minus 20%: a 1080 px screen gives 1080 − 216 = 864 px.
            params.width = ScreenSizeUtil.getScreenWidth() - (int) (ScreenSizeUtil.getScreenWidth() * .2);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }
        if (dontShowButton != null) {
            dontShowButton.setOnClickListener(null);
        }
        if (positiveButton != null) {
            positiveButton.setOnClickListener(null);
        }
        if (subtractButton != null) {
            subtractButton.setOnClickListener(null);
        }
        if (addButton != null) {
            addButton.setOnClickListener(null);
        }
        if (ticket5View != null) {
            ticket5View.setOnClickListener(null);
        }
        if (ticket10View != null) {
            ticket10View.setOnClickListener(null);
        }
        if (ticket20View != null) {
            ticket20View.setOnClickListener(null);
        }
        if (ticket50View != null) {
            ticket50View.setOnClickListener(null);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listener != null) {
            listener.onDismissed();
        }
        listener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;

            case R.id.cancel:
                dismiss();
                break;

            case R.id.dont_show:
                // The flag goes under the full third-party type when one was given, otherwise
                // under the dialog type.
                if (thirdPartyType != null) {
                    prefs.putBoolean(thirdPartyType, true);
                } else {
                    prefs.putBoolean(dialogType, true);
                }
                if (listener != null) {
                    // Third-party dialogs confirm with the reduced "dialog_third_party", not with
                    // the full type stored just above.
                    listener.onConfirm(dialogType);
                }
                dismiss();
                break;

            case R.id.positive_button:
                // Without a listener the positive button does nothing, and the dialog stays open.
                if (listener == null) {
                    return;
                }

                if (dialogType.equals("dialog_ticket")) {
                    // afterTextChanged clears non-digit text, so what is sent is digits; an empty
                    // field shows a toast and keeps the dialog open.
                    if (ticketInput.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getContext(), ResourcesUtil.getString(R.string.luck_draw_empty), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        listener.onConfirm(ticketInput.getText().toString());
                    }
                } else {
                    listener.onConfirm(dialogType);
                }

                dismiss();
                break;
            case R.id.ticket_5:
            case R.id.ticket_10:
            case R.id.ticket_20:
            case R.id.ticket_50:
                if (view instanceof TextView) {
                    highlightSelectedTicket(view);
                    String text = ((TextView) view).getText().toString();
                    // A digit label such as "10" is parsed; any other label means every ticket
                    // left. The count is written into the field, which fires afterTextChanged and
                    // runs updateTicketCount again with fromInput true.
                    int ticketCount = !TextUtils.isDigitsOnly(text) ? ticketsLeft : Integer.parseInt(text);
                    updateTicketCount(ticketCount, false);
                }
                break;
            case R.id.add:
                // Add and subtract pass fromInput false, so the resulting count is written back
                // into the field.
                // A cleared field counts as 0.
                int currentAddTicketCount = TextUtils.isEmpty(ticketInput.getText()) ? 0 : Integer.parseInt(ticketInput.getText().toString());
                int increasedTicketCount = currentAddTicketCount + 1;
                updateTicketCount(increasedTicketCount, false);
                break;
            case R.id.subtract:
                // From 1, subtract asks for 0. No clamp fires, the field is not rewritten and
                // keeps 1, and the total shows one ticket's cost.
                int currentSubtractTicketCount = TextUtils.isEmpty(ticketInput.getText()) ? 0 : Integer.parseInt(ticketInput.getText().toString());
                int decreasedTicketCount = currentSubtractTicketCount- 1;
                updateTicketCount(decreasedTicketCount, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including edits made by this class. It acts only while the tag is
        // null and the field is non-empty, so clearing bad text re-enters but stops here.
        if (ticketInput.getTag() == null && !ticketInput.getText().toString().isEmpty()) {

            if (!isNumeric(ticketInput.getText().toString())) {
                ticketInput.setText("");
                Toast.makeText(getContext(), ResourcesUtil.getString(R.string.ticket_validation_digit), Toast.LENGTH_SHORT).show();
            } else {
                // A count past the int range is taken as the largest int, which the clamps bring down.
                int ticketCount = new BigInteger(s.toString()).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
                updateTicketCount(ticketCount, true);
            }
        }
    }

    /**
     * Matches ASCII digits only, so a sign, a space or a decimal point fails.
     */
    private boolean isNumeric(String str) {
        return str.matches("[0-9]+");
    }

    /**
     * Resets all four presets to the plain border and grey text, then marks the given view with
     * the focus border and red text; null only clears the selection, as after a clamp.
     */
    private void highlightSelectedTicket(View view) {
        if (ticket5View != null) {
            ticket5View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket5View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }
        if (ticket10View != null) {
            ticket10View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket10View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }
        if (ticket20View != null) {
            ticket20View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket20View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }
        if (ticket50View != null) {
            ticket50View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket50View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }
        if (view != null) {
            view.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border_focus));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ResourcesUtil.getColor(R.color.red));
            }
        }
    }

    /**
     * Clamps a requested count, then refreshes the field, the coin total and the winning
     * percentage. fromInput is true when the count came from the field itself, so the field is
     * rewritten only by a clamp or a reset. Returns false when a clamp changed the count.
     */
    private boolean updateTicketCount(int ticketCount, boolean fromInput) {
        int ticketCountFinal = ticketCount;
        int totalCoin = ticketsLeft * costPerTicket;
        String notification = null;

        // The product is taken as long so a huge count cannot overflow int. Example: 950 coins at
        // 100 each clamps to 9 tickets, for 900 coins.
        if ((long) costPerTicket * ticketCount > userCoin && !this.enablePayment) {
            ticketCountFinal = userCoin / costPerTicket;
            totalCoin = ticketCountFinal * costPerTicket;
            notification = ResourcesUtil.getString(R.string.ticket_validation_coin);
        }

        // This check runs after the coin clamp, so its message wins when both apply: 9 affordable
        // tickets with 5 left become 5 tickets and 500 coins.
        if (ticketCountFinal > ticketsLeft) {
            ticketCountFinal = ticketsLeft;
            totalCoin = ticketCountFinal * costPerTicket;
            notification = String.format(ResourcesUtil.getString(R.string.ticket_validation), ticketsLeft);
        }

        if (notification != null) {
            if (ticketInput != null) {
                // Writing the clamped count fires afterTextChanged, which calls back with that
                // count and fromInput true; the clamped value then fits both limits.
                ticketInput.setText(String.valueOf(ticketCountFinal));
            }
            if (totalCoinView != null) {
                totalCoinView.setText(formatCoin(totalCoin));
            }
            Toast.makeText(getContext(), notification, Toast.LENGTH_SHORT).show();
            highlightSelectedTicket(null);
            return false;
        }

        // 3 tickets in a 40-ticket pool give 7.50%, shown in grey; 5 give 12.50%, shown in green.
        if (ticketCountFinal >= 1) {
            // A count typed by the user is not written back, which would fire the watcher again.
            if (!fromInput) {
                ticketInput.setText(String.valueOf(ticketCountFinal));
            }

            if (totalCoinView != null) {
                totalCoinView.setText(formatCoin(costPerTicket * ticketCountFinal));
            }

            double winningPercentage = (((double) ticketCountFinal / (double) totalTickets) * 100);
            if (winningPercentageView != null) {
                winningPercentageView.setText(String.format("%.2f%%", winningPercentage));

                // highlight a winning chance of at least 10%
                if (winningPercentage >= 10) {
                    winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_green));
                } else {
                    winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_grey4));
                }
            }
        } else if (ticketCountFinal <= 0) {
            // A typed 0 is reset to 1 only when one ticket passes the clamps above; otherwise they
            // would write 0 again and the two would re-enter each other through the watcher.
            if (fromInput && totalCoinView != null && ticketsLeft >= 1 && (costPerTicket <= userCoin || this.enablePayment)) {
                ticketInput.setText(String.valueOf(1));
            }
            if (totalCoinView != null) {
                totalCoinView.setText(formatCoin(costPerTicket));
            }
        }

        // Keeps the cursor after the last digit after any rewrite.
        ticketInput.setSelection(ticketInput.getText().length());
        return true;
    }

    private String formatCoin(int value) {
        // Uses the device's default locale, unlike the Locale.US formatting of the descriptions;
        // in a US locale 12000 shows as "12,000".
        NumberFormat format = NumberFormat.getIntegerInstance();
        return format.format(value);
    }

    /**
     * onConfirm receives a dialog type, "dialog_ticket" from the fair-play link, or the ticket
     * count as digits; onDismissed comes from onDestroy.
     */
    public interface Listener {
        void onDismissed();
        void onConfirm(String input);
    }
}
