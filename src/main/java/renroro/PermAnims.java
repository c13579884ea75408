package renroro;

import com.ekia.files.farchiver.R;

/** The transitions of the permission screen: it fades in and out. */
public final class PermAnims {
    public static final int enterAnim = R.anim.perm_enter;
    public static final int exitAnim = R.anim.perm_exit;

    private PermAnims() {
    }
}
