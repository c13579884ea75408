/*
 * Handles clicks on the about screen's privacy policy row by building a view intent for
 * AboutFragment.privacyPolicyUri and passing it, with the stored fragment, to
 * FragmentExtensions.startActivitySafely.
 */
package app.about;

import android.view.View;

import util.android.ext.Extensions;
import util.fragment.FragmentExtensions;

public final class PrivacyPolicyClickListener implements View.OnClickListener
{
    public final AboutFragment aboutFragment;

    public PrivacyPolicyClickListener(AboutFragment aboutFragment)
    {
        this.aboutFragment = aboutFragment;
    }

    @Override
    public final void onClick(View v)
    {
        // no options are passed; 2 is the default-arguments mask for them
        FragmentExtensions.startActivitySafely(aboutFragment,
                Extensions.createViewIntent(AboutFragment.privacyPolicyUri), null, 2);
    }
}
