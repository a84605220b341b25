package com.alridor.DangdutTarlingCirebonan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog createAboutDialog(Context context) {
        String appName = context.getString(R.string.app_name);
        String dialogTitle = context.getString(R.string.about_dialog_title, appName);
        // Using the themed wrapper for both inflation and the builder gives the content and the
        // dialog the AboutDialog style.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);

        View content = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView version = (TextView) content.findViewById(R.id.app_version);
        if (version != null) {
            // Html.fromHtml lets the format string carry markup; if the package lookup fails, the
            // placeholder gets an empty string.
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersionName(context))));
        }

        TextView developer = (TextView) content.findViewById(R.id.app_developer);
        if (developer != null) {
            developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
            developer.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) content.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyright = (TextView) content.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // Visibility is forced here and below, overriding whatever the layout declares.
        View separator = content.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        View aboutAndromo = content.findViewById(R.id.about_andromo);
        if (aboutAndromo != null) {
            aboutAndromo.setVisibility(View.GONE);
        }

        View andromoLogo = content.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = content.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        View customNoticeView = content.findViewById(R.id.custom_text);
        if (customNoticeView != null) {
            customNoticeView.setVisibility(View.GONE);
        }

        AnalyticsSettings.load();
        View analyticsNotice = content.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The caller must call show(); a null OK listener still lets the button dismiss the
        // dialog.
        return new AlertDialog.Builder(themedContext)
                .setTitle(dialogTitle)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads this app's own package info and returns its versionName, mapping NameNotFoundException
     * to an empty string instead of throwing.
     */
    private static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            return "";
        }
    }
}
