/*
 * Fills the profile fragment's name and icon from the fetched profile's user.
 */
package com.melvodor.lobi.sdk.profile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.FramedImageLoader;
import com.melvodor.lobi.libnakamap.value.ProfileValue;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.R;

/**
 * The user part of the profile screen: the user's name and icon, in the profile fragment's view.
 */
public class ProfileView {

    public ProfileView(ProfileValue profileValue, Fragment fragment, Context context, boolean withSendTextAtTop, String message) {
        // The fragment must already have its view, or findViewById below throws. ProfileActivity
        // checks this before the modules are called.
        final View view = fragment.getView();
        final UserValue user = profileValue.getUserValue();
        ((TextView) view.findViewById(R.id.lobi_profile_name)).setText(user.getName());
        ((FramedImageLoader) view.findViewById(R.id.lobi_profile_icon)).loadImage(user.getIcon());
    }
}
