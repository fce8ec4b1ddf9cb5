/*
 * Gives each flow fragment a typed accessor to its host activity, which must be a GDPRMainActivity
 * or the cast throws.
 */
package net.garvilia.lib.gdprlib.fragment;

import android.support.v4.app.Fragment;

import net.garvilia.lib.gdprlib.activity.GDPRMainActivity;

public class GDPRBaseFragment extends Fragment {

    public GDPRMainActivity getGDPRActivity() {

        return (GDPRMainActivity) getActivity();
    }

}
