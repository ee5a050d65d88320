/*
 * Fills the terms screen with fixed text: two plain-text blocks, a governing-law line and two HTML
 * snippets rendered as tappable links. All of it happens in onViewCreated, once the layout
 * inflated in onCreateView exists; nothing is fetched or stored.
 */
package com.solvito.hotstarsurveys;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TermsConditionsFragment extends Fragment {

    /**
     * Each view is looked up by ID in onViewCreated and stays null until then.
     */
    TextView terms_conditions_textView, app_ownership_textView, governance_textView,
            privacyPolicyLinkTextView, IPSOSPanelistAgreement_textView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay and take no arguments.
     */
    public TermsConditionsFragment() {
    }

    /**
     * Passes false because the fragment manager attaches the returned view to container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_terms_conditions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViewById returns null for an ID missing from the inflated layout, which would make
        // the matching setText call below throw.
        terms_conditions_textView = view.findViewById(R.id.terms_conditions_textView_in_fragment);
        app_ownership_textView = view.findViewById(R.id.app_ownership_textView_in_fragment);
        governance_textView = view.findViewById(R.id.governance_textView_in_fragment);
        privacyPolicyLinkTextView = view.findViewById(R.id.privacyPolicyHyperlink_textView_in_fragment);
        IPSOSPanelistAgreement_textView = view.findViewById(R.id.IPSOSPanelistAgreement_textView_in_fragment);

        // Each bullet is the Unicode bullet character followed by a tab, and blank lines between
        // sections come from the doubled newlines.
        String terms_conditions =
                "By installing this app, you are agreeing to:\n\n" +
                        "\u2022\tWith your prior agreement, Ipsos collecting your location " +
                        "via the app\n" +
                        "\u2022\tIpsos inviting you to participate in the panel, " +
                        "including surveys via the app.\n" +
                        "\u2022\tIpsos using the information, including " +
                        "any location data for its research.\n" +
                        "\u2022\tWith your prior agreement, Ipsos contacting you by phone or SMS text " +
                        "to validate your participation in a survey or research activity, " +
                        "in addition to these terms of use:\n\n" +
                        "If you do not agree to these Terms, you should not install the app, or if you have " +
                        "installed it, you must stop using the app immediately and uninstall the application " +
                        "from your mobile device.\n\n" +
                        "\u2022\tThe app will use your location and microphone data, which is shared upon your consent.\n" +
                        "\u2022\tThe app will collect your location only at the time of registration for verification process.\n" +
                        "\u2022\tThe app will collect your microphone data for capturing advertisement media content.\n" +
                        "\u2022\tYou will not stop the app's all time running foreground service, which is indicated by a persistent notification.\n" +
                        "\u2022\tYou will restart the app if you don't find the foreground service's persistent notification active on your notification screen.\n" +
                        "\u2022\tYou will not reset your Google Play Services advertising ID.\n" +
                        "\u2022\tYou will not install the app on multiple devices simultaneously.";

        // Set as plain text, so no HTML parsing happens and the newlines and tabs show as written.
        terms_conditions_textView.setText(terms_conditions);

        String app_ownership =
                "The app remains the property of Ipsos and our mobile app provider. " +
                        "You are NOT allowed to make copies of the app, give it to someone else, " +
                        "nor try to sell it, make it available for other people to use or distribute " +
                        "it in any other way. You must not remove or attempt to alter any copyright, " +
                        "proprietary or legal notices contained within the app. " +
                        "Nor are you permitted to attempt to decompile, reverse engineer " +
                        "or attempt to modify the app in any way. Ipsos grants you a worldwide, " +
                        "non-exclusive, royalty-free revocable license to use the app for your personal " +
                        "use in accordance with these Terms and Conditions of Use.";

        app_ownership_textView.setText(app_ownership);

        // A single fixed sentence set directly, with no formatting.
        governance_textView.setText("These Terms are governed by the laws of India.");

        // LinkMovementMethod makes the link span created by Html.fromHtml respond to taps; without
        // it the link is styled but does nothing.
        privacyPolicyLinkTextView.setClickable(true);
        privacyPolicyLinkTextView.setMovementMethod
                (LinkMovementMethod.getInstance());

        // Single quotes around the href avoid escaping double quotes in Java; the anchor text
        // becomes the visible, tappable part.
        String text = "For privacy policy, visit: <a href='" +
                "https://assets.example/privacy-policy.html" +
                "'>Stellar Surveys App's Privacy Policy</a> URL by clicking on the hyperlink.";

        // add html code to display hyperlink in text view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The two-argument fromHtml exists only from API 24 (N); FROM_HTML_MODE_COMPACT
            // separates block elements with single line breaks.
            privacyPolicyLinkTextView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            // The one-argument form is deprecated from N onward but is the only one available on
            // older versions.
            privacyPolicyLinkTextView.setText(Html.fromHtml(text));
        }

        // The movement method is set per TextView, so the second link needs the same setup as the
        // first.
        IPSOSPanelistAgreement_textView.setClickable(true);
        IPSOSPanelistAgreement_textView.setMovementMethod
                (LinkMovementMethod.getInstance());

        // Built the same way as the privacy-policy snippet, with a single-quoted href.
        String text_IPSOSPanelistAgreement = "For IPSOS panelist agreement, visit: <a href='" +
                "https://assets.example/panelist-agreement.html" +
                "'>IPSOS Panelist Agreement for Stellar Surveys</a> " +
                "URL by clicking on the hyperlink.";

        // add html code to display hyperlink in text view
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same version branch as above, for the second link.
            IPSOSPanelistAgreement_textView.setText(Html.fromHtml(text_IPSOSPanelistAgreement, Html.FROM_HTML_MODE_COMPACT));
        } else {
            IPSOSPanelistAgreement_textView.setText(Html.fromHtml(text_IPSOSPanelistAgreement));
        }
    }
}
