/*
 * Shared factory whose g creates a new FileJobActionViewModel on each call. It keeps no state, so
 * the single INSTANCE can be reused.
 */
package app.filejob;

public final class FileJobViewModelFactory extends r.m.b.l_2 implements r.m.a.a {
    public static final FileJobViewModelFactory INSTANCE = new FileJobViewModelFactory();

    public FileJobViewModelFactory() {
        super(0);
    }

    @Override
    public Object g() {
        return new FileJobActionViewModel();
    }
}
