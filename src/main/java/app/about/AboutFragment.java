/*
 * Inflates the about screen, checks that its four required child views exist and keeps them in an
 * AboutBinding, then installs the toolbar as the activity's action bar and makes the terms and
 * privacy rows clickable. V0 must run before L0, because L0 reads binding and would throw on a
 * null binding. Each row's listener holds this fragment and opens one of the two URIs that are
 * parsed once into static fields.
 */
package app.about;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.R$string;

import app.ui.binding.AboutBinding;

import com.ekia.files.farchiver.R;

public final class AboutFragment extends Fragment
{
    /**
     * Parsed once when the class initializes; both click listeners read these shared fields rather
     * than building a URI on each click.
     */
    public static final Uri privacyPolicyUri =
            Uri.parse(R$string.U().getString(R.string.url_privacy_policy));

    public static final Uri termsOfUseUri = Uri.parse(R$string.U().getString(R.string.url_terms_of_use));

    public AboutBinding binding;

    @Override
    public View V0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.about_fragment, container, false);
        // id always holds the view being looked up next, so a failed lookup below reports the
        // right resource; each branch updates it before its findViewById.
        int id = R.id.privacyPolicyLayout;
        LinearLayout privacyPolicyLayout = root.findViewById(R.id.privacyPolicyLayout);

        if (privacyPolicyLayout != null) {
            id = net.sf.sevenzipjbinding.R.id.scrollView;
            NestedScrollView scrollView = root.findViewById(net.sf.sevenzipjbinding.R.id.scrollView);

            if (scrollView != null) {
                id = R.id.termsLayout;
                LinearLayout termsLayout = root.findViewById(R.id.termsLayout);

                if (termsLayout != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = root.findViewById(R.id.toolbar);

                    if (toolbar != null) {
                        // The cast requires the layout root to be a CoordinatorLayout, and that
                        // root becomes the fragment's view.
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) root;
                        binding = new AboutBinding(coordinatorLayout,
                                        privacyPolicyLayout, scrollView, termsLayout, toolbar);
                        return coordinatorLayout;
                    }
                }
            }
        }

        // Reached when any lookup returns null; for example, if the toolbar is absent, id holds
        // R.id.toolbar and its resource name ends the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public void L0(Bundle savedInstanceState)
    {
        this.S0 = true;
        // The hosting activity must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        AppCompatActivity compatActivity = (AppCompatActivity) v1();
        compatActivity.setSupportActionBar(binding.toolbar);

        ActionBar actionBar = compatActivity.getSupportActionBar();
        actionBar.n(true);
        binding.termsLayout.setOnClickListener(new TermsOfUseClickListener(this));
        binding.privacyPolicyLayout.setOnClickListener(new PrivacyPolicyClickListener(this));
    }
}
